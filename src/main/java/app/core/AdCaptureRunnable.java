/*
 * Captures an ad view as a bitmap when the preference allows it. It then hands the bitmap, with
 * the request's type, ad type, request id and slot, to a SaveAdCaptureTask run in the background.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.adlib.ui.AdView;

public class AdCaptureRunnable implements Runnable {
    final AdRequest adSpec;
    final AdView adView;
    final View view;

    public AdCaptureRunnable(AdView adView, View view, AdRequest adSpec) {
        this.adView = adView;
        this.view = view;
        this.adSpec = adSpec;
    }

    public void run() {
        Bitmap bitmap = null;
        // When image saving is off, the bitmap stays null, yet the save task is still created and
        // executed with the other request details.
        if (AdPreferences.getInstance().isSaveAdImages()) {
            // Size comes from the ad view's width and height for this request, rounded to whole
            // pixels; for example, 320.4 by 49.6 becomes 320 by 50.
            bitmap = AdUtils.captureBitmap(this.view, Math.round(this.adView.getViewWidth(this.adSpec)), Math.round(this.adView.getViewHeight(this.adSpec)));
            AdlibLogger.getInstance().debug(this.adView.getAdType(), "Storing ad view bitmap capture");
        }
        SaveAdCaptureTask task = new SaveAdCaptureTask(this.adView.getContext(), bitmap, this.adSpec.getAdRequest().getType(), this.adView.getAdType().getValue(), this.adSpec.getRequestId(), this.adSpec.getSlot());
        Void[] voidArr = new Void[0];
        // AsyncTask subclasses go through AsyncTaskInstrumentation.execute; otherwise execute is
        // called directly with the same empty argument array.
        if (task instanceof AsyncTask) {
            AsyncTaskInstrumentation.execute(task, voidArr);
        } else {
            task.execute(voidArr);
        }
    }
}
