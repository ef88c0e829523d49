/*
 * Runs the 3D camera screen around an S3dPhotoFragment. The fragment hands two bitmaps to
 * create3DPicture, which composes them into a .jps on a background task; the result is
 * media-scanned, remembered in mLastPicturePath and reported back through the fragment's dialogs
 * or its quick-capture callback. create3DEffectFile follows the same route to produce an .mp4. An
 * orientation listener, active only between onResume and onPause, keeps mOrientation as a
 * quarter-turn angle relative to the display; the pose overlay chosen through CameraPoseActivity
 * uses it to rotate.
 */
package com.valrador.camera3d.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.pose.CameraPoseActivity;
import com.valrador.camera3d.camera.pose.CameraPostView;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.stereoImgLib.Handle3dHelper;
import com.valrador.vrcamera.R;

import java.io.File;

/**
 * The 3D camera: hosts S3dPhotoFragment, composes its two shots into a side-by-side .jps under
 * Storage.S3D_DIRECTORY (or an effect video), and lays a chosen pose over the preview.
 */
public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";
    /**
     * Request code for the pose picker, checked in onActivityResult.
     */
    public static final int REQUEST_POSE = 1;

    private S3dPhotoFragment mFragment;
    /**
     * Set only after a successful composition; getPreviewThumbPath falls back to scanning the
     * directory when it is null or the file is gone.
     */
    private String mLastPicturePath;
    private CameraPostView mPostView;
    /** Drawable of the pose over the preview, 0 when there is none. */
    private int mPoseResId = 0;
    /**
     * Returned by the pose picker and sent back on the next opening, so the picker reopens on the
     * same group.
     */
    private int mPoseGroupIndex = 0;
    /**
     * Last compensated orientation in degrees, always 0, 90, 180 or 270.
     */
    private int mOrientation = 0;
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.camera_main);
        // Ensures the output directory exists before any composition writes into it.
        new File(Storage.S3D_DIRECTORY).mkdirs();
        // After recreation the FragmentManager restores the fragment itself, so it is looked up
        // rather than added a second time.
        if (savedInstanceState == null) {
            mFragment = new S3dPhotoFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.camera_fragment_container, mFragment).commit();
        } else {
            mFragment = (S3dPhotoFragment) getFragmentManager().findFragmentById(R.id.camera_fragment_container);
        }
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Rounded to the nearest quarter turn and counted from the screen's own rotation.
                int rounded = ((orientation + 45) / 90 * 90) % 360;
                // Example: a sensor reading of 100 rounds to (145 / 90) * 90 = 90, and a display
                // rotation of 90 makes 180; a reading of 350 rounds to 360 % 360 = 0.
                int compensation = (rounded + CameraUtil.getDisplayRotation(CameraActivity.this)) % 360;
                // The overlay is rotated only when the quarter turn actually changes, not on every
                // sensor event.
                if (compensation != mOrientation) {
                    mOrientation = compensation;
                    if (mPostView != null && mPoseResId != 0) {
                        mPostView.updateOrientation(mOrientation, true);
                    }
                }
                // Holding the device sideways closes the fragment's landscape dialog.
                if ((rounded == 90 || rounded == 270) && mFragment != null) {
                    mFragment.dismissLandscapeDialog();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the disable in onPause, so the sensor is used only while the screen is in
        // the foreground.
        mOrientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
    }

    /** True while a pose is laid over the preview. */
    public boolean isInPostMode() {
        return mPoseResId != 0;
    }

    /** Composes the two shots into a new .jps in the background; both bitmaps are recycled. */
    public void create3DPicture(Bitmap left, Bitmap right) {
        new Compose3DTask(left, right).execute();
    }

    /** Makes an effect video (.mp4, 3D) of the given 3D picture in the background. */
    public void create3DEffectFile(String picPath, int effectIdx) {
        new EffectTask(picPath, effectIdx).execute();
    }

    /** The last 3D picture: the one taken here, else the newest .jps of S3D_DIRECTORY; or null. */
    public String getPreviewThumbPath() {
        if (mLastPicturePath != null && new File(mLastPicturePath).exists()) {
            return mLastPicturePath;
        }
        File[] files = new File(Storage.S3D_DIRECTORY).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                // Only .jps files count; the most recently modified one wins.
                if (f.getName().endsWith(".jps") && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest == null ? null : newest.getAbsolutePath();
    }

    /**
     * Makes the next getPreviewThumbPath scan the directory instead of returning the remembered
     * path.
     */
    void forgetLastPicture() {
        mLastPicturePath = null;
    }

    /** Opens the pose picker for the camera in use; its answer arrives in onActivityResult. */
    public void startPoseActivity(boolean cameraFront) {
        Intent intent = new Intent(this, CameraPoseActivity.class);
        intent.putExtra("CameraFace", cameraFront);
        intent.putExtra("isLand", true);
        intent.putExtra("groupIndex", mPoseGroupIndex);
        startActivityForResult(intent, REQUEST_POSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other requests leave the current overlay untouched.
        if (requestCode != REQUEST_POSE || resultCode != RESULT_OK || data == null) {
            return;
        }
        mPoseGroupIndex = data.getIntExtra("groupIndex", mPoseGroupIndex);
        FrameLayout container = (FrameLayout) findViewById(R.id.camera_pose_container);
        // Any earlier overlay is cleared before a new one is made, so at most one pose view sits
        // in the container.
        container.removeAllViews();
        mPostView = null;
        // SOURCE 0 is the grid's first cell: no pose.
        mPoseResId = data.getIntExtra("SOURCE", 0);
        if (mPoseResId != 0) {
            mPostView = new CameraPostView(this, container, mPoseResId);
            // Built with the current orientation so the new pose starts out aligned with the
            // device.
            mPostView.initNewPosterView(mOrientation);
        }
    }

    private void onPictureSaved(String path) {
        mLastPicturePath = path;
        // Scanning makes the new file visible to the media store before the fragment refreshes its
        // thumbnail.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { path }, null, null);
        mFragment.initPreviewThumb();
    }

    private class Compose3DTask extends AsyncTask<Void, Void, String> {
        private final Bitmap mLeft;
        private final Bitmap mRight;

        Compose3DTask(Bitmap left, Bitmap right) {
            mLeft = left;
            mRight = right;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The file name comes from CameraUtil.generateTitle, and Storage.generate3DPicpath
            // turns it into the output path.
            String path = Storage.generate3DPicpath(CameraUtil.generateTitle());
            int ret = Handle3dHelper.create3DPicture(mLeft, mRight, path);
            CamLog.d(TAG, "create3DPicture " + path + " ret " + ret);
            // Any return code other than SUCCESS yields null, which onPostExecute reports as a
            // failed composition.
            return ret == Handle3dHelper.SUCCESS ? path : null;
        }

        @Override
        protected void onPostExecute(String path) {
            // Skips the fragment's dialogs once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            if (path == null) {
                mFragment.showCompositionFailedDialog();
                return;
            }
            onPictureSaved(path);
            // In quick-capture mode the fragment is only told the composition is done, with no
            // confirmation dialog.
            if (mFragment.mQuickCapture) {
                mFragment.OnComposition3DDone();
            } else {
                mFragment.showCompositionOkDialog(path, false);
            }
        }
    }

    private class EffectTask extends AsyncTask<Void, Void, String> {
        private final String mPicPath;
        private final int mEffectIdx;

        EffectTask(String picPath, int effectIdx) {
            mPicPath = picPath;
            mEffectIdx = effectIdx;
        }

        @Override
        protected String doInBackground(Void... params) {
            String videoPath = Storage.S3D_DIRECTORY + "/" + CameraUtil.generateVideoTitle() + ".mp4";
            // The effect index selects a row of effects_video_3d whose first two strings are
            // passed to the effect call.
            String[] effect = EffectHelper.effects_video_3d[mEffectIdx];
            int ret = Handle3dHelper.createSpecialEffect(CameraActivity.this, mPicPath, effect[0], effect[1],
                    videoPath, true);
            CamLog.d(TAG, "createSpecialEffect " + videoPath + " ret " + ret);
            // Success also requires a non-empty output file; anything else is reported as a
            // failure.
            return ret == Handle3dHelper.SUCCESS && new File(videoPath).length() > 0 ? videoPath : null;
        }

        @Override
        protected void onPostExecute(String videoPath) {
            if (isFinishing()) {
                return;
            }
            if (videoPath == null) {
                mFragment.showCompositionFailedDialog();
                return;
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { videoPath }, null, null);
            // The true argument tells the fragment this result is a video, where a picture passes
            // false.
            mFragment.showCompositionOkDialog(videoPath, true);
        }
    }
}
