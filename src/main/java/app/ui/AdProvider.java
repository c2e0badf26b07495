package app.ui;

/**
 * Ad providers to choose from, with DefaultAd as the default.
 */
public enum AdProvider {
    /**
     * The default ad provider.
     */
    DefaultAd,
    /**
     * Represents the AdMob ad provider.
     */
    AdMob;
}
