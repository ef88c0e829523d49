/*
 * Full-screen pager that previews a list of photos and videos one at a time. The user can share,
 * edit or delete the current item, and can toggle its selection when the screen was opened from an
 * album. onCreate takes the item list from an intent extra, a cloud list or a shared local list,
 * then binds it to a ViewPager through the inner adapter. The page listeners keep mPostion
 * pointing at the visible page, and share, edit and delete all read dataList at that index. Video
 * pages without a thumbnail file start background thumbnail tasks, which are tracked in mTaskList
 * and cancelled in onPause. A media-store observer and the mIsPausedBySelf flag decide in onResume
 * whether the screen closes because the content changed underneath it.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.BuildVideoThumbNailTask;
import com.valrador.camera3d.manager.album.EmptyView;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.manager.thrift.CloudImageItem;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.ConfirmDialog.OnCancelClickListener;
import com.valrador.camera3d.widget.ConfirmDialog.OnConfirmClickListener;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Handles the toolbar clicks (back, share, edit, delete) itself, while taps on a page's image or
 * play icon go to the adapter's own listener.
 */
public class PreViewActivity extends BaseActivity implements OnClickListener {
    private ImageView preview_back;
    private ViewPager viewPager;
    private List<View> listViews = null;
    private String mAlumName;
    /**
     * Taken from the intent's "album" extra. It enables the selection controls and the selecting
     * page listener, and makes BACK go through onBack.
     */
    private boolean mIsFromAblum;
    /**
     * Raised by the media observer on message 200. onResume closes the screen when this is set,
     * unless the pause was self-caused.
     */
    private boolean mNeedUpdate;
    private EmptyView mEmptyView;

    /**
     * Index into dataList of the page last reported by onPageScrolled. Share, edit, delete and the
     * adapter's click handler all act on this item, and it stays 0 until the pager reports a
     * scroll.
     */
    private int mPostion = 0;
    /**
     * Set before launching the share screen, the editor or the video player, or when the pause
     * came from screen-off or the lock screen. It lets the next onResume skip the media-change
     * check once.
     */
    private boolean mIsPausedBySelf = false;
    /**
     * Marks the first onResume after onCreate, which skips the file-existence and media-change
     * checks.
     */
    private boolean mIsFirst = true;

    /**
     * Marks video items whose thumbnail task has already been started. Only whether a key maps to
     * a non-null value is checked, so the stored string itself is never read. onPause clears it so
     * tasks can start again after a resume.
     */
    HashMap<ImageItem, String> videoThumbList = new HashMap<ImageItem, String>();
    /**
     * Thumbnail tasks receive this vector through setTaskVector. onPause cancels every task it
     * holds and then empties it.
     */
    private Vector<BuildVideoThumbNailTask> mTaskList = new Vector<BuildVideoThumbNailTask>();

    private FrameLayout choose_select;
    private ImageView iv_preview_isselect, iv_preview_noselect;
    private ImageView iv_single_editor, iv_single_share, iv_single_delete;
    private MyPagerAdapter mAdapter;

    private ArrayList<ImageItem> dataList = null;
    private LinearLayout mShareContainer = null;
    private LinearLayout mOptionContainer = null;
    /**
     * Starts true to match the hideButtons call in onCreate. resetButtons flips it on each tap on
     * the image.
     */
    private boolean mButtonsIsHidden = true;

    public static final int SELECT_DONE = 0;

