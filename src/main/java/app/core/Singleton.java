/*
 * Holds one instance created at class load; the private constructor blocks any others.
 */
package app.core;

public final class Singleton
{
	public static final Singleton instance = new Singleton();

	private Singleton() {}
}
