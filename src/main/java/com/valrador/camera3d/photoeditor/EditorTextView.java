/*
 * Text-overlay editing mode: it adds one editable text widget over the image area and, for saving,
 * gives back a capture of that text plus where and how large it goes on the full-size photo.
 * getTextPositon maps the widget's corner into photo pixels and stores the scale ratio that
 * getTextScaleMatrix reuses, so call it first; until then the ratio is 0.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class EditorTextView extends EditorModeView implements View.OnClickListener {
    private static final String TAG = "EditorTextView";
    private EditText mText;
    private View mSingleView;
    /**
     * Photo pixels per on-screen pixel, written by getTextPositon and read by getTextScaleMatrix.
     */
    private float mImageScaleRatio;

    public EditorTextView(Activity activity, boolean isLandScape, ViewGroup rootView, Bitmap photo) {
        super(activity,
                isLandScape,
                rootView,
                isLandScape ? R.layout.editor_selection_button_land : R.layout.editor_selection_button,
                photo);
        initView();
    }

    private void initView() {
        // The text layout goes into the image container so the widget sits over the displayed
        // photo.
        mInflater.inflate(R.layout.editor_text, (ViewGroup) mActivity.findViewById(R.id.image_layout));
        mSingleView = mActivity.findViewById(R.id.tiv);
        mText = (EditText) mSingleView.findViewById(com.valrador.loginsdk.R.id.view);
        mText.setCustomSelectionActionModeCallback(new NoAction());

        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_text);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    public Bitmap getViewBitmap() {
        // Clearing the background before enabling the drawing cache makes the capture hold only
        // the text over transparent pixels.
        mText.setBackgroundColor(0);
        mText.setDrawingCacheEnabled(true);
        return mText.getDrawingCache();
    }

    public ArrayList<Integer> getTextPositon() {
        final float imageW = mPhoto.getWidth();
        final float imageH = mPhoto.getHeight();
        float photoViewX;
        float photoViewY;

        ArrayList<Integer> retList = new ArrayList<Integer>();

        // Example: a 1000x2000 photo, 1080 px screen width and 1600 px container height give
        // scaleX 0.93 and scaleY 1.25, so the photo fills the height and is 800 px wide with 140
        // px side margins; the ratio is 2000/1600 = 1.25, and text at left 300, top 100 maps to
        // (300-140)*1.25 = 200 and 100*1.25 = 125.
        if (isFillHeight()) {
            final float aspRatio = imageH / imageW;
            final float imageViewH = ((FrameLayout) mActivity.findViewById(R.id.image_layout))
                    .getHeight();
            final float imageViewW = imageViewH / aspRatio;

            mImageScaleRatio = imageH / imageViewH;

            photoViewY = (float) mText.getTop();
            photoViewX = mText.getLeft() - ((float) mScreenWidth - imageViewW) / 2;
        } else {
            final float aspRatio = imageW / imageH;
            final float imageViewW = ((FrameLayout) mActivity.findViewById(R.id.image_layout))
                    .getWidth();
            final float imageViewH = imageViewW / aspRatio;

            mImageScaleRatio = imageW / imageViewW;

            photoViewX = (float) mText.getLeft();
            photoViewY = mText.getTop()
                    - ((float) ((FrameLayout) mActivity.findViewById(R.id.image_layout))
                            .getHeight() - imageViewH) / 2;
        }
        final float pasterMidY = photoViewY * mImageScaleRatio;
        final float pasterMidX = photoViewX * mImageScaleRatio;

        // The list holds x then y, truncated toward zero to whole photo pixels.
        retList.add((int) pasterMidX);
        retList.add((int) pasterMidY);
        return retList;
    }

    /**
     * Compares photo-to-display ratios on each axis; the larger one is the axis that limits the
     * fitted photo.
     */
    private boolean isFillHeight() {
        float scaleX;
        float scaleY;

        final float imageW = mPhoto.getWidth();
        final float imageH = mPhoto.getHeight();
        scaleX = imageW / (float) mScreenWidth;
        scaleY = imageH / (float) ((FrameLayout) mActivity.findViewById(R.id.image_layout))
                .getHeight();
        return scaleY > scaleX;
    }

    public Matrix getTextScaleMatrix() {
        final Matrix matrix = new Matrix();
        matrix.postScale(mImageScaleRatio, mImageScaleRatio);
        return matrix;
    }

    public float getTextRotation() {
        return mText.getRotation();
    }

    public boolean isEmptyText() {
        return (mText == null || mText.getText().toString().length() == 0) ? true : false;
    }

    public void closeText() {
        if (mSingleView != null) {
            ((ViewGroup) mActivity.findViewById(R.id.image_layout)).removeView(mSingleView);
            mSingleView = null;
            mText = null;
        }
    }

    public void setText(String str) {
        if (mText != null)
            mText.setText(str);
    }

    @Override
    public void onReset() {
        super.onReset();
        closeText();
    }

    /**
     * Returning false from onCreateActionMode cancels the selection action mode, so no cut, copy
     * or paste bar appears.
     */
    static public class NoAction implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            return;
        }
    }
}
