package app.core;

import android.view.ViewGroup;

/**
 * Hears how rendering a native ad into its container turned out.
 */
public interface NativeAdRenderListener {

    void onAdRendered(ViewGroup container, AdErrorType<?> ad);

    void onAdFailed(ViewGroup container, AdErrorType<?> ad, AdErrorType.ErrorMessage error);
}
