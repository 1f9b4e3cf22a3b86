/*
 * Opens history.db and, on first open, creates stop_history and route_history, which differ only
 * in name.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stop and route search history, one table each with the same columns.
 */
public class HistoryDBHelper extends SQLiteOpenHelper {

	public static final Object lock = new Object();

	public HistoryDBHelper(Context context) {
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One column list serves both tables, so values built for one insert unchanged into the
		// other; no column is unique, so recording a stop again adds another row.
		for (String table : new String[] { "stop_history", "route_history" }) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_code TEXT, stop_id TEXT, route_code TEXT, label TEXT, direction TEXT, heading TEXT, isStop INTEGER)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
