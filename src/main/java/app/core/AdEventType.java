package app.core;

/**
 * Video ad playback events; the names are the VAST tracking event names.
 */
public enum AdEventType {
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    resume,
    fullscreen,
    expand,
    collapse
}
