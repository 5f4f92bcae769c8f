/*
 * Holds one conversation item as a mutable Serializable bean, filled either from the current row
 * of a database cursor or from constructor arguments. Most convenience constructors delegate to
 * the 18-argument constructor. They supply -1 for the native external id and the local group id,
 * and null for call id, contact name and local video path. The database id, thread id and error
 * fields are set only by the cursor constructor or by setters. isOnNet and isPingerMessage derive
 * flags from the method byte and the address, and clone rebuilds a copy through the full
 * constructor.
 */
package app.core;

import android.database.Cursor;

import java.io.Serializable;

/**
 * Bean object for a single conversation item
 */
public class ConversationItem implements Serializable {

	/**
	 * Marks that no thread has been assigned. threadId is initialized to it in every constructor,
	 * because it is a field initializer and no constructor overwrites it.
	 */
	private static final int DEFAULT_ID = -1;
    /**
     * Fixed so that serialized instances stay readable across builds; changing it makes earlier
     * serialized objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5037791977031203956L;

    /** Database id **/
	private long id;	

	/** address **/
	private String address;
	
	/** conversation method **/
	private byte method;
	
	/** server external id **/
	private String serverExternalId;
	
	/** native external id **/
	private long nativeExternalId;
	
	/** message direction **/
	private byte direction;

	/** message textual content **/
	private String messageText;
	
	/** message textual error content **/
	private String errorMessage;
	
	/** message error code **/
	private int errorCode;

	/** if this conversation item had a local groupId  **/
	private long groupLocalId;

	/** message sync state **/
	private byte syncState;

	/** timestamp **/
	private long timestamp;
	
	/** duration (for calls)**/
	private long duration;
	
	/** if it was connected (for calls)**/
	private boolean connected;
	
	/** used for media content **/
	private String mediaUrl;
	
	/** Local video path in the filesystem **/
	private String localVideoPath;
	
	/** call id **/
	private String callId;
	
	/** the message content state **/
	private byte messageState;
	
	/** name of the contact/conversation associated with this item **/
	private String name;

	/** Address type of the address **/
	private byte addressType;
	
	/** type of message **/
	private byte messageType;

	private long threadId = DEFAULT_ID;
	
	/** builds an item from a database cursor **/
	public ConversationItem(Cursor cursor) {
		//basic fields
		id = cursor.getLong(0);
		// Columns are read by fixed position, so the feeding query must select them in exactly
		// this order, 0 for id through 16 for the local video path. groupLocalId,
		// nativeExternalId, addressType and name are not read and keep 0 or null. The cursor is
		// neither moved nor closed here, so the caller keeps ownership of it.
		address = cursor.getString(1);
		method = (byte)cursor.getInt(2);
		direction = (byte)cursor.getInt(3);
		messageText = cursor.getString(4);
		syncState = (byte)cursor.getInt(5);
		timestamp = cursor.getLong(6);
		
		//call fields
		duration = cursor.getLong(7);
		// Any nonzero integer counts as connected: 1 or 2 give true, and only 0 gives false.
		connected = cursor.getInt(8) != 0;
		
		// exchange fields
		mediaUrl = cursor.getString(9);
		callId = cursor.getString(10);
		messageState = (byte)cursor.getInt(11);
		
		// error fields
		errorCode = cursor.getInt(12);
		errorMessage = cursor.getString(13);
		
		// server data
		serverExternalId = cursor.getString(14);
		
		// others
		messageType = (byte)cursor.getInt(15);

		localVideoPath = cursor.getString(16);
	}
	
	/**
	 * Every delegating constructor and clone end in this constructor. It sets each field except
	 * id, errorCode, errorMessage and threadId, which stay 0, 0, null and DEFAULT_ID.
	 */
	public ConversationItem(String address,
							byte method, 
							String serverExternalId,
							long nativeExternalId,
							byte direction,
							String messageText, 
							long groupLocalId,
							byte syncState,
							long time, 
							long duration,
							boolean connected,
							String mediaUrl,
							String callId,
							byte messageState,
							byte addressType,
							String contactName,
							byte messageType,
							String localVideoPath) {
		// Goes through the setter instead of assigning directly. The result is the same unless a
		// subclass overrides setAddress, which would then run before the subclass's own fields are
		// initialized.
		this.setAddress(address);
		this.method = method;
		this.serverExternalId = serverExternalId;
		this.nativeExternalId = nativeExternalId;
		this.direction = direction;
		this.messageText = messageText;
		this.groupLocalId = groupLocalId;
		this.syncState = syncState;
		this.timestamp = time;
		this.duration = duration;
		this.connected = connected;
		this.mediaUrl = mediaUrl;
		this.localVideoPath = localVideoPath;
		this.callId = callId;
		this.messageState = messageState;
		this.addressType = addressType;
		this.name = contactName;
		this.messageType = messageType;
	}
	
