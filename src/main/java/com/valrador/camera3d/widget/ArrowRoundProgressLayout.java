/*
 * Runs a child RoundProgressBar as a countdown. When inflation ends, it finds the bar among its
 * direct children, sets the maximum to 10 and starts a runnable that reposts itself and adds one
 * step every 100 ms. When progress reaches the maximum, the runnable stops reposting and calls the
 * timeout listener if one is set. show() resets progress to zero and restarts the ticks. hide()
 * hides the layout, drops the listener and cancels pending ticks. From zero, the timeout fires on
 * the eleventh run, about one second after show().
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ArrowRoundProgressLayout extends RelativeLayout {

    private RoundProgressBar mRoundProgressBar;
    private onTimeOutListener mListener = null;

    public ArrowRoundProgressLayout(Context context) {
        super(context);
    }

    public ArrowRoundProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowRoundProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeOutListener(onTimeOutListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // If there are several RoundProgressBar children, the loop keeps the last one.
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i) instanceof RoundProgressBar) {
                mRoundProgressBar = (RoundProgressBar) this.getChildAt(i);
            }
        }
        // A maximum of 10 with 100 ms ticks gives a run of roughly one second.
        mRoundProgressBar.setMax(10);
        runable = new Runnable() {
            @Override
            public void run() {
                int progress = mRoundProgressBar.getProgress();
                if (progress < mRoundProgressBar.getMax()) {
                    mRoundProgressBar.setProgress(progress + 1);
                    // The chain stops only when progress reaches the maximum or when
                    // removeCallbacks in show() or hide() cancels the pending post.
                    postDelayed(this, 100);
                }else {
                    if(mListener!=null){
                        mListener.onTimeOut();
                    }
                }
            }
        };
        // The countdown starts as soon as inflation ends, without waiting for show().
        postDelayed(runable, 100);
    }

    Runnable runable;

    public void show() {
        setVisibility(VISIBLE);
        mRoundProgressBar.setProgress(0);
        // Removing before posting keeps only one tick chain alive, so repeated show() calls do not
        // make the bar advance faster.
        removeCallbacks(runable);
        post(runable);
    }

    public void hide() {
        setVisibility(GONE);
        // A later show() runs the countdown silently until setTimeOutListener is called again.
        setTimeOutListener(null);
        removeCallbacks(runable);
    }

    public interface onTimeOutListener{
        void onTimeOut();
    }
}
