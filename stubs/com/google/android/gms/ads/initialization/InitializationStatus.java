// Stands in for the ads SDK's InitializationStatus (not served).
package com.google.android.gms.ads.initialization;

/**
 * The state of the ads SDK once initialised.
 */
public interface InitializationStatus {
}
