/*
 * Reads one WebRTC stats report and extracts per-media figures for either the sending or the
 * receiving side: byte and packet-loss deltas, packet counts, video frame size and codec MIME
 * types. The constructor runs the extraction once, and the getters then expose the results. Deltas
 * are taken against last-total fields that start at zero, so on a fresh instance each delta equals
 * the report's cumulative total.
 */
package com.bokecc.sskt.base.util;

import android.util.Log;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class ConnectionStatsWrapper {

    /**
     * Fixed at construction, so a later call to initTrackStatses re-reads this same report.
     */
    RTCStatsReport statsReport;
    private String videoCodecId = null;  //当前视频的编码器
    private String audioCodecId = null;  //当前音频的编码器
    /**
     * These defaults stay in place when the report names no codec for that media.
     */
    private String videoCodec = "video/H264";  //当前视频的编码
    private String audioCodec = "audio/PCMU";  //当前音频的编码
    // Our last track stats
    private long videoBytesSR = 0L; //采样时刻的视频的字节总数增量
    private long audioBytesSR = 0L;   //采样时刻的音频的字节总数增量
    private long frameWidth = 0L; //视频分辨率的宽度
    private long frameHeight = 0L; //视频分辨率的高度
    private long videoPacketsSR = 0L; //采样时刻的视频收发包总数
    private long audioPacketsSR = 0L; //采样时刻的音频收发包总数
    //包丢失
    private long videoPacketsLostSR = 0L; //采样时刻的视频丢包增量
    private long audioPacketsLostSR = 0L; //采样时刻的音频丢包增量

    // Our last total statses
    private BigInteger videoLastBytesSent = BigInteger.valueOf(0L);
    private BigInteger videoLastBytesReceived = BigInteger.valueOf(0L);

    private BigInteger audioLastBytesSent = BigInteger.valueOf(0L);
    private BigInteger audioLastBytesReceived = BigInteger.valueOf(0L);

    private BigInteger audioLastPacketsLostReceived = BigInteger.valueOf(0L);
    private BigInteger videoLastPacketsLostReceived = BigInteger.valueOf(0L);


    public ConnectionStatsWrapper(RTCStatsReport report, boolean isPublish) {
        statsReport = report;
        //Update local stats
        initTrackStatses(isPublish);
    }

    /**
     * isPublish picks outbound-rtp entries with sent counters, otherwise inbound-rtp entries with
     * received counters and packet loss. Any missing member or unexpected type throws, the catch
     * logs it, and fields not yet reached keep their earlier values. Calling this again on the
     * same report yields zero byte and loss deltas, since the totals it compares are unchanged.
     */
    public void initTrackStatses(boolean isPublish) {
        try {
            for (RTCStats stats : statsReport.getStatsMap().values()) {
                // 视频相关参数采集
                if ((stats.getType().equals(isPublish ? "outbound-rtp" : "inbound-rtp"))) {
                    Map<String, Object> members = stats.getMembers();
                    if (members.get("mediaType").equals("video")) {
                        videoCodecId = (String) members.get("codecId");
                        if (isPublish) {
                            BigInteger currentBytes = (BigInteger) members.get("bytesSent");
                            // Example: bytesSent of 5000 against a last total of 0 gives a delta
                            // of 5000, and 5000 then becomes the new last total.
                            videoBytesSR = currentBytes.longValue() - videoLastBytesSent.longValue();
                            videoLastBytesSent = currentBytes;
                        } else {
                            BigInteger currentBytes = (BigInteger) members.get("bytesReceived");
                            videoBytesSR = currentBytes.longValue() - videoLastBytesReceived.longValue();
                            videoLastBytesReceived = currentBytes;
                            // Parsed from its string form, so the conversion works whatever
                            // numeric type the member holds.
                            BigInteger currentPacketsLost = new BigInteger(members.get("packetsLost").toString());
                            videoPacketsLostSR = currentPacketsLost.longValue() - videoLastPacketsLostReceived.longValue();
                            videoLastPacketsLostReceived = currentPacketsLost;
                        }
                        // Cast straight to Long; this is the cumulative count, not a delta.
                        videoPacketsSR = (Long) members.get(isPublish ? "packetsSent" : "packetsReceived");
                    }
                    // A separate if rather than an else, though an entry's mediaType can match at
                    // most one of the two.
                    if (members.get("mediaType").equals("audio")) {
                        audioCodecId = (String) members.get("codecId");
                        if (isPublish) {
                            BigInteger currentBytes = (BigInteger) members.get("bytesSent");
                            audioBytesSR = currentBytes.longValue() - audioLastBytesSent.longValue();
                            audioLastBytesSent = currentBytes;
                        } else {
                            BigInteger currentBytes = (BigInteger) members.get("bytesReceived");
                            audioBytesSR = currentBytes.longValue() - audioLastBytesReceived.longValue();
                            audioLastBytesReceived = currentBytes;
                            BigInteger currentPacketsLost = new BigInteger(members.get("packetsLost").toString());
                            audioPacketsLostSR = currentPacketsLost.longValue() - audioLastPacketsLostReceived.longValue();
                            audioLastPacketsLostReceived = currentPacketsLost;
                        }
                        audioPacketsSR = (Long) members.get(isPublish ? "packetsSent" : "packetsReceived");
                    }
                }
                // Only video track entries are read, for the current frame width and height.
                if (stats.getType().equals("track")) {
                    Map<String, Object> members = stats.getMembers();
                    if (members.get("kind").equals("video")) {
                        frameWidth = (Long) members.get("frameWidth");
                        frameHeight = (Long) members.get("frameHeight");
                    }
                }
                // Runs on every entry and looks up the codec entry by its id to read the MIME
                // type; a codec id absent from the map throws and ends the pass.
                if (videoCodecId != null) {
                    videoCodec = (String) statsReport.getStatsMap().get(videoCodecId).getMembers().get("mimeType");
                }
                if (audioCodecId != null) {
                    audioCodec = (String) statsReport.getStatsMap().get(audioCodecId).getMembers().get("mimeType");
                }
            }
        } catch (Exception e) {
            Log.i("StatsDebug", e.getMessage());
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

    /**
     * Returns the cumulative total stored by the last pass, not a delta.
     */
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

    /**
     * Negative when the reported loss total has dropped since the last pass.
     */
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
