/*
 * Logger that takes a tag and a message for each call and returns an int.
 */
package app.core;

public interface TagLogger {
    
    public int warn(String tag, String text);
    
    public int debug(String tag, String text);
}
