package com.galvidex.textfree.call.messages;

import android.content.Intent;

import app.core.AuthManager;
import app.core.MessagingDatabase;

import com.galvidex.textfree.call.activities.TFSplash;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * The app started from its launcher screen against a fresh server stand-in for each test; afterwards the screens
 * the test opened are closed, the app signed out, the server stopped and the shared message store released.
 */
public final class AppOnServer extends ExternalResource {

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Keeps the screen to close it after the test. */
    public <T extends ActivityController<?>> T opened(T screen) {
        screens.add(screen);
        return screen;
    }

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start();
        ServerAccount.pointAt(server);
        Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @Override
    protected void after() {
        try {
            // closed screens leave the app's event bus
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
            screens.clear();
            // signed out again: later tests' requests go without this server's user token
            AuthManager.getInstance().reset();
            server.stop();
            // the app's shared message store goes with this test's application, once its background work is done
            Thread.sleep(2000);
            MessagingDatabase.release(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
