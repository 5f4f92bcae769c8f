/*
 * Manages the auto reply list and the header switch for the profile's out-of-office auto reply.
 * List items are parsed from the JSON array stored in Preferences.AutoReplies. Request results
 * arrive as messages 2185, 2186 and 2187: 2185 rebuilds the list on the UI thread, while 2186 and
 * 2187 fetch again unless a load is already running. Adding or editing opens
 * CustomAutoReplyActivity with request code 1, and a successful result triggers a fresh fetch. The
 * callback's loading flag is set before requests and cleared by AutoReplyReloader.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.CustomAutoReplyActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.fragments.base.AbstractManageItemsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageAutoRepliesFragment extends AbstractManageItemsFragment implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void initViews(View v) {
        super.initViews(v);
        // Loading stays on until message 2185 lets AutoReplyReloader clear it.
        if (callback != null) {
            callback.setLoading(true);
        }
        getHeader().setVisibility(View.VISIBLE);
        new GetAutoRepliesRequest().enqueue();
        ProfileSettings profileSettings = TFService.getTFInstance().getProfile();
        // The saved state is applied before the listener is attached at the end, so restoring it
        // does not run onCheckedChanged.
        getHeaderSwitch().setChecked(profileSettings.isOooAutoReply());
        refreshSwitchState();
        getHeaderSwitch().setOnCheckedChangeListener(this);
    }

    // Posts message 1051 and then puts the button into the given state.
    protected void toggleAutoReply(CompoundButton button, boolean checked) {
        Message login = Message.obtain();
        login.what = 1051;
        EventBus.getInstance().post(login);
        button.setChecked(checked);
    }

    @Override
    public ManageItemsAdapter.ManageType getAdapterCallback() {
        return ManageItemsAdapter.ManageType.AUTO_REPLY;
    }

    @Override
    public void onAttach(Activity activity) {
        // These three ids are the message codes onRequestCompleted switches on. They are
        // registered before super.onAttach.
        EventBus.getInstance().register(2187, this);
        EventBus.getInstance().register(2185, this);
        EventBus.getInstance().register(2186, this);
        super.onAttach(activity);
    }

    @Override
    public String getListTitle() {
        return getResources().getString(R.string.text_auto_replies);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.manage_replies);
    }

    @Override
    public String getAddButtonText() {
        return getResources().getString(R.string.add_custom_reply);
    }

    @Override
    public void addItemAt(int position) {
        Intent addIntent = new Intent(getActivity(), CustomAutoReplyActivity.class);
        addIntent.putExtra("position", position);
        startActivityForResult(addIntent, 1);
    }

    @Override
    public void removeItem(String localId) {
        // Nothing happens when the reply is not found or there is no callback.
        AutoReplyMessage reply = AutoReplyHelper.INSTANCE.getAutoReply(localId);
        if (reply != null && callback != null) {
            // An active reply is opened for editing rather than changed.
            if (reply.isActive()) {
                addItem(localId);
                return;
            }
            // An inactive reply is made active, loading is shown, and the reply is sent to the
            // server. The 2186/2187 handling then decides whether to refetch.
            reply.setActive(true);
            callback.setLoading(true);
            new SetAutoReplyRequest(reply).enqueue();
            // Hidden replies are reported with type "Default", all others with "custom".
            AnalyticsEvent.create("auto reply type").withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                    .addParam("type", reply.isHidden() ? "Default" : "custom").send();
        }
    }

    @Override
    public void addItem(String localId) {
        Intent editIntent = new Intent(getActivity(), CustomAutoReplyActivity.class);
        editIntent.putExtra("custom_reply_id", localId);
        startActivityForResult(editIntent, 1);
    }

    @Override
    public String getTooManyItemsMessage() {
        return getResources().getString(R.string.too_many_autoreplies);
    }

    @Override
    public List<LabeledItem> getItems() {
        // An empty preference gives an empty list. Each item is built with its array index, so a
        // three-element array gives items 0, 1 and 2.
        List<LabeledItem> autoReplies = new ArrayList();
        try {
            if (TextUtils.isEmpty(Preferences.AutoReplies.get())) {
                return autoReplies;
            }
            JSONArray autoReplyArray = JSONArrayInstrumentation.init(Preferences.AutoReplies.get());
            for (int i = 0; i < autoReplyArray.length(); i++) {
                autoReplies.add(new AutoReplyMessage(autoReplyArray.getJSONObject(i), i));
            }
            return autoReplies;
        } catch (JSONException je) {
            je.printStackTrace();
            return autoReplies;
        }
    }

    @Override
    public void onRequestCompleted(Request baseRequest, Message message) {
        switch (message.what) {
            case 2185:
                runSafely(new AutoReplyReloader(this));
                break;
            case 2186:
            case 2187:
                // No refetch while loading is on, which avoids stacking fetches. The flag is
                // cleared when 2185 arrives.
                if (callback != null && callback.isLoading()) {
                    break;
                }
                new GetAutoRepliesRequest().enqueue();
                break;
        }
        // The base class sees every message, including codes not matched above.
        super.onRequestCompleted(baseRequest, message);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.header_switch) {
            ProfileSettings profileSettings = TFService.getTFInstance().getProfile();
            // The change is applied only when connected: the profile is updated, auto replies are
            // flagged for sync, the profile is synced, events are sent, the UI is refreshed and
            // the default reply is sent.
            if (AppConfig.networkMonitor.isConnected()) {
                profileSettings.setOooAutoReply(isChecked);
                Preferences.AutoReplies.setNeedsSync(true);
                TFService.getTFInstance().syncProfileWithServer(false);
                String autoReplyStatus = "Autoreply OFF";
                if (isChecked) {
                    autoReplyStatus = "Autoreply ON";
                    // Turning the switch on sends one extra event under a second analytics key.
                    // The event on the next line is sent for both states.
                    AnalyticsEvent.create("Autoreply ON").withKey(AnalyticsEvent.AnalyticsEventKey.APPBOY).send();
                }
                AnalyticsEvent.create(autoReplyStatus).withKey(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                        .addParam("status", isChecked ? "ON" : "OFF").send();
                // Rows are redrawn for the new setting, and refreshSwitchState updates the add
                // button to match.
                this.adapter.notifyDataSetChanged();
                refreshSwitchState();
                new SetAutoReplyRequest(AutoReplyHelper.INSTANCE.getDefaultAutoReply()).enqueue();
                return;
            }
            // Not connected: the switch goes back to its previous state.
            toggleAutoReply(getHeaderSwitch(), !getHeaderSwitch().isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 matches addItemAt and addItem. Only result code -1 refetches; any
                // other code, or any other request code, does nothing.
                if (resultCode == -1) {
                    if (callback != null) {
                        callback.setLoading(true);
                    }
                    new GetAutoRepliesRequest().enqueue();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void refreshSwitchState() {
        ProfileSettings profileSettings = TFService.getTFInstance().getProfile();
        // With auto reply on, the add button is enabled at full opacity. With it off, the button
        // is disabled at half opacity.
        this.addButton.setEnabled(profileSettings.isOooAutoReply());
        this.addButton.setAlpha(profileSettings.isOooAutoReply() ? 1.0f : 0.5f);
    }
}
