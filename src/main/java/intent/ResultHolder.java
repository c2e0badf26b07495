package intent;

/**
 * Holds no state; the marker constructor just delegates.
 */
public final class ResultHolder {
    public ResultHolder(v2.i_2 marker) {
        this();
    }

    private ResultHolder() {}
}
