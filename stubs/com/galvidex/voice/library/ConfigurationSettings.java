// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): the client's configuration store.
package com.galvidex.voice.library;

import android.content.Context;

public class ConfigurationSettings {

    private Context mContext;

    public ConfigurationSettings(Context context) {
        mContext = context;
    }

    public void destroy() {
        mContext = null;
    }
}
