package com.dralavo.android.audiomemos.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.crashreport.HttpUtils;
import app.crashreport.JsonConverter;
import app.crashreport.MapConvertible;

import billing.InAppProduct;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class represents product (an in-app product) that consists
 * of localized name, description, image URL, and prices.
 */
public class Product implements MapConvertible, Parcelable, InAppProduct {

    /**
     * Callbacks waiting for loadImagesAsync. They are run in order on the main looper once a fetch
     * ends.
     */
    private final List pendingCallbacks = Collections.synchronizedList(new ArrayList());
    private final String identifier;
    private String name;
    private URI iconURL;
    private URI imageURL;
    private Map prices;
    private String description;
    private URI webLink;
    private volatile boolean fetching;
    /**
     * Soft references let decoded bitmaps be reclaimed under memory pressure. A cleared reference
     * is reset to null and the bitmap is decoded again.
     */
    private SoftReference iconCache;
    private SoftReference imageCache;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All fields go into one Bundle, and null fields are left out, so the Parcel constructor
        // reads them back as null. The capacity of 7 matches the seven possible keys.
        Bundle map = new Bundle(7);

        if (this.getIdentifier() != null) {
            map.putString("identifier", this.getIdentifier());
        }
        if (this.getName() != null) {
            map.putString("name", this.getName());
        }

        if (this.getIconURL() != null) {
            map.putString("iconURL", this.getIconURL().toString());
        }
        if (this.getImageURL() != null) {
            map.putString("imageURL", this.getImageURL().toString());
        }

        if (this.prices != null) {
            Bundle list = new Bundle(this.prices.size());
            // Every key and value in prices must be a String; anything else fails the cast here.
            for (Iterator iterator = this.prices.keySet().iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                list.putString(key, (String) this.prices.get(key));
            }
            map.putBundle("prices", list);
        }

        if (this.getDescription() != null) {
            map.putString("description", this.getDescription());
        }

        if (this.getWebLink() != null) {
            map.putString("webLink", this.getWebLink().toString());
        }

