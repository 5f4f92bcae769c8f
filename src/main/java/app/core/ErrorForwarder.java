/*
 * Passes error reports to at most one registered listener through a lazily created shared
 * instance; when no listener is set, reports are dropped.
 */
package app.core;

public final class ErrorForwarder {
    private static ErrorForwarder instance;
    private ErrorListener listener;

    public static ErrorForwarder getInstance() {
        if (instance == null) {
            instance = new ErrorForwarder();
        }
        return instance;
    }

    public void report(Throwable e, String reason, String phoneNumber,
                       String errorSource) {
        // Plain reports always pass true as the report flag.
        reportWithFlag(e, reason, phoneNumber, errorSource, true);
    }

    public void reportWithFlag(Throwable e, String reason, String phoneNumber,
                               String errorSource, boolean shouldReport) {
        if (listener != null) {
            listener
                    .onError(e, reason, phoneNumber, errorSource, shouldReport);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns forwarding off.
     */
    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public interface ErrorListener {
        void onError(Throwable e, String error, String ex, String def,
                     boolean forceReport);
    }
}
