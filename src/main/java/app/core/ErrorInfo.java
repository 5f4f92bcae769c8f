/*
 * Pairs a server's system error text with the message meant for users.
 */
package app.core;

public class ErrorInfo {
    private String sysError;
    private String userMessage;

    public ErrorInfo(String sysError, String userMessage) {
        this.sysError = sysError;
        this.userMessage = userMessage;
    }
}
