/*
 * Checks two editor widgets on a bare activity. The scrolling item bar selects one item and
 * reports taps to its listener but not focus set from code. The frame animation container loops
 * its frames at a fixed interval on the view it was last got for, and stops on request.
 */
package com.valrador.camera3d.widget;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;

import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's bars and frame animation. */
@RunWith(RobolectricTestRunner.class)
public class EditorWidgetsTest {

	@Test
	public void aBarSelectsOneItemAndReportsOnlyTaps() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		S3dHorizontalScrollView bar = new S3dHorizontalScrollView(activity);
		final List<Integer> taps = new ArrayList<Integer>();
		// The listener itself marks the tapped view selected and records its position.
		bar.setOnItemClickListener((view, position) -> {
			view.setSelected(true);
			taps.add(position);
		});
		bar.initDatas(new S3dScrollViewAdapter(activity, new ArrayList<S3dScrollViewAdapter.ItemData>(Arrays.asList(
				new S3dScrollViewAdapter.ItemData(R.drawable.ic_beauty, "a"),
				new S3dScrollViewAdapter.ItemData(R.drawable.ic_paster, "b"),
				new S3dScrollViewAdapter.ItemData(R.drawable.ic_scene, "c"))), true, R.layout.editor_filter_item));
		// Focusing item 2 from code must not reach the listener; only the tap below does.
		bar.setFocusItem(2);
		bar.getItemByIndex(1).performClick();
		assertEquals(Arrays.asList(1), taps);
		// Tapping item 1 leaves it the only selected item and clears item 2.
		assertTrue(bar.getItemByIndex(1).isSelected());
		assertFalse(bar.getItemByIndex(2).isSelected());
		bar.reset();
		assertFalse(bar.getItemByIndex(1).isSelected());
	}

	@Test
	public void framesLoopOnTheLatestViewUntilStopped() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ImageView first = new ImageView(activity);
		ImageView second = new ImageView(activity);
		// Frames added through the first view's container are played on the second view, so
		// getInstance carries the container and its frames over between views.
		FasterAnimationsContainer.getInstance(first).addAllFrames(new int[] { R.drawable.ic_beauty, R.drawable.ic_paster }, 100);
		FasterAnimationsContainer container = FasterAnimationsContainer.getInstance(second);
		final List<Integer> shown = new ArrayList<Integer>();
		container.setOnAnimationFrameChangedListener(shown::add);
		container.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// At 100 ms a frame, 250 ms covers frames at 0, 100 and 200 ms: indexes 0, 1, then 0 again
		// as the two frames loop, which leaves ic_beauty on show.
		assertEquals(Arrays.asList(0, 1, 0), shown);
		assertEquals(R.drawable.ic_beauty, shadowOf(second.getDrawable()).getCreatedFromResId());
		container.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// No frames arrive after stop, even over 500 ms.
		assertEquals(3, shown.size());
		// Clearing the frames and the listener keeps this shared container's state out of later
		// uses.
		container.removeAllFrames();
		container.setOnAnimationFrameChangedListener(null);
	}
}
