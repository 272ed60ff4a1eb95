package rajawali.materials;

import android.graphics.Bitmap;

import unnamed.TextureFilter;
import unnamed.TextureType;
import unnamed.TextureWrap;

/**
 * Stand-in for the 3D library's texture record: the bitmap (or the six cube-map bitmaps) it holds, its
 * type, wrap and filter, and its id in the TextureManager (-1 once removed).
 */
public class TextureInfo {
	int id = -1;
	Bitmap bitmap;
	Bitmap[] bitmaps;
	TextureType type = TextureType.DIFFUSE;
	TextureWrap wrap;
	TextureFilter filter;

	TextureInfo() {
	}

	/** Id (valid when >= 0). */
	public int a() {
		return id;
	}

	public void a(TextureFilter filter) {
		this.filter = filter;
	}

	public void a(TextureWrap wrap) {
		this.wrap = wrap;
	}

	public void setFilterType(TextureFilter filter) {
		a(filter);
	}

	public void setWrapType(TextureWrap wrap) {
		a(wrap);
	}

	/** The bitmap of a 2D texture (null for a cube map). */
	public Bitmap h() {
		return bitmap;
	}

	/** Every bitmap: the six cube-map faces, or the one bitmap of a 2D texture. Never null. */
	public Bitmap[] i() {
		return bitmaps != null ? bitmaps : new Bitmap[] { bitmap };
	}

	public Bitmap[] getTextures() {
		return i();
	}
}
