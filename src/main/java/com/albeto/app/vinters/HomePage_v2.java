/*
 * Launch screen that seeds the shared preferences, builds the right-hand drawer and wires the home
 * buttons. saveDefaults runs before anything reads the theme. Plain entries open a screen with a
 * prepared intent. The other buttons run Fetch, which loads a reply off the main thread and hands
 * it to a Reply that builds the next screen's intent or shows not_available. onResume reads the
 * sign-in status, checks the agent when signed in and rebuilds the drawer for that status.
 */
package com.albeto.app.vinters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

/**
 * The launcher. It writes the preferences every screen reads before any of them opens, carries
 * the right-hand drawer like its siblings, and leads to the screens that nothing else starts.
 */
public class HomePage_v2 extends AppCompatActivity {

    /**
     * Kept as fields for onResume and the menu handler, which run after onCreate.
     */
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    /**
     * Login status read in onResume; "1" means signed in.
     */
    String status;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView and before the toolbar colour is read, since on the first
        // launch the theme preferences are still empty.
        saveDefaults();
        setContentView(R.layout.home_page);

        String nav_top_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE).getString("nav_top", "null");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger icon is hidden; the drawer opens from the menuRight menu item instead.
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        String language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");
        // Every label below comes from this localized Resources, following the stored language or
        // "en".
        resources_language = LocaleHelper.setLocale(this, language).getResources();
        ((TextView) findViewById(R.id.txtBigTitle)).setText(resources_language.getString(R.string.hi));
        entry(R.id.btnCoupon, R.string.stamp_card, Coupon_Page.class);
        entry(R.id.btnPayWithRewards, R.string.pay_with_rewards, PWR_List.class);
        entry(R.id.btnScanReferral, R.string.scan_referral_qr, Scan_QR_Referral.class);
        entry(R.id.btnConcierge, R.string.concierge, Concierge_Main.class);
        entry(R.id.btnAmenitiesScan, R.string.request_amenities, Amenities_Scan.class);
        final String free_voucher_id = getResources().getString(R.string.free_voucher_id);
        // entry returns the same intent its listener starts, so the ID_PRODUCT extra added here
        // travels with every click.
        entry(R.id.btnFreeVoucher, R.string.free_voucher, FreeVoucher_Grabbed_Details_Activity.class).putExtra("ID_PRODUCT", free_voucher_id);
        button(R.id.btnGrabFreeVoucher, R.string.grab_free_voucher, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Fetch(new Reply() {
                    @Override
                    public void open(String result) throws JSONException {
                        // Only the first voucher in "vou" is used; an empty array throws
                        // JSONException and ends in the not_available toast.
                        JSONObject vou = new JSONObject(result).getJSONArray("vou").getJSONObject(0);
                        Intent intent = new Intent(HomePage_v2.this, FreeVoucherGrab.class);
                        for (Iterator<String> keys = vou.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Every field of the voucher becomes a string extra under its own key;
                            // vid and title are put afterwards, so they replace any fields of the
                            // same name.
                            intent.putExtra(key, vou.getString(key));
                        }
                        intent.putExtra("vid", free_voucher_id);
                        intent.putExtra("title", vou.optString("name"));
                        startActivity(intent);
                    }
                }).execute("http://vouchers.example/ios/view-voucher.php?vid=" + free_voucher_id);
            }
        });

        final String company_id = getResources().getString(R.string.company_id);
        button(R.id.btnReferralReport, R.string.referral_report, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Fetch(new Reply() {
                    @Override
                    public void open(String result) throws JSONException {
                        // The profile endpoint answers with a "result" object holding full_name
                        // and email; a missing key throws and shows not_available instead of
                        // opening the report.
                        JSONObject profile = new JSONObject(result).getJSONObject("result");
                        Intent intent = new Intent(HomePage_v2.this, Referral_Report.class);
                        intent.putExtra("name", profile.getString("full_name"));
                        intent.putExtra("email", profile.getString("email"));
                        startActivity(intent);
                    }
                }).execute(getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile",
                        "&agent=" + agent() + "&company_id=" + company_id);
            }
        });
        button(R.id.btnDownline, R.string.downline, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Fetch(new Reply() {
                    @Override
                    public void open(String result) throws JSONException {
                        // Parsed only as a check: without a "result" object it throws before any
                        // screen opens, while the next screen receives the raw reply text.
                        new JSONObject(result).getJSONObject("result");
                        Intent intent = new Intent(HomePage_v2.this, Referral_Details_List.class);
                        intent.putExtra("user_detail", result);
                        intent.putExtra("level", "level_1");
                        startActivity(intent);
                    }
                }).execute(getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralProgrammeApps&action=detail&agent="
                        + agent() + "&company_id=" + company_id + "&platform=hotel");
            }
        });
        button(R.id.btnWebsite, R.string.website, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Fetch(new Reply() {
                    @Override
                    public void open(String result) throws JSONException {
                        Intent intent = new Intent(HomePage_v2.this, WebView_ThirdParty.class);
                        // The company detail's result.website becomes the URL the in-app browser
                        // loads.
                        intent.putExtra("URL", new JSONObject(result).getJSONObject("result").getString("website"));
                        startActivity(intent);
                    }
                }).execute(getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=companydetail&company_id=" + company_id);
            }
        });
    }

    private void button(int id, int label, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(resources_language.getString(label));
        button.setOnClickListener(listener);
    }

    /**
     * Builds and starts the next screen from a reply; throwing JSONException marks the reply as
     * unusable.
     */
    interface Reply {
        void open(String result) throws JSONException;
    }

    /** Reads a reply (POSTing the body over HTTPS when one is given) and opens a screen from it. */
    class Fetch extends AsyncTask<String, String, String> {
        /**
         * Called from onPostExecute on the main thread, so it can start activities.
         */
        final Reply reply;

        Fetch(Reply reply) {
            this.reply = reply;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A second argument is a form body and switches to POST, which Connector.post
                // allows only for https addresses; spaces in the body become %20.
                if (strings.length > 1) {
                    return Connector.post(strings[0], strings[1].replace(" ", "%20"));
                }
                return Connector.get(strings[0]);
            } catch (IOException e) {
                Log.e("error", "cannot fetch data " + e);
                // A failed request hands null to the Reply.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                reply.open(result);
            } catch (JSONException | NullPointerException e) {
                Toast.makeText(HomePage_v2.this, resources_language.getString(R.string.not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Company, theme colours, screen size and language: what every screen reads at start. */
    private void saveDefaults() {
        // The company id and colours are rewritten from resources on every launch.
        getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).edit()
                .putString("COMPANY_ID", getResources().getString(R.string.company_id)).apply();

        SharedPreferences.Editor colors = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE).edit();
        String[] keys = {"primary", "secondary", "tertiary", "quaternary", "quinary", "button", "title",
                "dashboard", "nav_top", "logo", "icon", "toolbar", "outgoing_chat"};
        int[] ids = {R.color.theme_primary, R.color.theme_secondary, R.color.theme_tertiary, R.color.theme_quaternary,
                R.color.theme_quinary, R.color.theme_button, R.color.theme_title, R.color.theme_dashboard,
                R.color.theme_nav_top, R.color.theme_logo, R.color.theme_icon, R.color.theme_toolbar, R.color.theme_outgoing_chat};
        for (int i = 0; i < keys.length; i++) {
            // The mask drops the alpha byte, so a resource colour 0xFF1A2B3C is saved as
            // "#1a2b3c", the lowercase form other screens compare against.
            colors.putString(keys[i], String.format("#%06x", 0xFFFFFF & getResources().getColor(ids[i])));
        }
        // The transparent colour is kept as an int with its alpha, unlike the text colours above.
        colors.putInt("transparent", getResources().getColor(R.color.transparent));
        colors.apply();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixel size of the current display, as read at launch.
        getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).edit()
                .putInt("Width", metrics.widthPixels).putInt("Height", metrics.heightPixels).apply();

        SharedPreferences language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Written only when absent, so a language chosen later survives relaunches.
        if (!language.contains("language")) {
            language.edit().putString("language", "en").putString("language_name", "English").apply();
        }
    }

    /** A home entry: the button with this id opens the given screen with the intent returned. */
    private Intent entry(int id, int label, Class<?> screen) {
        final Intent intent = new Intent(this, screen);
        button(id, label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        return intent;
    }

    /** The signed-in agent, read when asked, as signing in happens on another screen. */
    private String agent() {
        return getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight) {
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
        // Read on every resume, so a sign-in or sign-out made on another screen shows on return.
        status = new Login_Page_Activity().getPreferences(this, "status");
        if (status.equals("1")) {
            // Only signed-in users are checked; AgentCheckingClass may sign them out and restart
            // this screen.
            new AgentCheckingClass().checkingAgentStatus(this);
        }
        // The drawer is rebuilt on each resume so its items match the current status.
        new DrawerItem().DrawerItem(HomePage_v2.this, rv_drawer, status, drawer);
    }
}
