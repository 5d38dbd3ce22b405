/*
 * Shows the user's booking history and profile summary on a themed screen with a right-side
 * drawer, and starts rebooking, detail and review screens from each booking row. onCreate reads
 * theme colours, company id, agent and language from SharedPreferences and builds the views. When
 * no access key is stored, it also starts GetAKey to fetch and save one. Each onResume rereads
 * status and agent, starts HotelBookedJSON for the booking list and User_Profile for name,
 * register date, credit and rewards, then rebuilds the drawer. Both tasks report failures through
 * connection_alert, and BookingListAdapter binds each Model_Hotel_Booking and chooses between
 * rebooking with the stored dates or the new-date dialog in addbooking_dialog.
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
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

/**
 * Fields are filled in onCreate and mainDataDefault and then read by the tasks and the adapter. As
 * non-static inner classes, these reach the fields through the enclosing activity instance.
 */
public class Dashboard_Activity extends AppCompatActivity {

    /**
     * Opened and closed from the menuRight item, and handed to DrawerItem together with rv_drawer
     * on every resume.
     */
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Replaced by HotelBookedJSON with the list it filled whenever a non-empty result arrives. The
     * adapter then holds that same list object.
     */
    ArrayList<Model_Hotel_Booking> model_hotel_bookings = new ArrayList<>();
    /**
     * Kept hidden until a booking load returns an empty result array.
     */
    LinearLayout no_history_layout;

    RecyclerView rv_booking;
    RelativeLayout btnVoucher, btnFavourite;
    RelativeLayout booking_title_layout;
    TextView txtBooking_title, txtcredit, txtrewards, txtname, txtregister;

    /**
     * Created with new rather than started as a screen. Only its getPreferences and setPreferences
     * calls on the "status" value are used here.
     */
    Login_Page_Activity loginstatus;
    /**
     * Compared with "1" to choose between the voucher list and the login page, and to decide
     * whether onResume checks the agent. It is refreshed on every resume.
     */
    String status;

    Context contextpage;

    /**
     * Theme colours as stored strings. A key missing from AppColorTheme leaves the text "null",
     * which Color.parseColor rejects with IllegalArgumentException, so valid colour strings must
     * be stored before this screen opens.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat, company_id;
    int transparent_color;

    /**
     * Read from LoginItemUser in onCreate, mainDataDefault and onResume, then passed to the tasks
     * and put into the booking list query.
     */
    String agent;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;

    /**
     * Language code from LanguageChoices, default "en", plus a context and resources localised to
     * it. Labels such as the back text come from resources_language, not from the activity's own
     * resources.
     */
    String language;
    Context context_language;
    Resources resources_language;

