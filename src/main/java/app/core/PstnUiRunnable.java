/*
 * Runnable that calls the settings fragment's updatePstnRelatedUI when it runs.
 */
package app.core;

import com.galvidex.textfree.call.fragments.SettingsFragment;

public class PstnUiRunnable implements Runnable {

  final SettingsFragment fragment;

  public PstnUiRunnable(SettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.updatePstnRelatedUI();
  }
}
