/*
 * Builds the selection bar from an icon array and turns each tap on it into a preview and an
 * editor message. The source photo passed to the constructor is never drawn on: every preview is
 * made from it, and the latest preview is kept in mBmpAfterScene and shown through setPhoto.
 * Subclasses override showBar, applyPreview and onClick, and call getSrcPhoto and
 * setBmpAfterApplyScene to store their own results.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.camera3d.photoeditor.imageprocess.MakeSceneProcessor;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

/**
 * Scene screen: a bar of scenes; a tap posts message 8 with the position. A 2D photo gets the scene
 * laid over it here as a preview, which getBmpAfterApplyScene hands over on ok; for a 3D photo the
 * editor makes the scene itself.
 */
public class EditorSceneView extends EditorModeView implements S3dHorizontalScrollView.OnItemClickListener {

    /**
     * Because every preview starts from this bitmap, a new choice replaces the previous one
     * instead of stacking on it.
     */
    private final Bitmap mSrcPhoto;
    private Bitmap mBmpAfterScene;

    public EditorSceneView(Activity activity, boolean isLandScape, ViewGroup rootView, Bitmap photo) {
        super(activity, isLandScape, rootView, isLandScape ? R.layout.editor_footer_scroll_land
                : R.layout.editor_footer_scroll, photo);
        mSrcPhoto = photo;
        if (mTitleView != null) {
            mTitleView.setText(R.string.photoeditor_scene);
        }
        // This call comes last, after mSrcPhoto and the title are set; it is a virtual call, so a
        // subclass override runs here and may ignore this array id.
        showBar(R.array.photoeditor_scene_icons);
    }

    protected void showBar(int iconsArrayId) {
        // A layout without a selection bar gets no items and no click listener.
        if (mSelectionBar == null) {
            return;
        }
        TypedArray icons = mActivity.getResources().obtainTypedArray(iconsArrayId);
        mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>();
        // One item per array entry, each with a one-space label; an entry that is not a resource
        // gives id 0.
        for (int i = 0; i < icons.length(); i++) {
            mSelectionBarDatas.add(new S3dScrollViewAdapter.ItemData(icons.getResourceId(i, 0), " "));
        }
        icons.recycle();
        mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity, mSelectionBarDatas, true,
                R.layout.editor_selection_bar_item_new, true);
        // The bar is one of two widget types; any type other than S3dScrollView goes to the
        // S3dHorizontalScrollView branch.
        if (mSelectionBar instanceof S3dScrollView) {
            ((S3dScrollView) mSelectionBar).setOnItemClickListener(this);
            ((S3dScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
        } else {
            ((S3dHorizontalScrollView) mSelectionBar).setOnItemClickListener(this);
            ((S3dHorizontalScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
        }
    }

    @Override
    public void onClick(View v, int pos) {
        v.setSelected(true);
        // In landscape no preview is made here, so mBmpAfterScene keeps its value; the message
        // below is posted in both orientations, with the tapped position as arg1.
        if (!mIsLandScape) {
            applyPreview(pos);
        }
        EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_SCENE_ITEM, pos);
    }

    protected void applyPreview(int pos) {
        // A null result, for example for a scene without an image, leaves the previous preview and
        // result in place.
        Bitmap bmp = new MakeSceneProcessor(mActivity, mSrcPhoto, pos).process();
        if (bmp != null) {
            mBmpAfterScene = bmp;
            setPhoto(bmp, true);
        }
    }

    protected Bitmap getSrcPhoto() {
        return mSrcPhoto;
    }

    /**
     * Takes the same two steps as applyPreview, for previews that a subclass builds its own way.
     */
    protected void setBmpAfterApplyScene(Bitmap bmp) {
        mBmpAfterScene = bmp;
        setPhoto(bmp, true);
    }

    /** The photo with the chosen scene, or null while none is chosen. */
    public Bitmap getBmpAfterApplyScene() {
        return mBmpAfterScene;
    }
}
