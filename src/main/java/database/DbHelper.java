/*
 * Opens stop.db and creates the stop table the first time the file is opened; the schema is
 * version 1.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stop database. stop_id is unique, so a replace overwrites the stop; lat and lon are REAL so
 * that the nearby search compares them as numbers.
 */
public class DbHelper extends SQLiteOpenHelper {

    public static final Object LOCK = new Object();

    public DbHelper(Context context) {
        super(context, "stop.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only stop_id is a key, so a plain insert with an existing stop_id is rejected; stop_code
        // may repeat and has no index.
        db.execSQL("CREATE TABLE stop (stop_id TEXT PRIMARY KEY, stop_code TEXT, stop_name TEXT, stop_lat REAL, stop_lon REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
