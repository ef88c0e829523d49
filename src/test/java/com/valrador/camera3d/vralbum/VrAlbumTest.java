/*
 * Drives the VR side of the app from the launcher: the guide countdown into the album chooser, the
 * local grid drawn for both eyes, the recommend album listed from BannerServer, and saving a
 * recommended picture from the browser through the VR menu. openChooser and recommendGrid are
 * shared entry paths that the tests build on. BannerServer is started only in recommendGrid and is
 * stopped after every test.
 */
package com.valrador.camera3d.vralbum;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.LauncherActivity;
import com.valrador.camera3d.VRMainActivity;
import com.valrador.camera3d.banner.BannerServer;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.PreferencesUtils;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrAlbumTest {

    @After
    public void stopServer() {
        BannerServer.stop();
    }

    /** Launcher → VR home → dialog → 3-2-1 guide → album chooser; returns the chooser. */
    static VRAlbumActivity openChooser() {
        // Turns the guide preference off before launch. The next assert expects the launcher to
        // open VRMainActivity.
        PreferencesUtils.putBoolean(app(), "pref_show_guide_key", false);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent vrHome = shadowOf(app()).getNextStartedActivity();
        assertEquals(VRMainActivity.class.getName(), vrHome.getComponent().getClassName());
        VRMainActivity home = Robolectric.buildActivity(VRMainActivity.class, vrHome).setup().get();
        // vrAlbum opens a dialog, and a d-pad centre key on it starts the guide activity.
        home.findViewById(R.id.vrAlbum).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent guide = shadowOf(home).getNextStartedActivity();
        VRGuideOperateActivity operate = Robolectric.buildActivity(VRGuideOperateActivity.class, guide).setup().get();
        key(operate, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("3 s: put the phone into the VR glasses",
                ((TextView) operate.findViewById(R.id.textView)).getText().toString());
        // 3500 ms lets the three-second countdown run out, so the chooser is started.
        idle(3500);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(VRAlbumActivity.class.getName(), chooser.getComponent().getClassName());
        return Robolectric.buildActivity(VRAlbumActivity.class, chooser).setup().get();
    }

    @Test
    public void localPicturesShowForBothEyesAndOkOpensTheBrowser() throws Exception {
        // Three pictures, so the counters read "x / 3".
        List<File> pictures = pictures(3);
        VRAlbumActivity chooser = openChooser();
        // The chooser's first focus is the local album, so centre opens it with ALBUM_LOCAL.
        key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(VRAlbumActivity.ALBUM_LOCAL, open.getIntExtra("albumType", 0));
        final VRAlbumItemActivity grid = Robolectric.buildActivity(VRAlbumItemActivity.class, open).setup().get();
        final VRImageItem left = grid.findViewById(R.id.vrItem11), right = grid.findViewById(R.id.vrItem21);
        final VRImageItem left2 = grid.findViewById(R.id.vrItem12), right2 = grid.findViewById(R.id.vrItem22);
        // The focused first cell shows big, the next small; each is the picture's left view.
        waitFor(() -> near(centre(left.getBigImage()), LEFT[0]) && near(centre(right.getBigImage()), LEFT[0])
                && near(centre(left2.getSmallImage()), LEFT[1]) && near(centre(right2.getSmallImage()), LEFT[1]));
        assertEquals("1 / 3", ((TextView) grid.findViewById(R.id.numLeft)).getText().toString());
        assertEquals("1 / 3", ((TextView) grid.findViewById(R.id.numRight)).getText().toString());
        // Opening the grid also writes a VR thumbnail file for the first picture under Storage's
        // thumbnail path.
        assertTrue(new File(Storage.getVR3DPicThumbnailFile(pictures.get(0).getPath()).getPath()).isFile());
        screenshot(grid.getWindow().getDecorView(), "vr-album-local");

        // Right moves focus to the second picture, so the browser opens at IMG_INDEX 1.
        key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent browse = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(VrImageSelectionActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(1, browse.getIntExtra("IMG_INDEX", -1));
        ArrayList<ImageItem> list = (ArrayList<ImageItem>) browse.getSerializableExtra("IMG_LIST");
        assertEquals("file://" + pictures.get(1).getAbsolutePath(), list.get(1).mImagePath);
    }

    /** Chooser → Recommend: the grid of the server's album, once listed. */
    static VRAlbumItemActivity recommendGrid() throws Exception {
        // The server must be running before the chooser opens, because the recommend grid lists
        // its album.
        BannerServer.start();
        VRAlbumActivity chooser = openChooser();
        key(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(VRAlbumActivity.ALBUM_RECOMMEND, open.getIntExtra("albumType", 0));
        final VRAlbumItemActivity grid = Robolectric.buildActivity(VRAlbumItemActivity.class, open).setup().get();
        final TextView num = grid.findViewById(R.id.numRight);
        // Polls numRight until the server's 8 entries are listed with focus on the first.
        waitFor(() -> num.getText().toString().equals("1 / 8"));
        return grid;
    }

    @Test
    public void theRecommendTabListsTheServersAlbum() throws Exception {
        final VRAlbumItemActivity grid = recommendGrid();
        final VRImageItem cell = grid.findViewById(R.id.vrItem22);
        // The centre pixel of the loading placeholder. The cell counts as loaded once its centre
        // differs from both this value and 0.
        Bitmap loading = BitmapFactory.decodeResource(app().getResources(), R.drawable.recommend_upload_default);
        final int placeholder = loading.getPixel(loading.getWidth() / 2, loading.getHeight() / 2);
        waitFor(() -> centre(cell.getSmallImage()) != 0 && centre(cell.getSmallImage()) != placeholder);
        screenshot(grid.getWindow().getDecorView(), "vr-album-recommend");
    }

    @Test
    public void savingARecommendedPictureKeepsTheBrowserDrawing() throws Exception {
        // No local pictures for this test.
        pictures(0);
        new File(Storage.S3D_DIRECTORY).delete(); // a VR phone has no 3D folder until something is saved
        VRAlbumItemActivity grid = recommendGrid();
        // Centre opens the browser on the first recommended picture.
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        VrImageSelectionActivity vr = Robolectric.buildActivity(VrImageSelectionActivity.class,
                shadowOf(grid).getNextStartedActivityForResult().intent).setup().get();
        final ImageView image = vr.findViewById(R.id.vr_selection_image);
        // The loader no longer holding a URI for the view means the picture has finished loading.
        waitFor(() -> ImageLoader.getInstance().getLoadingUriForView(image) == null);
        // MENU starts VRMenuActivity for a result, and its reply is delivered by hand.
        key(vr, KeyEvent.KEYCODE_MENU);
        ShadowActivity.IntentForResult menuStart = shadowOf(vr).getNextStartedActivityForResult();
        VRMenuActivity menu = Robolectric.buildActivity(VRMenuActivity.class, menuStart.intent).setup().get();
        assertEquals("Save", text(menu, R.id.okLeft));
        key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
        // Passes the menu's result code back with no data, which makes the browser save the
        // picture.
        shadowOf(vr).receiveResult(menuStart.intent, shadowOf(menu).getResultCode(), null);
        // The saved file must exist at the path Storage builds from "1", even though the 3D folder
        // was deleted beforehand.
        assertTrue(new File(Storage.generate3DPicpath("1")).isFile());
        // drawing the browser throws on a recycled bitmap
        screenshot(vr.getWindow().getDecorView(), "vr-save");
    }
}
