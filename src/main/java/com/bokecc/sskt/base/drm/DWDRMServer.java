/*
 * Runs a small HTTP server on the loopback interface at a system-chosen port and routes every
 * request to one shared DrmRequestHandler. start() opens the socket if needed and starts two
 * threads; each loops accepting one connection, letting HttpService answer a single request on it,
 * then closing it. stop() only clears the flag those loops check between connections. The
 * remaining methods forward to the shared handler, so they affect whichever stream it is serving
 * at the time.
 */
package com.bokecc.sskt.base.drm;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class DWDRMServer {
    private ServerSocket serverSocket;
    private int port;
    /**
     * Read by both accept loops between connections; set true by start and false by stop or when a
     * loop ends.
     */
    private boolean running = false;
    private DrmRequestHandler requestHandler;
    private BasicHttpProcessor httpProcessor = null;
    private BasicHttpContext httpContext = null;
    private HttpService httpService = null;
    private HttpRequestHandlerRegistry handlerRegistry = null;

    public DWDRMServer() {

        // 设置请求和处理器
        this.httpContext = new BasicHttpContext();
        this.httpProcessor = new BasicHttpProcessor();
        this.httpProcessor.addInterceptor(new HeaderInterceptor());
        this.httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        this.handlerRegistry = new HttpRequestHandlerRegistry();

        requestHandler = new DrmRequestHandler();
        // 所有请求由同一个处理器处理
        handlerRegistry.register("*", requestHandler);

        httpService.setHandlerResolver(handlerRegistry);
    }


    public void start() throws IOException {
        running = true;
        // A socket still open from an earlier start is reused and the port stays the same; a
        // missing or closed one is replaced by a fresh bind.
        if (serverSocket == null || serverSocket.isClosed()) {
            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
                // Until a bind succeeds, port stays 0, which is what getPort returns and what the
                // error log reports.
                port = serverSocket.getLocalPort();
            } catch (IOException ex) {
                Log.i("DWDRMServer error", ex.getMessage() + " BP: " + port);
                throw ex;
            }
        }

        Log.i("DWDRMServer", "server start. port: " + port);

        // 新建两个线程接收socket连接
        new Thread(new Runnable() {
            public void run() {
                acceptConnections();
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                acceptConnections();
            }
        }).start();
    }

    public void stop() {
        running = false;
    }

    public int getPort() {
        return port;
    }

    private void acceptConnections() {
        try {
            // running is checked only between connections, so after stop a thread stays blocked in
            // accept until the next connection arrives.
            while (running) {
                Socket currentSocket = null;
                DefaultHttpServerConnection httpServerConnection = new DefaultHttpServerConnection();
                try {
                    currentSocket = serverSocket.accept();
                    httpServerConnection.bind(currentSocket, new BasicHttpParams());
                    httpService.handleRequest(httpServerConnection, httpContext);
                } catch (IllegalStateException ise) {
                    Log.i("http error", ise + "");
                } catch (IOException ioe) {
                    Log.i("http error", ioe.getMessage() + "");
                } catch (HttpException he) {
                    Log.e("HTTP Error", he.getMessage(), he);
                } finally {
                    try {
                        if (currentSocket != null) {
                            currentSocket.close();
                        }
                    } catch (Exception e) {
                        Log.e("socket error", e.getMessage() + "");
                    }
                    try {
                        httpServerConnection.shutdown();
                    } catch (Exception e) {
                        Log.e("Server Connetion error", e.getMessage() + "");
                    }
                }
            }
            Log.i("DWDRMServer", "close.");
            // Closing the shared socket makes the other thread's pending accept fail inside the
            // loop; with running false, that thread then leaves its loop too.
            serverSocket.close();
        } catch (SocketException ioe) {
            Log.e("DWDRMServer error", ioe.getMessage() + "");
        } catch (IOException ioe) {
            Log.e("DWDRMServer error", ioe.getMessage() + "");
        }
        running = false;
    }

    // 切换视频时必须先调用
    public void reset() {
        // While the handler's disconnected flag is set, it answers every request with a text body
        // instead of content.
        requestHandler.clearDisconnected();
    }

    // 断开当前视频播放连接
    public void disconnectCurrentStream() {
        // Runs on its own thread so the caller returns without waiting for the output stream to
        // close.
        new Thread(new Runnable() {
            public void run() {
                requestHandler.disconnect();
            }
        }).start();
    }

    // 设置重试次数
    public void setRequestRetryCount(int retryCountMax) {
        // -1 means unlimited retries in the handler; values below -1 are ignored and the previous
        // limit stays.
        if (retryCountMax >= -1) {
            requestHandler.setRetryCountMax(retryCountMax);
        }
    }
}