    /**
     * Order matters here: contextpage must be set before mainDataDefault passes it to
     * LocaleHelper, and mainDataDefault must run before the toolbar colour and the back label use
     * nav_top_color and resources_language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contextpage = this;
        // get data from AppColorTheme
        mainDataDefault();

        SharedPreferences login_id = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = login_id.getString("agent", "null");

        // get access_key
        SharedPreferences savepref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String value = savepref.getString("access_key", "null");
        // Only the getString default "null", meaning no key was ever written, starts GetAKey. An
        // empty string left by checkingAgentStatus does not. The task runs without blocking the
        // rest of onCreate and saves the key when it finishes.
        if(value.equals("null")) {
            new GetAKey(agent).execute();
        }

        setContentView(R.layout.dashboard_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color must parse as a colour, or onCreate stops here.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is wired and synced but its indicator is turned off, so the toolbar shows no
        // drawer icon. The right-hand drawer is opened from the menuRight item in
        // onOptionsItemSelected instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        //Color status
        if(Build.VERSION.SDK_INT >= 21) {
            //status bar Lollipop higher to enable below
            Window window = getWindow();
            // finally change the color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string "#ffffff" gives a black status bar. Any other
            // spelling of white, such as "#FFFFFF", is used as the status bar colour as given.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // The status read here serves the voucher click until onResume reads it again, which
        // happens right after onCreate.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        // The label comes from the localised resources, so it follows the stored language rather
        // than the system one.
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity, returning to whichever screen started it.
                Dashboard_Activity.this.finish();
            }
        });

        // initialisation
        btnVoucher = (RelativeLayout) findViewById(R.id.btnVoucher);
        btnFavourite = (RelativeLayout) findViewById(R.id.btnFavourite);
        booking_title_layout = (RelativeLayout) findViewById(R.id.booking_title_layout);

        txtname = (TextView) findViewById(R.id.txtname);
        txtregister = (TextView) findViewById(R.id.txtregister);
        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtcredit = (TextView) findViewById(R.id.txtcredit);
        txtrewards = (TextView) findViewById(R.id.txtrewards);
        rv_booking = (RecyclerView) findViewById(R.id.rv_booking);
        no_history_layout = (LinearLayout) findViewById(R.id.no_history_layout);

        // setItemColor styles btnFavourite, btnVoucher, booking_title_layout and txtBooking_title,
        // so it must come after the findViewById calls above.
        setItemColor();

        // Favourites open whatever the status is, unlike the voucher button below.
        btnFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_favourite = new Intent(Dashboard_Activity.this, Favourite_Activity.class);
                startActivity(intent_favourite);
            }
        });

        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status field at click time, so the value from the latest onResume
                // decides. "1" opens the voucher groups, and any other value opens the login page.
                if(status.equals("1")){
                    Intent intentVoucher = new Intent(contextpage, Voucher_GroupList.class);
                    startActivity(intentVoucher);
                }else{
                    Intent intentLogin = new Intent(contextpage, Login_Page_Activity.class);
                    startActivity(intentLogin);
                }
            }
        });

        // Stays hidden until HotelBookedJSON reports an empty list.
        no_history_layout.setVisibility(View.GONE);
    }

    /**
     * Copies theme colours, company id, agent and language into fields without touching any view,
     * so it can run before setContentView. A missing colour key becomes the text "null", a missing
     * company id becomes empty, and a missing agent becomes "null".
     */
    public void mainDataDefault(){
        SharedPreferences pref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = pref.getString("primary", "null");
        secondary_color = pref.getString("secondary", "null");
        tertiary_color = pref.getString("tertiary", "null");
        quaternary_color = pref.getString("quaternary", "null");
        quinary_color = pref.getString("quinary", "null");
        button_color = pref.getString("button", "null");
        title_color  = pref.getString("title", "null");
        dashboard_color = pref.getString("dashboard", "null");
        nav_top_color = pref.getString("nav_top", "null");
        logo_color = pref.getString("logo", "null");
        icon_color = pref.getString("icon", "null");
        toolbar_color = pref.getString("toolbar", "null");
        transparent_color = pref.getInt("transparent", 0);
        outgoing_chat = pref.getString("outgoing_chat", "null");
        company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

        //language
        SharedPreferences pref_languague = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = pref_languague.getString("language", "en");
        LocaleHelper.getLanguage(contextpage).equals(language);
        // The stored language is applied through LocaleHelper.setLocale, and later string lookups
        // use the returned context's resources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Draws plain borders on the favourite and voucher buttons and fills the booking title bar
     * with primary_color. Insets and stroke widths are raw pixels, so a width of 1 stays one
     * physical pixel at any screen density.
     */
    public void setItemColor(){
        // gray layers with one pixel insets under a white top layer draw the border
        Drawable[] layers = new Drawable[]{
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#b8b8b8")),
                new ColorDrawable(Color.parseColor("#ffffff"))
        };
        LayerDrawable favourite_background = new LayerDrawable(layers);
        favourite_background.setLayerInset(0, 0, 0, 0, 0);
        favourite_background.setLayerInset(1, 1, 0, 0, 1);
        favourite_background.setLayerInset(2, 1, 1, 0, 0);
        favourite_background.setLayerInset(3, 1, 1, 1, 0);
        // Only the white top layer's insets decide where gray shows. It stops 1 pixel short of the
        // top, right and bottom edges but reaches the left edge, so the favourite button gets a
        // border on three sides and none on the left.
        favourite_background.setLayerInset(4, 0, 1, 1, 1);
        btnFavourite.setBackgroundDrawable(favourite_background);

        // Unlike the favourite button, this stroke runs around all four sides of the voucher
        // button.
        GradientDrawable border_voucher = new GradientDrawable();
        border_voucher.setShape(GradientDrawable.RECTANGLE);
        border_voucher.setColor(Color.parseColor("#ffffff"));
        border_voucher.setStroke(1, Color.parseColor("#b8b8b8")); //border width and color

        btnVoucher.setBackgroundDrawable(border_voucher);

        GradientDrawable   border_title = new GradientDrawable();
        border_title.setShape(GradientDrawable.RECTANGLE);
        // The array holds x and y radii for top-left, top-right, bottom-right and bottom-left in
        // that order. All zeros give square corners.
        border_title.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        // primary_color must be a valid colour string, and the same value also colours each card's
        // booking number.
        border_title.setColor(Color.parseColor(primary_color));
        booking_title_layout.setBackgroundDrawable(border_title);

        txtBooking_title.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Offers a new booking for a hotel whose check-in date has passed. Confirm builds fresh dates
     * from today plus the booking_day offset and opens Hotel_Booking_Activity for the given hotel
     * and company. Cancel only closes the dialog.
     */
    private void addbooking_dialog(final String hotel_name, final String hotel_id, final String company_id){
        // Inflate the dialog needed
        View promptsView = getLayoutInflater().inflate(R.layout.popup_add_booking, null);

        TextView txtBigTitle = (TextView) promptsView.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) promptsView.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) promptsView.findViewById(R.id.txtMessage);
        RelativeLayout title_layout = (RelativeLayout) promptsView.findViewById(R.id.title_layout);
        LinearLayout main_layout = (LinearLayout) promptsView.findViewById(R.id.main_layout);

        txtBigTitle.setText("Additional Booking");
        if (promptsView.getParent() != null) {
            ((ViewGroup)promptsView.getParent()).removeView(promptsView);
        }
        // The dialog has no title bar and a transparent window background, so only the rounded
        // shapes drawn below are visible. Because it is cancelable, the back key closes it.
        final Dialog add_room_dialog = new Dialog(this);
        add_room_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        add_room_dialog.setContentView(promptsView);
        add_room_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(add_room_dialog.getWindow().getAttributes());
        add_room_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        add_room_dialog.getWindow().setAttributes(lp);
        add_room_dialog.getWindow().setGravity(Gravity.CENTER);
        // Text and colours are set after show(). They act on the dialog's own content views, so
        // the changes still appear.
        add_room_dialog.show();
        txtMessage.setText("Your requested date has passed. Do you want to continue booking with new date?");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable border_title = new GradientDrawable();
        border_title.setShape(GradientDrawable.RECTANGLE);
        // Radii of 30 in the first two pairs round the title strip's top-left and top-right
        // corners. The body below rounds the other two, so together they form one rounded card.
        border_title.setCornerRadii(new float[]{30,30,30,30,0,0,0,0});
        border_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(border_title);

        GradientDrawable border_main = new GradientDrawable();
        border_main.setShape(GradientDrawable.RECTANGLE);
        border_main.setCornerRadii(new float[]{0,0,0,0,30,30,30,30});
        border_main.setColor(getResources().getColor(R.color.white));
        main_layout.setBackgroundDrawable(border_main);

        //set button
        GradientDrawable background_button = new GradientDrawable();
        background_button.setShape(GradientDrawable.RECTANGLE);
        background_button.setCornerRadius(15);
        background_button.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(background_button);
        // Both buttons share one GradientDrawable instance, so any later change to its colour or
        // radius shows on both.
        btnCancel.setBackgroundDrawable(background_button);
        btnConfirm.setTextColor(Color.parseColor(button_color));
        btnCancel.setTextColor(Color.parseColor(button_color));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String date_from = "", date_to = "";

                //current date
                Calendar cal_in = Calendar.getInstance();
                Calendar cal_out = Calendar.getInstance();

                // Today is formatted and parsed back through dd/MMM/yyyy, which drops the time of
                // day. Both dates therefore fall at midnight before any offset is added.
                SimpleDateFormat input = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);

