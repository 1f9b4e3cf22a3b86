/*
 * Backs the favourites list with one "stop_favourite" SQLite table exposed through a single
 * content URI, and gives static helpers that read it back as model objects. The table holds two
 * kinds of rows: rows with isStop NULL are route favourites (stop, route, direction), rows with
 * isStop set are stop favourites. The static helpers query through the ContentResolver, so every
 * read reaches query() below and the database opened in onCreate(). Writes go through insert,
 * update and delete, which take FavouriteDBHelper.lock and then notify observers of the changed
 * URI.
 */
package com.prilelix.oc.transpo.db;

import util.StopTextFormatter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import database.FavouriteDBHelper;

import model.BusStop;
import model.FavouriteStop;

import java.util.ArrayList;
import java.util.List;

/**
 * Content Provider for Favourite bus stops and routes
 */
public class FavouriteDBProvider extends ContentProvider {
	/**
	 * Set in onCreate() and used by every provider method; the static helpers never touch it
	 * directly.
	 */
	private static FavouriteDBHelper database;

	// Uri
	// authority
	static final String AUTHORITY = "com.prilelix.oc.transpo.db.FavouriteDBProvider";
	// path
	static final String STOP_FAVOURITE_path = "stop_favourite";
	// URI
	public static final Uri STOP_FAVOURITE_URI = Uri.parse("content://" + AUTHORITY + "/" + STOP_FAVOURITE_path);

