/*
 * Runnable that reports the ack's impression data through AdlibManager's lifecycle handler and
 * then releases the ack's semaphore.
 */
package app.core;

class ImpressionReporter implements Runnable {
    final ImpressionAck ack;

    ImpressionReporter(ImpressionAck ack) {
        this.ack = ack;
    }

    @Override
    public void run() {
        LifecycleHandler handler = AdlibManager.getInstance().getLifecycleHandler();
        handler.reportImpression(ack.impression.getData());
        ack.semaphore.release();
    }
}
