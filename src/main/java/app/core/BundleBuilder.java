package app.core;

import android.os.Bundle;

/**
 * Utility object which can reduce bundle creation code boilerplate, use::
 * {@linkplain BundleBuilder#putStringArray(String, String[])}
 * to populate the bundler, once populated use {@link #build()} to
 * create the final Bundle
 */
public class BundleBuilder {
    private final Bundle bundle;

    public BundleBuilder(){
       bundle = new Bundle();
    }

    public BundleBuilder putStringArray(final String key, final String[]values){
        bundle.putStringArray(key,values);
        return this;
    }

    /**
     * Returns the same Bundle every time, so puts made after build also change bundles already
     * returned.
     */
    public Bundle build(){
        return bundle;
    }
}
