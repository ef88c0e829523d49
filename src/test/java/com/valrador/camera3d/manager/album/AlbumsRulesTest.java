/*
 * Robolectric tests that call the album providers and screens directly, without going through the
 * grids. `MergedProvider` groups 2D files by UTC day of their modification time and leaves `.jps`
 * files out. `StereoProvider` lists a video in the 3D folder. `ImageProvider` counts pictures
 * only. A picture's thumbnail is found through its media id. The special-effect album hands on its
 * path as a string array, and the preview pages through `BitmapUtil`'s cloud list. Every test
 * starts from a fresh `AlbumsFixture`.
 */
package com.valrador.camera3d.manager.album;

import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;

import com.valrador.camera3d.domain.ImageAlbum;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.domain.ImageTimeAlbum;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.manager.thrift.CloudImageItem;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsRulesTest {

    @Test
    public void daysAreUtcDaysOfDateModifiedAnd3DPicturesStayOut() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // 23:59 UTC on the 1st and 00:01 UTC on the 2nd fall on two days
        AlbumsFixture.picture(new File(f.shots, "late.jpg"), Color.GRAY, Color.GRAY, AlbumsFixture.DAY2 - 36060000L);
        File early = AlbumsFixture.picture(new File(f.shots, "early.jpg"), Color.GRAY, Color.GRAY, AlbumsFixture.DAY2 - 35940000L);
        List<ImageTimeAlbum> days = new MergedProvider(f.app).getSystemTimeAlbumPath();
        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), Arrays.asList(days.get(0).albumTime, days.get(1).albumTime));
        // `DAY2`'s day holds `a` (10:00), `b` (09:00), `v` (08:00) and `early` (00:01). Newest
        // first, `early` comes last at index 3.
        assertEquals(4, days.get(0).imageList.size());
        assertEquals(early.getAbsolutePath(), days.get(0).imageList.get(3).mImagePath);
        // No `.jps` path may appear in any day.
        for (ImageTimeAlbum day : days) {
            for (ImageItem item : day.imageList) {
                assertTrue(!item.mImagePath.endsWith(".jps"));
            }
        }
    }

    @Test
    public void aVideoInThe3DFolderIsListedInThe3DTimeAlbum() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // `e.mp4` is one minute older than `x.jps`, so it follows `x` in the newest day. `y.jps`
        // falls on `DAY1`. The `finally` block removes `e` even when an assertion fails.
        File e = AlbumsFixture.file(new File(Storage.S3D_DIRECTORY, "e.mp4"), AlbumsFixture.DAY2 - 60000L);
        try {
            List<ImageTimeAlbum> days = new StereoProvider(f.app).getSystemTimeAlbumPath();
            assertEquals(2, days.get(0).imageList.size());
            assertEquals(e.getAbsolutePath(), days.get(0).imageList.get(1).mImagePath);
            assertTrue(days.get(0).imageList.get(1).mIsVideo);
        } finally {
            e.delete();
        }
    }

    @Test
    public void theImageProviderCountsPicturesOnly() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageProvider provider = new ImageProvider(f.app);
        List<ImageAlbum> albums = provider.getSystemAlbumPath(true);
        assertEquals("Camera", albums.get(0).albumName);
        // Camera counts `a` and `b` only; `v.mp4` is left out.
        assertEquals(2, albums.get(0).count);
        List<ImageItem> items = provider.getItemList(albums.get(0).alumID, null);
        // The items come newest first, so `a` (`DAY2`) leads `b` (one hour earlier).
        assertEquals(f.a.getAbsolutePath(), items.get(0).mImagePath);
        assertEquals(2, items.size());
    }

    @Test
    public void aPictureThumbnailIsFoundByItsMediaId() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // The id is read from the media table for `a.jpg`. Its micro thumbnail is requested before
        // the thumbnail's file path is looked up and checked on disk.
        String id = BitmapUtil.getImageMediaId(f.app, f.a.getAbsolutePath());
        assertNotNull(MediaStore.Images.Thumbnails.getThumbnail(f.app.getContentResolver(), Long.parseLong(id),
                MediaStore.Images.Thumbnails.MICRO_KIND, null));
        String thumb = BitmapUtil.getImageThumbnailPath(f.app, id);
        assertTrue(new File(thumb).exists());
    }

    @Test
    public void specialEffectGetsThePathAsAnArray() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // "SpecialEffect" with `start_in_3d_album` set to false opens the 2D time album for
        // choosing a picture for an effect.
        Intent i = new Intent().putExtra("ActivityInfo", "SpecialEffect").putExtra("start_in_3d_album", false);
        ImageTimeAlbumActivity time = Robolectric.buildActivity(ImageTimeAlbumActivity.class, i).setup().get();
        AlbumsFixture.settle();
        GridView day = (GridView) ((ListView) time.findViewById(R.id.lv_time_album)).getChildAt(0)
                .findViewById(R.id.gv_image_album);
        // The first cell of the newest day is `a.jpg`.
        day.getChildAt(0).performClick();
        Intent next = shadowOf(time).getNextStartedActivity();
        assertEquals(DynamicPhotosActivity.class.getName(), next.getComponent().getClassName());
        // `getStringArrayExtra` returns null if the path had been sent as a single string, so this
        // also checks the extra's type.
        assertArrayEquals(new String[] {f.a.getAbsolutePath()}, next.getStringArrayExtra("PIC_PATH"));
    }

    @Test
    public void aCloudGridsListOpensInThePreview() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // The preview reads `BitmapUtil`'s static `cloudItemList`, so it is filled before the
        // activity is built.
        BitmapUtil.cloudItemList = new ArrayList<CloudImageItem>(Arrays.asList(
                new CloudImageItem(f.a.getAbsolutePath(), false), new CloudImageItem(f.c.getAbsolutePath(), false)));
        Intent i = new Intent().putExtra("position", 1).putExtra("album", true);
        PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, i).setup().get();
        ViewPager pager = (ViewPager) pre.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        // The "position" extra of 1 makes the pager open on its second page.
        assertEquals(1, pager.getCurrentItem());
    }
}
