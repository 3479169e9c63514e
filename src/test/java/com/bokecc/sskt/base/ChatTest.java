package com.bokecc.sskt.base;

import static com.bokecc.sskt.base.TeacherControlTest.hear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.OkhttpNet.OKHttpStatusListener;
import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.callback.OnChatManagerListener;
import com.bokecc.sskt.base.exception.ChatMsgIllegalException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Request;

import standin.server.StandInServer;

public class ChatTest extends ClassRoom {

    @Test
    public void chatPicturesAndPublishMessagesReachTheRoom() throws Exception {
        // Role 1 joins as talker; its user id must appear in the chat the teacher receives.
        String me = join(StandInServer.ROOM, 1).getUserId();
        Party teacher = party(StandInServer.ROOM, 0, "teacher");
        // Each list fills with the payloads of that event as the teacher's socket receives them.
        List<String> chats = hear(teacher, "chat_message"), pics = hear(teacher, "media_chat"),
                routed = hear(teacher, "router");
        List<String> mine = new CopyOnWriteArrayList<>();
        // Both text and images land in mine, so its size counts deliveries back to the sender: 1
        // after the text, 2 after the picture.
        client.setOnChatListener(new OnChatManagerListener() {
            public void onChatMessage(String value) {
                mine.add(value);
            }

            public void onChatImage(String url) {
                mine.add(url);
            }

            public void onGagOne(String targetId, boolean state) {
            }

            public void onGag(boolean state) {
            }
        });
        List<JSONObject> published = new CopyOnWriteArrayList<>();
        client.setOnPublishMessageListener(published::add);

        client.socketsendMsg("hello");
        // Waits for two things: the teacher receiving the message, and the SDK reporting it to its
        // own listener.
        assertTrue(waitFor(() -> !chats.isEmpty() && mine.size() == 1));
        JSONObject chat = new JSONObject(chats.get(0));
        assertEquals("hello", chat.getString("msg"));
        assertEquals(me, chat.getString("userid"));
        // The sender's listener gets the same raw JSON string the teacher saw.
        assertEquals(chats.get(0), mine.get(0));

        Reply<String> upload = new Reply<>();
        client.getUpLoadImageUrl("a.png", 3, upload);
        assertTrue(upload.await().value.startsWith(server.apiBase() + "upload/doc/" + StandInServer.ROOM + "/"));
        byte[] image = new byte[256];  // a photo's bytes: every value
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.write(photo.toPath(), image);
        String[] stored = {null};
        OKHttpUtil.updateFile(RuntimeEnvironment.getApplication(), upload.value, photo, null,
                new OKHttpStatusListener() {
                    public void onFailed(int code, String msg) {
                        stored[0] = "failed " + code;
                    }

                    public void onSuccessed(String result) {
                        stored[0] = result;
                    }
                });
        assertTrue(waitFor(() -> stored[0] != null));  // the SDK's multipart upload, without a key field
        // Fetching the URL back must return all 256 bytes unchanged, so binary content survives
        // the upload.
        assertArrayEquals(image, OKHttpUtil.getClient().newCall(new Request.Builder().url(upload.value).build())
                .execute().body().bytes());
        Reply<PicToken> token = new Reply<>();
        client.getPicUploadToken(token);
        assertEquals(server.apiBase() + "upload", token.await().value.getHost());
        assertEquals("chatimg/" + StandInServer.ROOM, token.value.getDir());
        // The picture message carries the uploaded URL, and the SDK hears it back as its second
        // delivery.
        client.socketsendPic(upload.value);
        assertTrue(waitFor(() -> !pics.isEmpty() && mine.size() == 2));
        // msg is itself a JSON string, so it is parsed twice to reach content.
        assertEquals(upload.value, new JSONObject(new JSONObject(pics.get(0)).getString("msg")).getString("content"));

        client.sendPublishMessage(new JSONObject().put("page", 2));
        assertTrue(waitFor(() -> !routed.isEmpty()));
        teacher.socket.emit("router", routed.get(0));  // the teacher's SDK publishes the same way
        assertTrue(waitFor(() -> !published.isEmpty()));
        // The page field survives the route out through the teacher and back.
        assertEquals(2, published.get(0).getInt("page"));
        teacher.socket.close();
    }

    @Test
    public void emptyAndOverLongMessagesAreRefused() throws Exception {
        join(StandInServer.ROOM, 1);
        // 400 characters are refused and 399 pass, so the limit lies between them; an empty string
        // is refused as well.
        char[] text = new char[400];
        Arrays.fill(text, 'x');
        assertThrows(ChatMsgIllegalException.class, () -> client.socketsendMsg(""));
        assertThrows(ChatMsgIllegalException.class, () -> client.socketsendMsg(new String(text)));
        // No exception expected: 399 characters is within the limit.
        client.socketsendMsg(new String(text, 0, 399));
    }

    @Test
    public void uploadAnswersWithoutTheirFieldsFail() {
        join(StandInServer.ROOM, 1);
        client.put("severUrl", server.apiBase() + "upload/");  // every call there answers a bare {"result":"OK"}
        client.setServiceDomain();
        Reply<String> upload = new Reply<>();
        client.getUpLoadImageUrl("a.png", 3, upload);
        // The bare answer has no upload fields, so both calls fail with 260 instead of passing
        // null on.
        assertEquals(260, upload.await().code);
        Reply<PicToken> token = new Reply<>();
        client.getPicUploadToken(token);
        assertEquals(260, token.await().code);
    }
}
