/*
 * Drives the bottom toolbar of the gallery screens, which has a navigation row (folder, 2D
 * timeline, 3D timeline) and an action row (share, delete, upload). The constructor inflates the
 * toolbar into the given layout, and the mode it gets picks which icons are highlighted or hidden.
 * On a navigation click the code either starts the album or timeline screen with extras, or
 * switches the current timeline screen in place and updates the stored mode. On an action click it
 * reads the current selection from static fields of BitmapUtil, then shares through
 * GalleryShareActivity, deletes through MediaStore and the file system on a background task, or
 * uploads through UpLoad. Deletion and share results go back to the host through HelpListener, and
 * every cast to Activity requires the context to be one.
 */
package com.valrador.camera3d.manager.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.manager.imageitem.GalleryShareActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.thrift.UpLoad;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * One instance is bound to one toolbar container, and it handles clicks on that toolbar's own
 * views.
 */
public class LableHelp implements View.OnClickListener {
    /**
     * The mode constants are compared only with ==, so only their identity matters. For example, 9
     * and 10 are declared out of order with no effect. Each branch in initView, startFolder,
     * startTime2D, startTime3D, deleteFiles and shareFiles keys on these values.
     */
    public static final int TIME_IMAGE_MODE_2D = 0;
    public static final int TIME_MERGED_MODE_2D = 1;
    public static final int TIME_MERGED_MODE_3D = 2;
    public static final int TIME_IMAGE_MODE_3D = 3;
    public static final int ALBUM_MERGED_MODE = 4;
    public static final int ALBUM_IMAGE_MODE_2D = 5;
    public static final int ALBUM_IMAGE_MODE_3D = 6;
    public static final int IMAGE_GRID_MODE_2D = 7;
    public static final int MEGED_GRID_MODE_2D = 8;
    public static final int MEGED_GRID_MODE_3D = 10;
    public static final int IMAGE_GRID_MODE_3D = 9;

    /**
     * Set by the constructor and changed afterwards only by startTime2D and startTime3D, which
     * flip between TIME_MERGED_MODE_2D and TIME_MERGED_MODE_3D. Because of this, a later delete
     * takes the 2D or 3D path that matches the timeline currently shown.
     */
    private int mMode = TIME_IMAGE_MODE_2D;

    private HelpListener mListener;

    private LinearLayout mLayout;

    private LinearLayout mNoSelectedLayout;

    private LinearLayout mSelectedLayout;

    /**
     * Starts false. setSelected changes row visibility only when this flag changes, so until the
     * first change the visible row is whatever the layout resource sets.
     */
    private boolean isSelected;

    private Context mContext;

    private LinearLayout mRootLayout;

    /**
     * When true, every navigation intent sends "album" as the ActivityInfo extra in place of
     * mStartActivityInfo.
     */
    private boolean mIsInManagerMode = false;

    private ImageView mFolderIv;

    private ImageView mTime2DIv;

    private ImageView mTime3DIv;

    private ImageView mDeleteIv;

    private ImageView mShareIv;

    private ImageView mUploadIv;

    private LinearLayout mSharelayout;

    private ProgressBar mBar;

    private LinearLayout mFolderLy;

    private LinearLayout mTime2DLy;

    private LinearLayout mTime3DLy;

    /**
     * Forwarded as the ActivityInfo extra only outside manager mode, and only when it is non-null.
     * Otherwise the extra is left off.
     */
    private String mStartActivityInfo;

    /**
     * Inflates the toolbar at once, so the layout must be ready to take children when this runs.
     * The listener stays null until setListener, and the delete and share callbacks check for null
     * before using it.
     */
    public LableHelp(Context context, LinearLayout layout, int mode) {
        mContext = context;
        mLayout = layout;
        isSelected = false;
        mMode = mode;
        mListener = null;
        initView();
    }

    public void setManagerMode(boolean isInManagerMode) {

        mIsInManagerMode = isInManagerMode;

    }

    public void setProgressBar(ProgressBar bar) {
        mBar = bar;
    }

