package com.galvidex.textfree.call.messages;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Message;

import app.core.AppConfig;
import app.core.AuthManager;
import app.core.AvailablePhoneNumbersRequest;
import app.core.Request;
import app.core.ConnectionManager;
import app.core.EventBus;
import app.core.PhoneNumberVerificationRequest;
import app.core.RequestCallback;
import app.core.RegisterAccountRequest;

import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.activities.ConversationActivity;
import com.galvidex.textfree.call.app.TFService;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * An account on the server stand-in made through the app's own requests (register, list numbers, take one),
 * and the app signed in as it: the connection manager authorised for the user, the profile holding its id,
 * name and number.
 */
public final class ServerAccount {

    public final String userId;
    public final String number;
    public final String name;

    private ServerAccount(String userId, String number, String name) {
        this.userId = userId;
        this.number = number;
        this.name = name;
    }

    /** Points the app at the server: its key trusted, the server address setting and the connection manager. */
    public static void pointAt(BackendServer server) throws Exception {
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
        Preferences.General.setServerAddress(server.getAddress());
        ConnectionManager.getDefault().setAgent(server.getAddress());
    }

    /** Registers an account with a number of the area code; the app is left signed in as it. */
    public static ServerAccount create(String name, String areaCode) throws Exception {
        Message registered = new RegisterAccountRequest("c-" + name, "i-" + name, "udid-" + name, "robolectric", name,
                "Lee", name.toLowerCase() + "@example.com", "secret1", "US", "android-1", "email").execute();
        assertEquals(String.valueOf(registered.obj), 0, registered.arg1);
        String userId = ((RegisterAccountRequest.RegistrationResult) registered.obj).getClientKey();
        ServerAccount account = new ServerAccount(userId, null, name);
        account.signIn();
        Message listed = new AvailablePhoneNumbersRequest(areaCode).execute();
        assertEquals(String.valueOf(listed.obj), 0, listed.arg1);
        List<String> numbers = ((AvailablePhoneNumbersRequest.AvailableNumbersResult) listed.obj).getPhoneNumbers();
        Message taken = new PhoneNumberVerificationRequest(numbers.get(0), false).execute();
        assertEquals(String.valueOf(taken.obj), 0, taken.arg1);
        account = new ServerAccount(userId, numbers.get(0), name);
        account.signIn();
        return account;
    }

    /**
     * Waits, the main looper running, for the app to start the service class with the action, and returns the intent it sent;
     * the other services started meanwhile are passed over.
     */
    public static Intent awaitService(Class<?> service, String action) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started == null) {
                Thread.sleep(25);
            } else if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())
                    && action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Runs the intent through the service as Android does (created, started, the intent handled on its worker
     * thread) and waits until the service has stopped itself; the main looper runs what it posted afterwards.
     */
    public static <T extends Service> T runService(Class<T> service, Intent intent) throws Exception {
        ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 30000;
        while (!Shadows.shadowOf(controller.get()).isStoppedBySelf()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(service.getSimpleName() + " did not finish " + intent.getAction());
            }
            Thread.sleep(20);
        }
        controller.destroy();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /**
     * The app syncs its messages as the service runs it, then opens the number's conversation; returns the intent of
     * the conversation screen it started (the other screens started meanwhile are passed over).
     */
    public static Intent syncedConversation(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PingerCommunicationsService.startGetCommunications(app, false);
        runService(PingerCommunicationsService.class,
                awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_GET));
        AppConfig.PurchaseLoggerLocator.openConversation(app, number);
        Intent open = Shadows.shadowOf(app).getNextStartedActivity();
        while (!ConversationActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = Shadows.shadowOf(app).getNextStartedActivity();
        }
        return open;
    }

    /** Signs the app in as this account. */
    public void signIn() throws Exception {
        assertEquals(Boolean.TRUE, AuthManager.getInstance().request(userId, false, false).first);
        TFService.getTFInstance().getProfile().setUserIds(userId, null);
        TFService.getTFInstance().getProfile().setUsername(name.toLowerCase());
        if (number != null) {
            TFService.getTFInstance().getProfile().setPingerNumber(number);
        }
    }

    /** Queues the request as the app does and waits up to 30 s for its reply on the bus (message {@code what}). */
    public static Message send(Request request, int what) throws Exception {
        final LinkedBlockingQueue<Message> done = new LinkedBlockingQueue<Message>();
        RequestCallback listener = (req, msg) -> done.add(Message.obtain(msg));
        EventBus.getInstance().register(what, listener);
        try {
            request.enqueue();
            for (int i = 0; i < 300; i++) {
                ShadowLooper.idleMainLooper();
                Message msg = done.poll(100, TimeUnit.MILLISECONDS);
                if (msg != null) {
                    ShadowLooper.idleMainLooper();
                    return msg;
                }
            }
            throw new AssertionError("no reply to " + request.getClass().getSimpleName());
        } finally {
            EventBus.getInstance().unregister(what, listener);
        }
    }
}
