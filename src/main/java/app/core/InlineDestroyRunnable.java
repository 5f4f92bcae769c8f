package app.core;

class InlineDestroyRunnable implements Runnable {
    final MelsadexAdapter2 owner;

    InlineDestroyRunnable(MelsadexAdapter2 adapter) {
        this.owner = adapter;
    }

    @Override
    public void run() {
        // The shared load flag is cleared even when there was no Melsadex ad to destroy.
        if (this.owner.melsadexAd != null) {
            this.owner.melsadexAd.destroy();
        }
        MelsadexAdapter2.loadInProgress = false;
    }
}
