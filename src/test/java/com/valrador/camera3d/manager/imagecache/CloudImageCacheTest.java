/*
 * Checks the two-level picture cache against a cloud server started in this JVM. A fresh cache
 * misses memory and loads the picture, and a second get of the same url is a memory hit. After its
 * state is saved under a key, a new cache restored with that key loads the picture again while the
 * cloud server is stopped. A second test checks that the in-memory cache, at capacity two, evicts
 * the least recently used entry. Every callback installed by cache() appends to one shared events
 * list, so the whole order of misses, loads and hits is checked as one string.
 */
package com.valrador.camera3d.manager.imagecache;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.manager.thrift.CloudTestServers;
import com.valrador.camera3d.saver.Storage;
import com.valrador.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The picture cache the 3D cloud preview loads through (the preview itself draws with GL). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudImageCacheTest {
    /**
     * Shared by every listener that cache() installs, so both caches in the first test append to
     * the same list and the counts passed to waitFor are cumulative: 2 after the first load, 5
     * after the second run.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void tearDown() {
        CloudTestServers.stop();
    }

    /**
     * The disk folder comes from the caller, so a second instance built on the same folder can
     * find what the first one stored.
     */
    private ImageCache cache(String folder) {
        ImageCache c = new ImageCache(2, 4);
        c.setContext(RuntimeEnvironment.getApplication());
        c.setCacheFolder(folder);
        c.setOnImageCallbackListener(new ImageMemoryCache.OnImageCallbackListener() {
            public void onPreGet(String url, View v) {
            }

            public void onGetSuccess(String url, Bitmap b, View v, boolean inCache) {
                // Samples pixel (2, 2) and records red only when it is near red, so a wrong or
                // blank bitmap shows up as '?' in the event string; inCache separates a memory hit
                // from a load.
                events.add((inCache ? "memory " : "loaded ") + (AlbumsFixture.near(b.getPixel(2, 2), Color.RED) ? "red" : "?"));
            }

            public void onGetNotInCache(String url, View v) {
                events.add("not in memory");
            }

            public void onGetFailed(String url, Bitmap b, View v, FailedReason reason) {
                events.add("failed");
            }
        });
        return c;
    }

    @Test
    public void aPictureIsDownloadedOnceThenComesFromMemoryAndNextRunFromDisk() throws Exception {
        CloudTestServers.start();
        CloudTestServers.signIn();
        int id = CloudTestServers.putInCloud(AlbumsFixture.picture(new File(Storage.S3D_DIRECTORY, "r.jps"), Color.RED, Color.RED, 0), 1);
        String url = CloudServer.fileAddress(id);
        String folder = RuntimeEnvironment.getApplication().getCacheDir() + "/ImageCache";
        View view = new View(RuntimeEnvironment.getApplication());
        ImageCache first = cache(folder);
        // get returns false on a miss and the picture arrives later through the callbacks, giving
        // 'not in memory' and then 'loaded red'.
        assertFalse(first.get(url, Collections.singletonList(url), view));
        CloudTestServers.waitFor(() -> events.size() == 2);
        // The same url is now in memory, so get returns true and adds the third event, 'memory
        // red'.
        assertTrue(first.get(url, Collections.singletonList(url), view));
        // The key 't' must match the one later passed to initData, and saving happens before the
        // server stops.
        first.saveDataToDb(RuntimeEnvironment.getApplication(), "t");
        CloudServer.stop();

        ImageCache next = cache(folder);
        // Only the saved records come back; this instance's memory starts empty, so its get is a
        // miss again.
        next.initData(RuntimeEnvironment.getApplication(), "t");
        next.get(url, Collections.singletonList(url), view);
        CloudTestServers.waitFor(() -> events.size() == 5);
        assertEquals("[not in memory, loaded red, memory red, not in memory, loaded red]", events.toString());
    }

    @Test
    public void aFullCacheDropsTheLeastUsedPicture() {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Capacity two, one shared bitmap, only the keys matter: after a, b and a read of a, b is
        // the least recently used, so putting c evicts b and keeps a.
        ImageMemoryCache c = new ImageMemoryCache(2);
        c.put("a", b);
        c.put("b", b);
        c.get("a");
        c.put("c", b);
        assertTrue(c.containsKey("a"));
        assertFalse(c.containsKey("b"));
        assertTrue(c.containsKey("c"));
    }
}
