package app.core;

import android.content.Context;

/**
 * Loads a package-related value for PackageResolver.
 */
public abstract class PackageNameLoader<T> {

    public abstract T load(Context context) throws Exception;
}
