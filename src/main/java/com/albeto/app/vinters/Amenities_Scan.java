/*
 * Runs a QR reader once the camera may be used, decrypts each scanned text with AESCrypt and
 * routes on its colon-separated fields. onCreate loads stored settings through mainDataDefault,
 * styles the toolbar and status bar, and then either requests the camera or registers this
 * activity as the read listener; after a grant the activity restarts so onCreate reaches the
 * listener branch. onQRCodeRead stops the camera and accepts only a four-field text whose second
 * field equals the stored company id, passing hotel, room and key to Amenities_List; every other
 * outcome shows a toast and finishes. onResume rebuilds the drawer and checks the stored agent
 * while the login status is "1".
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;

/**
 * Scanned text arrives through onQRCodeRead, which only fires after onCreate has registered this
 * activity on the reader.
 */
public class Amenities_Scan extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {

    String agent;
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Each color falls back to the literal text "null" when missing, so the toolbar code relies on
     * "nav_top" holding a string that Color.parseColor accepts.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, title_color, button_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;

    TextView result_text_view;
    /**
     * Gets its listener, autofocus interval and camera choice only in the granted branch of
     * onCreate.
     */
    QRCodeReaderView qrCodeReaderView;

    String language, company_id;
    Login_Page_Activity loginstatus;
    /**
     * resources_language is taken from the context LocaleHelper.setLocale returns, so messages
     * follow the stored language rather than the device locale.
     */
    Context context_language, contextpage;
    Resources resources_language;

    String statuslogin;

