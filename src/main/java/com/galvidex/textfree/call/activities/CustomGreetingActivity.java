package com.galvidex.textfree.call.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.AppLogger;
import app.core.Request;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.VoicemailGreetingFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.logging.Level;

/**
 * Records or edits one voicemail greeting. "custom_greeting_position" adds a new greeting at that
 * place, "custom_greeting_id" edits the stored greeting with that id. Save uploads the recording
 * (or only the label) and the screen closes with RESULT_OK once the server has it.
 */
public class CustomGreetingActivity extends TFActivity implements VoicemailGreetingFragment.Callback
{
    private VoicemailGreetingFragment greetingFragment;
    private boolean canSave;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_greeting_activity);
        position = getIntent().getIntExtra("custom_greeting_position", 0);
        greetingFragment = (VoicemailGreetingFragment) getSupportFragmentManager().findFragmentById(R.id.custom_greeting_fragment);
        if (greetingFragment == null)
        {
            greetingFragment = new VoicemailGreetingFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.custom_greeting_fragment, greetingFragment).commit();
        }

        EventBus.getInstance().register(2189, this);
        EventBus.getInstance().register(2190, this);
        EventBus.getInstance().register(2191, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist once the activity has started.
        greetingFragment.loadGreeting(findGreeting(getIntent().getStringExtra("custom_greeting_id")));
    }

    /**
     * The stored greeting with this id as JSON, with its position taken over; null for a new one.
     */
    private String findGreeting(String greetingId)
    {
        if (TextUtils.isEmpty(greetingId) || TextUtils.isEmpty(Preferences.Greetings.get()))
        {
            return null;
        }
        try
        {
            JSONArray greetings = new JSONArray(Preferences.Greetings.get());
            for (int i = 0; i < greetings.length(); i++)
            {
                JSONObject greeting = greetings.getJSONObject(i);
                if (greetingId.equals(greeting.optString("greetingId")))
                {
                    position = i;
                    return greeting.toString();
                }
            }
        }
        catch (JSONException e)
        {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, e);
        }
        return null;
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(Menu.NONE, R.id.save, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem save = menu.findItem(R.id.save);
        if (save != null)
        {
            save.setEnabled(canSave);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.save)
        {
            greetingFragment.save(position);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onGreetingError(int id)
    {
        setTitle(id);
    }

    @Override
    public void onRecordingStateChanged(boolean isRecording)
    {
        setLoadingDialogVisible(isRecording);
    }

    @Override
    public void onBusyChanged(boolean busy)
    {
        canSave = busy;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRequestCompleted(Request request, Message msg)
    {
        if (msg.what == 2189 || msg.what == 2190 || msg.what == 2191)
        {
            setLoadingDialogVisible(false);
            if (!MessageDescriptions.isError(msg))
            {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
        super.onRequestCompleted(request, msg);
    }
}
