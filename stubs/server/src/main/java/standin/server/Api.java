package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.server.StandInServer.Live;
import standin.server.StandInServer.Room;
import standin.server.StandInServer.Session;

import static standin.server.StandInServer.json;
import static standin.server.StandInServer.list;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.parse;

/**
 * The HTTP API of the stand-in class backend. Any method; parameters from the query, a form or a JSON
 * body. Answers carry "result":"OK"; a refused request answers "FAIL" with errorMsg, except a login
 * with an unknown or kicked session, which answers 401. The same API is served over TLS
 * on 127.0.0.1:443, where the tests' hosts file sends the SDK's fixed hosts (domain detection, areas).
 */
final class Api implements HttpHandler {
    static final int TLS_PORT = 443;
    private final StandInServer state;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** A refused request: status 200 answers FAIL with the message, any other status is sent as it is. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    Api(StandInServer state, int port) throws Exception {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TLS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Broker.sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this);
            server.setExecutor(pool);
            server.start();
        }
    }

    int port() {
        return http.getAddress().getPort();
    }

    String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = params(ex, body);
            Object answer;
            synchronized (state) {
                answer = answer(ex.getRequestURI().getPath().substring(1), p, ex, body);
            }
            out = answer instanceof byte[] ? (byte[]) answer : json(answer).getBytes(StandardCharsets.UTF_8);
        } catch (Failure f) {
            status = f.status;
            out = (status == 200 ? json(obj("result", "FAIL", "errorMsg", f.getMessage())) : f.getMessage())
                    .getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Failure fail(String message) {
        return new Failure(200, message);
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> answer = obj("result", "OK");
        answer.putAll(obj(kv));
        return answer;
    }

    private Room room(String id) {
        Room room = state.rooms.get(id);
        if (room == null) {
            throw fail("room not found: " + id);
        }
        return room;
    }

    private Session user(Room room, String userId) {
        Session s = state.user(room.id, userId);
        if (s == null) {
            throw fail("user not found: " + userId);
        }
        return s;
    }

    private Live live(String id) {
        Live live = state.lives.get(id);
        if (live == null) {
            throw fail("live not found: " + id);
        }
        return live;
    }

    private Object answer(String path, Map<String, String> p, HttpExchange ex, byte[] body) {
        if (path.startsWith("admin/")) {
            return admin(path.substring(6), p, body);
        }
        if (path.startsWith("upload")) {  // uploads (documents, chat images, logs) and their download
            if (ex.getRequestMethod().equals("GET")) {
                byte[] file = state.uploads.get(path);
                if (file == null) {
                    throw new Failure(404, "no such file");
                }
                return file;
            }
            Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] key = form.get("key");  // a form upload keeps its file under the form's key, else under its path
            state.uploads.put(key == null ? path : "upload/" + new String(key, StandardCharsets.UTF_8),
                    form.isEmpty() ? body : form.get("file"));
            return ok();
        }
        String media = "rtmp://127.0.0.1/origin/";
        switch (path) {
            case "api/room/auth": {
                Room room = room(p.get("roomid"));
                int role = Integer.parseInt(p.get("role"));
                String password = room.passwords.get(String.valueOf(role));
                if (!room.account.equals(p.get("userid"))) {
                    throw fail("room not found: " + room.id);
                } else if (password != null && !password.equals(p.get("password"))) {
                    throw fail("wrong password");
                }
                String name = p.get("name");
                Session s = state.newSession(room, name == null || name.isEmpty() ? StandInServer.ROLES[role] : name,
                        StandInServer.ROLES[role]);
                return ok("data", obj("sessionid", s.id));
            }
            case "api/room/join":
            case "api/v1/serve/room/login": {
                Session s = state.sessions.get(path.equals("api/room/join") ? p.get("sessionid")
                        : ex.getRequestHeaders().getFirst("token"));
                if (s == null || s.kicked) {
                    throw new Failure(401, "invalid session");
                }
                return ok("data", state.loginData(s));
            }
            case "api/user/logout": {
                Session s = state.sessions.get(p.get("sessionid"));
                if (s == null) {
                    throw fail("not logged in");
                }
                state.logout(s);
                return ok();
            }
            case "api/room/room_desc": {
                Room room = room(p.get("roomid"));
                Map<String, Object> data = obj("roomid", room.id, "name", room.name, "desc", room.desc);
                data.putAll(room.settings);
                return ok("data", data);
            }
            case "own/api/room/update": {
                Room room = room(p.get("live_roomid"));
                if (!user(room, p.get("userid")).isTeacher()) {
                    throw fail("only a teacher changes room settings");
                }
                List<String> changed = new ArrayList<>();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    Object old = room.settings.get(e.getKey());
                    if (old != null) {
                        room.settings.put(e.getKey(), old instanceof Boolean ? (Object) Boolean.parseBoolean(e.getValue())
                                : old instanceof Integer ? (Object) Integer.parseInt(e.getValue()) : e.getValue());
                        changed.add(e.getKey());
                    }
                }
                state.changeSettings(room, changed);
                return ok();
            }
            case "api/detect":  // the areas, and whether the asker is held abroad and the area it falls in
            case "api/dispatch": {
                int abroad = state.abroad.contains(p.get("userid")) ? 1 : 0;
                Map<String, Object> area = state.areas.stream().filter(a -> a.get("is_abroad").equals(abroad))
                        .findFirst().get();
                return ok("abroad", abroad, "area_code", area.get("area_code"), "loc", area.get("loc"),
                        "data", state.areas);
            }
            case "api/atlas/token/create":
            case "api/atlas/token/get": {  // names the session's user when the session token came along
                Session s = state.sessions.get(ex.getRequestHeaders().getFirst("token"));
                return ok("token", StandInServer.conferenceToken(room(p.get("roomid")).id, s != null ? s.userId : p.get("userid")));
            }
            case "api/v1/serve/room/ago/token":
                return ok("token", StandInServer.agoToken(room(p.get("roomid")).id, Integer.parseInt(p.get("uid"))));
            case "api/atlas/stream/added": {
                Room room = room(p.get("roomid"));
                Session s = user(room, p.get("userid"));
                room.streams.put(p.get("streamid"), s.userId);
                state.speak(s, 3, p.get("streamid"));
                return ok();
            }
            case "api/atlas/stream/remove": {
                Room room = room(p.get("roomid"));
                Session s = user(room, p.get("userid"));
                room.streams.remove(p.get("streamid"));
                if (s.streamId == null || s.streamId.equals(p.get("streamid"))) {
                    state.speak(s, 0, "");
                }
                return ok();
            }
            case "api/atlas/stream/subscribe":
                if (!room(p.get("roomid")).streams.containsKey(p.get("streamid"))) {
                    throw fail("stream not found: " + p.get("streamid"));
                }
                return ok();
            case "api/atlas/stream/break":  // the user left a started class: its streams are gone
                room(p.get("roomid")).streams.values().removeIf(p.get("userid")::equals);
                return ok();
            case "api/atlas/stream/unsubscribe":
            case "api/atlas/stream/mix":
            case "api/atlas/stream/replace":
                room(p.get("roomid"));
                return ok();
            case "api/live/stat": {
                Live live = room(p.get("roomid")).live;
                return ok("started", live != null, "liveid", live == null ? null : live.id);
            }
            case "api/live/start": {
                Room room = room(p.get("roomid"));
                if (room.live != null) {
                    throw fail("the class has already started");
                }
                state.startLive(room, "1".equals(p.get("isrecord")));
                return ok("liveId", room.live.id);
            }
            case "api/live/stop": {
                Room room = room(p.get("roomid"));
                if (room.live == null) {
                    throw fail("the class has not started");
                }
                state.stopLive(room);
                return ok();
            }
            case "api/user/presenter/down":
            case "api/user/assist/down":
            case "api/user/speak/prespeak":
            case "api/user/assist/result":
            case "api/user/speak/patch": {
                Room room = room(p.get("roomid"));
                Session s = user(room, p.get("userid"));
                if (path.endsWith("patch")) {
                    state.speak(s, Integer.parseInt(p.get("status")), p.get("streamid"));
                } else if (path.endsWith("result") && ("1".equals(p.get("published")) || "true".equals(p.get("published")))) {
                    state.speak(s, 3, p.get("streamid"));
                } else {
                    state.speak(s, path.endsWith("prespeak") ? 5 : 0, null);
                }
                return ok();
            }
            case "api/user/speak/device": {
                Room room = room(p.get("roomid"));
                Session s = user(room, p.get("userid"));
                s.custom = Integer.parseInt(p.get("status"));
                state.emit(room.id, "router", obj("action", "information", "data", obj("userid", s.userId, "custom", s.custom)));
                return ok();
            }
            case "api/record/start":
            case "api/record/pause":
            case "api/record/resume":
            case "api/record/end": {
                Live live = live(p.get("liveid"));
                String action = path.substring(11);
                String from = action.equals("start") ? "ready" : action.equals("resume") ? "paused" : "recording";
                if (live.end != 0 || !(live.record.equals(from) || action.equals("end") && live.record.equals("paused"))) {
                    throw fail("cannot " + action + " a record that is " + (live.end != 0 ? "over" : live.record));
                }
                live.record = action.equals("pause") ? "paused" : action.equals("end") ? "ended" : "recording";
                return ok();
            }
            case "api/v1/serve/video/playurl": {
                String video = p.get("video_id");
                return ok("data", video == null || video.isEmpty() ? obj()
                        : obj("app_playurl", base() + "upload/video/" + video));
            }
            case "api/v1/serve/callback/info":
            case "api/record/search":
            case "api/v1/serve/callback/play/mobilesdk": {
                Live live = live(path.endsWith("info") ? p.get("liveid") : p.get("recordid"));
                Room room = room(live.roomId);
                if (path.endsWith("mobilesdk") && live.record.equals("none")) {
                    throw fail("this class was not recorded");
                }
                return ok("data", obj("roomid", room.id, "name", room.name, "desc", room.desc, "liveid", live.id,
                        "recordid", live.id, "start_time", live.start, "end_time", live.end, "record", live.record,
                        "playurl", base() + "upload/record/" + live.id));
            }
            case "api/v1/serve/rtmp/play": {
                Room room = room(p.get("roomid"));
                return ok("live", obj("status", room.live == null ? 0 : 1, "liveId", room.live == null ? null : room.live.id,
                        "stream", room.id, "host", list(media), "audioStream", list(room.id + "_audio")));
            }
            case "api/v1/serve/doc/add": {
                Room room = room(p.get("room_id"));
                String doc = state.nextId("D");
                return ok("data", obj("docid", doc, "upload_url", base() + "upload/doc/" + room.id + "/" + doc));
            }
            case "api/oss/token":
            case "api/v1/serve/oss/token":
                // the client-log upload goes to this same address, without fields, and reads the same fields back
                return ok("accessid", "standin", "callback", "", "dir", p.containsKey("type")
                                ? p.get("type") + "/" + p.get("roomid") : "clientlog",
                        "expire", String.valueOf(System.currentTimeMillis() / 1000 + 3600), "host", base() + "upload",
                        "policy", "standin", "signature", "standin");
            case "backend/live/reward/": {
                Live live = live(p.get("liveid"));
                Map<String, Object> totals = obj("total_cup", live.cups, "total_flower", live.flowers);
                Map<String, Object> answer = ok("data", totals);
                answer.putAll(totals);
                return answer;
            }
            default:
                throw new Failure(404, "no such path: " + path);
        }
    }

    /** admin/<name>: the admin hook over HTTP, for the main class. */
    private Object admin(String name, Map<String, String> p, byte[] body) {
        if (name.equals("abroad")) {  // an account, not a room: abroad=1 holds it abroad, 0 not
            state.setAbroad(p.get("userid"), "1".equals(p.get("abroad")));
            return ok();
        }
        String room = room(p.get("roomid")).id;
        Map<String, Object> data = parse(new String(body, StandardCharsets.UTF_8).trim().startsWith("{")
                ? new String(body, StandardCharsets.UTF_8) : p.get("data"));
        switch (name) {
            case "vote/start":
                return ok("id", state.startVote(room, p.get("publisherid"), Integer.parseInt(p.get("count")),
                        Integer.parseInt(p.get("type"))));
            case "vote/stop":
                state.stopVote(room);
                return ok();
            case "vote/result": {
                String c = p.get("correct");
                String[] parts = c == null || c.isEmpty() ? new String[0] : c.split(",");
                int[] correct = new int[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    correct[i] = Integer.parseInt(parts[i].trim());
                }
                state.voteResult(room, correct);
                return ok();
            }
            case "ballot/start":
                return ok("id", state.sendBallot(room, p.get("uid"), p.get("uname"), p.get("title"),
                        Integer.parseInt(p.get("type")), p.get("choices").split(",")));
            case "ballot/end":
                state.endBallot(room);
                return ok();
            case "brainstorm/start":
                return ok("id", state.sendBrainstorm(room, p.get("uid"), p.get("uname"), p.get("title"), p.get("content")));
            case "brainstorm/end":
                state.endBrainstorm(room);
                return ok();
            case "avmedia":
                state.avMedia(room, p.get("type"), p.get("handler"), data);
                return ok();
            case "router":
                state.router(room, p.get("action"), data);
                return ok();
            case "timer":
                state.roomTimer(room, Long.parseLong(p.get("start")), Long.parseLong(p.get("last")));
                return ok();
            case "devicefail":
                state.deviceFail(room, p.get("userid"));
                return ok();
            case "emit":
                state.emit(room, p.get("event"), data);
                return ok();
            default:
                throw new Failure(404, "no such admin call: " + name);
        }
    }

    private static Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> p = new HashMap<>();
        decode(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") || text.trim().startsWith("{")) {
            for (Map.Entry<String, Object> e : parse(text).entrySet()) {
                p.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } else if (type.contains("x-www-form-urlencoded")) {
            decode(text, p);
        }
        return p;
    }

    private static void decode(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The parts of a multipart form by field name; none for any other body. */
    private static Map<String, byte[]> multipart(String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type == null || !type.contains("multipart") ? -1 : type.indexOf("boundary=");
        String[] split = b < 0 ? new String[0] : new String(body, StandardCharsets.ISO_8859_1)
                .split(java.util.regex.Pattern.quote("--" + type.substring(b + 9)));
        for (String part : split) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
