package unnamed;

/**
 * Stand-in for the 3D library's texture filter; only the constants the project uses.
 */
public enum TextureFilter {
	LINEAR, NEAREST
}
