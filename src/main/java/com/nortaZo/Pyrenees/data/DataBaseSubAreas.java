/*
 * Holds the schema of the subareas table and the static insert, delete and select helpers used on
 * it through DataBase. Each row stores an id, a sid, a name, lat, lng and a radius, and both
 * queries return the columns in that order, so the *_COLUMN indexes match.
 */
package com.nortaZo.Pyrenees.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseSubAreas {

    public static final String DB_SUBAREAS_TABLE = "subareas";
    public static final String DB_DESTROY_SUBAREA_TABLE = "DROP TABLE IF EXISTS subareas";
    /**
     * radius defaults to 100 only when an insert leaves the column out; insertSubArea always puts
     * it, so a null radius argument stores NULL instead.
     */
    public static final String DB_CREATE_SUBAREA_TABLE = "CREATE TABLE " + DB_SUBAREAS_TABLE +
            "(id INTEGER PRIMARY KEY, sid INTEGER, name TEXT NOT NULL, lat REAL DEFAULT 0, lng REAL DEFAULT 0, radius INTEGER DEFAULT 100);";

    public static final String KEY_ID = "id";
    public static final String KEY_SID = "sid";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_RADIUS = "radius";

    /**
     * These indexes match the columns arrays in both queries below; changing one without the other
     * misreads every row.
     */
    public static final int ID_COLUMN = 0;
    public static final int SID_COLUMN = 1;
    public static final int NAME_COLUMN = 2;
    public static final int LAT_COLUMN = 3;
    public static final int LNG_COLUMN = 4;
    public static final int RADIUS_COLUMN = 5;

    public static final String ID_OPTIONS = "INTEGER PRIMARY KEY";
    public static final String SID_OPTIONS = "INTEGER";
    public static final String NAME_OPTIONS = "TEXT NOT NULL";
    public static final String LAT_OPTIONS = "REAL DEFAULT 0";
    public static final String LNG_OPTIONS = "REAL DEFAULT 0";
    public static final String RADIUS_OPTIONS = "INTEGER DEFAULT 100";

    public static void clearTable(SQLiteDatabase db) {
        db.delete(DB_SUBAREAS_TABLE, null, null);
    }

    public static long insertSubArea(SQLiteDatabase db, Integer id, Integer sid, String name, Double lat, Double lng, Integer radius){
        //Create a new contentValues object to hold data
        ContentValues newSubarea = new ContentValues();
        // id comes from the caller and is the primary key, so a repeated id makes db.insert return
        // -1.
        newSubarea.put(KEY_ID, id);
        newSubarea.put(KEY_SID, sid);
        newSubarea.put(KEY_NAME, name);
        newSubarea.put(KEY_LAT, lat);
        newSubarea.put(KEY_LNG, lng);
        newSubarea.put(KEY_RADIUS, radius);
        return db.insert(DB_SUBAREAS_TABLE, null, newSubarea);
    }

    public static Cursor getAllSubAreas(SQLiteDatabase db) {
        String [] columns = {KEY_ID, KEY_SID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_RADIUS};
        // There is no order-by clause, so rows come back in whatever order SQLite yields.
        return db.query(DB_SUBAREAS_TABLE, columns, null, null, null, null, null);
    }

    public static Cursor getSubAreaById(SQLiteDatabase db, Integer id) {
        String [] columns = {KEY_ID, KEY_SID, KEY_NAME, KEY_LAT, KEY_LNG, KEY_RADIUS};
        // id is the primary key, so this returns one row at most.
        String where = KEY_ID + "= ?";
        String [] whereArgs = {String.valueOf(id)};
        return db.query(DB_SUBAREAS_TABLE, columns, where, whereArgs, null, null, null);
    }

}
