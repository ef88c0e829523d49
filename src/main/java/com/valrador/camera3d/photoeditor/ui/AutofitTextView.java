/*
 * A TextView that rescales its text to its box whenever it is laid out or its text changes.
 * resize() shrinks the size in 1 px steps until the text fits the inner width and the first glyph
 * plus a 30 px margin fits the height, grows it again while both still fit, then subtracts 2 px,
 * keeping the result at or above the scaled minimum. Empty text is sized for the hint string only
 * when the view's context is an Activity.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.vrcamera.R;

public class AutofitTextView extends TextView {

    private static final int DEFAULT_MIN_TEXT_SIZE = 8;
    /**
     * A value in scaled-pixel units, converted at resize time with scaledDensity (8 at 3.0 gives
     * 24 px).
     */
    private int minTextSize = DEFAULT_MIN_TEXT_SIZE;
    
    private Context mCxt = null;

    public AutofitTextView(Context context) {
        super(context);
        mCxt = context;
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCxt = context;
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCxt = context;

    }

    /**
     * Used only by the next resize(); calling it does not refit the text.
     */
    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    /**
     * Forces the text to scale.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }

    public void resize() {
        
        
        float trySize = 0;
        
        String text = this.getText().toString();
        
        if(text==null||text.length()==0){
            // Only an Activity context supplies the hint string; any other context returns with
            // the size untouched, which also keeps the first-character bounds call below from
            // running on empty text.
            if(mCxt instanceof Activity){
                text = mCxt.getResources().getString(R.string.photoeditor_text_hint);
            }else{
                return;
            }
        }
        
        
        // Usable width is the view width minus padding and 3 px, e.g. 200 - (8 + 8) - 3 = 181.
        int componentWidth = this.getWidth()
                - (getPaddingLeft() + getPaddingRight())-3;

        float minTextSizePixels = minTextSize
                * getContext().getResources().getDisplayMetrics().scaledDensity;
        
        Paint testPaint = new Paint(getPaint());
        
        CamLog.d("robin - resize", " this.getHeight() "+this.getHeight()+" this.getLineHeight() "+this.getLineHeight() );
        // Measure the text at the current size
        trySize = this.getTextSize();
        testPaint.setTextSize(trySize);
        float textWidth = testPaint.measureText(text);
        Rect rect = new Rect(); 
        // Bounds cover only the first character, whose height plus 30 px is tested against the
        // view height.
        testPaint.getTextBounds(text, 0, 1, rect);  

        // Reduce the text size until it fits in the text box.
        while ((componentWidth < textWidth)||rect.height()+30>=this.getHeight()) {
            // Shrinking ends at the minimum size, which then becomes the working size.
            if (minTextSizePixels >= trySize) {
                trySize = minTextSizePixels;
                break;
            }
            trySize -= 1;
            testPaint.setTextSize(trySize);
            textWidth = testPaint.measureText(text);
        }
        
        
        while ((componentWidth > textWidth)) {
            // The glyph is re-measured before each 1 px increase; growth stops when width is
            // reached or the height margin would be exceeded.
            testPaint.getTextBounds(text, 0, 1, rect);
            if(rect==null||rect.height()+30<this.getHeight()){
                trySize += 1;
                testPaint.setTextSize(trySize);
                textWidth = testPaint.measureText(text);
            }else{
                break;
            }
            
        }
        
        // The final size is 2 px below the last trial but never below the minimum, e.g. 30 px with
        // a 24 px floor becomes 28 px, and is set in px.
        trySize = Math.max(trySize - 2, minTextSizePixels);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
    }
    
}
