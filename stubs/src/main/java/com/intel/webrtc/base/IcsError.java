// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: an error reported to a callback.
package com.intel.webrtc.base;

/**
 * Lacks the library's errorCode field.
 */
public class IcsError {

    public final String errorMessage;

    public IcsError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
