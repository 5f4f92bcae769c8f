package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import app.core.AlertDialogCompat.AlertBuilder;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * <p/>
 * Helper class for building and showing different types of dialogs(AlertDialog, ProgressDialog...)
 */
public class DialogHelper {
	/**
	 * Creates a title dialog.
	 *
	 * @param context    The context to use.
	 * @param messageRes The message resource to display in the dialog
	 * @param titleRes   (optional, can be -1) The title resource to display in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newTitledDialog(Context context, int messageRes, int titleRes) {
		// A titleRes of -1 means no title: null is passed on, and the icon is always -1 (none).
		return newIconMessageDialog(context.getString(messageRes), titleRes != -1 ? context.getString(titleRes) : null, -1);
	}

	/**
	 * Creates a title dialog with an icon.
	 *
	 * @param context    The context to use.
	 * @param messageRes The message resource to display in the dialog
	 * @param titleRes   (optional, can be -1) The title resource to display in the dialog.
	 * @param iconRes    (optional, can be -1), The icon to be displayed near the message on the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newTitledDialogWithIcon(Context context, int messageRes, int titleRes, int iconRes) {
		// A titleRes of -1 gives a null title. iconRes of -1 shows no icon.
		return newIconMessageDialog(context.getString(messageRes), titleRes != -1 ? context.getString(titleRes) : null, iconRes);
	}

	/**
	 * Creates a message dialog with one button and no icon.
	 *
	 * @param message the message to show in the dialog.
	 * @param title   (optional - if null, not used) the title to show in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newMessageDialog(CharSequence message, CharSequence title) {
		return newIconMessageDialog(message, title, -1);
	}

	/**
	 * Creates a message dialog with one button and no icon.
	 *
	 * @param message         the message to show in the dialog.
	 * @param title           (optional - if null, not used) the title to show in the dialog.
	 * @param isDialogOnTouch true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newMessageDialogCancelable(CharSequence message, CharSequence title, boolean isDialogOnTouch) {
		return newIconMessageDialogCancelable(message, title, -1, isDialogOnTouch);
	}

	/**
	 * Creates a message dialog with one button and an optional icon.
	 *
	 * @param message the message to show in the dialog.
	 * @param title   (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newIconMessageDialog(CharSequence message, CharSequence title, int iconRes) {
		return newButtonDialog(message, title, iconRes, null);
	}

	/**
	 * Creates a message dialog with one button and an optional icon.
	 *
	 * @param message         the message to show in the dialog.
	 * @param title           (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes         (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param isDialogOnTouch true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newIconMessageDialogCancelable(CharSequence message, CharSequence title, int iconRes, boolean isDialogOnTouch) {
		return newButtonDialogCancelable(message, title, iconRes, null, isDialogOnTouch);
	}

	/**
	 * Creates a custom dialog with one button with an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newButtonDialog(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText) {
		return newNeutralButtonDialog(message, title, iconRes, positiveButtonText, null);
	}

	/**
	 * Creates a custom dialog with one button with an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @param isDialogOnTouch    true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newButtonDialogCancelable(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, boolean isDialogOnTouch) {
		return newNeutralButtonDialogCancelable(message, title, iconRes, positiveButtonText, null, isDialogOnTouch);
	}

	/**
	 * Creates a custom dialog with two buttons and an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @param negativeButtonText (optional - if null, no negative button is used) custom text for the negative button in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newNeutralButtonDialog(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, CharSequence negativeButtonText) {
		return newFullDialog(message, title, iconRes, positiveButtonText, negativeButtonText, null);
	}

	/**
	 * Creates a custom dialog with two buttons and an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @param negativeButtonText (optional - if null, no negative button is used) custom text for the negative button in the dialog.
	 * @param isDialogOnTouch    true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newNeutralButtonDialogCancelable(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, CharSequence negativeButtonText, boolean isDialogOnTouch) {
		return newFullDialogCancelable(message, title, iconRes, positiveButtonText, negativeButtonText, null, isDialogOnTouch);
	}

	/**
	 * Creates a custom dialog with three buttons and an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @param negativeButtonText (optional - if null, no negative button is used) custom text for the negative button in the dialog.
	 * @param neutralButtonText  (optional - if null, no neutral button is used), custom text for the neutral button in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newFullDialog(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, CharSequence negativeButtonText, CharSequence neutralButtonText) {
		// Dialogs built through this overload are always cancelable.
		return newFullDialogCancelable(message, title, iconRes, positiveButtonText, negativeButtonText, neutralButtonText, true);
	}

	/**
	 * Creates a custom dialog with three buttons and an optional icon.
	 *
	 * @param message            the message to show in the dialog.
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param iconRes            (optional - if -1, not used), the icon to be displayed near the message on the dialog.
	 * @param positiveButtonText (optional - if null, default ok button is used) custom text for the positive button in the dialog.
	 * @param negativeButtonText (optional - if null, no negative button is used) custom text for the negative button in the dialog.
	 * @param neutralButtonText  (optional - if null, no neutral button is used), custom text for the neutral button in the dialog.
	 * @param isDialogOnTouch    true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newFullDialogCancelable(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, CharSequence negativeButtonText, CharSequence neutralButtonText, boolean isDialogOnTouch) {
		// Every message factory above ends here. The overloads without a cancelable flag pass
		// true, so those dialogs can be cancelled.
		return MessageDialog.newInstance(message, title, iconRes, positiveButtonText, negativeButtonText, neutralButtonText, isDialogOnTouch);
	}

	/**
	 * Creates a loading indeterminate dialog that can't be dismissed on click outside.
	 *
	 * @param context - context in which dialog is built
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newLoadingDialog(Context context) {
		return newLoadingDialogCancelable(context, false);
	}

	/**
	 * Creates a loading indeterminate dialog.
	 *
	 * @param context          - context in which dialog is built
	 * @param canCancelOnTouch - flag if dialog can be dismissed by clicking outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newLoadingDialogCancelable(Context context, boolean canCancelOnTouch) {
		return newProgressMessageDialog(context.getString(R.string.loading), canCancelOnTouch);
	}

	/**
	 * Creates an indeterminate progress dialog. That can't be dismissed on click outside.
	 *
	 * @param context    - the context in which dialog is built
	 * @param messageRes - the message resource to show in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newMessageDialogFromResource(Context context, int messageRes) {
		return newProgressMessageDialog(context.getString(messageRes), false);
	}

	/**
	 * Creates a progress dialog with a custom message.
	 *
	 * @param message the message to show in the dialog.
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newStringMessageDialog(String message) {
		return newProgressMessageDialog(message, false);
	}

	/**
	 * Creates an indeterminate progress dialog. Can be cancelled.
	 *
	 * @param context       - context for which dialog is built
	 * @param messageRes    - a message resource shown in dialog
	 * @param canCancelable - true if dialog should be canceled on click outside
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newMessageDialogFromResourceCancelable(Context context, int messageRes, boolean canCancelable) {
		return newProgressMessageDialog(context.getString(messageRes), canCancelable);
	}

	/**
	 * Every progress factory above ends here. canCancelable controls whether the back key or a
	 * touch outside can cancel the dialog.
	 */
	public static DialogFragment newProgressMessageDialog(String message, boolean canCancelable) {
		return ProgressMessageDialog.newInstance(message, canCancelable);
	}

