/*
 * Opens favourite.db and creates stop_favourite on first open; that one table holds both favourite
 * stops and favourite routes.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Favourite stops (isStop set) and routes at a stop (isStop NULL).
 */
public class FavouriteDBHelper extends SQLiteOpenHelper {

	public static final Object lock = new Object();

	public FavouriteDBHelper(Context context) {
		super(context, "favourite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT gives each insert a larger _id and never reuses one, so _id orders rows by
		// age; stop rows may leave direction_id and orderList NULL.
		db.execSQL("CREATE TABLE stop_favourite (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_code TEXT, stop_id TEXT, route_code TEXT, label TEXT, direction TEXT, heading TEXT, isStop INTEGER, direction_id INTEGER, orderList INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
