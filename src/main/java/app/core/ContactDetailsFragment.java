/*
 * Shows one contact's details. Identifiers come from the fragment arguments, and a cursor loader
 * with id 0 fetches the contact. The inner callbacks turn each cursor row into a phone or e-mail
 * row view and build a header from the name, subtitle, job title and picture. The header update
 * and the close-on-failure path are posted through runSafely as separate runnables. The fragment
 * registers with EventBus for six message ids. When a completed request carries one of them, the
 * loader is restarted and the cached name is cleared. Row views report clicks back here to start
 * messaging, calling or e-mail.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.EmailDetailsView;
import com.galvidex.textfree.call.ui.PhoneNumberDetailsView;
import com.galvidex.textfree.call.ui.TFProfilePictureView;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsFragment extends BaseFragment implements PhoneNumberDetailsView.PhoneNumberDetailsListener,
        EmailDetailsView.EmailDetailsCallbacks {

    /**
     * This is the inner container that receives one child view per phone or e-mail row. It is
     * emptied before each non-empty load rebuilds it.
     */
    private ViewGroup rootView;
    /**
     * Holds the distinct column-3 values (numbers or e-mail addresses) from the last load, in
     * cursor order. It is exposed through getNumbers().
     */
    private List<String> numbers;

    /**
     * The name is cached across rows and across loads unless it is empty or a valid number.
     * startLoader(true) resets it to null so the next load derives it again.
     */
    private String contactName;
    /**
     * Filled from column 15, or column 20 as a fallback. It is not reset between loads, so an
     * earlier value survives if a later load has neither column.
     */
    private String displayName;
    /**
     * Overwritten for every row, so after a load it holds the last row's column 3. The context
     * menu and isCurrentUserContact use it.
     */
    private String primaryNumber;
    private String workEmail;
    private String jobTitle;
    /**
     * Holds the last row's column 19. It is handed to the header as the contact type, where only
     * the value 2 shows the type label.
     */
    private int displayOrder;

    /**
     * Starts from the arguments and is overwritten with column 1 of each loaded row. Later
     * restarts then pass the value from the cursor.
     */
    private long nativeContactId;
    private long contactId;
    /**
     * A phone row is highlighted when its formatted number equals this number formatted, and only
     * if the cursor has more than one row.
     */
    private String numberToHighlight;
    /**
     * These two keys are optional. A non-empty value in either also keeps the separator visible on
     * the last phone row.
     */
    private String companyServerId;
    private String salesforceId;

    /**
     * These views are package-private so that ContactHeaderUpdateRunnable can set them directly on
     * the fragment.
     */
    TFProfilePictureView profilePictureView;
    TextView profileNameView;
    TextView companyNameView;
    TextView jobTitleView;
    /**
     * ContactHeaderUpdateRunnable shows this view only when the contact type is 2. bindViews gives
     * it the Roboto-Regular font.
     */
    TextView contactTypeView;

    private ContactDetailsLoaderCallbacks loaderCallbacks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_details, container, false);
        // Rows are added to this inner container, not to the inflated root that is returned.
        rootView = (ViewGroup) view.findViewById(R.id.root_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound before the loader starts, because load results write into them.
        bindViews(view);

        loaderCallbacks = new ContactDetailsLoaderCallbacks(getActivity());

        registerMessageHandlers();

        // The list is created here, and logLoadFinished also recreates it if it is still null.
        numbers = new ArrayList<>();

        // Without arguments, the numeric ids stay 0 and the string ids become empty. With
        // arguments, an absent string key reads as null, which the TextUtils checks treat the same
        // as empty.
        contactId = getArguments() != null ? getArguments().getLong("contact_id") : 0;
        nativeContactId = getArguments() != null ? getArguments().getLong("native_contact_id") : 0;
        numberToHighlight = getArguments() != null ? getArguments().getString("number_to_highlight") : "";
        companyServerId = getArguments() != null ? getArguments().getString("company_server_id") : "";
        salesforceId = getArguments() != null ? getArguments().getString("salesforce_id") : "";

        // At least one of the four identifiers must be set for the lookup to have a key. The
        // condition is joined with the DEBUG flag, and the message appends all four values.
        Preconditions2.check(BuildFlags.DEBUG && (contactId > 0 || nativeContactId > 0 || (!TextUtils.isEmpty(companyServerId)) || (!TextUtils.isEmpty(salesforceId))),
                "ContactId or NativeContactId or CompanyServerId must be set" + contactId + " " + nativeContactId + " " + companyServerId + " " + salesforceId);

        // false selects initLoader, which reuses an existing loader with id 0 if one survives, for
        // example after a configuration change.
        startLoader(false);
    }

    /**
     * The six ids match the cases in ContactMessageRefreshRunnable, which restarts the loader. An
     * id registered here but missing there is received without reloading.
     */
    private void registerMessageHandlers() {
        EventBus.getInstance().register(3010, this);
        EventBus.getInstance().register(3011, this);
        EventBus.getInstance().register(3012, this);
        EventBus.getInstance().register(3017, this);
        EventBus.getInstance().register(3018, this);
        EventBus.getInstance().register(3028, this);
    }

    private void bindViews(View view) {
        profilePictureView = (TFProfilePictureView) view.findViewById(R.id.profile_picture_view);
        profilePictureView.setPictureType(TFProfilePictureView.ProfilePictureType.CONTACT_DETAILS);
        profileNameView = (TextView) view.findViewById(R.id.profile_name);
        companyNameView = (TextView) view.findViewById(R.id.company_name);
        jobTitleView = (TextView) view.findViewById(R.id.job_title);
        contactTypeView = (TextView) view.findViewById(R.id.contact_type);

        FontUtils.applyFont(getContext(), contactTypeView, "fonts/Roboto-Regular.ttf");
    }

    /**
     * Passes the fragment's current identifiers to the loader. initial_query is the inverse of
     * restart, so a failed first load shows a toast, while a failed reload only closes the screen.
     */
    final void startLoader(boolean restart) {
        Bundle arguments = new Bundle();
        arguments.putLong("native_contact_id", nativeContactId);
        arguments.putLong("contact_id", contactId);
        arguments.putString("company_server_id", companyServerId);
        arguments.putString("salesforce_id", salesforceId);
        arguments.putBoolean("initial_query", !restart);

        if (restart) {
            // Cleared so the reload derives the name from the new cursor instead of keeping the
            // old one. restartLoader discards the previous loader and its data.
            contactName = null;
            getLoaderManager().restartLoader(0, arguments, loaderCallbacks);
        } else {
            getLoaderManager().initLoader(0, arguments, loaderCallbacks);
        }
    }

    /**
     * Connects loader results to the fragment. It creates a ContactLookupLoader for id 0 and turns
     * the returned cursor into row views and a header.
     */
    class ContactDetailsLoaderCallbacks extends TimedLoaderCallbacks {
        /**
         * Copied from the loader arguments in onCreateLoader. ContactLoadFailureRunnable reads it
         * to decide whether to show the toast.
         */
        boolean initialQuery;

        /**
         * Exposes the outer fragment to ContactLoadFailureRunnable.
         */
        final ContactDetailsFragment fragment = ContactDetailsFragment.this;

        public ContactDetailsLoaderCallbacks(Activity activity) {
            super(activity);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            super.onCreateLoader(id, args);

            // Only id 0 is supported. Any other id logs a warning and gets a null loader.
            if (0 == id) {
                long contactId = args.getLong("contact_id");
                long nativeContactId = args.getLong("native_contact_id");
                String companyServerId = args.getString("company_server_id");
                String salesforceId = args.getString("salesforce_id");
                // Stored on the callbacks rather than the fragment, so it is still available when
                // a load later fails.
                initialQuery = args.getBoolean("initial_query");

                Preconditions2.check(BuildFlags.DEBUG && (contactId > 0 || nativeContactId > 0 || (!TextUtils.isEmpty(companyServerId)) || (!TextUtils.isEmpty(salesforceId))),
                        "contactId or nativeContactId or companyServerId is invalid: " + contactId + " " + nativeContactId + " " + companyServerId + " " + salesforceId);

                // Uses the values from args rather than the fragment fields, so the loader queries
                // exactly what startLoader captured.
                ContactLookupLoader loader = new ContactLookupLoader(ContactDetailsFragment.this.getActivity(), contactId, nativeContactId, companyServerId, salesforceId);
                return loader;
            }

            Assertions.warn(BuildFlags.DEBUG, "onCreateLoader() no loader was initiated with id: " + id);
            return null;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void logLoadFinished(Loader loader, Cursor data) {
            super.logLoadFinished(loader, data);

            if (0 == loader.getId()) {
                // A null or empty cursor counts as a failure and closes the screen through
                // ContactLoadFailureRunnable.
                boolean empty = (data == null || data.getCount() <= 0);

                if (!empty) {
                    // Old rows are removed so that a reload does not duplicate them.
                    rootView.removeAllViews();
                    String nativeId = null;
                    String pictureUri = null;

                    if (numbers == null) {
                        numbers = new ArrayList<>();
                    }

                    numbers.clear();
                    // Rewinds to before the first row, because a delivered cursor may already have
                    // been moved.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        String type = data.getString(5);
                        String label = data.getString(6);
                        byte pingerState = (byte) data.getInt(8);
                        primaryNumber = data.getString(3);

                        // A row's name is taken only while no name is cached or the cached one is
                        // a valid number. For example, a first row with an empty name and a valid
                        // number X sets contactName to X, and a next row named Ann then replaces
                        // it with Ann.
                        if(TextUtils.isEmpty(contactName) || !TextUtils.isEmpty(contactName) && AppConfig.NumberValidator.isValid(contactName)) {
                            String name = data.getString(2);

                            if (!TextUtils.isEmpty(name)) {
                                // A name that is itself a valid number is shown in formatted form;
                                // any other name is kept as it is.
                                contactName = AppConfig.NumberValidator.isValid(name) ? AppConfig.NumberDisplayFormatter.formatNumber(name) : name;
                            } else {
                                contactName = primaryNumber;
                            }
                        }

                        nativeId = data.getString(10);
                        pictureUri = data.getString(7);
                        // Overwrites the fragment's field, so a contact opened by contact_id alone
                        // learns its native id for getNativeContactId() and for later restarts.
                        nativeContactId = data.getLong(1);

                        // The last row with a non-empty column 15 wins, and column 20 is used only
                        // when column 15 is empty. Rows with neither leave the earlier value.
                        if (!TextUtils.isEmpty(data.getString(15))) {
                            displayName = data.getString(15);
                        } else if (!TextUtils.isEmpty(data.getString(20))) {
                            displayName = data.getString(20);
                        }

                        if (!TextUtils.isEmpty(data.getString(17))) {
                            jobTitle = data.getString(17);
                        }

                        // Deduplicates the list only; a number that appears in several rows still
                        // gets a row view for each occurrence.
                        if (!numbers.contains(primaryNumber)) {
                            numbers.add(primaryNumber);
                        }

                        displayOrder = data.getInt(19);

                        // Column 4 selects the row kind. Other values add no row, but they still
                        // update the name, ids and header fields above.
                        switch (data.getInt(4)) {
                            case 1: // phone number row
                                boolean isFavorite = data.getInt(9) == 1;

                                // A single-row cursor is never highlighted. Both sides are
                                // formatted, so different spellings of the same number compare
                                // equal.
                                boolean highlight = !TextUtils.isEmpty(numberToHighlight)
                                        && AppConfig.NumberDisplayFormatter.formatNumber(numberToHighlight).equals(AppConfig.NumberDisplayFormatter.formatNumber(primaryNumber))
                                        && data.getCount() > 1;

                                // Column 5 must hold a numeric string, because Integer.valueOf
                                // throws NumberFormatException on null or text.
                                String cleanedNumber = AppConfig.PhoneNumberFormatter.formatContactNumber(Integer.valueOf(type),
                                        label,
                                        false,
                                        ContactAddressInfo.onPinger(pingerState));

                                // The separator is shown unless this is the last row.
                                // hasCompanyServerId() or hasSalesforceId() keeps it on the last
                                // row too.
                                addPhoneNumberRow(cleanedNumber,
                                        AppConfig.NumberDisplayFormatter.formatNumber(primaryNumber),
                                        contactName,
                                        data.getLong(0),
                                        isFavorite,
                                        !data.isLast() || hasCompanyServerId() || hasSalesforceId(),
                                        highlight);
                                break;
                            case 2: // e-mail row
                                String emailType = AppConfig.ContentValuesHelper.getEmailAddress(Integer.valueOf(type), label, false);
                                // For e-mail rows, column 3 holds the address, so the address also
                                // ends up in primaryNumber and in numbers.
                                addEmailRow(emailType, primaryNumber, !data.isLast());
                                break;
                        }

                        // A non-empty column 16 adds an extra work e-mail row after this row's own
                        // row, whatever the row kind. A work address repeated on several rows
                        // therefore adds one row per occurrence.
                        if (!TextUtils.isEmpty(data.getString(16))) {
                            workEmail = data.getString(16);
                            addEmailRow(getString(R.string.emailTypeWork), workEmail, !data.isLast());
                        }
                    }

                    String profileName = contactName;
                    // When no display name was found, the subtitle falls back to column 10 of the
                    // last row.
                    String profileSubtitle = TextUtils.isEmpty(displayName) ? nativeId : displayName;
                    String profileImage = pictureUri;
                    String profileJobTitle = jobTitle;
                    // displayOrder fills the header's contact-type slot.
                    int profileTypeResId = displayOrder;

                    bindContactHeader(profileName, profileSubtitle, profileImage, profileJobTitle, profileTypeResId);
                } else {
                    runSafely(new ContactLoadFailureRunnable(this));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            super.onLoaderReset(loader);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // This is the generic loader entry point; it casts the data to Cursor and delegates,
            // and all handling lives in logLoadFinished.
            logLoadFinished(loader, (Cursor) data);
        }

    }

    /**
     * Builds one phone row wired to this fragment's click and favorite callbacks and appends it to
     * rootView, so rows appear in cursor order.
     */
    private void addPhoneNumberRow(String label, String number, String name, long rawContactId,
                                   boolean isFavorite, boolean showSeparator, boolean shouldBeHighlighted) {
        PhoneNumberDetailsView phoneNumberDetailsView = new PhoneNumberDetailsView(getActivity());
        phoneNumberDetailsView.bind(getActivity(), number, name, label, rawContactId, isFavorite, shouldBeHighlighted);
        phoneNumberDetailsView.setCallbacks(this);
        phoneNumberDetailsView.setSeparatorVisibility(showSeparator);
        rootView.addView(phoneNumberDetailsView);
    }

    private void addEmailRow(String type, String email, boolean showSeparator) {
        EmailDetailsView emailDetailsView = new EmailDetailsView(getActivity());
        emailDetailsView.setDetails(type, email);
        emailDetailsView.setEmailDetailsCallbacks(this);
        emailDetailsView.setSeparatorVisibility(showSeparator);
        rootView.addView(emailDetailsView);
    }

    /**
     * pictureUri is carried into the runnable's number field, which is handed to the picture
     * view's setContact. companyName becomes the subtitle.
     */
    private void bindContactHeader(String contactName, String companyName, String pictureUri, String jobTitle, int contactIsOnPinger) {
        final String number = pictureUri, name = contactName, subtitle = companyName;
        final int onPinger = contactIsOnPinger;

        runSafely(new ContactHeaderUpdateRunnable(this, name, subtitle, jobTitle, onPinger, number));
    }

    @Override
    public void onRequestCompleted(Request req, Message resultMsg) {
        super.onRequestCompleted(req, resultMsg);

        // Message.obtain makes a copy, so the message stays usable after the caller recycles the
        // original, since the refresh runs later.
        final Message requestMessage = Message.obtain(resultMsg);
        runSafely(new ContactMessageRefreshRunnable(this, requestMessage));
    }

    public long getNativeContactId() {
        return nativeContactId;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    @Override
    public void onFavoriteToggled(long rawContactId, boolean newFavoriteValue) {
        // The favorite flag is written by raw contact id, together with the cached contact name.
        AppConfig.ContentValuesHelper.updateFavorite(rawContactId, contactName, newFavoriteValue);
    }

    @Override
    public void onMessageClicked(String number) {
        // There are three outcomes. A conversation opens when the number is not the user's own,
        // not blocked and valid. The user's own number gets a cannot-text-yourself dialog. Every
        // other number, whether blocked or invalid, gets the valid-numbers-only dialog.
        if (!AppConfig.PhoneNumberFormatter.isOwnNumber(number) && !AppConfig.NumberValidator.isBlocked(number)
                && AppConfig.NumberValidator.isValid(number)) {
            AppConfig.PurchaseLoggerLocator.openConversation(getActivity(), number);
        } else if (AppConfig.PhoneNumberFormatter.isOwnNumber(number)) {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    DialogHelper.newMessageDialog(getString(R.string.cannot_text_yourself,
                            getString(R.string.app_name)), null), null);
        } else {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    DialogHelper.newMessageDialog(getActivity()
                            .getString(R.string.texting_possible_only_friends_with_valid_numbers), null), null);
        }
    }

    @Override
    public void onCallClicked(String number, String accessNumber) {
        // The number is normalized to E.164 before the display-name lookup. The formatted name is
        // then handed to SafeExecutorTask along with the access number.
        String cleanedNumber = AppConfig.PhoneNumberFormatter.toE164(number);
        String contactName = AppConfig.PhoneNumberFormatter.formatDisplay(AppConfig.PhoneNumberFormatter.resolveDisplayName(getContext(), cleanedNumber));
        AppConfig.ContentValuesHelper.execute(new SafeExecutorTask(this, contactName, contactName, accessNumber), new Boolean[0]);
    }

    @Override
    public void onEmailClicked(String email) {
        // The send intent is wrapped in a chooser so that the user picks the mail app.
        startActivity(Intent.createChooser(AppConfig.PurchaseLoggerLocator.createEmailIntent(new String[]{email}), getString(R.string.title_send_email)));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        switch (view.getId()) {
            // Only rootView gets the add-contact menu; every other view falls back to the default
            // handling.
            case R.id.root_view:
                getActivity().getMenuInflater().inflate(R.menu.add_contact_menu, menu);
                break;
            default:
                super.onCreateContextMenu(menu, view, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_add_new_contact:
                // Both actions use primaryNumber, formatted, which is the number from the last
                // loaded row.
                AppConfig.ContactIntents.addNewContact(AppConfig.NumberDisplayFormatter.formatNumber(primaryNumber), contactName, getActivity());
                break;
            case R.id.menu_item_add_to_existing:
                AppConfig.ContactIntents.addToExistingContact(AppConfig.NumberDisplayFormatter.formatNumber(primaryNumber), getActivity());
                break;
        }

        // super is called for every item, including the two handled here.
        return super.onContextItemSelected(item);
    }

    public void openContextMenu() {
        // The view is registered only for the moment of showing the menu, so a long press on
        // rootView does not open the menu on its own.
        registerForContextMenu(rootView);
        rootView.showContextMenu();
        unregisterForContextMenu(rootView);
    }

    /**
     * Check whether the contact we're displaying corresponds to the current user.
     *
     * @return true if it is us, false if not.
     */
    public boolean isCurrentUserContact() {
        // Compares the raw primaryNumber with the normalized profile number, so it matches only
        // when the stored value is already in normalized form.
        return !TextUtils.isEmpty(primaryNumber) && primaryNumber.equals(AppConfig.PhoneNumberFormatter.normalizeNumber(TFService.getTFInstance().getProfile().getPhoneNumber()));
    }

    public boolean hasCompanyServerId() {
        return !TextUtils.isEmpty(companyServerId);
    }

    public boolean hasSalesforceId() {
        return !TextUtils.isEmpty(salesforceId);
    }
}