    DrawerLayout drawer;
    RecyclerView rv_drawer;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amenities_scan);

        // Must be set before mainDataDefault, which passes contextpage to LocaleHelper.
        contextpage = this;

        mainDataDefault();

        // Top Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /** Right Nav Bar **/
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // Hides the toggle's drawer icon; the drawer is opened from the menuRight item instead.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        // status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Only the exact lowercase "#ffffff" gives a black status bar; any other value is
            // parsed and used as is.
            if(nav_top_color.equals("#ffffff")) {
                w.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                w.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        /** Get Preferences Data **/
        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(Amenities_Scan.this,"status");
        Log.d("status",statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        /** App Language **/
        txtBtnBack.setText(resources_language.getString(R.string.back));

        // Back Button
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        result_text_view = (TextView) findViewById(R.id.result_text_view);
        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);

        // Reloads the preferences and shows the localized scanning hint above the reader.
        setDefault();

        // check permission
        if (ContextCompat.checkSelfPermission(contextpage, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
            ActivityCompat.requestPermissions(Amenities_Scan.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        else {
            // When permission was missing this branch is skipped, so the reader has no listener
            // until the activity is restarted after a grant.
            qrCodeReaderView.setOnQRCodeReadListener(this);

            // The reader refocuses every 2000 ms, that is every two seconds.
            qrCodeReaderView.setAutofocusInterval(2000L);

            // Use this function to set front camera preview
            qrCodeReaderView.setFrontCamera();

            // Use this function to set back camera preview
            qrCodeReaderView.setBackCamera();

        }
    }

    public void setDefault() {

        mainDataDefault();

        result_text_view.setText(resources_language.getString(R.string.scan_your_qr_code_here));

    }

    /**
     * Rereads every stored setting on each call; the company id loaded here is what onQRCodeRead
     * compares scanned codes against.
     */
    public void mainDataDefault() {
        // Color Theme Data
        SharedPreferences appColor = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = appColor.getString("primary", "null");
        secondary_color = appColor.getString("secondary", "null");
        tertiary_color = appColor.getString("tertiary", "null");
        quaternary_color = appColor.getString("quaternary", "null");
        quinary_color = appColor.getString("quinary", "null");
        button_color = appColor.getString("button", "null");
        title_color = appColor.getString("title", "null");
        dashboard_color = appColor.getString("dashboard", "null");
        nav_top_color = appColor.getString("nav_top", "null");
        logo_color = appColor.getString("logo", "null");
        icon_color = appColor.getString("icon", "null");
        toolbar_color = appColor.getString("toolbar", "null");
        transparent_color = appColor.getInt("transparent", 0);
        outgoing_chat = appColor.getString("outgoing_chat", "null");

        SharedPreferences item = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // Defaults to an empty string when no company id has been stored.
        company_id = item.getString("COMPANY_ID", "");

        SharedPreferences sharedPreferencesuser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedPreferencesuser.getString("agent", "null");

        SharedPreferences sharedPreferences = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // "en" is used when no language has been saved.
        language = sharedPreferences.getString("language", "en");
        String lang = LocaleHelper.getLanguage(contextpage);
        lang.equals(language);

        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }

    /**
     * Appends "&lang=" plus the language, e.g. "items?room=3" with "de" becomes
     * "items?room=3&lang=de"; an empty language or any case of "null" leaves the input unchanged.
     */
    public String addLangAPI(String strAPI) {
        String finalAPI;
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            finalAPI = strAPI+"&lang="+language;
        } else {
            finalAPI = strAPI;
        }
        return finalAPI;
    }

    @Override
    public void onQRCodeRead(String decode_string, PointF[] points) {

        // Stopping first keeps further reads from arriving while this result is handled and the
        // screen closes.
        qrCodeReaderView.stopCamera();

        // Starts empty so that, if decryption throws, "".split(":") yields one element and the
        // final else branch runs.
        String decoded_string = "";

        System.out.println(" QRRRRRRRRR "+decode_string);

        try {
            //the password will be used during decryption
            String password = "QR_DECRYPT_PASSWORD_PLACEHOLDER";
            //decrypt the encryption
            decoded_string = AESCrypt.decrypt(password, decode_string);

        } catch (GeneralSecurityException | IllegalArgumentException e){
            System.out.println( decode_string + " errrorrr qr "+e);

            Toast.makeText(getApplicationContext(), "Invalid QR Code", Toast.LENGTH_SHORT).show();
            finish();
        }

        System.out.println( decode_string + " QRRRRRRfffffRRR "+decoded_string);

        // For example "H1:C9:R12:K7" splits into hotel H1, company C9, room R12 and key K7. split
        // drops trailing empty fields, so "H1:C9:R12:" yields only three.
        String[] separate = decoded_string.split(":");
        String hotel_id_api, company_id_api, room_id_api, qr_key_api;

        if (separate.length == 4) {

            company_id_api = separate[1];

            // The stored company id must equal the second field exactly, case included.
            if (company_id.equals(company_id_api)) {

                hotel_id_api = separate[0];
                room_id_api = separate[2];
                qr_key_api = separate[3];

                Intent intent = new Intent(contextpage, Amenities_List.class);
                intent.putExtra("ROOM_ID", room_id_api);
                intent.putExtra("HOTEL_ID", hotel_id_api);
                intent.putExtra("QR_KEY", qr_key_api);
                // CLEAR_TOP removes any activities above an existing Amenities_List in the task,
                // and finish keeps Back from returning to the scanner.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), "Invalid Company ID", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else if (separate.length == 3) {

            // A three-field code carries no key, so even with a matching company the user is only
            // told to scan the QR in the room.
            company_id_api = separate[1];

            if (company_id.equals(company_id_api)) {

                hotel_id_api = separate[0];
                room_id_api = separate[2];

                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_scan_qr_in_your_room_to_request_for_amenities_thank_you), Toast.LENGTH_SHORT).show();
                finish();

            } else {
                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_company_id), Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            // Any field count other than three or four, including the single field from a failed
            // decryption, ends here.
            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_qr), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the camera is granted the screen starts again, and onCreate then sets the reader up.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only a grant restarts the screen; a denial or cancelled request leaves it open with
            // the reader never given its listener.
            startActivity(new Intent(this, Amenities_Scan.class));
            finish();
        }
    }

    /**
     * show runs before setContentView so the progressdialog layout replaces the default views. A
     * BadTokenException from a window that cannot be attached is swallowed and the dialog is still
     * configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menuRight) {
            // Acts as a toggle for the drawer on the right edge.
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so the drawer matches a login state changed on another screen.
        statuslogin = loginstatus.getPreferences(Amenities_Scan.this,"status");
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);

        // Only the status "1" leads to the agent check.
        if(statuslogin.equals("1")) {
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkingAgentStatus() {
        SharedPreferences sharedPreferencesuser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent_get = sharedPreferencesuser.getString("agent", "null");

        // A stored agent other than "" or the "null" default is passed on to AgentCheckingClass
        // for checking.
        if(!agent_get.equals("") && !agent_get.equals("null")) {
            new AgentCheckingClass().checkingAgentStatus(this);

        } else {
            // Without an agent the four login keys are blanked and the status is set to "0",
            // ending the session.
            SharedPreferences.Editor editorPrefUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editorPrefUser.putString("agent", "");
            editorPrefUser.putString("access_key", "");
            editorPrefUser.putString("aKey", "");
            editorPrefUser.putString("role", "");
            editorPrefUser.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this,"status","0");

            Intent i = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK wipes the back stack, so the scanner cannot be reached
            // again with Back.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    /**
     * Shows an untitled dialog with the given message, whose only OK button cancels it.
     */
    public void connection_alert(String message) {
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle("");
        dlgAlert.setMessage(message);
        dlgAlert.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dlgAlert.show();
    }
}
