package app.core;

public class ArgumentUtils {
    /**
     * Returns the last argument if it is a Throwable.
     *
     * @param args    argument array
     * @return the last argument if it is a Throwable, otherwise null
     */
    public static final Throwable getThrowable(Object[] args) {
        if(args == null || args.length == 0) {
            return null;
        }
        // Only the last element is checked; a Throwable in an earlier position is ignored.
        Object t = args[args.length-1];
        if(t instanceof Throwable) {
            return (Throwable) t;
        } else {
            return null;
        }
    }

    public static boolean hasThrowable(Throwable t) {
        return t != null;
    }

    /**
     * Drops the last element. For example, [a, b, t] becomes [a, b]. An empty or null array throws
     * instead of returning an empty one.
     */
    public static Object[] withoutLastArg(Object[] args) {
        if(args == null || args.length == 0) {
            throw new IllegalStateException("non-sensical empty or null argument array");
        }

        final Object[] res = new Object[args.length-1];
        System.arraycopy(args, 0, res, 0, res.length);
        return res;

    }
}
