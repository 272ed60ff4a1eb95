package rajawali;

/**
 * Stand-in for the 3D library's geometry: keeps the vertex arrays (no GL buffers) and the x/y bounds of
 * the vertices, which the colour picker hit-tests.
 */
public class Geometry3D {
	private float[] vertices = new float[0];
	private float[] normals, textureCoords, colors;
	private int[] indices;
	private float minX, maxX, minY, maxY;
	private boolean released;

	public Geometry3D() {
	}

	void set(float[] vertices, float[] normals, float[] textureCoords, float[] colors, int[] indices) {
		this.vertices = vertices != null ? vertices : new float[0];
		this.normals = normals;
		this.textureCoords = textureCoords;
		this.colors = colors;
		this.indices = indices;
		minX = minY = Float.MAX_VALUE;
		maxX = maxY = -Float.MAX_VALUE;
		for (int i = 0; i + 1 < this.vertices.length; i += 3) {
			minX = Math.min(minX, this.vertices[i]);
			maxX = Math.max(maxX, this.vertices[i]);
			minY = Math.min(minY, this.vertices[i + 1]);
			maxY = Math.max(maxY, this.vertices[i + 1]);
		}
		if (this.vertices.length < 3)
			minX = maxX = minY = maxY = 0;
		released = false;
	}

	/** Releases the buffers, before the geometry is replaced. */
	public void destroy() {
		released = true;
	}

	/** Re-creates the buffers after the surface was re-created. */
	public void reload() {
		released = false;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}
}
