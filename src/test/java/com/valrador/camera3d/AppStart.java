package com.valrador.camera3d;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valrador.camera3d.application.Cam3dApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person opens it, on a device with a back camera: Cam3dApp, then the manifest's launcher, then every screen
 * that opens. Each screen is saved as a PNG under target/screens and its visible texts printed.
 * -Dclicks=id1,id2 clicks those view ids in turn on the screen in front; -Dphone=3d makes the
 * device a 3D phone (MainActivity home), otherwise the VR home opens; -Dguide=seen skips the guide;
 * -Dqualifiers=+land turns the device sideways (Robolectric's qualifiers).
 * Not a test of its own: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private int shot;
	private Activity front;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		StandIns.startAll();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Application app = RuntimeEnvironment.getApplication();
		if ("3d".equals(System.getProperty("phone"))) {
			Field f = Cam3dApp.class.getDeclaredField("mIs3DPhone");
			f.setAccessible(true);
			f.setBoolean(Cam3dApp.getInstance(), true);
		}
		if ("seen".equals(System.getProperty("guide"))) {
			com.valrador.camera3d.utils.PreferencesUtils.putBoolean(app, "pref_show_guide_key", false);
		}
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, launchers.get(0).activityInfo.name);
		open(main);
		String clicks = System.getProperty("clicks", "");
		for (String id : clicks.split(",")) {
			if (id.trim().isEmpty()) continue;
			int resId = app.getResources().getIdentifier(id.trim(), "id", app.getPackageName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
			View v = root.findViewById(resId);
			if (v == null) v = front.getWindow().getDecorView().findViewById(resId);
			System.out.println("== click " + id + (v == null ? " (not on screen)" : ""));
			if (v != null) v.performClick();
			settle();
			if (!follow()) report(front);
		}
		StandIns.stopAll();
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		front = c.get();
		settle();
		report(front);
		follow();
	}

	/** Opens each activity that the one in front started, as the system would. */
	private boolean follow() throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) next = shadowOf(front).getNextStartedActivity();
		if (next == null || next.getComponent() == null) return false;
		open(next);
		return true;
	}

	private void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	private void report(Activity a) throws Exception {
		View decor = a.getWindow().getDecorView();
		System.out.println("== screen " + a.getClass().getSimpleName() + (a.isFinishing() ? " (finishing)" : ""));
		save(decor, a.getClass().getSimpleName());
		texts(decor);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("== dialog");
			save(d.getWindow().getDecorView(), a.getClass().getSimpleName() + "-dialog");
			texts(d.getWindow().getDecorView());
		}
	}

	private void save(View v, String name) throws Exception {
		int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File f = new File(dir, String.format("%02d-%s.png", ++shot, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot " + f.getPath());
	}

	private void texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i));
		}
	}
}
