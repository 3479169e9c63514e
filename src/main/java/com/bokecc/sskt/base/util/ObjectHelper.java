/*
 * Throws NullPointerException carrying the caller's message when the argument is null. Otherwise
 * it returns the argument unchanged, so the check can sit inline in an assignment.
 */
package com.bokecc.sskt.base.util;

/**
 * Argument checks of the public API.
 */
public final class ObjectHelper {

    private ObjectHelper() {
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
