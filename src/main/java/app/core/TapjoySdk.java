package app.core;

/**
 * The Tapjoy SDK as the ad library's lifecycle handler gives it out: callers wait for it to be
 * ready before they create a placement.
 */
public final class TapjoySdk {

    /**
     * Told once whether the SDK is ready (onSuccess) or will not be (onFailure).
     */
    public interface SdkInitListener {
        void onSuccess();

        void onFailure();
    }

    private TapjoySdk() {
    }
}
