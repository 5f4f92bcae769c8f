/*
 * Pairs an action name with a parameter array; the no-argument constructor leaves both null.
 */
package app.core;

public class ActionDescriptor
{

	private String name;

	public String[] getParams()
	{
		return params;
	}

	private String params[];

	public ActionDescriptor()
	{
		this(null, null);
	}

	public String getName()
	{
		return name;
	}

	public ActionDescriptor(String name, String params[])
	{
		this.name = name;
		this.params = params;
	}
}
