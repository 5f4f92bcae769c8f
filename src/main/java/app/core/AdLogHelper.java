/*
 * Builds debug lines for the ad log out of tagged parts. formatTag makes each part, join merges
 * the non-empty parts with single spaces, and the log methods pass the result to AdlibLogger under
 * the given area or the area of an ad type.
 */
package app.core;

/**
 * Formats the ad log's tagged lines: each part is written as "[tag: value]" and the parts of one
 * event are joined on one line.
 */
public class AdLogHelper {

    /** The steps of an ad view's show-and-refresh flow that the log follows. */
    public enum AdFlowStep {
        haveSomethingInCache,
        cacheFull,
        isRefresh,
        cacheAd,
        showDefaultAd,
        showFirstCached,
        waitForRefresh
    }

    public static String formatTag(String tag, String value) {
        return "[" + tag + ": " + value + "]";
    }

    public static String formatAdNetwork(String network) {
        return formatTag("AdNetwork", network);
    }

    public static String formatAdUdid(String udid) {
        return formatTag("AdUdid", udid);
    }

    /**
     * Skips null and empty parts and puts a space only between the parts it keeps. Logging
     * formatTag("A", "1"), null and "" gives just "[A: 1]"; if every part is empty, the line is
     * empty.
     */
    private static String join(String... parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (part != null && part.length() > 0) {
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(part);
            }
        }
        return line.toString();
    }

    public static void logParts(AdlibLogger.LogArea area, String... parts) {
        AdlibLogger.getInstance().debug(area, join(parts));
    }

    public static void logAdParts(AdType adType, String... parts) {
        logParts(AdlibLogger.toLogArea(adType), parts);
    }

    public static void logStateForAd(AdType adType, AdFlowStep step) {
        AdlibLogger.getInstance().debug(adType, formatTag("AdFlow", step.name()));
    }

    /**
     * The condition goes inside the tag, so cacheFull with true logs "[AdFlow: cacheFull = true]".
     */
    public static void logConditionalStateForAd(AdType adType, AdFlowStep step, boolean condition) {
        AdlibLogger.getInstance().debug(adType, formatTag("AdFlow", step.name() + " = " + condition));
    }

    /**
     * The parts are logged in the order network, count, url. A null network still gives
     * "[AdNetwork: null]", because string concatenation writes null as the text null.
     */
    public static void logImpressionRequest(AdType adType, String url, int count, String network) {
        logAdParts(adType, formatAdNetwork(network), formatTag("Impression-count", String.valueOf(count)),
                formatTag("Impression-URL", url));
    }

    public static void logServerConnectResponse(String response) {
        AdlibLogger.getInstance().debugLong(AdlibLogger.LogArea.BASIC, formatTag("ServerConnect-Response", response));
    }
}
