/*
 * Scans one QR code with the camera and acts on it for a logged-in, non-staff user. The text is
 * decrypted with AESCrypt; a "give=" payload is posted to the voucher API as a collect request and
 * a "share=" payload as a share request, each on an AsyncTask that shows a progress dialog and
 * then opens the voucher list or reports the server message. Any other decrypted text is passed to
 * Add_Referral as a referral code. Theme colors, login state, agent and language are read from
 * shared preferences in onCreate before any view is styled, and the background tasks read those
 * fields.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the reader's callback, but it registers itself only when camera permission was
 * already granted at creation time.
 */
public class Scan_QR_Referral extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    Context contextpage;
    String language;
    Resources resources_language;
    Context context_language;

    String statuslogin;
    Login_Page_Activity loginstatus;

    String agent;
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color,
            button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color,
            outgoing_chat;
    /**
     * Read with getInt rather than getString, so the "transparent" preference must have been
     * stored as an int or the read fails.
     */
    int transparent_color;
    String company_id;

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    ImageView imgBtnBack;
    TextView txtBtnBack;
    LinearLayout btnBack;

    QRCodeReaderView qrCodeReaderView;

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Counts decode callbacks so that only the first one is acted on. Later callbacks that arrive
     * before the camera stops only increment it.
     */
    int isread = 0;

    /**
     * Comes from the launching intent and is forwarded unchanged to Add_Referral and to the copy
     * of this activity started after permission is granted.
     */
    String type_referral = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type_referral = extras.getString("type_referral", "");
        }

        setContentView(R.layout.scan_general);
        contextpage = this;
        // Must run before the toolbar setup below, which parses nav_top_color, and before any text
        // is read from resources_language. A nav_top preference left at its "null" default would
        // make Color.parseColor throw.
        mainDataDefault();

        //TOOLBAR
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actiontoggle =  new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actiontoggle);
        actiontoggle.syncState();
        // With the indicator disabled the toggle shows no hamburger icon. The right-side drawer is
        // opened from the options menu instead.
        actiontoggle.setDrawerIndicatorEnabled(false);
        //KEEP THIS CODE FOR STATUS BAR
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive, so only "#ffffff" gets a black status
            // bar. "#FFFFFF" is used as is.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // The string "1" means logged in everywhere in this class. onResume reads it again, so a
        // change made by another screen is picked up on return.
        statuslogin = loginstatus.getPreferences(Scan_QR_Referral.this,"status");
        Log.d("status",statuslogin);

        //toolbar
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        ((TextView) findViewById(R.id.result_text_view)).setText(resources_language.getString(R.string.scan_your_qr_code_here));

        // When permission is missing, the listener is not attached in this instance. The grant
        // path in onRequestPermissionsResult starts a new copy of the activity, whose onCreate
        // then takes the else branch.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CAMERA },
                    MY_CAMERA_REQUEST_CODE);
        } else {
            qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to change the autofocus interval
            qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to set front camera preview
            qrCodeReaderView.setFrontCamera();

        // Use this function to set back camera preview
            qrCodeReaderView.setBackCamera();
        }
    }


    /**
     * Loads every preference this screen needs into fields. Missing color keys default to the text
     * "null", missing company id to an empty string, and missing language to "en".
     * resources_language comes from the context returned by LocaleHelper.setLocale and supplies
     * every user-facing string on this screen, so labels follow the stored language choice.
     */
    public void mainDataDefault(){
        SharedPreferences colorsTheme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colorsTheme.getString("primary", "null");
        secondary_color = colorsTheme.getString("secondary", "null");
        tertiary_color = colorsTheme.getString("tertiary", "null");
        quaternary_color = colorsTheme.getString("quaternary", "null");
        quinary_color = colorsTheme.getString("quinary", "null");

        button_color = colorsTheme.getString("button", "null");
        title_color = colorsTheme.getString("title", "null");
        dashboard_color = colorsTheme.getString("dashboard", "null");
        nav_top_color = colorsTheme.getString("nav_top", "null");
        logo_color = colorsTheme.getString("logo", "null");
        icon_color = colorsTheme.getString("icon", "null");
        toolbar_color = colorsTheme.getString("toolbar", "null");
        transparent_color = colorsTheme.getInt("transparent", 0);
        outgoing_chat = colorsTheme.getString("outgoing_chat", "null");

        SharedPreferences item_company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = item_company_id.getString("COMPANY_ID", "");

        SharedPreferences itemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = itemUser.getString("agent", "null");

        SharedPreferences languageset = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languageset.getString("language", "en");

        String lang = LocaleHelper.getLanguage(contextpage);
        if(!lang.equals(language)){
        }
        context_language = LocaleHelper.setLocale(contextpage, language);

        resources_language = context_language.getResources();
    }


    /**
     * Appends the stored language as a query parameter, for example "?form=A" with language "en"
     * becomes "?form=A&lang=en". An empty language or the text "null" leaves the URL unchanged.
     * The URL must already contain a "?" because the parameter starts with "&".
     */
    public String addLangAPI(String url){
        if (language.isEmpty() || language.equalsIgnoreCase("null")){
        }else {
            url =  url + "&lang=" + language;
        }

        return url;
    }

    /**
     * Routes the decoded text. Only the first callback passes the isread check, and the camera
     * stops at once so no second scan is processed. Every branch either finishes the activity or
     * hands off to a background task that finishes it, except a network or parse failure, which
     * leaves the screen open with the camera stopped.
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        isread = isread + 1;
        if (isread == 1) {
            qrCodeReaderView.stopCamera();
            boolean encoded = false;
            boolean can_click = false;
            System.out.println(" QRRRRRRRRR "+text);

            SharedPreferences itemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String role = itemUser.getString("role", "null");

            // Staff accounts and users who are not logged in both get the "coming soon" message
            // and the screen closes without decrypting anything.
            if(role.equals("staff") == false){
                if(statuslogin.equals("1")) {
                    String result = "";
                    try {
                        // If decryption throws, for example because the text is not valid Base64,
                        // result stays empty, and the empty-result branch below then shows the
                        // invalid-QR message.
                        result = AESCrypt.decrypt("QR_SECRET_KEY_PLACEHOLDER", text);
                        System.out.println("RECEIVED RECEIVED QR " + result);
                        encoded = true;
                    } catch (GeneralSecurityException | IllegalArgumentException ex) {
                        encoded = false;
                    }

                    String[] PartResult;

                    // Worked cases: "give=ABC" collects with key "ABC". "share=12:agentX" shares
                    // with voucher_id "12" and owner "agentX". "share=12" has one part and is
                    // rejected as invalid. Text with neither prefix keeps can_click true and goes
                    // to Add_Referral.
                    if (result.length() > 0) {
                        can_click = true;
                        if (result.startsWith("give")) {
                            // replace removes every occurrence of "give=", not only the leading
                            // one, so the key sent is the remaining text.
                            result = result.replace("give=", "");
                            can_click = false;
                            new collectQRVoucher(result).execute();
                        } else if (result.startsWith("share")) {
                            result = result.replace("share=", "");
                            // Only the first two colon-separated parts are used. In "share=1:a:b"
                            // the owner is "a" and "b" is dropped.
                            PartResult = result.split(":");

                            if (PartResult.length >= 2) {
                                // payload is "voucher_id:owner_agent"
                                String voucher_id = PartResult[0];
                                String code = PartResult[1];

                                can_click = false;
                                // The constructor takes the owner first and the voucher id second,
                                // matching how the share payload is split.
                                new shareQRVoucher(code, voucher_id).execute();
                            } else {
                                can_click = false;
                                encoded = false;
                            }
                        } else {
                            // any other decoded text is handled as a referral code
                            encoded = false;
                        }
                    }else{
                        can_click = false;
                    }

                    // When encoded is still true, a background task has started and it decides
                    // where to go next, so nothing happens here. Otherwise can_click chooses
                    // between opening Add_Referral with the decrypted text and showing the
                    // invalid-QR message.
                    if(encoded == false) {
                        if (can_click == true) {
                            Intent intent = new Intent(contextpage, Add_Referral.class);
                            intent.putExtra("type_referral", type_referral);
                            intent.putExtra("received_code", result);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }else{
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else{
                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * URL-encodes a form value as UTF-8. For example "a b&c" becomes "a+b%26c". If UTF-8 is
     * reported as unsupported, the value is returned unencoded.
     */
    private static String formValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Tests whether the whole text is padded Base64: groups of four characters, with the last
     * group allowed to end in "=" or "==". "YWJj" matches and "YWJ" does not. The empty string
     * fails because the final group is mandatory.
     */
    public boolean checkForEncode(String text){
        Pattern regex = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
        Matcher matcher = regex.matcher(text);
        if(matcher.find()){
            System.out.println("true");
            return true;
        }else{
            System.out.println("false");
            return false;
        }
    }

    /**
     * Only the camera request code is handled. A grant restarts this activity with the same
     * type_referral so the reader is set up in onCreate, and a denial or empty result closes the
     * screen with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, Scan_QR_Referral.class).putExtra("type_referral", type_referral));
                finish();
            }
            else {
                Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Builds a non-cancelable progress dialog using the custom progressdialog layout and a
     * transparent window background. The content view is set after show(). A BadTokenException
     * from show(), raised when the context's window is no longer valid, is swallowed so the caller
     * still receives a dialog.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try{
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menuRight item toggles the drawer anchored on the right edge and consumes the event.
     * Every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The login state is checked again on each return to the screen. The drawer is rebuilt with
     * the current status so its items match whether the user is logged in.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(Scan_QR_Referral.this,"status");
        //Login Status
        if(statuslogin.equals("1")){
            checkingAgentStatus();
        }

        DrawerItem setDrawer = new DrawerItem();
        setDrawer.DrawerItem(Scan_QR_Referral.this, rv_drawer, statuslogin, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A logged-in user with no stored agent is logged out locally: the agent, access keys and role
     * are blanked, status is set to "0", and HomePage_v2 is started as a new task, which clears
     * this activity from the back stack. Any other agent value is checked by AgentCheckingClass.
     */
    private void checkingAgentStatus(){
        SharedPreferences intentUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agentItem = intentUser.getString("agent","null");
        if(agentItem.equals("") || agentItem.equals("null")){
            SharedPreferences.Editor editorUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editorUser.putString("agent","");
            editorUser.putString("access_key","");
            editorUser.putString("aKey","");
            editorUser.putString("role","");
            editorUser.apply();

            //save data login page
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Scan_QR_Referral.this, "status", "0");

            Intent back = new Intent(Scan_QR_Referral.this,HomePage_v2.class);
            back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(back);
        }else{
            AgentCheckingClass checkAgent = new AgentCheckingClass();
            checkAgent.checkingAgentStatus(Scan_QR_Referral.this);
        }
    }

    /**
     * Sends a "give" key to the voucher collect action and reacts to the JSON reply.
     * doInBackground fills the result fields and onPostExecute reads them on the UI thread.
     */
    public class collectQRVoucher extends AsyncTask<String, String, String> {
        String data = "";
        String key;
        /**
         * Set to true on an IOException, an empty body, or a reply that is not valid JSON.
         * connection_error then holds the text shown in the alert.
         */
        boolean no_connection = false;
        String connection_error = "";

        /**
         * error becomes "none" when the reply's status is "OK". Otherwise it holds the server's
         * message, which is shown as a toast.
         */
        String error, success;
        String owner_agent, voucher_id, stamp_id;
        ProgressDialog pd;

        public collectQRVoucher(String key){
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            // contextpage is this activity, so the dialog is attached to the scan screen.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The key travels in the form-encoded POST body, while the agent and action are passed
            // in the URL query string.
            String postParameters = "&key="+ formValue(key);

            postParameters = postParameters.replace(" ", "%20");
            byte[] postData = postParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            String getUrl = getResources().getString(R.string.app_url_api_hotel_c3);
            // The base URL comes from a string resource, so it must not already contain a query
            // string for this "?" to be correct. The agent field is read here from the background
            // thread after onCreate has set it.
            getUrl = getUrl + "?platform=hotel&platform=hotel&form=VoucherApps&action=collect&agent=" + agent+ "&dev=1";

            getUrl = addLangAPI(getUrl);

            try {
                //create URL object.
                URL url = new URL(getUrl);
                //connecting
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
                connection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream( connection.getOutputStream() );
                wr.writeBytes( postParameters );
                wr.flush();
                wr.close();

                // Reading the response code sends the request. For HTTP error statuses,
                // getInputStream below throws an IOException, so those replies go to the
                // no_connection path instead of being parsed.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + getUrl);
                System.out.println("Post parameters : " + postParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without separators, which does not affect JSON parsing.
                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                //print result
                System.out.println("Result : " + response.toString());

                if (response.toString().length() > 0) {
                    data = response.toString();

                    try {
                        JSONObject jSon = new JSONObject(data);
                        // A reply without a "status" or "message" key throws JSONException, so it
                        // is treated like a connection failure and its raw text is shown in the
                        // alert.
                        if(jSon.getString("status").equals("OK")){
                            error = "none";
                            success = jSon.getString("message");
                        }else{
                            error = jSon.getString("message");
                        }
                    } catch (JSONException err) {
                        Log.e("error", "cannot fetch data 0" + err);
                        //jika tidak bisa connect ke server
                        no_connection = true;
                        connection_error = err.getMessage() + response.toString();
                    }
                } else {
                    //jika tidak bisa connect ke server
                    no_connection = true;
                    connection_error = response.toString();
                }
            }catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);
                //jika tidak bisa connect ke server
                no_connection = true;
                connection_error = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {
                    Intent intent = new Intent(contextpage, Voucher_GroupList.class);
                    Bundle bundle = new Bundle();
                    // The voucher list is opened with an empty company_id rather than the stored
                    // company_id field.
                    bundle.putString("company_id", "");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Sends a share request that names the scanned code's owner as the customer and the logged-in
     * agent as the receiver. The request, parsing and result handling follow the same steps as
     * collectQRVoucher.
     */
    public class shareQRVoucher extends AsyncTask<String, String, String> {
        String data = "";
        String owner_agent, voucher_id, stamp_id;
        boolean no_connection = false;
        String connection_error = "";

        String error, success;

        ProgressDialog pd;

        /**
         * owner_agent is the second part of the share payload and voucher_id is the first, as
         * passed from onQRCodeRead.
         */
        public shareQRVoucher(String owner_agent, String voucher_id){
            this.owner_agent = owner_agent;
            this.voucher_id = voucher_id;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Scan_QR_Referral.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Every value is URL-encoded before being joined. All three parameters go in the POST
            // body, and only the platform, form and action are in the query string.
            String postParameters = "&customer="+ formValue(owner_agent) + "&agent=" + formValue(agent) + "&voucher_receive_id=" + formValue(voucher_id);

            postParameters = postParameters.replace(" ", "%20");
            byte[] postData = postParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            String getUrl = getResources().getString(R.string.app_url_api_hotel_c3);
            getUrl = getUrl + "?platform=hotel&form=VoucherApps&action=shareQR";

            getUrl = addLangAPI(getUrl);

            try {
                //create URL object.
                URL url = new URL(getUrl);
                //connecting
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
                connection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream( connection.getOutputStream() );
                wr.writeBytes( postParameters );
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + getUrl);
                System.out.println("Post parameters : " + postParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                if (response.toString().length() > 0) {
                    data = response.toString();

                    try {
                        JSONObject jSon = new JSONObject(data);
                        if(jSon.getString("status").equals("OK")){
                            error = "none";
                            success = jSon.getString("message");
                        }else{
                            error = jSon.getString("message");
                        }
                    } catch (JSONException err) {
                        Log.e("error", "cannot fetch data 0" + err);
                        //jika tidak bisa connect ke server
                        no_connection = true;
                        // The parse error text and the raw reply are joined into one string for
                        // the alert.
                        connection_error = err.getMessage() + response.toString();
                    }
                } else {
                    //jika tidak bisa connect ke server
                    no_connection = true;
                    connection_error = response.toString();
                }
            }catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);

                //jika tidak bisa connect ke server
                no_connection = true;
                connection_error = ex.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            // After the OK dismisses this alert, the screen remains with the camera stopped, and
            // the user leaves with the back button.
            if (no_connection == true) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {
                    Intent intent = new Intent(contextpage, Voucher_GroupList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("company_id", "");
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }else{
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Shows msg with an empty title and a single OK button that only cancels the dialog. It does
     * not retry the request or close the activity.
     */
    public void connection_alert(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(Scan_QR_Referral.this);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }
}
