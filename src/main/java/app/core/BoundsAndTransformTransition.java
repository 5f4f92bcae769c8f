package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * Shared-element transition that moves and resizes the element, together with its transform and
 * image matrix.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BoundsAndTransformTransition extends TransitionSet {

    public BoundsAndTransformTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds());
        addTransition(new ChangeTransform());
        addTransition(new ChangeImageTransform());
    }
}
