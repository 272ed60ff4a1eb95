package rajawali.materials;

/**
 * Stand-in for the 3D library's bump-mapped material: no shader, only its place in the material hierarchy.
 */
public class BumpmapMaterial extends AMaterial {

	public BumpmapMaterial() {
		super(null, null, false);
	}
}
