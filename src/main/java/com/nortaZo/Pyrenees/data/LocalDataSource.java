/*
 * Builds Marker lists and Subarea lists from the local SQLite data through DataBase. The query is
 * chosen by the subarea and point ids set on the instance, or by a location box. Each public
 * loader first checks a flag in MainActivity's shared preferences and opens the database only when
 * it is true; when the flag is false or nothing matches, one hard-coded fallback entry is
 * returned. Rows are appended to lists held by the instance, and nothing here clears those lists,
 * so calling a getter twice on the same object returns the first results followed by the second.
 * Each load opens a new DataBase, reads the cursor fully and closes both.
 */
package com.nortaZo.Pyrenees.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.nortaZo.Pyrenees.R;
import com.nortaZo.Pyrenees.activity.MainActivity;
import com.nortaZo.Pyrenees.ui.Marker;
import com.nortaZo.Pyrenees.ui.objects.Subarea;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource extends DataSource {

    public static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.data.LocalDataSource";

    /**
     * Static, so every instance shares one decoded bitmap, which is replaced each time a
     * constructor runs.
     */
    private static Bitmap icon = null;

    private List<Marker> cachedMarkers = new ArrayList<Marker >();
    private List<Subarea> subareas = new ArrayList<Subarea >();

    private Context context;
    /**
     * -1 means no subarea filter; setSubareaId refuses to store -1, so once a subarea is set the
     * instance cannot return to the unfiltered state.
     */
    private Integer subareaId = -1;
    /**
     * -1 means no single-point lookup; any other value takes priority over subareaId in
     * getMarkers.
     */
    private Long pointId = -1L;
    public LocalDataSource(Context context, Resources res) {
        super();

        if (res == null) {
            throw new NullPointerException();
        }

        createIcon(res);

        this.context = context;
    }

    /**
     * Leaves context null, so an instance built this way throws NullPointerException from any
     * getter that reads preferences or opens the database.
     */
    public LocalDataSource(Resources res) {
        super();

        if (res == null) {
            throw new NullPointerException();
        }

        createIcon(res);
    }

    public Integer getSubareaId() {
        return subareaId;
    }

    public void setSubareaId(Integer subareaId) {
        // Example: an intent with no subarea extra yields -1 from getIntExtra, and this keeps the
        // current value instead.
        if(subareaId != -1) {
            this.subareaId = subareaId;
        }
    }

    protected void createIcon(Resources res) {
        if (res == null) {
            throw new NullPointerException();
        }
        icon = BitmapFactory.decodeResource(res, R.drawable.icon);


    }

    @Override
    public List<Marker> getMarkers() {
        SharedPreferences mPrefs = context.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        // The flag defaults to false, so until it has been written the database is not opened and
        // only the fallback marker is returned.
        if(mPrefs.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false)) {
            // Both ids unset loads every point; a subarea with no point id loads that subarea's
            // points; any point id other than -1 loads just that point, whatever the subarea.
            if(subareaId == -1 && pointId == -1L) {
                getMarkersFromDb();
            } else if (pointId == -1 ) {
                getMarkersFromDbBySubareaId(subareaId);
            } else{
                getMarkersFromDbByPointId(pointId);
            }

        }

        // Also reached when the flag is set but the query found no rows; the fallback marker uses
        // id 1 and yellow, while database markers are dark grey.
        if(cachedMarkers.size() == 0){
            Marker home = new Marker(1L,
                    "Szpital",  
                    50.37220514628866, 
                    18.9444637298584, 
                    0.0, 
                    Color.YELLOW);

            cachedMarkers.add(home);
        }

        return cachedMarkers;
    }

    public List<Marker> getMarkersByMaxDistance(Double lat, Double lng) {
        SharedPreferences mPrefs = context.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        if(mPrefs.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false)){
            // Example: lat 45.0 and lng 7.0 give a box of 44.1 to 45.9 in latitude by 6.4 to 7.6
            // in longitude.
            getMarkersFromDbByMaxDistance(
                    lat - 0.9,
                    lat + 0.9,
                    lng - 0.6,
                    lng + 0.6
            );
        }

        if(cachedMarkers.size() == 0){
            Marker home = new Marker(1L,
                    "Szpital",
                    50.37220514628866,
                    18.9444637298584,
                    0.0,
                    Color.YELLOW);

            cachedMarkers.add(home);
        }

        return cachedMarkers;
    }

    private void getMarkersFromDbByMaxDistance(Double nlat, Double xlat, Double nlng, Double xlng) {
        Log.d(LOG_CAT_TAG_NAME, "Get all points");
        DataBase db = new DataBase(context);
        db.open();

        //Instantiate Cursor object...
        Cursor c = db.getAllPointsByMaxDistance(nlat, xlat, nlng, xlng);

        // The cursor is closed inside this call after its rows are copied into Marker objects; the
        // database is closed only afterwards.
        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromDb() {
        Log.d(LOG_CAT_TAG_NAME, "Get all points");
        DataBase db = new DataBase(context);
        db.open();

        //Instantiate Cursor object...
        Cursor c = db.getAllPoints();

        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromDbBySubareaId(Integer sid) {
        Log.d(LOG_CAT_TAG_NAME, "Get points from subarea");
        DataBase db = new DataBase(context);
        db.open();

        //Instantiate Cursor object...
        Cursor c = db.getAllSubAreaPointsBySubareaId(sid);
            // The join returns points columns in table order, so the same DataBasePoints index
            // reader works for it.
            getMarkersFromCursor(c);
        db.close();
    }


    private void getMarkersFromDbByPointId(Long pid) {
        Log.d(LOG_CAT_TAG_NAME, "Get points from subarea");
        DataBase db = new DataBase(context);
        db.open();

        //Instantiate Cursor object...
        Cursor c = db.getPointById(pid);
        getMarkersFromCursor(c);
        db.close();
    }

    private void getMarkersFromCursor(Cursor c){
        // A null or empty cursor adds nothing, which leaves the caller to fall back to its default
        // marker.
        if (c != null && c.getCount() > 0) {
            //Move to first record
            if (c.moveToFirst()) {
                do {
                    // Reads by position, not by name, so it relies on the cursor listing id, name,
                    // lat, lng and altitude first and in that order.
                    Long id = c.getLong(DataBasePoints.ID_COLUMN);
                    String name = c.getString(DataBasePoints.NAME_COLUMN);
                    Double lat = c.getDouble(DataBasePoints.LAT_COLUMN);
                    Double lng = c.getDouble(DataBasePoints.LNG_COLUMN);
                    Double altitude = c.getDouble(DataBasePoints.ALTITUDE_COLUMN);

                    Log.d(LOG_CAT_TAG_NAME, "Marker from db: " + name);
                    // Every database marker is dark grey, which sets it apart from the yellow
                    // fallback.
                    cachedMarkers.add(new Marker(
                            id,
                            name,
                            lat,
                            lng,
                            altitude,
                            Color.DKGRAY
                    ));

                    //Move Cursor to next row
                } while (c.moveToNext());
            }
        }
        c.close();

    }

    public List<Subarea> getSubareas() {
        SharedPreferences mPrefs = context.getSharedPreferences(MainActivity.MY_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        if(mPrefs.getBoolean(MainActivity.MY_SHARED_PREFERENCES_POINTS_IN_DB, false)) {
            getSubareaFromDb();
        }

        // The fallback subarea uses id 0 and sid 1, so callers always get at least one entry.
        if(subareas.size() == 0){
            Subarea moko = new Subarea(
                    0,
                    1,
                    "Morskie Oko",
                    50.00001,
                    50.00001,
                    100
            );

            subareas.add(moko);
        }

        return subareas;
    }

    private void getSubareaFromDb() {
        DataBase db = new DataBase(context);
        db.open();
        Cursor c = db.getAllSubAreas();

        // No count check is needed here, because moveToFirst returns false on an empty cursor and
        // the loop is then skipped.
        if (c != null ) {
            if (c.moveToFirst()) {
                do {
                    // Indexes follow the column order of DataBaseSubAreas.getAllSubAreas.
                    Integer id = c.getInt(DataBaseSubAreas.ID_COLUMN);
                    Integer sid = c.getInt(DataBaseSubAreas.SID_COLUMN);
                    String name = c.getString(DataBaseSubAreas.NAME_COLUMN);
                    Double lat = c.getDouble(DataBaseSubAreas.LAT_COLUMN);
                    Double lng = c.getDouble(DataBaseSubAreas.LNG_COLUMN);
                    Integer radius = c.getInt(DataBaseSubAreas.RADIUS_COLUMN);

                    subareas.add(
                        new Subarea(
                            id,
                            sid,
                            name,
                            lat,
                            lng,
                            radius
                        )
                    );

                    //Move Cursor to next row
                } while (c.moveToNext());
            }
        }
        c.close();
        db.close();
    }

    public Long getPointId() {
        return pointId;
    }

    /**
     * Any value other than -1, even one the table lacks, switches getMarkers to the single-point
     * query; a missing id gives an empty cursor and so the fallback marker.
     */
    public void setPointId(Long pointId) {
        this.pointId = pointId;
    }
}
