package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.BaseRequest3;
import app.core.BillingManager;
import app.core.CancelableGetRequest;
import app.core.ConnectionManager;
import app.core.ConsumableProduct;
import app.core.EventBus;
import app.core.RegisterAccountRequest;
import app.core.RequestCallback;

import com.android.vending.billing.IInAppBillingService;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.MinutesItem;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
 * Get minutes (B1): a signed-in user opens the minutes screen; it lists the catalogue's packs the store offers and,
 * with nothing bought in the store, shows the balance the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GetMinutesTest {

  private BackendServer server;
  private IInAppBillingService.Stub store;

  @Before
  public void setUp() throws Exception {
    server = BackendServer.start();
    HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
    Preferences.General.setServerAddress(server.getAddress());
    ConnectionManager.getDefault().setAgent(server.getAddress());
    // The billing manager is process-wide; each test's application gets its own.
    Field instance = BillingManager.class.getDeclaredField("sInstance");
    instance.setAccessible(true);
    instance.set(null, null);

    Application app = RuntimeEnvironment.getApplication();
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

  private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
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

  private static String signUp() throws Exception {
    final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
    RequestCallback listener = new RequestCallback() {
      @Override
      public void onRequestCompleted(BaseRequest3 req, Message msg) {
        done.add(Message.obtain(msg));
      }
    };
    EventBus.getInstance().register(1047, listener);
    new RegisterAccountRequest("c1", "Ann", "Lee", "ann", null, null, "ann@example.com", "secret1", "US",
        "android-1", "email").enqueue();
    waitFor("sign-up", () -> !done.isEmpty());
    EventBus.getInstance().unregister(1047, listener);
    Message registered = done.poll();
    assertEquals(0, registered.arg1);
    return ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
  }

  @Test
  public void listsTheStoresPacksAndTheServersBalance() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String sku = app.getString(R.string.product_sku_minutes_100);
    store.addProduct("inapp", "{\"productId\":\"" + sku + "\",\"title\":\"100 minutes\",\"description\":\"Talk more\","
        + "\"price\":\"$1.99\",\"price_currency_code\":\"USD\"}");
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    String userId = signUp();
    server.getBackend().getAccount(userId).setMinutes(25);
    waitFor("billing setup", () -> BillingManager.getInstance().isReady());

    final Activity minutes = Robolectric.buildActivity(GetMinutes.class, new Intent(app, GetMinutes.class)).setup().get();
    final LinearLayout rows = (LinearLayout) minutes.findViewById(R.id.minutes_container);
    waitFor("the product rows", () -> rows.getChildCount() > 0);

    // Of the catalogue's three packs the store offers one; it is listed with the store's title.
    assertEquals(1, rows.getChildCount());
    MinutesItem row = (MinutesItem) rows.getChildAt(0);
    assertEquals(sku, row.getProduct().getSku());
    assertEquals(View.GONE, minutes.findViewById(R.id.progress_bar_minutes).getVisibility());
    // Nothing is bought in the store; the balance shown is the one the server reports.
    EventBus.getInstance().submit(new CancelableGetRequest());
    final TextView left = (TextView) minutes.findViewById(R.id.minutes_left_text);
    waitFor("the balance", () -> "25 minutes left".equals(left.getText().toString()));
    assertFalse(BillingManager.getInstance().hasPurchase(ConsumableProduct.MINUTES_100));
  }
}
