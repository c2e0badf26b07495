// Stands in for the ads SDK's AdRequest (not served): a request carries nothing here.
package com.google.android.gms.ads;

/**
 * One ad request, built with its {@link Builder}.
 */
public class AdRequest {
    private AdRequest() {
    }

    /**
     * Builds ad requests.
     */
    public static class Builder {
        /**
         * The SDK's builder takes keywords and other targeting; this one takes nothing.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
