package com.valrador.camera3d.vralbum;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test support for the VR screens: local 3D pictures, keys, waiting and screenshots. */
public class VrFixture {
    /** Left views of the pictures, newest first; every right view is blue. */
    public static final int[] LEFT = {Color.RED, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN,
            Color.WHITE, Color.GRAY, Color.BLACK};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** n 3D pictures made by the app's stereo saver, newest first; new names each call (the image loader's cache outlives a test). */
    public static ArrayList<File> pictures(int n) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Storage.renameDirectory(app());
        for (File old : new File(Storage.S3D_DIRECTORY).listFiles()) {
            old.delete();
        }
        String run = Long.toString(System.nanoTime(), 36);
        ArrayList<File> files = new ArrayList<File>();
        for (int i = 0; i < n; i++) {
            String path = Storage.generate3DPicpath(run + "_" + i);
            BitmapUtil.saveLeftAndRightBitmap2StereoImageFile(path, solid(LEFT[i]), solid(Color.BLUE), false);
            File f = new File(path);
            f.setLastModified(1700000000000L - i * 60000L);
            files.add(f);
        }
        return files;
    }

    /** The pictures as the VR album hands them on: file:// paths. */
    public static ArrayList<ImageItem> items(ArrayList<File> files) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        for (File f : files) {
            ImageItem item = new ImageItem();
            item.mImagePath = "file://" + f.getAbsolutePath();
            items.add(item);
        }
        return items;
    }

    static Bitmap solid(int colour) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /** A sensor of this type on the phone; the manager's shadow sends its readings. */
    public static ShadowSensorManager sensor(int type) {
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(type));
        return sensors;
    }

    public static void send(ShadowSensorManager sensors, int type, float x, float y, float z) {
        Sensor s = ((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(new float[] {x, y, z}).setTimestamp(1L).build());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Presses and releases a key (or gamepad button) on the activity. */
    public static void key(Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and lets background loads work) until done, or fails after 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Centre colour of the bitmap an ImageView shows, or 0 without one. */
    public static int centre(ImageView v) {
        Drawable d = v.getDrawable();
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return 0;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** True when colour is near expected (JPEG shifts colours a little). */
    public static boolean near(int colour, int expected) {
        return Color.alpha(colour) > 0 && Math.abs(Color.red(colour) - Color.red(expected)) < 40
                && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    public static void screenshot(View v, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
