/*
 * Timestamped holder whose item view is itself a TextView; bind() sets its text from column 4 of
 * the cursor and ignores both boolean arguments. Every layout and timestamp callback is empty, so
 * the row never changes its padding or shows a timestamp.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends BaseTimestampViewHolder {
    private TextView textView;

    public TextViewHolder(View view) {
        super(view);
        textView = (TextView) view;
    }

    @Override
    public void bind(final Cursor cursor, final boolean displayGroupNameOrAddress, final boolean showTimestamp) {
        textView.setText(cursor.getString(4));
    }

    @Override
    protected void updateLayoutWithoutSeparator() {
        // Stub
    }

    @Override
    protected void updateLayoutWithSeparator() {
        // Stub
    }

    @Override
    public void showTimestamp() {
        // Stub
    }

    @Override
    public void hideTimestamp() {
        // Stub
    }

    @Override
    public void animateTimestampOut() {
        // Stub
    }
}
