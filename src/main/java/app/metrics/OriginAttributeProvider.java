/*
 * A provider exposing a mutable attribute map that starts empty.
 */
package app.metrics;

import java.util.HashMap;
import java.util.Map;

public final class OriginAttributeProvider extends DataProvider {

	public Map attributes;

	public OriginAttributeProvider() {
		super("OriginAttributeProvider");
		this.attributes = new HashMap();
	}
}
