/*
 * Holds one OkHttpClient that the SDK's requests share, and uploads a file as a multipart POST
 * with optional progress reports. init replaces the client with one that has connect, read and
 * write timeouts, so it must run before the requests that should use them; calls made earlier keep
 * the default client. updateFile delegates to updateFileWithProgress, which builds the form fields
 * and a streamed file part, enqueues the request on the current client and reports the result to
 * OKHttpStatusListener.
 */
package com.bokecc.sskt.base.OkhttpNet;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 共享的OkHttp客户端与文件上传
 */
public final class OKHttpUtil {
    private static final MediaType STREAM = MediaType.get("application/octet-stream");
    /**
     * Starts with OkHttp's defaults. init swaps it, and getClient returns whichever client is
     * current, so EasyOKHttp's calls share it too.
     */
    private static OkHttpClient client = new OkHttpClient();

    private OKHttpUtil() {
    }

    /**
     * 初始化网络客户端（SDK初始化时调用）
     */
    public static void init() {
        // Each limit applies to a single connect, read or write operation, not to the whole call.
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * 上传文件：formFields 与文件（字段 "file"）作为 multipart 表单 POST 到 url
     */
    public static void updateFile(Context context, String url, File file, Map<String, String> formFields,
                                  OKHttpStatusListener listener) {
        updateFileWithProgress(context, url, file, formFields, listener, null);
    }

    /**
     * Like updateFile, reporting the bytes of the file sent. All callbacks run on OkHttp's thread;
     * a non-2xx answer is onFailed with the HTTP code and the body, a network error with code -1.
     */
    public static void updateFileWithProgress(Context context, String url, final File file, Map<String, String> formFields,
                                              final OKHttpStatusListener listener, final ProgressListener progressListener) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (formFields != null) {
            // Form fields go before the file part, in the map's iteration order.
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The part reads the file only while OkHttp writes the request, so the file must exist and
        // keep its size until the upload ends.
        builder.addFormDataPart("file", file.getName(), new RequestBody() {
            @Override
            public MediaType contentType() {
                return STREAM;
            }

            @Override
            public long contentLength() {
                // When every part has a known length, the multipart body can compute its own total
                // size.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                if (progressListener != null) {
                    progressListener.onProgressStart(total);
                }
                try (Source source = Okio.source(file)) {
                    // Reads at most 8192 bytes at a time straight into the sink's buffer. Example:
                    // a 20000-byte file gives progress 8192, 16384, then 20000 of 20000.
                    for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                        // Flushing each chunk pushes it out before the progress call, so the
                        // counts follow what was written rather than what was buffered.
                        sink.flush();
                        sent += n;
                        if (progressListener != null) {
                            progressListener.onProgressChanged(sent, total);
                        }
                    }
                }
                // Finish is reported only after the whole file was copied; an IOException during
                // the copy skips it.
                if (progressListener != null) {
                    progressListener.onProgressFinish();
                }
            }
        });
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also arrives here as an IOException, and its message may be
                // null.
                listener.onFailed(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the status check, so an error answer carries its
                // body to onFailed.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    listener.onSuccessed(body);
                } else {
                    listener.onFailed(response.code(), body);
                }
            }
        });
    }
}
