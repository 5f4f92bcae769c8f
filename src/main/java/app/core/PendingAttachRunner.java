package app.core;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

final class PendingAttachRunner implements View.OnAttachStateChangeListener {
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onViewAttachedToWindow(View v) {
		// The view must carry a binding, since the call has no null check. The listener
		// removes itself, so the rebind runs on the first attach only.
		BaseViewBinding data = BaseViewBinding.getBinding(v);
		
		// Run pending binding update:

		data.rebindRunnable.run();

		// Remove listener:

		v.removeOnAttachStateChangeListener(this);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		// Ignored.
	}
}
