/*
 * Checked exception that carries only a message.
 */
package com.bokecc.sskt.base.exception;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
