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

public class MyCryDialog extends AlertDialog{
	String TAG = "MyCryDialog";
	Context context;
	Button btn_ok;
	Button btn_help;
	Handler mHandler;
	
	public MyCryDialog(Context context, int theme, Handler mHandler) {
		super(context,theme);		
		this.context = context;		
		this.mHandler = mHandler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_view_cry, null);		
		
		
	    btn_ok = (Button)view.findViewById(R.id.btn_ok); 
	    btn_help = (Button)view.findViewById(R.id.btn_help);
	    
		// Sends MSG_FAILED to the handler and closes the dialog; the isShowing check stops a later
		// tap from sending it again.
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				if(MyCryDialog.this.isShowing()){								
					 mHandler.sendEmptyMessage(S3dPhotoFragment.MSG_FAILED);//dismiss						
				     MyCryDialog.this.dismiss();						
				 }
			}
		});
		
		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {							    
				if(MyCryDialog.this.isShowing()){								
					 // MSG_CHECK_HELP requests help; the dialog closes itself after sending it.
					 mHandler.sendEmptyMessage(S3dPhotoFragment.MSG_CHECK_HELP);//help						
				     MyCryDialog.this.dismiss();						
				 }
			}
		});
				
        setContentView(view); 

        setOnKeyListener(keyListener);
        // Touches outside cannot close the dialog; only the buttons and the back key do.
        setCancelable(false);
	}	
	
	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() { 

        public boolean onKey(DialogInterface dialog, int keyCode, 
                             KeyEvent event) { 
            boolean result = false; 
            switch(keyCode){ 
                // Back behaves like OK: it sends MSG_FAILED and dismisses, and the key is consumed
                // so the default cancel never runs.
                case KeyEvent.KEYCODE_BACK: 
                	if(MyCryDialog.this.isShowing()){												
					     mHandler.sendEmptyMessage(S3dPhotoFragment.MSG_FAILED);
					     MyCryDialog.this.dismiss();
				    }
                	
                    result = true; 
                    break;
            }
            return result; 
        } 
    }; 
}
