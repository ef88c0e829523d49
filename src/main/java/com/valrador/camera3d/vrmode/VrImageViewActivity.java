/*
 * Shows one side-by-side stereo picture as two panned halves, one per eye, and moves both halves
 * sideways from head rotation. onCreate gives the Mojing surface view a VrRender and fills key and
 * axis name tables by reflection. It then loads the picture named by the PIC_PATH extra, puts a
 * part of it from BitmapUtil into each of two GestureImageViews, and builds one MoveAnimation
 * whose moves position both views. The orientation tracker is resumed and paused with the activity
 * and calls onUpdate, which turns a gyro reading into a clamped horizontal move of both halves.
 * The key handlers only log, except that back or gamepad B finishes the activity.
 */
package com.valrador.camera3d.vrmode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyveto.mojing.MojingSurfaceView;
import com.cyveto.mojing.MojingVrActivity;
import com.cyveto.mojing.input.MojingInputManager;
import com.cyveto.mojing.input.base.MojingKeyCode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;
import com.polites.android.MoveAnimation;
import com.polites.android.MoveAnimationListener;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.vrmode.gyroutils.FilteredOrientationTracker;
import com.valrador.camera3d.vrmode.mojing.VrRender;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;
import com.valrador.vrcamera.R;

import java.lang.reflect.Field;

public class VrImageViewActivity extends MojingVrActivity implements FilteredOrientationTracker.Listener{

    private static final String TAG = VrImageViewActivity.class.getSimpleName();

    /**
     * Pixels of horizontal shift per unit of aGyro[0] in one tracker update; a reading of 0.02
     * moves the picture by 1 pixel.
     */
    private static final float GYRO_TO_X_PIXEL_DELTA_MULTIPLIER = 50.0f;

    /**
     * Length of each pan animation; every tracker update resets it and starts it again with a new
     * target.
     */
    private static final int ANIMATION_DURATION_MS = 100;

    protected Handler handler;

    protected Runnable runable;

    MojingSurfaceView mView;

    VrRender renderer;
    MojingInputManager joystick;
    /**
     * Filled once in onCreate by initKeyValues, mapping a MojingKeyCode constant's int value to
     * its field name; names starting with KEYCODE go here and names starting with AXIS go to
     * axisStateMap.
     */
    SparseArray<String> keyStateMap = new SparseArray<String>();
    SparseArray<String> axisStateMap = new SparseArray<String>();

    private RelativeLayout mLeftPart = null;
    private RelativeLayout mRightPart = null;

    private String mFilePath;

    private ImageLoader imageLoader;
    private DisplayImageOptions mOptions;

    private Bitmap mBmpSource;

    private GestureImageView leftImage,rightImage;
    private ArrowRoundProgressLayout mUpArrowLeft = null;
    private ArrowRoundProgressLayout mUpArrowRight = null;
    /**
     * A single instance serves both eyes: its listener positions the two views together, and
     * animateTo and animateRightTo reset and retarget it one after the other.
     */
    private MoveAnimation moveAnimation;

    private boolean mShowingUpArrow = false;

    private FilteredOrientationTracker tracker;

