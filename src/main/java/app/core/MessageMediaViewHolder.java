/*
 * Abstract base for message bubbles that carry text and media. bind reads the message id, flags,
 * direction and comma-separated media addresses from the cursor. It fills the media container with
 * one ConversationMediaContainer per address, reusing existing children, adding new ones and
 * dropping extras, then shows the HTML text if there is any. Each tile gets a MediaClickListener,
 * which opens images in the viewer through an event, opens or fetches videos, and hands audio to a
 * VIEW intent. Each tile also gets a MessageMediaLoadListener that adjusts the layout once its
 * image loads.
 */
package app.core;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.MediaViewer;
import com.galvidex.textfree.call.ui.ConversationMediaContainer;

public abstract class MessageMediaViewHolder extends BaseMaskedViewHolder {
    protected ConversationMediaContainer firstMediaContainer;
    protected LinearLayout mediaContainer;
    /**
     * Id of the message last bound; null until the first bind. It is compared with the previous id
     * to tell a rebind of the same message from a recycled row.
     */
    Long messageId = null;
    /**
     * Flags read from the cursor; MessageMediaLoadListener checks them for pending status, and a
     * value of 16 stops a local video file from being opened.
     */
    byte mediaType;
    protected TextView textView;
    /**
     * True when cursor column 3 equals 2. It decides whether the bubble background is changed and
     * whether an image is kept while loading.
     */
    boolean isOutbound;

    protected abstract int getBubbleBackgroundRes();

    public MessageMediaViewHolder(View view) {
        super(view);
        this.textView = (TextView) view.findViewById(R.id.item_text);
        this.firstMediaContainer = (ConversationMediaContainer) view.findViewById(R.id.first_item_media);
        this.mediaContainer = (LinearLayout) view.findViewById(R.id.item_media_container);
        // displayMode doubles as the maximum width for the container, the first media tile and the
        // text.
        setContainerWidth(this.displayMode);
        this.firstMediaContainer.setMaxSize(this.displayMode, this.displayMode);
        this.textView.setMaxWidth(this.displayMode);
    }

    /**
     * Repeats the constructor's sizing so that a new width reaches all three views.
     */
    protected void setMaxWidth(int i) {
        this.displayMode = i;
        setContainerWidth(this.displayMode);
        this.firstMediaContainer.setMaxSize(this.displayMode, this.displayMode);
        this.textView.setMaxWidth(this.displayMode);
    }

    protected boolean isStickerType(int i) {
        // Flags 4, 8, 11 and 15 count as sticker types; OutboundMessageViewHolder uses this test
        // to show its exclamation mark.
        return i == 4 || i == 8 || i == 11 || i == 15;
    }

    @Override
    public void bind(Cursor cursor, boolean isJoined, boolean isSeparatorVisible) {
        super.bind(cursor, isJoined, isSeparatorVisible);
        // The old id is saved before it is overwritten, so bindMediaItems can tell whether this
        // holder now shows a different message.
        Long l = this.messageId;
        this.messageId = ConversationColumns.getId(cursor);
        this.mediaType = ConversationColumns.getFlags(cursor);
        // The context menu is hooked to the text and to each media tile, not to the whole content
        // view.
        this.contentView.setOnCreateContextMenuListener(null);
        this.textView.setOnCreateContextMenuListener(this);
        String address = ConversationColumns.getAddress(cursor);
        this.isOutbound = cursor.getInt(3) == 2;
        if (TextUtils.isEmpty(address)) {
            this.mediaContainer.setVisibility(View.GONE);
            this.firstMediaContainer.setMediaUrl(null);
            this.firstMediaContainer.setOnClickListener(null);
            // With no address, the container is hidden, the first tile is cleared and the
            // background becomes -1 (opaque white).
            this.contentLayout.setBackgroundColor(-1);
        } else {
            String[] split = address.split(",");
            String displayName = ConversationColumns.getDisplayName(cursor);
            // When the last address is a video, only that one is bound, with the user photo as the
            // second URL. For example, "a.jpg,b.mp4" binds just "b.mp4"; otherwise every address
            // is bound with no second URL.
            if (split.length > 0 && AppConfig.FileUtils.isVideo(split[split.length - 1])) {
                String str = split[split.length - 1];
                String userPhoto = ConversationColumns.getUserPhoto(cursor);
                bindMediaItems(new String[]{str}, userPhoto, displayName, l);
            } else {
                bindMediaItems(split, null, displayName, l);
            }
        }
        SpannableString fromHtml = HtmlSpanUtils.fromHtml(getMessageText(cursor));
        // Empty text after HTML conversion hides the text view and returns early, before any text
        // listener is set.
        if (TextUtils.isEmpty(fromHtml)) {
            this.textView.setVisibility(View.GONE);
            return;
        }
        this.textView.setVisibility(View.VISIBLE);
        this.textView.setMovementMethod(getTextInteractionListener());
        this.textView.setOnLongClickListener(getTextInteractionListener());
        this.textView.setText(fromHtml);
    }

