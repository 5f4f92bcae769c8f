/*
 * Two tests put byte entries into the disk cache held by the VolleyImageManager singleton, build
 * the cache screen, wait for its size labels to fill, and compare their text. The labels read as
 * whole kilobytes followed by the entry count in brackets. The second test stores one key twice
 * and expects that key to count as a single entry.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.io.File;

import app.core.CacheData;
import app.core.DiskCache;
import app.core.VolleyImageManager;

import com.galvidex.ppa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cache sizes (D9): the screen shows the size and entry count of the image cache and of the ad cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperActivityTest {

  @Test
  public void showsTheSizeAndCountOfEachCache() throws Exception {
    // A 3 * 1024 byte entry is stored before the screen is built, so the image label's count
    // should read (1).
    CacheData image = new CacheData();
    image.data = new byte[3 * 1024];
    VolleyImageManager.getInstance().getDiskCache().put("http://example.com/a.png", image);

    // The screen reads the caches when it is set up, so it must be built only after the put above.
    CacheHelperActivity screen = Robolectric.buildActivity(CacheHelperActivity.class).setup().get();
    TextView client = (TextView) screen.findViewById(R.id.tv_cache_size_client);
    TextView ads = (TextView) screen.findViewById(R.id.tv_cache_size_adlib);
    // The labels fill in asynchronously, so this polls until both hold text before reading either.
    SignedInBackend.await("the cache sizes", () -> client.length() > 0 && ads.length() > 0);
    // The expected text comes from the cache's own reported size, integer-divided by 1024; for
    // example, 3072 bytes gives "3 KB (1)".
    long size = VolleyImageManager.getInstance().getDiskCache().getSize();
    assertEquals(size / 1024 + " KB (1)", client.getText().toString());
    // Nothing is put into the ad cache, so both its size and its count are zero.
    assertEquals("0 KB (0)", ads.getText().toString());
  }

  @Test
  public void anImageStoredAgainCountsOnce() throws Exception {
    DiskCache cache = VolleyImageManager.getInstance().getDiskCache();
    String url = "http://example.com/v1.2/photo";
    // This polls until the cache's folder exists, using the parent directory of another key's file
    // path, so the puts below land in a set-up cache.
    SignedInBackend.await("the image cache", () -> new File(cache.getFilePathForKey("http://example.com/a.png")).getParentFile().exists());
    CacheData image = new CacheData();
    image.data = new byte[3 * 1024];
    cache.put(url, image);
    // The same key is put a second time; the assertion below expects one entry and 3 KB, not 6.
    cache.put(url, image);

    CacheHelperActivity screen = Robolectric.buildActivity(CacheHelperActivity.class).setup().get();
    TextView client = (TextView) screen.findViewById(R.id.tv_cache_size_client);
    SignedInBackend.await("the cache size", () -> client.length() > 0);
    assertEquals("3 KB (1)", client.getText().toString());
  }
}
