/*
 * Robolectric tests that upload the two 3D pictures, `x.jps` and `y.jps`, from the 3D time album.
 * `setUp` writes the fixture files, then starts the test cloud servers and signs in, in that
 * order. `tearDown` stops the servers. `selectBothAndUpload` builds the album and time-album
 * screens only on its first call in a test and reuses the same time album afterwards. The outcome
 * is read from the `FailDialog` the upload shows and from `UpLoadFileTask`'s log lines, which
 * report a file that is already on the server.
 */
package com.valrador.camera3d.manager.album;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrador.camera3d.manager.thrift.CloudTestServers;
import com.valrador.camera3d.manager.thrift.UploadFailActivity;
import com.valrador.camera3d.manager.ui.FailDialog;
import com.valrador.stubs.cloud.CloudServer;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.valrador.camera3d.manager.thrift.CloudTestServers.userId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading the two 3D pictures from the 3D time album's bar to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudUploadTest {
    private AlbumsFixture f;
    /**
     * JUnit makes a new instance for each test, so `time` is null when a test starts and the first
     * upload builds the screens.
     */
    private ImageTimeAlbumActivity time;

    @Before
    public void setUp() throws Exception {
        f = new AlbumsFixture();
        CloudTestServers.start();
        CloudTestServers.signIn();
    }

    @After
    public void tearDown() {
        CloudTestServers.stop();
    }

    /** Album grid → 3D time album on the bar → select mode → a picture of each day → upload. */
    private void selectBothAndUpload() throws Exception {
        if (time == null) {
            // These extras open the album grid in its 2D and 3D mode, whose bar has the 3D time
            // album button, `time_3d_ll`.
            Intent i = new Intent().putExtra("ActivityInfo", "album").putExtra("ActivityAlbumType", "start_2d_3d_album");
            ImageAlbumActivity albums = Robolectric.buildActivity(ImageAlbumActivity.class, i).setup().get();
            albums.findViewById(R.id.time_3d_ll).performClick();
            time = Robolectric.buildActivity(ImageTimeAlbumActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        }
        final ListView days = (ListView) time.findViewById(R.id.lv_time_album);
        // Two day rows: `x` on `DAY2` and `y` on `DAY1`. Tapping the first cell of each row
        // selects both pictures.
        CloudTestServers.waitFor(() -> days.getChildCount() == 2);
        time.findViewById(R.id.tv_select).performClick();
        for (int d = 0; d < 2; d++) {
            ((GridView) days.getChildAt(d).findViewById(R.id.gv_image_album)).getChildAt(0).performClick();
        }
        // The upload button must be visible once pictures are selected before it is pressed.
        assertTrue(time.findViewById(R.id.upload).isShown());
        time.findViewById(R.id.upload).performClick();
    }

    /**
     * Polls until the newest dialog is a showing `FailDialog` whose text equals the given string
     * resource. Success is reported through the same dialog class.
     */
    private static Dialog waitForDialog(final int text) throws Exception {
        CloudTestServers.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof FailDialog && d.isShowing() && d.getContext().getString(text)
                    .equals(((TextView) d.findViewById(R.id.dialog_txt)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * `ShadowLog` keeps every line logged during the test, so this count adds up over all uploads
     * so far.
     */
    private static int alreadyThere() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpLoadFileTask")) {
            if (item.msg.endsWith("has exited already")) n++;
        }
        return n;
    }

    @Test
    public void twoPicturesGoUpByteForByteShowInTheGridAndASecondUploadIsAlreadyThere() throws Exception {
        selectBothAndUpload();
        waitForDialog(R.string.upload_success).findViewById(R.id.btn_ok).performClick();
        // The server holds each file byte for byte as it was on disk.
        assertArrayEquals(CloudTestServers.bytes(f.x), CloudServer.storedFile(userId, "x.jps"));
        assertArrayEquals(CloudTestServers.bytes(f.y), CloudServer.storedFile(userId, "y.jps"));
        assertEquals(0, alreadyThere());
        // the cloud grid, opened after this login, lists them
        CloudTestServers.openGrid(new Intent(), 2);

        selectBothAndUpload();
        waitForDialog(R.string.upload_success);
        // The second upload logs one "already there" line for each of the two pictures, and the
        // server still holds two files rather than four.
        assertEquals(2, alreadyThere());
        assertEquals(2, CloudServer.fileCount(userId));
    }

    @Test
    public void whenTheCloudFailsTheUploadListOpens() throws Exception {
        selectBothAndUpload();
        waitForDialog(R.string.upload_success).findViewById(R.id.btn_ok).performClick();
        // Stopping the server after one successful upload makes the second upload fail.
        CloudServer.stop();
        selectBothAndUpload();
        // `peekNextStartedActivity` does not take the intent off the queue, so
        // `getNextStartedActivity` below still returns it.
        CloudTestServers.waitFor(() -> shadowOf(time).peekNextStartedActivity() != null);
        Intent next = shadowOf(time).getNextStartedActivity();
        assertEquals(UploadFailActivity.class.getName(), next.getComponent().getClassName());
        UploadFailActivity failed = Robolectric.buildActivity(UploadFailActivity.class, next).setup().get();
        // Both pictures that failed are listed, and `cancel_tv` finishes the list screen.
        assertEquals(2, ((GridView) failed.findViewById(R.id.lv_image_upload_fail)).getAdapter().getCount());
        failed.findViewById(R.id.cancel_tv).performClick();
        assertTrue(failed.isFinishing());
    }
}
