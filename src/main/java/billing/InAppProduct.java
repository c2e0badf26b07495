/*
 * Contract a store uses to fill in product details through setters; getPrices returns a raw map
 * whose keys are not typed here.
 */
package billing;

import java.net.URI;
import java.util.Map;

/**
 * An in-app product as the purchase store sees it: its identifier, and the localized name,
 * description, icon and prices a store may give it.
 */
public interface InAppProduct {
    String getIdentifier();

    void setName(String name);

    void setIconURL(URI value);

    Map getPrices();

    void setPrices(Map prices);

    void setDescription(String value);
}
