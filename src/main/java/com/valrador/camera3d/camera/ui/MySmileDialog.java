/*
 * Non-cancelable dialog built from dialog_view_smile that reports the user's choice to the handler
 * passed in. check posts MSG_SUCCESS_CHECK with the constructor's params map attached, and
 * onceMore and Back post MSG_SUCCESS_CONTINUE. The buttons are found in onCreate, so they exist
 * only once the dialog is first shown.
 */
package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valrador.camera3d.camera.S3dPhotoFragment;
import com.valrador.vrcamera.R;

import java.util.Map;

public class MySmileDialog extends AlertDialog{
	String TAG = "MySmileDialog";
	Context context;
	Handler mMyHandler;
	/**
	 * Never read by the dialog; it is passed unchanged as the message object on check.
	 */
	Map<String,Object> params;

	
	public MySmileDialog(Context context, int theme, Handler mMyHandler, Map<String,Object> params) {
		super(context,theme);		
		this.context = context;		
		this.mMyHandler = mMyHandler;
		this.params = params;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_view_smile, null);		
		
		
	    Button check = (Button)view.findViewById(R.id.check); 
	    Button onceMore = (Button)view.findViewById(R.id.onceMore);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				// The isShowing check drops taps once the dialog has been dismissed.
				if(MySmileDialog.this.isShowing()){	
					
					// MSG_SUCCESS_CHECK carries the constructor's params map as msg.obj; the handler
					// must read it from there.
					Message msg = new Message();
					msg.obj = params;
					msg.what = S3dPhotoFragment.MSG_SUCCESS_CHECK;
					mMyHandler.sendMessage(msg);						     												
				 }
			}
		});
		
		onceMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				if(MySmileDialog.this.isShowing()){													     
					// Neither button dismisses this dialog; the handler must close it on either message.
					mMyHandler.sendEmptyMessage(S3dPhotoFragment.MSG_SUCCESS_CONTINUE);
				 }				
			}
		});
		
        setContentView(view); 

        setOnKeyListener(keyListener);
        // Outside touches and Back cannot cancel the dialog, so only the handler's dismiss closes
        // it.
        setCancelable(false);
	}	
	
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() { 

        public boolean onKey(DialogInterface dialog, int keyCode, 
                             KeyEvent event) { 
            boolean result = false; 
            switch(keyCode){ 
                // Back sends the same message as onceMore and consumes the key.
                case KeyEvent.KEYCODE_BACK: 
                	// One Back press delivers both a down and an up event here, and nothing checks
                	// isShowing, so MSG_SUCCESS_CONTINUE can be posted twice.
                	mMyHandler.sendEmptyMessage(S3dPhotoFragment.MSG_SUCCESS_CONTINUE);
                    result = true; 
                    break;
            }
            return result; 
        } 
    }; 
}
