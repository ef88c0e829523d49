/*
 * Runs the effect editing mode: a one-entry selection bar plus a frame-animation ImageView laid
 * over the photo. The overlay is added once in initView and stays attached until onReset removes
 * it. showEffect, stopSpecialEffect and setEffect reuse that same view and only switch its
 * visibility. Taps post MSG_PRESS_EFFECT_ITEM with the raw position, and showEffect chooses frames
 * using the current screen orientation.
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

public class EditorEffectView extends EditorModeView {
	private static final String TAG = "EditorEffectView";

	private ImageView mAnimationImage;
	private FasterAnimationsContainer mFasterAnimationsContainer;

	private EffectHelper mEffectHelper;

	public EditorEffectView(Activity act, boolean isLandScape,
			ViewGroup root, Bitmap photo) {

		super(act, isLandScape, root, isLandScape ? R.layout.editor_footer_scroll_land
				: R.layout.editor_footer_scroll, photo);

		initView();
		showEffectBar();

	}

	private void initView() {
		mAnimationImage = new ImageView(mActivity);
		mAnimationImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Landscape attaches the overlay to editor_root and portrait attaches it to image_layout;
		// onReset removes it from the same parent.
		if (mIsLandScape) {
			((ViewGroup) mActivity.findViewById(R.id.editor_root))
					.addView(mAnimationImage);
		} else {
			((ViewGroup) mActivity.findViewById(R.id.image_layout))
					.addView(mAnimationImage);
		}
		mEffectHelper = new EffectHelper();
	}

	private void showEffectBar() {
		// The icon list sets how many entries there are, and photoeditor_effect_list must hold at
		// least that many names or mNameList[i] throws.
		mIconsList = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_effect_xj));
		mNameList = mActivity.getResources().getStringArray(R.array.photoeditor_effect_list);
		mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>();
		for (int i = 0; i < mIconsList.size(); i++) {
			mSelectionBarDatas.add(new S3dScrollViewAdapter.ItemData(
					mIconsList.get(i), mNameList[i]));
		}

		mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity,
				mSelectionBarDatas, true,
				R.layout.editor_selection_bar_item_new, true);
		if (mSelectionBar instanceof S3dScrollView) {
			((S3dScrollView) mSelectionBar)
					.setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {
						@Override
						public void onClick(View v, int pos) {
							v.setSelected(true);
							// The position is sent unchanged, so tapping the first entry sends 0,
							// unlike DynamicPhotosMainView, which adds one.
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_EFFECT_ITEM, pos);
						}
					});
			((S3dScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);

		} else {
			((S3dHorizontalScrollView) mSelectionBar)
					.setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {
						@Override
						public void onClick(View v, int pos) {
							v.setSelected(true);
							EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_EFFECT_ITEM, pos);
						}
					});
			((S3dHorizontalScrollView) mSelectionBar)
					.initDatas(mSelectionBarAdapter);
		}
	}

	public void showEffect(int index) {
		// Configuration reports 1 for portrait and 2 for landscape, and that value is passed to
		// getEffectByIndex as the frame-set selector.
		int screenRotation = mActivity.getResources().
				getConfiguration().orientation;
		int[] resId = mEffectHelper.getEffectByIndex(screenRotation, index);
		setEffect(resId);
	}

	private void resetEffectOritation() {
		int screenRotation = mActivity.getResources().
				getConfiguration().orientation;
		// Reloads the frames of the current effect for the present orientation.
		int[] resId = mEffectHelper.getCurrentEffect(screenRotation);
		setEffect(resId);
	}
	
	private void setEffect(int[] resId) {
		mFasterAnimationsContainer = FasterAnimationsContainer
				.getInstance(mAnimationImage);
		mFasterAnimationsContainer.stop();
		mFasterAnimationsContainer.removeAllFrames();
		if (EffectHelper.isNoneEffect(resId)) {
			// GONE here, while the other branch sets VISIBLE, because the same view is reused and
			// may have been hidden by an earlier call or by stopSpecialEffect.
			mAnimationImage.setVisibility(View.GONE);
			CamLog.d(TAG, "chooseEffect hide animation");
		} else {
			mAnimationImage.setVisibility(View.VISIBLE);
			CamLog.d(TAG, "chooseEffect show animation");
			mFasterAnimationsContainer.addAllFrames(resId, 200);
			mFasterAnimationsContainer.start();
		}
	}
	
	public void stopSpecialEffect() {

		// Nothing happens before the first setEffect. After that, the animation stops and the
		// overlay is hidden but keeps its frames and its layout space, and a later setEffect shows
		// it again.
		if (mFasterAnimationsContainer != null) {
			mFasterAnimationsContainer.stop();
			mAnimationImage.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onReset() {
		// The base reset runs before the overlay is detached.
		super.onReset();
		if (mIsLandScape) {
			((ViewGroup) mActivity.findViewById(R.id.editor_root))
					.removeView(mAnimationImage);
		} else {
			((ViewGroup) mActivity.findViewById(R.id.image_layout))
					.removeView(mAnimationImage);
		}

	}
}
