/*
 * Abstract contact list backed by a cursor loader, with a search field and a call-or-text row for
 * a typed number that matches no contact. Views are wired in onViewCreated; onActivityCreated then
 * registers bus codes, builds the adapter and loader callbacks and starts the first load, in that
 * order. Subclasses supply the search text, filters and the Loader through the abstract methods,
 * and ContactsLoaderCallbacks turns each cursor into GroupItems for the adapter. Bus replies
 * either force a reload or finish a leave-group request started from the confirmation dialog.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import app.core.BaseListAdapter.ContactPickerListener;
import app.core.ContactListAdapter.ContactAdapterListener;
import app.core.ContactListAdapter.ContactSelectionProvider;
import app.core.DialogHelper.DialogListener;
import app.core.ShadowScrollListener.ShadowVisibilityListener;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.ui.font.spannables.RobotoTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContactListFragment extends BaseFragment implements RequestCallback, TextView.OnEditorActionListener, ContactPickerListener, DialogListener, View.OnClickListener, ShadowVisibilityListener, ContactAdapterListener {

    /**
     * The only loader id; updateContacts always uses it, so each reload replaces the same loader.
     */
    protected static final int ID_LOADER_CONTACTS = 10;

    /**
     * Keys of the loader argument Bundle, written in updateContacts and read back in
     * onCreateLoader; KEY_EXCLUDE_CONTACTS is only read, so a subclass supplies it through
     * getLoaderArgs.
     */
    protected static final String KEY_GROUP_BY_CONTACTS = "key_group_by_contacts";
    protected static final String KEY_EXCLUDE_GROUPS = "exclude_groups";
    protected static final String KEY_EXCLUDE_NON_NATIVE = "exclude_non_native";
    protected static final String KEY_EXCLUDE_CONTACTS = "exclude_contacts";
    protected static final String KEY_SEARCH_CRITERIA = "search_criteria";
    protected static final int GROUP_MEMBER_LIMIT = 30;
    private static final String TAG_LEAVING_GROUP_DIALOG = "leave_group_dialog";
    private static final String TAG_LOADING_DIALOG = "loading_dialog";
    /**
     * Argument keys of the leave-group dialog, read back in onDialogButtonClick to build the
     * removal request.
     */
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP_ADDRESS = "group_address";
    protected RecyclerView rvContacts;
    protected ContactListAdapter adapter;
    protected ContactSparseArray<ContactAddressAndName> contactIdNameSparseArray = new ContactSparseArray<ContactAddressAndName>();
    protected RelativeLayout unmatchedNumberContainer;
    protected TextView unmatchedText;
    protected View topSeparator;
    protected EditText etSearch;
    protected ItemTouchHelper itemTouchHelper;
    private ContactsLoaderCallbacks cursorLoaderCallback;
    /**
     * Time of fragment creation, used to time the first load and set to 0 once that load has
     * finished.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContacts = (RecyclerView) view.findViewById(R.id.rv_contacts);
        rvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The scroll listener reports shadow visibility back through
        // updateContentCreationShadowVisibility.
        rvContacts.setOnScrollListener(new ShadowScrollListener(rvContacts, this));
        rvContacts.addItemDecoration(new ContactSectionHeaderDecoration(getContext()));
        unmatchedNumberContainer = (RelativeLayout) view.findViewById(R.id.unmatched_number_container);
        unmatchedText = (TextView) view.findViewById(R.id.unmatched_number_text);
        topSeparator = view.findViewById(R.id.top_separator);
        unmatchedNumberContainer.setOnClickListener(this);
        etSearch = (EditText) view.findViewById(R.id.et_search_contacts);
        applyFont();
        logSearchEvent();
        // Starts without a shadow, with elevation 0 on API 21+ and the separator hidden, which
        // matches the not-visible state of updateContentCreationShadowVisibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getEditTextContainer().setElevation(0); //Remove the elevation from here
        }
        topSeparator.setVisibility(View.GONE);
    }

    public abstract View getEditTextContainer();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupAdapter creates cursorLoaderCallback, which updateContacts hands to
        // the LoaderManager, so it must run first.
        setupRequestListeners();
        setupAdapter();
        updateContacts(false);
        refreshActionBarTitle();
    }

    void applyFont() {
        FontUtils.applyFont(getActivity(), unmatchedText, "fonts/Roboto-Light.ttf");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setupRequestListeners, called from onActivityCreated.
        EventBus.getInstance().unregister(this, true);
    }

    /**
     * Cut-off the softkeyboard when user click on "Enter" key on the editText.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //Hide keyboard when user clicks on "Enter" on the edit text field
        InputMethodManager imm = (InputMethodManager)getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returning true consumes the editor action once the keyboard is hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        return true;
    }

    public void setSearchFocused(boolean focused){
        if (focused){
            etSearch.requestFocus();
        } else {
            rvContacts.requestFocus();
        }
    }

    @Override
    public void onRequestCompleted(Request request, Message msg) {
        // Any of the five contact codes forces a fresh load, while 2161 is the reply to the
        // RemoveGroupMemberRequest sent from the leave dialog; both are wrapped in runnables and
        // passed to runSafely.
        switch (msg.what) {
            case 3010:
            case 3011:
            case 3012:
            case 3017:
            case 3018:
                runSafely(new ContactsReloadRunnable(this));
                break;
            case 2161:
                runSafely(new GroupLeaveResultRunnable(this, msg));
                break;
        }

        super.onRequestCompleted(request, msg);
    }

    public final void updateContacts(boolean isForceReload) {
        // Subclass arguments from getLoaderArgs come first, then the filter flags and the current
        // search text are added on top.
        Bundle bundle = getLoaderArgs();
        bundle.putBoolean(KEY_EXCLUDE_GROUPS, shouldExcludeGroups());
        bundle.putBoolean(KEY_EXCLUDE_NON_NATIVE, shouldExcludeNonNative());
        bundle.putString(KEY_SEARCH_CRITERIA, getSearchCriteria());
        bundle.putBoolean(KEY_GROUP_BY_CONTACTS, shouldGroupContacts());

        // initLoader reuses an existing loader with its old arguments, so changed search text or
        // filters only take effect with isForceReload true, which restarts the loader with this
        // bundle.
        if(isForceReload) {
            getLoaderManager().restartLoader(ID_LOADER_CONTACTS, bundle, cursorLoaderCallback);
        } else {
            getLoaderManager().initLoader(ID_LOADER_CONTACTS, bundle, cursorLoaderCallback);
        }
    }

    public abstract void refreshActionBarTitle();

    /**
     * Returns an empty Bundle here, so KEY_EXCLUDE_CONTACTS is absent and getCursorLoader receives
     * a null excluded-id list unless a subclass adds one.
     */
    protected Bundle getLoaderArgs(){
        return new Bundle();
    }

    protected void setupRequestListeners(){
        EventBus.getInstance().register(3010, this);
        EventBus.getInstance().register(3011, this);
        EventBus.getInstance().register(3012, this);
        EventBus.getInstance().register(3017, this);
        EventBus.getInstance().register(3018, this);
        EventBus.getInstance().register(2161, this);
    }

    public void setupAdapter(){
        cursorLoaderCallback = new ContactsLoaderCallbacks(getActivity());
        adapter = getNewRecyclerAdapter();
        adapter.setAdapterListener(this);

        // The ItemTouchHelper, driven by ReorderTouchCallback around the adapter, lets rows be
        // dragged within rvContacts.
        final ReorderTouchCallback reorderTouchCallback = new ReorderTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(reorderTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvContacts);

        rvContacts.setAdapter(adapter);
    }

    protected ContactListAdapter getNewRecyclerAdapter(){
        return new ContactListAdapter(null, getContactSelectionProvider(), this);
    }

    @Override
    public void onContactDrop(final int fromPosition, final int toPosition, final long contactId) {
        // The drop is handed to ContactDropTask with both positions and the id of the moved
        // contact.
        AppConfig.GingerbreadHelper.execute(new ContactDropTask(fromPosition, toPosition, contactId), new Void[0]);
    }

    /**
     * Subclasses should override this to return a valid {@link ContactSelectionProvider}.
     * @return {@code null}
     */
    public ContactSelectionProvider getContactSelectionProvider(){
        return null;
    }

    /**
     * Collects the sparse array's keys in index order and ignores its values; an empty array gives
     * an empty list.
     */
    protected ArrayList<Long> getContactIdList(ContactSparseArray<?> selectedContactSparseArray){
        final ArrayList<Long> contactIdList = new ArrayList<Long>();
        for (int i=0; i<selectedContactSparseArray.size(); i++){
            contactIdList.add(selectedContactSparseArray.keyAt(i));
        }
        return contactIdList;
    }

    /**
     * Subclasses override this method to exclude non-native contacts from the cursor loader result set
     */
    public abstract boolean shouldExcludeNonNative();

    public abstract boolean shouldExcludeGroups();

    public abstract boolean shouldGroupContacts();

    /**
     * Subclasses override this method to return the loader for the contact list.
     * @param searchCriteria
     * @param excludedIds
     * @return
     */
    public abstract Loader<Cursor> getCursorLoader(String searchCriteria, List<Long> excludedIds,boolean groupByContact,
                                                          boolean filterNonNativeContacts, boolean excludeGroups);

    /**
     * Subclasses should override this to log any search events they would like to log.
     */
    public abstract void logSearchEvent();

    @Override
    public void onDialogButtonClick(int whichButton, DialogFragment fragment) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only the positive button of the leave-group dialog acts: it shows a loading
                // dialog, which GroupLeaveResultRunnable removes by the literal tag
                // "loading_dialog", so TAG_LOADING_DIALOG must keep that value, then sends the
                // removal with the group id and address stored in the dialog arguments.
                if (TAG_LEAVING_GROUP_DIALOG.equals(fragment.getTag())) {
                    DialogHelper.showDialog(getFragmentManager(), DialogHelper.newLoadingDialog(getActivity()), TAG_LOADING_DIALOG);
                    new RemoveGroupMemberRequest(fragment.getArguments().getLong(KEY_GROUP_ID), fragment.getArguments().getString(KEY_GROUP_ADDRESS)).enqueue();
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogFragment fragment) {
    }

    @Override
    public void onDismiss(DialogFragment fragment) {
    }

    public abstract void onItemClicked(GroupItem item);

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.unmatched_number_container:
                onUnmatchedContactClicked();
                break;
        }
    }

    protected boolean shouldShowCallOrText(Cursor cursor) {
        // True only when the load found no rows and the search text is a valid number, such as a
        // typed number that matches no contact.
        return cursor.getCount() <= 0 && AppConfig.PhoneValidator.isValidNumber(getSearchCriteria());
    }

    public void onUnmatchedContactClicked() {
        final String callableDestination = getSearchCriteria();
        // A callable destination places a call at once; otherwise the user's own number ends in a
        // cannot-text-yourself dialog, and any other number is converted to E.164 and handed to
        // UnmatchedContactInsertTask, which reports back through onUnmatchedContactInserted.
        if (AppConfig.PhoneValidator.isCallable(callableDestination)) {
            AppConfig.CallLauncher.placeCall(callableDestination, getActivity());
        } else {
            if (AppConfig.PhoneNumberFormatter.isSelfNumber(callableDestination)){
                runSafely(new ContactListCannotTextSelfRunnable(this));
                return;
            }
            final String e164 = AppConfig.PhoneNumberFormatter.toE164(AppConfig.PhoneNumberFormatter.parse(getContext(), callableDestination));
            AppConfig.GingerbreadHelper.execute(new UnmatchedContactInsertTask(this, e164), true);
        }
    }


    /**
     * A callback method indicating that the contact for the requested
     * unmatched address is available.  Subclasses should override this
     * callback as appropriate.
     *
     * @param contactAddress the {@link ContactAddressInfo} representing a
     *                       address touched in
     *                       {@link #onUnmatchedContactClicked()}
     */
    public abstract void onUnmatchedContactInserted(ContactAddressInfo contactAddress);


    public void startConversationScreen(Intent conversationIntent){
        startActivity(conversationIntent);
        // Finishing the host activity right after the start leaves the picker off the back stack.
        getActivity().finish();
    }

    protected void updateCallOrTextView(boolean shouldShow){
        // The text is set only when the row is shown and a message could be built; otherwise the
        // row keeps its previous text.
        unmatchedNumberContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (shouldShow && !TextUtils.isEmpty(getCallOrTextRobotoTypefaceMessage())) {
            unmatchedText.setText(getCallOrTextRobotoTypefaceMessage());
        }
    }

    /**
     * For the call or text unmatched contact row, Subclasses should override {@link BaseContactListFragment#getSpecificMessage(String)}
     * to return a specific string message to be displayed in the unmatched number row.
     * @param strippedSearchCriteriaFormatted
     */
    public abstract String getSpecificMessage(String strippedSearchCriteriaFormatted);

    /**
     * Returns null when the search text is empty, which keeps updateCallOrTextView from setting
     * any text.
     */
    private Spannable getCallOrTextRobotoTypefaceMessage() {
        RobotoTypefaceSpan robotoTypefaceSpan = new RobotoTypefaceSpan
                ("fonts/Roboto-Bold.ttf", FontLoader.loadTypeface(getContext().getAssets(),
                        "fonts/Roboto-Bold.ttf"));
        if (!TextUtils.isEmpty(
                getSearchCriteria())) {

            String strippedSearchCriteriaFormatted = AppConfig.PhoneFormatter
                    .format(getSearchCriteria());
            String message = getSpecificMessage(strippedSearchCriteriaFormatted);
            Spannable robotoSpan = new SpannableString(message);

            // Bolds the last formatted.length() + 1 characters, which assumes the message ends
            // with the formatted number: a 20-character message ending in a 14-character number
            // gets the span from index 5 to 20, covering the number and the one character before
            // it.
            robotoSpan.setSpan(
                    robotoTypefaceSpan,
                    message.length() -
                            strippedSearchCriteriaFormatted.length() -
                            1,
                    message.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return robotoSpan;

        }
        return null;
    }

    public abstract String getSearchCriteria();

    @Override
    public void updateContentCreationShadowVisibility(boolean visible) {
        // On API 21+ the shadow is the container's elevation; older versions toggle the separator
        // view instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getEditTextContainer().setElevation(visible ? getActivity().getResources().getDimension(R.dimen.padding_xxsmall) : 0);
        } else {
            topSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the cursor loader from the argument Bundle and pushes each result into the adapter
     * and the call-or-text row.
     */
    private class ContactsLoaderCallbacks extends TimedLoaderCallbacks {
        String searchCriteria;
        public ContactsLoaderCallbacks(Activity context) {
            super(context);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            super.onCreateLoader(id, args);
            switch (id) {
                case ID_LOADER_CONTACTS:
                    DebugChecksBase.check(BuildFlags.DEBUG && args != null, "Bundle should not be null");
                    // Reads back the values written in updateContacts; a missing boolean key reads
                    // as false.
                    final List<Long> excludeContactIds = (ArrayList<Long>) args.getSerializable(KEY_EXCLUDE_CONTACTS);
                    final boolean shouldExcludeGroups = args.getBoolean(KEY_EXCLUDE_GROUPS);
                    final boolean shouldExcludeNonNative = args.getBoolean(KEY_EXCLUDE_NON_NATIVE);
                    final boolean shouldGroupContacts = args.getBoolean(KEY_GROUP_BY_CONTACTS);
                    searchCriteria = args.getString(KEY_SEARCH_CRITERIA);
                    return getCursorLoader(searchCriteria, excludeContactIds,shouldGroupContacts, shouldExcludeNonNative, shouldExcludeGroups );
                // Any id other than ID_LOADER_CONTACTS yields no loader.
                default:
                    Preconditions2.check(BuildFlags.DEBUG, "The create Loader should never be called without a valid URL");
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object objData) {
            logLoadFinished(loader, (Cursor) objData);
        }

        /**
         * Called when the search loader is finished with the cursor it produced.
         */
        @Override
        public void logLoadFinished(Loader loader, Cursor data) {
            super.logLoadFinished(loader, data);

            final List<GroupItem> list = new ArrayList<GroupItem>();
            if (data != null) {
                // Rewinds before reading because a cursor delivered again may already be at its
                // end; a null cursor leaves the list empty.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    list.add(new GroupItem(data));
                }
            }

            // The current search text becomes the adapter's sort field before the new rows are
            // set.
            adapter.setSortField(getSearchCriteria());
            adapter.setContacts(list);

            float seconds = (System.currentTimeMillis() - startTime) / 1000.0f;

            // Logged at most once per fragment creation because startTime is zeroed below: a first
            // load ending 3.5 s after onCreate logs 3.5 with the row count, while one ending after
            // 1.5 s logs nothing.
            if (data != null && startTime > 0 && seconds > 2f) {
                PerfEventLogger.logPerfEvent("Addressing", seconds, data.getCount());
            }

            if (data != null){
                updateCallOrTextView(shouldShowCallOrText(data));
            }

            startTime = 0;
        }

        @Override
        public void onLoaderReset(Loader loader) {
            super.onLoaderReset(loader);
            // Clears the rows when the loader is reset.
            adapter.setContacts(null);
        }
    }
}
