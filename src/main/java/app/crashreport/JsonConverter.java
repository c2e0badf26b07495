/*
 * Encoding strategy JsonUtils delegates to for tagged values and envelopes.
 */
package app.crashreport;

import java.util.Map;

public interface JsonConverter {
    Object encode(Object object);

    boolean canEncode(Object object);

    Object decode(Map map);

    Map createEnvelope(Object o);
}
