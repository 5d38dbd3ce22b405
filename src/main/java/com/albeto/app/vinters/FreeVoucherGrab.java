/*
 * Confirmation screen shown after a voucher is grabbed: it reads the voucher's image path, redeem
 * location and expiry date from the intent extras, applies the stored colour theme to the toolbar
 * and status bar, sizes and loads the feature image, and shows how many days remain before expiry.
 * onResume re-reads the login status, checks the agent state when logged in and rebuilds the side
 * drawer, which is opened from a menu item instead of the toolbar icon. Tapping the third message
 * opens WebView_Voucher. createProgressDialog and connection_alert are helpers that build a
 * transparent, non-cancelable progress dialog and a one-button message dialog.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FreeVoucherGrab extends AppCompatActivity {
    DrawerLayout drawer;
    /**
     * Theme colours are read from the "AppColorTheme" preferences in onCreate as colour strings,
     * defaulting to the literal text "null".
     */
    String id_product, primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, logo_color, icon_color, nav_top_color, toolbar_color;
    int transparent_color;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity loginstatus;
    String statuslogin;
ImageView item_thumbnail;
    TextView txtalert,txtalert2,txtalert3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so starting this activity without extras throws a
        // NullPointerException.
        intent.getExtras().getString("ermsg",null);
        // filepath builds the feature image URL, redeemat appears in the message and expired is
        // parsed as yyyy-MM-dd to count the days left.
        String filepath=intent.getExtras().getString("filepath",null);
        String redeemat=intent.getExtras().getString("redeemat",null);
        String vid=intent.getExtras().getString("vid",null);
        System.out.print("ID ID ID SUCCESS :"+vid);
        intent.getExtras().getString("voucher_no",null);
        intent.getExtras().getString("title",null);
        intent.getExtras().getString("date_receive",null);
        String expired=intent.getExtras().getString("expired",null);
        intent.getExtras().getString("status",null);
        intent.getExtras().getString("svid",null);
        intent.getExtras().getString("latitude",null);
        intent.getExtras().getString("longtitude",null);
        intent.getExtras().getString("mtel",null);
        intent.getExtras().getString("address",null);




        // The theme must already be stored: nav_top is passed to Color.parseColor below, which
        // throws IllegalArgumentException on the default "null".
        SharedPreferences themePref = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = themePref.getString("primary", "null");
        secondary_color = themePref.getString("secondary", "null");
        tertiary_color = themePref.getString("tertiary", "null");
        button_color = themePref.getString("button", "null");
        title_color = themePref.getString("title", "null");
        dashboard_color = themePref.getString("dashboard", "null");
        nav_top_color = themePref.getString("nav_top", "null");
        logo_color = themePref.getString("logo", "null");
        icon_color = themePref.getString("icon", "null");
        toolbar_color = themePref.getString("toolbar", "null");
        transparent_color = themePref.getInt("transparent", 0);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.freevoucher_grab_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Creating the ActionBarDrawerToggle that handles opening/closing of the drawer
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the indicator off no drawer icon shows in the toolbar; the drawer is toggled from
        // the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour requires API 21, and translucency must be cleared for the
        // colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        // Login_Page_Activity is created with new only to use its preference helpers for the login
        // "status"; it is never started as an activity.
        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);


         item_thumbnail = (ImageView)findViewById(R.id.item_thumbnail);
         txtalert= (TextView)findViewById(R.id.txtalert);
         txtalert2= (TextView)findViewById(R.id.txtalert2);
         txtalert3= (TextView)findViewById(R.id.txtalert3);

        String img_url_feature = "http://storage.example/image/"+filepath+"/feature_m.jpg";

        SharedPreferences screenresolution = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
        // The stored screen width sets the image width, defaulting to 700 px when none has been
        // saved.
        int resolution = screenresolution.getInt("Width",700);
        ViewGroup.LayoutParams params = item_thumbnail.getLayoutParams();
        params.width = resolution;
        // Height keeps a fixed 0.714 ratio to width; for 700 px that is 499.8, which the int cast
        // truncates to 499.
        double calculate = resolution*0.714;
        int heightd =(int) calculate;
        params.height = heightd;
        item_thumbnail.setAdjustViewBounds(true);
        item_thumbnail.setLayoutParams(params);
        System.out.println("New params for imageview "+ params.height + " "+params.width);
        // fit() scales to the view's measured size and centerInside keeps the whole image visible;
        // the animation shows while loading and img_placeholder shows if loading fails.
        Picasso.with(this)
                .load(img_url_feature)
                .fit().centerInside()
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.img_placeholder)

                .into(item_thumbnail);



        // Today is formatted and parsed back so its time of day is dropped, making the difference
        // count from midnight like the parsed expiry date.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = df.format(c.getTime());
        long jumlha = 0;
        try {
            Date dateObj_pick = df.parse(formattedDate);
            Calendar dateNow = Calendar.getInstance();

            dateNow.setTime(dateObj_pick);

            // If expired does not parse, the ParseException is caught and jumlha stays 0, so the
            // message shows 0 days; a null extra throws a NullPointerException that is not caught
            // here.
            Date dateObj_pickyo= df.parse(expired);
            Calendar datepick = Calendar.getInstance();
            datepick.setTime(dateObj_pickyo);

            long ye = dateNow.getTimeInMillis();
            // The difference is negative once the expiry date has passed, giving a negative day
            // count.
            long mi =      datepick.getTimeInMillis()-ye;

            jumlha=mi;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rounded to whole days. Ten days gives 864000000 ms → 10, and a span one hour short
        // (a DST change) still gives 10.
        int dayweek=   (int) Math.round(jumlha / (1000.0*60*60*24));


        txtalert.setText("You have successfully grabbed this voucher. An email and sms on voucher details will be send to you.");

        String status_msg="You are required to use this voucher in <b>"+dayweek+"</b> days.<br> Redeem your voucher at <b> "+redeemat+" </b>";
        // Html.fromHtml renders the bold tags and line break in the message.
        txtalert2.setText(Html.fromHtml(status_msg));
        String txtalert3text="Visit <u>offers.example</u> for more fabulous deals!";
        txtalert3.setText(Html.fromHtml(txtalert3text));

        // The listener is on the whole text view, so a tap anywhere on it, not only the underlined
        // part, opens the web page.
        txtalert3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent next = new Intent(FreeVoucherGrab.this, WebView_Voucher.class);
                startActivity(next);



            }
        });


    }

    /**
     * The dialog is shown before it is configured; a BadTokenException from a context whose window
     * is gone is swallowed and setup continues. ColorDrawable(0) makes the window background fully
     * transparent, and because the dialog cannot be cancelled the caller must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

            // Toggles the drawer anchored to the right edge: it closes if open and opens
            // otherwise.
            if (id == R.id.menuRight) {
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;

            }

        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a login or logout made on another screen is reflected here
        // and in the drawer.
        statuslogin = loginstatus.getPreferences(this, "status");
        if ("1".equals(statuslogin)) {
            checkingAgentStatus();
        }
        // The drawer items are rebuilt each time with the current status.
        new DrawerItem().DrawerItem(FreeVoucherGrab.this, rv_drawer, statuslogin, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkingAgentStatus() {
        SharedPreferences id_data = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String id_agent = id_data.getString("agent", "null");
        // A missing or empty agent id clears the stored login fields, sets status to "0" and
        // restarts at HomePage_v2.
        if (id_agent.equals("") || id_agent.equals("null")) {
            SharedPreferences user_login_info = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            SharedPreferences.Editor item = user_login_info.edit();
            item.putString("agent", "");
            item.putString("access_key", "");
            item.putString("aKey", "");
            item.putString("role", "");
            item.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(FreeVoucherGrab.this, "status", "0");
            Intent next = new Intent(FreeVoucherGrab.this, HomePage_v2.class);
            // CLEAR_TASK together with NEW_TASK empties the existing task, so back cannot return
            // to this screen.
            next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity(next);
        } else {
            // With a stored agent id the check is handed to AgentCheckingClass.
            new AgentCheckingClass().checkingAgentStatus(FreeVoucherGrab.this);
        }
    }

    /**
     * Shows msg in an untitled dialog whose single OK button simply cancels it.
     */
    public void connection_alert(String msg) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle("");
        build.setMessage(msg);

        build.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }

                });


        AlertDialog alert = build.create();
        alert.show();
    }
}
