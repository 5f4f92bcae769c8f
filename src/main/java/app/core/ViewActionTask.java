/*
 * Defers a call to the host's handleView with the stored view until run.
 */
package app.core;

import android.view.View;

class ViewActionTask implements Runnable
{
    final ViewHost host;
    final View view;
    
    ViewActionTask(final ViewHost host, final View view) {
        this.host = host;
        this.view = view;
    }
    
    @Override
    public void run() {
        this.host.handleView(this.view);
    }
}
