/*
 * Reports first and chains second, because the earlier handler may end the process. When no
 * earlier handler was installed, the exception stops here.
 */
package app.metrics;

import java.util.Collections;

/**
 * The agent's uncaught-exception handler: it reports the exception as an error, then hands it to
 * the handler installed before it.
 */
final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CrashHandler owner;

    ExceptionHandler(CrashHandler crashHandler, byte unused) {
        this.owner = crashHandler;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // getMessage may be null, but the whole throwable still goes in as the exception text.
        AnalyticsError.report("uncaught", throwable.getMessage(), throwable, Collections.emptyMap());
        if (this.owner.defaultHandler != null) {
            this.owner.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
