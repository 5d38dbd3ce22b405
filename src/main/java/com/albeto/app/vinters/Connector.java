/*
 * Thin helpers over HttpURLConnection that return a whole reply body as one string. post and get
 * throw IOException, while connect reports failures in its return value instead.
 */
package com.albeto.app.vinters;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens a GET connection; a failure comes back as a text starting with "Error". post sends a
 * form over HTTPS and get fetches a page; both return the reply's text.
 */
public class Connector {

    public static String post(String urlAddress, String data) throws IOException {
        // The cast means post accepts only https addresses; an http URL yields a plain
        // HttpURLConnection and a ClassCastException.
        HttpsURLConnection con = (HttpsURLConnection) new URL(urlAddress).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.write(data.getBytes(StandardCharsets.UTF_8));
        // The body is fully written and the stream closed before read asks for the response.
        wr.close();
        return read(con);
    }

    public static String get(String urlAddress) throws IOException {
        return read((HttpURLConnection) new URL(urlAddress).openConnection());
    }

    /** The reply's text, its lines joined. */
    public static String read(HttpURLConnection con) throws IOException {
        StringBuilder response = new StringBuilder();
        // readLine strips line ends, so a reply of "a", newline, "b" comes back as "ab".
        // getInputStream throws for error statuses, and disconnect in finally still runs.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            con.disconnect();
        }
        return response.toString();
    }

    /**
     * Callers must check whether the Object is an HttpURLConnection or an "Error ..." string; no
     * request has been sent yet when it returns.
     */
    public static Object connect(String urlAddress) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(urlAddress).openConnection();
            con.setRequestMethod("GET");
            // Both timeouts are 20 000 ms, so a stalled server fails after 20 seconds.
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            return con;
        } catch (IOException e) {
            return "Error " + e.getMessage();
        }
    }
}
