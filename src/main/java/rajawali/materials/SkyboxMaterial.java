/*
 * Cube-map material for a skybox: the vertex shader moves each position by the MVP matrix and
 * passes its three-part texture coordinate on, and the fragment shader samples the cube map along
 * that direction.
 */
package rajawali.materials;

public class SkyboxMaterial extends AMaterial {

	public SkyboxMaterial() {
		super(vertexShader, fragmentShader, false);
		// Unchanged copies of both sources are kept before usesCubeMap is set and setShaders runs
		// again.
		mUntouchedVertexShader = new String(vertexShader);
		mUntouchedFragmentShader = new String(fragmentShader);
		usesCubeMap = true;
		setShaders(vertexShader, fragmentShader);
	}

	protected static final String vertexShader = 
		"uniform mat4 uMVPMatrix;\n" +
		"attribute vec4 aPosition;\n" +
		"attribute vec3 aTextureCoord;\n" +
		"attribute vec4 aColor;\n" +
		"attribute vec3 aNormal;\n" +		
		
		"varying vec3 vTextureCoord;\n" +	
		"varying vec4 vColor;\n" +

		"void main() {\n"+
		"\tgl_Position = uMVPMatrix * aPosition;\n"+
		"\tvTextureCoord = aTextureCoord;\n" +
		"\tvColor = aColor;\n" +
		"}\n";
	
	protected static final String fragmentShader = 
		"precision mediump float;\n"+
		"varying vec3 vTextureCoord;\n" +
		"uniform samplerCube uCubeMapTexture;\n"+
		"varying vec4 vColor;\n" +

		"void main() {\n"+
		"\tgl_FragColor = textureCube(uCubeMapTexture, vTextureCoord);\n" +
		"}\n";
}
