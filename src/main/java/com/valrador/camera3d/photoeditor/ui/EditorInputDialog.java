/*
 * Shows a bottom-anchored text input dialog through static fields, so only one is tracked at a
 * time. show() builds the dialog, widens it to the visible display frame, optionally prefills the
 * field and opens the keyboard after a delay; OK posts the typed string as MSG_INPUT_DONE through
 * EditorMsgManager and closes, Cancel only closes. show() overwrites the static references, so
 * close() reaches only the most recent dialog.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrador.camera3d.photoeditor.EditorMsgManager;
import com.valrador.vrcamera.R;

import java.util.Timer;
import java.util.TimerTask;

public class EditorInputDialog 
{
    private static Dialog mDialog;
    private static InputMethodManager mInputManager = null;
    private static EditText mEdit = null;
    
    public static void show(Context context, String initText){
        mDialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, as Android rejects
        // feature requests once content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.editor_dialog_input);
        mDialog.setCanceledOnTouchOutside(false); 
        mDialog.show();

        //stretch the dialog to the width of the visible display frame
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = window.getAttributes();
        Rect rect = new Rect();
        View view = window.getDecorView();
        // Read after show() so the decor view is attached and the visible frame describes the
        // screen area, e.g. a width of 1080 on a 1080 px wide display.
        view.getWindowVisibleDisplayFrame(rect);
        wmlp.width = rect.width();  
        
        //set the dialog at the bottom of the screen
        window.setGravity(Gravity.BOTTOM);

        mEdit = (EditText)mDialog.findViewById(R.id.input_edit); 
        mEdit.setFocusable(true);
        mEdit.setFocusableInTouchMode(true);
        mEdit.requestFocus();

        // A non-empty initial text is inserted with the cursor at its end; null or empty leaves
        // the layout's own content.
        if(initText != null && initText.length() != 0){
            mEdit.setText(initText); 
            mEdit.setSelection(initText.length());
        }
        

        // The keyboard request runs 300 ms later on a Timer thread, for this dialog's edit field.
        final Timer timer = new Timer();         
        // A local copy is captured because close() may set mEdit to null before the timer fires.
        final EditText edit = mEdit;
        timer.schedule(new TimerTask() { 
            public void run() { 
                // The timer cancels itself on its single run so its thread does not linger.
                timer.cancel();
                InputMethodManager inputManager = 
                        (InputMethodManager)edit.getContext().getSystemService( 
                        Context.INPUT_METHOD_SERVICE); 
                inputManager.showSoftInput(edit, 0); 
            } 
        },300);
        
        mEdit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
            }
        });


        mDialog.findViewById(R.id.input_cancel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                close();
            }
        });

        mDialog.findViewById(R.id.input_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // The text is read before close() clears mEdit, and the message is posted before
                // the dialog is dismissed.
                String str = mEdit.getText().toString();
                EditorMsgManager.sendMsgWithStr(EditorMsgManager.MSG_INPUT_DONE, str);
                close();
            }
        });
    }
    
    /**
     * Clears the static references and dismisses; a second call finds mDialog null and does
     * nothing.
     */
    public static void close(){
        if(mDialog != null){
            mInputManager = null;
            mEdit = null;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
