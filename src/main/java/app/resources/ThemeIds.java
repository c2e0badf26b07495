/*
 * Holds fixed integer resource identifiers for four named themes.
 */
package app.resources;

public abstract class ThemeIds {
    public static final int themeLight = 2131820550;
    public static final int themeDialog = 2131820841;
    public static final int themeTranslucent = 2131820853;
    public static final int themeNoActionBar = 2131820854;
}
