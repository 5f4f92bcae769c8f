package app.core;

/**
 * Runnable that reloads the inbox list (loader 3) of the callback's fragment when run.
 */
class RefreshTask implements Runnable {
    final ProductUpdateCallback callback;

    RefreshTask(ProductUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.owner.loadData(3, true);
    }
}
