/*
 * Shows a dynamic-effect preview over one or more still images passed in the PIC_PATH extra, and
 * renders the chosen effect into an mp4 that is added to the media store and handed to the share
 * screen. onCreate decodes the first image, chooses 3D mode and landscape only for a .jps path,
 * and preloads the overlay frames of the current effect. onResume starts the effect animation.
 * User actions arrive as messages on MainHandler through EditorMsgManager; the handler updates the
 * shared fields (effect id, status, bitmaps, save flags) and starts ProcessImage jobs whose
 * completion message drives the next step. With several images, the frame listener swaps in the
 * next image each time the animation wraps around.
 */
package com.valrador.camera3d.photoeditor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.photoeditor.imageprocess.MakeSceneProcessor;
import com.valrador.camera3d.photoeditor.imageprocess.SpecialEffectProcessor;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.share.ShareActivity;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.FasterAnimationsContainer;
import com.valrador.vrcamera.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class DynamicPhotosActivity extends BaseActivity {
	private final static String TAG = "DynamicPhotosActivity";
	public static final String DCIM = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).toString();
	public static final String DIRECTORY = DCIM + "/Camera";

	/**
	 * Image currently shown under the effect; whenever it is replaced, the old bitmap is recycled,
	 * and in 2D mode it is reshaped by generate2DPortBmp4Effect.
	 */
	private Bitmap mBmpSource;
	private DynamicPhotosView mEditorView;
	private ProcessImage mProcessImage = null;
	private GPUImage mGPUImage;
	/**
	 * Together with mBmpAfterEditor and mUserSelected, decides whether leaving the screen needs a
	 * confirm dialog.
	 */
	private Bitmap mBmpEditing;
	private Bitmap mBmpAfterEditor;
	/**
	 * Effect index; 0 means no effect, so saving shows a toast instead of rendering.
	 */
	private int mCurrentEffectId;
	private EditorMsgManager mMsgManager;
	private Handler mMainHandler;
	private boolean mIs3D;
	private String mFilePath;
	private boolean mUserSelected = false;
	/**
	 * Values of mEffectStatus, read by handleProcessImageDoneMsg to choose what a finished job
	 * leads to.
	 */
	private static final int EFFECT_STATUS_BEGIN = 0;
	private static final int EFFECT_STATUS_ADD_FRAME_FOR_3D = 1;
	private static final int EFFECT_STATUS_CREATING_VIDEO = 2;

	/**
	 * Request code matched in onActivityResult to detect the return from the share screen.
	 */
	private static final int START_SHARE_ACTIVITY_BY_THREEDVIDEO = 100;

	private int mEffectStatus = EFFECT_STATUS_BEGIN;
	/**
	 * Set when the share screen returns, so back leaves without asking; cleared again when a
	 * different effect is picked.
	 */
	private boolean mAlreadySaved = false;

	private String mEffectVideoName;
	private String mEffectVideoPath;

	/**
	 * Image paths from the intent; onCreate finishes before use if this is null or empty.
	 */
	private String[] mImgList;
	private int mCurrentImgIndex = 0;
	private ArrayList<Bitmap> mFrameList;
	/**
	 * Last animation frame index seen; -1 ensures the first callback after a restart is never
	 * taken as a wrap.
	 */
	private int mLastFrameId = -1;

	private FasterAnimationsContainer.OnAnimationFrameChangedListener mFrameChangeListener = new FasterAnimationsContainer.OnAnimationFrameChangedListener() {

		@Override
		public void onAnimationFrameChanged(int index) {
			// A frame index lower than the previous one means the animation started over, so the
			// next image is shown, wrapping to 0 after the last; e.g. with 3 images the index runs
			// 0, 1, 2, 0.
			if (index < mLastFrameId) {
				mCurrentImgIndex++;
				if (mCurrentImgIndex == mImgList.length) {
					mCurrentImgIndex = 0;
				}
				Bitmap srcBmp = BitmapFactory.decodeFile(mImgList[mCurrentImgIndex]);
				// The old source is recycled only after its replacement has been decoded; 2D
				// images then get the same reshaping as in onCreate.
				mBmpSource.recycle();
				mBmpSource = srcBmp;
				if (!mIs3D) {
					Bitmap temp = BitmapUtils.generate2DPortBmp4Effect(mBmpSource);
					mBmpSource.recycle();
					mBmpSource = temp;
				}
				mEditorView.setPhoto(mBmpSource, true);
			}
			mLastFrameId = index;
		}

	};

	/**
	 * Returns the first non-null of the in-progress result, the committed result and the source
	 * image.
	 */
	private Bitmap getBmpEditing() {
		return (mBmpEditing != null) ? mBmpEditing : ((mBmpAfterEditor != null) ? mBmpAfterEditor
				: mBmpSource);
	}

	private Bitmap getBmpBeforeEditing() {
		return mBmpSource;
	}

	private void cleanEditedBmp() {
		mBmpAfterEditor = null;
	}

	private void cleanEditingBmp() {
		mBmpEditing = null;
	}

	/**
	 * Promotes the in-progress result to the committed one and clears the in-progress slot.
	 */
	private void saveEditingBmp() {
		mBmpAfterEditor = mBmpEditing;
		mBmpEditing = null;
	}

	/**
	 * Decodes a drawable resource in ARGB_8888 with no subsampling.
	 */
	private Bitmap getOneBitmap(int resourceId) {
		Bitmap out = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		out = BitmapFactory.decodeResource(getResources(), resourceId, options);

		return out;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler runs on the main looper so message handling touches views on the UI thread;
		// it must exist before EditorMsgManager, which is given it to post to.
		mMainHandler = new MainHandler(this, getMainLooper());
		mMsgManager = new EditorMsgManager(mMainHandler);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Logs the heap limit; the returned value is not kept.
		getAppMemoryLimite();
		mImgList = getIntent().getStringArrayExtra("PIC_PATH");
		// With no path there is nothing to show, and the return keeps the code below from indexing
		// an empty array.
		if (mImgList == null || mImgList.length == 0) {
			showToast(getString(R.string.photoeditor_bad_file));
			finish();
			return;
		}
		mCurrentImgIndex = 0;
		mFilePath = mImgList[mCurrentImgIndex];

		mBmpSource = BitmapFactory.decodeFile(mFilePath);
		// A decode failure finishes the activity; all remaining setup sits in the else branch.
		if (mBmpSource == null) {
			showToast(getString(R.string.photoeditor_bad_file));
			finish();
		} else {
			// Only a .jps path selects 3D: landscape orientation, a 3D view, and a waiting dialog
			// that stays until the photo is set.
			if (!mFilePath.endsWith(".jps")) {
				mIs3D = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mEditorView = new DynamicPhotosView(this, false);
			} else {
				mIs3D = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mEditorView = new DynamicPhotosView(this, true);
				mEditorView.showWaitingDialog();
			}
			if (!mIs3D) {
				Bitmap temp = BitmapUtils.generate2DPortBmp4Effect(mBmpSource);
				mBmpSource.recycle();
				mBmpSource = temp;
			}

			mGPUImage = new GPUImage(this);

			mBmpEditing = null;
			mCurrentEffectId = 0;//由于默认开始的是none所以这里为0 一开始预览图和保存图应该是没有经过特效处理的
			// Frames are loaded for effect 0 here; they are reloaded whenever another effect is
			// picked.
			preLoadFrames(mCurrentEffectId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EditorMsgManager.DestroyEidtorMsgManager();
		mMsgManager = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mEditorView.onPause();
		mEditorView.closeWaitingDialog();
		((DynamicPhotosMainView)mEditorView.getCurrModeView()).stopSpecialEffect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mEditorView.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A job still running keeps the waiting dialog up after resume; a finished job is dropped.
		// Otherwise the effect animation is restarted.
		if (mProcessImage != null) {
			if (mProcessImage.isProcessing()) {
				mEditorView.showWaitingDialog();
			} else {
				mProcessImage = null;
			}
		} else if (mCurrentEffectId != -1) {
			mLastFrameId = -1;
			// The frame listener is attached only with several images, since a single image never
			// needs swapping.
			if (mImgList.length > 1) {
				((DynamicPhotosMainView)mEditorView.getCurrModeView()).showEffect(mCurrentEffectId, mFrameChangeListener, mIs3D);
			} else {
				((DynamicPhotosMainView)mEditorView.getCurrModeView()).showEffect(mCurrentEffectId, null, mIs3D);
			}
			mEditorView.setPhoto(mBmpSource, true);
			// If playback had advanced past the first image, the shown source is rewound to image
			// 0 so the slideshow restarts from the start.
			if (mCurrentImgIndex != 0 && mImgList.length > 1) {
				mCurrentImgIndex = 0;
				Bitmap srcBmp = BitmapFactory.decodeFile(mImgList[mCurrentImgIndex]);
				mBmpSource.recycle();
				mBmpSource = srcBmp;
				if (!mIs3D) {
					Bitmap temp = BitmapUtils.generate2DPortBmp4Effect(mBmpSource);
					mBmpSource.recycle();
					mBmpSource = temp;
				}
				mEditorView.setPhoto(mBmpSource, true);
			}
		}
		mEditorView.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back leaves directly only when nothing would be lost: the result was shared, or there is
		// no edited bitmap and no effect was picked. MSG_BACK applies the same rule.
		if (mAlreadySaved || (mBmpEditing == null && mBmpAfterEditor == null && !mUserSelected)) {
			super.onBackPressed();
		} else {
			mEditorView.showConfirmDialog();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CamLog.i(TAG, "onActivityResult : requestCode " + requestCode + " resultCode " + resultCode);
		switch (requestCode) {
		// Any return from the share screen, whatever resultCode, marks the work as saved and
		// resets the view.
		case START_SHARE_ACTIVITY_BY_THREEDVIDEO: {
			mAlreadySaved = true;
			mEditorView.reset();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Launches FaceBeautyActivity by explicit component, passing the path in the "PITCTURE_DIR"
	 * extra as spelled.
	 */
	public void startActivity(String path)
	{
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.valrador.camera3d",
				"com.valrador.camera3d.photoeditor.FaceBeautyActivity"));
		intent.putExtra("PITCTURE_DIR", path);
		startActivity(intent);
	}
	/**
	 * Started for result so onActivityResult can set mAlreadySaved.
	 */
	private void startShareActivity(String path) {
		Intent intentShare = new Intent(this, ShareActivity.class);
		intentShare.putExtra("PIC_PATH", path);
		startActivityForResult(intentShare, START_SHARE_ACTIVITY_BY_THREEDVIDEO);
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Empties the list by recycling and removing index 0 as many times as it had entries, then
	 * decodes one bitmap per frame resource of the given effect.
	 */
	private void preLoadFrames(int effectId) {
		if (mFrameList == null) {
			mFrameList = new ArrayList<Bitmap>();
		} else if (mFrameList.size() != 0) {
			int frameNum = mFrameList.size();
			for (int k = 0; k < frameNum; k++) {
				mFrameList.get(0).recycle();
				mFrameList.remove(0);
			}
		}
		int[] frameList = EffectHelper.getEffectFrameByIndex(mIs3D, effectId, true);
		for (int i = 0; i < frameList.length; i++) {
			Bitmap bmp = getOneBitmap(frameList[i]);
			mFrameList.add(bmp);
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive; messages arriving after
	 * it is collected are ignored.
	 */
	private class MainHandler extends Handler {

		final WeakReference<DynamicPhotosActivity> mActivity;

		public MainHandler(DynamicPhotosActivity activity, Looper looper) {
			super(looper);
			mActivity = new WeakReference<DynamicPhotosActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DynamicPhotosActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case EditorMsgManager.MSG_PHOTOVIEW_SET_PHOTO_DONE: // hide waiting dialog
				// On a 3D phone the dialog closes 3800 ms later: the timer posts
				// MSG_SET_PHOTO_TIMER_OFF back to this handler and cancels itself after firing.
				// Other devices close it at once.
				if (Cam3dApp.getInstance().is3DPhone()) {
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SET_PHOTO_TIMER_OFF, 0);
							timer.cancel();
						}
					}, 3800);
					break;
				} else {
					mEditorView.closeWaitingDialog();
					mEditorView.removePhotoViewLisentner();
				}
				break;
			case EditorMsgManager.MSG_SET_PHOTO_TIMER_OFF: // close waiting dialog
				mEditorView.closeWaitingDialog();
				mEditorView.removePhotoViewLisentner();
				break;
			case EditorMsgManager.MSG_BACK: // click back
				if (mAlreadySaved || (mBmpEditing == null && mBmpAfterEditor == null && !mUserSelected)) {
					mEditorView.onClose();
					finish();
				} else {
					mEditorView.showConfirmDialog();
				}
				break;
			case EditorMsgManager.MSG_CLOSE_DIALOG: // close confirm dialog
				mEditorView.closeConfirmDialog();
				break;
			case EditorMsgManager.MSG_CLOSE: // confirm dialog OK clicked
				mEditorView.closeConfirmDialog();
				mEditorView.onClose();
				finish();
				break;
			case EditorMsgManager.MSG_PRESS_EFFECT_ITEM: // effect clicked
				handleSelectEffectMsg(msg.arg1);
				break;
			case EditorMsgManager.MSG_SELECT_EFFECT_TYPE: // effect type confirmed
				handleSelectEffectTypeMsg(msg.arg1);
				break;
			case EditorMsgManager.MSG_PROCESS_IMAGE_DONE: // image processing done
				handleProcessImageDoneMsg(msg.arg1 != 0);
				break;
			case EditorMsgManager.MSG_PRESS_SAVE_BUTTON: // save
				handleSaveMsg();
				break;

			default:
				break;
			}
		}

		/**
		 * Position 0 saves as 2D into S2D_DIRECTORY and 1 as 3D into S3D_DIRECTORY; any other
		 * value only closes the selection dialog. The file name is generateVideoTitle plus ".mp4".
		 */
		private void handleSelectEffectTypeMsg(int position) {
			String path = "";
			if (position == 0) {
				path = Storage.S2D_DIRECTORY;
			} else if (position == 1) {
				path = Storage.S3D_DIRECTORY;
			} else {
				mEditorView.closeEffectSelectionDialog();
				return;
			}
			String title = CameraUtil.generateVideoTitle() + ".mp4";
			mEffectVideoName = title;
			mEffectVideoPath = path + "/" + mEffectVideoName;
			File saveDirectory = new File(path);
			// Creating the parent of the video path creates the missing save directory.
			if (!saveDirectory.exists()) {
				File file = new File(mEffectVideoPath);
				file.getParentFile().mkdirs();
			}

			((DynamicPhotosMainView)mEditorView.getCurrModeView()).stopSpecialEffect();
			mEditorView.closeEffectSelectionDialog();
			mEditorView.showWaitingDialog();
			// Saving 2D from a 3D source first runs MakeSceneProcessor on the bitmap from
			// getLeftBitmap; the ADD_FRAME_FOR_3D status makes its completion start the video job.
			if (position == 0) {//保存2d
				if (mIs3D) {
					mEffectStatus = EFFECT_STATUS_ADD_FRAME_FOR_3D;
					mProcessImage = new ProcessImage(new MakeSceneProcessor(
							DynamicPhotosActivity.this, new BitmapUtil().getLeftBitmap(mBmpSource),
							0, true));
				} else {
					mEffectStatus = EFFECT_STATUS_CREATING_VIDEO;
					mProcessImage = new ProcessImage(new SpecialEffectProcessor(mImgList, false,
							mCurrentEffectId, mEffectVideoPath, DynamicPhotosActivity.this, getAssets()));
				}
			} else { //保存3d
				mEffectStatus = EFFECT_STATUS_CREATING_VIDEO;
				mProcessImage = new ProcessImage(new SpecialEffectProcessor(mImgList, mIs3D, mCurrentEffectId,
						mEffectVideoPath, DynamicPhotosActivity.this, getAssets()));
			}
		}

		/**
		 * Re-selecting the current effect does nothing; otherwise the choice marks the work
		 * unsaved, reloads frames, resets the status and restarts the animation.
		 */
		private void handleSelectEffectMsg(int position) {
			if (mCurrentEffectId != position) {
				mUserSelected = true;
				mAlreadySaved = false;
				mCurrentEffectId = position;
				preLoadFrames(mCurrentEffectId);
				mEffectStatus = EFFECT_STATUS_BEGIN;
				mLastFrameId = -1;
				if (mImgList.length > 1) {
					((DynamicPhotosMainView)mEditorView.getCurrModeView()).showEffect(mCurrentEffectId, mFrameChangeListener, mIs3D);
				} else {
					((DynamicPhotosMainView)mEditorView.getCurrModeView()).showEffect(mCurrentEffectId, null, mIs3D);
				}
			}
		}

		/**
		 * mEffectStatus drives a small state machine. BEGIN applies a processed bitmap.
		 * ADD_FRAME_FOR_3D moves on to building the video. CREATING_VIDEO registers the file and
		 * opens sharing. A failed job ends as BEGIN does, so a failed video is neither registered
		 * nor shared.
		 */
		private void handleProcessImageDoneMsg(boolean failed) {
			CamLog.d(TAG, " handleProcessImageDoneMsg ");
			// A failed job takes this branch in any status, so the waiting dialog closes and
			// mProcessImage is cleared.
			if (mEffectStatus == EFFECT_STATUS_BEGIN || failed) {
				if (mProcessImage.getOutBM() != null) {
					mBmpAfterEditor = mProcessImage.getOutBM();
					mEditorView.setPhoto(mBmpAfterEditor, true);
				}
				mEditorView.closeWaitingDialog();
				((DynamicPhotosMainView)mEditorView.getCurrModeView()).showEffect(mCurrentEffectId);
				mProcessImage = null;
			} else if (mEffectStatus == EFFECT_STATUS_ADD_FRAME_FOR_3D) {
				mEffectStatus = EFFECT_STATUS_CREATING_VIDEO;
				mProcessImage = new ProcessImage(new SpecialEffectProcessor(mImgList, false,
						mCurrentEffectId, mEffectVideoPath, DynamicPhotosActivity.this, getAssets()));
			} else {
				// A successful video job: the file is added to the media store, then shared.
				mProcessImage = null;
				File file = new File(mEffectVideoPath);
				insertVideo(file, mEffectVideoName);
				mEditorView.closeWaitingDialog();
				startShareActivity(mEffectVideoPath);
			}

		}

		/**
		 * Dates are in seconds since the epoch; DATA holds the absolute path and SIZE the file
		 * length read at insert time.
		 */
		private Uri insertVideo(File file, String title) {
			long now = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.TITLE, title);
			values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
			values.put(MediaStore.Video.Media.DATE_TAKEN, now);
			values.put(MediaStore.Video.Media.DATE_MODIFIED, now);
			values.put(MediaStore.Video.Media.DATE_ADDED, now);
			values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
			values.put(MediaStore.Video.Media.SIZE, file.length());
			return mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		}

		private void handleSaveMsg() {
				// Effect 0 has nothing to render, so a toast asks for an effect instead.
				if (mCurrentEffectId != 0) {
					// The directory follows the current mode, and the preloaded mFrameList is
					// passed to the processor rather than loading frames again.
					String path = (mIs3D? Storage.S3D_DIRECTORY : Storage.S2D_DIRECTORY);
					String title = CameraUtil.generateVideoTitle() + ".mp4";
					mEffectVideoName = title;
					mEffectVideoPath = path + "/" + mEffectVideoName;
					File saveDirectory = new File(path);
					if (!saveDirectory.exists()) {
						File file = new File(mEffectVideoPath);
						file.getParentFile().mkdirs();
					}

					((DynamicPhotosMainView)mEditorView.getCurrModeView()).stopSpecialEffect();
					mEditorView.showWaitingDialog();
					mEffectStatus = EFFECT_STATUS_CREATING_VIDEO;
					mProcessImage = new ProcessImage(new SpecialEffectProcessor(mImgList, mIs3D,
							mCurrentEffectId, mEffectVideoPath, DynamicPhotosActivity.this, getAssets(), mFrameList));
				} else {
					showToast(getString(R.string.photoeditor_select_effect));
				}
		}
	}

	/**
	 * Uses the large memory class only when large heap is flagged in the application info on API
	 * 11 or later; otherwise the standard memory class.
	 */
	private int getAppMemoryLimite() {
		final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// isLargeHeap supoorted since API 11
		int memoryClass = am.getMemoryClass();
		if (hasHoneycomb() && isLargeHeap(this)) {
			memoryClass = getLargeMemoryClass(am);
		}
		CamLog.d(TAG, " app memory limit " + memoryClass);
		return memoryClass;
	}

	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isLargeHeap(Context c) {
		// FLAG_LARGE_HEAP is set when the manifest requests a large heap.
		return (c.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
	}

	private int getLargeMemoryClass(ActivityManager am) {
		return am.getLargeMemoryClass();
	}

}
