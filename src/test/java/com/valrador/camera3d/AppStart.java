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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.camera.CameraSteps;
import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.photoeditor.videoprocess.SurfaceEncoderShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person opens it, on a device with a back camera: Cam3dApp, then the manifest's launcher, then every screen
 * that opens. Each screen is saved as a PNG under target/screens and its visible texts printed.
 * -Dclicks=id1,id2 clicks those view ids in turn on the screen in front; -Dphone=3d makes the
 * device a 3D phone (MainActivity home), otherwise the VR home opens; -Dguide=seen skips the guide;
 * -Dqualifiers=+land turns the device sideways (Robolectric's qualifiers). -Dpictures=yes puts the albums tests' pictures
 * on the device. A click names a view id, or "text:Words" (the visible view with those words or that description; a list
 * or grid row with them is picked as a person taps it), or "id#n" (the n-th visible view with that id, e.g. a grid cell's),
 * or "key:MENU" (any KEYCODE_ name), or "wait" (four seconds pass). The camera hands over a picture per shot; the video encoder is the tests' stand-in.
 * Not a test of its own: run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { CameraSteps.JpegCamera.class, SurfaceEncoderShadow.class, SurfaceEncoderShadow.SwapCounter.class })
public class AppStart {
	private int shot;
	private Activity front;
	private final Deque<Activity> below = new ArrayDeque<Activity>();
	private Toast toast;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		if (System.getProperty("pictures") != null) new AlbumsFixture();
		StandIns.startAll();
		for (int i = 0; i < 8; i++) CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(i % 2 == 0 ? 0xff3366cc : 0xffcc6633, 640, 480));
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
			Dialog dialog = ShadowDialog.getLatestDialog();
			View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : front.getWindow().getDecorView();
			System.out.println("== click " + id);
			if (id.startsWith("key:")) {
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + id.substring(4));
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					if (dialog != null && dialog.isShowing()) dialog.dispatchKeyEvent(new KeyEvent(action, code));
					else front.dispatchKeyEvent(new KeyEvent(action, code));
				}
			} else if (id.equals("wait")) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
			} else {
				String[] at = id.split("#");
				String words = id.startsWith("text:") ? id.substring(5) : null;
				int resId = words != null ? 0 : app.getResources().getIdentifier(at[0].trim(), "id", app.getPackageName());
				int n = words == null && at.length > 1 ? Integer.parseInt(at[1]) : 1;
				View v = find(root, resId, words, n);
				if (v == null && root != front.getWindow().getDecorView()) v = find(front.getWindow().getDecorView(), resId, words, n);
				if (v == null) System.out.println("   (not on screen)");
				else tap(v);
			}
			settle();
			if (front.isFinishing() && !below.isEmpty()) back();
			if (!follow()) report(front);
			if (ShadowToast.getLatestToast() != toast) System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			toast = ShadowToast.getLatestToast();
		}
		StandIns.stopAll();
	}

	private void open(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (front != null && !front.isFinishing()) below.push(front);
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

	/** The finished screen in front goes; the one below it gets its result, as the system hands it back. */
	private void back() throws Exception {
		Activity done = front;
		front = below.pop();
		ShadowActivity.IntentForResult asked = shadowOf(front).getNextStartedActivityForResult();
		if (asked != null) {
			shadowOf(front).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		settle();
	}

	/** The n-th visible view with the id, or with the words as its text or description. */
	private View find(View v, int resId, String words, int[] n) {
		if (v.getVisibility() != View.VISIBLE) return null;
		boolean hit = resId != 0 ? v.getId() == resId
				: (v instanceof TextView && words.equals(((TextView) v).getText().toString()))
						|| words.equals(String.valueOf(v.getContentDescription()));
		if (hit && v.getWidth() > 0 && --n[0] == 0) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), resId, words, n);
				if (found != null) return found;
			}
		}
		return null;
	}

	private View find(View root, int resId, String words, int n) {
		return find(root, resId, words, new int[] { n });
	}

	/** Taps the view: its own listener, else the list row that holds it, else the nearest ancestor that listens. */
	private void tap(View v) {
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.hasOnClickListeners()) {
				child.performClick();
				return;
			}
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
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
