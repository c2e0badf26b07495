/*
 * Holds a location together with whether GPS and network were enabled. priority is always -1,
 * because the only constructor fixes it.
 */
package app.metrics;

import android.location.Location;

public final class LocationData {

	public final Location location;
	public final int priority;

	public boolean gpsEnabled;
	public boolean networkEnabled;

	public LocationData(boolean gpsEnabled, boolean networkEnabled,
			Location location) {
		this.priority = -1;
		this.gpsEnabled = gpsEnabled;
		this.networkEnabled = networkEnabled;
		this.location = location;
	}

}
