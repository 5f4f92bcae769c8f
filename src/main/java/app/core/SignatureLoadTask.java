/*
 * Background task whose result is a JsonStore. On completion it writes the stored signature into
 * the settings fragment's signature field.
 */
package app.core;

import android.text.TextUtils;

import com.galvidex.textfree.call.fragments.SettingsFragment;

public class SignatureLoadTask extends AsyncTaskBase {

  final SettingsFragment fragment;

  public SignatureLoadTask(SettingsFragment f) {
    fragment = f;
  }

  @Override
  protected void onPostExecute(Object result) {
    loadSignature((JsonStore) result);
  }

  protected void loadSignature(JsonStore jsonStore) {
    // A missing or empty signature shows as an empty field.
    String userSignature = jsonStore.getStringOr("key_signature", null);
    fragment.signature.getSignatureEditText()
        .setText(TextUtils.isEmpty(userSignature) ? "" : userSignature);
  }
}
