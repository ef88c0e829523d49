/*
 * A LinearLayout that inflates widget_back_layout into itself and shows its back_icon image at
 * half opacity while the view is pressed.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrador.loginsdk.R;

public class BackView extends LinearLayout {
    private ImageView backIcon;

    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_back_layout, this);
        // If the layout has no back_icon, this is null and setImageResource and setPressed would
        // then throw.
        backIcon = (ImageView) findViewById(R.id.back_icon);
    }

    public void setImageResource(int resId) {
        backIcon.setImageResource(resId);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // With no drawable set, only the pressed state changes.
        if (backIcon.getDrawable() != null) {
            if (pressed) {
                // setImageAlpha takes 0 to 255, so 128 is about half opacity and 255 restores
                // full.
                backIcon.setImageAlpha(128);
                invalidate();
            } else {
                backIcon.setImageAlpha(255);
                invalidate();
            }
        }
    }
}
