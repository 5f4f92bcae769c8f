package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvidex.textfree.call.activities.TfWelcome;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bus filter the application adds at start: with no screen of the app in front, only the always-allowed
 * requests and the context-allowed ones that allow themselves go out; a screen lifts the restriction, and it
 * comes back two minutes after the last screen has gone.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundRestrictionTest {

  private static Identifiable request(final int id, final boolean allowedInContext) {
    return new Identifiable() {
      @Override
      public int getIdentifier() {
        return id;
      }

      @Override
      public boolean isAllowedInContext() {
        return allowedInContext;
      }

      @Override
      public String getMetaData() {
        return "";
      }
    };
  }

  @Test
  public void requestsWaitForAScreenUnlessAllowed() {
    EventBus bus = EventBus.getInstance();
    assertFalse(bus.checkRequest(request(1019, true)));
    assertTrue(bus.checkRequest(request(2089, false)));
    assertTrue(bus.checkRequest(request(1001, true)));
    assertFalse(bus.checkRequest(request(1001, false)));

    ActivityController<TfWelcome> screen = Robolectric.buildActivity(TfWelcome.class).setup();
    assertTrue(bus.checkRequest(request(1019, false)));

    screen.pause().stop();
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    assertTrue(bus.checkRequest(request(1019, false)));
    ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
    assertFalse(bus.checkRequest(request(1019, false)));
  }
}
