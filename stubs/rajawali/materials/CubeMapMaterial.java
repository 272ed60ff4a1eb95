package rajawali.materials;

/**
 * Stand-in for the 3D library's cube-map (environment) material: no shader, only its place in the material hierarchy.
 */
public class CubeMapMaterial extends AMaterial {

	public CubeMapMaterial() {
		super(null, null, false);
	}
}
