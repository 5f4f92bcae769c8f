package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AdlibManager;
import app.core.BillingManager;
import app.core.BillingManagerTest;
import app.core.CancelableGetRequest;
import app.core.ConsumableProduct;
import app.core.EventBus;
import app.core.RequestCallback;
import app.core.UsernamePasswordRequest;

import com.android.vending.billing.IInAppBillingService;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.MinutesItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Get minutes (B1): a signed-in user opens the minutes screen; it lists the catalogue's packs the store offers and,
 * with nothing bought in the store, shows the balance the server holds and that no reward video is there.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GetMinutesTest {

  private SignedInBackend backend;

  /** Each test's app starts afresh: a billing manager the other test set up (or failed to) is dropped. */
  @Before
  public void freshBilling() throws Exception {
    BillingManagerTest.dropManager();
  }

  @After
  public void stop() {
    backend.stop();
  }

  @Test
  public void listsTheStoresPacksAndTheServersBalance() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    IInAppBillingService.Stub store = BillingManagerTest.bindStore(app);
    String sku = app.getString(R.string.product_sku_minutes_100);
    store.addProduct("inapp", "{\"productId\":\"" + sku + "\",\"title\":\"100 minutes\",\"description\":\"Talk more\","
        + "\"price\":\"$1.99\",\"price_currency_code\":\"USD\"}");
    backend = SignedInBackend.start();
    backend.account().setMinutes(25);
    SignedInBackend.await("billing setup", () -> BillingManager.getInstance().isReady());

    // opened from the settings' Get minutes row
    Options settings = Robolectric.buildActivity(Options.class).setup().get();
    settings.findViewById(R.id.settings_get_minutes).performClick();
    ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
    assertEquals(GetMinutes.class.getName(), opened.intent.getComponent().getClassName());
    final Activity minutes = Robolectric.buildActivity(GetMinutes.class, opened.intent).setup().get();
    final LinearLayout rows = (LinearLayout) minutes.findViewById(R.id.minutes_container);
    SignedInBackend.await("the product rows", () -> rows.getChildCount() > 0);

    // Of the catalogue's three packs the store offers one; it is listed with the store's title.
    assertEquals(1, rows.getChildCount());
    MinutesItem row = (MinutesItem) rows.getChildAt(0);
    assertEquals(sku, row.getProduct().getSku());
    assertEquals(View.GONE, minutes.findViewById(R.id.progress_bar_minutes).getVisibility());
    // The ad networks have no reward video: the video row, checking at first, says there is none.
    final TextView video = (TextView) minutes.findViewById(R.id.watch_video).findViewById(R.id.primary_text);
    SignedInBackend.await("the video check", () -> app.getString(R.string.no_videos_available).equals(video.getText().toString()));
    // Nothing is bought in the store; the balance shown is the one the server reports.
    EventBus.getInstance().submit(new CancelableGetRequest());
    final TextView left = (TextView) minutes.findViewById(R.id.minutes_left_text);
    SignedInBackend.await("the balance", () -> "25 minutes left".equals(left.getText().toString()));
    assertFalse(BillingManager.getInstance().hasPurchase(ConsumableProduct.MINUTES_100));

    // The pack picked goes back to the settings, which ask the store for it; the store sells nothing.
    final List<Integer> failed = new ArrayList<Integer>();
    RequestCallback listener = (req, msg) -> failed.add(msg.what);
    EventBus.getInstance().register(4014, listener);
    row.performClick();
    assertTrue(minutes.isFinishing());
    shadowOf(settings).receiveResult(opened.intent, shadowOf(minutes).getResultCode(), shadowOf(minutes).getResultIntent());
    SignedInBackend.await("the store's answer", () -> !failed.isEmpty());
    EventBus.getInstance().unregister(4014, listener);
    assertEquals(1, failed.size());
    assertFalse(BillingManager.getInstance().hasPurchase(ConsumableProduct.MINUTES_100));
  }

  /** B1: for a user who earns no minutes (no calling), the minutes screen's partner offers end their "Loading offers…" at once. */
  @Test
  public void partnerOffersEndTheirLoadingWhenNoMinutesAreEarned() throws Exception {
    backend = SignedInBackend.start();
    // the ad library's requests (OkHttp) trust this server
    backend.server.trustByDefault();
    // signed in as the login screen does: the login-time ad set-up ends with no minutes, the account having no calling
    ServerAccount.send(new UsernamePasswordRequest("ann", "secret1", "ann@example.com"), 1016);
    AppOnServer.awaitBackgroundWork();
    SignedInBackend.await("the ad set-up", () -> AdlibManager.getInstance().getAdServerState() == 1);
    Activity minutes = Robolectric.buildActivity(GetMinutes.class).setup().get();
    AppOnServer.shown(minutes.findViewById(R.id.additional_offers)).performClick();
    ProgressDialog[] loading = new ProgressDialog[1];
    for (Dialog shown : ShadowDialog.getShownDialogs()) {
      loading[0] = shown instanceof ProgressDialog ? (ProgressDialog) shown : loading[0];
    }
    assertEquals(minutes.getString(R.string.requesting_offers), shadowOf(loading[0]).getMessage().toString());
    SignedInBackend.await("the offers' loading closed", () -> !loading[0].isShowing());
  }

  /** On a device without the store (billing setup fails), the get-minutes link still opens the minutes screen. */
  @Test
  public void theGetMinutesLinkOpensTheScreenWithoutTheStore() throws Exception {
    backend = SignedInBackend.start();
    Activity splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_VIEW,
        Uri.parse("textfree-android://www.app.example/?action=getminutes"))).setup().get();
    final Intent[] inbox = new Intent[1];
    SignedInBackend.await("the inbox", () -> {
      for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
        if (InboxActivity.class.getName().equals(next.getComponent().getClassName())) {
          inbox[0] = next;
        }
      }
      return inbox[0] != null;
    });
    InboxActivity main = Robolectric.buildActivity(InboxActivity.class, inbox[0]).setup().get();
    boolean opened = false;
    for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
      opened |= GetMinutes.class.getName().equals(next.getComponent().getClassName());
    }
    assertTrue("the minutes screen did not open", opened);
  }
}