	/**
	 * Fills only the listed fields. Unlike the delegating constructors, it leaves
	 * nativeExternalId, groupLocalId, syncState and messageType at 0 rather than -1 or 1.
	 */
	public ConversationItem(String address, 
			byte addressType,
			byte method, 
			byte direction,
			String messageText, 
			long time,
			String mediaUrl,
			byte messageState) {
		this.address = address;
		this.addressType = addressType;
		this.method = method;
		this.direction = direction;
		this.messageText = messageText;
		this.timestamp = time;
		this.mediaUrl = mediaUrl;
		this.messageState = messageState;
	}
	
	/**
	 * Carries only the server id plus the sync and message states; every other field keeps its
	 * Java default.
	 */
	public ConversationItem(String serverExternalId, byte syncState, byte messageState) {
		this.serverExternalId = serverExternalId;
		this.syncState = syncState;
		this.messageState = messageState;
	}

	/**
	 * Seeds an otherwise empty item with syncState 1 and messageType 1, and uses -1 as the
	 * no-value marker for both the group id and the native external id.
	 */
	public ConversationItem(byte method, byte direction) {
		this.method = method;
		this.direction = direction;
		this.syncState = 1;
		this.groupLocalId = -1;
		this.nativeExternalId = -1;
		this.messageType = 1;
	}

	/**
	 * Server-id variant that passes -1 for nativeExternalId and groupLocalId and null for media
	 * URL, call id, contact name and video path. It fixes messageType at 1.
	 */
	public ConversationItem(String address, 
                            byte method,
                            String serverExternalId,
                            byte direction,
                            String messageText,
                            byte syncState,
                            long timestamp,
                            long duration,
                            boolean connected,
                            byte messageState,
                            byte addressType) {
		this(address, 
			 method, 
			 serverExternalId, 
			 -1, 
			 direction, 
			 messageText, 
			 -1, 
			 syncState, 
			 timestamp, 
			 duration, 
			 connected, 
			 null, 
			 null, 
			 messageState,
			 addressType,
			 null,
			 (byte) 1,
			 null);	
	}

	/**
	 * Identical to the previous constructor, except that the caller chooses messageType instead of
	 * getting 1.
	 */
	public ConversationItem(String address, 
			byte method,
			String serverExternalId,
			byte direction,
			String messageText,
			byte syncState,
			long timestamp,
			long duration,
			boolean connected,
			byte messageState,
			byte addressType,
			byte messageType) {
		this(address, 
				method, 
				serverExternalId, 
				-1, 
				direction, 
				messageText, 
				-1, 
				syncState, 
				timestamp, 
				duration, 
				connected, 
				null, 
				null, 
				messageState,
				addressType,
				null,
				messageType,
				null);	
	}

	public ConversationItem(long groupLocalId,
							String address,
							byte method,
							String serverExternalId,
							byte direction,
							String messageText,
							byte syncState,
							long timestamp,
							long duration,
							boolean connected,
							String mediaUrl,
							byte messageState,
							byte addressType,
							byte messageType) {
		// Delegates with -1 for groupLocalId, like the other variants, and also forwards the
		// caller's media URL.
		this(address,
				method,
				serverExternalId,
				-1,
				direction,
				messageText,
				-1,
				syncState,
				timestamp,
				duration,
				connected,
				mediaUrl,
				null,
				messageState,
				addressType,
				null,
				messageType,
				null);
		// Must run after the delegating call, because that call has already written -1 to
		// groupLocalId; without this line the argument would be lost.
		this.groupLocalId = groupLocalId;
	}

