/*
 * Contact-list row that shows a fixed synchronizing message in a medium font. Its views are set up
 * in bindViews, and bindContact leaves the row unchanged.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;

public class SalesforceSyncViewHolder extends ContactViewHolder {
    private Context context2;
    private TextView syncTextView;

    public SalesforceSyncViewHolder(View view) {
        super(view, true);
    }

    @Override
    protected void bindViews(View view) {
        // Both fields are set only here; the constructor never touches them.
        this.context2 = view.getContext();
        this.syncTextView = (TextView) view.findViewById(R.id.tv_synchronizing_salesforce);
        this.syncTextView.setText(R.string.salesforce_spinner_text);
        FontUtils.applyFont(this.context2, this.syncTextView, "fonts/Roboto-Medium.ttf");
    }

    @Override
    public void bindContact(GroupItem contactRow, String str, boolean z) {
    }
}
