/*
 * Result holder for an operation: a success flag plus a label and a detail string, all set once in
 * the constructor.
 */
package app.core;

public class OperationResult {
    private boolean success;
    private String label;
    private String detail;

    public OperationResult(boolean success, String label, String detail) {
        this.success = success;
        this.label = label;
        this.detail = detail;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }
}
