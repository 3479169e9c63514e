// Stand-in for the WebRTC conference client library (com.intel.webrtc.base), which needs native WebRTC: a stream another participant publishes.
package com.intel.webrtc.base;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RemoteStream extends Stream {

    public interface StreamObserver {
        void onEnded();

        void onUpdated();
    }

    private final List<StreamObserver> observers = new CopyOnWriteArrayList<>();
    private final StreamSourceInfo sourceInfo;

    protected RemoteStream(Stream published) {
        super(published.id(), published.hasVideo(), published.width, published.height, published.fps);
        attributes = published.getAttributes() == null ? null : new HashMap<>(published.getAttributes());
        // Video is always marked camera here, while the library reports the real source, such as
        // screen-cast or mixed.
        sourceInfo = new StreamSourceInfo(published.hasVideo() ? StreamSourceInfo.VideoSourceInfo.CAMERA : null);
    }

    public void addObserver(StreamObserver observer) {
        observers.add(observer);
    }

    public StreamSourceInfo getStreamSourceInfo() {
        return sourceInfo;
    }

    /** Called when the publication stops. */
    protected void onEnded() {
        for (StreamObserver observer : observers) {
            observer.onEnded();
        }
    }
}
