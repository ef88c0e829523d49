/*
 * Shows the items of one album in a grid and lets the user mark them and act on them, with a
 * layout that depends on which screen opened it. initData picks a provider and the item list from
 * the launch extras and mStartFromActivity. initView then builds the adapter and sets up either a
 * bottom label bar or an ImageSelector for the effect and movie-maker flows. Selection is shared
 * through BitmapUtil.selectViewMap and BitmapUtil.selectTotal, and several paths reset the two
 * together. A MediaObserver flags media changes, and the next onResume reloads the list while
 * keeping the selections whose files still exist.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.AlbumProvider;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.album.ImageProvider;
import com.valrador.camera3d.manager.album.LableHelp;
import com.valrador.camera3d.manager.album.MergedProvider;
import com.valrador.camera3d.manager.album.StereoProvider;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 此Activity用于显示同一个相册下的多个图片
 */
public class ImageItemActivity extends BaseActivity {
    private GridView mGridView;
    private ImageItemAdapter adapter;
    private String albumId;
    private String albumName;
    private LinearLayout mBottomContainer;
    private LableHelp bottomContainerHelp;
    /**
     * Current grid contents. refreshThe3DAlbumList clears and refills this same list object, while
     * the provider paths replace it with a new list.
     */
    private List<ImageItem> itemPaths;
    private TextView tv_title;
    private String TAG = "ImageItemActivity";
    private ProgressBar mProgress;
    /**
     * Makes the first onResume after onCreate skip reloading, because initData has just built the
     * list.
     */
    private boolean mIsFirst = true;
    private RelativeLayout mLeftCancel;
    private LinearLayout mBackArea;
    private RelativeLayout mDeleteArea;
    private RelativeLayout mImageSelectorContainer;
    private ImageSelector mImageSelector;
    private TextView tv_delete;
    private RelativeLayout select_done;
    /**
     * This flag and the next are derived from mStartFromActivity in initData and are never both
     * true; when either is set, an ImageSelector takes the place of the bottom label bar.
     */
    private boolean mInDynamicEffect = false;
    private boolean mInMovieMaker = false;
    public final int SELECT_DONE = 0;
    private DisplayImageOptions mOptions;
    /**
     * True while the delete area has put the grid into multi-select. It is toggled there and reset
     * after deletion, after upload, or on a RESULT_OK for request code 2.
     */
    private boolean mSelectedMode;

    private RelativeLayout mAlbum;
    private TextView select_count;
    private Intent mSerivceIntent;
    private MediaObserver mMediaObserver = null;
    /**
     * MergedProvider when opened from the album screen, ImageProvider otherwise; the 3D album
     * reads stereo files instead of using it.
     */
    private AlbumProvider mProvider;
    /**
     * Set by the MediaObserver handler on message 200 and consumed by the next onResume.
     */
    private boolean mNeedUpdate;
    private boolean mFromRecommendActivity = false;
    /**
     * Comes from the start_in_3d_album extra. It switches list loading to refreshThe3DAlbumList
     * and the label bar calls to their VR variants.
     */
    private boolean mIn3DAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set; the framework throws if it
        // is requested after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CamLog.d(TAG, "oncreateonCreate");
        setContentView(R.layout.gallery_image_item);
        // initData must run before initView, because the adapter and label bar are built from the
        // item list, provider and mode flags that it sets.
        initData();
        initView();

