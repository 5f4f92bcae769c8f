/*
 * Renders a contact or group row. bindGroup runs the base contact bind, then sets the inherited
 * checked and hasGroupMembers fields, and calls updateTitleAndSubtitle to decide the name, address
 * line, label, avatar and name centering. Groups show joined member names, an empty address and a
 * member-picture avatar. Single contacts show the formatted address with its label. An empty name
 * falls back to the formatted address.
 */
package app.core;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

import java.util.List;

public class GroupContactViewHolder extends ContactViewHolder {

    private TextView groupSectionView;

    public GroupContactViewHolder(View convertView, boolean showCheckbox) {
        super(convertView, showCheckbox);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        groupSectionView = (TextView) itemView.findViewById(R.id.group_section);
    }

    public void bindGroup(GroupItem contactRow,boolean isSelectable, String filter, boolean showGroupSection) {
        super.bindContact(contactRow, filter, isSelectable);

        // Set after the base bind, so these are the values updateTitleAndSubtitle reads.
        checked = contactRow.isFavorite();
        hasGroupMembers = contactRow.getGroupMembersCount() > 0;

        updateTitleAndSubtitle(
                isSelectable,
                filter,
                contactRow.getDisplayNameOrAddress(),
                contactRow.getMembers(),
                contactRow.getGroupMemberPics(),
                contactRow.getAddressE164(),
                AppConfig.AddressLabelFormatter.format(String.valueOf(contactRow.getAddressLabel()), contactRow.getCustomAddressLabel(), contactRow.getOnnetStatus()),
                contactRow.getPictureUrl(),
                showGroupSection,
                contactRow.getContactType());
    }

    private void updateTitleAndSubtitle(boolean isSelectable, String search, String fullName, String members, String memeberPics, String address,
                                        String label, String pictureUrl, boolean showGroupSection, byte contactType) {
        boolean giveRandomNameForDisplayName = false;

        // A name that is a valid phone number is shown in formatted form.
        String name = AppConfig.PhoneValidator.isValid(fullName) ? AppConfig.DurationFormatter.formatNumber(fullName) : fullName;

        if(hasGroupMembers) {
            // Member names replace the group name when the two normalize to the same number, or
            // when either normalizes to empty.
            if(!isDifferentAddress(name, members)) {
                // should display members
                name = AppConfig.NumberNormalizer.joinNames(AppConfig.NumberNormalizer.parseMembers(members, null, true));
            }

            // Members are stripped of formatting and paired with their pictures, then rejoined
            // into two parallel strings used for the composite avatar below.
            List<LabeledNumber> labeledNumbers = AppConfig.NumberNormalizer.pairWithLabels(
                    AppConfig.NumberNormalizer.stripFormatting(members), memeberPics);

            memeberPics = AppConfig.NumberNormalizer.joinLabels(labeledNumbers);
            members = AppConfig.NumberNormalizer.joinNumbers(labeledNumbers);
            // Group rows never show an address or a label.
            addressView.setText("");
            if (addressLabelView != null)
                addressLabelView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(name)) {
                // With a separate label view, the label is shown beside the address; otherwise it
                // is appended in parentheses, for example the formatted address followed by "
                // (Mobile)".
                if (addressLabelView != null) {
                    addressView.setText(AppConfig.DurationFormatter.formatNumber(address));
                    boolean isEmpty = TextUtils.isEmpty(label);
                    addressLabelView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                    addressLabelView.setText(label);
                } else {
                    addressView.setText(AppConfig.DurationFormatter.formatNumber(address) + (!TextUtils.isEmpty(label) ? " (" + label + ")" : ""));
                }
            }
        }

        // Fallback for an empty name: the address becomes the name, and the address and label
        // lines are cleared so they are not shown twice.
        if (TextUtils.isEmpty(name)) {
            name = AppConfig.DurationFormatter.formatNumber(address);
            giveRandomNameForDisplayName = true;
            addressView.setText("");
            if (addressLabelView != null)
                addressLabelView.setText("");

        }

        // An empty address line is hidden and the name is centered vertically (-1 sets
        // CENTER_IN_PARENT, 0 removes it). Layout params change only when visibility actually
        // changes.
        if (TextUtils.isEmpty(addressView.getText())) {
            if (addressView.getVisibility() != View.GONE) {
                addressView.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                nameView.setLayoutParams(layoutParams);
            }
        } else {
            if (addressView.getVisibility() != View.VISIBLE) {
                addressView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                nameView.setLayoutParams(layoutParams);
            }
        }

        // Avatar choice: a single contact uses its picture URL and name; a group without a URL
        // gets a composite of member pictures; a group with a URL uses it with the members string.
        if (!hasGroupMembers) {
            profilePictureView.setContact(0, pictureUrl, name);
        } else if (TextUtils.isEmpty(pictureUrl)) {
            profilePictureView.setContactsFromCsv(memeberPics, members);
        } else {
            profilePictureView.setContact(0, pictureUrl, members);
        }

        // Only a fallback name that is a valid number gets its label appended, and only after the
        // avatar has received the plain name.
        if (giveRandomNameForDisplayName && AppConfig.PhoneValidator.isValid(name) && !TextUtils.isEmpty(label)) {
            name = name + " (" + label + ")";
        }

        AppConfig.ViewHelpers.bindName(nameView, typefaceSpan, name, search);
        checkmarkView.setVisibility(isSelectable ? View.VISIBLE : View.INVISIBLE);
        groupSectionView.setVisibility(showGroupSection ? View.VISIBLE : View.GONE);
        // Without a checkmark the subtitle is replaced: contact type 2 shows a fixed lead string,
        // any other type hides the address, and the label view is always hidden.
        if (!showCheckmark) {
            if (contactType == 2) {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(TFApplication.getTFApplication().getString(R.string.sales_force_lead));
            } else {
                addressView.setVisibility(View.GONE);
            }
            addressLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when both values normalize to non-empty and different strings; an empty
     * side counts as the same address.
     */
    private boolean isDifferentAddress(String number1, String number2) {
        final String nb1 = AppConfig.NumberNormalizer.normalize(number1, true);
        final String nb2 = AppConfig.NumberNormalizer.normalize(number2, true);
        if (!TextUtils.isEmpty(nb1) && !TextUtils.isEmpty(nb2)) {
            return !nb1.equals(nb2);
        }
        return false;
    }
}
