// Stand-in for Google Mobile Ads' internal com.google.android.gms.ads.internal.formats.NativeAdOptionsParcel: the options of a native ad request (obfuscated field names as the app reads them).
package com.google.android.gms.ads.internal.formats;

import com.google.android.gms.ads.internal.client.VideoOptionsParcel;

public class NativeAdOptionsParcel {
    public final int ˋ;
    public final boolean ˎ;
    public final int ॱ;
    public final boolean ˊ;
    public final int ˏ;
    public final VideoOptionsParcel ʼ;

    public NativeAdOptionsParcel(int versionCode, boolean returnUrlsForImageAssets, int imageOrientation,
            boolean shouldRequestMultipleImages, int adChoicesPlacement, VideoOptionsParcel videoOptions) {
        this.ˋ = versionCode;
        this.ˎ = returnUrlsForImageAssets;
        this.ॱ = imageOrientation;
        this.ˊ = shouldRequestMultipleImages;
        this.ˏ = adChoicesPlacement;
        this.ʼ = videoOptions;
    }
}
