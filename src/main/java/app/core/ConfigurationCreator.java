/*
 * createFromParcel hands the parcel and this creator to the configuration's constructor. newArray
 * returns an array of nulls of the requested size.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * Rebuilds a {@link MelsadexConfiguration} from a Parcel.
 */
public class ConfigurationCreator implements Parcelable.Creator<MelsadexConfiguration> {

    @Override
    public MelsadexConfiguration createFromParcel(Parcel in) {
        return new MelsadexConfiguration(in, this);
    }

    @Override
    public MelsadexConfiguration[] newArray(int size) {
        return new MelsadexConfiguration[size];
    }
}
