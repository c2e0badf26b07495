/*
 * Maps IdentifierType keys to string values and carries a frozen flag. copy returns a bag that
 * shares this map behind a read-only view.
 */
package app.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ParamBag {
    protected Map map;
    public boolean frozen;

    public final Map getMap() {
        return this.map;
    }

    ParamBag() {
        this.map = new HashMap();
    }

    final void remove(IdentifierType identifierType) {
        this.map.remove(identifierType);
    }

    final void put(IdentifierType identifierType, String value) {
        this.map.put(identifierType, value);
    }

    final ParamBag copy() {
        // unmodifiableMap wraps the map rather than copying it, so later put or remove calls on
        // this bag still show through the copy.
        return new ParamBag(Collections.unmodifiableMap(this.map), this.frozen);
    }

    @Override
    public final String toString() {
        // Concatenates the map and the flag with no separator, so an empty unfrozen bag prints
        // "{}false".
        return "" + this.map + this.frozen;
    }

    private ParamBag(Map map, boolean frozen) {
        this.map = map;
        this.frozen = frozen;
    }
}
