/*
 * Manages the link table that records which points belong to which subarea, one (sid, pid) pair
 * per row, and joins it to the points table to list the points of a subarea. The table has no key
 * or unique constraint, so the same pair can be stored more than once.
 */
package com.nortaZo.Pyrenees.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DataBaseSubAreasPoints {

    public static final String LOG_CAT_TAG_NAME = "com.MyMountainsViews.data.DataBaseSubAreaPoints";
    public static final String DB_SUBAREAS_POINTS_TABLE = "subareas_points";
    public static final String DB_DESTROY_SUBAREA_POINTS_TABLE = "DROP TABLE IF EXISTS subareas_points";
    public static final String DB_CREATE_SUBAREA_POINTS_TABLE = "CREATE TABLE " + DB_SUBAREAS_POINTS_TABLE +
            "(sid INTEGER, pid INTEGER);";

    public static final String KEY_SUBAREA_ID = "sid";
    public static final String KEY_POINT_ID = "pid";

    public static final int SID_COLUMN = 0;
    public static final int PID_COLUMN = 1;

    public static final String SID_OPTIONS = "INTEGER";
    public static final String PID_OPTIONS = "INTEGER";



    public static void clearTable(SQLiteDatabase db) {
        db.delete(DB_SUBAREAS_POINTS_TABLE, null, null);
    }

    public static long insertSubAreaPoint(SQLiteDatabase db, Integer sid, Integer pid){
        //Create a new contentValues object to hold data
        ContentValues newSubareaPoint = new ContentValues();
        newSubareaPoint.put(KEY_SUBAREA_ID, sid);
        newSubareaPoint.put(KEY_POINT_ID, pid);
        return db.insert(DB_SUBAREAS_POINTS_TABLE, null, newSubareaPoint);
    }

    /**
     * Returns whole points rows (p.*), so the columns follow the points table layout and can be
     * read with the DataBasePoints indexes. Although written as a LEFT JOIN, the WHERE on s.sid
     * discards points with no matching link, so only linked points remain; a point linked twice to
     * the same sid appears twice.
     */
    public static Cursor getAllSubAreaPointsBySubareaId(SQLiteDatabase db, Integer sid) {
        String sql = "SELECT p.* " +
                     "FROM " + DataBasePoints.DB_POINTS_TABLE + " p " +
                     "LEFT JOIN " + DataBaseSubAreasPoints.DB_SUBAREAS_POINTS_TABLE + " s " +
                     "ON (p." + DataBasePoints.KEY_ID + " = " + "s." + KEY_POINT_ID + ") " +
                     "WHERE s." + KEY_SUBAREA_ID + " = ?;";
        Log.d(LOG_CAT_TAG_NAME, sql);
        // sid is bound as a parameter rather than joined into the text, so the logged SQL shows
        // only the placeholder.
        return db.rawQuery(sql, new String[] { String.valueOf(sid) });
    }

}
