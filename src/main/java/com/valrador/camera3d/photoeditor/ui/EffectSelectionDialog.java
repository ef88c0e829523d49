package com.valrador.camera3d.photoeditor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valrador.camera3d.photoeditor.EditorMsgManager;
import com.valrador.vrcamera.R;

/**
 * An AlertDialog offering a choice between 2D and 3D effects: the 2D button posts
 * MSG_SELECT_EFFECT_TYPE with arg1 0, the 3D button posts it with 1, and the back key posts it
 * with 3. Nothing here dismisses the dialog, so it stays up until code outside this class closes
 * it.
 */
public class EffectSelectionDialog extends AlertDialog {
    String TAG = "EffectSelectionDialog";
    Context context;
    /**
     * Returns true for both the down and up events of the back key so the default back handling
     * never runs, but posts only on ACTION_UP so each press sends one message.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean flag = false;
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SELECT_EFFECT_TYPE, 3);
                }
                flag = true;
            }
            return flag;
        }
    };
    Handler mMyHandler;

    public EffectSelectionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is inflated in onCreate and installed by setContentView below, replacing the
        // AlertDialog's own content.
        View view = LayoutInflater.from(context).inflate(
                                             R.layout.editor_dialog_effect_selection, null);

        Button effect2DButton = (Button) view.findViewById(R.id.effect_2d);
        Button effect3DButton = (Button) view.findViewById(R.id.effect_3d);

        effect2DButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SELECT_EFFECT_TYPE, 0);
            }
        });

        effect3DButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_SELECT_EFFECT_TYPE, 1);

            }
        });

        setContentView(view);
        setOnKeyListener(keyListener);
        // Not cancelable, so back or an outside touch cannot cancel it; back presses still reach
        // the key listener above.
        setCancelable(false);
    }

}
