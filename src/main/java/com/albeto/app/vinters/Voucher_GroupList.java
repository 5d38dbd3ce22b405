/*
 * Shows the signed-in agent's vouchers in four status tabs (collected, redeemed, expired, pending)
 * and opens a list or detail screen for the row that is tapped. Theme colors and translated
 * resources come from shared preferences in mainDataDefault before any view is styled. Each resume
 * checks login status, rebuilds the drawer and runs VoucherList, which fetches page 1 and replaces
 * the contents of the model_vouchers list that the adapter also holds. Scrolling down runs
 * VoucherListMore, which appends later pages; the fields page, to_show and run_scrollistener are
 * shared by the tab buttons, the scroll callback and both tasks, so a tab switch resets page to 1
 * before a new fetch. If no agent is stored, the login data is cleared and the app returns to the
 * home screen.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the grouped voucher list. Its inner tasks and adapter read and write the activity's
 * fields directly, so they only work while this activity instance exists.
 */
public class Voucher_GroupList extends AppCompatActivity {
    Context contextpage, context_language;
    /**
     * agent is read once in onCreate and sent as the agent query parameter of every list request.
     * language is overwritten each time mainDataDefault or addLangAPI reads the LanguageChoices
     * preference.
     */
    String agent, language;
    /**
     * Hex color strings from the AppColorTheme preferences, defaulting to the literal "null". Only
     * nav_top_color and secondary_color are parsed in this class, and Color.parseColor throws
     * IllegalArgumentException on "null", so the theme must be stored before this screen opens.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_voucher;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity loginstatus;
    String statuslogin;
    LinearLayout btnBack, btnbutton_layout, no_item_layout;
    ImageView imgBtnBack;
    TextView txtBtnBack, txtMessageNoItem;
    Button btnCollected, btnRedeemed, btnExpired, btnPending;
    /**
     * The single list that backs the adapter. It is only cleared, refilled or appended in place,
     * because VoucherListAdapter keeps a reference to this same object; assigning a new list to
     * the field would leave the adapter showing the old one.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    VoucherListAdapter voucherListAdapter;
    RecyclerViewLoadMoreScroll scrollListener;
    LinearLayoutManager linearLayoutManager;
    ArrayList<String> chosen_referral = new ArrayList<>();
    Resources resources_language;
    Dialog share_dialog;
    /**
     * Status sent to the API and stamped on each row as its voucher type. It starts as "collected"
     * to match the tab that setDefault highlights.
     */
    String to_show = "collected";
    String company_id;
    /**
     * One-based page number for the API. The tab buttons and onResume reset it to 1, the scroll
     * callback and VoucherList's large-result branch raise it, and a failed VoucherListMore lowers
     * it again.
     */
    int page = 1;
    /**
     * Gate for the delayed load-more callback. While it is false, scroll events start no
     * VoucherListMore.
     */
    boolean run_scrollistener = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_grouplist);

        contextpage = this;
        // The "null" default means an absent agent is sent as the text "null" in request URLs;
        // checkingAgentStatus rereads the same key and treats "null" like an empty agent.
        SharedPreferences pref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE); // 0 - for private mode
        agent = pref.getString("agent", "null");

        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Throws if nav_top_color is "null" or not a valid color string, so a missing theme stops
        // onCreate here.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // NAVIGATION DRAWER
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toolbar's drawer icon is hidden. The drawer is opened only from the menuRight action
        // in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow(); // in Activity's onCreate() for instance
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The match is exact and case-sensitive. Only the lowercase text "#ffffff" gets a
            // black status bar; "#FFFFFF" or any other value is parsed and used as the status bar
            // color itself.
            if (nav_top_color.equals("#ffffff")) {
                w.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                w.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // statuslogin is compared with "1" elsewhere, and only that value counts as logged in. It
        // is logged here and read again in onResume.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        // The label comes from resources_language, so it follows the language chosen in the app's
        // LanguageChoices preference rather than the device locale.
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen is below it on the back stack.
                finish();
            }
        });

        btnbutton_layout = (LinearLayout) findViewById(R.id.btnbutton_layout);
        btnCollected = (Button) findViewById(R.id.btnCollected);
        btnRedeemed = (Button) findViewById(R.id.btnRedeemed);
        btnExpired = (Button) findViewById(R.id.btnExpired);
        btnPending = (Button) findViewById(R.id.btnPending);
        rv_voucher = (RecyclerView) findViewById(R.id.rv_voucher);
        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        txtMessageNoItem = (TextView) findViewById(R.id.txtMessageNoItem);

        setDefault();

        // All four tab listeners follow one pattern: highlight the chosen button, dim the other
        // three, set to_show, reset page to 1 and run VoucherList. That task replaces the whole
        // list, so rows from the previous tab do not stay on screen after it succeeds.
        btnPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearch(true, btnPending);
                setButtonSearch(false, btnCollected);
                setButtonSearch(false, btnRedeemed);
                setButtonSearch(false, btnExpired);

                to_show = "pending";
                // The reset must come before execute(), because VoucherList reads page in the
                // background when it builds its URL.
                page = 1;
                new VoucherList(to_show).execute();
            }
        });

        btnCollected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearch(true, btnCollected);
                setButtonSearch(false, btnRedeemed);
                setButtonSearch(false, btnExpired);
                setButtonSearch(false, btnPending);

                to_show = "collected";
                page = 1;
                new VoucherList(to_show).execute();
            }
        });

        btnRedeemed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearch(false, btnCollected);
                setButtonSearch(true, btnRedeemed);
                setButtonSearch(false, btnExpired);
                setButtonSearch(false, btnPending);

                to_show = "redeemed";
                page = 1;
                new VoucherList(to_show).execute();
            }
        });

        btnExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearch(false, btnCollected);
                setButtonSearch(false, btnRedeemed);
                setButtonSearch(true, btnExpired);
                setButtonSearch(false, btnPending);

                to_show = "expired";
                page = 1;
                new VoucherList(to_show).execute();
            }
        });

        // Registered only after setDefault(), which creates scrollListener, so moving this above
        // setDefault() dereferences null. The 500 ms delay and the run_scrollistener flag together
        // let at most one VoucherListMore start per enabled period. The flag is cleared here and
        // set again only by the onPostExecute of VoucherList or VoucherListMore.
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (run_scrollistener) {
                            page = page + 1;
                            run_scrollistener = false;
                            new VoucherListMore(to_show).execute();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Sets the translated tab labels, highlights Collected, empties the list and builds a new
     * layout manager, load-more listener and adapter for rv_voucher. It calls mainDataDefault
     * again, so theme and language fields are reread before styling.
     */
    public void setDefault() {
        mainDataDefault();

        btnCollected.setText(resources_language.getString(R.string.collected));
        btnRedeemed.setText(resources_language.getString(R.string.redeemed));
        btnExpired.setText(resources_language.getString(R.string.expired));
        btnPending.setText(resources_language.getString(R.string.pending));
        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));

        btnbutton_layout.setBackgroundColor(Color.parseColor(nav_top_color));
        // This matches the initial to_show value "collected", so the highlighted tab and the first
        // request agree.
        setButtonSearch(true, btnCollected);
        setButtonSearch(false, btnRedeemed);
        setButtonSearch(false, btnExpired);
        setButtonSearch(false, btnPending);

        // The list is emptied in place before the new adapter wraps it, so the first frame shows
        // no stale rows.
        model_vouchers.clear();
        no_item_layout.setVisibility(View.GONE);
        linearLayoutManager = new LinearLayoutManager(contextpage);
        // The load-more listener is built on the same layout manager that is given to rv_voucher
        // next. onCreate later attaches its load-more callback to this instance.
        scrollListener = new RecyclerViewLoadMoreScroll(linearLayoutManager);
        voucherListAdapter = new VoucherListAdapter(contextpage, model_vouchers);

        rv_voucher.setLayoutManager(linearLayoutManager);
        rv_voucher.setAdapter(voucherListAdapter);

        // addOnScrollListener adds to any listeners already registered rather than replacing them.
        // Only onCreate calls setDefault in this class.
        rv_voucher.addOnScrollListener(scrollListener);
    }

    /**
     * Reads all theme colors and the chosen language, then builds a localized Resources object.
     * All translated strings on this screen and in the adapter come from resources_language.
     */
    public void mainDataDefault() {
        SharedPreferences pref_default = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE); // 0 - for private mode
        primary_color = pref_default.getString("primary", "null");
        secondary_color = pref_default.getString("secondary", "null");
        tertiary_color = pref_default.getString("tertiary", "null");
        quaternary_color = pref_default.getString("quaternary", "null");
        quinary_color = pref_default.getString("quinary", "null");
        button_color = pref_default.getString("button", "null");
        title_color = pref_default.getString("title", "null");
        dashboard_color = pref_default.getString("dashboard", "null");
        nav_top_color = pref_default.getString("nav_top", "null");
        logo_color = pref_default.getString("logo", "null");
        icon_color = pref_default.getString("icon", "null");
        toolbar_color = pref_default.getString("toolbar", "null");
        // transparent is stored as an int and falls back to 0 when absent, unlike the string
        // colors, which fall back to "null".
        transparent_color = pref_default.getInt("transparent", 0);
        outgoing_chat = pref_default.getString("outgoing_chat", "null");

        SharedPreferences language_pref = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE); // 0 - for private mode
        // Defaults to "en" when no language has been chosen.
        language = language_pref.getString("language", "en");
        LocaleHelper.getLanguage(contextpage).equals(language);
        // context_language is the context returned by LocaleHelper.setLocale for the chosen
        // language; only its Resources are kept.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Adds the chosen language to an API URL that already has a query string, since it joins with
     * "&". For example, a URL ending in "&status=collected" with language "en" becomes
     * "...&status=collected&lang=en". An empty value or the text "null" (any case) returns the URL
     * unchanged.
     */
    public String addLangAPI(String url_final) {
        SharedPreferences pref_default = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE); // 0 - for private mode
        language = pref_default.getString("language", "en");

        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            return url_final + "&lang=" + language;
        }
        return url_final;
    }

    /**
     * Styles one tab button. An active tab gets a white background with text in secondary_color,
     * and an inactive tab gets the reverse: a secondary_color background with white text.
     */
    public void setButtonSearch(boolean active, Button btn) {
        if (!active) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the top corners are rounded, by 15 px, so the tabs sit flat on the
            // bar below them.
            shape.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape.setColor(Color.parseColor(secondary_color));
            btn.setBackgroundDrawable(shape);
            btn.setTextColor(getResources().getColor(R.color.white));
        } else {
            GradientDrawable shape2 = new GradientDrawable();
            shape2.setShape(GradientDrawable.RECTANGLE);
            shape2.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape2.setColor(getResources().getColor(R.color.white));
            btn.setBackgroundDrawable(shape2);
            btn.setTextColor(Color.parseColor(secondary_color));
        }

    }

    /**
     * Returns date_now minus date_booking in milliseconds, both parsed as yyyy-MM-dd. For example,
     * two dates one day apart give 86,400,000, ignoring daylight-saving shifts. An empty
     * date_booking means the current moment, including time of day, so comparing it with today's
     * date gives a negative value equal to the time elapsed since local midnight.
     */
    public long diffTime(String date_booking, String date_now) {
        Date start_date = null;
        long startTime = 0;
        long endTime = 0;
        String format = "yyyy-MM-dd";
        SimpleDateFormat myFormat = new SimpleDateFormat(format, Locale.US);
        try {
            Calendar today = Calendar.getInstance();
            // A null date_booking throws NullPointerException here; only the empty string is
            // treated as "now".
            if (date_booking.equals("")) {
                Date t = today.getTime();
                start_date = t;
            } else {
                start_date = myFormat.parse(date_booking);
            }
            Calendar bookingday = Calendar.getInstance();
            bookingday.setTime(start_date);

            Date finish_date = myFormat.parse(date_now);
            Calendar finishday = Calendar.getInstance();
            finishday.setTime(finish_date);
            // Both times are assigned only after both parses succeed, so a ParseException in
            // either string leaves them at 0 and the method returns 0.
            startTime = bookingday.getTimeInMillis();
            endTime = finishday.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime - startTime;
    }

    /**
     * Builds and shows a non-cancelable progress dialog whose only content is the progressdialog
     * layout on a transparent window. Callers must dismiss it themselves; both list tasks do so in
     * onPostExecute.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // A BadTokenException, which show() raises when the context's window is not valid for
            // a dialog, is ignored here. The dialog is still configured and returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // With cancel disabled, neither tapping outside nor the back key closes the dialog, so it
        // stays up until a task's onPostExecute dismisses it.
        dialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The content view is set after show(), because showing a ProgressDialog the first time
        // builds its own default layout, which would replace a view set earlier.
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
        // The drawer is attached to the right edge, so this menu item opens or closes it from that
        // side. Any other item goes to the default handling.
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
        // Runs after onCreate on first launch and again on every return to this screen, so the
        // first list load happens here rather than in onCreate.
        statuslogin = loginstatus.getPreferences(this, "status");

        // statuslogin is read again at each resume, so a status change while this screen is paused
        // is seen here.
        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer items are rebuilt on each resume from the current statuslogin, so the menu
        // reflects a login or logout done on another screen.
        DrawerItem drawer_class = new DrawerItem();
        drawer_class.DrawerItem(Voucher_GroupList.this, rv_drawer, statuslogin, drawer);
        // Each resume starts again from page 1 of the current tab and replaces the list, so
        // returning from a detail screen shows fresh data. Rows loaded through scrolling are
        // dropped.
        if (statuslogin.equals("1")) {
            page = 1;
            new VoucherList(to_show).execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * If an agent id is stored, it delegates to AgentCheckingClass. Otherwise it treats the
     * session as ended: it clears the stored credentials, sets status to "0" and returns to
     * HomePage_v2.
     */
    private void checkingAgentStatus() {
        SharedPreferences agent_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE); // 0 - for private mode
        String agent = agent_user.getString("agent", "null");
        // Both the empty string and the literal "null", which is the default when the key is
        // absent, count as no agent.
        if (!agent.equals("") && !agent.equals("null")) {
            AgentCheckingClass agent_checking = new AgentCheckingClass();
            agent_checking.checkingAgentStatus(Voucher_GroupList.this);
        } else {
            // The keys are overwritten with empty strings rather than removed. apply() writes them
            // asynchronously, while the in-memory preferences show the change at once.
            SharedPreferences.Editor loginuser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            loginuser.putString("agent", "");
            loginuser.putString("access_key", "");
            loginuser.putString("aKey", "");
            loginuser.putString("role", "");
            loginuser.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent i = new Intent(Voucher_GroupList.this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, including this one, so
            // Back cannot return to the voucher list after logout.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    /**
     * Loads the first page of type_show on a background thread and, if that succeeds, replaces the
     * visible list. Network failures and JSON parse failures both set no_connection and are
     * reported through connection_alert. A non-OK status that carries a "login" redirect sends the
     * user through checkingAgentStatus.
     */
    public class VoucherList extends AsyncTask<String, String, String> {
        String error_message;
        int product_count;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        String type_show;
        ArrayList<Model_Voucher> loaded_vouchers = new ArrayList<>();
        /**
         * Set to true only after an OK status and a parsed "list" array. If a later row fails to
         * parse, no_connection is set as well, and onPostExecute checks that first, so partial
         * results are never shown.
         */
        boolean loaded = false;

        public VoucherList(String type_show) {
            this.type_show = type_show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the dialog blocks the screen for the
            // whole fetch.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            // page is read when the background work runs, not when the task was created.
            String url_final = getResources().getString(R.string.app_url_api_hotel_c3) +
                    "?platform=hotel" + "&form=VoucherApps" + "&action=groupListv2" +
                    "&agent=" + agent +
                    "&page=" + page +
                    "&status=" + type_show;

            // The agent and status values are joined into the URL without encoding, so they reach
            // the server exactly as stored.
            String passing_url = addLangAPI(url_final);

            System.out.print(passing_url);

            try {
                URL object = new URL(passing_url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                String response;
                try {
                    con.setRequestMethod("GET");
                    // getResponseCode sends the request. Its value is only logged; the body is
                    // read whatever the code is.
                    int responseCode = con.getResponseCode();

                    System.out.println("\nSending 'GET' request to URL : " + passing_url);
                    System.out.println("Response Code : " + responseCode);
                    response = Connector.read(con);
                } finally {
                    con.disconnect();
                }
                System.out.println(response.toString());
                result = response.toString();
                try {
                    // Every getString, getInt and getJSONObject call below throws JSONException
                    // when its key is missing, which fails the whole page rather than skipping one
                    // row.
                    JSONObject response_api = new JSONObject(result);
                    String status = response_api.getString("status");
                    if (status.equals("OK")) {
                        JSONObject voucher_result = response_api.getJSONObject("result");
                        JSONArray result_list = voucher_result.getJSONArray("list");
                        // The rows are gathered here and replace the list only after a response
                        // with status OK, so a failed or redirected call keeps the rows already
                        // shown. The swap into the ArrayList the adapter holds happens in
                        // onPostExecute, before notifyDataSetChanged.
                        loaded = true;

                        for (int i = 0; i < result_list.length(); i++) {
                            JSONObject voucher_api = result_list.getJSONObject(i);
                            String voucher_id = voucher_api.getString("voucher_id");
                            String status_voucher = voucher_api.getString("status");
                            String voucher_receive_id = voucher_api.getString("voucher_receive_id");
                            String company_id = "";
                            String company_name = "";
                            String company_logo_url = "";

                            // company is optional. Without it, the company id, name and logo stay
                            // empty strings, so the card shows an empty issuer and Picasso gets an
                            // empty logo URL.
                            if (voucher_api.has("company")) {
                                JSONObject company = voucher_api.getJSONObject("company");
                                company_id = company.getString("company_id");
                                company_logo_url = company.getString("logo_url");
                                company_name = company.getString("name");
                            }

                            String name = voucher_api.getString("name");
                            ArrayList<String> featured_img_url = new ArrayList<>();
                            String description = voucher_api.getString("description");
                            String terms_use = voucher_api.getString("terms_use");
                            int total = voucher_api.getInt("total");
                            // Only the "l" entry of each image object is kept, in array order. The
                            // adapter displays the first one.
                            JSONArray image_list_api = voucher_api.getJSONArray("featured_img_url");
                            for (int j = 0; j < image_list_api.length(); j++) {
                                JSONObject image_api = image_list_api.getJSONObject(j);
                                String url_size = image_api.getString("l");
                                featured_img_url.add(url_size);
                            }

                            String is_halal = "";
                            if (voucher_api.has("is_halal")) {
                                is_halal = voucher_api.getString("is_halal");
                            }

                            // Only the exact string "1" makes a voucher shareable; "0", "true" or
                            // anything else gives false.
                            String is_shareable_string = voucher_api.getString("is_shareable");
                            boolean is_shareable = is_shareable_string.equals("1");

                            int redeem_option_limit = 0;
                            int redeem_option_day = 0;
                            int redeem_option_total_redeem = 0;
                            int redeem_option_day_left = 0;
                            // Each redeem_option field is first read as a string so that "" or
                            // "null" can leave it at 0. Any other value must be a number, or
                            // getInt throws and the whole load fails.
                            if (voucher_api.has("redeem_option")) {
                                JSONObject redeem_option_api = voucher_api.getJSONObject("redeem_option");

                                if (!redeem_option_api.getString("limit").equals("") && !redeem_option_api.getString("limit").equals("null")) {
                                    redeem_option_limit = redeem_option_api.getInt("limit");
                                }

                                if (!redeem_option_api.getString("day").equals("") && !redeem_option_api.getString("day").equals("null")) {
                                    redeem_option_day = redeem_option_api.getInt("day");
                                }

                                if (!redeem_option_api.getString("total_redeem").equals("") && !redeem_option_api.getString("total_redeem").equals("null")) {
                                    redeem_option_total_redeem = redeem_option_api.getInt("total_redeem");
                                }

                                if (!redeem_option_api.getString("day_left").equals("") && !redeem_option_api.getString("day_left").equals("null")) {
                                    redeem_option_day_left = redeem_option_api.getInt("day_left");
                                }
                            }

                            Model_Voucher temp_voucher = new Model_Voucher();
                            temp_voucher.setVoucher_id(voucher_id);
                            temp_voucher.setCompany_id(company_id);
                            temp_voucher.setVoucher_receive_id(voucher_receive_id);
                            temp_voucher.setVoucher_status(status_voucher);
                            temp_voucher.setFeatured_img_url(featured_img_url);
                            temp_voucher.setVoucher_name(name);
                            temp_voucher.setVoucher_description(description);
                            temp_voucher.setTerms_use(terms_use);
                            temp_voucher.setQuantity_voucher(total);
                            temp_voucher.setIs_halal(is_halal);
                            temp_voucher.setRedeem_option_limit(redeem_option_limit);
                            temp_voucher.setRedeem_option_day(redeem_option_day);
                            temp_voucher.setRedeem_option_total_redeem(redeem_option_total_redeem);
                            temp_voucher.setRedeem_option_day_left(redeem_option_day_left);

                            temp_voucher.setCompany_id(company_id);
                            temp_voucher.setCompany_name(company_name);
                            temp_voucher.setCompany_logo_url(company_logo_url);
                            temp_voucher.setShareable(is_shareable);
                            // The tab status sent in the request is stored on each row and later
                            // passed as type_show to the detail or similar-list screen. That is
                            // separate from the row's own status, which decides share visibility.
                            temp_voucher.setVoucher_type(type_show);

                            loaded_vouchers.add(temp_voucher);
                        }
                    } else {
                        // Only a result that reads as a JSON object is searched for a redirect. A
                        // plain text result leaves redirect empty, so onPostExecute treats it as
                        // success and keeps the old rows, since loaded is still false.
                        if (response_api.getString("result").startsWith("{")) {
                            JSONObject error_result = response_api.getJSONObject("result");
                            redirect = error_result.getString("redirect");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    // The raw response body is appended to the parser message, and
                    // connection_alert shows both to the user.
                    connection_error = e.getMessage() + result;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            // The return value is unused. Results reach onPostExecute only through this task's
            // fields.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first, so the dialog closes on every outcome before any alert or
            // navigation.
            pd.dismiss();
            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                if (loaded) {
                    model_vouchers.clear();
                    model_vouchers.addAll(loaded_vouchers);
                }
                voucherListAdapter.notifyDataSetChanged();
                run_scrollistener = true;
                scrollListener.setLoaded();

                if (model_vouchers.size() > 0) {
                    no_item_layout.setVisibility(View.GONE);

                    // A first page with more than 45 rows starts VoucherListMore at once for the
                    // next page. For example, 46 rows move page from 1 to 2 and request page 2; 45
                    // or fewer leave further pages to the scroll listener.
                    if (model_vouchers.size() > 45) {
                        page++;
                        new VoucherListMore(type_show).execute();
                    }
                } else {
                    no_item_layout.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Fetches the page the scroll callback has already moved to and appends its rows to the list.
     * It parses each row exactly as VoucherList does and also counts them in list_count. On
     * failure it rolls page back by one so the same page is requested again on the next scroll.
     */
    public class VoucherListMore extends AsyncTask<String, String, String> {
        String error_message;
        int product_count;
        /**
         * Rises once for each parsed row, so it always equals loaded_vouchers.size() and stays 0
         * when the status is not OK.
         */
        int list_count = 0;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        String type_show;
        ArrayList<Model_Voucher> loaded_vouchers = new ArrayList<>();

        public VoucherListMore(String type_show) {
            this.type_show = type_show;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            // page already holds the next page number here, because the scroll callback or
            // VoucherList raised it before execute().
            String url_final = getResources().getString(R.string.app_url_api_hotel_c3) +
                    "?platform=hotel" + "&form=VoucherApps" + "&action=groupListv2" +
                    "&agent=" + agent +
                    "&page=" + page +
                    "&status=" + type_show;

            String passing_url = addLangAPI(url_final);

            System.out.print(passing_url);
            try {
                URL object = new URL(passing_url);
                HttpURLConnection con = (HttpURLConnection) object.openConnection();
                String response;
                try {
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();

                    System.out.println("\nSending 'GET' request to URL : " + passing_url);
                    System.out.println("Response Code : " + responseCode);
                    response = Connector.read(con);
                } finally {
                    con.disconnect();
                }
                System.out.println(response.toString());
                result = response.toString();
                try {
                    JSONObject response_api = new JSONObject(result);
                    String status = response_api.getString("status");
                    if (status.equals("OK")) {
                        JSONObject voucher_result = response_api.getJSONObject("result");
                        JSONArray result_list = voucher_result.getJSONArray("list");

                        for (int i = 0; i < result_list.length(); i++) {
                            JSONObject voucher_api = result_list.getJSONObject(i);
                            String voucher_id = voucher_api.getString("voucher_id");
                            String status_voucher = voucher_api.getString("status");
                            String voucher_receive_id = voucher_api.getString("voucher_receive_id");
                            String company_id = "";
                            String company_name = "";
                            String company_logo_url = "";

                            if (voucher_api.has("company")) {
                                JSONObject company = voucher_api.getJSONObject("company");
                                company_id = company.getString("company_id");
                                company_logo_url = company.getString("logo_url");
                                company_name = company.getString("name");
                            }

                            String name = voucher_api.getString("name");
                            ArrayList<String> featured_img_url = new ArrayList<>();
                            String description = voucher_api.getString("description");
                            String terms_use = voucher_api.getString("terms_use");
                            int total = voucher_api.getInt("total");
                            JSONArray image_list_api = voucher_api.getJSONArray("featured_img_url");
                            for (int j = 0; j < image_list_api.length(); j++) {
                                JSONObject image_api = image_list_api.getJSONObject(j);
                                String url_size = image_api.getString("l");
                                featured_img_url.add(url_size);
                            }

                            String is_halal = "";
                            if (voucher_api.has("is_halal")) {
                                is_halal = voucher_api.getString("is_halal");
                            }

                            String is_shareable_string = voucher_api.getString("is_shareable");
                            boolean is_shareable = is_shareable_string.equals("1");

                            int redeem_option_limit = 0;
                            int redeem_option_day = 0;
                            int redeem_option_total_redeem = 0;
                            int redeem_option_day_left = 0;
                            if (voucher_api.has("redeem_option")) {
                                JSONObject redeem_option_api = voucher_api.getJSONObject("redeem_option");

                                if (!redeem_option_api.getString("limit").equals("") && !redeem_option_api.getString("limit").equals("null")) {
                                    redeem_option_limit = redeem_option_api.getInt("limit");
                                }

                                if (!redeem_option_api.getString("day").equals("") && !redeem_option_api.getString("day").equals("null")) {
                                    redeem_option_day = redeem_option_api.getInt("day");
                                }

                                if (!redeem_option_api.getString("total_redeem").equals("") && !redeem_option_api.getString("total_redeem").equals("null")) {
                                    redeem_option_total_redeem = redeem_option_api.getInt("total_redeem");
                                }

                                if (!redeem_option_api.getString("day_left").equals("") && !redeem_option_api.getString("day_left").equals("null")) {
                                    redeem_option_day_left = redeem_option_api.getInt("day_left");
                                }
                            }

                            Model_Voucher temp_voucher = new Model_Voucher();
                            temp_voucher.setVoucher_id(voucher_id);
                            temp_voucher.setCompany_id(company_id);
                            temp_voucher.setVoucher_receive_id(voucher_receive_id);
                            temp_voucher.setVoucher_status(status_voucher);
                            temp_voucher.setFeatured_img_url(featured_img_url);
                            temp_voucher.setVoucher_name(name);
                            temp_voucher.setVoucher_description(description);
                            temp_voucher.setTerms_use(terms_use);
                            temp_voucher.setQuantity_voucher(total);
                            temp_voucher.setIs_halal(is_halal);
                            temp_voucher.setRedeem_option_limit(redeem_option_limit);
                            temp_voucher.setRedeem_option_day(redeem_option_day);
                            temp_voucher.setRedeem_option_total_redeem(redeem_option_total_redeem);
                            temp_voucher.setRedeem_option_day_left(redeem_option_day_left);

                            temp_voucher.setCompany_id(company_id);
                            temp_voucher.setCompany_name(company_name);
                            temp_voucher.setCompany_logo_url(company_logo_url);
                            temp_voucher.setShareable(is_shareable);
                            temp_voucher.setVoucher_type(type_show);

                            loaded_vouchers.add(temp_voucher);
                            // If a later row throws, the rows counted so far are discarded,
                            // because the no_connection path never adds them.
                            list_count++;
                        }
                    } else {
                        if (response_api.getString("result").startsWith("{")) {
                            JSONObject error_result = response_api.getJSONObject("result");
                            redirect = error_result.getString("redirect");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + result;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection || !redirect.equals("")) {
                // Reverses the increment made before this task ran. For example, a failed fetch of
                // page 3 sets page back to 2, so the next scroll asks for page 3 again.
                page--;
                run_scrollistener = true;
                scrollListener.setLoaded();
            }
            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                // Load-more stays off unless this page brought more than two rows. For example, 3
                // new rows re-enable it and 0 to 2 leave it off, so a short page ends paging for
                // the current tab. Here setLoaded() is called only when at least one row arrived.
                run_scrollistener = false;
                if (list_count > 0) {
                    // The rows are appended, never merged, so a page that repeats rows the server
                    // already sent shows them twice.
                    model_vouchers.addAll(loaded_vouchers);
                    voucherListAdapter.notifyDataSetChanged();
                    scrollListener.setLoaded();
                    if (list_count > 2) {
                        run_scrollistener = true;
                    }
                }

            }
        }
    }


    /**
     * Binds Model_Voucher rows to voucher cards. It reads resources_language and calls
     * startActivity from the outer activity, so it only works inside Voucher_GroupList.
     */
    public class VoucherListAdapter extends RecyclerView.Adapter<VoucherListAdapter.VoucherListViewHolder> {
        Context c;
        /**
         * This field has the same name as the activity's list and, as passed in by setDefault,
         * refers to the same object. Changes made by the tasks show up after notifyDataSetChanged
         * without passing the list again.
         */
        ArrayList<Model_Voucher> model_vouchers;

        public VoucherListAdapter(Context c, ArrayList<Model_Voucher> model_vouchers) {
            this.c = c;
            this.model_vouchers = model_vouchers;
        }

        @Override
        public VoucherListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View voucher_list_cardview = LayoutInflater.from(c).inflate(R.layout.cardview_voucher_list_v2, parent, false);
            VoucherListViewHolder voucherListViewHolder = new VoucherListViewHolder(voucher_list_cardview);
            return voucherListViewHolder;
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions. Stable ids are not turned on in the code shown, so
            // RecyclerView does not rely on them.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is reused only
            // for the same position and each position inflates its own card.
            return position;
        }

        @Override
        public void onBindViewHolder(VoucherListViewHolder holder, int i) {
            final Model_Voucher model_voucher = model_vouchers.get(i);
            // Expects at least one featured image. An empty list makes get(0) throw
            // IndexOutOfBoundsException during binding.
            Picasso.with(c).load(model_voucher.getFeatured_img_url().get(0)).fit().centerCrop()
                    .error(R.drawable.img_placeholder).placeholder(R.drawable.progress_animation)
                    .into(holder.img_item);

            Picasso.with(c).load(model_voucher.getCompany_logo_url()).fit().centerInside()
                    .error(R.drawable.img_placeholder).placeholder(R.drawable.progress_animation)
                    .into(holder.img_company);

            // The company name is wrapped in bold tags and parsed as HTML, so any markup in the
            // name is also interpreted. API 24 and above use compact mode; older versions use the
            // one-argument form.
            String issuedby_html = "<b> " + model_voucher.getCompany_name() + "</b>";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.txtIssued.setText(Html.fromHtml(issuedby_html, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.txtIssued.setText(Html.fromHtml(issuedby_html));
            }
            holder.txtName.setText(model_voucher.getVoucher_name());

            // The limit line appears only when both limit and day are positive. For example, limit
            // 2 and day 30 produce the translated max text, then 2, then the redemption_within
            // text, then 30, then the days text, joined by spaces.
            if (model_voucher.getRedeem_option_limit() > 0 && model_voucher.getRedeem_option_day() > 0) {
                holder.txtLimit.setVisibility(View.VISIBLE);
                holder.txtLimit.setText(resources_language.getString(R.string.max) + " " +
                        model_voucher.getRedeem_option_limit() + " "
                        + resources_language.getString(R.string.redemption_within) + " " +
                        model_voucher.getRedeem_option_day() + " " +
                        resources_language.getString(R.string.days));
            } else {
                holder.txtLimit.setVisibility(View.GONE);
            }

            String text_quantity = "";
            // Quantities below 100 are shown as is, so 99 prints "99", while 100 or more prints
            // "99+". A negative total is also printed as is.
            if (model_voucher.getQuantity_voucher() < 100) {
                text_quantity = text_quantity + model_voucher.getQuantity_voucher();
            } else {
                text_quantity = "99+";
            }
            holder.txtQty.setText(text_quantity);

            // The multiple-items marker appears only for quantities above 1, the same test the
            // click handlers use to choose the destination.
            if (model_voucher.getQuantity_voucher() > 1) {
                holder.multiple_item.setVisibility(View.VISIBLE);
            } else {
                holder.multiple_item.setVisibility(View.GONE);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The listener ignores its position argument and uses the model captured at
                    // bind time, which is the row currently bound to this holder. A quantity above
                    // 1 opens the similar list by voucher and company ids; otherwise the single
                    // voucher's detail opens by its receive id.
                    if (model_voucher.getQuantity_voucher() > 1) {
                        Intent i = new Intent(c, Voucher_SimilarListV2.class);
                        i.putExtra("type_show", model_voucher.getVoucher_type());
                        i.putExtra("voucher_id", model_voucher.getVoucher_id());
                        i.putExtra("company_id", model_voucher.getCompany_id());
                        i.putExtra("open_redeem", false);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(c, Voucher_DetailV3.class);
                        i.putExtra("type_show", model_voucher.getVoucher_type());
                        i.putExtra("voucher_receive_id", model_voucher.getVoucher_receive_id());
                        i.putExtra("open_redeem", false);
                        startActivity(i);
                    }
                }
            });

            // Sharing depends on the row's own status, not on the selected tab: only a "collected"
            // row marked shareable shows the button.
            if (model_voucher.getVoucher_status().equals("collected")) {
                if (model_voucher.isShareable()) {
                    holder.btnShare.setVisibility(View.VISIBLE);
                } else {
                    holder.btnShare.setVisibility(View.GONE);
                }

            } else {
                holder.btnShare.setVisibility(View.GONE);
            }

            holder.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For a single voucher, share opens the detail screen with open_share set. For
                    // a group, it opens the similar list without any share extra, the same as a
                    // normal tap.
                    if (model_voucher.getQuantity_voucher() > 1) {
                        Intent i = new Intent(c, Voucher_SimilarListV2.class);
                        i.putExtra("type_show", model_voucher.getVoucher_type());
                        i.putExtra("voucher_id", model_voucher.getVoucher_id());
                        i.putExtra("company_id", model_voucher.getCompany_id());
                        i.putExtra("open_redeem", false);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(c, Voucher_DetailV3.class);
                        i.putExtra("type_show", model_voucher.getVoucher_type());
                        i.putExtra("voucher_receive_id", model_voucher.getVoucher_receive_id());
                        i.putExtra("open_redeem", false);
                        i.putExtra("open_share", true);
                        startActivity(i);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        /**
         * Holds the card's views and forwards a click on the whole card to the listener that the
         * latest bind set.
         */
        public class VoucherListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_item, img_company;
            TextView txtIssued, txtName, txtLimit, txtQty, txtIssuedTitle;
            RelativeLayout multiple_item, btnShare;
            ItemClickListener itemClickListener;

            public VoucherListViewHolder(View view) {
                super(view);
                img_item = (ImageView) view.findViewById(R.id.img_item);
                txtIssued = (TextView) view.findViewById(R.id.txtIssued);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtLimit = (TextView) view.findViewById(R.id.txtLimit);
                txtQty = (TextView) view.findViewById(R.id.txtQty);
                multiple_item = (RelativeLayout) view.findViewById(R.id.multiple_item);
                img_company = (ImageView) view.findViewById(R.id.img_company);
                btnShare = (RelativeLayout) view.findViewById(R.id.btnShare);
                txtIssuedTitle = (TextView) view.findViewById(R.id.txtIssuedTitle);

                // Text set here is fixed for the holder's lifetime. The issuer label and white
                // text colors are applied once at creation, not on each bind.
                txtIssuedTitle.setText(resources_language.getString(R.string.issued_by) + " : ");
                txtIssued.setTextColor(getResources().getColor(R.color.white));
                txtName.setTextColor(getResources().getColor(R.color.white));
                txtLimit.setTextColor(getResources().getColor(R.color.white));

                // Hidden by default, and onBindViewHolder sets the final visibility from the row's
                // quantity.
                multiple_item.setVisibility(View.GONE);
                view.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;

            }

            @Override
            public void onClick(View view) {
                // getLayoutPosition is passed along, but the listener set in onBindViewHolder acts
                // on its captured model rather than on this position.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Shows the error message in a dialog with an empty title and a single OK button that cancels
     * it. Both tasks call this from onPostExecute, on the UI thread.
     */
    public void connection_alert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
