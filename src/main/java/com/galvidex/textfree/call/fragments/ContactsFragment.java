/*
 * A contact-list screen built on BaseContactListFragment. It is used either for browsing or, when
 * the pick_mode argument is set, for choosing a contact to return to the calling activity. Each
 * edit of the search field reformats valid phone numbers, toggles swipe gestures and the clear
 * icon, and reloads the list through a loader chosen by mode. Whether the keyboard was open when
 * the page was hidden is remembered and kept across recreation, and the keyboard is reopened when
 * the page is shown again. Row message and call actions check or resolve the number before
 * starting a conversation.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.keyboard.ObservableView;
import com.galvidex.textfree.call.util.FastScroller;

import java.util.List;

import app.core.ActionButtonsViewHolder;
import app.core.AddressCursorLoader;
import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.BaseContactListFragment;
import app.core.ComponentAnnotation;
import app.core.ContactAddressInfo;
import app.core.GroupItem;
import app.core.ContactsScrollerVisibilityListener;
import android.support.v4.content.Loader;
import app.core.DialogHelper;
import app.core.FavoriteContactsAnalyticsTask;
import app.core.FontUtils;
import app.core.KeyboardStateTracker;
import app.core.MultiIdCursorLoader;
import app.core.SelectContactResultTask;
import app.core.SendContactToConversationTask;
import app.core.StartConversationTask;
import app.core.UniqueIdHolder;

/**
 * Fragment that shows contact list.
 */

