/*
 * Runnable that asks the owning MessageComposer for input focus when it is run.
 */
package app.core;

class ComposerFocusTask implements Runnable {
    final MessageComposer owner;

    ComposerFocusTask(final MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.requestInputFocus();
    }
}
