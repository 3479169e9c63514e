package com.bokecc.sskt.base;

import com.bokecc.sskt.base.bean.CCSharePBaseUtil;
import com.bokecc.sskt.base.net.EasyCall;
import com.bokecc.sskt.base.net.EasyCallback;
import com.bokecc.sskt.base.net.EasyOKHttp;
import com.bokecc.sskt.base.net.EasyOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * 内部服务调用API类
 */
final class ApiClient {
    /**
     * Static, and set only by setServerUrl (setServiceDomain goes through it).
     */
    private static String serverUrl;
    /**
     * Null until setServerUrl or setServiceDomain builds it. Every request method and setToken call
     * methods on it directly, so one of those two must run first.
     */
    private EasyOKHttp httpClient;

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once across threads.
     */
    private static final class SingletonHolder {
        static ApiClient instance = new ApiClient();
    }

    static ApiClient getInstance(){
        return SingletonHolder.instance;
    }

    private ApiClient() {

    }

    /**
     * 设置服务器地址
     *
     * @param serverUrl 服务器地址
     */
    void setServerUrl(String serverUrl) {
        // Three steps: store the address for getServerUrl, save it under "severUrl" for a later
        // setServiceDomain, then build a new client. The last step replaces any client built earlier,
        // including one from setServiceDomain.
        ApiClient.serverUrl = serverUrl;
        // The key "severUrl" must stay identical to the one read in setServiceDomain, or the saved
        // address is never found.
        CCSharePBaseUtil.getInstance().put("severUrl",serverUrl);
        httpClient = new EasyOKHttp.Builder().baseUrl(serverUrl).build();
    }

    /**
     * 使用已保存的服务器地址
     */
    void setServiceDomain(){
        // With no saved address this returns without building anything. httpClient stays as it
        // was, which may still be null.
        if (CCSharePBaseUtil.getInstance().getString("severUrl") == null){
            return;
        }
        // Goes through setServerUrl so that getServerUrl returns it and changeServerDomain, run by
        // login, join and the audit calls, keeps it.
        setServerUrl(CCSharePBaseUtil.getInstance().getString("severUrl"));
    }

    /**
     * 获取服务器地址
     *
     * @return 服务器地址
     */
    String getServerUrl() {
        return ApiClient.serverUrl;
    }

    /**
     * httpClient must already exist. A client built later by setServerUrl is a new object, so call
     * this again after that if a token is needed.
     */
    void setToken(String token) {
        httpClient.setOKHttpToken(token);
    }

    /**
     * Options without extra headers. Only the two login methods use buildOptionsWithHeader.
     */
    private EasyOptions buildOptions(String api, Map<String, Object> params) {
        return new EasyOptions.OKHttpOptionsBuilder()
                .path(api)
                .params(params)
                .build();
    }

    private EasyOptions buildOptionsWithHeader(String api, Map<String, Object> params, Map<String, String> header) {
        return new EasyOptions.OKHttpOptionsBuilder()
                .path(api)
                .params(params)
                .header(header)
                .build();
    }

