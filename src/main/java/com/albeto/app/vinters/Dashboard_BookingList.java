/*
 * Shows the signed-in agent's hotel bookings as a list of cards and sends each tap to a details,
 * review or rebooking screen. onCreate reads theme colors, company id, agent and language from
 * SharedPreferences through mainDataDefault, then sets up the toolbar, status bar, drawer and back
 * button. If no access key is stored, it starts GetAKey to fetch one. Each onResume calls
 * setDefaultUsual, which starts HotelBookedJSON: it fetches the booking list off the UI thread,
 * parses it into Model_Hotel_Booking objects, and on the UI thread copies them into the shared
 * list that BookingListAdapter draws. mainDataDefault must run before any color field or
 * resources_language is used.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_BookingList extends AppCompatActivity {
    LinearLayout btnBack, no_history_layout;
    ImageView imgBtnBack;
    TextView txtBtnBack, txtMessageNoItem;
    /**
     * Filled by mainDataDefault from "AppColorTheme". A missing key becomes the literal text
     * "null", so screens that pass these to Color.parseColor need the theme saved first.
     */
    String status, outgoing_chat, company_id, language, primary_color,
    secondary_color,tertiary_color,quaternary_color,quinary_color,
    button_color,title_color,dashboard_color, icon_color, logo_color,
    nav_top_color, toolbar_color;
    /**
     * Read as an int with default 0, unlike the other theme values, which are strings.
     */
    int transparent_color;
    /**
     * Receives a fresh BookingListAdapter on each successful load, or a null adapter when the
     * server returns no bookings.
     */
    RecyclerView rv_booking;
    // drawer
    DrawerLayout drawer;
    /**
     * Handed to DrawerItem on every onResume so the drawer menu is rebuilt for the current login
     * status.
     */
    RecyclerView rv_drawer;
    /**
     * A plain instance created with new, used here only for its getPreferences and setPreferences
     * helpers that read and write the login status.
     */
    Login_Page_Activity loginstatus;

    /**
     * contextpage is set to this at the top of onCreate because mainDataDefault passes it to
     * LocaleHelper; context_language is the context that LocaleHelper returns for the chosen
     * language.
     */
    Context contextpage, context_language;
    /**
     * Source of every localized string on this screen; it stays null until mainDataDefault has
     * run.
     */
    Resources resources_language;

    /**
     * Agent id from "LoginItemUser". When nothing is stored it is the text "null", and that text
     * then ends up in request URLs.
     */
    String agent;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * The one list the adapter reads. HotelBookedJSON empties and refills it on the UI thread, so
     * the adapter and the activity always share the same object.
     */
    ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();

    /**
     * Builds the screen but loads no bookings. Loading happens in onResume, which always follows
     * onCreate, so the list is fetched again each time the screen comes back to the front.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_bookinglist);

        // Assigned before mainDataDefault, which hands this context to LocaleHelper.
        contextpage=this;
        // Must come before the toolbar color and the localized back label below, because both
        // depend on fields this call fills.
        mainDataDefault();
        SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedPreferences.getString("agent", "null");
        String access_key;
        access_key = sharedPreferences.getString("access_key", "null");
        // Only the "null" default starts a fetch. An empty key, as written by checkingAgentStatus,
        // does not. GetAKey runs asynchronously and the rest of onCreate does not wait for it.
        if(access_key.equals("null")){
            new GetAKey(agent).execute();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // nav_top_color must be a color string that Color.parseColor accepts, such as "#336699".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);

        // The toggle is synced and then has its indicator turned off, so no hamburger icon shows;
        // the right-hand drawer is opened from the menu item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status-bar coloring needs API 21 or later; older devices keep the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // A custom status-bar color only takes effect when the window draws system bar
            // backgrounds and the translucent status flag is off, hence both calls.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // An exact, case-sensitive match: "#ffffff" gives a black status bar, while "#FFFFFF"
            // falls through and colors the bar with nav_top_color itself.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = findViewById(R.id.rv_drawer);
        // The status is read again in onResume, so this value is only used until the first resume.
        status = loginstatus.getPreferences(this , "status");
        Log.d("status",status);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        // Uses resources_language rather than getResources() so the label follows the app's chosen
        // language.
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whatever screen started it.
                finish();
            }
        });

        // These three views are only read later, in HotelBookedJSON.onPostExecute, which shows
        // either the list or the empty-history layout.
        rv_booking = findViewById(R.id.rv_booking);
        no_history_layout = findViewById(R.id.no_history_layout);
        txtMessageNoItem =  findViewById(R.id.txtMessageNoItem);
    }

    /**
     * Called from every onResume. Reloading theme and language first picks up changes made on
     * other screens before the list is fetched again.
     */
    public void setDefaultUsual(){
        mainDataDefault();
        // Sets the empty-state text before the fetch, so it is already localized if the server
        // returns no bookings.
        txtMessageNoItem.setText(resources_language.getString(R.string.you_do_not_have_any_booking_history));
        // A new task object is created each time, because an AsyncTask instance can be executed
        // only once.
        new HotelBookedJSON().execute();
    } // end of setDefaultUsual

    public void mainDataDefault(){
        // Every string key defaults to the text "null"; only company id (default "") and language
        // (default "en") have other fallbacks.
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary", "null");
        secondary_color = sharedPreferences.getString("secondary", "null");
        tertiary_color = sharedPreferences.getString("tertiary", "null");
        quaternary_color = sharedPreferences.getString("quaternary", "null");
        quinary_color = sharedPreferences.getString("quinary", "null");
        button_color = sharedPreferences.getString("button", "null");
        title_color = sharedPreferences.getString("title", "null");
        dashboard_color = sharedPreferences.getString("dashboard", "null");
        nav_top_color = sharedPreferences.getString("nav_top", "null");
        logo_color = sharedPreferences.getString("logo", "null");
        icon_color = sharedPreferences.getString("icon", "null");
        toolbar_color = sharedPreferences.getString("toolbar", "null");
        transparent_color = sharedPreferences.getInt("transparent", 0);
        outgoing_chat = sharedPreferences.getString("outgoing_chat", "null");

        // COMPANY ID
        SharedPreferences prefsCompId = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // The company id is stored in a separate preferences file, "AppCompanyID", which also
        // holds the booking_day offset read by addbooking_dialog.
        company_id = prefsCompId.getString("COMPANY_ID", "");

        SharedPreferences sharedPreferencesMain = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedPreferencesMain.getString("agent", "null");

        SharedPreferences sharedPreferencesLang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Defaults to "en" when no language has been chosen.
        language = sharedPreferencesLang.getString("language", "en");
        boolean languageSystemCompare = LocaleHelper.getLanguage(contextpage).equals(language);

        // setLocale returns a context for the chosen language. Its resources supply all text on
        // this screen without changing how the rest of the activity resolves resources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }

    /**
     * Appends "&lang=<code>" and assumes the URL already has a query part. For example "…?form=x"
     * with "en" becomes "…?form=x&lang=en". An empty language, or "null" in any letter case,
     * leaves the URL as it is. The method also overwrites the language field, and both tasks call
     * it from their background threads.
     */
    public String addLangAPI(String url){
        SharedPreferences sharedPreferencesLang = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPreferencesLang.getString("language", "en");
        if(!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            url = url + "&lang=" + language;
        }
        return url;
    }

    /********************************************************************************************************************************
     * DIALOG
     *******************************************************************************************************************************/

    private void addbooking_dialog(final Model_Hotel_Booking model_hotel_booking){

        // INFLATE
        LayoutInflater layoutInflater = getLayoutInflater();
        // Builds a custom popup that offers to rebook model_hotel_booking from today plus the
        // stored booking_day, for one night. The view is inflated with no parent so the Dialog can
        // own it.
        View dialog = layoutInflater.inflate(R.layout.popup_add_booking, null);

        // WIDGET
        TextView txtBigTitle = dialog.findViewById(R.id.txtBigTitle);
        Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = dialog.findViewById(R.id.title_layout);
        LinearLayout main_layout = dialog.findViewById(R.id.main_layout);

        txtBigTitle.setText("Additional Booking");

        // A view can have only one parent, so it is detached from any existing one before
        // setContentView.
        if (dialog.getParent() != null){
            ((ViewGroup) dialog.getParent()).removeView(dialog);
        }

        final Dialog add_room_dialog = new Dialog(contextpage);
        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(dialog);
        add_room_dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the window's current attributes and writes them back unchanged, keeping the
        // default size while the background is made transparent.
        layoutParams.copyFrom(add_room_dialog.getWindow().getAttributes());
        // A transparent window background lets the rounded title and body drawables below show
        // their corners.
        add_room_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        add_room_dialog.getWindow().setAttributes(layoutParams);
        add_room_dialog.getWindow().setGravity(Gravity.CENTER);
        add_room_dialog.show();

        txtMessage.setText("Your requested date has passed. Do you want to continue booking with new date?");

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable title_layout_drawable = new GradientDrawable();
        title_layout_drawable.setShape(GradientDrawable.RECTANGLE);
        // Radii go in pairs (x, y) for top-left, top-right, bottom-right and bottom-left, so this
        // rounds only the top corners of the title bar.
        title_layout_drawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        title_layout_drawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(title_layout_drawable);

        GradientDrawable main_layout_drawable = new GradientDrawable();
        main_layout_drawable.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the bottom corners, so the title bar and the body together form one rounded
        // card.
        main_layout_drawable.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        main_layout_drawable.setColor(getResources().getColor(R.color.white));
        main_layout.setBackgroundDrawable(main_layout_drawable);


        GradientDrawable button_drawable = new GradientDrawable();
        button_drawable.setShape(GradientDrawable.RECTANGLE);
        button_drawable.setCornerRadius(15);
        // One drawable object serves as the background of both buttons.
        button_drawable.setColor(Color.parseColor(secondary_color));

        btnConfirm.setBackgroundDrawable(button_drawable);
        btnCancel.setBackgroundDrawable(button_drawable);
        btnConfirm.setTextColor(Color.parseColor(button_color));
        btnCancel.setTextColor(Color.parseColor(button_color));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar from_date = Calendar.getInstance();
                Calendar to_date = Calendar.getInstance();
                // Formatting the current time with "dd/MMM/yyyy" and parsing it back drops the
                // time of day, so from_date becomes midnight today.
                SimpleDateFormat calendar_format = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
                String from_date_show_raw = calendar_format.format(from_date.getTime());

                int booking_day = 0;
                SharedPreferences sharedPreferences =getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
                // booking_day defaults to 0, which gives a stay from today to tomorrow.
                booking_day = sharedPreferences.getInt("booking_day",0);
                String from_date_show = "";
                String to_date_show = "";
                SimpleDateFormat new_format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // calculate the useable due date from days forward
                try {
                    from_date.setTime(calendar_format.parse(from_date_show_raw));
                    // Adds booking_day calendar days, and Calendar rolls over month ends. For
                    // example, the 30th of a 31-day month plus 2 is the 1st of the next month, so
                    // the stay ends on the 2nd.
                    from_date.add(Calendar.DATE, booking_day);
                    String from_due_after_format = calendar_format.format(from_date.getTime());
                    Date from_date_without_time = calendar_format.parse(from_due_after_format);
                    to_date.setTime(calendar_format.parse(from_due_after_format));
                    to_date.add(Calendar.DATE, 1);
                    String to_due_after_format = calendar_format.format(to_date.getTime());
                    Date to_date_without_time = calendar_format.parse(to_due_after_format);
                    // Both dates are sent to the booking screen as "dd-MM-yyyy".
                    from_date_show = new_format.format(from_date_without_time);
                    to_date_show = new_format.format(to_date_without_time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                Bundle extras = new Bundle();
                extras.putString("fromDate", from_date_show);
                extras.putString("toDate", to_date_show);
                extras.putString("hotel_id", model_hotel_booking.getHotel_id());
                extras.putString("hotel_name", model_hotel_booking.getHotel_name());
                extras.putString("company_id", model_hotel_booking.getCompany_id());
                extras.putString("promo_code","");
                intent.putExtras(extras);
                startActivity(intent);

                add_room_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_room_dialog.dismiss();
            }
        });

    }

    /********************************************************************************************************************************
     * CUSTOM FUNCTION
     *******************************************************************************************************************************/

    private static boolean hasPermissions(Context context, String... permissions) {
        // Returns true below API 23, or when context or permissions is null. Otherwise it returns
        // false at the first permission not granted. An empty permission list gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // show() runs before setContentView so that the dialog builds its own layout first and
        // then has it replaced; a BadTokenException, thrown when the activity window can no longer
        // host a dialog, is swallowed.
        try {dialog.show();} catch (WindowManager.BadTokenException e) {  }
        dialog.setCancelable(false);
        // A ColorDrawable of 0 is fully transparent, so only the custom progress layout is
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /********************************************************************************************************************************
     * JSON CLASS & FUNCTION
     *******************************************************************************************************************************/

    public class HotelBookedJSON extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread before the download and puts up a progress dialog that cannot be
         * cancelled; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        /**
         * These fields are written in doInBackground and read in onPostExecute; AsyncTask makes
         * the background thread's writes visible to the UI-thread callback.
         */
        boolean no_connection = false;
        /**
         * Whenever no_connection stays false, this holds either the server's message or "none",
         * because every path that parses the JSON sets it or throws.
         */
        String error_message;
        String connection_error = "";
        ProgressDialog pd;
        /**
         * Stays 0 when the server answers with an error_message; otherwise it equals the number of
         * rows in "result".
         */
        int product_count;
        /**
         * Rows are built in a separate list off the UI thread, so the list the adapter reads is
         * only changed on the UI thread.
         */
        ArrayList<Model_Hotel_Booking> loaded_bookings = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // Read once here and reused both in the URL and as the fallback company id for rows
            // that lack one.
            String pref_company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");

            // A GET with the query in the URL, for example base +
            // "?form=bookingapps&action=bookinglist&company_id=7&agent=12", and then "&lang=en"
            // added by addLangAPI.
            String my_url = getResources().getString(R.string.app_url_api_hotel) + "?form=bookingapps&action=bookinglist&company_id=" + pref_company_id + "&agent="+agent;
            my_url = addLangAPI(my_url);

            System.out.print(my_url);

            try {
                URL url = new URL(my_url);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                // getResponseCode sends the request. The code is only logged, and the body is read
                // by Connector.read whatever the status is.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + my_url);
                System.out.println("Response Code : " + responseCode);

                String response = Connector.read(con);

                //print result
                System.out.println(response.toString());

                JSONObject jsonObj = null;
                JSONArray jsonArray;
                try {
                    jsonObj = new JSONObject(response.toString());

                    // The server reports failure with an "error_message" key. On that path no rows
                    // are parsed, and onPostExecute leaves the current list as it is without an
                    // alert.
                    if (jsonObj.has("error_message")) {
                        error_message = jsonObj.getString("error_message");
                    } else {
                        error_message = "none";
                        // A missing "result" array throws a JSONException, which is reported like
                        // a connection failure.
                        jsonArray = jsonObj.getJSONArray("result");
                        // The local status shadows the activity's status field, so parsing rows
                        // never changes the login status held by the activity.
                        String booking_id, hotel_id, hotel_name, date_from, date_to, room_list, status, date_booking,
                        allow_review, post_id, review_id, booking_number, currency;
                        double total_price, discount_price;
                        int unread_review_reply;
                        // Taken from the array length before the loop, so it counts rows from the
                        // server even if a later row fails to parse.
                        product_count = jsonArray.length();
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject ndata = jsonArray.getJSONObject(a);
                            Model_Hotel_Booking model_hotel_booking = new Model_Hotel_Booking();
                            // DATA FOR ALL
                            booking_id = ndata.getString("booking_id");
                            hotel_id = ndata.getString("hotel_id");
                            hotel_name = ndata.getString("hotel_name");
                            date_from = ndata.getString("date_from");
                            date_to = ndata.getString("date_to");
                            room_list = ndata.getString("room_list");
                            status = ndata.getString("status");
                            date_booking = ndata.getString("date_booking");
                            post_id = ndata.getString("post_id");
                            review_id = ndata.getString("review_id");
                            allow_review = ndata.getString("allow_review");
                            booking_number = ndata.getString("booking_number");
                            // getString and getInt throw when a key is missing or has the wrong
                            // type, so one bad row aborts the whole parse. Rows already added are
                            // then not shown, because no_connection is set.
                            unread_review_reply = ndata.getInt("unread_review_reply");
                            JSONObject price = ndata.getJSONObject("price");
                            currency = price.getString("currency");
                            total_price = price.getDouble("total");
                            // Discount is optional; when it is missing the row gets 0.0, and the
                            // card then shows no struck-through original price.
                            if (price.has("discount")) {
                                discount_price = price.getDouble("discount");
                            } else {
                                discount_price = 0.0;
                            }

                            String comp_id;
                            // Rows without their own company_id inherit the id stored in
                            // preferences.
                            if (ndata.has("company_id")) {
                                comp_id = ndata.getString("company_id");
                            } else {
                                comp_id = pref_company_id;
                            }

                            // INSERT DATA
                            model_hotel_booking.setBooking_id(booking_id);
                            model_hotel_booking.setHotel_id(hotel_id);
                            model_hotel_booking.setHotel_name(hotel_name);
                            model_hotel_booking.setDate_from(date_from);
                            model_hotel_booking.setDate_to(date_to);
                            model_hotel_booking.setRoom_list(room_list);
                            model_hotel_booking.setStatus(status);
                            model_hotel_booking.setDate_booking(date_booking);
                            model_hotel_booking.setPost_id(post_id);
                            model_hotel_booking.setReview_id(review_id);
                            model_hotel_booking.setAllow_review(allow_review);
                            model_hotel_booking.setBooking_number(booking_number);
                            model_hotel_booking.setUnread_review_reply(unread_review_reply);
                            model_hotel_booking.setCurrency(currency);
                            model_hotel_booking.setTotal_price(total_price);
                            model_hotel_booking.setDiscount_price(discount_price);
                            model_hotel_booking.setCompany_id(comp_id);

                            loaded_bookings.add(model_hotel_booking);
                        }

                    } // error message none
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The alert text joins the exception message with the raw response body, so a
                    // non-JSON reply is shown as it is.
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            } catch (IOException e) {
                // Covers network failures and a malformed URL, since MalformedURLException is an
                // IOException.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            } // catch


            // The result string is not used; all results reach onPostExecute through the task's
            // fields.
            return null;
        } // do in BG


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The spinner is dismissed first on every path, so the alert or the list is never
            // hidden behind it.
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (error_message.equals("none")) {
                    // clear and addAll keep the same list object that earlier adapters were given,
                    // replacing only its contents.
                    model_hotel_bookings.clear();
                    model_hotel_bookings.addAll(loaded_bookings);

                    // With zero rows, the adapter is removed so old cards vanish, and the
                    // empty-history message is shown.
                    if(product_count==0){
                        rv_booking.setAdapter(null);
                        no_history_layout.setVisibility(View.VISIBLE);
                    } else {
                        no_history_layout.setVisibility(View.GONE);
                        // A new adapter and layout manager are set on each successful load instead
                        // of notifying the old adapter.
                        BookingListAdapter adapter = new BookingListAdapter(contextpage, model_hotel_bookings);
                        rv_booking.setAdapter(adapter);
                        rv_booking.setLayoutManager(new LinearLayoutManager(contextpage));

                    }
                } // error_message
            }// no connection
        } // on PostExecute
    }  // ClassAsync

    /**
     * Fetches an access key for one agent with a form POST and, on success, saves it as
     * "access_key" in "LoginItemUser". onCreate starts it only when no key is stored.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        boolean no_connection = false;
        String connection_error = "";
        ProgressDialog pd;
        /**
         * This agent shadows the activity's field and is fixed when the task is constructed.
         */
        String agent, access_key, error;

        public GetAKey(String agent) {
            this.agent = agent;
        }
        /**
         * Does nothing, so the key is fetched without a progress dialog or any other visible sign.
         */
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The body is a single form field, for example "&company_id=7"; only spaces are
            // encoded, as %20.
            String comp_id = "&company_id=" + getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
            String comp_id_encode = comp_id.replace(" ", "%20");
            // Content-Length is the UTF-8 byte count of the body. writeBytes sends one byte per
            // char, so the two agree for ASCII text such as "&company_id=7" (13 bytes).
            int postDataLength = comp_id_encode.getBytes(Charset.forName("UTF-8")).length;
            String my_url = getResources().getString(R.string.app_url_api_hotel) + "?form=hotelapps&action=custlist&agent=" + agent;
            my_url = addLangAPI(my_url);
            try {
                URL url = new URL(my_url);
                // The configured base URL must use https: a plain http connection cannot be cast
                // here, and the resulting ClassCastException is not caught.
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                // Needed before getOutputStream, which otherwise refuses to open a request body.
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(comp_id_encode);
                wr.flush();
                // Closing the stream completes the request body before getResponseCode waits for
                // the reply.
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + my_url);
                System.out.println("Post parameters : " + comp_id_encode);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without their line breaks, which is harmless for JSON.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONObject jsonObj = null;
                JSONObject jsonArray;
                try {
                    jsonObj = new JSONObject(response.toString());
                    // The key sits inside a "result" object; if either is missing, the
                    // JSONException path shows an alert instead of saving.
                    jsonArray = jsonObj.getJSONObject("result");
                    access_key = jsonArray.getString("access_key");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            } // catch
            return null;
        } // do in BG


        /**
         * On failure the user sees the error text and nothing is saved. On success the key is
         * written with apply(), which saves asynchronously, so later reads in this process see it
         * at once.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("access_key", access_key);
                editor.apply();
            }// no connection
        } // on PostExecute
    }  // ClassAsync

    /********************************************************************************************************************************
     * ADAPTER FUNCTION & CLASS
     *******************************************************************************************************************************/

    public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingListViewHolder> {
        /**
         * The context used to inflate rows and to start every screen opened from a card.
         */
        Context c;
        /**
         * Holds the same list reference it is given, which is the activity's model_hotel_bookings,
         * so getItemCount follows what HotelBookedJSON puts there.
         */
        ArrayList<Model_Hotel_Booking> model_hotel_bookings;
        public BookingListAdapter(Context c, ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.c=c;
            this.model_hotel_bookings=model_hotel_bookings;
        }

        @Override
        public BookingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for correct layout params, with attachToRoot false
            // because RecyclerView attaches rows itself.
            View itemView= LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_booking_new,parent,false);
            BookingListViewHolder holder = new BookingListViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final BookingListViewHolder holder, final int position) {
            final Model_Hotel_Booking model_hotel_booking = model_hotel_bookings.get(position);

            //DATA
            String date_from, date_to, date_booking, date_book_show, time_book_show;
            holder.txtBookingNo.setText(model_hotel_booking.getBooking_number());
            holder.txtHotel_Name.setText(model_hotel_booking.getHotel_name());
            // Locale.US with "%,.2f" turns 1234.5 into "1,234.50", and the currency text follows
            // after a space.
            holder.txtPrice.setText(String.format(Locale.US, "%,.2f", model_hotel_booking.getTotal_price()) + " " + model_hotel_booking.getCurrency());
            // Original price = total + discount. A total of 90 with a discount of 10 shows
            // "100.00" struck through; a discount of 0 makes the two equal and clears the text.
            double original_price = model_hotel_booking.getTotal_price() + model_hotel_booking.getDiscount_price();
            if(original_price > model_hotel_booking.total_price) {
                holder.txtPriceOriginal.setText(String.format(Locale.US, "%,.2f", original_price));
                holder.txtPriceOriginal.setPaintFlags(holder.txtPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // The strike flag may still be set from an earlier row, but with empty text
                // nothing is drawn.
                holder.txtPriceOriginal.setText("");
            }
            Calendar calendar_get_time_from = Calendar.getInstance();
            Calendar calendar_get_time_to = Calendar.getInstance();
            // date_from and date_to are expected as "yyyy-MM-dd"; date_booking below is expected
            // as "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
            date_from = model_hotel_booking.getDate_from();
            date_to = model_hotel_booking.getDate_to();
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat new_format_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            date_booking = model_hotel_booking.getDate_booking();

            try {
                calendar_get_time_from.setTime(new_format.parse(date_from));
                calendar_get_time_to.setTime(new_format.parse(date_to));
                Date date_fetch_from = calendar_get_time_from.getTime();
                Date date_fetch_to = calendar_get_time_to.getTime();
                // split it
                String date_from_split1, date_to_split1, month_from_split1, month_to_split1;
                SimpleDateFormat date_from_next = new SimpleDateFormat("dd",Locale.US);
                SimpleDateFormat date_to_next = new SimpleDateFormat("dd",Locale.US);
                SimpleDateFormat month_from_next = new SimpleDateFormat("MMM yy",Locale.US);
                SimpleDateFormat month_to_next = new SimpleDateFormat("MMM yy",Locale.US);

                // Each date is split into a day part such as "05" and a month-year part such as
                // "Mar" followed by a two-digit year, for the separate day and month views.
                date_from_split1 = date_from_next.format(date_fetch_from);
                date_to_split1 = date_to_next.format(date_fetch_to);
                month_from_split1 = month_from_next.format(date_fetch_from);
                month_to_split1 = month_to_next.format(date_fetch_to);

                holder.txtCheckInDate.setText(date_from_split1);
                holder.txtCheckOutDate.setText(date_to_split1);
                holder.txtCheckInMonth.setText(month_from_split1);
                holder.txtCheckOutMonth.setText(month_to_split1);

                //book date
                calendar.setTime(new_format_time.parse(date_booking));
                Date date_book = calendar.getTime();
                SimpleDateFormat date_booking_next = new SimpleDateFormat("dd MMM yy",Locale.US);
                SimpleDateFormat time_booking_next = new SimpleDateFormat("HH:mm",Locale.US);
                date_book_show = date_booking_next.format(date_book);
                time_book_show = time_booking_next.format(date_book);

                holder.txtDateBook.setText(date_book_show);
                holder.txtTimeBook.setText(time_book_show);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            //set different
            long milliseconds1 = 0, milliseconds2 = 0;
            try {
                Calendar calendar_different = Calendar.getInstance();
                // Check-in is parsed to midnight of its day, while calendar_different is the
                // current moment.
                Date date_today = new_format.parse(date_from);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(date_today);
                milliseconds1 = calendar_different.getTimeInMillis();
                milliseconds2 = calendar2.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the parse fails, both values stay 0 and d_days becomes 0, which is handled as a
            // date that has not passed.
            long diff_days = milliseconds2 - milliseconds1;
            // A day is 86,400,000 ms, and integer division truncates toward zero. At 18:00, a
            // check-in of today 00:00 gives -18 h, which is 0, not negative. A check-in of
            // yesterday gives -42 h, which is -1. So d_days is only negative once check-in is a
            // full day or more in the past.
            final int d_days = (int) (diff_days / (24 * 60 * 60 * 1000));


            // change sentence
            String WordtoSplit = model_hotel_booking.getStatus();
            String status = "";
            // Capitalizes each space-separated word, so "PENDING payment" becomes "Pending
            // Payment". An empty status splits into one empty word, and the shown text stays "".
            String WordArray[] = WordtoSplit.split(" ");
            StringBuilder sb = new StringBuilder();
            if (WordArray[0].length() > 0) {
                sb.append(Character.toUpperCase(WordArray[0].charAt(0)) + WordArray[0].subSequence(1, WordArray[0].length()).toString().toLowerCase());
                for (int i=1; i<WordArray.length; i++) {
                    sb.append(" ");
                    sb.append(Character.toUpperCase(WordArray[i].charAt(0)) + WordArray[i].subSequence(1, WordArray[i].length()).toString().toLowerCase());
                }
                status = sb.toString();
            }
            holder.txtStatus.setText(status);
            // Colors are set only for these exact spellings; "PENDING" or any other status leaves
            // the text color unchanged.
            if (model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#e87f00"));
            } else if (model_hotel_booking.getStatus().equals("Confirmed") || model_hotel_booking.getStatus().equals("confirmed")) {
                holder.txtStatus.setTextColor(Color.parseColor("#228B22"));
            } else if(model_hotel_booking.getStatus().equals("Cancelled") || model_hotel_booking.getStatus().equals("cancelled")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            }

            // Pending bookings get the details icon; every other status gets the review icon, and
            // the click handler below follows the same split.
            if (model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")) {
                holder.btnDetails.setImageResource(R.drawable.icon_details);
            } else {
                holder.btnDetails.setImageResource(R.drawable.icon_review);
            }

            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pending booking opens its details. Any other status goes to the review
                    // flow: with no review id ("null" or empty), it opens the write-review screen
                    // if allow_review is "1" and otherwise shows a toast. With an existing review
                    // id, it opens that review in the review list.
                    if(model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")){
                        openDetailActivity(model_hotel_booking.getBooking_id(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                    } else {
                        if(model_hotel_booking.getReview_id().equals("null") || model_hotel_booking.getReview_id().equals(null) || model_hotel_booking.getReview_id().equals("")) {
                            if(model_hotel_booking.getAllow_review().equals("1")){
                                // Go to review page
                                Intent intent = new Intent(c, Hotel_Write_Review_New.class);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("COMPANY_ID", model_hotel_booking.getCompany_id());
                                c.startActivity(intent);
                            } else {
                                Toast.makeText(c, resources_language.getString(R.string.you_can_review_only_after_check_out), Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // Go to review list
                            Intent intent = new Intent(c, Hotel_Review_List.class);
                            intent.putExtra("POST_ID",  model_hotel_booking.getPost_id());
                            intent.putExtra("REVIEW_ID",  model_hotel_booking.getReview_id());
                            intent.putExtra("COMPANY_ID",  model_hotel_booking.getCompany_id());
                            c.startActivity(intent);
                        }
                    }
                }
            });




            holder.btnBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only bookings whose check-in is at least a full day in the past, as d_days
                    // is computed above, ask before rebooking. The yes branch opens the booking
                    // screen with empty dates.
                    if(d_days < 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(contextpage);
                        alertDialog.setTitle(resources_language.getString(R.string.additional_booking));
                        alertDialog.setMessage(resources_language.getString(R.string.your_requested_date_has_passed_do_you_want_to_continue_booking_with_new_date));
                        alertDialog.setPositiveButton(resources_language.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                                        Bundle extras = new Bundle();
                                        extras.putString("company_id", model_hotel_booking.getCompany_id());
                                        extras.putString("hotel_id", model_hotel_booking.getHotel_id());
                                        extras.putString("hotel_name", model_hotel_booking.getHotel_name());
                                        extras.putString("payment_method","");
                                        extras.putString("fromDate","");
                                        extras.putString("toDate","");
                                        intent.putExtras(extras);
                                        startActivity(intent);
                                    }
                                });
                        alertDialog.setNegativeButton(resources_language.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    // No action is needed: AlertDialog dismisses itself when a
                                    // button is pressed.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        alertDialog.create().show();

                    } else {
                        // For bookings not yet past, the same dates are reused, converted from
                        // "yyyy-MM-dd" to "dd-MM-yyyy". For example "…-03-05" becomes "05-03-…". A
                        // parse failure sends empty dates.
                        SimpleDateFormat new_format = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                        String date_from = model_hotel_booking.getDate_from();
                        String date_to = model_hotel_booking.getDate_to();
                        String date_from_fetch = "";
                        String date_to_fetch = "";
                        SimpleDateFormat date_booking_next = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        try {
                            Date date_from_get = new_format.parse(date_from);
                            Date date_to_get = new_format.parse(date_to);
                            date_from_fetch = date_booking_next.format(date_from_get);
                            date_to_fetch = date_booking_next.format(date_to_get);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                        Bundle extras = new Bundle();
                        extras.putString("fromDate", date_from_fetch);
                        extras.putString("toDate", date_to_fetch);
                        extras.putString("hotel_id", model_hotel_booking.getHotel_id());
                        extras.putString("hotel_name", model_hotel_booking.getHotel_name());
                        extras.putString("company_id", model_hotel_booking.getCompany_id());
                        extras.putString("promo_code","");
                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                }
            });

            //Item Clicker
            holder.setItemClickListener(new ItemClickListener() {
                // Tapping anywhere on the card opens the details screen whatever the booking's
                // status, unlike the details button.
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(model_hotel_booking.getBooking_id(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so it reflects the last load.
            return model_hotel_bookings.size();
        }

        /**
         * Starts the details screen with the three ids as extras under upper-case keys.
         */
        private void openDetailActivity(String booking_id, String hotel_id, String company_id) {
            Intent intent = new Intent(c, Dashboard_Hotel_DetailsV2.class);
            intent.putExtra("BOOKING_ID", booking_id);
            intent.putExtra("HOTEL_ID", hotel_id);
            intent.putExtra("COMPANY_ID", company_id);
            c.startActivity(intent);
        }

        /**
         * Finds and styles its views once, when the holder is created, instead of on every bind. A
         * click on the whole row is forwarded to the listener that onBindViewHolder sets.
         */
        public class BookingListViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
            ItemClickListener itemClickListener;
            TextView txtBookingNo, txtHotel_Name, txtCheckInDate, txtCheckInMonth, txtCheckOutDate, txtCheckOutMonth, txtDateBook , txtTimeBook;
            ImageView btnRequest, btnDetails;
            TextView txtPrice, txtStatus, txtPriceOriginal, txtbtnBooking;
            RelativeLayout btnBooking;
            public BookingListViewHolder(View itemView) {
                super(itemView);

                // INITIALIZE VIEW
                txtBookingNo = itemView.findViewById(R.id.txtBookingNo);
                txtHotel_Name = itemView.findViewById(R.id.txtHotel_Name);
                txtCheckInDate = itemView.findViewById(R.id.txtCheckInDate);
                txtCheckInMonth = itemView.findViewById(R.id.txtCheckInMonth);
                txtCheckOutDate = itemView.findViewById(R.id.txtCheckOutDate);
                txtCheckOutMonth = itemView.findViewById(R.id.txtCheckOutMonth);
                txtDateBook = itemView.findViewById(R.id.txtDateBook);
                txtTimeBook = itemView.findViewById(R.id.txtTimeBook);
                btnRequest = itemView.findViewById(R.id.btnRequest);
                btnDetails = itemView.findViewById(R.id.btnDetails);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                btnBooking = itemView.findViewById(R.id.btnBooking);
                txtStatus = itemView.findViewById(R.id.txtStatus);
                txtPriceOriginal = itemView.findViewById(R.id.txtPriceOriginal);
                txtbtnBooking = itemView.findViewById(R.id.txtbtnBooking);

                // SETTING THE COLOR AND FONT
                txtBookingNo.setTextColor(Color.parseColor(primary_color));

                // The request button is hidden on every card.
                btnRequest.setVisibility(View.GONE);

                GradientDrawable button_booking_stroke = new GradientDrawable();
                button_booking_stroke.setShape(GradientDrawable.RECTANGLE);
                button_booking_stroke.setCornerRadius(15);
                button_booking_stroke.setColor(getResources().getColor(R.color.lightgray));
                btnBooking.setBackgroundDrawable(button_booking_stroke);

                txtbtnBooking.setText(resources_language.getString(R.string.additional_booking));

                // The holder itself is the row's click listener; it hands the click to
                // itemClickListener.
                itemView.setOnClickListener(this);
            }
            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }
            @Override
            public void onClick(View v) {
                // itemClickListener is set in onBindViewHolder, which runs before the row is shown
                // and can be clicked. getLayoutPosition gives the row's position as it is
                // currently laid out.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        } // holder
    }// class adapter

    /********************************************************************************************************************************
     * MENU
     *******************************************************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main must contain the menuRight item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the drawer on the right edge and reports the tap as handled; any other item goes
        // to the default handling.
        if(item.getItemId()==R.id.menuRight){
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /********************************************************************************************************************************
     * LIFECYCLE
     *******************************************************************************************************************************/
    @Override
    public void onResume() {
        // Runs after onCreate and on every return to this screen. It re-reads the login status,
        // reloads theme, language and bookings, and rebuilds the drawer. When the status is "1",
        // it also checks the agent.
        super.onResume();
        status = loginstatus.getPreferences(this , "status");
        setDefaultUsual();
        new DrawerItem().DrawerItem(this, rv_drawer,status, drawer);

        // The check is only made when the stored status is exactly "1".
        if(status.equals("1")){
            checkingAgentStatus();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*******
     * CHECK IF AGENT ID VALID OR NOT
     *****/

    private void checkingAgentStatus() {
        SharedPreferences sharedPreferencesMain = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        // This local reads the "agent" key despite its name; an empty value or the "null" default
        // counts as having no agent.
        String access_key = sharedPreferencesMain.getString("agent", "null");
        if(access_key.equals("") || access_key.equals("null")){
            SharedPreferences sharedPreferences1 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sharedPreferences1.edit();
            // Clears the stored login values and sets the status to "0" before leaving, so the
            // next screen sees a logged-out state.
            editor1.putString("agent", "");
            editor1.putString("access_key", "");
            editor1.putString("aKey", "");
            editor1.putString("role", "");
            editor1.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent intent_login = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this list.
            intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent_login);

        } else {
            // With an agent present, AgentCheckingClass performs the check for this activity.
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }

    /*******
     * ALL DIALOG
     *****/
    public void connection_alert(String connection_error) {
        // Shared by both tasks' onPostExecute to show an error text. It is built on this activity,
        // so it is only called from the UI thread.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(connection_error);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Builder.show creates and displays the dialog in one step; OK just cancels it.
        builder.show();
    }


    /********************************************************************************************************************************
     * CLASS & GETTER SETTER
     *******************************************************************************************************************************/
    public class Model_Hotel_Booking {
        // GENERAL
        String booking_id, hotel_id, hotel_name, date_from, date_to, room_list, status, date_booking, allow_review, booking_number, currency, company_id;
        /**
         * review_id decides whether the review button writes a new review or opens the existing
         * one, and post_id is passed along with it.
         */
        String review_id, post_id;
        /**
         * total_price is the amount shown; discount_price is added back to it to get the
         * struck-through original price.
         */
        double total_price, discount_price;
        /**
         * Holds the integer read from "unread_review_reply" for each row.
         */
        int unread_review_reply;

        public String getReview_id() {
            return review_id;
        }

        public void setReview_id(String review_id) {
            this.review_id = review_id;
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

        /**
         * The adapter compares this value against exact spellings such as "Pending" and "pending",
         * so its case matters.
         */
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

        /**
         * Compared against "1" to allow writing a review.
         */
        public String getAllow_review() {
            return allow_review;
        }

        public void setAllow_review(String allow_review) {
            this.allow_review = allow_review;
        }

        public String getBooking_number() {
            return booking_number;
        }

        public void setBooking_number(String booking_number) {
            this.booking_number = booking_number;
        }

        public int getUnread_review_reply() {
            return unread_review_reply;
        }

        public void setUnread_review_reply(int unread_review_reply) {
            this.unread_review_reply = unread_review_reply;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public double getTotal_price() {
            return total_price;
        }

        public void setTotal_price(double total_price) {
            this.total_price = total_price;
        }

        public double getDiscount_price() {
            // 0.0 when the server row has no discount, which hides the original price on the card.
            return discount_price;
        }

        public void setDiscount_price(double discount_price) {
            this.discount_price = discount_price;
        }

        /**
         * Either the row's own company_id or the company id from preferences, and it is passed to
         * every screen opened from the card.
         */
        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }
    }
} // main class
