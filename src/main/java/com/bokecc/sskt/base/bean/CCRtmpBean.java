/*
 * Holds a stream description: an int status, a live id, a stream name, and lists of host strings
 * and audio stream strings, all set and read without checks.
 */
package com.bokecc.sskt.base.bean;

import java.util.List;

public class CCRtmpBean {

    private int status;
    private String liveId;
    private String stream;
    /**
     * Null until setHost is called; the list is not copied, so the caller's later edits show
     * through getHost, and the same holds for audioStream.
     */
    private List<String> host;
    private List<String> audioStream;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public List<String> getHost() {
        return host;
    }

    public void setHost(List<String> host) {
        this.host = host;
    }

    public List<String> getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(List<String> audioStream) {
        this.audioStream = audioStream;
    }


}