    /**
     * Shows the "selection full" toast for message 0 and ignores any other code.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Toast.makeText(PreViewActivity.this, getString(R.string.select_is_full), Toast.LENGTH_SHORT)
                        .show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_preview);

        // Without an "imagelist" extra, the cloud list or else the shared BitmapUtil.localItemList
        // is used. If that is also null, the empty view is shown and no adapter is attached.
        dataList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imagelist");
        // A cloud grid hands its list over in BitmapUtil.cloudItemList; it is taken once here.
        if (dataList == null && BitmapUtil.cloudItemList != null) {
            dataList = new ArrayList<ImageItem>();
            for (CloudImageItem cloud : BitmapUtil.cloudItemList) {
                // Only the path, video flag, thumbnail path and selection state are copied from
                // each cloud entry.
                ImageItem item = new ImageItem(cloud.mImagePath, cloud.mIsVideo);
                item.mThumbnailPath = cloud.mThumbnailPath;
                item.mIsSelected = cloud.mIsSelected;
                dataList.add(item);
            }
            BitmapUtil.cloudItemList = null;
        }
        if (dataList == null){
            // This is the same list object as BitmapUtil.localItemList, not a copy, so a delete
            // here also removes the entry from that shared list.
            dataList = BitmapUtil.localItemList;       
        }
        mAlumName = getIntent().getStringExtra("albume_name");
        int position = getIntent().getIntExtra("position", 0);
        // Sets the initial check mark. In album mode, later pages refresh it through
        // onPageSelected.
        boolean select = getIntent().getBooleanExtra("selected", false);
        mIsFromAblum = getIntent().getBooleanExtra("album", false);

        mEmptyView = (EmptyView) findViewById(R.id.rl_empty_tip);
        mEmptyView.setEmptyTip(R.string.no_info).setEmptyPic(R.drawable.ic_failed);
        // Shows loading until the list is known, then switches to Gone when an adapter is attached
        // or to Empty when no list was found.
        mEmptyView.setStatus(EmptyView.Status.Loading);
        mEmptyView.setEmptyTop(this, 110);

        mShareContainer = (LinearLayout)findViewById(R.id.share_container);
        mShareContainer.setVisibility(View.GONE);
        mOptionContainer = (LinearLayout)findViewById(R.id.option_container);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        preview_back = (ImageView) findViewById(R.id.iv_preview_back);
        preview_back.setOnClickListener(this);
        choose_select = (FrameLayout) findViewById(R.id.fly_choose_select);
        iv_preview_isselect = (ImageView) findViewById(R.id.iv_preview_isselect);
        iv_preview_noselect = (ImageView) findViewById(R.id.iv_preview_noselect);

        iv_single_delete = (ImageView) findViewById(R.id.single_delete);
        iv_single_delete.setOnClickListener(this);
        iv_single_share = (ImageView) findViewById(R.id.single_share);
        iv_single_share.setOnClickListener(this);
        iv_single_editor = (ImageView) findViewById(R.id.single_editor);
        iv_single_editor.setOnClickListener(this);

        // The toolbar starts hidden, and the first tap on an image shows it through resetButtons.
        hideButtons();

        // Outside album mode the selection controls are removed from layout. choose_select only
        // ever gets a click listener from the album page listener.
        if (!mIsFromAblum) {
            choose_select.setVisibility(View.GONE);
            iv_preview_isselect.setVisibility(View.GONE);
            iv_preview_noselect.setVisibility(View.GONE);

        }

        if (dataList != null) {
            ImageChooseState(select);

            mAdapter = new MyPagerAdapter(dataList);
            viewPager.setAdapter(mAdapter);
            // Only the album listener binds the selection toggle and refreshes the check mark.
            // Both listeners keep mPostion and the editor button up to date.
            if (mIsFromAblum) {
                viewPager.setOnPageChangeListener(new MyPageChangeListener());
            } else {
                viewPager.setOnPageChangeListener(new MyBlankChangeListener());
            }
            viewPager.setCurrentItem(position);
            mEmptyView.setStatus(EmptyView.Status.Gone);
        } else {
            mEmptyView.setStatus(EmptyView.Status.Empty);
        }

        // Code 200 from the observer only raises mNeedUpdate; the decision to close waits until
        // onResume.
        mMediaObserver = new MediaObserver(this, new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // media store content changed
                case 200:
                    mNeedUpdate = true;
                    break;
                }
            }
        });
        // Cleared after the observer is registered, so a newly created screen starts with no
        // pending change.
        mNeedUpdate = false;


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the tasks and clearing the markers lets instantiateItem start thumbnail work
        // again when the pages are rebuilt after resume.
        for (BuildVideoThumbNailTask element : mTaskList) {
            element.cancel(true);
        }
        mTaskList.clear();
        videoThumbList.clear();

        // A pause caused by screen-off or the lock screen counts as self-caused, so waking the
        // device does not close the preview because of a media change.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();
        if (!pm.isScreenOn() || flag) {
            mIsPausedBySelf = true;
        }

        // The observer is released here only when finishing. onDestroy releases it only when not
        // finishing, so each path calls destory once.
        if (isFinishing()) {
            mMediaObserver.destory();
            // remove data cache.
            ImageLoader.getInstance().clearMemoryCache();
        }

    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        // Covers destruction without finish, such as a configuration change; the finishing case
        // was already handled in onPause.
        if (!isFinishing()) {
            mMediaObserver.destory();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (mIsFirst) {
            mIsFirst = false;
        } else {
            if (dataList != null) {
                // If the current file was removed while paused, the screen closes.
                // notifyDataSetChanged still runs and, because getItemPosition returns
                // POSITION_NONE, rebuilds every live page.
                String path = dataList.get(mPostion).mImagePath;
                File file = new File(path);
                if (!file.exists()) {
                    finish();
                }
                mAdapter.notifyDataSetChanged();
            }

            // A self-caused pause uses up the flag once and ignores mNeedUpdate. Any other pause
            // with a pending media change closes the screen.
            if (mIsPausedBySelf) {
                mIsPausedBySelf = false;
            } else if (mNeedUpdate) {
                finish();
            }
        }
        
    }

    /**
     * Shows exactly one of the two check-mark images, matching the given state.
     */
    private void ImageChooseState(boolean isSelect) {
        if (isSelect) {
            iv_preview_isselect.setVisibility(View.VISIBLE);
            iv_preview_noselect.setVisibility(View.GONE);
        } else {
            iv_preview_isselect.setVisibility(View.GONE);
            iv_preview_noselect.setVisibility(View.VISIBLE);
        }
    }

