/*
 * Shows an image file so the user can confirm it, then reports the choice back to the caller.
 * onCreate reads the path from the "image_file" extra and decodes it off the UI thread with
 * AsyncDecodeImageTask. onClick finishes with RESULT_OK carrying the same path, or with
 * RESULT_CANCELED.
 */
package com.valrador.camera3d.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.vrcamera.R;

public class QuickShowActivity extends BaseActivity implements View.OnClickListener {

	private PressedImageView mCancelButton;
	private PressedImageView mOkButton;
	private ImageView mImageView;
	/**
	 * Path from the launching intent, returned unchanged on OK.
	 */
	private String imageFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_quick_show);
		// Views are bound before the decode task starts, so mImageView is assigned before
		// onPostExecute can use it.
		this.initView();
		//get intent params
		Intent it = this.getIntent();
		imageFile = it.getStringExtra("image_file");
		if(imageFile == null) {
			finish();
		}
		//decode image file asynchronously
		new AsyncDecodeImageTask().execute(imageFile);
	}
	
	private void initView() {
		mImageView = (ImageView) findViewById(R.id.image_view);
		mOkButton = (PressedImageView) findViewById(R.id.ok);
		if(mOkButton != null) {
			mOkButton.setOnClickListener(this);
		}
		mCancelButton = (PressedImageView) findViewById(R.id.cancel);
		if(mCancelButton != null) {
			mCancelButton.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			Intent it = new Intent();
			it.putExtra("image_file", imageFile);
			setResult(RESULT_OK, it);
			finish();
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	class AsyncDecodeImageTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm = null;
			String file = params[0];
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel instead of four and has no alpha channel. A
			// 4000x3000 image then needs about 24 MB rather than 48 MB.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeFile(file, options);
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// decodeFile returns null when the file is missing or cannot be decoded; the view is
			// then left empty.
			if(bm != null) {
				mImageView.setImageBitmap(bm);
			}
		}
	}
}
