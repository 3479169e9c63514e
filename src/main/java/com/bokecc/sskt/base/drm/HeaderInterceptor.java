/*
 * HttpCore interceptor that completes each outgoing response of the local server, adding headers
 * from the entity only where the handler set none.
 */
package com.bokecc.sskt.base.drm;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Completes each response before it is sent: entity length and type when the handler gave none,
 * and "Connection: close", since the server closes the socket after one request.
 */
class HeaderInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // A negative length means unknown, so no Content-Length header is added in that case.
        if (entity != null && entity.getContentLength() >= 0 && !response.containsHeader("Content-Length")) {
            response.addHeader("Content-Length", String.valueOf(entity.getContentLength()));
        }
        if (entity != null && entity.getContentType() != null && !response.containsHeader("Content-Type")) {
            // getContentType returns a whole Header, which is added as it is.
            response.addHeader(entity.getContentType());
        }
        // setHeader replaces any Connection value that was set earlier.
        response.setHeader("Connection", "close");
    }
}
