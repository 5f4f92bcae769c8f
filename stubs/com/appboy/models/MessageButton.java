// Stand-in for Braze/Appboy's com.appboy.models.MessageButton (a button of an in-app message).
package com.appboy.models;

import android.net.Uri;

public class MessageButton {
    private String text;
    private Uri uri;

    public String getText() {
        return text;
    }

    public Uri getUri() {
        return uri;
    }
}
