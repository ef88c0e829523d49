/*
 * Editor mode panel built on EditorModeView with a seekbar footer, whose title becomes the
 * photoeditor_onekey string.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.valrador.vrcamera.R;

public class EditorOneKeyBeautyView extends EditorModeView
{
    public EditorOneKeyBeautyView(Activity activity, boolean is3dImage,ViewGroup parentFrameLayout, Bitmap mOriginPhoto) {
        // 3D images get the landscape seekbar layout, others the standard one.
        super(activity, is3dImage,parentFrameLayout, is3dImage ? R.layout.editor_footer_seekbar_land : R.layout.editor_footer_seekbar, mOriginPhoto);

        initView();
    }

    private void initView() {
        if(null != mTitleView)
        {
            mTitleView.setText(R.string.photoeditor_onekey);
        }
    }
}
