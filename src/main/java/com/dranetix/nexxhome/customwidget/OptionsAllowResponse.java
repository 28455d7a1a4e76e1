/*
 * Builds the WebView's answer to an intercepted request by repeating it as an authorized GET,
 * reading the whole reply into memory and wrapping it in a WebResourceResponse. Only a 200 reply's
 * body is kept. Any other status, such as 401, leaves the body empty, yet the page still receives
 * status 200 with the CORS headers. The passed WebView is not read.
 */
package com.dranetix.nexxhome.customwidget;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dranetix.nexxhome.utils.AppPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the web page's CORS preflight (OPTIONS) for the device state in the app: the state is
 * fetched with the stored token and handed back with headers that allow any origin, method and
 * header. The body is the state JSON, or empty when the fetch fails. Runs on the WebView's
 * background thread, so the view itself is not touched.
 */
public class OptionsAllowResponse {

    public static WebResourceResponse build(Uri uri, WebView view) {
        String body = "";
        try {
            // The request goes to the same URL the page asked for; only the method and headers are
            // set here.
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod("GET");
            // The token is read from preferences on every call, so the next request after a login
            // uses the new token.
            connection.setRequestProperty("Authorization", "bearer " + AppPreference.getStringPreferences("prefKeyToken"));
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Copies at most 4096 bytes per read until read returns -1, so a body of any
                    // length is collected whole before decoding.
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    body = out.toString(StandardCharsets.UTF_8.name());
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
        headers.put("Access-Control-Allow-Headers", "*");
        // The mime type and encoding match the UTF-8 bytes made from body; an empty body still
        // gives a valid, empty stream.
        return new WebResourceResponse("application/json", "UTF-8", 200, "OK", headers,
                new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }
}
