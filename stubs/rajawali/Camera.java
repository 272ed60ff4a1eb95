package rajawali;

/**
 * Stand-in for the 3D library's perspective camera: keeps position, rotation, near and far planes,
 * field of view and the projection size. The colour picker reads them to turn screen pixels into
 * scene units.
 */
public class Camera {
	private float x, y, z;
	private float rotationX, rotationY, rotationZ;
	private float nearPlane, farPlane;
	private float fieldOfView;
	private int projectionWidth, projectionHeight;

	public Camera() {
	}

	/** Near plane. */
	public void setNearPlane(float near) {
		nearPlane = near;
	}

	/** Far plane. */
	public void setFarPlane(float far) {
		farPlane = far;
	}

	/** Field of view, in degrees. */
	public void setFieldOfView(float fov) {
		fieldOfView = fov;
	}

	/** Position. */
	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Rotation. */
	public void setRotation(float x, float y, float z) {
		rotationX = x;
		rotationY = y;
		rotationZ = z;
	}

	/** Position x, y, z. */
	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	/** Projection size (width, height in pixels). */
	public void setProjectionMatrix(int width, int height) {
		projectionWidth = width;
		projectionHeight = height;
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

	public float getFieldOfView() {
		return fieldOfView;
	}
}
