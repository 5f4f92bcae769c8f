/*
 * Thin assertion helpers that route every check through Preconditions2.checkArgument; fail is
 * check with a constant false condition.
 */
package app.core;

import android.os.Looper;

public class AdAssert {
    public static void fail(String s) {
        Preconditions2.checkArgument(false, s);
    }

    public static void check(boolean b, String s) {
        Preconditions2.checkArgument(b, s);
    }

    public static void assertMainThread() {
        Preconditions2.checkArgument(BuildFlags.DEBUG && Looper.myLooper() == Looper.getMainLooper(), "This code should run on UI Thread");
    }
}
