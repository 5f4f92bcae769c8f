package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.billing.IabHelper;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Purchase sync (B2, B4): at sign-up the billing manager sets up against the store; a subscription the store
 * reports (put there by the test, signed with the test's store key, which the app's helper is given in place of
 * the empty iap_public_key) is sent to the server and comes back from it as active.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BillingManagerTest {

  private BackendServer server;
  private IInAppBillingService.Stub store;
  private Application app;

  @Before
  public void setUp() throws Exception {
    server = BackendServer.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    Preferences.General.setServerAddress(server.getAddress());
    ConnectionManager.getDefault().setAgent(server.getAddress());
    Field instance = BillingManager.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);

    app = RuntimeEnvironment.getApplication();
    store = new IInAppBillingService.Stub();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName("com.android.vending", "InAppBillingService"), store);
    PackageInfo vending = new PackageInfo();
    vending.packageName = "com.android.vending";
    shadowOf(app.getPackageManager()).installPackage(vending);
    shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
  }

  @After
  public void stop() {
    server.stop();
  }

  static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      ShadowLooper.idleMainLooper();
      if (condition.call()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  private void signUp() throws Exception {
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = (req, msg) -> done.add(Message.obtain(msg));
    EventBus.getInstance().register(1047, listener);
    new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null, "ann@example.com", "secret1", "US",
        "android-1", "email").enqueue();
    waitFor("sign-up", () -> !done.isEmpty());
    EventBus.getInstance().unregister(1047, listener);
    Message registered = done.poll();
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
  }

  @Test
  public void aSubscriptionTheStoreReportsIsSentToTheServerAndTurnsActive() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    KeyPair storeKeys = generator.generateKeyPair();
    String sku = SubscriptionProduct.NO_ADS.getSku();
    String purchase = "{\"orderId\":\"o-7\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-7\","
        + "\"purchaseState\":0,\"autoRenewing\":true}";
    Signature signer = Signature.getInstance("SHA1withRSA");
    signer.initSign(storeKeys.getPrivate());
    signer.update(purchase.getBytes("UTF-8"));
    store.addPurchase("subs", purchase, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    BillingManager.getInstance().helper = new IabHelper(app,
        Base64.encodeToString(storeKeys.getPublic().getEncoded(), Base64.NO_WRAP));
    assertFalse(BillingManager.isSubscriptionPurchased(SubscriptionProduct.NO_ADS));

    signUp();
    waitFor("the subscription to come back active",
        () -> BillingManager.isSubscriptionPurchased(SubscriptionProduct.NO_ADS));
    assertTrue(Preferences.User.isPayingUser());
  }
}
