/*
 * Assigns case numbers 1 through 6 to six AdNetwork constants by ordinal, so a switch can index
 * this array with network.ordinal(). Constants not listed keep 0.
 */
package app.core;

// Ordinal lookup table for switches over AdNetwork
class AdNetworkSwitchMap {
    /**
     * Sized from the current AdNetwork.values(), so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$app$core$AdNetwork = new int[AdNetwork.values().length];

    static {
        // Each assignment sits in its own try, so a constant missing at runtime, which raises
        // NoSuchFieldError, only skips that one entry.
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.Flurry.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.Facebook.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.GoogleSdkNative.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.MillennialSdkNative.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.FlurryApi.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$core$AdNetwork[AdNetwork.FlurryApi2.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
    }
}
