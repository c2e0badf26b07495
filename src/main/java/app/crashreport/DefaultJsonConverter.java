/*
 * Converts values to and from org.json trees for JsonUtils. encode turns maps into JSONObject,
 * collections into JSONArray, and byte arrays and dates into objects tagged with "class" set to
 * "Data" or "Date", converting nested values through JsonUtils.convertForJson. decode reverses
 * those tags and, for any other "class" value, loads the class and calls its public Map
 * constructor. getClassName and loadClass drop and restore the default package prefix, and
 * createEnvelope uses getClassName to seed a MapConvertible's map.
 */
package app.crashreport;

import android.util.Base64;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultJsonConverter implements JsonConverter {
    @Override
    public Object encode(final Object value) {
        if (value instanceof Map) {
            final Map map = (Map) value;
            final JSONObject json = new JSONObject();
            // Keys are cast to String; a failed put is printed and only that key is left out.
            for (final String key : (Set<String>) map.keySet()) {
                try {
                    json.put(key, JsonUtils.convertForJson(map.get(key), this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        } else if (value instanceof Collection) {
            final Collection arr = (Collection) value;
            final JSONArray json = new JSONArray();
            for (final Object item : arr) {
                json.put(JsonUtils.convertForJson(item, this));
            }
            return json;
        } else if (value instanceof byte[]) {
            final byte[] bytes = (byte[]) value;
            final JSONObject json = new JSONObject();
            try {
                json.put("class", "Data");
                // NO_WRAP keeps the Base64 text on one line, e.g. bytes {1,2,3} give "AQID".
                json.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        } else if (value instanceof Date) {
            final Date date = (Date) value;
            final JSONObject json = new JSONObject();
            try {
                json.put("class", "Date");
                json.put("msSince1970", date.getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
        return value;
    }

    @Override
    public boolean canEncode(final Object value) {
        return value instanceof Map || value instanceof Collection ||
                value instanceof byte[] || value instanceof Date;
    }

    @Override
    public Object decode(final Map map) {
        // Starts as the map itself, so any failure below returns the map unchanged; its values
        // were already decoded bottom-up by JsonUtils.
        Object result = map;
        try {
            if (map.containsKey("class")) {
                final String className = (String) map.get("class");
                if (className.equals("Data")) {
                    result = Base64.decode((String) map.get("data"), Base64.DEFAULT);
                } else if (className.equals("Date")) {
                    Number n = (Number) map.get("msSince1970");
                    // A missing timestamp gives the epoch, new Date(0).
                    long ms = n != null ? n.longValue() : 0;
                    result = new Date(ms);
                } else {
                    // Any other name must load, implement MapConvertible and have a public
                    // constructor taking a Map; otherwise the exception is printed and the map is
                    // returned.
                    final Class cls = loadClass(className);

                    Class[] argTypes = new Class[]{Map.class};
                    Object[] args = new Object[]{map};

                    if (cls == null)
                        throw new ClassCastException("No class found for name" + className);
                    else if (!MapConvertible.class.isAssignableFrom(cls))
                        throw new ClassCastException("Class is not MapConvertible: " + className);
                    else
                        result = cls.getConstructor(argTypes).newInstance(args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(); // just swallow and return the original map
        }
        return result;
    }

    @Override
    public Map createEnvelope(final Object o) {
        final Map map = new HashMap();
        // Seeds the envelope with the short class name, e.g. "String" for java.lang.String; when
        // getClassName returns null the map starts empty.
        final String name = getClassName(o.getClass());
        if (name != null) {
            // if we see this key in the map, we will construct an object of the given type
            map.put("class", name);
        }

        return map;
    }

    public Class loadClass(String className) throws ClassNotFoundException {
        // A name without a dot is taken as short, e.g. "Integer" loads java.lang.Integer; passing
        // false loads the class without running its static initializers.
        if (!className.contains(".")) {
            className = defaultPackage() + className;
        }

        return Class.forName(className, false, DefaultJsonConverter.class.getClassLoader());
    }

    public String defaultPackage() {
        return "java.lang.";
    }

    public String getClassName(final Class<?> cls) {
        String name = cls.getName();
        int skip_len = defaultPackage().length();

        // Strips the prefix only for classes directly in the default package: java.lang.String
        // gives "String", but java.lang.reflect.Method keeps its full name so loadClass finds it
        // again.
        return name.startsWith(defaultPackage()) && !name.substring(skip_len).contains(".") ?
                name.substring(skip_len) : name;
    }
}
