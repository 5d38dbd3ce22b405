/*
 * Shows the signed-in user's chat entry points with hotels in one of four modes chosen by the TYPE
 * extra: general hotel chats, request bookings, complaint bookings grouped by hotel, or a history
 * of recent conversations by category. onResume reloads theme and language from shared
 * preferences. When the stored login status is "1", it starts an AsyncTask that calls the hotel
 * chat API, fills an activity-level list in the background, and sets a RecyclerView adapter on the
 * main thread. Nested adapters draw hotel or category cards, each with an inner list. Item clicks
 * open the chat room or a detail screen, with ids passed as extras.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the state read by its inner tasks and adapters: theme colors, company id,
 * agent, localized resources and the result lists. The inner classes are non-static, so each
 * AsyncTask and adapter reads and writes these fields directly instead of receiving them as
 * arguments.
 */
public class Chat_Hotel_List extends AppCompatActivity {
    /**
     * Login status read through Login_Page_Activity.getPreferences. Data loads in onResume only
     * when this equals "1".
     */
    String statuslogin;
    String agent;
    Context contextpage, context_language;
    ImageView imgBtnBack;
    LinearLayout btnBack, no_item_layout;
    TextView txtBtnBack, txtMessage, txtNoChat;

    /**
     * Theme colors as strings from the AppColorTheme preferences, defaulting to the literal text
     * "null". Several of them go through Color.parseColor, which throws IllegalArgumentException
     * on "null", so the theme preferences must be written before this screen is shown.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color,
            title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    /**
     * language is the chosen language code (default "en") and is also rewritten by addLangAPI.
     * company_id is sent with the list requests and defaults to an empty string.
     */
    String language, company_id;
    /**
     * Resources of the locale-wrapped context built in mainDataDefault. The screen's localized
     * strings are read from it, so they follow the stored language rather than the device locale.
     */
    Resources resources_language;

    RecyclerView list_rv, rv_drawer;
    RelativeLayout top_layout;
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    /**
     * Result lists written by the background tasks: GeneralList replaces model_hotel_generals,
     * HistoryJSON replaces model_history_categories and HotelBookedJSON replaces
     * model_request_hotels. Each task assigns a fresh list before filling it, so an adapter built
     * from an earlier load keeps its own list object.
     */
    ArrayList<Model_Hotel_General> model_hotel_generals = new ArrayList<>();
    ArrayList<Model_History_Category> model_history_categories = new ArrayList<>();
    ArrayList<Model_Request_Hotel> model_request_hotels = new ArrayList<>();

    /**
     * Mode from the TYPE extra: "general", "complain", "request" or "reply". It picks the task in
     * setDefault and steers click handling in BookingListRequestAdapter and ChatListHotelAdapter.
     */
    String type;

    /**
     * Caps on how many conversations per history category HistoryJSON keeps. With a cap of 3 and a
     * server list of 7, three rows are built and actual_chat_size stays 7. The see-more test in
     * ChatCategoryHistoryAdapter uses a literal 3 that matches these values.
     */
    int show_max_request = 3;
    int show_max_complaint = 3;
    int show_max_general = 3;
    int show_max_qrreq = 3;

    /**
     * Used for its getPreferences and setPreferences helpers, which read and write the "status"
     * login flag.
     */
    Login_Page_Activity loginstatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent carries no extras, so callers must start this
        // activity with the TYPE extra. A bundle without the TYPE key yields an empty string,
        // which matches no branch in setDefault.
        type = getIntent().getExtras().getString("TYPE", "");

