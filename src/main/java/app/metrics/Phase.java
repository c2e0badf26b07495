/*
 * Int constants for three phases. values returns a copy, so callers cannot change the shared
 * array.
 */
package app.metrics;

public abstract class Phase {
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    private static final int[] VALUES = new int[]{1, 2, 3};

    public static int[] values() {
        return VALUES.clone();
    }

    protected Phase() {
    }
}
