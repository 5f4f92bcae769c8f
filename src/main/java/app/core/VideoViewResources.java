/*
 * Copies the app's R resource ids into static final fields grouped by kind, so ad library code
 * names the video layout, its three views and the mute and unmute icons through this one class.
 */
package app.core;

/**
 * Layout, views and drawables of the ad library's video view, from com.galvidex.ppa.R.
 */
public final class VideoViewResources {

    public static final class LayoutIds {
        public static final int video_exo_view = com.galvidex.ppa.R.layout.video_exo_view;
    }

    public static final class ResourceIds {
        public static final int video_mute_button = com.galvidex.ppa.R.id.video_mute_button;
        public static final int video_progress_label = com.galvidex.ppa.R.id.video_progress_label;
        public static final int video_view = com.galvidex.ppa.R.id.video_view;
    }

    public static final class DrawableIds {
        public static final int mute = com.galvidex.ppa.R.drawable.mute;
        public static final int unmute = com.galvidex.ppa.R.drawable.unmute;
    }
}
