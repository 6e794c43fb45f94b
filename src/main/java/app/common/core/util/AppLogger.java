/*
 * Passes the tag and message to Log.d only while DebugFlags.DEBUG is true; otherwise every call
 * does nothing.
 */
package app.common.core.util;

import android.util.Log;

import app.config.DebugFlags;

/**
 * Debug logging, silent in release builds
 */
public class AppLogger {

    public static void log(String tag, String message) {
        if (DebugFlags.DEBUG) {
            Log.d(tag, message);
        }
    }
}
