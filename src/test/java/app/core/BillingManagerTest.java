package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.Options;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.billing.IabHelper;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.ui.SettingsItemView;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Purchase sync (B2, B4): at sign-up the billing manager sets up against the store; a subscription the store
 * reports (put there by the test, signed with the test's store key, which the app's helper is given in place of
 * the empty iap_public_key) is sent to the server and comes back from it as active.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BillingManagerTest {

  private SignedInBackend backend;

  @After
  public void stop() {
    backend.stop();
  }

  /** The store's billing service bound for the app, with the store installed and a Google account on the device. */
  /** Drops the billing manager an earlier test's application set up; it outlives that application, as no new process would. */
  public static void dropManager() throws Exception {
    Field instance = BillingManager.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  public static IInAppBillingService.Stub bindStore(Application app) {
    IInAppBillingService.Stub store = new IInAppBillingService.Stub();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "InAppBillingService"), store);
    PackageInfo vending = new PackageInfo();
    vending.packageName = "com.android.vending";
    shadowOf(app.getPackageManager()).installPackage(vending);
    shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
    return store;
  }

  /**
   * Makes the store report the subscription purchase, signed with a key of the test's, and gives the billing
   * manager a helper that trusts that key (the app's own iap_public_key is empty).
   */
  static void storeReports(IInAppBillingService.Stub store, String purchase) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    KeyPair storeKeys = generator.generateKeyPair();
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(storeKeys.getPrivate());
    signer.update(purchase.getBytes("UTF-8"));
    store.addPurchase("subs", purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    BillingManager.getInstance().helper = new IabHelper(RuntimeEnvironment.getApplication(),
        Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP));
  }

  @Test
  public void aSubscriptionTheStoreReportsIsSentToTheServerAndTurnsActive() throws Exception {
    String sku = SubscriptionProduct.NO_ADS.getSku();
    storeReports(bindStore(RuntimeEnvironment.getApplication()), "{\"orderId\":\"o-7\",\"productId\":\"" + sku
        + "\",\"purchaseToken\":\"tok-7\",\"purchaseState\":0,\"autoRenewing\":true}");
    assertFalse(BillingManager.isSubscriptionPurchased(SubscriptionProduct.NO_ADS));

    backend = SignedInBackend.start();
    SignedInBackend.await("the subscription to come back active",
        () -> BillingManager.isSubscriptionPurchased(SubscriptionProduct.NO_ADS));
    assertTrue(Preferences.User.isPayingUser());
    // the account's features the app fetches then give it no ads: the settings' Remove ads row says Purchased, and
    // the ad manager shows none
    SignedInBackend.await("no ads among the features", () -> Preferences.Features.isEnabled(FeatureFlag.HIDE_ADS));
    SettingsItemView removeAds = (SettingsItemView) Robolectric.buildActivity(Options.class).setup().get()
        .findViewById(R.id.settings_purchases);
    assertTrue(removeAds.isShown());
    assertEquals("Purchased", removeAds.getSecondaryText().getText().toString());
    assertTrue(AdlibManager.getInstance().isHideAds());
  }
}
