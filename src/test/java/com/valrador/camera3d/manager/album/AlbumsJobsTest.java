/*
 * Robolectric tests that drive the album screens. They cover the folder grid with its counts,
 * opening a folder, the time album grouped by day, a picture added during selection, and deleting
 * an album. Each test first builds an `AlbumsFixture`, which resets `BitmapUtil`'s static
 * selection state and writes the test files, and only then opens the albums. Loading therefore
 * sees this test's files. Later screens are started from the intents the earlier ones queued.
 */
package com.valrador.camera3d.manager.album;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.MenuHandler;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album grid, opening a folder, the time album and deleting an album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumsJobsTest {

    /** The home's album button (MainActivity, OPEN_ALUBM). */
    static ImageAlbumActivity openAlbums() throws Exception {
        // Opens the album screen the way the home screen does: the menu action queues an intent,
        // and that intent builds `ImageAlbumActivity`.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.handlerMenu(MenuHandler.ActionType.OPEN_ALUBM);
        Intent intent = shadowOf(home).getNextStartedActivity();
        final ImageAlbumActivity act = Robolectric.buildActivity(ImageAlbumActivity.class, intent).setup().get();
        final GridView grid = (GridView) act.findViewById(R.id.lv_image_album);
        // The grid fills in the background. The wait ends once row 0, the 3D folder, shows a
        // stereo count of 2, which are the fixture's `x.jps` and `y.jps`. Without it, the
        // assertions would run against an empty grid.
        AlbumsFixture.waitFor(() -> grid.getChildCount() > 0
                && "2".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_image_stereo_count)).getText().toString()));
        return act;
    }

    /**
     * Reads a laid-out child view, so `i` must be a row the grid has already drawn.
     */
    static String row(GridView grid, int i, int id) {
        return ((TextView) grid.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void theAlbumGridListsTheFoldersWithTheirCounts() throws Exception {
        new AlbumsFixture();
        ImageAlbumActivity act = openAlbums();
        GridView grid = (GridView) act.findViewById(R.id.lv_image_album);
        // Three rows: the 3D folder, Camera and Screenshots.
        assertEquals(3, grid.getAdapter().getCount());
        // row 0 is the 3D folder; the others newest first, pictures and the video counted together
        assertEquals("Camera", row(grid, 1, R.id.tv_bucket_name));
        // Camera counts `a.jpg`, `b.jpg` and `v.mp4`, which makes 3.
        assertEquals("3", row(grid, 1, R.id.tv_image_count));
        assertEquals("Screenshots", row(grid, 2, R.id.tv_bucket_name));
        assertEquals("1", row(grid, 2, R.id.tv_image_count));
        // Letting the looper settle first gives pending work time to draw before the screenshot is
        // written to `target/screens`.
        AlbumsFixture.settle();
        AlbumsFixture.screenshot(act.getWindow().getDecorView(), "albums-grid");
    }

    @Test
    public void aTapOnAFolderOpensItsGrid() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageAlbumActivity act = openAlbums();
        GridView grid = (GridView) act.findViewById(R.id.lv_image_album);
        // Position 1 is Camera, because row 0 is always the 3D folder.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageItemActivity.class.getName(), next.getComponent().getClassName());
        ImageItemActivity items = Robolectric.buildActivity(ImageItemActivity.class, next).setup().get();
        GridView cells = (GridView) items.findViewById(R.id.gv_image_album);
        // All three Camera files show, including the video.
        assertEquals(3, cells.getAdapter().getCount());
        assertEquals("Camera", ((TextView) items.findViewById(R.id.tv_album)).getText().toString());
    }

    @Test
    public void theTimeAlbumGroupsByDay() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageAlbumActivity act = openAlbums();
        act.findViewById(R.id.time_2d_ll).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageTimeAlbumActivity.class.getName(), next.getComponent().getClassName());
        ImageTimeAlbumActivity time = Robolectric.buildActivity(ImageTimeAlbumActivity.class, next).setup().get();
        AlbumsFixture.settle();
        ListView list = (ListView) time.findViewById(R.id.lv_time_album);
        // One row for each day. `a`, `b` and `v` are 0, 1 and 2 hours before `DAY2`, so they
        // appear newest first. `c` sits alone on `DAY1`, and the `.jps` files are not listed.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(paths(f.a, f.b, f.v), paths(list.getChildAt(0)));
        assertEquals(paths(f.c), paths(list.getChildAt(1)));
        // The second day's row still shows its own date header.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.tv_time).getVisibility());
    }

    @Test
    public void aPictureAddedWhileSelectingShowsWhenTheSelectionEnds() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageAlbumActivity act = openAlbums();
        act.findViewById(R.id.time_2d_ll).performClick();
        ActivityController<ImageTimeAlbumActivity> c = Robolectric.buildActivity(ImageTimeAlbumActivity.class,
                shadowOf(act).getNextStartedActivity()).setup();
        ImageTimeAlbumActivity time = c.get();
        // Enters select mode before `d.jpg` is written, so the new picture arrives while a
        // selection is open.
        time.findViewById(R.id.tv_select).performClick();
        java.io.File d = AlbumsFixture.picture(new java.io.File(f.shots, "d.jpg"), Color.GRAY, Color.GRAY, AlbumsFixture.DAY1 + 60000L);
        // The media table already lists `d.jpg`, so anything missing from the screen comes from
        // the selection and not from the scan.
        assertEquals(1, f.rows(false, d));
        AlbumsFixture.settle();
        // Pausing and resuming while still selecting, then leaving select mode, is the order under
        // test. The new picture must show once the selection ends.
        c.pause().resume();
        time.findViewById(R.id.tv_select).performClick();
        AlbumsFixture.settle();
        ListView list = (ListView) time.findViewById(R.id.lv_time_album);
        // `d` is one minute after `DAY1` and `c` is exactly `DAY1`, so `d` comes first in the
        // earlier day's row.
        assertEquals(paths(d, f.c), paths(list.getChildAt(1)));
    }

    static List<String> paths(java.io.File... files) {
        List<String> l = new ArrayList<String>();
        for (java.io.File f : files) {
            l.add(f.getAbsolutePath());
        }
        return l;
    }

    /**
     * Reads the paths through the adapter rather than the child views, so items that are not laid
     * out are counted too.
     */
    static List<String> paths(View dayRow) {
        GridView g = (GridView) dayRow.findViewById(R.id.gv_image_album);
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            l.add(((ImageItem) g.getAdapter().getItem(i)).mImagePath);
        }
        return l;
    }

    @Test
    public void deletingAnAlbumEmptiesIt() throws Exception {
        final AlbumsFixture f = new AlbumsFixture();
        ImageAlbumActivity act = openAlbums();
        final GridView grid = (GridView) act.findViewById(R.id.lv_image_album);
        // The first tap on `select_area` enters select mode and the second deletes what is
        // selected. Row 2 is Screenshots, and `confirm` then presses OK on the dialog.
        act.findViewById(R.id.select_area).performClick();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        act.findViewById(R.id.select_area).performClick();
        AlbumsFixture.confirm();
        // Deleting runs off the main thread, so the test waits until the grid is down to two rows.
        AlbumsFixture.waitFor(() -> grid.getAdapter().getCount() == 2);
        AlbumsFixture.settle();
        assertFalse(f.c.exists());
        // The folder itself, the file and its media row are all removed, while Camera's `a.jpg`
        // stays and Camera is still row 1.
        assertFalse(f.shots.exists());
        assertEquals(0, f.rows(false, f.c));
        assertTrue(f.a.exists());
        assertEquals("Camera", row(grid, 1, R.id.tv_bucket_name));
    }
}
