package com.valrador.camera3d.movie;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Draws the stereo slideshow on the GL thread. Each 3D picture is split into its left and right
 * halves, one texture per eye; the eyes are drawn side by side through a StereoUVCamera that
 * UVFrameAnimation pans and zooms, one mode per picture. The cover frames are drawn over each eye,
 * one frame per rendered frame.
 */
public class Render {
	private static final String TAG = "Render";

	/** Frames each picture is shown for; MovieRender draws 12 frames a second. */
	static final int FRAMES_PER_IMAGE = 100;
	/** A picture fades in over its first frames. */
	private static final int FADE_FRAMES = 12;

	private static final float[] QUAD_POS = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	/** Camera coordinates of the quad corners: the unit square the UV matrices map to texels. */
	private static final float[] QUAD_UV = { -0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f };

	public static class StereoBitmapInfo {
		public ImageItem imageItem;
		public Bitmap lBitmap;
		public Bitmap rBitmap;
	}

	private Context mContext;
	private ImageHandler mImageHandler;
	private TexturePipeline mPipeline;
	private StereoUVCamera mUVCamera = new StereoUVCamera();
	private UVFrameAnimation mAnimation = new UVFrameAnimation(mUVCamera);

	private final ArrayList<StereoBitmapInfo> mStereoBitmapList = new ArrayList<StereoBitmapInfo>();
	private final ArrayList<Bitmap> mCoverBitmaps = new ArrayList<Bitmap>();
	private boolean mCoverAll = true;

	private int mWidth;
	private int mHeight;
	private boolean mStereo = true;

	private int mFrameNum = 0;
	private int mCurrentImage = -1;
	private int mCoverFrame = 0;
	private int[] mImageTextures = new int[2];
	private int[] mCoverTextures;

	private FloatBuffer mPosBuffer = floatBuffer(QUAD_POS);
	private FloatBuffer mUVBuffer = floatBuffer(QUAD_UV);
	private final float[] mCoverUVMatrix = UVCamera.calculateMatrixInWorldTex(
			new RectZone(-0.5f, -0.5f, 0.5f, 0.5f), 1f, 1f);

	public Render(Context context) {
		mContext = context;
		mImageHandler = new ImageHandler(context);
	}

