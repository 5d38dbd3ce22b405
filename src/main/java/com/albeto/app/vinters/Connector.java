package com.albeto.app.vinters;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens a GET connection; a failure comes back as a text starting with "Error". */
public class Connector {

    public static Object connect(String urlAddress) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(urlAddress).openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);
            con.setDoInput(true);
            return con;
        } catch (IOException e) {
            return "Error " + e.getMessage();
        }
    }
}
