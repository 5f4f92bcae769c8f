/*
 * Writes a loaded contact's header values into the fragment's views when run. The subtitle and job
 * title are shown only when they are non-empty, the type label only for type 2, and then the
 * profile picture is set. Finally it invalidates the activity's options menu so the menu is
 * rebuilt for the new contact.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;

class ContactHeaderUpdateRunnable implements Runnable {
    final ContactDetailsFragment fragment;
    final String name;
    final String subtitle;
    final String jobTitle;
    final int contactType;
    final String number;

    ContactHeaderUpdateRunnable(ContactDetailsFragment contactDetailsFragment,
                                String name, String subtitle, String jobTitle,
                                int contactType, String number) {
        this.fragment = contactDetailsFragment;
        this.name = name;
        this.subtitle = subtitle;
        this.jobTitle = jobTitle;
        this.contactType = contactType;
        this.number = number;
    }

    @Override
    public void run() {
        fragment.profileNameView.setText(name);

        // An empty or null value hides the view as GONE, so the layout collapses instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(subtitle)) {
            fragment.companyNameView.setVisibility(View.GONE);
        } else {
            fragment.companyNameView.setVisibility(View.VISIBLE);
            fragment.companyNameView.setText(subtitle);
        }

        if (TextUtils.isEmpty(jobTitle)) {
            fragment.jobTitleView.setVisibility(View.GONE);
        } else {
            fragment.jobTitleView.setVisibility(View.VISIBLE);
            fragment.jobTitleView.setText(jobTitle);
        }

        // Only the value 2 shows the label. The fragment passes the cursor's column 19 here.
        if (contactType == 2) {
            fragment.contactTypeView.setVisibility(View.VISIBLE);
        } else {
            fragment.contactTypeView.setVisibility(View.GONE);
        }

        fragment.profilePictureView.setContact(0, number, name);

        // The fragment must still be attached when this runs, because getActivity() returns null
        // once it is detached.
        fragment.getActivity().invalidateOptionsMenu();
    }
}
