/*
 * Runnable that delivers an operation's result to its owner's success listener on the executor's
 * thread.
 */
package app.core;

class CompletionRunnable implements Runnable {

    final ExecutorListener owner;
    final Operation result;

    CompletionRunnable(ExecutorListener owner, Operation result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        // Takes the owner's lock and reads the listener field again at run time, since that field
        // is not final and is read afresh here.
        synchronized (owner.lock) {
            if (owner.listener != null) {
                owner.listener.onSuccess(result.getResult());
            }
        }
    }
}
