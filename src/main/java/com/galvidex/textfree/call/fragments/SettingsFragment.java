/*
 * Builds the settings screen from item rows, each filled from the profile held by TFService or
 * from counters and flags read elsewhere. Taps and switch changes go to the system tone picker,
 * other screens, the profile, or the call-forwarding state manager. onResume refreshes every row
 * through runnables and tasks given this fragment, and onRequestCompleted repeats the redirect and
 * purchases refreshes for the codes registered in onAttach. A tone pick is a round trip: pickTone
 * starts the picker, onActivityResult hands the uri to a background task, and saveUserRingtone
 * stores the result. The signature text is written back on every pause.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.GetMinutes;
import com.galvidex.textfree.call.activities.ManageItemsActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.ui.CopyShareView;
import com.galvidex.textfree.call.ui.SettingsItemView;
import com.galvidex.textfree.call.voice.managers.VoiceManager;
import com.galvidex.common.store.Preferences;

import app.core.AppConfig;
import app.core.AutoReplyPreviewRunnable;
import app.core.BaseFragment;
import app.core.Request;
import app.core.ContactDataAccess;
import app.core.EventBus;
import app.core.FeatureFlag;
import app.core.GreetingsPreviewRunnable;
import app.core.MessageDescriptions;
import app.core.ProfileSettings;
import app.core.PstnRedirectStateManager;
import app.core.PstnUiRunnable;
import app.core.RingtoneChoice;
import app.core.SaveRingtoneFallbackTask;
import app.core.SaveRingtoneTask;
import app.core.SettingsMinutesUpdater;
import app.core.SettingsPurchasesUpdater;
import app.core.SignatureLoadTask;
import app.core.SyncProfileTask;
import app.core.ToneSetRequest;

/**
 * The settings screen hosted by Options: instant reply, ringtone and text tone, signature, call
 * forwarding to voicemail, auto replies, voicemail greetings, minutes and purchases.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Public, unlike the other rows; onPause reads its edit text to save the signature.
     */
    public SettingsItemView signature;
    private SettingsItemView popup;
    private SettingsItemView ringtone;
    private SettingsItemView textTone;
    private SettingsItemView forwardCalls;
    private SettingsItemView autoReplies;
    private SettingsItemView greetings;
    private SettingsItemView getMinutes;
    private SettingsItemView purchases;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProfileSettings profile = TFService.getTFInstance().getProfile();

        ((CopyShareView) view.findViewById(R.id.settings_copy_share)).updateAppNumber();

        popup = (SettingsItemView) view.findViewById(R.id.settings_popup);
        popup.configureWithSwitch(getString(R.string.settings_popup), null, null, -1, false, true);
        // The stored value is set before the listener is attached, so loading it does not run
        // onCheckedChanged and post the profile again.
        popup.getSwitchButton().setChecked(profile.isPopupEnabled());
        popup.getSwitchButton().setOnCheckedChangeListener(this);

        ringtone = (SettingsItemView) view.findViewById(R.id.settings_ringtone);
        // The second line shows the title of the tone stored in the profile, resolved by
        // RingtoneChoice for the ringtone type; textTone below does the same with the notification
        // type.
        ringtone.configure(getString(R.string.settings_ringtone),
                new RingtoneChoice(profile.getRingTonePath(), RingtoneManager.TYPE_RINGTONE).getTitle(), null, -1);
        ringtone.setOnClickListener(this);

        textTone = (SettingsItemView) view.findViewById(R.id.settings_text_tone);
        textTone.configure(getString(R.string.settings_text_tone),
                new RingtoneChoice(profile.getTextTonePath(), RingtoneManager.TYPE_NOTIFICATION).getTitle(), null, -1);
        textTone.setOnClickListener(this);

        signature = (SettingsItemView) view.findViewById(R.id.settings_signature);
        signature.configureWithEditText(getString(R.string.settings_signature), null, null, -1, true);

        forwardCalls = (SettingsItemView) view.findViewById(R.id.settings_forward_calls);
        // No listener is attached here; this switch reaches onCheckedChanged only after
        // updatePstnRelatedUI has set its state and attached the listener.
        forwardCalls.configureWithSwitch(getString(R.string.settings_forward_calls), null, null, -1, false, true);

        autoReplies = (SettingsItemView) view.findViewById(R.id.settings_auto_replies);
        autoReplies.configure(getString(R.string.settings_auto_replies), null, null, -1);
        autoReplies.setOnClickListener(this);

        greetings = (SettingsItemView) view.findViewById(R.id.settings_greetings);
        greetings.configure(getString(R.string.voicemail_greetings), null, null, -1);
        greetings.setOnClickListener(this);

        getMinutes = (SettingsItemView) view.findViewById(R.id.settings_get_minutes);
        getMinutes.configure(getString(R.string.get_minutes), null, null, -1);
        getMinutes.setOnClickListener(this);

        purchases = (SettingsItemView) view.findViewById(R.id.settings_purchases);
        // The purchases row is labelled as ad removal; updatePurchasesViews fills its second line.
        purchases.configure(getString(R.string.remove_ads), null, null, -1);
        purchases.setOnClickListener(this);

        // The ringtone-picker deep link opens this screen with the picker on top.
        if (savedInstanceState == null && getActivity().getIntent().getBooleanExtra("start_ringtone_picker", false)) {
            // Launched only when there is no saved state, so recreating the screen does not open
            // the picker a second time.
            pickTone(RingtoneManager.TYPE_RINGTONE, profile.getRingTonePath());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Redirect state answers (get 2173, set 2174) and the hide-ads answer (2011).
        EventBus.getInstance().register(2173, this);
        EventBus.getInstance().register(2174, this);
        EventBus.getInstance().register(2011, this);
    }

    @Override
    public void onDetach() {
        // Unregisters the same three codes before super.onDetach, so no answer is delivered to a
        // detached fragment.
        EventBus.getInstance().unregister(2173, this);
        EventBus.getInstance().unregister(2174, this);
        EventBus.getInstance().unregister(2011, this);
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task each time, since an AsyncTask instance can execute only once; the signature
        // is reloaded on every resume, including a return from another screen.
        new SignatureLoadTask(this).execute(new Void[0]);
        // These refreshes run on every resume, so labels pick up changes made in the screens
        // opened from here, such as auto replies, greetings, minutes and purchases.
        runSafely(new PstnUiRunnable(this));
        runSafely(new AutoReplyPreviewRunnable(this));
        runSafely(new GreetingsPreviewRunnable(this));
        runSafely(new SettingsMinutesUpdater(this));
        runSafely(new SettingsPurchasesUpdater(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, whether or not the text changed; an empty field stores an empty
        // string.
        String text = signature.getSignatureEditText().getText().toString();
        ContactDataAccess.updateUserInfo("key_signature", text);
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        super.onRequestCompleted(request, message);
        // Error answers change nothing, and the views keep what they show.
        if (MessageDescriptions.isError(message)) {
            return;
        }
        switch (message.what) {
            case 2173:
            case 2174:
                runSafely(new PstnUiRunnable(this));
                break;
            case 2011:
                runSafely(new SettingsPurchasesUpdater(this));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Rows are matched by identity, since this fragment is the click listener for all six
        // clickable rows.
        if (view == ringtone) {
            // The profile is read at click time, so the picker preselects the tone saved most
            // recently rather than the one shown when the view was built.
            pickTone(RingtoneManager.TYPE_RINGTONE, TFService.getTFInstance().getProfile().getRingTonePath());
        } else if (view == textTone) {
            pickTone(RingtoneManager.TYPE_NOTIFICATION, TFService.getTFInstance().getProfile().getTextTonePath());
        } else if (view == autoReplies) {
            startActivity(new Intent(getActivity(), ManageItemsActivity.class).putExtra("extra_mode", ManageItemsActivity.MODE_AUTO_REPLY));
        } else if (view == greetings) {
            startActivity(new Intent(getActivity(), ManageItemsActivity.class).putExtra("extra_mode", ManageItemsActivity.MODE_VOICEMAIL_GREETING));
        } else if (view == getMinutes) {
            // As the other routes to it: the pack picked comes back as 1033, whose purchase TFActivity launches.
            getActivity().startActivityForResult(new Intent(getActivity(), GetMinutes.class), 1033);
        } else if (view == purchases) {
            // The purchases row's label is refreshed later by onResume or by a 2011 answer, not
            // here.
            AppConfig.PurchaseLoggerLocator.launchPurchaseFlow(getActivity(), SubscriptionProduct.NO_ADS, false, "Settings");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == popup.getSwitchButton()) {
            // The profile is changed in memory and saved locally before the background post
            // starts, so the local copy holds the new value whatever the post's outcome.
            TFService.getTFInstance().getProfile().setPopupEnabled(checked);
            TFService.getTFInstance().updateProfileLocally();
            AppConfig.ContentValuesHelper.runAsync(new SyncProfileTask(TFService.getTFInstance(), false), "settings: post profile");
        } else if (button == forwardCalls.getSwitchButton()) {
            // Only the forward-to-voicemail redirect is switched here; updatePstnRelatedUI later
            // sets the switch from the manager's state.
            PstnRedirectStateManager.getInstance().updatePstnState(
                    PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL, checked);
        }
    }

    /**
     * The request code is the tone type, so the result tells which tone was picked.
     */
    private void pickTone(int toneType, String currentSource) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, toneType);
        // With silent shown, the user can choose silence, which returns no uri and is handled in
        // onActivityResult; the existing uri marks the current tone in the list.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneChoice.resolveUri(currentSource, toneType));
        // A ringtone pick returns with request code 1 (TYPE_RINGTONE), and a text tone pick
        // returns with 2 (TYPE_NOTIFICATION).
        startActivityForResult(intent, toneType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, leaves the stored tone unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (picked != null) {
            // requestCode is passed on as the tone type, as set by pickTone.
            new SaveRingtoneTask(this, picked, requestCode).execute();
        } else {
            // The silent choice comes back without a uri.
            new SaveRingtoneFallbackTask(this, null, requestCode).execute();
        }
    }

    /**
     * Stores the chosen tone in the profile, sends it to the server and shows its title.
     */
    public void saveUserRingtone(Pair<RingtoneChoice, String> result) {
        // The result comes from a background task and may arrive after the fragment has left its
        // activity; in that case, or when it is null, nothing is stored or shown.
        if (result == null || !isAdded()) {
            return;
        }
        RingtoneChoice choice = result.first;
        ProfileSettings profile = TFService.getTFInstance().getProfile();
        // Any type other than RINGTONE is stored as the text tone.
        if (choice.getToneType() == RingtoneChoice.ToneType.RINGTONE) {
            profile.setRingTonePath(choice.getToneSource());
            ringtone.getSecondaryText().setText(result.second);
        } else {
            profile.setTextTonePath(choice.getToneSource());
            textTone.getSecondaryText().setText(result.second);
        }
        // The profile is saved locally before ToneSetRequest is queued.
        TFService.getTFInstance().updateProfileLocally();
        new ToneSetRequest(choice).enqueue();
    }

    public void updateGetMinutesView() {
        int minutes = VoiceManager.getInstance().getMinutesRemaining();
        // A count of exactly 1 selects the singular string; 0 or 5 select the plural. The
        // formatted string is parsed as HTML, so it may carry markup.
        getMinutes.getSecondaryText().setText(Html.fromHtml(
                getString(minutes == 1 ? R.string.minute_remaining : R.string.minutes_remaining, minutes)));
    }

    public void updatePurchasesViews() {
        // Set to an empty string when HIDE_ADS is not held, so a stale purchased label is cleared.
        purchases.getSecondaryText().setText(Preferences.Purchases.hasFeature(FeatureFlag.HIDE_ADS)
                ? getString(R.string.settings_purchased) : "");
    }

    /**
     * The switch follows the stored state without calling back into onCheckedChanged.
     */
    public void updatePstnRelatedUI() {
        // Without this, setChecked would invoke onCheckedChanged and push the same state back
        // through updatePstnState.
        forwardCalls.getSwitchButton().setOnCheckedChangeListener(null);
        forwardCalls.getSwitchButton().setChecked(PstnRedirectStateManager.getInstance()
                .isStateEnabled(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL));
        forwardCalls.getSwitchButton().setOnCheckedChangeListener(this);
    }

    public void updateAutoReplyPreviewLabel() {
        // Formats settings_saved_count with the number of stored auto replies; the greetings label
        // below uses the greeting count.
        autoReplies.getSecondaryText().setText(getString(R.string.settings_saved_count, AppConfig.customMessages.getAutoReplyCount()));
    }

    public void updateGreetingsPreviewLabel() {
        greetings.getSecondaryText().setText(getString(R.string.settings_saved_count, AppConfig.customMessages.getGreetingCount()));
    }

    /**
     * Reads the picked tone and its title off the main thread; the result is a
     * Pair of the RingtoneChoice and its title. A null uri stands for silence.
     */
    public abstract class RingtoneTask extends AsyncTask<Void, Void, Object> {
        /**
         * A non-static inner class, so each task keeps a reference to the enclosing fragment.
         */
        private final Uri contentUri;
        private final int ringtoneType;

        public RingtoneTask(Uri contentUri, int ringtoneType) {
            this.contentUri = contentUri;
            this.ringtoneType = ringtoneType;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The source is the uri's string form, or the "silent_tone" marker when there is no
            // uri, so RingtoneChoice gets the same kind of source string the profile stores.
            RingtoneChoice choice = new RingtoneChoice(contentUri != null ? contentUri.toString() : "silent_tone", ringtoneType);
            return new Pair<>(choice, choice.getTitle());
        }
    }
}