@ComponentAnnotation
public class ContactsFragment extends BaseContactListFragment
        implements TextWatcher, ActionButtonsViewHolder.ActionListener {

    /**
     * Bundle key under which showKeyboard survives recreation.
     */
    private static final String KEY_KB_VISIBLE = "keyboard_visible";
    /**
     * Argument key read in onCreateView; when it is absent the screen is in browse mode.
     */
    public static final String KEY_PICK_MODE = "pick_mode";

    protected boolean isInPickMode;
    private KeyboardStateTracker keyboardManager;
    /**
     * Set when the page becomes hidden and acted on when it becomes visible again.
     */
    private boolean showKeyboard;

    public FastScroller scroller;
    private ImageView clearSearchField;
    protected SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // getArguments() must be non-null here, since the fragment is expected to be created with
        // arguments.
        isInPickMode = args.getBoolean(KEY_PICK_MODE, false);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.contacts_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs a view with id observable_view in the activity layout.
        keyboardManager = new KeyboardStateTracker(getActivity(),
                (ObservableView)getActivity().findViewById(R.id.observable_view));
        if (savedInstanceState != null) {
            showKeyboard = savedInstanceState.getBoolean(KEY_KB_VISIBLE, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_KB_VISIBLE, showKeyboard);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The etSearch check skips the focus step when the visibility hint arrives before the
            // view exists.
            if (showKeyboard && etSearch != null) {
                etSearch.requestFocus();
                AppConfig.ViewHelpers.showSoftKeyboard(getActivity(), etSearch);
            }
        } else if (keyboardManager != null) {
            // keyboardManager is null until onActivityCreated, so an earlier hide leaves the flag
            // unchanged.
            showKeyboard = keyboardManager.isKeyboardOpen();
        }
    }

    @Override
    public void onUnmatchedContactClicked() {
        if (isInPickMode) {
            String contact = getSearchCriteria();
            // In pick mode, typed text that matched no contact is normalised and returned through
            // SelectContactResultTask.
            contact = AppConfig.PhoneNumberFormatter.normalize(contact);
            new SelectContactResultTask(this, contact).execute(new Boolean[] {Boolean.TRUE});
        } else {
            super.onUnmatchedContactClicked();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        FontUtils.applyFont(getContext(), etSearch, "fonts/Roboto-Regular.ttf");
        rvContacts.addOnLayoutChangeListener(new ContactsScrollerVisibilityListener(this));
        if(isInPickMode) {
            // In pick mode the unmatched-row label reads as adding to a group.
            unmatchedText.setText(getString(R.string.add_to_group));
        }

        scroller = (FastScroller) view.findViewById(R.id.scroller);
        scroller.setRecyclerView(rvContacts, this);
        scroller.setViewsToUse(R.layout.recycler_view_fast_scroller,
                R.id.fastscroller_bubble, R.id.fastscroller_handle);
        scroller.setHideScrollbarAfterScroll(true);

        // Favourite-contacts analytics runs on its own background thread.
        new Thread(new FavoriteContactsAnalyticsTask(this)).start();
        clearSearchField = (ImageView) view.findViewById(R.id.iv_clear_edit_text);
        clearSearchField.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pull_to_refresh_layout_contacts);
        // The pull-to-refresh layout is kept but its gesture is turned off.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_clear_edit_text) {
            // Clearing the text fires afterTextChanged, which reloads the list and hides this
            // icon.
            etSearch.setText("");
        } else {
            super.onClick(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_add_new_contact:
                String text = etSearch.getText().toString();
                // A valid number is passed on as the phone (formatted first); any other text gives
                // a null phone, and the raw text is still passed on.
                String phoneNumber = AppConfig.PhoneValidator.isValidNumber(text)
                        ? AppConfig.DurationFormatter.format(text)
                        : null;
                AppConfig.contactCreator.createContact(phoneNumber, text, getActivity());
                break;
        }
        // Always falls through to super, so this method never reports the item as consumed by
        // itself.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUnmatchedContactInserted(ContactAddressInfo contactAddressInfo) {
        runSafely(new StartConversationTask(this, contactAddressInfo));
    }

    @Override
    public void logSearchEvent() {
        AnalyticsEvent.newEvent("Search Contacts")
                .to(UniqueIdHolder.uniqueIdProvider)
                .with("Search Contacts", "Contacts Screen")
                .send();
    }

    @Override
    public void onItemClicked(View view, int position) {
        // Maps the adapter position to its contact and reuses the GroupItem overload.
        onItemClicked(adapter.getContact(position));
    }

    @Override
    public void onItemClicked(GroupItem contact) {
        // Browse mode opens the contact screen. Pick mode hides the keyboard, returns the choice
        // and finishes the activity.
        if (!isInPickMode) {
            startActivity(AppConfig.PurchaseLoggerLocator.createContactIntent(getActivity(),
                    contact.getCompanyServerId(), contact.getSalesforceId(), null,
                    contact.getNativeContactId(), contact.getId()));
        } else {
            AppConfig.ViewHelpers.hideSoftKeyboard(getActivity(), rvContacts);
            Intent result = new Intent();
            // getCallingActivity is non-null only when the activity was started for a result;
            // otherwise it finishes without setting one.
            if (getActivity() != null && getActivity().getCallingActivity() != null) {
                result.putExtra("selected_address_is_group", false);
                result.putExtra("selected_address_id", contact.getId());
                result.putExtra("selected_address", contact.getAddress());
                result.putExtra("selected_name", contact.getDisplayNameOrAddress());
                getActivity().setResult(Activity.RESULT_OK, result);
            }
            getActivity().finish();
        }
    }

    @Override
    public void startConversationScreen(Intent intent) {
        AnalyticsEvent.newEvent("Opens Conversation")
                .to(UniqueIdHolder.uniqueIdProvider)
                .with("Opens Conversation", "Contacts Screen")
                .send();
        super.startConversationScreen(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // no-op
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(getSearchCriteria())) {
            // Swipe actions are attached only when the search is empty; a filtered list has none.
            itemTouchHelper.attachToRecyclerView(rvContacts);
        } else {
            itemTouchHelper.attachToRecyclerView(null);
        }
        // Every edit reloads the list with the new criteria.
        updateContacts(true);

        // INVISIBLE keeps the icon's layout space, so the field does not shift as text appears.
        clearSearchField.setVisibility(TextUtils.isEmpty(etSearch.getText()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getSearchCriteria() {
        String phoneNumber = etSearch.getText().toString();
        // Valid numbers are returned formatted, and any other text, such as a name, is returned
        // unchanged.
        return AppConfig.PhoneValidator.isValidNumber(phoneNumber)
                ? AppConfig.PhoneNumberFormatter.formatNumber(phoneNumber, true)
                : phoneNumber;
    }

    @Override
    public boolean shouldExcludeGroups() {
        return true;
    }

    @Override
    public boolean shouldExcludeNonNative() {
        return false;
    }

    @Override
    public boolean shouldGroupContacts() {
        return true;
    }

    @Override
    public Loader<Cursor> getCursorLoader(String searchText, List<Long> selectedIds,
                                                    boolean excludeTextfreeGroups, boolean excludeNonNative,
                                                    boolean groupContacts) {
        // Pick mode uses MultiIdCursorLoader with the selected ids and passes true instead of the
        // groupContacts argument. Browse mode uses only the search text.
        if (isInPickMode) {
            return new MultiIdCursorLoader(getActivity(), searchText, selectedIds,
                    excludeTextfreeGroups, excludeNonNative, true);
        } else {
            return new AddressCursorLoader(getActivity(), searchText);
        }
    }

    @Override
    public void refreshActionBarTitle() {
        // no-op
    }

    @Override
    public View getEditTextContainer() {
        return getView().findViewById(R.id.ll_edit_text_container);
    }

    @Override
    public void onMessageClicked(String number) {
        boolean ownNumber = AppConfig.PhoneNumberFormatter.isOwnNumber(number);
        // Own numbers, special numbers and invalid numbers are rejected; the dialog text differs
        // only for the user's own number.
        if (ownNumber || AppConfig.PhoneValidator.isSpecialNumber(number)
                || !AppConfig.PhoneValidator.isValidNumber(number)) {
            String message = ownNumber ? getString(R.string.cannot_text_yourself, getString(R.string.app_name))
                    : getActivity().getString(R.string.texting_possible_only_friends_with_valid_numbers);
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(message, null), null);
            return;
        }

        AppConfig.PurchaseLoggerLocator.startConversation(getActivity(), number);
    }

    @Override
    public void onCallClicked(String msisdn, String name) {
        // The number is cleaned, resolved to an address, then normalised, and that one address is
        // passed for both address arguments of the task.
        msisdn = AppConfig.PhoneNumberFormatter.cleanNumber(msisdn);
        String address = AppConfig.PhoneNumberFormatter.resolveAddress(getContext(), msisdn);
        address = AppConfig.PhoneNumberFormatter.normalize(address);

        AppConfig.ContentValuesHelper.executeTask(new SendContactToConversationTask(this, address, address, name), true);
        AnalyticsEvent.newEvent("make calls").to(AnalyticsEvent.AnalyticsEventKey.FB)
                .with("From", "contacts list").send();
    }

    @Override
    public void setupAdapter() {
        super.setupAdapter();
        adapter.setContactPickerListener(this);
        adapter.setFavoriteListener(this);
        // Row selection is enabled only in pick mode.
        adapter.setSelectionEnabled(isInPickMode);
    }

    @Override
    public String getSpecificMessage(String searchCriteria) {
        return getString(R.string.search_for_contacts_no_results, searchCriteria);
    }
}
