package rajawali.materials;

import java.util.ArrayList;

import android.graphics.Bitmap;

/**
 * Stand-in for the 3D library's texture manager: registers the textures added (each gets an id >= 0)
 * and unregisters removed ones (id -1). It never recycles a bitmap nor changes a list it is given.
 */
public class TextureManager {
	/** Texture role (diffuse or bump map); only the constants the project uses. */
	public enum TextureType {
		DIFFUSE, BUMP
	}

	/** Texture wrap mode; only the constant the project uses. */
	public enum WrapType {
		CLAMP
	}

	/** Texture filter; only the constants the project uses. */
	public enum FilterType {
		LINEAR, NEAREST
	}

	private final ArrayList<TextureInfo> textures = new ArrayList<TextureInfo>();
	private int nextId;

	public TextureManager() {
	}

	private TextureInfo add(Bitmap bitmap, Bitmap[] bitmaps, TextureType type, WrapType wrap, FilterType filter) {
		TextureInfo t = new TextureInfo();
		t.id = nextId++;
		t.bitmap = bitmap;
		t.bitmaps = bitmaps;
		t.type = type;
		t.wrap = wrap;
		t.filter = filter;
		textures.add(t);
		return t;
	}

	public TextureInfo addTexture(Bitmap bitmap) {
		return addTexture(bitmap, TextureType.DIFFUSE);
	}

	public TextureInfo addTexture(Bitmap bitmap, TextureType type) {
		return add(bitmap, null, type, null, FilterType.LINEAR);
	}

	public TextureInfo addTexture(Bitmap bitmap, boolean mipmap, boolean recycle) {
		return addTexture(bitmap, TextureType.DIFFUSE);
	}

	public TextureInfo addTexture(Bitmap bitmap, TextureType type, boolean mipmap, boolean recycle, WrapType wrap,
			FilterType filter) {
		return add(bitmap, null, type, wrap, filter);
	}

	/** A cube-map texture from six bitmaps. */
	public TextureInfo addCubemapTextures(Bitmap[] bitmaps) {
		return add(null, bitmaps, TextureType.DIFFUSE, null, FilterType.LINEAR);
	}

	public TextureInfo addCubemapTextures(Bitmap[] bitmaps, boolean mipmap, boolean recycle) {
		return addCubemapTextures(bitmaps);
	}

	/** Replaces the bitmap of a texture. */
	public void updateTexture(TextureInfo texture, Bitmap bitmap) {
		texture.bitmap = bitmap;
	}

	/** Removes the textures of a list (the list itself is left as it is). */
	public void removeTextures(ArrayList<TextureInfo> list) {
		for (TextureInfo t : new ArrayList<TextureInfo>(list))
			if (t != null)
				removeTexture(t);
	}

	public void removeTexture(TextureInfo texture) {
		textures.remove(texture);
		texture.id = -1;
	}
}
