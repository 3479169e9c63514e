package standin.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The MQTT part of the stand-in class backend: a moquette broker on a plain loopback port, behind a
 * TLS front on 127.0.0.1:8883 (the port the SDK fixes). The front gives every connection its own
 * client id (the SDK's clients all share one), so a second client never takes over the first.
 */
final class Broker {
    static final int TLS_PORT = 8883;
    static final String PASSWORD = "standin";
    private static final AtomicInteger CONNECTIONS = new AtomicInteger();

    private final Server broker = new Server();
    private SSLServerSocket front;

    /**
     * The key and trust store (PKCS12, certificate for IP 127.0.0.1 and the API hosts the tests' hosts file
     * sends there), made once with the JDK's keytool and kept: the file takes a new name when the names change.
     */
    static synchronized File keyStore() throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"), "standin-server/standin-hosts.p12");
        if (!file.exists()) {  // made beside it, then renamed, so another JVM never reads half a file
            file.getParentFile().mkdirs();
            File made = new File(file.getPath() + System.nanoTime());
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext",
                    "SAN=ip:127.0.0.1,dns:detect.cloud.example,dns:api.cloud.example,dns:api.asia-cloud.example",
                    "-storetype", "PKCS12",
                    "-keystore", made.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            try {
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (!made.renameTo(file)) {
                made.delete();
            }
        }
        return file;
    }

    /** A TLS server context with the key store's certificate (the broker's front and the API over TLS). */
    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    void start() throws Exception {
        front = (SSLServerSocket) sslContext().getServerSocketFactory().createServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TLS_PORT));

        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "0");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(props));
        Thread accept = new Thread(this::accept, "standin-mqtt-tls");
        accept.setDaemon(true);
        accept.start();
    }

    void closeFront() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
    }

    void stop() {
        broker.stopServer();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                Thread t = new Thread(() -> serve(client), "standin-mqtt-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Forwards one TLS connection to the broker, with the CONNECT packet's client id made unique. */
    private void serve(Socket client) {
        try (Socket c = client; Socket b = new Socket(InetAddress.getByName("127.0.0.1"), broker.getPort())) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            int type = in.readUnsignedByte();
            int length = 0;
            for (int shift = 0, digit = 128; (digit & 128) != 0; shift += 7) {
                digit = in.readUnsignedByte();
                length |= (digit & 127) << shift;
            }
            byte[] body = new byte[length];
            in.readFully(body);
            if (type >> 4 == 1) {
                int p = 2 + ((body[0] & 255) << 8 | body[1] & 255) + 4;  // protocol name, level, flags, keep-alive
                int idLength = (body[p] & 255) << 8 | body[p + 1] & 255;
                byte[] id = (new String(body, p + 2, idLength, StandardCharsets.UTF_8) + "#" + CONNECTIONS.incrementAndGet())
                        .getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(body, 0, p);
                out.write(id.length >> 8);
                out.write(id.length);
                out.write(id);
                out.write(body, p + 2 + idLength, body.length - p - 2 - idLength);
                body = out.toByteArray();
            }
            OutputStream up = b.getOutputStream();
            up.write(type);
            for (int rest = body.length; ; ) {
                int digit = rest & 127;
                rest >>= 7;
                up.write(rest > 0 ? digit | 128 : digit);
                if (rest == 0) {
                    break;
                }
            }
            up.write(body);
            Thread down = new Thread(() -> pump(b, c), "standin-mqtt-down");
            down.setDaemon(true);
            down.start();
            pump(c, b);
            down.join();
        } catch (Exception ignored) {
            // the client or the broker went away
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }
}
