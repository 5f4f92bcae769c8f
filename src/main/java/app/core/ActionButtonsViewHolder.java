package app.core;

import android.view.View;
import android.widget.ImageView;

/**
 * Class for showing the message and call buttons for a contact
 */
public class ActionButtonsViewHolder extends ContactViewHolder {

    public interface ActionListener {

        /**
         * This is called when a new message should be started to the number in the conversation
         */
        void onMessageClicked(String address);

        /**
         * This is called when the call button is clicked
         */
        void onCallClicked(String address, String name);
    }

    private ImageView messageButton, callButton;
    private ActionListener listener;


    /**
     * The listener is assigned before bindViews runs; the override also calls super.bindViews.
     */
    public ActionButtonsViewHolder(View view, ActionListener listener, boolean showCheckbox) {
        super(view, showCheckbox);

        this.listener = listener;
        bindViews(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        messageButton = (ImageView) view.findViewById(com.galvidex.ppa.R.id.iv_new_message);
        callButton = (ImageView) view.findViewById(com.galvidex.ppa.R.id.iv_call);

        // In checkbox mode the buttons are hidden and get no click listener, so onClick never sees
        // them.
        if (!showCheckmark) {
            messageButton.setOnClickListener(this);
            callButton.setOnClickListener(this);
        } else {
            messageButton.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
        }

        // Set to true on every bindViews call, in either mode.
        checked = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.galvidex.ppa.R.id.iv_new_message:
                // Address and name are read from the shown text, not from cursor values.
                listener.onMessageClicked(addressView.getText().toString());
                break;
            case com.galvidex.ppa.R.id.iv_call:
                listener.onCallClicked(addressView.getText().toString(), nameView.getText().toString());
                break;
            // All other views go to the base click handling.
            default:
                super.onClick(v);
        }
    }
}
