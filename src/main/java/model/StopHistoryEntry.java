/*
 * Holds one stop suggestion with its columns kept as text, as the cursor returns them; type stays
 * 0 until setType is called.
 */
package model;

/**
 * A stop offered by the search: a match from the stop table or a recently viewed stop.
 */
public class StopHistoryEntry {

    public String stopId;
    public String stopCode;
    public String stopName;
    public String lat;
    public String lon;
    public int type;

    public StopHistoryEntry(String stopId, String stopCode, String stopName, String lat, String lon) {
        this.stopId = stopId;
        this.stopCode = stopCode;
        this.stopName = stopName;
        this.lat = lat;
        this.lon = lon;
    }

    public void setType(int type) {
        this.type = type;
    }
}
