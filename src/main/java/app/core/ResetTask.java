/*
 * Runnable that, for one tag, clears its messages and brand, then broadcasts event 3007 carrying
 * that tag.
 */
package app.core;

final class ResetTask implements Runnable
{
    final String tag;

    ResetTask(String tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        BsmDao.clearMessages(tag);
        BsmDao.deleteBrand(tag);
        EventBus.getInstance().sendMessage(3007, tag);
    }
}
