/*
 * A frame that snapshots a map of named property groups and writes it to JSON under
 * fl.session.property as nested objects.
 */
package app.metrics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionPropertyEvent extends FrameBase {
  public final Map sessionProperties;

  public SessionPropertyEvent(Map sessionProperties) {
    // Only the outer map is copied, so the inner maps stay shared. A null argument makes the
    // HashMap constructor throw NullPointerException.
    this.sessionProperties = new HashMap(sessionProperties);
  }

  @Override
  public final JSONObject toJson() throws JSONException
  {
		JSONObject json = super.toJson();
		Map<String, Map<String, Object>> properties = this.sessionProperties;

		JSONObject propertiesJson = new JSONObject();
		JSONObject entryJson = new JSONObject();

		if (properties != null) {
			for (Map.Entry<String, Map<String, Object>> property : properties.entrySet()) {
				entryJson = new JSONObject();
				// Each value must be a map from key to value; for example {a:{x:1}} becomes
				// {"a":{"x":1}}.
				for (Map.Entry<String, Object> entry : property.getValue().entrySet() ) {
					entryJson.put(entry.getKey(), entry.getValue());
				}
				propertiesJson.put(property.getKey(), entryJson);
			}
		}

		json.put("fl.session.property", propertiesJson);
		return json;
	}

}
