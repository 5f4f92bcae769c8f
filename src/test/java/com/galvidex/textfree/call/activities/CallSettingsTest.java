/*
 * Reads the stored preference, clicks the settings row once, and checks that the preference
 * changed. A second, separate CallSettings activity is then built, so its checkbox can only
 * reflect the stored value.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Call settings (D8): tapping the row turns "always show call quality" on, which is stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {

  @Test
  public void alwaysShowCallQualityIsStoredAndShownAgain() {
    // Precondition: the setting starts off, so the single click below must turn it on rather than
    // off.
    assertFalse(Preferences.Voice.isAlwaysShowCallQuality());
    CallSettings settings = Robolectric.buildActivity(CallSettings.class).setup().get();
    settings.findViewById(R.id.layout_always_show_call_quality).performClick();
    assertTrue(Preferences.Voice.isAlwaysShowCallQuality());

    // A fresh activity is built here instead of re-reading the first one's view, so the checkbox
    // state comes from storage.
    CallSettings again = Robolectric.buildActivity(CallSettings.class).setup().get();
    assertTrue(((CheckBox) again.findViewById(R.id.checkbox_always_show_call_quality)).isChecked());
  }
}
