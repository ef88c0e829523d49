/*
 * Checks the browser's rules one case at a time: a head turn steps once and re-arms only near
 * straight ahead, gamepad keys step, open and leave, the menu deletes or saves, and the guide
 * counts down only while landscape and level. The browser helper builds the browser directly from
 * an item list, skipping the album and guide. Menu screens are never built; the test feeds back
 * the result code the menu would return, 2 where it expects a deletion and 1 where it expects a
 * save. Every test empties the 3D folder through pictures, even with a count of 0.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.View;

import com.cyveto.mojing.MojingSDK;
import com.valrador.camera3d.banner.BannerServer;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.vralbum.VRAlbumActivity;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrRulesTest {
    /**
     * Accelerometer shadow registered by browser; JUnit makes a new instance for each test, so the
     * field never carries over between tests.
     */
    private ShadowSensorManager sensors;

    @After
    public void stopServer() {
        // Stops the local banner server after every test, including those that never started it.
        BannerServer.stop();
    }

    /** The browser on items at index 0, guide seen, level pose taken with the head straight. */
    VrImageSelectionActivity browser(ArrayList<ImageItem> items, int albumType) {
        PreferencesUtils.putBoolean(app(), VrImageSelectionActivity.KEY_SHOW_VR_GUIDE, false);
        sensors = sensor(Sensor.TYPE_ACCELEROMETER);
        MojingSDK.setHeadEulerAngles(0, 0, 0);
        Intent i = new Intent(app(), VrImageSelectionActivity.class).putExtra("IMG_LIST", items)
                .putExtra("albumType", albumType);
        VrImageSelectionActivity vr = Robolectric.buildActivity(VrImageSelectionActivity.class, i).setup().get();
        // The level reading is sent once the browser is built and set up, with the head straight,
        // so later yaw changes are measured from this pose.
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0);
        return vr;
    }

    /**
     * Sets the head's yaw, converted from degrees to radians, then runs the main looper for ms so
     * the browser can react.
     */
    static void turn(float yawDegrees, long ms) {
        MojingSDK.setHeadEulerAngles((float) Math.toRadians(yawDegrees), 0, 0);
        idle(ms);
    }

    @Test
    public void aHeadTurnStepsOnceUntilTheHeadComesBack() throws Exception {
        VrImageSelectionActivity vr = browser(items(pictures(3)), VRAlbumActivity.ALBUM_LOCAL);
        // Towards the previous picture at the first one: a hint, no step.
        turn(20, 300);
        // +20° turns towards the previous picture; at index 0 that only shows the hint.
        View hint = vr.findViewById(R.id.left_part).findViewById(R.id.text_toast);
        assertTrue(hint.isShown());
        assertEquals("This is the first picture", text(vr, R.id.text_toast));
        // The head comes back straight before turning the other way, which re-arms stepping.
        turn(0, 300);
        turn(-20, 1500);
        assertEquals("2 / 3", text(vr, R.id.numLeft));
        // Held turned: no further step; back within 7° re-arms it.
        idle(1500);
        // 1500 ms more held at -20° must not step again.
        assertEquals("2 / 3", text(vr, R.id.numLeft));
        // -3° lies inside the 7° band, so it re-arms the next step.
        turn(-3, 300);
        turn(-20, 1500);
        assertEquals("3 / 3", text(vr, R.id.numLeft));
    }

    @Test
    public void aGamepadStepsOpensAndLeaves() throws Exception {
        ArrayList<File> pictures = pictures(3);
        VrImageSelectionActivity vr = browser(items(pictures), VRAlbumActivity.ALBUM_LOCAL);
        key(vr, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("2 / 3", text(vr, R.id.numRight));
        key(vr, KeyEvent.KEYCODE_BUTTON_A);
        Intent single = shadowOf(vr).getNextStartedActivity();
        assertEquals(VrImageViewActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("file://" + pictures.get(1).getAbsolutePath(), single.getStringExtra("PIC_PATH"));
        // Button B finishes the browser with result code 2 and currentIndex 1 for the album.
        key(vr, KeyEvent.KEYCODE_BUTTON_B);
        assertTrue(vr.isFinishing());
        assertEquals(2, shadowOf(vr).getResultCode());
        assertEquals(1, shadowOf(vr).getResultIntent().getIntExtra("currentIndex", -1));
    }

    @Test
    public void deletingTheOnlyPictureLeavesTheBrowser() throws Exception {
        ArrayList<File> pictures = pictures(1);
        VrImageSelectionActivity vr = browser(items(pictures), VRAlbumActivity.ALBUM_LOCAL);
        key(vr, KeyEvent.KEYCODE_MENU);
        // Result 2 deletes the only picture, so the browser finishes and reports isDel true with
        // index 0.
        shadowOf(vr).receiveResult(shadowOf(vr).getNextStartedActivityForResult().intent, 2, null);
        assertFalse(pictures.get(0).exists());
        assertTrue(vr.isFinishing());
        assertTrue(shadowOf(vr).getResultIntent().getBooleanExtra("isDel", false));
        assertEquals(0, shadowOf(vr).getResultIntent().getIntExtra("currentIndex", -1));
    }

    @Test
    public void menuSavesARemotePictureAmongTheLocalOnes() throws Exception {
        // pictures(0) makes no pictures, but it mounts storage and empties the 3D folder, so the
        // saved file checked below can only come from this test.
        pictures(0);
        ImageItem remote = new ImageItem();
        // start returns the server's base address; the picture's name, 3, is the name the saved
        // file is expected under.
        remote.mImagePath = BannerServer.start() + "/files/albums/recommend/3.jpg";
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(remote);
        VrImageSelectionActivity vr = browser(items, VRAlbumActivity.ALBUM_RECOMMEND);
        key(vr, KeyEvent.KEYCODE_MENU);
        Intent menu = shadowOf(vr).getNextStartedActivityForResult().intent;
        // A picture from the recommend album opens the menu with operateType 1, and result 1 then
        // saves it.
        assertEquals(1, menu.getIntExtra("operateType", 0));
        shadowOf(vr).receiveResult(menu, 1, null);
        assertTrue(new File(Storage.generate3DPicpath("3")).length() > 0);
    }

    @Test
    public void savingAPictureThatCannotBeDecodedKeepsTheBrowser() throws Exception {
        pictures(0);
        // A plain-text file with a .jpg name, so decoding it fails.
        File broken = new File(app().getCacheDir(), "broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a picture".getBytes());
        out.close();
        ImageItem item = new ImageItem();
        item.mImagePath = "file://" + broken.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        VrImageSelectionActivity vr = browser(items, VRAlbumActivity.ALBUM_LOCAL);
        key(vr, KeyEvent.KEYCODE_MENU);
        shadowOf(vr).receiveResult(shadowOf(vr).getNextStartedActivityForResult().intent, 1, null);
        // No file is written under the broken picture's name, and the browser stays open.
        assertFalse(new File(Storage.generate3DPicpath("broken")).exists());
        assertFalse(vr.isFinishing());
    }

    @Test
    public void theGuideCountsDownOnlyInItsLandscapeHeldLevel() throws Exception {
        ShadowSensorManager sensors = sensor(Sensor.TYPE_ACCELEROMETER);
        VrGuideActivity guide = Robolectric.buildActivity(VrGuideActivity.class,
                new Intent().putExtra("imagelist", items(pictures(1)))).setup().get();
        // The other landscape (90°) keeps the portrait page.
        send(sensors, Sensor.TYPE_ACCELEROMETER, -9.8f, 0, 0);
        // Gravity along -x is the other landscape, which keeps the portrait page and its help
        // button.
        idle(200);
        assertTrue(guide.findViewById(R.id.vr_button_help).isShown());
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0.3f);
        idle(500);
        View time = guide.findViewById(R.id.left_part).findViewById(R.id.text_time);
        assertTrue(time.isShown());
        // Tilted 30° off level: the countdown stops and nothing opens.
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 5.7f);
        // atan(5.7 / 9.8) is about 30°, too far off level, so the countdown hides and no browser
        // has started 3 s later.
        idle(3000);
        assertFalse(time.isShown());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void exitDuringTheGuidesCountdownOpensNothing() throws Exception {
        ShadowSensorManager sensors = sensor(Sensor.TYPE_ACCELEROMETER);
        VrGuideActivity guide = Robolectric.buildActivity(VrGuideActivity.class,
                new Intent().putExtra("imagelist", items(pictures(1)))).setup().get();
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0.3f);
        idle(500);
        // Exit is pressed 500 ms into the 3 s count; waiting past where the count would end shows
        // that no start is left pending.
        guide.findViewById(R.id.left_part).findViewById(R.id.exit_button).performClick();
        idle(3000);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
