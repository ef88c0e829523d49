/*
 * Runs the shared part of the camera screen. The camera is opened in onResume and released in
 * onPause, its preview is drawn through GPUImage on the view found as camera_preview, and a
 * shutter tap hands the JPEG to the subclass's onPictureTaken. All taps on the control bar come to
 * onClick, which changes the flash, camera, filter, shadow, effect or pose state held in the
 * fields here. mCapturing blocks a second capture until the preview is restarted through
 * MSG_RESTART_PREVIEW on the main handler, or until the camera is closed or opened again. The bar
 * and the filter panel are wired when a subclass passes its containers to initControlView and
 * initFilterView.
 */
package com.valrador.camera3d.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrador.camera3d.camera.CameraManager.CameraProxy;
import com.valrador.camera3d.filter.GPUImageFilterTools;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.CameraUtil;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.camera3d.widget.ShadowImg;
import com.valrador.vrcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The camera screen's common part: opens the camera into the GPUImage preview, wires the control
 * bar (flash, camera switch, filters, shadow, effect, pose, preview thumbnail, shutter) and hands
 * each JPEG to onPictureTaken. Subclasses build the view and compose the pictures.
 */
public abstract class PhotoBaseFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PhotoBaseFragment";

    /** Restarts the preview after a capture and lets the shutter fire again. */
    public static final int MSG_RESTART_PREVIEW = 10;
    /** Request code of QuickShowActivity. */
    public static final int REQUEST_QUICK_SHOW = 2;
    public static final String KEY_QUICK_CAPTURE = "pref_camera_quick_capture_key";
    /**
     * Set to false once the help animation is tapped away; startHelpAnimation itself never reads
     * it.
     */
    public static final String KEY_HELP_ANIM = "camera_3d_help_anim";

    /** Icons of the flash modes off, auto, on, in the order of FLASH_MODES. */
    protected static final int[] FLASH_MODE_ICONS_3D = { R.drawable.camera_flash_off,
            R.drawable.camera_flash_auto, R.drawable.camera_flash_on };
    /**
     * Indexed by mFlashIndex together with the icon array, so both must keep the same three modes
     * in the same order.
     */
    private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON };
    /** Largest picture width asked of the camera; each half of the 3D picture is one picture. */
    private static final int MAX_PICTURE_WIDTH = 2048;

    /**
     * Must be assigned by the subclass, normally in onCreateView, before onActivityCreated looks
     * up the shadow and preview views in it.
     */
    protected View mRootView;
    /**
     * Set in onAttach; the host activity must be a CameraActivity or the cast there throws.
     */
    protected CameraActivity mActivity;
    protected Context mContext;
    /**
     * The panel that the filter button shows and hides; while it is null that button does nothing.
     */
    protected FrameLayout mFilterContainer;
    protected FrameLayout mCameraControlContainer;
    /**
     * Looked up with mFlashIndex, so a replacement array needs one icon for each of the three
     * flash modes.
     */
    protected int[] mFlashModeIcons = FLASH_MODE_ICONS_3D;

    protected ImageView mFlashBtn;
    protected ImageView mSwitchModeBtn;
    protected ImageView mFilterBtn;
    protected ImageView mShadowBtn;
    protected ImageView mEffectBtn;
    protected ImageView mPreviewThumb;
    protected ImageView mPostBtn;
    protected ImageView mShutterBtn;

    /**
     * The id passed to Camera.open; it starts at 0 and switchCamera cycles it.
     */
    protected int mCameraId = 0;
    /**
     * Null while the camera is closed or failed to open; each use here checks for null first.
     */
    protected CameraProxy mCameraDevice;
    /**
     * Bound to the main looper, so a message posted from any thread restarts the preview on the
     * main thread.
     */
    protected Handler mMainHandler;
    protected boolean mQuickCapture;
    protected GPUImage mGPUImage;
    /**
     * Holds the effect index chosen in showEffectDialog; 0 means no effect.
     */
    protected EffectHelper mEffectHelper = new EffectHelper();

    protected ShadowImg shadowView;
    protected ImageView blackShadowView;
    /**
     * Starts true; turning it off clears both shadow views at once.
     */
    protected boolean isShadowShow = true;
    protected boolean showHelpAnim;
    protected AnimationDrawable animationDrawable;

    /**
     * Position in FLASH_MODES; it outlives closing the camera and is applied again on each open.
     */
    private int mFlashIndex = 0;
    /**
     * Position in the filter list and in GPUImageFilterTools.getTypeList(); 0 is the unfiltered
     * choice.
     */
    private int mFilterIndex = 0;
    /** Set while a picture is being taken, until the preview is restarted. */
    private boolean mCapturing = false;

    /**
     * Gets the JPEG of each capture. The shutter stays locked until MSG_RESTART_PREVIEW, a camera
     * switch or a pause clears mCapturing.
     */
    protected abstract void onPictureTaken(byte[] jpegData, CameraProxy camera);

    /**
     * Called with the last picture's file when the preview thumbnail is tapped.
     */
    protected abstract void onPreviewPhoto(File file);

    public abstract void showCompositionOkDialog(String s3dpath, boolean is3DVideo);

    public abstract void showCompositionFailedDialog();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (CameraActivity) activity;
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGPUImage = new GPUImage(getActivity());
        // Read once here, so later changes to the preference are only seen when the fragment is
        // created again.
        mQuickCapture = PreferencesUtils.getBoolean(getActivity(), KEY_QUICK_CAPTURE, false);
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Other message codes are ignored.
                if (msg.what == MSG_RESTART_PREVIEW) {
                    restartPreview();
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shadowView = (ShadowImg) mRootView.findViewById(R.id.shadow_view);
        blackShadowView = (ImageView) mRootView.findViewById(R.id.black_shadow_view);
        // Binds GPUImage to the layout's GL surface before onResume opens the camera, so the
        // preview set up in openCamera has a surface to draw on.
        mGPUImage.setGLSurfaceView((GLSurfaceView) mRootView.findViewById(R.id.camera_preview));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is opened before the thumbnail is refreshed. A failed open only shows a toast
        // and leaves mCameraDevice null.
        openCamera();
        initPreviewThumb();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera while the screen is hidden; onResume opens it again with
        // the same camera id and flash mode.
        closeCamera();
    }

    private void openCamera() {
        // Keeps an already held camera, so a second open does nothing.
        if (mCameraDevice != null) {
            return;
        }
        mCameraDevice = CameraManager.instance().cameraOpen(mCameraId);
        if (mCameraDevice == null) {
            Toast.makeText(mContext, R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Camera.Parameters params = mCameraDevice.getParameters();
        // Picture and preview sizes use the same width limit, so both stay at or under 2048 pixels
        // wide when the camera offers such a size.
        Camera.Size pictureSize = pickSize(params.getSupportedPictureSizes());
        if (pictureSize != null) {
            params.setPictureSize(pictureSize.width, pictureSize.height);
        }
        Camera.Size previewSize = pickSize(params.getSupportedPreviewSizes());
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        // A flash mode the camera lacks is skipped, and the camera keeps its own setting.
        if (flashModes != null && flashModes.contains(FLASH_MODES[mFlashIndex])) {
            params.setFlashMode(FLASH_MODES[mFlashIndex]);
        }
        mCameraDevice.setParameters(params);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Example: a back camera mounted at 90 with the display at 0 gives (90 - 0 + 360) % 360 =
        // 90; a front camera mounted at 270 with the display at 90 gives (360 - (270 + 90) % 360)
        // % 360 = 0.
        int displayRotation = CameraUtil.getDisplayRotation(getActivity());
        // The front camera's preview is mirrored, so its rotation is counted the other way.
        int degrees = front ? (360 - (info.orientation + displayRotation) % 360) % 360
                : (info.orientation - displayRotation + 360) % 360;
        mCameraDevice.setDisplayOrientation(degrees);
        // front is passed to GPUImage as the horizontal flip, so the front preview is mirrored;
        // there is no vertical flip.
        mGPUImage.setUpCamera(mCameraDevice.getCamera(), degrees, front, false);
        // A freshly opened camera has no capture in flight, so the shutter is unlocked.
        mCapturing = false;
    }

    /** The largest size no wider than MAX_PICTURE_WIDTH, or the smallest when all are wider. */
    private static Camera.Size pickSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        // Example: 4160x3120, 1920x1080 and 640x480 give 1920x1080, the largest area at or under
        // 2048 wide. If every size were wider, the one with the smallest area would be taken.
        Camera.Size smallest = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            // When two sizes have the same area, the first one met is kept.
            if (s.width <= MAX_PICTURE_WIDTH && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }

    private void closeCamera() {
        if (mCameraDevice != null) {
            // release also clears the preview callback before letting go of the device.
            mCameraDevice.release();
            mCameraDevice = null;
        }
        mCapturing = false;
    }

    private void restartPreview() {
        if (mCameraDevice != null) {
            mCameraDevice.startPreview();
        }
        // Cleared even without a camera, so the shutter cannot stay locked.
        mCapturing = false;
    }

    private void capture() {
        // A tap while a picture is being taken, or while there is no camera, is ignored.
        if (mCameraDevice == null || mCapturing) {
            return;
        }
        mCapturing = true;
        mCameraDevice.takePicture(null, new CameraManager.CameraPictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, CameraProxy camera) {
                PhotoBaseFragment.this.onPictureTaken(data, camera);
            }
        });
    }

    /** Closes the open camera and opens the next one (back, front, ...). */
    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        // With one camera there is nothing to switch to, and the open camera is kept.
        if (count < 2) {
            return;
        }
        closeCamera();
        // Example: with 2 cameras the id goes 0, 1, 0; with 3 it goes 0, 1, 2, 0.
        mCameraId = (mCameraId + 1) % count;
        openCamera();
    }

    /** Finds the control bar's buttons in the inflated camera_control_3d and wires them. */
    protected void initControlView(FrameLayout container) {
        mFlashBtn = (ImageView) container.findViewById(R.id.btn_flash);
        mSwitchModeBtn = (ImageView) container.findViewById(R.id.btn_switch_camera);
        mFilterBtn = (ImageView) container.findViewById(R.id.btn_filter);
        mShadowBtn = (ImageView) container.findViewById(R.id.btn_shadow);
        mEffectBtn = (ImageView) container.findViewById(R.id.btn_effect);
        mPostBtn = (ImageView) container.findViewById(R.id.btn_pose);
        mPreviewThumb = (ImageView) container.findViewById(R.id.preview_thumb);
        mShutterBtn = (ImageView) container.findViewById(R.id.shutter_button);
        View[] buttons = { mFlashBtn, mSwitchModeBtn, mFilterBtn, mShadowBtn, mEffectBtn, mPostBtn,
                mPreviewThumb, mShutterBtn };
        // Buttons missing from the layout are skipped here, but the flash and shadow buttons are
        // used right after, so the layout needs them.
        for (View button : buttons) {
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        mFlashBtn.setImageResource(mFlashModeIcons[mFlashIndex]);
        mShadowBtn.setSelected(isShadowShow);
        // Checked against mCameraId as it is when the bar is wired.
        if (CameraUtil.isFrontCameraIntent(mCameraId)) {
            mFlashBtn.setEnabled(false);
        }
        // The thumbnail is loaded here as well as on each resume.
        initPreviewThumb();
    }

    /** Fills the filter panel with the camera filters; a tap picks one for both shots. */
    protected void initFilterView(FrameLayout container, boolean isPortrait) {
        LinearLayout list = (LinearLayout) container.findViewById(R.id.camera_filter_list);
        // The names and icons arrays are read in step, so they need the same order; a missing icon
        // entry gives resource id 0.
        String[] names = getResources().getStringArray(R.array.camera_filter_names);
        TypedArray icons = getResources().obtainTypedArray(R.array.camera_filter_icons);
        List<S3dScrollViewAdapter.ItemData> items = new ArrayList<S3dScrollViewAdapter.ItemData>();
        for (int i = 0; i < names.length; i++) {
            items.add(new S3dScrollViewAdapter.ItemData(icons.getResourceId(i, 0), names[i]));
        }
        icons.recycle();
        S3dScrollViewAdapter adapter = new S3dScrollViewAdapter(mContext, items);
        list.removeAllViews();
        // Rows go straight from the adapter into the LinearLayout rather than through an
        // AdapterView, so every row exists at once.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            final int index = i;
            // Marks the remembered filter when the panel is rebuilt.
            item.setSelected(i == mFilterIndex);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's parent is the list, so selectFilter can clear the selected state
                    // of the other rows.
                    selectFilter(index, (ViewGroup) v.getParent());
                }
            });
            list.addView(item);
        }
    }

    private void selectFilter(int index, ViewGroup list) {
        mFilterIndex = index;
        // Filter names and getTypeList() are matched by position, so the name at index i must
        // belong to the type at index i.
        mGPUImage.setFilter(GPUImageFilterTools.createFilterForType(mContext,
                GPUImageFilterTools.getTypeList().get(index)));
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setSelected(i == index);
        }
    }

    /** True while the first filter ("Original") is chosen. */
    protected boolean isOriginalFilter() {
        return mFilterIndex == 0;
    }

    /** True while an effect other than "None" is chosen, so the pair becomes an effect video. */
    protected boolean isEffectMode() {
        return mEffectHelper.getIndex() != 0;
    }

    /** Shows the thumbnail of the last 3D picture on the preview button. */
    protected void initPreviewThumb() {
        if (mPreviewThumb == null) {
            return;
        }
        // Null until a picture has been taken; after that, its thumbnail sits at the path that
        // Storage.get3DPicThumbnailPath derives.
        String path = mActivity.getPreviewThumbPath();
        Bitmap thumb = null;
        if (path != null) {
            File thumbFile = new File(Storage.get3DPicThumbnailPath(path));
            if (thumbFile.exists()) {
                thumb = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            }
        }
        // A null bitmap clears the button when there is no picture or no thumbnail file.
        mPreviewThumb.setImageBitmap(thumb);
    }

    /** Plays the help animation over the preview until it is tapped; then it is not shown again. */
    protected void startHelpAnimation() {
        final ImageView helpView = (ImageView) mRootView.findViewById(R.id.camera_help_anim);
        helpView.setBackgroundResource(R.drawable.camera_help_anim);
        // The background must be an animation-list drawable, as the cast expects.
        animationDrawable = (AnimationDrawable) helpView.getBackground();
        helpView.setVisibility(View.VISIBLE);
        animationDrawable.start();
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDrawable.stop();
                helpView.setVisibility(View.GONE);
                showHelpAnim = false;
                // Stored under KEY_HELP_ANIM, so the choice outlives this fragment.
                PreferencesUtils.putBoolean(mContext, KEY_HELP_ANIM, false);
            }
        });
    }

    private void showEffectDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.camera_effect_title)
                .setSingleChoiceItems(R.array.photoeditor_effect_list, mEffectHelper.getIndex(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mEffectHelper.setIndex(which);
                                mEffectBtn.setSelected(which != 0);
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shutter_button) {
            capture();
        } else if (id == R.id.btn_flash) {
            // Cycles 0, 1, 2, 0, that is off, auto, on, off. The icon changes even when the camera
            // is closed or lacks the mode, and openCamera applies the index on the next open.
            mFlashIndex = (mFlashIndex + 1) % FLASH_MODES.length;
            mFlashBtn.setImageResource(mFlashModeIcons[mFlashIndex]);
            if (mCameraDevice != null) {
                Camera.Parameters params = mCameraDevice.getParameters();
                List<String> modes = params.getSupportedFlashModes();
                if (modes != null && modes.contains(FLASH_MODES[mFlashIndex])) {
                    params.setFlashMode(FLASH_MODES[mFlashIndex]);
                    mCameraDevice.setParameters(params);
                }
            }
        } else if (id == R.id.btn_switch_camera) {
            switchCamera();
        } else if (id == R.id.btn_filter) {
            if (mFilterContainer != null) {
                // isShown is also false while a parent view is hidden, and in that case the tap
                // shows the panel.
                mFilterContainer.setVisibility(mFilterContainer.isShown() ? View.GONE : View.VISIBLE);
            }
        } else if (id == R.id.btn_shadow) {
            isShadowShow = !isShadowShow;
            mShadowBtn.setSelected(isShadowShow);
            // Turning the shadow off empties both views; turning it on only flips the flag.
            if (!isShadowShow) {
                shadowView.setShadow(null);
                blackShadowView.setImageBitmap(null);
                shadowView.postInvalidate();
            }
        } else if (id == R.id.btn_effect) {
            showEffectDialog();
        } else if (id == R.id.btn_pose) {
            // Tells the pose screen whether the front camera is in use.
            mActivity.startPoseActivity(CameraUtil.isFrontCameraIntent(mCameraId));
        } else if (id == R.id.preview_thumb) {
            String path = mActivity.getPreviewThumbPath();
            // Nothing happens before the first picture is taken.
            if (path != null) {
                onPreviewPhoto(new File(path));
            }
        }
    }

    /** QuickShowActivity's answer: cancel throws the new picture away, OK keeps it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but OK, including backing out of the quick view, deletes the picture, its
        // thumbnail and the activity's record of it; OK leaves all three.
        if (requestCode == REQUEST_QUICK_SHOW && resultCode != Activity.RESULT_OK) {
            String path = mActivity.getPreviewThumbPath();
            if (path != null) {
                CamLog.d(TAG, "quick show cancelled, deleting " + path);
                new File(path).delete();
                Storage.delete3DPicThumbnailFile(path);
                mActivity.forgetLastPicture();
            }
            // Runs even when there was no path, so the button matches what is on disk.
            initPreviewThumb();
        }
    }
}
