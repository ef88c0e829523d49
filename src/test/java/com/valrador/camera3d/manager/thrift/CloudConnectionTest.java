/*
 * Tests how the thrift client and the app's login flag follow connectivity. Opening the cloud grid
 * must leave a valid socket and a logged-in app, and a Wi-Fi-disabled broadcast sent while
 * MainActivity exists must clear the flag and close that same socket. A second test reaches the
 * closed state by hand and checks that the next grid opens a valid socket again.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiManager;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.manager.imageitem.CloudImageItemActivity;
import com.valrador.camera3d.saver.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The thrift connection: Wi-Fi off logs out and closes it, and the next screen opens it again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudConnectionTest {

    @Before
    public void setUp() throws Exception {
        CloudTestServers.start();
        CloudTestServers.signIn();
        // One picture, so that openGrid, which waits for exactly n listed pictures, has something
        // to list.
        CloudTestServers.putInCloud(AlbumsFixture.picture(new File(Storage.S3D_DIRECTORY, "r.jps"), Color.RED, Color.RED, 0), 1);
    }

    @After
    public void tearDown() {
        CloudTestServers.stop();
    }

    @Test
    public void wifiOffLogsOutAndClosesThePort() throws Exception {
        CloudTestServers.openGrid(new Intent(), 1);
        // Keeps the static client the grid opened so the same object can be checked after the
        // broadcast.
        ThriftClient client = CloudImageItemActivity.mThriftClient;
        assertTrue(client.isSocketValid());
        assertTrue(Cam3dApp.getInstance().ismLoginSuccess());
        // MainActivity is created before the broadcast is sent, so any receiver it sets up is in
        // place.
        Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        // The broadcast is handled on the main looper, so settle() idles it before the checks.
        CloudTestServers.settle();
        assertFalse(Cam3dApp.getInstance().ismLoginSuccess());
        assertFalse(client.isSocketValid());
    }

    /** The reply of the new login goes to the screen that asked, over a newly opened port. */
    @Test
    public void afterThePortClosedTheNextGridSignsInAgain() throws Exception {
        CloudTestServers.openGrid(new Intent(), 1).finish();
        // Clearing the login flag and closing the port reproduce the state the Wi-Fi test ends in,
        // without a broadcast.
        Cam3dApp.getInstance().setmLoginSuccess(false);
        ThriftClient.closePort();
        CloudTestServers.openGrid(new Intent(), 1);
        assertTrue(CloudImageItemActivity.mThriftClient.isSocketValid());
    }
}
