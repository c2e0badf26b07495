/*
 * Objects JsonUtils serializes by first converting them to a map.
 */
package app.crashreport;

import java.util.Map;

public interface MapConvertible {
    Map toMap(JsonConverter converter);
}
