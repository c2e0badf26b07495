/*
 * Holds one fixed integer view id, assigned in a static initializer.
 */
package app.resources2;

public abstract class ViewIds {
    public static final int FIRST;

    static {
        FIRST = 2131296418;
    }
}