    private void onBack() {
        finish();
    }
    
    /**
     * INVISIBLE rather than GONE keeps the layout space of the toolbar and back button reserved.
     */
    private void hideButtons() {
        mButtonsIsHidden = true;
        mOptionContainer.setVisibility(View.INVISIBLE); 
        preview_back.setVisibility(View.INVISIBLE);

    }
    
    /**
     * Toggles the toolbar on each tap on a page image: hidden becomes visible, and visible goes
     * back through hideButtons.
     */
    private void resetButtons() {
        if (mButtonsIsHidden) {
            mOptionContainer.setVisibility(View.VISIBLE); 
            preview_back.setVisibility(View.VISIBLE);
            mButtonsIsHidden = false;
        } else {
            hideButtons();
        }
    }
    
    /**
     * In album mode BACK is consumed and goes to onBack; any other key, or BACK outside album
     * mode, gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsFromAblum) {
            onBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_preview_back:
                if (mIsFromAblum) {
                    onBack();
                } else {
                    finish();
                }
                break;
                
            case R.id.single_share: {
                ArrayList<Uri> uris = new ArrayList<Uri>();
                String filepath = dataList.get(mPostion).mImagePath;
                File file = new File(filepath);
                Uri uri = Uri.fromFile(file);
                uris.add(uri);

                if (!uris.isEmpty()) {
                    Intent intent = new Intent(mContext, GalleryShareActivity.class);
                    intent.putExtra("urilist", uris);
                    if (!dataList.get(mPostion).mIsVideo) {
                        intent.putExtra("mediatype", 0);
                    } else {
                        intent.putExtra("mediatype", 1);
                    }
                    mContext.startActivity(intent);

                    // Marks the coming pause as self-caused, so returning from sharing does not
                    // close the preview on a media change.
                    mIsPausedBySelf = true;
                }
                break;
            }

            case R.id.single_editor:
                // Videos are never sent to the editor; the page listeners also hide the editor
                // button on video pages.
                if (!dataList.get(mPostion).mIsVideo) {
                    String path = dataList.get(mPostion).mImagePath;
                    Intent intent = new Intent(this, PhotoEditorActivity.class);
                    intent.putExtra("PIC_PATH", path);
                    mIsPausedBySelf = true;
                    startActivity(intent);
                }
                break;

            case R.id.single_delete:
                // The item is deleted only on confirm; cancel just closes the dialog.
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.show(new OnCancelClickListener() {
                    @Override
                    public void onClick() {
                        dialog.close();
                    }

                }, new OnConfirmClickListener() {
                    @Override
                    public void onClick() {
                        // The media-store row and the file are removed first, then the entry at
                        // mPostion is dropped from dataList. When dataList is
                        // BitmapUtil.localItemList, that shared list shrinks too.
                        deletefile(dataList.get(mPostion));

                        if (dataList == null || dataList.size() < 1) {
                            return;
                        }
                        dataList.remove(mPostion);
                        dialog.close();
                        // Because getItemPosition returns POSITION_NONE, all pages are rebuilt.
                        // For example, deleting index 1 of three items moves the old third item to
                        // index 1, and it shows in the same slot.
                        mAdapter.notifyDataSetChanged();
                        
                        if (dataList.size() == 0) {
                            finish();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Resolves the media-store id from the path when it is missing and stores it on the item. It
     * then deletes that row from the image or video table; for videos it also removes the stored
     * thumbnail. The file is deleted last. If no id is found, no row is deleted and only the file
     * goes.
     */
    private void deletefile(ImageItem item) {
        File file = new File(item.mImagePath);
        Uri uri = Uri.fromFile(file);
        if (item.mIsVideo == false) {
            if (item.mImageId == null) {
                item.mImageId = BitmapUtil.getImageMediaId(this,item.mImagePath);
            }
            if (item.mImageId != null) {
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();
                cr.delete(baseUri, "_id=?", new String[] {
                item.mImageId
                });
            }
            
        } else {
            if (item.mImageId == null) {
                item.mImageId = BitmapUtil.getVideoMediaId(this,item.mImagePath);
            }
            if (item.mImageId != null) {
                Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver cr = getContentResolver();
                cr.delete(baseUri, "_id=?", new String[] {
                item.mImageId
                });

                BitmapUtil.deleteVideoThumbnailPathAndFile(this, item.mImageId);
            }
        }

        // isFile skips directories and paths that no longer exist.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Album-mode listener: it tracks the current page and hides the editor button on videos. It
     * also rebinds the selection toggle to the settled page and refreshes the check mark when a
     * page is selected.
     */
    private class MyPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled reports the left-most visible page while dragging. For example,
            // dragging back from page 2 towards page 1 already sets mPostion to 1 with an offset
            // just under 1.
            mPostion = position;
            if (dataList.get(position).mIsVideo) {
            	iv_single_editor.setVisibility(View.INVISIBLE);
            } else {

            	iv_single_editor.setVisibility(View.VISIBLE);
            }
            // An offset of 0 means a page has fully settled. Only then is the toggle rebound,
            // capturing that item so a click changes the page actually on screen.
            if (positionOffset == 0) {
                final ImageItem mItem = dataList.get(position);
                choose_select.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        setItemState(mItem);
                    }
                });
            }
        }

        @Override
        public void onPageSelected(int position) {
        
            if (dataList != null) {
                if (dataList.get(position).mIsSelected == true) {
                    ImageChooseState(true);
                } else {
                    ImageChooseState(false);
                }
            }

        }

        /**
         * Flips the item's selection and keeps the shared counters in step. selectTotal moves by
         * one, and selectViewMap gains or loses the item's path, mapped to its media id. Toggling
         * the same item twice restores both counters.
         */
        private void setItemState(ImageItem item) {
            item.mIsSelected = !item.mIsSelected;
            if (item.mIsSelected == true) {
                item.mIsSelected = true;
                ImageChooseState(true);
                BitmapUtil.selectTotal++;
                BitmapUtil.selectViewMap.put(item.mImagePath,item.mImageId);
            } else if (item.mIsSelected == false) {
                item.mIsSelected = false;
                ImageChooseState(false);
                BitmapUtil.selectTotal--;
                BitmapUtil.selectViewMap.remove(item.mImagePath);
            }

        }

    }
    /**
     * Non-album listener: it only tracks the current page and the editor button's visibility, and
     * binds no selection toggle.
     */
    private class MyBlankChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPostion = position;
            if (dataList.get(position).mIsVideo) {
            	iv_single_editor.setVisibility(View.INVISIBLE);
            } else {

            	iv_single_editor.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

    }
    
    /**
     * Reads only the first row the URI returns and builds an ImageItem from its id, path and date
     * taken, but only if that row's bucket name equals album. A null album, an empty or null
     * cursor, or another bucket returns null. The finally block closes the cursor even when
     * getColumnIndexOrThrow throws.
     */
    public static ImageItem getImageItemFromURI(Context context, Uri uri, String album) {
        Cursor cursor = null;
        ImageItem imageItem = null;
        if (album == null) {
            return imageItem;
        }
        try {
            String[] IMAGE_PROJECTION = new String[] {
                Media._ID, Media.DATA, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_TAKEN
            };
            cursor = context.getContentResolver().query(uri, IMAGE_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int photoIDIndex = cursor.getColumnIndexOrThrow(Media._ID);
                int photoPathIndex = cursor.getColumnIndexOrThrow(Media.DATA);
                int takenTimeIndex = cursor.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN);
                int bucketDisplayNameIndex = cursor
                        .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
                String _id = cursor.getString(photoIDIndex);
                String path = cursor.getString(photoPathIndex);
                long takentime = cursor.getLong(takenTimeIndex);
                String name = cursor.getString(bucketDisplayNameIndex);
                if (album.equals(name)) {
                    imageItem = new ImageItem();
                    imageItem.mImageId = _id;
                    imageItem.dateTakenInMs = takentime;
                    imageItem.mImagePath = path;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageItem;
    }


    /**
     * Builds one page per list entry. getCount reads the list given to the constructor, while
     * instantiateItem and onClick read dataList; onCreate passes dataList itself, so both refer to
     * the same list.
     */
    class MyPagerAdapter extends PagerAdapter implements OnClickListener {

        List<ImageItem> list;
        private ImageLoader mImageLoader;
        private DisplayImageOptions mOptions;

        public MyPagerAdapter(List<ImageItem> list) {
            this.list = list;
            mImageLoader = ImageLoader.getInstance();
            // RGB_565 uses two bytes per pixel instead of four. EXACTLY scaling with EXIF handling
            // decodes at view size with the right orientation, and a missing or failed image shows
            // the default drawable.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_game_image)
                    .showImageOnFail(R.drawable.default_game_image).resetViewBeforeLoading(true)
                    .cacheOnDisk(true).cacheInMemory(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.viewpager_item, null);
            ImageView img = (ImageView) imageLayout.findViewById(R.id.iv_viewpager_item);
            ImageView videoPlay = (ImageView) imageLayout.findViewById(R.id.iv_video_paly);
            ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);

            ImageItem item = dataList.get(position);

            // When a thumbnail path is set and the file exists, a video shows its thumbnail and a
            // photo its full image. When the path is set but the file is gone, a video gets a new
            // thumbnail task. With no path at all, a video first looks up its stored thumbnail. In
            // every case photos load the full image.
            if (item.mThumbnailPath != null) {
                File file = new File(item.mThumbnailPath);
                if (file.exists()) {
                    if (item.mIsVideo) {
                        mImageLoader.displayImage("file://" + dataList.get(position).mThumbnailPath,
                                img, mOptions);
                        videoPlay.setVisibility(View.VISIBLE);
                    } else {

                        mImageLoader.displayImage("file://" + dataList.get(position).mImagePath,
                                img, mOptions);
                        videoPlay.setVisibility(View.GONE);
                    }
                } else {
                    if (item.mIsVideo) {
                        // Starts at most one task per item until onPause clears the markers. The
                        // stale stored thumbnail record for this id is deleted before the task
                        // starts.
                        String path = videoThumbList.get(item);
                        if (path == null) {
                            videoThumbList.put(item, "aaa");
                            img.setImageResource(R.drawable.blank_2d);
                            BitmapUtil.deleteVideoThumbnailPath(PreViewActivity.this, item.mImageId);
                            BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(PreViewActivity.this,
                                    item.mImageId, null);
                            // The task gets the image, progress bar and play icon to update, and
                            // it gets mTaskList, whose contents onPause cancels.
                            task.setView(img, bar, videoPlay);
                            task.setTaskVector(mTaskList);
                            task.execute();
                        }
                    } else {
                        mImageLoader.displayImage("file://" + dataList.get(position).mImagePath,
                                img, mOptions);
                        videoPlay.setVisibility(View.GONE);
                    }
                    
                }
            } else {
                if (dataList.get(position).mIsVideo) {
                    // The id and any stored thumbnail path found here are kept on the item, so
                    // once a path is found, the next rebuild takes the first branch.
                    if (item.mImageId == null) {
                        item.mImageId = BitmapUtil.getVideoMediaId(PreViewActivity.this,
                                item.mImagePath);
                    }
                    item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(PreViewActivity.this,
                        item.mImageId);
                    if (item.mThumbnailPath != null) {
                        mImageLoader.displayImage("file://" + dataList.get(position).mThumbnailPath,
                        img, mOptions);
                        videoPlay.setVisibility(View.VISIBLE);
                    } else {
                        String path = videoThumbList.get(item);
                        // A micro-size frame is decoded from the video right away as a
                        // placeholder. This runs on every rebuild of the page, even when a task
                        // was already started.
                        img.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.mImagePath,
                            Thumbnails.MICRO_KIND));
                        if (path == null) {
                            videoThumbList.put(item, "aaa");
                            BuildVideoThumbNailTask task = new BuildVideoThumbNailTask(PreViewActivity.this,
                                item.mImageId, null);
                            task.setView(img, bar, videoPlay);
                            task.setTaskVector(mTaskList);
                            task.execute();
                            videoPlay.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mImageLoader.displayImage("file://" + dataList.get(position).mImagePath, img,
                            mOptions);
                    videoPlay.setVisibility(View.GONE);
                }

            }
            videoPlay.setOnClickListener(this);
            img.setOnClickListener(this);
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return list.size();
        }
 
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged destroy and re-create every live page.
            // Deletion and onResume rely on this to refresh what is shown.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            // Acts on the item at mPostion, not on the tapped view's own position; the two match
            // once the pager has settled.
            final String path = dataList.get(mPostion).mImagePath;
            switch (v.getId()) {

                case R.id.iv_video_paly:
                    File file = new File(path);
                    Uri uri = null;
                    // If the file is gone, the URI stays null and the intent carries only the
                    // video/mp4 type.
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/mp4");
                    // Set before starting the player and cleared if startActivity throws, for
                    // example when no app handles the intent, so a failed launch leaves no stale
                    // self-pause.
                    mIsPausedBySelf = true;
                    try {
                        startActivity(intent);
                    } catch (RuntimeException e) {
                        mIsPausedBySelf = false;
                    }
                    break;
                case R.id.iv_viewpager_item:
                    resetButtons();
                    break;
                default:
                    break;
            }
        }

    }

    private MediaObserver mMediaObserver;

}
