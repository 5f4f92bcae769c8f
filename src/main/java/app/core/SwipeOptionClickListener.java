/*
 * Click listener for one swipe option that ignores the clicked view and forwards the option it was
 * built with to the container's click listener.
 */
package app.core;

import android.view.View;

import com.galvidex.textfree.call.ui.SwipeOptionView;
import com.galvidex.textfree.call.ui.SwipeOptionsContainerView;

/**
 * Passes down the onClick to the container so it can act
 */
public class SwipeOptionClickListener implements View.OnClickListener {

    final SwipeOptionsContainerView container;
    final SwipeOptionView option;

    public SwipeOptionClickListener(SwipeOptionsContainerView container, SwipeOptionView option) {
        this.container = container;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        // The listener is fetched at click time, so whichever one the container holds then
        // receives the click.
        SwipeOptionsContainerView.getOptionsClickListener(container).onOptionClick(option);
    }
}
