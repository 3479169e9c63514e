/*
 * Serves each proxied request by taking a "url" query parameter and an optional Range start
 * offset, opening a DrmSource at that offset and wrapping it in a DrmContentStream. It answers
 * with a streamed entity whose producer copies the content into the connection. The handler keeps
 * the latest request's response, parameters, content stream and output stream in fields.
 * disconnect and retryStream use those fields to close or resume the most recent stream. A new
 * valid request first calls reset, which closes the previous request's output stream.
 */
package com.bokecc.sskt.base.drm;

import android.util.Log;

import com.bokecc.sskt.base.drm.util.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

class DrmRequestHandler implements HttpRequestHandler {
    /**
     * -1 means retry without limit; otherwise this is the number of retries allowed per body
     * write, counted by retryCount, which each writeTo resets to 0.
     */
    int retryCountMax = -1;
    int retryCount;
    OutputStream outputStream;
    private Map<String, String> params;
    private DrmContentStream contentStream;
    private long startOffset;
    private HttpResponse response;
    private HttpRequest request;
    /**
     * Set by disconnect. While it is true, handle refuses requests before reaching reset, so
     * clearDisconnected must be called before a new stream can start.
     */
    private boolean disconnected = false;

    void setRetryCountMax(int retryCountMax) {
        this.retryCountMax = retryCountMax;
    }


    public void clearDisconnected() {
        disconnected = false;
    }

    /**
     * Closing the previous output stream makes any writer still sending it fail; the flag is then
     * cleared so the current request can proceed.
     */
    private void reset() {
        disconnect();
        startOffset = 0;
        contentStream = null;
        disconnected = false;
    }

    public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) throws HttpException, IOException {
        try {
            // 获取URL
            final String uri = request.getRequestLine().getUri();
            // A request whose URI has no "url" anywhere, or that arrives while disconnected, gets
            // the default status with a short text body.
            if (!uri.contains("url") || disconnected) {
                StringEntity entity = new StringEntity("url不存在", "UTF-8");
                response.setEntity(entity);
                return;
            }

            reset();
            this.response = response;
            this.request = request;
            // 本次请求的断点、参数和内容流用局部变量，因为另一线程的并发请求会重置同名字段
            long startOffset = 0;
            // 处理断点
            if (request.containsHeader("Range")) {
                String range = request.getFirstHeader("Range").getValue();
                if (range != null && range.indexOf("=") > 0) {
                    // For "bytes=1024-" the text between '=' and '-' is "1024", so startOffset is
                    // 1024. For "bytes=-500" it is empty, which fails to parse and returns 400.
                    String startStr = range.substring(range.indexOf("=") + 1, range.indexOf("-"));
                    try {
                        startOffset = Long.parseLong(startStr);
                    } catch (NumberFormatException e) {
                        response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                        return;
                    }
                }
            }

            final Map<String, String> params;
            try {
                // 解析参数
                params = parseParams(uri.substring(uri.indexOf("?") + 1, uri.length()));
            } catch (NullPointerException e) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            }

            // 开始DRM处理
            DrmSource source = new DrmSource();

            if (!source.open(params.get("url"), startOffset)) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            }

            final DrmContentStream contentStream = new DrmContentStream(source);
            this.params = params;
            this.contentStream = contentStream;

            if (!contentStream.prepare(startOffset, 0)) {
                response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                return;
            }

            // 206 is used only when the offset is positive, so "bytes=0-" gets 200.
            response.setStatusCode(startOffset > 0 ? HttpStatus.SC_PARTIAL_CONTENT : HttpStatus.SC_OK);

            Map<String, String> headers = contentStream.getResponseHeaders();
            Iterator<Map.Entry<String, String>> entries = headers.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<String, String> entry = entries.next();
                response.addHeader(entry.getKey(), entry.getValue());
            }

            // HTTP date format in GMT; Locale.US keeps day and month names in English.
            SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'",
                    Locale.US);
            gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

            if (source.getLastModified() > 0) {
                response.addHeader("Last-Modified", gmtFrmt.format(new Date(source
                        .getLastModified())));
            }
            // HttpService calls writeTo later, while sending the response, after handle has
            // returned.
            EntityTemplate body = new EntityTemplate(new ContentProducer() {
                public void writeTo(final OutputStream outstream) throws IOException {
                    // 写输出流
                    retryCount = 0;
                    outputStream = outstream;
                    if (!disconnected) {
                        try {
                            contentStream.writeTo(outstream);
                        } catch (Exception e) {
                            // Only socket errors are handled; any other exception ends the body
                            // silently.
                            if (e instanceof SocketException) {
                                if (disconnected) {
                                    return;
                                }
                                // These three messages end the body by closing the stream; any
                                // other socket error resumes from the current position through
                                // retryStream.
                                if (e instanceof SocketException && e.getMessage().contains("sendto fail")) {
                                    outstream.close();
                                } else if (e.getLocalizedMessage().contains("Broken pipe")) {
                                    outstream.close();
                                } else if (e.getLocalizedMessage().contains("Connection reset")) {
                                    outstream.close();
                                } else {
                                    retryStream();
                                }
                            }
                        }
                    }
                }
            });
            response.setEntity(body);
        } catch (Exception e) {
            Log.e("sdk", e.getLocalizedMessage() + "");
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
        }
    }


    /**
     * Splits on '&' and then '='; a pair with no '=' maps to "", and a later duplicate key
     * overwrites an earlier one. Only the part before a second '=' is kept, so "a=1=2" gives a ->
     * "1"; values are trimmed and then URL-decoded.
     */
    private Map<String, String> parseParams(String uri) {
        String[] paramsArray = uri.split("&");
        Map<String, String> params = new HashMap<String, String>();
        for (String param : paramsArray) {
            String[] paramArray = param.split("=");
            if (paramArray.length == 1) {
                params.put(paramArray[0], "");
            } else {
                params.put(paramArray[0], HttpUtil.urlDecode(paramArray[1].trim()));
            }
        }
        return params;
    }

    /**
     * The flag is set before closing, so a writer that fails because of the close sees
     * disconnected and returns without retrying. Errors from close are ignored.
     */
    public void disconnect() {
        disconnected = true;
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Works on the fields set by the latest handle call, so it resumes the most recent request.
     * Because of short-circuiting, retryCount is incremented only when a limit is set; with a
     * limit of 3, calls 1 to 3 retry and the 4th disconnects.
     */
    private void retryStream() {
        // 重试
        if (retryCountMax == -1 || ++retryCount <= retryCountMax) {
            if (disconnected) {
                return;
            }
            try {
                // Resumes from the position the failed stream had reached.
                startOffset = contentStream.getCurrentPosition();
                DrmSource source = new DrmSource();
                if (!source.open(params.get("url"), startOffset)) {
                    response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                    return;
                }
                contentStream = new DrmContentStream(source);
                if (contentStream.prepare(startOffset, 0)) {
                    contentStream.writeTo(outputStream);
                } else {
                    response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                    return;
                }
            } catch (Exception e) {
                if (disconnected) {
                    return;
                }
                if (e instanceof SocketException && e.getMessage().contains("sendto fail")) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                } else if (e.getLocalizedMessage().contains("Broken pipe") ||
                        e.getLocalizedMessage().contains("Connection reset")) {
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                }

                try {
                    // Waits 3 seconds before the next attempt; each attempt recurses, adding a
                    // stack frame.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                }
                retryStream();
            }
        } else {
            // When retries run out, the stream is closed and the flag is set, so later requests
            // are refused until clearDisconnected is called.
            disconnect();
        }
    }
}
