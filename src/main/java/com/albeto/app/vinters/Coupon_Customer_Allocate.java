/*
 * Claims a scanned coupon stamp as soon as the page opens. onCreate reads the stamp_key extra and
 * the stored agent and company id, then starts allocateStamp without waiting for input. The task
 * posts them to the coupon API. On status "OK" it toasts the server's message and replaces this
 * page with Coupon_Page; otherwise the message stays in txtMessage as the page's only content.
 */
package com.albeto.app.vinters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Scan_General opens it for a "stampcollect=" QR: the stamp key is sent to the server, which puts
 * the stamp on the user's coupon card; the card page then shows it.
 */
public class Coupon_Customer_Allocate extends AppCompatActivity {
    Context contextpage;
    String stamp_key, agent, company_id;
    TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced directly, so the page must be started with extras; a missing
        // stamp_key becomes an empty key sent to the server.
        stamp_key = getIntent().getExtras().getString("stamp_key", "");
        setContentView(R.layout.coupon_customer_allocate);
        contextpage = this;
        // With no sign-in the agent is the text "null", and the server's reply decides what
        // happens.
        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
        SharedPreferences theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(theme.getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        ((TextView) findViewById(R.id.txtBtnBack)).setText(R.string.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // Started from onCreate, so each new instance of the page posts the stamp key once more.
        new allocateStamp().execute();
    }


    /**
     * POST allocateStamp with the scanned key. OK opens Coupon_Page; any other reply shows its
     * message here.
     */
    public class allocateStamp extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Both stay empty until the reply is parsed; an exception leaves status empty and puts its
         * text in message.
         */
        String status = "", message = "";

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only stamp_key is URL-encoded; agent and company id are added as stored.
            String data = "&agent=" + agent + "&company_id=" + company_id + "&stamp_key=" + URLEncoder.encode(stamp_key);
            String url_String = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=CouponCardApps&action=allocateStamp&dev=1&platform=hotel";
            try {
                JSONObject json = new JSONObject(Connector.post(url_String, data));
                status = json.getString("status");
                message = json.getString("message");
            } catch (IOException | JSONException e) {
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (status.equals("OK")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // finish after starting Coupon_Page, so Back from the card skips this page.
                startActivity(new Intent(contextpage, Coupon_Page.class));
                finish();
            } else {
                // The page stays open showing the failure text, whether it came from the server or
                // from an exception.
                txtMessage.setText(message);
            }
        }
    }
}
