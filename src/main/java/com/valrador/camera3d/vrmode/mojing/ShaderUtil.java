/*
 * Turns vertex and fragment source strings into one linked GL program. createProgram sends each
 * source through loadShader and stops at the first one that fails. Only when both shaders compile
 * does it create and link the program. Both methods need a current GL context on the calling
 * thread, and a 0 result means nothing usable was made.
 */
package com.valrador.camera3d.vrmode.mojing;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Compiles and links GLSL programs on the GL thread. A shader or program that fails is logged
 * with its info log, deleted, and reported as 0.
 */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /**
     * createProgram passes GL_VERTEX_SHADER or GL_FRAGMENT_SHADER here; the result is the shader
     * handle, or 0 when creation or compilation fails.
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile leaves 0 in compiled[0]; the info log is read before the delete
            // because the log belongs to the shader.
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // The vertex shader has already compiled, so it is deleted here and a failed fragment
        // source leaves nothing behind.
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // Problems between the two shaders, such as a varying declared differently in each,
            // show up only at link time, not when each one compiles.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }
}
