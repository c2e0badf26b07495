/*
 * Callbacks from ActivityResults. A request starts and finishes around each purchase screen, a
 * result changes when a purchase is reported, and readiness follows the billing connection.
 */
package results;

/**
 * Told by {@link ActivityResults} how purchase requests and the product list go. Calls may come
 * from any thread.
 */
public interface ActivityResultsListener {
    void onRequestStarted(ActivityResults results, String identifier);

    void onResultChanged(ActivityResults results, String identifier);

    void onResultReady(ActivityResults results);

    void onResultFailed(ActivityResults results);

    void onRequestFinished(ActivityResults results, String identifier);
}
