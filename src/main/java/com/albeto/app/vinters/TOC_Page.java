/*
 * Shows the company's terms and conditions on a themed screen with a right-hand navigation drawer.
 * onCreate applies colours stored in preferences to the toolbar and status bar, then starts the
 * nested getTermsCondition task. That task shows a progress dialog, fetches the company record
 * over HTTP for the stored company id on a worker thread, and leaves either the terms text or an
 * error message in fields. Its onPostExecute then fills the title and description views or shows
 * connection_alert. onResume re-reads the login status each time, checks the agent when logged in
 * and rebuilds the drawer, and onDestroy cancels the task and closes its dialog.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TOC_Page extends AppCompatActivity{
    DrawerLayout drawer;
    /**
     * Theme values come from the AppColorTheme preferences as strings, so a missing key yields the
     * literal text "null". terms_conditions is written by the background task and read by its
     * onPostExecute.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color,terms_conditions;
    int transparent_color;
    /**
     * Login status from the "status" preference; only the value "1" triggers the agent check in
     * onResume.
     */
    String status;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    TextView txtDesc,txtBigTitle;

    /**
     * Constructed directly rather than launched, only to reach its getPreferences and
     * setPreferences helpers with this activity as context.
     */
    Login_Page_Activity loginstatus;
    /**
     * Kept so onDestroy can cancel the request and close its progress dialog.
     */
    getTermsCondition termsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up Color
        SharedPreferences sharedpreferencescolor = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedpreferencescolor.getString("primary","null");
        secondary_color = sharedpreferencescolor.getString("secondary","null");
        tertiary_color = sharedpreferencescolor.getString("tertiary","null");
        button_color = sharedpreferencescolor.getString("button","null");
        title_color = sharedpreferencescolor.getString("title","null");
        dashboard_color = sharedpreferencescolor.getString("dashboard","null");
        nav_top_color = sharedpreferencescolor.getString("nav_top", "null");
        logo_color = sharedpreferencescolor.getString("logo","null");
        icon_color = sharedpreferencescolor.getString("icon","null");
        toolbar_color = sharedpreferencescolor.getString("toolbar","null");
        transparent_color = sharedpreferencescolor.getInt("transparent",0);


        setContentView(R.layout.toc_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // parseColor expects a string such as "#1a2b3c"; the same stored nav_top value colours
        // both the toolbar and the status bar below.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Called after syncState, so the toggle stays registered as a drawer listener while its
        // hamburger icon is hidden; the drawer opens from the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive: "#ffffff" gets a black status bar, while
            // "#FFFFFF" goes through parseColor and gives a white one.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        //loading drawer item
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(TOC_Page.this, "status");
        Log.d("status", status);

        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtBigTitle = (TextView) findViewById(R.id.txtBigTitle);

        termsTask = new getTermsCondition();
        termsTask.execute();


    }

    /**
     * If the window token is no longer valid, show throws BadTokenException, which is caught so
     * the dialog is still configured and returned. The content view is set after show, replacing
     * the default progress layout with R.layout.progressdialog on a transparent background.
     */
    static public ProgressDialog createProgressDialog(Context mContext) {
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

        // menuRight toggles the drawer that slides in from the right edge; any other item falls
        // through to the default handling.
        if (id == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs one fetch of the terms. doInBackground always returns null, so no_connection and
     * connection_error are what carry a failure from the worker thread to onPostExecute.
     */
    public class getTermsCondition extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        String connection_error = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(TOC_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences sharedpreferencescompany = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            // With no stored id, the default "" is appended, so the request is sent with an empty
            // company_id parameter.
            String company_id = sharedpreferencescompany.getString("COMPANY_ID", "");


            String link = "https://api.booking.example/hotelbookingdev/hotel/?form=HotelApps&action=companydetail&company_id=" + company_id;

            System.out.print(link);
            try {

                //GET
                URL url = new URL(link);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // The response code is only logged, not checked; whatever the read returns is
                // handed to the JSON parser.
                int responseCode = con.getResponseCode();


                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // The reply's lines are joined without their breaks. This is harmless for JSON,
                // since breaks inside string values arrive escaped as \n.
                String response = Connector.read(con);



                //print result
                System.out.println(response.toString());

                try {

                    // Expects an object whose "result" object holds a "terms_conditions" string. A
                    // missing key or a body that is not JSON throws JSONException and takes the
                    // error path, where the message shown is the parser message followed by the
                    // raw body.
                    JSONObject obj = new JSONObject(response.toString());
                    JSONObject obj1 = obj.getJSONObject("result");




                    terms_conditions = obj1.getString("terms_conditions");


                } catch (JSONException ex) {
                    Log.e("error","cannot fetch data 0" +  ex);
                    no_connection = true;
                    connection_error = ex.getMessage() + response.toString();

                }




            } catch (IOException e) {
                // Covers failures while opening the connection, getting the response code or
                // reading the body; only the exception message reaches the alert.
                Log.e("error" , "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before either branch, so the dialog never stays over the error alert or
            // the loaded text.
            pd.dismiss();

            if(no_connection)
            {
                connection_alert(connection_error);
            }
            else
            {

                txtBigTitle.setText("Privacy Policy and Terms of Service ");
                // Html.fromHtml treats plain line breaks as whitespace, so each "\n" becomes
                // "<br>" to keep the layout; for example, "A\nB" renders on two lines instead of
                // as "A B".
                terms_conditions = terms_conditions.replace("\n","<br>");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtDesc.setText(Html.fromHtml(terms_conditions, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    txtDesc.setText(Html.fromHtml(terms_conditions));
                }

            }



        }

    }

    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(TOC_Page.this, "status");

        // Only a status of "1" triggers the agent check, which may log the user out and restart at
        // HomePage_v2.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // Rebuilt on every resume, using the status read at resume.
        new DrawerItem().DrawerItem(this,rv_drawer,status,drawer);



    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (termsTask != null) {
            // cancel(true) interrupts the worker and stops onPostExecute from running, so the
            // dialog it would have dismissed is closed here to keep it from outliving the
            // activity.
            termsTask.cancel(true);
            if (termsTask.pd != null && termsTask.pd.isShowing()) {
                termsTask.pd.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * An agent value that is empty or the default "null" counts as no session. In that case the
     * stored credentials are blanked, status becomes "0", and HomePage_v2 starts in a fresh task
     * that clears this screen from the back stack. Otherwise AgentCheckingClass performs the
     * check.
     */
    private void checkingAgentStatus() {
        SharedPreferences sharedpreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = sharedpreferences.getString("agent", "null");
        if(!agent.equals("") && !agent.equals("null")) {
            AgentCheckingClass checkingAgent = new AgentCheckingClass();
            checkingAgent.checkingAgentStatus(TOC_Page.this);
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(TOC_Page.this, "status", "0");

            Intent myIntent=new Intent(TOC_Page.this, HomePage_v2.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);

        }
    }

    /**
     * Error dialog with an empty title and the given message; OK only closes it and leaves this
     * screen as it was.
     */
    public void connection_alert(String connection_error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( "");
        builder.setMessage(connection_error);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
