package app.core;

import android.text.TextUtils;

/**
 * A task to load the existing signature text and update.
 */
class LoadSignatureTask extends AsyncTaskBase {
    final MessageComposer owner;

    /**
     * Constructor.
     * @param owner the composer - we need this for access to several controls.
     */
    LoadSignatureTask(final MessageComposer owner) {
        this.owner = owner;
    }

    @Override
    protected void onPostExecute(final Object result) {
        applySignature((JsonStore) result);
    }

    protected void applySignature(final JsonStore signatureOptions) {
        String signatureText = signatureOptions.getStringOr("key_signature", null);
        // Text the user already edited is kept. The leading newline leaves an empty first line
        // above the signature.
        if (!TextUtils.isEmpty(signatureText) && !owner.userEdited) {
            owner.messageInput.setText("\n" + signatureText);
        }
        // The cursor goes to the start even when nothing was inserted.
        owner.messageInput.setSelection(0);
    }
}
