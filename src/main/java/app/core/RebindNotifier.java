package app.core;

/**
 * Delivers the rebind notifications of BaseViewBinding.executePendingBindings: 1 before binding,
 * 2 when the pass was cancelled, 3 after binding.
 */
class RebindNotifier extends CallbackRegistry.NotifierCallback<RebindCallback, BaseViewBinding, Void> {

    @Override
    public void onNotifyCallback(RebindCallback callback, BaseViewBinding sender, int mode, Void arg) {
        switch (mode) {
            case 1:
                // A callback that declines the pass marks the binding, so the views are not bound.
                if (!callback.onPreBind(sender)) {
                    sender.dirtyFlag = true;
                }
                break;
            case 2:
                callback.onCanceled(sender);
                break;
            case 3:
                callback.onBound(sender);
                break;
        }
    }
}
