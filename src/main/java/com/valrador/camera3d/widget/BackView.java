/*
 * Back button made of back_layout inflated into this LinearLayout. It keeps the back_icon
 * ImageView and dims that icon to half opacity while the view is pressed.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrador.vrcamera.R;

public class BackView extends LinearLayout {

    private ImageView backIcon;

    public BackView(Context context) {
        this(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's views directly as children, so back_icon
        // can be found on the next line.
        inflater.inflate(R.layout.back_layout, this);
        backIcon = (ImageView) findViewById(R.id.back_icon);
    }

    /**
     * Same effect as setImageResource below; both replace the icon drawable.
     */
    public void setIcon(int resouce) {
        backIcon.setImageResource(resouce);
    }

    public void setImageResource(int resId){
        backIcon.setImageResource(resId);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha changes only when the icon has a drawable; 128 of 255 is about half opacity, and
        // 255 restores full opacity.
        if (backIcon.getDrawable() != null) {
            if (pressed) {
                backIcon.setImageAlpha(128);
                invalidate();
            } else {
                backIcon.setImageAlpha(255);
                invalidate();
            }
        }
    }
}
