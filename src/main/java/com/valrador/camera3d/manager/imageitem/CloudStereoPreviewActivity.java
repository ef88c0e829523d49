/*
 * Shows one cloud image at a time in a 3D-capable PhotoView. The user steps through the shared
 * CloudImageItemActivity.imageList with previous and next buttons, and can delete the current
 * entry through a background task. Images come through the static IMAGE_CACHE: its callback hands
 * each loaded bitmap to the view's render queue, or a default drawable when loading fails.
 * onClick, getCloudImage and refreshData share the index curSelected, and mList mirrors
 * imageList's paths, so entries must be removed from both together. After each fetch, removeCache
 * evicts entries about ten positions away from the current one.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.imagecache.FailedReason;
import com.valrador.camera3d.manager.imagecache.ImageCache;
import com.valrador.camera3d.manager.imagecache.ImageMemoryCache;
import com.valrador.camera3d.manager.imagecache.RemoveTypeUsedCountSmall;
import com.valrador.camera3d.manager.thrift.CloudDBOperator;
import com.valrador.camera3d.manager.thrift.DeleteCloudFilesTask;
import com.valrador.camera3d.photoeditor.Photo;
import com.valrador.camera3d.photoeditor.PhotoView;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CloudStereoPreviewActivity extends BaseActivity implements
		View.OnClickListener {
	
	private PressedImageView preBtn;
	private PressedImageView nextBtn;
	/**
	 * Index into CloudImageItemActivity.imageList of the image on screen, seeded from the
	 * curSelect extra; the navigation checks keep it between 0 and size-1.
	 */
	int curSelected = 0;
	private ImageView delImg;
	private RelativeLayout toolsBar;
	private TextView selectPosition;
	private BackView backView;
	/**
	 * Flipped by each tap on the photo view; true means the tool bar is visible.
	 */
	private Boolean mToolIsShow = true;
	private MyHandler myHandler;
	
	/**
	 * Image paths copied from imageList in the same order and passed to IMAGE_CACHE.get with each
	 * fetch, so its indices must stay aligned with imageList.
	 */
	private List<String> mList;
	
	/**
	 * Lets closeWaitingDialog close the dialog only while it is marked as shown.
	 */
	private boolean isShowLoading = false;
	
	private Bitmap mDefaultBitmap = null;
	public static final String TAG = "CloudStereoPreviewActivity";
	
	/**
	 * Direction codes for removeCache: ORI_PRE is passed after moving to the next image and
	 * ORI_POST after moving to the previous one; -1 matches neither and skips the directional
	 * eviction.
	 */
	private int ORI_PRE = 0;
	private int ORI_POST = 1;
	
	private Toast mToast;
	/**
	 * Makes removeCache run its full sweep of far-away entries only on its first call.
	 */
	private Boolean isFirst = true;
	
	public static final String DEFAULT_CACHE_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "valrador" + File.separator + "3d" + File.separator + "ImageCache";
	/**
	 * Static, so it outlives one activity instance; initData reconfigures it and sets its listener
	 * on each onCreate.
	 */
	public static final ImageCache IMAGE_CACHE = new ImageCache(128, 512);;

	private PhotoView mView = null;
	/**
	 * Static and created lazily with the view's size on the first image callback; onPause clears
	 * and nulls it on the view's queue when the activity finishes.
	 */
	private static Photo mPhoto = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why it comes ahead of the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_gallery_stereo_perview);
		
		curSelected = getIntent().getIntExtra("curSelect", 0);

		// initView comes first because initData's first fetch uses mView and selectPosition.
		initView();
		initData();
		

	}
	

	private void initView() {
		selectPosition = (TextView) findViewById(R.id.selectPosition);
		backView = (BackView) findViewById(R.id.back_area);
		delImg = (ImageView) findViewById(R.id.delImg);
		mView = (PhotoView) findViewById(R.id.mPhotoView);
		mView.setRenderMode(1);
		preBtn = (PressedImageView) findViewById(R.id.preBtn);
		nextBtn = (PressedImageView) findViewById(R.id.nextBtn);
		toolsBar = (RelativeLayout) findViewById(R.id.toolsBar);

		backView.setOnClickListener(this);
		delImg.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		mView.setOnClickListener(this);
		mView.enabe3D();
		
		mView.setPhotoViewListener(new PhotoView.PhotoViewListener(){

			@Override
			public void onSetPhotoDone() {
				// Closes the waiting dialog four seconds after a photo is set; the timer cancels
				// itself after its single run.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {  
			        @Override  
			        public void run() {  
			        	closeWaitingDialog();
			        	timer.cancel();
			        }  
			    }, 4000); 
			}});

	}

	private void initData() {
		myHandler = new MyHandler();
		// Uses the same TAG key that onDestroy passes to saveDataToDb.
		IMAGE_CACHE.initData(this, TAG);
		IMAGE_CACHE.setContext(getApplicationContext());
		IMAGE_CACHE.setCacheFolder(DEFAULT_CACHE_FOLDER);
		IMAGE_CACHE.setForwardCacheNumber(2);
		IMAGE_CACHE.setBackwardCacheNumber(2);
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
		IMAGE_CACHE
				.setCacheFullRemoveType(new RemoveTypeUsedCountSmall<>());
		IMAGE_CACHE.setHttpReadTimeOut(10*1000);
		IMAGE_CACHE.setOpenWaitingQueue(true);
		IMAGE_CACHE.setValidTime(-1);
		// mList must be filled before the first fetch, which passes it to the cache.
		initList();
		getCloudImage(curSelected, -1);
	}
	


	
	
	ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {

		@Override
		public void onPreGet(String imageUrl, View view) {

		}

		@Override
		public void onGetSuccess(String imageUrl, final Bitmap loadedImage,
				View view, boolean isInCache) {
			// Ignores the result when no view was passed or the bitmap is missing or recycled.
			if (view != null && loadedImage != null && !loadedImage.isRecycled()) {
				if (mPhoto == null) {
					mPhoto = Photo.create(mView.getWidth(), mView.getHeight());
				}
				// Fades the view in over two seconds only for freshly loaded images, so already
				// cached ones appear at once.
				if (!isInCache) {
					mView.startAnimation(getInAlphaAnimation(2000));
				}
				// The bitmap is handed to the Photo inside a runnable queued on the view rather
				// than on the calling thread.
				mView.queue(new Runnable() {
					@Override
					public void run() {
						mPhoto.setBitmap(loadedImage, loadedImage.getWidth(),
								loadedImage.getHeight());
						mView.setPhoto(mPhoto, true);
					}
				});
			}
		}

		@Override
		public void onGetNotInCache(String imageUrl, View view) {

		}

		@Override
		public void onGetFailed(String imageUrl, Bitmap loadedImage, View view,
				FailedReason failedReason) {
			if (mPhoto == null) {
				mPhoto = Photo.create(mView.getWidth(), mView.getHeight());
			}
			mView.queue(new Runnable() {
				@Override
				public void run() {
					// The default drawable is decoded once and reused on every later failure.
					if (mDefaultBitmap == null) {
						mDefaultBitmap = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.icon_cloud_default);
					}
					mPhoto.setBitmap(mDefaultBitmap, mDefaultBitmap.getWidth(),
							mDefaultBitmap.getHeight());
					mView.setPhoto(mPhoto, true);
				}
			});
			// A single Toast is reused, so repeated failures show the same toast instead of
			// creating new ones.
			if (mToast == null) {
				mToast = Toast.makeText(CloudStereoPreviewActivity.this,
						R.string.connect_network_fail, Toast.LENGTH_SHORT);
			}
			mToast.show();

		}
	};

	@Override
	public void onClick(View v) {
		List<String> mImageIds;
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back_area:
			finish();
			break;
		case R.id.delImg:
			mImageIds = new ArrayList<String>();
			// Deletes only the current image, sending its cloud id as a string; the task reports
			// back through myHandler, where what 113 triggers refreshData.
			mImageIds.add(""+CloudImageItemActivity.imageList.get(curSelected).mCloudImageId);
			DeleteCloudFilesTask task =  new DeleteCloudFilesTask(mContext, mImageIds, CloudImageItemActivity.mFileClient,CloudImageItemActivity.mUserEntity,myHandler);
			task.execute();
			break;
		case R.id.mPhotoView:
			mToolIsShow = !mToolIsShow;
			if (mToolIsShow) {
				toolsBar.setVisibility(View.VISIBLE);
			} else {
				toolsBar.setVisibility(View.GONE);
			}
			break;
		case R.id.nextBtn:
			// There is no wrap-around: on the last image nothing happens; otherwise the index is
			// advanced before the fetch.
			if (curSelected != CloudImageItemActivity.imageList.size()-1) {
				getCloudImage(++curSelected, ORI_PRE);
			}
			break;
		case R.id.preBtn:
			// On the first image the previous button does nothing.
			if (curSelected == 0) {

			} else {
				getCloudImage(--curSelected,ORI_POST );
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 开启loading动画
	 */
	private void showWaitingDialog() {
		WaitingAnimationDialog.show(this, EffectHelper.LOADING_EFFECT, false);
		isShowLoading = true;
	}

	/**
	 * 关闭loading动画
	 */
	private void closeWaitingDialog() {
		if (isShowLoading) {
			WaitingAnimationDialog.close();
			isShowLoading = false;
		}
	}
	
	/**
	 * 删除成功刷新
	 */
	private void refreshData(){
		
		// The database record is deleted before the list entry, because both calls read the entry
		// at curSelected.
		CloudDBOperator.getInstance(this).deletItem(CloudImageItemActivity.imageList.get(curSelected).mCloudImageId);
		CloudDBOperator.getInstance(this).close();
		// The path is saved before removal so the cached bitmap can still be evicted afterwards.
		String cacheKey = CloudImageItemActivity.imageList.get(curSelected).mImagePath;
		CloudImageItemActivity.imageList.remove(curSelected);
		mList.remove(curSelected);
		if (CloudImageItemActivity.imageList.size() == 0) {
			selectPosition.setText(curSelected
					+ "/"
					+ CloudImageItemActivity.imageList.size());
			IMAGE_CACHE.remove(cacheKey);
			finish();		
		} else {
			// If the deleted entry was the last one, step back; e.g. with 5 images at index 4,
			// size becomes 4 after removal, so curSelected becomes 3.
			if (curSelected == CloudImageItemActivity.imageList.size()) {
				curSelected--;
			}
			getCloudImage(curSelected, -1);
			IMAGE_CACHE.remove(cacheKey);
		}
	}
	
	/**
	 * 拿图
	 */
	private void getCloudImage(int curSelected,int preOrLast){
		IMAGE_CACHE.get(CloudImageItemActivity.imageList.get(curSelected).mImagePath, mList,
				mView);
		setCurPosition(curSelected);
		removeCache(curSelected,preOrLast);
	}

	/**
	 * Runs on the thread where initData created it. What 113 refreshes after a delete; any other
	 * what shows msg.obj's text in a toast.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 113:
				refreshData();
				break;
			default:
				MyToast.makeTextAndIcon(mContext, msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// 3D is switched off on every pause, not just when finishing.
		mView.disable3D();
		if(isShowLoading){
			closeWaitingDialog();
		}
		mView.setDeviceState(false);
		// Only when really finishing: detaches the callback so later loads don't reach this
		// instance, then frees the static mPhoto through the view's queue.
		if (this.isFinishing()) {
			IMAGE_CACHE.setOnImageCallbackListener(null);
			mView.flush();
			mView.queue(new Runnable() {
				public void run() {
					if (mPhoto != null) {
						mPhoto.clear();
						mPhoto = null;
					}
				}
			});

		}

	}
	
	public static AlphaAnimation getInAlphaAnimation(long duration) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0F, 1F);
        inAlphaAnimation.setDuration(duration);
        return inAlphaAnimation;
    }
	
	@Override
	protected void onDestroy() {
		
		// Persists cache data under TAG before the activity is torn down.
		IMAGE_CACHE.saveDataToDb(this, TAG);

		super.onDestroy();
	}

	/**
	 * 分装处理所有图片路径
	 */
	private void initList() {
		// Reuses the list when it exists, so a repeated call rebuilds it instead of appending
		// duplicates.
		if (mList == null) {
			mList = new ArrayList<String>();
		}else{
			mList.clear();
		}
		for (int i = 0; i < CloudImageItemActivity.imageList.size(); i++) {
			mList.add(CloudImageItemActivity.imageList.get(i).mImagePath);
		}
	}

	/**
	 * 显示图片位置
	 */
	private void setCurPosition(int curSelected) {
		// Shows a 1-based position, e.g. index 0 of 12 images reads 1/12.
		selectPosition.setText(curSelected + 1
				+ "/" + CloudImageItemActivity.imageList.size());
	}
	
	/**
	 * 删除缓存
	 */
	private void removeCache(int curSelect,int preOrLast){
		// Radius, in list positions, of the window of images kept around curSelect.
		int maxCache = 10;
		Log.e(TAG,
				("getSize == " + IMAGE_CACHE.getSize()) + "  preOrLast="
						+ (preOrLast == 0 ? "删前" : "删后") + "  curSelect=="
						+ curSelect + " 差值=="
						+ (CloudImageItemActivity.imageList.size() - maxCache)
						+ "  isFirst=" + isFirst);
		// First call only: evicts every path more than ten positions away; e.g. at index 15 of 40,
		// indices 0 to 4 and 26 to 39 are removed.
		if (isFirst) {
			for (int i = 0; i < CloudImageItemActivity.imageList.size(); i++) {
				if (i < curSelect - maxCache
						|| i > curSelect + maxCache) {
					IMAGE_CACHE
							.remove(CloudImageItemActivity.imageList.get(i).mImagePath);
				}

			}
			isFirst = !isFirst;
		}
		// Once the cache holds ten or more entries, evicts the one path that just left the window.
		// Moving forward to index 12 removes index 2. Moving back to index 5 in a list of 30
		// removes index 15, since 5+1 <= 20 keeps the index in range.
		if (IMAGE_CACHE.getSize() >= maxCache) {
			if (preOrLast == ORI_PRE) {
				if (curSelect >= maxCache) {
					IMAGE_CACHE
							.remove(CloudImageItemActivity.imageList.get(curSelect
									- maxCache).mImagePath);
				}

			} else if (preOrLast == ORI_POST) {
				if (curSelect + 1 <= CloudImageItemActivity.imageList.size()
						- maxCache) {
					IMAGE_CACHE
							.remove(CloudImageItemActivity.imageList.get(curSelect
									+ maxCache).mImagePath);
				}

			}
		}
	}
}
