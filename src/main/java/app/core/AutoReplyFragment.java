/*
 * Edits one auto-reply message using two fields: a title field from the base class and a five-line
 * reply field with a live count against a 160-character limit. The host activity must implement
 * CustomReplyCallbacks, which the fragment drives for the title, the progress indicator and the
 * save button. loadAutoReply writes into replyEditText, which initViews assigns, so it has to run
 * after initViews. Saving builds or updates the message and sends a SetAutoReplyRequest. Deleting
 * sends a DeleteAutoRepliesRequest for the loaded message's name.
 */
package app.core;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.util.Collections;
import java.util.logging.Level;

public class AutoReplyFragment extends BaseAutoReplyFragment {

    /**
     * Event name sent with the save analytics event. loadAutoReply sets it to an edit label when a
     * message is found and an add label when none is.
     */
    String analyticsLabel;
    private FormValidationEditText replyEditText;

    public interface CustomReplyCallbacks {
        void setTitleRes(int resId);

        void setProgressVisible(boolean progressVisible);

        void setSaveEnabled(boolean enabled);
    }

    /**
     * Set in onAttach from the activity. An activity that does not implement the interface makes
     * onAttach log the problem and rethrow the ClassCastException.
     */
    private CustomReplyCallbacks callbacks;

    private class CharCountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCharCount(s.toString());
        }
    }

    private class ButtonVisibilityWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (callbacks != null) {
                callbacks.setSaveEnabled(isSaveEnabled());
            }

            clearButton.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Message being edited. Null means a new reply, and saveCustomReply creates it on the first
     * save with the given position.
     */
    private AutoReplyMessage autoReply;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (CustomReplyCallbacks) activity;
        } catch (ClassCastException e) {
            AppLogger.getInstance().logWithSource(activity.toString(), Level.SEVERE,
                "The Activity must implement the CustomReplyFragmentCallbacks interface");
            throw e;
        }
    }

    @Override
    protected int getCustomLayoutId() {
        return R.layout.custom_reply_layout;
    }

    /**
     * Looks the message up by name. A hidden message is the read-only default reply, shown with a
     * lock icon, the default label and the default text. A visible message shows its own label.
     * With no match, the form is reset for a new reply with a generated label.
     */
    public void loadAutoReply(String autoreplyName) {

        autoReply = AutoReplyHelper.INSTANCE.getAutoReply(autoreplyName);

        if (autoReply != null) {
            readOnly = autoReply.isHidden();

            callbacks.setTitleRes(autoReply.isHidden() ? R.string.default_reply
                : R.string.custom_reply);

            titleEdit.setEnabled(!autoReply.isHidden());

            clearButton.setImageDrawable(
                autoReply.isHidden() ? getResources().getDrawable(R.drawable.lock_icon)
                    : getResources().getDrawable(R.drawable.stickers_close_button));

            titleEdit.setText(autoReply.isHidden() ? getResources().getString(R.string.default_label) : autoReply.getLabel());

            if (autoReply.isHidden()) {
                replyEditText.setEtContentText(getResources().getString(R.string.default_reply_text));
                updateCharCount(getResources().getString(R.string.default_reply_text));
            }

            // A non-empty stored reply text is written after the default text above, so it takes
            // its place in the field.
            if (!TextUtils.isEmpty(autoReply.getAutoreplyId())) {
                replyEditText.setEtContentText(autoReply.getAutoreplyId());
            }

            analyticsLabel = "Autoreply edit custom reply";
        } else {
            updateCharCount("");

            if (callbacks != null) {
                callbacks.setTitleRes(R.string.custom_reply);
            }
            titleEdit.setText(AutoReplyHelper.INSTANCE.getNewLabel());
            analyticsLabel = "Autoreply add custom reply";
        }

        // Separators show only for an existing message that is not hidden.
        setSeparatorsVisible(autoReply != null && !autoReply.isHidden());
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        replyEditText = (FormValidationEditText) root.findViewById(R.id.automated_text_reply);
        replyEditText.getEditText().setSingleLine(false);
        replyEditText.getEditText().setLines(5);
        replyEditText.getEditText().setGravity(Gravity.BOTTOM);
        // Every edit to the reply refreshes the count and the save state. Title edits use the
        // other watcher, which also toggles the clear button.
        replyEditText.getEditText().addTextChangedListener(new CharCountWatcher());

        titleEdit.addTextChangedListener(new ButtonVisibilityWatcher());
    }

    @Override
    protected void onDeleteGreeting() {
        if (autoReply != null) {

            if (callbacks != null) {
                callbacks.setProgressVisible(true);
            }

            // Only a loaded message can be deleted. For a new reply this does nothing.
            new DeleteAutoRepliesRequest(Collections.singletonList(autoReply.getName())).execute();
        }

    }

    /**
     * Shows the length, for example 45/160, and refreshes the save state. The colour turns red
     * once the field's current text passes 160 characters, so 161 characters shows 161/160 in red.
     */
    private void updateCharCount(String text) {
        int totalCharLength = text.length();
        replyEditText.setErrorText(totalCharLength + "/160");

        boolean enabled = isSaveEnabled();
        if (callbacks != null) {
            callbacks.setSaveEnabled(enabled);
        }

        replyEditText.setErrorMessageColor(
            isWithinLimit(replyEditText.getText()) ? R.color.primary_color
                : R.color.red_ignore);
    }


    public void saveCustomReply(int position) {

        // A blank or whitespace-only title falls back to the default custom label string.
        String shortLabel = !TextUtils.isEmpty(titleEdit.getText().toString().trim()) ? titleEdit.getText().toString().trim() : getString(R.string.custom_auto_reply);

        String txt = replyEditText.getText();

        // Nothing is sent or recorded when the reply text is empty.
        if (!TextUtils.isEmpty(shortLabel) && !TextUtils.isEmpty(txt)) {

            if (autoReply == null) {
                autoReply = new AutoReplyMessage();
                autoReply.setHidden(false);
                autoReply.setActive(true);
                autoReply.setPosition(position);
            }

            // A hidden default reply keeps its label, and only its text changes.
            if (!autoReply.isHidden()) {
                autoReply.setLabel(shortLabel);
            }
            autoReply.setAutoreplyId(txt);

            if (callbacks != null) {
                callbacks.setProgressVisible(true);
            }

            new SetAutoReplyRequest(autoReply).execute();

            Analytics.createEvent(analyticsLabel)
                .setKey(Analytics.EventKey.FB,
                    UniqueIdHolder.uniqueIdProvider)
                .put("type", autoReply.getAutoreplyId().length())
                .send();
        }
    }

    @Override
    protected void onSave(int position) {
        saveCustomReply(position);
    }

    @Override
    protected String getLabel() {
        return Preferences.AutoReply.getAutoReplies();
    }

    @Override
    protected String getDialogMessage() {
        return getString(R.string.duplicate_custom_label);
    }

    @Override
    protected String getJsonLabels() {
        return autoReply != null ? autoReply.getLabel() : null;
    }

    // Saving is allowed only for a valid title and reply that differ from the stored ones.
    private boolean isSaveEnabled() {

        String oldLabel = null;
        String oldText = null;
        String shortLabel = !TextUtils.isEmpty(titleEdit.getText().toString().trim()) ? titleEdit.getText().toString().trim() : getString(R.string.custom_auto_reply);
        // The text is trimmed here, so trailing spaces count toward the displayed total but not
        // toward the limit check.
        String replyText = replyEditText.getText().trim();

        if (autoReply != null) {
            oldLabel = autoReply.getLabel();
            oldText = autoReply.getAutoreplyId();
        }
        boolean isValidTitle =
            !TextUtils.isEmpty(shortLabel) && shortLabel.length() > 0;
        boolean isValidReply = !TextUtils.isEmpty(replyText) && replyText.length() > 0
            && isWithinLimit(replyText);
        // Each flag is true when the field matches the stored value. An existing message with an
        // unchanged title and reply therefore cannot be saved.
        boolean isNewTitle = TextUtils.equals(oldLabel, shortLabel);
        boolean isNewReply = TextUtils.equals(oldText, replyText);


        return !(autoReply != null && isNewTitle && isNewReply) && isValidReply && isValidTitle;
    }

    private boolean isWithinLimit(String text) {
        // The limit is inclusive: 160 characters pass and 161 fail. Null fails.
        return text != null && text.length() <= 160;
    }

    @Override
    protected int getGreetingStringId() {
        return R.string.delete_autoreply;
    }
}
