/*
 * A logback appender that buffers events in a cyclic buffer and formats them with a
 * LogPatternLayout. The base class drives the work. bufferEvent prepares each event and stores it,
 * and fillBuffer later drains the buffer into text. When no evaluator is configured, start
 * installs an ErrorEvaluator named "onError" before the base start runs. Events carrying the
 * suppress marker are reported to the base class as suppressed.
 */
package app.core;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Layout;

/**
 * Appender that buffers logging events and formats them
 * with a pattern layout.
 */
public class PatternLogAppender extends BufferingAppenderBase {

    /**
     * Caller data stays off unless this is set, which avoids capturing a stack trace for each
     * event.
     */
    private boolean includeCallerData = false;

    public PatternLogAppender() {}

    @Override
    public void start() {
        // A configured evaluator is kept, and only a missing one is replaced by the default. This
        // happens before super.start so the base class sees an evaluator.
        if (evaluator == null) {
            ErrorEvaluator errorEvaluator = new ErrorEvaluator();
            errorEvaluator.setContext(getContext());
            errorEvaluator.setName("onError");
            errorEvaluator.start();
            evaluator = errorEvaluator;
        }
        super.start();
    }

    @Override
    protected void bufferEvent(CyclicBuffer<ILoggingEvent> buffer, Object eventObject) {
        appendEvent(buffer, (ILoggingEvent)eventObject);
    }

    @Override
    protected void fillBuffer(CyclicBuffer<ILoggingEvent> buffer, StringBuffer buff) {
        int i = 0;
        // The length is read once before draining, so the loop removes and formats exactly the
        // events present at the start.
        int length = buffer.length();
        while(i < length) {
            ILoggingEvent event = (ILoggingEvent) buffer.removeFirst();
            buff.append(layout.doLayout(event));
            ++i;
        }
    }

    @Override
    protected Layout<ILoggingEvent> createLayout(String inPattern) {
        // Without a pattern, each event renders as its logger name abbreviated to about 20
        // characters, a dash and the message.
        if (inPattern == null)
            inPattern = "%logger{20} - %m";
        LogPatternLayout oLayout = new LogPatternLayout();
            oLayout.setContext(getContext());
            oLayout.setPattern(inPattern);
            oLayout.setPostProcessor((LayoutPostProcessor)null);
            oLayout.start();
        return oLayout;
    }

    protected boolean isSuppressed(ILoggingEvent event) {
        LogMarker m = event.getMarker();
        if (m == null) return false;
        return m.contains(LogConstants.SUPPRESS_MARKER);
    }

    @Override
    protected boolean isSuppressedEvent(Object eventObject) {
        return isSuppressed((ILoggingEvent) eventObject);
    }


    protected void appendEvent(CyclicBuffer<ILoggingEvent> buffer, ILoggingEvent event) {
        if (includeCallerData)
            event.getCallerData();

        // Logback freezes the thread-dependent parts of the event here, such as the formatted
        // message and the MDC, so it can be formatted safely when the buffer is drained later.
        event.prepareForDeferredProcessing();
        buffer.add(event);
    }

}
