package app.core;

class AdRequestTask2 implements Runnable {
	final AdlibManager host;
	final AdConfig2 request;
	final boolean preFetch;
	
	AdRequestTask2(AdlibManager host, AdConfig2 request, boolean preFetch) {
		this.host = host;
		this.request = request;
		this.preFetch = preFetch;
	}
	
	@Override
	public void run() {
		host.handleAdInitialization(request, preFetch);
	}
}
