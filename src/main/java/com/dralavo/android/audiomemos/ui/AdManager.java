/*
 * Loads and shows one interstitial ad through a fallback chain of ad networks, which here holds
 * only AdMob. The usual path is preload, then getInstance and create, then loadIfNeeded,
 * tryProvider, initAdMob, onInitialized and loadInterstitial. The load result comes back through
 * InterstitialLoadCallback into onProviderLoaded or onProviderFailed. showInterstitial later calls
 * showIfReady. The fields loading, adShowing and currentProvider are the shared state that keeps a
 * second load from starting while one is pending, while an ad is on screen, or while a loaded ad
 * is still waiting to be shown.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.crashreport.GlobalStore;
import app.crashreport.LongFilter;

import app.ui.AdNetwork;

import java.util.Arrays;
import java.util.List;

public class AdManager {

    /**
     * Set by InterstitialLoadCallback when an ad loads, and cleared by InterstitialContentCallback
     * after that same ad is dismissed or fails to show.
     */
    InterstitialAd interstitialAd;

    private static LongFilter licenseChecker;

    public static final AdNetwork[] providers = {
        AdNetwork.AdMob
    };

    /**
     * Stays null when create declined, so each later getInstance call runs create again rather
     * than caching the refusal.
     */
    private static AdManager instance = null;

    private final Context appContext;

    private boolean adShowing;

    private boolean loading;

    private List providerList;

    private AdNetwork currentProvider;

    /**
     * Returns null, which means no ads, when the license filter maps 1 to 1 or when no ad unit id
     * is configured. The interstitial key, when present, overrides the general AdMob key.
     */
    public static AdManager create(Context context) {
        String adId = (String) GlobalStore.getValue("AppAdMobKey");
        final String interstitialAdId = (String) GlobalStore.getValue("AppAdMobInterKey");
        if (interstitialAdId != null) {
            adId = interstitialAdId;
        }
        if (licenseChecker.apply(1L) == 1L || adId == null || adId.length() == 0) {
            return null;
        }
        else {
            return new AdManager(context);
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public List getProviders() {
        return providerList;
    }

    /**
     * Lazy singleton with no synchronization, so it is expected to be called from a single thread.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null)
            instance = create(context);
        return instance;
    }

    private void initAdMob() {
        AdView.initMobileAds(appContext, this::onInitialized);
    }

    /**
     * Passed to the SDK initializer as a callback. It loads only when no ad is held yet; otherwise
     * the existing ad is reported as a provider failure.
     */
    private void onInitialized(InitializationStatus initializationStatus) {
        if (interstitialAd == null) {
            loadInterstitial(appContext);
        }
        else {
            onProviderFailed(AdNetwork.AdMob);
        }
    }

    /**
     * Moves on to the next network in the list. With the default list [AdMob], index 0 gives start
     * 1, which is at least the size of 1, so the provider becomes None. A network missing from the
     * list gets index -1, so the first entry is tried again.
     */
    final void onProviderFailed(AdNetwork adNetwork) {
        int currentIdx = getProviders().indexOf(adNetwork);
        loading = false;
        int start = currentIdx + 1;
        if (start >= getProviders().size()) {
            setCurrentProvider(AdNetwork.None);
            return;
        }
        tryProvider((AdNetwork) getProviders().get(start));
    }

    /**
     * Records which network holds a ready ad, and clears loading so that showIfReady can use it.
     */
    final void onProviderLoaded(AdNetwork adNetwork) {
        setCurrentProvider(adNetwork);
        loading = false;
    }

    public void setProviders(List providerList) {
        this.providerList = providerList;
    }

    public boolean hasProvider() {
        return currentProvider != AdNetwork.None;
    }

    public boolean isShowing() {
        return adShowing;
    }

    private void setCurrentProvider(AdNetwork currentProvider) {
        this.currentProvider = currentProvider;
    }

    final void setShowing(boolean showing) {
        adShowing = showing;
    }

    /**
     * Shows the ad only when AdMob is the current provider and an ad is held.
     */
    public boolean showIfReady(Activity activity) {
        if (currentProvider == AdNetwork.AdMob) {
            if (interstitialAd != null) {
                // Resets the provider before showing, so that hasProvider turns false and a later
                // loadIfNeeded can fetch the next ad.
                setCurrentProvider(AdNetwork.None);
                interstitialAd.show(activity);
                return true;
            }
            setCurrentProvider(AdNetwork.None);
            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Starts from the head of the provider list, so that list must not be empty.
     */
    public void loadIfNeeded() {
        if (loading != true && isShowing() != true && hasProvider() != true) {
            tryProvider((AdNetwork) getProviders().get(0));
        }
    }

    private void tryProvider(AdNetwork adNetwork) {
        loading = true;
        // If a provider's initialization throws a RuntimeException, the chain falls over to the
        // next network instead of crashing the caller.
        try {
            if (adNetwork == AdNetwork.AdMob) {
                initAdMob();
            }
            else {
                setCurrentProvider(AdNetwork.None);
                loading = false;
            }
        } catch (RuntimeException e) {
            onProviderFailed(adNetwork);
        }
    }


    public AdManager(Context context) {
        // Keeps only the application context, so that the long-lived singleton does not hold on to
        // the Activity passed in by showInterstitial.
        appContext = context.getApplicationContext();
        currentProvider = AdNetwork.None;
        setProviders(Arrays.asList(providers));
    }

    public static void preload(Context context) {
        AdManager instance = getInstance(context);
        if (instance == null)
            return;
        instance.loadIfNeeded();
    }

    /**
     * Re-reads the same keys as create, in the same order of precedence, and quietly skips loading
     * if no id is set.
     */
    private void loadInterstitial(Context context) {
        String adId = (String) GlobalStore.getValue("AppAdMobKey");
        final String interstitialAdId = (String) GlobalStore.getValue("AppAdMobInterKey");
        if (interstitialAdId != null) {
            adId = interstitialAdId;
        }

        if (adId == null || adId.length() == 0)
            return;

        InterstitialAd.load(context, adId, buildAdRequest(), new InterstitialLoadCallback(this));
    }

    /**
     * Does nothing when ads are off, because getInstance then returns null, and does nothing when
     * no ad is ready yet.
     */
    public static void showInterstitial(Activity activity) {
        AdManager instance = getInstance(activity);
        if (instance == null)
            return;
        instance.showIfReady(activity);
    }
}
