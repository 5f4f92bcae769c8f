/*
 * Sends the inline ad request with the adapter's stored metadata. It assumes inlineAd already
 * exists, which loadAd checks before posting it.
 */
package app.core;

class InlineRequestRunnable implements Runnable {
    final MillennialInlineAdapter adapter;

    InlineRequestRunnable(MillennialInlineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.inlineAd.request(this.adapter.metadata);
    }
}
