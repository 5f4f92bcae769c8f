package com.galvidex.textfree.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.adlib.app.AdlibApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start as Android does it: the Application from the manifest, then the launcher activity, which
 * routes a fresh install on to the welcome screen. Run alone, it prints what the first screen shows:
 * mvn -B -ntp test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherRoutesAFreshInstallToWelcome() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof AdlibApplication);
    Activity splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    Intent next = null;
    for (int i = 0; i < 50 && next == null; i++) {
      Thread.sleep(100);
      ShadowLooper.idleMainLooper();
      next = shadowOf(splash).getNextStartedActivity();
    }
    assertTrue("the splash screen started no screen", next != null);
    Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    System.out.println("First screen: " + first.getClass().getName());
    printTexts(first.getWindow().getDecorView());
    assertEquals("com.galvidex.textfree.call.activities.TfWelcome", next.getComponent().getClassName());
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
