/*
 * Exercises FavouriteDBProvider and HistoryDBProvider on the three stops from DBProviderTest: a
 * favourite stop row for 0042 labelled Home plus three favourite route rows, then history rows
 * whose lookups are checked against the stop table.
 */
package com.prilelix.oc.transpo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import model.BusStop;
import model.FavouriteStop;
import model.StopHistoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouriteAndHistoryTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * isStop 1 marks a stop row; a null isStop is stored as NULL, which marks a route row.
     */
    private static ContentValues row(String stopCode, String stopId, String routeCode, String label, Integer isStop) {
        ContentValues values = new ContentValues();
        values.put("stop_code", stopCode);
        values.put("stop_id", stopId);
        values.put("route_code", routeCode);
        values.put("label", label);
        values.put("isStop", isStop);
        return values;
    }

    /**
     * A route row: no label and no isStop, a fixed direction and heading, and the given
     * direction_id and orderList.
     */
    private static ContentValues route(String stopCode, String stopId, String routeCode, long directionId, int orderList) {
        ContentValues values = row(stopCode, stopId, routeCode, null, null);
        values.put("direction", "Orleans");
        values.put("heading", "East");
        values.put("direction_id", directionId);
        values.put("orderList", orderList);
        return values;
    }

    @Before
    public void setUp() {
        DBProviderTest.insertStops(resolver);
        resolver.insert(FavouriteDBProvider.STOP_FAVOURITE_URI, row("0042", "AA010", null, "Home", 1));
        // Insert order sets _id in the fresh table: the stop row gets 1, route 95 gets 2, route 7
        // gets 3 and route 6 gets 4.
        resolver.insert(FavouriteDBProvider.STOP_FAVOURITE_URI, route("0042", "AA010", "95", 0, 1));
        resolver.insert(FavouriteDBProvider.STOP_FAVOURITE_URI, route("3017", "AA020", "7", 1, 0));
        resolver.insert(FavouriteDBProvider.STOP_FAVOURITE_URI, route("3017", "AA020", "6", 1, 0));
    }

    @Test
    public void favouriteRoutesComeByOrderThenNewestWithStopNameAndLabel() {
        List<FavouriteStop> favourites = FavouriteDBProvider.getFavourites(context);
        assertEquals(3, favourites.size());
        // orderList 0 comes before 1, and within order 0 the newer _id 4 (route 6) comes before
        // _id 3 (route 7); the stop row is left out.
        assertEquals("6", favourites.get(0).routeCode);
        assertEquals("7", favourites.get(1).routeCode);
        FavouriteStop rideau = favourites.get(2);
        assertEquals("95", rideau.routeCode);
        assertEquals("Rideau / Sussex", rideau.formattedStopName);
        // The stop's own favourite row supplies busStopLabel; 3017 has only route rows, so its
        // label is null.
        assertEquals("Home", rideau.busStopLabel);
        assertNull(favourites.get(1).busStopLabel);
        assertEquals(1, favourites.get(1).directionId);
    }

    @Test
    public void favouriteStops() {
        assertEquals("Home", FavouriteDBProvider.getFavouriteStop(context, "0042").getLabel());
        assertNull(FavouriteDBProvider.getFavouriteStop(context, "3017"));

        List<BusStop> stops = FavouriteDBProvider.getFavouriteStops(context);
        assertEquals(1, stops.size());
        assertEquals("0042", stops.get(0).getCode());
        assertEquals(1, stops.get(0).favouriteFlag);
    }

    @Test
    public void isFavouriteInRouteAndStopForms() {
        // Route form: code, id, route, direction and direction_id must all match, so changing
        // direction_id from 0 to 1 finds nothing.
        assertTrue(FavouriteDBProvider.isFavourite(context, "0042", "AA010", "95", "Orleans", 0, null));
        assertFalse(FavouriteDBProvider.isFavourite(context, "0042", "AA010", "95", "Orleans", 1, null));
        // Stop form, with "1" as the last argument: only a stop row counts, so 3017, with only
        // route rows, is not a favourite; a given stop_id must match too.
        assertTrue(FavouriteDBProvider.isFavourite(context, "0042", null, null, null, 0, "1"));
        assertFalse(FavouriteDBProvider.isFavourite(context, "3017", null, null, null, 0, "1"));
        assertTrue(FavouriteDBProvider.isFavourite(context, "0042", "AA010", null, null, 0, "1"));
        assertFalse(FavouriteDBProvider.isFavourite(context, "0042", "AA020", null, null, 0, "1"));
    }

    @Test
    public void historyIsNewestFirstWithinTheLimitAndKnownStopsOnly() {
        // Four history rows, oldest first: a known stop, a code not in the stop table, a row with
        // no code, and 3017 labelled Work.
        resolver.insert(HistoryDBProvider.STOP_HISTORY_URI, row("0042", "AA010", null, "Old label", 1));
        resolver.insert(HistoryDBProvider.STOP_HISTORY_URI, row("9999", "ZZ999", null, null, 1));
        resolver.insert(HistoryDBProvider.STOP_HISTORY_URI, row(null, "AA020", null, null, 1));
        resolver.insert(HistoryDBProvider.STOP_HISTORY_URI, row("3017", "AA020", null, "Work", 1));

        List<StopHistoryEntry> recent = HistoryDBProvider.getRecentStops(context, 10);
        // Only 3017 and 0042 come back, newest first. With limit 2 below, the two newest rows are
        // 3017 and the row with no code, yet one entry results, so unmatched rows are dropped
        // after the limit.
        assertEquals(2, recent.size());
        assertEquals("BANK / SOMERSET", recent.get(0).stopName);
        assertEquals("0042", recent.get(1).stopCode);
        // the unknown stop still uses up a row of the limit
        assertEquals(1, HistoryDBProvider.getRecentStops(context, 2).size());

        List<BusStop> history = HistoryDBProvider.getStopHistory(context, 10);
        assertEquals(2, history.size());
        // The history label "Old label" for 0042 gives way to its favourite label "Home", while
        // 3017, with no favourite stop row, keeps its history label "Work".
        assertEquals("Work", history.get(0).getLabel());
        assertEquals("Home", history.get(1).getLabel());
    }

    @Test
    public void routeHistoryTakesInsertQueryUpdateAndDelete() {
        Uri uri = resolver.insert(HistoryDBProvider.ROUTE_HISTORY_URI, row("3017", "AA020", "7", null, null));
        // The first row of the fresh route_history table gets _id 1, which the returned URI
        // appends.
        assertEquals(ContentUris.withAppendedId(HistoryDBProvider.ROUTE_HISTORY_URI, 1), uri);

        ContentValues heading = new ContentValues();
        heading.put("heading", "West");
        assertEquals(1, resolver.update(HistoryDBProvider.ROUTE_HISTORY_URI, heading, "route_code=?", new String[] {"7"}));
        // try-with-resources closes the cursor even when the assertion fails.
        try (Cursor cursor = resolver.query(HistoryDBProvider.ROUTE_HISTORY_URI, new String[] {"heading"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("West", cursor.getString(0));
        }
        // A null selection deletes every row, and there was one.
        assertEquals(1, resolver.delete(HistoryDBProvider.ROUTE_HISTORY_URI, null, null));
    }

    @Test
    public void otherUrisAreRejected() {
        // Single-row URIs with an appended id are not served, nor are unknown paths on the history
        // authority.
        Uri favourite = ContentUris.withAppendedId(FavouriteDBProvider.STOP_FAVOURITE_URI, 1);
        Uri history = Uri.parse("content://com.prilelix.oc.transpo.db.HistoryDBProvider/other");
        for (Uri uri : new Uri[] {favourite, history}) {
            assertThrows(IllegalArgumentException.class, () -> resolver.query(uri, null, null, null, null));
            assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri, new ContentValues()));
            assertThrows(IllegalArgumentException.class, () -> resolver.update(uri, new ContentValues(), null, null));
            assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri, null, null));
        }
    }
}
