package app.core;

/**
 * One frame of a logged stack trace, with the packaging data of its class when known.
 */
public class StackFrame {

    final StackTraceElement ste;
    private ModuleVersion classPackagingData;

    public StackFrame(StackTraceElement ste) {
        if (ste == null) {
            throw new IllegalArgumentException("ste cannot be null");
        }
        this.ste = ste;
    }

    public ModuleVersion getClassPackagingData() {
        return classPackagingData;
    }

    @Override
    public String toString() {
        return "at " + ste;
    }
}
