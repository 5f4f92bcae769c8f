package app.core;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;

/**
 * A task that saves the composer's text as the conversation draft.
 */
class SaveSignatureTask extends AsyncTaskBase {
    final MessageComposer owner;

    SaveSignatureTask(final MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    protected void onPostExecute(final Object params) {
        // The background result must be the JsonStore of signature options.
        sendWithSignature((JsonStore) params);
    }

    protected void sendWithSignature(final JsonStore signatureOptions) {
        String message = owner.messageInput.getText().toString();
        // A missing signature yields null, which concatenates as the text "\nnull".
        String signatureText = signatureOptions.getStringOr("key_signature", null);
        // A text that is only the signature (as LoadSignatureTask puts it in) is saved as an empty draft
        String draft = message == null || message.equals("\n" + signatureText) ? "" : message;
        // An empty string, not null, is sent when the text holds nothing beyond the signature.
        PingerCommunicationsService.startUpdateDraft(PingerApplication.getInstance(), owner.conversationId, owner
                .getPictureUri(), draft);
    }
}
