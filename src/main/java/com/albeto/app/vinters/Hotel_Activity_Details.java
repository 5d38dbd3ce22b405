/*
 * Shows one hotel's details in a three-tab pager, using settings from the launching intent and
 * from shared preferences. onCreate reads the hotel id, calendar flag and company id from the
 * intent, then calls mainDataDefault for theme colors and the language-bound resources, which the
 * toolbar, status bar and button labels need. It then wires the drawer, back button and tab
 * buttons, and starts HotelDetailsJSON. That task posts to the hotel API and, on success, gives
 * the raw response to DetailsPagerAdapter. onResume re-reads the login status, may run the agent
 * check, and rebuilds the drawer.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hotel: loads its details once (HotelApps hoteldetail) and shows them in three tabs, the
 * overview, the room rates and the gallery, each given the same JSON.
 */
public class Hotel_Activity_Details extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    LinearLayout btnBack;
    TextView txtBtnBack;
    Button btnOverview, btnRoomRates, btnGallery;
    HeightWrappingViewPager view_pager_details;
    Login_Page_Activity loginstatus;
    String status, hotel_id, company_id_hotel, language;
    /**
     * Passed to the overview and room-rate fragments; it is 0 when the intent has no CALENDAR_OPEN
     * extra.
     */
    int calendar_open;
    /**
     * Color strings from AppColorTheme, parsed with Color.parseColor in onCreate and in the page
     * listener.
     */
    String primary_color, nav_top_color;
    Context contextpage, context_language;
    /**
     * Resources from a context set to the saved language, so labels follow that choice rather than
     * the device locale.
     */
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        Intent intent = getIntent();
        // The extras bundle is read directly, so the caller must start this activity with extras;
        // HOTEL_ID goes straight into the POST body.
        hotel_id = intent.getExtras().getString("HOTEL_ID");
        calendar_open = intent.getExtras().getInt("CALENDAR_OPEN", 0);
        company_id_hotel = intent.getExtras().getString("COMPANY_ID", "");
        // An empty COMPANY_ID falls back to the app's own company.
        if (company_id_hotel.equals("")) {
            company_id_hotel = getSharedPreferences("AppCompanyID", MODE_PRIVATE).getString("COMPANY_ID", "");
        }
        // Must run before the toolbar color and the labels below, which read nav_top_color and
        // resources_language; it in turn needs contextpage, set above.
        mainDataDefault();
        setContentView(R.layout.hotel_details_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top color puts a black status bar in its place; any other value is used as
            // it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle stays synced to the drawer but shows no indicator; the right-side drawer is
        // opened from the menu item instead.
        toggle.setDrawerIndicatorEnabled(false);
        // Used here only for its getPreferences and setPreferences helpers.
        loginstatus = new Login_Page_Activity();
        rv_drawer = findViewById(R.id.rv_drawer);
        status = loginstatus.getPreferences(this, "status");

        btnBack = findViewById(R.id.btnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOverview = findViewById(R.id.btnOverview);
        btnRoomRates = findViewById(R.id.btnRoomRates);
        btnGallery = findViewById(R.id.btnGallery);
        view_pager_details = (HeightWrappingViewPager) findViewById(R.id.view_pager_details);
        btnOverview.setText(resources_language.getString(R.string.overview));
        btnRoomRates.setText(resources_language.getString(R.string.room_rates));
        btnGallery.setText(resources_language.getString(R.string.gallery));
        // Array index equals pager page: 0 overview, 1 room rates, 2 gallery, the same order as
        // DetailsPagerAdapter.getItem.
        final Button[] tabs = {btnOverview, btnRoomRates, btnGallery};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of the index lets each listener keep its own page number.
            final int page = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view_pager_details.setCurrentItem(page);
                }
            });
        }
        view_pager_details.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Repaints all three buttons on each change; for position 1, Room Rates gets
                // primary_color and the other two get darkgreynew.
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setTextColor(i == position ? Color.parseColor(primary_color) : getResources().getColor(R.color.darkgreynew));
                }
            }
        });
        // Page 0 is shown first, so its button is colored before any page change happens.
        btnOverview.setTextColor(Color.parseColor(primary_color));

        // The pager has no adapter until this fetch succeeds.
        new HotelDetailsJSON().execute();
    }

    public void mainDataDefault() {
        SharedPreferences color_theme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = color_theme.getString("primary", "null");
        nav_top_color = color_theme.getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /** The three tabs, each built from the same hotel JSON. */
    public class DetailsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The raw response, given unchanged to every fragment.
         */
        String json;

        public DetailsPagerAdapter(String json) {
            super(getSupportFragmentManager());
            this.json = json;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 also get calendar_open and the company id; any other position gets
            // a gallery built from the JSON alone.
            if (position == 0) {
                return Hotel_Details_OverView_Fragment.newInstance(json, calendar_open, company_id_hotel);
            } else if (position == 1) {
                return Hotel_Details_RoomRates_Fragment.newInstance(json, calendar_open, company_id_hotel);
            }
            return Hotel_Details_Gallery_Fragment.newInstance(json);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /******* Fetch the hotel's details ********/
    public class HotelDetailsJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        /**
         * "none" means the server sent no error field; connection_error holds the text for the
         * alert.
         */
        String connection_error = "", response_received = "", error = "none";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(Hotel_Activity_Details.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only spaces are escaped; hotel_id "12 A" is sent as "12%20A", and other characters
            // pass through unchanged.
            String postData = "&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id;
            postData = postData.replace(" ", "%20");
            String urlString = addLangAPI(getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=hoteldetail");
            try {
                response_received = Connector.post(urlString, postData);
                JSONObject json = new JSONObject(response_received);
                // A reply must carry either "error" or a "result" object; a missing result makes
                // getJSONObject throw, and the reply goes down the failure path.
                if (json.has("error")) {
                    error = json.getString("error");
                } else {
                    json.getJSONObject("result");
                }
            } catch (IOException e) {
                no_connection = true;
                connection_error = e.getMessage();
            } catch (JSONException e) {
                no_connection = true;
                // The raw reply is added to the parse message, so the alert shows what the server
                // returned.
                connection_error = e.getMessage() + response_received;
            }
            // Outcomes are passed on through the task's fields, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A transport or parse failure shows an alert, a server error shows a toast, and only
            // a clean reply builds the pager.
            if (no_connection) {
                connection_alert(connection_error);
            } else if (!error.equals("none")) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {
                // All three pages are kept alive, so the pager measures each one's height.
                view_pager_details.setOffscreenPageLimit(2);
                view_pager_details.setAdapter(new DetailsPagerAdapter(response_received));
            }
        }
    }

    public String addLangAPI(String Url) {
        // An empty language or the text "null" in any case adds nothing; "ms" turns the URL into
        // "...&action=hoteldetail&lang=ms".
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            Url = Url + "&lang=" + language;
        }
        return Url;
    }


    /**
     * Shows the message with one OK button, which cancels the dialog.
     */
    public void connection_alert(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("");
        builder1.setMessage(message);
        builder1.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder1.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuRight opens the right-side drawer, or closes it if it is already open.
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

    @Override
    public void onResume() {
        super.onResume();
        // Status is re-read each time the activity comes to the front; only "1" leads to the agent
        // check.
        status = loginstatus.getPreferences(this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer list is rebuilt with the current status each time the activity resumes.
        new DrawerItem().DrawerItem(Hotel_Activity_Details.this, rv_drawer, status, drawer);
    }

    private void checkingAgentStatus() {
        SharedPreferences sp_login = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = sp_login.getString("agent", "null");
        // With no agent stored, the login keys are cleared, status is set to "0", and the home
        // page opens.
        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();
            loginstatus.setPreferences(Hotel_Activity_Details.this, "status", "0");
            Intent i = new Intent(Hotel_Activity_Details.this, HomePage_v2.class);
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            // With an agent stored, the check is handed to AgentCheckingClass.
            new AgentCheckingClass().checkingAgentStatus(Hotel_Activity_Details.this);
        }
    }
}
