package app.core;

import android.view.View;

/**
 * The holder an ad view tags a view with that it made itself (the default ad image): the view
 * and the request describing it.
 */
public class AdViewTag implements AdHolder {

    private final View view;
    private final AdRequest request;

    public AdViewTag(View view, AdRequest request) {
        this.view = view;
        this.request = request;
    }

    @Override
    public AdRequest getRequest() {
        return request;
    }

    @Override
    public View getView() {
        return view;
    }
}
