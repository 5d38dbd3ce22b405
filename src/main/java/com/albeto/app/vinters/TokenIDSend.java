package com.albeto.app.vinters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends the saved device token with the signed-in agent to miscapps/addDeviceID, as
 * FirebaseIDService's inner TokenIDSend does for a new token.
 */
public class TokenIDSend extends AsyncTask<String, String, String> {
    Context context;
    String agent;

    public TokenIDSend(Context context, String agent) {
        this.context = context;
        this.agent = agent;
    }

    @Override
    protected String doInBackground(String... strings) {
        String token = context.getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).getString("device_token", "");
        String company_id = context.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
        String ok = "&device_id=" + token + "&platform=android" + "&company_id=" + company_id + "&agent=" + agent;
        try {
            URL url = new URL("https://backend.example/hotelbookingdev/hotel/?form=miscapps&action=addDeviceID");
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(ok.replace(" ", "%20"));
            wr.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            return response.toString();
        } catch (IOException e) {
            Log.e("TokenIDSend", "cannot send token " + e);
            return null;
        }
    }
}
