/*
 * Identifier kinds, each with a numeric code and a persistence flag; only AndroidInstallationId is
 * marked not persistent.
 */
package app.metrics;

public enum IdentifierType {
    DeviceId(0, true),
    AndroidAdvertisingId(13, true),
    AndroidInstallationId(14, false),
    a1Cookie(1001, true),
    a3Cookie(1002, true),
    bCookie(1003, true);
    
    public final int code;
    public final boolean persistent;

    private IdentifierType(int code, boolean persistent) {
        this.code = code;
        this.persistent = persistent;
    }
}
