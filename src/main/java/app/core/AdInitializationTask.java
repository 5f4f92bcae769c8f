/*
 * Carries an ad server config and a finished flag as a Runnable, so that running it later calls
 * AdlibManager.handleAdInitialization with both values.
 */
package app.core;

class AdInitializationTask implements Runnable {
	final AdlibManager host;
	final AdServerConfig response;
	final boolean isRequestFinished;
	
	AdInitializationTask(AdlibManager host, AdServerConfig response, boolean isRequestFinished) {
		this.host = host;
		this.response = response;
		this.isRequestFinished = isRequestFinished;
	}
	
	@Override
	public void run() {
		host.handleAdInitialization(response, isRequestFinished);
	}
}
