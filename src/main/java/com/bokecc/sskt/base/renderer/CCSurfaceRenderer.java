/*
 * Adds no behaviour to WebRTC's SurfaceViewRenderer; both constructors pass straight through, and
 * the AttributeSet one is the one Android layout inflation calls.
 */
package com.bokecc.sskt.base.renderer;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * 渲染视频流的View，本地流和远端流都attach到它上面
 */
public class CCSurfaceRenderer extends SurfaceViewRenderer {

    public CCSurfaceRenderer(Context context) {
        super(context);
    }

    public CCSurfaceRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
