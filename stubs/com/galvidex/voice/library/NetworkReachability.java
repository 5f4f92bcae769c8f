// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): the network the device is on, from the ConnectivityManager.
package com.galvidex.voice.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvidex.voice.NetworkType;

public class NetworkReachability {

    private final Context mContext;

    public NetworkReachability(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return NetworkType.NOT_CONNECTED;
        }
        if (!info.isConnected()) {
            return NetworkType.NOT_CONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.UNKNOWN;
        }
    }
}
