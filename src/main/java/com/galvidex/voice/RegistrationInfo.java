/*
 * Holds a registration URI and protocol, converts them to and from JSON with Gson through the
 * GsonInstrumentation wrapper, and prints them as "uri/protocol".
 */
package com.galvidex.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

public class RegistrationInfo {
    private final String mRegistrationUri;
    private final RegistrationProtocol mRegistrationProtocol;

    public RegistrationInfo(String uri, String protocol) {
        mRegistrationUri =  uri;
        // The protocol name must match a constant exactly, so "TCP" works but "tcp" throws
        // IllegalArgumentException.
        mRegistrationProtocol = RegistrationProtocol.valueOf(protocol);
    }

    public String toJSON() {
        Gson gson = new GsonBuilder().create();
        return gson instanceof Gson ? GsonInstrumentation.toJson((gson), this) : gson.toJson(this);
    }

    public static RegistrationInfo fromJSON(String JSONString) {
        Gson gson = new GsonBuilder().create();
        // Gson fills the fields without calling the constructor, so this path skips the valueOf
        // check above.
        return gson instanceof Gson ? GsonInstrumentation.fromJson((gson), JSONString, RegistrationInfo.class) : gson.fromJson(JSONString, RegistrationInfo.class);
    }

    @Override
    public String toString() {
        // For example, a URI "u" with UDP gives "u/UDP".
        return mRegistrationUri + "/" + mRegistrationProtocol;
    }

    enum RegistrationProtocol {
        TCP, UDP;
    }
}
