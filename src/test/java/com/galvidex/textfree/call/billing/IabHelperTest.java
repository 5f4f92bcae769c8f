/*
 * Tests the in-app billing helper against a local IInAppBillingService stub bound for the store's
 * component. Each helper is built with a public key and set up by idling the main looper until its
 * setup callback reports response code 0. It is then queried for inventory or asked to start a
 * purchase. The signature test signs a fixed purchase JSON with a freshly generated RSA key and
 * adds it to the stub. It then shows that only a helper given the matching public key lists that
 * purchase.
 */
package com.galvidex.textfree.call.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.util.Base64;

import app.core.BillingResult;
import app.core.Inventory;
import app.core.PurchaseInfo2;

import com.android.vending.billing.IInAppBillingService;
import com.galvidex.ppa.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In-app billing against the store: nothing is bought, and a purchase counts only when signed for the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IabHelperTest {

  /**
   * The exact same string is both signed and stored. The signature check then sees the bytes that
   * were signed.
   */
  private static final String PURCHASE =
      "{\"orderId\":\"o-1\",\"productId\":\"minutes_100\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}";

  private Application app;
  /**
   * A new stub per test, so purchases added in one test do not carry into the next.
   */
  private IInAppBillingService.Stub store;

  @Before
  public void bindStore() {
    app = RuntimeEnvironment.getApplication();
    store = new IInAppBillingService.Stub();
    // Binding under this component makes the helper's service connection receive the stub.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "InAppBillingService"), store);
  }

  private IabHelper setUp(String publicKey) {
    IabHelper helper = new IabHelper(app, publicKey);
    List<BillingResult> results = new ArrayList<>();
    // Setup reports through the callback. Idling the main looper lets the connection and callback
    // run, and exactly one result with code 0 is required.
    helper.startSetup(results::add);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, results.size());
    assertEquals(0, results.get(0).getResponseCode());
    return helper;
  }

  private static String sign(KeyPair keys, String data) throws Exception {
    // SHA1withRSA over the UTF-8 bytes, Base64 on one line (NO_WRAP), the same form used for the
    // keys below.
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(keys.getPrivate());
    signer.update(data.getBytes("UTF-8"));
    return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
  }

  @Test
  public void theStoreHoldsNothingAndSellsNothing() throws Exception {
    IabHelper helper = setUp(app.getString(R.string.iap_public_key));

    Inventory inventory = helper.queryInventory(true, Collections.singletonList("minutes_100"), null);
    assertTrue(inventory.getAllPurchases().isEmpty());

    List<BillingResult> results = new ArrayList<>();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The result list is read right after the call without idling, so the helper must report
    // synchronously. Code 4 is the answer expected from a store that sells nothing.
    helper.launchPurchaseFlow(activity, "minutes_100", "inapp", null, 10001, (result, info) -> results.add(result), "");
    assertEquals(4, results.get(0).getResponseCode());
  }

  @Test
  public void onlyPurchasesSignedForTheAppsKeyCount() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    // Fresh 1024-bit RSA keys stand for the store's signing key, which the app's bundled key does
    // not match.
    generator.initialize(1024);
    KeyPair storeKeys = generator.generateKeyPair();
    String signature = sign(storeKeys, PURCHASE);
    store.addPurchase("inapp", PURCHASE, signature);

    // The app's key (iap_public_key) does not vouch for it, so the app does not take it as bought.
    assertTrue(setUp(app.getString(R.string.iap_public_key)).queryInventory(false, null, null).getAllPurchases().isEmpty());

    // A key that did sign it accepts it, one that did not still refuses it.
    String signingKey = Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP);
    // A helper given the signing key's encoded public key accepts the purchase and exposes its
    // token from the JSON.
    List<PurchaseInfo2> accepted = setUp(signingKey).queryInventory(false, null, null).getAllPurchases();
    assertEquals(1, accepted.size());
    assertEquals("tok-1", accepted.get(0).getToken());
    // A second, unrelated key pair, whose public key must not verify the stored signature.
    String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    assertTrue(setUp(otherKey).queryInventory(false, null, null).getAllPurchases().isEmpty());
  }
}
