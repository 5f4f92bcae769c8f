/*
 * Shows a post-call summary: the call's address, start time and duration, the contact picture and
 * favorite state, with buttons to redial, send a text, and add or favorite the contact. The
 * arguments carry the contact id, start time and duration, and onCreate starts LoadCallDetailsTask
 * with them. bindContactInfo and formatDuration fill the views and need both binding and contact
 * set. EventBus events 3009 and 3017 come back through onRequestCompleted and post helper
 * runnables that read and write this fragment's contact and binding fields directly. Redial, text,
 * add-contact and openConversation all close the screen through finishCallSummary.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.TFProfilePictureView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallSummaryFragment extends BaseFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{

    /**
     * Formats the call start as hour, minutes and AM/PM marker, e.g. 15:07 becomes 3:07PM.
     * Locale.US fixes the marker text.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.US);
    /**
     * Kept from the arguments so that event 3009 can reload the latest conversation for this call.
     */
    private long callStartTime;
    CallSummaryLayoutBinding binding;
    /**
     * Null until loaded. onClick ignores taps and onRequestCompleted skips the contact refresh
     * while it is null.
     */
    ContactAddressInfo contact;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Checks.checkArgument(BuildFlags.DEBUG && getArguments() != null, "arguments null for call logging");
        // Without arguments nothing is loaded and contact stays null, so the buttons do nothing.
        if (getArguments() != null){
                callStartTime = getArguments().getLong("call_start_time");
                loadCallDetails(getArguments().getLong("call_contact_id"), getArguments().getLong("call_start_time"), getArguments().getLong("call_duration"));}
        // Both registrations route to onRequestCompleted, which switches on message.what.
        EventBus.getInstance().register(3009, this);
        EventBus.getInstance().register(3017, this);

    }

    @Override
    public void onRequestCompleted(Request i, Message message)
    {
        switch(message.what){
            case 3009:
                loadLatestConversation(callStartTime);
                break;
            case 3017:
                // ContactRefreshRunnable reads the contact's id, so it is posted only once a
                // contact exists.
                if(contact != null){
                    AppConfig.ContentValuesHelper.postTask(new ContactRefreshRunnable(this), "Fetching contact address after favorite status changed");
                }
                break;
        }
        super.onRequestCompleted(i, message);
    }

    private void loadLatestConversation(long startTime)
    {
        AppConfig.ContentValuesHelper.postTask(new LatestConversationRunnable(this, startTime), "Get latest conversation item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The binding exists only from here on; methods and runnables that touch views need this
        // to have run.
        binding = BrandColumns.inflate(inflater, R.layout.call_summary_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setClickListeners();
    }

    private void setClickListeners()
    {
        binding.addOrFavoriteContainer.setOnClickListener(this);
        binding.sendTextButton.setOnClickListener(this);
        binding.redialButton.setOnClickListener(this);
    }

    private void loadCallDetails(long contactId, long callTime, long callDuration)
    {
        Checks.checkArgument(BuildFlags.DEBUG && contactId > 0 && callTime > 0, "invalid arguments contactId: " + contactId + " | startTime: " + callTime);
        AppConfig.ContentValuesHelper.executeTask(new LoadCallDetailsTask(this, contactId, callTime, callDuration), new Void[0]);
    }

    final void bindContactInfo(long callTime, long duration, String contactAddress)
    {
        Checks.checkArgument(BuildFlags.DEBUG && callTime != -1L && !TextUtils.isEmpty(contactAddress), "Duration is invalid or display name is null!");

        // A valid phone number is shown formatted; any other address is shown as it is.
        binding.callTypeText.setText(AppConfig.PhoneValidator.isValid(contactAddress) ? AppConfig.DurationFormatter.format(contactAddress) : contactAddress);
        formatDuration(callTime, duration);

        // contact must already be set here. The picture view is shown only when a picture URL
        // exists.
        if(!TextUtils.isEmpty(contact.getPictureUrl())) {
            binding.profilePictureView.setVisibility(View.VISIBLE);
            binding.profilePictureView.setPictureType(TFProfilePictureView.ProfilePictureType.ADDRESSING);
            binding.profilePictureView.setContact(0, contact.getPictureUrl(), contact.getDisplayNameOrAddress());
        }

        //favorite status
        if(contact.getNativeContactId() != 0){
            // Only contacts with a native id get favorite UI. The label names the opposite action,
            // so a favorite shows the unfavorite text.
            binding.addIcon.setImageResource(contact.isFavorite() ? R.drawable.ic_favorited_selected : R.drawable.ic_favorite_unselected);
            binding.callTimeText.setText(contact.isFavorite() ? R.string.call_summary_unfavorite : R.string.call_summary_favorite);
        }
    }

    final void formatDuration(long startTime, long duration)
    {
        // Converts the duration from seconds to milliseconds. For example, 3725 s becomes 3725000
        // ms, which gives 1 hour, 2 minutes and 5 seconds below.
        long elapsedSeconds = duration * 1000;
        StringBuilder durationText;
        long elapsedHours = elapsedSeconds / (1000 * 60 * 60);
        long elapsedMinutes = (elapsedSeconds - (elapsedHours * 1000 * 60 * 60)) / (60 * 1000);
        long elapsedRemainingSeconds = (elapsedSeconds - (elapsedMinutes * 1000 * 60) - (elapsedHours * 60 * 60 * 1000)) / 1000;
        durationText = new StringBuilder();
        if (elapsedHours > 0){
            durationText.append(elapsedHours).append(" ").append(getString(R.string.call_summary_hour)).append(" ");
        }

        if (elapsedMinutes > 0){
            durationText.append(elapsedMinutes).append(" ").append(getString(R.string.call_summary_min)).append(" ");
        }

        // Seconds are added for any nonzero duration, so 60 s yields 1 min 0 sec. A duration of 0
        // adds neither the seconds nor the comma below.
        if (duration != 0){
            durationText.append(elapsedRemainingSeconds).append(" ").append(getString(R.string.call_summary_sec));
        }

        String dateText = timeFormat.format(new Date(startTime));
        // Produces the start time, followed by a comma and the duration when the duration is
        // nonzero, e.g. 3:07PM, 1 hour 2 min 5 sec in the resources' wording.
        binding.callerNameText.setText(dateText + (duration != 0 ? ", " : "") + durationText.toString());
    }

    private void showAddContactMenu(View v)
    {
        // Anchors the menu to the tapped view, aligned to its start edge; clicks come back to
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu(getContext(), v, Gravity.START);
        popup.getMenuInflater().inflate(R.menu.add_contact_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Both choices pass the formatted E.164 address to the contacts screen and then close the
        // summary. Every item is reported as handled.
        switch(item.getItemId())
        {
            case R.id.menu_item_add_new_contact:
                AppConfig.ContactIntents.addNewContact(false, AppConfig.DurationFormatter.format(contact.getAddressE164()), contact.getDisplayNameOrAddress(), getActivity());
                finishCallSummary();
                break;
            case R.id.menu_item_add_to_existing:
                AppConfig.ContactIntents.addToExisting(AppConfig.DurationFormatter.format(contact.getAddressE164()), getActivity());
                finishCallSummary();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Taps made before the contact loads are dropped.
        if (contact == null){
            return;
        }
        switch (v.getId()){
            case R.id.redial_btn:
                AppConfig.PurchaseLoggerLocator.dial(getActivity(), contact.getAddressE164(), null, null, false);
                finishCallSummary();
                break;
            case R.id.send_text_btn:
                sendText();
                finishCallSummary();
                break;
            case R.id.add_or_favorite_contact:
                //if contact exists, favorite status changes
                if(contact.getNativeContactId() > 0){
                    // Toggles favorite for a contact with a native id. The icon is not changed
                    // here; it is redrawn when event 3017 arrives and refreshes the contact.
                    boolean isFavorite = !contact.isFavorite();
                    AppConfig.ContentValuesHelper.setFavorite(contact.getAddressE164(), contact.getDisplayNameOrAddress(), isFavorite);
                } else { //if the contact does not exists, add to contact menu shows up
                    // An unsaved contact can be added only with a valid number. Otherwise a dialog
                    // is shown and no menu opens.
                    if(!AppConfig.PhoneValidator.isValid(contact.getAddressE164())){
                        DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.add_possible_only_with_valid_numbers), null), "call_invalid_numbers");
                        return;
                    }
                    showAddContactMenu(v);
                }
                break;
        }
    }

    private void finishCallSummary()
    {
        // Stored call summary preferences are cleared before the screen is closed through
        // runSafely.
        Preferences.CallSummary.clear();
        runSafely(new CloseCallSummaryRunnable(this));
    }

      /**
     * Opens a text conversation with the number of the call
     */
    private void sendText()
    {
        String threadId = contact.getAddressE164();
        // Emergency numbers and 311 are refused with a dialog before any other check, including
        // the empty-address check.
        if (AppConfig.PhoneValidator.isEmergency(threadId) || "311".equals(threadId))
        {
            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.emergency_error, threadId), null), null);
            return;
        }

        if (TextUtils.isEmpty(threadId))
        {
            return;
        }

        //if restricted
        if (AppConfig.PhoneNumberFormatter.isRestricted(threadId))
        {
            // A restricted address shows its notice and is never saved as the last address.
            runSafely(new RestrictedNumberRunnable(this));
            return;
        }

        // Saved before parsing, so it is stored even when the formatted number turns out empty.
        Preferences.Conversations.setLastAddress(threadId);

        final String phoneNumber = AppConfig.PhoneNumberFormatter.parse(getContext(), threadId);
        final String number = AppConfig.PhoneNumberFormatter.format(phoneNumber);
        // A conversation task starts only when parsing and formatting yield a number. onClick
        // still finishes the summary in every case.
        if (!TextUtils.isEmpty(number))
        {
            AppConfig.ContentValuesHelper.executeTask(new SummaryConversationTask(this, number), new Boolean[]{true});
        }
    }

    void openConversation(ContactAddressInfo contactInfo)
    {
        // The event is sent even when contactInfo is null and no conversation opens.
        AnalyticsEvent.create("Opens Conversation")
                .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                .withParam("Opens Conversation", "dialpad").send();

        Checks.checkArgument(BuildFlags.DEBUG && contactInfo != null, "contact address is null for starting conversation");
        if (contactInfo != null)
        {
            startActivity(AppConfig.PurchaseLoggerLocator.createConversationIntent(
                    getActivity(), false, contactInfo.getAddressE164(), contactInfo.getAddressType(), contactInfo.getDisplayNameOrAddress(),
                    contactInfo.getPictureUrl(), contactInfo.getNativeContactId(), -1, null, null, false));

            // Closes only after a conversation activity was started.
            finishCallSummary();
        }
    }

    /**
     * Open the conversation with the current contact
     */
    public void openCurrentConversation()
    {
        // Unlike openConversation, this leaves the summary open and passes a null options bundle.
        startActivity(AppConfig.PurchaseLoggerLocator.createConversationIntent(
                getActivity(), false, contact.getAddressE164(), contact.getAddressType(), contact.getDisplayNameOrAddress(),
                contact.getPictureUrl(), contact.getNativeContactId(), -1, null, null, false), null);
    }
}
