package com.bokecc.sskt.base.drm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * The media a play request names: a local file path or an http(s) URL, opened at an offset.
 */
class DrmSource {
    private InputStream input;
    private long length = -1;
    private long lastModified;
    private String contentType;

    /**
     * @return false when the file is missing or the remote answer is not 200 (206 from an offset)
     */
    boolean open(String url, long startOffset) throws IOException {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (startOffset > 0) {
                connection.setRequestProperty("Range", "bytes=" + startOffset + "-");
            }
            // From an offset only 206 counts, so a server that ignores Range and answers 200 with
            // the whole file is refused.
            if (connection.getResponseCode() != (startOffset > 0 ? 206 : 200)) {
                connection.disconnect();
                return false;
            }
            long remaining = connection.getContentLengthLong();
            // The answer's length covers only the rest of the file. Example: offset 500 and
            // Content-Length 1500 give a total of 2000.
            length = remaining < 0 ? -1 : startOffset + remaining;
            // 0 when the answer has no Last-Modified header.
            lastModified = connection.getLastModified();
            contentType = connection.getContentType();
            input = connection.getInputStream();
        } else {
            File file = new File(url.startsWith("file://") ? url.substring(7) : url);
            // Directories and missing paths return false here rather than throwing in
            // FileInputStream.
            if (!file.isFile()) {
                return false;
            }
            length = file.length();
            lastModified = file.lastModified();
            contentType = URLConnection.guessContentTypeFromName(file.getName());
            FileInputStream in = new FileInputStream(file);
            // Moving the channel also moves the stream, so reads begin at startOffset; an offset
            // past the end makes the first read return -1.
            in.getChannel().position(startOffset);
            input = in;
        }
        return true;
    }

    long getLastModified() {
        return lastModified;
    }

    /**
     * Total size of the media, -1 when unknown.
     */
    long getLength() {
        return length;
    }

    String getContentType() {
        return contentType == null ? "application/octet-stream" : contentType;
    }

    int read(byte[] buffer, int count) throws IOException {
        return input.read(buffer, 0, count);
    }

    void close() throws IOException {
        input.close();
    }
}
