/*
 * Shader material that scrolls a texture by adding two float uniforms to each vertex's texture
 * coordinate. The constructor prepends an ANIMATED define to both sources. It then passes them
 * back through the overridden setShaders, which builds through the base class and looks up the
 * textureOffsetX and textureOffsetY locations. setOffsetX and setOffsetY keep the value and upload
 * it with glUniform1f, so they act on the program in use while the GL context is current.
 */
package com.syvavo.livewallpaper.materials;

import android.opengl.GLES20;

import rajawali.materials.AMaterial;

public class PanningTextureMaterial extends AMaterial
{
	private static final String V_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec2 aTextureCoord;\n" +
			"attribute vec4 aColor;\n" +
			"uniform float textureOffsetX;\n" +
			"uniform float textureOffsetY;\n" +
			"varying vec2 vTextureCoord;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" + 
			"\tgl_Position = uMVPMatrix * aPosition;\n" +
			"\tvTextureCoord.x = aTextureCoord.x + textureOffsetX;\n" +
			"\tvTextureCoord.y = aTextureCoord.y + textureOffsetY;\n" +
			"\tvColor = aColor;\n" +
			"}\n";
	
	private static final String F_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D uDiffuseTexture;\n" +
			"varying vec4 vColor;\n" +
			"void main() {\n" +
			"#ifdef TEXTURED\n" +
			"\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n" +
			"#else\n" +
			"\tgl_FragColor = texture2D(uDiffuseTexture, vTextureCoord);\n" +
			"#endif\n" +
			"}\n";
	
	/**
	 * A lookup that finds no uniform yields -1, and glUniform1f silently ignores location -1.
	 */
	protected int offsetXLocation;
	protected int offsetYLocation;
	
	protected float offsetX;
	protected float offsetY;
	
	public PanningTextureMaterial()
	{
		super(V_SHADER, F_SHADER, false);
		
		// Prepend the ANIMATED define and rebuild the shaders
		mUntouchedVertexShader = "\n#define ANIMATED\n" + mUntouchedVertexShader;
		mUntouchedFragmentShader = "\n#define ANIMATED\n" + mUntouchedFragmentShader;
		
		// Running setShaders again makes the override look up the offset locations on the modified
		// sources.
		setShaders(mUntouchedVertexShader, mUntouchedFragmentShader);
	}
	
	@Override
	public void setShaders(String vertexShader, String fragmentShader)
	{
		super.setShaders(vertexShader, fragmentShader);
		
		offsetXLocation = getUniformLocation("textureOffsetX");
		offsetYLocation = getUniformLocation("textureOffsetY");
	}
	
	/**
	 * Example: an offset of 0.25 turns coordinate u into u + 0.25, so the image appears shifted by
	 * a quarter of the texture width.
	 */
	public void setOffsetX(float offset)
	{
		offsetX = offset;
		GLES20.glUniform1f(offsetXLocation, offsetX);
	}
	
	public void setOffsetY(float offset)
	{
		offsetY = offset;
		GLES20.glUniform1f(offsetYLocation, offsetY);
	}
}
