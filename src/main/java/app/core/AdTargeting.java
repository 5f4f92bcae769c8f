package app.core;

/**
 * The ad id an impression report names for a request.
 */
final class AdTargeting {

    private AdTargeting() {
    }

    /**
     * The network's ad id as text, or null when the request has none (a failed waterfall).
     */
    static String resolveAdId(AdRequest request) {
        Object adId = request.getAdId();
        return adId != null ? adId.toString() : null;
    }
}
