/*
 * Shows the pictures of an upload as a grid. Each cell is inflated once from the gallery item
 * layout as a square a quarter of the screen wide, and the image loader then fills it from the
 * picture's source file, with a blank drawable while loading, for an empty path and on failure.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.vrcamera.R;

import java.util.List;

/**
 * Grid of the pictures of an upload, each shown from its source file in a square cell a quarter of
 * the screen wide.
 */
public class UpLoadFailAdapter extends BaseAdapter {
	private Context mContext;
	private List<UploadFileInfo> mList;
	private DisplayImageOptions mOptions;
	private int mCellSize;

	public UpLoadFailAdapter(Context context, List<UploadFileInfo> list) {
		mContext = context;
		mList = list;
		// Shifting right by 2 divides by four, so a 1080-pixel-wide screen gives 270-pixel cells.
		mCellSize = DeviceUtil.getScreenWidth(context) >> 2;
		// Decoded images are cached in memory and held as RGB_565, two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blank_2d)
				.showImageForEmptyUri(R.drawable.blank_2d)
				.showImageOnFail(R.drawable.blank_2d).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as no cells.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.gallery_grid_image_item, null);
			// The size is set only on a newly inflated cell; a recycled cell keeps these square
			// params.
			convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_image_album);
		// This runs on every call, so a recycled cell never shows the video marker.
		convertView.findViewById(R.id.iv_video_paly).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				"file://" + mList.get(position).getSourceFilePath(), image, mOptions);
		return convertView;
	}
}
