package com.syvavo.livewallpaper.primitives;

import com.syvavo.livewallpaper.materials.SpriteAnimationMaterial;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.AMaterial;

/**
 * A particle made of a single point; its animation values are pushed into its
 * SpriteAnimationMaterial on every setShaderParams(Camera) call.
 */
public class SpriteAnimatedParticle extends BaseObject3D {
	protected SpriteAnimationMaterial material;
	private int currentFrame;
	private int numTileRows;
	private float tileSize;
	private int animOffset;
	private float time;
	private float pointSize;
	
	public SpriteAnimatedParticle() {
	    super();

	    init();
	}

	protected void init() {
		setZ(0);
		setTransparent(true);

		// One vertex at the origin and one index, so the geometry is a single point.
		float[] vertices = {0, 0, 0};
		float[] normals = {0, 0, 1.0f};
		float[] textureCoords = {0, 0, 0};
		float[] color = {1, 1, 1, 1f};
		int[] indices = {0};
		setData(vertices, normals, textureCoords, color, indices);
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}
	
	public void setNumTileRows(int numTileRows) {
		this.numTileRows = numTileRows;
	}

	public void setTileCount(int tilesPerRow) {
		// Example: 4 tiles per row give a tile size of 0.25; 0 gives Infinity.
		this.tileSize = 1.0f / tilesPerRow;
	}

	/**
	 * The shader's tile rows are the tiles in a row of the sheet, and its tile size their width.
	 */
	public void setNumCols(int numCols) {
		setNumTileRows(numCols);
		setTileCount(numCols);
	}

	/**
	 * The shader takes the grid from the columns; the rows only count frames (see advance).
	 */
	public void setNumRows(int numRows) {
	}

	/**
	 * Shows the next of frameCount frames and adds the time elapsed.
	 */
	public void advance(int frameCount, float timeDelta) {
		currentFrame = (currentFrame + 1) % frameCount;
		time += timeDelta;
	}
	
	@Override
	protected void setShaderParams(Camera camera) {
	    super.setShaderParams(camera);
	    // A material must be set before the first call, or these calls throw NullPointerException.
	    material.setCurrentFrame(currentFrame);
	    material.setTileSize(tileSize);
	    material.setNumTileRows(numTileRows);
	    material.setAnimOffset(animOffset);
	    material.setTime(time);
	    material.setPointSize(pointSize);
	}
	
	public void setAnimOffset(int animOffset) {
		this.animOffset = animOffset;
	}
	
	@Override
	public void setMaterial(AMaterial material, boolean copyTextures) {
		super.setMaterial(material, copyTextures);
		// Any material that is not a SpriteAnimationMaterial throws ClassCastException here.
		this.material = (SpriteAnimationMaterial)material;
	}
}
