/*
 * Callback interface that receives either an ad instance via onAd or an error via onError.
 */
package app.core;

import tv.melsadex.utils.MelsadexError;

public interface AdEventListener {
    void onError(MelsadexError melsadexError);

    void onAd(AdInstance adInstance);
}
