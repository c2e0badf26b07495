/*
 * Holds three fixed integer resource ids, assigned in a static initializer.
 */
package app.resources2;

public abstract class LayoutIds {
    public static final int FIRST;
    public static final int SECOND;
    public static final int THIRD;

    static {
        FIRST = 2131165288;
        SECOND = 2131165289;
        THIRD = 2131165290;
    }
}
