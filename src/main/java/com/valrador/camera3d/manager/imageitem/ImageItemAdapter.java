/*
 * Feeds a four-column grid of album images or videos, sizing each cell to a quarter of the screen
 * width and, on first display, reporting only as many cells as fit on one screen. For each item,
 * getView first resolves a thumbnail path, either from a media-store ID or, for 3D pictures, from
 * Storage. If that file exists it is shown; otherwise the adapter starts one
 * BuildImageThumbNailTask or BuildVideoThumbNailTask per item and shows the full image or a
 * decoded video frame meanwhile. The tasks are kept in vectors and marked in thumbList, so pause()
 * can cancel them and let them be rebuilt later. A click either toggles selection, updating
 * BitmapUtil's static counters and a TextCallback, or is routed by the start-activity string to an
 * editor, the ImageSelector or a previewer.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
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
import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.BuildImageThumbNailTask;
import com.valrador.camera3d.manager.album.BuildVideoThumbNailTask;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.camera3d.utils.XLog;
import com.valrador.camera3d.vrmode.VrGuideActivity;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Grid adapter for album images and videos; builds missing thumbnails in background tasks.
 */
public class ImageItemAdapter extends BaseAdapter {

    /**
     * use XLog to print logs in logcat
     */

    XLog log = new XLog(ImageItemAdapter.class);

    /**
     * When true, images are 3D pictures: their thumbnail paths come from Storage instead of the
     * media store, and plain clicks open a stereo preview.
     */
    private boolean mIs3Dfile;

    /**
     * Sent to the plain preview screen under the albume_name extra.
     */
    private String mAlbumName;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Items that already have a thumbnail task started. The value is only a non-null marker, so a
     * later getView for the same item skips starting another task until pause() clears the map.
     */
    HashMap<ImageItem, String> thumbList = new HashMap<ImageItem, String>();

    public void refreshScreen() {
    }

    /**
     * Only swaps the backing list; nothing here calls notifyDataSetChanged, so the caller has to
     * trigger the redraw.
     */
    public void refersh(List<ImageItem> l) {
        this.dataList = l;
    }

    /**
     * Number of cells that fit on one screen, computed in the constructor; getCount caps its
     * result at this while mFirstShow is true.
     */
    private int maxOnScreenItemMount;
    private boolean mFirstShow;

    /**
     * the AsyncTask list which can be canceled when album activity paused
     */
    private Vector<BuildVideoThumbNailTask> mVideoTaskList = new Vector<BuildVideoThumbNailTask>();
    private Vector<BuildImageThumbNailTask> mImageTaskList = new Vector<BuildImageThumbNailTask>();

    /**
     * stop AsyncTask when activity pause or finish by user
     */
    public void pause() {
        for (BuildVideoThumbNailTask element : mVideoTaskList) {
            element.cancel(true);
        }
        mVideoTaskList.clear();

        for (BuildImageThumbNailTask element : mImageTaskList) {
            element.cancel(true);
        }
        mImageTaskList.clear();
        // Clearing the markers together with the cancelled tasks lets those items get new tasks on
        // the next getView instead of being skipped.
        thumbList.clear();
    }

    private Activity ctx;

    private int mWindowWidth;
    private List<ImageItem> dataList;

    public ImageItemAdapter(Activity context, List<ImageItem> list, String album, boolean is3DFile,
            DisplayImageOptions option) {
        this.mImageLoader = ImageLoader.getInstance();
        this.mOptions = option;
        this.dataList = list;
        this.ctx = context;
        this.mIs3Dfile = is3DFile;
        this.mAlbumName = album;

        mWindowWidth = DeviceUtil.getScreenWidth(ctx);
        int windowHeight = DeviceUtil.getScreenHeight(ctx);
        // Example: a 1080x1920 screen gives itemW 270 and h1 = 1920 / 270 = 7 by integer division,
        // so the cap is 7 * 4 + 4 = 32 cells. That is the full rows plus one extra row to cover
        // the part-visible one.
        int itemW = mWindowWidth / 4;
        int h1 = windowHeight / itemW;
        maxOnScreenItemMount = h1 * 4 + 4;
        mFirstShow = true;
        mSelector = null;
    }

    @Override
    public int getCount() {
        // make sure not null
        int count = 0;
        if (dataList != null) {
            count = dataList.size();
        }
        // on first show only as many items as fit on screen are reported
        if (mFirstShow && (count > maxOnScreenItemMount)) {
            count = maxOnScreenItemMount;
        }
        return count;
    }

