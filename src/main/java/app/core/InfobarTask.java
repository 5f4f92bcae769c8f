/*
 * Runnable that passes a modal in-app message to AppboyMessageListener.insertInfobar on the thread
 * that runs it.
 */
package app.core;

import com.appboy.models.InAppMessageModal;

class InfobarTask implements Runnable
{
    final AppboyMessageListener manager;
    final InAppMessageModal modal;

    InfobarTask( AppboyMessageListener manager, InAppMessageModal modal )
    {
        this.manager = manager;
        this.modal = modal;
    }

    @Override
    public void run()
    {
        manager.insertInfobar( modal );
    }
}
