/*
 * Builds its content in code as a vertical column holding a spinner, a picture and a tip, and
 * starts hidden. The setters return the view so they can be chained to fill in the picture, the
 * tip and the top offset. setStatus then picks which children show, and callers switch it between
 * Loading, Empty and Gone as their data arrives.
 */
package com.valrador.camera3d.manager.album;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Covers a screen while its content loads (a spinner) or when there is nothing to show (a picture
 * and a tip); Gone hides it.
 */
public class EmptyView extends RelativeLayout {

    public enum Status {
        Loading, Gone, Empty
    }

    private final LinearLayout mContent;
    private final ProgressBar mProgress;
    private final ImageView mPic;
    private final TextView mTip;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress = new ProgressBar(context);
        mPic = new ImageView(context);
        mTip = new TextView(context);
        mTip.setGravity(Gravity.CENTER);
        mContent.addView(mProgress);
        mContent.addView(mPic);
        mContent.addView(mTip);
        // Only horizontal centering is set, so the column sits at the top unless setEmptyTop adds
        // a margin.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mContent, lp);
        // Starting Gone means the view covers nothing until a caller sets a status.
        setStatus(Status.Gone);
    }

    public EmptyView setEmptyTip(int resId) {
        mTip.setText(resId);
        return this;
    }

    public EmptyView setEmptyPic(int resId) {
        mPic.setImageResource(resId);
        return this;
    }

    /** Places the content topDp density-independent pixels below the top of the view. */
    public EmptyView setEmptyTop(Context context, int topDp) {
        // The cast holds because mContent was added in the constructor with this layout's own
        // LayoutParams.
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        // E.g. 100 dp on a screen of density 2.0 gives 200 px; the cast drops any fraction.
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topDp,
                context.getResources().getDisplayMetrics());
        mContent.setLayoutParams(lp);
        return this;
    }

    public void setStatus(Status status) {
        switch (status) {
            case Loading:
                setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mPic.setVisibility(View.GONE);
                mTip.setVisibility(View.GONE);
                break;
            case Empty:
                setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mPic.setVisibility(View.VISIBLE);
                mTip.setVisibility(View.VISIBLE);
                break;
            // Gone hides the whole view but leaves the children as they were; the next Loading or
            // Empty sets all three again.
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
