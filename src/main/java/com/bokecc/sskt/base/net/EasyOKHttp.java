/*
 * Builds POST requests against a base URL and runs them on OKHttpUtil's shared client. createCall
 * joins baseUrl and path, adds the stored token and the options' headers, and encodes params as
 * JSON or as a form according to EasyOptions.method. It wraps the OkHttp call in OkHttpEasyCall,
 * then in ExecutorCallbackCall with a main-thread executor. setOKHttpToken affects only calls
 * created after it.
 */
package com.bokecc.sskt.base.net;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于OkHttp的请求客户端：路径相对于baseUrl，回调在主线程执行
 */
public final class EasyOKHttp {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Posts each task to the main Looper's queue, so the task runs later on the UI thread and
     * never runs inline.
     */
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    };

    private final String baseUrl;
    /**
     * Session token, sent as the "token" header on every later request unless the options give
     * their own "token" header (the login requests do).
     */
    private String token;

    private EasyOKHttp(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setOKHttpToken(String token) {
        this.token = token;
    }

    /**
     * @param path relative to the base URL, without a leading "/"
     */
    public EasyCall createCall(String path, EasyOptions options) {
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        if (token != null) {
            builder.header("token", token);
        }
        if (options.header != null) {
            for (Map.Entry<String, String> entry : options.header.entrySet()) {
                // Each entry replaces any value of the same name that was set before it.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body;
        if (options.method == EasyOptions.METHOD_JSON) {
            // The whole params map becomes one JSON object; for example, roomid=abc and n=2 give
            // {"roomid":"abc","n":2}.
            body = RequestBody.create(JSON, options.params == null ? "{}" : new JSONObject(options.params).toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (options.params != null) {
                for (Map.Entry<String, Object> entry : options.params.entrySet()) {
                    // Null values are left out of the form, and other values become text, so 2 is
                    // sent as "2" and true as "true".
                    if (entry.getValue() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            body = form.build();
        }
        // The request is always a POST; options.method only picks the body encoding.
        Call rawCall = OKHttpUtil.getClient().newCall(builder.post(body).build());
        // The inner call talks to OkHttp, and the outer wrapper is given MAIN_EXECUTOR, which
        // posts to the UI thread.
        return new ExecutorCallbackCall(MAIN_EXECUTOR, new OkHttpEasyCall(rawCall));
    }

    public static final class Builder {
        /**
         * If it is never set, it stays null and every URL starts with "null".
         */
        private String baseUrl;

        public Builder() {
        }

        /**
         * @param baseUrl ends with "/"
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public EasyOKHttp build() {
            return new EasyOKHttp(baseUrl);
        }
    }

    /**
     * Runs the OkHttp call; its callbacks come on OkHttp's threads.
     */
    private static final class OkHttpEasyCall implements EasyCall {
        /**
         * Each wrapper owns one raw call, which OkHttp lets run once, through either execute or
         * enqueue.
         */
        private final Call rawCall;

        OkHttpEasyCall(Call rawCall) {
            this.rawCall = rawCall;
        }

        @Override
        public Request request() {
            return rawCall.request();
        }

        @Override
        public Response execute() throws IOException {
            return rawCall.execute();
        }

        @Override
        public void enqueue(final EasyCallback callback) {
            rawCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network errors, timeouts and cancellation all arrive here as IOException.
                    callback.onFailure(OkHttpEasyCall.this, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    EasyResponse easyResponse;
                    // The EasyResponse constructor can throw IOException. That failure goes to
                    // onFailure instead, so the callback gets exactly one of its two calls.
                    try {
                        easyResponse = new EasyResponse(response, response.body());
                    } catch (IOException e) {
                        callback.onFailure(OkHttpEasyCall.this, e);
                        return;
                    }
                    callback.onResponse(OkHttpEasyCall.this, easyResponse);
                }
            });
        }

        @Override
        public void cancel() {
            rawCall.cancel();
        }

        @Override
        public boolean isExecuted() {
            return rawCall.isExecuted();
        }

        @Override
        public boolean isCanceled() {
            return rawCall.isCanceled();
        }

        @Override
        public EasyCall clone() {
            // The clone wraps a new, unexecuted raw call for the same request, so it can run even
            // after this one was executed or cancelled.
            return new OkHttpEasyCall(rawCall.clone());
        }
    }
}
