package rajawali.util;

import java.util.List;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.Camera2D;
import rajawali.Geometry3D;
import rajawali.renderer.RajawaliRenderer;
import unnamed.ObjectPickListener;

/**
 * Stand-in for the 3D library's colour picker. Without GL there is no colour buffer: a pick turns the
 * screen point into scene coordinates with the renderer's camera and viewport, and the topmost
 * registered child under it (the last one drawn) is told to the listener. Registrations are kept by the
 * renderer, so they outlive a picker that is replaced.
 */
public class ObjectColorPicker {
	private final RajawaliRenderer renderer;
	private ObjectPickListener listener;

	public ObjectColorPicker(RajawaliRenderer renderer) {
		this.renderer = renderer;
	}

	public void setOnObjectPickedListener(ObjectPickListener listener) {
		this.listener = listener;
	}

	/** Registers an object for picking. */
	public void registerObject(BaseObject3D object) {
		renderer.registerPickable(object);
	}

	/** Picks at screen pixel (x, y) and reports the object found with the event name. */
	public void getObjectAt(float x, float y, String eventName) {
		float[] scene = toScene(x, y);
		List<BaseObject3D> children = renderer.getChildren();
		for (int i = children.size() - 1; i >= 0; i--) {
			BaseObject3D o = children.get(i);
			if (renderer.getPickables().contains(o) && contains(o, scene[0], scene[1])) {
				if (listener != null)
					listener.onObjectPicked(o, eventName);
				return;
			}
		}
	}

	/**
	 * Screen pixels (origin top left, y down) to scene units (origin at the centre, y up). An orthographic
	 * camera spans its width by height; a perspective camera spans, in the plane z = 0, the height its
	 * field of view covers from its distance (width in the viewport's ratio); without either, one pixel is
	 * one unit.
	 */
	float[] toScene(float x, float y) {
		Camera cam = renderer.getCamera();
		float w = renderer.getViewportWidth(), h = renderer.getViewportHeight();
		float sceneW = w, sceneH = h;
		if (cam instanceof Camera2D && ((Camera2D) cam).getWidth() > 0 && ((Camera2D) cam).getHeight() > 0) {
			sceneW = ((Camera2D) cam).getWidth();
			sceneH = ((Camera2D) cam).getHeight();
		} else if (!(cam instanceof Camera2D) && cam.getFieldOfView() > 0 && cam.getZ() != 0 && h > 0) {
			sceneH = 2 * Math.abs(cam.getZ()) * (float) Math.tan(Math.toRadians(cam.getFieldOfView() / 2));
			sceneW = sceneH * w / h;
		}
		float sx = w > 0 ? cam.getX() + (x - w / 2) * sceneW / w : x;
		float sy = h > 0 ? cam.getY() + (h / 2 - y) * sceneH / h : -y;
		return new float[] { sx, sy };
	}

	private static boolean contains(BaseObject3D o, float x, float y) {
		Geometry3D g = o.getGeometry();
		return x >= o.getX() + g.getMinX() && x <= o.getX() + g.getMaxX() && y >= o.getY() + g.getMinY()
				&& y <= o.getY() + g.getMaxY();
	}
}
