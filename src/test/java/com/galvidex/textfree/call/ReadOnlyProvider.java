package com.galvidex.textfree.call;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A host provider the app only reads (the tests' stand-ins for the phone's stores): writes change nothing. */
public abstract class ReadOnlyProvider extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
