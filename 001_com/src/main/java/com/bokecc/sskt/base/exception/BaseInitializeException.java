package com.bokecc.sskt.base.exception;

public class BaseInitializeException extends RuntimeException {

    public BaseInitializeException(String message) {
        super(message);
    }
}
