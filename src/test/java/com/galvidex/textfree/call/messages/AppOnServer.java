package com.galvidex.textfree.call.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.AuthManager;
import app.core.ContentObserverRegistry;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.MessagingDatabase;
import app.core.RequestCallback;
import app.core.ThreadPools;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.SignedInBackend;
import com.galvidex.textfree.call.activities.TFSplash;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.SwipeOptionView;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView.SwipeOption;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * The app started from its launcher screen against a fresh server stand-in for each test; afterwards the screens
 * the test opened are closed, the app signed out, the server stopped and, once the app's background work is over, the
 * shared message store released.
 */
public final class AppOnServer extends ExternalResource {

    private BackendServer server;
    private ActivityController<TFSplash> splash;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** The server stand-in of this test. */
    public BackendServer server() {
        return server;
    }

    /** The option the row's swipe drawer offers. */
    public static View option(View row, SwipeOption option) {
        ViewGroup options = (ViewGroup) row.findViewById(R.id.linear_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i).getVisibility() == View.VISIBLE
                    && ((SwipeOptionView) options.getChildAt(i)).getOption() == option) {
                return options.getChildAt(i);
            }
        }
        throw new AssertionError(option + " is not offered");
    }

    /** A tap on the row of the list, as a finger gives it. */
    public static void tap(View list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * On the laid-out manage screen (M7 auto replies, V6 greetings) both items show in full below the header; a tap on
     * the inactive one makes it the active one: the spinner goes and the check mark moves to it.
     */
    public static void chooseTheInactiveItem(Activity screen) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.items_recycler_view);
        // the list's last fetch has been answered and laid out
        awaitBackgroundWork();
        SignedInBackend.await("two items in sight", () -> !list.hasPendingAdapterUpdates() && !list.isLayoutRequested()
                && list.getChildCount() == 2 && inSight(list.getChildAt(0)) && inSight(list.getChildAt(1)));
        View row = list.getChildAt(list.getChildAt(0).findViewById(R.id.check_mark).isShown() ? 1 : 0);
        String label = ((TextView) row.findViewById(R.id.label)).getText().toString();
        tap(list, row);
        SignedInBackend.await("the check mark on " + label, () -> {
            boolean moved = list.getChildCount() == 2;
            for (int i = 0; i < list.getChildCount(); i++) {
                View item = list.getChildAt(i);
                moved &= label.equals(((TextView) item.findViewById(R.id.label)).getText().toString()) == item.findViewById(R.id.check_mark).isShown();
            }
            return moved && screen.findViewById(R.id.manage_items_progress).getVisibility() == View.GONE;
        });
    }

    private static boolean inSight(View row) {
        Rect seen = new Rect();
        return row.isShown() && row.getGlobalVisibleRect(seen) && seen.height() == row.getHeight();
    }

    /**
     * The view a user types into or taps, as the laid-out screen shows it: shown, with a size, and in the window (a
     * view of 0 px, or one pushed out of the window, fails).
     */
    public static <T extends View> T shown(T view) {
        ShadowLooper.idleMainLooper();
        Rect seen = new Rect();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(seen)
                || seen.isEmpty()) {
            throw new AssertionError(view + " is not in sight: "
                    + view.getWidth() + "x" + view.getHeight() + ", seen " + seen.toShortString());
        }
        return view;
    }

    /** Checks that the first view, as shown, covers the second (a bubble its picture, an avatar its call button). */
    public static void covers(View outer, View inner) {
        shown(outer);
        shown(inner);
        // both read from one laid-out screen: no looper run between the two reads
        Rect over = new Rect();
        Rect under = new Rect();
        outer.getGlobalVisibleRect(over);
        inner.getGlobalVisibleRect(under);
        if (!over.contains(under)) {
            throw new AssertionError(over + " does not hold " + under);
        }
    }

    /** Keeps the screen to close it after the test. */
    public <T extends ActivityController<?>> T opened(T screen) {
        screens.add(screen);
        return screen;
    }

    @Override
    protected void before() throws Throwable {
        // a store an earlier test's late work (its timers, its content observers, which are process-wide) opened
        // again belongs to that test's application: this test's application opens its own
        awaitBackgroundWork();
        MessagingDatabase.release(RuntimeEnvironment.getApplication());
        server = BackendServer.start();
        ServerAccount.pointAt(server);
        splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /**
     * A restart with the user the app stored (as DialpadFragmentTest's): the app's screens are closed, the process's
     * session and login check gone; the launcher screen routes to the inbox, returned once the login-time groups
     * request it makes is answered and the login-time work is over (up to 30 s each).
     */
    public InboxActivity restart() throws Exception {
        final LinkedBlockingQueue<Message> answered = new LinkedBlockingQueue<Message>();
        // the first answer can be the refusal of the request sent before the app signed in again
        RequestCallback groups = (req, msg) -> {
            if (!MessageDescriptions.isError(msg)) {
                answered.add(msg);
            }
        };
        EventBus.getInstance().register(2159, groups);
        try {
            splash.pause().stop().destroy();
            closeScreens();
            AuthManager.getInstance().reset();
            Field checked = TFService.class.getDeclaredField("loginChecked");
            checked.setAccessible(true);
            checked.set(TFService.getTFInstance(), false);
            splash = Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
            InboxActivity inbox = opened(Robolectric.buildActivity(InboxActivity.class,
                    Shadows.shadowOf(splash.get()).getNextStartedActivity()).setup()).get();
            SignedInBackend.await("the login-time groups answer", () -> !answered.isEmpty());
            // the rest of the login-time work (the session made again, the members lookups) is over too: a later
            // sign-in of another account by the test is not undone by it
            awaitBackgroundWork();
            return inbox;
        } finally {
            EventBus.getInstance().unregister(2159, groups);
        }
    }

    /** Closes the screens the test opened: they leave the app's event bus. */
    private void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    @Override
    protected void after() {
        try {
            closeScreens();
            // signed out again: later tests' requests go without this server's user token
            AuthManager.getInstance().reset();
            server.stop();
            // the app's shared message store goes with this test's application, once its background work is done
            awaitBackgroundWork();
            MessagingDatabase.release(RuntimeEnvironment.getApplication());
            // so do the provider observers it registered: the next test's application registers its own
            Field observers = ContentObserverRegistry.class.getDeclaredField("sInstance");
            observers.setAccessible(true);
            observers.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits (up to 30 s) until the app's background work is over: the bus's request threads and its delivery thread,
     * the serial and pooled tasks (AppConfig, ThreadPools), the async tasks and the screens' loaders, each of which
     * can still read or write the message store after the test's screens are closed.
     */
    public static void awaitBackgroundWork() throws Exception {
        List<ThreadPoolExecutor> pools = new ArrayList<ThreadPoolExecutor>();
        pools.add((ThreadPoolExecutor) field(EventBus.class, "executor", EventBus.getInstance()));
        pools.add((ThreadPoolExecutor) field(AppConfig.class, "BACKGROUND", null));
        for (Object pool : (Object[]) field(ThreadPools.class, "pools", null)) {
            pools.add((ThreadPoolExecutor) pool);
        }
        pools.add((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        pools.add((ThreadPoolExecutor) field(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR", null));
        Handler bus = (Handler) field(EventBus.class, "handler", EventBus.getInstance());
        long end = System.currentTimeMillis() + 30000;
        // idle twice in a row: work one pool hands to another is seen on the second pass
        for (int idle = 0; idle < 2 && System.currentTimeMillis() < end; ) {
            final CountDownLatch queued = new CountDownLatch(2);
            Runnable done = new Runnable() {
                @Override
                public void run() {
                    queued.countDown();
                }
            };
            bus.post(done);
            AppConfig.ContentValuesHelper.runAsync(done, true, "test: serial tasks done");
            boolean busy = !queued.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            for (ThreadPoolExecutor pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            idle = busy ? 0 : idle + 1;
            if (busy) {
                Thread.sleep(20);
            }
        }
    }

    private static Object field(Class<?> owner, String name, Object instance) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }
}
