/*
 * Runnable that calls ˋ() on the owner's adView when one exists.
 */
package app.core;

class ReleaseTask implements Runnable {
	
	final AdColonyNativeAd owner;
	
	ReleaseTask(AdColonyNativeAd owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if(null != owner.adView)
			owner.adView.ˋ();
	}
}
