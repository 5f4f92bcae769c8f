/*
 * Both cases call AdFetchRequest.parseAds directly with hand-built JSON. They run under
 * Robolectric, which gives org.json a working implementation off a device.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which an ad fetch answer becomes an ad: the no-ad marker, incomplete entries, unknown sources. */
@RunWith(RobolectricTestRunner.class)
public class AdFetchRequestTest {

  @Test
  public void firstCompleteEntryWinsAndNoAdOrIncompleteEntriesAreSkipped() throws Exception {
    // The NoAd marker comes first, the second entry has no linkurl or type, and the third and
    // fourth entries are complete.
    JSONArray ads = new JSONArray("[{\"src\":\"Pinger\",\"adId\":\"NoAd\"},"
        + "{\"src\":\"Pinger\",\"adId\":\"a1\",\"imgurl\":\"http://img.example/1.png\"},"
        + "{\"src\":\"Inline\",\"adId\":\"a2\",\"type\":\"lrec\",\"linkurl\":\"http://go.example/2\",\"imgurl\":\"http://img.example/2.png\"},"
        + "{\"src\":\"Pinger\",\"adId\":\"a3\",\"linkurl\":\"http://go.example/3\",\"imgurl\":\"http://img.example/3.png\"}]");

    AdResponseItem ad = AdFetchRequest.parseAds(ads, AdType.RECT, "lrec");

    // a2, not a3, shows that the first complete entry is taken.
    assertEquals("a2", ad.getAdId());
    assertEquals("Inline", ad.getSource());
    assertEquals("lrec", ad.getType());
    assertEquals("http://img.example/2.png", ad.getImage().getUrl());
    // An array that holds only the marker yields null.
    assertNull(AdFetchRequest.parseAds(new JSONArray("[{\"src\":\"Pinger\",\"adId\":\"NoAd\"}]"), AdType.BANNER, "banner"));
  }

  @Test
  public void unknownSourceStopsTheParse() throws Exception {
    try {
      // The unknown source comes before a complete entry, yet the call throws JSONException.
      AdFetchRequest.parseAds(new JSONArray("[{\"src\":\"Elsewhere\",\"adId\":\"a1\"},"
          + "{\"src\":\"Pinger\",\"adId\":\"a2\",\"linkurl\":\"http://go.example/2\",\"imgurl\":\"http://img.example/2.png\"}]"),
          AdType.BANNER, "banner");
      // Reached only if no exception was thrown.
      fail();
    } catch (JSONException expected) {
    }
  }
}
