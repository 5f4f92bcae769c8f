package app.core;

import android.database.Cursor;

import java.io.Serializable;

/**
 * A bean object holding the information of a contact's address.
 */
public class ContactAddressInfo implements Serializable {

	/**
	 * Fixed so that instances serialized earlier still deserialize. Changing it makes Java
	 * serialization reject them with InvalidClassException.
	 */
	private static final long serialVersionUID = -4699803762483452453L;

	/** the local id and the native contact id **/
	protected long id, nativeContactId;
	
	/** the address's displayed name **/
	protected String displayNameOrAddress;
	
	/** the raw address, not necessarily in E.164 format **/
	@Deprecated
	protected String address;
	
	/** the E.164 number **/
	protected String addressE164;
	
	/** The On/Off Net Status **/
	protected byte onnetStatus;
	
	/** The address type **/
	protected byte addressType;

	/** the custom address type label **/
	protected String customAddressLabel;

	/** the address type label **/
	protected byte addressLabel;
	
	/** A picture URL **/
	protected String pictureUrl;
	
	/** Whether it is a favorite or not **/
	protected boolean isFavorite;

	/** The server sync state **/
	protected byte serverSyncState;
	
	/** The position in which it should be pinned **/
	protected int pinnedPosition;

	/** carrier information **/
	protected String carrierInfo;
	
	/** The Salesforce Id */
	protected String salesforceId;

	/**
	 * String representation of a person's job title.
	 */
	protected String jobTitle;
	
	/**
	 * The company to which the person is affiliated.
	 */
	protected String salesforceCompanyName;
	
	/**
	 * The inferred type of the contact.
	 */
	protected byte contactType;

	/**
	 * A Contact's company or organization
	 */
	protected String organization;

	/**
	 * Leaves every field at its default (0, null or false) for subclasses to fill.
	 */
	protected ContactAddressInfo() {
		
	}

	/** Reads the fields from the cursor and closes it afterwards **/
	public ContactAddressInfo(Cursor cursor) {
		// Columns are read by fixed index, so the query projection must keep this layout: 0 id, 1
		// native id, 2 name, 3 raw address, 4 type, 5 label, 6 custom label, 7 picture, 8 on/off
		// net status, 9 favorite, 10 organization, 11 sync state, 12 pinned position, 13 carrier,
		// 14 E.164, 17 job title, 18 external id, 19 contact type, 20 company. Columns 15 and 16
		// are never read. The cursor must already sit on a row.
		try {
			id = cursor.getLong(0);
			nativeContactId = cursor.getLong(1);
			displayNameOrAddress = cursor.getString(2);
			address = cursor.getString(3);
			addressE164 = cursor.getString(14);
			// The cast keeps only the low 8 bits, so a stored 200 becomes -56.
			onnetStatus = (byte)cursor.getInt(8);
			addressType = (byte)cursor.getInt(4);
			addressLabel = (byte)cursor.getInt(5);
			customAddressLabel = cursor.getString(6);
			pictureUrl = cursor.getString(7);
			// Only exactly 1 marks a favorite; 2 or -1 read as false.
			isFavorite = cursor.getInt(9) == 1;
			serverSyncState = (byte)cursor.getInt(11);
			pinnedPosition = cursor.getInt(12);
			carrierInfo = cursor.getString(13);
			salesforceId = cursor.getString(18);
            jobTitle = cursor.getString(17);
            salesforceCompanyName = cursor.getString(20);
            contactType = (byte)cursor.getInt(19);
            organization = cursor.getString(10);
		} finally {
			// Runs even when a read throws, so the caller must not touch the cursor after this
			// constructor.
			SqliteUtils.closeQuietly(cursor);
		}
	}
	
	/**
	 * The address goes into the E.164 field. id, nativeContactId and the raw address stay 0 or
	 * null.
	 */
	public ContactAddressInfo(String address, String displayName, String pictureUrl, byte onnetStatus) {
		this.addressE164 = address;
		this.displayNameOrAddress = displayName;
		this.pictureUrl = pictureUrl;		
		this.onnetStatus = onnetStatus;
	}
	
