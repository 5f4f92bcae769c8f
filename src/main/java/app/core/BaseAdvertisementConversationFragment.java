/*
 * Shows one advertisement conversation as a vertical RecyclerView of cursor rows, with subclasses
 * supplying the Loader and the column readers. Rows arrive through the LoaderManager callbacks:
 * onCreateLoader records whether to jump to the end and when loading began, and onCursorLoaded
 * swaps the cursor into the adapter. Taps open or download media, long presses build a context
 * menu whose choice copies, forwards, saves or deletes, and card buttons report a click and then
 * open the card's link. startVisibleHolders shows row details, and scheduleRefresh posts
 * refreshRunnable 4000 ms later, each post first cancelling the one before.
 */
package app.core;

import android.support.v4.content.Loader;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.MediaViewer;
import com.galvidex.textfree.call.activities.SearchContacts;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.logging.Level;

public abstract class BaseAdvertisementConversationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, BaseListAdapter.ContactPickerListener, BaseListAdapter.ActionListener, InboundConversationAdapter.ConversationColumns, InboundConversationAdapter.CursorRowListener, AppboyCardViewHolder.ButtonListener {

    private static int flowNext = 1;

    private static int flowIndex = 0;
    private static int stateSeed = 36;

    private final static byte[] encodedKey = {
        53,
        66,
        21,
        -125,
        -17,
        17,
        -6
    };

    /**
     * Lets a swipe on a row fetch more rows, but only while the list sits at its end.
     */
    private class ScrollPaginationCallback implements BaseTimestampViewHolder.SwipeListener {

        @Override
        public boolean canDismiss() {
            // True only when the last visible position is the adapter's last item; with 20 items,
            // position 19 must be visible.
            return layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
        }

        @Override
        public void onDismiss() {
            // More rows are asked for only when the list was loaded to jump to the bottom, and
            // never while a load is flagged as running.
            if (scrollToBottom && !isLoading) {
                requestMoreItems();
            }
        }
    }

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected InboundConversationAdapter adapter;
    protected boolean isLoading;
    protected boolean scrollToBottom;

    /**
     * Adapter position of the row whose context menu was last built; onContextItemSelected reads
     * the row back from it.
     */
    protected int contextPosition;
    /**
     * Time of the last accepted row tap; it starts at 0, so the first tap always passes the
     * one-second gap in onCursorRow.
     */
    private long lastClickTime;
    /**
     * Set in onCreateLoader and read in onCursorLoaded to log how long the load took.
     */
    private long loadStartTime;

    /**
     * The single runnable that scheduleRefresh posts and startVisibleHolders cancels; keeping one
     * instance lets removeCallbacks find the pending post.
     */
    private Runnable refreshRunnable = new ScrollToBottomTask(this);