    /**
     * Makes the surface view obtained from the base activity draw through a VrRender continuously,
     * so frames are produced over and over rather than only on request; onCreate calls it after
     * super.onCreate.
     */
    private void initMoJing(){
        renderer = new VrRender(this);
        mView = super.getSurfaceView();
        mView.setTimeWarp(true);
        mView.setMultiThread(true);
        mView.setRenderer(renderer);
        mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mView.requestFocus();
        mView.setFocusableInTouchMode(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMoJing();
        initKeyValues();
        // The PIC_PATH extra must be present, because the startsWith check below throws on a null
        // path.
        mFilePath = getIntent().getStringExtra("PIC_PATH");
        Log.e(TAG, "mFilePath:" + mFilePath);
        // These options serve only the ImageLoader branch; RGB_565 stores two bytes per pixel and
        // no alpha, half the memory of ARGB_8888.
        imageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.recommend_upload_default)
                .showImageForEmptyUri(R.drawable.recommend_upload_default)
                .showImageOnFail(R.drawable.recommend_upload_default).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Plain file paths are decoded straight from the file. Anything else (file:// or http://
        // URIs) goes through ImageLoader, which caches in memory and on disk and honours EXIF. It
        // loads off the main thread and fills the eyes when the picture arrives; from the memory
        // cache that is at once, before the views below exist, which then take it.
        if (mFilePath.startsWith("/")) {
            // decodeFile returns null when the file cannot be decoded, and then both views below
            // are left without a picture.
            mBmpSource = BitmapFactory.decodeFile(mFilePath);
        } else {
            imageLoader.loadImage(mFilePath, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // rightImage is assigned after leftImage in onCreate, so a non-null rightImage
                    // means both views exist; while it is still null, onCreate fills both views
                    // itself from mBmpSource.
                    mBmpSource = loadedImage;
                    if (rightImage != null) {
                        leftImage.setImageBitmap(BitmapUtil.getLeftBitmap(mBmpSource));
                        rightImage.setImageBitmap(BitmapUtil.getRightBitmap(mBmpSource));
                    }
                }
            });
        }

        // 设置不透明的颜色格式
        getWindow().setFormat(PixelFormat.RGB_565);
        // 保持屏幕常亮
        ScreenOn.run(this);
        setContentView(R.layout.vr_image_view);

        mLeftPart = (RelativeLayout) findViewById(R.id.left_part);
        mRightPart = (RelativeLayout) findViewById(R.id.right_part);

        leftImage = (GestureImageView) mLeftPart.findViewById(R.id.left_image);
        if (mBmpSource != null) {
            leftImage.setImageBitmap(BitmapUtil.getLeftBitmap(mBmpSource));
        }

        // The right half is looked up with the same left_image id, but only inside mRightPart, so
        // each half resolves to its own view.
        rightImage = (GestureImageView)mRightPart.findViewById(R.id.left_image);
        if (mBmpSource != null) {
            rightImage.setImageBitmap(BitmapUtil.getRightBitmap(mBmpSource));
        }

        mUpArrowLeft = (ArrowRoundProgressLayout) mLeftPart.findViewById(R.id.arrow_round_layout_up);
        mUpArrowRight = (ArrowRoundProgressLayout) mRightPart
                .findViewById(R.id.arrow_round_layout_up);

        moveAnimation = new MoveAnimation();
        moveAnimation.setAnimationTimeMS(ANIMATION_DURATION_MS);
        // onMove gives the same x and y to both views, so the two eyes stay in step whichever view
        // is running the animation.
        moveAnimation.setMoveAnimationListener(new MoveAnimationListener(){
            @Override
            public void onMove(float x, float y) {
                leftImage.setPosition(x,y);
                leftImage.redraw();
                rightImage.setPosition(x,y);
                rightImage.redraw();
            }
        });

