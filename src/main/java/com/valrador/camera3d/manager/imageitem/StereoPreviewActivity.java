/*
 * Shows one image or video from a list full screen in a landscape PhotoView, with an overlay of
 * buttons that is toggled by tapping the picture and offers stepping through the list, video
 * playback, editing, sharing, deleting and uploading. The list and starting index come from the
 * launching intent, and openPhoto runs LoadScreennailTask off the main thread to decode and
 * downscale the item. setPhoto then hands the bitmap to the view's queue, and mHandler refreshes
 * button visibility for the new item. Lifecycle callbacks switch 3D rendering on and off on
 * devices that report 3D support, and a MediaObserver flag makes onResume close the screen when
 * media changed while it was away. Uploading goes through ConnectionHandler, which turns login,
 * connection and upload status codes into dialogs and finally into an UpLoadFileTask.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartalia.superdcloud.entity.thrift.UserDataEntity;
import com.gartalia.superdcloud.entity.thrift.UserEntity;
import com.gartalia.superdcloud.service.thrift.FileAPIService;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.manager.services.MediaObserver;
import com.valrador.camera3d.manager.thrift.ThriftClient;
import com.valrador.camera3d.manager.thrift.UpLoadFileTask;
import com.valrador.camera3d.manager.ui.FailDialog;
import com.valrador.camera3d.photoeditor.Photo;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.photoeditor.PhotoView;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.DeviceUtil;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.camera3d.utils.PackageUtil;
import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.loginsdk.utils.ConnectBox;
import com.valrador.loginsdk.widget.MyToast;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Single click listener for every button and for the picture itself; onClick dispatches on view
 * id.
 */
