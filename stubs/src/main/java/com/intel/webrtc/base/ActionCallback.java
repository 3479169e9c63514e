// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: result of an asynchronous call.
package com.intel.webrtc.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(IcsError error);
}
