package com.galvidex.textfree.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.adlib.app.AdlibApplication;
import com.galvidex.textfree.call.messages.AppOnServer;

import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.concurrent.TimeUnit;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * The app's start as Android does it: the Application from the manifest, then the launcher activity, which
 * routes a fresh install on to the welcome screen, with the backend stand-in started beside it and set as the
 * app's server. Run alone, it prints the server's address and what the first screen shows:
 * mvn -B -ntp test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

  private BackendServer server;

  @Before
  public void startServer() throws Exception {
    server = BackendServer.start();
    ServerAccount.pointAt(server);
    System.out.println("Server stand-in: " + server.getAddress());
  }

  @After
  public void stopServer() throws Exception {
    AppOnServer.awaitBackgroundWork();
    server.stop();
  }

  @Test
  public void launcherRoutesAFreshInstallToWelcome() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof AdlibApplication);
    Activity splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    Intent next = null;
    for (int i = 0; i < 300 && next == null; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      next = shadowOf(splash).getNextStartedActivity();
    }
    assertTrue("the splash screen started no screen", next != null);
    Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    System.out.println("First screen: " + first.getClass().getName());
    printTexts(first.getWindow().getDecorView());
    assertEquals("com.galvidex.textfree.call.activities.TfWelcome", next.getComponent().getClassName());
    // the start is saved under the running version: the next start is neither a new install nor an upgrade
    int version = ((AdlibApplication) RuntimeEnvironment.getApplication()).getVersionCode();
    assertTrue(version > 0);
    assertEquals(version, Preferences.appState.session.getSavedVersionCode());
  }

  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
