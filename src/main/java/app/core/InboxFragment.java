package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.AdvertisementConversationActivity;
import com.galvidex.textfree.call.ui.InfoBarView;
import com.galvidex.textfree.call.ui.SwipeOptionView;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The inbox list: threads, call-log rows, system (BSM) threads and inbox promos merged by InboxCursorLoader,
 * newest first. Pull to refresh fetches from the server; a press-and-hold on a row dials it; a row's swipe options
 * add its number to the contacts, block it, leave its group or delete it.
 */
public class InboxFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>,
        SwipeViewHolder.SwipeListener, CallLogViewHolder.CallLogActionListener, DialogHelper.DialogListener,
        InfoBarView.InfoBarListener {

    /**
     * Loader id of the inbox list.
     */
    public static final int ID_LOADER_INBOX = 3;
    /**
     * Loader id of the info bars (BsmDatabase.getActiveInfo) shown above the list.
     */
    public static final int ID_LOADER_INFO_BARS = 4;

    private static final String TAG_BLOCK_DIALOG = "block_contact_dialog";
    private static final String TAG_LEAVING_GROUP_DIALOG = "leave_group_dialog";
    static final String TAG_LOADING_DIALOG = "loading_dialog";
    private static final String KEY_ADDRESS = "contact_address_address";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP_ADDRESS = "group_address";

    /**
     * Implemented by the hosting activity.
     */
    public interface Listener {
        void onInboxChanged();

        void onInboxLoaded();

        void onFavoriteSwiped(SwipeOptionView swipeOption);
    }

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list area; a row click counts only when the row lies inside it.
     */
    View contentView;
    private View headerView;
    private View loadingView;
    private InboxListAdapter adapter;
    private InfoBarController infoBarController;
    private List<BsmInfo> infoBars;
    private Listener listener;
    private ProductUpdateCallback productUpdateCallback;
    private boolean loading;

    /**
     * The row a press-and-hold started on; QuickDialRunnable dials it and clears it.
     */
    ConversationAddress pendingContact;
    boolean quickDialInProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity instanceof Listener ? (Listener) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inbox_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        headerView = view.findViewById(R.id.inbox_header);
        // the bars count as seen only while the inbox is on screen
        infoBarController = new InfoBarController(getActivity(), (FrameLayout) headerView, this::isResumed);
        infoBarController.setInfoBarListener(this);
        loadingView = view.findViewById(R.id.inbox_loading);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new MinutesRefreshListener(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.inbox_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InboxListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new GalleryItemTouchListener(this, recyclerView));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Native ad changes (1004 one ad removed, 1005 all removed) reload the list.
        productUpdateCallback = new ProductUpdateCallback(this);
        RequestDispatcher.getInstance().addListenerWithPriority(1004, productUpdateCallback, 0);
        RequestDispatcher.getInstance().addListenerWithPriority(1005, productUpdateCallback, 0);
        // What the row options come to (2155 a block, 2161 leaving a group) and the stored threads' changes (new,
        // sent, read or deleted items, groups, system threads), on which the first commit's conversation list
        // (MessageDispatchTask) reloads.
        for (int what : new int[] {2155, 2161, 3006, 3007, 3008, 3009, 3010, 3011, 3012, 3013, 3014, 3017, 3018,
                3021, 3022, 3023, 3024, 3025, 3026}) {
            EventBus.getInstance().register(what, this);
        }
        loadData(ID_LOADER_INBOX, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A quick dial ends when the call screen comes back to the inbox.
        quickDialInProgress = false;
        // bars stored while the user was away (auto reply switched on, a pushed bar) show in the inbox returned to
        loadData(ID_LOADER_INFO_BARS, true);
    }

    @Override
    public void onDestroyView() {
        RequestDispatcher.getInstance().unregisterListener(productUpdateCallback);
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * A restart runs the query again; otherwise an existing loader keeps its last result.
     */
    public void loadData(int loaderId, boolean restart) {
        if (restart) {
            getLoaderManager().restartLoader(loaderId, null, this);
        } else {
            getLoaderManager().initLoader(loaderId, null, this);
        }
    }

    /**
     * Redraws the rows already loaded and tells the host that the inbox content changed.
     */
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onInboxChanged();
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Fades the loading view in or out; AnimatorEndListener hides it once the fade-out ends.
     */
    void setLoadingState(boolean loading) {
        this.loading = loading;
        if (loadingView == null) {
            return;
        }
        loadingView.animate().cancel();
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingView.animate().alpha(loading ? 1f : 0f).setListener(new AnimatorEndListener(this));
    }

    void onLoadingAnimationEnd() {
        if (!loading && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the conversation of a thread row (a group's as the group, column 16 thread_type 1, by its local id in
     * column 25), its stored draft (text, picture) put back in the composer, or the messages of a BSM thread row.
     * Promo rows are handled by the ad library.
     */
    void onItemClicked(View view, int position) {
        if (quickDialInProgress || adapter.isPromo(position)) {
            return;
        }
        Cursor cursor = adapter.getCursorAt(position);
        if (cursor == null) {
            return;
        }
        if (adapter.isBsm(position)) {
            // BsmDatabase.ThreadListColumns: 1 the brand's backend id, 2 its name
            startActivity(new Intent(getActivity(), AdvertisementConversationActivity.class)
                    .putExtra("key_conversation_type", 0).putExtra("key_title", cursor.getString(2))
                    .putExtra("key_thread_id", cursor.getString(1)));
            return;
        }
        Intent intent = cursor.getInt(16) == 1
                ? AppConfig.PurchaseLoggerLocator.createGroupIntent(getActivity(), false, cursor.getString(9),
                        cursor.getLong(25), AppConfig.NumberNormalizer.joinNames(AppConfig.NumberNormalizer.parseMembers(
                                cursor.getString(4), null, true)), cursor.getString(5), cursor.getString(4), null,
                        cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(8) == 1)
                : AppConfig.Components.createConversationIntent(getActivity(), false,
                        cursor.getString(9), cursor.getInt(10), cursor.getString(3), cursor.getString(5),
                        cursor.getLong(14), cursor.getLong(0), cursor.getString(1), cursor.getString(2), false);
        startActivity(intent);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if (id == ID_LOADER_INFO_BARS) {
            return new DatabaseCursorLoader(getActivity());
        }
        runSafely(new SetLoadingRunnable(this, true));
        return new InboxCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if (loader.getId() == ID_LOADER_INFO_BARS) {
            // BsmDatabase.InfoColumns, as BsmDatabase.insertInfo stores them, from the first row: a cursor handed back
            // again on a return (AsyncLoader.onStartLoading) was read before
            infoBars = new ArrayList<>();
            for (Cursor cursor = (Cursor) data; cursor != null && cursor.moveToPosition(infoBars.size()); ) {
                infoBars.add(new BsmInfo(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getInt(5), cursor.getInt(6), cursor.getLong(7), cursor.getLong(8), cursor.getInt(9) == 1));
            }
            infoBarController.setItems(infoBars);
            return;
        }
        adapter.swapCursor((Cursor) data, ((InboxCursorLoader) loader).getSettingsCursor(),
                ((InboxCursorLoader) loader).getGroupCursor());
        runSafely(new SetLoadingRunnable(this, false));
        if (listener != null) {
            listener.onInboxLoaded();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        if (loader.getId() == ID_LOADER_INFO_BARS) {
            infoBarController.setItems(null);
            return;
        }
        adapter.swapCursor(null, null, null);
    }

    /**
     * The bar's button: the controller tracks it and the bar's link opens (the app's own action link, which TFSplash
     * routes, or the server's URL).
     */
    @Override
    public void onInfoBarAction(BsmInfo info) {
        infoBarController.onInfoBarAction(info);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getCtaUrl())));
    }

    /**
     * The bar's X: the controller tracks it, the bar is deleted from the store and hidden.
     */
    @Override
    public void onInfoBarCancel(BsmInfo info) {
        infoBarController.onInfoBarCancel(info);
        ClientInfoBarHelper.deleteClientInfoBarAsync(info.getBackendId());
        infoBars.remove(info);
        infoBarController.setItems(infoBars);
    }

    /**
     * Delete takes a BSM thread off as its screen does, or marks a thread's items deleted; block and leave group
     * ask first (onDialogButtonClick); add opens the address book's new contact with the number; favorite and
     * favorited set and clear the address's favourite as the call summary does.
     */
    @Override
    public void onOptionClick(SwipeOptionView view, SwipeViewHolder viewHolder, int position) {
        Cursor cursor = adapter.getCursorAt(position);
        if (view.getOption() == SwipeOptionsContainerView.SwipeOption.FAVORITE
                || view.getOption() == SwipeOptionsContainerView.SwipeOption.FAVORITED) {
            AppConfig.ContentValuesHelper.setFavorite(cursor.getString(9), cursor.getString(3),
                    view.getOption() == SwipeOptionsContainerView.SwipeOption.FAVORITE);
        }
        if (view.getOption() == SwipeOptionsContainerView.SwipeOption.FAVORITE && listener != null) {
            listener.onFavoriteSwiped(view);
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.CALL) {
            onPositionChanged(position);
            onActionClick(viewHolder.itemView);
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.DELETE && adapter.isBsm(position)) {
            // BsmDatabase.ThreadListColumns: 1 the brand's backend id
            AppConfig.ContentValuesHelper.runAsync(new ResetTask(cursor.getString(1)), "delete BSM conversation");
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.DELETE
                && !adapter.isPromo(position)) {
            AppConfig.ContentValuesHelper.runAsync(new ThreadDeleteTask(cursor.getString(9), cursor.getLong(25),
                    cursor.getInt(16) == 1), "delete conversation");
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.ADD) {
            AppConfig.ContactIntents.addNewContact(false, AppConfig.DurationFormatter.format(cursor.getString(9)),
                    cursor.getString(3), getActivity());
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.BLOCK) {
            DialogFragment dialog = DialogHelper.newNeutralButtonDialog(getString(R.string.block_contact_message),
                    null, -1, getString(R.string.button_block), getString(R.string.button_cancel));
            dialog.getArguments().putString(KEY_ADDRESS, cursor.getString(9));
            DialogHelper.showDialog(getFragmentManager(), dialog, TAG_BLOCK_DIALOG);
        } else if (view.getOption() == SwipeOptionsContainerView.SwipeOption.LEAVE_GROUP) {
            DialogFragment dialog = DialogHelper.newNeutralButtonDialog(null,
                    getString(R.string.option_item_leave_group), -1, getString(R.string.option_item_leave_group),
                    getString(R.string.button_cancel));
            dialog.getArguments().putLong(KEY_GROUP_ID, cursor.getLong(25));
            dialog.getArguments().putString(KEY_GROUP_ADDRESS, cursor.getString(9));
            DialogHelper.showDialog(getFragmentManager(), dialog, TAG_LEAVING_GROUP_DIALOG);
        }
        viewHolder.openSwipeLayout();
    }

    /**
     * Confirmed, a block goes to the server (BlockNumbersTask, answered by 2155) and leaving a group too
     * (RemoveGroupMemberRequest, 2161), as the contact screens do; the loading dialog stays until the answer.
     */
    @Override
    public void onDialogButtonClick(int button, DialogFragment dialog) {
        if (button != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (TAG_BLOCK_DIALOG.equals(dialog.getTag())) {
            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newLoadingDialog(getActivity()),
                    TAG_LOADING_DIALOG);
            new BlockNumbersTask(new ArrayList<String>(
                    Collections.singletonList(dialog.getArguments().getString(KEY_ADDRESS)))).execute();
        } else if (TAG_LEAVING_GROUP_DIALOG.equals(dialog.getTag())) {
            DialogHelper.showDialog(getFragmentManager(), DialogHelper.newLoadingDialog(getActivity()),
                    TAG_LOADING_DIALOG);
            new RemoveGroupMemberRequest(dialog.getArguments().getLong(KEY_GROUP_ID),
                    dialog.getArguments().getString(KEY_GROUP_ADDRESS)).enqueue();
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        runSafely(new InboxOptionResultRunnable(this, Message.obtain(message)));
    }

    @Override
    public void onSwipeReset() {
    }

    /**
     * A press started on this row: it becomes the contact to dial.
     */
    @Override
    public void onPositionChanged(int position) {
        Cursor cursor = adapter.getCursorAt(position);
        pendingContact = cursor == null ? null : new ConversationAddress(cursor.getLong(0), cursor.getInt(10),
                cursor.getString(9), cursor.getLong(14), cursor.getString(5), cursor.getString(3), cursor.getInt(7) != 0);
    }

    @Override
    public void onActionClick(View view) {
        if (pendingContact != null) {
            runSafely(new QuickDialRunnable(this, view));
        }
    }
}
