/*
 * Builds OpenGL model matrices that place the unit quad, from -1 to 1, onto a RectZone in
 * normalized coordinates.
 */
package com.valrador.camera3d.movie;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.opengl.Matrix;

import java.util.Arrays;

public class MVPMatrixCalculator {
	
	/**
	 * Both methods copy this identity before modifying it, so the shared template stays unchanged.
	 */
	public static final float[] msIdentMatrix = new float[16];
	static {
		Matrix.setIdentityM(msIdentMatrix, 0);
	}
	
	@SuppressLint("NewApi")
	public static float[] calculateMatrixInOpengl(RectZone rectZone) {
		PointF min = rectZone.min;
		PointF max = rectZone.max;
		float trans_x = (max.x + min.x) / 2.0f;
		float trans_y = (max.y + min.y) / 2.0f;
		float scale_x = (max.x - min.x) / 2.0f;
		float scale_y = (max.y - min.y) / 2.0f;
		
		float[] result = Arrays.copyOf(msIdentMatrix, 16);
		// translateM then scaleM gives T*S, so vertices are scaled by half the extent and then
		// moved to the centre. For example, min (-1,0) and max (0,1) map (-1,-1) to (-1,0) and
		// (1,1) to (0,1).
		Matrix.translateM(result, 0, trans_x, trans_y, 0);
		Matrix.scaleM(result, 0, scale_x, scale_y, 1.f);
		return result;
	}

	// Same matrix as calculateMatrixInOpengl, with the Y axis flipped
	public static float[] calculateMatrixFlipYInOpengl(RectZone rectZone) {
		PointF min = rectZone.min;
		PointF max = rectZone.max;
		float trans_x = (max.x + min.x) / 2.0f;
		float trans_y = (max.y + min.y) / 2.0f;
		float scale_x = (max.x - min.x) / 2.0f;
		float scale_y = (max.y - min.y) / 2.0f;

		float[] result = Arrays.copyOf(msIdentMatrix, 16);
		Matrix.translateM(result, 0, trans_x, trans_y, 0);
		// Negating the y scale maps quad y=-1 to max.y and y=1 to min.y.
		Matrix.scaleM(result, 0, scale_x, -scale_y, 1.f);
		return result;

	}
}
