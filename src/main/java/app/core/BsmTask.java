/*
 * Runnable that passes a modal in-app message to AppboyMessageListener.insertBsmMessage on the
 * thread that runs it.
 */
package app.core;

import com.appboy.models.InAppMessageModal;

class BsmTask implements Runnable
{
    final AppboyMessageListener manager;
    final InAppMessageModal modal;

    BsmTask(AppboyMessageListener manager, InAppMessageModal modal)
    {
        this.manager = manager;
        this.modal = modal;
    }

    @Override
    public void run()
    {
        manager.insertBsmMessage( modal );
    }
}
