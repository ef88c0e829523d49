/*
 * Sets up the dynamic-photo editor inside an activity. It forwards lifecycle calls, photo updates
 * and reset to the single DynamicPhotosMainView it creates at construction. It also shows and
 * closes the waiting, save-confirm and effect-selection dialogs. Only in landscape does it
 * register itself as the PhotoView listener, and onSetPhotoDone turns that callback into an editor
 * message.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.camera3d.photoeditor.ui.EffectSelectionDialog;
import com.valrador.camera3d.photoeditor.ui.SaveConfirmDialog;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

public class DynamicPhotosView implements PhotoView.PhotoViewListener {
	private static final String TAG = "DynamicPhotosView";

	private Activity mActivity;
	private boolean mIsLandScape;

	private EditorModeView mCurrView;
	private ViewGroup mRootView;
	
	private boolean mShowWaitingDialog = false;
	private AlertDialog mEffectSelectionDialog;


	public DynamicPhotosView(Activity act, boolean isLandScape) {
		mActivity = act;
		mIsLandScape = isLandScape;
		if (mIsLandScape) {
			// The landscape PhotoView is cast directly, so editor_root_land must contain
			// photo_view.
			mActivity.setContentView(R.layout.editor_root_land);
			((PhotoView)mActivity.findViewById(R.id.photo_view)).setPhotoViewListener(this);

		} else {
			mActivity.setContentView(R.layout.editor_root);

		}
		mRootView = (ViewGroup) mActivity.findViewById(R.id.editor_root);

		// The photo is null at this point and arrives later through setPhoto.
		mCurrView = new DynamicPhotosMainView(act, isLandScape, mRootView, null);

	}

	public EditorModeView getCurrModeView() {
		return mCurrView;
	}
	
	public void removePhotoViewLisentner() {
		View v = mActivity.findViewById(R.id.photo_view);
		// findViewById returns null when the id is absent, and null instanceof is false, so the
		// call then does nothing.
		if (v instanceof PhotoView) {
			((PhotoView) v).setPhotoViewListener(null);
		}
	}

	public void onClose() {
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

	public void showWaitingDialog() {
		WaitingAnimationDialog.show(mActivity, EffectHelper.LOADING_EFFECT, false);
		// The flag lets closeWaitingDialog skip closing when this object never showed the dialog,
		// and makes repeated closes act only once.
		mShowWaitingDialog = true;
	}
	
	public void closeWaitingDialog() {
		CamLog.d(TAG, " closeWaitingDialog :  "+mShowWaitingDialog);
		if (mShowWaitingDialog) {
			WaitingAnimationDialog.close();
			mShowWaitingDialog = false;
		}

	}
	
	public void setPhoto(Bitmap photo, boolean isCache) {
		mCurrView.setPhoto(photo, isCache);
	}

	public void showConfirmDialog() {
		
		SaveConfirmDialog.show(mActivity);
	}

	public void closeConfirmDialog() {
		SaveConfirmDialog.close();
		
	}

	public void showEffectSelectionDialog() {
		// Each call builds a new dialog and replaces the reference; closeEffectSelectionDialog
		// must come after at least one show, because the field starts null.
		mEffectSelectionDialog = new EffectSelectionDialog(mActivity,
				R.style.MyDialog);

		mEffectSelectionDialog.show();
	}

	public void closeEffectSelectionDialog() {
		mEffectSelectionDialog.dismiss();
	}

	public void reset() {
		mCurrView.onReset();
	}
	
	@Override
	public void onSetPhotoDone() {
		EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PHOTOVIEW_SET_PHOTO_DONE, 0);
	}
	
	public int getScreenW() {
		// Returns 0 while no mode view exists.
		return mCurrView!=null?mCurrView.mScreenWidth: 0;
	}

	public int getScreenH() {
		return mCurrView!=null? mCurrView.mScreenHeight: 0;
	}
	
}
