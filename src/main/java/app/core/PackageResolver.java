package app.core;

import android.content.Context;

/**
 * Loads a value once and keeps it for later calls.
 */
public class PackageResolver<T> {

    private T value;

    public synchronized T resolve(Context context, PackageNameLoader<T> loader) throws Exception {
        if (value == null) {
            value = loader.load(context);
        }
        return value;
    }
}
