/*
 * Holds the schema of the points table and the static insert, delete and select helpers run on it,
 * each taking the SQLiteDatabase handle that DataBase owns. Every query selects the same five
 * columns in the same order (id, name, lat, lng, altitude), so the *_COLUMN indexes can read any
 * cursor it returns.
 */
package com.nortaZo.Pyrenees.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBasePoints {

    public static final String DB_POINTS_TABLE = "points";
    public static final String DB_DESTROY_POINTS_TABLE = "DROP TABLE IF EXISTS points";
    public static final String DB_CREATE_POINTS_TABLE = "CREATE TABLE " + DB_POINTS_TABLE +
            "(id INTEGER PRIMARY KEY, name TEXT NOT NULL, lat REAL DEFAULT 0, lng REAL DEFAULT 0, altitude REAL DEFAULT 0);";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_ALTITUDE = "altitude";

    /**
     * Cursor positions that are valid only because every query here lists its columns in this
     * order; LocalDataSource also uses them on the subarea join, whose p.* yields the same order
     * from the CREATE statement.
     */
    public static final int ID_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int LAT_COLUMN = 2;
    public static final int LNG_COLUMN = 3;
    public static final int ALTITUDE_COLUMN = 4;

    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";
    public static final String LAT_OPTIONS = "REAL DEFAULT 0";
    public static final String LNG_OPTIONS = "REAL DEFAULT 0";
    public static final String ALTITUDE_OPTIONS = "REAL DEFAULT 0";


    public static void clearTable(SQLiteDatabase db) {
        // A null where clause deletes every row; the returned count is discarded.
        db.delete(DB_POINTS_TABLE, null, null);
    }

    public static long insertPoint(SQLiteDatabase db, Integer id, String name,Double lat, Double lng, Double altitude){
        //Create a new contentValues object to hold data
        ContentValues newPoint = new ContentValues();
        // The caller supplies the id, so ids come from the loaded data; a null id lets SQLite
        // assign the next rowid for the INTEGER PRIMARY KEY.
        newPoint.put(KEY_ID, id);
        newPoint.put(KEY_NAME, name);
        newPoint.put(KEY_LAT, lat);
        newPoint.put(KEY_LNG, lng);
        newPoint.put(KEY_ALTITUDE, altitude);
        return db.insert(DB_POINTS_TABLE, null, newPoint);
    }

    public static Cursor getAllPoints(SQLiteDatabase db) {
        String [] columns = {KEY_ID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_ALTITUDE};
        // Sorted by name, so lists built from it come out in alphabetical order.
        return db.query(DB_POINTS_TABLE, columns, null, null, null, null, KEY_NAME);
    }

    public static Cursor getAllPointsByMaxDistance(SQLiteDatabase db, Double nlat, Double xlat, Double nlng, Double xlng) {
        String [] columns = {KEY_ID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_ALTITUDE};
        // Strict comparisons leave out a point lying exactly on an edge of the box; for example,
        // nlat 44.1 and xlat 45.9 keep lat 45.0 but not lat 45.9.
        String where = KEY_LAT + " > ?" + " AND " + KEY_LAT + " < ?" + " AND " + KEY_LNG + " > ?" + " AND " + KEY_LNG + " < ?";
        // Must stay in the same order as the four placeholders: min lat, max lat, min lng, max
        // lng.
        String [] selectionArgs = {String.valueOf(nlat), String.valueOf(xlat), String.valueOf(nlng), String.valueOf(xlng)};
        return db.query(DB_POINTS_TABLE, columns, where, selectionArgs, null, null, KEY_NAME);
    }

    public static Cursor getPointById(SQLiteDatabase db, Long id) {
        String [] columns = {KEY_ID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_ALTITUDE};
        // id is the primary key, so the cursor has one row, or none when no point has that id.
        String where = KEY_ID + "= ?";
        String [] whereArgs = {String.valueOf(id)};
        return db.query(DB_POINTS_TABLE, columns, where, whereArgs, null, null, null);
    }

}
