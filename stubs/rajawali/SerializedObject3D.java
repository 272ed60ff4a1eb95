package rajawali;

import java.io.Serializable;

/**
 * Stand-in for the 3D library's serialized mesh: the arrays a model file holds, read back with
 * ObjectInputStream and turned into an object by new BaseObject3D(SerializedObject3D).
 */
public class SerializedObject3D implements Serializable {
	private static final long serialVersionUID = 1L;

	float[] vertices;
	float[] normals;
	float[] textureCoords;
	float[] colors;
	int[] indices;
}
