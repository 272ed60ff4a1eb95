package rajawali.materials;

import android.graphics.Bitmap;

import rajawali.materials.TextureManager.FilterType;
import rajawali.materials.TextureManager.TextureType;
import rajawali.materials.TextureManager.WrapType;

/**
 * Stand-in for the 3D library's texture record: the bitmap (or the six cube-map bitmaps) it holds, its
 * type, wrap and filter, and its id in the TextureManager (-1 once removed).
 */
public class TextureInfo {
	int id = -1;
	Bitmap bitmap;
	Bitmap[] bitmaps;
	TextureType type = TextureType.DIFFUSE;
	WrapType wrap;
	FilterType filter;

	TextureInfo() {
	}

	/** Id (valid when >= 0). */
	public int getTextureId() {
		return id;
	}

	public void setFilterType(FilterType filter) {
		this.filter = filter;
	}

	public void setWrapType(WrapType wrap) {
		this.wrap = wrap;
	}

	/** The bitmap of a 2D texture (null for a cube map). */
	public Bitmap getTexture() {
		return bitmap;
	}

	/** Every bitmap: the six cube-map faces, or the one bitmap of a 2D texture. Never null. */
	public Bitmap[] getTextures() {
		return bitmaps != null ? bitmaps : new Bitmap[] { bitmap };
	}
}
