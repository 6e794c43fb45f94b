/*
 * Exposes a build-wide debug switch, which parsing the literal sets to true.
 */
package app.config;

public final class DebugFlags {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
