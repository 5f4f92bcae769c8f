package com.galvidex.voice.exceptions;

/**
 * The post-answer string iterator was read past its end.
 */
public class PostStringIteratorAtEndException extends RuntimeException {
    public PostStringIteratorAtEndException() {
        super("The post-answer string has no more parts");
    }
}
