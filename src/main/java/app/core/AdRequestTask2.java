package app.core;

class AdRequestTask2 implements Runnable {
	final AdlibManager host;
	final AdServerConfig request;
	final boolean preFetch;
	
	AdRequestTask2(AdlibManager host, AdServerConfig request, boolean preFetch) {
		this.host = host;
		this.request = request;
		this.preFetch = preFetch;
	}
	
	@Override
	public void run() {
		host.handleAdInitialization(request, preFetch);
	}
}
