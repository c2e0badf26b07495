/*
 * Event frame that wraps locale information and reports itself as the locale type.
 */
package app.metrics;

public final class LocaleFrame extends EventBase {
    public LocaleFrame(LocaleInfo localePayload) {
        super(localePayload);
    }

    @Override
    public final FrameType getType() {
        return FrameType.LOCALE;
    }
}
