/*
 * Exercises DBProvider on three stops inserted through the content resolver before every test:
 * code and name search, lookups, the nearby box with distances, map markers, bulk inserts that
 * replace only with a marker, update, delete and rejected URIs.
 */
package com.prilelix.oc.transpo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.MarkerOptions;
import com.prilelix.oc.transpo.R;

import model.BusStop;
import model.StopHistoryEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Values for one stop row; lat and lon go in as doubles to fill the REAL columns.
     */
    static ContentValues stop(String id, String code, String name, double lat, double lon) {
        ContentValues values = new ContentValues();
        values.put("stop_id", id);
        values.put("stop_code", code);
        values.put("stop_name", name);
        values.put("stop_lat", lat);
        values.put("stop_lon", lon);
        return values;
    }

    /**
     * Shared with FavouriteAndHistoryTest so both suites start from the same three stops: 0042 and
     * 3017 within 0.01 degree of each other, and 7042 about 0.05 degree further east.
     */
    static void insertStops(ContentResolver resolver) {
        resolver.insert(DBProvider.stopUri, stop("AA010", "0042", "RIDEAU / SUSSEX", 45.425, -75.69));
        resolver.insert(DBProvider.stopUri, stop("AA020", "3017", "BANK / SOMERSET", 45.418, -75.693));
        resolver.insert(DBProvider.stopUri, stop("CK100", "7042", "ST-LAURENT", 45.421, -75.638));
    }

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application and database, so these are the only rows
        // a test starts with.
        insertStops(resolver);
    }

    private static List<String> codes(List<BusStop> stops) {
        List<String> codes = new ArrayList<>();
        for (BusStop stop : stops) {
            codes.add(stop.getCode());
        }
        return codes;
    }

    @Test
    public void searchFindsByCodeWithoutLeadingZerosOrByName() {
        // The leading space and zeros do not count: the digits 42 occur in 0042 and 7042 but not
        // in 3017.
        List<StopHistoryEntry> byCode = DBProvider.searchStops(context, " 0042");
        assertEquals(2, byCode.size());
        assertEquals("0042", byCode.get(0).stopCode);
        assertEquals("7042", byCode.get(1).stopCode);

        // Name search ignores case and matches inside the name, so "somer" finds "BANK /
        // SOMERSET"; an empty query returns every stop.
        List<StopHistoryEntry> byName = DBProvider.searchStops(context, "somer");
        assertEquals(1, byName.size());
        assertEquals("BANK / SOMERSET", byName.get(0).stopName);

        assertEquals(3, DBProvider.searchStops(context, "").size());
    }

    @Test
    public void stopListsAndLookUps() {
        assertEquals(List.of("0042", "3017", "7042"), codes(DBProvider.getStops(context)));
        assertEquals("BANK / SOMERSET", DBProvider.getStopByCode(context, "3017").getName());
        // An unknown code gives null here, while getStopName below gives the code back.
        assertNull(DBProvider.getStopByCode(context, "9999"));
        assertEquals("BANK / SOMERSET", DBProvider.getStopName(context, null, "3017"));
        // When both are given, stop_id decides: AA010 gives "RIDEAU / SUSSEX" although 3017 is the
        // code of another stop.
        assertEquals("RIDEAU / SUSSEX", DBProvider.getStopName(context, "AA010", "3017"));
        assertEquals("9999", DBProvider.getStopName(context, null, "9999"));
    }

    @Test
    public void nearbyStopsAreThoseInTheBoxWithTheirDistance() {
        // With 0.01 degree as the third argument, 0042 and 3017 are kept but not 7042, which lies
        // 0.052 degree of longitude away; unit "1" gives kilometres.
        List<BusStop> km = DBProvider.getNearbyStops(context, 45.42, -75.69, 0.01, "1", 10);
        assertEquals(List.of("0042", "3017"), codes(km));
        // 0.005 degrees of latitude north of the point
        assertEquals("0.56", km.get(0).distance);
        assertEquals(" km", km.get(0).distanceUnit);

        // Limit 1 keeps 0042 rather than 3017, which is closer at about 0.32 km, so the limit does
        // not pick the nearest stop; 0.556 km is 0.345 mile, printed as "0.35".
        List<BusStop> miles = DBProvider.getNearbyStops(context, 45.42, -75.69, 0.01, "2", 1);
        assertEquals(1, miles.size());
        assertEquals("0.35", miles.get(0).distance);
        assertEquals(" mile", miles.get(0).distanceUnit);
    }

    @Test
    public void markersCarryPositionNameCodeAndFlagIcon() {
        List<MarkerOptions> markers = DBProvider.getStopMarkers(context);
        assertEquals(3, markers.size());
        MarkerOptions marker = markers.get(0);
        // The snippet is the code, and the title is the raw stored name, not the formatted one.
        assertEquals("0042", marker.getSnippet());
        assertEquals("RIDEAU / SUSSEX", marker.getTitle());
        assertEquals(45.425, marker.getPosition().latitude, 1e-9);
        assertEquals(-75.69, marker.getPosition().longitude, 1e-9);
        // ShadowBitmapDescriptorFactory wraps the resource id in the descriptor, so unwrapping
        // gives back the id passed to fromResource.
        assertEquals(R.drawable.flag_icon, (int) ObjectWrapper.unwrap(marker.getIcon().zzb()));
    }

    @Test
    public void bulkInsertReplacesOnlyWithTheMarker() {
        ContentValues kept = stop("AA010", "0042", "KEPT", 45.425, -75.69);
        ContentValues replaced = stop("AA020", "3017", "REPLACED", 45.418, -75.693);
        replaced.put("__sql_insert_or_replace__", true);
        // Both rows reuse existing stop_ids: without the marker the primary key rejects the row
        // and the old name stays, and with it the stored row is replaced.
        resolver.bulkInsert(DBProvider.stopUri, new ContentValues[] {kept, replaced});

        assertEquals("RIDEAU / SUSSEX", DBProvider.getStopName(context, "AA010", null));
        assertEquals("REPLACED", DBProvider.getStopName(context, "AA020", null));
    }

    @Test
    public void updateAndDeleteOnTheStopUri() {
        ContentValues name = new ContentValues();
        name.put("stop_name", "MACKENZIE KING");
        // Update and delete return the number of rows touched: one each, for the single stop with
        // code 0042.
        assertEquals(1, resolver.update(DBProvider.stopUri, name, "stop_code=?", new String[] {"0042"}));
        assertEquals("MACKENZIE KING", DBProvider.getStopName(context, null, "0042"));

        assertEquals(1, resolver.delete(DBProvider.stopUri, "stop_code=?", new String[] {"0042"}));
        assertNull(DBProvider.getStopByCode(context, "0042"));
    }

    @Test
    public void otherUrisAreRejected() {
        Uri other = Uri.parse("content://com.prilelix.oc.transpo.db.DBProvider/route");
        // Only the stop path is served; any other path on the same authority throws
        // IllegalArgumentException for all four operations.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }
}
