package app.crash;

import app.coroutines.CrashCallbacks;
import app.coroutines.CrashReporterBase;

import v2.InitMarker;

public abstract class CrashHandlerBase extends CrashReporterBase implements CrashCallbacks {
    // The marker argument only selects this public constructor.
    public CrashHandlerBase(InitMarker marker) {
        this();
    }

    /**
     * Private, so subclasses must go through the marker constructor.
     */
    private CrashHandlerBase() {}
}
