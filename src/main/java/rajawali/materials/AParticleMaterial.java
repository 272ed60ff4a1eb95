/*
 * Abstract base for particle materials that passes each constructor form straight to AMaterial and
 * adds camera-position and point-size hooks.
 */
package rajawali.materials;

import rajawali.math.Number3D;

public abstract class AParticleMaterial extends AMaterial {

	public AParticleMaterial(int parameters) {
		super(parameters);
	}
	public AParticleMaterial(String vertexShader, String fragmentShader, int parameters) {
		super(vertexShader, fragmentShader, parameters);
	}
	public AParticleMaterial(String vertexShader, String fragmentShader, boolean vertexAnimationEnabled) {
		super(vertexShader, fragmentShader, vertexAnimationEnabled);
	}

	/**
	 * Empty here, so the call has no effect unless a subclass overrides it.
	 */
	public void setCameraPosition(final Number3D position) {
	}

	public void setPointSize(float size) {
	}
}
