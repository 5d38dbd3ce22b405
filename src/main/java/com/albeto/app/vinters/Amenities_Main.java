/*
 * Shows the amenities entry screen, whose scan button opens the general QR scanner once the camera
 * may be used. onCreate first calls mainDataDefault to load theme colors, company id, agent and
 * language from SharedPreferences, then styles the toolbar and status bar and wires the back and
 * scan buttons. The camera path ends in Scan_General with "open_from" set to "concierge", either
 * at once or from onRequestPermissionsResult after a grant. onResume rereads the login status,
 * rebuilds the right-hand drawer and, when the status is "1", checks that an agent is still
 * stored. mainDataDefault must run before any color field or resources_language is read.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import java.util.ArrayList;

public class Amenities_Main extends AppCompatActivity {

    Button btnScan;
    TextView txtMessage;
    String agent;

    /**
     * Each color is read from "AppColorTheme" and falls back to the literal text "null" when
     * missing, so toolbar styling relies on "nav_top" holding a string that Color.parseColor
     * accepts.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, title_color, button_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;

    String language, company_id;
    Login_Page_Activity loginstatus;
    /**
     * context_language is the context returned by LocaleHelper.setLocale for the stored language,
     * and resources_language comes from it, so on-screen texts follow the saved choice rather than
     * the device locale.
     */
    Context context_language, contextpage;
    Resources resources_language;

    String statuslogin;

    /**
     * Lets onRequestPermissionsResult tell this camera request apart from any other permission
     * result.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    DrawerLayout drawer;
    RecyclerView rv_drawer;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amenities_main);

        // Must be set before mainDataDefault, which hands contextpage to LocaleHelper.
        contextpage = this;

        // Runs before the toolbar code because nav_top_color is parsed just below.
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
        // Hides the toggle's own drawer icon; the drawer is opened instead from the menuRight item
        // on the right edge.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);

        // status bar
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Only the exact lowercase string "#ffffff" gives a black status bar; "#FFFFFF" fails
            // equals and the bar is set to white through parseColor.
            if(nav_top_color.equals("#ffffff")) {
                w.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                w.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        /** Get Preferences Data **/
        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(Amenities_Main.this,"status");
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

        btnScan = (Button) findViewById(R.id.btnScan);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

        // Reloads the preferences through mainDataDefault, then styles the scan button and sets
        // its localized texts.
        setDefault();

        // scan app
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A denied permission only starts the system request, and the scanner is then
                // opened from onRequestPermissionsResult; an existing grant opens it straight
                // away.
                if (ContextCompat.checkSelfPermission(contextpage, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(Amenities_Main.this, new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(contextpage, Scan_General.class);
                    intent.putExtra("open_from", "concierge");
                    startActivity(intent);
                }
            }
        });
    }

    public void setDefault() {

        mainDataDefault();

        GradientDrawable shape =  new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes this radius in pixels, so the rounding looks smaller on denser
        // screens.
        shape.setCornerRadius(15);

        // The button background uses the secondary theme color and its text uses the button color.
        shape.setColor(Color.parseColor(secondary_color));
        btnScan.setBackgroundDrawable(shape);
        btnScan.setTextColor(Color.parseColor(button_color));

        txtMessage.setText(resources_language.getString(R.string.scan_qr_code_in_your_room_to_request_for_amenities));
        btnScan.setText(resources_language.getString(R.string.scan_qr));

    }

    /**
     * Rereads every stored setting on each call, so the fields follow any preference change made
     * since the last call.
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
        // An empty string is the default here, unlike the "null" text used for the color keys.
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
     * Appends the language as an extra query parameter, e.g. "list?id=4" with language "fr" gives
     * "list?id=4&lang=fr"; an empty language or any case of "null" returns the input unchanged.
     * The "&" assumes strAPI already carries a query string.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // An empty result array, as after a cancelled request, falls to the else branch and
            // shows the denial toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(contextpage, Scan_General.class);
                intent.putExtra("open_from", "concierge");
                startActivity(intent);

            } else {
                Toast.makeText(this, "Camera permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * show runs before the layout is set so that setContentView replaces the dialog's default
     * views with the progressdialog layout. A BadTokenException, thrown when the window cannot be
     * attached, is swallowed and the dialog is still set up and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the custom layout visible.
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
        // Reread on every resume so the drawer reflects a login or logout made on another screen.
        statuslogin = loginstatus.getPreferences(Amenities_Main.this,"status");
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);

        // Only the status "1" triggers the agent check; any other value just shows the drawer.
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

        // An agent counts as present unless it is "" or the "null" default used for a missing key;
        // a present agent is handed to AgentCheckingClass.
        if(!agent_get.equals("") && !agent_get.equals("null")) {
            new AgentCheckingClass().checkingAgentStatus(this);

        } else {
            // No agent means the session is unusable, so the four login keys are blanked and the
            // status is set to "0" before leaving.
            SharedPreferences.Editor editorPrefUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editorPrefUser.putString("agent", "");
            editorPrefUser.putString("access_key", "");
            editorPrefUser.putString("aKey", "");
            editorPrefUser.putString("role", "");
            editorPrefUser.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this,"status","0");

            Intent i = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this
            // screen once logged out.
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
