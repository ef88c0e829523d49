/*
 * Builds toasts from the widget_toast layout, which has a message text and an optional icon. Each
 * call inflates a fresh view but reuses one static Toast, so successive calls swap the view, text
 * and duration on that same object. The static view fields hold whatever the most recent call
 * built. Callers get the Toast back and must call show() themselves.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.R;

public class MyToast {
    public static Toast toast;
    public static View toastView;
    public static TextView textView;
    public static ImageView imageView;

    /**
     * stringId is resolved through the given context's resources; id is the drawable put in the
     * icon.
     */
    public static Toast makeTextAndIcon(Context context, int stringId, int id, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view on every call means a previous call's text or hidden icon never carries over;
        // setView below attaches it to the shared Toast.
        toastView = inflater.inflate(R.layout.widget_toast, null);
        textView = (TextView) toastView.findViewById(R.id.message);
        imageView = (ImageView) toastView.findViewById(R.id.imageView);
        // The toast is built with the application context and kept after that.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        textView.setText(context.getResources().getString(stringId));
        imageView.setImageResource(id);
        toast.setGravity(Gravity.CENTER, 17, 0);
        toast.setDuration(duration);
        // Setting the view last replaces whatever an earlier call attached, even one still on
        // screen.
        toast.setView(toastView);
        return toast;
    }

    /**
     * Text-only variant: the icon is hidden instead of filled. This affects only this call's
     * freshly inflated view.
     */
    public static Toast makeText(Context context, int textId, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(R.layout.widget_toast, null);
        textView = (TextView) toastView.findViewById(R.id.message);
        imageView = (ImageView) toastView.findViewById(R.id.imageView);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        textView.setText(context.getResources().getString(textId));
        imageView.setVisibility(View.GONE);
        toast.setGravity(Gravity.CENTER, 17, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        return toast;
    }

    /**
     * Same as the resource-id variant, except that the text is passed as a string and not looked
     * up.
     */
    public static Toast makeTextAndIcon(Context context, String textStr, int id, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(R.layout.widget_toast, null);
        textView = (TextView) toastView.findViewById(R.id.message);
        imageView = (ImageView) toastView.findViewById(R.id.imageView);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        textView.setText(textStr);
        imageView.setImageResource(id);
        toast.setGravity(Gravity.CENTER, 17, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        return toast;
    }

    public static Toast makeTextAndIcon(Context context, int stringId, int id) {
        // Uses Toast.LENGTH_LONG as the duration.
        return makeTextAndIcon(context, stringId, id, Toast.LENGTH_LONG);
    }
}
