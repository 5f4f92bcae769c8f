package app.core;

import android.view.animation.TranslateAnimation;

/**
 * Moves a view between two absolute points of its parent.
 */
public class MoveAnimation extends TranslateAnimation {

    public MoveAnimation(float fromX, float toX, float fromY, float toY) {
        super(fromX, toX, fromY, toY);
    }
}
