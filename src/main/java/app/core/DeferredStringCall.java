package app.core;

/**
 * Deletes the client info bar with the passed id.
 */
final class DeferredStringCall implements Runnable {
    /**
     * Id of the info bar to delete, passed unchanged to deleteClientInfoBar when run.
     */
    final String name;

    DeferredStringCall(String name) {
        this.name = name;
    }

    @Override
    public void run() {
        ClientInfoBarHelper.deleteClientInfoBar(this.name);
    }
}
