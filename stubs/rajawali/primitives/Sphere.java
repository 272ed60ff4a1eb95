package rajawali.primitives;

import rajawali.BaseObject3D;

/**
 * Stand-in for the 3D library's sphere: the six axis points of the sphere as geometry, so its bounds are
 * those of the sphere (no faces are drawn without GL).
 */
public class Sphere extends BaseObject3D {

	public Sphere(float r, int segmentsW, int segmentsH) {
		setData(new float[] { -r, 0, 0, r, 0, 0, 0, -r, 0, 0, r, 0, 0, 0, -r, 0, 0, r }, null, null, null, null);
	}
}
