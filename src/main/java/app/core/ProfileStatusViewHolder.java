/*
 * Binds an auto-reply entry in a selectable list. For an AutoReplyMessage it shows the checkmark
 * when active, and enables the row and its more button only while the profile's isOooAutoReply is
 * on, dimming the row to half alpha when off. It shows the message line only for a non-empty id.
 * Any item then goes on to super.bind.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;

public class ProfileStatusViewHolder extends SelectableItemViewHolder {

    private TextView messageView;

    public ProfileStatusViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        messageView = (TextView) view.findViewById(R.id.message);
        FontUtils.applyFont(itemView.getContext(), messageView, "fonts/Roboto-Regular.ttf");
    }

    @Override
    public void bind(LabeledItem item) {

        if (item instanceof AutoReplyMessage) {
            checkMarkView.setVisibility(item.isActive() ? View.VISIBLE : View.INVISIBLE);
            ProfileSettings profileSettings = TFService.getTFInstance().getProfile();
            itemView.setEnabled(profileSettings.isOooAutoReply());
            itemView.setAlpha(profileSettings.isOooAutoReply() ? 1.0f : 0.5f);
            moreButton.setEnabled(profileSettings.isOooAutoReply());

            AutoReplyMessage message = (AutoReplyMessage) item;
            // The message view is shown for a non-empty id and hidden for an empty one.
            if (!TextUtils.isEmpty(message.getAutoreplyId())) {
                messageView.setText(message.getAutoreplyId());
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setText(null);
                messageView.setVisibility(View.GONE);
            }
        }
        // Runs last for every item, including ones that are not AutoReplyMessage.
        super.bind(item);
    }
}
