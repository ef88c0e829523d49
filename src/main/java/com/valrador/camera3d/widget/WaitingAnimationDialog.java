/*
 * Static helpers that show a waiting dialog with the widget_waitting_dialog layout. Each show
 * overload builds a new AlertDialog and stores it in one shared WeakReference, replacing the
 * earlier reference without closing that dialog. close() cancels the referenced dialog if it is
 * still showing and clears the reference.
 */
package com.valrador.camera3d.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.valrador.vrcamera.R;

import java.lang.ref.WeakReference;

public class WaitingAnimationDialog {
    /**
     * A weak reference lets this static field avoid keeping the dialog, and the Context it holds,
     * alive.
     */
    private static WeakReference<Dialog> mWeakDialog = null;

    public static void show(Context context) {
        Dialog dialog = new AlertDialog.Builder(context).create();
        // Outside taps do not dismiss this dialog, but it keeps the default cancelable behavior
        // for the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The content is set after show() and replaces the AlertDialog's default layout.
        dialog.setContentView(R.layout.widget_waitting_dialog);
        mWeakDialog = new WeakReference<>(dialog);
    }

    public static void show(Context context, int[] textResId, boolean cancelable) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };
        Dialog dialog = new AlertDialog.Builder(context).create();
        // cancelable decides whether the back key cancels this dialog.
        dialog.setCancelable(cancelable);
        dialog.show();

        dialog.setContentView(R.layout.widget_waitting_dialog);
        mWeakDialog = new WeakReference<>(dialog);
    }

    public static void show(Context context, final boolean canceledOnTouchOutside, boolean cancelable, final Handler handler) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Home and search key events are consumed.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A dialog key listener receives both key down and key up events, so one back
                    // press sends message 4 twice. Returning true consumes the key, so back never
                    // cancels the dialog while a handler is given; without a handler the default
                    // back handling applies.
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        return true;
                    }
                }
                return false;
            }
        };
        Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.setOnKeyListener(keyListener);
        dialog.show();

        dialog.setContentView(R.layout.widget_waitting_dialog);
        mWeakDialog = new WeakReference<>(dialog);
    }

    public static boolean isShow(){
        // Stays true from any show() until close(), even if the dialog was dismissed some other
        // way or its reference was cleared.
        return mWeakDialog!=null;
    }

    public static void close() {
        if (mWeakDialog != null && mWeakDialog.get() != null) {
            if (mWeakDialog.get().isShowing()) {
                // cancel() dismisses the dialog and triggers any cancel listener set on it.
                mWeakDialog.get().cancel();
            }
        }
        // The reference is cleared in every case, so isShow() returns false afterwards.
        mWeakDialog = null;
    }
}
