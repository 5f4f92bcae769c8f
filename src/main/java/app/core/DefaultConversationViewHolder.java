/*
 * Fallback conversation holder for unrecognised view types: it has no day separator, and both
 * layout updates leave the view unchanged.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

class DefaultConversationViewHolder extends BaseTimestampViewHolder {

	final ConversationAdapter adapter;

	DefaultConversationViewHolder(ConversationAdapter adapter, View itemView) {
		super(itemView);
		this.adapter = adapter;
	}

	@Override
	protected TextView getDaySeparator() {
		return null;
	}

	@Override
	protected void updateLayoutWithoutSeparator() {

	}

	@Override
	protected void updateLayoutWithSeparator() {

	}

}
