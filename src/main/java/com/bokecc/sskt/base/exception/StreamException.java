/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.bokecc.sskt.base.exception;

public class StreamException extends Exception {

    public StreamException(String message) {
        super(message);
    }
}