    public abstract Loader<Cursor> createCursorLoader(int id, Bundle args);

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw callback type carries the data as Object, so it is cast back to the Cursor that
        // the subclass loader produces.
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.advertisement_conversation_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_advertisement_messages);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The fragment itself serves as the adapter's column reader, row listener, contact picker
        // and action listener.
        adapter = new InboundConversationAdapter(null, this, this, this);
        adapter.setCursorRowListener(this);
        adapter.setConversationColumns(this);
        adapter.setContactPickerListener(this);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setMediaListener(new ScrollPaginationCallback());

        // Both listeners receive the fragment so they can show row details or restart the hide
        // countdown.
        recyclerView.addOnItemTouchListener(new ConversationTouchListener(this));
        recyclerView.addOnScrollListener(new TimelineScrollListener(this));
        // The adapter has no cursor yet, so this call mostly sets the avatar flag and cancels any
        // pending hide.
        startVisibleHolders();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen restarts the 4000 ms countdown before refreshRunnable runs.
        scheduleRefresh();
    }

    @Override
    public void onCreateItemContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position) {
        contextPosition = position;
        String mediaUrl = getMediaUrl(adapter.getCursorAt(position));
        final Cursor cursor = adapter.getCursorAt(position);
        Preconditions2.check(BuildFlags.DEBUG && cursor != null, "Cursor is null !");
        // A row counts as a card when its appboy_metadata column is non-empty, and cards get their
        // own menu whichever view was pressed.
        boolean isAppboyCard = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("appboy_metadata")));
        if (isAppboyCard) {
            getActivity().getMenuInflater().inflate(R.menu.appboy_context_menu, menu);
        } else if (!TextUtils.isEmpty(mediaUrl) && !(v instanceof TextView)) {
            // A media row is offered the context_media menu only when its url is already in the
            // disk cache; copy, forward and save later read the cached file path for that url.
            if (VolleyImageManager.getInstance().getDiskCache().contains(getMediaUrl(cursor))) {
                getActivity().getMenuInflater().inflate(R.menu.context_media, menu);
            } else {
                getActivity().getMenuInflater().inflate(R.menu.context_media_not_saved, menu);
            }
        } else {
            getActivity().getMenuInflater().inflate(R.menu.context_message, menu);
        }
    }

    public void prepareMenu(Menu menu) {
    }

    @Override
    public void onPrimaryClick(int position) {
        handleButtonClick(position, true);
    }

    @Override
    public void onSecondaryClick(int position) {
        handleButtonClick(position, false);
    }

    /**
     * Handles a card button by reporting the click, opening the button's link and possibly
     * deleting the card; any case that leaves handled false ends in the inbox.
     */
    private void handleButtonClick (int position, boolean isPrimary) {
        boolean handled = false;
        if (position >= 0) {
            Cursor cursor = adapter.getCursorAt(position);
            if (cursor != null) {
                // The button links come from parsing the row's appboy_metadata; a null parse
                // result skips reporting and dismissing.
                AppboyNativeMessage message = AppboyNativeMessage.MessageParser.parse(cursor.getString(cursor.getColumnIndex("appboy_metadata")));
                String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                String backendId = cursor.getString(cursor.getColumnIndex("backend_id"));
                if (message != null) {
                    String actionLink = isPrimary ? message.getPrimaryButtonUrl() : message.getSecondaryButtonUrl();
                    if (!TextUtils.isEmpty(actionLink)) {
                        handled = true;
                        new BsmReportRequest(BsmReportRequest.TrackingEvent.CLICK, threadId, backendId, actionLink).send();
                        // Links that DeepLinks recognises go to openLink, and all others go to
                        // openFile.
                        if (DeepLinks.isLinkUrl(actionLink)) {
                            AppConfig.LinkUtils.openLink(getActivity(), actionLink);
                        } else {
                            AppConfig.LinkUtils.openFile(getActivity(), actionLink);
                        }
                    } else {
                        // A button without a link is still reported, with a label naming which
                        // button was pressed, but handled stays false.
                        new BsmReportRequest(BsmReportRequest.TrackingEvent.CLICK, threadId, backendId, isPrimary ? "Button 1 Click" : "Button 2 Click").send();
                    }
                    // The card is dismissed after the click whether or not a link was opened.
                    if (message.shouldDismissAfterResponse()) {
                        dismissCard(cursor);
                    }
                }
            }
        }
        // Reached for a negative position, a missing row, an unparsable card or a button with no
        // link.
        if (!handled) {
            AppLogger.getInstance().info("Was unable to handle button click for primary, move to inbox");
            AppConfig.PurchaseLoggerLocator.navigate(getActivity(), InboxActivity.class);
        }
    }

    /**
     * Runs the chosen context-menu action on the row saved in contextPosition.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Context context = getActivity();
        final Cursor cursor = adapter.getCursorAt(contextPosition);
        String mediaPath = null;

        // Only the three media actions need the cached file path; for all other items mediaPath
        // stays null.
        if (item.getItemId() == R.id.menu_item_message_copy_media ||
                item.getItemId() == R.id.menu_item_message_forward_media ||
                item.getItemId() == R.id.menu_item_message_save) {
            DiskCache cache = VolleyImageManager.getInstance().getDiskCache();
            mediaPath = cache.getFilePathForKey(getMediaUrl(cursor));
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        switch (item.getItemId()) {
            case R.id.menu_item_message_copy_media:
                Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(mediaPath), "MediaPath is null");
                TFApplication.getTFApplication().setSessionId(mediaPath);
                clipboard.setText(null);
                break;
            case R.id.menu_item_message_forward_media:
                Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(mediaPath), "MediaPath is null");
                Intent intent = new Intent(context, SearchContacts.class);
                intent.putExtra("attachment_path", mediaPath);
                intent.putExtra("mode", 0);
                intent.putExtra("from_advertisement_conversation", true);
                startActivity(intent);
                // Forwarding closes this conversation screen after the contact picker is started.
                getActivity().finish();
                break;
            case R.id.menu_item_message_copy_text:
                clipboard.setText(getMessageText(cursor));
                break;
            case R.id.menu_item_message_forward_text:
                intent = new Intent(context, SearchContacts.class);
                // The extra's key comes from decodeString and is interned, and the message text
                // travels to the contact picker as the media path does above.
                intent.putExtra(decodeString((short) 0, (byte) 0, (byte) -1).intern(), getMessageText(cursor));
                intent.putExtra("mode", 0);
                intent.putExtra("from_advertisement_conversation", true);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.menu_item_message_delete:
                dismissCard(cursor);
                break;
            case R.id.menu_item_message_delete_all:
                // Delete-all acts on the whole thread that the pressed row belongs to and runs off
                // the main thread.
                AppConfig.ContentValuesHelper.runAsync(new ResetTask(cursor.getString(cursor.getColumnIndex("thread_id"))), "delete BSM conversation");
                break;
            case R.id.menu_item_message_save:
                Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(mediaPath), "MediaPath is null");
                MediaOpenTask mediaOpenTask = new MediaOpenTask(mediaPath, context);
                String[] taskArgs = new String[0];
                // The task goes through the New Relic AsyncTask instrumentation when it is an
                // AsyncTask; otherwise it is executed directly with the same empty argument array.
                if (mediaOpenTask instanceof AsyncTask) {
                    AsyncTaskInstrumentation.execute((AsyncTask) mediaOpenTask, taskArgs);
                } else {
                    mediaOpenTask.execute(taskArgs);
                }
                // Save returns false, unlike the other handled items, which reach the return true
                // after the switch.
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * First loads use initLoader, which reuses a loader already registered under the id, and
     * always ask to jump to the last row; refreshes use restartLoader with the arguments
     * unchanged, so they jump only if the caller set the flag.
     */
    protected void startLoader(int loaderId, Bundle requestArgs, boolean refresh) {
        if (!refresh) {
            if (requestArgs == null) {
                requestArgs = new Bundle();
            }
            // A null Bundle is replaced first so the flag has somewhere to be stored.
            requestArgs.putBoolean("key_scroll_to_bottom", true);
            getActivity().getSupportLoaderManager().initLoader(loaderId, requestArgs, this);
        } else {
            getActivity().getSupportLoaderManager().restartLoader(loaderId, requestArgs, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        AppLogger.getInstance().log(Level.INFO, "AdvertisementConversationFragment: started item loading...");
        // Missing arguments mean no jump, so a refresh with null args leaves the list where it is.
        scrollToBottom = args != null && args.getBoolean("key_scroll_to_bottom");
        loadStartTime = System.currentTimeMillis();
        return createCursorLoader(id, args);
    }

    /**
     * Logs the load time; a load begun at 1000 ms and finished at 1250 ms logs 250 ms. It then
     * binds the cursor.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        AppLogger.getInstance().log(Level.INFO, "AdvertisementConversationFragment: finished conversation loading after: " +
                (System.currentTimeMillis() - loadStartTime) + " ms. ItemCount: " + cursor.getCount());
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();

        // Only loads that asked for the jump scroll to the last position.
        if (scrollToBottom) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }

        // Rows bound from the new cursor have their details shown, and the 4000 ms countdown
        // restarts.
        startVisibleHolders();
        scheduleRefresh();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        AppLogger.getInstance().log(Level.INFO, "AdvertisementConversationFragment: loader reset, changing cursor to null");
        // Drops the adapter's cursor, since a reset loader's data is about to become unavailable.
        adapter.changeCursor(null);
    }

    /**
     * Subclasses override this and return true for the messages they consume; the base version
     * consumes none.
     */
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * The events a subclass subscribed to reach its handleMessage.
     */
    @Override
    public void onRequestCompleted(Request request, Message message) {
        // Only messages the subclass does not consume fall back to the base fragment.
        if (!handleMessage(message)) {
            super.onRequestCompleted(request, message);
        }
    }

    @Override
    public void onItemClicked(View view, int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            Cursor cursor = adapter.getCursorAt(position);
            onCursorRow(cursor);
        }
    }

    @Override
    public void onCursorRow(Cursor cursor) {
        // Taps within one second of the last accepted tap are dropped; with a tap accepted at t=0,
        // a tap at 800 ms is ignored and one at 1200 ms goes through.
        if (System.currentTimeMillis() - lastClickTime > 1000L) {
            lastClickTime = System.currentTimeMillis();
            String imageUrl = getMediaUrl(cursor);
            long messageId = getMessageId(cursor);
            String videoUrl = getVideoUrl(cursor);

            // The media kind is judged from the image url; any kind other than image or video does
            // nothing.
            switch (AppConfig.FileUtils.getMediaType(imageUrl)) {
                case IMAGE:
                    openMedia(cursor, imageUrl);
                    break;
                case VIDEO:
                    // A video opens directly only when its video url is playable and the message
                    // type is not 3; otherwise, when online, a download task starts for the image
                    // url and message id.
                    if (!TextUtils.isEmpty(videoUrl) && AppConfig.FileUtils.isPlayable(videoUrl)
                            && getMessageType(cursor) != 3) {
                        openMedia(cursor, videoUrl);
                        break;
                    }
                    if (AppConfig.NetworkUtils.isOnline()) {
                        AppConfig.ContentValuesHelper.executeTask(new MediaDownloadTask(this, imageUrl, messageId), new Void[0]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Voicemail rows and empty urls open nothing; the viewer receives the thread id and the
     * is_bsm_conversation flag.
     */
    private void openMedia(Cursor cursor, String mediaUrl) {
        if (!isVoicemail(cursor) && !TextUtils.isEmpty(mediaUrl)) {
            Intent mediaViewer = new Intent(getActivity(), MediaViewer.class);
            mediaViewer.putExtra("media_url", mediaUrl);
            mediaViewer.putExtra("is_bsm_conversation", true);
            mediaViewer.putExtra("thread_id", getThreadId());
            startActivity(mediaViewer);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Turns avatars off and hides details on the holders currently attached to the list; rows
     * bound later are not walked.
     */
    final void stopVisibleHolders() {
        adapter.setShowAvatars(false);
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ConversationItemViewHolder) {
                ((ConversationItemViewHolder)holder).stopVisible();
            }
        }
    }

    /**
     * Removing first keeps at most one hide pending, so each call pushes the deadline to 4000 ms
     * after the latest call.
     */
    private void scheduleRefresh() {
        recyclerView.removeCallbacks(refreshRunnable);
        recyclerView.postDelayed(refreshRunnable, 4000);
    }

    void startVisibleHolders() {
        adapter.setShowAvatars(true);

        // Cancels a pending refreshRunnable so rows just shown are not hidden by a countdown
        // started earlier.
        recyclerView.removeCallbacks(refreshRunnable);
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (holder instanceof ConversationItemViewHolder) {
                ((ConversationItemViewHolder)holder).startVisible();
            }
        }
    }

    /**
     * Returns null by default, so MediaViewer gets a null thread id unless a subclass overrides
     * this.
     */
    protected String getThreadId() { return null; }

    /**
     * The refresh posted by scheduleRefresh: the rows hide what startVisibleHolders showed.
     */
    void scrollToBottom() {
        stopVisibleHolders();
    }

    /**
     * A new touch shows the rows' details and hides them again 4000 ms later.
     */
    static void handleTouchDown(BaseAdvertisementConversationFragment fragment) {
        fragment.startVisibleHolders();
    }

    /**
     * Restarts the given fragment's 4000 ms countdown.
     */
    static void clearTouchState(BaseAdvertisementConversationFragment fragment) {
        fragment.scheduleRefresh();
    }

    // The row's media and text, read through the ConversationColumns of the subclass: the media
    // url is getAddress, the video url getBody, the media type getType and the shown text
    // getSender.

    protected String getMediaUrl(Cursor cursor) {
        return getAddress(cursor);
    }

    protected String getVideoUrl(Cursor cursor) {
        return getBody(cursor);
    }

    protected byte getMessageType(Cursor cursor) {
        return getType(cursor);
    }

    protected String getMessageText(Cursor cursor) {
        return getSender(cursor);
    }

    /**
     * Rows of these conversations are never voicemails.
     */
    protected boolean isVoicemail(Cursor cursor) {
        return false;
    }

    /**
     * Removes a card row (a branded message, the rows with appboy metadata) and reloads.
     */
    protected void dismissCard(Cursor cursor) {
        // The id is read here on the calling thread, so the background runnable needs only the
        // long and never touches the cursor.
        final long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        AppConfig.ContentValuesHelper.runAsync(new Runnable() {
            @Override
            public void run() {
                BsmDao.deleteMessage(messageId);
                // After the delete, event 3006 is posted on the bus from the background thread.
                EventBus.getInstance().post(3006);
            }
        }, "dismiss BSM card");
    }

    /**
     * Loading more is deferred by 300 ms through a posted ScrollToEndRunnable.
     */
    protected void requestMoreItems() {
        recyclerView.postDelayed(new ScrollToEndRunnable(this), 300);
    }

    // Decodes an obfuscated string from the bytes in encodedKey.
    private static String decodeString(short index, byte len, byte seed) {
        // Builds length bytes, each one the previous byte plus a key byte plus 2, starting from
        // 116 plus twice the index; a len of 0 gives 4 bytes.
        int start = (index * 2) + 116;
        final int length = (len * 4) + 4;
        // The key is read starting one past seed + 4, because the offset is incremented before
        // each read.
        int indexOffset = seed + 4;
        int i = 0;
        byte[] source = encodedKey;
        byte[] tmp = new byte[length];
        final int max = length - 1;

        if (source == null) {
            start = start + max + 2;
        }
        while (true) {
            tmp[i] = (byte) start;
            int num2 = i;
            indexOffset++;
            i++;
            if (num2 == max) {
                // The hibyte constructor turns each byte into a char whose high byte is zero.
                return new String(tmp, 0);
            }
            start = start + source[indexOffset] + 2;
        }
    }

}
