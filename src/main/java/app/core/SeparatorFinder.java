package app.core;

/**
 * Finds the first occurrence of '.' or '$' from the cursor acting as the
 * separator
 * 
 */
public class SeparatorFinder {

    /**
     * Searches from the start of the text. A null msgTxt throws NullPointerException.
     */
    public static int indexOfSeparator(String msgTxt) {
        return indexOfSeparator(msgTxt, 0);
    }

    /**
     * Follows String.indexOf: a negative start acts as 0, and a start past the end gives -1. For
     * example, "a$b.c" gives 1.
     */
    public static int indexOfSeparator(String msgTxt, int start) {
        int i1 = msgTxt.indexOf('.', start);
        int i2 = msgTxt.indexOf('$', start);
        if (i1 == -1 && i2 == -1) {
            // Neither of the separators were matched, return -1
            return -1;
        } else if (i1 == -1) {
            // '.' wasn't found, return $
            return i2;
        } else if (i2 == -1) {
            // $ wasn't found, return '.'
            return i1;
        } else {
            // Both were found, return the left match
            return (i1 < i2) ? i1 : i2;
        }
    }
}