    /**
     * Callers pass false to lift the one-screen cap in getCount. Inside this adapter only the
     * constructor sets the flag, and it sets it to true.
     */
    public void setFirst(boolean isFirst) {
        mFirstShow = isFirst;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // New cells are inflated once and given square layout params of mWindowWidth >> 2, so a
        // 1080 px screen gives 270 px cells. Recycled cells reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.gallery_grid_image_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image_album);
            holder.selected = (FrameLayout) convertView.findViewById(R.id.item_grid_layout);
            holder.videoPlayIc = (ImageView) convertView.findViewById(R.id.iv_video_paly);
            holder.bar = (ProgressBar) convertView.findViewById(R.id.loading);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(mWindowWidth >> 2, mWindowWidth >> 2);
            convertView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItem item = dataList.get(position);
        // A recycled view may still carry the rotation of the image it showed before, so it is
        // reset before any branch sets a new one.
        holder.imageView.setRotation(0);

        // First pass: resolve a thumbnail path and store the media ID and path on the item, so
        // later binds skip the lookup. Videos and 2D images look up the media store by ID, while
        // 3D images derive the path from the image path.
        if (item.mThumbnailPath == null) {
            if (item.mIsVideo) {
                if (item.mImageId == null)
                    item.mImageId = BitmapUtil.getVideoMediaId(ctx, item.mImagePath);
                item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(ctx, item.mImageId);
            } else {
                if (!mIs3Dfile) {
                    if (item.mImageId == null)
                        item.mImageId = BitmapUtil.getImageMediaId(ctx, item.mImagePath);

                    item.mThumbnailPath = BitmapUtil.getImageThumbnailPath(ctx, item.mImageId);
                } else {
                    item.mThumbnailPath = Storage.get3DPicThumbnailPath(item.mImagePath);
                }
            }
        }

        if (item.mThumbnailPath == null) {
            // no thumbnail path exists
            // build it.
            if (item.mIsVideo) {
                // The marker check stops a cell that is scrolled back into view from launching a
                // second task for the same video. The task gets the cell's image, progress bar and
                // play icon so it can update them.
                String tem = thumbList.get(item);
                if (tem == null) {
                    thumbList.put(item, "aaa");

                    if (item.mImageId == null)
                        item.mImageId = BitmapUtil.getVideoMediaId(ctx, item.mImagePath);

                    BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(ctx, item.mImageId, this);
                    task.setTaskVector(mVideoTaskList);
                    task.setView(holder.imageView, holder.bar, holder.videoPlayIc);
                    task.execute();
                }
                // While the task runs, a micro-kind frame is decoded from the video file on this
                // thread so the cell is not empty.
                holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mImagePath,
                        MediaStore.Video.Thumbnails.MICRO_KIND));
                holder.videoPlayIc.setVisibility(View.VISIBLE);
            } else {
                String tem = thumbList.get(item);
                if (tem == null) {
                    thumbList.put(item, "aaa");
                    if (!mIs3Dfile) {
                        if (item.mImageId == null)
                            item.mImageId = BitmapUtil.getImageMediaId(ctx, item.mImagePath);

                        BuildImageThumbNailTask task = new BuildImageThumbNailTask(ctx, holder.imageView,
                                item.mImagePath, this, item.mImageId, false);
                        task.setTaskVector(mImageTaskList);
                        task.execute();
                    } else {
                        // For 3D pictures the task gets no ImageView and the true flag; the cell
                        // shows the full image through the loader below instead.
                        BuildImageThumbNailTask task = new BuildImageThumbNailTask(ctx, null, item.mImagePath, this,
                                item.mImageId, true);
                        task.setTaskVector(mImageTaskList);
                        task.execute();
                    }
                    // Whether or not a task was started here, the full-size file is shown through
                    // ImageLoader until a thumbnail path becomes available.
                    mImageLoader.displayImage("file://" + item.mImagePath, holder.imageView, mOptions);
                } else {
                    mImageLoader.displayImage("file://" + item.mImagePath, holder.imageView, mOptions);
                }
                holder.videoPlayIc.setVisibility(View.GONE);
            }
        } else {
            // thumbnail path exists
            // if path not exists, build thumbnail again
            File f = new File(item.mThumbnailPath);
            if (f.exists()) {
                // file exists
                if (item.mIsVideo) {
                    holder.videoPlayIc.setVisibility(View.VISIBLE);
                } else {
                    // Only image thumbnails are rotated by the source file's orientation from
                    // BitmapUtil; video thumbnails are shown unrotated.
                    holder.imageView.setRotation(BitmapUtil.getOrientation(item.mImagePath));
                    holder.videoPlayIc.setVisibility(View.GONE);
                }
                mImageLoader.displayImage("file://" + item.mThumbnailPath, holder.imageView, mOptions);
            } else {
                // file not exists
                if (item.mIsVideo) {
                    String tem = thumbList.get(item);
                    if (tem == null) {
                        thumbList.put(item, "aaa");

                        // The recorded thumbnail path points to a missing file. The cell shows a
                        // blank placeholder, the stale media-store thumbnail entry for this ID is
                        // deleted, and then the task rebuilds it.
                        holder.imageView.setImageResource(R.drawable.blank_2d);
                        if (item.mImageId == null) {
                            item.mImageId = BitmapUtil.getVideoMediaId(ctx, item.mImagePath);
                        }
                        BitmapUtil.deleteVideoThumbnailPath(ctx, item.mImageId);
                        BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(ctx, item.mImageId, this);
                        task.setTaskVector(mVideoTaskList);
                        task.setView(holder.imageView, holder.bar, holder.videoPlayIc);
                        task.execute();
                    }
                    holder.imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mImagePath,
                            MediaStore.Video.Thumbnails.MICRO_KIND));
                    holder.videoPlayIc.setVisibility(View.VISIBLE);
                } else {
                    String tem = thumbList.get(item);
                    if (tem == null) {
                        thumbList.put(item, "aaa");
                        if (!mIs3Dfile) {

                            if (item.mImageId == null) {
                                item.mImageId = BitmapUtil.getImageMediaId(ctx, item.mImagePath);
                            }

                            BuildImageThumbNailTask task = new BuildImageThumbNailTask(ctx, null, item.mImagePath, this,
                                    item.mImageId, false);
                            task.setTaskVector(mImageTaskList);
                            task.execute();
                        } else {
                            // The 3D thumbnail path is recomputed from the image path before the
                            // rebuild task starts.
                            item.mThumbnailPath = Storage.get3DPicThumbnailPath(item.mImagePath);

                            BuildImageThumbNailTask task = new BuildImageThumbNailTask(ctx, null, item.mImagePath, this,
                                    item.mImageId, true);
                            task.setTaskVector(mImageTaskList);
                            task.execute();
                        }
                        mImageLoader.displayImage("file://" + item.mImagePath, holder.imageView, mOptions);
                    } else {
                        mImageLoader.displayImage("file://" + item.mImagePath, holder.imageView, mOptions);
                    }

                    holder.videoPlayIc.setVisibility(View.GONE);
                }
            }
        }

        // color item
        if (item.mIsSelected) {
            holder.selected.setBackgroundResource(R.drawable.shape_galley_imageview);
        } else {
            holder.selected.setBackgroundResource(R.drawable.shape_blank);
        }

        // A new listener is attached on every bind so that it captures this position, item and
        // holder rather than those of the item the recycled cell showed before.
        holder.selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In selection mode a click only toggles the item. Otherwise mStartFromActivity
                // picks the target, and when no string matches, the choice falls to 3D or plain
                // preview.
                if (isSelectedMode()) {
                    initChooseState(position, item, holder);
                } else {
                    if ((mStartFromActivity != null)
                            && (mStartFromActivity.equals("SpecialEffect") || mStartFromActivity
                                    .equals("PhotoBeauty"))) {
                        // PhotoBeauty opens the photo editor with this image's path, while
                        // SpecialEffect hands the item to the selector strip.
                        if (mStartFromActivity.equals("PhotoBeauty")) {

                            Intent intent = new Intent(ctx, PhotoEditorActivity.class);
                            if (mStartFromActivity.equals("SpecialEffect")) {
                                intent = new Intent(ctx, DynamicPhotosActivity.class);
                            }
                            intent.putExtra("PIC_PATH", item.mImagePath);
                            ctx.startActivity(intent);
                        } else {
                            // interface for multi-selection special effect
                            if (mSelector != null) {
                                mSelector.addItem(item);
                            }
                        }

                    } else if (mStartFromActivity != null && mStartFromActivity.equals("movie_maker")) {
                        if (mSelector != null) {
                            mSelector.addItem(item);
                        }
                    } else if (mStartFromActivity != null && mStartFromActivity.equals("recommend_detail")) {
                        // Hands the picked path to the contribute screen and finishes this
                        // activity, so Back does not return to the grid.
                        Intent in = new Intent(ctx, ContributeActivity.class);
                        in.putExtra("recommendUrl", item.mImagePath);
                        ctx.startActivity(in);
                        ctx.finish();
                    } else if (mStartFromActivity != null && mStartFromActivity.equals("vr_activity")) {
                        // vr mode
                        // The VR guide has the phone put into the glasses, then opens
                        // VrImageSelectionActivity with this list and position.
                        Intent intent = new Intent(ctx, VrGuideActivity.class);
                        // The whole list and the tapped position are passed so the next screen can
                        // page through all items.
                        intent.putExtra("imagelist", (Serializable) dataList);
                        intent.putExtra("position", position);
                        ctx.startActivity(intent);
                    } else if (mIs3Dfile) {
                        Intent intent;
                        // Devices the app reports as 3D phones get StereoPreviewActivity; all
                        // others get StereoPreview2Activity.
                        if (Cam3dApp.getInstance().is3DPhone()) {
                            intent = new Intent(ctx, StereoPreviewActivity.class);
                        } else {
                            intent = new Intent(ctx, StereoPreview2Activity.class);
                        }
                        intent.putExtra("imagelist", (Serializable) dataList);
                        intent.putExtra("position", position);
                        ctx.startActivity(intent);
                    } else {
                        Intent intent = new Intent(ctx, PreViewActivity.class);
                        // The plain preview gets a null imagelist extra and reads the list from
                        // the static BitmapUtil.localItemList. The cast to ArrayList throws
                        // ClassCastException if dataList is any other List type.
                        intent.putExtra("imagelist", (Serializable) null);
                        BitmapUtil.localItemList = (ArrayList<ImageItem>) dataList;
                        intent.putExtra("position", position);
                        intent.putExtra("album", true);
                        intent.putExtra("selected", item.mIsSelected);
                        intent.putExtra("albume_name", mAlbumName);
                        ctx.startActivity(intent);
                    }
                }
            }
        });

        return convertView;
    }

    private String mStartFromActivity;

    /**
     * Selection mode exists only when the host activity is an ImageItemActivity; with any other
     * host this returns false.
     */
    private boolean isSelectedMode() {
        if (ctx instanceof ImageItemActivity) {
            return ((ImageItemActivity) ctx).isSelectedMode();
        }
        return false;
    }

    /**
     * Keeps a cell's child views in its tag so recycled cells skip findViewById.
     */
    class ViewHolder {

        private ImageView imageView;
        FrameLayout selected;
        private ImageView videoPlayIc;
        private ProgressBar bar;

    }

    /**
     * Flips the item's selection and its border, then adjusts the static BitmapUtil.selectTotal
     * and selectViewMap (path to media ID) and reports the new total. Example: with two items
     * selected, tapping an unselected one sets the total to 3, adds its path to the map and calls
     * onListen(3).
     */
    private void initChooseState(int position, ImageItem item, ViewHolder holder) {
        ImageItem mItem = dataList.get(position);
        item.mIsSelected = !item.mIsSelected;

        if (item.mIsSelected) {
            holder.selected.setBackgroundResource(R.drawable.shape_galley_imageview);
            BitmapUtil.selectTotal++;

            BitmapUtil.selectViewMap.put(mItem.mImagePath, mItem.mImageId);
            if (textcallback != null) {
                textcallback.onListen(BitmapUtil.selectTotal);
            }
        } else if (!item.mIsSelected) {
            holder.selected.setBackgroundResource(R.drawable.shape_blank);
            BitmapUtil.selectTotal--;
            BitmapUtil.selectViewMap.remove(mItem.mImagePath);
            if (textcallback != null) {
                textcallback.onListen(BitmapUtil.selectTotal);
            }
        }
    }

    /**
     * Receives the selection total after each toggle in selection mode.
     */
    public interface TextCallback {
        public void onListen(int count);
    }

    private TextCallback textcallback = null;

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    /**
     * Sets the string the click handler matches: SpecialEffect, PhotoBeauty, movie_maker,
     * recommend_detail or vr_activity. Null or any other value falls through to the 3D or plain
     * preview.
     */
    public void setStartActivity(String activity) {
        this.mStartFromActivity = activity;
    }

    /**
     * image selector that receives picked items
     */
    private ImageSelector mSelector;

    /**
     * Without a selector, clicks in SpecialEffect and movie_maker modes do nothing.
     */
    public void setImageSelector(ImageSelector selector) {
        this.mSelector = selector;
    }

    /**
     * Converts dp to px by display density, adding 0.5 before truncating so the value rounds: 10
     * dp at density 3.0 gives 30.
     */
    @SuppressWarnings("unused")
    private int dip2px(float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressWarnings("unused")
    private int px2dip(float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
