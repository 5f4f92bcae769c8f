/*
 * Shows one voicemail's transcript, header and duration, all taken from the fragment's arguments.
 * It also acts on links or addresses inside the transcript through a context menu. onViewCreated
 * subscribes to event 4013 and starts a contact lookup task. A 4013 message carries a Pair of a
 * View and an address; the address is stored in phoneNumber before the menu opens on that View.
 * Menu actions then copy, forward, email, open, call or message that address, and calling or
 * texting first checks for the user's own number.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.SearchContacts;

public class VoicemailTranscriptionFragment extends BaseFragment implements RequestCallback {
    private static final byte[] in = new byte[]{(byte) 106, (byte) -79, (byte) 79, (byte) 45, (byte) -17, (byte) 17, (byte) -6};
    // Counters updated by the obfuscated control flow
    private static int flowSeed = 66;
    private static int flowCounter = 0;
    private static int flowState = 1;
    private VoicemailTranscriptionBinding binding;
    /**
     * Set from each 4013 message; the call and message actions overwrite it with the normalised
     * E.164 form, so later actions see the converted value.
     */
    private String phoneNumber;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // binding must exist before setupViews, which writes into its views.
        this.binding = (VoicemailTranscriptionBinding) BrandColumns.inflate(layoutInflater, R.layout.voicemail_transcript_fragment_layout, viewGroup, false);
        setupViews();
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The fragment registers as listener for code 4013, the only message code
        // onRequestCompleted acts on.
        EventBus.getInstance().register(4013, this);
        AppConfig.ContentValuesHelper.executeTask(new VoicemailContactLookupTask(this), new Void[0]);
    }

    /**
     * Replaces the header that setupViews drew from the raw address with the contact's display
     * name or address. A value that passes the phone-number check is formatted first. The
     * timestamp appears twice, once as relative time and once as twelve-hour time.
     */
    final void showHeader(ContactAddressInfo contactAddressInfo) {
        String displayNameOrAddress = contactAddressInfo.getDisplayNameOrAddress();
        if (AppConfig.PhoneValidator.isPhoneNumber(displayNameOrAddress)) {
            displayNameOrAddress = AppConfig.PhoneFormatter.formatPhoneNumber(displayNameOrAddress);
        }
        this.binding.headerText.setText(String.format(getString(R.string.display_name_and_time_stamp_voicemail), new Object[]{displayNameOrAddress, TimeFormatter.formatRelativeWithResources(getContext(), getTimestamp()), TimeFormatter.formatTwelveHourTime(getTimestamp())}));
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        super.onRequestCompleted(request, message);
        switch (message.what) {
            case 4013:
                // Only a Pair is accepted: its second element becomes the address, and its first,
                // the View, is used by ShowContextMenuRunnable.
                if (message.obj != null && (message.obj instanceof Pair)) {
                    this.phoneNumber = (String) ((Pair) message.obj).second;
                    runSafely(new ShowContextMenuRunnable(this, message));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // With no stored address the menu gets only what the superclass adds.
        if (!TextUtils.isEmpty(this.phoneNumber)) {
            AppConfig.ContactNameBinder.populateContextMenu(getActivity(), contextMenu, this.phoneNumber);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int intValue;
        switch (menuItem.getItemId()) {
            case R.id.menu_item_media_object_copy: {
                // Copies the whole transcript, not just the tapped item, then shows a short toast.
                AppConfig.ContactNameBinder.copyToClipboard(getActivity(), this.binding.transcriptionText.getText().toString());
                Toast.makeText(getActivity(), getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                intValue = flowCounter + 63;
                flowState = intValue % 128;
                break;
            }
            case R.id.menu_item_message_forward_text: {
                Intent intent = new Intent(getActivity(), SearchContacts.class);
                // The transcript goes in an extra whose key comes from decodeString; mode 0 is
                // also passed to SearchContacts.
                intent.putExtra(decodeString((byte) 0, 0, (byte) -1).intern(), this.binding.transcriptionText.getText().toString());
                intent.putExtra("mode", 0);
                startActivity(intent);
                break;
            }
            case R.id.menu_item_send_email: {
                // The email intent has one recipient, taken from the stored address by
                // extractEmailAddress.
                startActivity(AppConfig.PurchaseLoggerLocator.createEmailIntent(new String[]{AppConfig.EmailAddressHelper.extractEmailAddress(this.phoneNumber)}, null, null));
                intValue = flowState + 19;
                flowCounter = intValue % 128;
                break;
            }
            case R.id.menu_item_open_link:
            // Both items parse the stored value as a URI and open it with ACTION_VIEW. The browser
            // application id extra carries this package name, so a browser that honours it can
            // reuse the window it opened for this app.
            case R.id.menu_item_open_address: {
                Uri uri = Uri.parse(this.phoneNumber);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.putExtra("com.android.browser.application_id", getContext().getPackageName());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    AppLogger.getInstance().log(java.util.logging.Level.WARNING, "VocemailTranscriptionFragment Actvity was not found for intent, " + intent.toString());
                }
                break;
            }
            case R.id.menu_item_call_number: {
                // Calling one's own number shows a dialog and starts no call.
                if (AppConfig.PhoneNumberFormatter.isSelfNumber(this.phoneNumber)) {
                    runSafely(new VoicemailCannotCallSelfRunnable(this));
                    intValue = flowState + 11;
                    flowCounter = intValue % 128;
                    break;
                }
                // The address is normalised, then converted to E.164 with the context; the result
                // is stored back.
                this.phoneNumber = AppConfig.PhoneNumberFormatter.normalize(this.phoneNumber);
                this.phoneNumber = AppConfig.PhoneNumberFormatter.toE164(getContext(), this.phoneNumber);
                String normalizeForLookup = AppConfig.PhoneNumberFormatter.normalizeForLookup(this.phoneNumber);
                // The lookup string is used both as the address for the lookup and as the number
                // VoicemailCallTask dials once its background step ends.
                AppConfig.ContentValuesHelper.executeTask(new VoicemailCallTask(this, normalizeForLookup, normalizeForLookup), new Boolean[0]);
                break;
            }
            case R.id.menu_item_send_message: {
                if (AppConfig.PhoneNumberFormatter.isSelfNumber(this.phoneNumber)) {
                    runSafely(new VoicemailCannotTextSelfRunnable(this));
                    break;
                }
                this.phoneNumber = AppConfig.PhoneNumberFormatter.normalize(this.phoneNumber);
                this.phoneNumber = AppConfig.PhoneNumberFormatter.toE164(getContext(), this.phoneNumber);
                // Emergency numbers and 311 get an error dialog instead of a message
                if (!AppConfig.PhoneValidator.isEmergencyNumber(this.phoneNumber)) {
                    intValue = flowCounter + 55;
                    flowState = intValue % 128;
                    // Only a number that passes the emergency check and is not exactly "311"
                    // reaches sendMessage; every other number falls through to the emergency_error
                    // dialog.
                    if (!"311".equals(this.phoneNumber)) {
                        AppConfig.PurchaseLoggerLocator.sendMessage(getContext(), this.phoneNumber);
                        break;
                    }
                    if (intValue % 2 != 0) {
                        int next = flowCounter + 35;
                        flowState = next % 128;
                    }
                }
                // The dialog text includes the converted number.
                DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.emergency_error, this.phoneNumber), null), null);
                break;
            }
            default:
                break;
        }
        // The superclass is consulted for every item, including the ones handled above, and its
        // result is returned.
        return super.onContextItemSelected(menuItem);
    }

    private void setupViews() {
        // The transcript HTML becomes spans, and one LinkTapMovementMethod instance serves as both
        // movement method and long-click listener, so links in the text respond to taps and long
        // presses.
        SpannableString transcription = HtmlSpanUtils.fromHtml(getTranscriptionText());
        this.binding.transcriptionText.setText(transcription);
        this.binding.transcriptionText.setMovementMethod(LinkTapMovementMethod.getInstance2());
        this.binding.transcriptionText.setOnLongClickListener(LinkTapMovementMethod.getInstance2());
        // The first header uses the raw "address" argument until showHeader replaces it.
        this.binding.headerText.setText(String.format(getString(R.string.display_name_and_time_stamp_voicemail), new Object[]{getAddress(), TimeFormatter.formatRelativeWithResources(getContext(), getTimestamp()), TimeFormatter.formatTwelveHourTime(getTimestamp())}));
        this.binding.durationText.setText(AppConfig.PhoneFormatter.formatDuration(getContext(), getDuration(), R.string.duration_format_minutes));
        // Registering the transcript view lets a long press or showContextMenu build this
        // fragment's context menu.
        registerForContextMenu(this.binding.transcriptionText);
    }

    private long getTimestamp() {
        // No arguments gives 0; a bundle without the key also gives 0 for a long.
        if (getArguments() != null) {
            return getArguments().getLong("timestamp");
        }
        return 0;
    }

    private long getDuration() {
        if (getArguments() != null) {
            return getArguments().getLong("duration");
        }
        return 0;
    }

    final String getAddress() {
        if (getArguments() != null) {
            // Bundle.getString returns null for a missing key, so "" is returned only when there
            // are no arguments at all.
            return getArguments().getString("address");
        }
        return "";
    }

    private String getTranscriptionText() {
        if (getArguments() != null) {
            return getArguments().getString("transcription_text");
        }
        return "";
    }

    // Decodes a string from the in table: each byte is the previous one plus the next table entry plus 2
    private static String decodeString(byte lengthSeed, int startSeed, byte offsetSeed) {
        // The output length depends only on lengthSeed, the first byte only on startSeed, and the
        // table is read from position offsetSeed + 5 onward.
        int index = offsetSeed + 4;
        int length = 4 - lengthSeed * 3;
        byte[] data = in;
        int position = -1;
        int value = startSeed * 2 + 116;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int step;
        if (data == null) {
            step = flowCounter + 107;
            flowState = step % 128;
            value = index + value + 2;
            step = flowCounter + 121;
            flowState = step % 128;
        }
        while (true) {
            index++;
            position++;
            decoded[position] = (byte) value;
            if (position == last) {
                break;
            }
            int delta = data[index];
            step = flowState + 89;
            flowCounter = step % 128;
            value = value + delta + 2;
            step = flowCounter + 121;
            flowState = step % 128;
        }
        // This String constructor sets each char's high byte to 0, so every byte becomes one char
        // in the range 0 to 255.
        return new String(decoded, 0);
    }
}
