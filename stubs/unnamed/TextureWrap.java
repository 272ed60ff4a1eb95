package unnamed;

/**
 * Stand-in for the 3D library's texture wrap mode; only the constant the project uses.
 */
public enum TextureWrap {
	CLAMP
}
