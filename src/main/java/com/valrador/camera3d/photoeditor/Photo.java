package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A picture for PhotoView: its own copy of the bitmap to show (the caller may recycle what it
 * hands over), scaled down to fit the size given to create (the view's), and the GL texture it
 * becomes. setBitmap and clear are called on the GL thread (through PhotoView.queue).
 */
public class Photo {
    private final int mMaxWidth;
    private final int mMaxHeight;
    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private int mTexture;
    private boolean mDirty;

    private Photo(int maxWidth, int maxHeight) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public static Photo create(int width, int height) {
        return new Photo(width, height);
    }

    /** The picture to show; width and height are its size, which the view keeps the aspect of. */
    public void setBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min(1f, Math.min((float) mMaxWidth / width, (float) mMaxHeight / height));
        mBitmap = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.round(width * scale),
                Math.round(height * scale), true) : bitmap.copy(bitmap.getConfig(), false);
        mWidth = width;
        mHeight = height;
        mDirty = true;
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    /** Binds the picture's texture, uploading the bitmap first when it changed. GL thread only. */
    int bindTexture() {
        if (mTexture == 0) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            mTexture = tex[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        if (mDirty && mBitmap != null) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            mDirty = false;
        }
        return mTexture;
    }

    /** The GL context was made anew: the old texture is gone, so the next bind uploads again. */
    void onContextLost() {
        mTexture = 0;
        mDirty = true;
    }

    /** Frees the texture and lets go of the bitmap. */
    public void clear() {
        if (mTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] { mTexture }, 0);
            mTexture = 0;
        }
        mBitmap = null;
        mDirty = false;
    }
}
