package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

/**
 * Runnable that asks the settings fragment to refresh its purchases views.
 */
public class SettingsPurchasesUpdater implements Runnable{

    final SettingsFragment settingsFragment;

    /**
     * Create purchases updater for the settings fragment.
     * @param settingsFragment Settings Fragment.
     */
    public SettingsPurchasesUpdater(SettingsFragment settingsFragment) {
        // Strong reference: while this runnable is queued or stored, the fragment it points to
        // cannot be garbage collected.
        this.settingsFragment = settingsFragment;
    }

    /**
     * Calls the settings fragment to refresh the purchases views.
     */
    @Override
    public void run() {
        settingsFragment.updatePurchasesViews();
    }
}