	/**
	 * The value is stored in id. nativeContactId stays 0 for instances built here.
	 */
	public ContactAddressInfo(long nativeContactId, String address, String displayName, byte addressType) {
		this.id = nativeContactId;
		this.addressE164 = address;
		this.addressType = addressType;
		this.displayNameOrAddress = displayName;
	}
	
	public ContactAddressInfo(String address, String displayName, byte addressType) {
		this.addressE164 = address;
		this.addressType = addressType;
		this.displayNameOrAddress = displayName;
	}

	/**
	 * @param address	the raw address.
	 * @param e164Number	the E.164 address.
	 * @param displayName	the display name.
	 * @param salesforceId	The UID in Salesforce for the person or company.
	 * @param companyName	The company or organization name to which the person is affiliated.
	 * @param contactType	the type of the contact.
	 * @param jobTitle	The job title of the person to which the contact is related.
	 * @param addressType	the address type.
	 * @param addressLabel	the address type label.
	 */
	public ContactAddressInfo(String address, 
			                  String e164Number,
			                  String displayName,
			                  String salesforceId,
			                  String companyName,
			                  int contactType,
			                  String jobTitle,
			                  int addressType,
			                  int addressLabel) {
		// The int arguments are narrowed to byte, so values outside -128..127 wrap.
		this.address = address;
		this.addressE164 = e164Number;
		this.addressType = (byte)addressType;
		this.addressLabel = (byte)addressLabel;
		this.displayNameOrAddress = displayName;
		this.salesforceId = salesforceId;
		this.salesforceCompanyName = companyName;
		this.jobTitle = jobTitle;
		this.contactType = (byte)contactType;

	}

	public boolean onPinger() {
		return onPinger(onnetStatus);		
	}
	
	/**
	 * True only for status 4 or 8.
	 */
	public static boolean onPinger(byte onnetStatus) {
		return (onnetStatus == 4 ||
				onnetStatus == 8); 
	}
	
	/** should we use PSTN based on the current state**/
	public boolean shouldUsePstn() {
		// True for 2 or 8, so status 8 satisfies both this and onPinger.
		return (onnetStatus == 2 ||
				onnetStatus == 8);
	}

	/** return the id **/
	public long getId() {
		return id;
	}
	
	public long getNativeContactId() {
		return nativeContactId;
	}

	/**
	 * @return the onnet status
	*/	
	public byte getOnnetStatus() {
		return onnetStatus;
	}
	
	public void setOnnetStatus(byte onnetStatusValue) {
		onnetStatus = onnetStatusValue;
	}

	/**
	 * @return the display name or address
	*/	
	public String getDisplayNameOrAddress() {
		return displayNameOrAddress;
	}
	
	/** return the address **/
	@Deprecated
	public String getAddress() {
		return address;
	}
	
	/** return a pictureUrl **/
	public String getPictureUrl() {
		return pictureUrl;	
	}	
	
	/** return the address type **/
	public byte getAddressType() {
		return addressType;
	}

	/** return the custom label of the address type **/
	public String getCustomAddressLabel() {
		return customAddressLabel;
	}

	/** return the label of the address type **/
	public byte getAddressLabel() {
		return addressLabel;
	}

	/** return true if is considered a favorite **/
	public boolean isFavorite() {
		return isFavorite;
	}
	
	/** return the sync state this type has **/
	public byte getServerSyncState() {
		return serverSyncState;
	}
	/** return the pinned position **/
	public int getPinnedPosition() {
		return pinnedPosition;
	}
	
	public String getAddressE164() {
		return addressE164;
	}

	public String getSalesforceId() {
		return salesforceId;
	}

	public String getSalesforceCompanyName() {
		return salesforceCompanyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public byte getContactType() {
		return contactType;
	}

	public String getOrganization() {
        return organization;
    }

	public void setOrganization(String organization) {
        this.organization = organization;
    }
}
