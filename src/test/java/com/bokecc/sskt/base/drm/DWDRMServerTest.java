/*
 * Tests DWDRMServer, a local HTTP server that answers /play with the file or URL named in its url
 * query parameter, either whole or from a Range offset. Each test gets a freshly started server
 * and stops it afterwards. The restart test reads the server's own log through ShadowLog to learn
 * when its accept threads have closed the socket. The concurrency test parks a ranged request on a
 * slow local origin while a second request is served.
 */
package com.bokecc.sskt.base.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DWDRMServerTest {

    /**
     * Created and started before every test and stopped after it; its getPort gives the port that
     * open() connects to.
     */
    private DWDRMServer server;

    @Before
    public void setUp() throws Exception {
        server = new DWDRMServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void servesTheFileWholeOrFromTheRangeOffset() throws Exception {
        File file = File.createTempFile("media", ".mp4");
        file.deleteOnExit();
        // The file holds ten one-byte digits, so an offset names a digit: byte 4 is '4' and the
        // last byte, 9, is '9'.
        Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
        // The absolute path is URL-encoded so that its slashes survive as a single query value.
        String path = "/play?url=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");

        HttpURLConnection whole = open(path);
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", read(whole));

        HttpURLConnection part = open(path);
        part.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, part.getResponseCode());
        // For bytes=4- on a 10-byte file the first byte is 4 and the last is 10 - 1 = 9, out of 10
        // in total, which leaves a six-byte body.
        assertEquals("bytes 4-9/10", part.getHeaderField("Content-Range"));
        assertEquals("456789", read(part));
    }

    @Test
    public void requestWithoutUrlIsToldSoAndMissingFileIsBadRequest() throws Exception {
        HttpURLConnection noUrl = open("/play");
        // A missing url parameter is expected to get 200 with a text body, while a url that names
        // no existing file gets 400.
        assertEquals(200, noUrl.getResponseCode());
        assertEquals("url不存在", read(noUrl));

        assertEquals(400, open("/play?url=%2Fno%2Fsuch%2Ffile").getResponseCode());
    }

    @Test
    public void servesAgainWhenStartedAfterItsSocketClosed() throws Exception {
        server.stop();
        try {
            open("/play").getResponseCode();  // wakes an accept thread to see the stop
        } catch (ConnectException e) {
            // both threads saw the stop before accepting, and the socket is closed already
        }
        // both accept threads end and close the socket
        for (long end = System.currentTimeMillis() + 10000; closes() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // start runs only after two close. lines are logged, or 10 seconds pass, and then a short
        // settle, so the check covers a server restarted after its socket went away.
        Thread.sleep(200);
        server.start();
        assertEquals(200, open("/play").getResponseCode());
    }

    /**
     * Counts entries under the DWDRMServer tag whose message is exactly "close."; Robolectric's
     * ShadowLog collects the android.util.Log calls.
     */
    private static int closes() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DWDRMServer")) {
            n += "close.".equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aRangeRequestKeepsItsOffsetWhileAnotherRequestIsHandled() throws Exception {
        File file = File.createTempFile("media", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
        // asked opens once the origin has the ranged request, and answer holds back the origin's
        // reply until the whole-file request is done, so both requests are in flight at the same
        // time.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/m", exchange -> {  // a slow remote source answering from byte 4
            asked.countDown();
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The origin answers as a source that honours the range would: status 206 and the six
            // bytes from offset 4.
            exchange.sendResponseHeaders(206, 6);
            exchange.getResponseBody().write("456789".getBytes("UTF-8"));
            exchange.close();
        });
        origin.start();
        try {
            HttpURLConnection part = open("/play?url=" + URLEncoder.encode("http://127.0.0.1:" + origin.getAddress().getPort() + "/m", "UTF-8"));
            part.setRequestProperty("Range", "bytes=4-");
            // getResponseCode blocks until the origin replies, and the origin waits on answer, so
            // the call runs off the test thread.
            CompletableFuture<Integer> partCode = CompletableFuture.supplyAsync(() -> {
                try {
                    return part.getResponseCode();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            HttpURLConnection whole = open("/play?url=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
            assertEquals("0123456789", read(whole));
            answer.countDown();
            assertEquals(206, (int) partCode.get(10, TimeUnit.SECONDS));
            assertEquals("456789", read(part));
        } finally {
            origin.stop(0);
        }
    }

    private HttpURLConnection open(String path) throws Exception {
        // Each call opens a new connection, and nothing is sent until getResponseCode or
        // getInputStream, so request headers can still be set.
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so read is only used on 2xx answers.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
