package app.core;

/**
 * Keys under which the network sets of each placement (and of the VAST caches) are stored.
 */
public enum PreferenceKey {
    BANNER,
    RECT,
    FULL_SCREEN,
    NATIVE_AD,
    VIDEO_REWARD,
    SURVEY_REWARD,
    BANNER_VAST_CACHE,
    RECT_VAST_CACHE,
    FULL_SCREEN_VAST_CACHE
}