        setContentView(R.layout.chat_hotel_list);
        contextpage = this;
        // Runs before the toolbar is styled because it fills nav_top_color and resources_language,
        // which the following lines use. contextpage must already be set, since mainDataDefault
        // passes it to LocaleHelper.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The toggle stays registered for drawer events but its hamburger icon is hidden. The
        // right-hand drawer is opened from the menu item instead, in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar coloring needs API 21; on older versions the window keeps its default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // An exact, case-sensitive match on "#ffffff" makes the status bar black. Any other
            // value, including "#FFFFFF", is parsed and used directly.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // Read here so the value exists before onResume. onResume reads it again before deciding
        // whether to load data and passes it to the drawer.
        statuslogin = loginstatus.getPreferences(Chat_Hotel_List.this, "status");
        Log.d("status", statuslogin);
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));


        // Back only finishes the activity; no result is returned to the caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Views the tasks write into: list_rv receives each task's adapter, txtMessage shows the
        // mode title, and no_item_layout with txtNoChat forms the empty state.
        list_rv = (RecyclerView) findViewById(R.id.list_rv);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        txtNoChat = (TextView) findViewById(R.id.txtNoChat);
        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        System.out.println(" TYPE OF CHAT " + type);
    }


    /**
     * Reloads preferences, starts the network task for the current type and styles the header
     * card. The task runs asynchronously, so the header styling and hiding of the empty state
     * happen before any result arrives, and a later onPostExecute may show the empty state again.
     */
    public void setDefault() {
        // Called again here, not only in onCreate, so a theme, company or language change made on
        // another screen applies when this one resumes.
        mainDataDefault();
        // "complain" and "request" share HotelBookedJSON, which picks its endpoint from type. An
        // unrecognised type starts no task but still styles the header.
        if (type.equals("general")) {
            txtMessage.setText(resources_language.getString(R.string.general));
            new GeneralList().execute();
        } else if (type.equals("complain")) {
            txtMessage.setText(resources_language.getString(R.string.complaint));
            new HotelBookedJSON().execute();
        } else if (type.equals("request")) {
            txtMessage.setText(resources_language.getString(R.string.request));
            new HotelBookedJSON().execute();
        } else if (type.equals("reply")) {
            txtMessage.setText(resources_language.getString(R.string.history));
            new HistoryJSON().execute();
        }
        // Rounded card behind the mode title, filled with secondary_color. GradientDrawable takes
        // its corner radius of 15 in pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15);
        shape.setColor(Color.parseColor(secondary_color));
        top_layout.setBackground(shape);
        no_item_layout.setVisibility(View.GONE);
        txtMessage.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Copies theme colors, company id, agent and language from four preference files into fields,
     * then builds a context whose configuration uses the stored language. Missing string keys fall
     * back to "null", except company id ("") and language ("en").
     */
    public void mainDataDefault() {
        SharedPreferences settings = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = settings.getString("primary", "null");
        secondary_color = settings.getString("secondary", "null");
        tertiary_color = settings.getString("tertiary", "null");
        quaternary_color = settings.getString("quaternary", "null");
        quinary_color = settings.getString("quinary", "null");
        button_color = settings.getString("button", "null");
        title_color = settings.getString("title", "null");
        dashboard_color = settings.getString("dashboard", "null");
        nav_top_color = settings.getString("nav_top", "null");
        logo_color = settings.getString("logo", "null");
        icon_color = settings.getString("icon", "null");
        toolbar_color = settings.getString("toolbar", "null");
        // transparent is stored as an int, unlike the other colors, and defaults to 0.
        transparent_color = settings.getInt("transparent", 0);
        outgoing_chat = settings.getString("outgoing_chat", "null");
        SharedPreferences settings_company = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = settings_company.getString("COMPANY_ID", "");

        SharedPreferences loginpreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        // agent defaults to the text "null". checkingAgentStatus treats both that and an empty
        // string as no session.
        agent = loginpreferences.getString("agent", "null");

        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = settings_language.getString("language", "en");

        String locale_string = LocaleHelper.getLanguage(contextpage);
        if (locale_string.equals(language)) {

        }

        // setLocale returns a context configured for the stored language. Its Resources supply
        // translated strings, while getResources() is still used elsewhere for values such as the
        // API base URL and fixed colors.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }
    /**
     * Appends the stored language as a query parameter. The input must already have a query string
     * because the parameter starts with "&": "...?form=ChatApps&action=chatList" with language
     * "en" becomes "...?form=ChatApps&action=chatList&lang=en". An empty value, or the text "null"
     * in any case, returns the URL unchanged. It re-reads the preference and overwrites the
     * language field as a side effect.
     */
    public String addLangAPI(String url_link) {
        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = settings_language.getString("language", "en");
        String return_url = "";
        if (language.isEmpty() || language.equalsIgnoreCase("null")) {
            return_url = url_link;
        } else {
            return_url = url_link + "&lang=" + language;
        }
        return return_url;
    }

    /**
     * Builds the full-screen loading spinner used by the three list tasks. show() runs first
     * because ProgressDialog installs its own layout when it is first shown, which would replace a
     * layout set earlier. A BadTokenException, thrown when the context's window is no longer
     * valid, is swallowed so the caller still gets a dialog object to dismiss.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        // Non-cancelable, so Back cannot close it; each task dismisses it in onPostExecute.
        dialog.setCancelable(false);
        // A transparent window background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        // menuRight toggles the drawer anchored on the right edge; other items fall through to the
        // default handling.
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
        statuslogin = loginstatus.getPreferences(Chat_Hotel_List.this, "status");
        if (statuslogin.equals("1")) {

            setDefault();
            checkingAgentStatus();
        }
        // The drawer is rebuilt on every resume, whether or not the user is logged in, with the
        // freshly read statuslogin value.
        DrawerItem DrawerItem = new DrawerItem();
        DrawerItem.DrawerItem(Chat_Hotel_List.this, rv_drawer, statuslogin, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Validates the stored agent id. An empty or "null" agent blanks the login keys, sets the
     * status flag to "0" and starts HomePage_v2 with NEW_TASK and CLEAR_TASK, which removes this
     * activity and its back stack. Any other value is handed to AgentCheckingClass for its own
     * check.
     */
    private void checkingAgentStatus() {
        SharedPreferences settings_login = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String the_status = settings_login.getString("agent", "null");
        if (the_status.equals("") || the_status.equals("null")) {
            SharedPreferences cust_status = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = cust_status.edit();
            editor1.putString("agent", "");
            editor1.putString("access_key", "");
            editor1.putString("aKey", "");
            editor1.putString("role", "");
            editor1.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Chat_Hotel_List.this,"status","0");

            Intent intent = new Intent(Chat_Hotel_List.this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            AgentCheckingClass agentchecking = new AgentCheckingClass();
            agentchecking.checkingAgentStatus(Chat_Hotel_List.this);

        }
    }


    /**
     * Shows a network or parse error in a dialog whose single OK button only closes it. No retry
     * is offered, so the list stays as it was until the next resume.
     */
    public void connection_alert(String connection_error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Chat_Hotel_List.this);
        builder.setTitle("");
        builder.setMessage(connection_error);
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Loads the "reply" history by POSTing company and agent to chatList. It builds up to four
     * categories in a fixed order (qr_request, request, complain, general) and skips any whose
     * list is empty. That order becomes the display order in ChatCategoryHistoryAdapter.
     */
    public class HistoryJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        /**
         * no_connection is set by both IO and JSON failures, with connection_error holding the
         * message. While it stays false, error holds either a server error string or "none".
         */
        boolean no_connection = false;
        String connection_error = "";

        String hotel_id_single;

        int total_count, total_count_hotel_general;

        String state_chosen;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before doInBackground starts and dismissed first in
            // onPostExecute, whatever the outcome.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Form body that starts with "&", for example "&company_id=5&agent=abc". Only spaces
            // are percent-encoded; no other URL encoding is applied.
            String data = "";
            data += "&company_id=" + company_id
                    + "&agent=" + agent;
            data = data.replace(" ", "%20");

            byte[] postDataBytes = data.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postDataBytes.length;


            String url_final;
            String url_string = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=chatList";
            url_final = addLangAPI(url_string);

            try {

                URL url = new URL(url_final);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                // setDoOutput(true) must come before getOutputStream, which opens the request
                // body. The body is written and closed before getResponseCode, which sends the
                // request and waits for the reply.
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();


                // A status of 400 or more makes getInputStream below throw an IOException, which
                // ends in the connection alert.
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url_final);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                // Lines are concatenated without separators, which leaves a JSON body parseable
                // because JSON needs no line breaks.
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();

                try {
                    JSONObject jobj = new JSONObject(sb.toString());

                    // A top-level "error" key means the server refused the call. Its text becomes
                    // the toast, and the category list and current adapter are left as they were.
                    if (jobj.has("error")) {
                        error = jobj.getString("error");

                    } else {
                        error = "none";
                        JSONObject result_object = jobj.getJSONObject("result");

                        // Replaced with a new list before refilling so that a second resume does
                        // not append the categories again.
                        model_history_categories = new ArrayList<>();

                        // qr_request, request, complain and general are required keys under
                        // result, each holding a "list" array. A missing one throws JSONException,
                        // which skips the categories after it and shows the alert.
                        JSONObject qr_request_object = result_object.getJSONObject("qr_request");
                        JSONArray qr_request_array = qr_request_object.getJSONArray("list");
                        System.out.println(" yuuu " + qr_request_array);
                        if (qr_request_array.length() > 0) {
                            // actual_chat_size keeps the server's full count, while the row list
                            // holds at most show_max_qrreq entries. The adapter uses the full
                            // count to decide on the see-more link.
                            Model_History_Category model = new Model_History_Category();
                            model.setType("qr_request");
                            model.setActual_chat_size(qr_request_array.length());

                            ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                            model_chat_histories.clear();

                            // The loop stops at the cap or at the list's end, whichever comes
                            // first, so getJSONObject stays inside the array; a list of 2 reads
                            // indices 0 and 1.
                            for (int j = 0; j < Math.min(show_max_qrreq, qr_request_array.length()); j++) {
                                JSONObject unit_object = qr_request_array.getJSONObject(j);

                                // In-house requests carry request_id, which is stored as the
                                // conversation id so the click handler can pass it as REQUEST_ID.
                                // They have no unread count, so unread is fixed at 0 and the badge
                                // stays hidden.
                                String convo_id = unit_object.getString("request_id");
                                String date_insert = unit_object.getString("date_insert");
                                String status = unit_object.getString("status");
                                String date_update = unit_object.getString("date_update");
                                String booking_number;
                                String room_list;

                                JSONObject hotel_object = unit_object.getJSONObject("hotel");
                                String hotel_id = hotel_object.getString("hotel_id");
                                String hotel_name = hotel_object.getString("name");
                                String room_no = unit_object.getString("room_no");
                                // room_list and booking_number live in the nested hotel object and
                                // are read together when room_list exists there. booking_number
                                // must then be present too, or JSONException aborts the parse.
                                // Without room_list, both become empty strings.
                                if (hotel_object.has("room_list")) {
                                    room_list = hotel_object.getString("room_list");
                                    booking_number = hotel_object.getString("booking_number");
                                } else {
                                    room_list = "";
                                    booking_number = "";
                                }

                                Model_Chat_History model_chat_history = new Model_Chat_History();
                                model_chat_history.setConvo_id(convo_id);
                                model_chat_history.setDate_insert(date_insert);
                                model_chat_history.setStatus(status);
                                model_chat_history.setDate_update(date_update);
                                model_chat_history.setUnread(0);
                                model_chat_history.setRoom_no(room_no);
                                model_chat_history.setHotel_id(hotel_id);
                                model_chat_history.setHotel_name(hotel_name);
                                model_chat_history.setRoom_list(room_list);
                                model_chat_history.setBooking_number(booking_number);
                                model_chat_histories.add(model_chat_history);


                            }
                            model.setModel_chat_histories(model_chat_histories);
                            model_history_categories.add(model);

                        }

                        // Online reservation requests need unread, and their description object
                        // must hold hotel_id, hotel_name, room_list and booking_number. Unlike the
                        // qr_request and complain branches, a missing room_list has no fallback
                        // here.
                        JSONObject request_object = result_object.getJSONObject("request");
                        JSONArray request_array = request_object.getJSONArray("list");
                        if (request_array.length() > 0) {
                            Model_History_Category model = new Model_History_Category();
                            model.setType("request");
                            model.setActual_chat_size(request_array.length());

                            ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                            model_chat_histories.clear();

                            for (int j = 0; j < Math.min(show_max_request, request_array.length()); j++) {
                                JSONObject unit_object = request_array.getJSONObject(j);

                                String convo_id = unit_object.getString("convo_id");
                                String date_insert = unit_object.getString("date_insert");
                                String status = unit_object.getString("status");
                                String date_update = unit_object.getString("date_update");
                                int unread = unit_object.getInt("unread");

                                JSONObject description_object = unit_object.getJSONObject("description");
                                String hotel_id = description_object.getString("hotel_id");
                                String hotel_name = description_object.getString("hotel_name");
                                String room_list = description_object.getString("room_list");
                                String booking_number = description_object.getString("booking_number");

                                Model_Chat_History model_chat_history = new Model_Chat_History();
                                model_chat_history.setConvo_id(convo_id);
                                model_chat_history.setDate_insert(date_insert);
                                model_chat_history.setStatus(status);
                                model_chat_history.setDate_update(date_update);
                                model_chat_history.setUnread(unread);
                                model_chat_history.setHotel_id(hotel_id);
                                model_chat_history.setHotel_name(hotel_name);
                                model_chat_history.setRoom_list(room_list);
                                model_chat_history.setBooking_number(booking_number);
                                model_chat_histories.add(model_chat_history);


                            }
                            model.setModel_chat_histories(model_chat_histories);
                            model_history_categories.add(model);
                        }

                        // Complaints may lack room_list. Both room_list and booking_number then
                        // become empty strings, and ChatListHistoryAdapter shows the
                        // hotel_management label for those rows.
                        JSONObject complain_object = result_object.getJSONObject("complain");
                        JSONArray complain_array = complain_object.getJSONArray("list");
                        System.out.println(" yuuu " + complain_array);
                        if (complain_array.length() > 0) {
                            Model_History_Category model = new Model_History_Category();
                            model.setType("complain");
                            model.setActual_chat_size(complain_array.length());
                            ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                            model_chat_histories.clear();

                            for (int j = 0; j < Math.min(show_max_complaint, complain_array.length()); j++) {
                                JSONObject unit_object = complain_array.getJSONObject(j);

                                String convo_id = unit_object.getString("convo_id");
                                String date_insert = unit_object.getString("date_insert");
                                String status = unit_object.getString("status");
                                String date_update = unit_object.getString("date_update");
                                int unread = unit_object.getInt("unread");

                                JSONObject description_object = unit_object.getJSONObject("description");
                                String hotel_id = description_object.getString("hotel_id");
                                String hotel_name = description_object.getString("hotel_name");
                                String room_list;
                                String booking_number;
                                if (description_object.has("room_list")) {
                                    room_list = description_object.getString("room_list");
                                    booking_number = description_object.getString("booking_number");
                                } else {
                                    room_list = "";
                                    booking_number = "";
                                }

                                Model_Chat_History model_chat_history = new Model_Chat_History();
                                model_chat_history.setConvo_id(convo_id);
                                model_chat_history.setDate_insert(date_insert);
                                model_chat_history.setStatus(status);
                                model_chat_history.setDate_update(date_update);
                                model_chat_history.setUnread(unread);
                                model_chat_history.setHotel_id(hotel_id);
                                model_chat_history.setHotel_name(hotel_name);
                                model_chat_history.setRoom_list(room_list);
                                model_chat_history.setBooking_number(booking_number);
                                model_chat_histories.add(model_chat_history);


                            }
                            model.setModel_chat_histories(model_chat_histories);
                            model_history_categories.add(model);
                        }


                        // General chats record only hotel id and name, so room_list,
                        // booking_number and room_no stay null in these models.
                        // ChatListHistoryAdapter reads those fields only for request, complain and
                        // qr_request rows.
                        JSONObject general_object = result_object.getJSONObject("general");
                        JSONArray general_array = general_object.getJSONArray("list");
                        if (general_array.length() > 0) {
                            Model_History_Category model = new Model_History_Category();
                            model.setType("general");
                            model.setActual_chat_size(general_array.length());
                            ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
                            model_chat_histories.clear();

                            for (int j = 0; j < Math.min(show_max_general, general_array.length()); j++) {
                                JSONObject unit_object = general_array.getJSONObject(j);

                                String convo_id = unit_object.getString("convo_id");
                                String date_insert = unit_object.getString("date_insert");
                                String status = unit_object.getString("status");
                                String date_update = unit_object.getString("date_update");
                                int unread = unit_object.getInt("unread");

                                JSONObject description_object = unit_object.getJSONObject("description");
                                String hotel_id = description_object.getString("hotel_id");
                                String hotel_name = description_object.getString("hotel_name");
                                Model_Chat_History model_chat_history = new Model_Chat_History();
                                model_chat_history.setConvo_id(convo_id);
                                model_chat_history.setDate_insert(date_insert);
                                model_chat_history.setStatus(status);
                                model_chat_history.setDate_update(date_update);
                                model_chat_history.setUnread(unread);
                                model_chat_history.setHotel_id(hotel_id);
                                model_chat_history.setHotel_name(hotel_name);
                                model_chat_histories.add(model_chat_history);


                            }
                            model.setModel_chat_histories(model_chat_histories);
                            model_history_categories.add(model);
                        }


                    }


                } catch (JSONException ex) {
                    // A malformed body or a missing key lands here. The raw body is appended to
                    // the message, so the alert shows what the server returned.
                    Log.e("error", "cannot fetch data 0" + ex);
                    no_connection = true;
                    connection_error = ex.getMessage() + sb.toString();
                }

            } catch (IOException e) {
                // Covers a malformed URL, connection failures and HTTP error statuses.
                // connection_error is then just the exception message.
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();

            }
            // Returns null; onPostExecute reads the fields set here rather than its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // Transport or parse failures are checked first, so error is read only after it has
            // been assigned.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {
                    // With no non-empty category, the adapter is removed and the no-history state
                    // is shown. Otherwise a new adapter wraps the freshly built list.
                    if (model_history_categories.size() == 0) {
                        list_rv.setAdapter(null);
                        no_item_layout.setVisibility(View.VISIBLE);
                        txtNoChat.setText(resources_language.getString(R.string.no_chat_history_available));
                    } else {
                        no_item_layout.setVisibility(View.GONE);
                        ChatCategoryHistoryAdapter adapter = new ChatCategoryHistoryAdapter(contextpage, model_history_categories);
                        list_rv.setAdapter(adapter);
                        list_rv.setLayoutManager(new LinearLayoutManager(contextpage));
                    }
                } else {
                    // A server error shows as a long toast with the raw text; the current adapter
                    // stays in place.
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Outer history list with one card per category: a colored title bar, an icon, a nested
     * RecyclerView of up to three conversations and an optional see-more link. It holds the list
     * passed in, not the activity field, so a later reload does not change it until a new adapter
     * is set.
     */
    public class ChatCategoryHistoryAdapter extends RecyclerView.Adapter<ChatCategoryHistoryAdapter.ChatCategoryHistoryViewHolder> {
        Context context;
        ArrayList<Model_History_Category> model_history_categories;

        public ChatCategoryHistoryAdapter(Context context, ArrayList<Model_History_Category> model_history_categories) {
            this.context = context;
            this.model_history_categories = model_history_categories;
        }

        @Override
        public ChatCategoryHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_history_category, parent, false);
            ChatCategoryHistoryViewHolder viewHolder = new ChatCategoryHistoryViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatCategoryHistoryViewHolder holder, int position) {
            final Model_History_Category model_history_category = model_history_categories.get(position);
            // Title and icon come from the category type. qr_request and request share one icon
            // but have different titles.
            if (model_history_category.getType().equals("general")) {
                holder.txtTitle.setText(resources_language.getString(R.string.general_inquiries));
                holder.img_category.setImageResource(R.drawable.ic_general);
            } else if (model_history_category.getType().equals("complain")) {
                holder.txtTitle.setText(resources_language.getString(R.string.complaint_feedback));
                holder.img_category.setImageResource(R.drawable.ic_complaint);
            } else if (model_history_category.getType().equals("request")) {
                holder.txtTitle.setText(resources_language.getString(R.string.online_reservation_request));
                holder.img_category.setImageResource(R.drawable.ic_request_white);
            } else if(model_history_category.getType().equals("qr_request")){
                holder.txtTitle.setText(resources_language.getString(R.string.in_house_request));
                holder.img_category.setImageResource(R.drawable.ic_request_white);
            }

            // A new inner adapter and layout manager are created on every bind. The category type
            // is passed along so the rows know how to draw themselves and where clicks go.
            ChatListHistoryAdapter adapter = new ChatListHistoryAdapter(context, model_history_category.getModel_chat_histories(), model_history_category.getType());
            holder.rv_hotel.setAdapter(adapter);
            holder.rv_hotel.setLayoutManager(new LinearLayoutManager(context));

            // The link appears when the server returned more than three chats in the category;
            // with three or fewer, every chat is already listed. It opens Chat_Hotel_List_More in
            // reply mode, with the category type as SHOW.
            if (model_history_category.getActual_chat_size() > 3) {
                holder.txtViewMore.setText(resources_language.getString(R.string.travel_see_more) + " >>");
                holder.txtViewMore.setVisibility(View.VISIBLE);
            } else {
                holder.txtViewMore.setVisibility(View.GONE);
            }

            holder.txtViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(contextpage, Chat_Hotel_List_More.class);
                    i.putExtra("TYPE", "reply");
                    i.putExtra("SHOW", model_history_category.getType());
                    startActivity(i);
                }
            });
            // Title text is always white over a rounded primary_color background, whatever the
            // theme's title_color.
            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(shape);
        }

        @Override
        public int getItemCount() {
            return model_history_categories.size();
        }

        public class ChatCategoryHistoryViewHolder extends RecyclerView.ViewHolder {
            ItemClickListener itemClickListener;
            TextView txtTitle, txtViewMore;
            LinearLayout title_layout;
            RecyclerView rv_hotel;
            ImageView img_category;

            public ChatCategoryHistoryViewHolder(View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
                img_category = (ImageView) itemView.findViewById(R.id.img_category);
                rv_hotel = (RecyclerView) itemView.findViewById(R.id.rv_hotel);
                txtViewMore = (TextView) itemView.findViewById(R.id.txtViewMore);
            }
        }
    }

    /**
     * Inner rows of one history category, each showing the hotel name, a short date and an unread
     * badge. The second line depends on chat_type: room and booking for request and complain, room
     * number and status for qr_request, and for general the last message fetched per row by
     * getLastSentences.
     */
    public class ChatListHistoryAdapter extends RecyclerView.Adapter<ChatListHistoryAdapter.ChatListHistoryViewHolder> {
        Context context;
        ArrayList<Model_Chat_History> model_chat_histories;
        String chat_type;

        public ChatListHistoryAdapter(Context context, ArrayList<Model_Chat_History> model_chat_histories, String chat_type) {
            this.context = context;
            this.model_chat_histories = model_chat_histories;
            this.chat_type = chat_type;
        }

        @Override
        public ChatListHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_list_history, parent, false);
            ChatListHistoryViewHolder viewHolder = new ChatListHistoryViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatListHistoryViewHolder holder, int position) {
            final Model_Chat_History model_chat_history = model_chat_histories.get(position);
            holder.txtName.setText(model_chat_history.getHotel_name());
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // In-house requests open the request detail screen rather than a chat; the
                    // convo_id field holds the request_id for these rows.
                    if(chat_type.equals("qr_request")){
                        Intent intent = new Intent(context, Amenities_Details_History.class);
                        intent.putExtra("ROOM_ID", model_chat_history.getRoom_no());
                        intent.putExtra("HOTEL_ID", model_chat_history.getHotel_id());
                        intent.putExtra("REQUEST_ID", model_chat_history.getConvo_id());
                        intent.putExtra("STATUS_REQUEST", model_chat_history.getStatus());
                        startActivity(intent);
                    }else{
                        // Other categories open Chat_Room for the existing conversation.
                        // BOOKING_ID is blank in history mode, and STATUS_CHAT forwards the
                        // server's status string, while the booking and general lists send "1".
                        Intent intent = new Intent(context, Chat_Room.class);
                        intent.putExtra("TYPE", chat_type);
                        intent.putExtra("HOTEL_ID", model_chat_history.getHotel_id());
                        intent.putExtra("BOOKING_ID", "");
                        intent.putExtra("CONVO_ID", model_chat_history.getConvo_id());
                        intent.putExtra("UNREAD", model_chat_history.getUnread());
                        intent.putExtra("STATUS_CHAT", model_chat_history.getStatus());
                        Chat_Hotel_List.this.startActivity(intent);
                    }

                }
            });
            // date_update in "yyyy-MM-dd HH:mm:ss" is reformatted as day and short English month,
            // using pattern "dd MMM" in the US locale. Adding 0 days leaves the date as parsed. On
            // a ParseException the trace is printed and txtDate is not set in this bind.
            Calendar myCalendar = Calendar.getInstance();
            SimpleDateFormat sdf_check_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date_check_in = model_chat_history.getDate_update();
            try {
                myCalendar.setTime(sdf_check_in.parse(date_check_in));
                myCalendar.add(Calendar.DATE, 0);
                Date resultdate_check_in = myCalendar.getTime();
                SimpleDateFormat sdf_result_in = new SimpleDateFormat("dd MMM", Locale.US);
                String date_display = sdf_result_in.format(resultdate_check_in);

                holder.txtDate.setText(date_display);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A zero count hides the badge; any other value, negative included, shows it with the
            // number as text.
            int unread = model_chat_history.getUnread();
            if (unread == 0) {
                holder.unread_layout.setVisibility(View.GONE);
            } else {
                holder.unread_layout.setVisibility(View.VISIBLE);
                holder.txtNotification_count.setText(unread + "");
            }
            if (chat_type.equals("request")) {

                String the_message = "";
                // The request label is the first comma-separated entry of room_list followed by
                // the booking number in brackets. room_list "Deluxe,Twin" with booking_number
                // "B12" gives "Deluxe [B12] ". An empty room_list or "[]" leaves only " [B12] ".
                if (!model_chat_history.getRoom_list().equals("") && !model_chat_history.getRoom_list().equals("[]")) {
                    String room_type = model_chat_history.getRoom_list().split(",")[0];
                    the_message = the_message + room_type;

                }

                the_message = the_message + " [" + model_chat_history.getBooking_number() + "] ";
                holder.txtLastMessage.setText(the_message);
            } else if (chat_type.equals("complain")) {
                // Complaints with no rooms show the localized hotel_management label.
                if (model_chat_history.getRoom_list().equals("") || model_chat_history.getRoom_list().equals("[]")) {
                    holder.txtLastMessage.setText(model_chat_history.getHotel_name());
                    holder.txtLastMessage.setText(resources_language.getString(R.string.hotel_management));
                    holder.txtLastMessage.setVisibility(View.VISIBLE);

                } else {
                    // With rooms, the booking number comes first: "B12" and room_list
                    // "Deluxe,Twin" give "B12 - Deluxe".
                    String room_type = model_chat_history.getRoom_list().split(",")[0];
                    String the_room = model_chat_history.getBooking_number() + " - " + room_type;
                    holder.txtLastMessage.setText(the_room);
                    holder.txtLastMessage.setVisibility(View.VISIBLE);
                }
            }else if(chat_type.equals("qr_request")){
                // Capitalizes the first letter of status, so "pending" becomes "Pending". Status
                // must be non-empty, or substring(0, 1) throws StringIndexOutOfBoundsException.
                String status = model_chat_history.getStatus().substring(0, 1).toUpperCase() + model_chat_history.getStatus().substring(1);
                // Html.fromHtml renders the localized room-number label, the room and the
                // bracketed status, with the status colored primary_color through a font tag.
                holder.txtLastMessage.setText(Html.fromHtml(resources_language.getString(R.string.room_no) + " : " + model_chat_history.getRoom_no() + "<font color="+ primary_color +"> ["+status+"] </font>"));
            } else {

                // General conversations need one network call per row. getLastSentences runs on
                // the thread pool, so rows load in parallel instead of queuing on AsyncTask's
                // serial executor, and it writes into the text view and rating bar passed here.
                getLastSentences get_last_sentence = new getLastSentences(model_chat_history.getConvo_id(), holder.txtLastMessage, holder.chat_rating);

                get_last_sentence.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Made visible now; the task's onPostExecute may hide it again in favour of the
                // rating bar.
                holder.txtLastMessage.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public int getItemCount() {
            return model_chat_histories.size();
        }

        /**
         * Row views plus the click listener. The badge and rating bar start hidden and are shown
         * by onBindViewHolder or getLastSentences.
         */
        public class ChatListHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemClickListener itemClickListener;
            TextView txtName, txtDate, txtLastMessage, txtNotification_count;
            RelativeLayout unread_layout;
            MaterialRatingBar chat_rating;

            public ChatListHistoryViewHolder(View itemView) {
                super(itemView);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtLastMessage = (TextView) itemView.findViewById(R.id.txtLastMessage);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                unread_layout = (RelativeLayout) itemView.findViewById(R.id.unread_layout);
                txtNotification_count = (TextView) itemView.findViewById(R.id.txtNotification_count);
                chat_rating = (MaterialRatingBar) itemView.findViewById(R.id.chat_rating);

                unread_layout.setVisibility(View.GONE);
                chat_rating.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // Clicks go to the listener installed by the latest bind of this holder.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

    }

    /**
     * Loads hotels with bookings for request or complain mode with a GET, carrying company and
     * agent in the query string. Each hotel becomes a Model_Request_Hotel holding its bookings. In
     * complain mode one extra entry per hotel carries the hotel-level conversation. The result
     * replaces model_request_hotels and is shown through HotelListRequestAdapter.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error_message;
        boolean no_connection = false;
        String connection_error = "";
        int product_count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url_final;
            String url_string = "";
            // Any type other than "request" uses complainlist. Parameters go straight into the URL
            // without encoding, and addLangAPI then appends the lang parameter.
            if (type.equals("request")) {
                url_string = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps"
                        + "&action=requestlist"
                        + "&company_id=" + company_id
                        + "&agent=" + agent;
            } else {
                url_string = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps"
                        + "&action=complainlist"
                        + "&company_id=" + company_id
                        + "&agent=" + agent;
            }
            url_final = addLangAPI(url_string);

            System.out.print(url_final);
            try {
                URL url = new URL(url_final);
                // GET with no body, so getResponseCode sends the request directly.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");


                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url_final);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                in.close();
                System.out.println("kgkgkdgd + " + sb.toString());
                try {
                    JSONObject jobj = new JSONObject(sb.toString());

                    // This endpoint reports failures under "error_message", not under "error" as
                    // the POST endpoints do.
                    if (jobj.has("error_message")) {
                        error_message = jobj.getString("error_message");
                    } else {
                        error_message = "none";
                        JSONArray jArray = jobj.getJSONArray("result");
                        // A fresh list is assigned before parsing, so a failure partway leaves a
                        // partly filled list in the field. onPostExecute then shows the alert
                        // instead of displaying it.
                        model_request_hotels = new ArrayList<>();
                        for (int j = 0; j < jArray.length(); j++) {

                            JSONObject unit_object = jArray.getJSONObject(j);
                            String hotel_id = unit_object.getString("hotel_id");
                            String hotel_name = unit_object.getString("hotel_name");

                            String convo_id = "";
                            int unread = 0;
                            // convo_id and unread are optional at hotel level and default to ""
                            // and 0. They are read only by the complain-mode entry built after the
                            // booking loop.
                            if (unit_object.has("convo_id")) {
                                convo_id = unit_object.getString("convo_id");
                                unread = unit_object.getInt("unread");
                            }
                            // booking_list is required. Each booking needs the seven string fields
                            // read below, while its convo_id and unread are optional.
                            JSONArray booking_list_array = unit_object.getJSONArray("booking_list");

                            Model_Request_Hotel model_request_hotel = new Model_Request_Hotel();
                            model_request_hotel.setHotel_id(hotel_id);
                            model_request_hotel.setHotel_name(hotel_name);

                            ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();
                            model_hotel_bookings.clear();
                            for (int k = 0; k < booking_list_array.length(); k++) {
                                JSONObject booking_object = booking_list_array.getJSONObject(k);

                                Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();
                                String booking_number = booking_object.getString("booking_number");
                                String date_from = booking_object.getString("date_from");
                                String date_to = booking_object.getString("date_to");
                                String booking_id = booking_object.getString("booking_id");
                                String status = booking_object.getString("status");
                                String date_booking = booking_object.getString("date_booking");
                                String room_list = booking_object.getString("room_list");

                                String convo_id_booking = "";
                                int unread_booking = 0;
                                if (booking_object.has("convo_id")) {
                                    convo_id_booking = booking_object.getString("convo_id");
                                    unread_booking = booking_object.getInt("unread");
                                }

                                model_hotel_booking.setBooking_id(booking_id);
                                model_hotel_booking.setHotel_id(hotel_id);
                                model_hotel_booking.setHotel_name(hotel_name);
                                model_hotel_booking.setDate_from(date_from);
                                model_hotel_booking.setDate_to(date_to);
                                model_hotel_booking.setRoom_list(room_list);
                                model_hotel_booking.setStatus(status);
                                model_hotel_booking.setDate_booking(date_booking);
                                model_hotel_booking.setBooking_number(booking_number);
                                model_hotel_booking.setConvo_id(convo_id_booking);
                                model_hotel_booking.setUnread(unread_booking);

                                model_hotel_bookings.add(model_hotel_booking);
                            }

                            // Complain mode adds an entry whose booking fields are blank but which
                            // carries the hotel-level convo_id and unread. Its empty booking_id
                            // makes BookingListRequestAdapter draw it as the management row and
                            // open its chat without a date check.
                            if (type.equals("complain")) {
                                Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();
                                model_hotel_booking.setBooking_id("");
                                model_hotel_booking.setHotel_id(hotel_id);
                                model_hotel_booking.setHotel_name(hotel_name);
                                model_hotel_booking.setDate_from("");
                                model_hotel_booking.setDate_to("");
                                model_hotel_booking.setRoom_list("");
                                model_hotel_booking.setStatus("");
                                model_hotel_booking.setDate_booking("");
                                model_hotel_booking.setBooking_number("");
                                model_hotel_booking.setConvo_id(convo_id);
                                model_hotel_booking.setUnread(unread);
                                model_hotel_bookings.add(model_hotel_booking);
                            }

                            System.out.println(" sdfdfsdfdsfdsfsd " + hotel_id + " " + hotel_name);
                            // A hotel is kept only when it has at least one booking. In complain
                            // mode the extra entry guarantees this, so every hotel appears; in
                            // request mode, hotels with an empty booking_list are dropped.
                            if (model_hotel_bookings.size() > 0) {

                                model_request_hotel.setModel_hotel_bookings(model_hotel_bookings);
                                model_request_hotels.add(model_request_hotel);
                            }

                        }
                    }

                } catch (JSONException ex) {
                    Log.e("error", "cannot fetch data 0" + ex);
                    no_connection = true;
                    connection_error = ex.getMessage() + sb.toString();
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
            pd.dismiss();
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // error_message is always set when no_connection is false. A server error_message
                // leaves the list as it was and is shown as a toast.
                if (error_message.equals("none")) {
                    // An empty result removes any previous adapter and shows the
                    // no_booking_available state.
                    if (model_request_hotels.size() == 0) {
                        list_rv.setAdapter(null);
                        no_item_layout.setVisibility(View.VISIBLE);
                        txtNoChat.setText(resources_language.getString(R.string.no_booking_available));
                    } else {
                        no_item_layout.setVisibility(View.GONE);
                        HotelListRequestAdapter adapter = new HotelListRequestAdapter(contextpage, model_request_hotels);
                        list_rv.setAdapter(adapter);
                        list_rv.setLayoutManager(new LinearLayoutManager(contextpage));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * One card per hotel: the name on a primary_color bar and a nested BookingListRequestAdapter
     * for its bookings. The list is always expanded; the drop arrow is hidden when the holder is
     * built and again on every bind.
     */
    public class HotelListRequestAdapter extends RecyclerView.Adapter<HotelListRequestAdapter.HotelListRequestViewHolder> {

        Context context;
        ArrayList<Model_Request_Hotel> model_request_hotels;

        public HotelListRequestAdapter(Context context, ArrayList<Model_Request_Hotel> model_request_hotels) {
            this.context = context;
            this.model_request_hotels = model_request_hotels;
        }

        @Override
        public HotelListRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_hotel_name_request, parent, false);
            HotelListRequestViewHolder viewHolder = new HotelListRequestViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(HotelListRequestViewHolder holder, final int position) {
            final Model_Request_Hotel model_request_hotel = model_request_hotels.get(position);
            holder.txtTitle.setText(model_request_hotel.getHotel_name());
            // Hotel titles are white on primary_color, like the history category titles.
            holder.txtTitle.setTextColor(Color.parseColor("#ffffff"));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(10);
            shape.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(shape);

            for (int j = 0; j < model_request_hotel.getModel_hotel_bookings().size(); j++) {
                Model_Hotel_Booking model_hotel_booking = model_request_hotel.getModel_hotel_bookings().get(j);

            }
            // A new inner adapter is built on each bind from the hotel's booking list.
            BookingListRequestAdapter adapter = new BookingListRequestAdapter(context, model_request_hotel.getModel_hotel_bookings());
            holder.rv_booking.setAdapter(adapter);
            holder.rv_booking.setLayoutManager(new LinearLayoutManager(context));
            holder.btndrop.setVisibility(View.GONE);
            holder.rv_booking.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return model_request_hotels.size();
        }

        public class HotelListRequestViewHolder extends RecyclerView.ViewHolder {
            ItemClickListener itemClickListener;
            TextView txtTitle;
            RelativeLayout title_layout;
            RecyclerView rv_booking;
            ImageView btndrop;
            Boolean expanded;

            public HotelListRequestViewHolder(View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                title_layout = (RelativeLayout) itemView.findViewById(R.id.title_layout);
                rv_booking = (RecyclerView) itemView.findViewById(R.id.rv_booking);
                btndrop = (ImageView) itemView.findViewById(R.id.btndrop);
                btndrop.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Booking rows under a hotel in request or complain mode. Each row shows a room label, a
     * booking number and the booking date. Its click handler compares dates with today before
     * opening Chat_Room.
     */
    public class BookingListRequestAdapter extends RecyclerView.Adapter<BookingListRequestAdapter.BookingListRequestViewHolder> {
        Context context;
        ArrayList<Model_Hotel_Booking> model_hotel_bookings;

        public BookingListRequestAdapter(Context context, ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.context = context;
            this.model_hotel_bookings = model_hotel_bookings;
        }

        @Override
        public BookingListRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_booking_list, parent, false);
            BookingListRequestViewHolder viewHolder = new BookingListRequestViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookingListRequestViewHolder holder, int position) {
            final Model_Hotel_Booking model_hotel_booking = model_hotel_bookings.get(position);
            // A non-empty room_list other than "[]" is shown as it is. Otherwise a non-empty
            // booking number gives the literal "Room". Otherwise the label stays empty and the row
            // is drawn as hotel management; the complain-mode entry from HotelBookedJSON, with
            // both fields blank, takes this last path.
            String picked_room = "";
            if (!model_hotel_booking.getRoom_list().equals("") && !model_hotel_booking.getRoom_list().equals("[]")) {
                picked_room = model_hotel_booking.getRoom_list();
            } else if (!model_hotel_booking.getBooking_number().equals("")) {
                picked_room = "Room";
            }

            // Management rows show the hotel name followed by the localized management word, the
            // localized "other" where the date would be, and no booking number.
            if (picked_room.equals("")) {
                holder.txtRoomType.setText(model_hotel_booking.getHotel_name() + " " + resources_language.getString(R.string.management));
                holder.txtDate.setText(resources_language.getString(R.string.other));
                holder.txtID.setText("");
            } else {
                holder.txtRoomType.setText(picked_room);
                holder.txtID.setText(model_hotel_booking.getBooking_number());
                // date_booking in "yyyy-MM-dd HH:mm:ss" is shown as "yyyy-MM-dd HH:mm", dropping
                // seconds. A parse failure prints the trace and leaves txtDate unset for this
                // bind.
                Calendar myCalendar = Calendar.getInstance();
                SimpleDateFormat sdf_check_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String date_check_in = model_hotel_booking.getDate_booking();
                try {
                    myCalendar.setTime(sdf_check_in.parse(date_check_in));
                    myCalendar.add(Calendar.DATE, 0);
                    Date resultdate_check_in = myCalendar.getTime();
                    SimpleDateFormat sdf_result_in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    String date_display = sdf_result_in.format(resultdate_check_in);

                    holder.txtDate.setText(date_display);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Request chats open freely while date_to is still ahead. Today and date_to
                    // are both formatted and parsed with "yyyy-MM-dd", so their difference counts
                    // whole days from midnight.
                    if (type.equals("request")) {
                        Calendar myDate = Calendar.getInstance();
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String todayStr = format.format(myDate.getTime());

                        String date_to = model_hotel_booking.getDate_to();

                        // Stays 0 when date_to fails to parse, which the code below handles like a
                        // stay that ends today.
                        long getDifference = 0;
                        try {
                            Date today = format.parse(todayStr);
                            Calendar today_calendar = Calendar.getInstance();
                            today_calendar.setTime(today);
                            Date date_format_to = format.parse(date_to);
                            Calendar date_format_to_calendar = Calendar.getInstance();
                            date_format_to_calendar.setTime(date_format_to);

                            long start = today_calendar.getTimeInMillis();
                            long end = date_format_to_calendar.getTimeInMillis();
                            getDifference = (end - start);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // 1000*60*60*24 = 86,400,000 ms per day. The long difference is divided
                        // by it and rounded, which absorbs a daylight-saving hour. Both dates are
                        // parsed as midnight, so a date_to of tomorrow gives 1 and a date_to of
                        // today gives 0.
                        int days = (int) Math.round(getDifference / (1000.0 * 60 * 60 * 24));
                        // With date_to still ahead, Chat_Room opens with the stored convo_id,
                        // which may be empty.
                        if (days > 0) {
                            System.out.println("HEHEHREERRRER A");
                            Intent intent = new Intent(context, Chat_Room.class);
                            intent.putExtra("TYPE", type);
                            intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                            intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                            intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                            intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                            intent.putExtra("STATUS_CHAT", "1");
                            Chat_Hotel_List.this.startActivity(intent);
                        } else {
                            System.out.println("HEHEHREERRRER B");
                            // From date_to on, an existing conversation can still be opened. With
                            // no convo_id, the user only gets the already-checked-out toast.
                            if (model_hotel_booking.getConvo_id().equals("")) {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.you_already_check_out_from_the_room), Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(context, Chat_Room.class);
                                intent.putExtra("TYPE", type);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                                intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                                intent.putExtra("STATUS_CHAT", "1");
                                Chat_Hotel_List.this.startActivity(intent);
                            }

                        }
                    } else if (type.equals("complain")) {
                        // A blank booking_id marks the hotel-management entry, which opens with no
                        // date check and an empty BOOKING_ID.
                        if (model_hotel_booking.getBooking_id().equals("")) {
                            Intent intent = new Intent(context, Chat_Room.class);
                            intent.putExtra("TYPE", type);
                            intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                            intent.putExtra("BOOKING_ID", "");
                            intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                            intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                            intent.putExtra("STATUS_CHAT", "1");
                            Chat_Hotel_List.this.startActivity(intent);
                        } else {
                            // Booked complaints compare date_from with today in the same way the
                            // request branch compares date_to.
                            Calendar myDate = Calendar.getInstance();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String todayStr = format.format(myDate.getTime());

                            String date_from = model_hotel_booking.getDate_from();

                            long getDifference = 0;
                            try {
                                Date today = format.parse(todayStr);
                                Calendar today_calendar = Calendar.getInstance();
                                today_calendar.setTime(today);
                                Date date_format_from = format.parse(date_from);
                                Calendar date_format_from_calendar = Calendar.getInstance();
                                date_format_from_calendar.setTime(date_format_from);

                                long start = today_calendar.getTimeInMillis();
                                long end = date_format_from_calendar.getTimeInMillis();
                                getDifference = (end - start);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            int days = (int) Math.round(getDifference / (1000.0 * 60 * 60 * 24));

                            // Opens from the check-in date on (days 0 or less; a date_from that
                            // fails to parse also gives 0). Before it the toast is shown.
                            if (days <= 0) {
                                Intent intent = new Intent(context, Chat_Room.class);
                                intent.putExtra("TYPE", type);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("CONVO_ID", model_hotel_booking.getConvo_id());
                                intent.putExtra("UNREAD", model_hotel_booking.getUnread());
                                intent.putExtra("STATUS_CHAT", "1");
                                Chat_Hotel_List.this.startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.chat_are_not_available_before_check_in), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_hotel_bookings.size();
        }

        public class BookingListRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemClickListener itemClickListener;
            TextView txtDate, txtRoomType, txtID;

            public BookingListRequestViewHolder(View itemView) {
                super(itemView);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                txtRoomType = (TextView) itemView.findViewById(R.id.txtRoomType);
                txtID = (TextView) itemView.findViewById(R.id.txtID);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // Same delegation as the other holders: the listener set by the latest bind
                // handles the click.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

    }

    /**
     * One history section: its type string ("qr_request", "request", "complain" or "general"), the
     * capped list of chats shown, and in actual_chat_size the number the server returned.
     */
    public class Model_History_Category {
        String type;
        ArrayList<Model_Chat_History> model_chat_histories = new ArrayList<>();
        int actual_chat_size;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<Model_Chat_History> getModel_chat_histories() {
            return model_chat_histories;
        }

        public void setModel_chat_histories(ArrayList<Model_Chat_History> model_chat_histories) {
            this.model_chat_histories = model_chat_histories;
        }

        public int getActual_chat_size() {
            return actual_chat_size;
        }

        public void setActual_chat_size(int actual_chat_size) {
            this.actual_chat_size = actual_chat_size;
        }
    }

    /**
     * A hotel and the bookings listed under it in request or complain mode.
     */
    public class Model_Request_Hotel {
        String hotel_id;
        String hotel_name;
        ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public void setHotel_name(String hotel_name) {
            this.hotel_name = hotel_name;
        }

        public ArrayList<Model_Hotel_Booking> getModel_hotel_bookings() {
            return model_hotel_bookings;
        }

        public void setModel_hotel_bookings(ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.model_hotel_bookings = model_hotel_bookings;
        }
    }

    /**
     * One conversation in the history view. Which fields are filled depends on the category:
     * qr_request sets room_no and stores request_id in convo_id, while general leaves the room and
     * booking fields null.
     */
    public class Model_Chat_History {
        String convo_id;
        String status;
        String date_insert;
        String date_update;
        String booking_id;
        String hotel_id;
        String hotel_name;
        String booking_number;
        String date_from_booking;
        String date_to_booking;
        String room_list;
        String room_no;
        int unread;

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public String getConvo_id() {
            return convo_id;
        }

        public void setConvo_id(String convo_id) {
            this.convo_id = convo_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(String booking_id) {
            this.booking_id = booking_id;
        }

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public void setHotel_name(String hotel_name) {
            this.hotel_name = hotel_name;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        public String getDate_from_booking() {
            return date_from_booking;
        }

        public void setDate_from_booking(String date_from_booking) {
            this.date_from_booking = date_from_booking;
        }

        public String getDate_to_booking() {
            return date_to_booking;
        }

        public void setDate_to_booking(String date_to_booking) {
            this.date_to_booking = date_to_booking;
        }

        public String getRoom_list() {
            return room_list;
        }

        public void setRoom_list(String room_list) {
            this.room_list = room_list;
        }

        public String getRoom_no() {
            return room_no;
        }

        public void setRoom_no(String room_no) {
            this.room_no = room_no;
        }
    }

    /**
     * One booking row, or in complain mode the entry with blank booking fields. convo_id and
     * unread default to "" and 0 when the response lacks them.
     */
    public class Model_Hotel_Booking {
        String post_id;
        String booking_id;
        String hotel_id;
        String hotel_name;
        String date_from;
        String date_to;
        String room_list;
        String status;
        String date_booking;
        String booking_number;
        String convo_id;

        int unread;

        public String getConvo_id() {
            return convo_id;
        }

        public void setConvo_id(String convo_id) {
            this.convo_id = convo_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(String booking_id) {
            this.booking_id = booking_id;
        }

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public void setHotel_name(String hotel_name) {
            this.hotel_name = hotel_name;
        }

        public String getDate_from() {
            return date_from;
        }

        public void setDate_from(String date_from) {
            this.date_from = date_from;
        }

        public String getDate_to() {
            return date_to;
        }

        public void setDate_to(String date_to) {
            this.date_to = date_to;
        }

        public String getRoom_list() {
            return room_list;
        }

        public void setRoom_list(String room_list) {
            this.room_list = room_list;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDate_booking() {
            return date_booking;
        }

        public void setDate_booking(String date_booking) {
            this.date_booking = date_booking;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }

    /**
     * Loads the hotels available for general chat by POSTing company and agent to generalList. For
     * each hotel it builds a Model_Hotel_General with id, name, optional conversation id, unread
     * count and feature images. It has no empty-state branch, so zero hotels give an empty list
     * while no_item_layout stays hidden from setDefault.
     */
    public class GeneralList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        boolean no_connection = false;
        String connection_error = "";

        String hotel_id_single;

        int total_count;

        String state_chosen;

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Same form body and POST setup as HistoryJSON; only the action differs.
            String data = "";
            data += "&company_id=" + company_id
                    + "&agent=" + agent;
            data = data.replace(" ", "%20");

            byte[] postDataBytes = data.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postDataBytes.length;


            String url_final;
            String url_string = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=generalList";
            url_final = addLangAPI(url_string);

            try {

                URL url = new URL(url_final);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();


                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url_final);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                System.out.println("Result : " + sb.toString());
                try {
                    JSONObject jobj = new JSONObject(sb.toString());

                    if (jobj.has("error")) {
                        error = jobj.getString("error");

                    } else {
                        error = "none";
                        JSONArray array = jobj.getJSONArray("result");

                        // The field is replaced before the loop, so an adapter from an earlier
                        // load keeps the old list.
                        model_hotel_generals = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject unit_object = array.getJSONObject(j);
                            Model_Hotel_General model_hotel_general = new Model_Hotel_General();
                            String hotel_id = unit_object.getString("hotel_id");
                            String hotel_name = unit_object.getString("name");
                            String convo_id = "";
                            int unread = 0;
                            // Hotels with no conversation yet get an empty convo_id and 0 unread,
                            // which Chat_Room receives as they are on click.
                            if(unit_object.has("convo_id")) {
                                convo_id = unit_object.getString("convo_id");
                                unread = unit_object.getInt("unread");
                            }

                            // feature_img must be a JSON array of strings. The adapter displays
                            // its first entry, and an empty array selects the placeholder image.
                            ArrayList<String> feature_img = new ArrayList<>();
                            JSONArray feature_img_array = unit_object.getJSONArray("feature_img");
                            for (int l = 0; l < feature_img_array.length(); l++) {
                                String the_feature_img = feature_img_array.getString(l);
                                feature_img.add(the_feature_img);
                            }

                            model_hotel_general.setHotel_id(hotel_id);
                            model_hotel_general.setName(hotel_name);
                            model_hotel_general.setConvo_id(convo_id);
                            model_hotel_general.setFeature_image(feature_img);
                            model_hotel_general.setUnread(unread);

                            model_hotel_generals.add(model_hotel_general);
                        }


                    }


                } catch (JSONException ex) {
                    Log.e("error", "cannot fetch data 0" + ex);
                    no_connection = true;
                    connection_error = ex.getMessage() + sb.toString();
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
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {
                    total_count = model_hotel_generals.size();

                    if (type.equals("general")) {
                        ChatListHotelAdapter adapter = new ChatListHotelAdapter(contextpage, model_hotel_generals);
                        list_rv.setAdapter(adapter);
                        list_rv.setLayoutManager(new LinearLayoutManager(contextpage));
                        // Scrolls back to the first row after each reload.
                        list_rv.getLayoutManager().smoothScrollToPosition(list_rv, null, 0);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * General chat list: one card per hotel with its name in primary_color and its first feature
     * image loaded by Picasso. A tap opens Chat_Room in general mode.
     */
    public class ChatListHotelAdapter extends RecyclerView.Adapter<ChatListHotelAdapter.ChatListHotelViewHolder> {
        Context context;
        ArrayList<Model_Hotel_General> model_hotel_generals;

        public ChatListHotelAdapter(Context context, ArrayList<Model_Hotel_General> model_hotel_generals) {
            this.context = context;
            this.model_hotel_generals = model_hotel_generals;
        }

        @Override
        public ChatListHotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_hotel_name, parent, false);
            ChatListHotelViewHolder viewHolder = new ChatListHotelViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ChatListHotelViewHolder holder, int position) {
            final Model_Hotel_General model_hotel_general = model_hotel_generals.get(position);
            ArrayList<String> feature_images = model_hotel_general.getFeature_image();

            holder.txtTitle.setText(model_hotel_general.getName());
            holder.txtTitle.setTextColor(Color.parseColor(primary_color));
            System.out.println("  gkjlgldfk " + model_hotel_general.getName());
            // With no images, the placeholder is loaded and centered inside the view without
            // cropping.
            if (feature_images.size() == 0) {

                Picasso.with(context)
                        .load(R.drawable.img_placeholder)
                        .fit().centerInside()
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            } else {

                // The first URL is cropped to fill the view, and a failed download shows the
                // placeholder. fit() defers loading until the view has been measured.
                Picasso.with(context)
                        .load(feature_images.get(0))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            }

            // GeneralList sets this adapter only in general mode. BOOKING_ID is empty and
            // STATUS_CHAT is "1" for these chats.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (type.equals("general")) {
                        Intent intent = new Intent(context, Chat_Room.class);
                        intent.putExtra("TYPE", "general");
                        intent.putExtra("HOTEL_ID", model_hotel_general.getHotel_id());
                        intent.putExtra("BOOKING_ID", "");
                        intent.putExtra("CONVO_ID", model_hotel_general.getConvo_id());
                        intent.putExtra("UNREAD", model_hotel_general.getUnread());
                        intent.putExtra("STATUS_CHAT", "1");
                        Chat_Hotel_List.this.startActivity(intent);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_hotel_generals.size();
        }

        public class ChatListHotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemClickListener itemClickListener;
            TextView txtTitle;
            ImageView img_travel;

            public ChatListHotelViewHolder(View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
                img_travel = (ImageView) itemView.findViewById(R.id.img_travel);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Fetches one conversation's messages from chatDetail. It puts a preview of the last message
     * into a row's text view, or turns a "Rating:" message into stars. It shows no progress dialog
     * and no error; on any failure the text is set to an empty string.
     */
    public class getLastSentences extends AsyncTask<String, String, String> {
        String id, error, message, success;
        ProgressDialog pd;
        boolean no_connection = false;
        /**
         * Stays empty unless the last message yields a preview, which is also the result on
         * failure.
         */
        String last_sentence = "";
        TextView textView;
        MaterialRatingBar chat_rating;

        public getLastSentences(String id, TextView textView, MaterialRatingBar chat_rating) {
            this.id = id;
            this.textView = textView;
            this.chat_rating = chat_rating;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            // Company and agent are read from preferences here rather than from the activity
            // fields, with the same keys and defaults as mainDataDefault.
            data += "&company_id=" + getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
            data += "&agent=" + getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
            data += "&convo_id=" + id;
            data = data.replace(" ", "%20");
            byte[] postDataBytes = data.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postDataBytes.length;

            String url_final;
            String url_string = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=chatDetail";
            url_final = addLangAPI(url_string);

            try {

                URL obj = new URL(url_final);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url_final);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);


                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder sb = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    sb.append(inputLine);
                }
                in.close();
                try {
                    JSONObject jobj = new JSONObject(sb.toString());
                    // result is required, and every message must contain the seven keys read
                    // below. Otherwise JSONException stops parsing and leaves last_sentence empty.
                    JSONArray jArray = jobj.getJSONArray("result");
                    // Index of the final message. An empty result gives -1, so no iteration
                    // matches and the preview stays empty. Every message is parsed, but only the
                    // final one sets the preview.
                    int last_array = jArray.length() - 1;
                    for (int j = 0; j < jArray.length(); j++) {

                        JSONObject unit_object = jArray.getJSONObject(j);

                        String author = unit_object.getString("author");
                        String author_role = unit_object.getString("author_role");
                        String description = unit_object.getString("description");
                        String date_insert = unit_object.getString("date_insert");
                        String date_update = unit_object.getString("date_update");

                        String attachment = unit_object.getString("attachment");
                        String complimentary = unit_object.getString("complimentary");
                        // attachment and complimentary are compared as raw JSON text against "[]".
                        // An attachment alone gives "Photo" and a complimentary alone gives
                        // "Request"; both or neither, with an empty description, leave the preview
                        // empty.
                        if (j == last_array) {
                            // set description only when description not empty
                            if (description.equals("")) {
                                // otherwise show a photo or request label
                                if (!attachment.equals("[]") && complimentary.equals("[]")) {
                                    last_sentence = "Photo";
                                } else if (attachment.equals("[]") && !complimentary.equals("[]")) {
                                    last_sentence = "Request";
                                }
                            } else {
                                last_sentence = description;
                            }
                        }


                    }

                } catch (JSONException ex) {
                    Log.e("error", "cannot fetch data 0" + ex);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The text is set before the rating check, so a rating message is still held in the
            // text view after it is hidden.
            textView.setText(last_sentence);
            if (last_sentence.startsWith("Rating:")) {
                // Whatever follows the prefix must parse as a float; a non-numeric suffix is
                // shown as plain text instead.
                try {
                    float rating_f = Float.parseFloat(last_sentence.replace("Rating:", ""));
                    // The number after "Rating:" is divided by 20 before it reaches the rating
                    // bar: "Rating:80" gives 80 / 20 = 4.0 stars. A successful parse hides the
                    // text and shows the bar.
                    float rating_f_2 = rating_f / 20;
                    chat_rating.setRating(rating_f_2);
                    textView.setVisibility(View.GONE);
                    chat_rating.setVisibility(View.VISIBLE);
                } catch (NumberFormatException e) {
                    textView.setVisibility(View.VISIBLE);
                    chat_rating.setVisibility(View.GONE);
                }
            } else {
                textView.setVisibility(View.VISIBLE);
                chat_rating.setVisibility(View.GONE);
            }
        }
    }

}
