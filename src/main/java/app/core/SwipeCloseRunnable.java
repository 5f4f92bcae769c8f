/*
 * Starts the row's animation only if its swipe layout reports Close when this runs; any other
 * status leaves the row untouched.
 */
package app.core;

import com.galvidex.textfree.call.swipe.SwipeLayout;

class SwipeCloseRunnable
    implements Runnable
{

    final CallLogViewHolder holder;

    SwipeCloseRunnable(CallLogViewHolder calllogviewholder)
    {
        holder = calllogviewholder;
    }

    public void run()
    {
        boolean flag;
        if (holder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close)
            flag = true;
        else
            flag = false;
        if (flag)
            holder.startAnimation();
    }
}
