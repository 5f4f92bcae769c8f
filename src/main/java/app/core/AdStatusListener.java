package app.core;

import tv.melsadex.utils.MelsadexError;

/**
 * What an {@link AdInstance} reports while it loads and plays: tracking urls to send, a VAST
 * found, the end of its loading (onConnectionLost), or an error.
 */
public interface AdStatusListener {

    void onMessage(String message);

    void onVastDetected();

    void onConnectionLost();

    void onError(MelsadexError melsadexError);
}
