/*
 * On each token refresh, and only when Google Play services are available, the service fetches the
 * current Firebase instance ID token, stores it in the "DeviceToken" preferences and starts a
 * background task that posts it to the backend together with the stored company id.
 * checkPlayServices is static so activities can call it too; given an Activity it can show a
 * resolution dialog or finish that activity, while the service itself only gets a true or false
 * answer. TokenIDSend is an inner class because it reads shared preferences through the enclosing
 * service. The task only prints the response code and body, and always returns null.
 */
package com.albeto.app.vinters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";

    @Override
    public void onTokenRefresh() {
        // Without Play services the refreshed token is neither saved nor sent.
        if(checkPlayServices(this))
        {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d(TAG, " Refreshed token received");
            // Save updated InstanceID token and send it to the server.
             sendRegistrationToServer(refreshedToken);

        }

    }

    private void sendRegistrationToServer(String token) {
        // apply() writes the preference asynchronously, so the network send below may start before
        // the write reaches disk.
        SharedPreferences.Editor tokenID = getSharedPreferences("DeviceToken", MODE_PRIVATE).edit();
        tokenID.putString("device_token", token);
        tokenID.apply();

        // The token goes in through the constructor, so the varargs of doInBackground are not used
        // and execute() is called with no arguments.
        new TokenIDSend(token).execute();

    }

    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        int result = gapi.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false; for a resolvable error an Activity caller
        // shows Google's dialog with request code 9000, and for any other error the activity is
        // finished.
        if (result != ConnectionResult.SUCCESS) {
            // Dialogs and finishing only apply when called from an activity
            if (context instanceof Activity) {
                if (gapi.isUserResolvableError(result)) {
                    gapi.getErrorDialog((Activity) context, result, 9000).show();
                } else {
                    ((Activity) context).finish();
                }
            }
            return false;
        }
        return true;
    }

    public  class TokenIDSend extends AsyncTask<String,String,String> {
        String token;
        public TokenIDSend(String token) {
            this.token = token;

        }

        ProgressDialog pd;
        String success;
        String error;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences AppCompanyID = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            // Falls back to an empty string when no company id is stored, which is then sent as an
            // empty company_id field.
            String company_id = AppCompanyID.getString("COMPANY_ID", "");



            // Built as a form body; Content-Length is taken from the UTF-8 byte count of this same
            // string.
            String post_data = "&device_id=" + token + "&platform=android"+"&company_id="+company_id;
            byte[] urlParameters = post_data.getBytes( Charset.forName("UTF-8") );
            int postDataLength = urlParameters.length;

            String paymentinfo_url_post = "https://backend.example/hotelbookingdev/hotel/?form=miscapps&action=addDeviceID";

            HttpsURLConnection con = null;
            try {
                URL url = new URL(paymentinfo_url_post);
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                try {
                    wr.writeBytes(post_data);
                    wr.flush();
                } finally {
                    wr.close();
                }

                // getResponseCode sends the request and blocks until the status line arrives,
                // which is why this runs off the main thread.
                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + paymentinfo_url_post);
                System.out.println("Post parameters : platform=android&company_id=" + company_id);
                System.out.println("Response Code : " + responseCode);

                // For an error status getInputStream throws an IOException, so error responses end
                // in the catch block and their body is not read.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                try {
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                } finally {
                    in.close();
                }

                System.out.println("Result : " + response.toString());



            } catch (IOException e) {
                // Any failure is only logged; there is no retry and the task still returns null.
                Log.e("error", "cannot fetch data 1" + e);
            } finally {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or failed.
                if (con != null) {
                    con.disconnect();
                }
            }

return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


        }

    }



}
