/*
 * Runs a two-shot stereo capture in which the first picture becomes the left bitmap and the second
 * becomes the right bitmap, and the pair is then passed to the hosting activity to build a 3D
 * picture or effect file. onPictureTaken moves mCaptureState into a progress state and decodes the
 * JPEG. AppliedFilters then filters the bitmap off the main thread and, on completion, stores it
 * and posts a message to MyHandler, which drives the UI on the main looper. An accelerometer
 * listener keeps the current orientation and two tilt angles, and after the first shot it compares
 * them with a snapshot to show or hide a rotate-too-far warning. Result dialogs receive mMyHandler
 * and post codes back to it to open the result, retake or show help, while onResume and
 * onCaptureRetake reset the pair.
 */
package com.valrador.camera3d.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.camera.ui.MyCryDialog;
import com.valrador.camera3d.camera.ui.MyMoveMobileDialog;
import com.valrador.camera3d.camera.ui.MySmileDialog;
import com.valrador.camera3d.camera.ui.RotateMobileDialog;
import com.valrador.camera3d.camera.ui.RotateOverDialog;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.album.Build3DItemListTask;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.manager.imageitem.StereoPreviewActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.settings.HelpActivity;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.camera3d.utils.PackageUtil;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.stereoImgLib.Handle3dHelper;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class S3dPhotoFragment extends PhotoBaseFragment implements
        View.OnClickListener, SensorEventListener {
    private static final String TAG = "s3d_photo";
    /**
     * Holds one of the CAPTURE_STATE_* values; onPictureTaken moves FIRST to FIRST_PROGRESS and
     * FIRST_DONE to SECOND_PROGRESS, and AppliedFilters.onPostExecute completes each progress
     * state.
     */
    private int mCaptureState;
    public static final int CAPTURE_STATE_FIRST = 0;
    public static final int CAPTURE_STATE_FIRST_PROGRESS = 1;
    public static final int CAPTURE_STATE_FIRST_DONE = 2;
    public static final int CAPTURE_STATE_SECOND = 3;
    public static final int CAPTURE_STATE_SECOND_PROGRESS = 4;
    public static final int CAPTURE_STATE_SECOND_DONE = 5;

    /**
     * Message codes dispatched by MyHandler; the two private codes are posted from AppliedFilters,
     * and the public ones are open to code outside this class such as the dialogs that receive
     * mMyHandler.
     */
    private static final int MSG_CAPTURE_SECOND_PICTURE = 1;
    private static final int MSG_CAPTURE_PICTURE_DONE = 2;
    public static final int MSG_SUCCESS_CHECK = 3;
    public static final int MSG_SUCCESS_CONTINUE = 4;
    public static final int MSG_FAILED = 5;
    public static final int MSG_CLOSE = 6;
    public static final int MSG_NO_WARN = 7;
    public static final int MSG_CHECK_HELP = 8;

    /**
     * Both paths are cleared on every resume and retake; in effect mode mLImagePath is reused to
     * hold the generated 3D picture path.
     */
    private String mLImagePath = null;
    private String mRImagePath = null;
    /**
     * mLBitmap is set when the first shot's filtering finishes and mRBitmap when the second's
     * finishes; both are set to null once they are handed on for composition.
     */
    private Bitmap mLBitmap = null;
    private Bitmap mRBitmap = null;
    /**
     * Cleared by MSG_NO_WARN, which also stores false under KEY_MOVE_MOBILE_WARN.
     */
    private boolean isWarn = false;

    /**
     * Remembers that disableView hid a visible filter panel, so that enableView shows it again
     * only in that case.
     */
    private boolean isFilterMode = false;
    private OnScreenHint mTakeSecondPictureHint;
    /**
     * Recreated in each onResume and cancelled in onPause, so a pending hint never fires after the
     * fragment pauses.
     */
    private Timer mHintTimer;

    AlertDialog myDialog;

    Handler mMyHandler;
    public static final String KEY_MOVE_MOBILE_WARN = "pref_camera_3d_move_mobile_key";

    private static final boolean DEBUG = true;

    private Sensor accSensor;
    private SensorManager mSensorManager;
    private OrientationManager mOrientationManager;
    boolean isFirstDone = false;
    /**
     * Fixed non-zero vector passed as the geomagnetic input of getRotationMatrix, because only the
     * accelerometer is registered; pitch and roll then follow from the gravity reading alone.
     */
    float[] accelerometerValues = new float[3];
    float[] magneticFieldValues = { 1.0f, 1.0f, 1.0f };

    private float pitch;// 上下旋转角
    private float roll;// 左右旋转角
    private Orientation orientation;// 方向
    private Orientation oldOrientation;// 第一张照片时的方向
    private AlertDialog mLandscapeDialog;
    private AlertDialog mRotateOverDialog;
    /**
     * Output buffers reused on every sensor event: Rf receives the rotation matrix and values
     * receives azimuth, pitch and roll in radians.
     */
    float[] values = new float[3];
    float[] Rf = new float[9];

    /**
     * 手机方向枚举常量
     */
    public enum Orientation {
        LANDING, // 初始状态 , 手机"__/"状态
        TOP, // 上倾，手机直立状态,屏幕朝向操作者
        RIGHT, // 右倾,手机"/_"状态，屏幕朝向操作者
        BOTTOM, // 下倾,手机倒立状态,屏幕朝向操作者
        LEFT, // 左倾,手机"_\"状态，屏幕朝向操作者
    }

    /**
     * Largest change, in degrees, of a tracked tilt angle between the first shot and the current
     * pose before the warning dialog appears.
     */
    private static final float MAX_ANGLE_CHANGE = 30f;

    float angle1 = 0; // 以实物手机左侧为x轴，底部为y轴，参看三维图，将手机切向第一二象限的角度
    float angle2 = 0; // 以实物手机左侧为y轴，底部为x轴，参看三维图, 将手机切向第一三角限的角度
    /**
     * Snapshot of angle1 and angle2 taken when the first shot's bitmap is stored;
     * calculateOrientation measures drift against it.
     */
    float oldAngle1 = 0;
    float oldAngle2 = 0;
    /**
     * Set when the user cancels the rotate-over dialog, so the same dialog instance is not shown
     * again; it resets when a new dialog is created.
     */
    boolean canceledDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is bound to the main looper, so messages sent from timer threads still touch
        // views on the UI thread.
        mMyHandler = new MyHandler();
        mOrientationManager = new OrientationManager(getActivity());
        mSensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        // Only the accelerometer is fetched and registered, so onSensorChanged handles only that
        // sensor type.
        accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.camera_photo_3d_fragment,
                container, false);
        // The landscape filter layout is inflated here unless the activity is in post mode, and
        // initFilterContainer leaves it hidden.
        if (!mActivity.isInPostMode()) {
            mFilterContainer = (FrameLayout) mRootView
                    .findViewById(R.id.id_filter_layout);
            initFilterContainer(false);
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCameraControlContainer = (FrameLayout) getView().findViewById(
                R.id.camera_control_container);
        mFlashModeIcons = FLASH_MODE_ICONS_3D;
        // The 3D control layout replaces the container's contents only when the fragment starts in
        // landscape; onConfigurationChanged covers a later switch into landscape.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCameraControlContainer.removeAllViews();
            LayoutInflater.from(mContext).inflate(R.layout.camera_control_3d,
                    mCameraControlContainer);
            initControlView(mCameraControlContainer);
            if (mFilterContainer == null) {
                mFilterContainer = (FrameLayout) mRootView
                        .findViewById(R.id.id_filter_layout);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Landscape is requested before super.onResume so the camera resumes in the orientation
        // this mode uses.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        // If OrientationManager does not report landscape, the rotate-phone dialog is shown;
        // otherwise any earlier one is dismissed.
        if (!mOrientationManager.isLandScape()) {
            showLandscapeDialog();
        } else {
            if (mLandscapeDialog != null) {
                mLandscapeDialog.dismiss();
            }
        }
        // Each resume starts a fresh pair at the first shot, so a half-finished pair from before
        // the pause is dropped.
        mCaptureState = CAPTURE_STATE_FIRST;
        mLImagePath = null;
        mRImagePath = null;
        // mFlashBtn stays null until initControlView has run, so the controls are re-enabled only
        // once they exist.
        if (mFlashBtn != null) {
            enableView();
        }
        // Sensor updates start here and stop in onPause, and isFirstDone is cleared so no drift
        // check runs before a new first shot.
        mSensorManager.registerListener(this, accSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
        isFirstDone = false;

        String message = getString(R.string.photo_3d_creat_next);
        // The hint object is kept across pauses and only its text is updated; onStop releases it,
        // so this branch creates it again after a stop.
        if (mTakeSecondPictureHint == null) {
            mTakeSecondPictureHint = OnScreenHint.makeText(mActivity, message);
        } else {
            mTakeSecondPictureHint.setText(message);
        }
        // A daemon timer shows the second-picture hint 1000 ms after resume; onPause cancels it if
        // the fragment leaves before then.
        mHintTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // onStop may have released the hint before the timer fires
                OnScreenHint hint = mTakeSecondPictureHint;
                if (hint != null) {
                    hint.show();
                }
            }

        };
        mHintTimer.schedule(task, 1000);
        // The help animation runs on each resume while the KEY_HELP_ANIM preference is true, which
        // is its default.
        showHelpAnim = PreferencesUtils.getBoolean(getActivity(),
                KEY_HELP_ANIM, true);
        if (showHelpAnim) {
            startHelpAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mOrientationManager.unlockOrientation();

        if (mLandscapeDialog != null) {
            mLandscapeDialog.dismiss();
        }
        // Stops orientation tracking while paused, so no rotate-over dialog can appear in the
        // background.
        mSensorManager.unregisterListener(this);

        if (mHintTimer != null) {
            mHintTimer.cancel();
            mHintTimer = null;
        }
        // Only hides the hint here; the object is released in onStop.
        if (mTakeSecondPictureHint != null) {
            mTakeSecondPictureHint.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTakeSecondPictureHint != null) {
            mTakeSecondPictureHint.cancel();
            mTakeSecondPictureHint = null;
        }
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    @Override
    protected void onPictureTaken(byte[] jpegData,
            com.valrador.camera3d.camera.CameraManager.CameraProxy camera) {
        // Example: a first shot moves FIRST to FIRST_PROGRESS, and a shot taken after FIRST_DONE
        // moves to SECOND_PROGRESS; in any other state the value is left unchanged, and
        // onPostExecute acts only on the two progress states.
        if (mCaptureState == CAPTURE_STATE_FIRST) {
            mCaptureState = CAPTURE_STATE_FIRST_PROGRESS;
        } else if (mCaptureState == CAPTURE_STATE_FIRST_DONE) {
            mCaptureState = CAPTURE_STATE_SECOND_PROGRESS;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0,
                jpegData.length);
        // An undecodable JPEG goes to the failure dialog, which also resets the pair to the first
        // shot.
        if (bitmap == null) {
            showCompositionFailedDialog();
            return;
        }
        CamLog.d(TAG, " onPictureTaken bitmap w " + bitmap.getWidth()
                + " bitmap h " + bitmap.getHeight());
        // Filtering can be slow, so it runs in AppliedFilters, which stores the result on the main
        // thread afterwards.
        new AppliedFilters(bitmap)
                .execute();
    }

    /**
     * Returns to the first shot: it clears the paths, restarts preview through the base class
     * handler, stops the drift check and removes any rotate-over warning.
     */
    void onCaptureRetake() {
        mCaptureState = CAPTURE_STATE_FIRST;
        mLImagePath = null;
        mRImagePath = null;
        mMainHandler.obtainMessage(MSG_RESTART_PREVIEW)
                .sendToTarget();
        isFirstDone = false;
        dismissRotateOverDialog();
    }

    public void OnComposition3DDone() {
        // Posts through mMyHandler, so the MSG_SUCCESS_CONTINUE branch runs on the main thread
        // whatever thread calls this.
        mMyHandler.sendEmptyMessage(MSG_SUCCESS_CONTINUE);
    }

    @Override
    public void showCompositionOkDialog(String s3dpath, boolean is3DVideo) {
        // The dialog receives these two keys; the MSG_SUCCESS_CHECK branch reads the same keys
        // back from msg.obj.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("s3dpath", s3dpath);
        params.put("is3DVideo", is3DVideo);
        myDialog = new MySmileDialog(getActivity(), R.style.MyDialog,
                mMyHandler, params);
        myDialog.show();
    }

    @Override
    public void showCompositionFailedDialog() {
        // Resets to the first shot before the failure dialog appears, so the next shutter press
        // starts a new pair.
        onCaptureRetake();
        myDialog = new MyCryDialog(getActivity(), R.style.MyDialog, mMyHandler);
        myDialog.show();
        dismissRotateOverDialog();
    }

    private void showTakeSecondDialog() {
        myDialog = new MyMoveMobileDialog(getActivity(), R.style.MyDialog,
                mMyHandler);
        myDialog.show();
        // The TimerTask runs on the timer's own thread, so the dialog is closed by posting
        // MSG_CLOSE to the main-looper handler after 3000 ms, and the timer then cancels itself.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mMyHandler.sendEmptyMessage(MSG_CLOSE);
                timer.cancel();
            }
        }, 3000);
    }

    public void showLandscapeDialog() {
        // Creates the dialog once and reuses it; dismissLandscapeDialog sets the field to null so
        // the next call builds a new one.
        if (mLandscapeDialog == null) {
            mLandscapeDialog = new RotateMobileDialog(getActivity(),
                    R.style.MyDialog);
            mLandscapeDialog.show();
        } else {
            mLandscapeDialog.show();
        }
    }

    public void dismissLandscapeDialog() {
        if (mLandscapeDialog != null) {
            mLandscapeDialog.dismiss();
            mLandscapeDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mOrientationManager.isLandScape()) {
        }
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflates only if control_view_3d is not already present, so a layout built in
            // onActivityCreated is not inflated twice.
            if (mCameraControlContainer.findViewById(R.id.control_view_3d) == null) {
                mCameraControlContainer.removeAllViews();
                LayoutInflater.from(mContext).inflate(
                        R.layout.camera_control_3d, mCameraControlContainer);
                initControlView(mCameraControlContainer);
                if (mFilterContainer == null) {
                    mFilterContainer = (FrameLayout) mRootView
                            .findViewById(R.id.id_filter_layout);
                }
            }
        }
    }

    /**
     * Portrait places the filter strip at the bottom with a 170-pixel bottom margin, while
     * landscape aligns it to the right edge with no margin. Either way the strip ends up hidden.
     */
    private void initFilterContainer(boolean isPortrait) {
        if (mFilterContainer != null) {
            if (isPortrait) {
                mFilterContainer.removeAllViews();
                LayoutInflater.from(mContext).inflate(
                        R.layout.camera_filter_view, mFilterContainer);
                RelativeLayout.LayoutParams control_params = (RelativeLayout.LayoutParams) mFilterContainer
                        .getLayoutParams();
                control_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                control_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                control_params.setMargins(0, 0, 0, 170);
                mFilterContainer.setLayoutParams(control_params);
                initFilterView(mFilterContainer, true);
            } else {
                mFilterContainer.removeAllViews();
                LayoutInflater.from(mContext).inflate(
                        R.layout.camera_filter_view_land, mFilterContainer);
                RelativeLayout.LayoutParams control_params = (RelativeLayout.LayoutParams) mFilterContainer
                        .getLayoutParams();
                control_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                control_params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                control_params.setMargins(0, 0, 0, 0);
                mFilterContainer.setLayoutParams(control_params);
                initFilterView(mFilterContainer, false);
            }
            mFilterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Main-thread dispatcher for capture progress and dialog results; most dialog-result branches
     * end by dismissing myDialog if it is showing.
     */
    private class MyHandler extends Handler {

        public MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Sent after the first bitmap is stored: it locks the controls, lays the optional
            // shadow overlay over the preview and restarts preview for the second shot.
            case MSG_CAPTURE_SECOND_PICTURE:
                disableView();
                setShadowView();
                mMainHandler.obtainMessage(MSG_RESTART_PREVIEW)
                        .sendToTarget();
                break;

            case MSG_CAPTURE_PICTURE_DONE:
                enableView();
                CamLog.d(TAG, "第二张照片拍完了，开始合成！");
                // Composition needs both halves; if either is missing, the message is ignored and
                // the controls stay enabled.
                if (mLBitmap == null || mRBitmap == null) {
                    return;
                }
                // In effect mode the pair is first composed into the .jps at mLImagePath (which
                // recycles the bitmaps), and the effect video is made from that picture.
                if (isEffectMode()) {
                    mLImagePath = Storage.generate3DPicpath(CameraUtil.generateTitle());
                    Handle3dHelper.create3DPicture(mLBitmap, mRBitmap, mLImagePath);
                    mLBitmap = null;
                    mRBitmap = null;
                    mActivity.create3DEffectFile(mLImagePath,
                            mEffectHelper.getIndex());
                } else {
                    // Fields are cleared after the hand-off so this fragment keeps no reference to
                    // bitmaps now owned by the composition.
                    mActivity.create3DPicture(mLBitmap, mRBitmap);
                    mLBitmap = null;
                    mRBitmap = null;
                }
                break;

            case MSG_SUCCESS_CHECK: {
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                Map<String, Object> params = (Map<String, Object>) msg.obj;
                String s3dpath = (String) params.get("s3dpath");
                Boolean is3DVideo = (Boolean) params.get("is3DVideo");
                // Videos try the 3D player first; if that returns false, a generic ACTION_VIEW for
                // video/mp4 is tried, and a RuntimeException from startActivity is only logged.
                if (is3DVideo) {
                    boolean ret = PackageUtil.start3DPlayer(mActivity, s3dpath);

                    if (!ret) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String type = "video/mp4";
                        File file = new File(s3dpath);
                        Uri uri = Uri.fromFile(file);
                        intent.setDataAndType(uri, type);
                        try {
                            startActivity(intent);
                        } catch (RuntimeException e) {
                            CamLog.d(TAG, "cannot open 3D video " + e);
                        }
                    }
                } else {
                    // A 3D picture opens in PhotoEditorActivity with its path under the PIC_PATH
                    // extra.
                    Intent intent = new Intent(mContext,
                            PhotoEditorActivity.class);
                    intent.putExtra("PIC_PATH", s3dpath);
                    startActivity(intent);
                }
                break;
            }

            case MSG_SUCCESS_CONTINUE:
                // Quick capture shows the result in QuickShowActivity (REQUEST_QUICK_SHOW).
                // Otherwise the fragment resets for the next pair.
                if (mQuickCapture) {
                    Intent it = new Intent(getActivity(), QuickShowActivity.class);
                    it.putExtra("image_file", mActivity.getPreviewThumbPath());
                    startActivityForResult(it, REQUEST_QUICK_SHOW);
                } else {
                    onCaptureRetake();
                }
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                break;

            case MSG_FAILED:
                onCaptureRetake();
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                break;

            case MSG_CLOSE:
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                break;

            case MSG_NO_WARN:
                // Stores the choice so it persists beyond this fragment instance, under
                // KEY_MOVE_MOBILE_WARN.
                isWarn = false;
                PreferencesUtils.putBoolean(getActivity(),
                        KEY_MOVE_MOBILE_WARN, false);
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                break;

            case MSG_CHECK_HELP:
                // Resets the pair before leaving, so returning from help starts at the first shot.
                onCaptureRetake();
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }

                Intent intent = new Intent(mContext, HelpActivity.class);
                startActivity(intent);
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onPreviewPhoto(File file) {
        startView3DPhoto(file);
    }

    /**
     * Builds the gallery item list from the file's path on a background task. The callback then
     * opens StereoPreviewActivity on a 3D phone or StereoPreview2Activity otherwise, positioned at
     * the file. A null file opens nothing.
     */
    private void startView3DPhoto(File file) {
        final File fileTemp = file;
        if (file != null) {
            Build3DItemListTask.Callback callback = new Build3DItemListTask.Callback() {
                @Override
                public void onComplete(final List<ImageItem> items,
                        final int count) {
                    Intent intent;
                    if (Cam3dApp.getInstance().is3DPhone()) {
                        intent = new Intent(mActivity, StereoPreviewActivity.class);
                    } else {
                        intent = new Intent(mActivity, StereoPreview2Activity.class);
                    }
                    intent.putExtra("imagelist", (Serializable) items);
                    intent.putExtra("position", getPosition(fileTemp, items));
                    mActivity.startActivity(intent);
                }
            };
            final Build3DItemListTask loadTask = new Build3DItemListTask(
                    mActivity, callback);
            loadTask.execute(new String[] { file.getAbsolutePath() });
        }
    }

    /**
     * Returns the index of the first item whose path ends with the file's absolute path, or 0 when
     * none does; for example, an item "/x/a.jps" matches the file "/x/a.jps".
     */
    private int getPosition(File file, List<ImageItem> lists) {
        for (ImageItem item : lists) {
            if (item.mImagePath.endsWith(file.getAbsolutePath())) {
                return lists.indexOf(item);
            }
        }
        return 0;
    }

    /**
     * Locks every control during the second shot, and it hides the filter panel if it is showing
     * while recording that it did so in isFilterMode.
     */
    private void disableView() {
        mFlashBtn.setEnabled(false);
        mSwitchModeBtn.setEnabled(false);
        mFilterBtn.setEnabled(false);
        mShadowBtn.setEnabled(false);
        mEffectBtn.setEnabled(false);
        mPreviewThumb.setEnabled(false);
        if (mPostBtn != null) {
            mPostBtn.setEnabled(false);
        }

        if (mFilterContainer != null && mFilterContainer.isShown()) {
            isFilterMode = true;
            mFilterContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes disableView and clears the shadow overlay that setShadowView drew for the second
     * shot.
     */
    private void enableView() {
        mSwitchModeBtn.setEnabled(true);
        mFilterBtn.setEnabled(true);
        mEffectBtn.setEnabled(true);
        mPreviewThumb.setEnabled(true);
        if (mPostBtn != null) {
            mPostBtn.setEnabled(true);
        }
        if (CameraUtil.isFrontCameraIntent(mCameraId)) {
            mFlashBtn.setEnabled(false); // 前置摄像头不能开flash
        } else {
            mFlashBtn.setEnabled(true);
        }

        if (mFilterContainer != null && !mFilterContainer.isShown()
                && isFilterMode) {
            isFilterMode = false;
            mFilterContainer.setVisibility(View.VISIBLE);
        }
        mShadowBtn.setEnabled(true);
        shadowView.setShadow(null);
        blackShadowView.setImageBitmap(null);
        shadowView.postInvalidate();

    }

    @Override
    public void switchCamera() {
        enableView();
        super.switchCamera();
        onCaptureRetake();
    }

    @Override
    protected void initPreviewThumb() {
        super.initPreviewThumb();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            calculateOrientation(event);
            break;
        default:
            break;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 根据加速度计算手机方向，拍完第一张后检查偏转角度是否过大
     */
    private void calculateOrientation(SensorEvent event) {
        // Builds the rotation matrix from gravity and the fixed geomagnetic vector, then extracts
        // pitch in values[1] and roll in values[2].
        SensorManager.getRotationMatrix(Rf, null, event.values,
                magneticFieldValues);
        SensorManager.getOrientation(Rf, values);

        // 经过SensorManager.getOrientation(R, values);得到的values值为弧度
        // 转换为角度
        this.pitch = (float) Math.toDegrees(values[1]);
        this.roll = -(float) Math.toDegrees(values[2]);

        // Pitch is tested before roll, so, for example, pitch -60 gives TOP whatever the roll is,
        // pitch 10 with roll 50 gives RIGHT, and pitch 10 with roll 20 gives LANDING.
        if ((pitch < -45) && (pitch > -135)) {
            // 上倾斜
            this.orientation = Orientation.TOP;
        } else if ((pitch > 45) && (pitch < 135)) {
            // 下倾斜
            this.orientation = Orientation.BOTTOM;
        } else if (roll > 45) {
            // 右倾斜
            this.orientation = Orientation.RIGHT;
        } else if (roll < -45) {
            // 左倾斜
            this.orientation = Orientation.LEFT;
        } else {
            this.orientation = Orientation.LANDING;
        }

        // Each angle is atan2 of two raw accelerometer axes, so it lies in the range -180 to 180
        // degrees: a1 uses x and y, a2 uses y and z, and a3 uses x and z.
        double rotationZ = Math.atan2(event.values[0], event.values[1]);
        double rotationX = Math.atan2(event.values[1], event.values[2]);
        double rotationY = Math.atan2(event.values[0], event.values[2]);

        float a1 = (float) Math.toDegrees(rotationZ);
        float a2 = (float) Math.toDegrees(rotationX);
        float a3 = (float) Math.toDegrees(rotationY);

        // Orientation picks which two of a1, a2 and a3 are tracked; for example, LANDING tracks a2
        // as angle1 and a3 as angle2.
        switch (orientation) {
        case TOP:
        case BOTTOM:
            angle1 = a2;
            angle2 = a1;
            break;
        case RIGHT:
        case LEFT:
            angle1 = a3;
            angle2 = a1;
            break;
        case LANDING:
            angle1 = a2;
            angle2 = a3;
            break;
        default:
            break;
        }
        // Drift is checked only after the first shot is stored; until then any warning is removed.
        if (isFirstDone) {
            /*
             * 其他对话框显示时不提示旋转过度
             */
            if ((myDialog != null && myDialog.isShowing())
                    || (mLandscapeDialog != null && mLandscapeDialog
                            .isShowing())) {
                dismissRotateOverDialog();
                return;
            }
            // When orientation changed, the comparison pairs angles that come from the same axes
            // in both orientations. For example, LANDING to RIGHT compares the new angle1 (a3)
            // with the old angle2 (a3), so oldAngle2 5 and angle1 40 differ by 35 and the warning
            // shows.
            if (orientation != oldOrientation) {
                if ((oldOrientation == Orientation.LANDING && (orientation == Orientation.TOP || orientation == Orientation.BOTTOM))
                        || (orientation == Orientation.LANDING && (oldOrientation == Orientation.TOP || oldOrientation == Orientation.BOTTOM))) {
                    if (Math.abs(angle1 - oldAngle1) > MAX_ANGLE_CHANGE) {
                        showRotateOverDialog();
                    } else {
                        dismissRotateOverDialog();
                    }
                } else if (((oldOrientation == Orientation.TOP || oldOrientation == Orientation.BOTTOM) && (orientation == Orientation.LEFT || orientation == Orientation.RIGHT))
                        || (oldOrientation == Orientation.LEFT || oldOrientation == Orientation.RIGHT)
                        && (orientation == Orientation.TOP || orientation == Orientation.BOTTOM)) {
                    if (Math.abs(angle2 - oldAngle2) > MAX_ANGLE_CHANGE) {
                        showRotateOverDialog();
                    } else {
                        dismissRotateOverDialog();
                    }
                } else if ((oldOrientation == Orientation.LANDING && (orientation == Orientation.RIGHT || orientation == Orientation.LEFT))) {
                    if (Math.abs(angle1 - oldAngle2) > MAX_ANGLE_CHANGE) {
                        showRotateOverDialog();
                    } else {
                        dismissRotateOverDialog();
                    }
                } else if ((orientation == Orientation.LANDING && (oldOrientation == Orientation.RIGHT || oldOrientation == Orientation.LEFT))) {
                    if (Math.abs(angle2 - oldAngle1) > MAX_ANGLE_CHANGE) {
                        showRotateOverDialog();
                    } else {
                        dismissRotateOverDialog();
                    }
                } else {
                    showRotateOverDialog();
                }
            } else {
                // With the same orientation as the first shot, both angles must stay within
                // MAX_ANGLE_CHANGE degrees. For example, oldAngle1 10 and angle1 45 differ by 35,
                // which is over 30, so the warning shows.
                if (Math.abs(angle1 - oldAngle1) > MAX_ANGLE_CHANGE
                        || Math.abs(angle2 - oldAngle2) > MAX_ANGLE_CHANGE) {
                    showRotateOverDialog();
                } else {
                    dismissRotateOverDialog();
                }
            }
        } else {
            dismissRotateOverDialog();
        }
    }

    /**
     * 显示一个提示Dialog告诉用户角度值不对。
     */
    private void showRotateOverDialog() {
        // The first call creates and shows the dialog and clears canceledDialog. Later calls
        // re-show the same instance only if the user has not cancelled it. dismissRotateOverDialog
        // drops the instance, so the next warning starts fresh.
        if (mRotateOverDialog == null) {
            mRotateOverDialog = new RotateOverDialog(getActivity());
            mRotateOverDialog.show();
            canceledDialog = false;
            mRotateOverDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceledDialog = true;
                }
            });
        } else {
            if (!canceledDialog) {
                mRotateOverDialog.show();
            }
        }

    }

    /**
     * 关闭RotateOverDialog
     */
    private void dismissRotateOverDialog() {
        // Setting the field to null makes the next showRotateOverDialog build a new dialog and
        // reset canceledDialog.
        if (mRotateOverDialog != null) {
            mRotateOverDialog.dismiss();
            mRotateOverDialog = null;
        }
    }

    private void setShadowView() {

        // When the shadow option is on, the current preview frame, filtered unless the original
        // filter is active, is laid over the preview to help line up the second shot; enableView
        // clears it.
        if (isShadowShow) {
            // 把它作为阴影层
            Bitmap bitmap = mGPUImage.getRenderer().getPreviewBitmap();
            if (!isOriginalFilter()) {
                bitmap = mGPUImage.getBitmapWithFilterApplied(bitmap);
            }
            shadowView.setShadow(bitmap);
            blackShadowView.setImageResource(R.drawable.shadow);
            shadowView.postInvalidate();
        }
    }

    /**
     * Filters a decoded shot in the background with the current GPUImage filter, or passes it
     * through unchanged for the original filter, then hands the result to the capture state
     * machine.
     */
    private class AppliedFilters extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap mBitmap;

        public AppliedFilters(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap filtered;
            if (!isOriginalFilter()) {
                filtered = mGPUImage.getBitmapWithFilterApplied(mBitmap);
            } else {
                filtered = mBitmap;
            }
            return filtered;
        }

        @Override
        public void onPostExecute(Bitmap filtered) {
            // The angle snapshot is taken when filtering finishes rather than at the shutter, and
            // it arms the drift check in calculateOrientation.
            if (mCaptureState == CAPTURE_STATE_FIRST_PROGRESS) {
                mCaptureState = CAPTURE_STATE_FIRST_DONE;
                isFirstDone = true;
                oldAngle1 = angle1;
                oldAngle2 = angle2;
                oldOrientation = orientation;
                mLBitmap = filtered;
                mMyHandler.sendEmptyMessage(MSG_CAPTURE_SECOND_PICTURE);
            } else if (mCaptureState == CAPTURE_STATE_SECOND_PROGRESS) {
                mCaptureState = CAPTURE_STATE_SECOND_DONE;
                mRBitmap = filtered;
                mMyHandler.sendEmptyMessage(MSG_CAPTURE_PICTURE_DONE);
            }
        }
    }

}