	/** native external id version **/
	public ConversationItem(String address, 
                            byte method, 
                            long nativeExternalId, 
                            byte direction, 
                            String messageText, 
                            byte syncState, 
                            long timestamp, 
                            long duration, 
                            boolean connected, 
                            byte messageState,
                            byte addressType) {
		// Native-id variant: serverExternalId is null and nativeExternalId comes from the caller.
		// The other defaults match the server-id constructor, including messageType 1.
		this(address, 
			 method, 
			 null,
			 nativeExternalId,
			 direction,
			 messageText,
			 -1,
			 syncState, 
			 timestamp, 
			 duration, 
			 connected, 
			 null, 
			 null,
			 messageState,
			 addressType,
			 null,
			 (byte) 1,
			 null);
	}
	
	@Override
	public ConversationItem clone() throws CloneNotSupportedException {
		// Builds the copy through the full constructor instead of Object.clone, so it shares the
		// same String references and does not carry id, errorCode, errorMessage or threadId. For
		// example, cloning an item with id 42 and threadId 7 yields id 0 and threadId -1.
		return new ConversationItem(this.address,
									this.method,
									this.serverExternalId,
									this.nativeExternalId,
									this.direction,
									this.messageText,
									this.groupLocalId,
									this.syncState,
									this.timestamp,
									this.duration,
									this.connected,
									this.mediaUrl,
									this.callId,
									this.messageState,
									this.addressType,
									this.name,
									this.messageType,
									this.localVideoPath);
	};

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte getMethod() {
		return method;
	}

	public void setMethod(byte method) {
		this.method = method;
	}

	public String getServerExternalId() {
		return serverExternalId;
	}

	public void setServerExternalId(String serverExternalId) {
		this.serverExternalId = serverExternalId;
	}

	public byte getDirection() {
		return direction;
	}

	public void setDirection(byte direction) {
		this.direction = direction;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}
	
	public long getGroupLocalId() {
		return groupLocalId;
	}

	public void setGroupLocalId(long groupLocalId) {
		this.groupLocalId = groupLocalId;
	}

	public byte getSyncState() {
		return syncState;
	}

	public void setSyncState(byte syncState) {
		this.syncState = syncState;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public byte getMessageState() {
		return messageState;
	}

	public void setMessageState(byte messageState) {
		this.messageState = messageState;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public byte getAddressType() {
		return addressType;
	}

	public void setAddressType(byte addressType) {
		this.addressType = addressType;
	}

	public long getNativeExternalId() {
		return nativeExternalId;
	}

	public void setNativeExternalId(long nativeExternalId) {
		this.nativeExternalId = nativeExternalId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * True only when method is 1 and the address is exactly the string "8". Calling equals on the
	 * literal makes a null address give false instead of throwing.
	 */
	public boolean isPingerMessage() {
		return
			method == 1
			&& "8".equals(getAddress());
	}
	
	public boolean isOnNet() {
		return isOnNet(method);
	}

	/**
	 * Returns DEFAULT_ID (-1) until setThreadId is called.
	 */
	public long getThreadId() {
		return threadId;
	}
	
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}
	
	/**
	 * Rejects only methods 5, 6 and 7; any other byte, including 0 from an unset field, counts as
	 * on-net. For example, method 6 gives false and method 2 gives true.
	 */
	public static boolean isOnNet(byte method) {
		return (method != 7 &&
				method != 6 &&
				method != 5); 
	}

	public String getLocalVideoPath() {
		return localVideoPath;
	}

	public void setLocalVideoPath(String localVideoPath) {
		this.localVideoPath = localVideoPath;
	}

	@Override
	public String toString() {
		// Prints every field in a fixed order, including id, errorCode and threadId, which clone
		// does not copy.
		return "ConversationItem[address='" + address + '\'' +
				", id=" + id +
				", method=" + method +
				", serverExternalId='" + serverExternalId + '\'' +
				", nativeExternalId=" + nativeExternalId +
				", direction=" + direction +
				", messageText='" + messageText + '\'' +
				", groupLocalId=" + groupLocalId +
				", syncState=" + syncState +
				", timestamp=" + timestamp +
				", duration=" + duration +
				", connected=" + connected +
				", mediaUrl='" + mediaUrl + '\'' +
				", callId='" + callId + '\'' +
				", messageState=" + messageState +
				", addressType=" + addressType +
				", name='" + name + '\'' +
				", messageType=" + messageType +
				", errorMessage='" + errorMessage + '\'' +
				", errorCode=" + errorCode +
				", threadId=" + threadId+
				", localVideoPath=" + localVideoPath + ']';
	}
}
