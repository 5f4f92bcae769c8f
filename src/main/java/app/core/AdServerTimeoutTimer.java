/*
 * Ends a request when time runs out. It reports VastParseTimeout if a VAST ad was detected and
 * Timeout otherwise, then clears the client's timer so the next requestAd creates a new one.
 */
package app.core;

import tv.melsadex.utils.MelsadexError;

 /**
 * AdServerClient Timer.
 */
class AdServerTimeoutTimer extends FinishCallbackTimer
{
	final AdServerClient adServer;

	AdServerTimeoutTimer(AdServerClient adServer, int timeoutMillis)
	{
		super(timeoutMillis);
		this.adServer = adServer;
	}

	@Override
	protected void onTimeUp()
	{
		if(adServer.vastDetected)
			adServer.adListener.onError(MelsadexError.VastParseTimeout);
		else
			adServer.adListener.onError(MelsadexError.Timeout);
		adServer.vastDetected = false;
		adServer.timeoutTimer = null;
	}
}
