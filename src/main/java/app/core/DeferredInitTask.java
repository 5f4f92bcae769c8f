/*
 * Runnable that, when run, resets all ContactDataAccess state and then clears the BsmDao store.
 */
package app.core;

final class DeferredInitTask implements Runnable {
    DeferredInitTask() {
    }

    @Override
    public void run() {
        ContactDataAccess.resetAll();
        BsmDao.clearAll();
    }
}
