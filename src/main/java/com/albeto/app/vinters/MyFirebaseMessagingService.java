/*
 * Handles Firebase Cloud Messaging events for the app: token refreshes and incoming messages. A
 * new token is saved to the "DeviceToken" shared preferences and then posted, along with the
 * stored company ID, to the server by the inner AsyncTask. An incoming message supplies a title
 * and body plus an optional "result" data string. readMessage parses that string as JSON to choose
 * which activity a tap on the notification opens, then posts the notification under ID 0, so each
 * new one replaces the one shown before.
 */
package com.albeto.app.vinters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, " Refreshed token: " + token);
        System.out.println(" TOKENNN FIREBASEE FIREIDxxxx : "+token);
        // Runs on every token refresh, so the server is told about each new token, not only the
        // first one.
        sendRegistrationToServer(token);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // Title and body are read from the notification payload; data-only messages leave them null.
        RemoteMessage.Notification notification = message.getNotification();
        String body = notification != null ? notification.getBody() : null;
        String title = notification != null ? notification.getTitle() : null;
        Log.d(TAG, "Notification Message Body: " + body);

        // The data map is turned into a string only for the console print below; routing reads the
        // map again by key.
        String dataFB = message.getData().toString();
        System.out.println("from FIREBASE "+dataFB);


        //logic for data message
        if(message.getData().containsKey("result")){
            String result = message.getData().get("result");
            readMessage(body,title,result);
        }else{
            // With no "result" key, the literal string "null" is passed; it is 4 characters long,
            // so readMessage's length check sends it straight to the plain open-the-app branch.
            readMessage(body,title,"null");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void readMessage(String it, String title,String result) {

        PendingIntent pendingIntent;

        //get PENDING INTENT
        String dataInfo = "none";

        System.out.println("HEREEEEEEEEEEEEEE ");
        // Only strings longer than 5 characters are parsed as JSON; "null", "" and other short
        // values skip parsing and open HomePage_v2.
        if(result.length() > 5 ){
            String companyID = "";
            String voucherReceiveID = "";
            String page = "none";
            String post_id = "";
            String review_id = "";
            String convo_id = "";
            String type = "";

            // Every routing value starts empty or "none". A parse error leaves dataInfo at "none",
            // so the voucher branch cannot be taken. Any fields read before the error keep their
            // values, though; for example, page may already be set.
            try{
                JSONObject jsonObj = new JSONObject(result);
                String redirect = "none";

                if(jsonObj.has("redirect")){
                    redirect = jsonObj.getString("redirect");

                    // At most one voucher ID is read: voucher_receive_id wins, and company_id is
                    // looked at only when it is absent.
                    if(redirect.equals("voucher")){
                        if(jsonObj.has("voucher_receive_id")){
                            voucherReceiveID = jsonObj.getString("voucher_receive_id");
                        }else if(jsonObj.has("company_id")){
                            companyID = jsonObj.getString("company_id");
                        }
                    }

                }

                // When "page" is present, a "data" object with the keys for that page must be
                // present too. getJSONObject and getString throw JSONException if a key is
                // missing, which lands in the catch below with page already assigned.
                if(jsonObj.has("page")){
                    page = jsonObj.getString("page");
                    JSONObject jsonData = jsonObj.getJSONObject("data");

                    if(page.equals("review")){
                        review_id = jsonData.getString("review_id");
                        post_id = jsonData.getString("post_id");
                    }else if(page.equals("chat")){
                        convo_id = jsonData.getString("convo_id");
                        type = jsonData.getString("type");
                    }else if(page.equals("post")){
                        post_id = jsonData.getString("post_id");
                    }
                }

                // the redirect target only applies once the whole payload was read
                dataInfo = redirect;

            }catch (final JSONException e){
                Log.e("error","cannot fetch data 0"+e);

            }

            // The voucher redirect is checked before page, so a payload carrying both redirect
            // "voucher" and page "review" opens the voucher screen.
            if(dataInfo.equals("voucher")) {

                Intent notifIntent;

                // An empty voucherReceiveID means only company_id was given (or neither), so the
                // group list opens with that company ID, which may itself be empty.
                if (voucherReceiveID.equals("")) {
                    notifIntent = new Intent(this, Voucher_GroupList.class);
                    notifIntent.putExtra("company_id", companyID);
                    notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    notifIntent = new Intent(this, Voucher_DetailV3.class);
                    notifIntent.putExtra("type_show", "pending");
                    notifIntent.putExtra("voucher_receive_id", voucherReceiveID);
                    notifIntent.putExtra("open_redeem", false);
                    notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }

                // The request code keeps the low 28 bits of the clock, so it is always a
                // non-negative int. A different request code makes a separate PendingIntent, which
                // keeps FLAG_UPDATE_CURRENT from overwriting the extras of an earlier
                // notification's intent, except when two arrive in the same masked millisecond.
                pendingIntent = PendingIntent.getActivity(this,(int) ((System.currentTimeMillis()) & 0xfffffff), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }else if(page.equals("review")) {

                Intent notifIntent = new Intent(this, Hotel_Review_List.class);
                notifIntent.putExtra("POST_ID", post_id);
                notifIntent.putExtra("REVIEW_ID", review_id);
                notifIntent.putExtra("UNREAD", 1);

                notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                pendingIntent = PendingIntent.getActivity(this, (int) ((System.currentTimeMillis()) & 0xfffffff), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else if(page.equals("post")) {

                Intent notifIntent = new Intent(this, PromoDetail_Page.class);
                notifIntent.putExtra("id", post_id);

                notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity(this, (int) ((System.currentTimeMillis()) & 0xfffffff), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else if(page.equals("chat")){
                Intent notifIntent = new Intent(this, Chat_Room.class);
                notifIntent.putExtra("TYPE", type);
                notifIntent.putExtra("HOTEL_ID", "");
                notifIntent.putExtra("BOOKING_ID", "");
                notifIntent.putExtra("CONVO_ID", convo_id);
                notifIntent.putExtra("UNREAD", 1);
                notifIntent.putExtra("STATUS_CHAT", "1");
                notifIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                pendingIntent = PendingIntent.getActivity(this,(int) ((System.currentTimeMillis()) & 0xfffffff), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }else{
                //just open app
                Intent notificationIntent = new Intent(this, HomePage_v2.class);
                // Here the plain (int) cast of the clock is used instead of the mask, so the
                // request code can be negative. Flags 0 adds no update behaviour because the
                // intent carries no extras.
                pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, 0);
            }
        }else{
            //just open app
            Intent notificationIntent = new Intent(this, HomePage_v2.class);
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, 0);
        }


        // Android 8.0 and later need a channel. The builder is tied to "notify_001", and that
        // channel is created before notify is called; creating a channel that already exists with
        // the same ID leaves the user's settings for it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            System.out.println("HEREEEEEEEEEEEEEE A ");
            // Create notification channel and builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");

            builder.setContentTitle(title);
            builder.setContentText(it);
            builder.setSmallIcon(R.drawable.logo_notification);
            builder.setColor(getResources().getColor(R.color.colorAccent));

            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);


            // Add the intent, so it shows the notification in the notification bar and takes the user to the appropriate place
            builder.setContentIntent(pendingIntent);

            //set notification alert
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            // The user can tap the notification to launch an activity
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("notify_001", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Notification ID 0 is fixed, so a new message replaces the notification already on
            // screen instead of stacking beside it.
            notificationManager.notify(0, builder.build());

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            System.out.println("HEREEEEEEEEEEEEEE B ");
            // On versions below 8.0, BigTextStyle lets the full body show when the notification is
            // expanded, not just one truncated line.
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(it)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(it))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);

        } else {
            System.out.println("HEREEEEEEEEEEEEEE C ");
            Notification notification = new Notification.Builder(this)
                    .setContentTitle(title)
                    .setContentText(it)
                    .setSmallIcon(R.drawable.logo_notification)
                    .setColor(getResources().getColor(R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notification);

        }
    }


    /**
     * Stores the FCM token locally and sends it to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // The token is kept locally under "device_token"; apply writes it asynchronously, and the
        // upload below does not wait for that write.
        SharedPreferences pref = getSharedPreferences("DeviceToken", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("device_token", token);
        editor.apply();


        // The HTTP call runs in an AsyncTask because network access on the main thread is refused
        // by Android. The token travels through the constructor, not through execute's parameters.
        new TokenIDSend(token).execute();
    }


    //Token ID
    public class TokenIDSend extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String success, error;
        String token;

        public TokenIDSend(String token){
            this.token = token;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences sharedPref = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE); // 0 - for private mode
            // The company ID defaults to an empty string when none has been saved yet, and the
            // request is still sent with company_id left blank.
            String COMPANYID = sharedPref.getString("COMPANY_ID", "");

            // The body is built by plain concatenation, with a leading '&' and no URL encoding.
            // For example, token "abc" and company "12" give
            // "&device_id=abc&platform=android&company_id=12".
            String urlParameters  = "&device_id="+token+"&platform=android&company_id="+COMPANYID;
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            // Content-Length counts UTF-8 bytes, while writeBytes below writes one byte per char;
            // the two match for ASCII text.
            int postDataLength = postData.length;


            String url = "https://api.example/hotelbookingdev/hotel/?form=miscapps&action=addDeviceID";

            try {
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                // The inner try with finally releases the connection whether the exchange succeeds
                // or throws.
                try {

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // getResponseCode completes the request. For status codes of 400 and above,
                // getInputStream below throws IOException, which the outer catch logs, so an error
                // body is never read.
                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " +url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("Result : "+response.toString());
                } finally {
                    con.disconnect();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1"+e);
            }
            // The result is always null, and onPostExecute does nothing with it beyond the
            // superclass call.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
        }
    }



}
