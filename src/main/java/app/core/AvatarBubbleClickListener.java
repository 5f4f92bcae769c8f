/*
 * Click listener that passes the tapped view, with the contact it was built for, to the new
 * message fragment so it can show that contact's avatar bubble.
 */
package app.core;

import android.view.View;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.fragments.NewMessageFragment;

public class AvatarBubbleClickListener implements View.OnClickListener {
	final NewMessageFragment fragment;
	final ContactAddressAndName contactName;
	
	public AvatarBubbleClickListener(NewMessageFragment fragment, ContactAddressAndName contactName) {
		this.fragment = fragment;
		this.contactName = contactName;
	}
@Override
public void onClick(View view) {
	fragment.showAvatarBubble(view, this.contactName);
	}
}
