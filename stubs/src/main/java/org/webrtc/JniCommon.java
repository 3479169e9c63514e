// Stand-in for WebRTC (org.webrtc, Android library with native code): no native objects, so there is nothing to release.
package org.webrtc;

public class JniCommon {

    public static void nativeReleaseRef(long refCountedPointer) {
    }
}
