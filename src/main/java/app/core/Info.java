/*
 * Read-only accessors for a coded item's value, label, count and gender name.
 */
package app.core;

public interface Info {
	public int getCode();
	
	public String getValue();

	public String getGenderName();

	public int getCount();

	public String getLabel();
}
