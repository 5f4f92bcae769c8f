/*
 * Robolectric test that picks the second address on the Servers screen, saves it and confirms the
 * dialog. It then checks that the stored preference, the default ConnectionManager host and the
 * screen started next all follow that pick.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import app.core.AlertDialogCompat;
import app.core.ConnectionManager;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Switching the backend server (D5) on the Servers screen: the pick is stored and the request layer uses it. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

  @Test
  public void confirmedPickBecomesTheHostRequestsGoTo() {
    Servers servers = Robolectric.buildActivity(Servers.class).setup().get();
    // Index 1 is used both for the expected address and for the clicked row, so the two stay
    // aligned.
    String picked = servers.getResources().getStringArray(R.array.servers_addresses)[1];
    ListView list = (ListView) servers.findViewById(android.R.id.list);
    // Simulates a tap on a freshly built row view at position 1 with id 1.
    list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    servers.findViewById(R.id.button_save).performClick();
    ((AlertDialogCompat) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the main-looper work queued by the confirm click before the checks.
    ShadowLooper.idleMainLooper();

    assertEquals(picked, Preferences.General.getServerAddress());
    assertEquals(picked, ConnectionManager.getDefault().getHost());
    // After the switch, the app sends the user to the login screen.
    assertEquals(TextfreeLogin.class.getName(), shadowOf(servers).getNextStartedActivity().getComponent().getClassName());
  }
}
