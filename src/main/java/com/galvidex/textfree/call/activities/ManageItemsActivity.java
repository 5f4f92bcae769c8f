package com.galvidex.textfree.call.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;
import com.galvidex.textfree.call.fragments.base.AbstractManageItemsFragment;

import app.core.ManageAutoRepliesFragment;
import app.core.Request;
import app.core.EventBus;
import app.core.ManageVoicemailGreetingsFragment;

/**
 * Hosts a manage screen: "extra_mode" 0 the auto replies, 1 the voicemail greetings. The fragment
 * sets the title and the waiting state through ManageItemsCallback.
 */
public class ManageItemsActivity extends TFActivity implements AbstractManageItemsFragment.ManageItemsCallback {

    public static final int MODE_AUTO_REPLY = 0;
    public static final int MODE_VOICEMAIL_GREETING = 1;

    private boolean checked;
    private boolean loading;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_items_activity_layout);
        progressView = findViewById(R.id.manage_items_progress);
        // The answers to a save (2186/2187 replies, 2189/2191 greetings) reach this activity before the
        // fragment, which refetches the list only when it no longer waits.
        for (int what : new int[] {2186, 2187, 2189, 2191}) {
            EventBus.getInstance().register(what, this, -1);
        }

        // A recreated activity keeps the fragment the manager restored.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra("extra_mode", MODE_AUTO_REPLY) == MODE_VOICEMAIL_GREETING
                    ? new ManageVoicemailGreetingsFragment() : new ManageAutoRepliesFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.manage_items_fragment_container, fragment, "manage_items_fragment")
                    .commit();
        }
    }

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        switch (msg.what) {
            case 2186:
            case 2187:
            case 2189:
            case 2191:
                // The server answered the save: the wait ends here, on the answering thread, and the
                // spinner goes on the UI thread.
                loading = false;
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(loading);
                    }
                });
                break;
        }
        super.onRequestCompleted(request, msg);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && title != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (progressView != null) {
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
