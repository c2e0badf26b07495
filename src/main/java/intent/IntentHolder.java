package intent;

/**
 * Holds no state; the marker constructor just delegates.
 */
public final class IntentHolder {
    public IntentHolder(v2.i_2 marker) {
        this();
    }

    private IntentHolder() {}
}
