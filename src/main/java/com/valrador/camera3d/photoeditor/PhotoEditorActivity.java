/*
 * Runs a photo editor screen for one picture file, where edits are previewed, committed, undone or
 * redone, and finally saved or shared. Screen widgets post messages through EditorMsgManager to
 * MainHandler, which dispatches them on the main looper to handlers that start background
 * processors, then pick up their output when a done message arrives. Three bitmaps are shared by
 * all handlers: mBmpSource is the loaded picture, mBmpAfterEditor is the last committed result,
 * and mBmpEditing is the uncommitted preview of the current mode. Each commit is also compressed
 * into mCache, a bounded JPEG history that the previous and next buttons walk through.
 */
package com.valrador.camera3d.photoeditor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.filter.GPUImageFilterTools;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.photoeditor.imageprocess.MakeSceneProcessor;
import com.valrador.camera3d.photoeditor.imageprocess.SkinBeautyProcessor;
import com.valrador.camera3d.photoeditor.imageprocess.SkinSandingProcessor;
import com.valrador.camera3d.photoeditor.imageprocess.SkinWhitingProcessor;
import com.valrador.camera3d.photoeditor.imageprocess.SpecialEffectProcessor;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.share.ShareActivity;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.vrcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class PhotoEditorActivity extends BaseActivity {

	private final String TAG = "PhotoEditorActivity";

	public EditorMsgManager getMsgManager() {
		return mMsgManager;
	}

	public Handler getMainHanlder() {
		return mMainHandler;
	}

	/**
	 * Builds the handler before the message manager, because the manager is constructed with it. A
	 * file that cannot be decoded ends the activity at once with a toast, before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainHandler = new MainHandler(this, getMainLooper());
		mMsgManager = new EditorMsgManager(mMainHandler);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The file extension alone picks 3D or 2D: a path ending in ".jps" gets landscape
		// orientation and a 3D editor view, and anything else gets portrait orientation and a 2D
		// view.
		mFilePath = getIntent().getStringExtra("PIC_PATH");
		mBmpSource = BitmapFactory.decodeFile(mFilePath);
		if (mBmpSource == null) {
			showToast(getString(R.string.photoeditor_bad_file));
			finish();
			return;
		}
		if (mFilePath.endsWith(".jps")) {
			mIs3D = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mEditorView = new PhotoEditorView(this, true);
			// In 3D the waiting dialog stays up until the photo view reports that it has set the
			// photo; see MSG_PHOTOVIEW_SET_PHOTO_DONE below.
			mEditorView.showWaitingDialog();
			BitmapUtils bmpU = new BitmapUtils(this);
			// Oversized or rotated pictures are rebuilt to fit the view's screen size. The decoded
			// original is recycled only when a replacement was produced, so a null result keeps
			// the original in use.
			if (bmpU.needDownSize(mBmpSource)
					|| bmpU.needRotate(mFilePath)) {
				Bitmap temp = bmpU.createNewBmp(mBmpSource,
						mEditorView.getScreenW(), mEditorView.getScreenH(), mFilePath);
				if (temp != null) {
					mBmpSource.recycle();
					mBmpSource = temp;
					CamLog.d(TAG, "mBmpSource after downsize w= " + mBmpSource.getWidth()
							+ " h= " + mBmpSource.getHeight());
				}
			}
		} else {
			mIs3D = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mEditorView = new PhotoEditorView(this, false);
			BitmapUtils bmpU = new BitmapUtils(this);
			// Same downsize-or-rotate step as the 3D branch, sized to the 2D view's screen.
			if (bmpU.needDownSize(mBmpSource)
					|| bmpU.needRotate(mFilePath)) {
				Bitmap temp = bmpU.createNewBmp(mBmpSource,
						mEditorView.getScreenW(), mEditorView.getScreenH(), mFilePath);
				if (temp != null) {
					mBmpSource.recycle();
					mBmpSource = temp;
					CamLog.d(TAG, "mBmpSource after downsize w= " + mBmpSource.getWidth()
							+ " h= " + mBmpSource.getHeight());
				}
			}
		}
		mEditorView.setPhoto(mBmpSource, true);
		mGPUImage = new GPUImage(this);

		// Resets the preview and selection state. -1 for the effect and scene ids means nothing
		// has been chosen yet.
		mBmpEditing = null;
		mCurrentEffectId = -1;
		mCurrentSceneId = -1;
		// The history starts empty and mCurrentNavImageId keeps its MAX_NAV_STEP default, which
		// marks that nothing has been committed yet.
		mCache = new ArrayList<ByteArrayOutputStream>();

		// The main view adaptor starts with focus item 0, both navigation buttons off, and the
		// source bitmap as the shown image.
		mEditorMainViewAdaptor = new EditorMainViewAdaptor(0, false, false, mBmpSource);
		mEditorView.setMainViewAdaptor(mEditorMainViewAdaptor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The message manager is torn down through a static call, so it must not be used after
		// this activity is destroyed.
		EditorMsgManager.DestroyEidtorMsgManager();
		mMsgManager = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any open waiting dialog is closed on pause; onResume shows it again if a processor is
		// still running.
		mEditorView.onPause();
		mEditorView.closeWaitingDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The editor view is stopped only when the whole app has left the foreground, not when
		// another activity of the app covers this one.
		if (!isAppOnForeground()) {
			mEditorView.onStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mEditorView.onResume();
		// Shows the waiting dialog again when a background processor outlived the pause.
		synchronized (mProcessorLock) {
			if (mProcessImage != null && mProcessImage.isProcessing()) {
				mEditorView.showWaitingDialog();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// From the main view, leaving asks for confirmation when there is unsaved work. From any
		// mode view, back discards the preview and returns to the main view with the committed
		// image.
		if (mEditorView.getCurrModeView() instanceof EditorMainView) {
			// Unsaved work means: not saved since the last commit, the history index is between 1
			// and MAX_NAV_STEP minus 1, and some preview, commit or 2D selection exists. For
			// example, index 0 means the original is shown, and index 5 means no history, so
			// neither case asks.
			if (!mAlreadySaved && mCurrentNavImageId > 0
					&& mCurrentNavImageId < MAX_NAV_STEP
					&& (mBmpEditing != null || mBmpAfterEditor != null || mUserSelected)) {
				mEditorView.showConfirmDialog();
			} else {
				super.onBackPressed();
			}
		} else {
			cleanEditingBmp();
			mEditorView.switch2ModeView(EditorMode.EDITOR_MODE_MAIN, getBmpBeforeEditing());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CamLog.i(TAG, "onActivityResult : requestCode " + requestCode
				+ " resultCode " + resultCode);
		switch (requestCode) {
		// Returning from the share screen counts as saved, whatever the result code, so closing
		// afterwards skips the confirmation.
		case START_SHARE_ACTIVITY_BY_PHOTOEDITOR: {
			mAlreadySaved = true;
			mEditorView.reset();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Starts FaceBeautyActivity by explicit component in the "com.valrador.camera3d" package and
	 * passes the given string as the "PITCTURE_DIR" extra.
	 */
	public void startActivity(String str) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valrador.camera3d",
				"com.valrador.camera3d.photoeditor.FaceBeautyActivity"));
		intent.putExtra("PITCTURE_DIR", str);
		startActivity(intent);
	}

	/**
	 * The request code lets onActivityResult mark the work as saved when the share screen returns.
	 */
	private void startShareActivity(String path) {
		Intent intentShare = new Intent(this, ShareActivity.class);
		intentShare.putExtra("PIC_PATH", path);
		startActivityForResult(intentShare, START_SHARE_ACTIVITY_BY_PHOTOEDITOR);
	}

	/**
	 * Holds the activity only weakly; when it has been collected, messages are dropped. As an
	 * inner class, its helpers read and write the activity's fields directly.
	 */
	private class MainHandler extends Handler {
		final WeakReference<PhotoEditorActivity> mActivity;

		public MainHandler(PhotoEditorActivity activity, Looper looper) {
			super(looper);
			mActivity = new WeakReference<PhotoEditorActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhotoEditorActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case EditorMsgManager.MSG_PRESS_PHOTO_BEAUTY_ITEM: {
					handleSelect2DFunction(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_PRESS_PHOTO_BEAUTY_3D_ITEM: {
					handleSelect3DFunction(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_SEEKBAR_PROGRESS_CHANGED: {
					hanldeSeekbarChangedMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_PROCESS_IMAGE_DONE: {
					handleProcessImageDoneMsg(msg.arg1 != 0);
					break;
				}
				case EditorMsgManager.MSG_PRESS_SAVE_BUTTON: {
					handleSaveMsg();
					break;
				}
				case EditorMsgManager.MSG_PRESS_FILTER_ITEM: {
					handleSelectFilterMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_APPLY_FILTER_DONE: {
					// A filter result is taken only if a filter run is recorded. Clearing
					// mApplyFilter afterwards lets handleSelectFilterMsg start the next one.
					if (mApplyFilter != null) {
						mBmpEditing = mApplyFilter.getOutBM();
						mEditorView.setPhoto(mBmpEditing, true);
						mEditorView.closeWaitingDialog();
						mApplyFilter = null;
					}
					break;
				}
				case EditorMsgManager.MSG_PRESS_PASTER_ITEM: {
					// Paster item 0 reverts the preview to the committed image. Any other value is
					// kept as a drawable resource id and composited only when the paster is
					// applied.
					if (msg.arg1 == 0) {
						switchToOriginalBmp();
					} else {
						mCurrentPasterId = msg.arg1;
					}
					break;
				}
				case EditorMsgManager.MSG_APPLY_CURRENT_PASTER: {
					handleApplyPasterMsg();
					break;
				}
				case EditorMsgManager.MSG_PRESS_SCENE_ITEM: {
					handleSelectSceneMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_BACK: {
					// Same unsaved-work test as onBackPressed. Without unsaved work, this path
					// closes the view and finishes instead of deferring to the default back
					// handling.
					if (!mAlreadySaved && mCurrentNavImageId > 0
							&& mCurrentNavImageId < MAX_NAV_STEP
							&& (mBmpEditing != null || mBmpAfterEditor != null || mUserSelected)) {
						mEditorView.showConfirmDialog();
					} else {
						mEditorView.onClose();
						finish();
					}
					break;
				}
				case EditorMsgManager.MSG_CLOSE: {
					mEditorView.closeConfirmDialog();
					mEditorView.onClose();
					finish();
					break;
				}
				case EditorMsgManager.MSG_CLOSE_DIALOG: {
					mEditorView.closeConfirmDialog();
					break;
				}
				case EditorMsgManager.MSG_PRESS_CMP_BUTTON: {
					handleCmpMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_PRESS_EFFECT_ITEM: {
					handleSelectEffectMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_SELECT_EFFECT_TYPE: {
					handleSelectEffectTypeMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_RETURN_EDIT_RESULT: {
					handleReturnEditResultMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_PHOTOVIEW_SET_PHOTO_DONE: {
					// On 3D phones the waiting dialog stays up for another 3800 ms: a one-shot
					// Timer posts MSG_SET_PHOTO_TIMER_OFF, which does the close, and then cancels
					// itself so its thread ends.
					if (Cam3dApp.getInstance().is3DPhone()) {
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SET_PHOTO_TIMER_OFF, 0);
								timer.cancel();
							}
						}, 3800);
					} else {
						mEditorView.closeWaitingDialog();
						mEditorView.removePhotoViewLisentner();
					}
					break;
				}
				case EditorMsgManager.MSG_SET_PHOTO_TIMER_OFF: {
					mEditorView.closeWaitingDialog();
					mEditorView.removePhotoViewLisentner();
					break;
				}
				case EditorMsgManager.MSG_NAV_IMAGE: {
					handleNavImageMsg(msg.arg1);
					break;
				}
				case EditorMsgManager.MSG_CLOSE_TEXT: {
					if (mEditorView.getCurrModeView() instanceof EditorTextView) {
						((EditorTextView)mEditorView.getCurrModeView()).closeText();
					}
					break;
				}
				case EditorMsgManager.MSG_INPUT_DONE: {
					if (mEditorView.getCurrModeView() instanceof EditorTextView) {
						String content = msg.getData().getString("content");
						((EditorTextView)mEditorView.getCurrModeView()).setText(content);
					}
					break;
				}
				case EditorMsgManager.MSG_CLOSE_PASTER: {
					if (mEditorView.getCurrModeView() instanceof EditorPasterView) {
						// Clearing the paster id makes a later apply produce no preview, so
						// nothing is committed for that paster.
						mCurrentPasterId = -1;
						((EditorPasterView)mEditorView.getCurrModeView()).closePaster();
					}
					break;
				}
				default:
					break;
				}
			}
		}

		/**
		 * cmpType 0 shows the "before" image and any other value shows the "after" image. In the
		 * main view these are the original source and the committed result. In a mode view they
		 * are the committed image and the current preview. A missing "after" image leaves the
		 * display unchanged.
		 */
		private void handleCmpMsg(int cmpType) {
			if (mEditorView.getCurrModeView() instanceof EditorMainView) {
				if (cmpType == 0) {
					mEditorView.setPhoto(mBmpSource, false);
				} else {
					if (mBmpAfterEditor == null) {
						return;
					}
					mEditorView.setPhoto(mBmpAfterEditor, false);
				}
			} else {
				if (cmpType == 0) {
					mEditorView.setPhoto(getBmpBeforeEditing(), false);
				} else {
					if (mBmpEditing == null) {
						return;
					}
					mEditorView.setPhoto(mBmpEditing, false);
				}
			}
		}

		/**
		 * navType 0 steps back in the history and any other value steps forward. Only the main
		 * view handles these messages.
		 */
		private void handleNavImageMsg(int navType) {
			if (!(mEditorView.getCurrModeView() instanceof EditorMainView)) {
				CamLog.d(TAG, "error!! handleNavImageMsg, current view is not mainview");
				return;
			}
			if (navType == 0) {
				// Index MAX_NAV_STEP means nothing has been committed yet, so neither direction
				// moves. Reaching index 0 hides the compare button, since the original is then on
				// screen.
				if (mCurrentNavImageId == 0 || mCurrentNavImageId == MAX_NAV_STEP) {
					return;
				}
				mCurrentNavImageId--;
				if (mCurrentNavImageId == 0) {
					mEditorView.getCurrModeView().showCmpButton(false);
				}
			} else {
				// Forward stops at the newest entry. For example, with 3 cached entries, index 2
				// cannot advance.
				if (mCurrentNavImageId == mCache.size() - 1 || mCurrentNavImageId == MAX_NAV_STEP) {
					return;
				}
				mCurrentNavImageId++;
				mEditorView.getCurrModeView().showCmpButton(true);
			}
			// Button states follow the index: at 0 only next is enabled, at the last entry only
			// previous is enabled, and in between both are. The adaptor mirrors this so the main
			// view can be rebuilt the same way.
			if (mCurrentNavImageId >= 0 && mCurrentNavImageId < mCache.size()) {
				if (mCurrentNavImageId == 0) {
					((EditorMainView) mEditorView.getCurrModeView()).setNavButtonStatus(
							false, true);
					mEditorMainViewAdaptor.mPreviousButton = false;
					mEditorMainViewAdaptor.mNextButton = true;
				} else if (mCurrentNavImageId == mCache.size() - 1) {
					((EditorMainView) mEditorView.getCurrModeView()).setNavButtonStatus(
							true, false);
					mEditorMainViewAdaptor.mPreviousButton = true;
					mEditorMainViewAdaptor.mNextButton = false;
				} else {
					((EditorMainView) mEditorView.getCurrModeView()).setNavButtonStatus(
							true, true);
					mEditorMainViewAdaptor.mPreviousButton = true;
					mEditorMainViewAdaptor.mNextButton = true;
				}

				// Decodes the stored JPEG bytes back into a bitmap.
				ByteArrayOutputStream jpgStream = mCache.get(mCurrentNavImageId);
				Bitmap bmp = BitmapFactory.decodeByteArray(jpgStream.toByteArray(), 0,
						jpgStream.toByteArray().length);
				mEditorMainViewAdaptor.mBmpShow = bmp;
				// The decoded entry becomes the committed image, so the next edit starts from the
				// step being viewed.
				mBmpAfterEditor = bmp;
				mEditorView.setPhoto(bmp, true);
			}
		}

		/**
		 * returnType 1 discards the preview and returns to the main view. Any other value applies
		 * the current mode's work, and commits and records it in history when a preview exists.
		 */
		private void handleReturnEditResultMsg(int returnType) {
			mCurrentSceneId = -1;
			if (returnType == 1) {
				cleanEditingBmp();
				mEditorView.switch2ModeView(EditorMode.EDITOR_MODE_MAIN, getBmpBeforeEditing());
				if (mCurrentNavImageId > 0
						&& mCurrentNavImageId < MAX_NAV_STEP) {
					mEditorView.getCurrModeView().showCmpButton(true);
				} else {
					mEditorView.getCurrModeView().showCmpButton(false);
				}
			} else {
				// Filter and beauty modes need no step here, because their processors already left
				// the result in mBmpEditing. Frame and scene results are read from the view only
				// in 2D.
				switch (mEditorMode) {
				case EditorMode.EDITOR_MODE_FRAME: {
					if (!mIs3D) {
						handleApplySceneMsg();
					}
					break;
				}
				case EditorMode.EDITOR_MODE_SCENE: {
					if (!mIs3D) {
						handleApplySceneMsg();
					}
					break;
				}
				case EditorMode.EDITOR_MODE_EFFECT: {
					// Effect mode never commits here. With an effect chosen it opens the
					// output-type dialog, and it returns in every case, so the view stays in
					// effect mode.
					if (mCurrentEffectId != -1) {
						mEditorView.showEffectSelectionDialog();
					}
					return;
				}
				case EditorMode.EDITOR_MODE_PASTER: {
					handleApplyPasterMsg();
					break;
				}
				case EditorMode.EDITOR_MODE_TEXT: {
					handleApplyTextMsg();
					break;
				}
				default:
					break;
				}
				// With nothing to commit, the view goes back to the main view and both history and
				// saved state stay unchanged.
				if (mBmpEditing == null) {
					mEditorView.switch2ModeView(EditorMode.EDITOR_MODE_MAIN, getBmpBeforeEditing());
					if (mCurrentNavImageId > 0
							&& mCurrentNavImageId < MAX_NAV_STEP) {
						mEditorView.getCurrModeView().showCmpButton(true);
					} else {
						mEditorView.getCurrModeView().showCmpButton(false);
					}
					return;
				}
				// Commits the preview first, so cacheBmp then stores the new committed image and
				// moves the history index to the newest entry.
				saveEditingBmp();
				cacheBmp(getBmpBeforeEditing());
				mAlreadySaved = false;
				// The new entry is the last one, so only the previous button is enabled.
				mEditorMainViewAdaptor.mBmpShow = getBmpBeforeEditing();
				mEditorMainViewAdaptor.mPreviousButton = true;
				mEditorMainViewAdaptor.mNextButton = false;
				mEditorView.switch2ModeView(EditorMode.EDITOR_MODE_MAIN, getBmpBeforeEditing());
				((EditorMainView) mEditorView.getCurrModeView()).setNavButtonStatus(true,
						false);
			}
			// The compare button is shown only when the view is past the original within existing
			// history, which means an index from 1 to 4.
			if (mCurrentNavImageId > 0
					&& mCurrentNavImageId < MAX_NAV_STEP) {
				mEditorView.getCurrModeView().showCmpButton(true);
			} else {
				mEditorView.getCurrModeView().showCmpButton(false);
			}
		}

		/**
		 * Precondition: the current mode view is a scene view or a frame view. Any other view
		 * fails the frame-view cast.
		 */
		private void handleApplySceneMsg() {
			if (mEditorView.getCurrModeView() instanceof EditorSceneView) {
				mBmpEditing = ((EditorSceneView) mEditorView.getCurrModeView())
						.getBmpAfterApplyScene();
			} else {
				mBmpEditing = ((EditorFrameView) mEditorView.getCurrModeView())
						.getBmpAfterApplyScene();
			}
		}

		/**
		 * Effect type 0 writes the video to the 2D directory and 1 to the 3D directory. Any other
		 * value closes the dialog and cancels, with no video started.
		 */
		private void handleSelectEffectTypeMsg(int effectType) {
			String folderName = null;
			switch (effectType) {
			case 0:
				folderName = Storage.S2D_DIRECTORY;
				break;
			case 1:
				folderName = Storage.S3D_DIRECTORY;
				break;
			default:
				mEditorView.closeEffectSelectionDialog();
				return;
			}

			// The video gets a generated title with an ".mp4" suffix. mSavingEffect tells
			// handleProcessImageDoneMsg to share this file once processing ends.
			String fileName = CameraUtil.generateVideoTitle() + ".mp4";
			mEffectVideoPath = folderName + "/" + fileName;
			mSavingEffect = true;
			((EditorEffectView) mEditorView.getCurrModeView()).stopSpecialEffect();
			mEditorView.closeEffectSelectionDialog();

			// A new processor starts only when none is running. It renders the chosen effect from
			// the committed image into mEffectVideoPath.
			synchronized (mProcessorLock) {
				if (mProcessImage == null || !mProcessImage.isProcessing()) {
					mEditorView.showWaitingDialog();
					mProcessImage = new ProcessImage(new SpecialEffectProcessor(
							getBmpBeforeEditing(), mIs3D, mCurrentEffectId,
							mEffectVideoPath, PhotoEditorActivity.this, getAssets()));
				}
			}
		}

		/**
		 * Only one filter run exists at a time; selections made while it is running are ignored.
		 * filterId indexes the list returned by GPUImageFilterTools.getTypeList.
		 */
		private void handleSelectFilterMsg(int filterId) {
			if (mApplyFilter == null) {
				mEditorView.showWaitingDialog();
				ArrayList<GPUImageFilterTools.FilterType> filtersType = GPUImageFilterTools.getTypeList();
				mApplyFilter = new ApplyFilter(PhotoEditorActivity.this,
						getBmpBeforeEditing(), filtersType.get(filterId));
			}
		}

		/**
		 * Composites the chosen paster onto the newest image, using the scale, position and
		 * rotation set in the paster view. With no paster chosen, the preview is cleared.
		 */
		private void handleApplyPasterMsg() {
			if (mCurrentPasterId == -1) {
				mBmpEditing = null;
			} else {
				BitmapUtils bmu = new BitmapUtils(PhotoEditorActivity.this);
				// mCurrentPasterId is a drawable resource id taken from MSG_PRESS_PASTER_ITEM.
				Bitmap pasterImage = BitmapFactory.decodeResource(getResources(),
						mCurrentPasterId);
				ArrayList<Integer> postionList = ((EditorPasterView) mEditorView
						.getCurrModeView()).getPasterPositon(pasterImage.getWidth(),
						pasterImage.getHeight());
				// The scaled paster comes first. Its size fixes the box that the view's position
				// refers to.
				Matrix matrix = ((EditorPasterView) mEditorView.getCurrModeView())
						.getPasterScaleMatrix(pasterImage.getWidth(),
								pasterImage.getHeight());
				Bitmap pasterImageAfterScale = Bitmap.createBitmap(pasterImage, 0, 0,
						pasterImage.getWidth(), pasterImage.getHeight(), matrix, true);
				float rotation = ((EditorPasterView) mEditorView.getCurrModeView())
						.getPasterRotation();
				// Rotation is added to the same matrix, so the second bitmap is scaled and then
				// rotated, and its larger bounding box is shifted to keep the center in place. For
				// example, a 100-pixel-wide scaled paster rotated 45 degrees is about 141 wide, so
				// x moves by (100 - 141) / 2 = -20.
				if (rotation != 0) {
					matrix.postRotate(rotation);
					Bitmap pasterImageAfterScale1 = Bitmap.createBitmap(pasterImage, 0,
							0, pasterImage.getWidth(), pasterImage.getHeight(), matrix,
							true);
					int pointX = postionList.get(0)
							+ (pasterImageAfterScale.getWidth() - pasterImageAfterScale1
									.getWidth()) / 2;
					int pointY = postionList.get(1)
							+ (pasterImageAfterScale.getHeight() - pasterImageAfterScale1
									.getHeight()) / 2;
					mBmpEditing = bmu.generateBm(getBmpEditing(), pasterImageAfterScale1,
							pointX, pointY, false);
					pasterImageAfterScale1.recycle();
				} else {
					mBmpEditing = bmu.generateBm(getBmpEditing(), pasterImageAfterScale,
							postionList.get(0), postionList.get(1), false);
				}
				// The scaled intermediate is recycled after compositing, and the chosen paster is
				// reset so it is not applied twice.
				pasterImageAfterScale.recycle();
				mCurrentPasterId = -1;
			}
		}
		
	    /**
	     * Same scale, rotate and re-center steps as for pasters, applied to the text view's
	     * rendered bitmap. Empty text leaves mBmpEditing as it was.
	     */
	    private void handleApplyTextMsg() {
	        if (!((EditorTextView)mEditorView.getCurrModeView()).isEmptyText()) {
	            BitmapUtils bmu = new BitmapUtils(PhotoEditorActivity.this);
	            ArrayList<Integer> postionList = ((EditorTextView)mEditorView.getCurrModeView()).getTextPositon();
	            Bitmap textBmp = ((EditorTextView)mEditorView.getCurrModeView()).getViewBitmap();
	            Matrix matrix = ((EditorTextView)mEditorView.getCurrModeView()).getTextScaleMatrix();
	            Bitmap textImageAfterScale = Bitmap.createBitmap(textBmp, 0, 0,
	                    textBmp.getWidth(), textBmp.getHeight(), matrix, true);
	            float rotation = ((EditorTextView)mEditorView.getCurrModeView()).getTextRotation();
	            if (rotation != 0) {
	                matrix.postRotate(rotation);
	                Bitmap pasterImageAfterScale1 = Bitmap.createBitmap(textBmp,
	                        0, 0, textBmp.getWidth(), textBmp.getHeight(), matrix, true);
	                int pointX = postionList.get(0) + (textImageAfterScale.getWidth() - pasterImageAfterScale1.getWidth()) / 2;
	                int pointY = postionList.get(1) + (textImageAfterScale.getHeight() - pasterImageAfterScale1.getHeight()) / 2;
	                mBmpEditing = bmu.generateBm(getBmpEditing(), pasterImageAfterScale1, pointX, pointY, false);
	                pasterImageAfterScale1.recycle();
	            } else {
	                mBmpEditing = bmu.generateBm(getBmpEditing(), textImageAfterScale, postionList.get(0), postionList.get(1), false);
	            }
	            textImageAfterScale.recycle();
	        }
	    }
	    
		/**
		 * In 3D a scene is rendered by a background processor from the committed image, and only
		 * when the id differs from the last one chosen. In 2D the scene view renders on its own,
		 * and only the user selection is recorded, for the close confirmation.
		 */
		private void handleSelectSceneMsg(int sceneId) {
			if (mIs3D) {
				// The id is recorded before the busy check, so a selection made while busy is
				// dropped, and choosing the same id again starts nothing.
				if (mCurrentSceneId != sceneId) {
					mCurrentSceneId = sceneId;
					synchronized (mProcessorLock) {
						if (mProcessImage != null && mProcessImage.isProcessing()) {
							CamLog.d(TAG, "handleSelectSceneMsg, isProcessing ");
						} else {
							mEditorView.showWaitingDialog();
							mProcessImage = new ProcessImage(new MakeSceneProcessor(
									PhotoEditorActivity.this, getBmpBeforeEditing(),
									sceneId));
						}
					}
				}
			} else {
				mUserSelected = true;
			}
		}

		/**
		 * In 3D the effect is only previewed by the effect view. In 2D it is rendered by
		 * MakeSceneProcessor in its effect form, unless a processor is already busy.
		 */
		private void handleSelectEffectMsg(int effectId) {
			mUserSelected = true;
			mCurrentEffectId = effectId;
			if (mIs3D) {
				((EditorEffectView) mEditorView.getCurrModeView())
						.showEffect(mCurrentEffectId);
			} else {
				synchronized (mProcessorLock) {
					if (mProcessImage != null && mProcessImage.isProcessing()) {
						CamLog.d(TAG, "handleSelectEffectMsg, isProcessing ");
					} else {
						mEditorView.showWaitingDialog();
						mProcessImage = new ProcessImage(new MakeSceneProcessor(
								PhotoEditorActivity.this, getBmpBeforeEditing(),
								effectId, true));
					}
				}
			}
		}

		/**
		 * Maps 2D menu items 0 to 7 to modes. An unknown id keeps the previous mode but still
		 * moves the focus and switches the view to that mode.
		 */
		private void handleSelect2DFunction(int functionId) {
			switch (functionId) {
			case 0: {
				mEditorMode = EditorMode.EDITOR_MODE_ONEKEY_BEAUTY;
				break;
			}
			case 1: {
				mEditorMode = EditorMode.EDITOR_MODE_FILTER;
				break;
			}
			case 2: {
				mEditorMode = EditorMode.EDITOR_MODE_SKIN_WHITING;
				break;
			}
			case 3: {
				mEditorMode = EditorMode.EDITOR_MODE_SKIN_BUFFING;
				break;
			}
			case 4: {
				mEditorMode = EditorMode.EDITOR_MODE_PASTER;
				break;
			}
			case 5: {
				mEditorMode = EditorMode.EDITOR_MODE_SCENE;
				break;
			}
			case 6: {
				mEditorMode = EditorMode.EDITOR_MODE_FRAME;
				break;
			}
			case 7: {
				mEditorMode = EditorMode.EDITOR_MODE_TEXT;
				break;
			}
			default:
				break;
			}
			mEditorMainViewAdaptor.mFocusItem = functionId;
			mEditorView.switch2ModeView(mEditorMode, getBmpBeforeEditing());
		}

		/**
		 * 3D menu ids are shifted by one before mapping. For example, id 3 becomes case 4, which
		 * is scene mode, and id -1 becomes case 0, which is one-key beauty. The focus item keeps
		 * the unshifted id.
		 */
		private void handleSelect3DFunction(int functionId) {
			mEditorMainViewAdaptor.mFocusItem = functionId;
			switch (functionId + 1) {
			case 0: {
				mEditorMode = EditorMode.EDITOR_MODE_ONEKEY_BEAUTY;
				break;
			}
			case 1: {
				mEditorMode = EditorMode.EDITOR_MODE_FILTER;
				break;
			}
			case 2: {
				mEditorMode = EditorMode.EDITOR_MODE_SKIN_WHITING;
				break;
			}
			case 3: {
				mEditorMode = EditorMode.EDITOR_MODE_SKIN_BUFFING;
				break;
			}
			case 4: {
				mEditorMode = EditorMode.EDITOR_MODE_SCENE;
				break;
			}
			case 5: {
				mEditorMode = EditorMode.EDITOR_MODE_EFFECT;
				break;
			}
			default:
				break;
			}
			mEditorView.switch2ModeView(mEditorMode, getBmpBeforeEditing());
		}

		/**
		 * Only the one-key beauty, whitening and buffing modes react. A ratio of 0 drops the
		 * preview and shows the committed image.
		 */
		private void hanldeSeekbarChangedMsg(int imageProcessRatio) {
			switch (mEditorMode) {
			case EditorMode.EDITOR_MODE_ONEKEY_BEAUTY: {
				if (imageProcessRatio == 0) {
					cleanEditingBmp();
					mEditorView.setPhoto(getBmpBeforeEditing(), true);
					break;
				}
				synchronized (mProcessorLock) {
					// A change that arrives while a processor is busy is dropped, not queued, so
					// the preview reflects the value that started the run.
					if (mProcessImage != null && mProcessImage.isProcessing()) {
						CamLog.d(TAG, "EDITOR_MODE_ONEKEY_BEAUTY, isProcessing ");
					} else {
						mEditorView.showWaitingDialog();
						// The seekbar value is divided by 100f, so 65 gives a strength of 0.65.
						// One-key beauty passes the same value for both of its parameters.
						mProcessImage = new ProcessImage(new SkinBeautyProcessor(
								getBmpBeforeEditing(), imageProcessRatio / 100f,
								imageProcessRatio / 100f));
					}
				}
				break;
			}
			case EditorMode.EDITOR_MODE_SKIN_WHITING: {
				if (imageProcessRatio == 0) {
					cleanEditingBmp();
					mEditorView.setPhoto(getBmpBeforeEditing(), true);
					break;
				}
				synchronized (mProcessorLock) {
					if (mProcessImage != null && mProcessImage.isProcessing()) {
						CamLog.d(TAG, "EDITOR_MODE_SKIN_WHITING, isProcessing ");
					} else {
						mEditorView.showWaitingDialog();
						mProcessImage = new ProcessImage(new SkinWhitingProcessor(
								getBmpBeforeEditing(), imageProcessRatio / 100f));
					}
				}
				break;
			}
			case EditorMode.EDITOR_MODE_SKIN_BUFFING: {
				if (imageProcessRatio == 0) {
					cleanEditingBmp();
					mEditorView.setPhoto(getBmpBeforeEditing(), true);
					break;
				}
				synchronized (mProcessorLock) {
					if (mProcessImage != null && mProcessImage.isProcessing()) {
						CamLog.d(TAG, "EDITOR_MODE_SKIN_BUFFING, isProcessing ");
					} else {
						mEditorView.showWaitingDialog();
						mProcessImage = new ProcessImage(new SkinSandingProcessor(
								getBmpBeforeEditing(), imageProcessRatio / 100f));
					}
				}
				break;
			}
			default:
				break;
			}
		}

		/**
		 * Takes the processor's output as the new preview, but only when the output exists. The
		 * processor is cleared only in that case. The waiting dialog is closed either way.
		 */
		private void handleProcessImageDoneMsg(boolean failed) {
			synchronized (mProcessorLock) {
				if (mProcessImage != null && mProcessImage.getOutBM() != null) {
					mBmpEditing = mProcessImage.getOutBM();
					mEditorView.setPhoto(mBmpEditing, true);
					mProcessImage = null;
				}
			}
			mEditorView.closeWaitingDialog();
			CamLog.d(TAG, " handleProcessImageDoneMsg ");
			if (mEditorMode == EditorMode.EDITOR_MODE_EFFECT) {
				// After an effect video is written, the share screen is opened and the committed
				// result becomes the new source. A failed video is not shared.
				if (mSavingEffect && !failed) {
					mSavingEffect = false;
					mCurrentEffectId = -1;
					startShareActivity(mEffectVideoPath);
					if (mBmpAfterEditor != null) {
						mBmpSource = mBmpAfterEditor;
						mBmpAfterEditor = null;
					}
				} else {
					// After a failed video, or when no video was being saved, the effect preview
					// is restarted with the current effect.
					mSavingEffect = false;
					((EditorEffectView) mEditorView.getCurrModeView())
							.showEffect(mCurrentEffectId);
				}
			}
		}

		/**
		 * Saving first commits any preview. Effect mode with an effect chosen (not none, 0, nor
		 * unset, -1) asks for an output type instead of saving a still photo.
		 */
		private void handleSaveMsg() {
			if (mBmpEditing != null) {
				mBmpAfterEditor = mBmpEditing;
				mBmpEditing = null;
			}
			if (mUserSelected) {
				mUserSelected = false;
			}
			if (mEditorMode == EditorMode.EDITOR_MODE_EFFECT
					&& mCurrentEffectId > 0) {
				mEditorView.showEffectSelectionDialog();
			} else {
				// Saves the newest image; after the commit above, that is the committed result, or
				// the source when nothing has been committed.
				savePic(getBmpEditing(), mIs3D);
			}
		}
	};

	/**
	 * 3D pictures are saved as ".jps" in the 3D directory and 2D pictures as ".jpg" in the 2D
	 * directory, with a generated title as the name.
	 */
	private void savePic(Bitmap bmp, boolean is3D) {
		if (bmp == null) {
			CamLog.d(TAG, "savePic bmp is null");
		}
		String filename = null;
		String folderName = null;
		if (is3D) {
			filename = CameraUtil.generateTitle() + ".jps";
			folderName = Storage.S3D_DIRECTORY;
		} else {
			filename = CameraUtil.generateTitle() + ".jpg";
			folderName = Storage.S2D_DIRECTORY;
		}
		mEditorView.showWaitingDialog();
		// The Uri callback closes the dialog, returns the Uri to the caller and finishes. The path
		// callback returns a file Uri as the result but keeps the editor open, marking the work as
		// saved and resetting the view.
		mGPUImage.saveToPictures(bmp, folderName, filename,
				new GPUImage.OnPictureSavedListener() {
					@Override
					public void onPictureSaved(Uri uri) {
						mEditorView.closeWaitingDialog();
						Intent intent = new Intent(PhotoEditorActivity.this,
								ImageItemActivity.class);
						intent.setData(uri);
						PhotoEditorActivity.this.setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onPictureSaved(String path) {
						File file = new File(path);
						Uri uri = Uri.fromFile(file);
						Intent intent = new Intent(PhotoEditorActivity.this,
								ImageItemActivity.class);
						intent.setData(uri);
						PhotoEditorActivity.this.setResult(RESULT_OK, intent);
						mEditorView.closeWaitingDialog();

						mAlreadySaved = true;
						mEditorView.reset();
					}
				});

	}

	/**
	 * Returns the newest image: the preview, else the committed result, else the source.
	 */
	private Bitmap getBmpEditing() {
		if (mBmpEditing != null) {
			return mBmpEditing;
		} else if (mBmpAfterEditor != null) {
			return mBmpAfterEditor;
		}
		return mBmpSource;
	}

	/**
	 * Returns the base that every mode starts from: the committed result, or the source when
	 * nothing has been committed.
	 */
	private Bitmap getBmpBeforeEditing() {
		if (mBmpAfterEditor != null) {
			return mBmpAfterEditor;
		}
		return mBmpSource;
	}

	private void cleanEditedBmp() {
		mBmpAfterEditor = null;
	}

	private void cleanEditingBmp() {
		mBmpEditing = null;
	}

	/**
	 * Commits the preview. A null preview clears the committed result, so the source becomes the
	 * base again.
	 */
	private void saveEditingBmp() {
		mBmpAfterEditor = mBmpEditing;
		mBmpEditing = null;
	}

	/**
	 * Shows the committed image and forgets both the preview and the 2D selection flag.
	 */
	private void switchToOriginalBmp() {
		mEditorView.setPhoto(getBmpBeforeEditing(), true);
		cleanEditingBmp();
		mUserSelected = false;
	}

	private void showToast(final String string) {
		Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Appends a committed image to the JPEG history and points the index at it, so the history
	 * holds at most MAX_NAV_STEP entries.
	 */
	private void cacheBmp(Bitmap bmp) {
		if (mCache == null) {
			CamLog.i(TAG, " cacheBmp mCache is null");
			return;
		}

		// Committing after stepping back drops every newer entry. For example, with 4 entries and
		// index 1, index 2 is removed twice, leaving 2 entries. With the initial index
		// MAX_NAV_STEP this test never passes.
		if (mCurrentNavImageId < mCache.size() - 1) {
			int cachSize = mCache.size();
			for (int i = mCurrentNavImageId + 1; i < cachSize; i++) {
				mCache.remove(mCurrentNavImageId + 1);
			}
		}

		// The first commit stores the source as entry 0, so undo can reach the original. A full
		// history drops its oldest entry, which can be that original.
		if (mCache.size() == 0) {
			ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			mBmpSource.compress(Bitmap.CompressFormat.JPEG, 80, baos1);
			mCache.add(baos1);
		} else if (mCache.size() == MAX_NAV_STEP) {
			mCache.remove(0);
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Entries are stored as JPEG at quality 80, so stepping through history shows recompressed
		// images, not the exact bitmaps.
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		mCache.add(baos);
		mCurrentNavImageId = mCache.size() - 1;
	}

	private EditorMsgManager mMsgManager;
	private Handler mMainHandler;

	/**
	 * Original picture, or the committed result after an effect video is shared.
	 */
	private Bitmap mBmpSource;
	/**
	 * Last committed result, or null when the source is the base.
	 */
	private Bitmap mBmpAfterEditor;
	/**
	 * Uncommitted preview of the current mode, or null.
	 */
	private Bitmap mBmpEditing;
	private PhotoEditorView mEditorView;
	private GPUImage mGPUImage;

	/**
	 * Non-null only while a filter run is pending.
	 */
	private ApplyFilter mApplyFilter = null;
	/**
	 * -1 means no paster is chosen; otherwise the value is a drawable resource id.
	 */
	private int mCurrentPasterId = -1;
	/**
	 * Current background processor; it is read and replaced only while holding mProcessorLock.
	 */
	private ProcessImage mProcessImage = null;
	/**
	 * -1 means no effect is chosen; handleSaveMsg asks for an output type only for values above 0.
	 */
	private int mCurrentEffectId;
	private int mCurrentSceneId;
	private String mEffectVideoPath;
	/**
	 * True from choosing a video output type until processing reports done.
	 */
	private boolean mSavingEffect;
	/**
	 * Set when a 2D scene or any effect is chosen; the close confirmation counts it as unsaved
	 * work.
	 */
	private boolean mUserSelected = false;
	private boolean mIs3D;
	/**
	 * One of the EditorMode constants, set by the function-select handlers.
	 */
	private int mEditorMode;
	private String mFilePath;

	final private int START_SHARE_ACTIVITY_BY_PHOTOEDITOR = 100;
	private EditorMainViewAdaptor mEditorMainViewAdaptor;
	/**
	 * Maximum number of history entries, and also the marker value meaning no history exists yet.
	 */
	private final int MAX_NAV_STEP = 5;
	/**
	 * Index of the shown history entry: MAX_NAV_STEP before the first commit, and 0 to
	 * MAX_NAV_STEP - 1 afterwards.
	 */
	private int mCurrentNavImageId = MAX_NAV_STEP;
	private List<ByteArrayOutputStream> mCache;
	/**
	 * True after a save or a return from the share screen, and cleared by each commit.
	 */
	private boolean mAlreadySaved = false;
	
	/**
	 * Monitor for every read and replacement of mProcessImage.
	 */
	final private String mProcessorLock = "processor-lock";
}
