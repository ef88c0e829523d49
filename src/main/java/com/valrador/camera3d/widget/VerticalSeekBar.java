/*
 * Runs a stock SeekBar turned a quarter turn. Measuring and sizing swap width and height, so
 * SeekBar lays out a horizontal bar. Drawing rotates the canvas so the bar appears upright.
 * Touches are handled here rather than by SeekBar. The listener is kept in this class and never
 * passed to SeekBar, so it is called only from the touch cases and trackTouch.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright for the landscape editor: the bottom is 0 and the top is the maximum.
 * A drag reports to the listener like a horizontal SeekBar, with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar sizes its track from the swapped values, so the track length follows this view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured with the specs swapped and the result is swapped back: a bar that
        // measures 300 by 40 lying flat reports 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 turns the bar's left end to the bottom; translating by -height brings
        // the rotated drawing back inside the view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets the touch go to the views beneath.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                // On ACTION_DOWN the thumb jumps to the touch point at once.
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            // Cancel ends tracking without moving the thumb, because the cancelled point need not
            // be a real touch on the bar.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true keeps the move and up events of this gesture coming here.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // This is the distance up from the bottom of the padded track: with height 200, no padding
        // and a touch at y 50, it is 150, and max 100 gives 75.
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        // Touches above the top clamp to max, and touches below the bottom clamp to 0.
        int progress = Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / height)));
        if (progress != getProgress()) {
            setProgress(progress);
            // Running the size pass again makes SeekBar place the thumb for the new progress, with
            // the sizes swapped as in onSizeChanged.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (mListener != null) {
                // fromUser is always true here because only touches reach this path.
                mListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
