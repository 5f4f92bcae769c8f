package app.core;

/**
 * Vends a selector given a platform type.
 * 
 */
public class SelectorFactory {
    /**
     * Returns the network selection descriptor for a given platform type
     * 
     * @param platform
     *            a platform token
     * @return the network selection descriptor for a given platform type
     */
    public static NetworkSelector createSelector(final AdlibPlatform platform) {
        // Only PPA, TFA, TFVA, SLC and SLB have selectors. CORE, SYMMETRY, CHAT_ME_UP and the
        // messenger platforms reach the default and get null.
        switch (platform) {
            case PPA:
            case TFA:
            case TFVA:
                return new TfaNetworkSelector();
            case SLC:
            case SLB:
                return new SlcSlbNetworkSelector();
            default:
                Asserts.check(false, "Unknown type: " + platform);
                return null;
        }
    }

}
