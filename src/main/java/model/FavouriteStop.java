/*
 * Joins a favourite route row with the stop it belongs to: the constructor takes the row's keys
 * and the stop's stored name, and the setters add route details and the stop's own favourite
 * label.
 */
package model;

/**
 * A favourite route at a stop, with the stop's name and the label of the stop's own favourite.
 */
public class FavouriteStop {

	public int id;
	public String stopCode;
	public String stopId;
	public String routeCode;
	public String stopName;
	public String label;
	public String direction;
	public String heading;
	public long directionId;
	/**
	 * Null when the stop has no favourite row of its own, as for 3017 in the tests.
	 */
	public String busStopLabel;
	/**
	 * Mixed-case name such as "Rideau / Sussex", while stopName keeps the stored capitals.
	 */
	public String formattedStopName;

	public FavouriteStop(int id, String stopCode, String stopId, String routeCode, String stopName) {
		this.id = id;
		this.stopCode = stopCode;
		this.stopId = stopId;
		this.routeCode = routeCode;
		this.stopName = stopName;
	}

	public String getStopName() {
		return stopName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setDirectionId(long directionId) {
		this.directionId = directionId;
	}

	public void setBusStopLabel(String busStopLabel) {
		this.busStopLabel = busStopLabel;
	}

	public void setFormattedStopName(String formattedStopName) {
		this.formattedStopName = formattedStopName;
	}
}
