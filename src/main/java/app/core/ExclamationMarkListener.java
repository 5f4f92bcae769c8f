/*
 * Callback that receives the adapter position of a tapped exclamation mark.
 */
package app.core;

public interface ExclamationMarkListener {
    void onExclamationMarkClick(int i);
}
