/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.bokecc.sskt.base.exception;

public class ChatMsgIllegalException extends Exception {

    public ChatMsgIllegalException(String message) {
        super(message);
    }
}
