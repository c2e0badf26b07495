/*
 * A frame carrying one notification key and an enabled state, serialized by adding both to the
 * base frame's JSON.
 */
package app.metrics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationEvent extends FrameBase {
	public final String notificationKey;
	public final boolean notificationEnabled;

	public NotificationEvent(String notificationKey,
			boolean notificationEnabled) {
		this.notificationKey = notificationKey;
		this.notificationEnabled = notificationEnabled;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		JSONObject frame = super.toJson();

		// A null or empty key is left out of the JSON, while the enabled flag is always written.
		if (!TextUtils.isEmpty(this.notificationKey)) {
			frame.put("fl.notification.key", this.notificationKey);
		}

		frame.put("fl.notification.enabled", this.notificationEnabled);

		return frame;
	}
}
