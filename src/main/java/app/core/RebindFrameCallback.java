package app.core;

import android.view.Choreographer;

/**
 * Runs a binding's rebind on the next frame.
 */
class RebindFrameCallback implements Choreographer.FrameCallback {

    private final BaseViewBinding binding;

    RebindFrameCallback(BaseViewBinding binding) {
        this.binding = binding;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        binding.rebindRunnable.run();
    }
}
