package app.core;

public interface Info {
	public int getCode();
	
	public String getValue();

	public String getName2();

	public int getCount();

	public String getLabel();
}
