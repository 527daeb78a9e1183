/*
 * Asks the app server whether a newer version exists by sending the current version code, language
 * and package in a GET request. The JSON reply is expected to carry "url" and "text", which are
 * kept for the caller. Results are cleared at the start of every check, so a failed request or
 * unparsable reply leaves both empty and needToShowMessage false.
 */
package com.briratra.pro.model.version;

import android.net.Uri;

import com.briratra.pro.model.utils.WebUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class VersionChecker {
    private String messageToDisplay;
    private String urlToVisit;

    /**
     * Set by check and read by sendRequest to build the query, so it must be assigned before the
     * request is sent.
     */
    private int currentVersion;

    VersionChecker() {
        resetResult();
    }

    public void check(int version, String language, String pack) throws IOException, IllegalStateException {
        // Clearing first means an IOException from the request also discards the previous result.
        resetResult();
        this.currentVersion = version;
        String response = sendRequest(language, pack);
        parseResponse(response);
    }

    private String sendRequest(String language, String pack) throws IOException, IllegalStateException {
        HttpClient httpClient = WebUtils.getGaldatiaHttpClient();

        // Prepare a request object
        Uri server = WebUtils.getAppServer();
        Uri uri = new Uri.Builder()
                .scheme(server.getScheme())
                .authority(server.getAuthority())
                .path("check_vers/check_vers.php")
                .appendQueryParameter("vers", "" + currentVersion)
                .appendQueryParameter("lang", language)
                .appendQueryParameter("package", pack)
                .build();

        HttpGet httpGet = new HttpGet(uri.toString());
        // Execute the request
        String responseString = "";
        HttpResponse response;

        response = httpClient.execute(httpGet);
        // Get hold of the response entity
        HttpEntity responseEntity = response.getEntity();
        // A missing entity leaves the string empty, which then fails JSON parsing and keeps the
        // cleared result.
        if (responseEntity != null) {
            responseString = EntityUtils.toString(responseEntity);
        }

        return responseString;
    }

    private void resetResult() {
        messageToDisplay = "";
        urlToVisit = "";
    }

    private void parseResponse(String input) {
        try {
            // Fields are set one by one: a reply with "url" but no "text" keeps the url while the
            // message stays empty, so needToShowMessage still returns false.
            JSONObject jsonObject = new JSONObject(input);
            urlToVisit = jsonObject.getString("url");
            messageToDisplay = jsonObject.getString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String getMessageToDisplay() {
        return messageToDisplay;
    }

    String getUrlToVisit() {
        return urlToVisit;
    }

    /**
     * True only when both the link and the message are non-empty.
     */
    boolean needToShowMessage() {
        return !urlToVisit.equals("") && !messageToDisplay.equals("");
    }
}
