/*
 * Base for the photo editor's screens. It inflates a header and footer into a shared root view,
 * looks up optional widgets by id and wires the ones present. Seek bar, button and photo-view
 * events become EditorMsgManager messages. The current bitmap is kept in mPhoto and, when the
 * photo view is a PhotoView, copied into a Photo object by a task queued on that view. The
 * instance lock guards m3DPhoto between that task and onClose. The host drives onResume, onPause,
 * onStop and onClose, which switch the PhotoView's rendering and release the Photo.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.camera3d.widget.VerticalSeekBar;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class EditorModeView implements SeekBar.OnSeekBarChangeListener, PhotoView.PhotoViewListener,
		View.OnClickListener {
	protected Activity mActivity;
	protected boolean mIsLandScape;
	protected LayoutInflater mInflater;
	protected View mRootView;
	protected View mSelectionBar;
	protected View mSeekBar;
	protected View mPhotoView;
	protected View mCmpButton;
	protected View mOkButton;
	protected View mCancelButton;
	protected TextView mTitleView;
	/**
	 * Set from the display metrics before initView runs, because initView uses them to size the
	 * Photo.
	 */
	protected final int mScreenWidth;
	protected final int mScreenHeight;
	/**
	 * Static, so the click debounce is shared by every editor screen instance.
	 */
	private static long lastClickTime;
	
	protected S3dScrollViewAdapter mSelectionBarAdapter;
	protected List<S3dScrollViewAdapter.ItemData> mSelectionBarDatas;
	protected ArrayList<Integer> mImageList;
	protected ArrayList<Integer> mIconsList;
	protected String[] mNameList;
	/**
	 * True only between an accepted press of the compare button and its release.
	 */
	private boolean mCmpButtongDown;

	/**
	 * The last progress the user dragged to; programmatic changes do not update it.
	 */
	protected int mSeekBarProgress;
	protected Photo m3DPhoto;
	protected Bitmap mPhoto;

	public EditorModeView(Activity mainActivity, boolean landScape, ViewGroup rootView,
			int footerLayoutRes, Bitmap bmp) {
		mActivity = mainActivity;
		mIsLandScape = landScape;
		mInflater = mActivity.getLayoutInflater();
		mRootView = rootView;
		// This constructor never shows the header. It inflates the footer attached to its
		// container, since inflate with a non-null parent attaches the result.
		mRootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
		mInflater.inflate(footerLayoutRes,
				(ViewGroup) mRootView.findViewById(R.id.footer_layout));
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initView(bmp);
	}

	public EditorModeView(Activity mainActivity, boolean landScape, ViewGroup rootView,
			int headerLayoutRes, int footerLayoutRes, Bitmap bmp) {
		mActivity = mainActivity;
		mIsLandScape = landScape;
		mInflater = mActivity.getLayoutInflater();
		mRootView = rootView;
		// A layout id of 0 means none: the header container is hidden and the footer is left as it
		// is.
		if (headerLayoutRes != 0) {
			mRootView.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
			mInflater.inflate(headerLayoutRes,
					(ViewGroup) mRootView.findViewById(R.id.header_layout), true);
		} else {
			mRootView.findViewById(R.id.header_layout).setVisibility(View.GONE);
		}
		if (footerLayoutRes != 0) {
			mInflater.inflate(footerLayoutRes,
					(ViewGroup) mRootView.findViewById(R.id.footer_layout), true);
		}
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		initView(bmp);
	}

	/**
	 * Every widget is optional; a null lookup just leaves that feature unwired.
	 */
	private void initView(Bitmap bmp) {
		mSelectionBar = mRootView.findViewById(R.id.id_selectionbar);
		mSeekBar = mRootView.findViewById(R.id.id_seekbar);
		if (mSeekBar != null) {
			// Any seek bar that is not a SeekBar is cast to VerticalSeekBar.
			if (mSeekBar instanceof SeekBar) {
				((SeekBar) mSeekBar).setOnSeekBarChangeListener(this);
			} else {
				((VerticalSeekBar) mSeekBar).setOnSeekBarChangeListener(this);
			}
		}

		mPhotoView = mRootView.findViewById(R.id.photo_view);
		if (mPhotoView != null) {
			if (mPhotoView instanceof PhotoView) {
				((PhotoView) mPhotoView).setPhotoViewListener(this);
				// The view is not laid out yet (0x0) here; the screen bounds the picture instead.
				m3DPhoto = Photo.create(mScreenWidth, mScreenHeight);
			}
			// Runs for an ImageView as well; setPhoto ignores a null bitmap.
			setPhoto(bmp, true);
		}

		mOkButton = mRootView.findViewById(R.id.ok);
		if (mOkButton != null) {
			mOkButton.setOnClickListener(this);
		}

		mCancelButton = mRootView.findViewById(R.id.cancel);
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(this);
		}

		mCmpButton = mRootView.findViewById(R.id.textview_cmp);
		if (mCmpButton != null) {
			// pressing shows the original photo, releasing restores the edited one
			mCmpButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press within 500 ms of the last accepted one is ignored and leaves
					// mCmpButtongDown false, so its release sends nothing either.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mCmpButtongDown = false;
						if (isFastClick()) {
							CamLog.d("Cmp Button", " isFastClick");
						} else {
							mCmpButtongDown = true;
							((ImageView) mCmpButton).setColorFilter(0xff0dacff);
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_CMP_BUTTON, 0);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (mCmpButtongDown) {
							((ImageView) mCmpButton).clearColorFilter();
							// The restore message (arg 1) is posted 200 ms after release, while
							// the press message (arg 0) is sent at once.
							EditorMsgManager.sendMsgWithArg1Delay(EditorMsgManager.MSG_PRESS_CMP_BUTTON, 1,
									200);
							mCmpButtongDown = false;
						}
					}
					// Consuming every event, including ACTION_DOWN, keeps the later UP and CANCEL
					// events coming to this listener.
					return true;
				}
			});
		}

		mTitleView = (TextView) mRootView.findViewById(R.id.tile);
	}

	protected void updateView() {
		mRootView.invalidate();
	}

	@Override
	public void onSetPhotoDone() {
		EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PHOTOVIEW_SET_PHOTO_DONE, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Non-user changes are ignored, so the value sent on release is the one the user chose.
		if (fromUser)
			mSeekBarProgress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress 0 hides the compare button and any other value shows it. The stored progress is
		// then sent once per drag, not on each step.
		if (mSeekBarProgress == 0)
			showCmpButton(false);
		else
			showCmpButton(true);
		EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SEEKBAR_PROGRESS_CHANGED, mSeekBarProgress);
	}

	@Override
	public void onClick(View v) {
		// Cancel sends arg 1 and ok sends arg 0; any other view is ignored.
		switch (v.getId()) {
			case R.id.cancel:
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_RETURN_EDIT_RESULT, 1);
				break;
			case R.id.ok:
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_RETURN_EDIT_RESULT, 0);
				break;
			default:
				break;
		}
	}

	public void setPhoto(Bitmap bmp, boolean needFlush) {
		// Does nothing without a photo view or a bitmap, so mPhoto keeps its last non-null value.
		if (mPhotoView == null || bmp == null)
			return;
		mPhoto = bmp;
		if (mPhotoView instanceof PhotoView) {
			((PhotoView) mPhotoView).queue(new Runnable() {

				@Override
				public void run() {
					// Holds the same lock as onClose, so the Photo cannot be cleared mid-update.
					// If onClose ran first, m3DPhoto is null and the task does nothing. The task
					// reads mPhoto when it runs, so the bitmap from the latest setPhoto call is
					// the one shown.
					synchronized (EditorModeView.this) {
						if (m3DPhoto != null) {
							m3DPhoto.setBitmap(mPhoto, mPhoto.getWidth(), mPhoto.getHeight());
							((PhotoView) mPhotoView).setPhoto(m3DPhoto, true);
						}
					}
				}
			});
		} else {
			((ImageView) mPhotoView).setImageBitmap(bmp);
		}
	}

	/**
	 * Detaches the listeners so the view posts no more messages, then frees the Photo under the
	 * instance lock.
	 */
	public void onClose() {
		if (mSeekBar != null) {
			if (mSeekBar instanceof SeekBar) {
				((SeekBar) mSeekBar).setOnSeekBarChangeListener(null);
			} else {
				((VerticalSeekBar) mSeekBar).setOnSeekBarChangeListener(null);
			}
		}
		if (mPhotoView instanceof PhotoView) {
			((PhotoView) mPhotoView).setPhotoViewListener(null);
		}
		synchronized (this) {
			if (m3DPhoto != null) {
				m3DPhoto.clear();
				m3DPhoto = null;
			}
		}
	}

	public void onResume() {
		if (mPhotoView instanceof PhotoView) {
			// Puts back the bitmap that onPause detached from the PhotoView, then resumes
			// continuous rendering.
			setPhoto(mPhoto, false);
			CamLog.d(" EditorModeView", " onResume enable3D ");
			((PhotoView) mPhotoView).setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			((PhotoView) mPhotoView).enabe3D();
		}
		
		if (mSelectionBar != null && mSelectionBar instanceof S3dScrollView) {
			((S3dScrollView) mSelectionBar).onResume();
		}
	}

	public void onStop() {
		if (mPhotoView instanceof PhotoView) {
			((PhotoView) mPhotoView).setDeviceState(false);
		}
	}

	public void onPause() {
		// Order: stop continuous rendering, flush, turn off 3D, detach the photo, then flush again
		// only when a bitmap has been set.
		if (mPhotoView instanceof PhotoView) {
			((PhotoView) mPhotoView).setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			((PhotoView) mPhotoView).flush();
			((PhotoView) mPhotoView).disable3D();
			((PhotoView) mPhotoView).setPhoto(null, false);
			if (mPhoto != null)
				((PhotoView) mPhotoView).flush();
		}
	}

	/**
	 * Empties both containers and hides the compare button, leaving the root ready for new header
	 * and footer layouts.
	 */
	public void onReset() {
		((ViewGroup) mRootView.findViewById(R.id.header_layout)).removeAllViews();
		((ViewGroup) mRootView.findViewById(R.id.footer_layout)).removeAllViews();
		showCmpButton(false);
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the layout.
	 */
	public void showCmpButton(boolean visable) {
		if (mCmpButton != null) {
			if (visable)
				mCmpButton.setVisibility(View.VISIBLE);
			else
				mCmpButton.setVisibility(View.INVISIBLE);
		}
	}
	
	// true if called again within 500 ms of the last accepted click
	public synchronized static boolean isFastClick() {
		// The time is recorded only for accepted clicks. Clicks at 1000, 1300 and 1600 ms return
		// false, true and false: 1300 is 300 ms after 1000, and 1600 is 600 ms after it.
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
