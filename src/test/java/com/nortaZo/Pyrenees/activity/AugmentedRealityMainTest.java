/*
 * Checks which markers the AR view gets for the start it came from, and which of them it draws for
 * a given facing. open readies the sensors and a 60 degree camera before building the activity.
 * face then sends one accelerometer and one magnetometer reading, a pair from which the activity
 * works out an azimuth and redraws. drawn renders the overlay into a canvas that keeps only the
 * text, and ids reads the marker ids back from ARData in order.
 */
package com.nortaZo.Pyrenees.activity;

import static com.nortaZo.Pyrenees.Launcher.fix;
import static com.nortaZo.Pyrenees.Launcher.openDatabases;
import static com.nortaZo.Pyrenees.Launcher.openList;
import static com.nortaZo.Pyrenees.Launcher.runDownloadService;
import static com.nortaZo.Pyrenees.Launcher.settle;
import static com.nortaZo.Pyrenees.Launcher.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.data.ARData;
import com.nortaZo.Pyrenees.ui.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityMainTest {

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    /**
     * Shadow sensors, added to the manager in open so that getDefaultSensor finds them when
     * onResume registers.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Test
    public void theARIconShowsTheSubareasPeaksThatLieTowardsTheAzimuth() {
        MainActivity main = startMain();
        runDownloadService();
        fix(42.9, 0.0); // in no subarea: all points
        // 11 ids is every point the download stored, since this position lies in no subarea.
        assertEquals(11, ids(open(arIntentFrom(main))).size());
        // Counted after the activity has built its markers.
        assertEquals(0, openDatabases()); // and closes the database

        fix(42.605, 0.525); // in subarea 1
        AugmentedRealityMain ar = open(arIntentFrom(main));
        // Only subarea 1's three points, in the order ARData received them.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(ar));
        face(ar, 70); // Pico de Aneto lies at 75 degrees, Maladeta at 64, Pico de Posets at 300
        // With a 60 degree view facing 70, Aneto is 5 degrees right and Maladeta 6 degrees left,
        // both within 30; Posets is 130 off and left out. The text follows ARData's order, not
        // screen position.
        assertEquals(Arrays.asList("Pico de Aneto (11.2km)", "Maladeta (10.5km)"), drawn(ar));
        face(ar, 300);
        // Facing 300, Aneto's offset works out to 135 and Maladeta's to 124, both past 30, while
        // Posets sits at the centre.
        assertEquals(Arrays.asList("Pico de Posets (9.2km)"), drawn(ar));
    }

    @Test
    public void aListRowShowsThatPointAlone() {
        MainActivity main = startMain();
        runDownloadService();
        fix(42.62, 0.62);
        PointsList list = openList(main);
        ListView lv = (ListView) list.findViewById(R.id.lv_prostalista);
        // Position 1 of the name-sorted list; the AR view then holds that one point, id 4.
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1)); // Monte Perdido
        assertEquals(Arrays.asList(4L), ids(open(shadowOf(list).getNextStartedActivity())));
    }

    @Test
    public void aBearingIsInViewWithinHalfTheViewAngleOfTheAzimuth() {
        // Width 600 over 60 degrees is 10 px a degree, so bearing 10 while facing 10 lands at the
        // centre, 300.
        assertEquals(300f, AugmentedRealityMain.screenX(10, 10, 60, 600), 0.01f);
        assertEquals(100f, AugmentedRealityMain.screenX(350, 10, 60, 600), 0.01f);
        // Offset 30 is exactly half the angle, so it is still in view, at the right edge, 600.
        assertEquals(600f, AugmentedRealityMain.screenX(40, 10, 60, 600), 0.01f);
        // Offset 31 is past half the angle.
        assertTrue(Float.isNaN(AugmentedRealityMain.screenX(41, 10, 60, 600)));
        // Directly behind: the offset works out to -180, far outside the view.
        assertTrue(Float.isNaN(AugmentedRealityMain.screenX(190, 10, 60, 600)));
    }

    private static Intent arIntentFrom(MainActivity main) {
        main.findViewById(R.id.arViewIcon).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The phone's part: its sensors, and a camera that reports a 60 degree field of view. */
    private AugmentedRealityMain open(Intent intent) {
        // Added before the activity is built, so its onResume can register for both.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Camera camera = Camera.open();
        // 60 is the viewAngle the facing assertions measure offsets against; this camera is
        // released before the activity opens its own in onResume.
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.release();
        AugmentedRealityMain ar = Robolectric.buildActivity(AugmentedRealityMain.class, intent).setup().get();
        settle();
        return ar;
    }

    /** Readings of a phone held upright in landscape with its camera towards the azimuth. */
    private void face(AugmentedRealityMain ar, double azimuth) {
        double a = Math.toRadians(azimuth);
        // The phone's x axis points up, its z axis away from the camera, y = z × x; the field has
        // 20 µT towards the north and 40 µT down.
        float north = 20;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.81f, 0, 0}).build());
        // At azimuth 0 the horizontal field is (0, 0, -20), along -z where the camera looks, so
        // the activity reads north. At 90 it is (0, 20, 0), along y, which then points north while
        // the camera faces east.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {-40, (float) (north * Math.sin(a)), (float) (-north * Math.cos(a))}).build());
    }

    private static List<String> drawn(AugmentedRealityMain ar) {
        final List<String> texts = new ArrayList<String>();
        // Overrides drawText to record each string; circles still go to the 800 by 480 bitmap.
        // Placement uses the overlay's own width, not this canvas's.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        ((ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).draw(canvas);
        return texts;
    }

    private static List<Long> ids(AugmentedRealityMain ar) {
        List<Long> ids = new ArrayList<Long>();
        // In ARData's insertion order, which the list assertions depend on.
        for (Marker m : ARData.getMarkers()) {
            ids.add(m.getId());
        }
        return ids;
    }
}
