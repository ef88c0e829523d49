/*
 * Robolectric tests for four camera rules. Writing a picture with EXIF marks only the `.jps` copy
 * as 3D, and an orientation tag of 6 reads back as 90 degrees. A left and right shot of different
 * sizes are joined into one side-by-side picture. Tilting the phone more than 30 degrees after the
 * first shot shows a warning. A phone held upright is asked to turn sideways. Each test starts
 * from `CameraSteps.setUpDevice`, which resets static state shared across tests, such as the queue
 * of JPEGs the camera hands out.
 */
package com.valrador.camera3d.camera;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.valrador.camera3d.camera.exif.ExifInterface;
import com.valrador.camera3d.camera.ui.RotateMobileDialog;
import com.valrador.camera3d.camera.ui.RotateOverDialog;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.FileUtils;
import com.valrador.stereoImgLib.Handle3dHelper;
import com.valrador.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the 3D camera rests on: EXIF marks, composing, the tilt check and landscape only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land", shadows = CameraSteps.JpegCamera.class)
public class CameraRulesTest {

	@Before
	public void setUp() {
		// Clears `JpegCamera`'s static queue of shots, so a JPEG queued but not taken in one test
		// cannot be handed out in the next.
		CameraSteps.setUpDevice();
	}

	@Test
	public void exifMarksOnlyJpsPicturesAs3DAndKeepsTheOrientation() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		File dir = new File(Storage.S3D_DIRECTORY);
		dir.mkdirs();
		File jps = new File(dir, "a.jps");
		File jpg = new File(dir, "a.jpg");
		// Both files get the same bitmap and the same call, so the 3D mark asserted below can only
		// come from the path passed in.
		for (File f : new File[] { jps, jpg }) {
			FileOutputStream out = new FileOutputStream(f);
			BitmapUtil.compressImageAndWriteExif(bmp, out, f.getPath());
			out.close();
		}
		assertTrue(FileUtils.is3DImage(jps.getPath()));
		assertFalse(FileUtils.is3DImage(jpg.getPath()));
		// Reading the width back shows the pixels still decode after the EXIF data is written.
		assertEquals(40, BitmapFactory.decodeFile(jps.getPath()).getWidth());

		ExifInterface exif = new ExifInterface();
		// In the EXIF standard, orientation 6 means the picture must be turned 90 degrees
		// clockwise, so `getOrientation` should report 90.
		exif.setTag(exif.buildTag(ExifInterface.TAG_ORIENTATION, 6));
		File turned = new File(dir, "turned.jpg");
		FileOutputStream out = new FileOutputStream(turned);
		exif.writeExif(bmp, out);
		out.close();
		assertEquals(90, BitmapUtil.getOrientation(turned.getPath()));
	}

	@Test
	public void aRightShotOfAnotherSizeIsScaledToTheLeftOne() {
		Bitmap left = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Bitmap right = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		right.eraseColor(0xff00ff00);
		String path = Storage.generate3DPicpath("sizes");
		// The left shot is 100x50 and the right one 200x100. A result of 200x50 means each half is
		// 100x50, so the right shot was scaled down to the left shot's size.
		assertEquals(Handle3dHelper.SUCCESS, Handle3dHelper.create3DPicture(left, right, path));
		Bitmap pair = BitmapFactory.decodeFile(path);
		assertEquals(200, pair.getWidth());
		assertEquals(50, pair.getHeight());
		assertTrue(Storage.get3DPicThumbnailFile(path).exists());
	}

	@Test
	public void tiltingMoreThan30DegreesAfterTheFirstShotWarns() {
		// The accelerometer is added before the camera screen opens, so it is there by the time
		// the screen looks for sensors.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		CameraActivity camera = CameraSteps.openCameraFromHome();
		// A flat reading before the shot gives the level that later tilts are compared with.
		tilt(sensors, accelerometer, 0);
		// Queues an 80x60 grey JPEG, so the shutter's `takePicture` hands real bytes to the
		// picture callback.
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(0xff808080, 80, 60));
		CameraSteps.click(camera, R.id.shutter_button);

		tilt(sensors, accelerometer, 20);
		// Twenty degrees stays under the 30 degree limit, so no `RotateOverDialog` may appear yet.
		assertFalse(ShadowDialog.getLatestDialog() instanceof RotateOverDialog);
		tilt(sensors, accelerometer, 40);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof RotateOverDialog && warning.isShowing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void aPhoneHeldUprightIsAskedToTurnSideways() {
		CameraSteps.openCameraFromHome();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RotateMobileDialog && dialog.isShowing());
	}

	/** Gravity of a phone lying flat, tipped up by degrees about its x axis. */
	private static void tilt(SensorManager sensors, Sensor accelerometer, double degrees) {
		// Gravity turns from the z axis toward the y axis while its length stays 9.81. For 40
		// degrees that gives y of about 6.31 and z of about 7.51. `idle` then lets the main looper
		// show any dialog the reading triggers.
		double r = Math.toRadians(degrees);
		float[] g = { 0f, (float) (9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)) };
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, g).build());
		CameraSteps.idle();
	}
}