                String current_date = input.format(cal_in.getTime());

                SharedPreferences dayget = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
                // booking_day, default 0, moves check-in forward from today, and check-out is one
                // day after check-in. With booking_day 2 the stay runs from two to three days
                // ahead, and Calendar.add carries over month ends, so the 30th of a 30-day month
                // plus 2 becomes the 2nd of the next month.
                int day = dayget.getInt("booking_day", 0);

                String date_from_day = "", date_to_day = "", date_from_month = "", date_to_month = "", date_from_year = "", date_to_year = "";

                try{
                    cal_in.setTime(input.parse(current_date));
                    cal_in.add(Calendar.DATE, day);
                    current_date = input.format(cal_in.getTime());
                    Date in_date = input.parse(current_date);
                    cal_out.setTime(input.parse(current_date));
                    cal_out.add(Calendar.DATE, 1);
                    current_date = input.format(cal_out.getTime());
                    Date out_date = input.parse(current_date);

                    SimpleDateFormat out_day_name = new SimpleDateFormat("EEE", Locale.US);
                    String day_from = out_day_name.format(in_date);
                    String day_to = out_day_name.format(out_date);

                    SimpleDateFormat out_day = new SimpleDateFormat("dd", Locale.US);
                    date_from_day = out_day.format(in_date);
                    date_to_day = out_day.format(out_date);

                    SimpleDateFormat out_year = new SimpleDateFormat("yyyy", Locale.US);
                    date_from_year = out_year.format(in_date);
                    date_to_year = out_year.format(out_date);

                    SimpleDateFormat out_month_name = new SimpleDateFormat("MMM", Locale.US);
                    String month_from = out_month_name.format(in_date);
                    String month_to = out_month_name.format(out_date);

                    SimpleDateFormat out_month = new SimpleDateFormat("MM", Locale.US);
                    date_from_month = out_month.format(in_date);
                    date_to_month = out_month.format(out_date);

                }catch (ParseException e1){
                    e1.printStackTrace();
                }

                // The dates leave as dd-MM-yyyy built from the numeric pieces, the same form the
                // row's rebook button sends. If parsing failed, the pieces stay empty and both
                // values become "--".
                date_from = date_from_day+"-"+date_from_month+"-"+date_from_year;
                date_to = date_to_day+"-"+date_to_month+"-"+date_to_year;

