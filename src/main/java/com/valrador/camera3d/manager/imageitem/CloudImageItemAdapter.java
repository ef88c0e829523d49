/*
 * Backs a grid of cloud image items in which each cell is a square a quarter of the screen wide,
 * showing a thumbnail or a placeholder and, for videos, a play icon. A tap on a cell does one of
 * two things. When the host CloudImageItemActivity is in selected mode, it toggles that item's
 * selection and updates the static count and id map in BitmapUtil, then reports the new total
 * through TextCallback. Otherwise it opens an editor or a preview activity, chosen by
 * mStartFromActivity, mIs3Dfile and whether the device is a 3D phone.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.album.BuildImageThumbNailTask;
import com.valrador.camera3d.manager.album.BuildVideoThumbNailTask;
import com.valrador.camera3d.manager.thrift.CloudImageItem;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.camera3d.utils.XLog;
import com.valrador.vrcamera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CloudImageItemAdapter extends BaseAdapter {
	XLog log = new XLog(CloudImageItemAdapter.class);
	/**
	 * Cleared in pause() along with the task lists.
	 */
	HashMap<CloudImageItem, String> thumbList = new HashMap<CloudImageItem, String>();
	private List<CloudImageItem> dataList;
	private Activity ctx;
	private int mWindowWidth;
	/**
	 * Both task lists are cancelled with interruption and then emptied in pause().
	 */
	private Vector<BuildVideoThumbNailTask> mVideoTaskList = new Vector<BuildVideoThumbNailTask>();
	private Vector<BuildImageThumbNailTask> mImageTaskList = new Vector<BuildImageThumbNailTask>();
	/**
	 * Chooses the cloud preview branch on tap; the two-argument constructor always leaves it true.
	 */
	private boolean mIs3Dfile = true;
	private String mAlbumName;
	private TextCallback textcallback = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Null until setStartActivity is called; the values "SpecialEffect" and "PhotoBeauty" send
	 * taps to an editor instead of a preview.
	 */
	private String mStartFromActivity;

	public CloudImageItemAdapter(Activity context, List<CloudImageItem> list,
			String albumName, boolean is3Dfile) {
		mImageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failure states all show blank_2d, while EXIF orientation is
		// applied when decoding; RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_2d)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.blank_2d)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.blank_2d) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		dataList = list;
		ctx = context;
		mIs3Dfile = is3Dfile;
		mAlbumName = albumName;
		mWindowWidth = DeviceUtil.getScreenWidth(ctx);
	}

	/**
	 * Same image options as the full constructor, but items are treated as 3D files and the album
	 * name is empty.
	 */
	public CloudImageItemAdapter(Activity context, List<CloudImageItem> list) {
		mImageLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_2d)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.blank_2d)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.blank_2d) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		dataList = list;
		ctx = context;
		mIs3Dfile = true;
		mAlbumName = "";
		mWindowWidth = DeviceUtil.getScreenWidth(ctx);
	}

	/**
	 * Selection mode exists only when the hosting activity is a CloudImageItemActivity; any other
	 * host always gets navigation on tap.
	 */
	private boolean isSelectedMode() {
		if (ctx instanceof CloudImageItemActivity) {
			return ((CloudImageItemActivity) ctx).ismSelectedMode();
		} else {
			return false;
		}

	}

	/**
	 * Only the list reference is swapped; the grid does not redraw until the caller invokes
	 * notifyDataSetChanged().
	 */
	public void refersh(List<CloudImageItem> l) {
		dataList = l;
	}

	public void pause() {
		for (BuildVideoThumbNailTask element : mVideoTaskList) {
			element.cancel(true);
		}
		mVideoTaskList.clear();
		for (BuildImageThumbNailTask element : mImageTaskList) {
			element.cancel(true);
		}
		mImageTaskList.clear();
		thumbList.clear();
	}

	public int getCount() {
		// A null list yields an empty grid instead of an exception.
		return dataList != null ? dataList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the CloudImageItem.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(ctx, R.layout.gallery_grid_image_item, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.iv_image_album);
			holder.selected = (FrameLayout) view
					.findViewById(R.id.item_grid_layout);
			holder.videoPlayIc = (ImageView) view
					.findViewById(R.id.iv_video_paly);
			holder.bar = (ProgressBar) view.findViewById(R.id.loading);
			// Shifting right by 2 divides by 4, so a 1080 px wide screen gives 270 by 270 px
			// cells.
			final AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					mWindowWidth >> 2, mWindowWidth >> 2);
			view.setLayoutParams(param);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Every state below is set on each bind, because a recycled view still carries the
		// rotation, icon and background of its previous item.
		final CloudImageItem item = dataList.get(position);
		if (item.mThumbnailPath != null) {
			if (item.mIsVideo) {
				holder.imageView.setRotation(0);
				holder.videoPlayIc.setVisibility(View.VISIBLE);
			} else {
				// Photos are rotated by the orientation of the full image, while videos and
				// placeholders are reset to 0.
				holder.imageView.setRotation(
						BitmapUtil.getOrientation(item.mImagePath));
				holder.videoPlayIc.setVisibility(View.GONE);
			}
			mImageLoader.displayImage(item.mThumbnailPath, holder.imageView,
					mOptions);
		} else {
			holder.imageView.setRotation(0);
			holder.videoPlayIc.setVisibility(item.mIsVideo ? View.VISIBLE : View.GONE);
			holder.imageView.setImageResource(R.drawable.blank_3d);
		}

		if (item.mIsSelected) {
			holder.selected.setBackgroundResource(R.drawable.shape_galley_imageview);
		} else {
			holder.selected.setBackgroundResource(R.drawable.shape_blank);
		}
		// A new listener is attached on every bind so that it captures this row's position, item
		// and holder rather than those of the view's earlier row.
		holder.selected.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isSelectedMode() == false) {
					if ((mStartFromActivity != null)
							&& (mStartFromActivity.equals("SpecialEffect") || mStartFromActivity
									.equals("PhotoBeauty"))) {
						Intent intent = new Intent(ctx,
								PhotoEditorActivity.class);
						// "SpecialEffect" opens DynamicPhotosActivity and "PhotoBeauty" opens
						// PhotoEditorActivity, each receiving the image path as PIC_PATH.
						if (mStartFromActivity.equals("SpecialEffect")) {
							intent = new Intent(ctx, DynamicPhotosActivity.class);
						}
						intent.putExtra("PIC_PATH", item.mImagePath);
						ctx.startActivity(intent);
					} else if (mIs3Dfile) {
						Intent intent;
						if (Cam3dApp.getInstance().is3DPhone()) {
							intent = new Intent(ctx, CloudStereoPreviewActivity.class);
						} else {
							intent = new Intent(ctx, CloudPreviewActivity.class);
						}
						// Only the index is passed; CloudPreviewActivity reads the item at
						// "curSelect" from CloudImageItemActivity.imageList.
						intent.putExtra("curSelect", position);
						ctx.startActivity(intent);

					} else {
						Intent intent = new Intent(ctx, PreViewActivity.class);
						intent.putExtra("imagelist", (Serializable) null);
						// The list is handed over through a static field instead of the intent,
						// and the cast requires dataList to be an ArrayList.
						BitmapUtil.cloudItemList = (ArrayList<CloudImageItem>) dataList;
						intent.putExtra("position", position);
						intent.putExtra("album", true);
						intent.putExtra("selected", item.mIsSelected);
						intent.putExtra("albume_name", mAlbumName);
						ctx.startActivity(intent);

					}
				} else {
					initChooseState(position, item, holder);
				}
			}

		});

		return view;
	}

	/**
	 * Flips the item's flag and adjusts the shared counter and id map to match. For example, with
	 * selectTotal at 2, tapping an unselected cell turns it to 3, adds its id string to
	 * selectViewMap and passes 3 to the callback.
	 */
	private void initChooseState(int position, CloudImageItem item,
			ViewHolder holder) {
		CloudImageItem mItem = dataList.get(position);
		item.mIsSelected = !item.mIsSelected;
		if (item.mIsSelected) {
			holder.selected
					.setBackgroundResource(R.drawable.shape_galley_imageview);
			BitmapUtil.selectTotal = BitmapUtil.selectTotal + 1;
			BitmapUtil.selectViewMap.put(mItem.mCloudImageId + "", mItem.mCloudImageId
					+ "");
			if (textcallback != null) {
				textcallback.onListen(BitmapUtil.selectTotal);
			}
		} else if (!item.mIsSelected) {
			holder.selected.setBackgroundResource(R.drawable.shape_blank);
			BitmapUtil.selectTotal = BitmapUtil.selectTotal - 1;
			BitmapUtil.selectViewMap.remove(mItem.mCloudImageId + "");
			if (textcallback != null) {
				textcallback.onListen(BitmapUtil.selectTotal);
			}
		}
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public void setStartActivity(String activity) {
		mStartFromActivity = activity;
	}

	/**
	 * Receives the running total of selected items after each toggle.
	 */
	public interface TextCallback {
		public void onListen(int count);
	}

	/**
	 * Cached as the view's tag so that findViewById runs only when a cell is first inflated.
	 */
	class ViewHolder {

		private ImageView imageView;
		private ImageView videoPlayIc;
		private ProgressBar bar;
		FrameLayout selected;
	}
}
