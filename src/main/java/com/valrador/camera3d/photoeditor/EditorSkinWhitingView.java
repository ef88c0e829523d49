/*
 * Skin whitening editing mode: a mode view on the orientation-specific seekbar footer layout that
 * only sets its title.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.valrador.vrcamera.R;

public class EditorSkinWhitingView extends EditorModeView {
    public EditorSkinWhitingView(Activity activity, boolean isLandScape, ViewGroup rootView,
            Bitmap photo) {
        super(activity,
                isLandScape,
                rootView,
                isLandScape ? R.layout.editor_footer_seekbar_land : R.layout.editor_footer_seekbar,
                photo);
        initView();
    }

    private void initView() {
        // The title view comes from the base class and may be null, so the label is set only when
        // it exists.
        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_skinwhite);
        }
    }
}
