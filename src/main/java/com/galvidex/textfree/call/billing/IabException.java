package com.galvidex.textfree.call.billing;

import app.core.BillingResult;

/**
 * A store call that failed, with the result that tells why.
 */
public class IabException extends Exception {
    private final BillingResult result;

    public IabException(BillingResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingResult getResult() {
        return result;
    }
}