    /**
     * 向房间服务器认证
     * @param roomId    房间号
     * @param userId    用户Id
     * @param role      角色
     * @param userName  用户名
     * @param password  用户密码
     * @param callBack  回调
     * @return
     */
    EasyCall roomAuth(String roomId, String userId, int role, String userName, String password, EasyCallback callBack) {
        // Like every request method here, this builds a new map per call and enqueues at once. The
        // returned call is already enqueued with callBack.
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        // role is sent as a decimal string here, while createAtlasToken, mixStream and
        // replaceStream send role as an int.
        param.put("role", String.valueOf(role));
        param.put("name", userName);
        param.put("password", password);
        // client is always the string "1" for this request.
        param.put("client", "1");
        // The same path string is given to createCall and to the options builder. Keep both in
        // step when a path changes.
        EasyCall easyCall = httpClient.createCall("api/room/auth",
                buildOptions("api/room/auth", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 调度得到房间服务器
     *
     * @return
     */
    EasyCall dispatch(String userId, EasyCallback callBack) {
        // dispatchLive posts to the same "api/dispatch" path but with roomid and liveid instead of
        // userid.
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        EasyCall easyCall = httpClient.createCall("api/dispatch",
                buildOptions("api/dispatch", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 创建媒体服务token
     *
     * @param roomId
     * @param userId
     * @param region
     * @param role
     * @param excludeIsp
     * @param callBack
     * @return
     */
    EasyCall createAtlasToken(String roomId, String userId, String region, int role, String excludeIsp, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        param.put("region", region);
        // Boxed as an Integer, not a string as in roomAuth.
        param.put("role", role);
        param.put("exclude_isp", excludeIsp);
        EasyCall easyCall = httpClient.createCall("api/atlas/token/create",
                buildOptions("api/atlas/token/create", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取媒体服务Token
     *
     * @param roomId
     * @param userId
     * @param callBack
     * @return
     */
    EasyCall getAtlasToken(String roomId, String userId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        EasyCall easyCall = httpClient.createCall("api/atlas/token/get",
                buildOptions("api/atlas/token/get", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 登录房间
     *
     * @param userId
     * @param sessionId
     * @param areaCode
     * @param callBack
     * @return
     */
    EasyCall joinRoom(String userId, String sessionId, String areaCode, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("sessionid", sessionId);
        param.put("userid", userId);
        // areaCode is sent under the key isp.
        param.put("isp", areaCode);
        EasyCall easyCall = httpClient.createCall("api/room/join",
                buildOptions("api/room/join", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 断流
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall breakStream(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/break",
                buildOptions("api/atlas/stream/break", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * Shared by addStream, removeStream, subscribeStream and unsubscribeStream. A fresh map is
     * returned on every call, so callers never share one. removeStreamWithSourceType repeats these
     * six keys by hand, so a key change here must be mirrored there.
     */
    private synchronized Map<String, Object> buildStreamParams(String roomId, String userId, String streamId, int videoProfile, int audioProfile, long time) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        param.put("streamid", streamId);
        // Keys VideoBitrade and AudioBitrade are spelled as the requests carry them. Video and
        // audio profiles go in as ints, and time as a long.
        param.put("VideoBitrade", videoProfile);
        param.put("AudioBitrade", audioProfile);
        param.put("time", time);
        return param;
    }

    /**
     * 向房间服务器表明流已添加
     *
     * @param roomId       房间号
     * @param userId       用户Id
     * @param streamId     流
     * @param videoProfile 视频码率
     * @param audioProfile 音频码率
     * @param time         时间戳
     * @param callBack     回调
     * @return
     */
    EasyCall addStream(String roomId, String userId, String streamId, int videoProfile, int audioProfile, long time, EasyCallback callBack) {
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/added",
                buildOptions("api/atlas/stream/added", buildStreamParams(roomId, userId, streamId, videoProfile, audioProfile, time)));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 向房间服务器表明流已删除
     *
     * @param roomId       房间号
     * @param userId       用户Id
     * @param streamId     流
     * @param videoProfile 视频码率
     * @param audioProfile 音频码率
     * @param time         时间戳
     * @param callBack     回调
     * @return
     */
    EasyCall removeStream(String roomId, String userId, String streamId, int videoProfile, int audioProfile, long time, EasyCallback callBack) {
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/remove",
                buildOptions("api/atlas/stream/remove", buildStreamParams(roomId, userId, streamId, videoProfile, audioProfile, time)));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 向房间服务器表明流已删除，附带 source_type
     *
     * @param roomId       房间号
     * @param userId       用户Id
     * @param streamId     流
     * @param videoProfile 视频码率
     * @param audioProfile 音频码率
     * @param time         时间戳
     * @param callBack     回调
     * @return
     */
    EasyCall removeStreamWithSourceType(String roomId, String userId, String streamId, int videoProfile, int audioProfile,
                                        long time, EasyCallback callBack) {
        // Same six keys and the same "api/atlas/stream/remove" path as removeStream. The only
        // difference is the extra source_type 1.
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        param.put("streamid", streamId);
        param.put("VideoBitrade", videoProfile);
        param.put("AudioBitrade", audioProfile);
        param.put("time", time);
        param.put("source_type", 1);
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/remove",
                buildOptions("api/atlas/stream/remove", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }


    /**
     * 向房间服务器表订阅流
     *
     * @param roomId       房间号
     * @param userId       用户Id
     * @param streamId     流
     * @param videoProfile 视频码率
     * @param audioProfile 音频码率
     * @param time         时间戳
     * @param callBack     回调
     * @return
     */
    EasyCall subscribeStream(String roomId, String userId, String streamId, int videoProfile, int audioProfile, long time, EasyCallback callBack) {
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/subscribe",
                buildOptions("api/atlas/stream/subscribe", buildStreamParams(roomId, userId, streamId, videoProfile, audioProfile, time)));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 取消订阅流
     *
     * @param roomId       房间号
     * @param userId       用户Id
     * @param streamId     流
     * @param videoProfile 视频码率
     * @param audioProfile 音频码率
     * @param time         时间戳
     * @param callBack     回调
     * @return
     */
    EasyCall unsubscribeStream(String roomId, String userId, String streamId, int videoProfile, int audioProfile, long time, EasyCallback callBack) {
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/unsubscribe",
                buildOptions("api/atlas/stream/unsubscribe", buildStreamParams(roomId, userId, streamId, videoProfile, audioProfile, time)));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取直播状态
     *
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall getLiveStat(String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        EasyCall easyCall = httpClient.createCall("api/live/stat",
                buildOptions("api/live/stat", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 开始直播
     *
     * @param roomId   房间号
     * @param userId   用户id
     * @param isRecord 是否录制
     * @param callBack 回调
     * @return
     */
    EasyCall startLive(String roomId, String userId, int isRecord, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        // isRecord is passed through as an int, and nothing here limits its range.
        param.put("isrecord", isRecord);
        EasyCall easyCall = httpClient.createCall("api/live/start",
                buildOptions("api/live/start", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 停止直播
     *
     * @param roomId   房间号
     * @param userId   用户id
     * @param callBack 回调
     * @return
     */
    EasyCall stopLive(String roomId, String userId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        EasyCall easyCall = httpClient.createCall("api/live/stop",
                buildOptions("api/live/stop", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 登陆房间
     *
     * @param userId           用户id
     * @param isp              地区
     * @param token            token
     * @param clientId         clientId
     * @param callBack         回调
     * @return
     */
    EasyCall loginRoom(String userId, String isp, String token, String clientId, EasyCallback callBack) {
        // For login, token and clientId travel as request headers, not as params.
        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        header.put("clientId", clientId);

        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        // loginRoomAsViewer posts to the same path with the same headers. It adds isview 1 and
        // takes its arguments in a different order (token and clientId before isp).
        param.put("isp", isp);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/room/login",
                buildOptionsWithHeader("api/v1/serve/room/login", param, header));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取rtmp直播地址
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall playRtmp(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/rtmp/play",
                buildOptions("api/v1/serve/rtmp/play", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 普通观看者登陆房间
     *
     * @param userId           用户id
     * @param token            token
     * @param clientId         clientId
     * @param isp              地区
     * @param callBack         回调
     * @return
     */
    EasyCall loginRoomAsViewer(String userId, String token, String clientId, String isp, EasyCallback callBack) {
        Map<String, String> header = new HashMap<>();
        header.put("token", token);
        header.put("clientId", clientId);

        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("isp", isp);
        // isview 1 is the only param that tells this request apart from loginRoom.
        param.put("isview", 1);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/room/login",
                buildOptionsWithHeader("api/v1/serve/room/login", param, header));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取配置信息
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param liveId   直播id
     * @param callBack 回调
     * @return
     */
    EasyCall getCallbackInfo(String userId, String roomId, String liveId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        param.put("liveid", liveId);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/callback/info",
                buildOptions("api/v1/serve/callback/info", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取移动端回放地址
     *
     * @param userId   用户id
     * @param recordId 回放id
     * @param rnd      随机数
     * @param callBack 回调
     * @return
     */
    EasyCall getMobilePlayback(String userId, String recordId, int rnd, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("recordid", recordId);
        param.put("rnd", rnd);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/callback/play/mobilesdk",
                buildOptions("api/v1/serve/callback/play/mobilesdk", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 查询直播相关信息
     *
     * @param userId   用户id
     * @param recordId 回放id
     * @param callBack 回调
     * @return
     */
    EasyCall searchRecord(String userId, String recordId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("recordid", recordId);
        EasyCall easyCall = httpClient.createCall("api/record/search",
                buildOptions("api/record/search", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 下麦
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall downPresenter(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        // time is sent as a float of the current milliseconds, the same in preSpeak and
        // downAssist. reportAssistResult sends time as a decimal string instead.
        param.put("time", (float) System.currentTimeMillis());
        EasyCall easyCall = httpClient.createCall("api/user/presenter/down",
                buildOptions("api/user/presenter/down", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 申请上麦
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall preSpeak(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        param.put("time", (float) System.currentTimeMillis());
        EasyCall easyCall = httpClient.createCall("api/user/speak/prespeak",
                buildOptions("api/user/speak/prespeak", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 下麦
     *
     * @param userId   用户id
     * @param roomId   房间号
     * @param callBack 回调
     * @return
     */
    EasyCall downAssist(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        param.put("time", (float) System.currentTimeMillis());
        EasyCall easyCall = httpClient.createCall("api/user/assist/down",
                buildOptions("api/user/assist/down", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 上传下麦错误信息，或者下麦信息
     *
     * @param userId        用户id
     * @param roomId        房间号
     * @param publishResult 发布结果
     * @param streamId      流id
     * @param callBack      回调
     * @return
     */
    EasyCall reportAssistResult(String userId, String roomId, String publishResult, String streamId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("userid", userId);
        // A decimal string, for example "1700000000000", unlike the float sent by downPresenter.
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("published", publishResult);
        param.put("streamid", streamId);
        EasyCall easyCall = httpClient.createCall("api/user/assist/result",
                buildOptions("api/user/assist/result", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 登出
     *
     * @param sessionId sessionId
     * @param callBack  回调
     * @return
     */
    EasyCall logout(String sessionId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("sessionid", sessionId);
        EasyCall easyCall = httpClient.createCall("api/user/logout",
                buildOptions("api/user/logout", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 上传错误日志信息,获取token的接口
     *
     * @param userId
     * @param roomId
     * @param callBack
     * @return
     */
    EasyCall getOssToken(String userId, String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        param.put("roomid", roomId);
        // Type "clientlog" on "api/v1/serve/oss/token". getChatImgToken uses the different path
        // "api/oss/token" with type "chatimg".
        param.put("type", "clientlog");
        EasyCall easyCall = httpClient.createCall("api/v1/serve/oss/token",
                buildOptions("api/v1/serve/oss/token", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 调度获取服务器地址接口
     *
     * @param roomId
     * @param liveId
     * @param callBack
     * @return
     */
    EasyCall dispatchLive(String roomId, String liveId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("liveid", liveId);
        EasyCall easyCall = httpClient.createCall("api/dispatch",
                buildOptions("api/dispatch", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 添加文档数据
     *
     * @param userid
     * @param docName
     * @param docSize
     * @param roomid
     * @param callBack
     * @return
     */
    EasyCall addDocument(String userid, String docName, long docSize, String roomid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        // This request uses underscore keys (room_id, account_id), unlike the roomid and userid
        // used elsewhere. userid is sent as account_id.
        param.put("room_id", roomid);
        param.put("account_id", userid);
        param.put("doc_name", docName);
        // docSize is sent as a long, with no unit conversion here.
        param.put("doc_size", docSize);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/doc/add",
                buildOptions("api/v1/serve/doc/add", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取聊天图片token
     *
     * @param userid
     * @param roomid
     * @param callBack
     * @return
     */
    EasyCall getChatImgToken(String userid, String roomid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomid);
        param.put("userid", userid);
        param.put("type", "chatimg");
        EasyCall easyCall = httpClient.createCall("api/oss/token",
                buildOptions("api/oss/token", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 激活直播录像
     *
     * @param liveid
     * @param callBack
     * @return
     */
    EasyCall startRecord(String liveid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("liveid", liveid);
        EasyCall easyCall = httpClient.createCall("api/record/start",
                buildOptions("api/record/start", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 结束录制
     *
     * @param liveid
     * @param callBack
     * @return
     */
    EasyCall endRecord(String liveid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("liveid", liveid);
        EasyCall easyCall = httpClient.createCall("api/record/end",
                buildOptions("api/record/end", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 暂停录制
     *
     * @param liveid
     * @param callBack
     * @return
     */
    EasyCall pauseRecord(String liveid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("liveid", liveid);
        EasyCall easyCall = httpClient.createCall("api/record/pause",
                buildOptions("api/record/pause", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 恢复录制
     *
     * @param liveid
     * @param callBack
     * @return
     */
    EasyCall resumeRecord(String liveid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("liveid", liveid);
        EasyCall easyCall = httpClient.createCall("api/record/resume",
                buildOptions("api/record/resume", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取房间描述信息
     *
     * @param roomId   房间号
     * @param callBack
     * @return
     */
    EasyCall getRoomDesc(String roomId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        EasyCall easyCall = httpClient.createCall("api/room/room_desc",
                buildOptions("api/room/room_desc", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 直接获取播放url
     *
     * @param account_id
     * @param video_id
     * @param media_type
     * @param callBack
     * @return
     */
    EasyCall getVideoPlayUrl(String account_id, String video_id, String media_type, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("account_id", account_id);
        param.put("video_id", video_id);
        param.put("media_type", media_type);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/video/playurl",
                buildOptions("api/v1/serve/video/playurl", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 流混流接口
     */
    EasyCall mixStream(String account_id, String roomid, String streamId, int role, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", account_id);
        param.put("roomid", roomid);
        param.put("streamid", streamId);
        // account_id is sent under the key userid.
        param.put("role", role);
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/mix",
                buildOptions("api/atlas/stream/mix", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 根据类型 查询视频播放地址
     */
    EasyCall getVideoPlayUrlByMedia(String account_id, String video_id, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("account_id", account_id);
        // Same path as getVideoPlayUrl, but media_type is fixed to the string "1" instead of being
        // supplied by the caller.
        param.put("media_type", "1");
        param.put("video_id", video_id);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/video/playurl",
                buildOptions("api/v1/serve/video/playurl", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }


    /**
     * 通过业务方流替换Atlas端流
     */
    EasyCall replaceStream(String room, String user, String streamid, int role, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", room);
        param.put("userid", user);
        param.put("streamid", streamid);
        param.put("role", role);
        EasyCall easyCall = httpClient.createCall("api/atlas/stream/replace",
                buildOptions("api/atlas/stream/replace", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 举手
     *
     * @param room     房间号
     * @param user     用户id
     * @param status   用户状态
     * @param streamid 流id
     * @param callBack
     * @return
     */
    EasyCall patchSpeak(String room, String user, int status, String streamid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", room);
        param.put("userid", user);
        param.put("status", status);
        // A null streamid leaves the key out entirely rather than sending a null value.
        if (streamid != null) {
            param.put("streamid", streamid);
        }
        EasyCall easyCall = httpClient.createCall("api/user/speak/patch",
                buildOptions("api/user/speak/patch", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 设置设备
     *
     * @param room     房间号
     * @param user     用户id
     * @param status   设备状态
     * @param callBack
     * @return
     */
    EasyCall setSpeakDevice(String room, String user, int status, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", room);
        param.put("userid", user);
        param.put("status", status);
        EasyCall easyCall = httpClient.createCall("api/user/speak/device",
                buildOptions("api/user/speak/device", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 房间音频控制
     *
     * @param userId
     * @param roomId
     * @param value
     * @param callBack
     * @return
     */
    EasyCall updateRoom(String userId, String roomId, int value, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("userid", userId);
        // roomId goes under live_roomid, and the path starts with "own/" rather than "api/",
        // relative to the same base address.
        param.put("live_roomid", roomId);
        param.put("talker_audio", value);
        EasyCall easyCall = httpClient.createCall("own/api/room/update",
                buildOptions("own/api/room/update", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    EasyCall getAgoToken(String roomid, String userid, String uid, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomid);
        param.put("userid", userid);
        param.put("uid", uid);
        EasyCall easyCall = httpClient.createCall("api/v1/serve/room/ago/token",
                buildOptions("api/v1/serve/room/ago/token", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }

    /**
     * 获取奖励历史（奖杯、鲜花数）
     */
    EasyCall requestRewardHistory(String roomId, String liveId, EasyCallback callBack) {
        Map<String, Object> param = new HashMap<>();
        param.put("roomid", roomId);
        param.put("liveid", liveId);
        EasyCall easyCall = httpClient.createCall("backend/live/reward/",
                buildOptions("backend/live/reward/", param));
        easyCall.enqueue(callBack);
        return easyCall;
    }
}
