package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.MainFragmentActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.fragments.CoachMarkFragment;
import com.galvidex.textfree.call.ui.NavigationToolbarAvatar;
import com.galvidex.textfree.call.ui.SwipeOptionView;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.voice.CallType;

import app.core.AppConfig;
import app.core.AnalyticsEvent;
import app.core.Request;
import app.core.EventBus;
import app.core.MoveAnimation;
import app.core.UnreadCountUpdater;
import app.core.InboxSetupCallback;
import app.core.FavoriteAnimationListener;
import app.core.InboxLoadedRunnable;
import app.core.InboxChangedRunnable;
import app.core.ContactsActionClickListener;
import app.core.AvatarClickListener;
import app.core.AppIndexingClient;
import app.core.InboxFragment;
import app.core.UnreadCountLoader;
import app.core.DebugChecksBase;
import app.core.BuildFlags;

/**
 * Main inbox screen. It owns the toolbar avatar, the unread count refresh, the coach mark and the
 * favorite-swipe animation.
 */
public class InboxActivity extends MainFragmentActivity implements InboxFragment.Listener, CoachMarkFragment.CoachMarkHost {

    /**
     * The favorited icon shrinks to 80% of its size while flying to the tab for 750 ms.
     */
    private final float scaleFactor = 0.8f;
    private final int animationDuration = 750;
    private final int shortDuration = 250;

    private CoachMarkFragment coachMarkFragment;
    private NavigationToolbarAvatar toolbarAvatar;

    private ImageView favoritedIcon;

    private AppIndexingClient indexingMetadata = new IndexingMetadata();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registered before super.onCreate so the callback is in place before the base activity's
        // setup runs.
        AppConfig.ContentValuesHelper.register(new InboxSetupCallback(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_activity_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupToolbarAvatar();
        indexingMetadata.attach(this);

        addFavoritedIcon();
    }

    @Override
    protected void onStart() {
        super.onStart();
        indexingMetadata.start();
        // One-shot flag. It is cleared before Options opens, so Options opens only once per
        // request.
        if (Preferences.Navigation.shouldOpenOptions()) {
            Preferences.Navigation.setShouldOpenOptions(false);
            startActivity(new Intent(getApplicationContext(), Options.class));
        }

        // A pending outgoing call with no call in progress is logged with duration 0 at the
        // current time. It is then cleared so it is logged only once.
        if (Preferences.PendingCall.isPending() && !TFService.getTFInstance().isCallOngoing()) {
            AppConfig.CallLogger.logCall(this, Preferences.PendingCall.getNumber(), System.currentTimeMillis(), 0, CallType.OUTGOING);
            Preferences.PendingCall.clear();
        }

        // A pending callback is logged and cleared only when voice is enabled. Otherwise it stays
        // pending for a later start.
        if (Preferences.PendingCall.isCallbackPending()) {
            if (Preferences.Voice.isEnabled()) {
                AppConfig.CallLogger.logPendingCall();
                Preferences.PendingCall.clear();
            }
        }
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop, mirroring the start after super.onStart.
        indexingMetadata.stop();
        super.onStop();
    }

    private void setupToolbarAvatar() {
        // Toolbar content is replaced by the avatar. Zero insets let it reach the toolbar edges.
        toolbar.removeAllViews();
        toolbarAvatar = new NavigationToolbarAvatar(this);
        toolbarAvatar.setVisibility(View.VISIBLE);
        toolbarAvatar.setOnClickListener(new AvatarClickListener(this));
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.addView(toolbarAvatar);
    }

    private void showCoachMark() {

        if (coachMarkFragment == null) {
            coachMarkFragment = (CoachMarkFragment)
                    AppConfig.PurchaseLoggerLocator.createFragment(R.string.fragment_class_coachmark);
        }

        // Added only when no active call indicator shows and the fragment is not already added.
        // commitAllowingStateLoss keeps a call made after state is saved from throwing.
        if (!isActiveCallIndicatorVisible() && !coachMarkFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(coachMarkFragment, coachMarkFragment.getTag());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Event 3023 triggers the unread count refresh in onRequestCompleted.
        EventBus.getInstance().register(3023, this);
        EventBus.getInstance().register(2083, this);
        EventBus.getInstance().register(1020, this);
    }

    protected void onActiveCallBadgeVisibilityChange(boolean isCallInProgress) {
        InboxFragment fragment =
                (InboxFragment)
                        getSupportFragmentManager().findFragmentById(R.id.inbox_fragment);
        if (fragment != null) {
            fragment.setHeaderVisible(!isCallInProgress);
        }
        // The header and coach mark are hidden while a call is in progress and restored when it
        // ends.
        if (!isCallInProgress) {
            showCoachMark();
        } else {
            if (coachMarkFragment != null && coachMarkFragment.isAdded()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(coachMarkFragment);
                transaction.commitAllowingStateLoss();
            }
        }

    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("started_from_registration", false)) {
            AnalyticsEvent.create("First Inbox View")
                    .withProvider(AnalyticsEvent.Provider.APPBOY)
                    .log();
        }
        super.handleIntent(intent);
    }

    protected boolean isBackButtonEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean result = super.inflateMenu(menu, R.menu.menu_inbox);

        // menu_inbox must contain show_contacts with an action view.
        View searchButton = menu.findItem(R.id.show_contacts).getActionView();
        searchButton.setOnClickListener(new ContactsActionClickListener(this));

        return result;
    }

