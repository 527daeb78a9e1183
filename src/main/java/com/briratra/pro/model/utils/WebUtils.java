/*
 * Supplies the app server's base Uri and builds Apache HttpClient instances whose HTTPS
 * connections go through a custom socket factory. connectSocket opens and connects a plain socket,
 * then createLayeredSocket layers TLS over it, runs the handshake and only afterwards checks the
 * host name with the verifier. Any failure along the way closes the socket before the exception is
 * passed on.
 */
package com.briratra.pro.model.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import android.net.Uri;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

public class WebUtils {

    /**
     * Scheme and authority of the app server (version check, support mail): the app.server
     * setting, by default the address the app has always used.
     */
    public static Uri getAppServer() {
        // Uri.parse accepts any string, so a malformed property value is not rejected here.
        return Uri.parse(System.getProperty("app.server", "https://app-server.example"));
    }

    /**
     * A new client per call. The connection manager is given explicitly: the builder's default
     * HTTPS factory (SSLConnectionSocketFactory) fails to initialise where Android's legacy
     * org.apache.http.conn.ssl classes come first, so HTTPS goes through the factory below.
     */
    public static HttpClient getGaldatiaHttpClient() {
        // Plain http uses the library's standard factory; only https is replaced.
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new VerifiedSslSocketFactory(new GaldatiaHostnameVerifier()))
                .build();
        // Each client has its own connection pool, so connections are not shared between calls to
        // this method.
        return HttpClients.custom()
                .setConnectionManager(new PoolingHttpClientConnectionManager(registry))
                .build();
    }

    /**
     * TLS with the platform's default trust, then the host name is checked by the given verifier.
     */
    private static class VerifiedSslSocketFactory implements LayeredConnectionSocketFactory {
        private final HostnameVerifier hostnameVerifier;

        VerifiedSslSocketFactory(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
        }

        @Override
        public Socket createSocket(HttpContext context) {
            // Returned unconnected; connectSocket connects it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            // The pool may pass in a socket made earlier by createSocket; otherwise one is made
            // here.
            Socket plain = socket != null ? socket : createSocket(context);
            // Binding has to happen before connect; with a null local address the system picks
            // one.
            if (localAddress != null)
                plain.bind(localAddress);
            try {
                // A connectTimeout of 0 makes Socket.connect wait without limit.
                plain.connect(remoteAddress, connectTimeout);
                // The host name, not the resolved address, is passed on, so TLS and the name check
                // both use the name the client asked for.
                return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
            } catch (IOException e) {
                // Covers failures in connect, the handshake and the name check alike, so the plain
                // socket is closed in each case before the original exception is rethrown.
                StreamUtils.close(plain);
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true means closing the TLS socket also closes the wrapped plain socket.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            // The handshake uses the platform's default certificate trust and must finish before
            // getSession holds the peer certificates the verifier checks.
            sslSocket.startHandshake();
            // A failed check closes the TLS socket and throws SSLPeerUnverifiedException, which
            // connectSocket then handles by closing the plain socket too.
            if (!hostnameVerifier.verify(target, sslSocket.getSession())) {
                StreamUtils.close(sslSocket);
                throw new SSLPeerUnverifiedException("Host name '" + target + "' does not match the certificate");
            }
            return sslSocket;
        }
    }
}
