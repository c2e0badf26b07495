package app.ui;

/** An enumeration of the available ad networks.
 */
public enum AdNetwork {
    /**
     * No ad network.
     */
    None,
    /**
     * Represents the AdMob ad network.
     */
    AdMob;
}
