package app.core;

import android.widget.Toast;

import com.galvidex.textfree.call.app.TFApplication;

class ShowToastTask implements Runnable {
    final String message;
    final BillingManager manager;

    ShowToastTask(BillingManager billingManager, String text) {
        manager = billingManager;
        message = text;
    }

    @Override
    public void run() {
        // Toast needs a Looper thread, which is why this task is
        // posted to the handler.
        Toast.makeText(TFApplication.getTFApplication(), message, Toast.LENGTH_LONG).show();
    }
}
