/*
 * Shows a non-cancelable save confirmation dialog held in a static field. Each button swaps its
 * own background and posts a message through EditorMsgManager after a short delay: Cancel sends
 * MSG_CLOSE_DIALOG and OK sends MSG_CLOSE, both with arg1 0. close() dismisses the current dialog
 * and forgets it.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.valrador.camera3d.photoeditor.EditorMsgManager;
import com.valrador.vrcamera.R;

public class SaveConfirmDialog 
{
    private static Dialog mDialog;
    /**
     * Delay in milliseconds before each button's message is delivered.
     */
    private static final long mDelay = 200;
    
    public static void show(Context context){
        mDialog = new AlertDialog.Builder(context).create();
        
        mDialog.setCancelable(false);
        mDialog.show();

        Window win = mDialog.getWindow();
        // The layout is set on the window after show(), because AlertDialog installs its own
        // content when first shown and would replace a layout set earlier.
        win.setContentView(R.layout.editor_dialog_save_confirm);
        
        mDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.ic_save_cancel);
                // The 200 ms delay lets the swapped background be drawn before the message is
                // handled.
                EditorMsgManager.sendMsgWithArg1Delay(EditorMsgManager.MSG_CLOSE_DIALOG, 0, mDelay);
                
            }
        });
        
        mDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                v.setBackgroundResource(R.drawable.ic_save_ok);
                EditorMsgManager.sendMsgWithArg1Delay(EditorMsgManager.MSG_CLOSE, 0, mDelay);
            }
        });
    }
    public static void close(){
        // Does nothing when no dialog is tracked, so repeated calls are harmless.
        if(mDialog != null){
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
