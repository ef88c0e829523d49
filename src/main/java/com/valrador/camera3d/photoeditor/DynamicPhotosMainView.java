/*
 * Builds the dynamic-photo editing screen and plays frame animations over the photo. The
 * constructor wires the back and save buttons and fills the selection bar. Taps on these controls
 * only post messages through EditorMsgManager. Each showEffect tears down the previous overlay and
 * animation, adds a fresh ImageView to the layout for the current orientation, loads the chosen
 * frames and starts them. mAnimationImage and mFasterAnimationsContainer are shared by these
 * methods and are null before the first showEffect and after stopSpecialEffect.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.FasterAnimationsContainer;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Dynamic-photo editor screen. It lays a frame-animation ImageView over the photo and offers two
 * effects. Picking one posts message 17 with its effect index: the position plus one, as 0 is none.
 */
public class DynamicPhotosMainView extends EditorModeView {
	private static final String TAG = "EditorEffectView";

	private ImageView mAnimationImage;
	private FasterAnimationsContainer mFasterAnimationsContainer;

	private View mBackButton;
	private View mSaveButton;
	private EffectHelper mEffectHelper;

	public DynamicPhotosMainView(Activity act, boolean isLandScape,
			ViewGroup root, Bitmap photo) {

		super(act, isLandScape, root,
				isLandScape ? R.layout.editor_header_land : R.layout.editor_header,
				isLandScape ? R.layout.editor_selection_bar_land :R.layout.editor_selection_bar, photo);

		initView();
		showEffectBar();

	}

