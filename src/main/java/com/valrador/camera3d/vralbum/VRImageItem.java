/*
 * A compound layout holding a small and a big `ImageView`, of which each setter and getter leaves
 * exactly one visible. The first attribute of the `VRImageItem` styleable can move the small image
 * from the left edge to the right edge.
 */
package com.valrador.camera3d.vralbum;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.vrcamera.R;

public class VRImageItem extends RelativeLayout{
	private ImageView smallImage;
	private ImageView bigImage;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	String TAG="VRImageItem";
	public VRImageItem(Context context) {
		this(context,null);
	}

	public VRImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vr_image_item, this, true);
		smallImage=(ImageView) findViewById(R.id.smallImage);
		bigImage=(ImageView) findViewById(R.id.bigImage);
		mContext=context;
		mImageLoader = ImageLoader.getInstance();
		// Options show `default_game_image` while loading, for an empty URI and on failure, cache
		// only in memory and decode as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_game_image)
				.showImageForEmptyUri(R.drawable.default_game_image)
				.showImageOnFail(R.drawable.default_game_image)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	
		
		 TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				 R.styleable.VRImageItem, 0, 0);
		 // Small image is left-aligned unless the attribute says otherwise
		 boolean isLeft=a.getBoolean(0, true);
		 a.recycle();
		 if(!isLeft){
			 // The cast requires the small image's parent in `vr_image_item` to be a
			 // `RelativeLayout`.
			 RelativeLayout.LayoutParams params=(android.widget.RelativeLayout.LayoutParams) smallImage.getLayoutParams();
			 // The left rule is removed before the right one is added so the view is not pinned to
			 // both edges.
			 params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			 smallImage.setLayoutParams(params);
		 }
	}
	
	
	public void setSmallImage(int resId) {
		bigImage.setVisibility(View.GONE);
		smallImage.setVisibility(View.VISIBLE);
		smallImage.setImageResource(resId);
	}
	public void setSmallImage(String path) {
		bigImage.setVisibility(View.GONE);
		smallImage.setVisibility(View.VISIBLE);
		// `decodeFile` decodes at full size on the calling thread and returns null for an
		// unreadable path, leaving the view empty.
		smallImage.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	public void setBigImage(int resId) {
		smallImage.setVisibility(View.GONE);
		bigImage.setVisibility(View.VISIBLE);
		bigImage.setImageResource(resId);
	}
	public void setBigImage(String path) {
		smallImage.setVisibility(View.GONE);
		bigImage.setVisibility(View.VISIBLE);
		bigImage.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	/**
	 * Both getters also switch visibility, so fetching a view is enough to make it the shown one.
	 */
	public ImageView getBigImage() {
		smallImage.setVisibility(View.GONE);
		bigImage.setVisibility(View.VISIBLE);
		return bigImage;
	}

	public ImageView getSmallImage() {
		bigImage.setVisibility(View.GONE);
		smallImage.setVisibility(View.VISIBLE);
		return smallImage;
	}


}
