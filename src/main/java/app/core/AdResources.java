/*
 * Re-exports resource ids from the app's generated R class as int constants, grouped into nested
 * classes by resource kind, so the native ad view code in app.core reaches layouts, view ids, a
 * drawable and a string through one class. Each constant only copies its R value, so renaming or
 * removing a resource breaks compilation here first.
 */
package app.core;

/**
 * Layouts, views, drawables and strings of the Facebook and default native ad views, from com.galvidex.ppa.R.
 */
public final class AdResources {

    /**
     * Layouts come in banner and lrec pairs: the default native layout, the plain native layout
     * and its video variant.
     */
    public static final class LayoutIds {
        public static final int default_native_banner = com.galvidex.ppa.R.layout.default_native_banner;
        public static final int default_native_lrec = com.galvidex.ppa.R.layout.default_native_lrec;
        public static final int facebook_native_banner = com.galvidex.ppa.R.layout.facebook_native_banner;
        public static final int facebook_native_lrec = com.galvidex.ppa.R.layout.facebook_native_lrec;
        public static final int facebook_video_native_banner = com.galvidex.ppa.R.layout.facebook_video_native_banner;
        public static final int facebook_video_native_lrec = com.galvidex.ppa.R.layout.facebook_video_native_lrec;
    }

    /**
     * Ids of views inside those layouts: call-to-action, description, media, sponsored label and
     * title, plus the overlay view with its close button, title and subtitle.
     */
    public static final class ResourceIds {
        public static final int facebook_native_cta = com.galvidex.ppa.R.id.facebook_native_cta;
        public static final int facebook_native_description = com.galvidex.ppa.R.id.facebook_native_description;
        public static final int facebook_native_media = com.galvidex.ppa.R.id.facebook_native_media;
        public static final int facebook_native_overlay_cta = com.galvidex.ppa.R.id.facebook_native_overlay_cta;
        public static final int facebook_native_sponsored = com.galvidex.ppa.R.id.facebook_native_sponsored;
        public static final int facebook_native_title = com.galvidex.ppa.R.id.facebook_native_title;
        public static final int overlay_close_button = com.galvidex.ppa.R.id.overlay_close_button;
        public static final int overlay_subtitle = com.galvidex.ppa.R.id.overlay_subtitle;
        public static final int overlay_title = com.galvidex.ppa.R.id.overlay_title;
        public static final int overlay_view = com.galvidex.ppa.R.id.overlay_view;
    }

    /**
     * The only drawable the native banner needs, a button background.
     */
    public static final class DrawableIds {
        public static final int facebook_button_banner = com.galvidex.ppa.R.drawable.facebook_button_banner;
    }

    /**
     * Text shown on the sponsored label.
     */
    public static final class InterfaceStrings {
        public static final int sponsored_label = com.galvidex.ppa.R.string.sponsored_label;
    }
}