	/**
	 * Removes a dialog from the fragment manager
	 *
	 * @param fragmentManager - The manager from which the dialog is removed.
	 * @param dialogTag       The dialog tag passed to showDialog().
	 */
	public static void removeDialog(FragmentManager fragmentManager, String dialogTag) {
		// A null manager is logged and ignored instead of throwing, so callers may pass the
		// manager of an activity that is going away.
		if (fragmentManager == null) {
			AppLogger.getInstance().log(Level.SEVERE, "Fragment manager is null when calling removeDialog, doing nothing");
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment prev = fragmentManager.findFragmentByTag(dialogTag);
		// Removal only happens for an attached fragment whose activity is alive and not finishing.
		// Otherwise the transaction begun above is never committed and the old fragment stays in
		// place.
		if (prev != null && !prev.isDetached()) {
			if (prev.getActivity() != null && !prev.getActivity().isFinishing()) {
				ft.remove(prev);
				// commitAllowingStateLoss lets this run after onSaveInstanceState without
				// throwing, but the removal can be lost if the activity is later restored from
				// that saved state.
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Dismisses the dialog
	 *
	 * @param fragmentManager fragment manager that holds the dialog
	 * @param dialogTag       dialog name
	 */
	public static void dismissDialog(FragmentManager fragmentManager, String dialogTag) {
		if (fragmentManager == null) {
			AppLogger.getInstance().log(Level.SEVERE, "Fragment manager is null when calling dismissDialog, doing nothing");
			return;
		}
		Fragment fragment = fragmentManager.findFragmentByTag(dialogTag);
		// This does nothing when no fragment has the tag or the fragment is not a DialogFragment.
		// dismissAllowingStateLoss avoids an exception after state has been saved.
		if (fragment != null && fragment instanceof DialogFragment) {
			((DialogFragment) fragment).dismissAllowingStateLoss();
		}
	}

	/**
	 * Adds the dialog to the fragment manager
	 *
	 * @param fragmentManager    - The manager to which the dialog is added.
	 * @param dialogFragment - The dialog to add.
	 * @param dialogTag      - The tag of the added dialog.
	 */
	public static DialogFragment showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment, String dialogTag) {
		// A destroyed manager cannot run transactions, so this case is logged and skipped like a
		// null one.
		if (fragmentManager == null || fragmentManager.isDestroyed()) {
			AppLogger.getInstance().log(Level.SEVERE, "Fragment manager is null or is destroyed when calling showDialog, doing nothing");
			// The same fragment is returned even though it was never added, so a non-null result
			// does not mean the dialog is showing.
			return dialogFragment;
		}
		//Always do this before showing a dialog. This makes it possible to use the same tag
		DialogHelper.removeDialog(fragmentManager, dialogTag);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(dialogFragment, dialogTag);
		ft.commitAllowingStateLoss();
		return dialogFragment;
	}

	/**
	 * Creates a rate us dialog with up to two buttons and optional rating stars.
	 *
	 * @param title              (optional - if null, not used) the title to show in the dialog.
	 * @param message            the message to show in the dialog.
	 * @param positiveButtonText (optional - if null, no positive button is shown) custom text for the positive button in the dialog.
	 * @param negativeButtonText (optional - if null, no negative button is shown) custom text for the negative button in the dialog.
	 * @param showRatingStars    if true, the rating stars are shown in the dialog
	 * @return The created instance of a DialogFragment.
	 */
	public static DialogFragment newRateUsDialog(CharSequence title, CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText, boolean showRatingStars) {
		return RateUsDialog.newInstance(title, message, positiveButtonText, negativeButtonText, showRatingStars);
	}

	/**
	 * The returned AlertDialogCompat is not wrapped in a fragment, so it is not recreated after a
	 * configuration change.
	 */
	@Deprecated
	public static AlertDialogCompat createAlertDialog(Context context, CharSequence message, CharSequence title, CharSequence positiveButtonText, DialogInterface.OnClickListener onClickListener) {
		return buildAlertDialog(context, message, title, positiveButtonText, onClickListener, null);
	}

	@Deprecated
	public static AlertDialogCompat buildAlertDialog(Context context, CharSequence message, CharSequence title, CharSequence positiveButtonText, DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
		AlertDialogCompat dialog = new AlertDialogCompat.AlertBuilder(context).create();
		dialog.setMessage(message);
		// A null button text falls back to the OK string from the application context, not from
		// the given context.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText == null ? PingerApplication.getInstance().getString(R.string.button_ok) : positiveButtonText, onClickListener);
		if (title != null) {
			dialog.setTitle(title);
		}
		// A null listener is passed through unchanged. This method does not check it.
		dialog.setOnDismissListener(onDismissListener);

		return dialog;
	}

	public static ProgressDialog newProgressDialog(Context context) {
		return newProgressDialogCancelable(context, false);
	}

	public static ProgressDialog newProgressDialogCancelable(Context context, boolean canCancelOnTouch) {
		return newProgressDialogWithMessage(context, context.getString(R.string.loading), canCancelOnTouch);
	}

	public static ProgressDialog newProgressDialogWithMessage(Context context, String message, boolean canCancelOnTouch) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// setCancelable covers both the back key and a touch outside the dialog, not only the
		// touch.
		dialog.setCancelable(canCancelOnTouch);

		return dialog;
	}

	public static void showEndCallDialog(Context context) {
		// The context must be a TFActivity, otherwise the cast throws ClassCastException. The null
		// tag means no DialogListener hears this dialog's buttons.
		FragmentManager manager = ((TFActivity) context).getSupportFragmentManager();
		String message = context.getString(R.string.end_current_call_message);
		String title = context.getString(R.string.end_current_call_title);
		DialogFragment dialog = DialogHelper.newMessageDialog(message, title);
		DialogHelper.showDialog(manager, dialog, null);
	}

	/**
	 * onDialogButtonClick receives the DialogInterface button constant (positive, negative or
	 * neutral) as button.
	 */
	public interface DialogListener {
		void onDialogButtonClick(int button, DialogFragment dialog);

		void onDismiss(DialogFragment dialog);

		void onCancel(DialogFragment dialog);
	}

	@Instrumented
	public static abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {
		/**
		 * Filled in onAttach and iterated by every callback below. Only DialogListener instances
		 * are added.
		 */
		protected List<DialogListener> listeners = new ArrayList<>();

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The arguments are copied into the saved state so getDialogArguments can rebuild the
			// dialog from them after the fragment is recreated.
			outState.putBundle("savedArguments", getArguments());
		}

		protected Bundle getDialogArguments(Bundle savedInstanceState) {
			// Arguments saved in onSaveInstanceState take precedence over getArguments()
			if (savedInstanceState != null && savedInstanceState.containsKey("savedArguments")) {
				return savedInstanceState.getBundle("savedArguments");
			} else {
				return getArguments();
			}
		}

		protected BaseDialogFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			listeners.clear();
			// Listeners are collected once, at attach time: the host activity and every support
			// fragment attached to it at that moment. A fragment added to the activity after this
			// dialog attaches is not notified.
			if (activity instanceof DialogListener) {
				listeners.add((DialogListener) activity);
			}
			// listen also to the support fragments attached to this activity
			if (activity instanceof FragmentActivity) {
				for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
					if (fragment instanceof DialogListener) {
						listeners.add(((DialogListener) fragment));
					}
				}
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (listeners != null) {
				for (DialogListener listener : listeners) {
					// Listeners are notified only when the fragment has a non-empty tag, so a
					// dialog shown with a null or empty tag (as showEndCallDialog does) never
					// reaches any DialogListener for button clicks, dismiss or cancel.
					if (!TextUtils.isEmpty(getTag())) {
						listener.onDialogButtonClick(which, this);
					}
				}
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (listeners != null) {
				for (DialogListener listener : listeners) {
					if (!TextUtils.isEmpty(getTag())) {
						listener.onDismiss(this);
					}
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (listeners != null) {
				for (DialogListener listener : listeners) {
					if (!TextUtils.isEmpty(getTag())) {
						listener.onCancel(this);
					}
				}
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// Each started dialog is reported to the monitor as a started activity, and onStop
			// reports the matching stop. The two calls must stay paired, or the monitor's count of
			// running activities drifts.
			ApplicationStateMonitor.getInstance().activityStarted();
		}

		@Override
		public void onStop() {
			super.onStop();
			ApplicationStateMonitor.getInstance().activityStopped();
		}
	}

	public static class MessageDialog extends BaseDialogFragment {
		private static DialogFragment newInstance(CharSequence message, CharSequence title, int iconRes, CharSequence positiveButtonText, CharSequence negativeButtonText, CharSequence neutralButtonText, boolean isDialogOnTouch) {
			Bundle arguments = new Bundle();
			arguments.putCharSequence("message", message);
			arguments.putCharSequence("title", title);
			arguments.putInt("iconId", iconRes);
			arguments.putCharSequence("positiveButtonText", positiveButtonText);
			arguments.putCharSequence("negativeButtonText", negativeButtonText);
			arguments.putCharSequence("neutralButtonText", neutralButtonText);
			// Cancelability is stored in the arguments and also set on the fragment. The argument
			// feeds the builder's setCancelable whenever the dialog is rebuilt.
			arguments.putBoolean("cancelable", isDialogOnTouch);
			BaseDialogFragment fragment = new MessageDialog();
			fragment.setArguments(arguments);
			fragment.setCancelable(isDialogOnTouch);
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildMessageDialog(savedInstanceState);
		}

		public AlertDialogCompat buildMessageDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getDialogArguments(savedInstanceState);
			// getInt returns 0 when the key is missing, which is not the -1 "no icon" value, so a
			// fragment without these arguments would call setIcon(0).
			int iconId = args.getInt("iconId");
			CharSequence positiveButtonText = args.getCharSequence("positiveButtonText");
			CharSequence negativeButtonText = args.getCharSequence("negativeButtonText");
			CharSequence neutralButtonText = args.getCharSequence("neutralButtonText");
			AlertBuilder alertBuilder = new AlertBuilder(getActivity()).setTitle(args.getCharSequence("title")).setMessage(args.getCharSequence("message"))
			                                                           .setCancelable(args.getBoolean("cancelable")).setPositiveButton(!TextUtils.isEmpty(positiveButtonText) ? positiveButtonText : getActivity().getString(R.string.button_ok), this);
			// -1 is the "no icon" value used by every factory above. Any other value is passed to
			// setIcon as a resource id.
			if (iconId != -1) {
				alertBuilder.setIcon(iconId);
			}
			if (!TextUtils.isEmpty(negativeButtonText)) {
				alertBuilder.setNegativeButton(negativeButtonText, this);
			}
			if (!TextUtils.isEmpty(neutralButtonText)) {
				alertBuilder.setNeutralButton(neutralButtonText, this);
			}
			return alertBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();
			TextView messageTextView = (TextView) getDialog().findViewById(android.R.id.message);
			if (messageTextView != null) {
				// The message TextView is given a link-aware movement method so links inside the
				// message respond to taps. The lookup can return null, hence the check.
				messageTextView.setMovementMethod(LinkTapMovementMethod.getInstance());
			}
		}
	}

	public static class ConnectionErrorDialog extends MessageDialog {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildMessageDialog(savedInstanceState);
		}

		public static DialogFragment newInstance(boolean hasInitiatedDataConnection) {
			Bundle arguments = new Bundle();
			// Only this flag is stored, because this subclass builds its own title and message and
			// never reads the MessageDialog arguments. No cancelable flag is set here.
			arguments.putBoolean("hasDataConnection", hasInitiatedDataConnection);
			MessageDialog fragment = new ConnectionErrorDialog();
			fragment.setArguments(arguments);

			return fragment;
		}

		@Override
		public AlertDialogCompat buildMessageDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle args = getDialogArguments(savedInstanceState);

			// Check if network exists
			boolean hasDataConnection = args.getBoolean("hasDataConnection");
			String title = null;
			CharSequence message;
			// Show correct message
			if (hasDataConnection) {
				final String serverName = AppConfig.ServerInfo.getServerName(getContext());
				title = getActivity().getString(R.string.title_server_unreachable);
				// The server name fills both format arguments of the string. The result is parsed
				// as HTML so its links can be made clickable by onStart.
				message = Html.fromHtml(getActivity().getString(R.string.error_server_unreachable_new, serverName, serverName));
			} else {
				// With no data connection the dialog gets a message but a null title.
				message = getActivity().getString(R.string.error_no_network);
			}
			AlertBuilder alertBuilder = new AlertBuilder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.button_ok, this);
			return alertBuilder.create();
		}

		@Override
		public void onStart() {
			super.onStart();
			TextView messageTextView = (TextView) getDialog().findViewById(android.R.id.message);
			if (messageTextView != null) {
				messageTextView.setMovementMethod(LinkTapMovementMethod.getInstance());
			}
		}
	}

