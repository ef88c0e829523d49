/*
 * Checks the navigation rules of the VR album screens in a 640x360dp landscape configuration:
 * d-pad movement through the local grid, the network requirement for online albums, the empty
 * state when the server can't be reached, and the two-step exit on back. The VrFixture helpers
 * create pictures, send keys, advance the clock and poll conditions. The HttpUtil host system
 * property is cleared after each test, since one test points it at an unreachable address and
 * system properties outlast a test.
 */
package com.valrador.camera3d.vralbum;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.valrador.camera3d.vralbum.VrFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VrAlbumRulesTest {

    @After
    public void clearHost() {
        System.clearProperty(HttpUtil.HOST_PROPERTY);
    }

    /**
     * Opens the item grid directly with an albumType extra, bypassing the chooser.
     */
    static VRAlbumItemActivity album(int type) {
        Intent i = new Intent(app(), VRAlbumItemActivity.class).putExtra("albumType", type);
        return Robolectric.buildActivity(VRAlbumItemActivity.class, i).setup().get();
    }

    /**
     * numLeft shows "position / total", or "No content" when nothing was listed.
     */
    static String num(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.numLeft)).getText().toString();
    }

    @Test
    public void theGridMovesARowAtATimeAndReturnsToTheBrowsersPicture() throws Exception {
        pictures(8);
        VRAlbumItemActivity grid = album(VRAlbumActivity.ALBUM_LOCAL);
        // Five presses of right move from item 1 to item 6 of 8.
        for (int i = 0; i < 5; i++) {
            key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals("6 / 8", num(grid));
        // Past the page's last cell the page scrolls one row: items 4..8, focus on item 7.
        key(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("7 / 8", num(grid));
        // After the scroll, this cell's small image should show index 3, the page's first item,
        // item 4.
        final VRImageItem first = grid.findViewById(R.id.vrItem21);
        // Thumbnails load asynchronously, so the centre pixel is polled.
        waitFor(() -> near(centre(first.getSmallImage()), LEFT[3]));
        // Down from the bottom row with no row below does nothing; up goes to the top row.
        key(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("7 / 8", num(grid));
        key(grid, KeyEvent.KEYCODE_DPAD_UP);
        // Up from item 7 moves three back to item 4, so a row holds three cells.
        assertEquals("4 / 8", num(grid));
        // Back from the browser at picture 8 (index 7): bottom row of the page starting at 4.
        key(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK starts the browser for a result, and its reply is delivered by hand below.
        Intent browse = shadowOf(grid).getNextStartedActivityForResult().intent;
        // Result code 2 with currentIndex 7 brings focus back to picture 8.
        shadowOf(grid).receiveResult(browse, 2, new Intent().putExtra("currentIndex", 7));
        assertEquals("8 / 8", num(grid));
    }

    @Test
    public void onlineAlbumsNeedANetworkAndAFailingServerShowsNoContent() throws Exception {
        VRAlbumActivity chooser = Robolectric.buildActivity(VRAlbumActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        key(chooser, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        // Instead of an activity starting, the warning text beside the online choice becomes
        // visible.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.toastText_right).getVisibility());
        // The local album needs no network.
        key(chooser, KeyEvent.KEYCODE_DPAD_LEFT);
        key(chooser, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(VRAlbumActivity.ALBUM_LOCAL, shadowOf(app()).getNextStartedActivity().getIntExtra("albumType", 0));

        // Points the album request at an address the test expects to fail, so the grid falls back
        // to "No content".
        System.setProperty(HttpUtil.HOST_PROPERTY, "http://127.0.0.1:9");
        final VRAlbumItemActivity grid = album(VRAlbumActivity.ALBUM_APPRECIATE);
        waitFor(() -> num(grid).equals("No content"));
    }

    @Test
    public void backWarnsThenLeavesAfterThreeSeconds() {
        VRAlbumActivity chooser = Robolectric.buildActivity(VRAlbumActivity.class).setup().get();
        // The first back press only shows the warning, and the activity finishes on its own once
        // three seconds pass.
        key(chooser, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.backWarnLeft).getVisibility());
        assertFalse(chooser.isFinishing());
        // 3100 ms is just over the three-second window.
        idle(3100);
        assertTrue(chooser.isFinishing());
    }
}
