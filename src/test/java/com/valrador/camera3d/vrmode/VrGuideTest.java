/*
 * Follows a picture from the 3D grid, opened with the extras the VR scene uses, through the guide
 * screen to the browser, on a portrait screen. The guide first shows its portrait page, whose help
 * button opens a bundled HTML page. Once the accelerometer reports landscape and level, the guide
 * counts down from 3 and starts the browser at the chosen picture with the whole list.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.hardware.Sensor;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VrGuideTest {

    @Test
    public void aPictureChosenForVrGoesThroughTheGuideToTheBrowser() throws Exception {
        ShadowSensorManager sensors = sensor(Sensor.TYPE_ACCELEROMETER);
        ArrayList<File> pictures = pictures(2);
        // MainActivity's VR scene opens the 3D grid this way.
        Intent pick = new Intent(app(), ImageItemActivity.class).putExtra("ActivityInfo", "vr_activity")
                .putExtra("start_in_3d_album", true);
        ImageItemActivity grid = Robolectric.buildActivity(ImageItemActivity.class, pick).setup().get();
        final GridView cells = grid.findViewById(R.id.gv_image_album);
        // The grid fills asynchronously, so the test waits for both cells before clicking one.
        waitFor(() -> cells.getChildCount() == 2);
        // Index 1, the older of the two pictures, is the one the browser must later open at.
        cells.getChildAt(1).performClick();
        Intent guideStart = shadowOf(grid).getNextStartedActivity();
        assertEquals(VrGuideActivity.class.getName(), guideStart.getComponent().getClassName());

        // Held upright in portrait: the portrait page, whose help button opens the help page.
        VrGuideActivity guide = Robolectric.buildActivity(VrGuideActivity.class, guideStart).setup().get();
        idle(200);
        guide.findViewById(R.id.vr_button_help).performClick();
        Intent help = shadowOf(guide).getNextStartedActivity();
        WebView page = Robolectric.buildActivity(VrGuideHelpActivity.class, help).setup().get().findViewById(R.id.content);
        assertEquals("file:///android_asset/vr_help.html", shadowOf(page).getLastLoadedUrl());

        // Turned to landscape and level, as in the glasses: 3-2-1, then the browser at that picture.
        send(sensors, Sensor.TYPE_ACCELEROMETER, 9.8f, 0, 0.3f);
        // The reading puts gravity along x with a small z part: atan(0.3 / 9.8) is about 1.8°,
        // near enough to level for the countdown to start.
        idle(100);
        TextView time = guide.findViewById(R.id.left_part).findViewById(R.id.text_time);
        assertEquals("3", time.getText().toString());
        // The count shows 3 at 100 ms and 2 at 1100 ms; the further 2000 ms, 3.1 s in all, lets it
        // run out and start the browser.
        idle(1000);
        assertEquals("2", time.getText().toString());
        idle(2000);
        Intent browse = shadowOf(guide).getNextStartedActivity();
        assertEquals(VrImageSelectionActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, browse.getIntExtra("IMG_INDEX", -1));
        ArrayList<ImageItem> list = (ArrayList<ImageItem>) browse.getSerializableExtra("IMG_LIST");
        assertEquals(pictures.get(1).getAbsolutePath(), list.get(1).mImagePath);
    }
}
