/*
 * Contact-list row that shows a sync status message instead of contact details. On each bind, the
 * provider picks a string resource. For the "more additional results" resource, the contact row's
 * native contact id is formatted into the text; any other resource is shown as it is.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.ppa.R;

public class SalesforceSearchViewHolder extends ContactViewHolder {
    private Context context3;
    private SyncMessageProvider provider;

    public interface SyncMessageProvider {
        int getSyncMessageResId();
    }

    public SalesforceSearchViewHolder(View view, SyncMessageProvider syncMessageProvider) {
        super(view, true);
        this.provider = syncMessageProvider;
        this.context3 = view.getContext();
        ((ImageView) view.findViewById(R.id.iv_salesforce_search_icon)).setBackgroundResource(R.drawable.salesforce_search_logo);
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    public void bindContact(GroupItem contactRow, String str, boolean z) {
        String syncMessage;
        int syncMessageResId = this.provider.getSyncMessageResId();
        String string = this.context3.getString(syncMessageResId);
        if (syncMessageResId == R.string.salesforce_contacts_sync_more_additional_results) {
            // String.format fills the resource's placeholder with the native contact id boxed as a
            // Long; for id 12, 12 appears in the text.
            syncMessage = String.format(string, Long.valueOf(contactRow.getNativeContactId()));
        } else {
            syncMessage = string;
        }
        ((TextView) this.itemView.findViewById(R.id.tv_synchronizing_salesforce)).setText(syncMessage);
    }
}
