/*
 * Posted to the main thread by AdServerClient.onResponse. It reports AdServerError for an
 * unsuccessful response and AdServerBadResponse otherwise, then stops the client's timeout timer.
 */
package app.core;

import tv.melsadex.utils.MelsadexError;

class BadResponseRunnable implements Runnable
{
	final AdServerClient adServer;
	final HttpResponse response;

	BadResponseRunnable(AdServerClient adServer, HttpResponse response)
	{
		this.adServer = adServer;
		this.response = response;
	}

	@Override
	public void run()
	{
		MelsadexError error = MelsadexError.AdServerBadResponse;

		if (!response.isSuccessful())
		{
			error = MelsadexError.AdServerError;
		}

		// Bad response from ad server
		adServer.adListener.onError(error);

		if (adServer.timeoutTimer != null)
			adServer.timeoutTimer.cancel();
	}
}
