/*
 * Shows the details of one grabbed voucher and lets the user redeem it with a code. onCreate reads
 * the voucher id from the launching intent, applies theme colors stored in preferences, wires the
 * buttons and starts getData. getData fetches the voucher JSON off the main thread and stores its
 * values in the activity's fields, then on the UI thread fills the views and reveals the main
 * layout. The call, map and description buttons read those same fields, so they have real values
 * only after getData has finished. The redeem button sends the entered code through SendRedeem and
 * shows the server's verdict above the form; description HTML is rendered with a list-aware tag
 * handler, and its images load asynchronously into placeholder drawables.
 */
package com.albeto.app.vinters;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class FreeVoucher_Grabbed_Details_Activity extends AppCompatActivity{
    /**
     * Voucher id from the intent extra ID_PRODUCT. It is sent as vid when fetching details and as
     * fid when redeeming, in both cases without URL encoding.
     */
    String vid;
    String filepath;
    EditText etredemption;
    ImageView imagetv;
    TextView txtVoucher_No, txtName, txtDateGrab, txtDateExpired, txtMessage, txtRedeemAt, txtAddress, txtDesc, txtMessageRedeem;
    /**
     * getData fills these on a background thread; the click handlers and onPostExecute read them.
     * They stay null until a fetch succeeds.
     */
    String title_voucher, voucher_no, status_voucher, redeemat, address, expired_voucher,
            svid, latitude, longtitude, mtel, description, date_receive;
    Button buttondesc, buttoncall, buttonlocation, buttonredeem;
    String status;
    RelativeLayout desc, etredemption_layout_big, main_layout;
    JSONObject jsonObject;
    ScrollView scrollview;

    //Color Theme variable
    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color;
    /**
     * Each color string comes from the AppColorTheme preferences and defaults to the text null
     * when its key is absent; nav_top_color drives both the toolbar and the status bar.
     */
    String nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    /**
     * This instance serves as a holder for the getPreferences and setPreferences helpers that read
     * and write the login status flag.
     */
    Login_Page_Activity loginstatus;

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent carries no extras, so the caller must put
        // ID_PRODUCT.
        Bundle extras = getIntent().getExtras();
        vid = extras.getString("ID_PRODUCT");

        // Color.parseColor throws IllegalArgumentException for the default text null, so the theme
        // keys used below must already be saved before this screen opens.
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE); // 0 - for private mode
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo", "null");
        icon_color = sharedPreferences.getString("icon", "null");
        toolbar_color = sharedPreferences.getString("toolbar", "null");
        transparent_color = sharedPreferences.getInt("transparent", 0);

        setContentView(R.layout.voucher_grabbed_details_activity);

        //Setting title and navigation layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the hamburger icon hidden, the drawer is opened from the right-hand menu item
        // handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        //Setting status bar for lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string #ffffff gets a black status bar; any other value,
            // including #FFFFFF, is parsed and used as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // This is the login flag saved through Login_Page_Activity; onResume reads it again and
        // compares it with 1.
        status = loginstatus.getPreferences(FreeVoucher_Grabbed_Details_Activity.this, "status");
        Log.d("status", status);

        txtVoucher_No = (TextView) findViewById(R.id.txtVoucher_No);
        txtName = (TextView) findViewById(R.id.txtName);
        txtDateGrab = (TextView) findViewById(R.id.txtDateGrab);
        txtDateExpired = (TextView) findViewById(R.id.txtDateExpired);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtRedeemAt = (TextView) findViewById(R.id.txtRedeemAt);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        etredemption = (EditText) findViewById(R.id.etredemption);
        txtMessageRedeem = (TextView) findViewById(R.id.txtMessageRedeem);
        etredemption_layout_big = (RelativeLayout) findViewById(R.id.etredemption_layout_big);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        desc = (RelativeLayout) findViewById(R.id.desc);
        buttoncall = (Button) findViewById(R.id.buttoncall);
        buttondesc = (Button) findViewById(R.id.buttondesc);
        buttonlocation = (Button) findViewById(R.id.buttonlocation);
        imagetv = (ImageView) findViewById(R.id.imagetv);
        buttonredeem = (Button) findViewById(R.id.buttonredeem);

        main_layout = (RelativeLayout) findViewById(R.id.main_layout);

        // Starts the detail fetch. description, mtel, the coordinates and redeemat stay null until
        // its onPostExecute runs, so the buttons below depend on it having finished.
        new getData().execute();

        buttondesc.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // desc_clicked toggles between 0 (hidden) and 1 (shown). Each show parses the
                // description HTML afresh, so any embedded images are requested again.
                if (desc_clicked == 0) {
                    txtDesc.setVisibility(View.VISIBLE);
                    desc.setVisibility(View.VISIBLE);
                    // LinkMovementMethod makes links in the rendered HTML tappable.
                    txtDesc.setMovementMethod(new LinkMovementMethod());
                    txtDesc.setText(Html.fromHtml(description, new PicassoImageGetter(txtDesc), new HtmlTagHandler()));
                    desc_clicked = 1;
                } else if (desc_clicked == 1) {
                    txtDesc.setVisibility(View.GONE);
                    desc.setVisibility(View.GONE);
                    desc_clicked = 0;
                }
            }
        });


        buttoncall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; no call is placed,
                // and no call permission is needed.
                final Uri uri = Uri.parse("tel:" + mtel);

                Intent intent = new Intent(Intent.ACTION_DIAL, uri);

                startActivity(intent);
            }
        });

        buttonlocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showMap();

            }
        });

        //button
        GradientDrawable ll_nearby = new GradientDrawable();
        // Eight values give an x and y radius for each of the four corners, so every corner is
        // rounded by 10 px; the fill is the secondary theme color.
        ll_nearby.setShape(GradientDrawable.RECTANGLE);
        ll_nearby.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        ll_nearby.setColor(Color.parseColor(secondary_color));
        buttonredeem.setBackgroundDrawable(ll_nearby);
        buttonredeem.setTextColor(Color.parseColor(button_color));

        buttonredeem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String redeemed = etredemption.getText().toString();

                // Only the typed code is encoded: a code of A B is sent as scode=A%20B, while vid
                // is appended as received.
                String url = "http://vouchers.example/ios/redeem_voucher.php?fid=" + vid + "&scode=" + Uri.encode(redeemed);
                System.out.println(url);

                new SendRedeem(url).execute();
            }
        });

    }

    int desc_clicked = 0;


    /**
     * Opens the redemption place in the maps app when its package is installed, otherwise shows an
     * alert. The package lookup is the only test: g becomes 0 when the lookup throws, and location
     * mirrors g, so exactly one of the two branches below runs.
     */
    protected void showMap() {

        Loop:
        {
            int g = 1;
            int location = 0;


            PackageManager pm = getPackageManager();

            try {
                pm.getPackageInfo("com.google.android.apps.maps", 0); // throws if Google Maps is not installed
            } catch (Exception e) {
                e.printStackTrace();
                g = 0;
            }
            if (g == 1) {
                location = 1;
            } else if (g == 0) {
                location = 0;
            }

            if (location == 1) {

                // With geo:0,0 and a q of latitude,longitude(label), the map app drops a pin at
                // those coordinates named by redeemat; a null field appears as the text null.
                String locationGoogleMaps = "geo:0,0?q=" + latitude + "," + longtitude + "(" + redeemat + ")";
                Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(locationGoogleMaps));
                startActivity(mapIntent);
            }

            if (location == 0) {

                // setCancelable(false) stops a tap outside or Back from closing the alert, so the
                // user must press Got It.
                AlertDialog.Builder alertbox = new AlertDialog.Builder(FreeVoucher_Grabbed_Details_Activity.this);
                alertbox.setTitle("Google Maps Not Found");
                alertbox.setMessage("Google Maps Not Installed")
                        .setCancelable(false)
                        .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = alertbox.create();
                alert.show();

            }
        }

    }

    /**
     * Builds a non-cancelable spinner dialog with a transparent window and a custom layout. show
     * runs before setContentView so the dialog creates its own content first, and the custom
     * layout then replaces it. A BadTokenException, thrown when the context's window can no longer
     * host a dialog, is ignored, and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0));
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
        // Toggle the right-hand navigation drawer.
        if (item.getItemId() == R.id.menuRight) {
            // openDrawer and closeDrawer throw IllegalArgumentException if the layout has no
            // drawer anchored with right gravity.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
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
        // Re-read on every resume because login state can change while this screen is in the
        // background; only a status of exactly 1 triggers the agent check.
        status = loginstatus.getPreferences(FreeVoucher_Grabbed_Details_Activity.this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer contents depend on status, so they are rebuilt on each resume.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(
                FreeVoucher_Grabbed_Details_Activity.this,
                rv_drawer,
                status,
                drawer
        );
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An agent value that is empty or missing (the text null default) clears agent, access_key,
     * aKey and role, sets status to 0 and restarts at HomePage_v2. Any other agent value is passed
     * on to AgentCheckingClass for its own check.
     */
    private void checkingAgentStatus() {

        SharedPreferences sp_agent_checking = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        SharedPreferences.Editor editor_agent_checking = sp_agent_checking.edit();

        if (sp_agent_checking.getString("agent", "null").equals("") || sp_agent_checking.getString("agent", "null").equals("null")) {
            editor_agent_checking.putString("agent", "");
            editor_agent_checking.putString("access_key", "");
            editor_agent_checking.putString("aKey", "");
            editor_agent_checking.putString("role", "");
            editor_agent_checking.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(FreeVoucher_Grabbed_Details_Activity.this, "status", "0");
            Intent sendform = new Intent(FreeVoucher_Grabbed_Details_Activity.this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK removes this and every other activity of the task, so Back
            // cannot return here.
            sendform.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(sendform);
        } else {
            AgentCheckingClass ac = new AgentCheckingClass();
            ac.checkingAgentStatus(FreeVoucher_Grabbed_Details_Activity.this);
        }
    }

    /**
     * Shows msg in an untitled dialog whose only button is OK. Both tasks use it to show the raw
     * error text on network or parse failure.
     */
    public void connection_alert(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                FreeVoucher_Grabbed_Details_Activity.this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends the redemption request and reports the server's msg. no_connection and
     * connection_error are written on the background thread and read only in onPostExecute, which
     * AsyncTask runs after doInBackground has returned.
     */
    public class SendRedeem extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String url;
        String connection_error = "";


        public SendRedeem(String newurl) {
            url = newurl;
        }


        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(FreeVoucher_Grabbed_Details_Activity.this);
            pd.show();
        }


        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected String doInBackground(String... params) {

            System.out.print(url);

            try {

                URL url_generated = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_generated.openConnection();
                try {

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode performs the request. For an error status, getInputStream below
                // throws an IOException, which lands in the outer catch.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so the body is joined into one line before JSON
                // parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();


                try {
                    // The reply must be a JSON object with a msg field. A missing key or a
                    // non-JSON body throws JSONException, which is reported together with the raw
                    // body.
                    JSONObject jsonArray = new JSONObject(response.toString());
                    msg = jsonArray.getString("msg");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
                } finally {
                    // Runs whether parsing succeeds or not, releasing the connection before the
                    // outer catch sees any IOException.
                    con.disconnect();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        /**
         * msg is set only when parsing succeeds, so whenever no_connection is false it is non-null
         * in onPostExecute.
         */
        String msg;


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                // The three exact strings invalid code, expired and redeem each show an error. Any
                // other msg counts as success, which also hides the code entry layout. Every
                // branch scrolls to the top so the message is in view.
                if (msg.equals("invalid code")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText("Invalid redeem code");
                    scrollview.fullScroll(View.FOCUS_UP);

                } else if (msg.equals("expired")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText("Expired voucher");
                    scrollview.fullScroll(View.FOCUS_UP);

                } else if (msg.equals("redeem")) {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    txtMessageRedeem.setText("Voucher already redeemed");
                    scrollview.fullScroll(View.FOCUS_UP);

                } else {

                    txtMessageRedeem.setVisibility(View.VISIBLE);
                    etredemption_layout_big.setVisibility(View.GONE);
                    txtMessageRedeem.setText("Redeem voucher success.");
                    scrollview.fullScroll(View.FOCUS_UP);
                }
            }

            // Runs after either branch, so the spinner closes on success and on failure.
            pd.dismiss();

        }
    }

    /**
     * Loads the voucher details from view-voucher.php into the activity's fields. The response
     * must be an object holding a vou array and a desc array. Each element's values overwrite the
     * previous ones, so with several entries the last one wins. An empty vou array counts as an
     * error and shows the raw response.
     */
    public class getData extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";


        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(FreeVoucher_Grabbed_Details_Activity.this);
            pd.show();
        }


        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected String doInBackground(String... params) {

            String url = "http://vouchers.example/ios/view-voucher.php?vid=" + vid;

            System.out.print(url);

            try {

                URL url_generated = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url_generated.openConnection();
                try {

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();


                try {
                    JSONObject responseObject = new JSONObject(response.toString());
                    // getJSONArray throws JSONException when vou is missing, and that is reported
                    // like any other parse failure.
                    JSONArray jsonArray = responseObject.getJSONArray("vou");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        latitude = jsonObject.getString("latitude");
                        title_voucher = jsonObject.getString("name");
                        longtitude = jsonObject.getString("longtitude");
                        voucher_no = jsonObject.getString("voucher_no");
                        redeemat = jsonObject.getString("redeemat");
                        status_voucher = jsonObject.getString("status");
                        expired_voucher = jsonObject.getString("expired");
                        svid = jsonObject.getString("svid");
                        address = jsonObject.getString("address");
                        mtel = jsonObject.getString("mtel");

                        date_receive = jsonObject.getString("date_receive");

                        filepath = jsonObject.getString("filepath");

                        System.out.println(" IMAGE VOUCHER " + filepath);
                    }
                    // An empty array sets no field, so without this flag the views would be filled
                    // with nulls; the raw response is shown instead.
                    if (jsonArray.length() == 0) {
                        no_connection = true;
                        connection_error = response.toString();
                    }

                    JSONArray jsonArray_desc = responseObject.getJSONArray("desc");
                    for (int i = 0; i < jsonArray_desc.length(); i++) {
                        // This assigns the activity's jsonObject field, because the loop variable
                        // of the same name above is out of scope here.
                        jsonObject = jsonArray_desc.getJSONObject(i);
                        description = jsonObject.getString("description");

                    }


                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
                } finally {
                    con.disconnect();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                // Picasso loads the image off the main thread and shows the progress animation
                // meanwhile. If filepath fails to load, img_placeholder appears, and fit waits
                // until imagetv has been measured.
                Picasso.with(FreeVoucher_Grabbed_Details_Activity.this).load(filepath).fit().centerInside()
                        .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(imagetv);


                txtVoucher_No.setText("Voucher ID : " + voucher_no);
                txtName.setText(title_voucher);
                txtDateGrab.setText(date_receive);

                Calendar today_date__result = Calendar.getInstance();
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // Keeps the first ten characters, the yyyy-MM-dd part of the receive value.
                // date_receive must be at least ten characters long, or substring throws.
                String date_receive_result = date_receive.substring(0, 10);


                // The expiry value is parsed whole with the same yyyy-MM-dd pattern.
                // DateFormat.parse reads from the start of the string and may leave trailing text
                // unused.
                String finaldate_voucher = expired_voucher;

                Date d1 = null;
                Date d2 = null;
                long difference = 0;
                try {
                    d1 = formatter.parse(date_receive_result);
                    Calendar receiveDate = Calendar.getInstance();
                    receiveDate.setTime(d1);

                    d2 = formatter.parse(finaldate_voucher);
                    Calendar expiredDate = Calendar.getInstance();
                    expiredDate.setTime(d2);


                    // The variable today holds the receive date, so difference is the span from
                    // receive date to expiry, not from now.
                    long today = receiveDate.getTimeInMillis();
                    difference = expiredDate.getTimeInMillis() - today;
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Rounding absorbs daylight-saving shifts: 30 days minus one hour is 2,588,400,000
                // ms, about 29.96 days, which rounds to 30.
                int dayCount = (int) Math.round(difference / (1000.0 * 60 * 60 * 24));

                txtDateExpired.setText(finaldate_voucher);
                txtMessage.setText("You are required to use this voucher within " + dayCount + " days from the grab date");
                // redeemat and address are rendered as HTML, so any tags in them become styling.
                txtRedeemAt.setText(Html.fromHtml(redeemat));
                txtAddress.setText(Html.fromHtml(address));

                // Made visible only on a successful load; on failure only the alert appears.
                main_layout.setVisibility(View.VISIBLE);
            }

            pd.dismiss();

        }
    }

    /**
     * Placeholder that Html receives before its image exists. draw paints nothing until
     * LoadFromUriAsyncTask sets mDrawable and then hands drawing to it; the constructor's bitmap
     * is never painted because draw is overridden.
     */
    private static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;

        @SuppressWarnings("deprecation")
        public URLDrawable(Resources res, Bitmap bitmap)
        {
            super(res, bitmap);
        }

        @Override
        public void draw(Canvas canvas) {
            if(mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    /**
     * Fetches one image through Picasso on the background thread and installs it into the
     * URLDrawable. A WeakReference holds the TextView so a pending load does not keep a closed
     * screen's view alive. If the view is gone or the load failed, nothing changes.
     */
    private static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap>
    {
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;
        private final Picasso mImageUtils;

        public LoadFromUriAsyncTask(TextView textView, URLDrawable urlDrawable) {
            mImageUtils = Picasso.with(textView.getContext());
            mTextViewRef = new WeakReference<>(textView);
            mUrlDrawable = urlDrawable;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            try {
                // get blocks until the bitmap is loaded, which is allowed because doInBackground
                // runs off the main thread; an IOException yields null.
                return mImageUtils.load(params[0]).get();
            } catch (IOException e) {
                // Failure
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap == null || mTextViewRef.get() == null) {
                return;
            }

            TextView textView = mTextViewRef.get();
            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), bitmap);
            final int width = textView.getWidth();
            // Scales to the TextView's width and keeps the aspect ratio: a 400 by 200 image in a
            // 600 px wide view gets height 600 * 200 / 400 = 300.
            final int height = Math.round((1f * width) * mUrlDrawable.mDrawable.getIntrinsicHeight() / mUrlDrawable.mDrawable.getIntrinsicWidth());
            mUrlDrawable.setBounds(0, 0, width, height);
            mUrlDrawable.mDrawable.setBounds(0, 0, width, height);
            // Setting the same text again makes the TextView lay out and draw anew, so it picks up
            // the placeholder's new bounds.
            textView.setText(textView.getText());
        }
    }
    /**
     * Supplies drawables for img tags while Html parses. An empty or relative source gets null, so
     * no image appears. An absolute one gets an empty URLDrawable at once, and the image is filled
     * in later.
     */
    private static class PicassoImageGetter implements Html.ImageGetter
    {
        private final TextView mTextView;

        public PicassoImageGetter(TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            final Uri uri;
            if(TextUtils.isEmpty(source) || ((uri = Uri.parse(source)).isRelative())) {
                return null;
            }
            URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);
            new LoadFromUriAsyncTask(mTextView, urlDrawable).execute(uri);
            return urlDrawable;
        }
    }

    /**
     * Adds list rendering for the tags Html passes to a tag handler. mListParents is a stack of
     * open ul and ol tags, and mListCounter a parallel stack of the last number used in each. An
     * opening ul or ol pushes onto both, and its closing tag pops both, so their sizes equal the
     * nesting depth.
     */
    public class HtmlTagHandler implements Html.TagHandler {
        private int mListItemCount = 0;
        private Vector<String> mListParents = new Vector<String>();
        private Vector<Integer> mListCounter = new Vector<Integer>();

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    mListParents.add(mListParents.size(),tag);
                    mListCounter.add(mListCounter.size(), 0);
                } else {
                Log.d("Bohhh", " tolgo " + mListParents.get(mListParents.size() - 1));
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza " + mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            }
            else if (tag.equals("li") && opening){
                handleListTag(output);
            }

        }

        private void handleListTag(Editable output) {
            // Requires an enclosing ul or ol; lastElement throws NoSuchElementException on an
            // empty stack.
            if (mListParents.lastElement().equals("ul")) {
                //Start a new line if there is already content
                if (output.length() != 0) {
                    output.append("\n");
                }

                // Adds one tab per level beyond the first, so an item in a list nested two deep
                // gets one tab.
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }

                output.append("\u2022 ");

            } else if (mListParents.lastElement().equals("ol")) {
                // The top counter starts at 0, so the first item is numbered 1; three li tags in
                // one ol read 1., 2. and 3.
                mListItemCount = mListCounter.lastElement() + 1;    //mListCounter could be 0
                if (output.length() != 0) {
                    output.append("\n");
                }

                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }

                output.append(mListItemCount + ". ");

                // Replaces the top counter with the new number so the next li in the same list
                // continues from it, while outer lists keep their own counts.
                mListCounter.removeElementAt(mListCounter.size() - 1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }


    }
}
