// Stand-in for WebRTC (org.webrtc, Android library with native code): a plain SurfaceView; no GL thread, nothing is drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here; WebRTC starts its EGL render thread and reports frames through
     * rendererEvents.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
    }
}
