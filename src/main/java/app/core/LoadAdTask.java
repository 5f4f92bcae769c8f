/*
 * Runnable that makes the owner the listener of its NativeAd and starts loading, or releases the
 * owner's semaphore when no ad was created.
 */
package app.core;

class LoadAdTask implements Runnable {
    final FacebookNativeAdAdapter owner;
    
    LoadAdTask(FacebookNativeAdAdapter owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if(null != owner.nativeAd) {
            owner.nativeAd.setAdListener(owner);
            owner.nativeAd.loadAd();
        }
        else {
            owner.semaphore.release();
        }
    }
}
