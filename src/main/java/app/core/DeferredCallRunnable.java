package app.core;

/**
 * Runnable that will trigger an object method.
 */
 final class DeferredCallRunnable implements Runnable {
    /**
     * Recorder whose writeAudioData runs each time this runnable runs.
     */
    final AudioRecorder target;

    DeferredCallRunnable(AudioRecorder rec) {
        this.target = rec;
    }

    @Override
    public void run() {
        this.target.writeAudioData();
    }
}
