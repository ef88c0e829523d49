package com.valrador.camera3d.manager.album;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.stubs.media.MediaStoreStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The albums' test pictures: DCIM/Camera holds a.jpg (red), b.jpg (green) and v.mp4 on
 * 2024-05-02 (UTC, a newest), DCIM/Screenshots holds c.jpg (blue) on 2024-05-01, and the 3D folder
 * x.jps (red | blue, newest) and y.jps (green | yellow). MediaStore is the stubs' stand-in.
 */
public class AlbumsFixture {
    public static final long DAY2 = 1714644000000L; // 2024-05-02 10:00 UTC
    public static final long DAY1 = DAY2 - 86400000L;
    public final Application app = RuntimeEnvironment.getApplication();
    public File camera, shots, a, b, v, c, x, y;

    public AlbumsFixture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BitmapUtil.selectViewMap.clear();
        BitmapUtil.selectTotal = 0;
        BitmapUtil.localItemList = null;
        // a time album left open by an earlier test keeps its selection (it clears it when it finishes)
        BitmapUtil.selectTimeAblumList.clear();
        BitmapUtil.timeImageItemSelectCount = 0;
        // Storage keeps the folders of the first test of the JVM; MediaStore scans this test's.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        camera = new File(dcim, "Camera");
        shots = new File(dcim, "Screenshots");
        File[] old = new File(Storage.S3D_DIRECTORY).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        a = picture(new File(camera, "a.jpg"), Color.RED, Color.RED, DAY2);
        b = picture(new File(camera, "b.jpg"), Color.GREEN, Color.GREEN, DAY2 - 3600000L);
        v = file(new File(camera, "v.mp4"), DAY2 - 7200000L);
        c = picture(new File(shots, "c.jpg"), Color.BLUE, Color.BLUE, DAY1);
        x = picture(new File(Storage.S3D_DIRECTORY, "x.jps"), Color.RED, Color.BLUE, DAY2);
        y = picture(new File(Storage.S3D_DIRECTORY, "y.jps"), Color.GREEN, Color.YELLOW, DAY1);
        MediaStoreStandIn.register(app);
    }

    /** A JPEG whose left half is left and right half is right. */
    public static File picture(File f, int left, int right, long time) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint p = new Paint();
        p.setColor(left);
        canvas.drawRect(0, 0, 80, 80, p);
        p.setColor(right);
        canvas.drawRect(80, 0, 160, 80, p);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        f.setLastModified(time);
        return f;
    }

    static File file(File f, long time) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        f.setLastModified(time);
        return f;
    }

    /** Rows of a MediaStore table whose _data is path. */
    public int rows(boolean video, File path) {
        android.database.Cursor cur = app.getContentResolver().query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] {path.getAbsolutePath()}, null);
        int n = cur.getCount();
        cur.close();
        return n;
    }

    /** Lets the main looper and the background tasks run until done is true (or 5 s pass). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Presses OK on the ConfirmDialog that is showing. */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.valrador.vrcamera.R.id.dialog_ok).performClick();
    }

    /** Centre colour of a view's drawable-backed bitmap, or 0. */
    public static int centre(Bitmap bmp) {
        return bmp == null ? 0 : bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
    }

    /** True when colour is near expected (JPEG shifts colours a little). */
    public static boolean near(int colour, int expected) {
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40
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
