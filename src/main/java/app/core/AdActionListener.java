/*
 * Callbacks for an ad getting ready, dismissed, or a link clicked.
 */
package app.core;

public interface AdActionListener
{
    void onAdReady();
    void onAdDismissed();
    void onLinkClicked(String url);
}
