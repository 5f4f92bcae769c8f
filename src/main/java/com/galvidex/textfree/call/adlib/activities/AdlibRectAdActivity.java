/*
 * Adds a rectangle ad that follows the soft keyboard to the banner activity. A
 * KeyboardStateTracker watching the observable_view reports keyboard changes to
 * RectAdKeyboardListener, which tells the controller whether the soft keyboard is up. The
 * controller calls back through isDismissArea and dismissInputFields to decide whether a touch
 * should close the message composer. A launch extra can make the activity open with the keyboard
 * shown and request a rect ad on the first keyboard-up.
 */
package com.galvidex.textfree.call.adlib.activities;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.ConversationFragment;
import com.galvidex.textfree.call.keyboard.ObservableView;

import app.core.AdContainerController;
import app.core.AppConfig;
import app.core.KeyboardStateTracker;
import app.core.MessageComposer;

/**
 * Base activity to wire up the activity's lifecycle with a Rect Ad.
 */
public abstract class AdlibRectAdActivity extends AdlibBannerAdActivity
        implements AdContainerController.DismissAreaListener, AdContainerController.InputDismissListener {

    public static final String KEY_START_WITH_RECT_AD = "start_with_rect_ad";

    private KeyboardStateTracker keyboardManager;
    private boolean startWithRectAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh launch honours the extra; a recreated activity (non-null bundle) does not
        // reopen the keyboard or re-arm the flag.
        if (savedInstanceState == null && getIntent().getBooleanExtra(KEY_START_WITH_RECT_AD, false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            startWithRectAd = true;
        }

        adController.setDismissAreaListener(this);
        adController.setInputDismissListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Created once on the first start and kept across stop/start cycles. It must exist before
        // onSaveInstanceState, onRestoreInstanceState and onConfigurationChanged, which use it
        // without a null check.
        if (keyboardManager == null) {
            keyboardManager = new KeyboardStateTracker(this, (ObservableView) findViewById(R.id.observable_view));
            keyboardManager.setKeyboardStateListener(new RectAdKeyboardListener());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        View view = findViewById(R.id.observable_view);
        if (view != null) {
            // Forces a new layout pass of the observed view on each resume, so the tracker sees
            // current measurements.
            view.requestLayout();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        keyboardManager.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        keyboardManager.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        keyboardManager.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the controller consumes the event, child views never receive it.
        if (adController.handleTouchEvent(ev)) {
            // consumed by the ad controller, the touch is not passed on
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Notifies the ad controller about a change of the custom picker state.
     *
     * @param visible whether the custom picker is currently visible
     */
    protected void onCustomPickerStateChanged(boolean visible) {
        adController.setWindowFocused(visible);
    }

    /**
     * Notifies the ad controller that a message was sent.
     */
    protected void onMessageSent() {
        adController.requestRectAdOrDismissInput();
    }

    @Override
    public boolean isDismissArea(float x, float y) {
        // A touch counts as a dismiss area when it lies inside the messages view bounds and is not
        // in the top-left square whose side is the action bar height, or 0 without an action bar.
        // Example: with a 100 px bar, (50, 50) is rejected, while (50, 300) inside the messages
        // bounds is accepted.
        Rect conversationBounds = AppConfig.ViewHelpers.getBounds(findViewById(R.id.messages));
        int topPadding;
        if (getSupportActionBar() != null) {
            topPadding = getSupportActionBar().getHeight();
        } else {
            topPadding = 0;
        }
        return (!(y < topPadding) || !(x < topPadding)) && conversationBounds.contains((int) x, (int) y);
    }

    @Override
    public void dismissInputFields() {
        // The composer is searched for by tag as a child of the conversation fragment. If either
        // fragment is absent, nothing is dismissed.
        ConversationFragment conversationFragment =
                (ConversationFragment) getSupportFragmentManager().findFragmentByTag("conversation_fragment");
        if (conversationFragment != null) {
            MessageComposer composer =
                    (MessageComposer) conversationFragment.getChildFragmentManager().findFragmentByTag
                            ("content_creation");
            if (composer != null) {
                composer.dismissInput();
            }
        }
    }

    /**
     * The listener for when the keyboard state changes.
     *
     */
    private class RectAdKeyboardListener implements KeyboardStateTracker.KeyboardStateListener {
        @Override
        public void onKeyboardStateChanged(KeyboardStateTracker.KeyboardState state, boolean visible) {
            boolean softKeyboard = false;

            // An UNKNOWN state counts as a soft keyboard only when the tracker also reports the
            // keyboard visible.
            if (state == KeyboardStateTracker.KeyboardState.SOFT_KEYBOARD_UP
                    || (state == KeyboardStateTracker.KeyboardState.UNKNOWN && visible)) {
                softKeyboard = true;
            }

            adController.onRectFocusChanged(softKeyboard);

            // On the first keyboard-up after a launch with the extra, a rect ad is requested as if
            // a message was sent. Clearing the flag makes this happen once.
            if (softKeyboard && startWithRectAd) {
                onMessageSent();
                startWithRectAd = false;
            }
        }
    }
}
