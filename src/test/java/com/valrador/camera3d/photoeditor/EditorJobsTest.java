/*
 * Drives the photo editor under Robolectric with native graphics. Each test opens a noisy
 * skin-toned JPEG written by EditorSteps, taps bar items and ok, then compares pixel statistics of
 * the bitmap the editor shows against the bitmap it showed on opening: channel means, grain, and
 * counts of near-matching pixels. The fields editor and before are set first, by open2D or
 * directly, and seekTool reads both. Tools that finish later are awaited with waitFor, which keeps
 * running the main looper until the shown bitmap is a new object or the waiting dialog has closed.
 * The save tests list the target folder before tapping save and then pick out the file that was
 * added.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.stubs.media.MediaStoreStandIn;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.WaitingAnimationDialog;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.valrador.camera3d.photoeditor.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's jobs on a picture from the album: each tool changes the picture as its name says
 * and ok commits it; undo, save, and a .jps in 3D.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

	/**
	 * The editor of the current test. It must be set, by open2D or by the test itself, before
	 * seekTool or any check that reads it.
	 */
	private PhotoEditorActivity editor;
	/**
	 * The bitmap shown right after opening. The waitFor checks compare it by identity, so a
	 * preview only counts once the ImageView holds a different Bitmap object.
	 */
	private Bitmap before;

	/**
	 * Writes a 120x160 picture into the 2D folder. The noise comes from a seeded Random(7), so
	 * every test edits the same pixels.
	 */
	private void open2D() throws Exception {
		editor = open(writePicture(Storage.S2D_DIRECTORY, "IMG_20260101_120000.jpg", 120, 160));
		before = shown(editor);
	}

	/** Main bar tool, strength 100 on its seek bar, wait for the preview, ok. */
	private Bitmap seekTool(int tool) throws Exception {
		// Tapping a main-bar tool brings up its seek bar, whose listener is then called directly.
		tapBarItem(editor, R.id.id_selectionbar, tool);
		SeekBar seekBar = (SeekBar) editor.findViewById(R.id.id_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// These calls stand in for a finished drag: a change to 100 made by the user, then the end
		// of tracking.
		listener.onProgressChanged(seekBar, 100, true);
		listener.onStopTrackingTouch(seekBar);
		// This waits for a new bitmap object, not for changed pixels, so it still passes if the
		// tool swaps in a bitmap whose pixels are unchanged.
		waitFor(editor, () -> shown(editor) != before);
		tap(editor, R.id.ok);
		return shown(editor);
	}

	@Test
	public void beautyMakesTheSkinSmootherAndWhiter() throws Exception {
		open2D();
		screenshot(editor, "editor-main.png");
		// Tool 0 must raise mean green by more than 10 and at least halve the grain. Green starts
		// at 170 plus independent noise in -20..20 per pixel, so neighbours differ a lot before
		// smoothing.
		Bitmap after = seekTool(0);
		assertTrue(mean(after, 8) > mean(before, 8) + 10);
		assertTrue(grain(after) < grain(before) / 2);
	}

	@Test
	public void whiteningMakesThePictureWhiter() throws Exception {
		open2D();
		Bitmap after = seekTool(2);
		// Red starts near 220 (220+n, at most 240), so it has less room to rise than blue, which
		// starts near 140. That is why the red step is 5 and the blue step is 20.
		assertTrue(mean(after, 16) > mean(before, 16) + 5);
		assertTrue(mean(after, 0) > mean(before, 0) + 20);
	}

	@Test
	public void buffingMakesThePictureSmoother() throws Exception {
		open2D();
		Bitmap after = seekTool(3);
		// The grain falls while mean green stays within 3. This sets buffing apart from beauty,
		// which must also brighten.
		assertTrue(grain(after) < grain(before) / 2);
		assertEquals(mean(before, 8), mean(after, 8), 3);
	}

	@Test
	public void filterTurnsThePictureGrey() throws Exception {
		open2D();
		// The first tap opens the filter list in the same bar; the second picks item 1 of that
		// list.
		tapBarItem(editor, R.id.id_selectionbar, 1);
		tapBarItem(editor, R.id.id_selectionbar, 1); // Grayscale
		waitFor(editor, () -> shown(editor) != before);
		tap(editor, R.id.ok);
		int p = shown(editor).getPixel(60, 80);
		// For grey, red must match blue within 2. Before the filter, red (about 220) minus blue
		// (about 140) is about 80, so the second check shows the photo really had colour.
		assertEquals((p >> 16) & 0xff, p & 0xff, 2);
		assertTrue(((before.getPixel(60, 80) >> 16) & 0xff) - (before.getPixel(60, 80) & 0xff) > 40);
	}

	@Test
	public void pasterIsDrawnIn() throws Exception {
		open2D();
		// The top-left pixel of the paster drawable serves as its colour. count then accepts any
		// pixel within 24 of it on each channel.
		int colour = BitmapFactory.decodeResource(editor.getResources(), R.drawable.image_paster_merry1).getPixel(0, 0);
		tapBarItem(editor, R.id.id_selectionbar, 4);
		tapBarItem(editor, R.id.id_selectionbar, 0);
		screenshot(editor, "editor-paster.png");
		tap(editor, R.id.ok);
		// The photo only holds skin tones, so over 500 extra matching pixels shows the paster was
		// merged into the bitmap.
		assertTrue(count(shown(editor), colour) > count(before, colour) + 500);
	}

	@Test
	public void textTypedInTheDialogIsDrawnIn() throws Exception {
		open2D();
		// Tool 7 puts a text box (R.id.view inside R.id.tiv) over the picture.
		tapBarItem(editor, R.id.id_selectionbar, 7);
		View text = editor.findViewById(R.id.tiv).findViewById(R.id.view);
		float x = (text.getLeft() + text.getRight()) / 2f;
		float y = (text.getTop() + text.getBottom()) / 2f;
		// The down and up at the box's centre go to the tiv container, not the box itself. That
		// tap opens the input dialog.
		View finger = editor.findViewById(R.id.tiv);
		long now = SystemClock.uptimeMillis();
		finger.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		finger.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_edit)).setText("Hello");
		input.findViewById(R.id.input_ok).performClick();
		idle(editor);
		// The typed text must reach the text view before ok commits it.
		assertEquals("Hello", ((EditText) text).getText().toString());
		tap(editor, R.id.ok);
		// The skin-toned photo has few near-white pixels, so more than 30 new ones shows the text
		// was drawn into the picture.
		assertTrue(count(shown(editor), 0xffffffff) > count(before, 0xffffffff) + 30);
	}

	@Test
	public void sceneIsLaidOver() throws Exception {
		open2D();
		tapBarItem(editor, R.id.id_selectionbar, 5);
		tapBarItem(editor, R.id.id_selectionbar, 0); // beach: sky on top
		screenshot(editor, "editor-scene.png");
		tap(editor, R.id.ok);
		// Row 2 near the top must be bluer than it is red, which the skin photo never is. The
		// centre pixel must stay exactly as it was, so the scene only covers the edge.
		int top = shown(editor).getPixel(60, 2);
		assertTrue((top & 0xff) > ((top >> 16) & 0xff));
		assertEquals(before.getPixel(60, 80), shown(editor).getPixel(60, 80));
	}

	@Test
	public void frameIsDrawnAround() throws Exception {
		open2D();
		tapBarItem(editor, R.id.id_selectionbar, 6);
		tapBarItem(editor, R.id.id_selectionbar, 0); // white frame
		tap(editor, R.id.ok);
		// The corner must be exact white and the centre exactly unchanged, so the frame is drawn
		// only around the edge.
		assertEquals(0xffffffff, shown(editor).getPixel(2, 2));
		assertEquals(before.getPixel(60, 80), shown(editor).getPixel(60, 80));
	}

	@Test
	public void undoRestoresThePreviousPictureAndRedoTheEdit() throws Exception {
		open2D();
		// The whitening edit is committed first, so there is one step to undo and then redo. Mean
		// blue is checked within 2 each way.
		Bitmap whiter = seekTool(2);
		tap(editor, R.id.previous);
		assertEquals(mean(before, 0), mean(shown(editor), 0), 2);
		tap(editor, R.id.next);
		assertEquals(mean(whiter, 0), mean(shown(editor), 0), 2);
	}

	@Test
	public void fromTheAlbumPreviewEditAndSaveANewFileInThe2DFolder() throws Exception {
		// A picture of the camera folder, opened as the album does: grid, preview, editor button.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		File picture = writePicture(folder.getPath(), "IMG_20260101_120000.jpg", 120, 160);
		MediaStoreStandIn.register(RuntimeEnvironment.getApplication());
		// The album is given the folder's id, which is the string of the hashCode of its
		// lowercased absolute path, and the folder name.
		Intent grid = new Intent().putExtra("ActivityInfo", "album").putExtra("start_in_3d_album", false)
				.putExtra("album_id", String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()))
				.putExtra("albume_name", folder.getName());
		ImageItemActivity items = Robolectric.buildActivity(ImageItemActivity.class, grid).setup().get();
		// Runs the album's posted work so the grid has its children before one is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) items.findViewById(R.id.gv_image_album)).getChildAt(0).performClick();
		PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class,
				shadowOf(items).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		preview.findViewById(R.id.single_editor).performClick();
		Intent edit = shadowOf(preview).getNextStartedActivity();
		// The preview's editor button must pass on the exact path of the picked file.
		assertEquals(picture.getPath(), edit.getStringExtra("PIC_PATH"));
		editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
		idle(editor);

		tapBarItem(editor, R.id.id_selectionbar, 6);
		tapBarItem(editor, R.id.id_selectionbar, 0);
		tap(editor, R.id.ok);
		// The folder is created first because File.list returns null for a missing folder, and
		// Arrays.asList would then fail.
		new File(Storage.S2D_DIRECTORY).mkdirs();
		List<String> old = Arrays.asList(new File(Storage.S2D_DIRECTORY).list());
		tap(editor, R.id.textview_save);
		waitFor(editor, () -> !WaitingAnimationDialog.isShow());
		File saved = newFile(Storage.S2D_DIRECTORY, old);
		assertTrue(saved.getName().endsWith(".jpg"));
		// OR-ing with 0x0f0f0f lets each channel pass from 0xf0 to 0xff. For example 0xfff2f5f8
		// becomes 0xffffffff, which allows for JPEG loss on the white frame.
		assertEquals(0xffffffff, decode(saved).getPixel(2, 2) | 0x0f0f0f);
	}

	@Test
	@Config(qualifiers = "land")
	public void jpsOpensIn3DWithTheFilterBarAndSavesInThe3DFolder() throws Exception {
		// A 320x120 .jps is two 160x120 views side by side.
		editor = open(writePicture(Storage.S3D_DIRECTORY, "IMG_20260101_120000.jps", 320, 120));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
		assertTrue(editor.findViewById(R.id.photo_view) instanceof PhotoView);
		S3dScrollView bar = (S3dScrollView) editor.findViewById(R.id.id_selectionbar);
		// The vertical bar holds nothing at index 1: in 3D the only main tool is the filter.
		assertNull(bar.getItemByIndex(1));
		tapBarItem(editor, R.id.id_selectionbar, 0);
		tapBarItem(editor, R.id.id_selectionbar, 1); // Grayscale
		// This waits on the dialog, not on shown(), because shown() reads the portrait ImageView.
		waitFor(editor, () -> !WaitingAnimationDialog.isShow());
		screenshot(editor, "editor-3d-filter.png");
		tap(editor, R.id.ok);
		List<String> old = Arrays.asList(new File(Storage.S3D_DIRECTORY).list());
		tap(editor, R.id.textview_save);
		waitFor(editor, () -> !WaitingAnimationDialog.isShow());
		File saved = newFile(Storage.S3D_DIRECTORY, old);
		assertTrue(saved.getName().endsWith(".jps"));
		Bitmap out = decode(saved);
		// A width of 320 shows both views were saved. Pixel (240, 60) is the centre of the right
		// view, so grey there means the filter reached the second eye too.
		assertEquals(320, out.getWidth());
		int p = out.getPixel(240, 60);
		assertEquals((p >> 16) & 0xff, p & 0xff, 2);
	}

	/**
	 * Returns the first name not in the earlier listing, in whatever order list gives. If nothing
	 * was added, it fails the test with an AssertionError.
	 */
	private static File newFile(String folder, List<String> old) {
		for (String name : new File(folder).list()) {
			if (!old.contains(name)) {
				return new File(folder, name);
			}
		}
		throw new AssertionError("no new file in " + folder);
	}
}
