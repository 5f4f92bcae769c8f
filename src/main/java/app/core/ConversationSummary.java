package app.core;

import android.text.TextUtils;

/**
 * Bean class containing a conversation summary 
 */
public class ConversationSummary {

	/** the id of the conversation **/
	private long id;
	
	/** the conversation string display id **/
	private String displayId;
	
	/** the title **/
	private String title;
	
	/** Unread count **/
	private int unreadCount;
	
	/** the subtitle **/
	private String subtitle;
	
	/** the note **/
	private String note;
	
	/** the detail **/
	private String detail;
	
	/** the category **/
	private String category;
	
	/** the subcategory **/
	private String subcategory;

	/** main constructor with unread count **/
	public ConversationSummary(long id, String title, int unreadCount, String subtitle, String note, String detail, String category, String subcategory) {
		// Delegates first, then sets the count. The other constructor leaves unreadCount at 0, so
		// hasUnread is false.
		this(id, title, subtitle, note, detail, category, subcategory);
		this.unreadCount = unreadCount;
	}
	
	/** main constructor (without unread count) **/
	public ConversationSummary(long id, String title, String subtitle, String note, String detail, String category, String subcategory) {
		this.id = id;
		// Derived once from id. id has no setter, so the two cannot drift apart.
		this.displayId = AppServices.PhoneFormatter.formatDisplayId(id);
		this.title = title;
		this.subtitle = subtitle;
		this.detail = detail;
		this.category = category;
		this.subcategory = subcategory;
		this.note = note;
	}

	/** get the display id **/
	public String getDisplayId() {
		return displayId;
	}

	/** the title **/
	public String getTitle() {
		return title;
	}

	/** get the unread count **/
	public int getUnreadCount() {
		return unreadCount;
	}

	/** get the subtitle **/
	public String getSubtitle() {
		return subtitle;
	}
	
	/** get the note **/
	public String getNote() {
		return note;
	}
	
	/** get the detail **/
	public String getDetail() {
		return detail;
	}

	/** get the category for this summary **/
	public String getCategory() {
		return category;
	}

	/** get the subcategory for this summary **/
	public String getSubcategory() {
		return subcategory;
	}

	/** get the id of this conversation **/
	public long getId() {
		return id;
	}
	
	/** return true if the conversation has unread items **/
	public boolean hasUnread() {
		// Zero or negative counts both mean no unread items.
		return unreadCount > 0;
	}
	
	/** return true if the note has a string value **/
	public boolean hasNote() {
		// Null and "" both count as no note.
		return !TextUtils.isEmpty(note);
	}
}
