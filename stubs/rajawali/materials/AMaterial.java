package rajawali.materials;

import java.util.ArrayList;

/**
 * Stand-in for the 3D library's material base: keeps the shader sources (y, z) and the live list of
 * its textures. Nothing is compiled without GL: a(vs, fs) only stores the sources, and a uniform's
 * location is where its name occurs in them (-1 when it does not).
 */
public abstract class AMaterial {
	/** Vertex and fragment shader sources. */
	protected String y, z;
	/** Cube-map material. */
	protected boolean X;

	private final ArrayList<TextureInfo> textures = new ArrayList<TextureInfo>();
	private boolean compiled;
	private boolean blending;

	protected AMaterial(int shaderVersion) {
	}

	protected AMaterial(String vertexShader, String fragmentShader, int shaderVersion) {
		y = vertexShader;
		z = fragmentShader;
	}

	protected AMaterial(String vertexShader, String fragmentShader, boolean combineOneShader) {
		y = vertexShader;
		z = fragmentShader;
	}

	/** Sets the shaders and "compiles" them. */
	public void a(String vertexShader, String fragmentShader) {
		y = vertexShader;
		z = fragmentShader;
		compiled = true;
	}

	/** Rebuilds the program from y and z. */
	public void f() {
		a(y, z);
	}

	/** Location of a uniform. */
	protected int a(String name) {
		return ((y != null ? y : "") + "\n" + (z != null ? z : "")).indexOf(name);
	}

	/** Location of an attribute or uniform that may be compiled out: never fails. */
	protected int b(String name) {
		return Math.max(0, a(name));
	}

	/** Per-draw hook (use program). */
	public void a() {
	}

	/** Alpha blending. */
	public void b(boolean value) {
		blending = value;
	}

	public void a(TextureInfo texture) {
		textures.add(texture);
	}

	public void addTexture(TextureInfo texture) {
		a(texture);
	}

	/** The live list of textures. */
	public ArrayList<TextureInfo> j() {
		return textures;
	}

	public ArrayList<TextureInfo> getTextureInfoList() {
		return j();
	}
}
