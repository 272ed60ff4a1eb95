package rajawali.math;

/**
 * Stand-in for the 3D library's vector: three coordinates, set together with setAll(x, y, z).
 */
public class Number3D {
	public float x;
	public float y;
	public float z;

	public Number3D() {
	}

	/** Sets x, y and z. */
	public void setAll(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
