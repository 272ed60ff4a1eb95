package rajawali;

import java.util.ArrayList;

import rajawali.lights.DirectionalLight;
import rajawali.materials.AMaterial;
import rajawali.materials.TextureInfo;

/**
 * Stand-in for the 3D library's scene object: a plain node without GL. It keeps its name, position,
 * rotation, flags, light, colour, material, textures and geometry; the renderer "draws" it by calling
 * its setShaderParams(Camera) hook.
 */
public class BaseObject3D {
	/** The geometry. */
	protected Geometry3D mGeometry = new Geometry3D();
	/** Transparent. */
	protected boolean mTransparent;
	/** Blending enabled. */
	protected boolean mEnableBlending;
	/** Depth mask. */
	protected boolean mEnableDepthMask = true;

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
		setData(ser.vertices, ser.normals, ser.textureCoords, ser.colors, ser.indices);
	}

	/** Name. */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Position. */
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	/** Rotation angle in degrees. */
	public void f(float angle) {
		rotation = angle;
	}

	public void setTransparent(boolean value) {
		mTransparent = value;
	}

	public void setBlendingEnabled(boolean value) {
		mEnableBlending = value;
	}

	public void setDoubleSided(boolean value) {
		doubleSided = value;
	}

	/** Geometry data (vertices, normals, texture coordinates, colours, indices). */
	protected void setData(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		mGeometry.set(vertices, normals, textureCoords, colors, indices);
	}

	/** Blend function (source, destination factors). */
	protected void setBlendFunc(int source, int destination) {
		blendSource = source;
		blendDestination = destination;
	}

	/** Per-draw hook, called by the renderer with the current camera. */
	protected void setShaderParams(Camera camera) {
	}

	/** Draws the object: calls its material's per-draw hook, then its own. */
	public void render(Camera camera) {
		if (material != null)
			material.useProgram();
		setShaderParams(camera);
	}

	/** Material; the textures added before it move into its list. */
	public void setMaterial(AMaterial material, boolean copyTextures) {
		this.material = material;
		if (material != null) {
			for (TextureInfo t : pendingTextures)
				if (!material.getTextureInfoList().contains(t))
					material.getTextureInfoList().add(t);
			pendingTextures.clear();
		}
	}

	public void setMaterial(AMaterial material) {
		setMaterial(material, true);
	}

	public AMaterial getMaterial() {
		return material;
	}

	/** Adds a texture to the material (kept until a material is set). */
	public void addTexture(TextureInfo texture) {
		ArrayList<TextureInfo> list = material != null ? material.getTextureInfoList() : pendingTextures;
		if (!list.contains(texture))
			list.add(texture);
	}

	public void addLight(DirectionalLight light) {
		this.light = light;
	}

	/** Colour (ARGB). */
	public void setColor(int color) {
		this.color = color;
	}

	public Geometry3D getGeometry() {
		return mGeometry;
	}
}
