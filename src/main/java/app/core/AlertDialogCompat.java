/*
 * Builds app alert dialogs through a builder of its own that stores each part in a field and
 * applies them all at once. Setters return the builder for chaining. create(), or its alias
 * build(), makes a fresh AlertDialogCompat from the stored parts, so one builder can produce
 * several dialogs with the same content. Resource-id overloads turn their id into text through the
 * builder's context at the moment they are called.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Alert dialog built by the app's own builder, so every builder call returns the builder and
 * create() returns this type.
 */
public class AlertDialogCompat extends AlertDialog {

    protected AlertDialogCompat(Context context) {
        super(context);
    }

    /**
     * Collects the dialog's parts and applies them to a new AlertDialogCompat in create().
     */
    public static class AlertBuilder {

        private final Context context;
        private CharSequence title;
        private View customTitle;
        private CharSequence message;
        private View view;
        /**
         * Zero means no icon, and create() then skips setIcon.
         */
        private int iconId;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;

        public AlertBuilder(Context context) {
            this.context = context;
        }

        public AlertBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The id becomes text right away, so the builder stores only the resolved text.
         */
        public AlertBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public AlertBuilder setCustomTitle(View customTitle) {
            this.customTitle = customTitle;
            return this;
        }

        public AlertBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public AlertBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Same as setView: both fill the one view field, so the later call wins.
         */
        public AlertBuilder setCustomView(View view) {
            return setView(view);
        }

        public AlertBuilder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public AlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public AlertBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        public AlertDialogCompat create() {
            AlertDialogCompat dialog = new AlertDialogCompat(context);
            // A custom title view wins over a text title, so when both are set the text title is
            // not applied.
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            } else if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            // A button is added only when its text is set. Its listener may be null, and the
            // button is then added with no listener of its own.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            // A cancelable dialog also closes on a touch outside it. With cancelable false,
            // setCanceledOnTouchOutside is not called and that setting is left unchanged.
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            return dialog;
        }

        /**
         * Alias of create(): each call returns a new dialog.
         */
        public AlertDialogCompat build() {
            return create();
        }
    }
}
