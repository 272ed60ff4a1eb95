package rajawali.materials;

/**
 * Stand-in for the 3D library's plain diffuse material: no shader, only its place in the material hierarchy.
 */
public class SimpleMaterial extends AMaterial {

	public SimpleMaterial() {
		super(null, null, false);
	}
}
