/*
 * Sends a support message as an HTTP GET to the app server's mail script, packaged as a Runnable
 * so it can run off the UI thread. run performs the request, and an IOException's text goes into
 * error. onPostExecute then reports success or that error to the observer. The notification runs
 * on whichever thread executed run, and the response body is read but not used by run.
 */
package com.briratra.pro.model.support;

import android.net.Uri;

import com.briratra.pro.model.utils.WebUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class SupportMessageSender implements Runnable {
    private ISupportMessageSendObserver observer;
    private String email;
    private String message;
    private String subject;

    /**
     * Holds the failure text for the error callback; stays empty unless an IOException was caught.
     */
    private String error;


    public SupportMessageSender(ISupportMessageSendObserver observer, String email, String subject, String message) {
        this.observer = observer;
		this.email = email;
		this.subject=subject;
		this.message = message;
        this.error = "";
    }

    @Override
    public void run() {
        boolean success;
        // Only IOException is caught, so a runtime exception from the HTTP client escapes run and
        // no observer callback is made.
        try {
            sendRequest(email, message);
            success = true;
        } catch (IOException e) {
            success = false;
            error = e.toString();
            e.printStackTrace();
        }
        onPostExecute(success);
    }

    void onPostExecute(boolean success) {
        // With a null observer the outcome is dropped silently.
        if (observer != null) {
            if (success) {
                observer.notifySupportMessageSendSuccess();
            } else {
                observer.notifySupportMessageSendError(error);
            }
        }
    }

    private String sendRequest(String email, String message) throws IOException{
        HttpClient httpClient = WebUtils.getGaldatiaHttpClient();
        // Prepare a request object
        Uri server = WebUtils.getAppServer();
        Uri uri = new Uri.Builder()
                .scheme(server.getScheme())
                .authority(server.getAuthority())
                .path("mail/mail.php")
                .appendQueryParameter("subject", this.subject+" "+email)
                .appendQueryParameter("message", message)
                .build();
        HttpGet httpGet = new HttpGet(uri.toString());
        // Execute the request
        String responseString = "";

        HttpResponse response;

        response = httpClient.execute(httpGet);
        // Get hold of the response entity
        HttpEntity responseEntity = response.getEntity();
        // A response with no entity yields an empty string rather than null.
        if (responseEntity != null) {
            responseString = EntityUtils.toString(responseEntity);
        }

        return responseString;
    }

    /**
     * A minimal check: any non-null, non-empty string containing '@' passes, so "@" is accepted
     * and "ab" is rejected.
     */
    public static boolean isEmailCorrect(String email){
        return !(email==null || email.equals("")) && email.contains("@");
    }
}
