/*
 * Holds one AlbumProvider, chosen from whether the caller is the album manager and whether 3D days
 * are shown, and builds a new adapter whenever that choice changes, while reload only re-queries
 * the same provider. Selection lives in BitmapUtil's static list and count, so it is cleared on
 * create, on leaving select mode and when the activity finishes. A MediaObserver message only sets
 * mNeedUpdate, and the reload waits for the next resume or for the end of select mode, so the list
 * never changes under an active selection.
 */
package com.valrador.camera3d.manager.album;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The time album: pictures (and, from "album", videos) grouped by day, newest day first, in rows
 * of four under a date header. Started by LableHelp and ImageTimeGridAdapter with
 * "start_in_3d_album" and the caller's "ActivityInfo". Opened from "album" it shows the merged
 * MediaStore days (2D) or the 3D folder's days, and switches between them in place (LableHelp modes
 * 1 and 2); other callers get pictures only (modes 0 and 3). In select mode the grid cells toggle
 * into BitmapUtil.selectTimeAblumList, and LableHelp shares, deletes or uploads them; sharing
 * returns with request code 1.
 */
public class ImageTimeAlbumActivity extends BaseActivity {

    private ListView mListView;
    private TextView mSelectTv;
    private LinearLayout mBottomContainer;
    private LableHelp mBottomHelp;
    private ImageTimeAlbumAdapter mAdapter;
    /**
     * The days on screen; leaveSelectedMode walks it, so it is replaced with an empty list rather
     * than left null.
     */
    private List<ImageTimeAlbum> mList;
    private AlbumProvider mProvider;
    private boolean mIn3D;
    /**
     * True when started from "album"; it decides the provider family, the LableHelp mode and
     * whether upload is offered.
     */
    private boolean mIsManager;
    private boolean mSelectedMode;
    /**
     * Set by a media change message and consumed by onResume or leaveSelectedMode.
     */
    private boolean mNeedUpdate;
    /**
     * Lets the first resume skip the reload, since onCreate has just loaded the list.
     */
    private boolean mIsFirst = true;
    private MediaObserver mMediaObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image_time_album);
        ImageLoader.getInstance().clearMemoryCache();
        mIn3D = getIntent().getBooleanExtra("start_in_3d_album", false);
        mIsManager = "album".equals(mStartFromActivity);
        // The selection is kept in static fields, so anything left from an earlier screen is
        // cleared before the list is shown.
        clearSelection();

        mListView = (ListView) findViewById(R.id.lv_time_album);
        mSelectTv = (TextView) findViewById(R.id.tv_select);
        mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);

        findViewById(R.id.back_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedMode) {
                    leaveSelectedMode();
                } else {
                    // Select mode starts with nothing selected, so the actions start disabled.
                    mSelectedMode = true;
                    mSelectTv.setText(R.string.cancel);
                    mBottomHelp.setSelected(true);
                    enableActions(0);
                }
            }
        });

        int mode;
        if (mIsManager) {
            mode = mIn3D ? LableHelp.TIME_MERGED_MODE_3D : LableHelp.TIME_MERGED_MODE_2D;
        } else {
            mode = mIn3D ? LableHelp.TIME_IMAGE_MODE_3D : LableHelp.TIME_IMAGE_MODE_2D;
        }
        mBottomHelp = new LableHelp(this, mBottomContainer, mode);
        mBottomHelp.setManagerMode(mIsManager);
        mBottomHelp.setStartActivity(mStartFromActivity);
        mBottomHelp.setListener(new LableHelp.HelpListener() {
            @Override
            public void onDeletionCompleted() {
                // A deletion changed the files, so the days are re-queried once the selection is
                // dropped.
                leaveSelectedMode();
                reload();
            }

            @Override
            public void onUploadCompleted() {
                leaveSelectedMode();
            }

            @Override
            public void onShareStarted() {
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mAdapter != null) {
                    mAdapter.setFirst(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The first load happens before the observer exists.
        showAlbums();

        mMediaObserver = new MediaObserver(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 200 marks the list stale; nothing reloads here, so the items cannot
                // move while the user is selecting.
                if (msg.what == 200) {
                    mNeedUpdate = true;
                }
            }
        });
        // The list was just loaded, so it starts out current.
        mNeedUpdate = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
        } else if (mNeedUpdate && !mSelectedMode) {
            mNeedUpdate = false;
            reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer and the shared selection are released only when the activity is going away,
        // but the bitmap pool is emptied on every pause.
        if (isFinishing()) {
            mMediaObserver.destory();
            clearSelection();
        }
        GalleryBitmapPool.getInstance().clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is LableHelp's time-album share; a finished share ends the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            leaveSelectedMode();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves select mode; a second Back closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mSelectedMode) {
            leaveSelectedMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isSelectedMode() {
        return mSelectedMode;
    }

    /**
     * Switches between the 2D and the 3D days in place; LableHelp calls it in the merged modes.
     */
    public void changeMode(boolean is3D) {
        // Selected items belong to the old list, so the selection ends before the provider is
        // replaced.
        if (mSelectedMode) {
            leaveSelectedMode();
        }
        mIn3D = is3D;
        showAlbums();
    }

    private AlbumProvider createProvider() {
        // In manager mode the providers include videos; other callers get image-only providers.
        if (mIsManager) {
            return mIn3D ? new StereoProvider(this) : new MergedProvider(getApplicationContext());
        }
        return mIn3D ? new StereoImageProvider(this) : new ImageProvider(getApplicationContext());
    }

    private void showAlbums() {
        mProvider = createProvider();
        mList = mProvider.getSystemTimeAlbumPath();
        // A null result becomes an empty list so the adapter and leaveSelectedMode can iterate it.
        if (mList == null) {
            mList = new ArrayList<ImageTimeAlbum>();
        }
        mAdapter = new ImageTimeAlbumAdapter(this, mList, mIn3D);
        mAdapter.setStartActivity(mStartFromActivity);
        // Each change in the grid's selection count re-enables or disables the bottom actions.
        mAdapter.setCallback(new ImageTimeGridAdapter.SelectedCallback() {
            @Override
            public void onListen(int selectCount) {
                enableActions(selectCount);
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void reload() {
        mList = mProvider.getSystemTimeAlbumPath();
        if (mList == null) {
            mList = new ArrayList<ImageTimeAlbum>();
        }
        // The adapter and its callback are kept; only the data is swapped.
        mAdapter.refresh(mList);
        mAdapter.notifyDataSetChanged();
    }

    /** Share and delete need a selection; upload (album manager only) needs a picture in it. */
    private void enableActions(int selectCount) {
        if (mIsManager) {
            mBottomHelp.setEnable(selectCount > 0, BitmapUtil.hasTimeImageSelected());
        } else {
            mBottomHelp.setEnable(selectCount > 0);
        }
    }

    private void leaveSelectedMode() {
        mSelectedMode = false;
        mSelectTv.setText(R.string.select);
        mBottomHelp.setSelected(false);
        // Both the items' flags and the shared list are cleared, so neither can mark a cell after
        // the mode ends.
        for (ImageTimeAlbum album : mList) {
            for (ImageItem item : album.imageList) {
                item.mIsSelected = false;
            }
        }
        clearSelection();
        mAdapter.notifyDataSetChanged();
        // A media change that arrived during selection is applied now.
        if (mNeedUpdate) {
            mNeedUpdate = false;
            reload();
        }
    }

    /**
     * The list and the count are reset together so they stay in step.
     */
    private void clearSelection() {
        BitmapUtil.selectTimeAblumList.clear();
        BitmapUtil.timeImageItemSelectCount = 0;
    }
}
