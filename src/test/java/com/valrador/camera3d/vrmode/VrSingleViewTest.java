/*
 * Opens the single VR view from the 3D preview and checks that each eye shows its own half of a
 * stereo picture and that gyroscope readings pan both halves together. The preview is built from
 * ImageItems that hold plain absolute paths. The single view is then built by hand from the intent
 * the preview started.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;

import com.polites.android.GestureImageView;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrSingleViewTest {

    @Test
    public void the3DPreviewOpensTheSingleViewWithAHalfPerEyePannedByTheGyro() throws Exception {
        ShadowSensorManager sensors = sensor(Sensor.TYPE_GYROSCOPE);
        ArrayList<File> pictures = pictures(2);
        ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        for (File f : pictures) {
            list.add(new ImageItem(f.getAbsolutePath(), false));
        }
        Intent preview = new Intent(app(), StereoPreview2Activity.class).putExtra("imagelist", list).putExtra("position", 0);
        StereoPreview2Activity pre = Robolectric.buildActivity(StereoPreview2Activity.class, preview).setup().get();
        pre.findViewById(R.id.vr_show).performClick();
        Intent single = shadowOf(pre).getNextStartedActivity();
        // Position 0 selects the first, newest picture.
        assertEquals(pictures.get(0).getAbsolutePath(), single.getStringExtra("PIC_PATH"));

        VrImageViewActivity vr = Robolectric.buildActivity(VrImageViewActivity.class, single).setup().get();
        View leftEye = vr.findViewById(R.id.left_part), rightEye = vr.findViewById(R.id.right_part);
        // Both eye layouts reuse the id left_image, so each lookup is scoped to its own eye's
        // part.
        GestureImageView left = leftEye.findViewById(R.id.left_image), right = rightEye.findViewById(R.id.left_image);
        // The left eye is near red, the left view of picture 0, and the right eye is near the blue
        // right view, with room for JPEG colour shifts.
        assertTrue(near(centre(left), LEFT[0]));
        assertTrue(near(centre(right), android.graphics.Color.BLUE));

        // Turning the head (0.5 rad/s about the phone's x axis) slides both eyes' images together.
        float x = left.getImageX();
        // A rate of 0.5 rad/s about x, run through 300 ms of looper time, must move the left
        // image, while the right image stays at the same x within 0.01.
        send(sensors, Sensor.TYPE_GYROSCOPE, 0.5f, 0, 0);
        idle(300);
        assertTrue(left.getImageX() > x);
        assertEquals(left.getImageX(), right.getImageX(), 0.01f);
        screenshot(vr.getWindow().getDecorView(), "vr-single-view");
    }
}
