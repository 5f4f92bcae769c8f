package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.beans.ContactAddressAndName;

import java.util.ArrayList;

import app.core.AppConfig;
import app.core.BaseFragment;
import app.core.Request;
import app.core.ContactDataAccess;
import app.core.ConversationAdapter;
import app.core.ConversationItem;
import app.core.EventBus;
import app.core.MessageComposer;
import app.core.MessageMediaViewHolder;
import app.core.MessageSender;
import app.core.PendingItem;
import app.core.ShowContextMenuTask;
import app.core.ThreadRowsLoader;

/**
 * One conversation: its items, oldest first, above the message composer (child fragment
 * "content_creation"). The conversation is the "contact_address_address" of the arguments, a
 * group when "contact_address_id" (the group id) is set or "group_member_list" names its members.
 */
public class ConversationFragment extends BaseFragment implements MessageSender.SenderCallback,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Told about every message sent from this conversation.
     */
    public interface Listener {
        void onMessageSent(ConversationItem item);
    }

    /**
     * Told when the screen's ad may be hidden (while typing) and shown again.
     */
    public interface HideAdListener {
        void onEnableHideAd();

        void onDisableHideAd();
    }

    private static final int LOADER_MESSAGES = 0;
    private static final int PAGE_SIZE = 100;
    private static final String TAG_COMPOSER = "content_creation";

    private RecyclerView recyclerView;
    private ConversationAdapter adapter;
    private String address;
    private long groupId;
    private boolean isGroup;
    private Listener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = activity instanceof Listener ? (Listener) activity : null;
        EventBus eventBus = EventBus.getInstance();
        // 3009: conversation items were stored, 3019: stored items changed (state, downloaded media), 4020: show a
        // media full screen, 4013/4023: show a row's context menu, 4042: a video's download progress.
        eventBus.subscribe(3009, this);
        eventBus.subscribe(3019, this);
        eventBus.subscribe(4020, this);
        eventBus.subscribe(4013, this);
        eventBus.subscribe(4023, this);
        eventBus.subscribe(4042, this);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.conversation_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        address = args.getString("contact_address_address");
        groupId = args.getLong("contact_address_id", -1);
        ArrayList<ContactAddressAndName> members = args.getParcelableArrayList("group_member_list");
        isGroup = groupId > 0 || (members != null && !members.isEmpty());

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_conversation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConversationAdapter(null);
        recyclerView.setAdapter(adapter);

        if (getChildFragmentManager().findFragmentByTag(TAG_COMPOSER) == null) {
            // Opened as the recipients of a new message change: the text and picture of the conversation shown before
            // (the draft SearchContacts kept) go on in this one.
            boolean fromAddressing = args.getBoolean("is_from_addressing");
            MessageComposer composer = MessageComposer.newInstance(address, args.getLong("thread_id", -1), isGroup, groupId,
                    members, fromAddressing ? Preferences.Draft.getMessage(args.getString("sms_body")) : args.getString("sms_body"),
                    fromAddressing ? Preferences.Draft.getImage(args.getString("attachment_path")) : args.getString("attachment_path"),
                    args.getBoolean("open_sticker_category_list"), args.getString("sticker_search_term"));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.composer_container, composer, TAG_COMPOSER)
                    .commit();
        }

        if (!TextUtils.isEmpty(address)) {
            getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
        }
    }

    /**
     * The name of a group conversation, null for a single contact.
     */
    public String getGroupName() {
        return isGroup && getArguments() != null ? getArguments().getString("contact_address_name") : null;
    }

    public String getDraftMessage() {
        MessageComposer composer = getComposer();
        return composer != null ? composer.getDraftText() : null;
    }

    public String getDraftImage() {
        MessageComposer composer = getComposer();
        return composer != null ? composer.getPictureUri() : null;
    }

    private MessageComposer getComposer() {
        return isAdded() ? (MessageComposer) getChildFragmentManager().findFragmentByTag(TAG_COMPOSER) : null;
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        switch (message.what) {
            case 3009:
            case 3019:
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            getLoaderManager().restartLoader(LOADER_MESSAGES, null, ConversationFragment.this);
                        }
                    }
                });
                break;
            case 4020:
                if (message.obj instanceof Intent && getActivity() != null) {
                    startActivity((Intent) message.obj);
                }
                break;
            case 4013:
            case 4023:
                // Only a view of this screen: the voicemail transcript screen above it asks 4013 for its own text's menu.
                Object view = ((Pair<?, ?>) message.obj).first;
                if (view instanceof View && ((View) view).getContext() == getActivity()) {
                    runSafely(new ShowContextMenuTask(this, message));
                }
                break;
            case 4042:
                // the rows on screen show the progress of the item they hold (PendingItem: item id, percent, BSM)
                final PendingItem progress = (PendingItem) message.obj;
                runSafely(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < recyclerView.getChildCount(); i++) {
                            RecyclerView.ViewHolder row = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                            if (row instanceof MessageMediaViewHolder) {
                                ((MessageMediaViewHolder) row).updateProgress(progress.getTimestamp(), progress.getCount(), 4042, progress.isFlagged());
                            }
                        }
                    }
                });
                break;
            default:
                super.onRequestCompleted(request, message);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The newest page of the conversation's items, oldest first, with each sender's name and photo.
        return new ThreadRowsLoader(getActivity(), address, isGroup, groupId, PAGE_SIZE, false);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (adapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
        // The items shown are read: ContactDataAccess.updateWithGroup marks the received ones read (state 3, to be
        // told to the server), recounts the thread's unread and posts 3021 when any was unread.
        final String shownAddress = address;
        final long shownGroupId = groupId;
        final boolean shownIsGroup = isGroup;
        AppConfig.ContentValuesHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                ContactDataAccess.updateWithGroup(shownAddress, shownGroupId, shownIsGroup);
            }
        }, "mark conversation read");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * The system picker opened from the gallery strip's last tile (1016): its picture or video is attached as a
     * tapped tile's is, by the file path the media store keeps for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MessageComposer composer = getComposer();
        if (requestCode == 1016 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && composer != null) {
            String path = data.getData().toString();
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), new String[]{"_data"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            composer.onMediaSelected(path);
        }
    }

    // MessageSender.SenderCallback, forwarded by the composer.

    @Override
    public void onFinish() {
    }

    @Override
    public void onLoading(boolean visible) {
    }

    @Override
    public void onPublish(ConversationItem message) {
        // A group created by this send is the conversation shown from now on.
        if (isGroup && groupId <= 0) {
            address = message.getAddress();
            groupId = message.getGroupLocalId();
            getLoaderManager().initLoader(LOADER_MESSAGES, null, this);
        }
        if (listener != null) {
            listener.onMessageSent(message);
        }
    }

    @Override
    public void onStateChange(int newState) {
    }
}
