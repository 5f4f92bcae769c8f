package app.core;

import android.os.Build;

/**
 * Runs the pending bindings of a binding. A root that is not attached yet waits for its attach
 * (API 19+) before binding.
 */
class RebindRunnable implements Runnable {

    private final BaseViewBinding binding;

    RebindRunnable(BaseViewBinding binding) {
        this.binding = binding;
    }

    @Override
    public void run() {
        synchronized (binding) {
            binding.postPending = false;
        }
        if (Build.VERSION.SDK_INT >= 19 && !binding.root.isAttachedToWindow()) {
            // Removed first, so the root never holds the listener twice.
            binding.root.removeOnAttachStateChangeListener(BaseViewBinding.attachListener);
            binding.root.addOnAttachStateChangeListener(BaseViewBinding.attachListener);
            return;
        }
        binding.executePendingBindings();
    }
}
