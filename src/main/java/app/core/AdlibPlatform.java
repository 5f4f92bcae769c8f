package app.core;

/**
 * The app platforms (flavors) the ad library serves; each has its own app ids, network sets and
 * network selector.
 */
public enum AdlibPlatform {
    CORE,
    PPA,
    TFA,
    TFVA,
    SLC,
    SLB,
    SYMMETRY,
    CHAT_ME_UP,
    CHATAGRAM,
    FREE_STYLE_MESSENGER,
    GIF_CHAT,
    JUKEVOX_MESSENGER,
    VIDEO_CHAT
}
