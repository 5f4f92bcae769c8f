package app.core;

import android.widget.Toast;

import com.galvidex.ppa.R;

/**
 * Our specific code for processing inventory failed
 */
class InventoryQueryFailedRunnable implements Runnable {

    /**
     * Our owner
     */
    final GetMinutesFragment fragment;

    /**
     * Const
     *
     * @param fragment Our owner
     */
    InventoryQueryFailedRunnable(final GetMinutesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Posted through runSafely for message 4026. The fragment's activity is used as the toast
        // context.
        Toast.makeText(fragment.getActivity(), R.string.inventor_query_failed, Toast.LENGTH_LONG).show();
    }
}