        // Registers this screen in the shared list that activityfinish later clears.
        BitmapUtil.activeList.add(this);
    }

    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
        } else {
            // Reloads only when the media observer has reported a change since the last pass. The
            // selection map is pruned of deleted files first, so the reload sees only surviving
            // entries.
            if (mNeedUpdate) {
                resetDeleteList();
                if (!mIn3DAlbum) {
                    // The current selection map is passed here, whereas initData passes null after
                    // clearing it.
                    itemPaths = mProvider.getItemList(albumId, BitmapUtil.selectViewMap);
                    if (adapter != null) {
                        adapter.refersh(itemPaths);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    refreshThe3DAlbumList(BitmapUtil.selectViewMap);
                    if (adapter != null) {
                        adapter.refersh(itemPaths);
                        adapter.notifyDataSetChanged();
                    }
                }
                mNeedUpdate = false;
            }
            // In the movie-maker flow the selector is redrawn from the shared SelectorParameter on
            // every later resume, whether or not the list changed.
            if (mStartFromActivity != null && mStartFromActivity.equals("movie_maker")) {
                if (mImageSelector != null) {
                    mImageSelector.update(SelectorParameter.getInstance());
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 2 with RESULT_OK leaves selection mode, clears every mark and sets the
            // toggle text back to its select label.
            case 2:
                if (resultCode == RESULT_OK) {
                    mSelectedMode = false;
                    cancelSelectedChoice();

                    if (bottomContainerHelp != null) {
                        bottomContainerHelp.setSelected(false);
                    }
                    select_count.setText(R.string.select);
                }
                break;
            default:
                break;
        }
    }

    protected void onStop() {
        super.onStop();

    }

    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pause();
        }
        // The shared local item list and the media observer are released only when the screen is
        // really closing; an ordinary pause keeps them so that onResume can reload.
        if (isFinishing()) {
            if (BitmapUtil.localItemList != null) {
                BitmapUtil.localItemList.clear();
                BitmapUtil.localItemList = null;
            }
            if (mMediaObserver != null) {
                mMediaObserver.destory();
                mMediaObserver = null;
            }
            mNeedUpdate = false;
        }
        // The bitmap pool is cleared on every pause, not only when finishing.
        GalleryBitmapPool.getInstance().clear();
    }

    @Override
    protected void onDestroy() {
        // The observer is already null if onPause ran while finishing, so the check makes this
        // second release a no-op.
        if (mMediaObserver != null) {
            mMediaObserver.destory();
            mMediaObserver = null;
        }
        BitmapUtil.activeList.remove(this);
        super.onDestroy();
    }

    public boolean isSelectedMode() {
        return mSelectedMode;
    }

    /**
     * Clears the whole shared activity list after requesting finish, not just this screen's entry.
     */
    public void activityfinish() {
        finish();
        BitmapUtil.activeList.clear();
    };

    private void initData() {
        CamLog.d(TAG, "the init data start, time is" + System.currentTimeMillis());
        // Each visit starts with an empty memory cache and no shared selection, so marks from an
        // earlier screen do not carry over.
        ImageLoader.getInstance().clearMemoryCache();
        BitmapUtil.selectViewMap.clear();
        BitmapUtil.selectTotal = 0;
        if (mStartFromActivity != null && mStartFromActivity.equals("album")) {
            mProvider = new MergedProvider(getApplicationContext());
        } else if (mStartFromActivity != null && mStartFromActivity.equals("recommend_detail")) {
            mProvider = new ImageProvider(getApplicationContext());
            mFromRecommendActivity = true;
        } else {
            mProvider = new ImageProvider(getApplicationContext());
        }

        // The albume_name extra is read again just below to set the window title.
        albumId = getIntent().getStringExtra("album_id");
        albumName = getIntent().getStringExtra("albume_name");
        String imageName = getIntent().getStringExtra("albume_name");
        if (imageName != null) {
            setTitle(imageName);
        }
        mIn3DAlbum = getIntent().getBooleanExtra("start_in_3d_album", false);

        if (mStartFromActivity != null && mStartFromActivity.equals("SpecialEffect")) {
            mInDynamicEffect = true;
            mInMovieMaker = false;
        } else if (mStartFromActivity != null && mStartFromActivity.equals("movie_maker")) {
            mInMovieMaker = true;
            mInDynamicEffect = false;
        } else {
            mInDynamicEffect = false;
            mInMovieMaker = false;
        }

        // A list passed in the imagelist extra takes precedence. Only when that extra is absent is
        // the list loaded from the provider or from the stereo files.
        itemPaths = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
        if (itemPaths == null) {
            if (!mIn3DAlbum) {
                itemPaths = mProvider.getItemList(albumId, null);
            } else {
                refreshThe3DAlbumList(BitmapUtil.selectViewMap);
            }
        }
        // The handler is created in onCreate on the main thread, so message 200 sets mNeedUpdate
        // there; nothing reloads until the next onResume.
        mMediaObserver = new MediaObserver(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 200:
                        mNeedUpdate = true;
                        break;
                    default:
                        break;
                }
            }
        });
        mNeedUpdate = false;
        // Loading, empty-URI and failed images all show the same default drawable, and EXIF
        // orientation is applied. RGB_565 uses two bytes per pixel instead of the four of
        // ARGB_8888, which halves the memory of decoded bitmaps.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_game_image)
                .showImageForEmptyUri(R.drawable.default_game_image).showImageOnFail(R.drawable.default_game_image)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        CamLog.d(TAG, "the init data end, time is" + System.currentTimeMillis());
    }

    private void initView() {
        CamLog.d(TAG, "the init data start, time is" + System.currentTimeMillis());
        mGridView = (GridView) findViewById(R.id.gv_image_album);
        tv_title = (TextView) findViewById(R.id.tv_album);
        mProgress = (ProgressBar) findViewById(R.id.loading);

        mLeftCancel = (RelativeLayout) findViewById(R.id.cancel_rl);
        mLeftCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activityfinish();
            }
        });
        mLeftCancel.setClickable(true);

        mBackArea = (LinearLayout) findViewById(R.id.back_area);// 长方形触摸取消
        mBackArea.setClickable(true);
        mBackArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the left cancel button, the back area also drops the shared selection
                // before finishing.
                BitmapUtil.selectViewMap.clear();
                BitmapUtil.selectTotal = 0;
                activityfinish();
            }
        });
        if (albumName != null) {
            tv_title.setText(albumName);
        }
        // The boolean tells the adapter whether it is showing the 3D album.
        if (mIn3DAlbum) {
            adapter = new ImageItemAdapter(this, itemPaths, albumName, true, mOptions);
        } else {
            adapter = new ImageItemAdapter(this, itemPaths, albumName, false, mOptions);
        }
        adapter.setStartActivity(mStartFromActivity);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Any scroll or scroll-state change turns off the adapter's first flag.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.setFirst(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                adapter.setFirst(false);
            }
        });
        // Three layouts are possible. The plain gallery keeps the label bar, initially invisible,
        // under the grid with no selector; the effect and movie-maker flows remove the bar and put
        // an ImageSelector under the grid instead.
        if (!mInDynamicEffect && !mInMovieMaker) {
            mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
            mBottomContainer.setVisibility(View.INVISIBLE);
            mImageSelectorContainer = null;

            // Anchoring the grid above the bar keeps the bar from covering the last row.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
            params1.addRule(RelativeLayout.ABOVE, mBottomContainer.getId());
            adapter.setImageSelector(null);

        } else if (mInDynamicEffect) {
            mImageSelectorContainer = (RelativeLayout) findViewById(R.id.image_selector_container);
            findViewById(R.id.bottom_container).setVisibility(View.GONE);
            mImageSelectorContainer.setVisibility(View.VISIBLE);

            // SelectorParameter is a shared singleton, so each entry resets its item list and
            // limits; effects take one to four photos.
            SelectorParameter para = SelectorParameter.getInstance();
            para.setmStart(SelectorParameter.START.SPECIAL_EFFECT);
            para.setmItemList(new ArrayList<ImageItem>());
            para.setmMaxPhoto(4);
            para.setmMinPhoto(1);
            para.setmTextResId(R.string.select_image_hint);
            para.setmWarningResId(R.string.most_hint);

            mImageSelector = new ImageSelector(this, mImageSelectorContainer, mOptions, para);
            mBottomContainer = null;

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
            params1.addRule(RelativeLayout.ABOVE, mImageSelectorContainer.getId());
            adapter.setImageSelector(mImageSelector);

            findViewById(R.id.mock).setVisibility(View.GONE);

        } else {
            mImageSelectorContainer = (RelativeLayout) findViewById(R.id.image_selector_container);
            findViewById(R.id.bottom_container).setVisibility(View.GONE);
            mImageSelectorContainer.setVisibility(View.VISIBLE);

            // Movie maker requires three to five photos and uses its own hint and warning texts.
            SelectorParameter para = SelectorParameter.getInstance();
            para.setmStart(SelectorParameter.START.MOVIE_MAKER);
            para.setmItemList(new ArrayList<ImageItem>());
            para.setmMaxPhoto(5);
            para.setmMinPhoto(3);
            para.setmTextResId(R.string.select_movie_image_hint);
            para.setmWarningResId(R.string.movie_most_hint);

            mImageSelector = new ImageSelector(this, mImageSelectorContainer, mOptions, para);
            mBottomContainer = null;

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
            params1.addRule(RelativeLayout.ABOVE, mImageSelectorContainer.getId());
            adapter.setImageSelector(mImageSelector);

            findViewById(R.id.mock).setVisibility(View.GONE);
        }

        // From the album screen neither picking mode applies, so the bar container always exists
        // and a helper is always made in manager mode, with 10 for the 3D album and 8 otherwise.
        // Other origins get a helper, with 9 or 7, only when the bar container was created.
        if (mStartFromActivity != null && mStartFromActivity.equals("album")) {
            if (mIn3DAlbum) {
                bottomContainerHelp = new LableHelp(this, mBottomContainer, 10);
            } else {
                bottomContainerHelp = new LableHelp(this, mBottomContainer, 8);
            }
            if (bottomContainerHelp != null) {
                bottomContainerHelp.setManagerMode(true);
            }
        } else {
            if (mIn3DAlbum) {
                if (mBottomContainer != null) {
                    bottomContainerHelp = new LableHelp(this, mBottomContainer, 9);
                }
            } else {
                if (mBottomContainer != null)
                    bottomContainerHelp = new LableHelp(this, mBottomContainer, 7);
            }
            if (bottomContainerHelp != null) {
                bottomContainerHelp.setManagerMode(false);
            }
        }
        if (bottomContainerHelp != null) {
            bottomContainerHelp.setProgressBar(mProgress);
        }

        mDeleteArea = (RelativeLayout) findViewById(R.id.delete_area);
        mDeleteArea.setClickable(true);

        mAlbum = (RelativeLayout) findViewById(R.id.album);
        mAlbum.setClickable(true);
        
        mSelectedMode = false;
        select_count = (TextView) findViewById(R.id.tv_delete_count);
        // Toggles selection mode. Leaving it with items still marked unmarks them first. Entering
        // it shows the bar with its actions disabled until the adapter reports a count above zero.
        mDeleteArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedMode && BitmapUtil.selectTotal > 0) {
                    cancelSelectedChoice();
                }

                mSelectedMode = !mSelectedMode;

                if (bottomContainerHelp != null) {
                    bottomContainerHelp.setSelected(mSelectedMode);
                }

                if (mSelectedMode) {
                    select_count.setText(R.string.cancel);
                    if (mBottomContainer != null) {
                        mBottomContainer.setVisibility(View.VISIBLE);
                    }

                    if (mIn3DAlbum) {
                        if (bottomContainerHelp != null) {
                            bottomContainerHelp.setEnableForVR(false);
                        }
                    } else {
                        if (bottomContainerHelp != null) {
                            bottomContainerHelp.setEnable(false);
                        }
                    }
                } else {
                    select_count.setText(R.string.select);
                    if (mBottomContainer != null) {
                        mBottomContainer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Sets up the top bar by origin. The album screen shows the delete toggle. The recommend,
        // movie-maker and VR origins hide the toggle and the back area, and show the left cancel
        // plus an album button that reopens ImageAlbumActivity with the same origin and closes
        // this screen. Any other origin only hides the toggle.
        if (mStartFromActivity != null && mStartFromActivity.equals("album")) {
            mDeleteArea.setVisibility(View.VISIBLE);
        } else if (mStartFromActivity != null && mStartFromActivity.equals("recommend_detail")) {
            mLeftCancel.setVisibility(View.VISIBLE);
            mBackArea.setVisibility(View.INVISIBLE);
            mDeleteArea.setVisibility(View.INVISIBLE);

            mAlbum.setVisibility(View.VISIBLE);
            mAlbum.setClickable(true);
            mAlbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageItemActivity.this, ImageAlbumActivity.class);
                    intent.putExtra("ActivityInfo", "recommend_detail");
                    intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                    startActivity(intent);
                    activityfinish();
                }
            });
            if (mBottomContainer != null) {
                mBottomContainer.setVisibility(View.GONE);
            }
        } else if (mStartFromActivity != null && mStartFromActivity.equals("movie_maker")) {
            mLeftCancel.setVisibility(View.VISIBLE);
            mBackArea.setVisibility(View.INVISIBLE);
            // This replaces the left cancel listener set earlier, so leaving the movie-maker flow
            // now needs confirmation through quitAndDiscard.
            mLeftCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quitAndDiscard();
                }
            });

            mDeleteArea.setVisibility(View.INVISIBLE);
            mAlbum.setVisibility(View.VISIBLE);
            mAlbum.setClickable(true);
            mAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageItemActivity.this, ImageAlbumActivity.class);
                    intent.putExtra("ActivityInfo", "movie_maker");
                    intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                    startActivity(intent);
                    activityfinish();
                }
            });
            if (mBottomContainer != null) {
                mBottomContainer.setVisibility(View.GONE);
            }
        } else if (mStartFromActivity != null && mStartFromActivity.equals("vr_activity")) {
            mLeftCancel.setVisibility(View.VISIBLE);
            mBackArea.setVisibility(View.INVISIBLE);
            mDeleteArea.setVisibility(View.INVISIBLE);

            mAlbum.setVisibility(View.VISIBLE);
            mAlbum.setClickable(true);
            mAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ImageItemActivity.this, ImageAlbumActivity.class);
                    intent.putExtra("ActivityInfo", "vr_activity");
                    intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
                    startActivity(intent);
                    activityfinish();
                }
            });
            if (mBottomContainer != null) {
                mBottomContainer.setVisibility(View.GONE);
            }
        } else {
            mDeleteArea.setVisibility(View.INVISIBLE);
            if (mBottomContainer != null) {
                mBottomContainer.setVisibility(View.GONE);
            }
        }

        if (bottomContainerHelp != null) {
            bottomContainerHelp.setListener(new LableHelp.HelpListener() {

                public void onShareStarted() {

                }

                // Removes the deleted items from the grid, then returns the screen to the
                // unselected state with the bar hidden.
                public void onDeletionCompleted() {
                    onDeleteCompleted();
                    select_count.setText(R.string.select);
                    select_count.setVisibility(View.VISIBLE);
                    mSelectedMode = false;
                    if (bottomContainerHelp != null) {
                        bottomContainerHelp.setSelected(false);
                    }
                    if (mBottomContainer != null) {
                        mBottomContainer.setVisibility(View.INVISIBLE);
                    }
                }

                // After an upload the items stay in the list; only their marks and selection mode
                // are cleared, and cancelSelectedChoice also hides the bar.
                public void onUploadCompleted() {
                    select_count.setText(R.string.select);
                    select_count.setVisibility(View.VISIBLE);
                    mSelectedMode = false;
                    if (bottomContainerHelp != null) {
                        bottomContainerHelp.setSelected(false);
                    }
                    cancelSelectedChoice();
                }
            });
        }
        adapter.setTextCallback(new ImageItemAdapter.TextCallback() {

            @Override
            public void onListen(int count) {
                if (bottomContainerHelp != null) {
                    // Actions stay enabled only while in selection mode with at least one item
                    // marked; a count of zero or less disables them. Like entering selection mode,
                    // only the 3D album keeps share hidden.
                    if (mIn3DAlbum) {
                        bottomContainerHelp.setEnableForVR(mSelectedMode && count > 0);
                    } else {
                        bottomContainerHelp.setEnable(mSelectedMode && count > 0);
                    }
                }
            }
        });
    }

    // 实体键盘控制
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here: the shared selection is dropped and the screen finished.
        // Other keys fall through to the default handling.
        boolean result = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                BitmapUtil.selectViewMap.clear();
                BitmapUtil.selectTotal = 0;
                activityfinish();
                result = true;
                break;

        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void onDeleteCompleted() {
        // Items whose mIsSelected flag is set are taken as the deleted ones. Removing them through
        // the iterator avoids a ConcurrentModificationException during the walk.
        Iterator<ImageItem> iter = itemPaths.iterator();
        while (iter.hasNext()) {
            ImageItem item = iter.next();
            if (item.mIsSelected) {
                iter.remove();
            }
        }
        BitmapUtil.selectViewMap.clear();
        BitmapUtil.selectTotal = 0;
        if (adapter != null) {
            adapter.pause();
            adapter.refersh(itemPaths);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the delete label with the count in brackets, so 3 gives the delete text followed by
     * (3); a count of zero hides the view instead.
     */
    private void SelectTextState(int selectTotal) {
        if (selectTotal != 0) {
            select_count.setText(getString(R.string.delete) + "(" + selectTotal + ")");
            select_count.setVisibility(View.VISIBLE);
        } else {
            select_count.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes the screen without clearing the shared selection, and the
            // item is still passed on to the default handling.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from stereo files: internal stereo files when opened from the album
     * screen, image stereo files otherwise. An existing list is cleared in place, so any holder of
     * the same reference sees the new contents.
     */
    private void refreshThe3DAlbumList(HashMap<String, String> selectViewMap) {
        HashMap<String, String> selectMap = selectViewMap;
        StereoProvider provider = new StereoProvider();
        List<File> stereoSystemFiles;
        if ((mStartFromActivity != null) && (mStartFromActivity.equals("album"))) {
            stereoSystemFiles = provider.obtainInternalStereoFile();
        } else {
            stereoSystemFiles = provider.obtainImageStereoFile();
        }
        if (itemPaths == null) {
            itemPaths = new ArrayList<ImageItem>();
        } else {
            itemPaths.clear();
        }
        for (int index = 0; index < stereoSystemFiles.size(); index++) {
            String path = stereoSystemFiles.get(index).getAbsolutePath();
            ImageItem item = new ImageItem();
            item.mImagePath = path;
            // Files ending in mp4 become video items whose thumbnail path and media id are looked
            // up through BitmapUtil; other files keep only their path.
            if (FileUtils.getFileSuffix(path).equals("mp4")) {
                item.mIsVideo = true;
                Uri uri = Uri.parse(item.mImagePath);
                item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(this, uri);
                item.mImageId = BitmapUtil.getVideoMediaId(this, item.mImagePath);
            }
            // An item is marked when its absolute path equals a key of the selection map, so a key
            // of /x/a.jpg marks only the file with exactly that path. The scan is linear in the
            // map size for each file.
            if (selectMap != null) {
                Set<Map.Entry<String, String>> set = selectMap.entrySet();
                for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
                    Map.Entry<String, String> map = it.next();
                    if (path.equals(map.getKey())) {
                        item.mIsSelected = true;
                        break;
                    }
                }
            }
            itemPaths.add(item);
        }
    }

    /**
     * Drops selections whose file no longer exists and lowers the shared total once per dropped
     * entry. For example, three marks with one file deleted elsewhere leave two entries and the
     * total reduced by one.
     */
    private void resetDeleteList() {
        Set<Map.Entry<String, String>> set = BitmapUtil.selectViewMap.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> map = it.next();
            String filepath = map.getKey();
            File file = new File(filepath);
            if (!file.exists()) {
                it.remove();
                BitmapUtil.selectTotal--;
            }
        }
    }

    private void cancelSelectedChoice() {
        Iterator<ImageItem> iter = itemPaths.iterator();
        while (iter.hasNext()) {
            ImageItem item = iter.next();
            if (item.mIsSelected) {
                item.mIsSelected = false;
            }
        }
        if (adapter != null) {
            adapter.pause();
            adapter.refersh(itemPaths);
        }
        // Only on-screen cells exist as children, and getChildAt counts from the first visible
        // one. With positions 12 to 23 visible, the loop visits children 0 to 11 and clears their
        // check backgrounds directly rather than waiting for a rebind.
        int start = mGridView.getFirstVisiblePosition();
        int end = mGridView.getLastVisiblePosition();
        for (int i = 0; i <= end - start; i++) {
            View convertView = mGridView.getChildAt(i);
            if (convertView == null)
                continue;
            // The tag is expected to be the adapter's ViewHolder, which holds the selected view
            // whose background marks a cell.
            ImageItemAdapter.ViewHolder holder = (ImageItemAdapter.ViewHolder) convertView.getTag();
            holder.selected.setBackgroundResource(R.drawable.shape_blank);
            convertView.invalidate();
        }
        // The shared selection is reset after the views, matching the item flags cleared above.
        BitmapUtil.selectTotal = 0;
        BitmapUtil.selectViewMap.clear();;
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks before leaving. Cancel only closes the dialog; confirm closes it and finishes through
     * activityfinish, which also clears the shared activity list.
     */
    private void quitAndDiscard() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext);
        dialog.show(new ConfirmDialog.OnCancelClickListener() {
            public void onClick() {
                dialog.close();
            }
        }, new ConfirmDialog.OnConfirmClickListener() {
            @Override
            public void onClick() {
                dialog.close();

                activityfinish();

            }
        }, R.string.leave_confirm);
    }
}