	// helper constants for use with the UriMatcher
	private static final int STOP = 1;
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, STOP_FAVOURITE_path, STOP);
	}

	/**
	 * Get Favourites List
	 */
	public static synchronized List<FavouriteStop> getFavourites(Context c) {
		Cursor cursor = null;
		List<FavouriteStop> favouriteStops = new ArrayList<FavouriteStop>();

		try {

			// Selects route favourites only (isStop NULL), ordered by orderList and then newest
			// _id first among equal orderList values. Column indexes used below follow this
			// projection: 0 _id, 1 stop_code, 2 stop_id, 3 route_code, 4 label, 5 direction, 6
			// heading, 7 isStop, 8 direction_id.
			cursor = c.getContentResolver().query(STOP_FAVOURITE_URI,
					new String[] { "_id", "stop_code", "stop_id", "route_code",
							"label", "direction", "heading", "isStop", "direction_id"},
					"isStop is NULL", null, "orderList ASC, _id DESC");

			cursor.moveToFirst();
			int c_count = cursor.getCount();

			for (int i = 0; i < c_count; i++) {
				// Rows without a stop code are skipped, but the loop still advances the cursor so
				// the count stays aligned.
				if (cursor.getString(1) != null) {
					// A stop favourite with the same stop code supplies an extra label for this
					// route favourite; its absence is allowed and leaves the label unset.
					BusStop location  = getFavouriteStop(c, cursor.getString(1));
					FavouriteStop item = new FavouriteStop(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
							DBProvider.getStopName(c, cursor.getString(2), cursor.getString(1)));
					item.setLabel(cursor.getString(4));
					item.setDirection(cursor.getString(5));
					item.setHeading(cursor.getString(6));
					item.setDirectionId(cursor.getLong(8));
					
					if(location != null) {
						item.setBusStopLabel(location.getLabel());
					}
					
					// format stop name
					item.setFormattedStopName(StopTextFormatter.formatStopName(item.getStopName()));
					favouriteStops.add(item);
				}
				cursor.moveToNext();
			}

		} catch (SQLException e) {
			Log.e("OttawaTransit", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return favouriteStops;
	}

	/**
	 * Get a favourite bus stop by its stop code
	 */
	public static synchronized BusStop getFavouriteStop(Context c, String stopCode) {
		Cursor cursor = null;
		BusStop stop = null;

		try {

			// Matches stop favourites only; if several rows share the stop code, only the first
			// returned row is used.
			cursor = c.getContentResolver().query(STOP_FAVOURITE_URI,
					new String[] { "_id", "stop_code", "stop_id", "route_code",
							"label", "direction", "heading", "isStop" },
					"isStop is NOT NULL AND stop_code=?", new String[] { stopCode }, null);

			cursor.moveToFirst();
			// Returns null unless both stop_code and stop_id are present, so callers must handle a
			// missing stop.
			if (cursor.getCount() > 0 && cursor.getString(1) != null && cursor.getString(2) != null) {

				stop = new BusStop(cursor.getString(2), cursor.getString(1));

				stop.setLabel(cursor.getString(4));

				stop.setId(cursor.getInt(0));

			}

		} catch (SQLException e) {
			Log.e("OttawaTransit", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return stop;
	}

	/**
	 * Get Favourite Bus Stops
	 */
	public static synchronized List<BusStop> getFavouriteStops(Context c) {
		Cursor cursor = null;
		List<BusStop> stops = new ArrayList<BusStop>();

		try {

			// Index 3 here is label, not route_code, because this projection has only four
			// columns.
			cursor = c.getContentResolver().query(STOP_FAVOURITE_URI, new String[] { "_id", "stop_code", "stop_id",
							"label", }, "isStop is NOT NULL", null, "orderList ASC, _id DESC");

			cursor.moveToFirst();
			int c_count = cursor.getCount();

			for (int i = 0; i < c_count; i++) {
				if (cursor.getString(1) != null) {

					BusStop stop = new BusStop(cursor.getString(2), cursor.getString(1));

					stop.setLabel(cursor.getString(3));
					stop.setId(cursor.getInt(0));
					// Rows read here are all stop favourites, so each result is marked with flag
					// 1.
					stop.setFavouriteFlag(1);
					stops.add(stop);
				}
				cursor.moveToNext();
			}

		} catch (SQLException e) {
			Log.e("OttawaTransit", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return stops;
	}

	/**
	 * Check to see if a favourite entry exists
	 */
	public static boolean isFavourite(Context c, String stopCode, String stopId, String routeCode, String direction, long directionId, String isStop) {
		Cursor cursor = null;

		try {
			// With isStop null the lookup is for a route favourite and must match stop, route,
			// direction and direction id; directionId is passed as text, e.g. 3 becomes "3".
			// Otherwise it looks for a stop favourite, adding stop_id to the match only when one
			// is given.
			if (isStop == null) {
				cursor = c.getContentResolver().query(STOP_FAVOURITE_URI, new String[] { "_id" },
						"stop_code=? AND stop_id=? AND route_code=? AND direction=? AND isStop is NULL AND direction_id=?", new String[] { stopCode,
								stopId, routeCode, direction, String.valueOf(directionId)}, null);
			} else if (stopId == null) {
				cursor = c.getContentResolver().query(STOP_FAVOURITE_URI, new String[] { "_id" },
						"stop_code=? AND isStop=?", new String[] { stopCode, isStop }, null);
			} else {
				cursor = c.getContentResolver().query(STOP_FAVOURITE_URI, new String[] { "_id" },
						"stop_code=? AND isStop=? AND stop_id=?", new String[] { stopCode,
								isStop, stopId }, null);
			}

			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				return true;
			}

		} catch (SQLException e) {
			Log.e("OttawaTransit", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = uriMatcher.match(uri);
		int rowsDeleted = 0;

		// Both the table choice and the delete happen under the helper's shared lock; the change
		// notification is sent after the lock is released.
		synchronized (FavouriteDBHelper.lock) {
			SQLiteDatabase db = database.getWritableDatabase();
			String tablename;

			switch (uriType) {
			case STOP:
				tablename = STOP_FAVOURITE_path;
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
			}

			rowsDeleted = db.delete(tablename, selection, selectionArgs);

		}

		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tablename;
		int uriType = uriMatcher.match(uri);

		synchronized (FavouriteDBHelper.lock) {

			SQLiteDatabase db = database.getWritableDatabase();
			// Waits for any open transaction on this connection to end before inserting.
			while (db.inTransaction()) {
				// busy-wait until no transaction is active
			}

			switch (uriType) {
			case STOP:
				tablename = STOP_FAVOURITE_path;
				break;

			default:
				throw new IllegalArgumentException("Unknown URI");
			}

			// SQLiteDatabase.insert returns the new row id, or -1 on failure; only a positive id
			// counts as success, so a failed insert reaches the SQLException below.
			long id = db.insert(tablename, "", values);

			if (id > 0) {

				Uri _uri = ContentUris.withAppendedId(STOP_FAVOURITE_URI, id);

				Context context = getContext();
				context.getContentResolver().notifyChange(_uri, null);

				return _uri;
			}

		}
		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public boolean onCreate() {
		database = new FavouriteDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String tablename;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {

		case STOP:
			tablename = STOP_FAVOURITE_path;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}

		queryBuilder.setTables(tablename);

		// Reads take no lock and use the readable database.
		Cursor cursor = queryBuilder.query(database.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String tablename;
		int uriType = uriMatcher.match(uri);
		int rowsUpdated = 0;

		synchronized (FavouriteDBHelper.lock) {
			SQLiteDatabase db = database.getWritableDatabase();

			switch (uriType) {
			case STOP:
				tablename = STOP_FAVOURITE_path;
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
			}

			// Returns the number of rows changed; observers are notified even when that number is
			// 0.
			rowsUpdated = db.update(tablename, values, selection, selectionArgs);
		}

		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
