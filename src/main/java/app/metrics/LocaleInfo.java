/*
 * toJson adds the two fields to the FrameBase JSON. Either field may be null, and JSONObject.put
 * with a null value removes the key instead of storing it.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame payload holding the language and country of the default locale.
 */
public final class LocaleInfo extends FrameBase {
    public final String language;
    public final String country;

    public LocaleInfo(String language, String country) {
        this.language = language;
        this.country = country;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("fl.language", this.language);
        json.put("fl.country", this.country);
        return json;
    }
}
