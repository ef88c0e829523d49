/*
 * Returns a new mutable ARGB_8888 copy of the source bitmap with an overlay drawn on it and leaves
 * the source unchanged. getOverlayId picks the overlay from the scene image array or from
 * EffectHelper's frames. The path in the launching Intent's PIC_PATH extra decides whether the
 * overlay is drawn once or once on each half. A null source or an overlay id of 0 makes process
 * return null, so callers must handle a missing result.
 */
package com.valrador.camera3d.photoeditor.imageprocess;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.vrcamera.R;

/**
 * Lays a scene picture (R.array.photoeditor_scene_images), or with isEffect the first frame of an
 * effect, over the photo, stretched to its size. A 3D picture (the editor's .jps, left and right
 * side by side) gets the overlay on each half.
 */
public class MakeSceneProcessor extends ImageProcessor {
    private static final String TAG = "MakeSceneProcessor";

    private final Activity mActivity;
    private final int mSceneId;
    private final boolean mIsEffect;

    public MakeSceneProcessor(Activity activity, Bitmap bmp, int sceneId) {
        this(activity, bmp, sceneId, false);
    }

    public MakeSceneProcessor(Activity activity, Bitmap bmp, int sceneId, boolean isEffect) {
        super(bmp);
        mActivity = activity;
        mSceneId = sceneId;
        mIsEffect = isEffect;
    }

    @Override
    public Bitmap process() {
        if (mSrcBmp == null) {
            return null;
        }
        // 3D is decided only by the file extension in the intent, not by the bitmap itself; a
        // missing extra counts as 2D.
        String path = mActivity.getIntent().getStringExtra("PIC_PATH");
        boolean is3D = path != null && path.endsWith(".jps");
        int overlayId = getOverlayId(is3D);
        if (overlayId == 0) {
            CamLog.d(TAG, "no overlay for " + mSceneId);
            return null;
        }
        Bitmap overlay = BitmapFactory.decodeResource(mActivity.getResources(), overlayId);
        Bitmap out = mSrcBmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int w = out.getWidth();
        int h = out.getHeight();
        // For a 3D picture 2000 px wide, the overlay fills 0 to 1000 and 1000 to 2000; with an odd
        // width such as 1001, both rects meet at 500, so no column is left out.
        if (is3D) {
            canvas.drawBitmap(overlay, null, new Rect(0, 0, w / 2, h), paint);
            canvas.drawBitmap(overlay, null, new Rect(w / 2, 0, w, h), paint);
        } else {
            canvas.drawBitmap(overlay, null, new Rect(0, 0, w, h), paint);
        }
        overlay.recycle();
        return out;
    }

    private int getOverlayId(boolean is3D) {
        if (mIsEffect) {
            int[] frames = EffectHelper.getEffectFrameByIndex(is3D, mSceneId, false);
            // Only the first frame id of the effect is used; a none effect maps to 0, which
            // process treats as nothing to draw.
            return EffectHelper.isNoneEffect(frames) ? 0 : frames[0];
        }
        TypedArray scenes = mActivity.getResources().obtainTypedArray(R.array.photoeditor_scene_images);
        // An index outside the array gives 0, so process logs and returns null instead of decoding
        // anything.
        int id = scenes.getResourceId(mSceneId, 0);
        scenes.recycle();
        return id;
    }
}
