/*
 * Runs a completed request's message on the fragment. Any of the six contact-related ids restarts
 * the contact loader, and the runnable ignores every other id.
 */
package app.core;

import android.os.Message;

class ContactMessageRefreshRunnable implements Runnable {

    final ContactDetailsFragment fragment;
    final Message message;

    ContactMessageRefreshRunnable(ContactDetailsFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        // These ids must match the ones registered in
        // ContactDetailsFragment.registerMessageHandlers; any other what value falls through and
        // does nothing.
        switch (message.what) {
            case 3010:
            case 3011:
            case 3012:
            case 3017:
            case 3018:
            case 3028: {
                // Contact state changed in some way, reload the contact details
                fragment.startLoader(true);
                break;
            }
        }
    }

}
