package app.core;

import android.view.View;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.InboxActivity;

/**
 * The action view of the show_contacts menu item takes the click itself, so it is passed on as
 * that menu item.
 */
public class ContactsActionClickListener implements View.OnClickListener {
    final InboxActivity activity;

    public ContactsActionClickListener(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onExtraMenuItemSelected(R.id.show_contacts);
    }
}
