/*
 * Backs an Android Gallery with the static imageList owned by CloudImageItemActivity. For each
 * position it builds a new item view and loads that item's image path through the Universal Image
 * Loader singleton, using one shared set of display options. A failed load sends message 200 to
 * the CloudHandler passed in. Each bind also prefetches up to two neighbours on each side and
 * reports the bound position to an optional TextCallback. imageList must be assigned before the
 * Gallery asks for the count.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.vrcamera.R;

public class CloudGalleryAdapter extends BaseAdapter {
	private String TAG = "CloudGalleryAdapter";
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private CloudPreviewActivity.CloudHandler cloudHandler;
	private ImageView mImageView;
	public CloudGalleryAdapter(Context mContext, CloudPreviewActivity.CloudHandler cloudHandler) {
		this.mContext = mContext;
		this.cloudHandler = cloudHandler;
		mImageLoader = ImageLoader.getInstance();
		// One options object serves every load and prefetch. A single placeholder covers loading,
		// an empty URI and a failed load, and images are cached in memory and on disk. RGB_565
		// uses two bytes per pixel instead of ARGB_8888's four.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_cloud_default)
				.showImageForEmptyUri(R.drawable.icon_cloud_default)
				.showImageOnFail(R.drawable.icon_cloud_default)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		// The count is read live from the shared static list, so the count and item lookups follow
		// any change the activity makes to imageList.
		return CloudImageItemActivity.imageList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the list element. getItemId gives 0 for every
		// row.
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is inflated on every call. mImageView keeps only
		// the view bound most recently.
		convertView = View.inflate(mContext, R.layout.cloud_gallery_item_2d, null);
		mImageView = (ImageView) convertView.findViewById(R.id.pictureview);
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(layoutParams);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageLoader.displayImage(CloudImageItemActivity.imageList.get(position).mImagePath, mImageView, mOptions);
		// Only this call carries a listener. Its failure callback is the adapter's sole link back
		// to the screen, through an empty message 200.
		mImageLoader.displayImage(CloudImageItemActivity.imageList.get(position).mImagePath, mImageView, mOptions,
				new ImageLoadingListener() {
	
					@Override
					public void onLoadingStarted(String imageUri, View view) {						
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						cloudHandler.sendEmptyMessage(200);
					}
	
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
	
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	
		 // Warms the cache for neighbouring images so that scrolling to them finds them already
		 // loaded.
		 preload(position);
		 // The callback receives the position just bound, not a count.
		 if(textcallback!=null){			 
		 textcallback.onListen(position);
		 }
		return convertView;

	}


	/**
	 * Builds a fade-in from fully transparent (0) to opaque (1) over the given number of
	 * milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long druration) {
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(druration);
		return anim;
	}
	
	  /**
     * Preloads up to preloadNum images on each side of the current one.
     * 
     * @param position
     *            current item
     */
	  private void preload(int position) {
		  // With 5 items, position 0 prefetches 1 and 2. Position 4 skips 5 and 6, which are past
		  // the last index 4, and prefetches 3 and 2. loadImage with a null listener only fills
		  // the cache.
		  int preloadNum = 2;
		  for (int i = 1; i <= preloadNum; ++i) {
		  if (position + i <= getCount() - 1) {
		  mImageLoader.loadImage(CloudImageItemActivity.imageList.get(position + i).mImagePath, mOptions, null);
		  }
		  if (position - i >= 0) {
		  mImageLoader.loadImage(CloudImageItemActivity.imageList.get(position - i).mImagePath, mOptions, null);
		  
		  }
		  }
		  }
	  /**
	   * Stays null until setTextCallback is called, and while it is null getView notifies no one.
	   */
	  private TextCallback textcallback = null;

	  public void setTextCallback(TextCallback listener) {
	  textcallback = listener;
	  }

	  public interface TextCallback {
	  public void onListen(int count);
	  }
}
