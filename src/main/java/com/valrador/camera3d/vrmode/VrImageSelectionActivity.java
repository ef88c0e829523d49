/*
 * Shows a list of images in a stereo VR view, one at a time, and moves through them by head
 * gestures or controller keys. onCreate reads the list and start index from the intent, attaches
 * the renderer, builds the UI and starts the accelerometer listener. That listener captures a
 * reference head orientation once the device reads near full gravity on its x axis. onResume calls
 * reset(), which creates the handler and a loop that polls head angles every 100 ms and compares
 * them with the reference. A menu activity can return a save or delete result, and leaving the
 * screen returns result code 2 with the current index and whether any file was deleted.
 */
package com.valrador.camera3d.vrmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.mojing.MojingSDK;
import com.cyveto.mojing.MojingSurfaceView;
import com.cyveto.mojing.MojingVrActivity;
import com.cyveto.mojing.input.base.MojingKeyCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.vralbum.VRMenuActivity;
import com.valrador.camera3d.vrmode.mojing.VrRender;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;
import com.valrador.vrcamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VrImageSelectionActivity extends MojingVrActivity implements Runnable {

    private static final String TAG = VrImageSelectionActivity.class.getSimpleName();

    /**
     * Preference key for the head-gesture guide: it defaults to true and is stored as false once
     * the guide has been hidden, so later launches skip the guide.
     */
    public static final String KEY_SHOW_VR_GUIDE = "pref_show_vr_head_action_guide_key";

    VrRender renderer;
    
    MojingSurfaceView mView;
    /**
     * Filled on every poll with the head Euler angles in radians, which the loop converts with
     * Math.toDegrees; only indexes 0 and 1 are read.
     */
    private float[] vOrientation = new float[3];
    boolean sendMsg = false;
    private ImageLoader imageLoader;
    private DisplayImageOptions mOptions;
    /**
     * Reference orientation captured once by the accelerometer listener; every gesture is measured
     * as the offset from these angles.
     */
    private float[] vFirstOrientation = new float[3];
    private ImageView mImage;
    /**
     * Both are replaced by reset() on every onResume, so a stale runnable from an earlier resume
     * is never the one being removed in onPause.
     */
    protected Handler handler;
    protected Runnable runable;
    private SensorManager Sm;
    private SensorEventListener mAccListener;
    /**
     * Stays false until the reference orientation is captured; until then the polling loop ignores
     * head movement.
     */
    private boolean hasFirstValue;
    private ArrayList<ImageItem> mImageList = null;
    /**
     * Overwritten in onCreate from the IMG_INDEX extra (default 0); it must stay within
     * mImageList, because every display call indexes the list with it.
     */
    private int mCurrentImageIndex = 1;
    /**
     * Latches that make each gesture fire once: they are set when a turn passes its trigger angle
     * and cleared only when the head comes back within 7 degrees of the reference.
     */
    boolean lrAction = false;
    boolean udAction = false;
    private boolean mDebug = false;
    private ArrowRoundProgressLayout mUpArrowLeft, mUpArrowRight,
            mBottomArrowLeft, mBottomArrowRight, mLeftArrowLeft,
            mLeftArrowRight, mRightArrowLeft, mRightArrowRight;
    private LinearLayout vrOpGuidLayout;
    private LinearLayout mArrowProgress = null;
    private RelativeLayout mArrowLeftPart = null;
    private RelativeLayout mArrowRightPart = null;
    boolean showGuide = true;
    /**
     * Milliseconds the operation guide stays visible before the timer hides it.
     */
    private int SHOW_TIME = 5000;
    protected Runnable hideGuidRunable;
    private TextView mHintLeft, mHintRight;
    /**
     * mToastTime counts poll ticks while a hint is shown; it starts at -1, so the hint is hidden
     * on the 11th tick, about 1.1 s later.
     */
    private boolean mShowToast = false;
    private int mToastTime = -1;
    private TextView mTextView;
    private TextView numLeft,numRight;
    /**
     * Map MojingKeyCode constant values to their field names; initKeyValues() fills them by
     * reflection.
     */
    SparseArray<String> keyStateMap = new SparseArray();
    SparseArray<String> axisStateMap = new SparseArray();
    /**
     * Read from the albumType extra, defaulting to 3; it only picks the operateType sent to the
     * menu activity.
     */
    private int albumType;
    /**
     * In DELETE_STATE the back key cancels and the confirm keys delete the current file; in the
     * other states those keys leave the screen or open the viewer.
     */
    private static final int VIEW_STATE = 0;
    private static final int DELETE_STATE = 1;
    private static final int SAVE_STATE = 2;

    /**
     * Becomes true once any image file is deleted and is returned to the caller as the isDel
     * extra.
     */
    private boolean isDel = false;
    private int operation_state = VIEW_STATE;
    /**
     * Takes the surface view owned by the base VR activity and attaches the renderer to it;
     * onCreate calls this before setContentView.
     */
    private void initMoJing() {

        renderer = new VrRender(this);

        mView = super.getSurfaceView();
        mView.setTimeWarp(true);
        mView.setMultiThread(true);
        mView.setRenderer(renderer);

        // Continuous rendering redraws every frame rather than only on request.
        mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
    }
    /**
     * Reads the public fields of MojingKeyCode with getInt(null), which reads static fields, and
     * files names starting with KEYCODE or AXIS by value. A later field with the same value
     * replaces the earlier name. Because the try wraps the whole loop, one exception ends it and
     * leaves the maps partly filled.
     */
    private void initKeyValues() {
        try {
            Field fields[] = MojingKeyCode.class.getFields();

            for ( int i = 0; i < fields.length; i++ ) {
                String name = fields[i].getName();
                if (name.startsWith("KEYCODE")) {
                    keyStateMap.put(fields[i].getInt(null), name);
                } else if (name.startsWith("AXIS")) {
                    axisStateMap.put(fields[i].getInt(null), name);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an accelerometer listener at delay 3, the SENSOR_DELAY_NORMAL rate, which waits
     * for the device to be held so that gravity falls on its x axis.
     */
    private void initAccSensor(){

        Sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        final Sensor Accelerate = Sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mAccListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {

                // 9.7 m/s² is close to full gravity on the x axis; the first such reading is the
                // moment the head pose is recorded as the reference.
                if (event.values[0] >= 9.7 && !hasFirstValue){
                    // This local array shadows the field of the same name, so the polling buffer
                    // is left untouched.
                    float[] vOrientation = new float[3];
                    MojingSDK.getLastHeadEulerAngles(vOrientation);
                    vFirstOrientation[0]= vOrientation[0];
                    vFirstOrientation[1]= vOrientation[1];
                    vFirstOrientation[2]= vOrientation[2];
                    hasFirstValue = true;
                    if(mDebug){
                        Toast.makeText(getBaseContext(), "位置正确",
                                Toast.LENGTH_SHORT).show();
                    }
                    // Unregistering after the capture means the reference is taken only once per
                    // activity instance; onDestroy unregisters as well for the case where the
                    // capture never happened.
                    Sm.unregisterListener(this, Sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                }else if(!hasFirstValue){
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        Sm.registerListener(mAccListener, Accelerate, 3);

    }

    /**
     * The IMG_LIST extra must be a non-empty list and IMG_INDEX must lie within it, because initUI
     * displays that entry right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mImageList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("IMG_LIST");
        mCurrentImageIndex = intent.getIntExtra("IMG_INDEX", 0);
        albumType = intent.getIntExtra("albumType", 3);
        imageLoader = ImageLoader.getInstance();

        // A placeholder drawable covers loading, an empty path and a failed load. RGB_565 stores 2
        // bytes per pixel instead of 4 and has no alpha.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_3d_image)
                .showImageForEmptyUri(R.drawable.default_3d_image)
                .showImageOnFail(R.drawable.default_3d_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Key maps and the renderer are set up before setContentView; initUI needs the inflated
        // layout, and the sensor starts last.
        initKeyValues();
        initMoJing();
        setContentView(R.layout.vr_selection);

        initUI();
        initAccSensor();
    }

    @Override
    public void onResume() {

        super.onResume();
        // reset() must run before the post, since it creates the handler and the runnable being
        // posted.
        reset();
        // Starts the head-gesture polling loop, which then reschedules itself.
        handler.post(runable);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stops the polling loop while paused; the loop would otherwise keep rescheduling itself.
        handler.removeCallbacks(runable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Sm != null && mAccListener != null) {
            Sm.unregisterListener(mAccListener);
        }
    }

    /**
     * Empty Runnable implementation; the polling work lives in the runnable that reset() builds.
     */
    @Override
    public void run() {
    }

    /**
     * Each arrow, hint and counter exists twice, once under left_part and once under right_part,
     * one copy per eye, and the code always updates both copies together.
     */
    private void initUI() {
        mImage = (ImageView) findViewById(R.id.vr_selection_image);
        numLeft = (TextView) findViewById(R.id.numLeft);
        numRight = (TextView) findViewById(R.id.numRight);
        imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
        updateIndexToast();
        mArrowProgress = (LinearLayout) findViewById(R.id.arrow_progress);
        mArrowLeftPart = (RelativeLayout) mArrowProgress.findViewById(R.id.left_part);
        mArrowRightPart = (RelativeLayout) mArrowProgress.findViewById(R.id.right_part);

        mUpArrowLeft = (ArrowRoundProgressLayout) mArrowLeftPart.findViewById(R.id.arrow_round_layout_up);
        mUpArrowRight = (ArrowRoundProgressLayout) mArrowRightPart.findViewById(R.id.arrow_round_layout_up);

        mBottomArrowLeft = (ArrowRoundProgressLayout) mArrowLeftPart.findViewById(R.id.arrow_round_layout_bottom);
        mBottomArrowRight = (ArrowRoundProgressLayout) mArrowRightPart.findViewById(R.id.arrow_round_layout_bottom);

        mLeftArrowLeft = (ArrowRoundProgressLayout) mArrowLeftPart.findViewById(R.id.arrow_round_layout_left);
        mLeftArrowRight = (ArrowRoundProgressLayout) mArrowRightPart.findViewById(R.id.arrow_round_layout_left);

        mRightArrowLeft = (ArrowRoundProgressLayout) mArrowLeftPart.findViewById(R.id.arrow_round_layout_right);
        mRightArrowRight = (ArrowRoundProgressLayout) mArrowRightPart.findViewById(R.id.arrow_round_layout_right);
        mHintLeft = (TextView)(mArrowLeftPart.findViewById(R.id.text_toast));
        mHintRight = (TextView)(mArrowRightPart.findViewById(R.id.text_toast));
        vrOpGuidLayout = (LinearLayout)findViewById(R.id.operationGuideLayout);
        // When the guide is shown, a daemon Timer posts hideGuidRunable after SHOW_TIME. That post
        // relies on reset() having created the handler in onResume before the 5 s delay ends.
        showGuide = PreferencesUtils.getBoolean(this, KEY_SHOW_VR_GUIDE, true);
        if (!showGuide) {
            vrOpGuidLayout.setVisibility(View.GONE);
        } else {
            Timer timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    handler.post(hideGuidRunable);
                }
            };
            timer.schedule(task, SHOW_TIME);
        }
        mTextView = (TextView) findViewById(R.id.output_textview);
    }

    private boolean isFirstImage(int index){
        return index == 0;
    }

    private boolean isLastImage(int index){
        // On an empty list this compares the index against -1.
        return index == mImageList.size() -1;
    }

    /**
     * Creates a fresh handler, the 100 ms head-gesture loop and the runnable that hides the guide.
     */
    private void reset() {
        handler = new Handler();
        runable = new Runnable() {

            @Override
            public void run() {

                // Rescheduling comes first, so the loop keeps running even when it returns early
                // while the guide is visible.
                handler.postDelayed(this, 100);
                // Angles in degrees: a horizontal turn triggers above 15, a vertical turn above
                // 11, and both axes re-centre below 7.
                int left_right_vaule = 15;
                int up_down_vaule = 11;
                int leftRightThresholdValue = 7;
                // Gestures are ignored while the guide is visible, and the loop does not run the
                // hint countdown.
                if(showGuide){
                    return;
                }
                MojingSDK.getLastHeadEulerAngles(vOrientation);
                if(mShowToast){
                    mToastTime ++;
                    // With mToastTime reset to -1, ten increments later it reaches 10, about 1 s
                    // of ticks, and both hints are removed with GONE.
                    if(mToastTime == 10){
                        mHintLeft.setVisibility(View.GONE);
                        mHintRight.setVisibility(View.GONE);
                        mShowToast = false;
                    }

                }
                if(hasFirstValue){
                    // Angle 0 is treated as the horizontal turn and angle 1 as the vertical one.
                    float dx1=(float) Math.toDegrees(vOrientation[0]);
                    float dx2=(float) Math.toDegrees(vFirstOrientation[0]);
                    float dz1=(float) Math.toDegrees(vOrientation[1]);
                    float dz2=(float) Math.toDegrees(vFirstOrientation[1]);
                    boolean left = false;
                    boolean up = false;
                    float xDiff, zDiff;
                    // The difference is always non-negative, and the direction comes from the
                    // sign: with reference 10° and current 30°, xDiff is 20 and left is true.
                    // Equal angles also count as left, with a difference of 0.
                    if(dx2 > dx1){
                        xDiff = dx2 - dx1;
                    }else{
                        xDiff = dx1 - dx2;
                        left = true;
                    }
                    if(dz2 > dz1){
                        zDiff = dz2 - dz1;
                    }else{
                        zDiff = dz1 - dz2;
                        up = true;
                    }

                    float xDiffAbc = Math.abs(xDiff);
                    float zDiffAbc = Math.abs(zDiff);
                    // Only the axis with the larger offset is acted on; with xDiff 20 and zDiff 5,
                    // only the horizontal branch runs.
                    if(xDiffAbc > zDiffAbc){
                        if(xDiffAbc > left_right_vaule && !lrAction){
                            lrAction = true;

                            if(left){
                                // At the first image a hint is shown instead of the arrows, but
                                // lrAction stays latched, so the hint cannot repeat until the head
                                // re-centres.
                                if(isFirstImage(mCurrentImageIndex)){
                                    mHintLeft.setVisibility(View.VISIBLE);
                                    mHintLeft.setText(R.string.vr_first_image);
                                    mHintRight.setVisibility(View.VISIBLE);
                                    mHintRight.setText(R.string.vr_first_image);
                                    mShowToast = true;
                                    mToastTime = -1;
                                }else{
                                    if(mDebug){
                                        Toast.makeText(getBaseContext(), "左转",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mLeftArrowLeft.show();
                                    mLeftArrowRight.show();
                                    // Only the left-eye arrow carries the listener; its timeout
                                    // hides both copies, steps back one image and refreshes the
                                    // counter.
                                    mLeftArrowLeft.setTimeOutListener(new ArrowRoundProgressLayout.onTimeOutListener() {
                                        @Override
                                        public void onTimeOut() {
                                            mLeftArrowLeft.hide();
                                            mLeftArrowRight.hide();
                                            mCurrentImageIndex --;
                                            imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
                                            updateIndexToast();
                                        }
                                    });
                                }
                            }else{
                                if(isLastImage(mCurrentImageIndex)){
                                    mHintLeft.setVisibility(View.VISIBLE);
                                    mHintLeft.setText(R.string.vr_last_image);
                                    mHintRight.setVisibility(View.VISIBLE);
                                    mHintRight.setText(R.string.vr_last_image);
                                    mShowToast = true;
                                    mToastTime = -1;
                                }else{
                                    if(mDebug){
                                        Toast.makeText(getBaseContext(), "右转",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    mRightArrowLeft.show();
                                    mRightArrowRight.show();
                                    // Same flow as the left turn, with the index moving forward;
                                    // the last-image check above keeps mCurrentImageIndex + 1
                                    // within the list.
                                    mRightArrowLeft.setTimeOutListener(new ArrowRoundProgressLayout.onTimeOutListener() {
                                        @Override
                                        public void onTimeOut() {
                                            mRightArrowLeft.hide();
                                            mRightArrowRight.hide();
                                            mCurrentImageIndex ++;
                                            imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
                                            updateIndexToast();
                                        }
                                    });
                                }
                            }
                        }else if(xDiffAbc < left_right_vaule && lrAction){
                            if(left){
                                mLeftArrowLeft.hide();
                                mLeftArrowRight.hide();
                            }else{
                                mRightArrowLeft.hide();
                                mRightArrowRight.hide();
                            }
                        }
                    }else{
                        if(zDiffAbc > up_down_vaule && !udAction){
                            udAction = true;
                            if(up){
                                if(mDebug){
                                    Toast.makeText(getBaseContext(), "抬头",
                                            Toast.LENGTH_SHORT).show();
                                }
                                mUpArrowLeft.show();
                                mUpArrowRight.show();
                                // Looking up and holding until the arrow times out ends the screen
                                // with result code 2, the same result as the back key.
                                mUpArrowLeft.setTimeOutListener(new ArrowRoundProgressLayout.onTimeOutListener() {
                                    @Override
                                    public void onTimeOut() {
                                        mUpArrowLeft.hide();
                                        mUpArrowRight.hide();
                                        Intent intent = new Intent();
                                        intent.putExtra("currentIndex", mCurrentImageIndex);
                                        intent.putExtra("isDel", isDel);
                                        setResult(2, intent);
                                        finish();
                                    }
                                });
                            }else{
                                if(mDebug){
                                    Toast.makeText(getBaseContext(), "低头",
                                            Toast.LENGTH_SHORT).show();
                                }
                                mBottomArrowLeft.show();
                                mBottomArrowRight.show();
                                // Looking down and holding until the arrow times out opens
                                // VrImageViewActivity for the current image path.
                                mBottomArrowLeft.setTimeOutListener(new ArrowRoundProgressLayout.onTimeOutListener() {
                                    @Override
                                    public void onTimeOut() {
                                        mBottomArrowLeft.hide();
                                        mBottomArrowRight.hide();
                                        Intent i = new Intent(VrImageSelectionActivity.this,VrImageViewActivity.class);
                                        i.putExtra("PIC_PATH",mImageList.get(mCurrentImageIndex).mImagePath);
                                        startActivity(i);
                                    }
                                });
                            }


                        }
                        // Kept separate from the trigger test; the two conditions cannot both hold
                        // in one tick, because one needs more than 11 and the other less than 11.
                        if(zDiffAbc < up_down_vaule && udAction){
                            if(up){
                                mUpArrowLeft.hide();
                                mUpArrowRight.hide();
                            }else{
                                mBottomArrowLeft.hide();
                                mBottomArrowRight.hide();
                            }

                        }

                    }
                    // Both latches are checked on every tick, whichever axis dominates, so a latch
                    // clears even while the other axis is moving.
                    if(xDiffAbc < leftRightThresholdValue && lrAction){
                    	if(mDebug){
                        	Toast.makeText(getBaseContext(), "左右居中",
                                    Toast.LENGTH_SHORT).show();
                    	}
                        lrAction = false;

                    }
                    if(zDiffAbc < leftRightThresholdValue && udAction){
                    	if(mDebug){
                        	Toast.makeText(getBaseContext(), "上下居中",
                                    Toast.LENGTH_SHORT).show();
                    	}
                        udAction = false;

                    }
                }

            }
        };
        // Hides the guide, stores false so it is not shown again, and enables gestures in the
        // polling loop.
        hideGuidRunable = new Runnable() {

            @Override
            public void run() {
                vrOpGuidLayout.setVisibility(View.GONE);
                PreferencesUtils.putBoolean(VrImageSelectionActivity.this, KEY_SHOW_VR_GUIDE, false);
                showGuide = false;
            }
        };
    }

    /**
     * Left and right navigate on key down. Every other listed key is consumed with no action, and
     * unlisted keys return false so the system handles them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keydown = false;
        switch (keyCode){
            case KeyEvent.KEYCODE_DPAD_CENTER:
            keydown = true;
            break;
            case KeyEvent.KEYCODE_HOME:
                keydown = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                keydown = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keydown = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keydown = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // onKeyDown runs on the UI thread, so runOnUiThread inside previousImage and
                // nextImage changes the index at once, and updateIndexToast below already sees the
                // new index.
                previousImage();
                keydown = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                nextImage();
                keydown = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                keydown = true;
                break;
            default:
                break;
        }
        updateIndexToast();
        return keydown;
    }

    /**
     * Actions run on key up. The default branch also returns true, so every key release is
     * consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyup;
        switch (keyCode){
            case KeyEvent.KEYCODE_HOME:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_HOME " + keyCode);
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                keyup = true;
                Log.e("MojingActivity", "KEYCODE_BACK " + keyCode);
                // In delete state, back only cancels the pending delete; otherwise the screen
                // closes and returns the current index and isDel.
                if (operation_state == DELETE_STATE) {
                    operation_state = VIEW_STATE;
                    hideInfo();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("currentIndex", mCurrentImageIndex);
                    intent.putExtra("isDel", isDel);
                    setResult(2, intent);
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_DPAD_CENTER " + keyCode);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                keyup = true;
                // Confirm keys delete the current file in delete state; otherwise they open the
                // single-image viewer.
                if (operation_state == DELETE_STATE) {
                    deletefile();
                    hideInfo();
                    operation_state = VIEW_STATE;
                } else {
                    Intent intent = new Intent(this, VrImageViewActivity.class);
                    intent.putExtra("PIC_PATH", mImageList.get(mCurrentImageIndex).mImagePath);
                    startActivity(intent);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_DPAD_DOWN " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_DPAD_UP " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_DPAD_LEFT " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyup =true;
                Log.e("MojingActivity", "KEYCODE_DPAD_RIGHT " + keyCode);
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_Y:
                keyup = true;
                Log.e("MojingActivity", "KEYCODE_MENU " + keyCode);

                // 启动上下文菜单
                Intent menuIntent = new Intent(getApplicationContext(),
                        VRMenuActivity.class);
                // Album type 3 opens the menu with operateType 2 and every other type with 1; the
                // answer arrives in onActivityResult keyed by its result code.
                if (albumType == 3) {
                    menuIntent.putExtra("operateType", 2);
                } else {
                    menuIntent.putExtra("operateType", 1);
                }
                startActivityForResult(menuIntent, 291);
                break;
            default:
                keyup=true;Log.e("MojingActivity", "KEY VALUE "+keyCode);
                break;
        }
        updateIndexToast();
        return keyup;
    }

    private void printScreen(String text) {
    }

    private void previousImage() {
        // At the ends of the list the hint is shown and the index is left unchanged, which keeps
        // it in range.
        if (isFirstImage(mCurrentImageIndex)) {
            showInfo(R.string.vr_first_image);
            mShowToast = true;
            mToastTime = -1;
        } else {
            if (mDebug) {
                Toast.makeText(getBaseContext(), "左转", Toast.LENGTH_SHORT).show();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideInfo();
                    mCurrentImageIndex--;
                    imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
                }
            });
        }
    }

    private void nextImage() {
        if (isLastImage(mCurrentImageIndex)) {
            showInfo(R.string.vr_last_image);
            mShowToast = true;
            mToastTime = -1;

        } else {
            if (mDebug) {
                Toast.makeText(getBaseContext(), "右转", Toast.LENGTH_SHORT).show();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideInfo();
                    mCurrentImageIndex++;
                    imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
                }
            });
        }
    }

    private void showInfo(int res_id) {
        // The hint is set only when it is not already visible, so repeated presses schedule one
        // hide at a time; that hide runs 3000 ms later.
        if (mHintLeft.getVisibility() != View.VISIBLE) {
            mHintLeft.setVisibility(View.VISIBLE);
            mHintLeft.setText(res_id);
            mHintRight.setVisibility(View.VISIBLE);
            mHintRight.setText(res_id);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Log.e(TAG,"hideInfo----");
                            hideInfo();
                        }
                    }, 3000);
                }
            });
        }
    }

    private void hideInfo() {
        // Uses INVISIBLE, which keeps layout space, while the polling loop's countdown uses GONE.
        mHintLeft.setVisibility(View.INVISIBLE);
        mHintRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Deletes the current item and removes it from the list. An empty list ends the screen with
     * index 0. If the removed item was the last one, the index steps back: with size 3 and index
     * 2, deleting leaves size 2, and the index becomes 1. Deleting index 0 of 3 keeps index 0,
     * which now shows the next item.
     */
    private void deletefile() {
        deletefile(mImageList.get(mCurrentImageIndex));
        mImageList.remove(mCurrentImageIndex);
        if (mImageList.size() == 0) {
            Intent intent = new Intent();
            intent.putExtra("currentIndex", 0);
            intent.putExtra("isDel", isDel);
            setResult(2, intent);
            finish();
        } else {
            if (mCurrentImageIndex == mImageList.size()) {
                mCurrentImageIndex--;
            }
            imageLoader.displayImage(mImageList.get(mCurrentImageIndex).mImagePath, mImage, mOptions);
        }
    }

    private void deletefile(ImageItem item) {
        if (item.mImagePath.contains("file://")) {
            item.mImagePath = item.mImagePath.replace("file://", "");
        }
        File file = new File(item.mImagePath);
        // Videos resolve their media id on first use and remove their thumbnail through it. Images
        // delete their thumbnail file or fall back to Storage, then trigger a media scan of the
        // path.
        if (item.mIsVideo) {
            if (item.mImageId == null) {
                item.mImageId = BitmapUtil.getVideoMediaId(VrImageSelectionActivity.this, item.mImagePath);
            }
            if (item.mImageId != null) {
                BitmapUtil.deleteVideoThumbnailPathAndFile(VrImageSelectionActivity.this, item.mImageId);
            }
        } else {
            if (item.mThumbnailPath != null) {
                File thfile = new File(item.mThumbnailPath);
                if (thfile.exists() && thfile.isFile()) {
                    thfile.delete();
                }
            } else {
                Storage.delete3DPicThumbnailFile(item.mImagePath);
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
        }
        // isDel is set as soon as a regular file exists at the path, before delete() runs, so it
        // is true even if delete() returns false.
        if (file.exists() && file.isFile()) {
            if (!isDel) {
                isDel = true;
            }
            file.delete();
        }
    }
    
    private void updateIndexToast() {
        // The counter is 1-based: index 0 in a list of 5 shows "1 / 5".
        numLeft.setText((mCurrentImageIndex + 1 ) + " / " + mImageList.size());
        numRight.setText((mCurrentImageIndex + 1 ) + " / " + mImageList.size());
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        // The switch is on the result code, not the request code: 1 saves the current image, 2
        // deletes it, and other codes do nothing.
        switch (resultCode) {
            case 1:
                saveBitmap(mImageList.get(mCurrentImageIndex).mImagePath);
                break;
            case 2: {
                Log.e(TAG,"删除成功");
                deletefile();
                updateIndexToast();
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the current image as a PNG under a generated name unless that file exists, then asks
     * the media scanner to rescan. It returns false when the image cannot be decoded, true otherwise.
     */
    private boolean saveBitmap(String imageUrl) {
        // Loads the image synchronously from the current item; the only caller passes that same
        // path as imageUrl.
        Bitmap bitmap = imageLoader.loadImageSync(mImageList.get(mCurrentImageIndex).mImagePath, mOptions);
        if (bitmap == null) {
            Log.i(TAG, "bitmap is null");
            return false;
        }
        // The file name is taken between the last '/' and the last '.', so "/a/b/pic.jpg" gives
        // "pic". The path must have a '.' after its last '/', or the substring bounds are invalid
        // and it throws.
        String imagePath = Storage.generate3DPicpath(imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.lastIndexOf(".")));
        File file = new File(imagePath);
        if (file.exists()) {
            Log.i(TAG, "file is exists ");
        } else {
            Log.i(TAG, "file is not exists ");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                // The bitmap is not recycled: the memory cache holds it, and it may be on screen.
                Log.i(TAG, "已经保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //更新一下相册
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan is sent for the parent directory, not for the file, and it is sent whether or
        // not a file was written.
        intent.setData(Uri.fromFile(file.getParentFile()));
        sendBroadcast(intent);
        return true;
    }
}
