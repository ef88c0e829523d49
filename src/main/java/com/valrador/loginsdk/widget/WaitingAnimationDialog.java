/*
 * Shows at most one waiting dialog at a time through a static field. show creates an AlertDialog
 * with widget_waitting_dialog as its content, and close dismisses it and clears the field.
 */
package com.valrador.loginsdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.valrador.loginsdk.R;

public class WaitingAnimationDialog {
    private static Dialog mDialog;

    public static void show(Context context) {
        show(context, EffectHelper.LOADING_EFFECT);
    }

    public static void show(Context context, int[] animation) {
        // Not cancelable by default, so neither the back key nor a touch outside closes it; only
        // close() does.
        show(context, animation, false);
    }

    /**
     * Each call dismisses any dialog still held before creating a new one and storing it in
     * mDialog.
     */
    public static void show(Context context, int[] animation, boolean cancelable) {
        // Closing first keeps a second show from leaving an earlier dialog on screen with no
        // reference to dismiss it.
        close();
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.show();
        mDialog.setContentView(R.layout.widget_waitting_dialog);
    }

    public static void close() {
        // When nothing is showing, close does nothing, so it can be called repeatedly.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
