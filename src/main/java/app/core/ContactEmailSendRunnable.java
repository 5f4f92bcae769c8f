/*
 * Dials from the parent task's fragment activity using the task's label and detail, passing null
 * and false as the last two arguments.
 */
package app.core;

class ContactEmailSendRunnable implements Runnable {

    final SafeExecutorTask parent;

    ContactEmailSendRunnable(SafeExecutorTask safeExecutorTask) {
        this.parent = safeExecutorTask;
    }

    @Override
    public void run() {
        AppConfig.PurchaseLoggerLocator.dial(parent.executor.getActivity(), parent.label, parent.detail, null, false);
    }
}
