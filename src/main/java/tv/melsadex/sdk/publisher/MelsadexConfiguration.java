/*
 * Holds the public settings for a Melsadex ad and lets them cross process or state boundaries as a
 * Parcelable. Only placementId, mode, orientation, isSkippable and isCloseable are written and
 * read back, in that fixed order. Every other field is rebuilt with Java or constructor defaults
 * after unparceling.
 */
package tv.melsadex.sdk.publisher;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ConfigurationCreator;

/**
 * Configuration class for Melsadex Ad
 */

public class MelsadexConfiguration implements Parcelable {
    public static final Creator CREATOR = new ConfigurationCreator();
    public boolean isAutoPlay;
    public String placementId;
    public boolean isMuted;
    public int mode;
    public int orientation;
    public Integer position;
    public boolean isSkippable;
    public int maxAdCount = -1;
    public boolean isFullscreen;
    public int repeatCount;
    public boolean isCloseable;

    /**
     * The creator argument is ignored; this public form just exposes the private Parcel
     * constructor.
     */
    public MelsadexConfiguration(Parcel in, ConfigurationCreator creator) {
        this(in);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and any change to one side must
     * be mirrored on the other. Fields left unread end up with Java defaults, for example
     * repeatCount 0 and position null.
     */
    private MelsadexConfiguration(Parcel in) {
        placementId = in.readString();
        mode = in.readInt();
        orientation = in.readInt();
        isSkippable = in.readByte() != 0;
        maxAdCount = -1;
        isCloseable = in.readByte() != 0;
    }

    /**
     * Defaults for a newly created configuration; isAutoPlay, isMuted and isSkippable stay false
     * and position stays null.
     */
    public MelsadexConfiguration() {
        orientation = 2;
        maxAdCount = -1;
        isFullscreen = false;
        repeatCount = 1;
        isCloseable = true;
    }

    /**
     * Zero because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placementId);
        dest.writeInt(mode);
        dest.writeInt(orientation);
        dest.writeByte((byte) (isSkippable ? 1 : 0));
        dest.writeByte((byte) (isCloseable ? 1 : 0));
    }
}
