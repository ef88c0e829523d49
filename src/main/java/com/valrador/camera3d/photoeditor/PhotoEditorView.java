/*
 * Controller for the photo editor screen: it sets the orientation-specific root layout, holds one
 * current mode view and replaces it when the editing mode changes, resetting the old one first.
 * Lifecycle calls and photo updates go to whichever mode view is current. It also shows and
 * dismisses the waiting, save-confirm and effect-selection dialogs, and in landscape listens to
 * the photo view and reports a finished photo load as an editor message.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valrador.camera3d.photoeditor.ui.EffectSelectionDialog;
import com.valrador.camera3d.photoeditor.ui.SaveConfirmDialog;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

public class PhotoEditorView implements PhotoView.PhotoViewListener {
    private final String TAG = "PhotoEditorView";

    private Activity mActivity;
    private ViewGroup mRootView;
    private EditorModeView mCurrView;
    private EditorMainViewAdaptor mEditorMainViewAdaptor;
    /**
     * Tracks whether the waiting animation is up so repeated show or close calls do nothing.
     */
    private boolean mShowWaitingDialog = false;
    private boolean mIsLandScape;
    private AlertDialog mEffectSelectionDialog;

    public PhotoEditorView(Activity activity, boolean isLandScape) {
        mActivity = activity;
        mIsLandScape = isLandScape;
        // Only the landscape layout registers this object as photo view listener; onClose and
        // removePhotoViewLisentner clear it again.
        if (mIsLandScape) {
            mActivity.setContentView(R.layout.editor_root_land);
            ((PhotoView) mActivity.findViewById(R.id.photo_view)).setPhotoViewListener(this);
        } else {
            mActivity.setContentView(R.layout.editor_root);
        }

        mRootView = (ViewGroup) mActivity.findViewById(R.id.editor_root);
        // This first main view gets whatever adaptor the field holds now; setMainViewAdaptor only
        // reaches main views built later in switch2ModeView.
        mCurrView = new EditorMainView(mActivity, mIsLandScape, mRootView, mEditorMainViewAdaptor);
    }

    public void switch2ModeView(int modeId, Bitmap bmp) {
        // A null bitmap leaves the current mode untouched, even for the main mode, which does not
        // use the bitmap.
        if (bmp == null)
            return;
        // The outgoing view is reset before its replacement is built, so for example a text view
        // removes its overlay first. An unknown modeId leaves the reset old view current.
        mCurrView.onReset();
        switch (modeId) {
            case EditorMode.EDITOR_MODE_MAIN:
                mCurrView = new EditorMainView(mActivity, mIsLandScape, mRootView, mEditorMainViewAdaptor);
                break;

            case EditorMode.EDITOR_MODE_ONEKEY_BEAUTY:
                mCurrView = new EditorOneKeyBeautyView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_FILTER:
                mCurrView = new EditorFilterView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_SKIN_BUFFING:
                mCurrView = new EditorSkinBuffingView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_SKIN_WHITING:
                mCurrView = new EditorSkinWhitingView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_PASTER:
                mCurrView = new EditorPasterView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_SCENE:
                mCurrView = new EditorSceneView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_EFFECT:
                mCurrView = new EditorEffectView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_FRAME:
                mCurrView = new EditorFrameView(mActivity, mIsLandScape, mRootView, bmp);
                break;

            case EditorMode.EDITOR_MODE_TEXT:
                mCurrView = new EditorTextView(mActivity, mIsLandScape, mRootView, bmp);
                break;
        }
    }

    public void setMainViewAdaptor(EditorMainViewAdaptor adaptor) {
        mEditorMainViewAdaptor = adaptor;
    }

    public EditorModeView getCurrModeView() {
        return mCurrView;
    }

    public void removePhotoViewLisentner() {
        // instanceof is also false for null, so nothing happens when the layout has no photo view.
        if (mActivity.findViewById(R.id.photo_view) instanceof PhotoView) {
            ((PhotoView) mActivity.findViewById(R.id.photo_view)).setPhotoViewListener(null);
        }
    }

    public void onClose() {
        // Mirrors the landscape-only registration in the constructor.
        if (mIsLandScape) {
            ((PhotoView) mRootView.findViewById(R.id.photo_view)).setPhotoViewListener(null);
        }
        mCurrView.onClose();
    }

    public void onResume() {
        mCurrView.onResume();
    }

    public void onStop() {
        mCurrView.onStop();
    }

    public void onPause() {
        mCurrView.onPause();
    }

    public void reset() {
    }

    public void hideImage() {
        ((FrameLayout) mActivity.findViewById(R.id.image_layout)).setVisibility(View.INVISIBLE);
    }

    public void showWaitingDialog() {
        CamLog.d(TAG, " showWaitingDialog : " + mShowWaitingDialog);
        if (mShowWaitingDialog == false) {
            WaitingAnimationDialog.show(mActivity, EffectHelper.LOADING_EFFECT, false);
            mShowWaitingDialog = true;
        }
    }

    public void closeWaitingDialog() {
        CamLog.d(TAG, " closeWaitingDialog :  " + mShowWaitingDialog);
        if (mShowWaitingDialog) {
            WaitingAnimationDialog.close();
            mShowWaitingDialog = false;
        }
    }

    public void setPhoto(Bitmap bmp, boolean saveEffect) {
        mCurrView.setPhoto(bmp, saveEffect);
    }

    public void showConfirmDialog() {
        SaveConfirmDialog.show(mActivity);
    }

    public void closeConfirmDialog() {
        SaveConfirmDialog.close();
    }

    public void showEffectSelectionDialog() {
        // A new dialog is made on every call; closeEffectSelectionDialog dismisses the latest one
        // and needs a prior show, since the field is only assigned here.
        mEffectSelectionDialog = new EffectSelectionDialog(mActivity, R.style.MyDialog);
        mEffectSelectionDialog.show();
    }

    public void closeEffectSelectionDialog() {
        mEffectSelectionDialog.dismiss();
    }

    @Override
    public void onSetPhotoDone() {
        // Posts the completion message with arg1 0 through the editor message manager.
        EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PHOTOVIEW_SET_PHOTO_DONE, 0);
    }

    public int getScreenW() {
        // Falls back to 0 when there is no current mode view.
        return mCurrView != null ? mCurrView.mScreenWidth : 0;
    }

    public int getScreenH() {
        return mCurrView != null ? mCurrView.mScreenHeight : 0;
    }
}
