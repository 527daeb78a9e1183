/*
 * Wraps the Apache browser-compatible hostname verifier so that each check is logged at debug
 * level before the delegate makes the decision. Each of the four verify overloads writes the
 * hostname under SupportMessageSender's class name as tag, with a suffix ("hostname", "hostname1",
 * "hostname2", "hostname3") telling which overload ran. Acceptance and rejection, including the
 * thrown SSLException, come unchanged from the delegate.
 */
package com.briratra.pro.model.utils;

import android.util.Log;

import com.briratra.pro.model.support.SupportMessageSender;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class GaldatiaHostnameVerifier implements X509HostnameVerifier {
    private static final X509HostnameVerifier defaultVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.d(SupportMessageSender.class.getName(), "hostname: "+hostname);
        return defaultVerifier.verify(hostname, session);
    }

    @Override
    public void verify(String hostname, SSLSocket socket) throws IOException {
        Log.d(SupportMessageSender.class.getName(), "hostname1: "+hostname);
        defaultVerifier.verify(hostname, socket);
    }

    @Override
    public void verify(String hostname, X509Certificate certificate) throws SSLException {
        Log.d(SupportMessageSender.class.getName(), "hostname2: "+hostname);
        defaultVerifier.verify(hostname, certificate);
    }

    @Override
    public void verify(String hostname, String[] cns, String[] subjectAlts) throws SSLException {
        Log.d(SupportMessageSender.class.getName(), "hostname3: "+hostname);
        defaultVerifier.verify(hostname, cns, subjectAlts);
    }
}
