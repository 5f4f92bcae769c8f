/*
 * Binds message rows from a Cursor to RecyclerView holders, and picks the holder layout from three
 * integer columns of the current row. For each row, bindConversation peeks at the previous row to
 * decide whether the bubble joins its predecessor and falls on the same day. It then returns the
 * cursor to the row being bound before the holder reads it. The outbound listener reaches holders
 * when they are inflated, the attachment listener on every bind, and selection mode shows or hides
 * timestamps on each bound row.
 */
package app.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

/**
 * Adapter for binding conversation messages to a RecyclerView
 */
public class ConversationAdapter extends CursorRecyclerAdapter {

	private boolean selectionMode;

	private BaseTimestampViewHolder.SwipeListener attachmentListener;

	private ExclamationMarkListener outboundListener;

	public ConversationAdapter(Cursor cursor) {
		super(cursor);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void bindViewHolder(Cursor cursor, BaseListAdapter.BaseViewHolder holder) {
		bindConversation(cursor, (BaseTimestampViewHolder) holder);
	}

	@Override
	public int getItemViewType(Cursor cursor) {
		// Column 2 picks the group of cases, and columns 3 and 15 refine the first group. For
		// example, column 2 = 1, column 3 = 2 and column 15 = 5 gives type 6, while column 3 = 2
		// with any other column 15 value gives type 1.
		switch (cursor.getInt(2)) {
			case 1:
			case 2:
			case 5:
			case 6:
				switch (cursor.getInt(3)) {
					case 1: {
						int socialListType = cursor.getInt(15);
						return (socialListType == 5) ? 3
								: cursor.getInt(15) == 6 ? 4
								: 0;
					}
					case 2:
						int type = cursor.getInt(15);
						return (type == 5) ? 6
								: 1;
					default:
						return -1;
				}
			case 3:
			case 7:
				return 2;
			case 4:
				return 5;
			case 8:
				return 7;
			case 9:
				return 8;
		}

		// Type -1 has no case in inflateViewHolder, so such rows fall through to
		// DefaultConversationViewHolder.
		return -1;
	}

	public void setOutboundListener(ExclamationMarkListener outboundListener) {
		this.outboundListener = outboundListener;
	}

	public void setAttachmentListener(BaseTimestampViewHolder.SwipeListener attachmentListener) {
		this.attachmentListener = attachmentListener;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	public BaseTimestampViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

		switch (viewType) {
			case 0:
				return new BubbleViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_conversation_item_layout, parent, false));
			case 1:
				OutboundMessageViewHolder outViewHolder = new OutboundMessageViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.outbound_conversation_item_layout, parent, false));
				// The outbound listener is attached only at creation, so setOutboundListener must
				// run before these holders are inflated for them to receive it.
				outViewHolder.setExclamationMarkListener(outboundListener);
				return outViewHolder;
			case 3:
				return new MemberViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.group_conversation_item_inbound_layout, parent, false));
			case 6:
				OutboundViewHolder outboundViewHolder = new OutboundViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.group_conversation_item_outbound_layout, parent, false));
				outboundViewHolder.setClickListener(outboundListener);
				return outboundViewHolder;
			case 2:
				return new CallEventViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.call_event_conversation_item_layout, parent, false));
			case 4:
				return new TextViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.group_conversation_system_item_layout, parent, false));
			case 5:
				return new VoicemailBubbleHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_voicemail_conversation_item, parent, false));
			case 7:
				return new VoicemailTranscriptHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_voicemail_transcription_item, parent, false));
			case 8:
				return new UpsellBubbleHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_voicemail_upsell_conversation_item, parent, false));
		}
		return new DefaultConversationViewHolder(this, LayoutInflater.from(parent.getContext())
				.inflate(R.layout.inbound_conversation_item_layout, parent, false));
	}

	public void bindConversation(Cursor cursor, BaseTimestampViewHolder holder) {
		boolean joined = false;
		boolean sameDay = false;
		String prevAddress = null;
		// Current-row values are read before the cursor moves, since moveToPrevious changes what
		// every getter returns.
		String address = ConversationColumns.getConversationUserName(cursor);
		int viewType = getItemViewType(cursor);

		if (!cursor.isFirst()) {
			long timestamp = cursor.getLong(6);
			if (cursor.moveToPrevious()) {
				long prevTimestamp = cursor.getLong(6);
				prevAddress = ConversationColumns.getConversationUserName(cursor);
				// joined is true when the previous row has the same view type, for example two
				// consecutive type-1 rows. sameDay compares the timestamps in column 6.
				joined = viewType == getItemViewType(cursor);
				sameDay = TimeFormatter.isSameDay(timestamp, prevTimestamp);
				// Stepping back is required because holder.bind below reads from the cursor's
				// current position.
				cursor.moveToNext();
			}
		}

		holder.setListener(attachmentListener);

		if (holder instanceof MemberViewHolder) {
			MemberViewHolder memberHolder = (MemberViewHolder) holder;

			// On the first row prevAddress stays null, so a non-null sender makes the member
			// holder non-checkable. A sender repeated from the previous row, or a null sender,
			// makes it checkable.
			if (address != null && !address.equals(prevAddress)) {
				memberHolder.setCheckable(false);
			} else {
				memberHolder.setCheckable(true);
			}
		}

		holder.bind(cursor, joined, sameDay);
		// setSelectionMode rebinds every row, so this branch switches all visible timestamps at
		// once.
		if (selectionMode) {
			holder.showTimestamp();
		} else {
			holder.hideTimestamp();
		}

	}
}
