/*
 * Shows a conversation entry as a full-width, left-masked bubble with optional text and one media
 * item. The constructor stretches the content, media and text views to the parent's width and sets
 * the text and link colors. bind reads the sender, message id, media address, type and body
 * through the ConversationColumns listener and hands them to bindText and bindMedia. The message
 * id of the last bound row is kept, so later progress updates can be matched to the row this
 * recycled holder now shows.
 */
package app.core;

import android.support.v4.content.ContextCompat;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.ConversationMediaContainer;

import app.core.InboundConversationAdapter.ConversationColumns;
import app.core.InboundConversationAdapter.CursorRowListener;

public class ConversationItemViewHolder extends BubbleViewHolder {

	/**
	 * Stays -1 until the first bindMedia and is compared against message ids in updateProgress.
	 */
	private long lastItemId = -1;

	protected ConversationColumns clickListener;
	protected CursorRowListener selectionListener;
	
	/**
	 * This is the top padding used by applyBubbleStyle. bind reassigns it to padding_xlarge for
	 * the first cursor row and to mediumPadding for the others.
	 */
	private int topPadding = (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_xlarge);

	public ConversationItemViewHolder(View itemView, ConversationColumns clickListener, CursorRowListener selectionListener) {
		super(itemView);

		this.clickListener = clickListener;
		this.selectionListener = selectionListener;

		final RelativeLayout contentLayout = (RelativeLayout) itemView.findViewById(R.id.item_content);
		final RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
		contentLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		contentLayout.setLayoutParams(contentLayoutParams);

		final View mediaContainerView = itemView.findViewById(R.id.item_media_container);
		final ViewGroup.LayoutParams mediaContainerLayoutParams = mediaContainerView.getLayoutParams();
		mediaContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mediaContainerView.setLayoutParams(mediaContainerLayoutParams);

		final View mediaView = itemView.findViewById(R.id.first_item_media);
		final ViewGroup.LayoutParams firstItemMediaLayoutParams = mediaView.getLayoutParams();
		firstItemMediaLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		mediaView.setLayoutParams(firstItemMediaLayoutParams);

		final View bodyView = itemView.findViewById(R.id.item_text);
		final ViewGroup.LayoutParams textLayoutParams = bodyView.getLayoutParams();
		textLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		bodyView.setLayoutParams(textLayoutParams);

		textView.setTextColor(ContextCompat.getColor(context, R.color.black_text_iap_color));
		textView.setLinkTextColor(ContextCompat.getColor(context, R.color.hyperlink_color));

	}

	@Override
	public void bind(Cursor cursor, boolean continuesAbove, boolean continuesBelow) {
		// If either listener is missing, nothing is bound and the views stay as they were.
		if (selectionListener == null || clickListener == null) {
			return;
		}

		itemView.setOnCreateContextMenuListener(null);
		contentView.setOnCreateContextMenuListener(null);

		// The day separator and the timestamp are always hidden for these rows.
		if (getDaySeparator() != null) {
			getDaySeparator().setVisibility(View.GONE);
		}
		timestampView.setVisibility(View.GONE);

		// Both branches end in applyBubbleStyle, so the choice does not change the result here.
		if (continuesAbove && continuesBelow) {
			updateLayoutWithoutSeparator();
		} else {
			updateLayoutWithSeparator();
		}

		topPadding = cursor.isFirst() ? (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_xlarge)
				: mediumPadding;

		bindText(cursor, clickListener.getSender(cursor));
		bindMedia(cursor);
	}

	private void bindText(final Cursor cursor, final String sender) {
		// An empty sender hides the text view entirely.
		if (TextUtils.isEmpty(sender)) {
			textView.setVisibility(View.GONE);
		} else {

			textView.setVisibility(View.VISIBLE);
			// The task sends this row's cursor to selectionListener through MessageCursorCallback.
			// It is attached to the view only in the else branch.
			BooleanTask task = new BooleanTask(new MessageCursorCallback(this, cursor));
			// When the listener is a ContactAwareItem, the sender is parsed as HTML and the shared
			// WebLinkSpanHandler handles taps and long presses. The tag pairs the contact with the
			// string in column 1 of the row.
			if (clickListener instanceof ContactAwareItem) {
				textView.setText(HtmlTagHandlers.process(Html.fromHtml(sender, null, new HtmlTagHandlers.HtmlTagHandler())));
				textView.setMovementMethod(WebLinkSpanHandler.getInstance());
				textView.setOnLongClickListener(WebLinkSpanHandler.getInstance());
				textView.setTag(new Pair<>(((ContactAwareItem) clickListener).getContact(), cursor.getString(1)));
			} else {
				textView.setText(HtmlTagHandlers.format(sender));
				textView.setMovementMethod(task);
				textView.setOnLongClickListener(task);
			}

			textView.setOnCreateContextMenuListener(this);
			// setMovementMethod makes a TextView focusable, so focus is turned off after it.
			textView.setFocusable(false);
		}
	}

	/**
	 * Shows the row's timestamp while the list is being looked at.
	 */
	public void startVisible() {
		showTimestamp();
	}

	/**
	 * Fades the timestamp out again.
	 */
	public void stopVisible() {
		animateTimestampOut();
	}

	@Override
	protected void updateLayoutWithSeparator() {
		applyBubbleStyle();
	}

	@Override
	protected void updateLayoutWithoutSeparator() {
		applyBubbleStyle();
	}

	private void applyBubbleStyle() {
		// The mask and padding are the same whatever the separator state: left 0, top topPadding,
		// right and bottom mediumPadding.
		maskView.setBackgroundResource(R.drawable.simple_bubble_mask_left);
		itemView.setPadding(0, topPadding, mediumPadding, mediumPadding);
	}


	private void bindMedia(final Cursor cursor) {

		// The id is recorded before the media check, so updateProgress matches the row now shown
		// even when that row has no media.
		lastItemId = clickListener.getMessageId(cursor);
		final String url = clickListener.getAddress(cursor);
		if (TextUtils.isEmpty(url)) {
			// Clearing the first media URL stops a reused holder from keeping the previous row's
			// media.
			mediaContainer.setVisibility(View.GONE);
			//Clear out the previous media for reuse.
			firstMediaContainer.setMediaUrl(null);
		} else {
			mediaContainer.setVisibility(View.VISIBLE);
			// The cast requires the media container's first child to be a
			// ConversationMediaContainer.
			final ConversationMediaContainer mediaContainerView = (ConversationMediaContainer) mediaContainer.getChildAt(0);
			final byte mediaType = clickListener.getType(cursor);
			mediaContainerView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mediaContainerView.setOnCreateContextMenuListener(this);
			mediaContainerView.setOnClickListener(this);

			// The load listener is installed before setMedia is called.
			mediaContainerView.setOnImageLoadListener(new MediaLoadListener(this, url, mediaType, mediaContainerView));
			mediaContainerView.setMedia(url, clickListener.getBody(cursor));
		}
	}

	@Override
	public void updateProgress(Long messageId, Integer progress, int max, boolean errored) {
		// Only errored updates for the message this holder last bound are applied. With lastItemId
		// 42, an errored update for 42 is passed on as max then progress, one for 7 is ignored,
		// and ids of 0 or less never match.
		if (errored) {
			if (messageId > 0 && messageId.equals(lastItemId)) {
				final ConversationMediaContainer mediaContainerView = (ConversationMediaContainer) mediaContainer.getChildAt(0);
				mediaContainerView.updateUploadProgress(max, progress);
			}
		}
	}

}
