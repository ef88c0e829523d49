/*
 * Shows a hint view over an activity's content until it is cancelled. makeText inflates the view
 * once and sets its first text; setText, show and cancel then post their work to a main-looper
 * Handler, so their effects run in the order the calls were made. show adds the view at the top
 * centre of android.R.id.content, unless it is already attached or the activity is finishing.
 * cancel removes it only when it is attached, so repeated calls to either are harmless.
 */
package com.valrador.camera3d.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrador.vrcamera.R;

/**
 * A toast-like hint that stays over the activity's content until cancel(). show() and cancel() may
 * be called from any thread; the work runs on the main thread.
 */
public class OnScreenHint {
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mView;
    private final TextView mText;

    /**
     * Private, so every instance comes from makeText with its text already set.
     */
    private OnScreenHint(Activity activity) {
        mActivity = activity;
        mView = LayoutInflater.from(activity).inflate(R.layout.camera_on_screen_hint, null);
        mText = (TextView) mView.findViewById(R.id.on_screen_hint_message);
    }

    public static OnScreenHint makeText(Activity activity, CharSequence text) {
        OnScreenHint hint = new OnScreenHint(activity);
        hint.mText.setText(text);
        return hint;
    }

    public void setText(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mText.setText(text);
            }
        });
    }

    public void show() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent check stops the same view from being added twice, which addView would
                // reject.
                if (mView.getParent() != null || mActivity.isFinishing()) {
                    return;
                }
                ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                content.addView(mView, lp);
            }
        });
    }

    public void cancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
            }
        });
    }
}