    private void bindMediaItems(String[] strArr, String str, String displayName, Long l) {
        ConversationMediaContainer conversationMediaContainer;
        // childCount is taken before any tile is added, so it counts only the children reusable
        // from an earlier bind.
        int childCount = this.mediaContainer.getChildCount();
        int dimension = (int) this.context.getResources().getDimension(R.dimen.sticker_size);
        int i = 0;
        while (i < strArr.length) {
            if (i < childCount) {
                conversationMediaContainer = (ConversationMediaContainer) this.mediaContainer.getChildAt(i);
            } else {
                conversationMediaContainer = new ConversationMediaContainer(this.context);
                this.mediaContainer.addView(conversationMediaContainer);
                // New tiles start at the sticker_size width until their load listener resizes
                // them.
                conversationMediaContainer.setWidth(dimension);
            }
            conversationMediaContainer.setOnClickListener(new MediaClickListener(strArr[i], str));
            conversationMediaContainer.setOnCreateContextMenuListener(this);
            // A change of message id, including null to non-null, resets the background to white.
            if (l == null ? this.messageId != null : !l.equals(this.messageId)) {
                this.contentLayout.setBackgroundColor(-1);
            }
            conversationMediaContainer.setOnImageLoadListener(new MessageMediaLoadListener(this, conversationMediaContainer, dimension, strArr[i]));
            // Only an outbound row rebinding the same message keeps its old image and hides the
            // progress while loading; every other case clears the image and shows progress.
            if (!this.isOutbound || (l == null ? this.messageId != null : !l.equals(this.messageId))) {
                conversationMediaContainer.setImageViewPreserveWhileLoading(false);
                conversationMediaContainer.setImageViewShowProgressOnLoad(true);
            } else {
                conversationMediaContainer.setImageViewPreserveWhileLoading(true);
                conversationMediaContainer.setImageViewShowProgressOnLoad(false);
            }
            conversationMediaContainer.setMedia(strArr[i], str);
            i++;
        }
        // i now equals the number of addresses, so children beyond it are removed.
        removeExtraViews(i, childCount);
        this.mediaContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses can override this to supply another movement method; the same object is also used
     * as the long-click listener.
     */
    protected LinkTapMovementMethod getTextInteractionListener() {
        return LinkTapMovementMethod.getInstance2();
    }

    class MediaClickListener implements View.OnClickListener {
        private String fallbackUrl;
        String url;

        MediaClickListener(String url, String fallbackUrl) {
            this.url = url;
            this.fallbackUrl = fallbackUrl;
        }

        /**
         * The conversation item whose media this is.
         */
        Long getMessageId() {
            return MessageMediaViewHolder.this.messageId;
        }

        @Override
        public void onClick(View view) {
            // The branch is chosen by the media type of the tile's own URL, not of the fallback.
            switch (AppConfig.FileUtils.getMediaType(this.url)) {
                case IMAGE:
                    MessageMediaViewHolder.this.openMediaViewer(this.url);
                    return;
                case VIDEO:
                    // Fall back to the local file when no separate media url is known
                    if (TextUtils.isEmpty(this.fallbackUrl) && !TextUtils.isEmpty(this.url) && this.url.startsWith("file://")) {
                        this.fallbackUrl = this.url;
                    }
                    // The local copy opens only if the file exists and the flags are not 16.
                    // Otherwise MediaFetchTask fetches it when the network is up, and without a
                    // network event 2151 is posted.
                    if (!TextUtils.isEmpty(this.fallbackUrl) && AppConfig.FileUtils.fileExists(this.fallbackUrl) && MessageMediaViewHolder.this.mediaType != 16) {
                        MessageMediaViewHolder.this.openMediaViewer(this.fallbackUrl);
                        return;
                    } else if (AppConfig.NetworkHelper.isNetworkAvailable()) {
                        AppConfig.ContentValuesHelper.executeTask(new MediaFetchTask(this), new Void[0]);
                        return;
                    } else {
                        EventBus.getInstance().sendEmptyMessage(2151);
                        return;
                    }
                case AUDIO:
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse(this.url), "audio/*");
                    view.getContext().startActivity(intent);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Message text comes from cursor column 4 unless a subclass overrides this.
     */
    protected String getMessageText(Cursor cursor) {
        return cursor.getString(4);
    }

    protected void stopPlayback(boolean z) {
        // A load that was not immediate changed the row after layout: the listener is told only
        // when the load reports false and it allows it (the list's last row is visible).
        if (!z && this.listener != null && this.listener.canDismiss()) {
            this.listener.onDismiss();
        }
    }

    /**
     * Removes repeatedly at index usedCount, since each removal shifts the next child into that
     * slot; for usedCount 2 and childCount 4, index 2 is removed twice. Nothing is removed when
     * usedCount is 0 or no child lies past it.
     */
    private void removeExtraViews(int usedCount, int childCount) {
        if (usedCount > 0 && this.mediaContainer != null && usedCount < this.mediaContainer.getChildCount()) {
            for (; usedCount < childCount; childCount--) {
                this.mediaContainer.removeViewAt(usedCount);
            }
        }
    }

    void setContainerWidth(int i) {
        // Writes the width into the container's current layout params; it takes pixel widths or -2
        // for wrap content, as MessageMediaLoadListener passes.
        ViewGroup.LayoutParams layoutParams = this.mediaContainer.getLayoutParams();
        layoutParams.width = i;
        this.mediaContainer.setLayoutParams(layoutParams);
    }

    private void openMediaViewer(String str) {
        // The viewer intent is posted as event 4020 instead of being started here.
        Intent intent = new Intent(this.context, MediaViewer.class);
        intent.putExtra("media_url", str);
        EventBus.getInstance().sendMessage(4020, intent);
    }

    public void updateProgress(Long l, Integer num, int i, boolean z) {
        // The first tile is updated only when z is false, the id is positive and it matches the
        // bound message; i and num go to updateUploadProgress in that order.
        if (!z && l.longValue() > 0 && l.equals(this.messageId)) {
            this.firstMediaContainer.updateUploadProgress(i, num);
        }
    }
}
