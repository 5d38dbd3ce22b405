/*
 * Requests a password-reset link for an e-mail address. onCreate loads theme, company and language
 * through mainDataDefault and styles the page. The submit button starts ResetPassword only for
 * text matching Android's e-mail pattern. The task posts the encoded address to the forgotPassword
 * endpoint and sorts the reply into three outcomes: a transport or parse failure shown by
 * connection_alert, a success dialog that closes the page, or a server refusal shown as a toast.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.URLEncoder;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reset password, opened from the login page's "Forgot password?" link: the user gives the e-mail
 * of the account and the server sends a reset link to it.
 */
public class Forget_Password_Acitivity extends AppCompatActivity {
    LinearLayout btnBack;
    TextView txtBtnBack, txtBigTitle, txtDesc;
    EditText etEmail;
    Button btnSubmit;
    String secondary_color, button_color, nav_top_color, company_id, language;
    Context contextpage;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contextpage must be set before mainDataDefault, which passes it to
        // LocaleHelper.setLocale; in the other order it would pass null.
        contextpage = this;
        // The colours must be loaded before the views are styled below; they are the "#rrggbb"
        // strings saved by HomePage_v2.
        mainDataDefault();
        setContentView(R.layout.forget_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // HomePage_v2 writes colours in lowercase hex, so a white bar arrives exactly as
        // "#ffffff"; it gets a black status bar rather than a white one.
        if (nav_top_color.equals("#ffffff")) {
            window.setStatusBarColor(getResources().getColor(R.color.black));
        } else {
            window.setStatusBarColor(Color.parseColor(nav_top_color));
        }

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBigTitle = (TextView) findViewById(R.id.txtBigTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        txtBtnBack.setText(resources_language.getString(R.string.back));
        txtBigTitle.setText(resources_language.getString(R.string.reset_password));
        txtDesc.setText(resources_language.getString(R.string.forget_password_msg));
        btnSubmit.setText(resources_language.getString(R.string.send_reset_link));
        // setFilters replaces any earlier input filters on this field with
        // EditTextChecking.EMOJI_FILTER alone.
        etEmail.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Eight values, an x and a y radius for each of the four corners, round every corner by 10
        // pixels.
        shape.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(shape);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                // An address the pattern rejects shows the error on the field and sends nothing;
                // trimming first keeps surrounding spaces from failing it.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    etEmail.setError(resources_language.getString(R.string.invalid_email_address));
                } else {
                    new ResetPassword(email).execute();
                }
            }
        });
    }

    public void mainDataDefault() {
        SharedPreferences data_theme_check = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        secondary_color = data_theme_check.getString("secondary", "null");
        button_color = data_theme_check.getString("button", "null");
        nav_top_color = data_theme_check.getString("nav_top", "null");
        SharedPreferences data_company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = data_company_id.getString("COMPANY_ID", "");
        SharedPreferences locale_choice = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = locale_choice.getString("language", "en");
        // The language code is kept so the request can ask for server messages in the same
        // language through the lang parameter.
        resources_language = LocaleHelper.setLocale(contextpage, language).getResources();
    }

    public class ResetPassword extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * error holds "none" after an OK status and the server's message otherwise. It is set only
         * when both keys parse, so whenever no_connection is false it is non-null.
         */
        String email, error, message;
        boolean no_connection = false;
        String connection_error = "";

        public ResetPassword(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            pd = Login_Page_Activity.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // If encoding fails, the raw address is sent instead and only the stack trace records
            // it.
            String encoded_email = email;
            try {
                encoded_email = URLEncoder.encode(email, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String data = "&email=" + encoded_email;
            String url = getResources().getString(R.string.app_url_api_hotelaccess_c3) + "?form=forgotPassword&platform=hotel&company_id=" + company_id + "&lang=" + language;
            try {
                String response = Connector.post(url, data);
                try {
                    JSONObject obj = new JSONObject(response);
                    message = obj.getString("message");
                    error = obj.getString("status").equals("OK") ? "none" : message;
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    // The raw response is appended so the alert shows what the server sent instead
                    // of JSON.
                    connection_error = e.getMessage() + response;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Failures are tested first because error is still null in that case and cannot be
            // compared.
            if (no_connection) {
                connection_alert(connection_error);
            } else if (error.equals("none")) {
                // Back to the login page once the user has read where the link went.
                AlertDialog.Builder builder = new AlertDialog.Builder(contextpage);
                builder.setTitle("");
                builder.setMessage(message);
                // Not cancelable: Back and taps outside do nothing, so the page closes only
                // through OK.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else {
                // Here error is the server's message for a non-OK status.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void connection_alert(String connection_error) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextpage);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(connection_error);
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only the dialog closes; the typed address stays for another try.
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }
}
