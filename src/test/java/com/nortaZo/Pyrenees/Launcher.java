/*
 * Drives the app in Robolectric. start() launches it, runs the points download, feeds one position
 * taken from the lat and lng system properties, and prints the dialog, toast and status that
 * result. The static helpers are the steps the other tests reuse, in this order: startMain, then
 * runDownloadService for the service the start queued, then fix, openList or openDatabases. Each
 * step ends with settle, so the main looper's due work has run before the caller looks.
 */
package com.nortaZo.Pyrenees;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import com.nortaZo.Pyrenees.activity.MainActivity;
import com.nortaZo.Pyrenees.activity.PointsList;
import com.nortaZo.Pyrenees.data.ARData;
import com.nortaZo.Pyrenees.service.DownloadPointsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the app run in Robolectric as the phone runs it. Not named like a test, so the suite
 * runs it only when asked: mvn test -Dtest=Launcher -Dlat=42.62 -Dlng=0.62
 * Its static methods do the phone's part for the tests as well.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        MainActivity main = startMain();
        // Only a start with both providers off shows a dialog, as MainActivityTest checks.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("Dialog: no location provider is on; it offers the location settings");
        }
        runDownloadService();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        // Without properties, the position is 42.62, 0.62, the one the list tests use.
        fix(Double.parseDouble(System.getProperty("lat", "42.62")), Double.parseDouble(System.getProperty("lng", "0.62")));
        System.out.println("Status: " + main.statusTextView.getText());
    }

    /** Starts the app as a new process would, through its launcher intent. */
    public static MainActivity startMain() {
        // These statics outlive an activity within one run; clearing them, and ARData, makes each
        // start look like a fresh process.
        MainActivity.AreaBorders = null;
        MainActivity.currentLocation = null;
        MainActivity.gpsPositionFixed = false;
        ARData.removeMarkers();
        // Frames come only as the clock moves (settle): the GPS icon pulses until a fix, which
        // would keep an idle() that runs every frame busy for ever.
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return main;
    }

    /** Lets the main thread run what is due, frames included, over a tenth of a second. */
    public static void settle() {
        // With frames paused, only this clock step lets frames and other delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the service intent that the app started last on the service's own thread, then delivers its broadcasts. */
    public static void runDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the intent off the recorded starts, so a second call without a new start gets
        // null.
        Intent intent = shadowOf(app).getNextStartedService();
        DownloadPointsService service = Robolectric.buildService(DownloadPointsService.class, intent).create().startCommand(0, 1).get();
        // The service's work is queued on its own looper, read here through the private
        // mServiceLooper field. Idling that looper runs the work, and settle then delivers what it
        // broadcast to the main thread.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        settle();
    }

    /** Taps the main screen's list icon and opens the list that it started. */
    public static PointsList openList(MainActivity main) {
        main.findViewById(R.id.listViewIcon).performClick();
        // The list is built from the intent the click recorded, as the system would have started
        // it.
        return Robolectric.buildActivity(PointsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** How many connections to this run's app database are open. */
    public static long openDatabases() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("database.db").getPath();
        // Counts open connections whose name begins with the app's database path; 0 means every
        // one was closed.
        return SQLiteDebug.getDatabaseInfo().dbStats.stream().filter(s -> s.dbName.startsWith(path)).count();
    }

    /** One GPS fix through the LocationManager, half a minute after the one before. */
    public static void fix(double lat, double lng) {
        // Thirty seconds is more than GPSTracker's 10 s minimum between updates, and keeps the
        // times of successive positions rising.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Hands the position to every listener registered with the LocationManager, GPSTracker
        // among them.
        shadowOf(lm).simulateLocation(location);
        settle();
    }
}
