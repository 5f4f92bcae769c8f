package tv.melsadex.sdk.publisher;

/**
 * Formats an ad can be requested in.
 */
public enum AdFormat {
    /**
     * A video that opens in the publisher's view at the top of its content.
     */
    inReadTop
}
