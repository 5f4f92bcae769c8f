// Stand-in for Millennial Media's com.millennialmedia.internal.ErrorStatus: the code and description of a failed ad request, the base of each ad type's error status.
package com.millennialmedia.internal;

public class ErrorStatus {
    private final int errorCode;
    private final String description;

    public ErrorStatus(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
