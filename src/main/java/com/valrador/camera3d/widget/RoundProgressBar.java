/*
 * Draws a progress ring: a faint full circle as the track, with a white arc over it that sweeps
 * progress/max of 360 degrees. The setters can be called off the UI thread because they post the
 * redraw. They also share a lock with the getters that onDraw reads.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress = 0;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * A max of 0 or below is allowed; onDraw then draws only the track and never divides by it.
     */
    public synchronized void setMax(int max) {
        mMax = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /** Clamped to 0..max. */
    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the shorter side and at least 2px, so a 120px view gets a
        // 10px ring.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke because the stroke is centred on the oval's edge;
        // without the inset the ring would be clipped at the view bounds.
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        int max = getMax();
        if (max > 0) {
            // The arc starts at -90, the top, and sweeps clockwise: progress 25 of 100 gives 90
            // degrees. The float multiply keeps fractional sweeps for large max values.
            canvas.drawArc(mOval, -90, 360f * getProgress() / max, false, mPaint);
        }
    }
}