	public static final class RateUsDialog extends BaseDialogFragment implements RatingBar.OnRatingBarChangeListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildRateUsDialog(savedInstanceState);
		}

		private static DialogFragment newInstance(CharSequence title, CharSequence message, CharSequence positiveButtonText, CharSequence negativeButtonText, boolean showRatingStars) {
			Bundle arguments = new Bundle();
			arguments.putCharSequence("title", title);
			arguments.putCharSequence("positiveButtonText", positiveButtonText);
			arguments.putCharSequence("negativeButtonText", negativeButtonText);
			arguments.putCharSequence("message", message);
			arguments.putBoolean("rating_stars", showRatingStars);
			BaseDialogFragment fragment = new RateUsDialog();
			fragment.setArguments(arguments);
			return fragment;
		}

		public AlertDialogCompat buildRateUsDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getDialogArguments(savedInstanceState);
			CharSequence title = args.getCharSequence("title");
			CharSequence message = args.getCharSequence("message");
			CharSequence negativeButtonText = args.getCharSequence("negativeButtonText");
			CharSequence positiveButtonText = args.getCharSequence("positiveButtonText");
			// getBoolean defaults to false here, so a missing flag hides the stars.
			boolean showRatingStars = args.getBoolean("rating_stars", false);
			View layout = LayoutInflater.from(getContext()).inflate(R.layout.rate_us_layout, null);
			if (!TextUtils.isEmpty(title)) {
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}
			if (!TextUtils.isEmpty(message)) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}
			// The rating bar is made visible and wired to this fragment only when requested.
			// Without it, onRatingChanged is not registered.
			if (showRatingStars) {
				RatingBar ratingBar = ((RatingBar) layout.findViewById(R.id.ratingBar));
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setOnRatingBarChangeListener(this);
			}
			AlertBuilder alertBuilder = new AlertBuilder(getActivity()).setView(layout);
			// Unlike MessageDialog there is no OK fallback: with both texts null or empty the
			// dialog has no buttons.
			if (!TextUtils.isEmpty(negativeButtonText)) {
				alertBuilder.setNegativeButton(negativeButtonText, this);
			}
			if (!TextUtils.isEmpty(positiveButtonText)) {
				alertBuilder.setPositiveButton(positiveButtonText, this);
			}

			return alertBuilder.create();
		}

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (listeners != null) {
				for (DialogListener listener : listeners) {
					if (listener instanceof RatingListener) {
						((RatingListener) listener).onRatingSelected((int) rating, this);
					}
				}
			}
		}

		public interface RatingListener extends DialogListener {
			public void onRatingSelected(int rating, DialogFragment fragment);
		}
	}

	/**
	 * DialogFragment that shows an indeterminate progress with a supplied message
	 */
	public static final class ProgressMessageDialog extends BaseDialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildProgressDialog(savedInstanceState);
		}

		private static DialogFragment newInstance(CharSequence message, boolean isDialogOnTouch) {
			Bundle arguments = new Bundle();
			// The message may be null. It is passed straight to ProgressDialog.setMessage.
			arguments.putCharSequence("message", message);
			arguments.putBoolean("cancelable", isDialogOnTouch);

			ProgressMessageDialog fragment = new ProgressMessageDialog();
			fragment.setArguments(arguments);
			return fragment;
		}

		public ProgressDialog buildProgressDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle args = getDialogArguments(savedInstanceState);

			ProgressDialog progressDialog;
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(args.getCharSequence("message"));
			// Cancelability is applied to the fragment each time the dialog is built, so it is
			// restored from the arguments after recreation.
			setCancelable(args.getBoolean("cancelable"));
			return progressDialog;
		}
	}

	public static DialogFragment newPerformanceTestDialog() {
		return PerformanceTestDialog.newInstance();
	}

	public static final class PerformanceTestDialog extends BaseDialogFragment {
		/**
		 * These inputs are filled in onCreateDialog and stay package-visible so the
		 * positive-button handler can read the entered numbers.
		 */
		EditText conversationNumberInput;
		EditText messageNumberInput;

		private static DialogFragment newInstance() {
			BaseDialogFragment fragment = new PerformanceTestDialog();
			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			super.onCreateDialog(savedInstanceState);
			View layout = LayoutInflater.from(getContext()).inflate(R.layout.performance_test_generator, null);
			conversationNumberInput = (EditText) layout.findViewById(R.id.et_conversation_number);
			messageNumberInput = (EditText) layout.findViewById(R.id.et_message_number);
			AlertBuilder alertBuilder = new AlertBuilder(getActivity()).setView(layout);
			alertBuilder.setTitle(R.string.generate_items);
			// The positive button goes to DialogClickListener instead of this fragment's onClick,
			// so DialogListener.onDialogButtonClick is called only for the negative button.
			alertBuilder.setPositiveButton(R.string.generate, new DialogClickListener(this));
			alertBuilder.setNegativeButton(R.string.cancel, this);
			return alertBuilder.create();
		}

		public static interface GenerateClickListener extends DialogListener {
			public void onGenerateButtonClicked(String conversationNumber, String messageNumber);
		}
	}
}
