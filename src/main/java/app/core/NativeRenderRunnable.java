package app.core;

/**
 * Renders the native ad of a NativeAdProcess, reporting back to it.
 */
class NativeRenderRunnable implements Runnable {
    final NativeAdProcess process;

    NativeRenderRunnable(NativeAdProcess process) {
        this.process = process;
    }

    @Override
    public void run() {
        process.adView.render(process);
    }
}
