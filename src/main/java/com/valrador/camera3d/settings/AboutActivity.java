/*
 * Shows the About screen and turns taps on its rows into navigation: each of four rows starts
 * another screen, and the back area closes this one. onCreate inflates the layout, then initView
 * looks up the rows and registers this activity as their shared click listener, so onClick routes
 * only on the tapped view's id.
 */
package com.valrador.camera3d.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.valrador.camera3d.VRGuideActivity;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.CameraHelpVideoActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.loginsdk.activity.UserAgreementActivity;
import com.valrador.vrcamera.R;

public class AboutActivity extends BaseActivity implements OnClickListener{
	String TAG ="AboutActivity" ;
	BackView mBackArea ;
	RelativeLayout aboutVersionLayout,welcomeLayout,agreementLayout,help3DLayout ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView runs, or Android throws, so
		// it comes before both super.onCreate and the inflate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about1) ;
		initView() ;
	}
	private void initView() {
		mBackArea = (BackView)findViewById(R.id.back_area) ;
		aboutVersionLayout = (RelativeLayout)findViewById(R.id.aboutVersionLayout) ;
		welcomeLayout = (RelativeLayout)findViewById(R.id.welcomeLayout) ;
		agreementLayout = (RelativeLayout)findViewById(R.id.agreementLayout) ;
		help3DLayout = (RelativeLayout)findViewById(R.id.help3DLayout);
		mBackArea.setOnClickListener(this);
		aboutVersionLayout.setOnClickListener(this) ;
		welcomeLayout.setOnClickListener(this);
		agreementLayout.setOnClickListener(this) ;
		help3DLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId() ;
		// An id not listed here falls through the switch and does nothing; only the five views
		// registered in initView use this listener.
		switch(id){
		case R.id.aboutVersionLayout :
			Intent intent = new Intent(getApplicationContext(),AboutVersionActivity.class) ;
			startActivity(intent) ;
			break ;
		case R.id.welcomeLayout :
			Intent intent1 = new Intent(getApplicationContext(),VRGuideActivity.class) ;
			// Adds the extra fromActivity with the value AboutActivity to this launch; the other
			// three targets are started without extras.
			intent1.putExtra("fromActivity", "AboutActivity") ;
			startActivity(intent1) ;
			break ;
		case R.id.agreementLayout :
			Intent intent2 = new Intent(getApplicationContext(), UserAgreementActivity.class) ;
			startActivity(intent2) ;
			break ;
		case R.id.help3DLayout :
         	 Intent intent3 = new Intent(getApplicationContext(),CameraHelpVideoActivity.class);
 			 startActivity(intent3);
			break ;
		case R.id.back_area :
			// Back only finishes this activity, which returns to whichever screen launched it.
			finish() ;
			break ;
		}
	}
}
