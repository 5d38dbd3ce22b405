package com.albeto.app.vinters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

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
        String post_data = "&device_id=" + token + "&platform=android" + "&company_id=" + company_id + "&agent=" + agent;
        try {
            return Connector.post("https://backend.example/hotelbookingdev/hotel/?form=miscapps&action=addDeviceID",
                    post_data.replace(" ", "%20"));
        } catch (IOException e) {
            Log.e("TokenIDSend", "cannot send token " + e);
            return null;
        }
    }
}
