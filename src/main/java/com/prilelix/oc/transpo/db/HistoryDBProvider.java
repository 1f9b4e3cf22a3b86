/*
 * Stores recently viewed stops and routes in two SQLite tables, "stop_history" and
 * "route_history", each reachable through its own content URI, and gives static helpers that turn
 * stop history into model objects. The helpers query through the ContentResolver, newest rows
 * first, and enrich each stop code with data from DBProvider and with a label from
 * FavouriteDBProvider. Insert, update and delete choose the table by URI under
 * HistoryDBHelper.lock and then notify observers.
 */
package com.prilelix.oc.transpo.db;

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

import database.HistoryDBHelper;

import model.BusStop;
import model.StopHistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Content Provider for History stop searches
 */
public class HistoryDBProvider extends ContentProvider {
	/**
	 * Created in onCreate() and shared by all provider calls.
	 */
	private static HistoryDBHelper database;

	// Uri
	// authority
	static final String AUTHORITY = "com.prilelix.oc.transpo.db.HistoryDBProvider";
	// path
	static final String STOP_HISTORY_path = "stop_history";
	static final String ROUTE_HISTORY_path = "route_history";
	// URI
	public static final Uri STOP_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + STOP_HISTORY_path);
	public static final Uri ROUTE_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/" + ROUTE_HISTORY_path);

	// helper constants for use with the UriMatcher
	private static final int STOP = 1;
	private static final int ROUTE = 2;
	/**
	 * Maps the two history paths to STOP and ROUTE; any other URI is rejected with
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, STOP_HISTORY_path, STOP);
		uriMatcher.addURI(AUTHORITY, ROUTE_HISTORY_path, ROUTE);
	}

	/**
	 * Get Recently viewed stops
	 * 
	 * @param limit
	 *            max number of recent searches to show
	 */
	public static List<StopHistoryEntry> getRecentStops(Context c, int limit) {
		Cursor cursor = null;
		List<StopHistoryEntry> items = new ArrayList<StopHistoryEntry>();

		try {

			cursor = c.getContentResolver().query(STOP_HISTORY_URI, new String[] { "stop_id", "stop_code" },
					"isStop is NOT NULL", null, "_id DESC");

			if (cursor != null) {
				cursor.moveToFirst();
				int c_count = cursor.getCount();

				// The loop stops at limit rows read, not rows kept, so dropped rows still count:
				// with limit 5 and 8 rows, only rows 0 to 4 are looked at. A limit of 0 yields
				// nothing, and a negative limit never equals i, so all rows are read.
				for (int i = 0; i < c_count && i != limit; i++) {
					// add stop to completion list
					BusStop dbStop = cursor.getString(1) == null ? null : DBProvider.getStopByCode(c, cursor.getString(1));
					// History rows without a stop code, or whose code DBProvider does not find, are dropped.
					if (dbStop != null) {
						// The stop name comes from the DBProvider lookup, not from the history
						// row.
						StopHistoryEntry item = new StopHistoryEntry(cursor.getString(0), cursor.getString(1), dbStop.name, null, null);
						item.setType(1);
						items.add(item);
					}

					cursor.moveToNext();
				}

			}

		} catch (SQLException e) {
			Log.e("OttawaTransit", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return items;
	}

	/**
	 * Get history stop
	 * 
	 * @param limit
	 *            to limit number of stops to view in history
	 */
	public static synchronized List<BusStop> getStopHistory(Context c, int limit) {
		Cursor cursor = null;
		List<BusStop> stops = new ArrayList<BusStop>();
		// A null context returns an empty list before any query.
		if (c == null) {
			return stops;
		}

		try {

			cursor = c.getContentResolver().query(STOP_HISTORY_URI,
					new String[] { "_id", "stop_code", "stop_id", "route_code",
							"label", "direction", "heading", "isStop" }, "isStop is NOT NULL",
					null, "_id DESC");

			cursor.moveToFirst();
			int c_count = cursor.getCount();

			// Same limit rule as getRecentStops: rows skipped for a missing code or an unknown
			// stop still use up the limit.
			for (int i = 0; i < c_count && i != limit; i++) {
				if (cursor.getString(1) != null) {
					String label = cursor.getString(4);
					BusStop favStop = FavouriteDBProvider.getFavouriteStop(c, cursor.getString(1));
					BusStop dbStop = DBProvider.getStopByCode(c, cursor.getString(1));

					if (dbStop != null) {
						// Flag 0 is set on every returned stop, even one that also appears as a
						// favourite.
						dbStop.setFavouriteFlag(0);
						if (favStop != null) {
							// A label saved on the favourite stop replaces the label stored in the
							// history row.
							label = favStop.getLabel();
						}
						dbStop.setLabel(label);

						stops.add(dbStop);
					}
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

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		int uriType = uriMatcher.match(uri);
		int rowsDeleted = 0;

		// The table choice and the delete both run under the shared history lock; observers are
		// told of the change after it is released.
		synchronized (HistoryDBHelper.lock) {
			SQLiteDatabase db = database.getWritableDatabase();
			String tablename;

			switch (uriType) {
			case STOP:
				tablename = STOP_HISTORY_path;
				break;
			case ROUTE:
				tablename = ROUTE_HISTORY_path;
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

		synchronized (HistoryDBHelper.lock) {

			SQLiteDatabase db = database.getWritableDatabase();
			// Waits for any open transaction on this connection to end before inserting.
			while (db.inTransaction()) {
				// busy-wait until no transaction is active
			}

			switch (uriType) {
			case STOP:
				tablename = STOP_HISTORY_path;
				break;
			case ROUTE:
				tablename = ROUTE_HISTORY_path;
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
			}

			// Only a positive row id counts as success; -1 from a failed insert leads to the
			// SQLException at the end.
			long id = db.insert(tablename, "", values);

			if (id > 0) {
				Uri _uri = null;

				if (uriType == STOP) {
					_uri = ContentUris.withAppendedId(STOP_HISTORY_URI, id);
				}
				if (uriType == ROUTE) {
					_uri = ContentUris.withAppendedId(ROUTE_HISTORY_URI, id);
				}

				Context context = getContext();
				context.getContentResolver().notifyChange(_uri, null);

				return _uri;
			}

		}
		throw new SQLException("Failed to insert row into " + uri);

	}

	@Override
	public boolean onCreate() {
		database = new HistoryDBHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String tablename;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case STOP:
			tablename = STOP_HISTORY_path;
			break;
		case ROUTE:
			tablename = ROUTE_HISTORY_path;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}

		queryBuilder.setTables(tablename);

		// Queries run on the readable database without taking the lock.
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

		synchronized (HistoryDBHelper.lock) {
			SQLiteDatabase db = database.getWritableDatabase();

			switch (uriType) {
			case STOP:
				tablename = STOP_HISTORY_path;
				break;

			case ROUTE:
				tablename = ROUTE_HISTORY_path;
				break;

			default:
				throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
			}

			// Returns the number of rows changed; a notification is sent even when no row matched.
			rowsUpdated = db.update(tablename, values, selection, selectionArgs);
		}

		Context context = getContext();
		context.getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
