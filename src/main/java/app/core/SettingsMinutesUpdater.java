package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

/**
 * Runnable that asks the settings fragment to refresh its "get minutes" view.
 */
public class SettingsMinutesUpdater implements Runnable {

    final SettingsFragment settingsFragment;

    /**
     * Create a minutes updater for the settings fragment.
     *
     * @param settingsFragment Settings Fragment.
     */
    public SettingsMinutesUpdater(SettingsFragment settingsFragment) {
        // Strong reference: while this runnable is queued or stored, the fragment it points to
        // cannot be garbage collected.
        this.settingsFragment = settingsFragment;
    }

    /**
     * Calls the settings fragment to refresh the "get minutes" view.
     */
    @Override
    public void run() {
        settingsFragment.updateGetMinutesView();
    }
}
