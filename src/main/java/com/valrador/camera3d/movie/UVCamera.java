/*
 * Holds one camera's translation, signed scale, aspect adjustment and optional clip rectangle, and
 * turns them into matrices. These are camera-to-world, its inverse world-to-camera, and a UV
 * matrix that maps camera coordinates through the texture world into OpenGL texture coordinates.
 * Each setter rebuilds them through updateMatrix, so the conversions use the latest parameters.
 * The texture world is a ±0.5 square whose y axis runs opposite to texture v.
 */
package com.valrador.camera3d.movie;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.Matrix;

import java.util.Arrays;

@SuppressLint("NewApi")
public class UVCamera{
	// world = 纹理世界坐标系
	private static final float[] msWorld2Tex = new float[16];
	static{
		Matrix.setIdentityM(msWorld2Tex, 0);	
		Matrix.translateM(msWorld2Tex, 0, 0.5f, 0.5f, 0);
		Matrix.scaleM(msWorld2Tex, 0, 1, -1, 1);	
	}

	//计算把单位正方形变换到rectZone范围的纹理矩阵
	public static float[] calculateMatrixInWorldTex(RectZone rectZone, float adjustX, float adjustY) {
		PointF start = rectZone.min;
		PointF end = rectZone.max;

		// Built as adjust, then translate to the centre, then scale to the size, so the unit
		// square lands on rectZone. For example, with rect (0,0)-(0.5,0.5) and adjust 1, corner
		// (0.5,0.5) lands at world (0.5,0.5), which is texture (1,0).
		float[] resultInWorldTex = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);
		Matrix.scaleM(resultInWorldTex, 0, adjustX, adjustY, 1);
		Matrix.translateM(resultInWorldTex, 0,
				(start.x + end.x) / 2, (start.y + end.y) / 2, 0);
		Matrix.scaleM(resultInWorldTex, 0, end.x - start.x, end.y - start.y, 1);

		float[] result = new float[16];
		Matrix.multiplyMM(result, 0, msWorld2Tex, 0, resultInWorldTex, 0);
		return result;
	}
 
	private float[] mUVMatrix = Arrays.copyOf(msWorld2Tex, 16);
	private float[] mW2CMatrix = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);
	// 相机坐标系到纹理世界坐标系的矩阵。
	private float[] mC2WMatrix;
	// 相机视角下的裁切
	private float[] mClipMatrix = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);

	private float mScaleX = 1;
	private float mScaleY = 1;
	private float mTransX = 0;
	private float mTransY = 0;
	//由于图片宽高比与投影宽高比不一致而做的一个变换
	private float mAdjustX = 1f;
	private float mAdjustY = 1f;

	/**
	 * Returns the live array; updateMatrix writes into it in place, so a held reference sees later
	 * changes.
	 */
	public float[] getUVMatrix() {
		return mUVMatrix;
	}

	public void translate(float tx, float ty) {
		mTransX = tx;
		mTransY = ty;

		updateMatrix();
	}

	public void move(float tx, float ty) {
		mTransX += tx;
		mTransY += ty;

		updateMatrix();
	}

	//scaleX,Y都带符号
	public void scale(float sx, float sy) {
		mScaleX = sx;
		mScaleY = sy;
		updateMatrix();
	}
	
	private float cutOffInOne(float value){
		if (value > 1)
			value = 1f;
		else if (value < -1)
			value = -1f;
		
		return value;
	}

	public void scaleDelta(float sx, float sy) {

		mScaleX *= sx;
		mScaleY *= sy;
		updateMatrix();
	}

	public void adjust(float x, float y) {

		mAdjustX = x;
		mAdjustY = y;
		updateMatrix();
	}
	
	public float getAdjustX() {
		return mAdjustX;
	}
	
	public float getAdjustY() {
		return mAdjustY;
	}

	public float getScaleMax() {
		return (mScaleX > mScaleY) ? mScaleX
				: mScaleY;
	}

	//纹理世界坐标到相机坐标
	public void w2c(RectZone rz) {
		w2c(rz.min);
		w2c(rz.max);
		// Called after both corners move, since a negative scale can swap which corner is smaller.
		rz.adjustAABB();

	}

	public void c2w(RectZone rz) {
		c2w(rz.min);
		c2w(rz.max);
		rz.adjustAABB();
	}

	private void c2w(PointF p) {
		float[] originP = { p.x, p.y, 0,
				1 };
		float[] changeP = new float[4];

		if (mC2WMatrix != null) {
			Matrix.multiplyMV(changeP, 0, mC2WMatrix, 0, originP, 0);
			p.x = changeP[0];
			p.y = changeP[1];
		}
	}

	//相机坐标到OpenGL纹理坐标的转换
	public void c2OpenGL(RectZone rz) {
		c2OpenGL(rz.min);
		c2OpenGL(rz.max);
		rz.adjustAABB();
	}

	//视角裁切
	public void adjustVisableInCameraAix(RectZone rz) {
		// Replaces any earlier clip instead of adding to it. Only mUVMatrix includes the clip, so
		// c2OpenGL applies it and w2c and c2w do not.
		mClipMatrix = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);

        PointF start = rz.min;
        PointF end = rz.max;

        Matrix.translateM(mClipMatrix, 0,
                    (start.x + end.x) / 2, (start.y + end.y) / 2, 0);
        Matrix.scaleM(mClipMatrix, 0, end.x - start.x, end.y - start.y, 1);
		updateMatrix();
	}

	private void c2OpenGL(PointF p) {
		float[] originP = { p.x, p.y, 0,
				1 };
		float[] changeP = new float[4];

		Matrix.multiplyMV(changeP, 0, mUVMatrix, 0, originP, 0);
		p.x = changeP[0];
		p.y = changeP[1];
	}

	//纹理世界坐标系到相机坐标系的转换
	private void w2c(PointF p) {
		float[] originP = {p.x, p.y, 0, 1 };
		float[] changeP = new float[4];

		Matrix.multiplyMV(changeP, 0, mW2CMatrix, 0, originP, 0);
		p.x = changeP[0];
		p.y = changeP[1];
	}

	private void updateMatrix() {
		// 相机 -> 纹理世界 -> 纹理坐标，以及其逆变换 纹理世界 -> 相机
		mC2WMatrix = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);
		Matrix.translateM(mC2WMatrix, 0, mTransX, mTransY, 0);
		Matrix.scaleM(mC2WMatrix, 0, mScaleX, mScaleY, 1);
		Matrix.scaleM(mC2WMatrix, 0, mAdjustX, mAdjustY, 1);
		float[] tmpM = new float[16];
		Matrix.multiplyMM(tmpM, 0, mC2WMatrix, 0, mClipMatrix, 0);

		Matrix.multiplyMM(mUVMatrix, 0, msWorld2Tex, 0, tmpM, 0);

		mW2CMatrix = Arrays.copyOf(MVPMatrixCalculator.msIdentMatrix, 16);
		// The exact inverse of mC2WMatrix, in reverse order; a zero scale or adjust makes these
		// entries infinite.
		Matrix.scaleM(mW2CMatrix, 0, 1/mAdjustX, 1/mAdjustY, 1);
		Matrix.scaleM(mW2CMatrix, 0, 1/mScaleX, 1/mScaleY, 1);
		Matrix.translateM(mW2CMatrix, 0, -mTransX, -mTransY, 0);
	}
}
