package app.core;

import com.jirbo.adcolony.AdColonyNativeAdView;

/** Told when a native video ad starts and finishes playing, inline or expanded to full screen. */
public interface NativeAdVideoListener {

    void onVideoStarted(boolean fullScreen, AdColonyNativeAdView view);

    void onVideoFinished(boolean fullScreen, AdColonyNativeAdView view);
}
