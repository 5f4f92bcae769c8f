package app.core;

/**
 * Resource ids read through app.core; every value is the app's generated id in com.galvidex.ppa.R.
 */
public final class R {

    public static final class id extends app.core.ResourceIds.ViewIds {
        public static final int default_native_text_area = com.galvidex.ppa.R.id.default_native_text_area;
    }

    public static final class layout extends app.core.ResourceIds.LayoutIds {
    }

    public static final class string extends app.core.ResourceIds.StringIds {
    }

    public static final class array extends app.core.ResourceIds.ArrayIds {
    }

    public static final class styleable {
        public static final int[] ColorOverlayImageView = com.galvidex.ppa.R.styleable.ColorOverlayImageView;
    }

    public static final class LayoutIds {
        public static final int default_native_banner = com.galvidex.ppa.R.layout.default_native_banner;
        public static final int default_native_lrec = com.galvidex.ppa.R.layout.default_native_lrec;
        public static final int flurry_video_banner = com.galvidex.ppa.R.layout.flurry_video_banner;
        public static final int google_native_content_banner = com.galvidex.ppa.R.layout.google_native_content_banner;
        public static final int google_native_content_lrec = com.galvidex.ppa.R.layout.google_native_content_lrec;
        public static final int google_native_install_banner = com.galvidex.ppa.R.layout.google_native_install_banner;
        public static final int google_native_install_lrec = com.galvidex.ppa.R.layout.google_native_install_lrec;
    }

    public static final class ResourceIds {
        public static final int default_native_cta = com.galvidex.ppa.R.id.default_native_cta;
        public static final int default_native_description = com.galvidex.ppa.R.id.default_native_description;
        public static final int default_native_image = com.galvidex.ppa.R.id.default_native_image;
        public static final int default_native_logo = com.galvidex.ppa.R.id.default_native_logo;
        public static final int default_native_source = com.galvidex.ppa.R.id.default_native_source;
        public static final int default_native_sponsored_label = com.galvidex.ppa.R.id.default_native_sponsored_label;
        public static final int default_native_title = com.galvidex.ppa.R.id.default_native_title;
        public static final int default_native_video = com.galvidex.ppa.R.id.default_native_video;
    }

    public static final class StringIds {
        public static final int default_cta = com.galvidex.ppa.R.string.default_cta;
        public static final int sponsored_label = com.galvidex.ppa.R.string.sponsored_label;
    }

    public static final class DrawableIds {
        public static final int flurry_star = com.galvidex.ppa.R.drawable.flurry_star;
    }
}
