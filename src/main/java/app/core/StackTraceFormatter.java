/*
 * Static helpers that build a formatted stack trace in a StringBuilder. They append frame lines
 * with optional packaging info, tab indentation, and "Wrapped by"/"Caused by" headers of the form
 * class name, colon, message. wrapFrames turns raw StackTraceElements into StackFrame objects.
 * countCommonFrames measures how many trailing frames a cause shares with its enclosing trace.
 */
package app.core;

public class StackTraceFormatter {


    public static void appendFrame(final StringBuilder buf, final StackFrame frame) {
        buf.append(frame.toString());
        appendPackagingData(buf, frame);
    }


    private static void appendThrowableSummary(final StringBuilder buf, final ThrowableInfo t) {
        buf.append(t.getClassName()).append(": ").append(t.getMessage());
    }

    /**
     * Walks both arrays from the end while frames match. Example: causedBy [a,b,c,d] against
     * parent frames [x,c,d] matches d and c, stops at b against x, and returns 2. A null array on
     * either side returns 0.
     */
    static int countCommonFrames(final StackTraceElement[] causedBy, final StackFrame[] parentFrames) {
        if (parentFrames != null && causedBy != null) {
            int causedByIndex = causedBy.length - 1;
            int parentFrameIndex = parentFrames.length - 1;
            int commonFrameCount = 0;
            while (causedByIndex >= 0 && parentFrameIndex >= 0 &&
                    causedBy[causedByIndex].equals(parentFrames[parentFrameIndex].ste)) {
                commonFrameCount++;
                causedByIndex--;
                parentFrameIndex--;
            }
            return commonFrameCount;
        }
        return 0;
    }


    public static void appendIndent(final StringBuilder buf, final int level) {
        for (int i = 0; i < level; ++i) {
            buf.append('\t');
        }
    }


    public static void appendWrappedHeader(final StringBuilder buf, final ThrowableInfo t) {
        if (t.getCause() != null) {
            buf.append("Wrapped by: ");
        }
        appendThrowableSummary(buf, t);
    }


    /**
     * Exact packaging data is written as " [location:version]" and inexact as "
     * ~[location:version]"; a null frame or null packaging data adds nothing.
     */
    public static void appendPackagingData(final StringBuilder builder, final StackFrame frame) {
        if (frame != null) {
            final ModuleVersion packageData = frame.getClassPackagingData();
            if (packageData != null) {
                if (packageData.isExact() == false) {
                    builder.append(" ~[");
                }
                else {
                    builder.append(" [");
                }
                builder.append(packageData.getCodeLocation());
                builder.append(':');
                builder.append(packageData.getVersion());
                builder.append(']');
            }
        }
    }

    static StackFrame[] wrapFrames(final StackTraceElement[] elements) {
        // A null input gives an empty array rather than null, so callers can always loop over the
        // result.
        if (elements == null) {
            return new StackFrame[0];
        }
        final StackFrame[] frames = new StackFrame[elements.length];
        for (int i = 0; i < frames.length; ++i) {
            frames[i] = new StackFrame(elements[i]);
        }
        return frames;
    }


    public static void appendCausedByHeader(final StringBuilder buf, final ThrowableInfo t) {
        // The prefix is added only when the throwable shares frames with its enclosing trace;
        // otherwise just the class name and message are written.
        if (t.getCommonFrames() > 0) {
            buf.append("Caused by: ");
        }
        appendThrowableSummary(buf, t);
    }
}
