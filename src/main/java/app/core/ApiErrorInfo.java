/*
 * Holds a system error text together with the message meant for the user. Both fields are set once
 * and have no setters, and instances travel in Message.obj on failure.
 */
package app.core;

public class ApiErrorInfo
{
    public ApiErrorInfo(String sysError, String userMessage)
    {
        this.sysError = sysError;
        this.userMessage = userMessage;
    }

    public String getSysError() {
        return sysError;
    }

    public String getUserMessage() {
        return userMessage;
    }

    private String sysError;
    private String userMessage;
}