public class StereoPreviewActivity extends BaseActivity implements
        View.OnClickListener {
    private PhotoView mView = null;
    private Photo mPhoto = null;
    private LinearLayout mPreviousBt = null;
    private LinearLayout mNextBt = null;
    private ImageView mBackBt = null;
    private ImageView mVideoPlay = null;
    private ImageView mEditor = null;
    private ImageView mDelete = null;
    private ImageView mShare = null;
    private ImageView mUpload = null;
    private TextView mGuidetv;
    private FailDialog mDialog = null;
    /**
     * True while the overlay buttons are hidden. It starts true to match the hideButtons call in
     * onCreate, and each tap on the picture flips it.
     */
    private boolean mButtonsIsHidden = true;
    private boolean mFirst = true;

    /**
     * Items that can be shown. When the intent carries no list, this is the
     * BitmapUtil.localItemList object itself, so deletions here also remove entries from that
     * shared list.
     */
    private List<ImageItem> mFileItemList = null;
    /**
     * Position of the shown item. Navigation and deletion keep it within 0..size-1, and onResume
     * finishes the activity if it is out of range.
     */
    private int mCurrentIndex = 0;
    /**
     * The "what" code sent to mHandler once a load has finished and the photo has been handed to
     * the view.
     */
    private final int END_LOADING_MESSAGE = 1;

    /**
     * True while this activity has a WaitingAnimationDialog open. The close methods check it so
     * that close runs only once per show.
     */
    private boolean isShowLoading = false;

    /**
     * Only the first onResume loads the photo; later resumes keep what is already rendered.
     */
    private boolean mIsFirst=true;
    protected final String TAG = "StereoPreviewActivity";
    private MediaObserver mMediaObserver;
    /**
     * Set by the MediaObserver handler when it receives code 200, then read and cleared on the
     * next onResume.
     */
    private boolean mNeedUpdate;
    /**
     * Set when the editor is opened, so a media change caused by the editor's own save does not
     * close this screen on return.
     */
    private boolean mIsPauseBySelf = false;
    private LinearLayout mShareContainer = null;
    private ThriftClient thriftInstance;
    /**
     * Receives the login, connection and upload status codes; see handleMessage below.
     */
    private ConnectionHandler conHandler = new ConnectionHandler();

    /**
     * Filled either from the login JSON in ConnectionHandler or from the ThriftClient in
     * upLoadSingleFile.
     */
    private UserEntity mUserEntity = null;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it runs on
     * the looper of the thread that builds the activity, which is the main thread for an activity.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == END_LOADING_MESSAGE) {
                // When the overlay is showing, recomputes it for the new index so previous/next
                // and editor reflect the new item.
                if (!mButtonsIsHidden) {
                    resetBotton();
                }
                // Video items get the play icon and lose upload. Image items regain upload only if
                // the overlay is visible, so a hidden overlay stays hidden.
                if (mFileItemList.get(mCurrentIndex).mIsVideo) {
                    mVideoPlay.setVisibility(View.VISIBLE);
                    if (mUpload.getVisibility() == View.VISIBLE)
                        mUpload.setVisibility(View.INVISIBLE);
                } else {
                    mVideoPlay.setVisibility(View.INVISIBLE);
                    if (mUpload.getVisibility() == View.INVISIBLE
                            && !mButtonsIsHidden) {
                        mUpload.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before content is set, so it comes ahead of setContentView
        // (and here even ahead of super.onCreate).
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_stereo_preview);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        CamLog.d(TAG, "onCreate");

        mView = (PhotoView) findViewById(R.id.pictureview);
        mView.enabe3D();

        // On 3D devices, the waiting dialog opened in the first onResume is closed 4000 ms after
        // the view reports the photo set. The Timer cancels itself from inside its task so its
        // thread ends after that one run.
        if (Cam3dApp.getInstance().is3DPhone()) {
            mView.setPhotoViewListener(new PhotoView.PhotoViewListener() {
                @Override
                public void onSetPhotoDone() {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            closeWaitingDialog();
                            timer.cancel();
                        }
                    }, 4000);
                }
            });
        }

        mPreviousBt = (LinearLayout) findViewById(R.id.previous);
        mNextBt = (LinearLayout) findViewById(R.id.next);
        mBackBt = (ImageView) findViewById(R.id.back);
        mVideoPlay = (ImageView) findViewById(R.id.iv_video_paly);
        mVideoPlay.setOnClickListener(this);
        mEditor = (ImageView) findViewById(R.id.edit);
        mEditor.setOnClickListener(this);
        mShare = (ImageView) findViewById(R.id.single_share);
        mShare.setOnClickListener(this);
        mDelete = (ImageView) findViewById(R.id.single_delete);
        mDelete.setOnClickListener(this);

        mGuidetv = (TextView) findViewById(R.id.guide_3d);
        mGuidetv.setOnClickListener(this);

        mUpload = (ImageView) findViewById(R.id.single_upload);
        mUpload.setOnClickListener(this);
        mPreviousBt.setOnClickListener(this);
        mNextBt.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
        mView.setOnClickListener(this);

        mDialog = new FailDialog(this, R.style.MyDialog, null);
        mShareContainer = (LinearLayout) findViewById(R.id.share_container);
        mShareContainer.setVisibility(View.GONE);
        // The "imagelist" extra is cast to ArrayList; when it is absent the shared static list is
        // used instead, and "position" defaults to 0.
        mFileItemList = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
                "imagelist");
        if (mFileItemList == null) {
            mFileItemList = BitmapUtil.localItemList;
        }
        mCurrentIndex = getIntent().getIntExtra("position", 0);
        // The overlay starts hidden; the first tap on the picture shows it.
        hideButtons();
        mButtonsIsHidden = true;
        mPhoto = null;


        // Code 200 from the observer only raises mNeedUpdate; what to do about it is decided on
        // the next onResume.
        mMediaObserver = new MediaObserver(this, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case 200:
                    mNeedUpdate = true;
                    break;
                }
            };
        });
        mNeedUpdate = false;

    }

    @Override
    public void onStart() {
        super.onStart();
        CamLog.d(TAG, "onStart");

    }

    @Override
    public void onResume() {

        super.onResume();
        // Undoes what onPause does: 3D back on and continuous redraw.
        if (Cam3dApp.getInstance().is3DPhone()) {
            mView.enabe3D();
            mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        // Finishes when there is no list, when the index is past the end, or when the current file
        // no longer exists on disk.
        if (mFileItemList != null && mCurrentIndex < mFileItemList.size()) {
            String path = mFileItemList.get(mCurrentIndex).mImagePath;
            File file = new File(path);
            if (!file.exists()) {
                finish();
            } else {
                // The waiting dialog appears only on the first resume of a 3D device; the listener
                // timer set in onCreate closes it.
                if (Cam3dApp.getInstance().is3DPhone() && mIsFirst )
                    showWaitingDialog();
                if (mIsFirst ) {
                    mIsFirst = false;
                    openPhoto(mFileItemList.get(mCurrentIndex));
                }else{
                    // On a later resume after media changed, the screen finishes unless the pause
                    // came from opening the editor. In that case only the self-pause flag is
                    // cleared; it is otherwise left set until such a change arrives.
                    if(mNeedUpdate){
                        mNeedUpdate = false;
                        if(!mIsPauseBySelf){
                            finish();
                        }else{
                            mIsPauseBySelf = false;
                        }
                    }
                }

            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CamLog.d(TAG, "onPause");

        // Stops 3D and switches to redraw-on-demand while not visible; onResume restores both.
        if (Cam3dApp.getInstance().is3DPhone()) {
            mView.disable3D();
            mView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        // Closes a loading dialog that may still be open so it is not left over the next screen.
        if(isShowLoading){
            closeWaitingDialog();
        }
        mView.setDeviceState(false);
        // Cleanup happens only when the activity is really ending. The observer is stopped, the
        // view flushed, and mPhoto cleared through mView.queue, the same path setPhoto uses to
        // create and fill it.
        if (isFinishing()) {
            mMediaObserver.destory();
            mNeedUpdate = false;
            mView.flush();
            mView.queue(new Runnable() {
                @Override
                public void run() {
                    if (mPhoto != null) {
                        mPhoto.clear();
                        mPhoto = null;
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CamLog.d(TAG, "onRestart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        CamLog.d(TAG, "onStop");

        mView.disable3D();
    }

    @Override
    protected void onDestroy() {
        // When finishing, onPause has already destroyed the observer, so it is destroyed here only
        // on the non-finishing path to avoid a second call.
        if (!isFinishing()) {
            mMediaObserver.destory();
        }
        super.onDestroy();
        CamLog.d(TAG, "onDestroy");

    }

    /**
     * A null bitmap only shows a toast. Otherwise a runnable queued on the view creates the Photo
     * once, sized to the view, and reuses it for later items; the bitmap is recycled after being
     * copied in, so the caller must not use it afterwards.
     */
    public void setPhoto(final Bitmap bmp) {
        if(bmp == null){
            Toast.makeText(this, getResources().getString(R.string.stereo_file_fail), Toast.LENGTH_SHORT).show();
        }else{
            mView.queue(new Runnable() {
                @Override
                public void run() {
                    if (mPhoto == null) {
                        mPhoto = Photo.create(mView.getWidth(), mView.getHeight());
                    }
                    mPhoto.setBitmap(bmp, bmp.getWidth(), bmp.getHeight());
                    mView.setPhoto(mPhoto, true);
                    bmp.recycle();
                }
            });
        }
    }

    /**
     * Decodes an image file, or takes a video thumbnail, in the background and scales it down to
     * fit the screen. onPostExecute then passes the result, possibly null, to the callback on the
     * main thread.
     */
    public static class LoadScreennailTask extends
            AsyncTask<ImageItem, Void, Bitmap> {
        private final Context context;
        private final Callback callback;

        public interface Callback {
            void onComplete(Bitmap bmp);
        }

        /**
         * Static, so setScreenSize on any instance changes the limits for every instance. These
         * values apply until the first call.
         */
        private static int mScreenWidth=1280;
        private static int mScreenHeight=960;


        public LoadScreennailTask(Context context, Callback callback) {
            this.context = context;
            this.callback = callback;
        }

        public void setScreenSize(int width,int height){
            mScreenWidth = width;
            mScreenHeight = height;
        }

        @Override
        protected Bitmap doInBackground(ImageItem... params) {
            Bitmap bitmap = null;
            // Only the first argument is read; a null item yields null.
            ImageItem item = params[0];
            if (item != null) {
                Bitmap bitmapOrigin = null;
                if (!item.mIsVideo) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inScaled false decodes at the file's own pixel size without density scaling,
                    // and ARGB_8888 keeps full colour for the later scaling.
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    InputStream is = null;
                    try {
                        is = new FileInputStream(item.mImagePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A missing file ends the task with null, which onPostExecute reports with
                        // a toast.
                        return bitmap;
                    }
                    if (is != null) {
                        bitmapOrigin = BitmapFactory.decodeStream(is, null,
                                options);
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A thumbnail for the video is first requested from BitmapUtil using the path
                    // as a Uri. ThumbnailUtils is the fallback, working from the plain path at
                    // full-screen size.
                    Uri uri = Uri.parse(item.mImagePath);
                    bitmapOrigin = BitmapUtil
                            .getVideoThumbnail(context, uri);
                    if (bitmapOrigin == null) {
                        bitmapOrigin = ThumbnailUtils.createVideoThumbnail(
                                item.mImagePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    }
                }
                if (bitmapOrigin != null) {
                    // On 2D devices the whole bitmap must fit the screen and is scaled only if
                    // either side is larger. For a 3000x1000 image on 1280x960, scaleX=0.4267 and
                    // scaleY=0.96, so 0.4267 is used, giving about 1280x427.
                    if(!Cam3dApp.getInstance().is3DPhone()){
                        if (bitmapOrigin.getWidth() > mScreenWidth
                                || bitmapOrigin.getHeight() > mScreenHeight) {
                            float baseScale = getScaleRatio(bitmapOrigin);
                            Matrix matrix = new Matrix();
                            matrix.setScale(baseScale, baseScale);
                            bitmap = Bitmap.createBitmap(bitmapOrigin, 0, 0,
                                    bitmapOrigin.getWidth(),
                                    bitmapOrigin.getHeight(), matrix, false);
                            bitmapOrigin.recycle();
                            return bitmap;
                        }
                    }else{
                        // On 3D devices only half the width is compared with the screen width. For
                        // 4000x1500 on 1920x1080, half width 2000 gives scaleX 0.96 and height
                        // gives 0.72, so 0.72 is used: 2880x1080, whose halves are 1440 wide. A
                        // 3840x1080 image on that screen passes unscaled.
                        if (bitmapOrigin.getWidth() / 2 > mScreenWidth
                                || bitmapOrigin.getHeight() > mScreenHeight) {
                            float baseScale = get3DScaleRatio(bitmapOrigin);
                            Matrix matrix = new Matrix();
                            matrix.setScale(baseScale, baseScale);
                            bitmap = Bitmap.createBitmap(bitmapOrigin, 0, 0,
                                    bitmapOrigin.getWidth(),
                                    bitmapOrigin.getHeight(), matrix, false);
                            bitmapOrigin.recycle();
                            return bitmap;
                        }

                    }

                }

                // Bitmaps within the limits, and a null decode, are returned as they are.
                bitmap = bitmapOrigin;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) {
                Toast toast = Toast.makeText(context, "load fail",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            callback.onComplete(result);
        }

        /**
         * Uses the smaller of the two ratios so the aspect ratio is kept and both sides fit. The
         * int screen size divided by a float gives float division.
         */
        private float getScaleRatio(Bitmap photo) {

            float imageW = (float) photo.getWidth();
            float imageH = (float) photo.getHeight();

            float scaleX = mScreenWidth / imageW;
            float scaleY = mScreenHeight / imageH;

            float baseScale = Math.min(scaleX, scaleY);
            return baseScale;
        }

        private float get3DScaleRatio(Bitmap photo) {

            // Width is halved in integer arithmetic before the cast, so an odd width such as 3841
            // counts as 1920.
            float imageW = (float) (photo.getWidth() / 2);
            float imageH = (float) photo.getHeight();

            float scaleX = mScreenWidth / imageW;
            float scaleY = mScreenHeight / imageH;

            float baseScale = Math.min(scaleX, scaleY);
            return baseScale;
        }
    }

    /**
     * A null path or a missing file loads nothing and sends no message, so the buttons are not
     * refreshed. Each call starts a new task without cancelling earlier ones, so results are
     * applied in the order the tasks complete.
     */
    private void openPhoto(ImageItem item) {
        String filePath = item.mImagePath;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                LoadScreennailTask.Callback callback = new LoadScreennailTask.Callback() {

                    @Override
                    public void onComplete(Bitmap bmp) {
                        setPhoto(bmp);
                        mHandler.sendEmptyMessage(END_LOADING_MESSAGE);
                    }
                };
                LoadScreennailTask loadTask = new LoadScreennailTask(
                        this, callback);

                // The screen limits must be set before execute, since doInBackground reads them.
                loadTask.setScreenSize(DeviceUtil.getScreenWidth(StereoPreviewActivity.this),
                        DeviceUtil.getScreenHeight(StereoPreviewActivity.this));

                loadTask.execute(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBack();
            break;
        case R.id.pictureview:
            // Toggles the overlay and keeps mButtonsIsHidden in step with it.
            if (mButtonsIsHidden) {
                resetBotton();
                mButtonsIsHidden = false;
            }else{
                hideButtons();
                mButtonsIsHidden = true;
            }
            break;
        case R.id.previous:
            // The play icon is hidden until the next load completes; mHandler shows it again if
            // the new item is a video.
            mVideoPlay.setVisibility(View.INVISIBLE);
            loadPrePhoto();
            break;
        case R.id.next:
            mVideoPlay.setVisibility(View.INVISIBLE);
            loadNextPhoto();
            break;
        case R.id.iv_video_paly:
            // The app-specific 3D player is tried first through PackageUtil; when that reports
            // failure, a generic viewer is used.
            String path = mFileItemList.get(mCurrentIndex).mImagePath;
            boolean ret = PackageUtil.start3DPlayer(this, path);
            if (!ret) {
                open3DVideoWithDefaultPlayer(path, this);
            }

            break;
        case R.id.single_share:
            // Sends a one-element URI list to the share screen, with mediatype 0 for an image and
            // 1 for a video.
            ArrayList<Uri> uris = new ArrayList<Uri>();
            String filepath = mFileItemList.get(mCurrentIndex).mImagePath;
            File file = new File(filepath);
            Uri uri = Uri.fromFile(file);
            uris.add(uri);

            if (!uris.isEmpty()) {
                Intent shareIntent = new Intent(mContext,
                        GalleryLandShareActivity.class);
                shareIntent.putExtra("urilist", uris);
                if (!mFileItemList.get(mCurrentIndex).mIsVideo) {
                    shareIntent.putExtra("mediatype", 0);
                } else {
                    shareIntent.putExtra("mediatype", 1);
                }
                mContext.startActivity(shareIntent);
            }
            break;
        case R.id.single_delete:
            // The deletion runs only on confirm. File and list entry are removed, and an empty
            // list closes the screen. Otherwise the index steps back only if the last item was
            // removed: with 3 items at index 2, size becomes 2, index equals size, so index
            // becomes 1; then that item is opened.
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.show(new ConfirmDialog.OnCancelClickListener() {
                @Override
                public void onClick() {
                    dialog.close();
                }
            }, new ConfirmDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    deletefile(mFileItemList.get(mCurrentIndex));
                    mFileItemList.remove(mCurrentIndex);
                    if (mFileItemList.size() == 0) {
                        dialog.close();
                        finish();
                    } else {
                        if (mCurrentIndex == mFileItemList.size()) {
                            mCurrentIndex--;
                        }
                        dialog.close();
                        openPhoto(mFileItemList.get(mCurrentIndex));
                    }
                }
            });
            break;
        case R.id.edit:
            // The self-pause flag is set so that a media change caused by the editor does not
            // finish this screen in onResume.
            Intent intent = new Intent(this, PhotoEditorActivity.class);
            intent.putExtra("PIC_PATH", mFileItemList.get(mCurrentIndex).mImagePath);
            startActivity(intent);
            mIsPauseBySelf = true;
            break;
        case R.id.single_upload:
            // A network state of -1 clears the login flag and shows the connection-failed dialog
            // without trying to upload.
            if (HttpUtil.getNetworkState(mContext) == -1) {
                Cam3dApp.getInstance().setmLoginSuccess(false);
                showFailDialog();
                return;
            }
            // If either the app's login flag or ConnectBox says the user is not logged in, user
            // info is requested with conHandler as receiver; the upload then starts from code 101.
            // Otherwise the upload starts at once.
            if (!Cam3dApp.getInstance().ismLoginSuccess()
                    || !ConnectBox.isLogin(this)) {
                ConnectBox.getUserInfo(this, conHandler);
            } else {
                upLoadSingleFile();
            }

            break;
        case R.id.guide_3d:
            Intent intentguide = new Intent(this,
                    StereoPreviewGuideActivity.class);
            startActivity(intentguide);
            break;


        }

    }

    /**
     * Shows the overlay for the current index. With 5 items, index 0 shows only next, index 4 only
     * previous, index 2 both, and a single item shows neither. Editor and upload appear only for
     * images.
     */
    private void resetBotton() {
        if (mFileItemList.size() == 1) {
            mNextBt.setVisibility(View.INVISIBLE);
            mPreviousBt.setVisibility(View.INVISIBLE);
        } else {
            if (mCurrentIndex >= mFileItemList.size() - 1) {
                mNextBt.setVisibility(View.INVISIBLE);
                mPreviousBt.setVisibility(View.VISIBLE);
            } else if (mCurrentIndex == 0) {
                mPreviousBt.setVisibility(View.INVISIBLE);
                mNextBt.setVisibility(View.VISIBLE);
            } else {
                mNextBt.setVisibility(View.VISIBLE);
                mPreviousBt.setVisibility(View.VISIBLE);
            }
        }
        mBackBt.setVisibility(View.VISIBLE);
        if(!mFileItemList.get(mCurrentIndex).mIsVideo){
            mEditor.setVisibility(View.VISIBLE);
        }else{
            mEditor.setVisibility(View.INVISIBLE);
        }

        mDelete.setVisibility(View.VISIBLE);
        mGuidetv.setVisibility(View.VISIBLE);

        mShare.setVisibility(View.VISIBLE);
        if (mFileItemList.get(mCurrentIndex).mIsVideo) {
            mUpload.setVisibility(View.INVISIBLE);
        } else {
            mUpload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing at the last item, so the index cannot pass the end.
     */
    private void loadNextPhoto() {
        if (mCurrentIndex < mFileItemList.size() - 1) {
            mCurrentIndex++;
            openPhoto(mFileItemList.get(mCurrentIndex));
        }
    }

    /**
     * Does nothing at the first item, so the index cannot go below zero.
     */
    private void loadPrePhoto() {
        if (mCurrentIndex > 0 ) {
            mCurrentIndex--;
            openPhoto(mFileItemList.get(mCurrentIndex));
        }
    }

    /**
     * Hides every overlay view except the play icon, whose visibility mHandler and the navigation
     * clicks manage separately.
     */
    private void hideButtons() {

        mPreviousBt.setVisibility(View.INVISIBLE);

        mNextBt.setVisibility(View.INVISIBLE);
        mBackBt.setVisibility(View.INVISIBLE);

        mEditor.setVisibility(View.INVISIBLE);

        mDelete.setVisibility(View.INVISIBLE);
        mGuidetv.setVisibility(View.INVISIBLE);
        mShare.setVisibility(View.INVISIBLE);
        mUpload.setVisibility(View.INVISIBLE);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and finishes the activity; every other key goes to the default
        // handling.
        boolean z = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            z = true;
        } else {
            z = super.onKeyDown(keyCode, event);
        }
        return z;
    }

    private void onBack() {
        finish();
    }

    /**
     * Plays a path in one specific installed 3D player. A missing package returns quietly.
     * Otherwise the first activity matching the custom action inside that package becomes the
     * explicit component, and ACTION_VIEW replaces the action given to the Intent constructor;
     * with no match nothing is started.
     */
    public static void open3DVideoWith3Dplayer(String path, Context context) {
        String packageName = "com.gartalia.player";
        String action = "com.gartalia.player.openExternal";
        if (context != null) {
            Uri data = Uri.parse(path);
            PackageInfo pi;
            try {
                pi = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            Intent resolveIntent = new Intent(action, null);
            resolveIntent.addCategory(Intent.CATEGORY_DEFAULT);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String openPackageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
                Log.i("TAG", "The className is " + className);
                ComponentName cn = new ComponentName(openPackageName, className);
                Intent viewIntent = new Intent(action);
                viewIntent.setData(data);
                viewIntent.setComponent(cn);
                viewIntent.setAction(Intent.ACTION_VIEW);
                context.startActivity(viewIntent);
            }
        }
    }

    /**
     * Requires a non-null path and context and an existing file. The file is offered as video/mp4
     * to any viewer, and a RuntimeException from startActivity, such as no matching activity, is
     * only logged.
     */
    public static void open3DVideoWithDefaultPlayer(String path, Context context) {
        if (path != null && context != null) {
            File file = new File(path);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                try {
                    context.startActivity(intent);
                } catch (RuntimeException e) {
                    CamLog.d("StereoPreviewActivity", "cannot open 3D video " + e);
                }
            }
        }

    }

    /**
     * The media id of a video is looked up once and cached on the item, then BitmapUtil removes
     * the video's thumbnail by that id. For images, the thumbnail at its stored path is deleted,
     * or Storage removes it by image path when none is stored, and a media scan broadcast is sent
     * for the file. The file itself is deleted last if it is still a regular file.
     */
    private void deletefile(ImageItem item) {
        File file = new File(item.mImagePath);
        if (item.mIsVideo) {
            if (item.mImageId == null) {
                item.mImageId = BitmapUtil.getVideoMediaId(StereoPreviewActivity.this,
                        item.mImagePath);
            }
            if (item.mImageId != null) {
                BitmapUtil.deleteVideoThumbnailPathAndFile(StereoPreviewActivity.this,
                        item.mImageId);
            }
        } else {
            if(item.mThumbnailPath != null){
                File thfile = new File(item.mThumbnailPath);
                if (thfile.exists()) {
                    if (thfile.isFile()) {
                        thfile.delete();
                    }
                }
            }else{
                Storage.delete3DPicThumbnailFile(item.mImagePath);
            }

            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            mContext.sendBroadcast(intent);
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * Main-thread variant: shows the dialog unconditionally and marks it as open.
     */
    private void showWaitingDialog() {
        WaitingAnimationDialog.show(this, EffectHelper.LOADING_EFFECT, false);
        isShowLoading = true;
    }

    /**
     * Can be called from the Timer thread set up in onCreate as well as from the main thread; it
     * does nothing unless a dialog is marked open.
     */
    private void closeWaitingDialog() {
        if(isShowLoading){
            WaitingAnimationDialog.close();
            isShowLoading = false;
        }
    }

    /**
     * Skipped while finishing. It reuses mDialog, shows it directly on the main thread or posts to
     * the main looper otherwise, and sets the text after show.
     */
    private void showFailDialog() {
        if(!isFinishing()){
            if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                mDialog.show();
                mDialog.setText(R.string.connect_failed);
            }else{
                new Handler(this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                        mDialog.setText(R.string.connect_failed);

                    }
                });
            }
        }
    }

    /**
     * Same pattern as showFailDialog, with the upload-success text.
     */
    private void showSuccesDialog() {
        if(!isFinishing()){
            if(Thread.currentThread() == Looper.getMainLooper().getThread()){
                mDialog.show();
                mDialog.setText(R.string.upload_success);
            }else{
                new Handler(this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                        mDialog.setText(R.string.upload_success);

                    }
                });
            }
        }

    }

    /**
     * Builds a new dialog on each call instead of reusing mDialog, and unlike the two above does
     * not check isFinishing.
     */
    private void showFailUploadDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            FailDialog myDialog = new FailDialog(this, R.style.MyDialog, null);
            myDialog.show();
            myDialog.setText(R.string.upload_failed);
        } else {
            new Handler(this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FailDialog myDialog = new FailDialog(
                            StereoPreviewActivity.this, R.style.MyDialog, null);
                    myDialog.show();
                    myDialog.setText(R.string.upload_failed);

                }
            });
        }
    }

    /**
     * Skipped while finishing or when a dialog is already marked open. Off the main thread, the
     * flag is set only when the posted runnable runs.
     */
    private void showWaitingDialog(final Context ctx) {
        if (!isFinishing()) {
            if (!isShowLoading) {
                if (Thread.currentThread() == Looper.getMainLooper()
                        .getThread()) {
                    WaitingAnimationDialog.show(ctx,
                            EffectHelper.LOADING_EFFECT, false);
                    isShowLoading = true;
                } else {
                    new Handler(ctx.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            WaitingAnimationDialog.show(ctx,
                                    EffectHelper.LOADING_EFFECT, false);
                            isShowLoading = true;
                        }
                    });
                }

            }

        }

    }

    /**
     * Mirror of the show method: it closes only a dialog marked open and clears the flag on the
     * thread that closes it.
     */
    private void closeWaitingDialog(final Context ctx) {
        if (!isFinishing()) {
            if (isShowLoading) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    WaitingAnimationDialog.close();
                    isShowLoading = false;
                } else {
                    new Handler(ctx.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            WaitingAnimationDialog.close();
                            isShowLoading = false;
                        }
                    });

                }
            }
        }
    }

    /**
     * Created in a field initialiser, so it runs on the main thread. Codes 102 and 292 show the
     * waiting dialog, 103 and 293 close it, 100 reports success, 106 clears the login flag and
     * reports upload failure, and 200 reports a connection failure.
     */
    public class ConnectionHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                // user info received: connect to the file service with it
                CamLog.d(TAG, "Constants.RTN_CODE_OK   " + msg.obj.toString());
                // Expects JSON holding "token" and a "userInfo" object with an integer "userid".
                // The entity built from them and this handler are passed to the ThriftClient
                // singleton, whose socket is then checked.
                JSONObject user = JSONObject.parseObject(msg.obj.toString());
                mUserEntity = new UserEntity();
                mUserEntity.setId(user.getJSONObject("userInfo").getIntValue("userid"));
                mUserEntity.setToken(user.getString("token"));
                ThriftClient.getInstance(
                        mContext,
                        mUserEntity,
                        this, true).isSocketValid();
                break;
            case 100:
                // Upload finished: the loading dialog gives way to the success message.
                closeWaitingDialog(StereoPreviewActivity.this);
                showSuccesDialog();
                break;
            case 101:
                closeWaitingDialog(StereoPreviewActivity.this);
                // Connection ready: the login flag is recorded, and the upload is started through
                // the main-thread wrapper.
                Cam3dApp.getInstance().setmLoginSuccess(true);
                upLoadSingleFile(StereoPreviewActivity.this);
                break;
            case 102:
                showWaitingDialog(StereoPreviewActivity.this);
                break;
            case 103:
                closeWaitingDialog(StereoPreviewActivity.this);
                break;
            case 106:
                // A failed upload also clears the login flag, so the next upload tap logs in
                // again.
                if (Cam3dApp.getInstance().ismLoginSuccess()) {
                    Cam3dApp.getInstance().setmLoginSuccess(false);
                }
                closeWaitingDialog(StereoPreviewActivity.this);
                showFailUploadDialog();
                break;
            case 200:
                closeWaitingDialog(StereoPreviewActivity.this);
                showFailDialog();
                break;
            case 292:
                showWaitingDialog(StereoPreviewActivity.this);
                break;
            case 293:
                closeWaitingDialog(StereoPreviewActivity.this);
                break;
            default:
                // Any other code shows msg.obj as a toast, so such messages must carry a non-null
                // object.
                closeWaitingDialog(StereoPreviewActivity.this);
                MyToast.makeTextAndIcon(mContext, msg.obj.toString(), R.drawable.login_icon_cry, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    // Starts the upload on the main thread.
    private void upLoadSingleFile(final Context ctx) {
        // Already on the main thread, the upload starts directly without posting.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            upLoadSingleFile();
        } else {
            new Handler(ctx.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    upLoadSingleFile();
                }
            });
        }
    }

    /**
     * Reads the file client, user data, user entity and app id from the ThriftClient singleton,
     * then uploads the item at the current index under its own file name with an empty destination
     * directory. The item is taken when this method runs, so after navigating before code 101 the
     * newly shown item is uploaded. Progress and results come back through conHandler.
     */
    private void upLoadSingleFile() {
        FileAPIService.Client mFileClient = ThriftClient
                .getInstance(this, null, conHandler, false).getFileClient();
        UserDataEntity userDataEntity = ThriftClient
                .getInstance(this, null, conHandler, false)
                .getmUserDataEntity();
        // mUserEntity is overwritten with the client's entity, which is then passed along when
        // asking for the app id.
        mUserEntity = ThriftClient
                .getInstance(this, null, conHandler, false).getmUserEntity();
        int mAppId = ThriftClient
                .getInstance(this, mUserEntity, conHandler, false)
                .getOrCreateAppId();
        UpLoadFileTask task = new UpLoadFileTask(this, mFileClient,
                userDataEntity, mUserEntity, mAppId, conHandler);
        UploadFileInfo fileInfo = new UploadFileInfo();
        String filePath = mFileItemList.get(mCurrentIndex).mImagePath;
        File mUploadFile = new File(filePath);
        fileInfo.setDesDir("");
        fileInfo.setDesFileName(mUploadFile.getName());
        fileInfo.setSourceFilePath(filePath);
        task.execute(fileInfo);
    }

}
