/*
 * Checks two HashUtil helpers: the hex MD5 digest of a string and the geohash code built from a
 * Location.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Digests and the location code that requests send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HashUtilTest {

  @Test
  public void digestKeepsLeadingZerosOfEachByte() {
    // The expected digest contains a zero byte ("00"), so a formatter that dropped a byte's
    // leading zero would return fewer than 32 characters.
    assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtil.md5(""));
  }

  @Test
  public void geohashFoldsSignAndSwapsDigits() {
    Location location = new Location("test");
    // The point lies a hair south of and east of zero, so the expected code depends on how the
    // sign is handled.
    location.setLatitude(-0.00001);
    location.setLongitude(0.00001);
    assertEquals("9A", HashUtil.encodeGeohash(location));
  }
}