        // Created last, after leftImage, rightImage and moveAnimation exist, because its updates
        // go through animateTo, which uses all three.
        tracker = new FilteredOrientationTracker(this,this);
    }

    @Override
    public void onResume() {
        super.onResume();
        tracker.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        tracker.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            printScreen("onKeyDown left key!");
        }
        Log.d(TAG, "onKeyDown" + keyCode);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            printScreen("onKeyUp left key!");
        }

        // Back and gamepad B finish the activity on release; ENTER and both thumb buttons do
        // nothing, and every other key is only logged.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                Log.e("MojingActivity", "KEYCODE_DPAD_UP " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Log.e("MojingActivity", "KEYCODE_DPAD_DOWN " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Log.e("MojingActivity", "KEYCODE_DPAD_LEFT " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Log.e("MojingActivity", "KEYCODE_DPAD_RIGHT " + keyCode);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.e("MojingActivity", "KEYCODE_DPAD_CENTER " + keyCode);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                Log.e("MojingActivity", "KEYCODE_BACK " + keyCode);
                finish();
                break;
            case KeyEvent.KEYCODE_HOME:
                Log.e("MojingActivity", "KEYCODE_HOME " + keyCode);
                break;
            case KeyEvent.KEYCODE_MENU:
                Log.e("MojingActivity", "KEYCODE_MENU " + keyCode);
                break;
            default:
                Log.e("MojingActivity", "KEY VALUE " + keyCode);

        }
        Log.d(TAG, "onKeyUp" + keyCode);
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            printScreen("long press left key!");
        }
        Log.d(TAG, "onKeyLongPress" + keyCode);
        return false;
    }

    @Override
    public void onUpdate(float[] aGyro, float[] aGyroSum, boolean headUp) {
        float yGyro = aGyro[0];
        final float deltaX = yGyro * GYRO_TO_X_PIXEL_DELTA_MULTIPLIER;

        animateTo(deltaX);
    }

    /**
     * The target x is the current x plus the offset, clamped to [displayWidth - scaledWidth/2,
     * scaledWidth/2]. For example, a scaled width of 2000 and a display width of 1080 give [80,
     * 1000], so x 990 plus 20 becomes 1000. If the scaled width is below the display width, the
     * lower bound exceeds the upper: the result is then the lower bound when nextX is under it and
     * the upper bound otherwise. The right view is then handled the same way.
     */
    private void animateTo(float animationOffsetX) {
        float nextX = leftImage.getImageX() + animationOffsetX;

        int maxWidth = leftImage.getScaledWidth();

        int leftLimit = ((-maxWidth / 2) + leftImage.getDisplayWidth());
        int rightLimit = maxWidth / 2;
        if (nextX < leftLimit) {
            nextX = leftLimit;
        } else if (nextX > rightLimit) {
            nextX = rightLimit;
        }
        // The shared animation is reset before it gets a new target, because the same object is
        // reused for every update and for both views.
        moveAnimation.reset();

        moveAnimation.setTargetX(nextX);
        // y stays at the current image y, so only horizontal motion results.
        moveAnimation.setTargetY(leftImage.getImageY());
        leftImage.animationStart(moveAnimation);

        animateRightTo(animationOffsetX);
    }

    /**
     * Uses the same clamp as animateTo but computes it from the right view's own x and sizes, then
     * resets the shared animation and starts it on the right view.
     */
    private void animateRightTo(float animationOffsetX) {

        float nextX = rightImage.getImageX() + animationOffsetX;

        int maxWidth = rightImage.getScaledWidth();

        int leftLimit = ((-maxWidth / 2) + rightImage.getDisplayWidth());
        int rightLimit = maxWidth / 2;
        if (nextX < leftLimit) {
            nextX = leftLimit;
        } else if (nextX > rightLimit) {
            nextX = rightLimit;
        }
        moveAnimation.reset();
        moveAnimation.setTargetX(nextX);
        moveAnimation.setTargetY(rightImage.getImageY());
        rightImage.animationStart(moveAnimation);
    }

    /**
     * Walks the public fields of MojingKeyCode and reads each with getInt(null), which treats them
     * as static int constants. When two names share a value, the name seen last stays in the map.
     * An IllegalAccess or IllegalArgument exception ends the loop and leaves the maps holding only
     * the entries put before it.
     */
    private void initKeyValues() {
        try {
            Field[] inputManagerFields = MojingKeyCode.class.getFields();
            for (int i = 0; i < inputManagerFields.length; i++) {
                String key = inputManagerFields[i].getName();
                if (key.startsWith("KEYCODE")) {
                    keyStateMap.put(inputManagerFields[i].getInt(null), key);
                } else if (key.startsWith("AXIS")) {
                    axisStateMap.put(inputManagerFields[i].getInt(null), key);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs at error level under this class's tag; only the left-key handlers call it.
     */
    private void printScreen(String msg) {
        Log.e(TAG, msg);
    }
}
