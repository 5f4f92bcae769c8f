/*
 * Holds the views of one contact row and fills them from a GroupItem. The constructor records
 * whether a checkmark is wanted and calls bindViews, which finds the views, applies fonts and
 * builds the span used for the name. bindContact is then called for each item and writes the
 * formatted number and label, the name together with the search term, the picture and the
 * checkmark.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.TFProfilePictureView;
import com.galvidex.textfree.call.ui.font.spannables.RobotoTypefaceSpan;

import app.core.BaseListAdapter.ListItemHolder;

public class ContactViewHolder extends ListItemHolder {

	protected boolean showCheckmark;
	protected boolean checked = false;
	/**
	 * Set on each bind from the item's group member count. It is true when the item has at least
	 * one member.
	 */
	protected boolean hasGroupMembers;

	protected Context context;
	protected TextView nameView;
	protected TextView addressView;
	protected TextView addressLabelView;
	protected TFProfilePictureView profilePictureView;
	protected ImageView checkmarkView;
	protected RobotoTypefaceSpan typefaceSpan;

	public ContactViewHolder(final View itemView, final boolean showCheckmark) {
		super(itemView);
		this.showCheckmark = showCheckmark;
		bindViews(itemView);
	}

	protected void bindViews(View convertView) {
		this.context = convertView.getContext();
		nameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
		addressView = (TextView) itemView.findViewById(R.id.tv_contact_address);
		addressLabelView = (TextView) itemView.findViewById(R.id.tv_address_label);
		profilePictureView = (TFProfilePictureView) itemView.findViewById(R.id.profile_picture_view);
		checkmarkView = (ImageView) itemView.findViewById(R.id.iv_checkmark);

		profilePictureView.setPictureType(TFProfilePictureView.ProfilePictureType.ADDRESSING);
		// The span is built once per holder and reused for every name binding.
		typefaceSpan = new RobotoTypefaceSpan("fonts/Roboto-Light.ttf",
				FontLoader.loadTypeface(context.getAssets(), "fonts/Roboto-Bold.ttf"));
		FontUtils.applyFont(context, addressView, "fonts/Roboto-Regular.ttf");
		FontUtils.applyFont(context, addressLabelView, "fonts/Roboto-Medium.ttf");
		FontUtils.applyFont(context, nameView, "fonts/Roboto-Regular.ttf");
	}

	/**
	 * Bind the item to the views.
	 * 
	 * @param item
	 *            The item to bind.
	 */
	public void bindContact(GroupItem item, String searchTerm, boolean showCheckmark) {
		String displayName = item.getDisplayNameOrAddress();
		String addressLabel = AppServices.addressLabelFormatter.format(String.valueOf(item.getAddressLabel()), item.getCustomAddressLabel(), item.getOnnetStatus());
		hasGroupMembers = item.getGroupMembersCount() > 0;

		// The number, label and name views are written only when the display name is not empty.
		if (!TextUtils.isEmpty(displayName)) {
			// Layouts with a separate label view show the label there and hide it when it is
			// empty. Otherwise the label is appended to the number, so "555-0100" with "Mobile"
			// gives "555-0100 (Mobile)", and an empty label leaves just the number.
			if (addressLabelView != null) {
				addressView.setText(AppServices.phoneFormatter.format(item.getAddressE164()));

				boolean visible = !TextUtils.isEmpty(addressLabel);
				addressLabelView.setVisibility(visible ? View.VISIBLE : View.GONE);
				addressLabelView.setText(addressLabel);
			} else {
				String combinedText = AppServices.phoneFormatter.format(item.getAddressE164())
						+ (!TextUtils.isEmpty(addressLabel) ? " (" + addressLabel + ")" : "");
				addressView.setText(combinedText);
			}

			// Set the name.
			AppServices.contactNameBinder.bind(nameView, typefaceSpan, displayName, searchTerm);
		}
		String pictureUrl = item.getPictureUrl();
		// The picture is set even when the display name is empty.
		profilePictureView.setContact(0, pictureUrl, displayName);
		// This uses the argument, not the showCheckmark field. INVISIBLE keeps the checkmark's
		// space, so the row layout does not shift.
		checkmarkView.setVisibility(showCheckmark ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isChecked() {
		return checked;
	}
}
