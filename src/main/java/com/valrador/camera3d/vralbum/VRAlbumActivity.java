/*
 * Shows a three-entry album menu in two copies and moves a highlight across it with the left and
 * right D-pad keys. onCreate binds six VRImageItem views, then paints every entry small and the
 * first one big. refreshResouce keeps both copies in step by writing view i and view i + 3
 * together. The centre key opens VRAlbumItemActivity with the chosen album type, after a network
 * check for the two cloud entries. A first Back press shows a warning and starts a three-second
 * countdown that closes the activity, and onPause cancels it.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VRAlbumActivity extends BaseActivity {

    private static final String TAG = "VRAlbumActivity";
    /**
     * These values are sent as the "albumType" extra; keyOK maps menu index 0, 1 and 2 to 3, 4 and
     * 5.
     */
    public static final int ALBUM_LOCAL = 3; // 本地相册
    public static final int ALBUM_RECOMMEND = 4; // 云图库--推荐
    public static final int ALBUM_APPRECIATE = 5; // 云图库--欣赏
    /**
     * vrItem11 to vrItem13 become list entries 0 to 2 and vrItem21 to vrItem23 become entries 3 to
     * 5, so entry i and entry i + 3 always show the same album.
     */
    VRImageItem vrItem11, vrItem12, vrItem13, vrItem21, vrItem22, vrItem23;
    private TextView toastLeft, toastRight;
    TextView backWarnLeft, backWarnRight;
    private List<VRImageItem> mItemViewList;
    /**
     * Created by the first Back press and cancelled in onPause; it is null until Back has been
     * pressed.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Highlighted menu entry, which refreshResouce keeps in 0..2; it indexes itemImageIds and the
     * first copy's views.
     */
    private int mCurrentIndex = 0;
    /**
     * One drawable per menu entry, in the same order as the album types that keyOK assigns.
     */
    private int[] itemImageIds = new int[]{R.drawable.album_local,
            R.drawable.album_recommend, R.drawable.album_appreciate};



    /**
     * Set by the first Back press and cleared only in onPause; while it is set, further Back
     * presses are swallowed without restarting the countdown.
     */
    private boolean showBackWarning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vr_activity_album);
        // initView must run first, because initData reads mItemViewList.
        initView();
        initData();
    }

    private void initView() {

        vrItem11 = (VRImageItem) findViewById(R.id.vrItem11);
        vrItem12 = (VRImageItem) findViewById(R.id.vrItem12);
        vrItem13 = (VRImageItem) findViewById(R.id.vrItem13);
        vrItem21 = (VRImageItem) findViewById(R.id.vrItem21);
        vrItem22 = (VRImageItem) findViewById(R.id.vrItem22);
        vrItem23 = (VRImageItem) findViewById(R.id.vrItem23);
        toastLeft = (TextView) findViewById(R.id.toastText_left);
        toastRight = (TextView) findViewById(R.id.toastText_right);
        backWarnLeft = (TextView) findViewById(R.id.backWarnLeft);
        backWarnRight = (TextView) findViewById(R.id.backWarnRight);

        mItemViewList = new ArrayList<VRImageItem>();
        mItemViewList.add(vrItem11);
        mItemViewList.add(vrItem12);
        mItemViewList.add(vrItem13);
        mItemViewList.add(vrItem21);
        mItemViewList.add(vrItem22);
        mItemViewList.add(vrItem23);
    }

    /**
     * 刷新图片数据
     */
    private void initData() {

        // 小图
        for (int i = 0; i < itemImageIds.length; i++) {
            // Both copies get entry i's small image, so after the loop all six views show their
            // idle state.
            mItemViewList.get(i).setSmallImage(itemImageIds[i]);
            mItemViewList.get(i + 3).setSmallImage(itemImageIds[i]);
        }
        // 大图
        mItemViewList.get(0).setBigImage(itemImageIds[0]);
        mItemViewList.get(3).setBigImage(itemImageIds[0]);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // 如果定时器还在运行，取消
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Clearing the flag lets a Back press after resuming start a new warning; if it stayed
        // set, Back would be swallowed with no countdown running.
        showBackWarning = false;
        backWarnLeft.setVisibility(View.GONE);
        backWarnRight.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only Back returns true; the D-pad keys return false.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A second Back during the countdown does not close the activity early; the
                // activity closes only when the countdown finishes.
                if (!showBackWarning) {
                    showBackWarning = true;
                    backWarnLeft.setVisibility(View.VISIBLE);
                    backWarnRight.setVisibility(View.VISIBLE);
                    startCountDownTime(3);
                }
                ret = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyRight();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                keyOK();
            default:
                break;
        }
        return ret;
    }

    /**
     * 方向键左 事件响应
     */
    private void keyLeft() {
        refreshResouce(KeyEvent.KEYCODE_DPAD_LEFT);
    }

    private void keyRight() {
        refreshResouce(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    /**
     * 确定键 事件响应
     */
    private void keyOK() {
        // 判断网络
        if (mCurrentIndex != 0 && HttpUtil.getNetworkStateNoToast(getApplicationContext()) == -1) {
            // This branch is reached only for entries 1 and 2 when the network state check returns
            // -1. Entry 0, the local album, skips the check.
            toastLeft.setVisibility(View.VISIBLE);
            toastRight.setVisibility(View.VISIBLE);
            // A daemon Timer fires once after 2000 ms. The task cancels its own timer and hides
            // the toasts through runOnUiThread, because TimerTask runs off the UI thread.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastLeft.setVisibility(View.GONE);
                            toastRight.setVisibility(View.GONE);
                        }
                    });
                }
            }, 2000);
        } else {
            // 跳转Activity
            toastLeft.setVisibility(View.GONE);
            toastRight.setVisibility(View.GONE);
            Intent intent = new Intent(getApplicationContext(), VRAlbumItemActivity.class);
            // For example, index 1 sends albumType 4 (ALBUM_RECOMMEND).
            switch (mCurrentIndex) {
                case 0:
                    intent.putExtra("albumType", ALBUM_LOCAL);
                    break;
                case 1:
                    intent.putExtra("albumType", ALBUM_RECOMMEND);
                    break;
                case 2:
                    intent.putExtra("albumType", ALBUM_APPRECIATE);
                    break;
                default:
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * Updates the resource according to the current key code.
     *
     * @param keyCode Key code.
     */
    private void refreshResouce(int keyCode) {
        //小图 恢复默认状态
        mItemViewList.get(mCurrentIndex).setSmallImage(itemImageIds[mCurrentIndex]);
        mItemViewList.get(mCurrentIndex + 3).setSmallImage(itemImageIds[mCurrentIndex]);
        // The old entry's small image is restored in both copies before the index moves, and the
        // new entry's big image is set afterwards, so only one entry is highlighted. Pressing
        // Right at index 2 leaves the index at 2 and repaints the same entry.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Clamping to 0..2 keeps itemImageIds[mCurrentIndex] and view mCurrentIndex + 3 in
                // range.
                if (mCurrentIndex != 0) {
                    mCurrentIndex--;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mCurrentIndex != 2) {
                    mCurrentIndex++;
                }
                break;

        }
        //大图 图片切换
        mItemViewList.get(mCurrentIndex).setBigImage(itemImageIds[mCurrentIndex]);
        mItemViewList.get(mCurrentIndex + 3).setBigImage(itemImageIds[mCurrentIndex]);
    }

    /**
     * 物理键 事件响应
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key actions are handled in onKeyUp; key-down events go straight to the base class.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开启一个定时器
     *
     * @param time 秒数
     */
    private void startCountDownTime(long time) {
        // time is given in seconds. A value of 3 gives a 3000 ms countdown whose 1000 ms ticks
        // only log; then finish() closes the activity.
        mCountDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.d(TAG, "onTick  " + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        mCountDownTimer.start();
    }
}
