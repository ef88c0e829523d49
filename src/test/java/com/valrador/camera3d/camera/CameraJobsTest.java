/*
 * Robolectric tests of the camera's jobs on a landscape 640x360 dp screen with native graphics.
 * CameraSteps provides the device setup, a camera shadow fed from a queue of JPEGs, and helpers to
 * open the camera from home, click and idle. Each test queues shots, presses the shutter, and
 * checks what lands in Storage and which dialog or activity follows. The cases cover the editor,
 * an effect video, a video with no viewer, a chosen pose, quick capture and cancel, and help after
 * a shot that cannot be decoded.
 */
package com.valrador.camera3d.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.valrador.camera3d.camera.pose.CameraPoseActivity;
import com.valrador.camera3d.camera.ui.MyCryDialog;
import com.valrador.camera3d.camera.ui.MySmileDialog;
import com.valrador.camera3d.camera.ui.RotateImageView;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.photoeditor.videoprocess.SurfaceEncoderShadow;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.settings.HelpActivity;
import com.valrador.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera's jobs, from the home's camera button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land", shadows = { CameraSteps.JpegCamera.class,
		SurfaceEncoderShadow.class, SurfaceEncoderShadow.SwapCounter.class })
public class CameraJobsTest {
	// Opaque ARGB colours, far apart in the red and blue channels, so assertColor can tell the two
	// halves of a pair apart.
	private static final int RED = 0xffd02020;
	private static final int BLUE = 0xff2040d0;

	@Before
	public void setUp() {
		CameraSteps.setUpDevice();
	}

