/*
 * Manages voicemail greetings, with items parsed from the JSON array in Preferences.Greetings.
 * When the view is created it shows the stored greetings, and initViews asks the server for fresh
 * ones. Messages are handled by code: 2188 rebuilds the list through VoicemailGreetingReloader,
 * and 2189 or 2191 refetch unless a load is running. A non-IO error on 2189 shows the "greeting
 * not set" dialog through VoicemailGreetingErrorTask. Adding or editing opens
 * CustomGreetingActivity with request code 1, and a result of -1 fetches again.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CustomGreetingActivity;
import com.galvidex.textfree.call.fragments.base.AbstractManageItemsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageVoicemailGreetingsFragment extends AbstractManageItemsFragment {
    @Override
    public String getListTitle() {
        return getResources().getString(R.string.voicemail_greetings);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getInstance().register(2188, this);
        EventBus.getInstance().register(2191, this);
        EventBus.getInstance().register(2189, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the list from stored greetings without waiting for the server fetch.
        this.adapter.setItems(getItems());
        updateRecyclerHeight();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        new GetGreetingsRequest().enqueue();
    }

    @Override
    public ManageItemsAdapter.ManageType getAdapterCallback() {
        return ManageItemsAdapter.ManageType.VOICEMAIL_GREETING;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.manage_greetings);
    }

    @Override
    public void addItemAt(int position) {
        Intent addIntent = new Intent(getActivity(), CustomGreetingActivity.class);
        addIntent.putExtra("custom_greeting_position", position);
        startActivityForResult(addIntent, 1);
    }

    @Override
    public void removeItem(String localId) {
        // Nothing happens without a stored greeting or a callback.
        GreetingItem greeting = AppConfig.greetingStore.getGreeting(localId);
        if (greeting == null || this.callback == null) {
            return;
        }
        // An active visible greeting opens for editing. An active hidden greeting is left as it
        // is.
        if (greeting.isActive()) {
            if (!greeting.isHidden()) {
                addItem(localId);
                return;
            }
            return;
        }
        this.callback.setLoading(true);
        greeting.setActive(true);
        // The inactive greeting is made active and saved with no URL and no update date.
        greeting.setGreetingUrl(null);
        greeting.setDateUpdated(null);
        new GreetingSaveRequest(greeting).enqueue();
        AnalyticsEvent.create("voicemail greetings").withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                .addParam("type", greeting.isHidden() ? "Default" : "custom").send();
    }

    @Override
    public void addItem(String localId) {
        Intent editIntent = new Intent(getActivity(), CustomGreetingActivity.class);
        editIntent.putExtra("custom_greeting_id", localId);
        startActivityForResult(editIntent, 1);
    }

    @Override
    public String getAddButtonText() {
        return getResources().getString(R.string.add_custom_greeting);
    }

    @Override
    public String getTooManyItemsMessage() {
        return getResources().getString(R.string.too_many_greetings);
    }

    @Override
    public List<LabeledItem> getItems() {
        // Works like the auto reply list. An empty preference gives no items, and a JSON error is
        // logged as severe and returns the items parsed before it.
        List<LabeledItem> greetings = new ArrayList();
        try {
            if (TextUtils.isEmpty(Preferences.Greetings.get())) {
                return greetings;
            }
            JSONArray jArray = JSONArrayInstrumentation.init(Preferences.Greetings.get());
            for (int i = 0; i < jArray.length(); i++) {
                greetings.add(new GreetingItem(jArray.getJSONObject(i), i));
            }
            return greetings;
        } catch (JSONException je) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, je);
            return greetings;
        }
    }

    final void showGreetingNotSetDialog() {
        // The dialog is tagged "greeting_not_set" in the activity's fragment manager.
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newTitledDialogWithIcon(getContext(), R.string.generic_error, R.string.title_server_unreachable, -1), "greeting_not_set");
    }

    @Override
    public void onRequestCompleted(Request baseRequest, Message message) {
        // Only non-IO errors take this branch, and only 2189 reacts to them. An IO error falls
        // into the switch below, so an IO error on 2189 refetches when loading is off.
        if (MessageDescriptions.isError(message) && !MessageDescriptions.isIOError(message)) {
            if (message.what == 2189) {
                runSafely(new VoicemailGreetingErrorTask(this));
            }
        } else {
            switch (message.what) {
                case 2188:
                    runSafely(new VoicemailGreetingReloader(this));
                    break;
                case 2189:
                case 2191:
                    // Skips the refetch while loading is on. VoicemailGreetingReloader clears the
                    // flag when 2188 arrives.
                    if (this.callback != null && this.callback.isLoading()) {
                        break;
                    }
                    new GetGreetingsRequest().enqueue();
                    break;
            }
        }
        super.onRequestCompleted(baseRequest, message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code -1 for request code 1 shows loading and refetches.
                if (resultCode == -1) {
                    if (this.callback != null) {
                        this.callback.setLoading(true);
                    }
                    new GetGreetingsRequest().enqueue();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
