/*
 * Shows the stored points that lie within 50 km of the current location, and opens the
 * augmented-reality screen for the row the user taps. onCreate asks LocalDataSource for the points
 * inside a rough latitude/longitude box around MainActivity.currentLocation. It then measures each
 * point's real distance, drops those beyond the limit, and stores the distance on the markers it
 * keeps before giving the list to CustomListAdapter. MainActivity.currentLocation is read without
 * a null check, so it must be set before this activity starts.
 */
package com.nortaZo.Pyrenees.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.data.ARData;
import com.nortaZo.Pyrenees.data.LocalDataSource;
import com.nortaZo.Pyrenees.ui.Marker;

import java.util.Iterator;
import java.util.List;

public class PointsList extends ActionBarActivity {
    public static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.activity.PointsList";
    /**
     * Compared with the metres that Location.distanceBetween writes, so 50000 is a 50 km radius;
     * being a boxed Float, it is unboxed at each comparison.
     */
    private static final Float MAXIMUM_DISTANCE_TO_POINTS = 50000f; //meters

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_list);

        //Get the intent which started this activity
        Intent intent = getIntent();

        LocalDataSource localData = new LocalDataSource(getApplicationContext(), getResources());
        localData.setSubareaId(intent.getIntExtra(MainActivity.INTENT_SUBAREA_ID_EXTRA_NAME, -1));

        ListView lv = (ListView)findViewById(R.id.lv_prostalista);
        // Returns every point inside a box of ±0.9 latitude and ±0.6 longitude around the current
        // position, or one fallback marker when nothing is found, so the loop below still has to
        // trim by real distance.
        List<Marker> markers = localData.getMarkersByMaxDistance(MainActivity.currentLocation.getLatitude(), MainActivity.currentLocation.getLongitude());

        Iterator<Marker> i = markers.iterator();

        // Removal goes through the iterator rather than markers.remove, so the list can shrink
        // while it is walked without a ConcurrentModificationException.
        while(i.hasNext()) {
            Marker m = i.next();
            // distanceBetween writes the metres between the two positions into element 0, so a
            // one-element array is enough when only the distance is wanted.
            float[] distanceArray = new float[1];
            Location.distanceBetween(MainActivity.currentLocation.getLatitude(),
                    MainActivity.currentLocation.getLongitude(),
                    m.getPhysicalLocation().getLatitude(),
                    m.getPhysicalLocation().getLongitude(),
                    distanceArray);

            // Example: a marker 62000 m away is removed, while one 12000 m away stays and gets
            // 12000 as its distanceFromCurrentLocation.
            if(distanceArray[0] > MAXIMUM_DISTANCE_TO_POINTS) {
                i.remove();
            } else {
                m.distanceFromCurrentLocation = distanceArray[0];
            }
        }

        final CustomListAdapter adapter_listy = new CustomListAdapter(this, markers);
        lv.setAdapter(adapter_listy);



        // One Intent serves every click; putExtra overwrites the previous point id, so each launch
        // carries only the id of the row just tapped.
        final Intent arIntent = new Intent(this, AugmentedRealityMain.class);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // id is the row id the adapter reports for the tapped position, passed as a long
                // under the point-id key.
                arIntent.putExtra(MainActivity.INTENT_POINT_ID_EXTRA_NAME, id);
                startActivity(arIntent);

                Log.d(LOG_CAT_TAG_NAME, "Clicked element id: " + Long.toString(id));

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs right after onCreate and on every later return to this list, so
        // ARData.removeMarkers is called each time the list is shown again.
        ARData.removeMarkers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Only the about item is handled here; any other item falls through to the superclass,
        // which decides the return value.
        if (id == R.id.action_about) {
            Intent intent = new Intent(PointsList.this, AboutActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
