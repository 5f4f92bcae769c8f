/*
 * Drives the upsell screen under Robolectric, then builds the same activity class again from the
 * intent it started, to act as the purchase screen. Before each test, the billing singleton is
 * dropped and bound to the store anew. Each message posted under code 4014 during the purchase
 * screen's creation is counted by a listener registered only for that span.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.core.BillingManager;
import app.core.BillingManagerTest;
import app.core.EventBus;
import app.core.RequestCallback;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.fragments.PurchaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Post-signup upsell (B3) into the purchase screen (B2): the remove-ads upsell leads to the purchase screen,
 * which starts buying at once; the store sells nothing, so the subscription stays unbought and the purchase
 * button stays offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellSubscriptionActivityTest {

  @Before
  public void bindStore() throws Exception {
    // The old manager is dropped before the store is bound, so no state carries over from an
    // earlier test.
    BillingManagerTest.dropManager();
    BillingManagerTest.bindStore(RuntimeEnvironment.getApplication());
  }

  @Test
  public void removeAdsUpsellLeadsToAPurchaseTheStoreDoesNotMake() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    BillingManager.getInstance().setup("test");
    // Runs whatever setup posted to the main looper, so readiness is checked after that work
    // finishes.
    ShadowLooper.idleMainLooper();
    assertTrue(BillingManager.getInstance().isReady());

    Intent intent = new Intent(app, UpsellSubscriptionActivity.class).putExtra("purchase_type", "remove ads");
    UpsellSubscriptionActivity upsell = Robolectric.buildActivity(UpsellSubscriptionActivity.class, intent).setup().get();
    assertEquals(app.getString(R.string.remove_ads_upsell_title),
        ((TextView) upsell.findViewById(R.id.title_text)).getText().toString());
    upsell.findViewById(R.id.continue_text).performClick();
    // The continue click both finishes the upsell and queues the next screen's intent, which is
    // read below.
    assertTrue(upsell.isFinishing());

    Intent purchase = shadowOf(upsell).getNextStartedActivity();
    // The purchase screen is this same class; the SKU extra is what sets it apart.
    assertEquals(UpsellSubscriptionActivity.class.getName(), purchase.getComponent().getClassName());
    assertEquals(SubscriptionProduct.NO_ADS.getSku(), purchase.getStringExtra(PurchaseFragment.EXTRA_PRODUCT_SKU));

    final List<Integer> failed = new ArrayList<Integer>();
    // Records each message's what code, so the count below shows how many arrived.
    RequestCallback listener = (req, msg) -> failed.add(msg.what);
    EventBus.getInstance().register(4014, listener);
    UpsellSubscriptionActivity screen = Robolectric.buildActivity(UpsellSubscriptionActivity.class, purchase).setup().get();
    // Idling runs the purchase start while the listener is still registered.
    ShadowLooper.idleMainLooper();
    // EventBus is a shared instance, so the listener is removed before it could see later
    // messages.
    EventBus.getInstance().unregister(4014, listener);

    // The purchase flow was asked for and refused by the store; nothing is bought.
    assertEquals(1, failed.size());
    assertFalse(BillingManager.isSubscriptionPurchased(SubscriptionProduct.NO_ADS));
    assertFalse(BillingManager.getInstance().hasPurchase(SubscriptionProduct.NO_ADS));
    // With nothing bought, the button stays visible.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_button).getVisibility());
  }
}
