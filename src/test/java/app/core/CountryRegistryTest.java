/*
 * Looks up countries in the shared country registry, first by a known ISO code and number and then
 * by input it cannot match, checking each result's validity, its dial prefix and the country code
 * found for a number.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Countries by ISO code and by phone number, as the number chooser, splash and login look them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryRegistryTest {

  @Test
  public void findsCountriesByCodeAndNumber() {
    CountryRegistry registry = CountryRegistry.getInstance();
    assertTrue(registry.findCountry("gb").isValid());
    // The lower-case code "gb" resolves to prefix +44, while the lookup by number reports the code
    // in upper case as "GB".
    assertEquals("+44", registry.getPrefix("gb"));
    assertEquals("GB", registry.findByPhoneNumber("+442070313000").getCountryCode());
  }

  @Test
  public void unknownCodesAndNumbersGiveInvalidCountries() {
    CountryRegistry registry = CountryRegistry.getInstance();
    assertFalse(registry.findCountry("QQ").isValid());
    // An unknown code gives a null prefix, but findCountry and findByPhoneNumber return an object
    // whose isValid is false, because the assertions call isValid on the result.
    assertNull(registry.getPrefix("QQ"));
    assertFalse(registry.findByPhoneNumber("call me").isValid());
  }
}
