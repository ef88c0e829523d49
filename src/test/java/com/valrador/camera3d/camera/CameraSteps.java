package com.valrador.camera3d.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.vrcamera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/** Steps the camera tests share: a camera that returns given JPEGs, opening the camera from home. */
public class CameraSteps {

	/** Robolectric's camera, but takePicture hands over the next queued JPEG instead of no bytes. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		public static final Deque<byte[]> shots = new ArrayDeque<byte[]>();

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			byte[] data = shots.isEmpty() ? new byte[0] : shots.poll();
			jpeg.onPictureTaken(data, null);
		}
	}

	/** A back camera, mounted storage, AsyncTasks run at once, the help animation already seen. */
	static void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		JpegCamera.shots.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		com.valrador.camera3d.utils.PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(),
				PhotoBaseFragment.KEY_HELP_ANIM, false);
	}

	/** A w x h picture of one colour, as JPEG bytes. */
	public static byte[] jpeg(int color, int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** The VR home's camera button, then the camera screen it starts. */
	static CameraActivity openCameraFromHome() {
		VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
		home.findViewById(R.id.camera_img).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
		idle();
		return camera;
	}

	static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Draws the activity's window into target/screens/name.png. */
	static File screenshot(Activity activity, String name) throws Exception {
		android.view.View decor = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
