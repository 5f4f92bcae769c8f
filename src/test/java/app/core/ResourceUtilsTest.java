/*
 * Checks that ResourceUtils.getResourceId finds a string resource by its type and name, giving the
 * same ID as the generated R constant, and gives 0 for a name that does not exist.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.galvidex.ppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Resource lookups by name resolve against the R that aapt made from src/main/res. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceUtilsTest {

  @Test
  public void findsResourcesByTypeAndName() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(R.string.app_name, ResourceUtils.getResourceId(context, "string", "app_name"));
    assertEquals(0, ResourceUtils.getResourceId(context, "string", "no_such_string"));
  }
}
