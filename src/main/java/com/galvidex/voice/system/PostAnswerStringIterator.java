/*
 * Splits the post-answer string once, in the constructor, into alternating runs of commas and
 * non-commas, then hands the runs out one at a time through a cursor. Callers test atEnd or
 * isPause, read the current part with getPauseCount or getDTMFSequence, and advance with next.
 * Each reader and next throws PostStringIteratorAtEndException once the cursor is past the last
 * part.
 */
package com.galvidex.voice.system;

import com.galvidex.voice.exceptions.PostStringIteratorAtEndException;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a post-answer string such as ",,123,456" part by part: each part is either a run of
 * commas (a pause, one unit per comma) or a run of DTMF characters.
 */
public class PostAnswerStringIterator {

    private final List<String> mParts = new ArrayList<String>();
    /**
     * Index of the current part; it starts at 0 and is only ever incremented.
     */
    private int mIndex;

    public PostAnswerStringIterator(String postAnswerString) {
        int i = 0;
        while (i < postAnswerString.length()) {
            // Each run is classified by its first character, and the inner loop extends it while
            // the characters stay in the same class. For example, ",,12,3" gives ",,", "12", ","
            // and "3".
            final boolean pause = postAnswerString.charAt(i) == ',';
            int j = i;
            while (j < postAnswerString.length() && (postAnswerString.charAt(j) == ',') == pause) {
                j++;
            }
            mParts.add(postAnswerString.substring(i, j));
            i = j;
        }
    }

    public boolean atEnd() {
        return mIndex >= mParts.size();
    }

    public boolean isPause() {
        // An empty input produces no parts, so this returns false at once; parts are never empty,
        // so charAt(0) cannot fail.
        return !atEnd() && mParts.get(mIndex).charAt(0) == ',';
    }

    public int getPauseCount() throws PostStringIteratorAtEndException {
        if (atEnd()) {
            throw new PostStringIteratorAtEndException();
        }
        // On a DTMF part this returns 0 rather than throwing.
        return isPause() ? mParts.get(mIndex).length() : 0;
    }

    public String getDTMFSequence() throws PostStringIteratorAtEndException {
        if (atEnd()) {
            throw new PostStringIteratorAtEndException();
        }
        // On a pause part this returns an empty string, so callers branch on isPause rather than
        // on an exception.
        return isPause() ? "" : mParts.get(mIndex);
    }

    public void next() throws PostStringIteratorAtEndException {
        if (atEnd()) {
            throw new PostStringIteratorAtEndException();
        }
        mIndex++;
    }
}
