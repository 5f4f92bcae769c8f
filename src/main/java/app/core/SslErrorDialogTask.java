/*
 * Shows the SSL error dialog, with settings and cancel buttons and tagged "dialog_ssl", for a
 * create-account fragment as a fragment-bound task, after hiding the callback's dialog 1.
 */
package app.core;

import android.support.v4.app.Fragment;

import com.galvidex.ppa.R;

class SslErrorDialogTask extends FragmentBoundTask {
	final CreateAccountFragment parentFragment;

	SslErrorDialogTask(CreateAccountFragment parent, Fragment fragment) {
		super(fragment);
		parentFragment = parent;
	}

	@Override
	public void onRun() {
		// Showing a dialog needs a live activity, so a missing or finishing one skips everything.
		if (parentFragment.getActivity() == null || parentFragment.getActivity().isFinishing()) {
			return;
		}

		if (parentFragment.callback != null) {
			parentFragment.callback.hideDialog(1);
		}

		DialogHelper.showDialog
				(
						parentFragment.getActivity().getSupportFragmentManager(),
						DialogHelper.newNeutralButtonDialog
								(
										parentFragment.getString(R.string.ssl_error_dialog_message),
										null,
										-1,
										parentFragment.getString(R.string.settings),
										parentFragment.getString(R.string.button_cancel)
								),
						"dialog_ssl"
				);
	}
}
