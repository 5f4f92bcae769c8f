package app.core;

@Deprecated
public class StreamAppender<E> extends OutputStreamAppenderBase<E> {

    protected ConsoleTarget target = ConsoleTarget.SystemOut;

    @Override
    public void start() {
        // The stream from target is set before the base start runs.
        setOutputStream(target.getStream());
        super.start();
    }
}
