/*
 * Runs on the application handler after DelayedCollapseListener's 400 ms delay and refreshes the
 * options of that listener's row holder.
 */
package app.core;

class DelayedCollapseRunnable
    implements Runnable
{

    final DelayedCollapseListener parent;

    DelayedCollapseRunnable(DelayedCollapseListener delayedcollapselistener)
    {
        parent = delayedcollapselistener;
    }

    public void run()
    {
        parent.holder.refreshOptions();
    }
}
