/*
 * Mutable snapshot of the device's network: current() fills a fresh instance from the connectivity
 * and telephony services, and fields keep their defaults when nothing is connected.
 */
package app.metrics;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/**
 * The network the device uses, as the network provider sends it.
 */
final class NetworkInfo {
    /**
     * Stays NONE, with name, detail and subtype null, unless an active network is connected.
     */
    Type type = Type.NONE;
    String name;
    String detail;
    String subtype;
    String address;
    String operator;
    String country;
    int flags;

    enum Type {
        NONE(0),
        WIFI(1),
        CELL(2);

        final int code;

        Type(int code) {
            this.code = code;
        }
    }

    static NetworkInfo current() {
        NetworkInfo info = new NetworkInfo();
        android.net.NetworkInfo active = NetworkProvider.getConnectivityManager().getActiveNetworkInfo();
        if (active != null && active.isConnected()) {
            // Any connected type other than Wi-Fi counts as CELL, ethernet included.
            info.type = active.getType() == ConnectivityManager.TYPE_WIFI ? Type.WIFI : Type.CELL;
            info.name = active.getTypeName();
            info.detail = String.valueOf(active.getDetailedState());
            info.subtype = active.getSubtypeName();
        }
        // Operator and country are read even with no connection; address and flags are never set
        // here, so they stay null and 0.
        TelephonyManager telephony = NetworkProvider.getTelephonyManager();
        info.operator = telephony.getNetworkOperatorName();
        info.country = telephony.getNetworkCountryIso();
        return info;
    }
}
