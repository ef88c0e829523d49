/*
 * Robolectric tests with native graphics, so that Bitmaps hold real pixels, call the LibImgFun
 * skin functions on small pictures. They check the ARGB int arrays returned and the static
 * Info.errCode the call leaves.
 */
package com.valrador.stereoImgLib;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The editor's skin functions: whitening favours skin, smoothing keeps edges, bad input. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSkinFunctionsTest {

	private static final int SKIN = 0xffdcaa8c;
	private static final int GREY = 0xff808080;

	private static Bitmap picture(int[] px, int w) {
		// Height is px.length / w, so px must fill whole rows; {SKIN, GREY} with w 2 is one row.
		return Bitmap.createBitmap(px, w, px.length / w, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void whiteningLiftsSkinMoreThanTheRestAndZeroLeavesItAlone() {
		int[] out = LibImgFun.facewhitening(new Info(), picture(new int[] { SKIN, GREY }, 2), 1f);
		assertEquals(0, Info.errCode);
		// Gains are measured on the lowest byte, the blue channel.
		int skinGain = (out[0] & 0xff) - (SKIN & 0xff);
		int greyGain = (out[1] & 0xff) - (GREY & 0xff);
		assertTrue(greyGain > 10);
		assertTrue(skinGain > greyGain);
		assertArrayEquals(new int[] { SKIN, GREY },
				LibImgFun.facewhitening(new Info(), picture(new int[] { SKIN, GREY }, 2), 0f));
	}

	@Test
	public void smoothingFlattensGrainButKeepsAnEdge() {
		// Left half dark, right half skin, both grainy.
		int w = 60;
		int[] px = new int[w * 40];
		Random random = new Random(3);
		for (int i = 0; i < px.length; i++) {
			int base = i % w < w / 2 ? 60 : 170;
			int g = base + random.nextInt(31) - 15;
			// Noise runs from -15 to 15 around a green of 60 on the left and 170 on the right, and
			// seed 3 keeps it repeatable.
			px[i] = i % w < w / 2 ? 0xff000000 | g << 16 | g << 8 | g : 0xff000000 | 220 << 16 | g << 8 | (g - 30);
		}
		int[] out = LibImgFun.faceSkinSanding(new Info(), picture(px.clone(), w), 1f);
		assertTrue(grain(out, w, 45) < grain(px, w, 45) / 3);
		int row = 20 * w;
		// In row 20, columns 24 and 35 lie on either side of the edge at column 30, so an input
		// step of about 110 must stay above 80.
		int edge = ((out[row + 35] >> 8) & 0xff) - ((out[row + 24] >> 8) & 0xff);
		assertTrue(edge > 80);
	}

	@Test
	public void aMissingPictureIsAnError() {
		assertNull(LibImgFun.faceWhiteningAndSanding(new Info(), null, 1f, 1f));
		assertEquals(LibImgFun.ERR_BAD_INPUT, Info.errCode);
	}

	/** Mean squared step of green between neighbours in the column range [x0, w). */
	private static double grain(int[] px, int w, int x0) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < px.length; i++) {
			// Takes columns x0+1 to w-1, so px[i - 1] is in the same row; with w 60 and x0 45 that
			// is 14 steps a row, and n is 560 over 40 rows.
			if (i % w > x0) {
				int d = ((px[i] >> 8) & 0xff) - ((px[i - 1] >> 8) & 0xff);
				sum += d * d;
				n++;
			}
		}
		return sum / n;
	}
}
