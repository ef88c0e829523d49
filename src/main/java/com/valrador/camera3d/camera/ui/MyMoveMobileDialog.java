/*
 * Non-cancelable dialog built from dialog_view_move_mobile whose buttons and Back key only post
 * messages to the handler passed in. close and Back post MSG_CLOSE, and noWarn posts MSG_NO_WARN.
 * The layout is inflated in onCreate, so the buttons exist only once the dialog is first shown.
 */
package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valrador.camera3d.camera.S3dPhotoFragment;
import com.valrador.vrcamera.R;

public class MyMoveMobileDialog extends AlertDialog{
	String TAG = "MyMoveMobileDialog";
	Context context;
	Handler mMyHandler;

	public MyMoveMobileDialog(Context context, int theme, Handler mMyHandler) {
		super(context,theme);		
		this.context = context;		
		this.mMyHandler = mMyHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_view_move_mobile, null);		
		
		
	    // Both ids must exist in the inflated layout, or the listener setup below dereferences
	    // null.
	    Button close = (Button)view.findViewById(R.id.close); 
		Button noWarn = (Button)view.findViewById(R.id.noWarn);
		// Neither button dismisses this dialog; the handler must close it on either message.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				// The isShowing check drops taps that arrive after the dialog has been dismissed.
				if(MyMoveMobileDialog.this.isShowing()){								
					 mMyHandler.sendEmptyMessage(S3dPhotoFragment.MSG_CLOSE);												
				 }
			}
		});
		
		noWarn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				if(MyMoveMobileDialog.this.isShowing()){													     
					mMyHandler.sendEmptyMessage(S3dPhotoFragment.MSG_NO_WARN);
				 }				
			}
		});
		
        setContentView(view); 

        setOnKeyListener(keyListener);
        // Outside touches and Back no longer cancel the dialog, so it closes only when the handler
        // dismisses it.
        setCancelable(false);
	}	
	
	
	/**
	 * Built with the object, before onCreate registers it on the dialog.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() { 

        public boolean onKey(DialogInterface dialog, int keyCode, 
                             KeyEvent event) { 
            boolean result = false; 
            switch(keyCode){ 
                // Back sends the same message as the close button and consumes the key.
                case KeyEvent.KEYCODE_BACK: 
                	// A key listener sees both the down and up event of one press, and there is no
                	// isShowing check, so one Back press can post MSG_CLOSE twice.
                	mMyHandler.sendEmptyMessage(S3dPhotoFragment.MSG_CLOSE);
                    result = true; 
                    break;
            }
            return result; 
        } 
    }; 
}
