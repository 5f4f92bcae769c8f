/*
 * Backs a RecyclerView of contacts held in a mutable List of GroupItem, and picks one of four
 * holder layouts for each row from the row's favorite flag and salesforce id tag. RecyclerView
 * calls getItemViewType, then inflateViewHolder for new holders and bindContact for each row.
 * bindContact calls getItemViewType again, so its cast follows the same type decision that chose
 * the holder. Long-press drags reorder the list in place through onMove, and onDrop reports the
 * finished move to the drop listener. Fast-scroll index text comes from getSectionLabel.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

import java.util.List;

public class ContactListAdapter extends BaseListAdapter implements StringResolver, ContactDragHandler {

	public interface ContactAdapterListener {
		void onContactDrop(int i, int i2, long id);
	}

	public interface ContactSelectionProvider {
		boolean isContactSelected(long id);
	}

	private List<GroupItem> contacts;

	private ActionButtonsViewHolder.ActionListener favoriteListener;

	private String sortField;

	private SalesforceSearchViewHolder.SyncMessageProvider syncListener;

	private ContactAdapterListener dropListener;

	private final ContactSelectionProvider selectionProvider;

	private boolean selectionEnabled;

	public ContactListAdapter(List<GroupItem> contacts, ContactSelectionProvider selectionProvider, ContactAdapterListener dropListener) {
		this.contacts = contacts;
		// Stable ids let RecyclerView track rows by getItemId, which is the contact id, across
		// notifyDataSetChanged and item moves.
		setHasStableIds(true);
		this.selectionProvider = selectionProvider;
		this.dropListener = dropListener;
	}

	@Override
	public void bindHolder(BaseListAdapter.BaseViewHolder holder, int position) {
		bindContact((ContactViewHolder) holder, position);
	}

	public void rebindHolder(ContactViewHolder holder, int position) {
		bindContact(holder, position);
	}

	/**
	 * favoriteListener and selectionEnabled are read only here, so changing them after holders
	 * exist affects only holders inflated later.
	 */
	public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				return new ActionButtonsViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.favorite_contact_item_layout, parent, false), favoriteListener, selectionEnabled);
			case 1:
				return new GroupContactViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.contact_item_layout, parent, false), selectionEnabled);
			case 2:
				return new SalesforceSyncViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.text_progress_bar, parent, false));
			case 3:
				return new SalesforceSearchViewHolder(LayoutInflater.from(parent.getContext())
						.inflate(R.layout.salesforce_sync_now_layout, parent, false), syncListener);
		}
		return null;
	}

	@Override
	public int getItemCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// A null list or a negative position, such as RecyclerView.NO_POSITION (-1), yields id 0
		// instead of reading the list.
		return contacts != null && position > -1 ? getContact(position).getId() : 0L;
	}

	public void setContacts(List<GroupItem> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	public void setAdapterListener(ContactAdapterListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setFavoriteListener(ActionButtonsViewHolder.ActionListener listener) {
		this.favoriteListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		if (contacts == null) {
			throw new IllegalStateException("this should only be called when the data is valid");
		}

		// Favorite is tested first, so a favorite row that also carries a salesforce tag still
		// gets type 0.
		ContactAddressInfo contact = getContact(position);
		if (contact != null) {
			if (contact.isFavorite()) {
				return 0;
			} else if (isSalesforceItem(contact, "salesforceSync")) {
				return 2;
			} else if (isSalesforceItem(contact, "salesforceSyncMore")) {
				return 3;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * The tag must equal the whole salesforce id, so only ids exactly "salesforceSync" or
	 * "salesforceSyncMore" become tiles.
	 */
	private boolean isSalesforceItem(ContactAddressInfo contact, String tag) {
		// salesforce tiles in the list are marked by a special salesforce id
		return contact instanceof GroupItem && !TextUtils.isEmpty(contact.getSalesforceId()) && contact.getSalesforceId().equals(tag);
	}

	public GroupItem getContact(int position) {
		return contacts != null && position > -1 ? contacts.get(position) : null;
	}

	public void bindContact(ContactViewHolder holder, int position) {
		if (contacts == null) {
			// Valid data is required
			throw new IllegalStateException("this should only be called when the data is valid");
		}

		final GroupItem contact = getContact(position);
		if (contact == null) {
			return;
		}

		// A group header shows on the first group after a non-group row. For [contact A, group G1,
		// group G2], G1 at position 1 gets a header and G2 at position 2 does not. Position 0,
		// equal to getHeaderCount, always keeps false.
		boolean showHeaderGroup = false;
		if (position != getHeaderCount()) {
			GroupItem previousContact = getContact(position - 1);
			showHeaderGroup = (previousContact == null || !previousContact.isGroup()) && contact.isGroup();
		}

		// Selection is asked only for non-group rows; group rows, and all rows when no provider is
		// set, bind as unselected.
		final boolean selected = selectionProvider != null && !contact.isGroup() ? selectionProvider.isContactSelected(contact.getId()) : false;
		switch (getItemViewType(position)) {
			case 0:
				((ActionButtonsViewHolder) holder).bindContact(contact, sortField, selected);
				break;
			case 3:
			case 2:
				holder.bindContact(contact, sortField, selected);
				break;
			case 1:
				((GroupContactViewHolder) holder).bindGroup(contact, selected, sortField, showHeaderGroup);
				break;
		}
	}

	protected int getHeaderCount() {
		return 0;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSectionLabelAt(int position) {
		return getSectionLabel(getContact(position));
	}

	public String getSectionLabel(GroupItem contact) {
		if (contact == null) {
			return null;
		} else if (contact.isFavorite()) {
			// The "!" label puts every favorite under a single index entry.
			return "!";
		} else if (!TextUtils.isEmpty(sortField) && !TextUtils.isEmpty(contact.getCompanyName())) {
			return contact.getCompanyName();
		} else {
			// Falls back to the first display character upper-cased: "bob" gives "B", and "+1555"
			// gives "#" because '+' is not a letter.
			char c = contact.getDisplayNameOrAddress().toUpperCase().charAt(0);
			return Character.isLetter(c) ? String.valueOf(c) : "#";
		}
	}

	@Override
	public String getString(int position) {
		String sectionTitle = getSectionLabel(getContact(position));
		// The index shows only the first character, so a company label "Acme" becomes "A".
		return TextUtils.isEmpty(sectionTitle) ? "" : sectionTitle.substring(0, 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindContact((ContactViewHolder) holder, position);
	}

	@Override
	public void onMove(int from, int to) throws IllegalArgumentException {
		if (contacts == null || from >= contacts.size() || from < 0 || to >= contacts.size() || to < 0) {
			throw new IllegalArgumentException("Invalid Paramters passed");
		}

		if (from == to) {
			return;
		}

		// Remove-then-insert shifts the rows in between: [A, B, C] moving 0 to 2 becomes [B, C]
		// and then [B, C, A].
		contacts.add(to, contacts.remove(from));
		notifyItemMoved(from, to);
	}

	@Override
	public void onDrop(int oldPosition, int newPosition, long id) {
		// Drops that end where they started are not reported.
		if (dropListener != null && oldPosition != newPosition) {
			dropListener.onContactDrop(oldPosition, newPosition, id);
		}
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return true;
	}

	public void setSelectionEnabled(boolean selectionEnabled) {
		this.selectionEnabled = selectionEnabled;
	}

	public String getSortField() {
		return sortField;
	}
}
