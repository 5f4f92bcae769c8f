package app.core;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

/**
 * The conversation of a branded thread (BSM): its messages from BsmDatabase, newest last. The
 * thread is the "key_thread_id" of the launching intent. Opening it marks the thread read, each
 * load reports the messages on screen, and video downloads show their progress on the rows.
 */
public class ContactAwareItem extends BaseAdvertisementConversationFragment {

    /**
     * Loader id of the thread's messages; the thread id travels as "key_thread_id".
     */
    private static final int LOADER_THREAD_MESSAGES = 8;

    /** The thread (brand backend id) shown. */
    String threadId;

    /** Emergency number a message link asked to call, for the emergency error dialog. */
    String emergencyNumber;

    public static ContactAwareItem newInstance() {
        ContactAwareItem fragment = new ContactAwareItem();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus eventBus = EventBus.getInstance();
        // 3006: branded messages changed, 3007: a thread was deleted, 4042: video download
        // progress.
        eventBus.subscribe(3006, this);
        eventBus.subscribe(3007, this);
        eventBus.subscribe(4042, this);
    }

    @Override
    public void onDetach() {
        EventBus.getInstance().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        threadId = getActivity().getIntent().getStringExtra("key_thread_id");
        if (!TextUtils.isEmpty(threadId)) {
            AppConfig.ContentValuesHelper.runAsync(new StringActionRunnable(this, threadId), "mark BSM thread read");
        }
        runSafely(new SendThreadMessageTask(this, this, false));
    }

    /**
     * Starts (or with refresh restarts) the loader of the thread's messages.
     */
    void startRequestSafe(int loaderId, Bundle args, boolean refresh) {
        startLoader(loaderId, args, refresh);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 3006:
                runSafely(new SendThreadMessageTask(this, this, true));
                return true;
            case 3007:
                if (msg.obj instanceof String && !TextUtils.equals(threadId, (String) msg.obj)) {
                    return true;
                }
                // The shown thread is gone.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return true;
            case 4042:
                if (msg.obj instanceof PendingItem) {
                    runSafely(new VisibleItemsBinder(this, (PendingItem) msg.obj, 4042));
                }
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // The messages now on screen count as seen.
        recyclerView.post(new MarkVisibleMessagesReadRunnable(this));
    }

    @Override
    public Loader<Cursor> createCursorLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_THREAD_MESSAGES:
                return new CursorQueryLoader(getActivity(), args != null ? args.getString("key_thread_id") : threadId);
            default:
                Preconditions2.check(BuildFlags.DEBUG && false, "invalid loader id: " + id);
                return null;
        }
    }

    /**
     * The thread the rows' links report clicks for.
     */
    public String getContact() {
        return threadId;
    }

    @Override
    protected String getThreadId() {
        return threadId;
    }

    // Rows are BsmDatabase.MessageColumns: 0 _id, 1 backend_id, 2 thread_id, 3 inbox_preview_text,
    // 4 message, 5 media_url, 6 media_path, 7 media_click_url, 8 status, 9 time_stamp.

    @Override
    public void bindRow(Cursor cursor) {
        // A row shown for the first time is no longer new.
        if (cursor.getInt(8) == 1) {
            final long messageId = cursor.getLong(0);
            AppConfig.ContentValuesHelper.runAsync(new Runnable() {
                @Override
                public void run() {
                    BsmDao.updateMessageStatus(messageId, 2);
                }
            }, "mark BSM message read");
        }
    }

    @Override
    public long getMessageId(Cursor cursor) {
        return cursor.getLong(0);
    }

    @Override
    public long getTimestamp(Cursor cursor) {
        return cursor.getLong(9);
    }

    /**
     * The text shown in the row.
     */
    @Override
    public String getSender(Cursor cursor) {
        return cursor.getString(4);
    }

    @Override
    public boolean isRead(Cursor cursor) {
        return cursor.getInt(8) != 1;
    }

    /**
     * The row's media url.
     */
    @Override
    public String getAddress(Cursor cursor) {
        return cursor.getString(5);
    }

    /**
     * The downloaded copy of the row's media.
     */
    @Override
    public String getBody(Cursor cursor) {
        return cursor.getString(6);
    }

    @Override
    public byte getType(Cursor cursor) {
        return (byte) cursor.getInt(8);
    }
}
