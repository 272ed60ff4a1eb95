package rajawali.materials;

import rajawali.math.Number3D;

/**
 * Base class for particle materials whose constructors just pass their arguments on to AMaterial.
 */
public abstract class AParticleMaterial extends AMaterial {

	public AParticleMaterial(int shaderVersion) {
		super(shaderVersion);
	}
	public AParticleMaterial(String vertexShader, String fragmentShader, int shaderVersion) {
		super(vertexShader, fragmentShader, shaderVersion);
	}
	public AParticleMaterial(String vertexShader, String fragmentShader, boolean combineOneShader) {
		super(vertexShader, fragmentShader, combineOneShader);
	}

	public void a(final Number3D position) {
	}

	public void a(float size) {
	}
}
