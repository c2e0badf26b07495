package app.crashreport;

import android.os.Bundle;

/** Callbacks that are available for a component. */
public interface ActivityCallbacks {

    /**
     * Lifecycle hooks a component forwards, named after the Activity callbacks.
     */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onDestroy();

}
