/*
 * Carries a stop between the database helpers and the screens as public fields; the five-argument
 * constructor fills the stop table's columns, and the setters add what favourite, history or
 * nearby lookups know about it.
 */
package model;

/**
 * A stop as read from the stop table, or a favourite or history entry for one. Lat and lon keep
 * the text that the cursor gives.
 */
public class BusStop {

    public String stopId;
    public String code;
    public String name;
    public String lat;
    public String lon;
    public String label;
    /** _id of the favourite row */
    public int id;
    /**
     * 1 on stops returned as favourites, 0 until set.
     */
    public int favouriteFlag;
    /**
     * Text with two decimals, such as "0.56"; distanceUnit holds the unit separately with its
     * leading space, " km" or " mile".
     */
    public String distance;
    public String distanceUnit;
    public long sortOrder;

    public BusStop(String id, String code, String name, String lat, String lon) {
        this(id, code);
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Leaves name, lat and lon null, so their getters return null for stops built this way.
     */
    public BusStop(String id, String code) {
        this.stopId = id;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFavouriteFlag(int favouriteFlag) {
        this.favouriteFlag = favouriteFlag;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }
}
