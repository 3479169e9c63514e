/*
 * Serves a DrmSource that is already open to the player. prepare, called once, sets the start
 * position, the number of bytes to send and the HTTP headers. writeTo then copies that many bytes
 * to the output and always closes the source. getResponseHeaders returns the map that prepare
 * filled, and getCurrentPosition shows how far a failed write got.
 */
package com.bokecc.sskt.base.drm;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams an opened DrmSource to the player from an offset. The content is passed through as read.
 */
class DrmContentStream {
    private final DrmSource source;
    private final Map<String, String> responseHeaders = new HashMap<>();
    private long currentPosition;
    /**
     * Bytes left to send, -1 for "until the source ends".
     */
    private long remaining;

    DrmContentStream(DrmSource source) {
        this.source = source;
    }

    /**
     * @param end last byte to send (inclusive), 0 for the end of the source
     * @return false when startOffset lies beyond the source
     */
    boolean prepare(long startOffset, long end) {
        long length = source.getLength();
        // Example: length 1000, startOffset 200 and end 0 give last 999, remaining 800,
        // Content-Length 800 and Content-Range "bytes 200-999/1000".
        long last = end > 0 ? end : length - 1;
        // An offset of 0 always passes, so an empty source gets remaining 0 and Content-Length 0.
        // When the length is unknown, no offset is rejected.
        if (length >= 0 && startOffset > 0 && startOffset >= length) {
            return false;
        }
        currentPosition = startOffset;
        remaining = length < 0 && end <= 0 ? -1 : last - startOffset + 1;
        responseHeaders.put("Content-Type", source.getContentType());
        responseHeaders.put("Accept-Ranges", "bytes");
        if (remaining >= 0) {
            responseHeaders.put("Content-Length", String.valueOf(remaining));
        }
        if (startOffset > 0 && remaining >= 0) {
            responseHeaders.put("Content-Range", "bytes " + startOffset + "-" + last + "/" + (length < 0 ? "*" : length));
        }
        return true;
    }

    Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        try {
            int n;
            // Each read asks for at most the bytes still owed, so a range stops exactly at its
            // last byte; a -1 from the source ends the copy early.
            while (remaining != 0 && (n = source.read(buffer, remaining < 0 ? buffer.length : (int) Math.min(buffer.length, remaining))) != -1) {
                out.write(buffer, 0, n);
                currentPosition += n;
                if (remaining > 0) {
                    remaining -= n;
                }
            }
            out.flush();
        } finally {
            // The source is closed even when writing fails, so a retry must open a new one at
            // getCurrentPosition.
            source.close();
        }
    }

    /**
     * Offset of the next byte to send; a retry reopens the source here.
     */
    long getCurrentPosition() {
        return currentPosition;
    }
}
