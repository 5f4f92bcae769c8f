/*
 * Maps names used by the ad library onto the app's generated resource ids, grouped into nested
 * classes by kind: top-level view ids, then layouts, view ids, strings, an array, drawables,
 * interface strings and a raw file. Every value is read from com.galvidex.ppa.R, so a resource
 * renamed or removed there breaks compilation here. The four non-final nested classes are extended
 * by the matching classes of app.core.R, which is how code reaches these constants through R.id,
 * R.layout, R.string and R.array.
 */
package app.core;

/**
 * Resource ids of the ad library's screens and native ad views, from com.galvidex.ppa.R.
 */
public final class ResourceIds {

    /**
     * These view ids sit on ResourceIds itself, not in ViewIds, so app.core.R.id does not inherit
     * them and code must name ResourceIds directly.
     */
    public static final int title = com.galvidex.ppa.R.id.title;
    public static final int description = com.galvidex.ppa.R.id.description;
    public static final int icon_container = com.galvidex.ppa.R.id.icon_container;
    public static final int cta_layout = com.galvidex.ppa.R.id.cta_layout;
    public static final int sponsor_label = com.galvidex.ppa.R.id.sponsor_label;
    public static final int action_button = com.galvidex.ppa.R.id.action_button;
    public static final int dummy_picture = com.galvidex.ppa.R.id.dummy_picture;

    /**
     * Not final because app.core.R.layout extends it; R.LayoutIds is a separate class holding
     * other layouts and is not what R.layout inherits.
     */
    public static class LayoutIds {
        public static final int ads_test_mode = com.galvidex.ppa.R.layout.ads_test_mode;
        public static final int ads_test_mode_list_item = com.galvidex.ppa.R.layout.ads_test_mode_list_item;
        public static final int dialog_ad_country = com.galvidex.ppa.R.layout.dialog_ad_country;
        public static final int ip_dialog = com.galvidex.ppa.R.layout.ip_dialog;
        public static final int location_dialog = com.galvidex.ppa.R.layout.location_dialog;
        public static final int random_device_id_dialog = com.galvidex.ppa.R.layout.random_device_id_dialog;
        public static final int refresh_period_dialog = com.galvidex.ppa.R.layout.refresh_period_dialog;
        public static final int full_screen = com.galvidex.ppa.R.layout.full_screen;
        public static final int ad_history_view = com.galvidex.ppa.R.layout.ad_history_view;
        public static final int ad_history_item = com.galvidex.ppa.R.layout.ad_history_item;
        public static final int ad_expand = com.galvidex.ppa.R.layout.ad_expand;
        public static final int custom_close_button = com.galvidex.ppa.R.layout.custom_close_button;
    }

    /**
     * Inherited by app.core.R.id, which adds default_native_text_area; a field added here under
     * that same name would be hidden by R.id's own.
     */
    public static class ViewIds {
        public static final int bt_cancel = com.galvidex.ppa.R.id.bt_cancel;
        public static final int bt_done = com.galvidex.ppa.R.id.bt_done;
        public static final int bt_generator = com.galvidex.ppa.R.id.bt_generator;
        public static final int bt_save = com.galvidex.ppa.R.id.bt_save;
        public static final int cb_default = com.galvidex.ppa.R.id.cb_default;
        public static final int checked_text_view = com.galvidex.ppa.R.id.checked_text_view;
        public static final int edit_text_input = com.galvidex.ppa.R.id.edit_text_input;
        public static final int et_code_id = com.galvidex.ppa.R.id.et_code_id;
        public static final int et_code_iso2 = com.galvidex.ppa.R.id.et_code_iso2;
        public static final int et_code_iso3 = com.galvidex.ppa.R.id.et_code_iso3;
        public static final int et_device_id = com.galvidex.ppa.R.id.et_device_id;
        public static final int et_ip = com.galvidex.ppa.R.id.et_ip;
        public static final int et_lat = com.galvidex.ppa.R.id.et_lat;
        public static final int et_long = com.galvidex.ppa.R.id.et_long;
        public static final int itemInfo = com.galvidex.ppa.R.id.itemInfo;
        public static final int itemTitle = com.galvidex.ppa.R.id.itemTitle;
        public static final int my_list = com.galvidex.ppa.R.id.my_list;
        public static final int version = com.galvidex.ppa.R.id.version;
        public static final int web_view = com.galvidex.ppa.R.id.web_view;
        public static final int close_button = com.galvidex.ppa.R.id.close_button;
        public static final int ad_capture = com.galvidex.ppa.R.id.ad_capture;
        public static final int ad_provider = com.galvidex.ppa.R.id.ad_provider;
        public static final int ad_type = com.galvidex.ppa.R.id.ad_type;
        public static final int ad_date = com.galvidex.ppa.R.id.ad_date;
        public static final int ad_container = com.galvidex.ppa.R.id.ad_container;
    }

    /**
     * Inherited by app.core.R.string, which declares no fields of its own, so R.string offers
     * exactly these ten ids.
     */
    public static class StringIds {
        public static final int adlib_logs_setting = com.galvidex.ppa.R.string.adlib_logs_setting;
        public static final int adlib_version_number = com.galvidex.ppa.R.string.adlib_version_number;
        public static final int cancel = com.galvidex.ppa.R.string.cancel;
        public static final int history_limit_dialog_title = com.galvidex.ppa.R.string.history_limit_dialog_title;
        public static final int invalid_refresh_period = com.galvidex.ppa.R.string.invalid_refresh_period;
        public static final int loading = com.galvidex.ppa.R.string.loading;
        public static final int ok = com.galvidex.ppa.R.string.ok;
        public static final int override_native_ad_display_time = com.galvidex.ppa.R.string.override_native_ad_display_time;
        public static final int refresh_period = com.galvidex.ppa.R.string.refresh_period;
        public static final int selected_network = com.galvidex.ppa.R.string.selected_network;
    }

    /**
     * The only array id; app.core.R.array inherits it and adds none.
     */
    public static class ArrayIds {
        public static final int ad_test_suport_options = com.galvidex.ppa.R.array.ad_test_suport_options;
    }

    /**
     * Final and not extended, so these drawables are reached only as ResourceIds.DrawableIds;
     * app.core.R.DrawableIds is a different class with its own drawable.
     */
    public static final class DrawableIds {
        public static final int mute = com.galvidex.ppa.R.drawable.mute;
        public static final int unmute = com.galvidex.ppa.R.drawable.unmute;
    }

    /**
     * Kept apart from StringIds, so app.core.R.string does not inherit these two strings.
     */
    public static final class InterfaceStrings {
        public static final int image_saved_shortly = com.galvidex.ppa.R.string.image_saved_shortly;
        public static final int requesting_offers = com.galvidex.ppa.R.string.requesting_offers;
    }

    /**
     * The only raw resource id here; raw ids name files read as streams, not views or strings.
     */
    public static final class AuxResources {
        public static final int mraid = com.galvidex.ppa.R.raw.mraid;
    }
}
