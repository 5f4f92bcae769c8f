/*
 * Maps a platform to the provider of its fixed app and placement ids; SLC and SLB share one
 * provider.
 */
package app.core;

/**
 * Vends AppId objects
 */
public class AppIdsFactory {
    public static AppIdProvider createAppIds(final AdlibPlatform platform) {
        switch (platform) {
            case PPA:
                return new PpaAppIds();
            case TFA:
                return new TfaAppIds();
            case TFVA:
                return new TfvaAppIds();
            case SLC:
            case SLB:
                return new SlcSlbAppIds();
            default:
                Asserts.check(BuildFlags.enabled, "Unknown type = " + platform);
                break;

        }
        // Unmatched platforms such as CORE end here with null, unless the check above throws.
        return null;
    }
}
