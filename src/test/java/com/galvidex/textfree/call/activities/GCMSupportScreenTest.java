package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push health (D7): the screen shows the push counters and Refresh asks the push service for a new registration. */
@RunWith(RobolectricTestRunner.class)
public class GCMSupportScreenTest {

  @After
  public void signOut() {
    // The service outlives a test.
    TFService.getTFInstance().clear();
  }

  @Test
  public void showsCountersAndRefreshRequestsARegistration() {
    Application application = RuntimeEnvironment.getApplication();
    ComponentName pushService = new ComponentName("com.google.android.gms", "com.google.android.gms.gcm.GcmService");
    // Without this component and its REGISTER filter the intent could not resolve to a service,
    // and the component assertion below would fail.
    shadowOf(application.getPackageManager()).addServiceIfNotPresent(pushService);
    shadowOf(application.getPackageManager()).addIntentFilterForService(pushService, new IntentFilter("com.google.android.c2dm.intent.REGISTER"));
    // Saving user ids locally before the screen is built lets it open as if signed in.
    TFService.getTFInstance().getProfile().setUserIds("1001", "UTC");
    TFService.getTFInstance().updateProfileLocally();

    GCMSupportScreen screen = Robolectric.buildActivity(GCMSupportScreen.class).setup().get();
    // No push has arrived yet, so the last-push text carries the "never" string.
    assertEquals(application.getString(R.string.last_GCM, application.getString(R.string.never)),
        ((TextView) screen.findViewById(R.id.last_GCM)).getText().toString());
    assertEquals(application.getString(R.string.gcm_counter, Preferences.Gcm.getMessageCount()),
        ((TextView) screen.findViewById(R.id.gcm_counter)).getText().toString());

    screen.findViewById(R.id.btn_refresh_gcm).performClick();
    // Refresh may start other services first, so those are skipped until a REGISTER intent shows
    // up. If none comes, register ends up null and the next assertion throws a
    // NullPointerException.
    Intent register = shadowOf(application).getNextStartedService();
    while (register != null && !"com.google.android.c2dm.intent.REGISTER".equals(register.getAction())) {
      register = shadowOf(application).getNextStartedService();
    }
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals(pushService, register.getComponent());
    assertEquals(application.getString(R.string.gcm_sender_id), register.getStringExtra("sender"));
  }
}
