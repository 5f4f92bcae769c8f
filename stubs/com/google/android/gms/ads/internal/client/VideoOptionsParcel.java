// Stand-in for Google Mobile Ads' internal com.google.android.gms.ads.internal.client.VideoOptionsParcel (video options of a native ad request; no fields are used).
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoOptionsParcel implements Parcelable {

    public static final Parcelable.Creator<VideoOptionsParcel> CREATOR = new Parcelable.Creator<VideoOptionsParcel>() {
        @Override
        public VideoOptionsParcel createFromParcel(Parcel source) {
            return new VideoOptionsParcel();
        }

        @Override
        public VideoOptionsParcel[] newArray(int size) {
            return new VideoOptionsParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
