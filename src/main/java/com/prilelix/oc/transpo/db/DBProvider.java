/*
 * Exposes one SQLite table, stop, through a content provider at stopUri. Static helpers query that
 * URI through the ContentResolver and turn the rows into BusStop, StopHistoryEntry or map
 * MarkerOptions objects. Every CRUD method runs its database work inside DbHelper.LOCK, using a
 * DbHelper held in a static field that onCreate sets, so these methods depend on the provider
 * having been created. Writes notify observers of the URI, and query registers that URI on the
 * cursor it returns. A __sql_insert_or_replace__ key in ContentValues selects replace over insert
 * in bulkInsert and is stripped before writing in both bulkInsert and insert.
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

import database.DbHelper;

import com.prilelix.oc.transpo.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import model.BusStop;
import model.StopHistoryEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DBProvider extends ContentProvider {

    /**
     * Only the stop path is registered, as code 1; any other URI matches as NO_MATCH.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Static, so every provider instance shares it; onCreate sets it and each CRUD method reads
     * it.
     */
    private static DbHelper dbHelper;

    public static final Uri stopUri = Uri.parse("content://com.prilelix.oc.transpo.db.DBProvider/stop"); // stops

    static {
        uriMatcher.addURI("com.prilelix.oc.transpo.db.DBProvider", "stop", 1);
    }

    /**
     * Returns stops whose code or name contains the text, as StopHistoryEntry objects ordered by
     * stop_code. Rows read before an SQLException are kept.
     */
    public static List<StopHistoryEntry> searchStops(Context context, String searchText) {
        Cursor cursor = null;
        List<StopHistoryEntry> stopList = new ArrayList<>();
        // Trims the text and removes up to three leading zeros. For example, " 0042 " becomes
        // "042" and then "42", and "0003" ends as "3".
        if (searchText.trim().startsWith("0")) {
            searchText = searchText.trim().substring(1);
        } else {
            searchText = searchText.trim();
        }
        if (searchText.startsWith("0")){
            searchText = searchText.substring(1);
        }

        if (searchText.startsWith("0")){
            searchText = searchText.substring(1);
        }

        try {
            // The same %text% pattern is bound to both placeholders, so one input can match by
            // code or by name.
            cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon"}, "stop_code LIKE ? OR stop_name LIKE ?", new String[] {"%" + searchText + "%", "%" + searchText + "%"}, "stop_code ASC");
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                // The loop runs count times from the first row, so an empty cursor adds nothing.
                for (int i = 0; i < count; i++) {
                    stopList.add(new StopHistoryEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3).trim(), cursor.getString(4).trim()));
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
        return stopList;
    }

    /**
     * Builds one marker per stop row, with no filter and no order.
     */
    public static List<MarkerOptions> getStopMarkers(Context context) {
        Cursor cursor = null;
        List<MarkerOptions> markerList = new ArrayList<>();

        try {
            cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon"}, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                markerList.add(createMarker(new BusStop(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3).trim(), cursor.getString(4).trim())));
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e("OttawaTransit", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return markerList;
    }

    /**
     * Returns every stop ordered by stop_code, or an empty list when the cursor is null. If an
     * SQLException is logged, the rows read before it are returned.
     */
    public static List<BusStop> getStops(Context context) {
        Cursor cursor = null;

        List<BusStop> stopList = new ArrayList<>();
        try {
            cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon"}, null, null, "stop_code ASC");
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                for (int i = 0; i < count; i++) {
                    stopList.add(new BusStop(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3).trim(), cursor.getString(4).trim()));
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

        return stopList;
    }

    /**
     * Places the marker at the parsed coordinates, with the stop name as title and the code as
     * snippet. A coordinate that is not a number throws NumberFormatException, which the
     * SQLException catch in getStopMarkers does not handle.
     */
    private static MarkerOptions createMarker(BusStop stop) {
        LatLng position = new LatLng(Double.parseDouble(stop.getLat()), Double.parseDouble(stop.getLon()));
        return new MarkerOptions().position(position).title(stop.getName()).snippet(stop.getCode()).icon(
                BitmapDescriptorFactory.fromResource(R.drawable.flag_icon));
    }

    /**
     * Finds a stop whose code equals searchCode exactly. It returns null for a null context, no
     * match or a logged SQLException. As a static synchronized method it shares the class monitor
     * with getStopName.
     */
    public static synchronized BusStop getStopByCode(Context context, String searchCode) {
        Cursor cursor = null;
        if (context == null) {
            return null;
        }
        try {
            cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon"}, "stop_code=?", new String[] {searchCode}, null);
            cursor.moveToFirst();

            BusStop stop = null;
            int count = cursor.getCount();
            // When several rows share one code, only the first is used.
            if (count > 0) {
                stop = new BusStop(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3).trim(), cursor.getString(4).trim());
            }
            return stop;
        } catch (SQLException e) {
            Log.e("OttawaTransit", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up by stop id when one is given and by code otherwise. If nothing matches it returns
     * searchStopCode unchanged; with several matches the loop leaves the name from the last row.
     */
    public static synchronized String getStopName(Context context, String searchStopId, String searchStopCode) {
        Cursor cursor = null;
        String stopName = searchStopCode;
        try {
            if (searchStopId == null) {
                cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_name"}, "stop_code=?", new String[] {searchStopCode}, null);
            } else {
                cursor = context.getContentResolver().query(DBProvider.stopUri, new String[] {"stop_name"}, "stop_id=?", new String[] {searchStopId}, null);
            }
            cursor.moveToFirst();
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                stopName = cursor.getString(0);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e("OttawaTransit", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stopName;
    }

    /**
     * Selects stops inside a square box of plus or minus metersInKilometers degrees around the
     * position. For up to top rows it sets a distance from StopTextFormatter.calculateDistance, a
     * unit label and a sort order. The rows are unsorted, so top keeps whichever rows the query
     * returns first.
     */
    public static List<BusStop> getNearbyStops(Context context, double currentLat, double currentLng, double metersInKilometers, String unit, int top) {
        Cursor cursor = null;
        List<BusStop> stopList = new ArrayList<>();

        // Formatting to at most six decimals keeps float noise out of the bound strings. For
        // example, 45.4215 minus 0.005 is written as 45.4165.
        DecimalFormat df = new DecimalFormat("###.######");

        double latitude_1 = currentLat - metersInKilometers;
        double latitude_2 = currentLat + metersInKilometers;
        double longitude_1 = currentLng - metersInKilometers;
        double longitude_2 = currentLng + metersInKilometers;

        // bounded nearby search
        String whereString = "stop_lat > ? AND stop_lat < ? AND stop_lon < ? AND stop_lon > ?";

        String[] stopCols = {"stop_id", "stop_code", "stop_name", "stop_lat", "stop_lon"};

        // The order follows the where clause: lower latitude, upper latitude, then the upper
        // longitude for stop_lon < ? and the lower longitude for stop_lon > ?.
        String[] whereValues = {df.format(latitude_1), df.format(latitude_2),
                df.format(longitude_2), df.format(longitude_1)};

        try {

            cursor = context.getContentResolver().query(DBProvider.stopUri, stopCols, whereString, whereValues, null);
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                // A top of 0 returns an empty list, and a negative top never equals i, so every
                // row in the box is kept.
                if (top == i) {
                    break;
                }
                BusStop stop = new BusStop(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                stop.setDistance(StopTextFormatter.calculateDistance(String.valueOf(currentLat), String.valueOf(currentLng), stop.getLat(), stop.getLon(), unit, false));
                // A unit of "1" is labelled kilometres; any other value is labelled miles.
                stop.setDistanceUnit(unit.equalsIgnoreCase("1") ? " km" : " mile");
                stop.setSortOrder(1L);
                stopList.add(stop);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            Log.e("OttawaTransit", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return stopList;
    }

    /**
     * Returns "stop" for the stop URI and an empty string for any other URI.
     */
    private static String getTableName(Uri uri) {
        int uriType = uriMatcher.match(uri);
        String tableName = "";
        switch (uriType) {
            case 1:
                tableName = "stop";
                break;
        }
        return tableName;
    }

    /**
     * Writes every row in one transaction under DbHelper.LOCK. The flag is removed from the
     * caller's own ContentValues objects. An SQLException rolls back the batch and returns 0;
     * otherwise the method returns values.length, the number of rows passed in.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (DbHelper.LOCK) {
            String tableName;
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

            try {
                // Without setTransactionSuccessful, the endTransaction in finally rolls back every
                // row of the batch.
                sqlDB.beginTransaction();
                tableName = getTableName(uri);
                for(ContentValues cv : values) {
                    boolean replace;
                    if (cv.containsKey("__sql_insert_or_replace__")) {
                        replace = cv.getAsBoolean("__sql_insert_or_replace__");
                        cv.remove("__sql_insert_or_replace__");
                    } else {
                        replace = false;
                    }

                    if (replace) {
                        sqlDB.replace(tableName, null, cv);
                    } else {
                        sqlDB.insert(tableName, null, cv);
                    }
                }

                sqlDB.setTransactionSuccessful();
            } catch (SQLException ex) {
                return 0;
            }finally {
                sqlDB.endTransaction();
            }
        }

        // The batch went in, so observers are told, as with insert, update and delete.
        getContext().getContentResolver().notifyChange(uri, null);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // An unknown URI throws before anything is written. A null selection deletes every row, as
        // SQLiteDatabase.delete defines.
        int uriType = uriMatcher.match(uri);
        int rowsDeleted = 0;
        String table;
        synchronized (DbHelper.LOCK) {
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

            switch (uriType) {
                case 1:
                    table = "stop";
                    rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri insertUri = null;

        int uriType = uriMatcher.match(uri);

        synchronized (DbHelper.LOCK) {
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

            ContentValues values;
            if (initialValues.containsKey("__sql_insert_or_replace__")) {
                values = new ContentValues(initialValues);
                values.remove("__sql_insert_or_replace__");
            } else {
                values = initialValues;
            }

            long id;

            switch (uriType) {
                case 1:
                    id = sqlDB.insert("stop", "", values);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI");
            }

            // On success it returns and notifies stopUri with the new row id appended, e.g.
            // stop/17. The -1 of a failed insert falls through to the SQLException below.
            if (id > 0) {
                insertUri = ContentUris.withAppendedId(stopUri, id);
                getContext().getContentResolver().notifyChange(insertUri, null);
                return insertUri;
            }
        } // end of synchronized block

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; the helper goes into the static field
        // that the CRUD methods share.
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);

        // An unknown URI throws before the database is opened.
        switch (uriType) {
            case 1:
                queryBuilder.setTables("stop");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }

        synchronized (DbHelper.LOCK) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The projection, selection, arguments and sort order pass unchanged to the builder,
            // with no grouping or having clause.
            Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // make sure that potential listeners are getting notified
            cursor.setNotificationUri(getContext().getContentResolver(), uri);

            return cursor;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // An unknown URI throws before any write.
        int uriType = uriMatcher.match(uri);
        String tableName ;
        int rowsUpdated = 0;
        synchronized (DbHelper.LOCK) {
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
            
            switch (uriType) {
                case 1:
                    tableName = "stop";
                    rowsUpdated = sqlDB.update(tableName, values, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
            }
        }
        // Observers of the URI are notified even when no row changed, and the count comes from
        // SQLiteDatabase.update.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
