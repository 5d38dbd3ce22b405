/*
 * Scans a QR code with the camera and routes the user by what the decoded text contains. onCreate
 * calls mainDataDefault first to load the theme colours, company id, agent and language from
 * shared preferences, then sets up the toolbar, the drawer and either the reader or a camera
 * permission request. On the first decoded frame, onQRCodeRead stops the camera, AES-decrypts the
 * text and branches on its prefix. It either posts a voucher collect or share request through one
 * of the two AsyncTasks, opens stamp allocation, or treats the text as a hotel room code checked
 * against the company id. The tasks share the agent, the language suffix and the progress dialog
 * helper, and on the UI thread they open the voucher list, show a toast or raise an alert.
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
import android.util.Patterns;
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
 * The activity is its own read listener, but it is registered only in onCreate when camera
 * permission is already granted, so no scan callback arrives before that.
 */
public class Scan_General extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * Passed with the camera permission request and matched again in onRequestPermissionsResult to
     * recognise that request's answer.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Filled by mainDataDefault, with the literal text "null" when a key is absent; nav_top_color
     * is the one this activity reads, for the toolbar and status bar.
     */
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,
                       button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color,
                       outgoing_chat;
    int transparent_color;

    /**
     * context_language is the context returned by LocaleHelper.setLocale for the saved language,
     * and resources_language supplies every localized string shown here.
     */
    Context context_language;
    Resources resources_language;
    String language;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    /**
     * A value of "1" selects the logged-in branches in onQRCodeRead and onResume; it is reread on
     * every onResume.
     */
    String statuslogin;

    RecyclerView rv_drawer;
    DrawerLayout drawer;
    Context contextpage;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Used only as a holder for the getPreferences and setPreferences helpers, not shown as a
     * screen.
     */
    Login_Page_Activity loginstatus;

    QRCodeReaderView qrCodeReaderView;

    TextView result_text_view;

    /**
     * company_id must equal the second field of a hotel room code; agent is sent with the voucher
     * requests.
     */
    String company_id,agent;
    /**
     * Incremented on every decode callback, and only the call that makes it 1 is handled. Frames
     * that still arrive after stopCamera, or while the next screen starts, therefore cause no
     * second request or intent. Nothing resets it, so one instance handles one scan.
     */
    int isread = 0;

    /**
     * The value "concierge" skips the voucher decoding and goes straight to the hotel room path;
     * it is carried over when the activity restarts after the permission grant.
     */
    String open_from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the intent extras under the key "open_from", with "" when that key is absent
        // from the bundle.
        Bundle extras = getIntent().getExtras();
        open_from = extras.getString("open_from", "");

        setContentView(R.layout.scan_general);
        contextpage = this;
        // Must run before the toolbar colouring and before any resources_language lookup, since
        // both nav_top_color and resources_language are set there.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /*Drawer*/
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is attached to the drawer, but its indicator is disabled, so the drawer is
        // opened through the options menu item instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21. An exact "#ffffff" top colour gets a black status
        // bar, and any other stored value is parsed as given.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(Scan_General.this,"status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        result_text_view = (TextView) findViewById(R.id.result_text_view);
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);

        result_text_view.setText(resources_language.getString(R.string.scan_your_qr_code_here));

        // When permission is denied the reader stays unconfigured and a request is made; the
        // result handler then restarts this activity. Otherwise the listener is attached and
        // autofocus runs every 2000 ms.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if(permissionCheck == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA }, MY_CAMERA_REQUEST_CODE);
        }else{
            qrCodeReaderView.setOnQRCodeReadListener(this);
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }
    }

    /**
     * Missing string colours default to "null", the company id to "", the agent to "null", the
     * language to "en" and the transparent value to 0. The localized resources are then built for
     * the chosen language.
     */
    public void mainDataDefault(){
        SharedPreferences user_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = user_color.getString("primary","null");
        secondary_color = user_color.getString("secondary","null");
        tertiary_color = user_color.getString("tertiary","null");
        quaternary_color = user_color.getString("quaternary","null");
        quinary_color = user_color.getString("quinary","null");
        button_color = user_color.getString("button","null");
        title_color = user_color.getString("title","null");
        dashboard_color = user_color.getString("dashboard","null");
        nav_top_color = user_color.getString("nav_top","null");
        logo_color = user_color.getString("logo","null");
        icon_color = user_color.getString("icon","null");
        toolbar_color = user_color.getString("toolbar","null");
        transparent_color = user_color.getInt("transparent",0);
        outgoing_chat = user_color.getString("outgoing_chat","null");

        SharedPreferences compID = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        company_id = compID.getString("COMPANY_ID","");

        SharedPreferences user_pref = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = user_pref.getString("agent","null");

        SharedPreferences language_choices = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language =  language_choices.getString("language","en");

        LocaleHelper.getLanguage(contextpage);
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }

    /**
     * Form-encodes a value as UTF-8, for example "a b&c" becomes "a+b%26c". The checked exception
     * cannot occur because every Java platform supports UTF-8, so it is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Appends the language unless it is empty or "null" in any letter case; for example
     * "...&dev=1" with "en" gives "...&dev=1&lang=en". The URL must already carry a query string,
     * since the suffix starts with "&".
     */
    public String addLangAPI(String url){
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            url += ("&lang="+language);
        }
        return url;
    }

    /**
     * Handles a decode in a fixed order: the staff role first, then the login status, then the
     * voucher prefixes, then the hotel room format. Every outcome except the voucher requests and
     * the stamp screen ends with finish().
     */
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        isread++;
        if(isread == 1){
            qrCodeReaderView.stopCamera();

            System.out.println(" QRRRRRRRRR "+text);

            // The role is read fresh from preferences here, and staff are turned away before the
            // login status is even checked.
            if(getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE).getString("role", "null").equals("staff")) {

                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                finish();

            }else if(statuslogin.equals("1")) {
                //voucher
                Boolean valid = false;
                // The decrypted voucher text has one of three forms: "give=KEY",
                // "share=VOUCHER:OWNER" or "stampcollect=KEY".
                if(!open_from.equals("concierge")) {
                    String customer_qr = "",encrypt_check = "";
                    try {
                        customer_qr = AESCrypt.decrypt("QR_SECRET_KEY_PLACEHOLDER", text);
                        valid = true;
                        encrypt_check = customer_qr;
                        System.out.println("RECEIVED RECEIVED QR " + customer_qr);
                    } catch (GeneralSecurityException | IllegalArgumentException e) {
                        valid = false;
                        encrypt_check = "";
                        System.out.println(text + " errrorrr qr " + e);
                    }

                    System.out.println(" sgkldjgksdgjkfghdfkjghdf AAAA ");

                    // encrypt_check is non-empty only when decryption succeeded and gave text, so
                    // a failed or empty decrypt leaves valid false and falls through to the hotel
                    // path.
                    if (encrypt_check.length() > 0) {

                        // replace removes every "give=" in the text, not only the prefix; for
                        // example "give=abc" leaves "abc" as the key posted by collectQRVoucher.
                        if (customer_qr.startsWith("give")) {
                            customer_qr = customer_qr.replace("give=", "");
                            valid = true;
                            new collectQRVoucher(customer_qr).execute();

                        } else if (customer_qr.startsWith("share")) {
                            customer_qr = customer_qr.replace("share=", "");
                            // For example "share=12:agent7" gives voucher_id "12" and owner_agent
                            // "agent7".
                            String[] customer = customer_qr.split(":");
                            String voucher_id = customer[0];
                            String owner_agent = customer[1];

                            valid = true;
                            new shareQRVoucher(owner_agent, voucher_id).execute();

                        } else if (customer_qr.startsWith("stampcollect")) {
                            // The stamp key is handed to Coupon_Customer_Allocate under
                            // "stamp_key", and this screen closes.
                            customer_qr = customer_qr.replace("stampcollect=", "");
                            valid = true;
                            Intent intent = new Intent(contextpage,Coupon_Customer_Allocate.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("stamp_key",customer_qr);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            // An unknown prefix keeps valid false, so the same text is tried as a
                            // hotel room code below.
                            valid = false;
                        }
                    }

                }

                //hotel room
                if(!valid || open_from.equals("concierge")) {
                    // Runs for concierge scans, or when the voucher path found nothing. A
                    // successful voucher branch sets valid to true and skips this block.
                    String hotel_qr = "";
                    try {
                        hotel_qr = AESCrypt.decrypt("<hotel_qr_key>", text);
                        valid = true;
                    } catch (GeneralSecurityException | IllegalArgumentException e) {
                        valid = false;
                        System.out.println(text + " errrorrr qr " + e);
                    }

                    System.out.println(text + " QRRRRRRfffffRRR " + hotel_qr);

                    // A failed decrypt leaves hotel_qr as "", and splitting that gives one empty
                    // element, so neither length case matches and valid becomes false.
                    String[] hotel_details = hotel_qr.split(":");
                    // Four fields are hotel id, company id, room id and key. For example
                    // "5:C1:101:xyz" with company_id "C1" opens Amenities_List with room "101",
                    // hotel "5" and key "xyz".
                    if (hotel_details.length == 4) {

                        String hotelidstats = hotel_details[1];
                        if (company_id.equals(hotelidstats)) {
                            String hotelid = hotel_details[0];
                            String roomid = hotel_details[2];
                            String qr_key = hotel_details[3];

                            Intent intent1 = new Intent(Scan_General.this, Amenities_List.class);
                            intent1.putExtra("ROOM_ID", roomid);
                            intent1.putExtra("HOTEL_ID", hotelid);
                            intent1.putExtra("QR_KEY", qr_key);
                            // With CLEAR_TOP, an existing Amenities_List in the task is brought
                            // forward and the activities above it are cleared.
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            finish();

                        } else {

                            //warning
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_company_id), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (hotel_details.length == 3) {

                        // A three-field code from the matching company only shows a toast asking
                        // for the in-room code; no screen is opened.
                        String hotelidstats = hotel_details[1];
                        if (company_id.equals(hotelidstats)) {
                            String hotelid = hotel_details[0];
                            String roomid = hotel_details[2];

                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.scan_qr_code_in_your_room_to_request_for_amenities), Toast.LENGTH_SHORT).show();
                            finish();

                        } else {

                            //warning
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_company_id), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        valid = false;
                    }
                }

                // Reached with valid false when neither key decrypted to a recognised format; a
                // hotel code with a wrong company id has already shown its own toast.
                if(!valid) {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
                    finish();
                }

            }else {
                //warning

                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                finish();
            }

        }

    }

    /**
     * Checks for the Base64 alphabet with a length that is a multiple of four and at most two "="
     * padding characters. For example "QUJD" and "QUI=" match, while "QUJ" and "" do not.
     */
    public boolean checkForEncode(String value){
        boolean valid_encode = false;
        Pattern patternEncoding = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$");
        Matcher matcher = patternEncoding.matcher(value);
        if(matcher.find()) {
            System.out.println("true");
            valid_encode = true;
        } else{
            System.out.println("false");
            valid_encode = false;
        }
        return valid_encode;
    }

    /**
     * On a grant, the activity restarts so that onCreate runs again with permission and configures
     * the reader, keeping open_from. An empty result array, as when the request is cancelled, is
     * treated like a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(this, Scan_General.class);
                intent.putExtra("open_from",open_from);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Uses the platform email pattern on the whole input; a partial match does not count.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * show() runs first so that the dialog's window exists before its background and layout are
     * replaced. A BadTokenException from an invalid window token is swallowed, and the dialog is
     * still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menuRight item toggles the drawer on the right edge; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Login status is reread because another screen may have changed it, and the drawer is rebuilt
     * from that status. The agent check runs only for logged-in users.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(Scan_General.this,"status");

        new DrawerItem().DrawerItem(this,rv_drawer,statuslogin,drawer);

        if(statuslogin.equals("1")) {
            checkingAgentStatus();
        }

    }

    /**
     * A logged-in state with an empty or "null" agent is treated as broken. The stored credentials
     * are blanked, the status is set to "0", and HomePage_v2 starts as a new task that clears the
     * back stack. Otherwise the check is delegated to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences agentCheck = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agentID = agentCheck.getString("agent", "null");
        if (agentID.equals("") || agentID.equals("null")) {

            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();


            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else {
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    /**
     * Shows the message in an untitled dialog that is dismissed with its OK button; the activity
     * stays open underneath.
     */
    public void connection_alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Posts a "give" key to the voucher collect action. onPreExecute shows the progress dialog on
     * the UI thread, doInBackground records the outcome in fields, and onPostExecute reads those
     * fields.
     */
    public class collectQRVoucher extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;
        String data;
        String error;
        String success;

        String stamp_id,owner_agent,voucher_id;
        String connection_error = "";

        String key;

        public collectQRVoucher(String key) {
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // encodeParam leaves only ASCII characters, so writeBytes (one byte per char) sends
            // exactly the UTF-8 byte count declared in Content-Length.
            String paramsString = "&key="+encodeParam(key);
            paramsString = paramsString.replace(" ","%20");
            byte[] postData = paramsString.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            URL url;

            // The base URL comes from a string resource; the agent is appended to the query
            // exactly as stored, and the language suffix follows.
            String app_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&platform=hotel&form=VoucherApps&action=collect&agent="+agent+"&dev=1";
            app_url = addLangAPI(app_url);

            try {
                url = new URL(app_url);
                HttpsURLConnection conn =(HttpsURLConnection) url.openConnection();
                try {

                conn.setRequestMethod("POST");
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                try {
                wr.writeBytes(paramsString);
                wr.flush();
                } finally {
                wr.close();
                }

                // getResponseCode sends the request. For an error status, getInputStream throws an
                // IOException, which ends in the connection alert below.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + app_url);
                System.out.println("Post parameters : " + paramsString);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                try {
                // Lines are joined without separators, which is enough for a JSON body.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                } finally {
                in.close();
                }

                //print result
                System.out.println("Result : " + response.toString());

                // An empty body sets the no-connection path with an empty message.
                if (response.toString().length() > 0) {

                    data = response.toString();
                    try {

                        // Expects {"status":..., "message":...}. "OK" stores the message as
                        // success and sets error to "none", and any other status makes the message
                        // the error. A missing key or malformed JSON is reported as a connection
                        // error together with the raw body.
                        JSONObject obj = new JSONObject(data);
                        String status = obj.getString("status");

                        if(status.equals("OK")){
                            error = "none";
                            success = obj.getString("message");

                        }else{

                            error = obj.getString("message");
                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                        no_connection = true;
                        connection_error = e.getMessage()+response.toString();
                    }
                } else {
                    no_connection = true;
                    connection_error = response.toString();
                }

                } finally {
                    // Disconnecting in finally releases the connection even when writing or
                    // reading throws.
                    conn.disconnect();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            // The result value is not used; the outcome travels through no_connection, error and
            // connection_error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before anything else. error is always set when no_connection
            // is false, because both status branches assign it. Success opens Voucher_GroupList
            // with an empty company_id, and a server error is toasted; either way the activity
            // finishes.
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                if(error.equals("none")){

                    Intent intent = new Intent(contextpage,Voucher_GroupList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("company_id","");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }else{

                    Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
                    finish();
                }

            }


        }

    }

    /**
     * Asks the voucher shareQR action to transfer a voucher from its owner to the current agent.
     * The request, parsing and result handling match collectQRVoucher.
     */
    public class shareQRVoucher extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        ProgressDialog pd;
        String data;
        String error;
        String success;
        String stamp_id;
        String connection_error = "";

        String owner_agent,voucher_id;

        public shareQRVoucher(String owner_agent, String voucher_id) {
            this.owner_agent = owner_agent;
            this.voucher_id = voucher_id;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Scan_General.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... args) {
            // For example owner "agent7", agent "A1" and voucher "12" give
            // "&customer=agent7&agent=A1&voucher_receive_id=12"; here the agent goes in the body
            // rather than the URL.
            String paramsString = "&customer="+encodeParam(owner_agent)+"&agent="+encodeParam(agent)+"&voucher_receive_id="+encodeParam(voucher_id);
            paramsString = paramsString.replace(" ","%20");
            byte[] postData = paramsString.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            URL url;

            String app_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=shareQR&dev=1";
            app_url = addLangAPI(app_url);

            try {
                url = new URL(app_url);
                HttpsURLConnection conn =(HttpsURLConnection) url.openConnection();
                try {

                conn.setRequestMethod("POST");
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                try {
                wr.writeBytes(paramsString);
                wr.flush();
                } finally {
                wr.close();
                }

                // As in collectQRVoucher, an error status makes the following getInputStream
                // throw, and that is reported through connection_error.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + app_url);
                System.out.println("Post parameters : " + paramsString);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                try {
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                } finally {
                in.close();
                }

                //print result
                System.out.println("Result : " + response.toString());

                if (response.toString().length() > 0) {

                    data = response.toString();
                    try {

                        // The response is read the same way: "OK" sets error to "none", and any
                        // other status carries the server message for the toast.
                        JSONObject obj = new JSONObject(data);
                        String status = obj.getString("status");

                        if(status.equals("OK")){
                            error = "none";
                            success = obj.getString("message");

                        }else{

                            error = obj.getString("message");
                        }

                    } catch (JSONException e) {
                        Log.e("error", "cannot fetch data 0" + e);
                        no_connection = true;
                        connection_error = e.getMessage()+response.toString();
                    }
                } else {
                    no_connection = true;
                    connection_error = response.toString();
                }

                } finally {
                    conn.disconnect();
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

            // A connection failure keeps this screen open under an alert, while a server answer
            // always ends in the voucher list or a toast and then finish().
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                if(error.equals("none")){

                    Intent intent = new Intent(contextpage,Voucher_GroupList.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("company_id","");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }else{

                    Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
                    finish();
                }

            }


        }

    }
}
