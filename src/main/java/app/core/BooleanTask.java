package app.core;

/**
 * Notifies the callback, if any, when the task completes.
 */
public class BooleanTask extends LinkTapMovementMethod {

    private Callback callback;

    public BooleanTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onLinkLongPress(boolean phoneNumber) {
        // A null callback is allowed, and the long press is then ignored.
        if (callback != null) {
            callback.onComplete();
        }
    }

    public static interface Callback {
        void onComplete();
    }
}
