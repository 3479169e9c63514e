package com.bokecc.sskt.base.drm;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DWDRMServerTest {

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
        Files.write(file.toPath(), "0123456789".getBytes("UTF-8"));
        String path = "/play?url=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");

        HttpURLConnection whole = open(path);
        assertEquals(200, whole.getResponseCode());
        assertEquals("0123456789", read(whole));

        HttpURLConnection part = open(path);
        part.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 4-9/10", part.getHeaderField("Content-Range"));
        assertEquals("456789", read(part));
    }

    @Test
    public void requestWithoutUrlIsToldSoAndMissingFileIsBadRequest() throws Exception {
        HttpURLConnection noUrl = open("/play");
        assertEquals(200, noUrl.getResponseCode());
        assertEquals("url不存在", read(noUrl));

        assertEquals(400, open("/play?url=%2Fno%2Fsuch%2Ffile").getResponseCode());
    }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
    }

    private static String read(HttpURLConnection connection) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
