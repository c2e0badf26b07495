/*
 * Ad area that shows an AdMob ad and falls back to a built-in view inviting users to the paid app.
 * Loading walks the provider list in order: tryProvider initializes MobileAds once per process and
 * requests an AdMob ad. onProviderLoaded shows a loaded provider, and advanceProvider moves on to
 * the next one, ending at the default view. A loaded provider or an exhausted list starts a
 * 30-second refresh timer. The loadingNext, loaded, visible and paused flags gate startLoading,
 * which runs on construction and whenever the window becomes visible again.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dralavo.android.audiomemosfree.R;

import app.crashreport.CrashReporter;
import app.crashreport.GlobalStore;
import app.crashreport.LongFilter;
import app.memo.ProductCatalog;
import app.ui.AdProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;

public class AdView extends FrameLayout {
    private com.google.android.gms.ads.AdView adMobView;
    private AdProvider currentProvider;
    private Timer refreshTimer;
    private RelativeLayout defaultLayout;
    /**
     * Order in which providers are tried; the constructor sets it to providers.
     */
    private List providerList;
    /**
     * loadingNext is true while an attempt is in flight and keeps startLoading from starting
     * another.
     */
    private boolean loaded, loadingNext, paused;
    private boolean visible = true;
    /**
     * Consulted by createIfEnabled; a result of 1 for input 1 disables ads.
     */
    private static LongFilter licenseChecker;
    /**
     * Shared by all instances so that MobileAds.initialize completes once; initStatus caches its
     * result for later callers.
     */
    private static boolean initialized = false;
    private static InitializationStatus initStatus;
    /**
     * A nonzero value fixes the layout type instead of detecting it from the screen.
     */
    private int layoutOverride;

    public static final AdProvider[] providers = {AdProvider.AdMob, AdProvider.DefaultAd};

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAndLoad() {
        initMobileAds(getContext(), (status) -> loadAdMobAd(status));
    }

    /**
     * Replaces the previous timer, so only one refresh schedule runs for this view; AdRefreshTask
     * first fires after 30 seconds and then every 30 seconds.
     */
    private void scheduleRefresh() {
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer("AdTimer");
        refreshTimer.schedule(new AdRefreshTask(this), 30000, 30000);
    }

    /**
     * For DefaultAd the AdMob view stays attached but invisible beneath the default layout, so a
     * later load only has to make it visible. A provider other than these two detaches both views.
     */
    private void showProvider(AdProvider provider) {
        currentProvider = provider;

        if (provider == AdProvider.AdMob || provider == AdProvider.DefaultAd) {
            adMobView.setVisibility(provider == AdProvider.DefaultAd ? INVISIBLE : VISIBLE);
            if (adMobView.getParent() == null) addView(adMobView);
        } else {
            removeView(adMobView);
        }

        if (provider == AdProvider.DefaultAd) {
            if (defaultLayout.getParent() == null) addView(defaultLayout);
        } else {
            removeView(defaultLayout);
        }
    }

    private void setPaused(boolean value) {
        paused = value;
    }

    final void setLoaded(boolean value) {
        loaded = value;
    }

    /**
     * Builds the AdMob view only when a unit id is stored or XML attributes are given. From an
     * Activity it is built in code with the computed size and the unit id; otherwise it is built
     * from the attributes. It starts invisible until a provider is shown.
     */
    private void createAdMobView(Context context, AttributeSet attrs, int defStyle) {
        String adUnitId = (String) GlobalStore.getValue("AppAdMobKey");
        if ((adUnitId != null && adUnitId.length() > 0) || attrs != null) {

            // Compute the banner dimensions.
            AdSize adSize = getAdSize(context);

            // Generate the banner view and set its dimensions.
            if (context instanceof Activity) {
                adMobView = new com.google.android.gms.ads.AdView(context);
                adMobView.setAdSize(adSize);
                if (adUnitId != null) {
                    adMobView.setAdUnitId(adUnitId);
                }
            } else {
                adMobView = new com.google.android.gms.ads.AdView(context, attrs, defStyle);
            }
            adMobView.setVisibility(View.INVISIBLE);
            adMobView.setAdListener(new AdViewListener(this));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            adMobView.setLayoutParams(lp);
        }
    }

    /**
     * The medium rectangle layout shows one centered image. The banner layout shows the launcher
     * icon with text to its right, sized by computeTextSize. computeDefaultHeight sets its height.
     */
    private void createDefaultView() {
        // Create default layout view
        defaultLayout = new RelativeLayout(getContext());
        defaultLayout.setOnClickListener((v) -> onDefaultClick(v));
        defaultLayout.setBackgroundColor(getResources().getColor(R.color.actionbar_background_color));

        RelativeLayout.LayoutParams lp;

        ImageView iv = new ImageView(getContext());
        if (getLayoutType() == 2) { // MEDIUM_RECTANGLE
            iv.setImageResource(R.drawable.ad_mrect);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            defaultLayout.addView(iv, lp);
        } else {
            iv.setImageResource(com.dralavo.android.audiomemosfree.R.drawable.ic_launcher_std);
            iv.setId(com.dralavo.android.audiomemosfree.R.id.image);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            int padding = getResources().getDimensionPixelSize(com.dralavo.android.audiomemosfree.R.dimen.default_padding);
            lp.topMargin = padding;
            lp.leftMargin = padding;
            lp.bottomMargin = padding;
            defaultLayout.addView(iv, lp);

            TextView tv = new TextView(getContext());
            tv.setText(com.dralavo.android.audiomemosfree.R.string.ad_get_paid_version);
            float textSize = computeTextSize();
            tv.setTextSize(textSize);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.RIGHT_OF, iv.getId());
            lp.leftMargin = padding;
            lp.rightMargin = padding;
            defaultLayout.addView(tv, lp);
        }
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, computeDefaultHeight());
        defaultLayout.setLayoutParams(lp1);
    }

    private int detectLayoutType() {
        // Store code 3 always gets the banner.
        boolean forceBanner = ProductCatalog.storeCode == 3;
        if (forceBanner) {
            return 1;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // Tall screens get the medium rectangle
        float heightdp = displayMetrics.heightPixels / displayMetrics.density;
        // Example: 1920 pixels at density 3 is 640 dp, so type 2.
        if (heightdp >= 600) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns null when the license check gives 1 or no AdMob unit id is stored. Otherwise it
     * builds a view with the given layout override, and that view starts loading at once.
     */
    public static AdView createIfEnabled(Activity context, int layoutOverride) {
        String adUnitId = (String) GlobalStore.getValue("AppAdMobKey");
        if (licenseChecker.apply(1L) != 1L && adUnitId != null && adUnitId.length() != 0) {
            return new AdView(context, null, 0, layoutOverride);
        }
        return null;
    }

    /**
     * Tries the provider after the given one; if that provider is absent, indexOf gives -1 and the
     * first provider is tried. Past the last provider the default view is shown and a refresh is
     * scheduled, so loading is tried again later.
     */
    final void advanceProvider(AdProvider currentProvider) {
        int index = getProviders().indexOf(currentProvider);

        loadingNext = false;
        if (index + 1 < getProviders().size()) {
            tryProvider((AdProvider) getProviders().get(index + 1));
        } else {
            tryProvider(AdProvider.DefaultAd);
            scheduleRefresh();
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Medium rectangle: 270 dp, which is 540 pixels at density 2. Banner: 50 dp, or 90 dp on
     * screens at least 720 dp tall.
     */
    private int computeDefaultHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        if (getLayoutType() == 2) {
            return (int) (displayMetrics.density * 270);
        }

        float heightdp = displayMetrics.heightPixels / displayMetrics.density;
        float height = 50;
        if (heightdp >= 720) {
            height = 90;
        }
        return (int) (displayMetrics.density * height);
    }

    /**
     * The banner width is the screen width in dp, for an anchored adaptive banner in the current
     * orientation.
     */
    private AdSize getAdSize(Context context) {
        if (getLayoutType() == 2) {
            return AdSize.MEDIUM_RECTANGLE;
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Returns 18 when either screen side is at least 600 dp, else 14; TextView.setTextSize reads
     * the value in sp.
     */
    private float computeTextSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        float textSize = 14;
        float heightdp = displayMetrics.heightPixels / displayMetrics.density;
        float widthdp = displayMetrics.widthPixels / displayMetrics.density;
        if (heightdp >= 600 || widthdp >= 600) {
            textSize = 18;
        }
        return textSize;
    }

    /**
     * The first call starts MobileAds.initialize and hands its status to next when it completes;
     * after that, next runs at once with the cached status.
     */
    protected static void initMobileAds(Context context, OnInitializationCompleteListener next) {
        if (!initialized) {
            MobileAds.initialize(context, (status) -> onInitComplete(next, status));
        } else {
            next.onInitializationComplete(initStatus);
        }
    }

    private static void onInitComplete(OnInitializationCompleteListener next, InitializationStatus status) {
        initialized = true;
        initStatus = status;
        next.onInitializationComplete(status);
    }

    private void loadAdMobAd(InitializationStatus status) {
        AdRequest adRequest = buildAdRequest();
        adMobView.loadAd(adRequest);
    }

    /**
     * Opens the store for a fixed package id, or for the external id stored in GlobalStore when
     * the crash reporter state is 3.
     */
    private static void onDefaultClick(View v) {
        CrashReporter cmr = CrashReporter.getInstance();
        String id = "com.dralavo.android.audiomemos";
        if (cmr.getState() == 3) {
            id = (String) GlobalStore.getValue("PaidAppExternalID");
        }
        cmr.openStore(id);
    }

    /**
     * Clears loadingNext so that visibility changes can trigger loading again, then schedules the
     * next refresh.
     */
    final void onProviderLoaded(AdProvider currentProvider) {
        showProvider(currentProvider);
        loadingNext = false;
        scheduleRefresh();
    }

    /**
     * AdMob loads asynchronously, so loadingNext stays true until a result arrives; any other
     * provider is shown as the default view at once.
     */
    private void tryProvider(AdProvider provider) {
        loadingNext = true;

        if (provider == AdProvider.AdMob) {
            initAndLoad();
        } else {
            showProvider(AdProvider.DefaultAd);
            loadingNext = false;
        }
    }

    public int getLayoutType() {
        return this.layoutOverride != 0 ? layoutOverride : detectLayoutType();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Marks the view paused so that startLoading waits until resumeAd.
     */
    public void pauseAd() {
        setPaused(true);
        adMobView.pause();
    }

    public void resumeAd() {
        setPaused(false);
        adMobView.resume();
    }

    /**
     * Starts again from the first provider only if nothing is loading or loaded, the window is
     * visible and the view is not paused. The refresh timer is stopped because this begins a fresh
     * cycle.
     */
    public void startLoading() {
        if (!loadingNext && !isLoaded() && visible && !isPaused()) {

            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            tryProvider((AdProvider) getProviders().get(0));
        }
    }

    public void setProviders(List value) {
        providerList = value;
    }

    public void destroy() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;

        adMobView.destroy();
    }

    public List getProviders() {
        return providerList;
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Order matters: the size methods called while building the views read layoutOverride, the
     * default layout must exist before showProvider attaches it, and providers must be set before
     * startLoading reads the first one.
     */
    public AdView(Context context, AttributeSet attrs, int defStyle, int layoutOverride) {
        super(context, attrs, defStyle);
        this.layoutOverride = layoutOverride;
        setProviders(Arrays.asList(providers));
        createAdMobView(context, attrs, defStyle);
        createDefaultView();
        showProvider(AdProvider.DefaultAd);
        startLoading();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Coming back into view resumes loading unless an attempt is already running. Hiding only
        // clears the visible flag, so an attempt in flight continues.
        if (visibility == View.VISIBLE) {
            visible = true;
            if (!loadingNext) {
                startLoading();
            }
        } else {
            visible = false;
        }
    }
}
