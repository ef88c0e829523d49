package com.valrador.camera3d.banner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.vrcamera.R;

/**
 * Asks where the picture for a topic comes from. The album opens in 3D mode as the
 * "recommend_detail" caller, so the picture chosen there goes on to ContributeActivity.
 */
public class PictureFromActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_picture_from);
		findViewById(R.id.fromAlbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureFromActivity.this, ImageItemActivity.class);
				intent.putExtra("ActivityInfo", "recommend_detail");
				intent.putExtra("start_in_3d_album", true);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.fromCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
