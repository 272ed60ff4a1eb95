package rajawali.materials;

import java.util.ArrayList;

/**
 * Stand-in for the 3D library's material base: keeps the shader sources (mUntouchedVertexShader,
 * mUntouchedFragmentShader) and the live list of its textures. Nothing is compiled without GL:
 * setShaders(vs, fs) only stores the sources, and a uniform's location is where its name occurs in them
 * (-1 when it does not).
 */
public abstract class AMaterial {
	/** Vertex and fragment shader sources. */
	protected String mUntouchedVertexShader, mUntouchedFragmentShader;
	/** Cube-map material. */
	protected boolean usesCubeMap;

	private final ArrayList<TextureInfo> textures = new ArrayList<TextureInfo>();
	private boolean compiled;
	private boolean blending;

	protected AMaterial(int parameters) {
	}

	protected AMaterial(String vertexShader, String fragmentShader, int parameters) {
		mUntouchedVertexShader = vertexShader;
		mUntouchedFragmentShader = fragmentShader;
	}

	protected AMaterial(String vertexShader, String fragmentShader, boolean vertexAnimationEnabled) {
		mUntouchedVertexShader = vertexShader;
		mUntouchedFragmentShader = fragmentShader;
	}

	/** Sets the shaders and "compiles" them. */
	public void setShaders(String vertexShader, String fragmentShader) {
		mUntouchedVertexShader = vertexShader;
		mUntouchedFragmentShader = fragmentShader;
		compiled = true;
	}

	/** Rebuilds the program from the stored sources. */
	public void setShaders() {
		setShaders(mUntouchedVertexShader, mUntouchedFragmentShader);
	}

	/** Location of a uniform. */
	protected int getUniformLocation(String name) {
		return ((mUntouchedVertexShader != null ? mUntouchedVertexShader : "") + "\n"
				+ (mUntouchedFragmentShader != null ? mUntouchedFragmentShader : "")).indexOf(name);
	}

	/** Location of an attribute or uniform that may be compiled out: never fails. */
	protected int getAttribLocation(String name) {
		return Math.max(0, getUniformLocation(name));
	}

	/** Per-draw hook. */
	public void useProgram() {
	}

	/** Alpha blending. */
	public void setBlendingEnabled(boolean value) {
		blending = value;
	}

	public void addTexture(TextureInfo texture) {
		textures.add(texture);
	}

	/** The live list of textures. */
	public ArrayList<TextureInfo> getTextureInfoList() {
		return textures;
	}
}
