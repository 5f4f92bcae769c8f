/*
 * Runs CacheWarmer for the application context, then submits the Show Native A/B test with its
 * three options.
 */
package app.core;

import com.galvidex.textfree.call.app.TFApplication;

final class ShowNativeTask implements Runnable {
    ShowNativeTask() {
    }

    @Override
    public void run() {
        CacheWarmer.forContext(TFApplication.getInstance().getApplicationContext()).warmUp();
        AbTestManager.getInstance().submitAbTests(new ActionDescriptor("Show Native", new String[]{"disabled", "messages only", "enabled"}));
    }
}
