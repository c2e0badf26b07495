/*
 * A frame holding an app orientation value, written to JSON as fl.app.orientation.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrientationData extends FrameBase {

	public final int orientation;

	public OrientationData(int orientation) {
		// Negative input is clamped to 0, so -3 is stored as 0.
		if (orientation < 0) {
			orientation = 0;
		}
		this.orientation = orientation;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("fl.app.orientation", this.orientation);
		return json;
	}
}
