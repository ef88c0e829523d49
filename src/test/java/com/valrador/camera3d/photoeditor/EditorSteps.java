package com.valrador.camera3d.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.vrcamera.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the editor tests share: a picture to edit, opening it, tapping bars and waiting. */
class EditorSteps {
	static final int SKIN = 0xffdcaa8c; // (220,170,140), a skin tone

	/** A noisy skin-toned picture written as a JPEG (side by side for a .jps) into folder. */
	static File writePicture(String folder, String name, int w, int h) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Random random = new Random(7);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int n = random.nextInt(41) - 20;
				bmp.setPixel(x, y, 0xff000000 | (220 + Math.min(35, n)) << 16 | (170 + n) << 8 | (140 + n));
			}
		}
		File dir = new File(folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	/** Opens the editor the way the album's grid and previews do: extra PIC_PATH. */
	static PhotoEditorActivity open(File picture) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class);
		intent.putExtra("PIC_PATH", picture.getPath());
		ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
		idle(controller.get());
		return controller.get();
	}

	/** Runs what is due on the main thread and lays the screen out. */
	static void idle(PhotoEditorActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		int w = activity.getResources().getDisplayMetrics().widthPixels;
		int h = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a tool's worker thread, running the main thread (and its clock) meanwhile. */
	static void waitFor(PhotoEditorActivity activity, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			idle(activity);
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Taps item i of the bar with the given id (a row in portrait, a column in landscape). */
	static void tapBarItem(PhotoEditorActivity activity, int barId, int i) {
		View bar = activity.findViewById(barId);
		View item = bar instanceof S3dScrollView ? ((S3dScrollView) bar).getItemByIndex(i)
				: ((S3dHorizontalScrollView) bar).getItemByIndex(i);
		item.performClick();
		idle(activity);
	}

	static void tap(PhotoEditorActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle(activity);
	}

	/** The picture the portrait editor shows. */
	static Bitmap shown(PhotoEditorActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_view)).getDrawable()).getBitmap();
	}

	/** Mean of one channel (16 red, 8 green, 0 blue) over the picture. */
	static double mean(Bitmap bmp, int shift) {
		long sum = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				sum += (bmp.getPixel(x, y) >> shift) & 0xff;
			}
		}
		return (double) sum / (bmp.getWidth() * bmp.getHeight());
	}

	/** Mean squared difference of green between neighbours: how grainy the picture is. */
	static double grain(Bitmap bmp) {
		double sum = 0;
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 1; x < bmp.getWidth(); x++) {
				int d = ((bmp.getPixel(x, y) >> 8) & 0xff) - ((bmp.getPixel(x - 1, y) >> 8) & 0xff);
				sum += d * d;
				n++;
			}
		}
		return sum / n;
	}

	/** How many pixels are within 24 of argb on every channel. */
	static int count(Bitmap bmp, int argb) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				int p = bmp.getPixel(x, y);
				if (Math.abs(((p >> 16) & 0xff) - ((argb >> 16) & 0xff)) < 24
						&& Math.abs(((p >> 8) & 0xff) - ((argb >> 8) & 0xff)) < 24
						&& Math.abs((p & 0xff) - (argb & 0xff)) < 24) {
					n++;
				}
			}
		}
		return n;
	}

	/** The screen as a PNG, to look at. */
	static File screenshot(PhotoEditorActivity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static Bitmap decode(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}
}