    protected boolean canDisplayActiveCallBadge() {
        return true;
    }

    protected int getSelectedTabIndex() {
        return 0;
    }

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        super.onRequestCompleted(request, msg);

        switch (msg.what) {
            case 3023:
                refreshUnreadCount();
                break;
        }
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.sku_category);
    }

    private UnreadCountTask unreadCountTask;
    private boolean refreshPending;

    /**
     * At most one count task runs at a time. Requests made during a run only set refreshPending,
     * and onPostExecute then starts one more run, so several requests collapse into a single
     * follow-up.
     */
    private void refreshUnreadCount() {
        if (unreadCountTask == null) {
            unreadCountTask = new UnreadCountTask();
            // Executed through the New Relic AsyncTask instrumentation
            Void[] params = new Void[0];
            // Runs through the New Relic instrumented execute when the task is an AsyncTask, and
            // through a plain execute otherwise.
            if (!(unreadCountTask instanceof AsyncTask)) {
                unreadCountTask.execute(params);
            } else {
                AsyncTaskInstrumentation.execute((AsyncTask) unreadCountTask, params);
            }
        } else {
            refreshPending = true;
        }
    }

    @Override
    public void onExtraMenuItemSelected(int menuId) {
        switch (menuId) {
            case R.id.show_dialpad:
                if (VoiceManager.getInstance().hasActiveCall()) {
                    startActiveCallScreen();
                } else {
                    startActivity(new Intent(this, DialpadActivity.class));
                }
                AnalyticsEvent.create("Tapped on Dialpad icon")
                        .withProvider(AnalyticsEvent.Provider.APPBOY)
                        .log();
                break;
            case R.id.new_message:
                Intent startNewConversation = new Intent(this, SearchContacts.class);
                // Mode 0 opens the search for a new conversation; the contacts icon uses mode 1.
                startNewConversation.putExtra("mode", 0);
                startActivity(startNewConversation);
                break;
            case R.id.show_contacts:
                if (coachMarkFragment != null) {
                    coachMarkFragment.removeCoachMark(1);
                }

                Intent intent = new Intent(this, SearchContacts.class);
                intent.putExtra("mode", 1);
                startActivity(intent);
                AnalyticsEvent.create("Tapped on Contacts icon")
                        .withProvider(AnalyticsEvent.Provider.APPBOY)
                        .log();
                break;
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_inbox;
    }

    /**
     * The coach mark fragment has nothing left to show, so it is taken off.
     */
    @Override
    public void onNoCoachMarksLeft() {
        if (coachMarkFragment != null && coachMarkFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(coachMarkFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private boolean isActiveCallIndicatorVisible() {
        return VoiceManager.getInstance().isActiveCallScreenAvailable();
    }

    private void startActiveCallScreen() {
        startActivity(new Intent(this, CallScreen.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadCount();
        showCoachMark();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed on pause. onResume adds it back through showCoachMark.
        if (coachMarkFragment != null && coachMarkFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(coachMarkFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onMessage(Message msg) {
        return super.onMessage(msg);
    }

    public static void refreshUnreadCount(InboxActivity activity) {
        activity.refreshUnreadCount();
    }

    public static CoachMarkFragment getCoachMarkFragment(InboxActivity activity) {
        return activity.coachMarkFragment;
    }

    public static ImageView getFavoritedIcon(InboxActivity activity) {
        return activity.favoritedIcon;
    }

    public static NavigationToolbarAvatar getToolbarAvatar(InboxActivity activity) {
        return activity.toolbarAvatar;
    }

    public class UnreadCountTask extends UnreadCountLoader {
        private UnreadCountTask() {
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);
            runSafely(new UnreadCountUpdater(InboxActivity.this, result));
            // Cleared before checking refreshPending so the follow-up call creates a new task
            // instead of setting the flag again.
            unreadCountTask = null;

            if (refreshPending) {
                refreshPending = false;
                InboxActivity.refreshUnreadCount(InboxActivity.this);
            }
        }
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        return super.onSuccessMessage(msg);
    }

    @Override
    protected boolean clearNotifications() {
        return true;
    }

    private class IndexingMetadata extends AppIndexingClient {
        @Override
        protected String getTitle() {
            return getString(R.string.indexing_title_inbox);
        }

        @Override
        protected String getActionType() {
            return "http://schema.org/ViewAction";
        }

        @Override
        protected String getPath() {
            return "inbox";
        }

        @Override
        protected String getDescription() {
            return null;
        }
    }

    @Override
    public void onInboxChanged() {
        runOnUiThread(new InboxChangedRunnable(this));
    }

    @Override
    public void onInboxLoaded() {
        runSafely(new InboxLoadedRunnable(this));
    }

    @Override
    public void onFavoriteSwiped(SwipeOptionView swipeOption) {
        DebugChecksBase.check(
                BuildFlags.DEBUG && swipeOption != null && swipeOption.getOption() == SwipeOptionsContainerView.SwipeOption.FAVORITE,
                "Only favorite SwipeOptionView should be passed here");

        animateFavoriteToTab(swipeOption);
    }

    /**
     * An invisible icon on top of the content root, used only as the sprite for the favorite
     * animation.
     */
    private void addFavoritedIcon() {
        ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
        favoritedIcon = new ImageView(this);
        favoritedIcon.setImageResource(R.drawable.options_item_favorited_icon);
        favoritedIcon.setVisibility(View.INVISIBLE);
        favoritedIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentViewGroup.addView(favoritedIcon);
    }

    private void animateFavoriteToTab(SwipeOptionView favoriteIcon) {
        final ImageView cell = favoriteIcon.getIconView();

        // One array is reused for three getLocationOnScreen calls. Each result is copied into a
        // PointF before the next call overwrites it.
        final int[] location = new int[2];
        ((ViewGroup) findViewById(android.R.id.content)).getLocationOnScreen(location);
        final PointF rootLocation = new PointF(location[0], location[1]);

        View clippingContainer = findViewById(R.id.clipping_container);
        clippingContainer.getLocationOnScreen(location);
        final PointF clippingLocation = new PointF(location[0], location[1]);

        final View favoritesTab = clippingContainer;

        cell.getLocationOnScreen(location);
        PointF iconLocation = new PointF(location[0], location[1]);

        // The y values are taken relative to the content root, because the sprite is a child of
        // it.
        final PointF startLocation = new PointF(
                iconLocation.x + cell.getPaddingLeft(),
                iconLocation.y - rootLocation.y - cell.getPaddingTop());

        // Centers the scaled icon in the tab horizontally. Example: tab width 200 and icon width
        // 50 give (200 - 40) / 2 = 80. The vertical centering uses the unscaled height.
        final PointF endLocation = new PointF(
                clippingLocation.x + (favoritesTab.getWidth() - favoritedIcon.getWidth() * scaleFactor) / 2,
                clippingLocation.y - rootLocation.y + (favoritesTab.getHeight() - favoritedIcon.getHeight()) / 2);

        AnimationSet animationSet = new AnimationSet(false);
        MoveAnimation translateAnimation = new MoveAnimation(startLocation.x, endLocation.x, startLocation.y, endLocation.y);
        translateAnimation.setAnimationListener(
                new FavoriteAnimationListener(this, favoritesTab, endLocation, clippingLocation));

        // Scale and move share the 750 ms duration and the accelerate-decelerate curve.
        animationSet.addAnimation(new ScaleAnimation(1f, scaleFactor, 1f, scaleFactor));
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        favoritedIcon.startAnimation(animationSet);
    }
}
