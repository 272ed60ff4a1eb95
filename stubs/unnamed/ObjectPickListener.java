package unnamed;

import rajawali.BaseObject3D;

/**
 * Stand-in for the 3D library's pick listener: told which object the colour picker found under a pick.
 */
public interface ObjectPickListener {

	void onObjectPicked(BaseObject3D object, String eventName);
}