                Intent homeInt = new Intent(Dashboard_Activity.this, Hotel_Booking_Activity.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("date_from", date_from);
                dataBundle.putString("date_to", date_to);
                dataBundle.putString("hotel_id", hotel_id);
                dataBundle.putString("hotel_name", hotel_name);
                dataBundle.putString("promo_code", "");
                dataBundle.putString("COMPANY_ID", company_id);
                homeInt.putExtras(dataBundle);
                startActivity(homeInt);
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

    /**
     * Builds a non-cancellable dialog with a transparent window whose content is the
     * progressdialog layout. show() comes first, and a BadTokenException, raised when the context
     * has no valid window, is ignored, so the dialog is still returned but not visible. The layout
     * is set after show.
     */
    public static ProgressDialog createProgressDialog(Context ctx) {
        ProgressDialog result = new ProgressDialog(ctx);
        try { result.show(); } catch (WindowManager.BadTokenException e) {}
        result.setCancelable(false);
        result.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        result.setContentView(R.layout.progressdialog);
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater(); //gets the menu from the XML file and populates the action bar
        menuInflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menuRight opens the drawer at the right edge, or closes it if it is already open. Every
        // other item falls through to the default handling.
        switch (item.getItemId())
        {
            case R.id.menuRight:
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    ///API CALL
    @Override
    public void onResume(){
        // Runs after onCreate and on every return to this screen. With execute() on the default
        // AsyncTask executor, tasks run one at a time in start order: GetAKey from onCreate first,
        // then the booking list, then the profile.
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        new HotelBookedJSON().execute();
        // get user information
        new User_Profile(agent).execute();
        // The agent check runs only when status is "1". It may clear the stored login and switch
        // to HomePage_v2 while the two tasks above are still queued or running.
        if(status.equals("1")){
            checkingAgentStatus();
        }

        // The drawer items are rebuilt on every resume with the status read at resume.
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the booking list with a GET into a list of its own on the background thread. The
     * adapter is only built in onPostExecute.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {
        /**
         * no_connection and connection_error record an IO failure or a JSON failure during
         * doInBackground. onPostExecute reads them on the UI thread after the background work
         * returns.
         */
        boolean no_connection = false;
        String connection_error = "";
        ProgressDialog pd;

        /**
         * product_count and error_message are set only once a JSON object was parsed. When they
         * are not set, no_connection is true and onPostExecute does not read them.
         */
        int product_count;
        String error_message;
        /**
         * Filled only by this task. The activity's list is swapped for it in onPostExecute, so a
         * half-built list is never bound.
         */
        ArrayList<Model_Hotel_Booking> bookings = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Dashboard_Activity.createProgressDialog(Dashboard_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String apiurl;
            StringBuffer response = null;
            String myUrlHistory;
            SharedPreferences prefCompanyID = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            // The company id is read from AppCompanyID at run time, while agent is the activity
            // field read from the background thread.
            String company_id = prefCompanyID.getString("COMPANY_ID", "");

            // company_id and agent are appended as given. With no stored agent, the query carries
            // the text "null".
            myUrlHistory = getResources().getString(R.string.app_url_api_hotel)+"?form=bookingapps&action=bookinglist&company_id="+company_id+"&agent="+agent;
            System.out.print(myUrlHistory);

            try{
                apiurl = myUrlHistory;

                URL url = new URL(myUrlHistory);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // optional default is GET
                connection.setRequestMethod("GET");

                // getResponseCode sends the request. getInputStream below throws IOException for
                // error statuses such as 404 or 500, so those end in the IOException branch and
                // the alert shows the exception message.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + apiurl);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                // readLine strips line breaks, so the body is joined into one line. JSON parsing
                // does not depend on those breaks.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }

                in.close();

                //print result
                System.out.println(response.toString());

                String myJson = response.toString();

                JSONObject Jobject = null;
                JSONArray Jarray = null;

                try{
                    JSONObject json_data = new JSONObject(myJson);
                    // A top-level error_message takes priority over any result array. The message
                    // is kept and the list on screen is left as it was.
                    if(json_data.has("error_message")){
                        error_message = json_data.getString("error_message");
                    }else{
                        error_message = "none";
                        Jarray = json_data.getJSONArray("result");
                        // Each load fills its own list, which replaces the rows on the UI thread
                        // rather than adding to them.
                        bookings.clear();
                        // The count comes from the array, so an empty "result" gives 0 and
                        // onPostExecute shows the no-history layout.
                        product_count = Jarray.length();

                        // Each key read with getString, getInt or getDouble is required. One
                        // missing key in any row throws JSONException, drops the whole load and
                        // shows the alert with the message plus the raw body.
                        for(int i=0; i<Jarray.length(); i++){
                            Jobject = Jarray.getJSONObject(i);
                            Model_Hotel_Booking hb = new Model_Hotel_Booking();

                            hb.setBooking_id(Jobject.getString("booking_id"));
                            hb.setHotel_id(Jobject.getString("hotel_id"));
                            hb.setHotel_name(Jobject.getString("hotel_name"));
                            hb.setDate_from(Jobject.getString("date_from"));
                            hb.setDate_to(Jobject.getString("date_to"));
                            hb.setRoom_list(Jobject.getString("room_list"));
                            hb.setStatus(Jobject.getString("status"));
                            hb.setDate_booking(Jobject.getString("date_booking"));
                            hb.setPost_id(Jobject.getString("post_id"));
                            hb.setReview_id(Jobject.getString("review_id"));
                            hb.setAllow_review(Jobject.getString("allow_review"));
                            hb.setBooking_number(Jobject.getString("booking_number"));
                            hb.setUnread_review_reply(Jobject.getInt("unread_review_reply"));

                            JSONObject Jarray2 = Jobject.getJSONObject("price");
                            hb.setCurrency(Jarray2.getString("currency"));
                            hb.setTotal_price(Jarray2.getDouble("total"));
                            // discount is optional and defaults to 0, which the adapter treats as
                            // no struck-through original price.
                            if(Jarray2.has("discount")){
                                hb.setDiscount_price(Jarray2.getDouble("discount"));
                            }else{
                                hb.setDiscount_price(0);
                            }

                            // A row without its own company_id takes the id this request was sent
                            // with, so each booking carries a company for the detail, review and
                            // rebook screens.
                            String company_id_store = "";
                            if(Jobject.has("company_id")){
                                company_id_store = Jobject.getString("company_id");
                            }else{
                                company_id_store = company_id;
                            }
                            hb.setCompany_id(company_id_store);

                            bookings.add(hb);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    no_connection = true;
                    // response is non-null here, because JSON parsing starts only after the body
                    // has been read.
                    connection_error = e.getMessage() + response.toString();
                }
            }catch (IOException e){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed first, on every path.
            pd.dismiss();
            if(no_connection){
                // IO and JSON failures both end here. connection_alert shows nothing once the
                // screen is finishing or destroyed.
                connection_alert(connection_error);
            }else{
                // A server error_message leaves both the list and the no-history layout unchanged
                // and shows no message.
                if(error_message.equals("none")){
                    // An empty result array shows the no-history layout and drops any earlier
                    // adapter.
                    if(product_count==0){
                        // Dropping the adapter clears rows left from an earlier load.
                        rv_booking.setAdapter(null);
                        no_history_layout.setVisibility(View.VISIBLE);
                    }else{
                        no_history_layout.setVisibility(View.GONE);
                        // The field now points at the list this task filled. A new adapter and
                        // layout manager are set on each load instead of notifying the old
                        // adapter.
                        model_hotel_bookings = bookings;
                        rv_booking.setAdapter(new BookingListAdapter(Dashboard_Activity.this, model_hotel_bookings));
                        rv_booking.setLayoutManager(new LinearLayoutManager(Dashboard_Activity.this));
                    }
                }
            }
        }
    }

    /**
     * Holder for one booking row, filled by HotelBookedJSON and read by BookingListAdapter. Dates
     * arrive as strings: the adapter parses date_from and date_to as yyyy-MM-dd and date_booking
     * as yyyy-MM-dd HH:mm:ss. As an inner class, each instance keeps a reference to the activity.
     */
    public class Model_Hotel_Booking {
        String review_id;
        String post_id;
        String booking_id;
        String hotel_id;
        String hotel_name;
        String date_from;
        String date_to;
        String room_list;
        /**
         * Raw status text such as "Pending" or "pending". The adapter capitalises it for display
         * and compares the raw value to choose colour, icon and click target.
         */
        String status;
        String date_booking;
        /**
         * "1" opens the review form when no review exists yet. Any other value shows the check-out
         * notice.
         */
        String allow_review;
        String booking_number;
        int unread_review_reply;
        String currency;
        /**
         * Amount charged. total_price plus discount_price gives the undiscounted price the card
         * shows struck through.
         */
        double total_price;
        double discount_price;
        String company_id;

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
            return discount_price;
        }

        public void setDiscount_price(double discount_price) {
            this.discount_price = discount_price;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }
    }

    /**
     * Binds bookings to cardview_dashboard_booking_new cards and routes their clicks. The card
     * opens details, the details icon opens a detail or review screen by status, and the rebook
     * area starts a new booking. It keeps the list object it is given, so repointing the activity
     * field later does not change what it shows.
     */
    public class BookingListAdapter extends RecyclerView.Adapter<BookingListAdapter.BookingListViewHolder> {
        Context context;
        ArrayList<Model_Hotel_Booking> model_hotel_bookings;

        public BookingListAdapter(Context context, ArrayList<Model_Hotel_Booking> model_hotel_bookings) {
            this.context = context;
            this.model_hotel_bookings = model_hotel_bookings;
        }

        /**
         * Inflating with the parent and attachToRoot false gives the card the RecyclerView's
         * layout params, while RecyclerView attaches the view itself.
         */
        @Override
        public BookingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View contactView = LayoutInflater.from(context).inflate(R.layout.cardview_dashboard_booking_new, parent, false);
            // Return a new holder instance
            BookingListViewHolder viewHolder = new BookingListViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BookingListViewHolder holder, int position) {
            // Listeners are set again on every bind, so clicks act on the booking this holder
            // currently shows, not one it showed before being reused.
            final Model_Hotel_Booking model_hotel_booking = model_hotel_bookings.get(position);

            holder.txtBookingNo.setText(model_hotel_booking.getBooking_number());
            holder.txtHotel_Name.setText(model_hotel_booking.getHotel_name());

            // Prices use Locale.US grouping with two decimals: a total of 1234.5 in USD shows as
            // "1,234.50 USD".
            holder.txtPrice.setText(String.format(Locale.US, "%,.2f", model_hotel_booking.getTotal_price())+" "+model_hotel_booking.getCurrency());
            // With total 90 and discount 10, the original is 100 and shows as "100.00" struck
            // through. A discount of 0 leaves it equal to the total, so the text is emptied.
            double price_original = model_hotel_booking.getTotal_price()+model_hotel_booking.getDiscount_price();
            if(price_original>model_hotel_booking.total_price){
                holder.txtPriceOriginal.setText(String.format(Locale.US, "%,.2f", price_original));
                holder.txtPriceOriginal.setPaintFlags(holder.txtPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.txtPriceOriginal.setText("");
            }

            Calendar cal_in = Calendar.getInstance();
            Calendar cal_out = Calendar.getInstance();
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String date_from = model_hotel_booking.getDate_from();
            String date_to = model_hotel_booking.getDate_to();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat input_book = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String date_book = model_hotel_booking.getDate_booking();
            // If date_from, date_to or date_booking fails to parse, the rest of this block is
            // skipped. The views it would fill are not updated on this bind.
            try{
                cal_in.setTime(input.parse(date_from));
                cal_out.setTime(input.parse(date_to));

                Date in = cal_in.getTime();
                Date out = cal_out.getTime();

                SimpleDateFormat out_day = new SimpleDateFormat("dd", Locale.US);
                String date_in = out_day.format(in);
                String date_out = out_day.format(out);

                // The day and the month with a two-digit year go into separate views for check-in
                // and check-out.
                SimpleDateFormat out_month = new SimpleDateFormat("MMM yy", Locale.US);
                String month_in = out_month.format(in);
                String month_out = out_month.format(out);

                holder.txtCheckInDate.setText(date_in);
                holder.txtCheckOutDate.setText(date_out);
                holder.txtCheckInMonth.setText(month_in);
                holder.txtCheckOutMonth.setText(month_out);

                // The booking stamp is parsed with its time, so the card can show the date as dd
                // MMM yy and the time in 24-hour HH:mm.
                cal.setTime(input_book.parse(date_book));
                Date book = cal.getTime();

                SimpleDateFormat out_day_book = new SimpleDateFormat("dd MMM yy", Locale.US);
                String day_book = out_day_book.format(book);

                SimpleDateFormat out_time_book = new SimpleDateFormat("HH:mm", Locale.US);
                String time_book = out_time_book.format(book);

                holder.txtDateBook.setText(day_book);
                holder.txtTimeBook.setText(time_book);
            }catch (ParseException e1){
                e1.printStackTrace();
            }

            // Signed whole days from now until check-in midnight, cut toward zero by long
            // division. Check-in today, seen at 15:00, is -15 hours, and -54,000,000 / 86,400,000
            // = 0. Yesterday at the same hour is -39 hours, giving -1. A parse failure leaves 0.
            long diff_day = 0;
            try{
                    Calendar cal_now = Calendar.getInstance();
                    SimpleDateFormat input_old = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date old_date = input_old.parse(date_from);
                    Calendar cal_old = Calendar.getInstance();
                    cal_old.setTime(old_date);

                    long milliseconds1 = cal_now.getTimeInMillis();
                    long milliseconds2 = cal_old.getTimeInMillis();
                    long diff =  milliseconds2 - milliseconds1;
                    diff_day = diff / (24 * 60 * 60 * 1000);
            }catch (ParseException e1){
                e1.printStackTrace();
            }
            // Only a negative value, a check-in before today, sends the rebook button to the
            // new-date dialog. Today or later reuses the stored dates.
            final int diffInDays = (int) diff_day;

            String status_booking = model_hotel_booking.getStatus();
            // Each space-separated word is capitalised and the rest lowercased, so "PENDING"
            // becomes "Pending" and "not paid" becomes "Not Paid". An empty status skips the loop
            // and shows empty text.
            String[] status_booking_array = status_booking.split(" ");

            StringBuilder sb = new StringBuilder();
            if (status_booking_array[0].length() > 0) {
                sb.append(Character.toUpperCase(status_booking_array[0].charAt(0)) + status_booking_array[0].subSequence(1, status_booking_array[0].length()).toString().toLowerCase());
                for (int i=1; i<status_booking_array.length; i++) {
                    sb.append(" ");
                    sb.append(Character.toUpperCase(status_booking_array[i].charAt(0)) + status_booking_array[i].subSequence(1, status_booking_array[i].length()).toString().toLowerCase());
                }
            }
            status_booking = sb.toString();

            holder.txtStatus.setText(status_booking);

            // Colour is chosen from the raw status, not the capitalised text. Only the exact forms
            // Pending/pending, Confirmed/confirmed and Cancelled/cancelled set a colour.
            if(model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")){
                holder.txtStatus.setTextColor(Color.parseColor("#e87f00"));
            }else if(model_hotel_booking.getStatus().equals("Confirmed") || model_hotel_booking.getStatus().equals("confirmed")){
                holder.txtStatus.setTextColor(Color.parseColor("#228B22"));
            }else if(model_hotel_booking.getStatus().equals("Cancelled") || model_hotel_booking.getStatus().equals("cancelled")){
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            }

            // Pending rows show the details icon, and every other status shows the review icon.
            // The click handler below makes the same split.
            if(model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")){
                holder.btnDetails.setImageResource(R.drawable.icon_details);
            }else{
                holder.btnDetails.setImageResource(R.drawable.icon_review);
            }

            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(model_hotel_booking.getStatus().equals("Pending") || model_hotel_booking.getStatus().equals("pending")){
                        openDetailActivity(model_hotel_booking.getBooking_id(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                    }else{
                        // A review id other than "null" or empty opens the review list for that
                        // post. Otherwise allow_review "1" opens the review form, and any other
                        // value shows the check-out notice.
                        if(!model_hotel_booking.getReview_id().equals("null") && !model_hotel_booking.getReview_id().equals(null) && !model_hotel_booking.getReview_id().equals("")){
                            Intent intent = new Intent(context, Hotel_Review_List.class);
                            intent.putExtra("POST_ID", model_hotel_booking.getPost_id());
                            intent.putExtra("REVIEW_ID", model_hotel_booking.getReview_id());
                            intent.putExtra("COMPANY_ID", model_hotel_booking.getCompany_id());
                            context.startActivity(intent);
                        }else{
                            if(model_hotel_booking.getAllow_review().equals("1")){
                                Intent intent = new Intent(context, Hotel_Write_Review_New.class);
                                intent.putExtra("HOTEL_ID", model_hotel_booking.getHotel_id());
                                intent.putExtra("BOOKING_ID", model_hotel_booking.getBooking_id());
                                intent.putExtra("COMPANY_ID", model_hotel_booking.getCompany_id());
                                context.startActivity(intent);
                            }else if(model_hotel_booking.getAllow_review().equals("0")){
                                Toast.makeText(context, "You can review only after check out", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(context, "You can review only after check out", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });

            holder.btnBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(diffInDays<0){
                        addbooking_dialog(model_hotel_booking.getHotel_name(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                    }else{
                        // Stored dates are converted from yyyy-MM-dd to dd-MM-yyyy, the same form
                        // addbooking_dialog sends. On a parse failure both become empty strings
                        // and the booking screen still opens.
                        String date_from = "", date_to = "";
                        date_from = model_hotel_booking.getDate_from();
                        date_to = model_hotel_booking.getDate_to();

                        SimpleDateFormat input2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        SimpleDateFormat out = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        try{
                            Date in_date = input2.parse(date_from);
                            Date out_date = input2.parse(date_to);

                            date_from = out.format(in_date);
                            date_to = out.format(out_date);

                        }catch (ParseException e1){
                            e1.printStackTrace();
                            date_from = "";
                            date_to = "";
                        }

                        Intent homeInt = new Intent(Dashboard_Activity.this, Hotel_Booking_Activity.class);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putString("date_from", date_from);
                        dataBundle.putString("date_to", date_to);
                        dataBundle.putString("hotel_id", model_hotel_booking.getHotel_id());
                        dataBundle.putString("hotel_name", model_hotel_booking.getHotel_name());
                        dataBundle.putString("COMPANY_ID", model_hotel_booking.getCompany_id());
                        dataBundle.putString("promo_code", "");
                        homeInt.putExtras(dataBundle);
                        startActivity(homeInt);
                    }
                }
            });

            // The holder's own click handler forwards to this listener. It ignores the position
            // and uses the booking captured at bind time.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(model_hotel_booking.getBooking_id(), model_hotel_booking.getHotel_id(), model_hotel_booking.getCompany_id());
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list the adapter was built with, so it shows that list's size even after
            // the activity field is repointed.
            return model_hotel_bookings.size();
        }

        /**
         * Starts the detail screen from the adapter's context, which is this activity, and passes
         * the booking, hotel and company ids as extras.
         */
        private void openDetailActivity(String booking_id, String hotel_id, String company_id){
            Intent intent_detail_activity = new Intent(context, Dashboard_Hotel_DetailsV2.class);
            intent_detail_activity.putExtra("BOOKING_ID", booking_id);
            intent_detail_activity.putExtra("HOTEL_ID", hotel_id);
            intent_detail_activity.putExtra("COMPANY_ID", company_id);
            context.startActivity(intent_detail_activity);
        }

        /**
         * Looks up the card's views once and styles them at creation. The booking number gets
         * primary_color, the request icon is hidden, and the rebook area gets a light gray rounded
         * background. These settings stay for every row the holder later shows.
         */
        public class BookingListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView txtBookingNo, txtHotel_Name, txtCheckInDate, txtCheckInMonth, txtCheckOutDate, txtCheckOutMonth, txtDateBook, txtTimeBook;
            ImageView btnRequest, btnDetails;
            TextView txtPrice, txtPriceOriginal, txtStatus;
            RelativeLayout btnBooking;
            ItemClickListener itemClickListener;

            public BookingListViewHolder(View itemView) {
                super(itemView);
                txtBookingNo = (TextView) itemView.findViewById(R.id.txtBookingNo);
                txtHotel_Name = (TextView) itemView.findViewById(R.id.txtHotel_Name);
                txtCheckInDate = (TextView) itemView.findViewById(R.id.txtCheckInDate);
                txtCheckInMonth = (TextView) itemView.findViewById(R.id.txtCheckInMonth);
                txtCheckOutDate = (TextView) itemView.findViewById(R.id.txtCheckOutDate);
                txtCheckOutMonth = (TextView) itemView.findViewById(R.id.txtCheckOutMonth);
                txtDateBook = (TextView) itemView.findViewById(R.id.txtDateBook);
                txtTimeBook = (TextView) itemView.findViewById(R.id.txtTimeBook);
                btnRequest = (ImageView) itemView.findViewById(R.id.btnRequest);
                btnDetails = (ImageView) itemView.findViewById(R.id.btnDetails);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnBooking = (RelativeLayout) itemView.findViewById(R.id.btnBooking);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtPriceOriginal = (TextView) itemView.findViewById(R.id.txtPriceOriginal);

                txtBookingNo.setTextColor(Color.parseColor(primary_color));

                btnRequest.setVisibility(View.GONE);

                GradientDrawable selector_button_order = new GradientDrawable();
                selector_button_order.setShape(GradientDrawable.RECTANGLE);
                selector_button_order.setCornerRadius(15);
                selector_button_order.setColor(getResources().getColor(R.color.lightgray));
                btnBooking.setBackgroundDrawable(selector_button_order);

                // The whole card is clickable and goes through onClick below to the listener set
                // in onBindViewHolder.
                itemView.setOnClickListener(this); // bind the listener
            }

            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // The layout position is passed on, though the listener set in onBindViewHolder
                // does not use it.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    //getting user information
    public class User_Profile extends AsyncTask<String, String, String> {
        /**
         * Posts agent and company id to the profile endpoint and stores the raw reply and the
         * request time in UserProfile. On success it fills the name, register date, credit and
         * rewards. Nothing is shown while it loads, and failures go to connection_alert.
         */
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        /**
         * error is "none" on success or the server's error text. It is unset only when
         * no_connection is true, in which case onPostExecute does not read it.
         */
        String error;
        String success;
        String full_name, date_register, token, rewards;

        String agent;

        public User_Profile(String agent){
            this.agent = agent;
        }

        @Override
        protected String doInBackground(String... params) {
            String apiurl;
            Calendar cal = Calendar.getInstance();
            // kk is the 1-24 hour field, so a request at midnight is stamped 24:00 rather than
            // 00:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String datereal = sdf.format(cal.getTime());

            SharedPreferences prefCompanyID = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String company_id = prefCompanyID.getString("COMPANY_ID", "");

            //values to be posted using POST method - encoded using utf-8 - for special symbols
            String urlParameters ="&agent="+agent+"&company_id="+company_id;
            urlParameters = urlParameters.replace(" ", "%20");
            byte[] postData = urlParameters.getBytes( Charset.forName( "UTF-8" ));
            // Content-Length is the UTF-8 byte count of the parameter string.
            int postDataLength = postData.length;
            String request = getResources().getString(R.string.app_url_api_hotelaccess)+"?form=profile";
            try{
                apiurl = request;
                URL url = null;
                StringBuffer response = null;

                url = new URL(request);

                // The cast requires the hotelaccess URL to use https. An http URL would throw
                // ClassCastException here, which is not an IOException and so is not caught below.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // getResponseCode sends the body. For error statuses, getInputStream throws
                // IOException and the alert shows that message.
                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + apiurl);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpsURLConnection.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                String myJson = response.toString();
                JSONObject Jobject1 = null;
                JSONArray Jarray1 = null;

                // save json
                SharedPreferences profilesave = getSharedPreferences("UserProfile", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor = profilesave.edit();
                editor.putString("userprofilejson", response.toString()); //  add or overwrite someValue
                editor.putString("datesave", datereal); //  add or overwrite someValue
                editor.apply();

                try{
                    JSONObject json_data = new JSONObject(myJson);
                    if(json_data.has("error")){
                        error = json_data.getString("error");
                    }else{
                        error = "none";
                        // A reply without "error" must carry success and a result object with
                        // full_name, date_register, token and total_reward. Any missing key is
                        // reported the same way as a failed connection.
                        success = json_data.getString("success");
                        Jobject1 = json_data.getJSONObject("result");

                        full_name = Jobject1.getString("full_name");
                        date_register = Jobject1.getString("date_register");
                        token = Jobject1.getString("token");
                        rewards = Jobject1.getString("total_reward");

                    }
                }catch (JSONException e){
                    Log.e("error", "cannot fetch data 0"+ e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
            }catch (IOException e){
                Log.e("error", "cannot fetch data 1"+ e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // IO and JSON failures show the alert. A server error leaves the profile views
            // unchanged and shows nothing.
            if (no_connection){
                connection_alert(connection_error);
            }else{
                if (error.equals("none")){
                    txtname.setText(full_name);
                    // Only the part before the first space is shown, so a register value that
                    // carries a time keeps just its date.
                    String[] date_array= date_register.split(" ");
                    txtregister.setText(date_array[0]);

                    double token_double;
                    // "null", an empty value, or any value parsing to 0 shows "-". Other values
                    // show two decimals in the default locale, so "12.5" becomes "12.50", or
                    // "12,50" where the locale uses a decimal comma.
                    if(token.equals("null") || token.equals("")){
                        token_double= 0;
                    }else{
                        token_double= Double.parseDouble(token);
                    }

                    if(token_double==0){
                        txtcredit.setText("-");
                    }else{
                        txtcredit.setText(String.format("%.2f", token_double));
                    }

                    double rewards_double;
                    if(rewards.equals("null") || rewards.equals("")){
                        rewards_double= 0;
                    }else{
                        rewards_double= Double.parseDouble(rewards);
                    }

                    if(rewards_double==0){
                        txtrewards.setText("-");
                    }else{
                        txtrewards.setText(String.format("%.2f", rewards_double));
                    }

                }
            }
        }
    }

    //history connection failed
    public void connection_alert(String message){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard_Activity.this);
        // Shows the message with an empty title and a single OK button that only closes the
        // dialog.
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    ///checking agent member status
    private void checkingAgentStatus(){
        // Called only when status is "1". A missing or empty agent means the stored login cannot
        // be used: the login fields are blanked, status is set to "0" and HomePage_v2 opens in a
        // fresh task. Otherwise AgentCheckingClass checks the agent with this activity as context.
        String agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

        if(agent.equals("") || agent.equals("null")){
            ////reset sharePreference Login details
            SharedPreferences saveId = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_delete = saveId.edit();
            // Values are set to empty strings rather than removed, so later reads get "" instead
            // of their defaults. onCreate's GetAKey check then sees "" and does not run.
            editor_delete.putString("agent", "");
            editor_delete.putString("access_key", "");
            editor_delete.putString("aKey", "");
            editor_delete.putString("role", "");
            editor_delete.apply();

            Intent intent;

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");
            intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
            // included, before HomePage_v2 starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            AgentCheckingClass agentchecking = new AgentCheckingClass();
            agentchecking.checkingAgentStatus(this);
        }
    }

    public class GetAKey extends AsyncTask<String, String, String> {
        /**
         * Fetches an access key for the agent with a POST and, on success, saves it as access_key
         * in LoginItemUser. It is started only from onCreate when no key is stored.
         */
        String error;
        String access_key;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error  = "";

        String agent;

        public GetAKey(String agent){
            this.agent = agent;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String apiurl;
            StringBuffer response = null;

            SharedPreferences prefCompanyID = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String company_id = prefCompanyID.getString("COMPANY_ID", "");

            // company_id goes in the form body, while agent is placed in the query string below.
            String urlParameters = "&company_id="+company_id;
            urlParameters = urlParameters.replace(" ", "%20");
            byte[] postData = urlParameters.getBytes( Charset.forName( "UTF-8" ));
            int postDataLength = postData.length;

            String myUrlImage = getResources().getString(R.string.app_url_api_hotel)+"?form=hotelapps&action=custlist&agent="+agent;
            try{
                apiurl = myUrlImage;

                URL url = new URL(myUrlImage);
                // As in User_Profile, the cast requires an https URL.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpsURLConnection.setRequestProperty("charset", "utf-8");
                httpsURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpsURLConnection.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(httpsURLConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = httpsURLConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + apiurl);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(httpsURLConnection.getInputStream()));
                String inputLine;
                response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                JSONObject Jobject = null;
                JSONObject Jobject1 = null;

                try{
                    JSONObject json_data = new JSONObject(response.toString());
                    // The key is read from result.access_key. A reply without it counts as a
                    // failure, and nothing is saved.
                    Jobject = json_data.getJSONObject("result");
                    access_key = Jobject.getString("access_key");
                }catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0"+ e);
                    no_connection = true;
                    connection_error = e.getMessage()+ response.toString();
                }
            }catch (IOException e){
                Log.e("error", "cannot fetch data 1"+ e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure the alert is shown and no key is stored, so the next onCreate still finds
            // the "null" default and fetches again.
            if (no_connection){
                connection_alert(connection_error);
            }else{
                SharedPreferences savepref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = savepref.edit();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process see the new key.
                editor.putString("access_key", access_key);
                editor.apply();
            }
        }
    }
}
