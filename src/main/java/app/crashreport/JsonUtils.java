/*
 * Serializes objects to compact JSON text and parses it back. toJson first converts the value into
 * a JSONObject/JSONArray tree with convertForJson and the chosen converter, sizes a StringBuilder
 * with estimateJsonLength, then writes the tree with appendJson. fromJson parses with JSONTokener,
 * and unwrapJson rebuilds plain HashMaps and ArrayLists, passing each map through the converter's
 * decode from the innermost out. DEFAULT_CONVERTER tags byte arrays, dates and class names;
 * CLASS_FREE_CONVERTER leaves those out.
 */
package app.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public abstract class JsonUtils {
    public static final JsonConverter DEFAULT_CONVERTER = new DefaultJsonConverter();
    public static final JsonConverter CLASS_FREE_CONVERTER = new ClassFreeJsonConverter();

    /**
     * Writes one node and recurses into objects and arrays; end holds the closing text appended at
     * the bottom, and for scalars it is the whole token.
     */
    private static void appendJson(final Object obj, final StringBuilder sb) {
        String end;
        String rep = null;
        if (obj instanceof JSONObject) {
            end = "}";
            JSONObject json = (JSONObject) obj;
            sb.append("{");
            Iterator<String> keys = json.keys();
            // i counts written pairs, so a comma goes before every pair but the first.
            for (int i = 0; keys.hasNext(); ++i) {
                if (i > 0) {
                    sb.append(",");
                }
                String key = keys.next();
                // Keys go through the String branch, so they get the same escaping as values.
                appendJson(key, sb);
                sb.append(":");
                appendJson(json.opt(key), sb);
            }
        } else if (obj instanceof JSONArray) {
            end = "]";
            JSONArray json = (JSONArray) obj;
            sb.append("[");
            for (int i = 0; i < json.length(); ++i) {
                if (i > 0) {
                    sb.append(",");
                }
                appendJson(json.opt(i), sb);
            }
        } else if (obj instanceof String) {
            String s = (String) obj;
            // A string containing a quote, a backslash or a control character such as \b \f \n \r
            // \t is escaped by org.json. It is written as a one-element array and the brackets are
            // stripped, e.g. ["a\"b"] gives "a\"b". Other strings are quoted as they are.
            if (s.matches("(?s).*[\\\\\"\\x00-\\x1f].*")) {
                JSONStringer json = new org.json.JSONStringer();
                try {
                    json.array();
                    json.value(obj);
                    json.endArray();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                rep = json.toString();
                // Guards against output too short to hold the brackets; otherwise the outer [ and
                // ] are cut off.
                if (rep.length() <= 1) {
                    return;
                }
                sb.append(rep.subSequence(1, rep.length() - 1));
                return;
            }
            end = "\"";
            sb.append("\"");
            sb.append(s);
        } else if (obj instanceof Boolean) {
            end = ((Boolean) obj) ? "true" : "false";
        } else if (obj instanceof Integer || obj instanceof Long || obj instanceof Double || obj instanceof Float) {
            // Numbers use Java's toString, e.g. 3.0 for a Double; other numeric types such as
            // Short fall to the next branch.
            end = obj.toString();
        } else if (obj != null) {
            // Any other non-null type is handled like an escaped string: written by JSONStringer
            // inside a one-element array, with the brackets then removed.
            Log.w("DDJSON", "Unknown JSON type");
            JSONStringer json = new org.json.JSONStringer();
            try {
                json.array();
                json.value(obj);
                json.endArray();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            rep = json.toString();
            if (rep.length() <= 1) {
                return;
            }
            sb.append(rep.subSequence(1, rep.length() - 1));
            return;
        } else {
            end = "null";
        }
        sb.append(end);
    }

    /**
     * Returns an initial capacity, not an exact length: keys are not counted, e.g. {"k":"ab"}
     * estimates 2 + 1 + 4 = 7 against a real length of 10.
     */
    private static int estimateJsonLength(final Object obj) {
        int len = 2; // {} for JSON obj, [] for JSON array
        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                len += 1/*,*/ + estimateJsonLength(json.opt(keys.next()));
            }
        } else if (obj instanceof JSONArray) {
            JSONArray json = (JSONArray) obj;
            for (int i = 0; i < json.length(); ++i) {
                len += 1/*,*/ + estimateJsonLength(json.opt(i));
            }
        } else if (obj instanceof String) {
            String s = (String) obj;
            len = s.length() + 2/*""*/;
        } else if (obj instanceof Boolean) {
            len = 4;
        } else if (obj instanceof Integer) {
            // 11 and 20 are the lengths of Integer.MIN_VALUE and Long.MIN_VALUE written out.
            len = 11;
        } else if (obj instanceof Long) {
            len = 20;
        } else if (obj instanceof Float) {
            len = 14;
        } else if (obj instanceof Double) {
            len = 23;
        } else if (obj != null) {
            Log.w("DDJSON", "Unknown JSON type");
            // Unknown types add nothing; the builder grows as appendJson writes them.
            len = 0;
        } else {
            len = 4;
        }
        return len;
    }

    /**
     * Children are unwrapped before decode sees the map, so a tagged object nested in another is
     * already rebuilt; arrays are never passed to decode.
     */
    private static Object unwrapJson(final Object obj, final JsonConverter converter) {
        if (obj instanceof JSONObject) {
            JSONObject json = (JSONObject) obj;
            Map map = new HashMap();
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrapJson(json.opt(key), converter));
            }

            return converter.decode(map);
        } else if (obj instanceof JSONArray) {
            JSONArray json = (JSONArray) obj;
            List arr = new ArrayList();

            for (int i = 0; i < json.length(); ++i) {
                arr.add(unwrapJson(json.opt(i), converter));
            }

            return arr;
        }

        return obj;
    }

    public static Object fromJson(final String jsonStr) {
        return fromJson(jsonStr, DEFAULT_CONVERTER);
    }

    public static Object fromJson(final String jsonStr, final JsonConverter converter) {
        if (jsonStr == null) {
            return null;
        }

        Object json = null;
        try {
            // A parse error leaves json null, so malformed input yields null just as a null string
            // does.
            json = new JSONTokener(jsonStr).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return unwrapJson(json, converter);
    }

    /**
     * A MapConvertible is turned into its map and that map is converted again, so it ends as a
     * JSONObject; values the converter cannot encode, or whose encode gives null, are returned
     * unchanged.
     */
    public static Object convertForJson(final Object v, final JsonConverter converter) {
        Object res = null;
        if (v instanceof MapConvertible) {
            res = convertForJson(((MapConvertible) v).toMap(converter), converter);
        } else if (converter.canEncode(v)) {
            res = converter.encode(v);
        }
        return res != null ? res : v;  // leave untouched if still not converted
    }

    public static String toJson(final Object obj, final JsonConverter converter) {
        return toJsonWithBuilder(obj, converter, null);
    }

    /**
     * toJson always passes null here, so a fresh builder sized by the estimate is used; trimToSize
     * then drops unused capacity.
     */
    private static String toJsonWithBuilder(final Object obj, final JsonConverter converter,
                                            StringBuilder builder) {
        final Object json = convertForJson(obj, converter);
        if (builder == null) {
            builder = new StringBuilder(estimateJsonLength(json));
        }
        appendJson(json, builder);
        builder.trimToSize();

        return builder.toString();
    }
}
