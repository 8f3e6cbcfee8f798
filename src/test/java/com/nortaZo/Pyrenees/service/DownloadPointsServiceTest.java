/*
 * Checks how the download service fills the database and preferences: from the bundled assets when
 * no server answers, from a server's newer version, and not at all when the stored version is
 * current. serve starts a stub server and routes Java's HTTP through it as a proxy. stopServer
 * undoes both after each test, so later tests run offline again. Each case starts the app and runs
 * the service, then reads the database, the preferences and the broadcasts.
 */
package com.nortaZo.Pyrenees.service;

import static com.nortaZo.Pyrenees.Launcher.runDownloadService;
import static com.nortaZo.Pyrenees.Launcher.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nortaZo.Pyrenees.data.DataBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.PointsServer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadPointsServiceTest {

    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that called serve have a server.
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void firstStartOfflineImportsTheAssetsAndASecondStartLoadsNothing() {
        startMain();
        // No stub server here: the test expects no answer, so the assets are imported.
        runDownloadService();
        assertEquals(11, count(db().getAllPoints()));
        assertEquals(3, count(db().getAllSubAreas()));
        assertEquals(3, count(db().getAllSubAreaPointsBySubareaId(1)));
        SharedPreferences sp = prefs();
        assertTrue(sp.getBoolean("PointsInDB", false));
        assertEquals(1, sp.getInt("PointsCurrentVersionInDB", 0));
        // Area bounds are stored as floats; a delta of 0 asks for exact values.
        assertEquals(42.3f, sp.getFloat("LatMin", 0), 0);
        assertEquals(2.6f, sp.getFloat("LngMax", 0), 0);
        assertEquals("Peaks updated", ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        startMain();
        runDownloadService();
        // A second start with the same data shows no toast and broadcasts false.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(lastBroadcast().getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, true));
        assertEquals(11, count(db().getAllPoints()));
    }

    @Test
    public void aNewerVersionOnTheServerReplacesThePoints() throws Exception {
        startMain();
        runDownloadService();
        // Serves version 2, which then replaces the earlier offline import.
        serve("stubs/data");
        startMain();
        runDownloadService();
        // The 12 points and subarea 2's links come from the served data, not the assets.
        assertEquals(12, count(db().getAllPoints()));
        assertEquals(3, count(db().getAllSubAreaPointsBySubareaId(2)));
        assertEquals(2, prefs().getInt("PointsCurrentVersionInDB", 0));
        assertTrue(lastBroadcast().getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, false));
    }

    @Test
    public void aSubareaWithNoPointsYetIsStored() throws Exception {
        Path folder = Files.createTempDirectory("points");
        Files.copy(Paths.get("stubs/data/points.xml"), folder.resolve("points.xml"));
        // A subarea whose points element is empty, to show that it is still stored, with no links.
        Files.writeString(folder.resolve("subarea.xml"), "<subareas><sArea><sid>3</sid><name>Benasque</name>"
                + "<sLatLngRad><id>31</id><lat>42.6</lat><lng>0.52</lng><rad>3000</rad></sLatLngRad><points></points></sArea></subareas>");
        serve(folder.toString());
        startMain();
        runDownloadService();
        // Only the served subarea appears, since this run never imported the assets.
        assertEquals(1, count(db().getAllSubAreas()));
        assertEquals(0, count(db().getAllSubAreaPointsBySubareaId(3)));
        assertEquals(2, prefs().getInt("PointsCurrentVersionInDB", 0));
    }

    @Test
    public void theSameVersionOnTheServerLoadsNothing() throws Exception {
        startMain();
        runDownloadService();
        serve("src/main/assets");
        // Counted before the second start, so that only that start's broadcasts are compared.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        startMain();
        runDownloadService();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Exactly one broadcast: the download response, carrying false.
        assertEquals(broadcasts + 1, sent.size());
        assertEquals(ResponseReceiver.ACTION_RESP_DOWNLOAD_POINTS, lastBroadcast().getAction());
        assertFalse(lastBroadcast().getBooleanExtra(DownloadPointsService.PARAM_OUT_MSG, true));
    }

    private void serve(String folder) throws Exception {
        // The port the server bound is read back from its address below.
        server = PointsServer.start(Paths.get(folder), 0);
        // Java's URL connections then send every http request to this server, whatever host the
        // service asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static DataBase db() {
        return new DataBase(RuntimeEnvironment.getApplication()).open();
    }

    /**
     * Closes the cursor once it is counted.
     */
    private static int count(android.database.Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static SharedPreferences prefs() {
        // The preferences file the service writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.MyMountainsViews.SharedPreferences", Context.MODE_PRIVATE);
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }
}
