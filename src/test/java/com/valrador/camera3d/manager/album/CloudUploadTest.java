package com.valrador.camera3d.manager.album;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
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

/** Uploading the 3D folder's two pictures from the album bar to the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudUploadTest {
    private AlbumsFixture f;
    private ImageItemActivity items;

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

    /** Album grid → 3D folder → select mode → both cells → upload on the bar. */
    private void selectBothAndUpload() throws Exception {
        if (items == null) {
            Intent i = new Intent().putExtra("ActivityInfo", "album").putExtra("ActivityAlbumType", "start_2d_3d_album");
            ImageAlbumActivity albums = Robolectric.buildActivity(ImageAlbumActivity.class, i).setup().get();
            final GridView folders = (GridView) albums.findViewById(R.id.lv_image_album);
            CloudTestServers.waitFor(() -> folders.getChildCount() > 0);
            folders.performItemClick(folders.getChildAt(0), 0, 0);
            items = Robolectric.buildActivity(ImageItemActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
        }
        final GridView cells = (GridView) items.findViewById(R.id.gv_image_album);
        CloudTestServers.waitFor(() -> cells.getChildCount() == 2);
        items.findViewById(R.id.delete_area).performClick();
        cells.getChildAt(0).findViewById(R.id.item_grid_layout).performClick();
        cells.getChildAt(1).findViewById(R.id.item_grid_layout).performClick();
        items.findViewById(R.id.upload).performClick();
    }

    private static Dialog waitForDialog(final int text) throws Exception {
        CloudTestServers.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof FailDialog && d.isShowing() && d.getContext().getString(text)
                    .equals(((TextView) d.findViewById(R.id.dialog_txt)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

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
        assertArrayEquals(CloudTestServers.bytes(f.x), CloudServer.storedFile(userId, "x.jps"));
        assertArrayEquals(CloudTestServers.bytes(f.y), CloudServer.storedFile(userId, "y.jps"));
        assertEquals(0, alreadyThere());
        // the cloud grid, opened after this login, lists them
        CloudTestServers.openGrid(new Intent(), 2);

        selectBothAndUpload();
        waitForDialog(R.string.upload_success);
        assertEquals(2, alreadyThere());
        assertEquals(2, CloudServer.fileCount(userId));
    }

    @Test
    public void whenTheCloudFailsTheUploadListOpens() throws Exception {
        selectBothAndUpload();
        waitForDialog(R.string.upload_success).findViewById(R.id.btn_ok).performClick();
        CloudServer.stop();
        selectBothAndUpload();
        CloudTestServers.waitFor(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent next = shadowOf(items).getNextStartedActivity();
        assertEquals(UploadFailActivity.class.getName(), next.getComponent().getClassName());
        UploadFailActivity failed = Robolectric.buildActivity(UploadFailActivity.class, next).setup().get();
        assertEquals(2, ((GridView) failed.findViewById(R.id.lv_image_upload_fail)).getAdapter().getCount());
        failed.findViewById(R.id.cancel_tv).performClick();
        assertTrue(failed.isFinishing());
    }
}
