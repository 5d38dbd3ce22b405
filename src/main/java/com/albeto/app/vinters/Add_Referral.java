/*
 * Sends a referral code for the signed-in user to the referral API and reports the server's
 * verdict. onCreate fills the code field from the received_code extra and wires the submit button.
 * A non-empty code starts addReferral, which posts it with type_referral in the background. Its
 * result either closes the page with a toast or leaves it open behind an alert so the user can
 * correct the code. The agent and company id are read once in onCreate and reused by the task.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * Adds the signed-in user under a referrer's code: the code comes in as received_code (from a
 * scanned referral QR) or is typed, and is sent with type_referral.
 */
public class Add_Referral extends AppCompatActivity {
    Context contextpage;
    String agent, company_id, type_referral;
    EditText etReferral;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // With no extras at all, both the referral type and the prefilled code become empty
        // strings instead of failing on a null bundle.
        type_referral = extras == null ? "" : extras.getString("type_referral", "");
        String received_code = extras == null ? "" : extras.getString("received_code", "");
        setContentView(R.layout.add_referral);
        contextpage = this;
        SharedPreferences theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // A user who has not signed in gives the literal text "null" here, and that text is still
        // sent as the agent parameter.
        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
        // Labels come from this language-specific Resources object rather than the activity's own,
        // so the page follows the language stored in LanguageChoices (default "en").
        resources_language = LocaleHelper.setLocale(this, getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en")).getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The theme colours are the "#rrggbb" strings HomePage_v2 saves at launch;
        // Color.parseColor throws on the "null" default, so this page relies on that having run.
        toolbar.setBackgroundColor(Color.parseColor(theme.getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        ((TextView) findViewById(R.id.txtBtnBack)).setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txtBigTitle)).setText(resources_language.getString(R.string.add_referral_code));
        etReferral = (EditText) findViewById(R.id.etReferral);
        // A code from a scanned QR arrives prefilled, but the user can still edit it before
        // submitting.
        etReferral.setText(received_code);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTextColor(Color.parseColor(theme.getString("button", "null")));
        btnSubmit.setBackgroundColor(Color.parseColor(theme.getString("secondary", "null")));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes a code of only spaces count as empty, so it shows the
                // prompt toast and sends nothing.
                String code = etReferral.getText().toString().trim();
                if (code.length() == 0) {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.referral_code), Toast.LENGTH_LONG).show();
                } else {
                    new addReferral(code).execute();
                }
            }
        });
    }


    public void connection_alert(String message) {
        // Used for every reply whose status is not "OK", including network and JSON failures,
        // whose exception text becomes the message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes only the dialog; the page and the typed code stay so the user
                // can retry.
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * POST addReferral. OK closes the page with the server's message; otherwise the message is
     * shown in an alert.
     */
    public class addReferral extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * status stays empty unless the server's JSON is read, so any failure in doInBackground
         * sends onPostExecute to the alert branch.
         */
        String code, status = "", message = "";

        addReferral(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the code is URL-encoded; type_referral goes in as received. The leading "&"
            // gives a body such as "&referral_code=AB12&type=qr".
            String data = "&referral_code=" + URLEncoder.encode(code) + "&type=" + type_referral;
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralProgrammeApps&action=addReferral&dev=1&agent=" + agent + "&company_id=" + company_id + "&platform=hotel";
            try {
                JSONObject json = new JSONObject(Connector.post(url, data));
                status = json.getString("status");
                message = json.getString("message");
            } catch (IOException | JSONException e) {
                message = e.getMessage();
            }
            // The outcome travels in the status and message fields, not in the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before either branch, so it never stays over the
            // alert or the closing page.
            pd.dismiss();
            if (status.equals("OK")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                finish();
            } else {
                connection_alert(message);
            }
        }
    }
}
