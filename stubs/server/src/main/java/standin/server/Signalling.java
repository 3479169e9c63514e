package standin.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer.Poll;
import standin.server.StandInServer.Room;
import standin.server.StandInServer.Session;

import static standin.server.StandInServer.json;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.parse;

/**
 * The socket.io part of the stand-in class backend: one namespace per room ("/" + roomId). A socket is
 * identified by the sessionid of its handshake; every payload sent is JSON text.
 */
final class Signalling {
    private static final String[] EVENTS = {"chat_message", "media_chat", "switch_user_settings", "kick_out",
            "warn_teacher_selfdown", "draw", "page_change", "animation_change", "room_user_count", "start_rollcall",
            "answer_rollcall", "reply_vote", "router"};

    final int port;
    private final StandInServer state;
    private final SocketIOServer io;
    private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();

    Signalling(StandInServer state, int port) {
        this.state = state;
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
    }

    void start() {
        io.start();
    }

    void stop() {
        io.stop();
        later.shutdownNow();
    }

    void addRoom(final String roomId) {
        SocketIONamespace ns = io.addNamespace("/" + roomId);
        ns.addConnectListener(client -> connect(roomId, client));
        ns.addDisconnectListener(client -> {
            synchronized (state) {
                Session s = session(client);
                if (s != null && s.sockets.remove(client) && s.sockets.isEmpty()) {
                    s.status = 0;
                    s.streamId = null;
                }
                toRoom(roomId, "room_context", state.roomContext(roomId));
            }
        });
        for (final String event : EVENTS) {
            ns.addEventListener(event, Object.class, (client, data, ack) -> {
                synchronized (state) {
                    Session s = session(client);
                    if (s != null && s.sockets.contains(client)) {
                        on(state.rooms.get(roomId), s, client, event, data);
                    }
                }
            });
        }
    }

    private Session session(SocketIOClient client) {
        return state.sessions.get(client.getHandshakeData().getSingleUrlParam("sessionid"));
    }

