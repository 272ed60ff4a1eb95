package rajawali;

/**
 * Stand-in for the 3D library's orthographic camera: the view spans setWidth(width) by setHeight(height) scene units,
 * centred on the camera's position.
 */
public class Camera2D extends Camera {
	private float width, height;

	public Camera2D() {
	}

	/** Width of the view, in scene units. */
	public void setWidth(float width) {
		this.width = width;
	}

	/** Height of the view, in scene units. */
	public void setHeight(float height) {
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
