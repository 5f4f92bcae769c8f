package app.core;

/**
 * Styleable attribute arrays of the app's custom views, taken from com.galvidex.ppa.R. The views read
 * the TypedArrays by index, in the order the attributes are declared.
 */
public final class AttrRes {

    public static final class Styleable {
        public static final int[] ContactPictureView = com.galvidex.ppa.R.styleable.ContactPictureView;
        public static final int[] DialpadView = com.galvidex.ppa.R.styleable.DialpadView;
        public static final int[] Emojicon = com.galvidex.ppa.R.styleable.Emojicon;
        public static final int[] FormValidationEditText = com.galvidex.ppa.R.styleable.FormValidationEditText;
        public static final int[] InfoBarView = com.galvidex.ppa.R.styleable.InfoBarView;
        public static final int[] SettingsItemView = com.galvidex.ppa.R.styleable.SettingsItemView;
        public static final int[] UserCallDetailsView = com.galvidex.ppa.R.styleable.UserCallDetailsView;
    }
}
