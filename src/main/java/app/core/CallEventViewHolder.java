/*
 * Binds a call-event row in a conversation. After the base bind sets the day separator and
 * timestamp, cursor column 3 picks the direction: 1 (incoming) puts the timestamp right and the
 * call info left, with received or missed text chosen by column 8; 2 (outgoing) mirrors that
 * alignment. The base bind also chooses one of the two layout updaters, which toggle the call
 * separator and set the padding.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

public class CallEventViewHolder extends BaseTimestampViewHolder {

    /**
     * Static, read once from resources and shared by every row.
     */
    private static int horizontalPadding = (int) TFApplication.getInstance().getApplicationContext().getResources().getDimension(R.dimen.padding_xlarge_medium);

    private TextView contentInfoView;
    private View separatorView;

    public CallEventViewHolder(View view) {
        super(view);
        contentInfoView = (TextView) view.findViewById(R.id.item_content_info);
        separatorView = view.findViewById(R.id.item_call_event_separator);
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        // hide call info separator
        separatorView.setVisibility(View.GONE);
        //adjust padding
        itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // show call info separator
        separatorView.setVisibility(View.VISIBLE);
        // adjust padding
        int topPadding = daySeparatorView.getVisibility() == View.VISIBLE ? 0 : largePadding;
        itemView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
    }

    @Override
    public void bind(Cursor cursor, boolean groupWithPrevious, boolean showDaySeparator) {
        super.bind(cursor, groupWithPrevious, showDaySeparator);

        // Formats the value from ConversationColumns.getTimestamp with the minutes format string;
        // it fills both the received and outgoing texts.
        String duration = AppConfig.DurationFormatter.formatDuration(context, ConversationColumns.getTimestamp(cursor), R.string.duration_format_minutes);

        // Directions other than 1 and 2 leave the info view and alignment as the recycled holder
        // last set them.
        switch (cursor.getInt(3)) {
            case 1:
                alignToRight(timestampView);
                alignToLeft(contentInfoView);
                if (cursor.getInt(8) == 1) {
                    contentInfoView.setText(context.getString(R.string.called_you, duration));
                    contentInfoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.received_call_icon, 0, 0, 0);
                } else {
                    contentInfoView.setText(context.getString(R.string.incoming_missed));
                    contentInfoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.missed_call_icon, 0, 0, 0);
                }
                break;
            case 2:
                alignToRight(contentInfoView);
                alignToLeft(timestampView);
                contentInfoView.setText(context.getString(R.string.outgoing_call, duration));
                contentInfoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_made_icon, 0, 0, 0);
        }
    }

    private void alignToRight(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Passing 0 removes the opposite rule; if both parent-left and parent-right stayed set,
        // the view would stretch across the row.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Mirror of alignToRight, removing parent-right before adding parent-left.
     */
    private void alignToLeft(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        view.setLayoutParams(layoutParams);
    }
}
