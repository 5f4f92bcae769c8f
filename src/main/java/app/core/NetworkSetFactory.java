/*
 * Picks the NetworkSets implementation that lists the allowed network types per preference key for
 * a platform. The chat and messenger platforms share the banner provider, and PPA, TFA and TFVA
 * share one provider.
 */
package app.core;

/**
 * Based on an input type, returns an implementor of the NetworkSets interface
 */
public class NetworkSetFactory {
    public static NetworkSets createNetworkSets(final AdlibPlatform platform) {

        switch (platform) {
            case CORE:
            case GIF_CHAT:
            case JUKEVOX_MESSENGER:
            case FREE_STYLE_MESSENGER:
            case CHATAGRAM:
            case VIDEO_CHAT:
                return new BannerNetworkSetProvider();
            case PPA:
            case TFA:
            case TFVA:
                return new NetworkSetProvider();
            case SYMMETRY:
                return new SymmetryNetworkSets();
            case SLC:
            case SLB:
                return new SlcSlbNetworkSets();
            case CHAT_ME_UP:
                return new ChatMeUpNetworkSets();

            default:
                boolean enabled = BuildFlags.enabled;
                // Unknown platforms fail this assertion and, if it does not throw, get null.
                Asserts.check(false, "Unknown type: " + platform);
                return null;
        }
    }

}
