package app.core;

import android.view.View;

/**
 * A fetched ad with the view that shows it, as an ad view caches and shows it.
 */
public interface AdHolder {

    AdRequest getRequest();

    View getView();

    boolean isExpired();

    void setShown(boolean shown);

    void setVisible(boolean visible);

    void destroy();
}
