package app.core;

/**
 * Tries to send the stored error reports off the main thread.
 */
public class SendErrorReportsTask implements Runnable {
    final ErrorReportManager manager;

    public SendErrorReportsTask(ErrorReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.sendReportsIfAllowed();
    }
}
