/*
 * start() creates Signalling before the three default rooms, because addRoom registers a socket.io
 * namespace for each room. It then starts the MQTT broker, socket.io and the Api, and finally
 * points this JVM's trust store properties at the generated key store. The state lives in maps
 * guarded by synchronized on this instance: rooms, sessions keyed by a random hex id, lives,
 * uploads and areas. One counter feeds the user ids ("u" + n, with uid 1000000000 + n) and the ids
 * of lives, polls and avMedia messages, so all of these grow together. The public admin methods
 * change room state and broadcast through Signalling. obj() and list() build the payloads, and
 * json() and parse() convert them with Jackson; parse() gives an empty map for null, blank or
 * unreadable text.
 */
package standin.server;

import com.corundumstudio.socketio.SocketIOClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the class backend the SDK talks to (its HTTP API, its socket.io room signalling and
 * its MQTT broker), which cannot be had here. Everything listens on 127.0.0.1 only and keeps its
 * state in memory: rooms and their settings, sessions and users, live and record state, streams,
 * per-user settings, polls and rewards. Answers are built from that state. The admin methods send
 * what only the vendor's web console sends.
 * Run: main(httpPort, socketIoPort); MQTT is always on 127.0.0.1:8883 (the SDK fixes that port), and the API
 * is served over TLS on 127.0.0.1:443 too (for the SDK's fixed hosts).
 */
public final class StandInServer {
    /** The account that owns the default rooms (the userid of login/join). */
    public static final String ACCOUNT = "A1";
    /** Default rooms: a conference room, an RTC-engine room (service_platform 1), a double-teacher room under ROOM. */
    public static final String ROOM = "R1";
    public static final String RTC_ROOM = "R2";
    public static final String DOUBLE_TEACHER_ROOM = "R3";
    /** Default areas (api/detect, api/dispatch): one at the SDK's default API host, one abroad. */
    public static final String AREA = "HOME";
    public static final String ABROAD_AREA = "ASIA";
    /** Default passwords by role; talkers and auditors get in with any password. */
    public static final String PRESENTER_PASSWORD = "teacher";
    public static final String ASSISTANT_PASSWORD = "assistant";
    public static final String INSPECTOR_PASSWORD = "inspector";
    static final String[] ROLES = {"presenter", "talker", "auditor", "inspector", "assistant"};
    static final ObjectMapper JSON = new ObjectMapper();

    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Live> lives = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Areas as api/detect and api/dispatch list them; the accounts held abroad. */
    final List<Map<String, Object>> areas = new ArrayList<>();
    final Set<String> abroad = new HashSet<>();
    private int counter;
    private Api api;
    private Signalling signalling;
    private Broker broker;

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 3000);
        System.out.println("API base (setServiceDomain): " + server.apiBase());
        System.out.println("socket.io: http://127.0.0.1:" + server.socketPort());
        System.out.println("MQTT over TLS: ssl://127.0.0.1:" + Broker.TLS_PORT + ", trust store " + Broker.keyStore()
                + " (PKCS12, password " + Broker.PASSWORD + ")");
        System.out.println("admin: " + server.apiBase() + "admin/<name>?roomid=...; rooms " + server.rooms.keySet()
                + " of account " + ACCOUNT);
    }

    /** Starts the three parts; a port of 0 picks a free one. */
    public static StandInServer start(int httpPort, int socketPort) throws Exception {
        StandInServer s = new StandInServer();
        s.signalling = new Signalling(s, socketPort == 0 ? freePort() : socketPort);
        s.addRoom(ROOM, "Room 1");
        s.addRoom(RTC_ROOM, "RTC room").settings.put("service_platform", 1);
        Room dt = s.addRoom(DOUBLE_TEACHER_ROOM, "Double teacher room");
        dt.settings.put("double_tech_switch", 1);
        dt.settings.put("tech_roomid", ROOM);
        dt.settings.put("templatetype", 16);
        s.areas.add(obj("domain", "api.cloud.example", "area_code", AREA, "loc", "home", "is_abroad", 0));
        s.areas.add(obj("domain", "api.asia-cloud.example", "area_code", ABROAD_AREA, "loc", "asia", "is_abroad", 1));
        s.broker = new Broker();
        s.broker.start();
        try {
            s.signalling.start();
            s.api = new Api(s, httpPort);
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        trustStandInCertificate();
        return s;
    }

    /** Frees the HTTP port and 8883 at once; the socket.io and broker threads wind down in the background. */
    public void stop() {
        if (api != null) {
            api.stop();
        }
        broker.closeFront();
        Thread t = new Thread(() -> {
            signalling.stop();
            broker.stop();
        }, "standin-stop");
        t.setDaemon(true);
        t.start();
    }

    /** Makes this JVM trust the broker's certificate (javax.net.ssl.trustStore); start() calls it too. */
    public static void trustStandInCertificate() throws IOException {
        File store = Broker.keyStore();
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", Broker.PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public String apiBase() {
        return "http://127.0.0.1:" + api.port() + "/";
    }

    public int socketPort() {
        return signalling.port;
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    // ------------------------------------------------------------------ state

    public static final class Room {
        public final String id;
        public final String account;
        public String name;
        public String desc = "";
        /** Password by role number ("0" presenter ... "4" assistant); a role without one takes any password. */
        public final Map<String, String> passwords = new HashMap<>();
        /** Room settings under the names switch_settings uses (join answers rename classtype and templatetype). */
        public final Map<String, Object> settings = new LinkedHashMap<>();
        /** Interlude media shown on join: "audio"/"video" to {src, status, current_time, mediaid}. */
        public final Map<String, Map<String, Object>> media = new LinkedHashMap<>();
        public String warmVideoId = "";
        Live live;
        long[] timer;
        Poll vote, ballot, brainstorm;
        String rollcallId, rollcallPublisher;
        long rollcallEnd;
        final Map<String, String> streams = new LinkedHashMap<>();

        Room(String id, String account, String name) {
            this.id = id;
            this.account = account;
            this.name = name;
            passwords.put("0", PRESENTER_PASSWORD);
            passwords.put("4", ASSISTANT_PASSWORD);
            passwords.put("3", INSPECTOR_PASSWORD);
            Object[] defaults = {"templatetype", 1, "allow_chat", true, "is_follow", "", "publisher_bitrate", 500,
                    "video_mode", 1, "classtype", 1, "talker_bitrate", 300, "max_streams", 6, "allow_audio", true,
                    "talker_audio", 1, "allow_speak", true, "max_users", 50, "bitrate_limit", 0, "assist_switch", 1,
                    "manual_record", 1, "double_tech_switch", 0, "show_exit", 0, "video_zoom", "", "service_platform", 2,
                    "tech_roomid", ""};
            for (int i = 0; i < defaults.length; i += 2) {
                settings.put((String) defaults[i], defaults[i + 1]);
            }
        }
    }

    static final class Session {
        final String id, roomId, name, role, userId;
        final int uid;
        final Map<String, Object> settings = new LinkedHashMap<>();
        final List<SocketIOClient> sockets = new ArrayList<>();
        int status, custom;
        String streamId, requestTime = "", publishTime = "", ip = "", platform = "2";
        boolean kicked;

        Session(String id, String roomId, String name, String role, String userId, int uid) {
            this.id = id;
            this.roomId = roomId;
            this.name = name;
            this.role = role;
            this.userId = userId;
            this.uid = uid;
            boolean teacher = isTeacher();
            Object[] defaults = {"allow_chat", true, "allow_video", true, "allow_audio", true, "allow_draw", teacher,
                    "hand_up", false, "allow_assistant", false};
            for (int i = 0; i < defaults.length; i += 2) {
                settings.put((String) defaults[i], defaults[i + 1]);
            }
        }

        boolean isTeacher() {
            return role.equals("presenter") || role.equals("assistant");
        }
    }

    static final class Live {
        final String id, roomId;
        final long start;
        long end;
        String record;
        final Map<String, Integer> cups = new LinkedHashMap<>(), flowers = new LinkedHashMap<>();

        /** record: none (not recorded), ready (manual_record: waits for record/start), recording, paused, ended. */
        Live(String id, String roomId, String record) {
            this.id = id;
            this.roomId = roomId;
            this.start = System.currentTimeMillis();
            this.record = record;
        }
    }

    static final class Poll {
        final String id;
        final int count, type;
        final List<Object> choices;
        final Map<String, Object> replies = new LinkedHashMap<>();

        Poll(String id, int count, int type, List<Object> choices) {
            this.id = id;
            this.count = count;
            this.type = type;
            this.choices = choices;
        }

        /** How many replies chose each option; a reply is one option or a list of them. */
        int[] counts() {
            int[] counts = new int[count];
            for (Object reply : replies.values()) {
                for (Object option : reply instanceof List ? (List<?>) reply : list(reply)) {
                    int o = ((Number) option).intValue();
                    if (o >= 0 && o < count) {
                        counts[o]++;
                    }
                }
            }
            return counts;
        }
    }

    public synchronized Room addRoom(String id, String name) {
        Room room = new Room(id, ACCOUNT, name);
        rooms.put(id, room);
        signalling.addRoom(id);
        return room;
    }

    public synchronized Room room(String id) {
        return rooms.get(id);
    }

    synchronized String nextId(String prefix) {
        return prefix + (++counter);
    }

    synchronized Session newSession(Room room, String name, String role) {
        int n = ++counter;
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""), room.id, name, role, "u" + n, 1000000000 + n);
        sessions.put(s.id, s);
        return s;
    }

    synchronized List<Session> online(String roomId) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.roomId.equals(roomId) && !s.sockets.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    synchronized Session user(String roomId, String userId) {
        for (Session s : sessions.values()) {
            if (s.roomId.equals(roomId) && s.userId.equals(userId)) {
                return s;
            }
        }
        return null;
    }

    /** The conference token, Base64 of {"room","user"}: the conference stand-in joins the room it names. */
    static String conferenceToken(String roomId, String userId) {
        String json = "{\"room\":\"" + roomId + "\",\"user\":\"" + userId + "\"}";
        return java.util.Base64.getEncoder().encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The data of the join and audit-login answers, for both SDK parsers and the legacy client's stricter one. */
    synchronized Map<String, Object> loginData(Session s) {
        Room room = rooms.get(s.roomId);
        Map<String, Object> data = new LinkedHashMap<>(room.settings);
        data.put("class_type", data.remove("classtype"));
        data.put("template", data.remove("templatetype"));
        boolean rtc = Integer.valueOf(1).equals(room.settings.get("service_platform"));
        String techRoom = (String) room.settings.get("tech_roomid");
        Live live = room.live;
        String start = String.valueOf(live != null ? live.start : System.currentTimeMillis());
        data.putAll(obj("chart_server", list("http://127.0.0.1:" + signalling.port),
                "doc_server", list(api.base() + "doc/"), "rtspurl", "rtmp://127.0.0.1/origin/",
                "rtmpurl", "rtmp://127.0.0.1/origin/" + room.id, "name", room.name, "desc", room.desc,
                "room", obj("name", room.name, "desc", room.desc),
                "live", obj("atlas_token", conferenceToken(room.id, s.userId),
                        "atlas_token_parent", techRoom.isEmpty() ? null : conferenceToken(techRoom, s.userId),
                        "ago_appid", rtc ? "standin-rtc" : null, "ago_token", rtc ? agoToken(room.id, s.uid) : null,
                        "status", live != null ? 1 : 0, "startTime", start, "area_code", "LOCAL", "isp", "LOCAL",
                        "id", live != null ? live.id : null,
                        "last", live != null ? (int) ((System.currentTimeMillis() - live.start) / 1000) : 0),
                "user", obj("name", s.name, "id", s.userId, "uid", String.valueOf(s.uid), "role", s.role,
                        "sessionid", s.id, "sid", s.id, "roomid", room.id),
                "warm_video", obj("video_id", room.warmVideoId, "media_type", 1),
                "speak_rotate", obj("amount", 0, "period", 0, "status", 0),
                "room_timer", room.timer == null ? null : obj("start_time", room.timer[0], "last", room.timer[1]),
                "ago_rtmp_cdn", rtc ? "rtmp://127.0.0.1/origin/" + room.id : null,
                "media", new LinkedHashMap<>(room.media),
                "mq_token", list("127.0.0.1", "mq-" + s.id)));
        return data;
    }

    static String agoToken(String roomId, int uid) {
        return "rtc:" + roomId + ":" + uid;
    }

    synchronized Map<String, Object> userJson(Session s) {
        return obj("id", s.userId, "name", s.name, "role", s.role, "ip", s.ip, "platform", s.platform,
                "status", s.status, "requestTime", s.requestTime, "publishTime", s.publishTime,
                "socketId", s.sockets.isEmpty() ? "" : s.sockets.get(0).getSessionId().toString(),
                "streamId", s.streamId, "custom", s.custom);
    }

    /** room_context: who is online and their settings. */
    synchronized Map<String, Object> roomContext(String roomId) {
        List<Object> users = new ArrayList<>();
        Map<String, Object> settings = new LinkedHashMap<>();
        for (Session s : online(roomId)) {
            users.add(userJson(s));
            settings.put(s.userId, s.settings);
        }
        return obj("time", System.currentTimeMillis(), "roomId", roomId, "userCount", users.size(),
                "onlineUsers", users, "userSettings", settings);
    }

    synchronized void logout(Session s) {
        sessions.remove(s.id);
        signalling.drop(s);
    }

    /** Sets a user's speaking status (0 idle, 1 queued, 3 speaking, 5 pre) and tells the room (speak_context). */
    synchronized void speak(Session s, int status, String streamId) {
        s.status = status;
        if (streamId != null) {
            s.streamId = streamId.isEmpty() ? null : streamId;
        }
        if (status == 1) {
            s.requestTime = String.valueOf(System.currentTimeMillis());
        } else if (status == 3) {
            s.publishTime = String.valueOf(System.currentTimeMillis());
        }
        List<Object> users = new ArrayList<>();
        for (Session o : online(s.roomId)) {
            users.add(userJson(o));
        }
        signalling.toRoom(s.roomId, "speak_context", obj("time", System.currentTimeMillis(), "onlineUsers", users));
    }

    synchronized void startLive(Room room, boolean record) {
        room.live = new Live(nextId("L"), room.id, !record ? "none"
                : Integer.valueOf(1).equals(room.settings.get("manual_record")) ? "ready" : "recording");
        lives.put(room.live.id, room.live);
        signalling.toRoom(room.id, "publish_stream", obj("liveId", room.live.id, "time", room.live.start));
    }

    synchronized void stopLive(Room room) {
        room.live.end = System.currentTimeMillis();
        room.live.record = room.live.record.equals("ready") || room.live.record.equals("none") ? "none" : "ended";
        signalling.toRoom(room.id, "end_stream", obj("liveId", room.live.id, "time", room.live.end));
        room.live = null;
    }

    /** Room settings changed (own/api/room/update): switch_settings, then room_context. */
    synchronized void changeSettings(Room room, List<String> changed) {
        signalling.toRoom(room.id, "switch_settings", obj("changed", changed, "settings", room.settings));
        signalling.toRoom(room.id, "room_context", roomContext(room.id));
    }

    // ------------------------------------------------------------------ admin hook (console-only events)

    /** Quiz: start_vote; replies (reply_vote) are collected for voteResult. */
    public synchronized String startVote(String roomId, String publisherId, int voteCount, int voteType) {
        Room room = rooms.get(roomId);
        room.vote = new Poll(nextId("V"), voteCount, voteType, null);
        signalling.toRoom(roomId, "start_vote", obj("publisherId", publisherId, "voteCount", voteCount,
                "voteId", room.vote.id, "voteType", voteType));
        return room.vote.id;
    }

    public synchronized void stopVote(String roomId) {
        signalling.toRoom(roomId, "stop_vote", obj("voteId", rooms.get(roomId).vote.id));
    }

    /** vote_result counted from the replies; correct options none (-1), one, or several. */
    public synchronized void voteResult(String roomId, int... correct) {
        Poll vote = rooms.get(roomId).vote;
        int[] counts = vote.counts();
        List<Object> stats = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            int percent = vote.replies.isEmpty() ? 0 : counts[i] * 100 / vote.replies.size();
            stats.add(obj("count", counts[i], "option", i, "percent", percent + "%"));
        }
        Object correctOption = correct.length == 0 ? -1 : correct.length == 1 ? (Object) correct[0] : correct;
        signalling.toRoom(roomId, "vote_result", obj("answerCount", vote.replies.size(), "correctOption", correctOption,
                "voteCount", vote.count, "voteId", vote.id, "voteType", vote.type, "statisics", stats));
    }

    /** Ballot: router send_vote; replies (router reply_vote) are counted by endBallot. */
    public synchronized String sendBallot(String roomId, String uid, String uname, String title, int type, String... choices) {
        Room room = rooms.get(roomId);
        room.ballot = new Poll(nextId("B"), choices.length, type, list((Object[]) choices));
        signalling.toRoom(roomId, "router", obj("action", "send_vote", "data", obj("id", room.ballot.id, "uid", uid,
                "uname", uname, "title", title, "type", type, "choices", room.ballot.choices)));
        return room.ballot.id;
    }

    public synchronized void endBallot(String roomId) {
        Poll ballot = rooms.get(roomId).ballot;
        List<Object> result = new ArrayList<>();
        for (int c : ballot.counts()) {
            result.add(String.valueOf(c));
        }
        signalling.toRoom(roomId, "router", obj("action", "end_vote", "data", obj("id", ballot.id,
                "votoListLen", ballot.replies.size(), "choices", result)));
    }

    /** Brainstorm: router send_brainstom; replies (router reply_brainstom) go to the teachers. */
    public synchronized String sendBrainstorm(String roomId, String uid, String uname, String title, String content) {
        Room room = rooms.get(roomId);
        room.brainstorm = new Poll(nextId("BS"), 0, 0, null);
        signalling.toRoom(roomId, "router", obj("action", "send_brainstom", "data", obj("id", room.brainstorm.id,
                "uid", uid, "uname", uname, "title", title, "content", content)));
        return room.brainstorm.id;
    }

    public synchronized void endBrainstorm(String roomId) {
        signalling.toRoom(roomId, "router", obj("action", "end_brainstom", "data", obj("id", rooms.get(roomId).brainstorm.id)));
    }

    /** Interlude media (router avMedia); init/play/pause/close also set what a later join sees in media. */
    public synchronized void avMedia(String roomId, String type, String handler, Map<String, Object> msg) {
        Room room = rooms.get(roomId);
        String key = type.startsWith("audio") ? "audio" : "video";
        if (handler.equals("init")) {
            room.media.put(key, obj("src", msg.get("src"), "status", "0", "current_time", 0, "mediaid", msg.get("id")));
        } else if (handler.equals("close")) {
            room.media.remove(key);
        } else if (room.media.containsKey(key) && (handler.equals("play") || handler.equals("pause"))) {
            room.media.get(key).put("status", handler.equals("play") ? "1" : "0");
        }
        // the id is a number that grows: players drop a message whose id is not above the last one's
        signalling.toRoom(roomId, "router", obj("action", "avMedia", "id", nextId(""), "type", type, "handler", handler,
                "msg", msg));
    }

    /**
     * Any other router action: warm_open, warm_close, media_sync, audio_sync, rtmp_sync, video_scale
     * (fields type, streamid), information, switch_on / switch_off (double teacher, also kept in the settings).
     */
    public synchronized void router(String roomId, String action, Map<String, Object> fields) {
        if (action.equals("switch_on") || action.equals("switch_off")) {
            rooms.get(roomId).settings.put("double_tech_switch", action.equals("switch_on") ? 1 : 0);
        }
        Map<String, Object> message = obj("action", action);
        message.putAll(fields);
        signalling.toRoom(roomId, "router", message);
    }

    /** Class timer (room_timer); last < 0 stops it. */
    public synchronized void roomTimer(String roomId, long startTime, long last) {
        rooms.get(roomId).timer = last < 0 ? null : new long[]{startTime, last};
        signalling.toRoom(roomId, "room_timer", obj("start_time", startTime, "last", last));
    }

    /** A user's device failed (device_fail). */
    public synchronized void deviceFail(String roomId, String userId) {
        Session s = user(roomId, userId);
        signalling.toRoom(roomId, "device_fail", obj("userid", userId, "name", s == null ? "" : s.name));
    }

    /** Holds an account abroad or not (api/detect's abroad: its login goes to the abroad area). */
    public synchronized void setAbroad(String account, boolean abroad) {
        if (abroad) {
            this.abroad.add(account);
        } else {
            this.abroad.remove(account);
        }
    }

    /** Sends any event to a room, as JSON text. */
    public void emit(String roomId, String event, Map<String, Object> payload) {
        signalling.toRoom(roomId, event, payload);
    }

    // ------------------------------------------------------------------ JSON

    /** An object from key/value pairs; null values are left out (the SDK's isNull treats them as absent anyway). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }

    static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(Object text) {
        try {
            return text instanceof Map ? (Map<String, Object>) text
                    : text == null || text.toString().trim().isEmpty() ? new LinkedHashMap<>()
                    : JSON.readValue(text.toString(), Map.class);
        } catch (IOException e) {
            return new LinkedHashMap<>();
        }
    }
}
