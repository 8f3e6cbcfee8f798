/*
 * Wraps one SQLite file holding three tables (points, subareas and the links between them). Each
 * query or insert is forwarded, with the shared SQLiteDatabase handle, to the static helpers in
 * DataBasePoints, DataBaseSubAreas or DataBaseSubAreasPoints. open must run before any other
 * method because it creates the helper and the handle they use, and close releases them;
 * LocalDataSource opens, queries and closes a new instance for every load. The transaction calls
 * are plain pass-throughs, so a bulk load can wrap many inserts in one transaction. The nested
 * helper builds the tables on first open, and drops and rebuilds them when DB_VERSION is raised.
 */
package com.nortaZo.Pyrenees.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBase {

    private final static String DB_NAME = "database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops all
     * three tables with their rows.
     */
    private final static int DB_VERSION = 3;
    private static final String DEBUG_TAG = "com.MyMountainsViews";
    /**
     * Null until open runs; every method except the constructor, open and close dereferences it,
     * so calling one of them first throws NullPointerException.
     */
    private SQLiteDatabase db;
    private Context context;
    private DatabaseHelper dbHelper;

    public DataBase(Context _context) {
        this.context = _context;
    }

    public DataBase open() {
        this.dbHelper = new DatabaseHelper(this.context, DB_NAME, null, DB_VERSION);
        // If a writable handle cannot be opened, a read-only one is tried instead so that queries
        // can still run.
        try{
            this.db = this.dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            this.db = this.dbHelper.getReadableDatabase();
        }
        return this;
    }

    public void close() {
        this.dbHelper.close();
    }

    /**
     * Call in this order: begin, then setTransactionSuccessful after all writes, then
     * endTransaction in every case; ending without the success call rolls back every write in the
     * transaction.
     */
    public void beginTransaction(){
        this.db.beginTransaction();
    }

    public void setTransactionSuccessful(){
        this.db.setTransactionSuccessful();
    }

    public void endTransaction(){
        this.db.endTransaction();
    }

    /**
     * Deletes every row but keeps the tables and their schema, unlike onUpgrade, which drops them.
     */
    public void clearTables() {
        DataBasePoints.clearTable(this.db);
        DataBaseSubAreas.clearTable(this.db);
        DataBaseSubAreasPoints.clearTable(this.db);

        Log.d(DEBUG_TAG, "DB cleared");
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example for a duplicate
     * primary-key id.
     */
    public long insertPoint(Integer id, String name, Double lat, Double lng, Double altitude) {
        Log.d(DEBUG_TAG, "Added new record: " + name);
        return DataBasePoints.insertPoint(this.db, id, name, lat, lng, altitude);
    }

    public long insertSubArea(Integer id, Integer sid, String name, Double lat, Double lng, Integer radius) {
        Log.d(DEBUG_TAG, "Added Subarea new record: " + name);
        return DataBaseSubAreas.insertSubArea(this.db, id, sid, name, lat, lng, radius);
    }

    public long insertSubAreaPoint(Integer sid, Integer pid) {
        Log.d(DEBUG_TAG, "Added Subarea Point new record: " + sid);
        return DataBaseSubAreasPoints.insertSubAreaPoint(this.db, sid, pid);
    }

    public Cursor getAllPoints(){
        return DataBasePoints.getAllPoints(this.db);
    }

    public Cursor getAllPointsByMaxDistance(Double nlat, Double xlat, Double nlng, Double xlng){ return DataBasePoints.getAllPointsByMaxDistance(this.db, nlat, xlat, nlng, xlng); }

    public Cursor getAllSubAreas() { return DataBaseSubAreas.getAllSubAreas(this.db); }

    public Cursor getAllSubAreaPointsBySubareaId(Integer sid) { return DataBaseSubAreasPoints.getAllSubAreaPointsBySubareaId(this.db,  sid); }

    public Cursor getPointById(Long pid) { return DataBasePoints.getPointById(this.db,  pid); }
    ///////////////////////////////////////
    // CLASS: DatabaseHelper
    // PURPOSE: Implements the inner class
    // DatabaseHelper
    // is a custom implementation that extends
    // SQLiteOpenHelper and overrides the callback
    // methods onCreate and onUpgrade
    ///////////////////////////////////////
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        // Method is called during creation of the database
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The link table declares no foreign key, so the three tables can be created in any
            // order.
            db.execSQL(DataBasePoints.DB_CREATE_POINTS_TABLE);
            db.execSQL(DataBaseSubAreas.DB_CREATE_SUBAREA_TABLE);
            db.execSQL(DataBaseSubAreasPoints.DB_CREATE_SUBAREA_POINTS_TABLE);
            Log.d(DEBUG_TAG, "Database creating...");
            Log.d(DEBUG_TAG, "Table " + DataBasePoints.DB_CREATE_POINTS_TABLE + " ver." + DB_VERSION + " created");
            Log.d(DEBUG_TAG, "Table " + DataBaseSubAreas.DB_CREATE_SUBAREA_TABLE + " ver." + DB_VERSION + " created");
            Log.d(DEBUG_TAG, "Table " + DataBaseSubAreasPoints.DB_CREATE_SUBAREA_POINTS_TABLE + " ver." + DB_VERSION + " created");
        }

        // Method is called during an upgrade
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade discards all stored data whatever oldVersion and newVersion are, then
            // recreates empty tables through onCreate.
            db.execSQL(DataBasePoints.DB_DESTROY_POINTS_TABLE);
            db.execSQL(DataBaseSubAreas.DB_DESTROY_SUBAREA_TABLE);
            db.execSQL(DataBaseSubAreasPoints.DB_DESTROY_SUBAREA_POINTS_TABLE);
            Log.d(DEBUG_TAG, "Database updating...");
            Log.d(DEBUG_TAG, "All data is lost.");
            onCreate(db);
        }
    }
}
