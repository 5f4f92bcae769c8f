// Stand-in for the native SIP client library of the voice engine (com.galvidex.voice.library): the remote party of a call.
package com.galvidex.voice.library;

public class Contact {
    private final String mUsername;

    Contact(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }
}
