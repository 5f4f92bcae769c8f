package app.core;

/**
 * The ad policy of the app's platform, made once with the ad manager: the network sets per ad
 * format, the network selector for reward (minutes) networks, and the network ids the platform's
 * app ids provide. Platforms without app ids (the messenger apps, CORE, SYMMETRY, CHAT_ME_UP)
 * have no selector and no ids; their id values are null.
 *
 * The app ids hold the app id and five placement ids, read here in order: A Tapjoy currency id,
 * B Tapjoy secret key, C Tapjoy placement id, D Tapjoy placement name (also the offerwall
 * placement), E the interstitial (vDopia) placement; the Verve values are A, B and C.
 */
public class AdPolicyHolder {

    private final NetworkSets networkSets;
    private final NetworkSelector selector;
    private final AppIdProvider appIds;

    public AdPolicyHolder(AdlibPlatform type) {
        networkSets = NetworkSetFactory.createNetworkSets(type);
        switch (type) {
            case PPA:
            case TFA:
            case TFVA:
            case SLC:
            case SLB:
                appIds = AppIdsFactory.createAppIds(type);
                selector = SelectorFactory.createSelector(type);
                break;
            default:
                appIds = null;
                selector = null;
                break;
        }
    }

    public NetworkSets getNetworkSets() {
        return networkSets;
    }

    /**
     * The reward networks of the platform, or null where it has none.
     */
    public NetworkSelector getSelector() {
        return selector;
    }

    /**
     * Flurry's configuration is the platform's app ids: its app id is Flurry's.
     */
    public AppIdProvider getFlurryConfig() {
        return appIds;
    }

    public TapjoyKeys getTapjoy() {
        return new TapjoyKeys(id('A'), id('B'));
    }

    public TapjoyConfig getTapjoyConfig() {
        return new TapjoyConfig(id('C'), id('D'));
    }

    public NetworkParams getNetworkParams() {
        return new NetworkParams(id('D'));
    }

    public InterstitialConfigValues getInterstitialConfigValues() {
        return new InterstitialConfigValues(id('E'));
    }

    public AdConfigValues getConfigValues() {
        return new AdConfigValues(id('A'), id('B'), id('C'));
    }

    private String id(char which) {
        if (appIds == null) {
            return null;
        }
        switch (which) {
            case 'A': return appIds.getPlacementIdA();
            case 'B': return appIds.getPlacementIdB();
            case 'C': return appIds.getPlacementIdC();
            case 'D': return appIds.getPlacementIdD();
            default: return appIds.getPlacementIdE();
        }
    }

    public static class TapjoyKeys {
        private final String currencyId;
        private final String secretKey;

        TapjoyKeys(String currencyId, String secretKey) {
            this.currencyId = currencyId;
            this.secretKey = secretKey;
        }

        public String getCurrencyId() {
            return currencyId;
        }

        public String getSecretKey() {
            return secretKey;
        }
    }

    public static class TapjoyConfig {
        private final String placementId;
        private final String placementName;

        TapjoyConfig(String placementId, String placementName) {
            this.placementId = placementId;
            this.placementName = placementName;
        }

        public String getPlacementId() {
            return placementId;
        }

        public String getPlacementName() {
            return placementName;
        }
    }

    public static class NetworkParams {
        private final String placementId;

        NetworkParams(String placementId) {
            this.placementId = placementId;
        }

        public String getPlacementId() {
            return placementId;
        }
    }
}
