/*
 * Reacts when a conversation row's media finishes loading. It tells the owning holder to stop
 * playback, passing the load result, and for playable media shows either a loading view or a play
 * button on the container. The URL, type and container are captured when the row is bound.
 */
package app.core;

import android.graphics.Bitmap;

import com.galvidex.textfree.call.ui.ConversationMediaContainer;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

class MediaLoadListener implements PingerNetworkImageView.OnImageLoadListener {
    final ConversationItemViewHolder owner;
    final String mediaUrl;
    final int mediaType;
    final ConversationMediaContainer container;

    MediaLoadListener(final ConversationItemViewHolder owner, final String mediaUrl,
                             final int mediaType, final ConversationMediaContainer container) {
        this.owner = owner;
        this.mediaUrl = mediaUrl;
        this.mediaType = mediaType;
        this.container = container;
    }

    @Override
    public void onImageLoaded(boolean success, Bitmap bitmap) {
        owner.stopPlayback(success);
        // This is skipped when the owner's click listener is an AdConversationFragment. Type 3
        // gets the loading view and every other type gets the play button.
        if (AppServices.fileUtils.isPlayableMedia(mediaUrl) && !(owner.clickListener instanceof AdConversationFragment)) {
            if (mediaType == 3) {
                container.showLoadingView();
            } else {
                container.showPlayButton();
            }
        }
    }

    @Override
    public void onLoadStarted() {
        // ignored

    }
}
