/*
 * Immutable network payload that turns into JSON: toJson starts from the base class's object and
 * adds eight fl.network keys from the values set in the constructor.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame payload describing the current network.
 */
public final class NetworkState extends FrameBase {
    private final int type;
    private final String name;
    private final String detail;
    private final String subtype;
    private final String address;
    private final String operator;
    private final String country;
    private final int flags;

    NetworkState(int type, String name, String detail, String subtype, String address, String operator, String country, int flags) {
        this.type = type;
        this.name = name;
        this.detail = detail;
        this.subtype = subtype;
        this.address = address;
        this.operator = operator;
        this.country = country;
        this.flags = flags;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Keys are added after the base JSON, so any same-named key from the base is overwritten.
        JSONObject json = super.toJson();
        json.put("fl.network.type", this.type);
        // With org.json, put with a null value removes the key, so null strings are absent from
        // the JSON while the two ints are always present.
        json.put("fl.network.name", this.name);
        json.put("fl.network.detail", this.detail);
        json.put("fl.network.subtype", this.subtype);
        json.put("fl.network.address", this.address);
        json.put("fl.network.operator", this.operator);
        json.put("fl.network.country", this.country);
        json.put("fl.network.flags", this.flags);
        return json;
    }
}
