// A stand-in for the Mojing VR SDK's MojingSDK (a device SDK with a native tracking and
// distortion engine, not to be had). Written from the project's calls: the head pose is the one
// set through setHeadEulerAngles (a run or a test sets it; there is no tracker behind it), the
// eye textures are left to the caller (id 0: nothing is drawn into them) and DrawTexture only
// records what it was handed.
package com.cyveto.mojing;

import android.opengl.Matrix;
import android.util.Log;

public class MojingSDK {
	private static final String TAG = "MojingSDK";

	/** Yaw, pitch and roll of the head in radians, as set by setHeadEulerAngles. */
	private static final float[] sHeadEuler = new float[3];
	private static float sFov = 90f;
	private static float sGlassesSeparationInPix = 0f;
	private static int sEyeTextureWidth = 1024;
	private static int sEyeTextureHeight = 1024;
	private static final int[] sCenterLine = new int[5];
	private static final int[] sLastDrawnTextures = new int[2];

	/** Sets the head pose the SDK reports: yaw (turn), pitch (nod) and roll, in radians. */
	public static void setHeadEulerAngles(float yaw, float pitch, float roll) {
		synchronized (sHeadEuler) {
			sHeadEuler[0] = yaw;
			sHeadEuler[1] = pitch;
			sHeadEuler[2] = roll;
		}
	}

	/** Copies yaw, pitch and roll (radians) into the first three slots of angles. */
	public static void getLastHeadEulerAngles(float[] angles) {
		synchronized (sHeadEuler) {
			System.arraycopy(sHeadEuler, 0, angles, 0, 3);
		}
	}

	/** The 4x4 view matrix (column-major) that undoes the head's rotation. */
	public static void getLastHeadView(float[] viewMatrix) {
		float[] e = new float[3];
		getLastHeadEulerAngles(e);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.rotateM(viewMatrix, 0, (float) -Math.toDegrees(e[2]), 0, 0, 1);
		Matrix.rotateM(viewMatrix, 0, (float) -Math.toDegrees(e[1]), 1, 0, 0);
		Matrix.rotateM(viewMatrix, 0, (float) -Math.toDegrees(e[0]), 0, 1, 0);
	}

	/** Field of view of the glasses in degrees. */
	public static float GetMojingWorldFOV() {
		return sFov;
	}

	/** Distance between the lens centres in pixels; no glasses are known here, so 0. */
	public static float GetGlassesSeparationInPix() {
		return sGlassesSeparationInPix;
	}

	/** eye is 1 (left) or 2 (right). The stand-in allocates no eye textures, so the id is 0. */
	public static EyeTextureParameter GetEyeTextureParameter(int eye) {
		EyeTextureParameter p = new EyeTextureParameter();
		p.m_EyeTexID = 0;
		p.m_Width = sEyeTextureWidth;
		p.m_Height = sEyeTextureHeight;
		return p;
	}

	/** Hands the two eye textures to the engine for distortion; recorded only. */
	public static void DrawTexture(int leftEyeTexture, int rightEyeTexture) {
		sLastDrawnTextures[0] = leftEyeTexture;
		sLastDrawnTextures[1] = rightEyeTexture;
	}

	/** The centre line between the eyes: width in pixels and its colour. */
	public static void SetCenterLine(int width, int r, int g, int b, int a) {
		sCenterLine[0] = width;
		sCenterLine[1] = r;
		sCenterLine[2] = g;
		sCenterLine[3] = b;
		sCenterLine[4] = a;
	}

	public static void LogTrace(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogError(String msg) {
		Log.e(TAG, msg);
	}
}
