/*
 * Singleton that posts report data over HTTP, holding one client that starts on a fixed default
 * base address until setServerUrl rebuilds it. Each upload method fills a parameter map, wraps it
 * with buildOptions using method code 2, enqueues the call with the caller's callback and returns
 * the call so it can be tracked. uploadBaseInfo and uploadStreamInfo also append a timestamped
 * line to a local log file before the request is created. buildStatInfo is a static helper that
 * packs one stream's statistics into a JSONObject and touches no client state.
 */
package com.bokecc.sskt.base;

import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;
import com.bokecc.sskt.base.util.CollectCrashToFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报数据的Client
 */
final class ReportClient {
    /**
     * Static, and written only by setServerUrl; nothing shown here reads it back.
     */
    private static  String serverUrl;
    /**
     * Lets requests go out before any setServerUrl call; setServerUrl replaces this whole client
     * rather than changing its address.
     */
    private EasyOKHttp httpClient = new EasyOKHttp.Builder().baseUrl("http://report.example/").build();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialisation guarantees it is built once.
     */
    private static final class ReportClientHolder {
        static ReportClient instance = new ReportClient();
    }
    private ReportClient() {

    }

    void setServerUrl(String url){
        serverUrl = "https://" + url +"/";
        // Only calls created after this line use the new base address.
        httpClient = new EasyOKHttp.Builder().baseUrl(serverUrl).build();
    }

    static ReportClient getInstance(){
        return ReportClientHolder.instance;
    }

    /**
     * The method code goes straight into the options; every caller in this class passes 2.
     */
    private EasyOptions buildOptions(String api,int method,Map<String,Object> params) {
        return new EasyOptions.OKHttpOptionsBuilder()
                .path(api)
                .method(method)
                .params(params)
                .build();
    }

    /**
     * 上报基础参数
     * @param room_id
     * @param userid
     * @param liveid
     * @param remote_addr
     * @param resolution
     * @param bandwidth
     * @param systrem_info
     * @param socket_path
     * @param playAudio
     * @param recordAudio
     * @param token
     * @param version
     * @param now_role
     * @param callBack
     * @return
     */
    EasyCall uploadBaseInfo(String room_id, String userid, String liveid, String remote_addr,
                            String resolution, String bandwidth, String systrem_info, String socket_path,
                            boolean playAudio, boolean recordAudio, String token, String version,
                            String now_role, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", room_id);
        param.put("userid", userid);
        param.put("liveid", liveid);
        param.put("nodeip", remote_addr);
        // device is the same constant on every base-info report.
        param.put("device", 1);
        param.put("resolution", resolution);
        param.put("bitrate", bandwidth);
        param.put("system_info", systrem_info);
        param.put("socketurl", socket_path);
        // The two permission flags are sent as booleans, not converted to strings like other
        // values.
        param.put("speakers_permission", playAudio);
        param.put("microphone_permission", recordAudio);
        param.put("atlas_token", token);
        param.put("sdkversion", version);
        param.put("role", now_role);

        // the media token is kept out of the local log file
        Map<String, Object> logParam = new HashMap<>(param);
        // The copy is made first so that removing the token here leaves atlas_token in param,
        // which is what gets sent.
        logParam.remove("atlas_token");
        // Only the time of day is logged, so the log line carries no date.
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        Date currentDate = new Date(System.currentTimeMillis());
        CollectCrashToFile.getInstance().writeTxtToFile("CCRoom.log",
                "[" + sf.format(currentDate)+ "]: baseInfo: " + logParam.toString());

        // The log line is written before the request exists, so it appears even if the request
        // later fails.
        EasyCall easyCall = httpClient.createCall("api/basicinfo/",
                buildOptions("api/basicinfo/",2,param));

        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 组装流数据成json后上报给服务器
     * @param room_id
     * @param userid
     * @param liveid
     * @param system_info
     * @param role
     * @param data
     * @param callBack
     * @return
     */
    EasyCall uploadStreamInfo(String room_id, String userid,String liveid,String system_info,String role,
                              JSONArray data, EasyCallback callBack) {

        Map<String, Object> param = new HashMap<>();
        param.put("roomid",room_id);
        param.put("userid",userid);
        param.put("liveid",liveid);
        param.put("system_info",system_info);
        param.put("role",role);
        param.put("data",data);

        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        Date currentDate = new Date(System.currentTimeMillis());
        // Only a timestamp and label are logged; the data array itself never reaches the log file.
        CollectCrashToFile.getInstance().writeTxtToFile("CCStream.log",
                "[" + sf.format(currentDate) + "]: streamInfo");

        EasyCall easyCall = httpClient.createCall("api/streaminfo/",
                buildOptions("api/streaminfo/",2,param));

        easyCall.enqueue(callBack);

        return easyCall;
    }

    /**
     * 上报错误信息
     * @param room_id
     * @param userid
     * @param liveid
     * @param error_code
     * @param role
     * @param callBack
     * @return
     */
    EasyCall reportError(String room_id, String userid,String liveid,String error_code,String role, EasyCallback callBack) {

        Map<String, Object> param = new HashMap<>();
        param.put("roomid",room_id);
        param.put("userid",userid);
        param.put("liveid",liveid);
        // error_type is the same constant on every call; only error_code carries the caller's
        // value.
        param.put("error_type","");
        param.put("error_code",error_code);
        param.put("role",role);

        EasyCall easyCall = httpClient.createCall("api/errorinfo/",
                buildOptions("api/errorinfo/",2,param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * Puts 21 keys into one object, all under their parameter names except stream_role, which goes
     * under "role".
     */
    public static JSONObject buildStatInfo(String streamid,String stream_role,int time,String send_bitrate,
                                          String receive_bitrate,String video_send,String video_resv,String audio_send,
                                          String audio_resv,String delay,String audio_lost,String video_lost,String video_bytesReceived,
                                          String video_WidthReceived,String video_HeightReceived,String video_bytesSent,String video_WidthSent,
                                          String video_HeightSent,String retransmit_bitrate,String transmit_bitrate,int status){

        JSONObject object = new JSONObject();
        // If any put throws, the keys after it are skipped and the partly filled object is still
        // returned.
        try {
            object.put("streamid", streamid);
            object.put("role", stream_role);
            object.put("time", time);
            object.put("send_bitrate", send_bitrate);
            object.put("receive_bitrate", receive_bitrate);
            object.put("video_send", video_send);
            object.put("video_resv", video_resv);
            object.put("audio_send", audio_send);
            object.put("audio_resv", audio_resv);
            object.put("delay", delay);
            object.put("audio_lost", audio_lost);
            object.put("video_lost", video_lost);

            object.put("video_bytesReceived", video_bytesReceived);
            object.put("video_WidthReceived", video_WidthReceived);
            object.put("video_HeightReceived", video_HeightReceived);
            object.put("video_bytesSent", video_bytesSent);
            object.put("video_WidthSent", video_WidthSent);
            object.put("video_HeightSent", video_HeightSent);
            object.put("retransmit_bitrate", retransmit_bitrate);
            object.put("transmit_bitrate",transmit_bitrate);

            object.put("status",status);

            System.out.println(object.toString());
        } catch (Exception e) {
        }

        // Never null: the object is created before the try, so callers always get one back.
        return object;
    }

}
