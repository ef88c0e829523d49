package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.valrador.loginsdk.R;
import com.valrador.loginsdk.widget.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture with the camera or pick one from the album, and returns the path of
 * a local copy of it as the extra "photo_path" (UserInfoActivity uploads it as the avatar). Back or
 * cancel returns no data.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
	public static final String KEY_PHOTO_PATH = "photo_path";
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_ALBUM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_select_pic);
		findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		findViewById(R.id.btnPickPhoto).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.selectPicLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnTakePhoto) {
			// Without EXTRA_OUTPUT the camera returns a small bitmap in "data", enough for an avatar.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (id == R.id.btnPickPhoto) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_ALBUM);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		File photo = new File(getCacheDir(), "head_" + System.currentTimeMillis());
		boolean saved = false;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			saved = saveBitmap((Bitmap) data.getExtras().get("data"), photo);
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			saved = copyPicture(data.getData(), photo);
		}
		if (saved) {
			Intent result = new Intent();
			result.putExtra(KEY_PHOTO_PATH, photo.getAbsolutePath());
			setResult(RESULT_OK, result);
			finish();
		} else {
			MyToast.makeTextAndIcon(getApplicationContext(), R.string.lib_select_pic_error,
					R.drawable.login_icon_cry, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean saveBitmap(Bitmap bitmap, File target) {
		try {
			OutputStream out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies the picked picture, whatever its provider, so the upload reads a plain file. */
	private boolean copyPicture(Uri uri, File target) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return false;
			}
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
