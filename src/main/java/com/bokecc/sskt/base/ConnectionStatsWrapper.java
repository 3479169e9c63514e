/*
 * Turns one WebRTC stats report into per-interval media figures for either a published (outbound)
 * or a subscribed (inbound) connection. Each call of initTrackStatses scans the report held in
 * statsReport. For audio and video it subtracts the cumulative byte and packet-loss counters kept
 * from the previous call, so bytes and losses come out as deltas while packet counts stay running
 * totals. Track entries supply the video frame size, and codec ids are resolved to mime types.
 * Callers set statsReport before each call and reuse the same instance so the kept counters carry
 * over.
 */
package com.bokecc.sskt.base;

import android.util.Log;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class ConnectionStatsWrapper {

    /**
     * Package-private and read on each scan; a null report makes the scan throw a
     * NullPointerException, which is caught and logged, leaving every figure unchanged.
     */
    RTCStatsReport statsReport;
    private String videoCodecId;
    private String audioCodecId;
    private String videoCodec;
    private String audioCodec;
    private long videoBytesSR;
    private long audioBytesSR;
    private long frameWidth;
    private long frameHeight;
    private long videoPacketsSR;
    private long audioPacketsSR;
    private long videoPacketsLostSR;
    private long audioPacketsLostSR;
    /**
     * Cumulative counters from the previous scan; they start at zero, so the first scan's delta
     * equals the full cumulative total.
     */
    private BigInteger videoLastBytesSent = BigInteger.ZERO;
    private BigInteger videoLastBytesReceived = BigInteger.ZERO;
    private BigInteger audioLastBytesSent = BigInteger.ZERO;
    private BigInteger audioLastBytesReceived = BigInteger.ZERO;
    private BigInteger audioLastPacketsLostReceived = BigInteger.ZERO;
    private BigInteger videoLastPacketsLostReceived = BigInteger.ZERO;

    /**
     * When isPublished is true the scan reads outbound-rtp entries and sent counters; when false
     * it reads inbound-rtp entries and received counters.
     */
    public void initTrackStatses(boolean isPublished) {

        try {
            for (RTCStats stats : statsReport.getStatsMap().values()) {

                if (stats.getType().equals(isPublished ? "outbound-rtp" : "inbound-rtp")) {
                    Map<String, Object> members = stats.getMembers();
                    if (members.get("mediaType").equals("video")) {
                        videoCodecId = (String) members.get("codecId");
                        // 基本统计信息
                        if (isPublished) {
                            BigInteger mVideoBytesSent = (BigInteger) members.get("bytesSent");
                            // Example: previous bytesSent 5000 and current 8000 give videoBytesSR
                            // 3000, and 8000 becomes the new baseline.
                            videoBytesSR = mVideoBytesSent.longValue() - videoLastBytesSent.longValue();
                            videoLastBytesSent = mVideoBytesSent;
                        } else {
                            BigInteger mVideoBytesReceived = (BigInteger) members.get("bytesReceived");
                            videoBytesSR = mVideoBytesReceived.longValue() - videoLastBytesReceived.longValue();
                            videoLastBytesReceived = mVideoBytesReceived;

                            // packetsLost is converted through its string form so the value is
                            // accepted whatever boxed numeric type the report uses.
                            BigInteger mPacketsLost = new BigInteger(members.get("packetsLost").toString());//当前包丢失数
                            videoPacketsLostSR = mPacketsLost.longValue() - videoLastPacketsLostReceived.longValue();
                            videoLastPacketsLostReceived = mPacketsLost;
                        }
                        // Packet counts are stored as cumulative totals, not deltas, unlike bytes
                        // and lost packets.
                        videoPacketsSR = (long) members.get(isPublished ? "packetsSent" : "packetsReceived");//当前包统计
                    }
                    if (members.get("mediaType").equals("audio")) {
                        audioCodecId = (String) members.get("codecId");
                        // 基本统计信息
                        if (isPublished) {
                            BigInteger mAudioBytesSent = (BigInteger) members.get("bytesSent");
                            audioBytesSR = mAudioBytesSent.longValue() - audioLastBytesSent.longValue();
                            audioLastBytesSent = mAudioBytesSent;
                        } else {
                            BigInteger mAudioBytesReceived = (BigInteger) members.get("bytesReceived");
                            audioBytesSR = mAudioBytesReceived.longValue() - audioLastBytesReceived.longValue();
                            audioLastBytesReceived = mAudioBytesReceived;

                            BigInteger mPacketsLost = new BigInteger(members.get("packetsLost").toString());//当前包丢失数
                            audioPacketsLostSR = mPacketsLost.longValue() - audioLastPacketsLostReceived.longValue();
                            audioLastPacketsLostReceived = mPacketsLost;

                        }
                        //当前包统计
                        audioPacketsSR = (long) members.get(isPublished ? "packetsSent" : "packetsReceived");

                    }
                }
                // Only video track entries are read; the frame size comes from the last such entry
                // in the map.
                if (stats.getType().equals("track")) { //MediaStreamTrack统计信息
                    Map<String, Object> members = stats.getMembers();
                    if (members.get("kind").equals("video")) {

                        //视频帧统计
                        frameWidth = (long) members.get("frameWidth");
                        frameHeight = ((long) members.get("frameHeight"));
                    }
                }
                // Runs for every entry in the loop, so once a codec id is known the mime type is
                // looked up again each time. An id left from the previous scan is also used until
                // it is replaced.
                if (videoCodecId != null) {
                    //videoCodec
                    videoCodec = (String) statsReport.getStatsMap().get(videoCodecId).getMembers().get("mimeType");
                }
                if (audioCodecId != null) {
                    //audioCodec
                    audioCodec = (String) statsReport.getStatsMap().get(audioCodecId).getMembers().get("mimeType");
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing member or an unexpected cast, ends the scan early.
            // Figures already updated in this scan keep their new values and the rest keep their
            // old ones.
            Log.i("ConnStats", String.valueOf(e.getMessage()));
        }

    }

    public String getVideoCodecId() {
        return videoCodecId;
    }

    public String getAudioCodecId() {
        return audioCodecId;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public long getVideoBytesSR() {
        return videoBytesSR;
    }

    public long getAudioBytesSR() {
        return audioBytesSR;
    }

    public long getFrameWidth() {
        return frameWidth;
    }

    public long getFrameHeight() {
        return frameHeight;
    }

    public long getVideoPacketsSR() {
        return videoPacketsSR;
    }

    public long getAudioPacketsSR() {
        return audioPacketsSR;
    }

    public BigInteger getVideoLastBytesSent() {
        return videoLastBytesSent;
    }

    public BigInteger getVideoLastBytesReceived() {
        return videoLastBytesReceived;
    }

    public BigInteger getAudioLastBytesSent() {
        return audioLastBytesSent;
    }

    public BigInteger getAudioLastBytesReceived() {
        return audioLastBytesReceived;
    }

    public long getVideoPacketsLostSR() {
        return videoPacketsLostSR;
    }

    public long getAudioPacketsLostSR() {
        return audioPacketsLostSR;
    }

    public BigInteger getAudioLastPacketsLostReceived() {
        return audioLastPacketsLostReceived;
    }

    public BigInteger getVideoLastPacketsLostReceived() {
        return videoLastPacketsLostReceived;
    }
}
