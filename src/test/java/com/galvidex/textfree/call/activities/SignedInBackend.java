package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Message;

import app.core.AuthManager;
import app.core.RegisterAccountRequest;

import com.galvidex.textfree.call.app.TFService;

import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import java.util.function.BooleanSupplier;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

import server.BackendServer;

/**
 * The backend stand-in with a signed-in user: an account registered there, the app's request layer holding its
 * token (as after a login) and the profile naming it. Stop it with stop().
 */
public final class SignedInBackend {
  public final BackendServer server;
  public final String userId;

  private SignedInBackend(BackendServer server, String userId) {
    this.server = server;
    this.userId = userId;
  }

  public static SignedInBackend start() throws Exception {
    BackendServer server = startApp();
    Message registered = new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret1", "US", "android-1", "email").execute();
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    String userId = ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
    android.util.Pair<Boolean, Integer> auth = AuthManager.getInstance().request(userId, false, false);
    assertEquals("auth error " + auth.second, true, auth.first);
    TFService.getTFInstance().getProfile().setUserIds(userId, "UTC");
    TFService.getTFInstance().getProfile().setUsername("ann");
    TFService.getTFInstance().getProfile().setPingerNumber("14155550100");
    TFService.getTFInstance().updateProfileLocally();
    return new SignedInBackend(server, userId);
  }

  /**
   * The backend stand-in with an account made by the app's own sign-up request, which hands its token to the
   * request layer: the app holds the account's one sign-in.
   */
  public static SignedInBackend signUp() throws Exception {
    BackendServer server = startApp();
    Message registered = new RegisterAccountRequest("c1", "i1", "udid-1", "robolectric", "Ann", "Lee",
        "ann@example.com", "secret12", "US", "android-1", "email").send();
    assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
    return new SignedInBackend(server, AuthManager.getInstance().getUserId());
  }

  /** Starts the server, points the app at it and starts the app from its launcher screen. */
  private static BackendServer startApp() throws Exception {
    BackendServer server = BackendServer.start();
    ServerAccount.pointAt(server);
    // Requests are held back while no screen of the app is in front.
    Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    return server;
  }

  public Backend.Account account() {
    return server.getBackend().getAccount(userId);
  }

  /** Runs the main looper until the condition holds, for at most 30 s (requests run on their own threads). */
  public static void await(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 600; i++) {
      ShadowLooper.idleMainLooper();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for " + what);
  }

  /**
   * Stops the server and signs the app out again: the service and the request layer outlive a test. The app's
   * background work (a pushed text's notification) is over first: it must not meet the sign-out or the test's end.
   */
  public void stop() {
    try {
      AppOnServer.awaitBackgroundWork();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    server.stop();
    TFService.getTFInstance().clear();
    AuthManager.getInstance().reset();
  }
}
