/*
 * Checked exception with only a message. It subclasses ChatMsgIllegalException, so a catch for the
 * parent catches it too.
 */
package com.bokecc.sskt.base.exception;

/**
 * A chat message the SDK refuses; socketsendMsg declares it as the ChatMsgIllegalException it is.
 */
public class BaseInitializeException extends ChatMsgIllegalException {

    public BaseInitializeException(String message) {
        super(message);
    }
}
