package unnamed;

/**
 * Stand-in for the 3D library's texture role (diffuse or bump map); only the constants the project uses.
 */
public enum TextureType {
	DIFFUSE, BUMP
}
