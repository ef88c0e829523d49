/*
 * Drives the album screens through Robolectric over pictures that AlbumsFixture lays down. A
 * folder's grid or the 3D grid opens a 2D, stereo or 3D-phone preview, which must show the tapped
 * picture and step to the next one. The grid's select mode deletes files and their rows, or shares
 * the selection, and the time album hands a selection to the share sheet, which forwards it to a
 * chosen app. Static helpers open grids, find cells and read the centre colour a view shows, while
 * AlbumsFixture.waitFor polls until image loading has produced the expected colour.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.manager.album.ImageTimeAlbumActivity;
import com.valrador.camera3d.photoeditor.PhotoView;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Previews, selecting and deleting in a grid, and sharing from the time album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AlbumsPreviewJobsTest {

    /** The grid of one folder as the album grid opens it, or the 3D grid from VRMainActivity's album button. */
    static ImageItemActivity grid(File folder, boolean in3D) throws Exception {
        // Both paths start from the same extras; for 3D the intent is replaced wholesale by the
        // one VRMainActivity starts from its album button, so the folder argument is unused and
        // may be null.
        Intent i = new Intent().putExtra("ActivityInfo", "album").putExtra("start_in_3d_album", in3D);
        if (in3D) {
            VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class).setup().get();
            home.findViewById(R.id.album).performClick();
            i = shadowOf(home).getNextStartedActivity();
        } else {
            // The album id is the string form of the hash code of the folder's lowercased absolute
            // path.
            i.putExtra("album_id", String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()))
                    .putExtra("albume_name", folder.getName());
        }
        // setup() takes the activity through resume; settle() runs before returning so callers can
        // read cells straight away.
        ImageItemActivity act = Robolectric.buildActivity(ImageItemActivity.class, i).setup().get();
        AlbumsFixture.settle();
        return act;
    }

    static View cell(Activity act, int i) {
        // getChildAt counts only attached child views, so i is the i-th cell on screen, not an
        // adapter position.
        return ((GridView) act.findViewById(R.id.gv_image_album)).getChildAt(i);
    }

    static int shown(ImageView iv) {
        Drawable d = iv.getDrawable();
        // Yields the centre pixel of a bitmap drawable and 0 for any other drawable or none, so
        // polling conditions built on it wait until a bitmap is set.
        return d instanceof BitmapDrawable ? AlbumsFixture.centre(((BitmapDrawable) d).getBitmap()) : 0;
    }

    /** The page the pager is scrolled to. */
    static ImageView current(ViewPager pager) {
        // The pager keeps neighbouring pages as children too, so the page in front is the child
        // whose left edge equals the current scroll offset; null means no child lines up, as can
        // happen right after a drag.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ImageView) pager.getChildAt(i).findViewById(R.id.iv_viewpager_item);
            }
        }
        return null;
    }

    @Test
    public void the2DPreviewShowsTheTappedPictureAndMovesToTheNext() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageItemActivity items = grid(f.camera, false);
        // Robolectric only records started activities, so the preview is built by hand from the
        // intent the tap produced.
        cell(items, 0).performClick();
        Intent next = shadowOf(items).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), next.getComponent().getClassName());
        final PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, next).setup().get();
        final ViewPager pager = (ViewPager) pre.findViewById(R.id.viewpager);
        // The first page must be the tapped picture, which is red.
        AlbumsFixture.waitFor(() -> AlbumsFixture.near(shown(current(pager)), Color.RED));
        // a swipe of one page width to the left
        pager.beginFakeDrag();
        // A drag of minus one page width moves forward one page, to the next picture, which must
        // be green.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        AlbumsFixture.waitFor(() -> current(pager) != null && AlbumsFixture.near(shown(current(pager)), Color.GREEN));
        // the bar acts on the page in front: share offers b.jpg
        pre.findViewById(R.id.single_share).performClick();
        // A one-element list holding b proves that share acts on the page reached by the swipe,
        // not on the page first tapped.
        ArrayList<Uri> uris = shadowOf(pre).getNextStartedActivity().getParcelableArrayListExtra("urilist");
        assertEquals(Arrays.asList(Uri.fromFile(f.b)), uris);
    }

    @Test
    public void thePreviewWithNoPicturesStillShowsItsEmptyTipAfterAPause() throws Exception {
        // Clearing both static item lists leaves the preview nothing to show, and the pause and
        // resume then check that the empty tip stays visible across the lifecycle.
        BitmapUtil.localItemList = null;
        BitmapUtil.cloudItemList = null;
        PreViewActivity pre = Robolectric.buildActivity(PreViewActivity.class, new Intent()).setup().pause().resume().get();
        assertEquals(View.VISIBLE, pre.findViewById(R.id.rl_empty_tip).getVisibility());
    }

    @Test
    public void the3DPreviewShowsTheLeftAndRightHalvesAndMovesToTheNext() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // The 3D grid comes from VRMainActivity's album button, so no folder is given.
        ImageItemActivity items = grid(null, true);
        cell(items, 0).performClick();
        Intent next = shadowOf(items).getNextStartedActivity();
        assertEquals(StereoPreview2Activity.class.getName(), next.getComponent().getClassName());
        final StereoPreview2Activity pre = Robolectric.buildActivity(StereoPreview2Activity.class, next).setup().get();
        final ImageView left = (ImageView) pre.findViewById(R.id.leftImage);
        // The left half must show red first, then green after 'next', with the right image visible
        // as well.
        AlbumsFixture.waitFor(() -> AlbumsFixture.near(shown(left), Color.RED));
        pre.findViewById(R.id.next).performClick();
        AlbumsFixture.waitFor(() -> AlbumsFixture.near(shown(left), Color.GREEN));
        assertEquals(View.VISIBLE, pre.findViewById(R.id.rightImage).getVisibility());
    }

    @Test
    public void the3DPhonesPreviewDrawsThePictureAfterTheLoaderRecyclesItsBitmap() throws Exception {
        // Created only for the pictures it lays down; the instance is not used.
        new AlbumsFixture();
        ImageItemActivity items = grid(null, true);
        // With the private mIs3DPhone flag set after the grid is built, the tap must lead to
        // StereoPreviewActivity, which is built from the started intent.
        ReflectionHelpers.setField(Cam3dApp.getInstance(), "mIs3DPhone", true);
        cell(items, 0).performClick();
        StereoPreviewActivity pre = Robolectric.buildActivity(StereoPreviewActivity.class,
                shadowOf(items).getNextStartedActivity()).setup().get();
        final PhotoView view = (PhotoView) pre.findViewById(R.id.pictureview);
        // mPhoto is read by reflection; it becomes non-null once the loader has handed a picture
        // to the view.
        AlbumsFixture.waitFor(() -> ReflectionHelpers.getField(view, "mPhoto") != null);
        // the GL thread runs its queue in order: once this has run, the preview's setPhoto has too
        final AtomicBoolean queued = new AtomicBoolean();
        view.queue(() -> queued.set(true));
        AlbumsFixture.waitFor(queued::get);
        // With no real GL surface the test calls the renderer callbacks itself, in the order a
        // surface would: created, sized to the view, then one frame; the test passes if drawing
        // does not throw.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        view.onDrawFrame(null);
    }

    @Test
    public void selectingTwoAndDeletingRemovesTheFilesAndRows() throws Exception {
        final AlbumsFixture f = new AlbumsFixture();
        final ImageItemActivity items = grid(f.camera, false);
        // delete_area turns on select mode, so the following taps select cells instead of opening
        // a preview.
        items.findViewById(R.id.delete_area).performClick();
        cell(items, 0).performClick();
        cell(items, 1).performClick();
        // selectTotal is a static count, and it must be exactly two after two taps on different
        // cells.
        assertEquals(2, BitmapUtil.selectTotal);
        items.findViewById(R.id.delete).performClick();
        // Deleting asks for confirmation first; AlbumsFixture.confirm answers it.
        AlbumsFixture.confirm();
        // Deletion finishes in the background, so the test polls until the grid holds one item.
        AlbumsFixture.waitFor(() -> ((GridView) items.findViewById(R.id.gv_image_album)).getAdapter().getCount() == 1);
        assertFalse(f.a.exists());
        assertFalse(f.b.exists());
        // a and b lose both files and rows, while v, which was not selected, keeps its file and
        // its one row.
        assertEquals(0, f.rows(false, f.a) + f.rows(false, f.b));
        assertTrue(f.v.exists());
        assertEquals(1, f.rows(true, f.v));
    }

    @Test
    public void aPicturePickedInAFoldersGridCanBeShared() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        ImageItemActivity items = grid(f.camera, false);
        // In select mode a single selected cell must make share visible and enabled, and share
        // must then send only that file, a.
        items.findViewById(R.id.delete_area).performClick();
        cell(items, 0).performClick();
        View share = items.findViewById(R.id.share);
        assertTrue(share.isShown() && share.isEnabled());
        share.performClick();
        Intent sheet = shadowOf(items).getNextStartedActivity();
        assertEquals(Arrays.asList(Uri.fromFile(f.a)), sheet.getParcelableArrayListExtra("urilist"));
    }

    @Test
    public void shareOpensTheShareSheetWithTheChosenFiles() throws Exception {
        AlbumsFixture f = new AlbumsFixture();
        // An activity that accepts ACTION_SEND_MULTIPLE of any type is registered with the shadow
        // package manager so the share sheet has a target to list; the test expects it as the
        // sheet's first cell.
        ComponentName target = new ComponentName("com.example.share", "com.example.share.Send");
        ShadowPackageManager pm = shadowOf(f.app.getPackageManager());
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(target, filter);

        Intent i = new Intent().putExtra("ActivityInfo", "album").putExtra("start_in_3d_album", false);
        ImageTimeAlbumActivity time = Robolectric.buildActivity(ImageTimeAlbumActivity.class, i).setup().get();
        AlbumsFixture.settle();
        // tv_select enters selection mode in the time album.
        time.findViewById(R.id.tv_select).performClick();
        GridView day = (GridView) ((ListView) time.findViewById(R.id.lv_time_album)).getChildAt(0)
                .findViewById(R.id.gv_image_album);
        // In the first day's grid cells 0 and 2 are picked and cell 1 is skipped; the sheet must
        // carry a and v, in that order.
        day.getChildAt(0).performClick();
        day.getChildAt(2).performClick();
        time.findViewById(R.id.share).performClick();
        Intent sheet = shadowOf(time).getNextStartedActivity();
        assertEquals(GalleryShareActivity.class.getName(), sheet.getComponent().getClassName());

        // The share sheet fills its app list in the background; tapping the first app must start
        // it with ACTION_SEND_MULTIPLE and the chosen files in EXTRA_STREAM, then finish the
        // sheet.
        final GalleryShareActivity share = Robolectric.buildActivity(GalleryShareActivity.class, sheet).setup().get();
        final GridView apps = (GridView) share.findViewById(R.id.share_list);
        AlbumsFixture.waitFor(() -> apps.getChildCount() > 0);
        apps.getChildAt(0).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(target, sent.getComponent());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(f.a), Uri.fromFile(f.v)),
                sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());
    }
}
