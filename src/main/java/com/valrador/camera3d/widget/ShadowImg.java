/*
 * Draws a supplied bitmap, scaled into a rectangle sized from Constant's screen values, at alpha
 * 102 of 255, about 40% opacity. Nothing is drawn until setShadow receives a non-null bitmap.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valrador.camera3d.utils.Constant;

public class ShadowImg extends View {
    Bitmap mShadowRes;

    public ShadowImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowImg(Context context) {
        super(context);
    }

    public void setShadow(Bitmap bitmap) {
        // No redraw is requested here; the new bitmap appears on the view's next draw pass.
        mShadowRes = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint vPaint = new Paint();
        vPaint.setAlpha(102);
        if (mShadowRes != null) {
            // A null source rect draws the whole bitmap, scaled so its width spans SCREEN_HEIGTH
            // and its height spans SCREEN_WIDTH.
            canvas.drawBitmap(mShadowRes, null, new Rect(0, 0, Constant.SCREEN_HEIGTH, Constant.SCREEN_WIDTH), vPaint);
        }
    }

}