	@Test
	public void twoShotsMakeASideBySide3DPictureThatOpensInTheEditor() {
		CameraActivity camera = CameraSteps.openCameraFromHome();
		// Each shutter press takes one queued JPEG; the pixel checks below show that the first
		// becomes the left half and the second the right.
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(RED, 160, 120));
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(BLUE, 160, 120));
		CameraSteps.click(camera, R.id.shutter_button);
		CameraSteps.click(camera, R.id.shutter_button);

		// Two 160x120 shots make one 320x120 .jps in S3D_DIRECTORY; the centres of the halves, x
		// 80 and x 240 at y 60, must be red and then blue.
		String path = camera.getPreviewThumbPath();
		assertTrue(path.startsWith(Storage.S3D_DIRECTORY) && path.endsWith(".jps"));
		Bitmap pair = BitmapFactory.decodeFile(path);
		assertEquals(320, pair.getWidth());
		assertEquals(120, pair.getHeight());
		assertColor(RED, pair.getPixel(80, 60));
		assertColor(BLUE, pair.getPixel(240, 60));
		// The thumbnail written for the pair must exist as well.
		assertTrue(new File(Storage.get3DPicThumbnailPath(path)).exists());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MySmileDialog && dialog.isShowing());
		// Confirming the success dialog opens the editor with this picture's path.
		dialog.findViewById(R.id.check).performClick();
		CameraSteps.idle();
		Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(path, editor.getStringExtra("PIC_PATH"));
	}

	@Test
	public void inEffectModeThePairIsComposedThenHandedToTheVideoEncoder() {
		// Clears the encoder shadow's counts left by earlier tests.
		SurfaceEncoderShadow.reset();
		CameraActivity camera = CameraSteps.openCameraFromHome();
		CameraSteps.click(camera, R.id.btn_effect);
		android.app.AlertDialog effects = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing item 1 of the effects list switches the camera to effect mode.
		effects.getListView().performItemClick(null, 1, 1);
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(RED, 80, 60));
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(BLUE, 80, 60));
		CameraSteps.click(camera, R.id.shutter_button);
		CameraSteps.click(camera, R.id.shutter_button);

		// The pair is composed into a .jps first, then the effect video is encoded from it.
		File jps = null, mp4 = null;
		// Keeps the newest .jps by lastModified, since earlier tests may have left others; the
		// .mp4 is any one found.
		for (File f : new File(Storage.S3D_DIRECTORY).listFiles()) {
			if (f.getName().endsWith(".jps") && (jps == null || f.lastModified() >= jps.lastModified())) jps = f;
			if (f.getName().endsWith(".mp4")) mp4 = f;
		}
		assertTrue(jps != null && mp4 != null && mp4.lastModified() >= jps.lastModified());
		// Two seconds of snow at 11 fps: one sample a frame under the encoder stand-in.
		assertEquals(22, SurfaceEncoderShadow.sampleCount(mp4.getPath()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MySmileDialog && dialog.isShowing());
		dialog.findViewById(R.id.check).performClick();
		CameraSteps.idle();
		// No 3D player is installed, so the video is offered to any video viewer.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals(mp4.getPath(), view.getData().getPath());
	}

	@Test
	public void checkingA3DVideoWithNoVideoViewerInstalledLeavesTheCameraOpen() {
		CameraActivity camera = CameraSteps.openCameraFromHome();
		// checkActivities(true) makes startActivity throw when no activity resolves an intent, so
		// the dialog's view intent has nowhere to go.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		S3dPhotoFragment fragment = (S3dPhotoFragment) camera.getFragmentManager()
				.findFragmentById(R.id.camera_fragment_container);
		// Called directly on the fragment with a path in S3D_DIRECTORY and true, without taking a
		// shot.
		fragment.showCompositionOkDialog(Storage.S3D_DIRECTORY + "/effect.mp4", true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.check).performClick();
		CameraSteps.idle();
		// The dialog closes and the camera stays open, so the failed start does not end the
		// activity.
		assertFalse(dialog.isShowing());
		assertFalse(camera.isFinishing());
	}

	@Test
	public void aPoseChosenInThePoseScreenShowsOverThePreview() throws Exception {
		CameraActivity camera = CameraSteps.openCameraFromHome();
		CameraSteps.click(camera, R.id.btn_pose);
		// The pose screen is started for a result, with isLand true on this landscape screen.
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(CameraPoseActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("isLand", false));

		CameraPoseActivity poses = Robolectric.buildActivity(CameraPoseActivity.class, pick).setup().get();
		GridView grid = (GridView) poses.findViewById(R.id.gv_pose_list);
		// The header row takes the first 5 positions; the second pose of the first group is 6.
		grid.performItemClick(null, 6, 6);
		assertTrue(poses.isFinishing());
		// Hands the pose screen's result back to the camera as if it had returned, then idles so
		// the pose is applied.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, shadowOf(poses).getResultIntent());
		CameraSteps.idle();

		FrameLayout poseLayer = (FrameLayout) camera.findViewById(R.id.camera_pose_container);
		RotateImageView pose = (RotateImageView) poseLayer.findViewById(R.id.imagePaster);
		assertNotNull(pose.getDrawable());
		// The camera reports post mode once a pose shows over the preview.
		assertTrue(camera.isInPostMode());
		CameraSteps.screenshot(camera, "camera-with-pose");
	}

	@Test
	public void quickCaptureShowsThePictureAndCancelThrowsItAway() {
		// Set before the camera is built, so quick capture is on from the start.
		com.valrador.camera3d.utils.PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(),
				PhotoBaseFragment.KEY_QUICK_CAPTURE, true);
		CameraActivity camera = CameraSteps.openCameraFromHome();
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(RED, 80, 60));
		CameraSteps.JpegCamera.shots.add(CameraSteps.jpeg(BLUE, 80, 60));
		CameraSteps.click(camera, R.id.shutter_button);
		CameraSteps.click(camera, R.id.shutter_button);

		// With quick capture, the camera starts QuickShowActivity for a result; its image_file
		// extra names the saved picture.
		ShadowActivity.IntentForResult show = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(QuickShowActivity.class.getName(), show.intent.getComponent().getClassName());
		File picture = new File(show.intent.getStringExtra("image_file"));
		assertTrue(picture.exists());
		QuickShowActivity quick = Robolectric.buildActivity(QuickShowActivity.class, show.intent).setup().get();
		quick.findViewById(R.id.cancel).performClick();
		// Passing cancel's result code and intent back must delete both the picture and its
		// thumbnail.
		shadowOf(camera).receiveResult(show.intent, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
		assertFalse(picture.exists());
		assertFalse(new File(Storage.get3DPicThumbnailPath(picture.getPath())).exists());
	}

	@Test
	public void anUnreadableShotOffersHelpAfterTheFailure() {
		CameraActivity camera = CameraSteps.openCameraFromHome();
		// No JPEG queued: the camera hands over no bytes, which do not decode.
		CameraSteps.click(camera, R.id.shutter_button);
		// The failure shows MyCryDialog; its help button leads to HelpActivity, which loads the
		// bundled camera_help.html asset.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyCryDialog && dialog.isShowing());
		dialog.findViewById(R.id.btn_help).performClick();
		CameraSteps.idle();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertEquals("file:///android_asset/camera_help.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.content)).getLastLoadedUrl());
	}

	// Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must
	// differ by at most 23 to allow for JPEG colour drift. For RED, the red byte 0xd0 is 208, so
	// any value from 185 to 231 passes.
	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
			assertTrue("colour " + Integer.toHexString(actual) + " not near " + Integer.toHexString(expected),
					Math.abs(e - a) < 24);
		}
	}
}
