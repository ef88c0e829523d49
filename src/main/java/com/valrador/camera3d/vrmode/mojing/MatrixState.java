package com.valrador.camera3d.vrmode.mojing;

import android.opengl.Matrix;

/**
 * The matrices the VR renderer draws with: projection, camera, head view and a model matrix
 * with a push/pop stack. The final matrix is projection x camera x head view x model, so the
 * eye's offset (camera) applies after the head's rotation. Used from the GL thread only.
 */
public class MatrixState {
    private static final int STACK_DEPTH = 10;

    private static float[] mProjMatrix = new float[16];
    private static float[] mVMatrix = new float[16];
    private static float[] mHeadView = new float[16];
    private static float[] currMatrix = new float[16];
    private static float[][] mStack = new float[STACK_DEPTH][16];
    private static int stackTop = -1;

    /** Resets every matrix to identity and empties the stack. */
    public static void setInitStack() {
        Matrix.setIdentityM(mProjMatrix, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mHeadView, 0);
        Matrix.setIdentityM(currMatrix, 0);
        stackTop = -1;
    }

    public static void pushMatrix() {
        stackTop++;
        System.arraycopy(currMatrix, 0, mStack[stackTop], 0, 16);
    }

    public static void popMatrix() {
        System.arraycopy(mStack[stackTop], 0, currMatrix, 0, 16);
        stackTop--;
    }

    /** Rotates the model matrix by angle degrees about (x, y, z). */
    public static void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static void setProjectFrustum(float left, float right, float bottom, float top,
                                         float near, float far) {
        Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /** The head's view matrix (MojingSDK.getLastHeadView). */
    public static void setViewMatrix(float[] headView) {
        System.arraycopy(headView, 0, mHeadView, 0, 16);
    }

    public static float[] getFinalMatrix() {
        float[] view = new float[16];
        float[] mv = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(view, 0, mVMatrix, 0, mHeadView, 0);
        Matrix.multiplyMM(mv, 0, view, 0, currMatrix, 0);
        Matrix.multiplyMM(mvp, 0, mProjMatrix, 0, mv, 0);
        return mvp;
    }
}
