package com.valrador.camera3d.movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The pan-and-zoom rules the movie renderer's frames rest on. */
@RunWith(RobolectricTestRunner.class)
public class MovieRulesTest {

	/** Each picture keeps one mode for maxNum frames; after the last picture all starts over. */
	@Test
	public void onePanOrZoomModePerPictureThenTheCameraResets() {
		StereoUVCamera camera = new StereoUVCamera();
		UVFrameAnimation animation = new UVFrameAnimation(camera);
		int frame = 0;
		frame = animation.runAnimation(frame, 2, 3);
		assertEquals(UVFrameAnimation.Mode.MANIFY, animation.getMotionMode());
		frame = animation.runAnimation(frame, 2, 3);
		assertEquals(0.99f * 0.99f, camera.getScale(), 1e-6);
		frame = animation.runAnimation(frame, 2, 3);
		assertEquals(UVFrameAnimation.Mode.MOVE_RIGHT, animation.getMotionMode());
		assertEquals(-0.005f, camera.getPos().x, 1e-6);
		while (frame < 6) {
			frame = animation.runAnimation(frame, 2, 3);
		}
		assertEquals(UVFrameAnimation.Mode.MOVE_LEFT, animation.getMotionMode());
		// Frame 6 of 2 x 3 starts the first picture's zoom again from a reset camera.
		frame = animation.runAnimation(frame, 2, 3);
		assertEquals(1, frame);
		assertEquals(UVFrameAnimation.Mode.MANIFY, animation.getMotionMode());
		assertEquals(0f, camera.getPos().x, 1e-6);
	}

	/** A 2:1 picture in a square eye is letterboxed: only its band of the screen is drawn. */
	@Test
	public void theDrawnRectIsWhatBothEyesSeeOfThePicture() {
		StereoUVCamera camera = new StereoUVCamera();
		camera.adjust(2000, 1000, 1000, 1000);
		RectZone screen = camera.getLRIntersectionInScreen();
		assertEquals(-1f, screen.min.x, 1e-6);
		assertEquals(-0.5f, screen.min.y, 1e-6);
		assertEquals(1f, screen.max.x, 1e-6);
		assertEquals(0.5f, screen.max.y, 1e-6);

		camera.initLRTextureId(7, 8);
		camera.flip();
		assertEquals(8, camera.getLTextureId());
		assertNull(IntersectRectCalculator.calculatorIntersectRect(new RectZone(0, 0, 1, 1),
				new RectZone(2, 2, 3, 3)));
	}
}
