/*
 * Wraps a billing response code and message; only code 0 counts as success. A null or blank
 * message is replaced by the helper's description of the code, while any other message gets that
 * description appended, e.g. "x" with code 3 becomes "x (response: " plus the description plus
 * ")".
 */
package app.core;

import com.galvidex.textfree.call.billing.IabHelper;

public class BillingResult {
    private int responseCode;
    private String message;

    public BillingResult(int response, String message) {
        this.responseCode = response;
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
