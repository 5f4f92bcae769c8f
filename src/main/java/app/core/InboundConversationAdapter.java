/*
 * Shows inbound conversation rows from a Cursor. Rows with non-empty appboy_metadata use a card
 * holder, and all other rows use a standard conversation holder. The standard holder reads columns
 * through a ConversationColumns reader, and bindConversation uses the same reader to compare each
 * row's timestamp with the previous row's. Attach and detach events reach the holder after the
 * base adapter has handled them.
 */
package app.core;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

public class InboundConversationAdapter extends CursorRecyclerAdapter {

	public interface CursorRowListener {
		void onCursorRow(Cursor cursor);
	}

	private boolean showAvatars;

	private CursorRowListener cursorCallback;

	private BaseTimestampViewHolder.SwipeListener mediaListener;

	private AppboyCardViewHolder.ButtonListener actionListener;

	private ConversationColumns columnReader;

	public InboundConversationAdapter(Cursor cursor, ConversationColumns columnReader, CursorRowListener callback, AppboyCardViewHolder.ButtonListener actionListener) {
		super(cursor);
		this.columnReader = columnReader;
		this.cursorCallback = callback;
		this.actionListener = actionListener;
	}

	@Override
	public int getItemViewType(Cursor cursor) {
		// A cursor without this column keeps str empty, so every row becomes type 1.
		int columnIndex = cursor.getColumnIndex("appboy_metadata");
		String str = "";
		if (columnIndex >= 0) {
			str = cursor.getString(columnIndex);
		}
		// rows carrying appboy metadata are shown as appboy cards
		return TextUtils.isEmpty(str) ? 1 : 2;
	}

	@Override
	public void bindViewHolder(Cursor cursor, BaseListAdapter.BaseViewHolder holder) {
		bindConversation(cursor, (BaseMaskedViewHolder) holder);
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		onHolderAttached((BaseMaskedViewHolder) holder);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		onHolderDetached((BaseMaskedViewHolder) holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Any type other than 2 builds the standard holder. columnReader and cursorCallback are
	 * captured here, so their setters affect only holders created afterwards.
	 */
	public BaseMaskedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 2:
				return new AppboyCardViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_appboy_conversation_item, parent, false), actionListener);
			default:
				return new ConversationItemViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.inbound_conversation_item_layout, parent, false), columnReader, cursorCallback);
		}
	}

	public void onHolderAttached(BaseMaskedViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		holder.onAttached();
	}

	public void onHolderDetached(BaseMaskedViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		holder.onDetached();
	}

	public void bindConversation(Cursor cursor, BaseMaskedViewHolder holder) {
		boolean sameDay = false;

		// The media listener is set on every bind, so setMediaListener takes effect as rows are
		// rebound.
		holder.setListener(mediaListener);

		// Peeking at the previous row moves the cursor, so the current timestamp is read first and
		// moveToNext restores the row before bind.
		if (!cursor.isFirst()) {
			long timestamp = columnReader.getTimestamp(cursor);
			if (cursor.moveToPrevious()) {
				long prevTimestamp = columnReader.getTimestamp(cursor);
				if (TimeFormatter.isSameDay(timestamp, prevTimestamp)) {
					sameDay = true;
				}
				cursor.moveToNext();
			}
		}

		// joined is passed as true for every row; only the day break varies.
		holder.bind(cursor, true, sameDay);
	}

	public void setCursorRowListener(CursorRowListener callback) {
		this.cursorCallback = callback;
	}

	public void setConversationColumns(ConversationColumns columnReader) {
		this.columnReader = columnReader;
	}

	public void setShowAvatars(boolean showAvatars) {
		this.showAvatars = showAvatars;
		notifyDataSetChanged();
	}

	public void setMediaListener(BaseTimestampViewHolder.SwipeListener mediaListener) {
		this.mediaListener = mediaListener;
	}

	/**
	 * Reads message fields from the cursor's current row; each implementation decides which
	 * columns hold them.
	 */
	public interface ConversationColumns {

		void bindRow(Cursor cursor);

		long getMessageId(Cursor cursor);

		long getTimestamp(Cursor cursor);

		String getSender(Cursor cursor);

		boolean isRead(Cursor cursor);

		String getAddress(Cursor cursor);

		String getBody(Cursor cursor);

		byte getType(Cursor cursor);
	}
}
