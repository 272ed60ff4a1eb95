/*
 * Point-sprite material that draws each vertex as a square point uPointSize pixels wide. The point
 * is textured with the whole image or, when ANIMATED is defined, with one tile of a sprite sheet.
 * The constructor prepends ANIMATED and rebuilds through the overridden setShaders, which caches
 * each location. The vertex shader picks the tile corner from uCurrentFrame plus uAnimOffset, and
 * the fragment shader adds gl_PointCoord divided by uNumTileRows to cover the tile. Setters keep
 * the value and upload it with glUniform1f.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class SpriteAnimationMaterial extends AMaterial
{
	// Handles
	protected int timeLocation;
	protected float time;
	
	protected int pointSizeLocation;
	/**
	 * In this class, the initial 10 reaches the shader only when setPointSize is called.
	 */
	protected float pointSize = 10;
	
	// uniform
	protected int currentFrameLocation;
	protected int currentFrame;
	
	protected int tileSizeLocation;
	protected float tileSize;
	
	protected int numTileRowsLocation;
	protected float numTileRows;
	
	protected int animOffsetLocation;
	protected int animOffset;
	
	public SpriteAnimationMaterial()
	{
		super(
			  "precision mediump float;\n" +
			  
			  "uniform mat4 uMVPMatrix;\n" +
			  "uniform float uPointSize;\n" +
			  "uniform mat4 uMMatrix;\n" +
			  "uniform vec3 uDistanceAtt;\n" +
			  "uniform float uTime;\n" +
			  "#ifdef ANIMATED\n" +
			  "uniform float uCurrentFrame;\n" +
			  "uniform float uTileSize;\n" +
			  "uniform float uNumTileRows;\n" +
			  "uniform float uAnimOffset;\n" +
			  "#endif\n" +

			  
			  "attribute vec4 aPosition;\n" +
			  "attribute vec2 aTextureCoord;\n" +
			  "attribute vec3 aVelocity;\n" +
			  
			  "varying vec2 vTextureCoord;\n" +
			  "void main() {\n" +
			  "\tgl_Position = uMVPMatrix * aPosition;\n" +
			  "\tgl_PointSize = uPointSize;\n" +
			  
			  // Setup texcoord hack to handle animation in a quick way
			  "\t#ifdef ANIMATED\n" +
			  "\t\tvTextureCoord.s = mod(uCurrentFrame + uAnimOffset, uNumTileRows) * uTileSize;" +
			  "\t\tvTextureCoord.t = uTileSize * floor((uCurrentFrame + uAnimOffset ) / uNumTileRows);\n" +
			  "\t#else\n" +
			  "\t\tvTextureCoord = aTextureCoord;\n" +
			  "\t#endif\n" +
			  "}\n", 
			"precision mediump float;\n" +
			
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"#ifdef ANIMATED\n" +
			"uniform float uTileSize;\n" +
			"uniform float uNumTileRows;\n" +
			"#endif\n" +
			
			"void main() {\n" +
			"\t\n" +
			"#ifdef ANIMATED\n" +
			"\t\tvec2 realTexCoord = vTextureCoord + (gl_PointCoord / uNumTileRows);" +
			"\t\tgl_FragColor = texture2D(uDiffuseTexture, realTexCoord);\n" +
			"\t#else\n" +
			"\t\tgl_FragColor = texture2D(uDiffuseTexture, gl_PointCoord);\n" +
			"\t#endif\n" +
			"}\n", false);

		// Prepend the ANIMATED define and rebuild the shaders
		mUntouchedVertexShader = "\n#define ANIMATED\n" + mUntouchedVertexShader;
		mUntouchedFragmentShader = "\n#define ANIMATED\n" + mUntouchedFragmentShader;
		
		// The tile uniforms are declared only under ANIMATED, so the define must be in place
		// before the overridden setShaders looks up their locations.
		setShaders(mUntouchedVertexShader, mUntouchedFragmentShader);
	}
	
	@Override
	public void useProgram()
	{
		super.useProgram();
	}
	
	/**
	 * Uploads to the program in use, so call it after useProgram and after setShaders has cached
	 * the location.
	 */
	public void setTime(float value)
	{
		time = value;
		
		GLES20.glUniform1f(timeLocation, time);
	}
	
	@Override
	public void setShaders(String vertexShader, String fragmentShader)
	{
		super.setShaders(vertexShader, fragmentShader);
	
		pointSizeLocation = getUniformLocation("uPointSize");
		
		animOffsetLocation = getAttribLocation("uAnimOffset");
		
		timeLocation = getUniformLocation("uTime");
		
		currentFrameLocation = getUniformLocation("uCurrentFrame");
		
		tileSizeLocation = getUniformLocation("uTileSize");
		
		numTileRowsLocation = getUniformLocation("uNumTileRows");
	}
	
	/**
	 * The offset is added to the frame index before the mod, so sprites that share one frame
	 * counter can show different frames.
	 */
	public void setAnimOffset(int offset)
	{
		animOffset = offset;
		GLES20.glUniform1f(animOffsetLocation, (float) animOffset);
	}
	
	/**
	 * Example: 4 tiles per row, a tile size of 0.25, frame 5 and offset 2 give index 7. Then s =
	 * (7 mod 4) * 0.25 = 0.75 and t = 0.25 * floor(7 / 4) = 0.25. Adding gl_PointCoord / 4 makes
	 * the point sample 0.75 to 1.0 by 0.25 to 0.5.
	 */
	public void setCurrentFrame(int frame)
	{
		currentFrame = frame;
		GLES20.glUniform1f(currentFrameLocation, (float) currentFrame);
	}
	
	/**
	 * The vertex shader places the tile corner with uTileSize, while the fragment shader sizes the
	 * tile as 1 / uNumTileRows, so the two agree when the tile size equals one over the tiles per
	 * row.
	 */
	public void setTileSize(float size)
	{
		tileSize = size;
		GLES20.glUniform1f(tileSizeLocation, tileSize);
	}
	
	public void setNumTileRows(int num)
	{
		numTileRows = num;
		GLES20.glUniform1f(numTileRowsLocation, numTileRows);
	}
	
	/**
	 * gl_PointSize is measured in pixels, so the sprite's screen size does not change with
	 * distance in this shader.
	 */
	public void setPointSize(float size)
	{
		pointSize = size;
		GLES20.glUniform1f(pointSizeLocation, pointSize);
	}
}
