package com.galvidex.voice;

/**
 * A keypad tone with the ASCII character it is dialed as.
 */
public enum DTMFTone {
    ZERO('0'),
    ONE('1'),
    TWO('2'),
    THREE('3'),
    FOUR('4'),
    FIVE('5'),
    SIX('6'),
    SEVEN('7'),
    EIGHT('8'),
    NINE('9'),
    ASTERISK('*'),
    HASH('#');

    private final char mAscii;

    DTMFTone(char ascii) {
        mAscii = ascii;
    }

    public char getAsciiCode() {
        return mAscii;
    }

    /**
     * @return true when the byte is one of the keypad characters 0-9, * or #
     */
    public static boolean isValidDTMF(byte b) {
        for (DTMFTone tone : values()) {
            if (tone.mAscii == b) {
                return true;
            }
        }
        return false;
    }

    /**
     * @throws IllegalArgumentException when the byte is not a keypad character
     */
    public static DTMFTone fromByte(byte b) {
        for (DTMFTone tone : values()) {
            if (tone.mAscii == b) {
                return tone;
            }
        }
        throw new IllegalArgumentException("Not a DTMF character: " + (char) b);
    }
}
