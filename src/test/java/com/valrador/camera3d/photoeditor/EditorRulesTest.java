/*
 * Covers the limits around the editor's jobs: how far undo reaches, the confirm on back after an
 * edit, restoring the edit after a cancelled compare press, scenes on side-by-side pictures, and
 * the fixed order of filter and effect tables. Most tests make edits through the frame helper,
 * whose frames change the corner pixel clearly, and then read the shown bitmap.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valrador.camera3d.filter.GPUImageFilterTools;
import com.valrador.camera3d.photoeditor.imageprocess.MakeSceneProcessor;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static com.valrador.camera3d.photoeditor.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the editor's jobs rest on: the undo limit, leaving unsaved, 3D scenes, the tool lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {

	/**
	 * Each call is one committed edit: tool 6, a frame from its list, then ok.
	 */
	private static void frame(PhotoEditorActivity editor, int frame) {
		tapBarItem(editor, R.id.id_selectionbar, 6);
		tapBarItem(editor, R.id.id_selectionbar, frame);
		tap(editor, R.id.ok);
	}

	@Test
	public void undoGoesBackAtMostFourSteps() throws Exception {
		PhotoEditorActivity editor = open(writePicture(Storage.S2D_DIRECTORY, "IMG_1.jpg", 120, 160));
		// Six edits: white, brown, black frames twice. The cache keeps the last five pictures.
		for (int i = 0; i < 6; i++) {
			// The edits are frames 0,1,2,0,1,2. With five pictures kept, the second edit's brown
			// frame is the oldest one undo can reach, four steps back, so the fifth previous
			// changes nothing.
			frame(editor, i % 3);
		}
		for (int i = 0; i < 5; i++) {
			tap(editor, R.id.previous);
		}
		int corner = shown(editor).getPixel(2, 2);
		assertEquals(120, (corner >> 16) & 0xff, 12); // the second edit's brown frame, not the photo
		assertEquals(30, corner & 0xff, 12);
	}

	@Test
	public void leavingWithAnUnsavedEditAsksFirst() throws Exception {
		PhotoEditorActivity editor = open(writePicture(Storage.S2D_DIRECTORY, "IMG_2.jpg", 120, 160));
		tap(editor, R.id.textview_back);
		assertTrue(editor.isFinishing()); // nothing edited: leaves at once
		// Writing the same name again recreates the same seeded picture for a fresh editor.
		editor = open(writePicture(Storage.S2D_DIRECTORY, "IMG_2.jpg", 120, 160));
		frame(editor, 0);
		tap(editor, R.id.textview_back);
		assertFalse(editor.isFinishing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.dialog_ok).performClick();
		// waitFor is used because finishing may only follow once posted work has run after the ok.
		waitFor(editor, editor::isFinishing);
	}

	/** Holding compare shows the photo; a press the system cancels brings the edit back too. */
	@Test
	public void aCancelledComparePressShowsTheEditAgain() throws Exception {
		PhotoEditorActivity editor = open(writePicture(Storage.S2D_DIRECTORY, "IMG_3.jpg", 120, 160));
		frame(editor, 0);
		Bitmap edited = shown(editor);
		View compare = editor.findViewById(R.id.textview_cmp);
		assertTrue(compare.isShown());
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(editor);
		// Holding compare must swap in a different bitmap object.
		assertNotSame(edited, shown(editor));
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// The 200 ms of looper time let any delayed work from the cancel run. assertSame then
		// requires the very same edited bitmap object, not a copy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idle(editor);
		assertSame(edited, shown(editor));
	}

	@Test
	public void aSceneOnA3DPictureIsLaidOverEachHalf() throws Exception {
		File jps = writePicture(Storage.S3D_DIRECTORY, "IMG_3.jps", 320, 120);
		// An unstarted plain Activity whose intent carries PIC_PATH is enough context for the
		// processor.
		Activity activity = Robolectric.buildActivity(Activity.class,
				new Intent().putExtra("PIC_PATH", jps.getPath())).get();
		Bitmap out = new MakeSceneProcessor(activity, decode(jps), 0).process();
		// 80 and 240 are the centre columns of the left and right 160-pixel views. Each must show
		// sky at row 1.
		for (int x : new int[] { 80, 240 }) {
			int top = out.getPixel(x, 1);
			assertTrue((top & 0xff) > ((top >> 16) & 0xff)); // sky over each eye's picture
		}
		assertEquals(decode(jps).getPixel(160, 60), out.getPixel(160, 60));
	}

	@Test
	public void filterTypesFollowTheFilterNames() {
		String[] names = Robolectric.setupActivity(Activity.class).getResources()
				.getStringArray(R.array.camera_filter_names);
		assertEquals(names.length, GPUImageFilterTools.getTypeList().size());
		// The type list is matched to the names array by index: NORMAL first, and GRAYSCALE
		// wherever "Grayscale" sits in the names.
		assertEquals(GPUImageFilterTools.FilterType.NORMAL, GPUImageFilterTools.getTypeList().get(0));
		assertEquals(GPUImageFilterTools.FilterType.GRAYSCALE,
				GPUImageFilterTools.getTypeList().get(java.util.Arrays.asList(names).indexOf("Grayscale")));
	}

	@Test
	public void effectZeroIsNoneAndVideoFramesLoopForTwoSeconds() {
		assertTrue(EffectHelper.isNoneEffect(new EffectHelper().getEffectByIndex(1, 0)));
		int[] frames = EffectHelper.getEffectFrameByIndex(true, 1, true);
		assertEquals(22, frames.length);
		// Frame 4 repeats frame 0, so the 22 frames are made by cycling a shorter run of
		// drawables.
		assertEquals(frames[0], frames[4]);
		assertEquals(R.drawable.effect_snow_land_01, frames[0]);
	}
}
