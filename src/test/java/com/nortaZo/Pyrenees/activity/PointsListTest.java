/*
 * Checks the list that the list icon opens. It should hold the peaks within 50 km of the position,
 * sorted by name, each row with a position text in degrees and minutes plus a distance, and a tap
 * should open the AR view for that one point. The second test builds the adapter directly with one
 * southern, western marker to check the hemisphere letters.
 */
package com.nortaZo.Pyrenees.activity;

import static com.nortaZo.Pyrenees.Launcher.fix;
import static com.nortaZo.Pyrenees.Launcher.openDatabases;
import static com.nortaZo.Pyrenees.Launcher.openList;
import static com.nortaZo.Pyrenees.Launcher.runDownloadService;
import static com.nortaZo.Pyrenees.Launcher.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.ui.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointsListTest {

    @Test
    public void theListIconListsThePeaksWithin50kmByNameAndARowOpensItsARView() {
        MainActivity main = startMain();
        runDownloadService();
        fix(42.62, 0.62);
        PointsList list = openList(main);
        // Checked once the list has loaded its rows.
        assertEquals(0, openDatabases()); // the list closes the database
        ListView lv = (ListView) list.findViewById(R.id.lv_prostalista);
        ListAdapter adapter = lv.getAdapter();

        // Pic du Midi de Bigorre, 52.6 km away, is inside the query's box but past the cut.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(text(adapter.getView(i, null, lv), R.id.textView_item_custom));
        }
        // Alphabetical, not by distance.
        assertEquals(Arrays.asList("Maladeta", "Monte Perdido", "Pico de Aneto", "Pico de Posets", "Turbón"), names);
        View first = adapter.getView(0, null, lv);
        // Whole degrees and minutes with a hemisphere letter, then the distance in km to one
        // decimal.
        assertEquals("42°39'N 0°38'E (3.4km)", text(first, R.id.textView_item_position));

        lv.performItemClick(first, 0, adapter.getItemId(0));
        Intent ar = shadowOf(list).getNextStartedActivity();
        assertEquals(AugmentedRealityMain.class.getName(), ar.getComponent().getClassName());
        // The first row's point, Maladeta, has id 2.
        assertEquals(2L, ar.getLongExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME, -1));
    }

    @Test
    public void thePositionTextNamesTheHemispheres() {
        Marker m = new Marker(7L, "Aconcagua", -32.6532, -70.0109, 6961.0, Color.DKGRAY);
        // Set by hand, as whoever lists the marker would; 1250 m shows as 1.2km.
        m.distanceFromCurrentLocation = 1250f;
        // startMain only supplies a Context for the adapter.
        CustomListAdapter adapter = new CustomListAdapter(startMain(), Arrays.asList(m));
        // Negative latitude gives S and negative longitude W. 32.6532 is 32° 39' (0.6532 × 60 =
        // 39.2), and 70.0109 is 70° 1' (0.0109 × 60 = 0.65).
        assertEquals("32°39'S 70°1'W (1.2km)", text(adapter.getView(0, null, null), R.id.textView_item_position));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
