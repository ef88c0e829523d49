/*
 * An adapter that builds the rows of an album list, with one row per 2D album and, depending on
 * START_TYPE, one extra stereo (3D) row placed first or shown alone. Each row shows the first item
 * of its album. The adapter first looks for an existing thumbnail path and shows that file through
 * the shared ImageLoader. If no thumbnail is usable, it starts a background thumbnail task once
 * per item, tracked in thumbList, and meanwhile shows the full image or a video micro-thumbnail
 * built on the calling thread. When the host is an ImageAlbumActivity in selected mode, rows show
 * a selection circle instead of an arrow.
 */
package com.valrador.camera3d.manager.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.XLog;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ImageAlbumAdapter extends BaseAdapter {
    XLog log = new XLog(ImageAlbumAdapter.class);


    /**
     * The 2D albums. This must be non-null in every mode, because getCount calls size() on it
     * before it looks at mType.
     */
    private List<ImageAlbum> imageList;

    /**
     * The stereo albums, set through refresh3Dfile. Only the first item of the first album is ever
     * displayed. A null or empty list shows the blank 3D image with a count of "0".
     */
    private List<ImageAlbum> stereoAlbumList;
    
    private Activity activity;

    private MergedProvider provider;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;

    /**
     * Chooses how getCount and getView map list positions onto the stereo row and onto imageList.
     */
    private START_TYPE mType;

    private ImageLoadingListener mListener;

    /**
     * Passed to each video thumbnail task through setTaskVector. pause cancels whatever this
     * vector holds and then empties it.
     */
    private Vector<BuildVideoThumbNailTask> mTaskList = new Vector<BuildVideoThumbNailTask>();

    /**
     * Passed to each image thumbnail task through setTaskVector. pause does not touch this vector.
     */
    private Vector<BuildImageThumbNailTask> mImageTaskList = new Vector<BuildImageThumbNailTask>();

    // items whose thumbnail task has already been started
    HashMap<ImageItem,String> thumbList = new HashMap<ImageItem,String>();

    /**
     * Keeps references to the activity and the album list, and sets up the display options shared
     * by every ImageLoader call in this adapter.
     */
    public ImageAlbumAdapter(Activity act, List<ImageAlbum> list, START_TYPE type) {
        this.activity = act;
        this.imageList = list;
        this.mType = type;
        this.provider = new MergedProvider(act);
        mImageLoader = ImageLoader.getInstance();

        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached in memory only and decoded as RGB_565, which uses 2 bytes per pixel
        // instead of the 4 of ARGB_8888. considerExifParams lets the loader use the file's EXIF
        // data when decoding.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.default_game_image)
                .showImageForEmptyUri(R.drawable.default_game_image)
                .showImageOnFail(R.drawable.default_game_image).cacheInMemory(true)
                .cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged; the caller must
     * trigger a redraw.
     */
    public void refersh(List<ImageAlbum> s) {
        this.imageList = s;
    }

    /**
     * Replaces the stereo album list, which is read on the next bind of the stereo row. It does
     * not notify observers.
     */
    public void refresh3Dfile(List<ImageAlbum> s) {
        this.stereoAlbumList = s;
    }

    public List<ImageAlbum> get3DAlbum() {
        return this.stereoAlbumList;
    }

    /**
     * cancel(true) allows running video tasks to be interrupted. Their items stay marked in
     * thumbList, so later binds of those items do not start a new task.
     */
    public void pause() {
        for (BuildVideoThumbNailTask task : mTaskList) {
            task.cancel(true);
        }
        mTaskList.clear();
    }

	/**
	 * Example with 5 albums: START_2D gives 5, START_3D_AND_2D gives 6 (the stereo row plus 5),
	 * and START_3D gives 1. The size check leaves count at 0 for an empty list, which equals
	 * size() anyway.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(imageList.size() != 0){
			count = imageList.size();
		}
		if(mType == START_TYPE.START_2D)
		{
			return count;
		}
		else if(mType == START_TYPE.START_3D_AND_2D)
		{
			return count + 1;
		}
		else if(mType == START_TYPE.START_3D)
		{
			return 1;
		}
		return 0;
	}

    /**
     * Returns the position as a boxed Integer, not the album, so callers must index imageList
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * In START_3D_AND_2D, position 0 is the stereo row and album rows are shifted by one. For
     * example, position 3 shows imageList index 2. The stereo row is never built from convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(mType == START_TYPE.START_2D){
    		return show2Dview(position, convertView);
    	}else if(mType == START_TYPE.START_3D_AND_2D){
    		if(position == 0){
    			return showStereoView();
    		}else{
    			return show2Dview(position - 1, convertView);
    		}
    	}else if(mType == START_TYPE.START_3D){
    		return showStereoView();
    	}
    	return null;
    }

    /**
     * Shows the stereo album's first item, its count and the play icon. It resolves the thumbnail
     * path first, then picks between showing an existing file, rebuilding a missing one, and using
     * a temporary image while a task runs.
     */
    public void showStereoAlbumImage(ImageView stereoIv,TextView stereoCount, ImageView videoPlay, ProgressBar bar){
   
    	if(stereoAlbumList == null || stereoAlbumList.size() == 0) {
    		stereoIv.setImageResource(R.drawable.blank_3d);
    		stereoCount.setText("0");
    		videoPlay.setVisibility(View.GONE);
    		return;
    	}
    	
        // Assumes the first stereo album holds at least one item; an empty imageList here would
        // throw.
        ImageItem temp = stereoAlbumList.get(0).imageList.get(0) ;
        
        stereoCount.setText(stereoAlbumList.get(0).count+"");
        
        // The path is stored on the item, so the lookup runs once per item. Pictures take a path
        // derived from the image path. Videos first resolve and store the media id, then ask
        // BitmapUtil for the path.
        if (temp.mThumbnailPath == null) {
            if (!temp.mIsVideo) {
                temp.mThumbnailPath = Storage.get3DPicThumbnailPath(temp.mImagePath);
            } else {
                if (temp.mImageId == null) {
                	temp.mImageId = BitmapUtil
                            .getVideoMediaId(activity, temp.mImagePath);
                }
                temp.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(activity,
                		temp.mImageId);
            }
        }
        // No thumbnail is known, so a task is started once per item. The thumbList check still
        // lets every bind show a temporary image.
        if (temp.mThumbnailPath == null) {

            if (temp.mIsVideo) {
            	String path = thumbList.get(temp);
            	if(path == null){
            		thumbList.put(temp, "aaa");
            		videoPlay.setVisibility(View.VISIBLE);
            		BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(activity,
            				temp.mImageId, this);
            		task.setTaskVector(mTaskList);
            		task.setView(stereoIv, bar, videoPlay);
            		task.execute();
            	}
                // Built synchronously on every bind in this branch, even after the task has
                // started. A null result clears the image view.
                Bitmap videomap = ThumbnailUtils.createVideoThumbnail(temp.mImagePath,
                        Thumbnails.MICRO_KIND);
                stereoIv.setImageBitmap(videomap);
                
                videoPlay.setVisibility(View.VISIBLE);
            } else // is picture
            {
            	String path = thumbList.get(temp);
            	if(path == null){
            		thumbList.put(temp, "aaa");
            		BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity,
            				stereoIv, temp.mImagePath, this, temp.mImageId, true);
            		task.setTaskVector(mImageTaskList);
            		task.execute();
            		mImageLoader.displayImage("file://"+temp.mImagePath, stereoIv, mOptions);
            	}else{
            		mImageLoader.displayImage("file://"+temp.mImagePath, stereoIv, mOptions);
            	}
                videoPlay.setVisibility(View.GONE);
            }
            
        } else { // has thumbnail path
        	
            // A recorded path whose file no longer exists is treated like a missing thumbnail and
            // rebuilt.
            File file = new File(temp.mThumbnailPath);
            if (!file.exists()) {

                if (temp.mIsVideo) {
                	String path = thumbList.get(temp);
                	if(path == null){
                		thumbList.put(temp, "aaa");
                		videoPlay.setVisibility(View.VISIBLE);
                		BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(activity,
                				temp.mImageId, this);
                		task.setTaskVector(mTaskList);
                		task.setView(stereoIv, bar, videoPlay);
                		task.execute();
                	}
                    Bitmap videomap = ThumbnailUtils.createVideoThumbnail(temp.mImagePath,
                            Thumbnails.MICRO_KIND);
                    stereoIv.setImageBitmap(videomap);
                    
                    videoPlay.setVisibility(View.VISIBLE);
                    stereoIv.invalidate();
                } else {
                	String path = thumbList.get(temp);
                	if(path == null){
                		thumbList.put(temp, "aaa");
                		BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity,
                				stereoIv, temp.mImagePath, this, temp.mImageId, true);
                		task.setTaskVector(mImageTaskList);
                		task.execute();
                	}
                	videoPlay.setVisibility(View.GONE);
                }
            } else {
				mImageLoader.displayImage("file://"+temp.mThumbnailPath, stereoIv, mOptions);
            }
            
			// Overrides whatever the branches above set, so the play icon always matches mIsVideo
			// once a thumbnail path is known.
			if (temp.mIsVideo) {
				videoPlay.setVisibility(View.VISIBLE);
			} else {
				videoPlay.setVisibility(View.GONE);
			}
        }
    }
    
    /**
     * Holds the view lookups of one 2D row. It is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        private TextView name;

        private TextView count;

        private ImageView iv;

        private ProgressBar bar;

        private ImageView videoIc;
        
        private LinearLayout rdly;
        
        ImageView rd;
        
        private ImageView arrow;
    }

    /**
     * Inflates a new stereo row on each call, so stereo rows are never recycled and carry no
     * ViewHolder tag.
     */
    private View showStereoView(){
    	View convertView = View.inflate(activity, R.layout.gallery_list_stereo_album_item, null);
    	
    	TextView stereoCount = (TextView) convertView.findViewById(R.id.tv_image_stereo_count);
    	ImageView stereoIv = (ImageView) convertView.findViewById(R.id.iv_image_stereo_album);
        ImageView videoPlay = (ImageView) convertView.findViewById(R.id.iv_video_paly);
        ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.loading);
        ImageView img = (ImageView) convertView.findViewById(R.id.album_rt);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
        LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.album_rt_ly);
        
        // The stereo album counts as selected when the activity's selected album id is "__3D__".
        // Hosts that are not ImageAlbumActivity leave the layout's default visibility.
        if (activity instanceof ImageAlbumActivity) {
        	if (((ImageAlbumActivity) activity).isSelectedMode()) {
        		ly.setVisibility(View.VISIBLE);
        		arrow.setVisibility(View.GONE);
    			if (((ImageAlbumActivity) activity).getSelectedAlbumID() != null
    					&& ((ImageAlbumActivity) activity).getSelectedAlbumID().equals(
    							"__3D__")) {
    				img.setImageResource(R.drawable.icon_circle_slelected);
    			} else {
    				img.setImageResource(R.drawable.icon_circle_empty);
    			}
    		}else{
    			ly.setVisibility(View.GONE);
    			arrow.setVisibility(View.VISIBLE);
    		}
        }
    	showStereoAlbumImage(stereoIv,stereoCount, videoPlay, bar);
    	return convertView;
    }

    
    /**
     * Binds the album at this index of imageList, which getView has already shifted past the
     * stereo row when needed.
     */
    private View show2Dview(int position, View convertView){
        ImageAlbum item = imageList.get(position);
        ViewHolder holder = null;
        // A convertView without a tag, such as a stereo row, is not reused; a fresh 2D row is
        // inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.gallery_list_album_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_image_album);
            holder.videoIc = (ImageView) convertView.findViewById(R.id.iv_video_paly);
            holder.name = (TextView) convertView.findViewById(R.id.tv_bucket_name);
            holder.count = (TextView) convertView.findViewById(R.id.tv_image_count);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.loading);
            holder.rd = (ImageView) convertView.findViewById(R.id.album_rt);
            holder.rdly = (LinearLayout) convertView.findViewById(R.id.album_rt_ly);
            holder.arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Clears any rotation left by a previous bind of this recycled row, because only one
        // branch below sets rotation.
        holder.iv.setRotation(0);
        if (item.imageList != null && item.imageList.size() > 0) {
            holder.count.setText(String.valueOf(item.count));
            holder.name.setText(item.albumName);
        	if (activity instanceof ImageAlbumActivity) {
        		if (((ImageAlbumActivity) activity).isSelectedMode()) {
        			holder.rdly.setVisibility(View.VISIBLE);
        			// With a null selected id, every album shows the empty circle. Otherwise the
        			// album whose alumID matches shows the selected one.
        			if (((ImageAlbumActivity) activity).getSelectedAlbumID() != null
        					&& item.alumID.equals(((ImageAlbumActivity) activity).getSelectedAlbumID())) {
        				holder.rd.setImageResource(R.drawable.icon_circle_slelected);
        			} else {
        				holder.rd.setImageResource(R.drawable.icon_circle_empty);
        			}
        			holder.arrow.setVisibility(View.GONE);
        		} else {
        			holder.rdly.setVisibility(View.GONE);
        			holder.arrow.setVisibility(View.VISIBLE);
        		}
        	}

            String sourcePath = item.imageList.get(0).mImagePath;
            boolean isVideo = item.imageList.get(0).mIsVideo;
            int Orientation = 0;
            ImageItem temp = item.imageList.get(0);
            
            // Both kinds look up the thumbnail path by media id. At this point a picture's
            // mImageId may still be null, since it is resolved only further down.
            if (item.imageList.get(0).mThumbnailPath == null) {
                if (isVideo) {
                    item.imageList.get(0).mThumbnailPath = BitmapUtil.getVideoThumbnailPath(activity,
                            temp.mImageId);
                } else {
                    item.imageList.get(0).mThumbnailPath = BitmapUtil.getImageThumbnailPath(activity,
                            temp.mImageId);
                }
            }
            if (item.imageList.get(0).mThumbnailPath == null) {

                if (isVideo) {
                	String path = thumbList.get(temp);
                	if(path == null){
                		thumbList.put(temp, "aaa");
                		// The blank placeholder is set only when the task is first started; on
                		// this first bind it is overwritten just below by the micro-thumbnail.
                		holder.iv.setImageResource(R.drawable.blank_2d);
                		BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(activity,
                				temp.mImageId, this);
                		task.setTaskVector(mTaskList);
                		task.setView(holder.iv, holder.bar, holder.videoIc);
                		task.execute();
                	}
                    Bitmap videomap = ThumbnailUtils.createVideoThumbnail(sourcePath,
                            Thumbnails.MICRO_KIND);
                    holder.iv.setImageBitmap(videomap);
                    holder.videoIc.setVisibility(View.VISIBLE);
                } else // is picture
                {
                	String path = thumbList.get(temp);
                	if(path == null){
                		thumbList.put(temp, "aaa");
                		// The media id is resolved before the task is built so the task receives
                		// it. It is stored on the item for later binds.
                		if (temp.mImageId == null) {
                			temp.mImageId = BitmapUtil
                                    .getImageMediaId(activity, temp.mImagePath);
                        }
                		
                		BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity,
                				holder.iv, temp.mImagePath, this, temp.mImageId, false);
                		task.setTaskVector(mImageTaskList);
                		task.execute();
                		mImageLoader.displayImage("file://"+sourcePath, holder.iv, mOptions);
                	}else{
                		mImageLoader.displayImage("file://"+sourcePath, holder.iv, mOptions);
                	}
                	holder.videoIc.setVisibility(View.GONE);
                }
                
            } else { // has thumbnail path
            	
                // A known thumbnail path whose file is gone leads to a rebuild instead of a broken
                // display.
                File file = new File(item.imageList.get(0).mThumbnailPath);
                if (!file.exists()) {

                    if (item.imageList.get(0).mIsVideo) {
                    	String path = thumbList.get(temp);
                    	if(path == null){
                    		thumbList.put(temp, "aaa");
                    		holder.bar.setVisibility(View.VISIBLE);
                    		holder.iv.setImageResource(R.drawable.blank_2d);
                    		// Removes the stale thumbnail record before the new video task is
                    		// started.
                    		BitmapUtil.deleteVideoThumbnailPath(activity, temp.mImageId);
                    		BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(activity,
                    				temp.mImageId, this);
                    		task.setTaskVector(mTaskList);
                    		task.setView(holder.iv, holder.bar, holder.videoIc);
                    		task.execute();
                    	}
                        Bitmap videomap = ThumbnailUtils.createVideoThumbnail(sourcePath,
                                Thumbnails.MICRO_KIND);
                        holder.iv.setImageBitmap(videomap);
                        holder.videoIc.setVisibility(View.VISIBLE);
                    } else {
                    	String path = thumbList.get(temp);
                    	if(path == null){
                    		thumbList.put(temp, "aaa");
                    		if (temp.mImageId == null) {
                    			temp.mImageId = BitmapUtil.getImageMediaId(activity,
                    					temp.mImagePath);
                    		}
                    		BuildImageThumbNailTask task = new BuildImageThumbNailTask(activity,
                    				holder.iv, temp.mImagePath, this, temp.mImageId, false);
                    		task.setTaskVector(mImageTaskList);
                    		task.execute();
                    		
                    		mImageLoader.displayImage("file://"+sourcePath, holder.iv, mOptions);
                    	}else{
                    		mImageLoader.displayImage("file://"+sourcePath, holder.iv, mOptions);
                    	}

                        holder.videoIc.setVisibility(View.GONE);
                    }
                } else {
                	// The thumbnail file exists, so no task is needed. The progress bar is hidden
                	// and the file is shown directly.
                	holder.bar.setVisibility(View.GONE);
                    if (item.imageList.get(0).mIsVideo) {
                        holder.videoIc.setVisibility(View.VISIBLE);
                    } else {
                    	// Rotation is applied to the view only in this branch, where an image's
                    	// existing thumbnail file is shown; a recycled cell starts unrotated.
                    	Orientation = BitmapUtil.getOrientation(sourcePath);
                        holder.iv.setRotation(Orientation);
                        holder.videoIc.setVisibility(View.GONE);
                    }
                    mImageLoader.displayImage("file://"+item.imageList.get(0).mThumbnailPath, holder.iv, mOptions);
                }
            }
        } else // album is empty
        {
            // Only the image and the play icon are reset. Name, count and the selection views keep
            // whatever a recycled row last showed.
            holder.iv.setImageResource(R.drawable.blank_2d);
            holder.videoIc.setVisibility(View.GONE);
        }
    	return convertView;
    }
    
    /**
     * Toggles the play icon once an image has loaded. The icon is shown for videos and hidden for
     * pictures, and nothing is done when videoIc is null.
     */
    public static class LoadingListener implements ImageLoadingListener {

        private final ProgressBar bar;

        private final ImageView videoIc;

        private boolean isVideo;

        private Context context;

        public LoadingListener(Context context, ProgressBar bar, ImageView videoIc, boolean isVideo) {
            this.bar = bar;
            this.videoIc = videoIc;
            this.isVideo = isVideo;
            this.context = context;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failures are only logged; the icon and the bar are left as they are.
            Log.d("ImageLoader", "onLoadingFailed imageUri is" + imageUri);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
           
            if (videoIc != null) {
                if (isVideo) {
                    videoIc.setVisibility(View.VISIBLE);
                } else {
                    videoIc.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            
        }
       
    }

    /**
     * START_2D lists only the albums, START_3D shows only the stereo row, and START_3D_AND_2D puts
     * the stereo row before the albums.
     */
    public enum START_TYPE{
        START_3D,START_2D,START_3D_AND_2D;
    }

}
