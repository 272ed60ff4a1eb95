package rajawali.primitives;

import rajawali.BaseObject3D;

/**
 * Stand-in for the 3D library's cube: its eight corners as geometry (no faces are drawn without GL).
 */
public class Cube extends BaseObject3D {

	public Cube(float size, boolean isSkybox) {
		float h = size / 2;
		float[] v = new float[24];
		for (int i = 0; i < 8; i++) {
			v[i * 3] = (i & 1) == 0 ? -h : h;
			v[i * 3 + 1] = (i & 2) == 0 ? -h : h;
			v[i * 3 + 2] = (i & 4) == 0 ? -h : h;
		}
		setData(v, null, null, null, null);
	}
}
