package app.core;

/**
 * Strings of the ad library, from com.galvidex.ppa.R.
 */
public final class AdlibResources {

    public static final class StringIds {
        public static final int load_fs_ad = com.galvidex.ppa.R.string.load_fs_ad;
    }
}
