package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bokecc.sskt.base.callback.IPPTView;
import com.bokecc.sskt.base.doc.DrawInfo;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.doc.PageInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardTest extends ClassRoom {

    private static ArrayList<LinePoint> line(float x0, float y0, float x1, float y1) {
        ArrayList<LinePoint> points = new ArrayList<>();
        for (float[] xy : new float[][]{{x0, y0}, {x1, y1}}) {
            LinePoint p = new LinePoint();
            p.x = xy[0];
            p.y = xy[1];
            points.add(p);
        }
        return points;
    }

    /** Adds what the student heard (if any) to its DrawInfo and replays page D1/1 onto a fresh 100x100 bitmap. */
    private static Bitmap replay(DrawInfo info, String heard) throws Exception {
        if (heard != null) {
            info.addDrawInfo(new JSONObject(heard).getJSONObject("value").getJSONObject("data"));
        }
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        info.startDrawing(new PageInfo(new JSONObject("{\"docid\":\"D1\",\"fileName\":\"a\",\"page\":1}")),
                new Canvas(bitmap), 100, 100);
        return bitmap;
    }

    @Test
    public void teacherDrawsAndTheStudentReplaysItOntoACanvas() throws Exception {
        join(StandInServer.ROOM, 0);
        Party student = party(StandInServer.ROOM, 1, "student");
        List<String> heard = new CopyOnWriteArrayList<>();
        student.socket.on("draw", a -> heard.add((String) a[0]));
        client.sendLine("a", 1, "D1", 100, 100, "#ff0000", 4, line(0.1f, 0.5f, 0.9f, 0.5f), "d1");
        client.sendLine("a", 1, "D1", 100, 100, "#0000ff", 4, line(0.5f, 0.1f, 0.5f, 0.9f), "d2");
        client.undo("a", 1, "D1", "d2");
        client.sendEraser("a", 1, "D1", 100, 100, "#000000", 4, line(0.5f, 0.1f, 0.5f, 0.9f), "d3");
        client.clear("a", 1, "D1", "d4");
        assertTrue(waitFor(() -> heard.size() == 5));

        DrawInfo info = new DrawInfo(RuntimeEnvironment.getApplication());
        replay(info, heard.get(0));
        Bitmap b = replay(info, heard.get(1));
        assertEquals(Color.RED, b.getPixel(20, 50));
        assertEquals(Color.BLUE, b.getPixel(50, 20));
        b = replay(info, heard.get(2));  // undo of d2
        assertEquals(0, b.getPixel(50, 20));
        assertEquals(Color.RED, b.getPixel(50, 50));
        b = replay(info, heard.get(3));  // the eraser cuts the red line
        assertEquals(0, b.getPixel(50, 50));
        assertEquals(Color.RED, b.getPixel(20, 50));
        b = replay(info, heard.get(4));  // clear
        assertEquals(0, b.getPixel(20, 50));

        // an undo with nothing drawn sends nothing, on a cleared page or a fresh board
        info.teacherUndo("a", 1, "D1");
        new DrawInfo(RuntimeEnvironment.getApplication()).teacherUndo("a", 1, "D1");
        replay(info, heard.get(0));
        JSONObject unnamed = new JSONObject(heard.get(1));  // the blue line, drawn last, without a drawid
        unnamed.getJSONObject("value").getJSONObject("data").remove("drawid");
        replay(info, unnamed.toString());
        info.teacherUndo("a", 1, "D1");  // takes back d1, the newest with a drawid, and tells the room
        b = replay(info, null);
        assertEquals(0, b.getPixel(20, 50));
        assertEquals(Color.BLUE, b.getPixel(50, 20));
        assertTrue(waitFor(() -> heard.size() == 6));
        JSONObject undo = new JSONObject(heard.get(5)).getJSONObject("value").getJSONObject("data");
        assertEquals(9, undo.getInt("type"));
        assertEquals("d1", undo.getString("drawid"));
        student.socket.close();
    }

    @Test
    public void aClearNamingNoDocumentOnAFreshBoardIsLetBe() throws Exception {
        DrawInfo info = new DrawInfo(RuntimeEnvironment.getApplication());
        assertEquals(0, replay(info, "{\"value\":{\"data\":{\"type\":0}}}").getPixel(50, 50));
    }

    @Test
    public void pagesAndAnimationStepsGoBothWays() throws Exception {
        join(StandInServer.ROOM, 0);
        Party student = party(StandInServer.ROOM, 1, "student");
        List<String> heard = new CopyOnWriteArrayList<>();
        student.socket.on("page_change", a -> heard.add((String) a[0]));
        student.socket.on("animation_change", a -> heard.add((String) a[0]));
        // not live: the step goes to the teacher's own PPT view
        List<Object> ppt = new CopyOnWriteArrayList<>();
        client.setDocView(null, (IPPTView) Proxy.newProxyInstance(IPPTView.class.getClassLoader(),
                new Class[]{IPPTView.class}, (proxy, m, args) -> ppt.add(m.getName() + args[0])));
        client.pptAnimationChange("D1", 3, 1, 0);
        assertTrue(ppt.get(0).toString().startsWith("setPPTDocBackground") && ppt.get(0).toString().contains("\"step\":3"));

        client.socketdocPageChange("D1", "a", 5, "http://127.0.0.1/a.jpg", false, 2, 0, 100, 100);
        Reply<Void> live = new Reply<>();
        client.startLive(0, live);
        live.await();
        client.pptAnimationChange("D1", 4, 2, 0);
        assertTrue(waitFor(() -> heard.size() == 2));
        assertEquals(2, new JSONObject(heard.get(0)).getJSONObject("value").getInt("page"));
        assertEquals(4, new JSONObject(heard.get(1)).getJSONObject("value").getInt("step"));
        assertEquals(1, ppt.size());

        // what the student sends reaches the teacher's doc view listener
        List<String> docView = new CopyOnWriteArrayList<>();
        client.setOnDocViewListener(new CCAtlasClient.OnDocViewListener() {
            public void onImageView(String s) {
                docView.add("page " + s);
            }

            public void onWebView(String s) {
                docView.add("step " + s);
            }

            public void onDrawData(String s) {
                docView.add("draw " + s);
            }
        });
        student.socket.emit("page_change", "{\"value\":{\"page\":3}}");
        student.socket.emit("animation_change", "{\"value\":{\"step\":5}}");
        student.socket.emit("draw", "{\"value\":{\"data\":{\"type\":0}}}");
        assertTrue(waitFor(() -> docView.size() == 3));
        assertEquals("page {\"value\":{\"page\":3}}", docView.get(0));
        assertEquals("step {\"value\":{\"step\":5}}", docView.get(1));
        assertEquals("draw {\"value\":{\"data\":{\"type\":0}}}", docView.get(2));
        // once the class has stopped (end_stream blanks the live time), an eraser and an undo still reach the room
        client.stopLive(live = new Reply<>());
        assertTrue(waitFor(() -> " ".equals(client.getInteractBean().getLiveTime()), false));
        live.await();
        List<String> drawn = new CopyOnWriteArrayList<>();
        student.socket.on("draw", a -> drawn.add((String) a[0]));
        client.sendEraser("a", 1, "D1", 100, 100, "#000000", 4, line(0f, 0f, 1f, 1f), "d5");
        client.undo("a", 1, "D1", "d5");
        assertTrue(waitFor(() -> drawn.size() == 2));
        student.socket.close();
    }
}
