/*
 * Image-load callback for one media tile in a message bubble; it reads and changes the owning
 * holder's layout fields. When the loaded bitmap is transparent, the bubble background is cleared,
 * the container wraps its content with small side padding, and the tile takes the fixed width
 * passed in as index. Otherwise padding is removed, the inbound bubble background is restored, and
 * the tile is sized to the owner's displayMode. A video then gets a play button or, while its
 * status is pending, a loading view.
 */
package app.core;

import android.graphics.Bitmap;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.ConversationMediaContainer;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

class MessageMediaLoadListener implements PingerNetworkImageView.OnImageLoadListener {
    final ConversationMediaContainer container;
    final int index;
    final MessageMediaViewHolder owner;
    final String url;

    MessageMediaLoadListener(MessageMediaViewHolder messageMediaViewHolder, ConversationMediaContainer conversationMediaContainer, int i, String str) {
        this.owner = messageMediaViewHolder;
        this.container = conversationMediaContainer;
        this.index = i;
        this.url = str;
    }

    @Override
    public void onImageLoaded(boolean z, Bitmap bitmap) {
        // The owner may notify its dismiss listener depending on z, before any layout is changed.
        this.owner.stopPlayback(z);
        if (bitmap != null && AppConfig.FileUtils.isTransparent(bitmap)) {
            this.owner.contentLayout.setBackgroundColor(0);
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            this.owner.setContainerWidth(-2);
            this.owner.mediaContainer.setPadding((int) this.owner.context.getResources().getDimension(R.dimen.padding_small), 0, (int) this.owner.context.getResources().getDimension(R.dimen.padding_small), 0);
            // Only inbound bubbles with a positive background resource lose it; outbound ones keep
            // theirs.
            if (this.owner.getBubbleBackgroundRes() > 0 && !this.owner.isOutbound) {
                this.container.setBackgroundResource(0);
            }
            // index carries the sticker size that the owner passed in when it created this
            // listener.
            this.container.setWidth(this.index);
            return;
        }
        this.owner.mediaContainer.setPadding(0, 0, 0, 0);
        if (this.owner.getBubbleBackgroundRes() > 0 && !this.owner.isOutbound) {
            this.container.setBackgroundResource(this.owner.getBubbleBackgroundRes());
        }
        this.container.setWidth(this.owner.displayMode);
        boolean isVideo = AppConfig.FileUtils.isVideo(this.url);
        // The pending test uses the flags the owner read from the cursor, so a pending video shows
        // the loading view instead of the play button.
        if (isVideo && !AppConfig.MessageStatus.isPending(this.owner.mediaType)) {
            this.container.showPlayButton();
        } else if (isVideo) {
            this.container.showLoadingView();
        }
    }

    @Override
    public void onLoadStarted() {
        // Only video URLs show the loading view when a load starts.
        if (AppConfig.FileUtils.isVideo(this.url)) {
            this.container.showLoadingView();
        }
    }
}