    public void setShareContainer(LinearLayout sharelayout) {
        mSharelayout = sharelayout;
    }

    public void setStartActivity(String activity) {

        mStartActivityInfo = activity;
    }

    /**
     * Swaps between the navigation row and the action row. A call with the current value does
     * nothing, so it can be called on every selection change.
     */
    public void setSelected(boolean is_selected) {
        if (isSelected != is_selected) {
            isSelected = is_selected;
            if (isSelected) {
                mSelectedLayout.setVisibility(View.VISIBLE);
                mNoSelectedLayout.setVisibility(View.GONE);
            } else {
                mSelectedLayout.setVisibility(View.GONE);
                mNoSelectedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListener(HelpListener l) {
        mListener = l;
    }

    private void initView() {
        // With a non-null root, inflate attaches the inflated views to mLayout, which is why the
        // lookups below can search from mLayout.
        LayoutInflater.from(mContext).inflate(R.layout.gallery_bottom_container, mLayout);
        mRootLayout = (LinearLayout) mLayout.findViewById(R.id.gallery_bottom);
        mNoSelectedLayout = (LinearLayout) mRootLayout.findViewById(R.id.show_way_layout);
        mSelectedLayout = (LinearLayout) mRootLayout.findViewById(R.id.select_way_layout);
        mFolderIv = (ImageView) mRootLayout.findViewById(R.id.folder);
        mTime2DIv = (ImageView) mRootLayout.findViewById(R.id.time_2d);
        mTime3DIv = (ImageView) mRootLayout.findViewById(R.id.time_3d);
        mShareIv = (ImageView) mRootLayout.findViewById(R.id.share);
        mDeleteIv = (ImageView) mRootLayout.findViewById(R.id.delete);
        mUploadIv = (ImageView) mRootLayout.findViewById(R.id.upload);
        mFolderLy = (LinearLayout) mRootLayout.findViewById(R.id.folder_ll);
        mTime2DLy = (LinearLayout) mRootLayout.findViewById(R.id.time_2d_ll);
        mTime3DLy = (LinearLayout) mRootLayout.findViewById(R.id.time_3d_ll);

        // Starts with share and delete disabled and upload hidden until the host calls one of the
        // setEnable overloads.
        setEnable(false);

        // Navigation listens on the LinearLayout wrappers while actions listen on the ImageViews
        // themselves. The ids in onClick must match these views, not their icons.
        mFolderLy.setOnClickListener(this);
        mTime2DLy.setOnClickListener(this);
        mTime3DLy.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mDeleteIv.setOnClickListener(this);
        mUploadIv.setOnClickListener(this);

        // Highlights the icon for the screen being shown. Modes limited to one dimension hide the
        // other timeline icon. The final else covers MEGED_GRID_MODE_2D, MEGED_GRID_MODE_3D and
        // any other value, and highlights nothing.
        if (mMode == ALBUM_MERGED_MODE) {
            //album, 2d and 3d
            mFolderIv.setImageResource(R.drawable.folder_pressed);
            mTime2DIv.setImageResource(R.drawable.time_2d);
            mTime3DIv.setImageResource(R.drawable.time_3d);

        } else if (mMode == ALBUM_IMAGE_MODE_2D) {
            //album and 2d image
            mFolderIv.setImageResource(R.drawable.folder_pressed);
            mTime2DIv.setImageResource(R.drawable.time_2d);
            mTime3DIv.setVisibility(View.GONE);

        } else if (mMode == ALBUM_IMAGE_MODE_3D) {
            //album and 3d image
            mFolderIv.setImageResource(R.drawable.folder_pressed);
            mTime3DIv.setImageResource(R.drawable.time_3d);
            mTime2DIv.setVisibility(View.GONE);

        } else if (mMode == TIME_MERGED_MODE_2D) {
            //entertime and 2d
            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setImageResource(R.drawable.time_2d_pressed);
            mTime3DIv.setImageResource(R.drawable.time_3d);

        } else if (mMode == TIME_IMAGE_MODE_2D) {
            //entertime and 2dimage
            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setImageResource(R.drawable.time_2d_pressed);
            mTime3DIv.setVisibility(View.GONE);

        } else if (mMode == TIME_MERGED_MODE_3D) {
            //entertime 3d
            //3d timeline
            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setImageResource(R.drawable.time_2d);
            mTime3DIv.setImageResource(R.drawable.time_3d_pressed);

        } else if (mMode == TIME_IMAGE_MODE_3D) {
            //entertime and 3d image
            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setVisibility(View.GONE);
            mTime3DIv.setImageResource(R.drawable.time_3d_pressed);

        } else if (mMode == IMAGE_GRID_MODE_2D) {

            //gallery 2dimage show

            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setImageResource(R.drawable.time_2d);
            mTime3DIv.setVisibility(View.GONE);

        } else if (mMode == IMAGE_GRID_MODE_3D) {

            //gallery 3dimage show

            mFolderIv.setImageResource(R.drawable.folder);
            mTime3DIv.setImageResource(R.drawable.time_3d);
            mTime2DIv.setVisibility(View.GONE);

        } else {

            mFolderIv.setImageResource(R.drawable.folder);
            mTime2DIv.setImageResource(R.drawable.time_2d);
            mTime3DIv.setImageResource(R.drawable.time_3d);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of whichever registered view was tapped. Ids not listed here are
        // ignored.
        switch (v.getId()) {
            // The icons are switched before the start method runs, whether or not that method acts
            // for the current mode. For example, in ALBUM_IMAGE_MODE_2D a folder tap changes the
            // icons while startFolder matches no branch.
            case R.id.folder_ll:
                mTime2DIv.setImageResource(R.drawable.time_2d);
                mFolderIv.setImageResource(R.drawable.folder_pressed);
                mTime3DIv.setImageResource(R.drawable.time_3d);

                startFolder();
                break;
            case R.id.time_2d_ll:
                mTime2DIv.setImageResource(R.drawable.time_2d_pressed);
                mFolderIv.setImageResource(R.drawable.folder);
                mTime3DIv.setImageResource(R.drawable.time_3d);
                startTime2D();
                break;
            case R.id.time_3d_ll:
                mTime2DIv.setImageResource(R.drawable.time_2d);
                mFolderIv.setImageResource(R.drawable.folder);
                mTime3DIv.setImageResource(R.drawable.time_3d_pressed);
                startTime3D();
                break;
            case R.id.share:
                shareFiles();
                break;
            case R.id.upload:
                // Upload is offered only when at least one item is selected, in either the
                // timeline selection or the album selection.
                if (BitmapUtil.timeImageItemSelectCount > 0 || BitmapUtil.selectTotal > 0) {
                    // With any video in either selection, the user confirms first, per the dialog
                    // title. The confirm handler builds the UpLoad with the same listener, so
                    // upload completion reaches the host through HelpListener.
                    if (BitmapUtil.hasVideoSelected() || BitmapUtil.hasTimeVideoSelected()) {

                        //only pictures get uploaded, ask the user first
                        final  ConfirmDialog dialog  =new ConfirmDialog(mContext);
                        dialog.show(new ConfirmDialog.OnCancelClickListener() {
                            @Override
                            public void onClick() {
                                dialog.close();
                            }
                        }, new ConfirmDialog.OnConfirmClickListener() {
                            @Override
                            public void onClick() {

                                UpLoad upload = new UpLoad(mContext, mListener);
                                upload.uploadFile();
                                dialog.close();
                            }
                        });

                        // The title is set after show() has been called on the dialog.
                        dialog.setTextTitle(R.string.only_upload_picture);

                    } else {

                        UpLoad upload = new UpLoad(mContext, mListener);
                        upload.uploadFile();
                    }
                }
                break;
            case R.id.delete:

                // Delete needs the same non-empty selection as upload, and always asks for
                // confirmation. The actual removal runs on DeleteTask so that MediaStore and disk
                // work stay off the UI thread.
                if (BitmapUtil.timeImageItemSelectCount > 0 || BitmapUtil.selectTotal > 0) {

                    final ConfirmDialog dialog = new ConfirmDialog(mContext);
                    dialog.show(new ConfirmDialog.OnCancelClickListener() {
                        @Override
                        public void onClick() {
                            dialog.close();
                        }
                    }, new ConfirmDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick() {
                            DeleteTask task = new DeleteTask();
                            task.execute();
                            dialog.close();
                        }
                    });
                }
                break;
        }

    }

    //start folder activity
    private void startFolder() {

        // Every branch opens ImageAlbumActivity with an ActivityAlbumType extra, chosen by mode.
        // Merged modes send start_2d_3d_album, 2D-only modes send start_2d_album and 3D-only modes
        // send start_3d_album. The ALBUM_* modes match no branch, so a folder tap there does
        // nothing.
        if (mMode == TIME_MERGED_MODE_2D || mMode == TIME_MERGED_MODE_3D) {
            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {

                intent.putExtra("ActivityInfo", "album");
            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }
            }

            intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
            // The current screen is finished right after launching, so back does not return to it.
            // overridePendingTransition(0, 0) after finish() turns off the switch animation.
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if (mMode == TIME_IMAGE_MODE_2D) {
            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            intent.putExtra("ActivityAlbumType", "start_2d_album");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if (mMode == TIME_IMAGE_MODE_3D) {

            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            intent.putExtra("ActivityAlbumType", "start_3d_album");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if ((mMode == MEGED_GRID_MODE_3D) || (mMode == MEGED_GRID_MODE_2D)) {

            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if (mMode == IMAGE_GRID_MODE_3D) {
            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }
            intent.putExtra("ActivityAlbumType", "start_3d_album");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if (mMode == IMAGE_GRID_MODE_2D) {
            Intent intent = new Intent(mContext, ImageAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }
            intent.putExtra("ActivityAlbumType", "start_2d_album");
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        }


    }

    //start timeline2d activity
    private void startTime2D() {

        // On a merged timeline already showing 3D, the same ImageTimeAlbumActivity switches in
        // place instead of being relaunched. mMode is updated so that the next 3D tap matches the
        // first branch of startTime3D.
        if (mMode == TIME_MERGED_MODE_3D) {
            if (mContext instanceof ImageTimeAlbumActivity) {
                ImageTimeAlbumActivity act = (ImageTimeAlbumActivity) mContext;
                act.changeMode(false);
                mMode = TIME_MERGED_MODE_2D;
                mTime2DIv.setPressed(true);
                mFolderIv.setPressed(false);
                mTime3DIv.setPressed(false);
            }

        } else if (mMode == ALBUM_MERGED_MODE) {

            // From the merged album, opens the timeline with start_in_3d_album false and replaces
            // the current screen.
            Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            intent.putExtra("start_in_3d_album", false);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);

        } else if (mMode == MEGED_GRID_MODE_3D || mMode == MEGED_GRID_MODE_2D) {
            // In grid modes nothing happens unless the host is an ImageItemActivity. Its
            // activityfinish() is called instead of Activity.finish() before the timeline is
            // launched.
            if (mContext instanceof ImageItemActivity) {
                ImageItemActivity act = (ImageItemActivity) mContext;
                act.activityfinish();
                Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);

                if (mIsInManagerMode) {
                    intent.putExtra("ActivityInfo", "album");

                } else {

                    if (mStartActivityInfo!= null) {
                        intent.putExtra("ActivityInfo", mStartActivityInfo);
                    }

                }
                intent.putExtra("start_in_3d_album", false);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }

        } else if (mMode == ALBUM_IMAGE_MODE_2D) {

            // Here the start_in_3d_album extra is put before ActivityInfo. The order of extras
            // does not affect the intent.
            Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
            intent.putExtra("start_in_3d_album", false);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);


        } else if (mMode == IMAGE_GRID_MODE_2D) {

            // Same as the merged-grid branch, limited to the 2D image grid. Modes not listed in
            // this method, such as TIME_IMAGE_MODE_2D or any 3D-only mode, leave the 2D tap with
            // only its icon change.
            if (mContext instanceof ImageItemActivity) {
                ImageItemActivity act = (ImageItemActivity) mContext;
                act.activityfinish();
                Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
                intent.putExtra("start_in_3d_album", false);
                if (mIsInManagerMode) {
                    intent.putExtra("ActivityInfo", "album");

                } else {

                    if (mStartActivityInfo!= null) {
                        intent.putExtra("ActivityInfo", mStartActivityInfo);
                    }

                }

                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);

            }

        }

    }

    //start timeline3d activity
    private void startTime3D() {

        // Mirror of startTime2D. A merged timeline showing 2D switches itself to 3D and records
        // TIME_MERGED_MODE_3D.
        if (mMode == TIME_MERGED_MODE_2D) {
            if (mContext instanceof ImageTimeAlbumActivity) {
                ImageTimeAlbumActivity act = (ImageTimeAlbumActivity) mContext;
                act.changeMode(true);
                mMode = TIME_MERGED_MODE_3D;
                mTime2DIv.setPressed(false);
                mFolderIv.setPressed(false);
                mTime3DIv.setPressed(true);
            }

        } else if (mMode == ALBUM_MERGED_MODE) {

            Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
            if (mIsInManagerMode) {
                intent.putExtra("ActivityInfo", "album");

            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }
            intent.putExtra("start_in_3d_album", true);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);


        } else if (mMode == ALBUM_IMAGE_MODE_3D || mMode == IMAGE_GRID_MODE_3D) {

            // Both 3D-only album and grid modes relaunch the timeline in 3D and close the host
            // with Activity.finish(), not activityfinish().
            Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
            if (mIsInManagerMode) {

                intent.putExtra("ActivityInfo", "album");
            } else {

                if (mStartActivityInfo!= null) {
                    intent.putExtra("ActivityInfo", mStartActivityInfo);
                }

            }

            intent.putExtra("start_in_3d_album", true);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            ((Activity) mContext).overridePendingTransition(0, 0);


        } else if ((mMode == MEGED_GRID_MODE_3D) || (mMode == MEGED_GRID_MODE_2D)) {

            // Merged grids reach the 3D timeline only when hosted by ImageItemActivity, as in the
            // 2D case.
            if (mContext instanceof ImageItemActivity) {
                ImageItemActivity act = (ImageItemActivity) mContext;
                act.activityfinish();
                Intent intent = new Intent(mContext, ImageTimeAlbumActivity.class);
                if (mIsInManagerMode) {

                    intent.putExtra("ActivityInfo", "album");
                } else {

                    if (mStartActivityInfo!= null) {
                        intent.putExtra("ActivityInfo", mStartActivityInfo);
                    }

                }
                intent.putExtra("start_in_3d_album", true);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }

        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker.
     * The waiting dialog therefore covers the whole deletion, and the listener is told only after
     * every file has been processed. The worker reads the static BitmapUtil selections while it
     * runs.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            WaitingAnimationDialog.show(mContext, null, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            deleteFiles();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            WaitingAnimationDialog.close();
            if (mListener != null) {
                mListener.onDeletionCompleted();
            }
        }

    }

    /**
     * Only the timeline, grid and 3D album image modes set the flag. Any other mode, including
     * the other ALBUM_* ones, keeps false and takes the 2D path.
     */
    private void deleteFiles() {
        // Routing example: TIME_IMAGE_MODE_3D sets the flag and goes to timeAlbumDeleteFiles.
        // ALBUM_MERGED_MODE keeps false and goes to albumDeleteFiles.
        boolean is_3d_model = false;
        if ((mMode == IMAGE_GRID_MODE_2D) || (mMode == TIME_MERGED_MODE_2D) || (mMode == TIME_IMAGE_MODE_2D)
                || (mMode == MEGED_GRID_MODE_2D)) {
            is_3d_model = false;
        } else if ((mMode == IMAGE_GRID_MODE_3D) || (mMode == TIME_IMAGE_MODE_3D) || (mMode == TIME_MERGED_MODE_3D)
                || (mMode == MEGED_GRID_MODE_3D) || (mMode == ALBUM_IMAGE_MODE_3D)) {
            is_3d_model = true;
        }
        // The four TIME_* modes read the grouped selectTimeAblumList, and every other mode reads
        // the path-to-id selectViewMap.
        if ((mMode == TIME_MERGED_MODE_2D) || (mMode == TIME_MERGED_MODE_3D) || (mMode == TIME_IMAGE_MODE_2D)
                || (mMode == TIME_IMAGE_MODE_3D)) {
            timeAlbumDeleteFiles(is_3d_model);
        } else {
            albumDeleteFiles(is_3d_model);
        }
    }

    /**
     * Walks each selected group and each item in it. Videos and 2D images are removed from
     * MediaStore by _id together with their thumbnail. In the 3D path an image loses only its 3D
     * thumbnail through Storage, with no MediaStore row removed. Every item then has its file
     * removed from disk.
     */
    private void timeAlbumDeleteFiles(boolean is_3d_model) {

        // A zero count skips the whole pass, even if the list still holds groups.
        if (BitmapUtil.timeImageItemSelectCount != 0) {
            for (ImageTimeAlbum iTA : BitmapUtil.selectTimeAblumList) {
                for (ImageItem iI : iTA.imageList) {

                    File file = new File(iI.mImagePath);
                    if (iI.mIsVideo == true) {
                        // The looked-up id is written back to the item so that it is not looked up
                        // again. If no id is found, the MediaStore step is skipped and only the
                        // file is removed.
                        if (iI.mImageId == null) {
                            iI.mImageId = BitmapUtil.getVideoMediaId(mContext, iI.mImagePath);
                        }

                        if (iI.mImageId != null) {

                            Uri videoBaseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver videoContentResolver = mContext.getContentResolver();
                            // The "_id=?" selection with a one-element argument array removes at
                            // most the one row with that id.
                            videoContentResolver.delete(videoBaseUri, "_id=?", new String[]{ iI.mImageId});

                            //delete video thumbnail file
                            BitmapUtil.deleteVideoThumbnailPathAndFile(mContext, iI.mImageId);
                        }
                    } else {
                        //delete image thumbnail file
                        if (is_3d_model) {
                            //3d
                            Storage.delete3DPicThumbnailFile(iI.mImagePath);

                        } else {

                            //2d
                            if (iI.mImageId == null) {
                                iI.mImageId = BitmapUtil.getImageMediaId(mContext, iI.mImagePath);
                            }

                            if (iI.mImageId != null) {

                                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                ContentResolver contentResolver = mContext.getContentResolver();
                                contentResolver.delete(baseUri, "_id=?", new String[]{iI.mImageId});
                                BitmapUtil.deleteImageThumbnailPathAndFile(mContext, iI.mImageId);
                            }
                        }
                    }
                    // The exists and isFile checks make this step do nothing when the path is
                    // already gone or names a directory.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }

    }

    /**
     * Each map entry is a file path and a media id that may be null. Type is decided by a
     * case-sensitive ".mp4" suffix, so "clip.MP4" takes the image path. An id found by lookup is
     * written back into the shared map with setValue.
     */
    private void albumDeleteFiles(boolean is_3d_model) {

        if (BitmapUtil.selectTotal != 0) {
            if (!is_3d_model) {

                Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
                Iterator<Map.Entry<String, String>> it = set.iterator();

                while (it.hasNext()) {
                    Map.Entry<String, String> map = it.next();
                    String filepath = map.getKey();
                    String id = map.getValue();
                    File file = new File(filepath);
                    // A video is removed from MediaStore.Video by id along with its thumbnail. If
                    // no id can be found, only the file on disk is removed.
                    if (filepath.endsWith(".mp4")) {
                        //as video
                        if (id == null) {
                            id = BitmapUtil.getVideoMediaId(mContext, filepath);
                            if (id != null) {
                                map.setValue(id);
                            }
                        }

                        if (id != null) {

                            Uri videoBaseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver videoContentResolver = mContext.getContentResolver();
                            videoContentResolver.delete(videoBaseUri, "_id=?", new String[]{ id});
                            BitmapUtil.deleteVideoThumbnailPathAndFile(mContext, id);
                        }

                    } else {
                        //as image
                        if (id == null) {
                            id = BitmapUtil.getImageMediaId(mContext, filepath);
                            if (id != null) {
                                map.setValue(id);
                            }
                        }

                        if (id != null) {
                            Uri uri = Uri.fromFile(file);
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver contentResolver = mContext.getContentResolver();
                            contentResolver.delete(baseUri, "_id=?", new String[]{id});

                            BitmapUtil.deleteImageThumbnailPathAndFile(mContext, id);

                        }
                    }
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }

            } else {

                new ArrayList<Uri>();
                Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
                Iterator<Map.Entry<String, String>> it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> map = it.next();
                    String id = map.getValue();
                    String filepath = map.getKey();
                    File file = new File(filepath);
                    // In the 3D path, videos are handled as in 2D, but every non-mp4 file only has
                    // its 3D thumbnail removed through Storage and gets no MediaStore lookup.
                    if (filepath.endsWith(".mp4") == true) {
                        if (id == null) {
                            id = BitmapUtil.getVideoMediaId(mContext, filepath);
                            if (id != null) {
                                map.setValue(id);
                            }
                        }
                        if (id != null) {
                            Uri videoBaseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            ContentResolver videoContentResolver = mContext.getContentResolver();
                            videoContentResolver.delete(videoBaseUri, "_id=?", new String[]{ id});

                            //delete video thumbnail file
                            BitmapUtil.deleteVideoThumbnailPathAndFile(mContext, id);

                        }
                    } else {
                        Storage.delete3DPicThumbnailFile(filepath);
                    }

                    // Unlike the other delete loops, this one checks only exists() before
                    // deleting, with no isFile() check.
                    if (file.exists()) {
                        file.delete();
                    }
                }


            }

        }
    }

    /**
     * Chooses the selection source the same way deleteFiles does. An empty source returns early,
     * so onShareStarted is sent only when there was something to share.
     */
    private void shareFiles() {
        if ((mMode == TIME_MERGED_MODE_2D) || (mMode == TIME_MERGED_MODE_3D) || (mMode == TIME_IMAGE_MODE_2D)
                || (mMode == TIME_IMAGE_MODE_3D)) {
            if (BitmapUtil.selectTimeAblumList.size() != 0) {
                shareTimeFiles();
            } else {
                return;
            }
        } else {
            if (BitmapUtil.selectViewMap.size() != 0) {
                shareAlbumFiles();
            } else {
                return;
            }
        }

        if (mListener != null) {
            mListener.onShareStarted();
        }

    }

    /**
     * Builds file URIs from the map's keys and tells the share screen whether they are images,
     * videos or both. For example, {a.jpg, b.mp4} gives mediatype 2, {a.JPG} gives 0, and {b.mp4}
     * gives 1. A set with neither, such as only .png files, sends no mediatype extra.
     */
    private void shareAlbumFiles() {

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();

        boolean hasVideo = false;
        boolean hasImage = false;
        while (it.hasNext()) {
            Map.Entry<String, String> map = it.next();
            String filepath = map.getKey();
            File file = new File(filepath);
            Uri fileUri = Uri.fromFile(file);
            uriList.add(fileUri);

            String surfixName = FileUtils.getFileSuffix(filepath);
            // The "mp4" check is case-sensitive, while "jpg" and "jps" are matched ignoring case.
            if (surfixName.equals("mp4")) {
                hasVideo = true;
            } else if (surfixName.equalsIgnoreCase("jpg") ||
                    surfixName.equalsIgnoreCase("jps")) {
                hasImage = true;
            }
        }
        if (uriList.size() != 0) {
            Intent intent = new Intent(mContext, GalleryShareActivity.class);
            intent.putExtra("urilist", uriList);
            if (hasImage && hasVideo) {
                intent.putExtra("mediatype", 2);
            } else if (hasImage && !hasVideo) {
                intent.putExtra("mediatype", 0);

            } else if (!hasImage && hasVideo) {
                intent.putExtra("mediatype", 1);
            }
            ((Activity) mContext).startActivityForResult(intent, 2);
        }
    }

    /**
     * Uses each item's mIsVideo flag instead of its suffix. Every item therefore counts as image
     * or video, and mediatype is always set when the list is non-empty.
     */
    private void shareTimeFiles() {

        ArrayList<Uri> uriList = new ArrayList<Uri>();
        boolean hasVideo = false;
        boolean hasImage = false;
        for (ImageTimeAlbum iTA : BitmapUtil.selectTimeAblumList) {
            for (ImageItem iI : iTA.imageList) {
                File file = new File(iI.mImagePath);
                if (iI.mIsVideo == true) {
                    hasVideo = true;
                } else {
                    hasImage = true;
                }
                Uri fileUri = Uri.fromFile(file);
                uriList.add(fileUri);
            }
        }
        if (uriList.size() != 0) {
            Intent intent = new Intent(mContext, GalleryShareActivity.class);
            intent.putExtra("urilist", uriList);
            if (hasImage && hasVideo) {
                intent.putExtra("mediatype", 2);
            } else if (hasImage && !hasVideo) {
                intent.putExtra("mediatype", 0);

            } else if (!hasImage && hasVideo) {
                intent.putExtra("mediatype", 1);
            }
            ((Activity) mContext).startActivityForResult(intent, 1);
        }
    }

    /**
     * This overload always hides upload. The two-argument overload shows it again, so the last one
     * called decides whether the upload icon is visible.
     */
    public void setEnable(boolean enable) {
        mShareIv.setEnabled(enable);
        mDeleteIv.setEnabled(enable);

        mUploadIv.setVisibility(View.GONE);

        if (enable) {
            mShareIv.setImageResource(R.drawable.share_enable);
            mDeleteIv.setImageResource(R.drawable.delete_enable);
        } else {
            mShareIv.setImageResource(R.drawable.share);
            mDeleteIv.setImageResource(R.drawable.delete);
        }

    }

    //only support delete
    public void setEnableForVR(boolean enable) {
        mDeleteIv.setEnabled(enable);

        mUploadIv.setVisibility(View.GONE);
        mShareIv.setVisibility(View.GONE);

        if (enable) {
            mDeleteIv.setImageResource(R.drawable.delete_enable);
        } else {
            mDeleteIv.setImageResource(R.drawable.delete);
        }

    }

    /**
     * Upload is enabled only when both arguments are true. For example, (true, false) enables
     * share and delete and shows upload disabled, and (false, true) disables all three. Share and
     * delete are always tied to the first argument.
     */
    public void setEnable(boolean enable, boolean enable_u) {
        mShareIv.setEnabled(enable);
        mDeleteIv.setEnabled(enable);

        mUploadIv.setVisibility(View.VISIBLE);

        if (enable) {
            mShareIv.setImageResource(R.drawable.share_enable);
            mDeleteIv.setImageResource(R.drawable.delete_enable);
            if (enable_u) {

                mUploadIv.setEnabled(true);
                mUploadIv.setImageResource(R.drawable.upload_enable);
            } else {

                mUploadIv.setEnabled(false);
                mUploadIv.setImageResource(R.drawable.upload);
            }
        } else {
            mUploadIv.setEnabled(false);
            mUploadIv.setImageResource(R.drawable.upload);
            mShareIv.setImageResource(R.drawable.share);
            mDeleteIv.setImageResource(R.drawable.delete);
        }

    }

    /**
     * onDeletionCompleted is called on the UI thread after DeleteTask finishes, and onShareStarted
     * is called once a non-empty share is dispatched. This class never calls onUploadCompleted
     * itself; the listener is handed to UpLoad instead.
     */
    public interface HelpListener {

        void onDeletionCompleted();

        void onUploadCompleted();

        void onShareStarted();
    }
}
