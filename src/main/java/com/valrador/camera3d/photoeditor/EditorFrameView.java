/*
 * Shows a bar of frame icons and, on a tap, paints the chosen frame image, stretched, over a fresh
 * copy of the untouched source photo, then stores and shows that copy as the result. It reuses the
 * scene screen's bar, title and result storage, and replaces only the icon array, the tap handling
 * and the preview step.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.vrcamera.R;

/**
 * Frame screen: a bar of frames (R.array.photoeditor_frame_icons); a tap draws the frame
 * (R.array.photoeditor_frame_images) around the photo as a preview, which getBmpAfterApplyScene
 * hands over on ok.
 */
public class EditorFrameView extends EditorSceneView {

    public EditorFrameView(Activity activity, boolean isLandScape, ViewGroup rootView, Bitmap photo) {
        super(activity, isLandScape, rootView, photo);
        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_frame);
        }
    }

    @Override
    protected void showBar(int iconsArrayId) {
        // The superclass constructor calls showBar, so this override runs during construction and
        // uses the frame icons whatever id is passed in.
        super.showBar(R.array.photoeditor_frame_icons);
    }

    @Override
    public void onClick(View v, int pos) {
        // Unlike the scene screen, no message is posted and a preview is made in either
        // orientation.
        v.setSelected(true);
        applyPreview(pos);
    }

    @Override
    protected void applyPreview(int pos) {
        TypedArray frames = mActivity.getResources().obtainTypedArray(R.array.photoeditor_frame_images);
        // Frame images must line up index for index with the icons in the bar; a position past the
        // array's end gives id 0.
        int frameId = frames.getResourceId(pos, 0);
        frames.recycle();
        Bitmap frame = BitmapFactory.decodeResource(mActivity.getResources(), frameId);
        // A new copy of the source on each tap means a later frame replaces the earlier one
        // instead of being drawn over it; the copy must be mutable for the Canvas.
        Bitmap out = getSrcPhoto().copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect and the full output rect stretch the whole frame to the photo's size
        // without keeping its aspect.
        new Canvas(out).drawBitmap(frame, null, new Rect(0, 0, out.getWidth(), out.getHeight()),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
        setBmpAfterApplyScene(out);
    }
}