	/** A new GL context: the program is built again and every texture is uploaded again. */
	public void onCreate() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mPipeline = new TexturePipeline();
		mPipeline.init();
		mImageTextures = new int[2];
		mCoverTextures = null;
		mCurrentImage = -1;
	}

	/** stereo splits the screen into a left and a right half, one per eye. */
	public void onChange(int width, int height, boolean stereo) {
		mWidth = width;
		mHeight = height;
		mStereo = stereo;
		if (mCurrentImage >= 0) {
			adjustCamera(mStereoBitmapList.get(mCurrentImage));
		}
	}

	public void setImageList(ArrayList<ImageItem> imageList) {
		releaseImages();
		for (ImageItem item : imageList) {
			StereoBitmapInfo info = new StereoBitmapInfo();
			info.imageItem = item;
			decodeStereoBitmap(info);
			mStereoBitmapList.add(info);
		}
		mFrameNum = 0;
		mCurrentImage = -1;
		mUVCamera.resetPara();
		CamLog.d(TAG, "setImageList " + mStereoBitmapList.size());
	}

	/** isAll plays the cover frames over every picture; otherwise only over the first one. */
	public void setCoverConfig(boolean isAll) {
		mCoverAll = isAll;
	}

	public void setCoverImage(TypedArray coverDrawables) {
		releaseCovers();
		for (int i = 0; i < coverDrawables.length(); i++) {
			mCoverBitmaps.add(mImageHandler.getBitmap(coverDrawables.getResourceId(i, 0)));
		}
		mCoverFrame = 0;
	}

	public void onDrawFrame() {
		GLES20.glViewport(0, 0, mWidth, mHeight);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		int count = mStereoBitmapList.size();
		if (count == 0) {
			return;
		}
		mFrameNum = mAnimation.runAnimation(mFrameNum, FRAMES_PER_IMAGE, count);
		int frameInImage = (mFrameNum - 1) % FRAMES_PER_IMAGE;
		int image = ((mFrameNum - 1) / FRAMES_PER_IMAGE) % count;
		// After the last picture runAnimation resets the camera, so the first one is bound again.
		if (image != mCurrentImage || mFrameNum == 1) {
			bindImage(image);
		}
		if (mUVCamera.isInterSectionTexChanged()) {
			RectZone visible = mUVCamera.computeInterSectionTexInCamera();
			if (visible != null) {
				mUVCamera.adjustVisableInCameraAix(visible);
			}
			mUVCamera.markInterSectionCompute();
		}
		RectZone screenRect = mUVCamera.getLRIntersectionInScreen();
		float fade = Math.min(1f, (frameInImage + 1) / (float) FADE_FRAMES);
		boolean drawCover = !mCoverBitmaps.isEmpty() && (mCoverAll || image == 0);
		if (drawCover && mCoverTextures == null) {
			mCoverTextures = new int[mCoverBitmaps.size()];
			for (int i = 0; i < mCoverTextures.length; i++) {
				mCoverTextures[i] = loadTexture(mCoverBitmaps.get(i));
			}
		}

		int eyeWidth = eyeWidth();
		GLES20.glViewport(0, 0, eyeWidth, mHeight);
		drawEye(mUVCamera.getLTextureId(), mUVCamera.getLUVMatrix(), screenRect, fade, drawCover);
		if (mStereo) {
			GLES20.glViewport(eyeWidth, 0, eyeWidth, mHeight);
			drawEye(mUVCamera.getRTextureId(), mUVCamera.getRUVMatrix(), screenRect, fade, drawCover);
		}
		if (drawCover) {
			mCoverFrame = (mCoverFrame + 1) % mCoverTextures.length;
		}
		mUVCamera.renderAfterChanged();
	}

	public void onDestory() {
		releaseImages();
		releaseCovers();
	}

	private void drawEye(int textureId, float[] uvMatrix, RectZone screenRect, float fade,
			boolean drawCover) {
		// Only the part of the picture both eyes see is drawn.
		if (screenRect != null) {
			drawTexture(textureId, MVPMatrixCalculator.calculateMatrixInOpengl(screenRect),
					uvMatrix, fade);
		}
		if (drawCover) {
			drawTexture(mCoverTextures[mCoverFrame], MVPMatrixCalculator.msIdentMatrix,
					mCoverUVMatrix, 1f);
		}
	}

	private void drawTexture(int textureId, float[] mvpMatrix, float[] uvMatrix, float fade) {
		GLES20.glUseProgram(mPipeline.mProgramHandle);
		mPipeline.enableVertexAttribArray();
		GLES20.glVertexAttribPointer(mPipeline.mPosHandle, 2, GLES20.GL_FLOAT, false, 0, mPosBuffer);
		GLES20.glVertexAttribPointer(mPipeline.mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mUVBuffer);
		GLES20.glUniformMatrix4fv(mPipeline.mMVPMatrixHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(mPipeline.mUVMatrixHandle, 1, false, uvMatrix, 0);
		GLES20.glUniform1f(mPipeline.mFade, fade);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(mPipeline.mSampler2DHandle, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		mPipeline.disableVertexAttribArray();
	}

	private void bindImage(int index) {
		StereoBitmapInfo info = mStereoBitmapList.get(index);
		deleteImageTextures();
		mImageTextures[0] = loadTexture(info.lBitmap);
		mImageTextures[1] = loadTexture(info.rBitmap);
		mUVCamera.initLRTextureId(mImageTextures[0], mImageTextures[1]);
		adjustCamera(info);
		mCurrentImage = index;
	}

	private void adjustCamera(StereoBitmapInfo info) {
		// Fits the picture into one eye's viewport with its aspect kept.
		mUVCamera.adjust(info.lBitmap.getWidth(), info.lBitmap.getHeight(), eyeWidth(), mHeight);
	}

	private int eyeWidth() {
		return mStereo ? mWidth / 2 : mWidth;
	}

	/**
	 * Decodes the side-by-side picture, halved while each half stays at least one eye's size, and
	 * splits it into the left and right views.
	 */
	private void decodeStereoBitmap(StereoBitmapInfo info) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(info.imageItem.mImagePath, options);
		int sample = 1;
		while (options.outWidth / 2 / (sample * 2) >= eyeWidth()
				&& options.outHeight / (sample * 2) >= mHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap whole = BitmapFactory.decodeFile(info.imageItem.mImagePath, options);
		info.lBitmap = BitmapUtil.getLeftBitmap(whole);
		info.rBitmap = BitmapUtil.getRightBitmap(whole);
		whole.recycle();
	}

	private static int loadTexture(Bitmap bitmap) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textures[0];
	}

	private void deleteImageTextures() {
		if (mImageTextures[0] != 0) {
			GLES20.glDeleteTextures(2, mImageTextures, 0);
			mImageTextures = new int[2];
		}
	}

	private void releaseImages() {
		deleteImageTextures();
		for (StereoBitmapInfo info : mStereoBitmapList) {
			info.lBitmap.recycle();
			info.rBitmap.recycle();
		}
		mStereoBitmapList.clear();
		mCurrentImage = -1;
	}

	/** The cover bitmaps were decoded through the pool, so they go back to it. */
	private void releaseCovers() {
		if (mCoverTextures != null) {
			GLES20.glDeleteTextures(mCoverTextures.length, mCoverTextures, 0);
			mCoverTextures = null;
		}
		for (Bitmap bitmap : mCoverBitmaps) {
			GalleryBitmapPool.getInstance().put(bitmap);
		}
		mCoverBitmaps.clear();
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
