/*
 * Compiles a textured-quad shader program and looks up its attribute and uniform locations. The
 * vertex shader sends texture coordinates through uvMatrix. The fragment shader drops any fragment
 * whose coordinate falls outside 0..1 and multiplies the sampled alpha by the fade uniform. init
 * needs a current GL context before any handle is used.
 */
package com.valrador.camera3d.movie;

import android.opengl.GLES20;

public class TexturePipeline extends GraphicsPipeline {
	public int mPosHandle;      
    public int mMVPMatrixHandle;
    public int mUVMatrixHandle;
    public int mSampler2DHandle;
    public int mTexCoordHandle;
    public int mFade;
    
    /**
     * The fade uniform is copied into a varying, so every fragment of a draw gets the same value.
     */
    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
           
            "attribute vec4 a_texCoord;" +
            "uniform mat4 uvMatrix;"+
            "uniform float fade;"+
            "varying vec2 v_texCoord;"  +      
            "varying float v_fade;"+
            "void main() {"	   +
            "gl_Position = uMVPMatrix * vPosition;"+	
            "v_texCoord = (uvMatrix*a_texCoord).xy;" +       
            "v_fade = fade;"+
            "}" ;

    private final String fragmentShaderCode =  
    		"precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "varying float v_fade;"+
            "uniform sampler2D u_samplerTexture;" +
            "void main() {" +
            "if(v_texCoord.x<0.0||v_texCoord.x>1.0||v_texCoord.y<0.0||v_texCoord.y>1.0)"+
            "discard;"+
            "vec4 color = texture2D(u_samplerTexture, v_texCoord);"+
            "gl_FragColor = vec4(color.rgb, color.a*v_fade);"+
            "}";
    
	@Override
	public void init() {
		mProgramHandle = createGLSLProgram(vertexShaderCode, fragmentShaderCode);
		
		// Each lookup returns -1 when the name is not an active attribute or uniform of the linked
		// program.
		mPosHandle = GLES20.glGetAttribLocation(mProgramHandle, "vPosition"); 
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_texCoord"); 
		
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
		mUVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "uvMatrix");
		mSampler2DHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_samplerTexture");
		mFade = GLES20.glGetUniformLocation(mProgramHandle, "fade");
	}

	@Override
	public void enableVertexAttribArray() {
		GLES20.glEnableVertexAttribArray(mPosHandle);  
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
	}

	@Override
	public void disableVertexAttribArray() {
		GLES20.glDisableVertexAttribArray(mPosHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
	}
}
