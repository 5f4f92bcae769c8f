/*
 * Builds the ad loader that AdRequestTask prepared and starts the load with the built targeting.
 */
package app.core;

class GoogleLoadTask implements Runnable {

    final GoogleNativeAdAdapter owner;

    GoogleLoadTask(GoogleNativeAdAdapter self) {
        owner = self;
    }

    @Override
    public void run() {
        owner.adRequestBuilder.build()
                .loadAd(owner.targetingBuilder.build());
    }
}
