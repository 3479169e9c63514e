// Stand-in for the third-party RTC engine SDK (io.agora.rtc), an AAR with native libraries that talks to its cloud: a view bound to a user's video.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
