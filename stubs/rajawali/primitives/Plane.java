package rajawali.primitives;

import rajawali.BaseObject3D;

/**
 * Stand-in for the 3D library's plane: width by height, centred on the origin in the XY plane; its four
 * corners as geometry.
 */
public class Plane extends BaseObject3D {

	public Plane(float width, float height, int segmentsW, int segmentsH, int numTextureTiles) {
		float w = width / 2, h = height / 2;
		setData(new float[] { -w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0 }, null, null, null, new int[] { 0, 1, 2, 0, 2, 3 });
	}
}