	private void initView() {
		// INVISIBLE hides the navigation layout but keeps its space in the layout, unlike GONE.
		mRootView.findViewById(R.id.nav_layout).setVisibility(View.INVISIBLE);
		mEffectHelper = new EffectHelper();

		mBackButton = mRootView.findViewById(R.id.textview_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The button only posts a message with arg 0; the back action runs wherever
				// MSG_BACK is handled.
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_BACK, 0);
			}

		});

		mSaveButton = mRootView.findViewById(R.id.textview_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {

				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_SAVE_BUTTON, 0);
			}

		});
	}

	private void addAnimationView() {
		mAnimationImage = new ImageView(mActivity);
		mAnimationImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// The overlay's parent depends on orientation, and removeAnimationView must make the same
		// choice to find it.
		if (mIsLandScape) {
			((ViewGroup) mActivity.findViewById(R.id.animation_layout))
					.addView(mAnimationImage);
		} else {
			((ViewGroup) mActivity.findViewById(R.id.image_layout))
					.addView(mAnimationImage);
		}
	}

	private void removeAnimationView() {
		if (mAnimationImage != null) {
			if (mIsLandScape) {
				((ViewGroup) mActivity.findViewById(R.id.animation_layout))
						.removeView(mAnimationImage);
			} else {
				((ViewGroup) mActivity.findViewById(R.id.image_layout))
						.removeView(mAnimationImage);
			}
			// Clearing the field makes a second call a no-op and lets the next showEffect create a
			// new view.
			mAnimationImage = null;
		}
	}

	// effects
	private void showEffectBar() {
		// Two entries, each with a blank label; the order of this list fixes the position each tap
		// reports.
		mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_effect_xj,
				R.drawable.ic_effect_yinghua));
		mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>();
		for (int i = 0; i < mIconsList.size(); i++) {
			mSelectionBarDatas.add(new S3dScrollViewAdapter.ItemData(
					mIconsList.get(i), " "));
		}

		mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity,
				mSelectionBarDatas, true,
				R.layout.editor_selection_bar_item_new, true);	
		// Focus starts on the first entry.
		mSelectionBarAdapter.setFocusIndex(0);
		// mSelectionBar is either an S3dScrollView or, otherwise, cast to S3dHorizontalScrollView;
		// both branches attach the same click behaviour and then load the adapter.
		if (mSelectionBar instanceof S3dScrollView) {
			((S3dScrollView) mSelectionBar)
					.setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {
						@Override
						public void onClick(View v, int pos) {
							v.setSelected(true);
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_EFFECT_ITEM, pos + 1);
						}
					});
			((S3dScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);

		} else {
			((S3dHorizontalScrollView) mSelectionBar)
					.setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {
						@Override
						public void onClick(View v, int pos) {
							v.setSelected(true);
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_EFFECT_ITEM, pos + 1);
						}
					});
			((S3dHorizontalScrollView) mSelectionBar)
					.initDatas(mSelectionBarAdapter);
		}
	}

	public void showEffect(int index) {
		// Gives 2 for a photo wider than tall and 1 otherwise, the values Android's Configuration
		// uses for landscape and portrait; a 4000x3000 photo gives 2. mPhoto must be set before
		// this call.
		int is3d = mPhoto.getWidth()>mPhoto.getHeight()?2:1;
		int[] resId = mEffectHelper.getEffectByIndex(is3d, index);
		// Stopping first removes any earlier overlay, so at most one animation ImageView is
		// attached at a time.
		stopSpecialEffect();
		addAnimationView();
		setEffect(resId);
	}

	/**
	 * Same as showEffect(int), but the landscape or portrait choice comes from is3d instead of the
	 * photo's shape, and a frame listener is attached.
	 */
	public void showEffect(int index, FasterAnimationsContainer.OnAnimationFrameChangedListener listener, boolean is3d) {

		int[] resId = mEffectHelper.getEffectByIndex(is3d?2:1, index);
		stopSpecialEffect();
		addAnimationView();
		setEffect(resId);
		// The listener is set after setEffect because setEffectFrameChangedListener ignores it
		// while the container field is still null.
		setEffectFrameChangedListener(listener);
	}

	private void setEffect(int[] resId) {
		// stop and removeAllFrames clear whatever the returned container still holds before new
		// frames are added.
		mFasterAnimationsContainer = FasterAnimationsContainer
				.getInstance(mAnimationImage);
		mFasterAnimationsContainer.stop();
		mFasterAnimationsContainer.removeAllFrames();
		if (EffectHelper.isNoneEffect(resId)) {
			mAnimationImage.setVisibility(View.GONE);
			CamLog.d(TAG, "chooseEffect hide animation");
		} else {
			// No VISIBLE call is needed here because the overlay was just created, and a new
			// ImageView starts visible.
			CamLog.d(TAG, "chooseEffect show animation");
			mFasterAnimationsContainer.addAllFrames(resId, 200);
			mFasterAnimationsContainer.start();
		}
	}

	public void stopSpecialEffect() {
		if (mFasterAnimationsContainer != null) {
			// The listener is detached first so that no frame callback reaches the caller during
			// teardown.
			setEffectFrameChangedListener(null);
			mFasterAnimationsContainer.removeAllFrames();
			mFasterAnimationsContainer.stop();
			mFasterAnimationsContainer = null;
		}
		// This runs even when no container exists, so an overlay added by addAnimationView is
		// still removed.
		removeAnimationView();
	}

	private void setEffectFrameChangedListener(FasterAnimationsContainer.OnAnimationFrameChangedListener listener) {
		if (mFasterAnimationsContainer != null) {
			mFasterAnimationsContainer.setOnAnimationFrameChangedListener(listener);
		}
	}

	public void setEffectBarFocus(int position) {
		// The vertical bar moves its focus to position; the horizontal bar ignores position and
		// only resets.
		if (mSelectionBar instanceof S3dScrollView) {
			((S3dScrollView) mSelectionBar)
					.setFocusItem(position);
			
		} else {
			((S3dHorizontalScrollView) mSelectionBar).reset();			
		}
	}

	/**
	 * Does nothing and does not call the base onReset.
	 */
	@Override
	public void onReset() {

	}
}
