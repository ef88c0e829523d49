/*
 * Exercises the cloud grid against the servers CloudTestServers runs in this JVM, with two
 * pictures uploaded before each test: red first, then blue stamped one minute later. The grid must
 * list them newest first with matching thumbnails and record two rows through CloudDBOperator. A
 * cell opens a preview at that position, which can delete the picture on the server, and cells
 * selected in the grid are deleted on the server, from the grid and from the database. With no
 * network the grid lists only pictures whose thumbnails remain in the image loader's disk cache.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.MenuHandler;
import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.manager.thrift.CloudDBOperator;
import com.valrador.camera3d.manager.thrift.CloudTestServers;
import com.valrador.camera3d.saver.Storage;
import com.valrador.stubs.cloud.CloudServer;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.valrador.camera3d.manager.album.AlbumsFixture.centre;
import static com.valrador.camera3d.manager.album.AlbumsFixture.near;
import static com.valrador.camera3d.manager.thrift.CloudTestServers.openGrid;
import static com.valrador.camera3d.manager.thrift.CloudTestServers.shown;
import static com.valrador.camera3d.manager.thrift.CloudTestServers.userId;
import static com.valrador.camera3d.manager.thrift.CloudTestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The cloud grid over two pictures in the cloud stand-in: listing, preview, delete, offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudGridTest {
    private int red;
    private int blue;

    @Before
    public void setUp() throws Exception {
        CloudTestServers.start();
        CloudTestServers.signIn();
        // One shared time stamp; blue's upload time is 60000 ms later, so blue is the newer
        // picture and must come first.
        long t = 1714644000000L;
        // putInCloud returns the server's file id, kept so it can be compared with the grid's
        // mCloudImageId.
        red = CloudTestServers.putInCloud(AlbumsFixture.picture(new File(Storage.S3D_DIRECTORY, "r.jps"), Color.RED, Color.RED, t), t);
        blue = CloudTestServers.putInCloud(AlbumsFixture.picture(new File(Storage.S3D_DIRECTORY, "b.jps"), Color.BLUE, Color.BLUE, t), t + 60000);
    }

    @After
    public void tearDown() {
        CloudTestServers.stop();
    }

    private static ImageView cell(CloudImageItemActivity act, int i) {
        // Cell i is the grid's i-th attached child, and its picture is the iv_image_album view
        // inside it.
        return (ImageView) ((GridView) act.findViewById(R.id.gv_image_album)).getChildAt(i).findViewById(R.id.iv_image_album);
    }

    private static CloudImageItemActivity openGridWithThumbnails() throws Exception {
        final CloudImageItemActivity act = openGrid(new Intent(), 2);
        // Position 0 must show blue and position 1 red, matching newest-first order.
        waitFor(() -> near(centre(shown(cell(act, 0))), Color.BLUE) && near(centre(shown(cell(act, 1))), Color.RED));
        return act;
    }

    @Test
    public void theCloudGridFromHomeListsTheCloudNewestFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's cloud menu action must start the grid, which the test then builds from
        // that intent.
        main.handlerMenu(MenuHandler.ActionType.OPEN_CLOUD);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudImageItemActivity.class.getName(), next.getComponent().getClassName());
        final CloudImageItemActivity act = openGrid(next, 2);
        assertEquals(blue, CloudImageItemActivity.imageList.get(0).mCloudImageId);
        assertEquals(red, CloudImageItemActivity.imageList.get(1).mCloudImageId);
        waitFor(() -> near(centre(shown(cell(act, 0))), Color.BLUE) && near(centre(shown(cell(act, 1))), Color.RED));
        // Both listed pictures must have rows in CloudDBOperator; the instance is closed once
        // read.
        assertEquals(2, CloudDBOperator.getInstance(act).getAllItems().size());
        CloudDBOperator.getInstance(act).close();
        CloudTestServers.settle();
        AlbumsFixture.screenshot(act.getWindow().getDecorView(), "cloud-grid");
    }

    @Test
    public void aCellOpensThePreviewWhichShowsThePictureAndDeletesIt() throws Exception {
        CloudImageItemActivity act = openGridWithThumbnails();
        ((GridView) act.findViewById(R.id.gv_image_album)).getChildAt(1).findViewById(R.id.item_grid_layout).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CloudPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("curSelect", -1));
        final CloudPreviewActivity pre = Robolectric.buildActivity(CloudPreviewActivity.class, next).setup().get();
        final Gallery gallery = (Gallery) pre.findViewById(R.id.mGallery);
        // The Gallery's selected view must exist and show red, the picture at position 1.
        waitFor(() -> gallery.getSelectedView() != null
                && near(centre(shown((ImageView) gallery.getSelectedView().findViewById(R.id.pictureview))), Color.RED));
        assertEquals("2/2", ((TextView) pre.findViewById(R.id.selectPosition)).getText().toString());
        CloudTestServers.settle();
        AlbumsFixture.screenshot(pre.getWindow().getDecorView(), "cloud-preview");

        // Deleting from the preview removes r.jps on the server and shrinks the grid's static list
        // to one, while b.jps stays.
        pre.findViewById(R.id.delImg).performClick();
        waitFor(() -> CloudImageItemActivity.imageList.size() == 1);
        assertNull(CloudServer.storedFile(userId, "r.jps"));
        assertNotNull(CloudServer.storedFile(userId, "b.jps"));
    }

    @Test
    public void selectedCellsAreDeletedInTheCloudAndFromTheGrid() throws Exception {
        CloudImageItemActivity act = openGridWithThumbnails();
        final GridView grid = (GridView) act.findViewById(R.id.gv_image_album);
        // tv_delete_count switches the grid to selection; the first cell, blue, is then selected
        // and deleted.
        act.findViewById(R.id.tv_delete_count).performClick();
        grid.getChildAt(0).findViewById(R.id.item_grid_layout).performClick();
        act.findViewById(R.id.delImg).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertNull(CloudServer.storedFile(userId, "b.jps"));
        assertNotNull(CloudServer.storedFile(userId, "r.jps"));
        // The only row left in the database is the red picture.
        assertEquals(red, CloudDBOperator.getInstance(act).getAllItems().get(0).mCloudImageId);
        CloudDBOperator.getInstance(act).close();
    }

    @Test
    public void offlineTheGridShowsWhatItHasCached() throws Exception {
        // The first opening fills the disk cache with both thumbnails; the activity is finished
        // before the app goes offline.
        openGridWithThumbnails().finish();
        // only pictures whose thumbnail is still cached are listed
        ImageLoader.getInstance().getDiskCache().remove(CloudImageItemActivity.imageList.get(1).mThumbnailPath);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network together with a stopped cloud server puts the app offline; the
        // grid must then list one picture, blue.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloudServer.stop();
        CloudImageItemActivity act = openGrid(new Intent(), 1);
        assertEquals(blue, CloudImageItemActivity.imageList.get(0).mCloudImageId);
        waitFor(() -> near(centre(shown(cell(act, 0))), Color.BLUE));
    }
}
