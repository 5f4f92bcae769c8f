// Stand-in for Flurry's com.flurry.android.ads.FlurryAdNativeListener (native ad callbacks).
package com.flurry.android.ads;

public interface FlurryAdNativeListener {

    void onFetched(FlurryAdNative ad);

    void onShowFullscreen(FlurryAdNative ad);

    void onCloseFullscreen(FlurryAdNative ad);

    void onAppExit(FlurryAdNative ad);

    void onClicked(FlurryAdNative ad);

    void onImpressionLogged(FlurryAdNative ad);

    void onError(FlurryAdNative ad, FlurryAdErrorType errorType, int errorCode);
}
