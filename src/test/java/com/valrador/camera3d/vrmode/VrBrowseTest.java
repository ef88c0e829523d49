/*
 * Drives the local VR album end to end on a landscape screen. The album grid opens the browser, a
 * simulated head turn moves to the next picture, the menu deletes that picture, and the back key
 * hands the position and the deletion to the grid. Each activity is built by hand from the intent
 * the previous one started, and each result is fed back with receiveResult, because Robolectric
 * only records started activities and does not deliver their results.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cyveto.mojing.MojingSDK;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.vralbum.VRAlbumActivity;
import com.valrador.camera3d.vralbum.VRAlbumItemActivity;
import com.valrador.camera3d.vralbum.VRMenuActivity;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.List;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrBrowseTest {

    /** Colour of the left view (a quarter in) of the side-by-side picture the browser shows. */
    static int leftView(ImageView v) {
        // Anything but a BitmapDrawable reads as 0, including the empty view while the picture
        // still loads. near() rejects 0 because its alpha is 0, so waitFor keeps polling.
        if (!(v.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // A quarter of the width is the middle of the left half of a side-by-side image; for a
        // 640-pixel-wide picture that is x = 160.
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
    }

    @Test
    public void aHeadTurnGoesToTheNextPictureAndMenuDeletesIt() throws Exception {
        List<File> pictures = pictures(3);
        // With the guide preference off, the intent the grid starts can be built straight into the
        // browser.
        PreferencesUtils.putBoolean(app(), VrImageSelectionActivity.KEY_SHOW_VR_GUIDE, false);
        ShadowSensorManager sensors = sensor(Sensor.TYPE_ACCELEROMETER);
        // The head starts straight, so the yaw set below is the only turn the browser sees.
        MojingSDK.setHeadEulerAngles(0, 0, 0);

        Intent album = new Intent(app(), VRAlbumItemActivity.class).putExtra("albumType", VRAlbumActivity.ALBUM_LOCAL);
        VRAlbumItemActivity grid = Robolectric.buildActivity(VRAlbumItemActivity.class, album).setup().get();
        // The centre key opens the grid's focused picture, which the 1 / 3 assertion expects to be
        // the first, newest one.
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        ShadowActivity.IntentForResult browse = shadowOf(grid).getNextStartedActivityForResult();
        final VrImageSelectionActivity vr = Robolectric.buildActivity(VrImageSelectionActivity.class, browse.intent).setup().get();
        final ImageView image = vr.findViewById(R.id.vr_selection_image);
        // waitFor polls up to 400 times with 25 ms sleeps, about 10 s, while the image loads in
        // the background.
        waitFor(() -> near(leftView(image), LEFT[0]));
        assertEquals("1 / 3", text(vr, R.id.numLeft));

        // Level pose taken (phone in the glasses), then the head turns 20° to the right: the
        // right arrow counts down and the next picture opens.
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0);
        // Negative yaw is the turn to the right here; -20° is about -0.349 rad.
        MojingSDK.setHeadEulerAngles((float) Math.toRadians(-20), 0, 0);
        // After 200 ms the right arrow shows its countdown; 1200 ms more, 1.4 s in all, lets it
        // run out and open the next picture.
        idle(200);
        assertTrue(vr.findViewById(R.id.right_part).findViewById(R.id.arrow_round_layout_right).isShown());
        idle(1200);
        waitFor(() -> near(leftView(image), LEFT[1]));
        assertEquals("2 / 3", text(vr, R.id.numRight));
        screenshot(vr.getWindow().getDecorView(), "vr-browse");

        // MENU on a local picture offers Delete; OK deletes the picture on show.
        key(vr, KeyEvent.KEYCODE_MENU);
        ShadowActivity.IntentForResult menuStart = shadowOf(vr).getNextStartedActivityForResult();
        VRMenuActivity menu = Robolectric.buildActivity(VRMenuActivity.class, menuStart.intent).setup().get();
        assertEquals("Delete", text(menu, R.id.okLeft));
        key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        // The menu's own result code goes back to the browser, which then deletes the picture on
        // show, the second file.
        shadowOf(vr).receiveResult(menuStart.intent, shadowOf(menu).getResultCode(), null);
        assertFalse(pictures.get(1).exists());
        assertTrue(pictures.get(0).exists() && pictures.get(2).exists());
        // Two pictures are left and the browser shows the second of them.
        assertEquals("2 / 2", text(vr, R.id.numLeft));

        // Back hands the album the position and the deletion; it lists what is left.
        key(vr, KeyEvent.KEYCODE_BACK);
        // The browser's result code and intent carry the position and the deletion back to the
        // grid.
        shadowOf(grid).receiveResult(browse.intent, shadowOf(vr).getResultCode(), shadowOf(vr).getResultIntent());
        assertEquals("2 / 2", text(grid, R.id.numLeft));
    }
}
