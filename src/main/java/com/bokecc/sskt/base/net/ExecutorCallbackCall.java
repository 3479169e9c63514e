/*
 * Wraps an EasyCall so that asynchronous results reach the caller's callback on a given executor.
 * Synchronous execution, cancellation and state queries go straight to the delegate. Callbacks
 * receive this wrapper as the call, not the delegate.
 */
package com.bokecc.sskt.base.net;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;

public class ExecutorCallbackCall implements EasyCall {

    final Executor callbackExecutor;
    final EasyCall delegate;

    public ExecutorCallbackCall(Executor callbackExecutor, EasyCall delegate) {
        this.callbackExecutor = callbackExecutor;
        this.delegate = delegate;
    }
    
    @Override
    public Request request() {
        return delegate.request();
    }
    
    @Override
    public Response execute() throws IOException {
        return delegate.execute();
    }
    
    @Override
    public void enqueue(final EasyCallback callback) {
        delegate.enqueue(new EasyCallback() {
            
            @Override
            public void onResponse(EasyCall call, final EasyResponse response) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the result is then dropped on the executor
                        // thread.
                        if (callback == null) return;
                        // Cancellation is checked when the callback runs on the executor, not when
                        // the response arrived. A call cancelled in between is reported as an
                        // IOException "Canceled" even though a response exists.
                        if (delegate.isCanceled()) {
                            callback.onFailure(ExecutorCallbackCall.this, new IOException("Canceled"));
                        } else {
                            // A response that does not count as successful (OkHttp treats only
                            // codes 200–299 as successful, so e.g. 404) becomes an
                            // EasyResponseFailedException delivered through onFailure.
                            if (response.isSuccessful()) {
                                callback.onResponse(ExecutorCallbackCall.this, response);
                            } else {
                                callback.onFailure(ExecutorCallbackCall.this, new EasyResponseFailedException(response));
                            }
                        }
                    }
                });
            }
            
            @Override
            public void onFailure(final EasyCall call, final Throwable t) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        callback.onFailure(ExecutorCallbackCall.this, t);
                    }
                });
            }
        });
    }
    
    @Override
    public void cancel() {
        delegate.cancel();
    }
    
    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }
    
    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }
    
    @Override
    public EasyCall clone() {
        // The copy shares the same callback executor but wraps a fresh clone of the delegate, so
        // it can be run again.
        return new ExecutorCallbackCall(callbackExecutor, delegate.clone());
    }

}
