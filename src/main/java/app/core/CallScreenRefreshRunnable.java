/*
 * When run, calls invoke() on the call screen it was built with; it does nothing else.
 */
package app.core;

import com.galvidex.textfree.call.activities.CallScreen;

public class CallScreenRefreshRunnable implements Runnable {

    final CallScreen screen;

    public CallScreenRefreshRunnable(CallScreen screen) {
       this.screen = screen;
    }

    @Override
    public void run() {
        screen.invoke();
    }
}
