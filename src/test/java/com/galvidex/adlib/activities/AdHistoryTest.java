package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AdFormat;
import app.core.AdNetwork;
import app.core.AdRequest;
import app.core.AdRequestState;
import app.core.AdStorage;
import app.core.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ad debug screens (AD9): the ad support screen's on/off rows show a check mark; its history row, shown without a checkbox, opens the
 * ad history screen, which lists the ads the ad storage recorded, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class AdHistoryTest {

  private static void record(AdNetwork network, AdFormat format, String url) {
    AdRequest request = new AdRequest(network);
    request.setRequestState(new AdRequestState(format));
    request.setAdUrl(url);
    request.setBody("{\"adId\":\"" + url + "\"}");
    AdStorage.recordAd(RuntimeEnvironment.getApplication(), request);
  }

  @Test
  public void historyRowOfTheSupportScreenListsStoredAds() throws Exception {
    record(AdNetwork.Flurry, AdFormat.NATIVE_AD, "http://ads.example/1");
    record(AdNetwork.Pinger, AdFormat.FULL_SCREEN, "http://ads.example/2");

    AdsSupportScreen support = Robolectric.buildActivity(AdsSupportScreen.class).setup().get();
    ListView options = (ListView) support.findViewById(ResourceIds.ViewIds.my_list);
    // An on/off row (0, inline ads) shows the platform's multiple-choice check mark.
    assertNotNull(((CheckedTextView) options.getAdapter().getView(0, null, options)
        .findViewById(ResourceIds.ViewIds.checked_text_view)).getCheckMarkDrawable());
    // The history row (15) is no checkbox row: it shows no checked text view.
    assertEquals(View.GONE, options.getAdapter().getView(15, null, options)
        .findViewById(ResourceIds.ViewIds.checked_text_view).getVisibility());
    options.performItemClick(options.getAdapter().getView(15, null, options), 15, 15);
    Intent next = shadowOf(support).getNextStartedActivity();
    assertEquals(AdHistoryActivity.class.getName(), next.getComponent().getClassName());

    Activity history = Robolectric.buildActivity(AdHistoryActivity.class, next).setup().get();
    ListView list = (ListView) history.findViewById(android.R.id.list);
    for (int i = 0; i < 600 && list.getCount() < 2; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    assertEquals(2, list.getCount());
    View newest = list.getAdapter().getView(0, null, list);
    assertEquals(AdNetwork.Pinger.getType(), ((TextView) newest.findViewById(ResourceIds.ViewIds.ad_provider)).getText().toString());
    assertEquals(AdFormat.FULL_SCREEN.getAdType().getValue(), ((TextView) newest.findViewById(ResourceIds.ViewIds.ad_type)).getText().toString());
  }
}
