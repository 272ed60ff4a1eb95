package rajawali;

import java.util.ArrayList;

import rajawali.lights.DirectionalLight;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;

/**
 * Stand-in for the 3D library's scene object: a plain node without GL. It keeps its name, position,
 * rotation, flags, light, colour, material, textures and geometry; the renderer "draws" it by calling
 * its a(Camera) hook. Clear-named methods call their one-letter twins, so the project's overrides
 * apply whichever name is called.
 */
public class BaseObject3D {
	/** The geometry. */
	protected Geometry3D H = new Geometry3D();
	/** Transparent. */
	protected boolean L;
	/** Blending enabled. */
	protected boolean aa;
	/** Depth mask. */
	protected boolean ae = true;

	private String name;
	private float x, y, z;
	private float rotation;
	private boolean doubleSided;
	private int blendSource, blendDestination;
	private int color;
	private DirectionalLight light;
	private AMaterial material;
	/** Textures added before a material was set; they move into the material when it comes. */
	private final ArrayList<TextureInfo> pendingTextures = new ArrayList<TextureInfo>();

	public BaseObject3D() {
	}

	/** An object built from deserialized mesh data. */
	public BaseObject3D(SerializedObject3D ser) {
		a(ser.vertices, ser.normals, ser.textureCoords, ser.colors, ser.indices);
	}

	/** Name. */
	public String n() {
		return name;
	}

	public void a(String name) {
		this.name = name;
	}

	/** Position: b/c/d(float) set x/y/z, c()/d()/e() get them. */
	public void b(float x) {
		this.x = x;
	}

	public void c(float y) {
		this.y = y;
	}

	public void d(float z) {
		this.z = z;
	}

	public float c() {
		return x;
	}

	public float d() {
		return y;
	}

	public float e() {
		return z;
	}

	public void setX(float x) {
		b(x);
	}

	public void setY(float y) {
		c(y);
	}

	public void setZ(float z) {
		d(z);
	}

	/** Rotation angle in degrees. */
	public void f(float angle) {
		rotation = angle;
	}

	/** Transparent. */
	public void a(boolean value) {
		L = value;
	}

	public void setTransparent(boolean value) {
		a(value);
	}

	/** Blending. */
	public void b(boolean value) {
		aa = value;
	}

	/** Double-sided. */
	public void c(boolean value) {
		doubleSided = value;
	}

	/** Geometry data (vertices, normals, texture coordinates, colours, indices). */
	protected void a(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		H.set(vertices, normals, textureCoords, colors, indices);
	}

	/** Blend function (source, destination factors). */
	protected void a(int source, int destination) {
		blendSource = source;
		blendDestination = destination;
	}

	/** Per-draw hook, called by the renderer with the current camera. */
	protected void a(Camera camera) {
	}

	/** Draws the object: calls its material's per-draw hook, then its own. */
	public void render(Camera camera) {
		if (material != null)
			material.useProgram();
		a(camera);
	}

	/** Material; the textures added before it move into its list. */
	public void a(AMaterial material, boolean transparent) {
		this.material = material;
		if (material != null) {
			for (TextureInfo t : pendingTextures)
				if (!material.getTextureInfoList().contains(t))
					material.getTextureInfoList().add(t);
			pendingTextures.clear();
		}
	}

	public void a(AMaterial material) {
		a(material, true);
	}

	public void setMaterial(AMaterial material) {
		a(material);
	}

	public AMaterial m() {
		return material;
	}

	public AMaterial getMaterial() {
		return m();
	}

	/** Adds a texture to the material (kept until a material is set). */
	public void a(TextureInfo texture) {
		ArrayList<TextureInfo> list = material != null ? material.getTextureInfoList() : pendingTextures;
		if (!list.contains(texture))
			list.add(texture);
	}

	public void addTexture(TextureInfo texture) {
		a(texture);
	}

	public void a(DirectionalLight light) {
		this.light = light;
	}

	/** Colour (ARGB). */
	public void a(int color) {
		this.color = color;
	}

	public Geometry3D l() {
		return H;
	}
}
