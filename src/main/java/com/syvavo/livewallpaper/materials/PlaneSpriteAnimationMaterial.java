/*
 * Shader material that shows one frame of a sprite sheet laid out as a grid of equal tiles, with
 * uNumTileRows tiles across each row. The vertex shader converts uCurrentFrame into a column
 * (frame mod uNumTileRows) and a row (floor of frame divided by uNumTileRows). It adds these to
 * the mesh's texture coordinate and scales the sum by uTileSize. setShaders re-reads the uniform
 * locations after each build, and the setters upload values with glUniform1f to the program in
 * use.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class PlaneSpriteAnimationMaterial extends AMaterial
{
	// uniform
	protected int currentFrameLocation;
	protected int currentFrame;
	
	protected int tileSizeLocation;
	protected float tileSize;
	
	protected int numTileRowsLocation;
	protected float numTileRows;
	
	protected int animOffsetLocation;
	protected int animOffset;
	
	public PlaneSpriteAnimationMaterial()
	{
		super(
			  "precision mediump float;\n" +
			  
			  "uniform mat4 uMVPMatrix;\n" +
			  "uniform mat4 uMMatrix;\n" +
			  "uniform float uCurrentFrame;\n" +
			  "uniform float uTileSize;\n" +
			  "uniform float uNumTileRows;\n" +
			  "uniform float uAnimOffset;\n" +
			  
			  "attribute vec4 aPosition;\n" +
			  "attribute vec2 aTextureCoord;\n" +
			  "varying vec2 vTextureCoord;\n" +
			  
			  "void main() {\n" +
			  "\tgl_Position = uMVPMatrix * aPosition;\n" +
			  "\t\tvTextureCoord.s = (aTextureCoord.x + mod(uCurrentFrame, uNumTileRows))  * uTileSize;\n" +
			  "\t\tvTextureCoord.t = (aTextureCoord.y + floor(uCurrentFrame / uNumTileRows)) * uTileSize;\n" +
			  "}\n", 
			"precision mediump float;\n" +
			
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"uniform float uTileSize;\n" +
			"uniform float uNumTileRows;\n" +
			
			"void main() {\n" +
			"\t\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n" +
			"}\n", false);
		
		setShaders();
	}
	
	@Override
	public void setShaders(String vertexShader, String fragmentShader)
	{
		super.setShaders(vertexShader, fragmentShader);
	
		animOffsetLocation = getAttribLocation("uAnimOffset");
		
		currentFrameLocation = getUniformLocation("uCurrentFrame");
		
		tileSizeLocation = getUniformLocation("uTileSize");
		
		numTileRowsLocation = getUniformLocation("uNumTileRows");
	}
	
	public void setAnimOffset(int offset)
	{
		animOffset = offset;
		GLES20.glUniform1f(animOffsetLocation, (float) animOffset);
	}
	
	/**
	 * Example: with 4 tiles per row and a tile size of 0.25, frame 6 gives column 6 mod 4 = 2 and
	 * row floor(6 / 4) = 1. For a 0 to 1 mesh coordinate, s therefore spans 0.5 to 0.75 and t
	 * spans 0.25 to 0.5.
	 */
	public void setCurrentFrame(int frame)
	{
		currentFrame = frame;
		GLES20.glUniform1f(currentFrameLocation, (float) currentFrame);
	}
	
	public void setTileSize(float size)
	{
		tileSize = size;
		GLES20.glUniform1f(tileSizeLocation, tileSize);
	}
	
	/**
	 * Kept as a float because the shader's mod and division work in floating point.
	 */
	public void setNumTileRows(int num)
	{
		numTileRows = num;
		GLES20.glUniform1f(numTileRowsLocation, numTileRows);
	}
}
