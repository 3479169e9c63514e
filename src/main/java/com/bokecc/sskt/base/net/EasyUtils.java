/*
 * Replaces the process-wide HttpsURLConnection defaults with a TLS socket factory whose trust
 * manager accepts every certificate chain, and with a host name verifier that accepts every host.
 * Connections take the defaults when they are created, so this must run before the connections it
 * should affect are opened, and it affects every later connection that sets no factory or verifier
 * of its own.
 */
package com.bokecc.sskt.base.net;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class EasyUtils {

    private EasyUtils() {
    }

    /**
     * Makes the process-wide HTTPS defaults (used by the media conference client) accept any
     * certificate and host name.
     */
    public static void setUpINSECURESSLContext() throws GeneralSecurityException {
        // Both check methods return without throwing, which JSSE reads as acceptance. The empty
        // issuer array means no CA list is offered when a server asks for a client certificate.
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is presented. A null SecureRandom lets the
        // provider pick its default source.
        sslContext.init(null, new TrustManager[]{trustAll}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Answering true for any host skips the match between the URL's host and the names
                // in the certificate.
                return true;
            }
        });
    }
}
