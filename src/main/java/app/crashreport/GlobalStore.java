/*
 * Process-wide key-value map held by a lazily created singleton; the static getValue and setValue
 * shortcuts and every Map method delegate to one private HashMap.
 */
package app.crashreport;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A global store for variables
 */
public class GlobalStore implements java.util.Map {
    private GlobalStore() {
    }

    private final Map store = new HashMap();
    private static GlobalStore instance;

    /**
     * Synchronized so concurrent first calls create a single instance; the map operations
     * themselves take no lock.
     */
    public static synchronized GlobalStore getInstance() {
        if (instance == null) {
            instance = new GlobalStore();
        }
        return instance;
    }

    public static Object getValue(final String key) {
        return getInstance().get(key);
    }

    public static Object setValue(final String key, final Object value) {
        return getInstance().putValue(key, value);
    }

    public Object putValue(final String key, final Object value) {
        return store.put(key, value);
    }

    @Override
    public void clear() {
        store.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return store.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return store.containsValue(value);
    }

    @Override
    public Set entrySet() {
        // Returns the HashMap's own view, so changes made through it alter the store.
        return store.entrySet();
    }

    @Override
    public Object get(Object key) {
        return store.get(key);
    }

    @Override
    public boolean isEmpty() {
        return store.isEmpty();
    }

    @Override
    public Set keySet() {
        return store.keySet();
    }

    @Override
    public Object put(Object key, Object value) {
        // Keys are cast to String, so a non-String key throws ClassCastException; putAll copies
        // entries without that cast.
        return putValue((String) key, value);
    }

    @Override
    public void putAll(Map m) {
        store.putAll(m);
    }

    @Override
    public Object remove(Object key) {
        return store.remove(key);
    }

    @Override
    public int size() {
        return store.size();
    }

    @Override
    public Collection values() {
        return store.values();
    }
}
