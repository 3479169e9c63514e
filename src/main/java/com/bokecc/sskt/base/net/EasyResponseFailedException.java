/*
 * Signals an unsuccessful HTTP response as an IOException, with the response's status message as
 * its text.
 */
package com.bokecc.sskt.base.net;

import java.io.IOException;

public class EasyResponseFailedException extends IOException {
    private EasyResponse response;

    public EasyResponseFailedException(EasyResponse response) {
        this.response = response;
    }

    public EasyResponse getResponse() {
        return response;
    }

    @Override
    public String getMessage() {
        return response.message();
    }
}
