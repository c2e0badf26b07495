/*
 * Callbacks that CrashReporter.notifyListeners fires for codes 1 to 4: config changed, context
 * bound, update check finished, crash reported.
 */
package app.crashreport;

import android.content.Context;

public interface AppEventListener {

    void onLoginMapModified(CrashReporter instance, Context context);

    void onApplicationWillStart(CrashReporter instance, Context context);

    void onApplicationDidStart(CrashReporter instance, Context context);

    void onApplicationDidCrash(CrashReporter instance, Context context);

}
