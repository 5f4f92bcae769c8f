package app.core;

import com.google.android.gms.common.util.zzr;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

@Keep
public class TokenHashUtil {

    /**
     * Turns a 32-bit integer into a byte array using little endian ordering.
     *
     * @param num an integer.
     * @return array of 4 bytes.
     */
    public static byte[] intToBytesLE(int num) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(num);
        return byteBuffer.array();
    }

    /**
     * Breaks the input into tokens. Uses both unicode rules for breaking words and standard functions
     * provided by the Character class.
     *
     * @param instr the input string.
     * @return the tokens as array of strings.
     */
    public static String[] tokenize(
            String instr) {
        return tokenizeWithQuotes(instr, false);
    }

    /**
     * Breaks the input into tokens. Uses both unicode rules for breaking words and standard functions
     * provided by the Character class.
     *
     * @param instr the input string.
     * @param quotesBreakTokens whether to keep single quotes, which could appear as apostrophes, inside tokens.
     * @return the tokens as array of strings.
     */
    public static String[] tokenizeWithQuotes(
            String instr,
            boolean quotesBreakTokens) {

        // Null input yields null rather than an empty array, so callers that read the length must
        // not pass null.
        if (instr == null) {
            return null;
        }

        ArrayList<String> tokens = new ArrayList<String>();
        int tokenStartIndex = 0;
        boolean inSpan = false;
        int i = 0, length = instr.length();
        char[] inArr = instr.toCharArray();
        while (i < length) {
            // Reading by code point keeps surrogate pairs together; i then advances by charCount,
            // so a supplementary character moves it by 2.
            int codePoint = Character.codePointAt(inArr, i);
            int charCount = Character.charCount(codePoint);
            // Each CJK letter becomes its own token, e.g. "ab" followed by two CJK letters gives
            // three tokens: "ab" and each letter alone.
            if (isCjkLetter(codePoint)) {
                if (inSpan) {
                    // Take the tokens before this character
                    tokens.add(new String(inArr, tokenStartIndex, i - tokenStartIndex));
                    inSpan = false;
                }
                // Tokenize each letter surrounding CJK text.
                // CJK tokens will not be combined.
                tokens.add(new String(inArr, i, charCount));
            } else if (
                    Character.isLetterOrDigit(codePoint)
                    ||
                    Character.getType(codePoint) == Character.NON_SPACING_MARK
                    ||
                    Character.getType(codePoint) == Character.COMBINING_SPACING_MARK) {
                // Combining marks join or start a span, so a letter followed by an accent mark
                // stays one token.
                if (!inSpan) {
                    inSpan = true;
                    tokenStartIndex = i;
                }
            } else if (quotesBreakTokens
                       && Character.charCount(codePoint) == 1
                       && Character.toChars(codePoint)[0] == '\'') {
                // A single quote could be an apostrophe as part of a word, or a closing quote
                // after a word. Treat this as part of a word.
                if (!inSpan) {
                    // Reached only when quotesBreakTokens is true, e.g. "don't" stays one token;
                    // with false it splits into "don" and "t".
                    inSpan = true;
                    tokenStartIndex = i;
                }
            } else {
                // Spaces, punctuation and other characters end the span and are never part of any
                // token.
                if (inSpan) {
                    tokens.add(new String(inArr, tokenStartIndex, i - tokenStartIndex));
                    inSpan = false;
                }
            }
            i += charCount;
        }
        // Take the ending span if available.
        if (inSpan) {
            tokens.add(new String(inArr, tokenStartIndex, i - tokenStartIndex));
        }
        // Empty or separator-only input gives an empty array, not null.
        return tokens.toArray(new String[tokens.size()]);
    }

    public static int hashString(String str) {
        byte[] data;
        try {
            data = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            // Fallback to device's default charset.
            data = str.getBytes();
        }
        // A null str throws NullPointerException at getBytes before the hash is computed.
        return zzr.zza(data, 0, data.length, 0);
    }

    static boolean isCjkLetter(int codePoint) {
        // Non-letters such as digits or punctuation return false even inside the blocks below.
        if (!Character.isLetter(codePoint)) {
            return false;
        }
        // CJK, Hangul and kana blocks.
        Character.UnicodeBlock currentBlock = Character.UnicodeBlock.of(codePoint);
        return isCjkBlock(currentBlock)
               || isHalfwidthKana(codePoint);
    }

    private static boolean isCjkBlock(Character.UnicodeBlock block) {
        return block == Character.UnicodeBlock.CJK_COMPATIBILITY
               || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
               || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
               || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
               || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
               || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
               || block == Character.UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS
               || block == Character.UnicodeBlock.BOPOMOFO
               || block == Character.UnicodeBlock.BOPOMOFO_EXTENDED
               || block == Character.UnicodeBlock.HANGUL_JAMO
               || block == Character.UnicodeBlock.HANGUL_SYLLABLES
               || block == Character.UnicodeBlock.HIRAGANA
               || block == Character.UnicodeBlock.KATAKANA
               || block == Character.UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS;
    }

    private static boolean isHalfwidthKana(int codePoint) {
        // Full and Half-width characters are located in FF00 - FFEF of
        // the basic multilingual plane. The ones we are interested in
        // are half-width so we just specify their ranges here.
        boolean isHalfwidthKatakana = codePoint >= 0xFF66
                && codePoint <= 0xFF9D;
        boolean isHalfwidthSound = codePoint >= 0xFFA1
                && codePoint <= 0xFFDC;
        return isHalfwidthKatakana || isHalfwidthSound;
    }
}
