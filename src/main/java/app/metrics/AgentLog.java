/*
 * Static logging front end over the platform log. The level methods pass through a gate that needs
 * logging enabled and a threshold at or below the call's level. The forced paths skip both checks
 * but print only while the tag override flag is set. Both paths end in chunked printing, which
 * splits long messages into 4000-character pieces. The stack variants append the throwable's stack
 * trace after a newline before any check is made.
 */
package app.metrics;

import android.text.TextUtils;
import android.util.Log;

public abstract class AgentLog {
    /**
     * Lowest level the gated methods print. It starts at WARN, so verbose, debug and info calls
     * are dropped until setLogLevel lowers it.
     */
    private static int logLevel = Log.WARN;
    private static boolean loggingEnabled = false;
    /**
     * Decides whether forced messages print at all, and which tag printChunks uses: the caller's
     * tag when set, otherwise one fixed default tag.
     */
    private static boolean overrideTag = false;

    public static void enable() {
        loggingEnabled = true;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void disable() {
        loggingEnabled = false;
    }

    private static void logIfEnabled(int level, String tag, String message) {
        // Example: with the default WARN threshold an INFO call returns here because WARN is
        // greater than INFO, while an ERROR call goes on to print.
        if (!loggingEnabled || logLevel > level) {
            return;
        }

        printChunks(level, tag, message);
    }

    private static void logWithStackIfEnabled(int level, String tag, String message, Throwable throwable) {
        // The stack trace string is built before the gate, so its cost is paid even when the
        // message is then dropped.
        String fullMessage = message + "\n" + Log.getStackTraceString(throwable);
        logIfEnabled(level, tag, fullMessage);
    }

    public static void logForced(int level, String tag, String message) {
        printIfForced(level, tag, message);
    }

    private static void printIfForced(int level, String tag, String message) {
        if (overrideTag) {
            printChunks(level, tag, message);
        }
    }

    public static void logWithStack(int level, String tag, String message, Throwable throwable) {
        String fullMessage = message + "\n" + Log.getStackTraceString(throwable);
        printIfForced(level, tag, fullMessage);
    }

    public static void verbose(String tag, String message) {
        logIfEnabled(Log.VERBOSE, tag, message);
    }

    public static void debug(String tag, String message) {
        logIfEnabled(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        logIfEnabled(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        logIfEnabled(Log.WARN, tag, message);
    }

    public static void warnWithStack(String tag, String message, Throwable throwable) {
        logWithStackIfEnabled(Log.WARN, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logIfEnabled(Log.ERROR, tag, message);
    }

    public static void errorWithStack(String tag, String message, Throwable throwable) {
        logWithStackIfEnabled(Log.ERROR, tag, message, throwable);
    }

    // Logcat truncates long entries, so the message is printed in chunks of 4000 characters.
    private static void printChunks(int level, String tag, String message) {
        String outputTag;
        if (overrideTag) {
            outputTag = tag;
        } else {
            outputTag = "FlurryAgent";
        }

        int length;
        // A null or empty message gives length 0, so the loop never runs and nothing is printed.
        if (TextUtils.isEmpty(message)) {
            length = 0;
        } else {
            length = message.length();
        }

        int end;
        for(int start = 0; start < length; start = end) {
            // Example: a 9000-character message prints as pieces 0–4000, 4000–8000 and a last
            // piece 8000–9000.
            if (4000 > length - start) {
                end = length;
            } else {
                end = start + 4000;
            }

            int written = Log.println(level, outputTag, message.substring(start, end));
            // Log.println returns the number of bytes written; a non-positive result stops the
            // remaining chunks from printing.
            if (written <= 0) {
                return;
            }
        }

    }
}
