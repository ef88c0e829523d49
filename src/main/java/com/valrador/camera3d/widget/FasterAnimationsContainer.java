package com.valrador.camera3d.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a list of drawable frames on one ImageView, or on a left and right pair for the VR screens,
 * looping until stop(). There is one container for the app: getInstance hands it the views to draw
 * on, so the latest caller's views are the ones animated.
 */
public class FasterAnimationsContainer {

    public interface OnAnimationFrameChangedListener {
        void onAnimationFrameChanged(int index);
    }

    private static FasterAnimationsContainer sInstance;

    private final ArrayList<int[]> mFrames = new ArrayList<int[]>(); // {resId, duration ms}
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;
    private ImageView mSecondImageView;
    private OnAnimationFrameChangedListener mListener;
    private boolean mRunning;
    private int mIndex;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mFrames.isEmpty()) {
                return;
            }
            mIndex = (mIndex + 1) % mFrames.size();
            showFrame();
        }
    };

    private FasterAnimationsContainer() {
    }

    public static FasterAnimationsContainer getInstance(ImageView imageView) {
        return getInstance(imageView, null);
    }

    public static synchronized FasterAnimationsContainer getInstance(ImageView imageView,
            ImageView secondImageView) {
        if (sInstance == null) {
            sInstance = new FasterAnimationsContainer();
        }
        if (sInstance.mImageView != imageView || sInstance.mSecondImageView != secondImageView) {
            // A new view takes over: the old views stop being drawn on.
            sInstance.stop();
            sInstance.mImageView = imageView;
            sInstance.mSecondImageView = secondImageView;
        }
        return sInstance;
    }

    /** Puts a frame at position index (clamped to the list), shown for duration ms. */
    public void addFrame(int index, int resId, int duration) {
        int at = Math.max(0, Math.min(index, mFrames.size()));
        mFrames.add(at, new int[] { resId, duration });
    }

    public void addFrame(int resId, int duration) {
        mFrames.add(new int[] { resId, duration });
    }

    public void addAllFrames(int[] resIds, int interval) {
        for (int resId : resIds) {
            addFrame(resId, interval);
        }
    }

    public void removeAllFrames() {
        mFrames.clear();
        mIndex = 0;
    }

    public void setOnAnimationFrameChangedListener(OnAnimationFrameChangedListener listener) {
        mListener = listener;
    }

    /** Shows the first frame and goes on frame by frame. */
    public void start() {
        mHandler.removeCallbacks(mNextFrame);
        if (mFrames.isEmpty()) {
            return;
        }
        mRunning = true;
        mIndex = 0;
        showFrame();
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    private void showFrame() {
        int[] frame = mFrames.get(mIndex);
        if (mImageView != null) {
            mImageView.setImageResource(frame[0]);
        }
        if (mSecondImageView != null) {
            mSecondImageView.setImageResource(frame[0]);
        }
        if (mListener != null) {
            mListener.onAnimationFrameChanged(mIndex);
        }
        // The listener may have stopped the animation.
        if (mRunning) {
            mHandler.postDelayed(mNextFrame, frame[1]);
        }
    }
}
