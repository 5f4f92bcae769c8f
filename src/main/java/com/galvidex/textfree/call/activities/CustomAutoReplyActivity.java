package com.galvidex.textfree.call.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.AutoReplyFragment;
import app.core.Request;
import app.core.EventBus;
import app.core.MessageDescriptions;

/**
 * Edits one auto reply ("custom_reply_id") or writes a new one at "position". The result is
 * RESULT_OK once the server has stored (2186) or deleted (2187) the reply.
 */
public class CustomAutoReplyActivity extends TFActivity implements AutoReplyFragment.CustomReplyCallbacks {

    private AutoReplyFragment fragment;
    private View progressView;
    private boolean saveEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_auto_reply_activity_layout);
        progressView = findViewById(R.id.custom_reply_progress);

        fragment = (AutoReplyFragment) getSupportFragmentManager().findFragmentByTag("custom_reply_fragment");
        if (fragment == null) {
            fragment = new AutoReplyFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.custom_reply_fragment_container, fragment, "custom_reply_fragment")
                    .commitNow();
        }
        EventBus.getInstance().register(2186, this);
        EventBus.getInstance().register(2187, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist now (made as the activity started); an unknown or missing id opens an empty new reply.
        fragment.loadAutoReply(getIntent().getStringExtra("custom_reply_id"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.custom_reply, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_item_save).setEnabled(saveEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_save) {
            fragment.save(getIntent().getIntExtra("position", 0));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitleRes(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        progressView.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        switch (message.what) {
            case 2186:
            case 2187:
                setProgressVisible(false);
                if (!MessageDescriptions.isError(message)) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                break;
            default:
                break;
        }
        super.onRequestCompleted(request, message);
    }
}