    private void connect(final String roomId, final SocketIOClient client) {
        synchronized (state) {
            Session s = session(client);
            if (s == null || !s.roomId.equals(roomId) || s.kicked) {
                later.schedule(client::disconnect, 100, TimeUnit.MILLISECONDS);
                return;
            }
            s.sockets.add(client);
            s.ip = client.getHandshakeData().getAddress().getAddress().getHostAddress();
            String platform = client.getHandshakeData().getSingleUrlParam("platform");
            s.platform = platform == null ? "2" : platform;
        }
        // after the namespace connect packet has gone out (netty-socketio sends it after the listeners)
        later.schedule(() -> {
            synchronized (state) {
                toRoom(roomId, "room_context", state.roomContext(roomId));
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** Closes a user's sockets a moment later, so what was just sent to them still arrives. */
    void drop(Session s) {
        for (SocketIOClient c : new ArrayList<>(s.sockets)) {
            later.schedule(c::disconnect, 200, TimeUnit.MILLISECONDS);
        }
    }

    void toRoom(String roomId, String event, Map<String, Object> payload) {
        io.getNamespace("/" + roomId).getBroadcastOperations().sendEvent(event, json(payload));
    }

    private void toOthers(String roomId, SocketIOClient sender, String event, Object payload) {
        io.getNamespace("/" + roomId).getBroadcastOperations().sendEvent(event, sender,
                payload instanceof String ? payload : json(payload));
    }

    private void toUser(Session target, String event, Object payload) {
        if (target != null) {
            for (SocketIOClient c : target.sockets) {
                c.sendEvent(event, payload instanceof String ? payload : json(payload));
            }
        }
    }

    private void toTeachers(Room room, String event, Object payload) {
        for (Session s : state.online(room.id)) {
            if (s.isTeacher()) {
                toUser(s, event, payload);
            }
        }
    }

    private void on(Room room, Session s, SocketIOClient client, String event, Object data) {
        Map<String, Object> m = parse(event.equals("chat_message") ? null : data);
        switch (event) {
            case "chat_message":
            case "media_chat":
                if (!s.isTeacher() && (!Boolean.TRUE.equals(room.settings.get("allow_chat"))
                        || !Boolean.TRUE.equals(s.settings.get("allow_chat")))) {
                    return;  // the room or this user is muted
                }
                toRoom(room.id, event, obj("userid", s.userId, "username", s.name, "userrole", s.role,
                        "useravatar", "", "msg", String.valueOf(data), "time", String.valueOf(System.currentTimeMillis())));
                break;
            case "switch_user_settings": {
                Session target = state.user(room.id, String.valueOf(m.get("userId")));
                String changed = String.valueOf(m.get("changed"));
                if (target != null && target.settings.containsKey(changed)) {
                    target.settings.put(changed, Boolean.parseBoolean(String.valueOf(m.get("value"))));
                    toRoom(room.id, event, obj("changed", changed, "userId", target.userId, "settings", target.settings));
                }
                break;
            }
            case "kick_out": {
                final Session target = state.user(room.id, String.valueOf(m.get("userId")));
                if (target != null) {
                    target.kicked = true;
                    toUser(target, event, obj("userId", target.userId));
                    drop(target);
                }
                break;
            }
            case "warn_teacher_selfdown":
                toUser(state.user(room.id, String.valueOf(m.get("teacherId"))), event, data);
                break;
            case "draw":
            case "page_change":
            case "animation_change":
                toOthers(room.id, client, event, data);
                break;
            case "room_user_count": {
                int audience = 0, inClass = 0;
                for (Session o : state.online(room.id)) {
                    if (o.role.equals("auditor")) {
                        audience++;
                    } else {
                        inClass++;
                    }
                }
                client.sendEvent(event, json(obj("live_user_count", audience, "class_user_count", inClass)));
                break;
            }
            case "start_rollcall": {
                boolean allowed = room.rollcallId == null || System.currentTimeMillis() > room.rollcallEnd;
                if (allowed) {
                    room.rollcallId = String.valueOf(m.get("rollcallId"));
                    room.rollcallPublisher = s.userId;
                    room.rollcallEnd = System.currentTimeMillis() + ((Number) m.get("duration")).longValue() * 1000;
                    toOthers(room.id, client, event, data);
                }
                List<Object> users = new ArrayList<>();
                for (Session o : state.online(room.id)) {
                    users.add(obj("id", o.userId, "role", o.role));
                }
                client.sendEvent("rollcall_list", json(obj("allowRollcall", allowed, "userList", users)));
                break;
            }
            case "answer_rollcall":
                if (String.valueOf(m.get("rollcallId")).equals(room.rollcallId) && System.currentTimeMillis() <= room.rollcallEnd) {
                    toUser(state.user(room.id, room.rollcallPublisher), event, obj("userId", s.userId,
                            "userName", s.name, "rollcallId", room.rollcallId));
                }
                break;
            case "reply_vote":
                if (room.vote != null && room.vote.id.equals(m.get("voteId"))) {
                    room.vote.replies.put(s.userId, m.get("voteOption"));
                }
                break;
            default:
                router(room, s, client, m, data);
        }
    }

    private void router(Room room, Session s, SocketIOClient client, Map<String, Object> m, Object data) {
        Map<String, Object> d = parse(m.get("data"));
        String action = String.valueOf(m.get("action"));
        switch (action) {
            case "cup":
            case "flower":
                if (room.live != null) {
                    Map<String, Integer> totals = action.equals("cup") ? room.live.cups : room.live.flowers;
                    String to = String.valueOf(d.get("uid"));
                    totals.put(to, totals.containsKey(to) ? totals.get(to) + 1 : 1);
                }
                toRoom(room.id, "router", m);
                break;
            case "reply_vote":
            case "reply_brainstom": {
                Poll poll = action.equals("reply_vote") ? room.ballot : room.brainstorm;
                if (poll != null && poll.id.equals(d.get("id"))) {
                    poll.replies.put(s.userId, action.equals("reply_vote") ? d.get("choices") : d.get("reply"));
                    toTeachers(room, "router", data);
                }
                break;
            }
            default:  // publish_message, publishStreamEvent and the like
                toOthers(room.id, client, "router", data);
        }
    }
}
