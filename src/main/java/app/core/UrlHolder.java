/*
 * Contract for objects that can report a URL as a string.
 */
package app.core;

public interface UrlHolder
{
    public String getURL();
}