        out.writeBundle(map);
    }

    /**
     * The creator class to create this product object.
     */
    public static final Creator CREATOR = new ProductCreator();

    /**
     * Creates instance of this product
     * that is reconstructed from Bundle.
     * @param  in  The Parcel to create this product from.
     *             The input must match the output
     *             of #writeToParcel().
     */
    public Product(Parcel in) {
        // If the Parcel holds no Bundle, identifier is null and every other field keeps its
        // default.
        Bundle map = in.readBundle(getClass().getClassLoader());

        if (map != null) {
            this.identifier = map.getString("identifier");

            this.name = map.getString("name");

            String iconURL = map.getString("iconURL");
            if (iconURL != null) {
                // An unparsable URI is printed and the field stays null, rather than failing the
                // whole read.
                try {
                    this.iconURL = new URI(iconURL);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            String imageURL = map.getString("imageURL");
            if (imageURL != null) {
                try {
                    this.imageURL = new URI(imageURL);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            Bundle prices = map.getBundle("prices");
            // Prices are copied into a new HashMap, and entries with a null value are dropped.
            if (prices != null) {
                this.prices = new HashMap();
                for (String key : prices.keySet()) {
                    String value = prices.getString(key);
                    if (value != null) {
                        this.prices.put(key, value);
                    }
                }
            }

            this.description = map.getString("description");

            String webLink = map.getString("webLink");
            if (webLink != null) {
                try {
                    this.webLink = new URI(webLink);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.identifier = null;
        }
    }

    /**
     * Creates instance of product
     * that is reconstructed from given data.
     * @param data      The product properties.
     *                  The input properties must match
     *                  the output of #toMap().
     */
    public Product(Map data) {
        // data must not be null, and each value must have the type cast here. Keys match those
        // written by toMap.
        this.identifier = (String) data.get("identifier");

        this.name = (String) data.get("name");

        String iconURL = (String) data.get("iconURL");
        if (iconURL != null) {
            try {
                this.iconURL = new URI(iconURL);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        String imageURL = (String) data.get("imageURL");
        if (imageURL != null) {
            try {
                this.imageURL = new URI(imageURL);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // The given map is stored by reference, so later changes to it show in this product.
        this.prices = (Map) data.get("prices");
        this.description = (String) data.get("description");

        String webLink = (String) data.get("webLink");
        if (webLink != null) {
            try {
                this.webLink = new URI(webLink);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts current product object into Map
     * that can be serialized to any format.
     * @param converter   The {@code JsonConverter} that creates
     *                    the map envelope for this product.
     * @return  Map that contains this product's properties.
     * @see JsonConverter
     */
    @Override
    public Map toMap(JsonConverter converter) {
        // Null fields are omitted. prices is put as the same map instance, not a copy.
        Map map = converter.createEnvelope(this);
        if (this.getIdentifier() != null) {
            map.put("identifier", this.getIdentifier());
        }
        if (this.getName() != null) {
            map.put("name", this.getName());
        }
        if (this.getIconURL() != null) {
            map.put("iconURL", this.getIconURL().toString());
        }
        if (this.getImageURL() != null) {
            map.put("imageURL", this.getImageURL().toString());
        }
        if (this.prices != null) {
            map.put("prices", this.prices);
        }
        if (this.getDescription() != null) {
            map.put("description", this.getDescription());
        }
        if (this.getWebLink() != null) {
            map.put("webLink", this.getWebLink().toString());
        }
        return map;
    }

    /**
     * The method returns the unique identifier
     * assigned to the product.
     * @return  The identifier of the product.
     */
    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * The method returns the name of the product.
     * This product name can be presented to the user.
     * @return  The product name.
     */
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The method returns URI that points to product icon.
     * @return URI that points to product icon image.
     */
    public URI getIconURL() {
        return iconURL;
    }

    @Override
    public void setIconURL(URI value) {
        this.iconURL = value;
        // The cached icon belongs to the old URI, so it is cleared and the next getIcon decodes
        // from the new one.
        this.iconCache = null;
    }

    /**
     * The method returns URI that points to product image.
     * @return URI that points to product image.
     */
    public URI getImageURL() {
        return imageURL;
    }

    /**
     * The method returns localized prices assigned
     * to this product.
     * @return  The map with prices where key is
     *          a store code.
     */
    @Override
    public Map getPrices() {
        return prices;
    }

    /**
     * Sets product prices that can be shown
     * to user.
     * @param prices    Map with key:value,
     *                  where key is a store code,
     *                  and value is localized price.
     */
    @Override
    public void setPrices(Map prices) {
        this.prices = prices;
    }

    /**
     * The method returns localized price as text.
     * @return  The text that contains prices where
     *          each price is on a separate line.
     */
    public String getPricesText(List storeCodes) {
        // Example: prices {"g":"$1","h":"$2"} with store codes ["h","x","g"] give "$2\n\n$1". A
        // code with no price becomes an empty line.
        List prices = getPricesFor(storeCodes);
        return prices == null ? null : android.text.TextUtils.join("\n", prices);
    }

    public String getPrice(String storeCode) {
        String value = null;
        if (storeCode != null && this.prices != null) {
            value = (String) this.prices.get(storeCode);
        }
        return value;
    }

    /**
     * The method returns localized prices for the given
     * store codes, in the same order. A missing price
     * is returned as an empty string.
     * @return  The list of prices, or null if there are no
     *          store codes or no prices.
     */
    public List getPricesFor(List storeCodes) {
        // Returns null when storeCodes or prices is null. An empty storeCodes gives an empty list.
        List list = null;
        if (storeCodes != null && this.prices != null) {
            list = new ArrayList();
            for (Iterator i = storeCodes.iterator(); i.hasNext(); ) {
                String storeCode = (String) i.next();
                String price = (String) this.prices.get(storeCode);
                if (price == null) {
                    price = "";
                }
                list.add(price);
            }
        }
        return list;
    }

    /**
     * The method returns localized description that can be
     * shown to the user.
     * @return  The description.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * The method returns URL that points to webpage
     * describing this product.
     * @return  The product webpage URL.
     */
    public URI getWebLink() {
        return webLink;
    }

    /**
     * cache is passed to decodeBitmap as its download flag. With false, an http or https icon that
     * is not already cached returns null.
     */
    public Bitmap getIcon(Context context, boolean cache) {
        Bitmap bitmap = null;
        if (this.iconCache != null) {
            bitmap = (Bitmap) this.iconCache.get();
            if (bitmap == null) {
                this.iconCache = null;
            }
        }
        if (bitmap == null) {
            bitmap = decodeBitmap(context, getIconURL(), cache);
        }
        // Only a freshly decoded bitmap is cached; a live cached reference is kept as it is.
        if (bitmap != null && this.iconCache == null) {
            this.iconCache = new SoftReference(bitmap);
        }
        return bitmap;
    }

    public Bitmap getImage(Context context, boolean cache) {
        Bitmap bitmap = null;
        if (this.imageCache != null) {
            bitmap = (Bitmap) this.imageCache.get();
            if (bitmap == null) {
                this.imageCache = null;
            }
        }
        if (bitmap == null) {
            bitmap = decodeBitmap(context, getImageURL(), cache);
        }
        if (bitmap != null && this.imageCache == null) {
            this.imageCache = new SoftReference(bitmap);
        }
        return bitmap;
    }

    public void loadImagesAsync(Context context, Runnable callback) {
        // Done already when every present URL decodes without downloading. The callback then runs
        // at once on the caller's thread.
        if ((getIconURL() == null || getIcon(context, false) != null)
                && (getImageURL() == null || getImage(context, false) != null)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        if (callback != null) {
            this.pendingCallbacks.add(callback);
        }
        // Only one fetch thread runs at a time. Later callers only queue their callback for that
        // fetch.
        if (this.fetching) {
            return;
        }
        this.fetching = true;
        // The Handler is bound to the main looper, so callbacks run on the UI thread even though
        // images load on the ImageFetcher thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread fetcher = new Thread(() -> fetchImages(context, handler));
        fetcher.setName("ImageFetcher");
        fetcher.start();
    }

    private Bitmap decodeBitmap(Context context, URI url, boolean download) {
        Bitmap bitmap = null;

        if (url == null) {
            return bitmap;
        }

        String scheme = url.getScheme();

        // A "ref" URI carries a resource id in its path. For example "ref:/123" has path "/123",
        // which decodes resource 123. A path of length 1 or less yields null, and a non-numeric
        // path throws NumberFormatException.
        if (Objects.equals(scheme, "ref")) {
            String name = url.getPath();
            if (name.length() > 1) {
                int drawableId = Integer.parseInt(name.substring(1));
                bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
            }
        } else if (Objects.equals(scheme, "file")) {
            bitmap = BitmapFactory.decodeFile(url.getPath());
        } else if ((Objects.equals(scheme, "http") || Objects.equals(scheme, "https")) && download) {
            byte[] data = null;
            try {
                data = HttpUtils.getBytes(url.toURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }

        return bitmap;
    }

    private void runPendingCallbacks() {
        // Callbacks are drained in FIFO order, and each one is removed before it runs. Callbacks
        // added during the drain are run too.
        while (this.pendingCallbacks.size() > 0) {
            ((Runnable) this.pendingCallbacks.remove(0)).run();
        }
    }

    /**
     * Runs on the ImageFetcher thread and downloads http images into the caches. fetching is
     * cleared before posting, so a request arriving after this point starts a new fetch.
     */
    private void fetchImages(Context context, Handler handler) {
        getIcon(context, true);
        getImage(context, true);

        this.fetching = false;

        if (this.pendingCallbacks.size() > 0) {
            handler.post(() -> runPendingCallbacks());
        }
    }
}
