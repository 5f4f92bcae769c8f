package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.ui.SubscriptionProductItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Subscription expiry (B4): the end date the server gives a subscription is kept and shown on its row while it lies
 * ahead; once it has passed the server no longer lists the subscription and the app drops it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubscriptionExpiryTest {

  private static final long DAY = 86400000L;

  private SignedInBackend backend;

  @After
  public void stop() {
    backend.stop();
  }

  /** The date line of the subscription's row, or null when the row shows none. */
  private static String expiryLine(SubscriptionProduct product) {
    SubscriptionProductItemView row = new SubscriptionProductItemView(RuntimeEnvironment.getApplication());
    row.bindProduct(product);
    TextView info = (TextView) row.findViewById(R.id.purchase_info_text);
    return info.getVisibility() == View.VISIBLE ? info.getText().toString() : null;
  }

  @Test
  public void anExpiryAheadIsShownAndAPassedOneEndsTheSubscription() throws Exception {
    // A cancelled (not renewing) subscription the store reports.
    final SubscriptionProduct noAds = SubscriptionProduct.NO_ADS;
    BillingManagerTest.storeReports(BillingManagerTest.bindStore(RuntimeEnvironment.getApplication()),
        "{\"orderId\":\"o-9\",\"productId\":\"" + noAds.getSku() + "\",\"purchaseToken\":\"tok-9\","
        + "\"purchaseState\":0,\"autoRenewing\":false}");

    // Signing up sets billing up: the store's subscription goes to the server, which then lists it.
    backend = SignedInBackend.start();
    SignedInBackend.await("the subscription", () -> BillingManager.isSubscriptionPurchased(noAds));
    assertEquals(null, expiryLine(noAds));

    // The store's end date reaches the server: the app keeps it (to the second) and the row tells when it ends.
    long end = (System.currentTimeMillis() + 30 * DAY) / 1000 * 1000;
    backend.account().setSubscriptionExpiry(noAds.getSku(), end);
    BillingManager.getInstance().refreshInventory();
    SignedInBackend.await("the expiry", () -> BillingManager.getSubscriptionExpiry(noAds) == end);
    assertEquals("Expires on " + TimeFormatter.formatMonthDayYear(end), expiryLine(noAds));

    // Once the date has passed the server no longer lists it, and the app ends it.
    backend.account().setSubscriptionExpiry(noAds.getSku(), System.currentTimeMillis() - DAY);
    BillingManager.getInstance().refreshInventory();
    SignedInBackend.await("the subscription to end", () -> !BillingManager.isSubscriptionPurchased(noAds));
    assertEquals(0, BillingManager.getSubscriptionExpiry(noAds));
    assertEquals(null, expiryLine(noAds));
    assertFalse(Preferences.User.isPayingUser());
  }
}
