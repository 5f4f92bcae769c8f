package app.core;

/**
 * Resource ids read through app.core; every value is the app's generated id in com.galvidex.ppa.R.
 */
public final class R {

    public static final class id {
        public static final int default_native_text_area = com.galvidex.ppa.R.id.default_native_text_area;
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
    }

    public static final class layout {
        public static final int ads_test_mode = com.galvidex.ppa.R.layout.ads_test_mode;
        public static final int ads_test_mode_list_item = com.galvidex.ppa.R.layout.ads_test_mode_list_item;
        public static final int dialog_ad_country = com.galvidex.ppa.R.layout.dialog_ad_country;
        public static final int ip_dialog = com.galvidex.ppa.R.layout.ip_dialog;
        public static final int location_dialog = com.galvidex.ppa.R.layout.location_dialog;
        public static final int random_device_id_dialog = com.galvidex.ppa.R.layout.random_device_id_dialog;
        public static final int refresh_period_dialog = com.galvidex.ppa.R.layout.refresh_period_dialog;
    }

    public static final class string {
        public static final int adlib_version_number = com.galvidex.ppa.R.string.adlib_version_number;
        public static final int invalid_refresh_period = com.galvidex.ppa.R.string.invalid_refresh_period;
        public static final int refresh_period = com.galvidex.ppa.R.string.refresh_period;
        public static final int selected_network = com.galvidex.ppa.R.string.selected_network;
    }

    public static final class array {
        public static final int ad_test_suport_options = com.galvidex.ppa.R.array.ad_test_suport_options;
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
