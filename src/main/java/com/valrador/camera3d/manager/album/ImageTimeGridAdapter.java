/*
 * Fills a grid of square cells, one per ImageItem in the list given to setPara, finding each
 * item's thumbnail on the fly and showing it through the shared ImageLoader. When no usable
 * thumbnail file exists, showView starts one build task per item, records it in thumbList, and
 * keeps the tasks in two vectors so that pause() can cancel them all. A tap opens a preview or
 * editor screen. While the hosting ImageTimeAlbumActivity is in selection mode, a tap instead
 * toggles the item in the static selection groups held by BitmapUtil and reports the new total
 * through SelectedCallback. setPara must run before use, and it clears the callback.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;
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
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.manager.imageitem.StereoPreviewActivity;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ImageTimeGridAdapter extends BaseAdapter {

    private Context mContext;

    /** 要显示的ImageItem集合 **/
    private List<ImageItem> mList;

    /** ImageLoader对象 **/
    private ImageLoader mImageLoader;

    /** 窗口宽度 **/
    private int mWindowWidth;

    /**
     * Called after every selection toggle with BitmapUtil.timeImageItemSelectCount, a static
     * counter, so the total also includes selections made through other adapter instances.
     */
    public interface SelectedCallback {
        public void onListen(int selectCount);
    }

    /**
     * Key of the selection group that items tapped in this grid join; it is compared with equals
     * against each group's albumTime.
     */
    private String mAlbumTime;

    private DisplayImageOptions mOptions;

    private SelectedCallback mCallback;
    /**
     * Chooses both the thumbnail source (the Storage 3D thumbnail path instead of the media store
     * lookup) and the preview screen opened on tap.
     */
    private boolean mIs3Dfile;
    /**
     * mTotalList is the full list handed to preview screens, and mStartIndex is the position where
     * mList begins inside it.
     */
    private List<ImageItem> mTotalList;
    private int mStartIndex;
    private boolean mFirstShow;

    /**
     * Holds the items whose thumbnail build task has already been started. Only the presence of a
     * key matters, because the value is never read beyond a null check. pause() clears it so that
     * builds can start again.
     */
    HashMap<ImageItem, String> thumbList = new HashMap<ImageItem, String>();

    /**
     * 设置参数
     * 
     * @param context
     * @param data
     *            要显示的ImageItem集合
     * @param albumTime
     *            相册时间
     * @param is3Dfile
     *            是否为3D文件
     * @param totalData
     *            全部ImageItem集合
     * @param startIndex
     *            data在totalData中的起始位置
     * @param first
     * @param options
     *            ImageLoader显示参数
     */
    public void setPara(Context context, List<ImageItem> data, String albumTime, boolean is3Dfile, List<ImageItem> totalData, int startIndex, boolean first, DisplayImageOptions options) {
        mContext = context;
        mList = data;
        // The cell size is derived from this width in showView, so the width is read only here and
        // is refreshed only when setPara runs again.
        mWindowWidth = DeviceUtil.getScreenWidth(mContext);
        mImageLoader = ImageLoader.getInstance();
        mIs3Dfile = is3Dfile;
        // Any callback set earlier is dropped here, so setSelectedCallback has to be called after
        // each setPara.
        mCallback = null;
        mTotalList = totalData;
        mStartIndex = startIndex;
        mAlbumTime = albumTime;
        mFirstShow = first;
        mOptions = options;
    }

    @Override
    public int getCount() {
        // With no list set yet, the grid shows zero cells instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    public void setSelectedCallback(SelectedCallback selectedCallback) {
        mCallback = selectedCallback;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showView(position, convertView, mList);
    }

    /**
     * Name of the calling screen. "SpecialEffect" or "PhotoBeauty" routes taps to an editor
     * instead of a preview.
     */
    private String mStartFromActivity;

    public void setStartActivity(String activityName) {
        mStartFromActivity = activityName;
    }

    /**
     * Cancels every pending task in both vectors and clears thumbList, so the next bind of an item
     * that still lacks a thumbnail starts a fresh task.
     */
    public void pause() {
        Iterator<BuildVideoThumbNailTask> iterator = mVideoTaskList.iterator();
        while (iterator.hasNext()) {
            BuildVideoThumbNailTask task = iterator.next();
            task.cancel(true);
        }
        mVideoTaskList.clear();
        Iterator<BuildImageThumbNailTask> itr = mImageTaskList.iterator();
        while (itr.hasNext()) {
            BuildImageThumbNailTask task = itr.next();
            task.cancel(true);
        }
        mImageTaskList.clear();
        thumbList.clear();
    }

    /**
     * Only an ImageTimeAlbumActivity host can put the grid in selection mode. With any other
     * context, taps always open a screen.
     */
    private boolean isSelectedMode() {
        boolean isSelected = false;
        if (mContext instanceof ImageTimeAlbumActivity) {
            isSelected = ((ImageTimeAlbumActivity) mContext).isSelectedMode();
        }
        return isSelected;
    }

    /**
     * Each task receives one of these vectors through setTaskVector, and pause() walks both
     * vectors to cancel outstanding work.
     */
    private Vector<BuildVideoThumbNailTask> mVideoTaskList = new Vector<BuildVideoThumbNailTask>();
    private Vector<BuildImageThumbNailTask> mImageTaskList = new Vector<BuildImageThumbNailTask>();

    /**
     * 加载图片
     */
    private View showView(int position, View convertView, List<ImageItem> list) {

        ImageItem item = list.get(position);

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.gallery_time_grid_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.grid_image_item);
            holder.videoIc = (ImageView) convertView.findViewById(R.id.iv_video_paly);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.loading);
            holder.layout = (FrameLayout) convertView.findViewById(R.id.time_grid_layout);
            // Each cell is a square a quarter of the screen width wide. For a 1080 px screen, 1080
            // >> 2 gives 270 x 270 px, so four cells fit per row.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWindowWidth >> 2, mWindowWidth >> 2);
            convertView.setLayoutParams(lp);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may still carry the rotation of the previous image, so the rotation is
        // reset before this item sets its own.
        holder.iv.setRotation(0);
        String path;
        boolean isVideo = false;

        if (item != null) {

            path = item.mImagePath;
            isVideo = item.mIsVideo;
            // First resolves a cached thumbnail path. Videos and non-3D images look up their media
            // id once, keep it in mImageId, and then ask for the system thumbnail path. 3D files
            // take the path that Storage derives from the image path.
            if (item.mThumbnailPath == null) {
                if (item.mIsVideo) {
                    if (item.mImageId == null) {
                        item.mImageId = BitmapUtil.getVideoMediaId(mContext, item.mImagePath);
                    }
                    item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(mContext, item.mImageId);
                } else if (!mIs3Dfile) {
                    if (item.mImageId == null) {
                        item.mImageId = BitmapUtil.getImageMediaId(mContext, item.mImagePath);
                    }
                    item.mThumbnailPath = BitmapUtil.getImageThumbnailPath(mContext, item.mImageId);
                } else {
                    item.mThumbnailPath = Storage.get3DPicThumbnailPath(item.mImagePath);
                }
            }

            // With still no thumbnail path, a build task is started, at most once per item until
            // pause() clears thumbList.
            if (item.mThumbnailPath == null) {//未找到，需要调用系统生成缩略图，数量多时比较耗时
                if (isVideo) {
                    String value = thumbList.get(item);
                    if (value == null) {
                        // Marks the build as started, so later binds of this item from scrolling
                        // or recycling do not launch a second task.
                        thumbList.put(item, "aaa");

                        holder.iv.setImageResource(R.drawable.blank_2d);
                        if (item.mImageId == null) {
                            item.mImageId = BitmapUtil.getVideoMediaId(mContext, item.mImagePath);
                        }
                        // The task is handed this cell's image, progress bar and play icon through
                        // setView.
                        BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(mContext, item.mImageId, this);
                        task.setTaskVector(mVideoTaskList);
                        task.setView(holder.iv, holder.bar, holder.videoIc);
                        task.execute();
                    }

                    // On every bind, not only the first, the cell shows a micro-size frame that
                    // ThumbnailUtils extracts synchronously from the video file.
                    holder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mImagePath, Thumbnails.MICRO_KIND));
                    holder.videoIc.setVisibility(View.VISIBLE);
                } else {
                    final ViewHolder holderTmp = holder;
                    String value = thumbList.get(item);
                    if (value == null) {
                        thumbList.put(item, "aaa");
                        // Non-3D images pass their media-store id with the flag false. 3D files
                        // pass true and mImageId as it stands.
                        if (!mIs3Dfile) {
                            if (item.mImageId == null) {
                                item.mImageId = BitmapUtil.getImageMediaId(mContext, item.mImagePath);
                            }
                            BuildImageThumbNailTask task = new BuildImageThumbNailTask(mContext, holderTmp.iv, item.mImagePath, this, item.mImageId, false);
                            task.setTaskVector(mImageTaskList);
                            task.execute();
                        } else {
                            BuildImageThumbNailTask task = new BuildImageThumbNailTask(mContext, holderTmp.iv, item.mImagePath, this, item.mImageId, true);
                            task.setTaskVector(mImageTaskList);
                            task.execute();
                        }

                        // While the task works, the full image is loaded from its file path
                        // through ImageLoader with the caller's display options.
                        mImageLoader.displayImage("file://" + item.mImagePath,holder.iv, mOptions);
                    } else {
                        mImageLoader.displayImage("file://" + item.mImagePath,holder.iv, mOptions);
                    }
                    holder.videoIc.setVisibility(View.GONE);
                }
            } else {
                // The path is known, but the file may be gone. A missing file is handled like a
                // missing path, except that for videos the old record is removed with
                // deleteVideoThumbnailPath before the rebuild.
                File file = new File(item.mThumbnailPath);
                if (!file.exists()) {
                    if (item.mIsVideo) {
                        String value = thumbList.get(item);
                        if (value == null) {
                            thumbList.put(item, "aaa");

                            holder.iv.setImageResource(R.drawable.blank_2d);
                            if (item.mImageId == null) {
                                item.mImageId = BitmapUtil.getVideoMediaId(mContext, item.mImagePath);
                            }
                            BitmapUtil.deleteVideoThumbnailPath(mContext, item.mImageId);
                            BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(mContext, item.mImageId, this);
                            task.setTaskVector(mVideoTaskList);
                            task.setView(holder.iv, holder.bar, holder.videoIc);
                            task.execute();

                        }
                        holder.iv.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mImagePath, Thumbnails.MICRO_KIND));
                        holder.videoIc.setVisibility(View.VISIBLE);
                    } else {
                        final ViewHolder holderTmp = holder;
                        String value = thumbList.get(item);
                        if (value == null) {
                            thumbList.put(item, "aaa");
                            if (!mIs3Dfile) {
                                if (item.mImageId == null) {
                                    item.mImageId = BitmapUtil.getImageMediaId(mContext, item.mImagePath);
                                }
                                BuildImageThumbNailTask task = new BuildImageThumbNailTask(mContext, holderTmp.iv, item.mImagePath, this, item.mImageId, false);
                                task.setTaskVector(mImageTaskList);
                                task.execute();
                            } else {
                                // For 3D files the thumbnail path is recomputed from Storage
                                // before the rebuild starts.
                                item.mThumbnailPath = Storage.get3DPicThumbnailPath(item.mImagePath);
                                BuildImageThumbNailTask task = new BuildImageThumbNailTask(mContext, holderTmp.iv, item.mImagePath, this, item.mImageId, true);
                                task.setTaskVector(mImageTaskList);
                                task.execute();
                            }

                            mImageLoader.displayImage("file://" + item.mImagePath,holder.iv, mOptions);
                        } else {
                            mImageLoader.displayImage("file://" + item.mImagePath,holder.iv, mOptions);
                        }
                        holder.videoIc.setVisibility(View.GONE);
                    }
                } else {
                    // The thumbnail file exists, so the loading bar is hidden and the thumbnail is
                    // shown. Still images are rotated by the orientation read from the original
                    // image path.
                    holder.bar.setVisibility(View.GONE);
                    if (item.mIsVideo) {
                        holder.videoIc.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv.setRotation(BitmapUtil.getOrientation(path));
                        holder.videoIc.setVisibility(View.GONE);
                    }
                    mImageLoader.displayImage("file://" + item.mThumbnailPath,holder.iv, mOptions);
                }
            }
        } else {
            // A null item gets a blank placeholder and no play icon.
            holder.iv.setImageResource(R.drawable.blank_2d);
            holder.videoIc.setVisibility(View.GONE);
        }

        // The border is set from mIsSelected on every bind, because a recycled cell would
        // otherwise keep the previous item's border.
        if (item != null && item.mIsSelected) {
            holder.layout.setBackgroundResource(R.drawable.shape_galley_imageview);
        } else {
            holder.layout.setBackgroundResource(R.drawable.shape_blank);
        }

        if (item != null && item.mIsSelected) {

        }
        // 设置点击监听：非选择模式打开预览，选择模式切换选中状态
        setSelectedModeOnClickListener(position, holder, list, mTotalList);

        return convertView;
    }

    /**
     * A new listener replaces the old one on every bind, so the captured position always matches
     * the item now in the cell.
     */
    private void setSelectedModeOnClickListener(final int position, final ViewHolder holder, final List<ImageItem> list, final List<ImageItem> totalList) {
        final ImageItem item = list.get(position);

        final List<ImageItem> dataList = list;
        final List<ImageItem> allDataList = totalList;

        final ViewHolder holderView = holder;
        holderView.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection mode is checked at tap time, so switching modes takes effect without a
                // rebind.
                if (!isSelectedMode()) {
                    // A caller name of "SpecialEffect" or "PhotoBeauty" takes precedence over the
                    // 3D flag. DynamicPhotosActivity reads a String[] of paths, PhotoEditorActivity one path.
                    if (mStartFromActivity != null && (mStartFromActivity.equals("SpecialEffect") || mStartFromActivity.equals("PhotoBeauty"))) {
                        Intent intent = null;
                        if (mStartFromActivity.equals("SpecialEffect")) {
                            intent = new Intent(mContext, DynamicPhotosActivity.class);
                        } else if (mStartFromActivity.equals("PhotoBeauty")) {
                            intent = new Intent(mContext, PhotoEditorActivity.class);
                        }
                        if (mStartFromActivity.equals("SpecialEffect")) {
                            intent.putExtra("PIC_PATH", new String[] { item.mImagePath });
                        } else {
                            intent.putExtra("PIC_PATH", item.mImagePath);
                        }
                        mContext.startActivity(intent);
                    } else if(mIs3Dfile) {
                        Intent intent = null;
                        // Phones that Cam3dApp reports as 3D get StereoPreviewActivity and others
                        // get StereoPreview2Activity. Both receive the full list and an absolute
                        // position.
                        if (Cam3dApp.getInstance().is3DPhone()) {
                            intent = new Intent(mContext, StereoPreviewActivity.class);
                        } else {
                            intent = new Intent(mContext, StereoPreview2Activity.class);
                        }

                        intent.putExtra("imagelist", (Serializable) allDataList);
                        // position counts within mList, so mStartIndex shifts it into mTotalList.
                        // For a grid starting at 12, tapping position 3 opens item 15.
                        intent.putExtra("position", mStartIndex + position);
                        mContext.startActivity(intent);

                    } else {
                        // Plain images also tell the preview that it came from an album and
                        // whether this item is currently selected.
                        Intent intent = new Intent(mContext, PreViewActivity.class);
                        intent.putExtra("imagelist", (Serializable) allDataList);
                        intent.putExtra("position", mStartIndex + position);
                        intent.putExtra("album", true);
                        intent.putExtra("selected", item.mIsSelected);
                        mContext.startActivity(intent);
                    }
                } else {
                    initChooseState(position, holderView, dataList);
                }
            }
        });
    }

    /**
     * Flips mIsSelected, keeps BitmapUtil.selectTimeAblumList and timeImageItemSelectCount in step
     * with it, and repaints the border directly without waiting for a rebind.
     */
    private void initChooseState(int position, ViewHolder holder, List<ImageItem> list) {
        ImageItem item = list.get(position);

        item.mIsSelected = !item.mIsSelected;
        if (item.mIsSelected) {
            holder.layout.setBackgroundResource(R.drawable.shape_galley_imageview);
            boolean hasfound = false;
            // A selected item joins the first group whose albumTime equals mAlbumTime. If no group
            // matches, a new one is created holding just this item.
            for (ImageTimeAlbum time : BitmapUtil.selectTimeAblumList) {
                if (time.albumTime.equals(mAlbumTime)) {
                    hasfound = true;
                    time.imageList.add(item);
                    break;
                }
            }
            if (!hasfound) {
                ImageTimeAlbum album = new ImageTimeAlbum();
                album.albumTime = mAlbumTime;
                album.imageList = new ArrayList<ImageItem>();
                album.imageList.add(item);
                BitmapUtil.selectTimeAblumList.add(album);
            }
            BitmapUtil.timeImageItemSelectCount++;
            if (mCallback != null) {
                mCallback.onListen(BitmapUtil.timeImageItemSelectCount);
            }
        } else {
            if (!item.mIsSelected) {
                holder.layout.setBackgroundResource(R.drawable.shape_blank);
                // Removal matches by image path rather than by object and takes out the first
                // match in each group.
                Iterator<ImageTimeAlbum> ablumIt = BitmapUtil.selectTimeAblumList.iterator();
                while (ablumIt.hasNext()) {
                    ImageTimeAlbum eachAlbum = ablumIt.next();
                    Iterator<ImageItem> itemit = eachAlbum.imageList.iterator();
                    while (itemit.hasNext()) {
                        if (itemit.next().mImagePath.equals(item.mImagePath)) {
                            itemit.remove();
                            break;
                        }
                    }
                }
                // A second pass drops any group left empty, so the list holds only groups with at
                // least one selected item.
                ablumIt = BitmapUtil.selectTimeAblumList.iterator();
                while (ablumIt.hasNext()) {
                    ImageTimeAlbum eachAlbum = ablumIt.next();
                    if (eachAlbum.imageList.size() == 0) {
                        ablumIt.remove();
                    }
                }
                // The count moves by one per toggle, and the callback receives the new value.
                BitmapUtil.timeImageItemSelectCount--;
                if (mCallback != null) {
                    mCallback.onListen(BitmapUtil.timeImageItemSelectCount);
                }
            }
        }
    }

    /**
     * Holds a cell's child views and is stored as the cell's tag, so recycled cells skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView iv;
        FrameLayout layout;
        ProgressBar bar;
        ImageView videoIc;
    }
}
