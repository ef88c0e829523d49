/*
 * Shows a grid of photo albums, with a stereo ("3D") album built from files a StereoProvider
 * finds, and lets the user open an album or select one and delete it. onCreate reads the inherited
 * start type and source screen, starts a background scan of stereo files for the 3D modes, builds
 * the views and the album provider, then hands the system album list to an ImageAlbumAdapter. The
 * scan thread reports back through mHandler, which gives the adapter a one-album list and redraws
 * the first cell. A MediaObserver only flags changes, and onResume reloads the lists when the user
 * comes back. DeleteTask removes files and media store rows in the background, then resets the
 * lists and the selection views in onPostExecute on the main thread.
 */
package com.valrador.camera3d.manager.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.ImageAlbumAdapter.START_TYPE;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.ImageSelector;
import com.valrador.camera3d.manager.imageitem.SelectorParameter;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.camera3d.utils.XLog;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAlbumActivity extends BaseActivity {
	XLog log = new XLog(ImageAlbumActivity.class);

	private GridView albumListView;
	private AlbumProvider mProvider;
	/**
	 * Album list from mProvider. In selection mode, position 0 is always the 3D folder and
	 * position p maps to entry p - 1; in open mode that offset applies only to the merged 2D/3D
	 * type.
	 */
	private List<ImageAlbum> systemAlbumPaths;
	private List<String> stereoPaths;
	private ImageAlbumAdapter imageAlbumAdapter;
	private boolean mSelectedMode;
	private MediaObserver mMediaObserver;
	/**
	 * Set by the MediaObserver handler and consumed, then cleared, by onResume.
	 */
	private boolean mNeedUpdate;
	private RelativeLayout mCancelArea;
	private RelativeLayout mSelectArea;
	private RelativeLayout mCancelCommendArea;
	private LinearLayout mCancleImg;
	private ImageView mFolderIv;
	private TextView mSelectTv;
	/**
	 * Stored in selectAlbumId in place of a provider album id, to mark the stereo folder in the
	 * select and delete paths.
	 */
	private String FOLDER_3D_NAME = "__3D__";
	private LinearLayout mBottomContainer;
	private LableHelp bottomContainerHelp;
	private RelativeLayout mImageSelectorContainer;
	private ImageSelector mImageSelector;
	private int oldPostion = -1;
	/**
	 * The first onResume comes right after onCreate has already loaded everything, so it is
	 * skipped.
	 */
	private boolean isfirst = true;

	/**
	 * The stereo scan thread. It clears this field itself when done, and activityfinish clears it
	 * after joining.
	 */
	private Thread mThread = null;
	/**
	 * Holds at most one item, the cover built from the first stereo file. The album count comes
	 * from mStereoSystemFiles instead.
	 */
	private ArrayList<ImageItem> steroItemList = null;
	private List<File> mStereoSystemFiles = new ArrayList<File>();

	public final int ScanSucess = 0;
	private String selectAlbumId = null;
	private ProgressBar mBar = null;
	private START_TYPE mStartType = START_TYPE.START_3D_AND_2D;

	/**
	 * Created during construction on the main thread, so its messages and the adapter calls they
	 * make run on the UI thread after the scan thread posts.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ScanSucess:
				// An empty scan passes null to the adapter rather than an empty album list.
				if (steroItemList == null || steroItemList.size() == 0) {
					if (imageAlbumAdapter != null) {
						imageAlbumAdapter.refresh3Dfile(null);
						show3DAlbumImage();
					}
				} else {
					if (imageAlbumAdapter != null) {
						List<ImageAlbum> albumList = new ArrayList<ImageAlbum>();
						ImageAlbum album = new ImageAlbum();
						album.albumName = "stereoImages";
						// Count and list differ on purpose: with 5 stereo files, count is 5 while
						// imageList holds only the single cover item.
						album.count = mStereoSystemFiles.size();
						album.imageList = steroItemList;
						albumList.add(album);
						imageAlbumAdapter.refresh3Dfile(albumList);
						show3DAlbumImage();
					}
				}
			}
		}
	};

	/**
	 * Rebinds only the first cell, and only when it is on screen. If the grid has no child yet, it
	 * falls back to a full notifyDataSetChanged; if the grid is scrolled past the top, it does
	 * nothing.
	 */
	private void show3DAlbumImage() {
		int start = albumListView.getFirstVisiblePosition();
		if (start == 0) {
			View convertView = albumListView.getChildAt(0);
			if (convertView != null) {
				TextView stereoCount = (TextView) convertView.findViewById(R.id.tv_image_stereo_count);
				ImageView stereoIv = (ImageView) convertView.findViewById(R.id.iv_image_stereo_album);
				ImageView videoPlay = (ImageView) convertView.findViewById(R.id.iv_video_paly);
				ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.loading);
				imageAlbumAdapter.showStereoAlbumImage(stereoIv, stereoCount, videoPlay, bar);
			} else {
				imageAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content view is set, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_image_album);
		ImageLoader.getInstance().clearMemoryCache();
		mSelectedMode = false;

		mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
		mCancelArea = (RelativeLayout) findViewById(R.id.cancel_area);
		mCancelArea.setVisibility(View.GONE);
		mCancelCommendArea = (RelativeLayout) findViewById(R.id.cancel_reconmend_area_1);
		mCancelCommendArea.setVisibility(View.GONE);
		mSelectArea = (RelativeLayout) findViewById(R.id.select_area);
		mSelectArea.setVisibility(View.GONE);

		// The 2D type never starts the scan, so steroItemList stays null in that mode. The 3D
		// types start it before the views exist. Its result can only reach them through mHandler,
		// which runs after onCreate returns.
		if (mStartAlbumType != null) {
			if (mStartAlbumType.equals("start_2d_album")) {
				mStartType = START_TYPE.START_2D;
				bottomContainerHelp = new LableHelp(this, mBottomContainer, LableHelp.ALBUM_IMAGE_MODE_2D);
			} else if (mStartAlbumType.equals("start_3d_album")) {
				mStartType = START_TYPE.START_3D;
				initDataBase();
				bottomContainerHelp = new LableHelp(this, mBottomContainer, LableHelp.ALBUM_IMAGE_MODE_3D);
			} else if (mStartAlbumType.equals("start_2d_3d_album")) {
				mStartType = START_TYPE.START_3D_AND_2D;
				initDataBase();
				// From these three source screens the bottom bar is hidden and bottomContainerHelp
				// stays null.
				if (mStartFromActivity.equals("SpecialEffect") || mStartFromActivity.equals("recommend_detail")
						|| mStartFromActivity.equals("movie_maker")) {
					mBottomContainer.setVisibility(View.GONE);
				} else {
					bottomContainerHelp = new LableHelp(this, mBottomContainer, LableHelp.ALBUM_MERGED_MODE);
				}

			}
		} else {
			mStartType = START_TYPE.START_3D_AND_2D;
			initDataBase();
		}
		if (bottomContainerHelp != null) {
			bottomContainerHelp.setStartActivity(mStartFromActivity);
		}

		initView();
		initData();
		// Resets the shared static list so this activity is its only entry.
		BitmapUtil.activeList.clear();
		BitmapUtil.activeList.add(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (imageAlbumAdapter != null) {
			imageAlbumAdapter.pause();
		}
		// The observer is torn down only when the activity is finishing. A pause for
		// ImageItemActivity keeps it listening, so mNeedUpdate can be set while the user is away.
		if (isFinishing()) {
			mMediaObserver.destory();
			mNeedUpdate = false;
		}
		// The shared gallery bitmap pool is emptied on every pause, not only when finishing.
		GalleryBitmapPool.getInstance().clear();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mProvider.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On later resumes, the lists that were flagged as changed are reloaded for the current
		// mode: 2D, 3D or both.
		if (isfirst) {
			isfirst = false;
		} else {
			if (mNeedUpdate) {
				if (mStartType == START_TYPE.START_2D) {
					update2Dablum();
				} else if (mStartType == START_TYPE.START_3D_AND_2D) {
					update2Dablum();
					update3Dablum();
				} else if (mStartType == START_TYPE.START_3D) {
					update3Dablum();
				}
				mNeedUpdate = false;
			}
			// In the movie maker flow the selector bar re-reads the shared SelectorParameter state
			// on each return.
			if (mStartFromActivity.equals("movie_maker") && mImageSelector != null) {
				mImageSelector.update(SelectorParameter.getInstance());
			}
		}
	}

	public boolean isSelectedMode() {
		return mSelectedMode;
	}

	public String getSelectedAlbumID() {
		return selectAlbumId;
	}

	/**
	 * Must run after onCreate has looked up mCancelArea and mSelectArea, since it attaches
	 * listeners to them. It also picks the provider that every later album query uses.
	 */
	private void initView() {
		mBar = (ProgressBar) findViewById(R.id.loading);
		mCancleImg = (LinearLayout) findViewById(R.id.cancel_tv);
		mCancleImg.setClickable(true);
		mCancleImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityfinish();
			}
		});

		// Leaves selection mode without deleting anything and brings back the select button and
		// the back button.
		mCancelArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectedMode) {
					mSelectedMode = false;
					selectAlbumId = null;
					mSelectTv.setText(R.string.select);
					imageAlbumAdapter.notifyDataSetChanged();
					mCancelArea.setVisibility(View.GONE);
					mCancleImg.setVisibility(View.VISIBLE);
					mSelectArea.setVisibility(View.VISIBLE);
				}
			}
		});
		albumListView = (GridView) findViewById(R.id.lv_image_album);

		// Only the "album" source uses MergedProvider and shows the select button. Every other
		// source gets ImageProvider and cannot enter selection mode from this button.
		if (mStartFromActivity != null && mStartFromActivity.equals("album")) {
			mProvider = new MergedProvider(getApplicationContext());
			mSelectArea.setVisibility(View.VISIBLE);
			if (bottomContainerHelp != null) {
				bottomContainerHelp.setManagerMode(true);
			}
		} else {
			mProvider = new ImageProvider(getApplicationContext());
			mSelectArea.setVisibility(View.GONE);
			if (bottomContainerHelp != null) {
				bottomContainerHelp.setManagerMode(false);
			}
		}
		// Loaded synchronously on the main thread, before initData hands the list to the adapter.
		systemAlbumPaths = mProvider.getSystemAlbumPath(true);
		mSelectTv = (TextView) findViewById(R.id.tv_select);
		if (mStartFromActivity.equals("recommend_detail")) {
			mCancelCommendArea.setVisibility(View.VISIBLE);
			mCancleImg.setVisibility(View.INVISIBLE);
			mCancelCommendArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityfinish();
				}
			});
		} else if (mStartFromActivity.equals("movie_maker")) {
			DisplayImageOptions options;
			// The same placeholder covers loading, empty and failed images. RGB_565 uses 2 bytes
			// per pixel instead of 4 for ARGB_8888.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_game_image)
					.showImageForEmptyUri(R.drawable.default_game_image)
					.showImageOnFail(R.drawable.default_game_image).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			mImageSelectorContainer = (RelativeLayout) findViewById(R.id.image_selector_container);
			findViewById(R.id.bottom_container).setVisibility(View.GONE);
			mImageSelectorContainer.setVisibility(View.VISIBLE);
			mImageSelector = new ImageSelector(this, mImageSelectorContainer, options, SelectorParameter.getInstance());
			mBottomContainer = null;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumListView.getLayoutParams();
			// Keeps the grid above the selector bar once that bar is shown.
			params.addRule(RelativeLayout.ABOVE, mImageSelectorContainer.getId());
			mCancelCommendArea.setVisibility(View.VISIBLE);
			mCancleImg.setVisibility(View.INVISIBLE);
			mCancelCommendArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quitAndDiscard();
				}
			});
		} else if (mStartFromActivity.equals("vr_activity")) {
			findViewById(R.id.bottom_container).setVisibility(View.GONE);
			mBottomContainer = null;
			mCancelCommendArea.setVisibility(View.VISIBLE);
			mCancleImg.setVisibility(View.INVISIBLE);
			mCancelCommendArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activityfinish();
				}
			});
		}
	}

	/**
	 * The thread writes mStereoSystemFiles and steroItemList, then posts ScanSucess. mHandler
	 * reads both only after that message arrives on the main thread.
	 */
	private void initDataBase() {
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				refreshTheAlbumList();
				Message m = Message.obtain();
				m.what = ScanSucess;
				mHandler.sendMessage(m);
				mThread = null;
			}
		});
		mThread.start();
	}

	/**
	 * Blocks the main thread until any running stereo scan ends, so finish never races the scan.
	 * The finally block clears mThread even if the join is interrupted.
	 */
	private void activityfinish() {
		if (mThread != null && mThread.isAlive()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				mThread = null;
			}
		}
		finish();
	}

	private void initData() {
		imageAlbumAdapter = new ImageAlbumAdapter(this, systemAlbumPaths, mStartType);
		albumListView.setAdapter(imageAlbumAdapter);
		albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The previous id is kept so the label switches to "delete" only on the first pick
				// of a selection.
				String beforeId = selectAlbumId;
				if (mSelectedMode) {
					if (position == 0) {
						selectAlbumId = FOLDER_3D_NAME;
					} else {
						selectAlbumId = systemAlbumPaths.get(position - 1).alumID;
					}

					int start = parent.getFirstVisiblePosition();
					int end = parent.getLastVisiblePosition();
					// getChildAt counts visible children only. If positions 4 to 9 are visible, i
					// runs from 0 to 5. Every marker is cleared first, then only the tapped cell
					// is marked.
					for (int i = 0; i <= end - start; i++) {
						View convertView = parent.getChildAt(i);
						if (convertView != null) {
							ImageView albumRt = (ImageView) convertView.findViewById(R.id.album_rt);
							albumRt.setImageResource(R.drawable.icon_circle_empty);
							convertView.invalidate();
						}
					}
					if (oldPostion == -1) {
						oldPostion = position;
						ImageView albumRt = (ImageView) view.findViewById(R.id.album_rt);
						albumRt.setImageResource(R.drawable.icon_circle_slelected);
					} else {
						ImageView albumRt = (ImageView) view.findViewById(R.id.album_rt);
						albumRt.setImageResource(R.drawable.icon_circle_slelected);
						oldPostion = position;
					}
					if (beforeId == null && selectAlbumId != null) {
						mSelectTv.setText(R.string.delete);
						mSelectArea.setVisibility(View.VISIBLE);
					}
				} else {
					// Maps a tap to an album. In merged mode, position 0 opens the 3D album and
					// position 3 opens systemAlbumPaths entry 2. In the 2D type the position is
					// used as is.
					if (mStartType == START_TYPE.START_2D) {
						start2DItemActivity(position);
					} else if (mStartType == START_TYPE.START_3D_AND_2D) {
						if (position == 0) {
							// An empty 3D album shows a toast and returns before the finish check
							// below, so this screen stays open.
							if (steroItemList == null || steroItemList.size() == 0) {
								CharSequence option = getResources().getString(R.string.stereo_file_null);
								Toast.makeText(ImageAlbumActivity.this, option, Toast.LENGTH_SHORT).show();
								return;
							}
							start3DItemActivity();
						} else {
							start2DItemActivity(position - 1);
						}
					} else if (mStartType == START_TYPE.START_3D) {
						if (steroItemList == null || steroItemList.size() == 0) {
							CharSequence option = getResources().getString(R.string.stereo_file_null);
							Toast.makeText(ImageAlbumActivity.this, option, Toast.LENGTH_SHORT).show();
							return;
						}
						start3DItemActivity();
					}
					// From these source screens the album screen closes once the item screen has
					// been started.
					if (mStartFromActivity.equals("vr_activity")
							|| mStartFromActivity.equals("recommend_detail")
							|| mStartFromActivity.equals("movie_maker")) {
						activityfinish();
					}
				}
			}

		});

		// Outside selection mode this enters it. Inside, it acts as the delete button for the
		// chosen album.
		mSelectArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedMode) {
					if (selectAlbumId == null) {
						mSelectTv.setText(R.string.select);
						mSelectedMode = false;
						imageAlbumAdapter.notifyDataSetChanged();
					} else {
						// Choosing the 3D folder while it is empty only shows a toast and clears
						// the choice, and selection mode stays on.
						if (selectAlbumId.equals(FOLDER_3D_NAME) && (steroItemList == null || steroItemList.size() == 0)) {
							CharSequence option = getResources().getString(R.string.stereo_file_null);
							Toast.makeText(ImageAlbumActivity.this, option, Toast.LENGTH_SHORT).show();
							selectAlbumId = null;
						} else {
							// Confirming runs DeleteTask, which reads selectAlbumId when it runs.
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

					}
				} else {
					mSelectedMode = true;
					mCancelArea.setVisibility(View.VISIBLE);
					mCancleImg.setVisibility(View.GONE);
					imageAlbumAdapter.notifyDataSetChanged();
					mSelectArea.setVisibility(View.GONE);
				}
			}
		});

		// Message 200 only raises the flag; the reload itself waits until onResume.
		mMediaObserver = new MediaObserver(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					mNeedUpdate = true;
					break;
				}
			}
		});
		mNeedUpdate = false;
	}

	private void start3DItemActivity() {
		Intent intent = new Intent(this, ImageItemActivity.class);
		intent.putExtra("ActivityInfo", mStartFromActivity);
		intent.putExtra("start_in_3d_album", true);
		startActivity(intent);
	}

	/**
	 * position is already an index into systemAlbumPaths, because callers subtract 1 in merged
	 * mode.
	 */
	private void start2DItemActivity(int position) {
		Intent intent = new Intent(this, ImageItemActivity.class);
		intent.putExtra("ActivityInfo", mStartFromActivity);
		intent.putExtra("album_id", systemAlbumPaths.get(position).alumID);
		intent.putExtra("albume_name", systemAlbumPaths.get(position).albumName);
		intent.putExtra("start_in_3d_album", false);
		startActivity(intent);
	}

	private void update2Dablum() {
		systemAlbumPaths = mProvider.getSystemAlbumPath(true);
		imageAlbumAdapter.refersh(systemAlbumPaths);
		imageAlbumAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs the stereo scan synchronously on the main thread. steroItemList is non-null afterwards
	 * because refreshTheAlbumList creates it when missing.
	 */
	private void update3Dablum() {
		refreshTheAlbumList();
		List<ImageAlbum> albumList = new ArrayList<ImageAlbum>();
		if (steroItemList.size() != 0) {
			ImageAlbum album = new ImageAlbum();
			album.albumName = "stereoImages";
			album.count = mStereoSystemFiles.size();
			album.imageList = steroItemList;
			albumList.add(album);
			imageAlbumAdapter.refresh3Dfile(albumList);
		} else {
			imageAlbumAdapter.refresh3Dfile(null);
		}
		imageAlbumAdapter.notifyDataSetChanged();
	}

	/**
	 * The "album" source scans internal stereo files and every other source scans image stereo
	 * files. The item list is cleared, not replaced, so ImageAlbum entries built earlier still
	 * point at the same list object.
	 */
	private void refreshTheAlbumList() {
		StereoProvider provider = new StereoProvider();
		if (mStartFromActivity != null && mStartFromActivity.equals("album")) {
			mStereoSystemFiles = provider.obtainInternalStereoFile();
		} else {
			mStereoSystemFiles = provider.obtainImageStereoFile();
		}
		if (steroItemList == null) {
			steroItemList = new ArrayList<ImageItem>();
		} else {
			steroItemList.clear();
		}
		if (mStereoSystemFiles.size() != 0) {
			// Only the first file becomes the cover. An "mp4" suffix marks it as a video and adds
			// the thumbnail path and media id lookups.
			String path = mStereoSystemFiles.get(0).getAbsolutePath();
			ImageItem item = new ImageItem();
			item.mImagePath = path;
			if (FileUtils.getFileSuffix(path).equals("mp4")) {
				item.mIsVideo = true;
				Uri uri = Uri.parse(item.mImagePath);
				item.mThumbnailPath = BitmapUtil.getVideoThumbnailPath(this, uri);
				item.mImageId = BitmapUtil.getVideoMediaId(this, item.mImagePath);
			}
			steroItemList.add(item);
		}
	}

	/**
	 * Runs on DeleteTask's background thread. For the 3D folder it walks mStereoSystemFiles: an
	 * mp4 gets its video media row and thumbnail removed by id, any other file gets its 3D
	 * thumbnail removed, and then the file itself is deleted.
	 */
	private void deleteWholeAlbum(String selectAlbumId) {
		if (selectAlbumId.equals(FOLDER_3D_NAME)) {
			for (int i = 0; i < mStereoSystemFiles.size(); i++) {
				String path = mStereoSystemFiles.get(i).getAbsolutePath();
				if (FileUtils.getFileSuffix(path).equals("mp4")) {
					ImageItem item = new ImageItem();
					item.mImagePath = path;
					Uri.parse(item.mImagePath);
					if (item.mImageId == null) {
						item.mImageId = BitmapUtil.getVideoMediaId(mContext, item.mImagePath);
					}
					if (item.mImageId != null) {
						Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						ContentResolver resolver = mContext.getContentResolver();
						resolver.delete(baseUri, BaseColumns._ID + "=?", new String[] { item.mImageId });
						BitmapUtil.deleteVideoThumbnailPathAndFile(mContext, item.mImageId);
					}
				} else {
					Storage.delete3DPicThumbnailFile(path);
				}
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
		} else {
			// For a system album, each item is removed from the video or image media store table
			// by _ID together with its thumbnail, and then its file is deleted.
			List<ImageItem> list = mProvider.getItemList(selectAlbumId, null);
			for (ImageItem item : list) {
				if (item.mIsVideo) {
					Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					ContentResolver resolver = mContext.getContentResolver();
					if (item.mImageId == null) {
						item.mImageId = BitmapUtil.getVideoMediaId(mContext, item.mImagePath);
					}
					if (item.mImageId != null) {
						resolver.delete(baseUri, BaseColumns._ID + "=?", new String[] { item.mImageId });
						BitmapUtil.deleteVideoThumbnailPathAndFile(mContext, item.mImageId);
					}
				} else {
					Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver resolver = mContext.getContentResolver();
					if (item.mImageId == null) {
						item.mImageId = BitmapUtil.getImageMediaId(mContext, item.mImagePath);
					}
					if (item.mImageId != null) {
						resolver.delete(baseUri, BaseColumns._ID + "=?", new String[] { item.mImageId });
						BitmapUtil.deleteImageThumbnailPathAndFile(mContext, item.mImageId);
					}
				}
				File file = new File(item.mImagePath);
				if (file.exists()) {
					file.delete();
				}
			}
			// The album folder is taken as the parent of the first item and is removed only when
			// nothing is left in it.
			File file = new File(list.get(0).mImagePath);
			File dirFile = new File(file.getParent());
			if (dirFile.isDirectory() && dirFile.listFiles().length == 0) {
				dirFile.delete();
			}
			// The adapter gets the new list in onPostExecute, on the main thread: a layout while
			// this runs would otherwise ask the old count of the new, shorter list.
			systemAlbumPaths = mProvider.getSystemAlbumPath(true);
		}
	}

	/**
	 * On confirm the dialog closes first and activityfinish then joins any scan and finishes.
	 */
	private void quitAndDiscard() {
		final ConfirmDialog dialog = new ConfirmDialog(mContext);
		dialog.show(new ConfirmDialog.OnCancelClickListener() {
			@Override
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

	private class DeleteTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the background delete starts.
			WaitingAnimationDialog.show(ImageAlbumActivity.this, null, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// selectAlbumId stays set until onPostExecute resets it, so the background delete sees
			// the value the user confirmed.
			deleteWholeAlbum(selectAlbumId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			WaitingAnimationDialog.close();
			// The 3D lists are shared with the adapter, so they are emptied here, on the main thread.
			if (FOLDER_3D_NAME.equals(selectAlbumId)) {
				mStereoSystemFiles.clear();
				steroItemList.clear();
				imageAlbumAdapter.refresh3Dfile(null);
			}
			// After a system album delete this is the list reloaded in the background. After a 3D
			// delete it is unchanged.
			imageAlbumAdapter.refersh(systemAlbumPaths);
			// Selection state and views are reset the same way as the cancel area does, whichever
			// album was deleted.
			mSelectTv.setText(R.string.select);
			mSelectedMode = false;
			selectAlbumId = null;
			mCancelArea.setVisibility(View.GONE);
			mCancleImg.setVisibility(View.VISIBLE);
			imageAlbumAdapter.notifyDataSetChanged();
		}
	}
}
