/*
 * Sets up an editor mode using a seekbar footer chosen by orientation, hands the photo to the base
 * mode view, and then sets the title to the buffing string.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.valrador.vrcamera.R;

public class EditorSkinBuffingView extends EditorModeView {
    public EditorSkinBuffingView(Activity activity, boolean isLandScape
            , ViewGroup rootView, Bitmap photo) {
        super(activity, isLandScape, rootView
                , isLandScape ? R.layout.editor_footer_seekbar_land : R.layout.editor_footer_seekbar
                , photo);
        initView();
    }

    private void initView() {
        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_buffing);
        }
    }
}
