package rajawali.lights;

/**
 * Stand-in for the 3D library's directional light. Nothing is lit without GL: an object only keeps the
 * light it is given.
 */
public class DirectionalLight {

	public DirectionalLight() {
	}
}
