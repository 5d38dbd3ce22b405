/*
 * Shows a list of hotels loaded from the hotel API and lets the user book one, open its details,
 * or start a nearby or affiliate search around a location. onCreate reads the launch extras and
 * the stored theme and language, wires the bottom bar, prepares Places autocomplete, then calls
 * setDefault, which starts HotelJSON for the list and getRole for the user profile. HotelJSON
 * fills model_hotels, which HotelItemAdapter renders; when exactly one hotel comes back, that
 * hotel is opened directly instead of setting the adapter. The nearby dialog collects a category
 * and a coordinate pair (device location or an autocomplete pick), and GetLocality
 * reverse-geocodes it before opening Travel_Activity_V2 or reloading this list by city.
 * calendar_open, fromDate, toDate, datefrom_send and dateto_send are shared by the calendar popup,
 * the list rows and HotelJSON's result handling.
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
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so that onConnected can seed the search coordinates
 * once the location API is ready, and onConnectionFailed can close the screen when it never
 * becomes ready.
 */
public class Hotel_Activity_V2 extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    /**
     * Used only to read and write the "status" value; throughout this class "1" is treated as
     * signed in, which decides whether the logo and user buttons open profile and dashboard
     * screens or the login screen, and whether onResume runs the agent check.
     */
    Login_Page_Activity loginstatus;
    String status;
    LinearLayout btnBack, dashboard;
    ImageView imgBtnBack;
    TextView txtBtnBack, txtMessage;

    Context contextpage;
    TextView dashboard_label, nearby_label, affiliate_label, promo_label;

    /**
     * Backing list of the hotel RecyclerView. HotelJSON replaces its contents on the UI thread,
     * and HotelItemAdapter keeps a reference to this same list, so notifyDataSetChanged on an
     * existing adapter is enough to show new results.
     */
    ArrayList<Model_Hotel> model_hotels = new ArrayList<>();
    RecyclerView hotel_rv;
    RelativeLayout btnLogo, btnNearby, btnAffiliate, btnPromo, btnrank, btndestination, btnUser, btnfilter;

    /**
     * Request codes: LOCATION_REQUEST is matched in onRequestPermissionsResult and PLACES_REQUEST
     * in onActivityResult when the autocomplete screen returns.
     */
    public static final int LOCATION_REQUEST  = 101;
    public static final int PLACES_REQUEST = 102;
    public static final int PLACES_REQUEST_NEARBY = 103;

    private static final String TAG = "Nearby Deals";
    private GoogleApiClient googleApiClient;
    /**
     * Coordinates for the "search location" mode of the nearby dialog. They are set by an
     * autocomplete pick, by the affiliate extras in onConnected, or by getCurrentLocation; a
     * latitude of 0 is read as "unknown" and blocks the category buttons in that mode.
     */
    double latitude= 0;
    double longitude= 0;
    /**
     * Taken from the LATITUDE and LONGITUDE extras. A nonzero latitude makes onConnected use these
     * instead of the device location, and in alliance mode they are sent to the hotel API as lt
     * and lg.
     */
    double latitude_affliate, longitude_affliate;
    /**
     * Device coordinates for the "nearby" mode, written only by getCurrentLocation. While
     * latitude_current is 0 the nearby search is refused with a toast and another location fetch
     * is started.
     */
    double latitude_current = 0;
    double longitude_current = 0;

    PlacesFieldSelector fieldSelector;
    Intent autocompleteIntent;
    /**
     * Stay range shown in the calendar popup. onCreate sets fromDate to today plus the stored
     * booking_day and toDate one day after it; todayDate becomes the calendar's minimum so earlier
     * days cannot be picked.
     */
    Date fromDate, toDate, todayDate;
    /**
     * datefrom_send and dateto_send are the dd-MM-yyyy strings handed to Hotel_Booking_v2. They
     * start from the date_from and date_to extras and are overwritten whenever a range is picked
     * in the calendar; promo_code is passed through unchanged.
     */
    String datefrom_send, dateto_send, promo_code;
    /**
     * calendar_open is 0 when a booking tap must first open the date picker, and nonzero when
     * dates are already known and booking goes straight to Hotel_Booking_v2. total_count holds the
     * size of the last loaded list; onResume closes the screen when it is 1.
     */
    int calendar_open, total_count;

    /**
     * true means the nearby dialog searches around latitude_current (device), false means around
     * latitude from the autocomplete pick. nearby_dialog resets it to true each time it opens.
     */
    boolean search_using_nearby = true;
    String search_nearby_using = "nearby";
    /**
     * Food filter of the nearby dialog: "", "halal", "local-food" or "vegetarian". It is kept in
     * the "ChosenTravelSearch" preferences, and the play, see, shop, stay and specialized buttons
     * only search when it is "" or "halal".
     */
    String advopt;
    EasyLocationProvider easyLocationProvider;
    String state_chosen, city_alliance;
    /**
     * Kept as fields so onActivityResult can write the picked place into the dialog built by
     * nearby_dialog; they point at the views of the most recently opened dialog.
     */
    LinearLayout item_layout_nearbypopup;
    TextView etautocomplete_places_nearbypopup;

    /**
     * Theme colors read from "AppColorTheme" with the default "null". They are passed to
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse, so the
     * theme must be stored before this screen is opened.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, agent;
    String title_color, dashboard_color, nav_top_color, logo_color, icon_color, outgoing_chat, language, toolbar_color, company_id;
    int transparent_color;
    String state;
    String booking_engine_url_new;
    /**
     * Number of entries in the hotel_location array of the last successful HotelJSON response.
     */
    int state_count;
    /**
     * Held as a field so the range listener inside calendar_date_popup can read getSelectedDates
     * from the same calendar it belongs to.
     */
    MaterialCalendarView calendarView;
    /**
     * Context built for the stored language; resources_language comes from it, and the labels,
     * titles and most toasts of this screen are read through it so they follow the app language
     * instead of the device language.
     */
    Context context_language;
    Resources resources_language;

    LatLngBounds BOUNDS_GREATER_MALAYSIA = new LatLngBounds(new LatLng(100.085756871, .773131415201), new LatLng(119.181903925, 6.92805288332));

    /**
     * Filled by HotelJSON from the hotel_location array, cleared before each fill.
     */
    ArrayList<Hotel_State> hotel_states = new ArrayList<>();
    /**
     * From the "alliance" extra. When true, HotelJSON adds the alliance query parameters and keeps
     * every hotel the server returns instead of filtering by state or city on the device.
     */
    boolean is_alliance = false;
    /**
     * Set by getRole from result.role of the profile response.
     */
    String user_role = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the launching intent has to carry at least one
        // extra; each key read here has a default for when it is absent.
        is_alliance = intent.getExtras().getBoolean("alliance", false);
        calendar_open = intent.getExtras().getInt("CALENDAROPEN", 0);
        state_chosen = intent.getExtras().getString("STATE", "none");
        city_alliance = intent.getExtras().getString("CITY", "");
        latitude_affliate = intent.getExtras().getDouble("LATITUDE" ,0);
        longitude_affliate = intent.getExtras().getDouble("LONGITUDE" ,0);
        // "state" or "city": chooses which hotel field HotelJSON compares with state_chosen and
        // whether the state parameter is added to the alliance request.
        search_by = intent.getExtras().getString("SEARCH_BY" ,"state");
        datefrom_send = intent.getExtras().getString("date_from" ,"");
        dateto_send = intent.getExtras().getString("date_to" ,"");
        promo_code = intent.getExtras().getString("PROMO_CODE" ,"");
        System.out.println(" sgkdkgjhdfjkghdfkg  " + calendar_open);
        // Runs before setContentView because the toolbar color and the back label just below
        // already need nav_top_color, icon_color and resources_language.
        mainDataDefault();

        setContentView(R.layout.hotel_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle is synced with the drawer but its indicator is turned off, so the drawer is
        // opened from the menuRight item in onOptionsItemSelected rather than from a hamburger
        // icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
        // setStatusBarColor to take effect; both calls exist from Lollipop on, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        loginstatus = new Login_Page_Activity();
        rv_drawer = findViewById(R.id.rv_drawer);
        // status is read here for the bottom-bar click handlers and read again in onResume, so a
        // sign-in done on another screen is picked up when returning.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dashboard = findViewById(R.id.dashboard);
        dashboard_label = findViewById(R.id.dashboard_label);
        nearby_label = findViewById(R.id.nearby_label);
        affiliate_label = findViewById(R.id.affiliate_label);
        promo_label = findViewById(R.id.promo_label);
        btnLogo = findViewById(R.id.btnLogo);
        btnNearby = findViewById(R.id.btnNearby);
        btnAffiliate = findViewById(R.id.btnAffiliate);
        btnPromo = findViewById(R.id.btnPromo);
        btnUser = findViewById(R.id.btnUser);
        txtMessage = findViewById(R.id.txtMessage);

        dashboard_label.setTextColor(Color.parseColor(icon_color));
        affiliate_label.setTextColor(Color.parseColor(icon_color));
        nearby_label.setTextColor(Color.parseColor(icon_color));
        promo_label.setTextColor(Color.parseColor(icon_color));
        hotel_rv = findViewById(R.id.travel_rv);

        // Built here, connected in onStart and disconnected in onStop. getCurrentLocation reads
        // the fused last location through this client, so that path only yields a location after
        // onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Places has to be initialized with the API key before the Autocomplete intent below is
        // built and before the autocomplete screen is launched.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_api_key));

        // Create a new Places client instance
        Places.createClient(this);

        fieldSelector = new PlacesFieldSelector();
        // Built once and reused each time the place field in the nearby dialog is tapped;
        // setCountry restricts suggestions to a single country code, and the result comes back
        // through onActivityResult under PLACES_REQUEST.
        autocompleteIntent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields()).setCountry("MY").build(Hotel_Activity_V2.this);

        // Must come after the views above are found, because it writes the bottom-bar labels,
        // paints the dashboard tab and starts the hotel load whose result fills hotel_rv and
        // txtMessage.
        setDefault();

        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status.equals("1")){
                    Intent intent = new Intent(Hotel_Activity_V2.this, UserProfile_V2.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Hotel_Activity_V2.this, Login_Page_Activity.class);
                    startActivity(intent);
                }
            }
        });

        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nearby_dialog("nearby");
            }
        });

        btnAffiliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nearby_dialog("affiliate");
            }
        });


        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Hotel_Activity_V2.this, Promo_Page.class);
                startActivity(intent);
            }
        });

        btnUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(status.equals("1")){
                    Intent intent = new Intent(Hotel_Activity_V2.this, Dashboard_Activity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(Hotel_Activity_V2.this, Login_Page_Activity.class);
                    startActivity(intent);
                }
            }
        });
        SharedPreferences get_step = getSharedPreferences("AppCompanyID",MODE_PRIVATE);
        // Number of days ahead the default stay starts, read from "AppCompanyID"; with no stored
        // value the default stay starts today.
        int booking_advance_day = get_step.getInt("booking_day", 0);

        Calendar calendar = Calendar.getInstance();
        Calendar calendarto = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        String formattedDate = dateFormat.format(calendar.getTime());
        DateFormat dateFormat2 = new SimpleDateFormat("dd/MMM/yyyy", Locale.US);
        todayDate = calendar.getTime();

        // Formatting and parsing through "dd/MMM/yyyy" drops the time of day, so both dates land
        // at midnight. With booking_day 2, fromDate becomes midnight two days after today and
        // toDate midnight three days after, giving the calendar a one-night default range.
        try {
            calendar.setTime(dateFormat.parse(formattedDate));
            calendar.add(Calendar.DATE, booking_advance_day);
            formattedDate = dateFormat2.format(calendar.getTime());
            fromDate = dateFormat2.parse(formattedDate);
            calendarto.setTime(dateFormat.parse(formattedDate));
            calendarto.add(Calendar.DATE, 1);
            formattedDate = dateFormat2.format(calendarto.getTime());
            toDate = dateFormat2.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    String search_by;
    /**
     * Starts HotelJSON with the current state_chosen. It runs at startup through setDefault and
     * again after an affiliate "stay" search has switched state_chosen to a city.
     */
    public void setRecyclerView(){
        new HotelJSON(state_chosen).execute();

    }

    /**
     * Reloads theme and language, relabels the bottom bar, paints the dashboard tab, then starts
     * both network tasks: HotelJSON (with a progress dialog) and getRole (without one). The two
     * tasks run independently and may finish in either order.
     */
    public void setDefault(){
        mainDataDefault();

        nearby_label.setText(resources_language.getString(R.string.nearby_title));
        affiliate_label. setText(resources_language.getString(R.string.affiliate));
        dashboard_label.setText(resources_language.getString(R.string.dashboard));
        promo_label.setText(resources_language.getString(R.string.promo));
        setDashboard();
        setRecyclerView();
        new getRole().execute();


    }
    /**
     * Loads everything this screen reads from preferences: the color theme, the company id, the
     * agent value and the language code (default "en"), then builds the localized Resources. Both
     * onCreate and setDefault call it, so the fields reflect the stored values at the time of the
     * last call.
     */
    public void mainDataDefault() {

        SharedPreferences sharedPreferencestheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sharedPreferencestheme.getString("primary", "null");
        secondary_color = sharedPreferencestheme.getString("secondary", "null");
        tertiary_color = sharedPreferencestheme.getString("tertiary", "null");
        quaternary_color = sharedPreferencestheme.getString("quaternary", "null");
        quinary_color = sharedPreferencestheme.getString("quinary", "null");
        button_color = sharedPreferencestheme.getString("button", "null");
        title_color = sharedPreferencestheme.getString("title", "null");
        dashboard_color = sharedPreferencestheme.getString("dashboard", "null");
        nav_top_color = sharedPreferencestheme.getString("nav_top", "null");
        logo_color = sharedPreferencestheme.getString("logo", "null");
        icon_color = sharedPreferencestheme.getString("icon", "null");
        toolbar_color = sharedPreferencestheme.getString("toolbar", "null");
        transparent_color = sharedPreferencestheme.getInt("transparent", 0);
        outgoing_chat = sharedPreferencestheme.getString("outgoing_chat", "null");

        SharedPreferences get_company_id = getSharedPreferences("AppCompanyID",MODE_PRIVATE);
        company_id = get_company_id.getString("COMPANY_ID", "");
        SharedPreferences get_profile = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = get_profile.getString("agent", "null");

        SharedPreferences get_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = get_language.getString("language", "en");

        if (LocaleHelper.getLanguage(contextpage).equals(language)) {
        } else {
        }

        // resources_language is taken from the context returned here; any later string lookup
        // through it uses the chosen language.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }
    /**
     * Builds the dashboard tab background from five color layers. setLayerInset takes index, left,
     * top, right, bottom in pixels, and each later layer draws over the earlier ones, so what
     * shows is decided by the last layers and their insets.
     */
    public void setDashboard(){
        Drawable[] layers = new Drawable[5];
        layers[0] = new ColorDrawable(Color.parseColor(dashboard_color));
        layers[1] = new ColorDrawable(Color.parseColor(nav_top_color));
        layers[2] = new ColorDrawable(Color.parseColor(dashboard_color));
        layers[3] = new ColorDrawable(Color.parseColor(dashboard_color));
        layers[4] = new ColorDrawable(Color.parseColor(dashboard_color));
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(1, 4, 0,0,4);
        layerDrawable.setLayerInset(2, 0, 0,0, 0);
        layerDrawable.setLayerInset(3, 0, 0,0, 0);
        layerDrawable.setLayerInset(4, 0, 4, 0, 0);
        dashboard.setBackgroundDrawable(layerDrawable);

    }

    /**
     * Opens a bottom-sheet dialog with a range calendar preselected from fromDate to toDate.
     * Picking a range rewrites fromDate, toDate and the two send strings; the confirm button
     * passes those strings, the promo code and the given hotel to Hotel_Booking_v2.
     */
    private void calendar_date_popup(String hotel_id, String hotel_name, String company_id) {
        LayoutInflater inflae = getLayoutInflater();
        final View popupview;
        popupview = inflae.inflate(R.layout.popup_calendar_title_search, null);

        RelativeLayout title_layout = (RelativeLayout) popupview.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView)popupview.findViewById(R.id.txtBigTitle);
        Button btnConfirmDate = (Button) popupview.findViewById(R.id.btnConfirmDate);
        LinearLayout main_layout = (LinearLayout) popupview.findViewById(R.id.main_layout);
        calendarView = (MaterialCalendarView) popupview.findViewById(R.id.calendarView);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.choose_date));

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        // Eight radii form four x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so 30 on the first four values rounds only the top edge of the
        // title bar.
        shape2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape2.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape2);
        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15f);
        shape.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(shape);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));


        final Dialog mBottomSheetDialog = new Dialog(Hotel_Activity_V2.this);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(popupview);
        mBottomSheetDialog.setCancelable(true);

        // The dialog's own attributes are copied first so that only the width changes;
        // MATCH_PARENT width plus bottom gravity and a transparent window background make the
        // dialog sit like a bottom sheet.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mBottomSheetDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mBottomSheetDialog.getWindow().setAttributes(layoutParams);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        // The minimum date stops days before today from being selected; the calendar is configured
        // after show(), once the dialog's views exist.
        calendarView.state()
                .edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();

        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));
        Calendar cal_start = Calendar.getInstance();
        cal_start.setTime(fromDate);
        Calendar cal_end = Calendar.getInstance();
        cal_end.setTime(toDate);
        // Night count between the preselected dates. Rounding absorbs a 23- or 25-hour day at a
        // clock change: 23 hours gives 0.958, which rounds to 1. With fromDate D and toDate D+1
        // the loop runs for i = 0 and 1, selecting both end days.
        long diffInMillisec = cal_end.getTimeInMillis() - cal_start.getTimeInMillis();
        long  duration = Math.round(diffInMillisec  / (24 * 60 * 60 * 1000.0));
        int daysdiff = (int) duration;
        ArrayList<CalendarDay> dates = new ArrayList<CalendarDay>();
        CalendarDay day =CalendarDay.from(fromDate);
        for(int i = 0; i <= daysdiff; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fromDate);
            calendar.add(Calendar.DATE, i);
            day = CalendarDay.from(calendar);
            dates.add(day);
        }
        for (int x = 0; x < dates.size(); x++){
            System.out.println("dsadsadad " + dates.get(x));
            calendarView.setDateSelected(dates.get(x), true);
        }
        // Fires when the user drags or taps out a range; it reads getSelectedDates from the
        // calendar rather than the listener's own list, and takes the first and last entries as
        // the ends.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {

            @Override
            public void onRangeSelected(
                    @NonNull MaterialCalendarView widget,
                    @NonNull List<CalendarDay> dates
            )
            {
                // Marks that dates are now chosen; the confirm button sets it back to 0 after
                // launching the booking screen.
                calendar_open = 1;
                List<CalendarDay> arrsize;
                arrsize = new ArrayList<CalendarDay>();
                int range_start_date = 0;
                arrsize = calendarView.getSelectedDates();
                System.out.println("selected new date from  " + arrsize.get(range_start_date).getDate());
                System.out.println("selected new date   to  " + arrsize.get(arrsize.size() - 1).getDate());

                SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                Calendar calendar_testtime = Calendar.getInstance();
                Calendar calendar_testtime2 = Calendar.getInstance();
                calendar_testtime.setTime(arrsize.get(range_start_date).getDate());
                calendar_testtime2.setTime(arrsize.get(arrsize.size() - 1).getDate());
                // A one-day selection is turned into a one-night stay. With only day D selected,
                // fromDate is D and toDate becomes D+1.
                if(arrsize.size() == 1) {
                    calendar_testtime2.add(Calendar.DATE, 1);
                }
                fromDate = calendar_testtime.getTime();
                toDate = calendar_testtime2.getTime();

                // Equal ends get the same one-night extension, so toDate is never equal to
                // fromDate after this point.
                if(fromDate.equals(toDate)){
                    calendar_testtime2.add(Calendar.DATE, 1);
                    toDate = calendar_testtime2.getTime();
                }
                Date date1 = fromDate;
                Date date2 = toDate ;

                // If the ends arrive reversed, date1 and date2 still hold the values from before
                // the swap, so assigning them crosswise puts the earlier day in fromDate.
                if(toDate.before(fromDate)){
                    System.out.println("xxx Date1 is before Date2"+fromDate + " -- " + toDate);
                    toDate = date1;
                    fromDate = date2;
                }
                SimpleDateFormat date_format2 = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                // These dd-MM-yyyy strings are what the booking screen receives; if no range is
                // picked while the popup is open, the confirm button sends whatever they held
                // before, the launch extras on a first visit.
                datefrom_send = date_format2.format(fromDate);
                dateto_send = date_format2.format(toDate);


            }
        });

        // Dismisses before starting the booking screen, then clears calendar_open so the next
        // booking tap on this screen opens the date picker again.
        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                Bundle b = new Bundle();
                b.putString("company_id", company_id);
                b.putString("hotel_id", hotel_id);
                b.putString("hotel_name", hotel_name);
                b.putString("payment_method", "");
                b.putString("promo_code", promo_code);
                b.putString("fromDate", datefrom_send);
                b.putString("toDate", dateto_send);
                intent.putExtras(b);
                mBottomSheetDialog.dismiss();
                startActivity(intent);

                calendar_open = 0;
            }
        });
    }

    /**
     * search_by_location is "nearby" or "affiliate" and is forwarded to GetLocality as its
     * type_use. The dialog has two modes: nearby (device coordinates) and search (autocomplete
     * coordinates). Category buttons read the mode and the food filter, refuse to search while the
     * chosen latitude is 0, and otherwise start GetLocality and close the dialog.
     */
    private void nearby_dialog(String search_by_location) {
        // Each opening starts in nearby mode, matching the button states set further down.
        search_using_nearby = true;
        LayoutInflater inflae = getLayoutInflater();
        final View popupview;
        popupview = inflae.inflate(R.layout.popup_nearby_travelv2, null);
        TextView txtBigTitle;
        Button btnNearby, btnSearch, btnspecialized;
        RelativeLayout exitBtn_layout, backBtn_layout;
        Button exitBtn, backBtn;
        LinearLayout buttonlayout, autocomplete_layout;
        CheckBox checkbox_halal, checkbox_local, checkbox_veg;
        RelativeLayout layout_stay;
        Button btn_eat, btn_play, btn_see, btn_shop, btn_stay;
        TextView label_eat, label_play, label_see, label_shop, label_stay, label_muslim, label_local, label_vegetarian;
        ImageView  img_eat, img_play, img_see, img_shop, img_stay;
        TextView txtClearLocation;

        txtBigTitle = (TextView) popupview.findViewById(R.id.txtBigTitle);
        btnNearby = (Button) popupview.findViewById(R.id.btnNearby);
        btnSearch = (Button) popupview.findViewById(R.id.btnSearch);
        btnspecialized = (Button) popupview.findViewById(R.id.btnspecialized);
        exitBtn_layout = (RelativeLayout) popupview.findViewById(R.id.exitBtn_layout);
        backBtn_layout = (RelativeLayout) popupview.findViewById(R.id.backBtn_layout);
        exitBtn = (Button) popupview.findViewById(R.id.exitBtn);
        backBtn = (Button) popupview.findViewById(R.id.backBtn);
        autocomplete_layout = (LinearLayout) popupview.findViewById(R.id.autocomplete_layout);
        buttonlayout = (LinearLayout) popupview.findViewById(R.id.buttonlayout);
        // Stored in fields, not locals, so onActivityResult can reach this dialog's place field
        // and item row after the autocomplete screen returns.
        item_layout_nearbypopup = (LinearLayout) popupview.findViewById(R.id.item_layout);
        etautocomplete_places_nearbypopup = (TextView) popupview.findViewById(R.id.autocomplete_places);

        final RelativeLayout title_layout = (RelativeLayout) popupview.findViewById(R.id.title_layout);
        final LinearLayout button_layout = (LinearLayout) popupview.findViewById(R.id.buttonlayout);
        layout_stay = (RelativeLayout) popupview.findViewById(R.id.layout_stay);
        btn_eat = (Button) popupview.findViewById(R.id.btn_eat);
        btn_play = (Button) popupview.findViewById(R.id.btn_play);
        btn_see = (Button) popupview.findViewById(R.id.btn_see);
        btn_shop = (Button) popupview.findViewById(R.id.btn_shop);
        btn_stay = (Button) popupview.findViewById(R.id.btn_stay);
        label_eat = (TextView) popupview.findViewById(R.id.label_eat);
        label_play = (TextView) popupview.findViewById(R.id.label_play);
        label_see = (TextView) popupview.findViewById(R.id.label_see);
        label_shop = (TextView) popupview.findViewById(R.id.label_shop);
        label_stay = (TextView) popupview.findViewById(R.id.label_stay);
        label_muslim = (TextView) popupview.findViewById(R.id.label_muslim);
        label_local = (TextView) popupview.findViewById(R.id.label_local);
        label_vegetarian = (TextView) popupview.findViewById(R.id.label_vegetarian);

        img_eat = popupview.findViewById(R.id.img_eat);
        img_play = popupview.findViewById(R.id.img_play);
        img_see = popupview.findViewById(R.id.img_see);
        img_shop = popupview.findViewById(R.id.img_shop);
        img_stay = popupview.findViewById(R.id.img_stay);

        txtClearLocation = popupview.findViewById(R.id.txtClearLocation);
        txtClearLocation.setVisibility(View.GONE);
        // Starts a location fetch as soon as the dialog opens so the device coordinates may be
        // ready by the time a category is tapped.
        getCurrentLocation();
        checkbox_halal = (CheckBox) popupview.findViewById(R.id.checkbox_halal);
        checkbox_local = (CheckBox)  popupview.findViewById(R.id.checkbox_local);
        checkbox_veg = (CheckBox)  popupview.findViewById(R.id.checkbox_veg);

        txtBigTitle.setText(resources_language.getString(R.string.nearby_title));
        label_eat.setText(resources_language.getString(R.string.nearby_eat));
        label_play.setText(resources_language.getString(R.string.nearby_play));
        label_see.setText(resources_language.getString(R.string.nearby_see));
        label_shop.setText(resources_language.getString(R.string.nearby_shop));
        label_stay.setText(resources_language.getString(R.string.nearby_stay));
        label_muslim.setText(resources_language.getString(R.string.nearby_muslim));
        label_local.setText(resources_language.getString(R.string.nearby_local));
        label_vegetarian.setText(resources_language.getString(R.string.nearby_vegetarian));
        btnspecialized.setText(resources_language.getString(R.string.nearby_specialized_trip));
        txtClearLocation.setText(resources_language.getString(R.string.nearby_clear));

        //for change color of checkbox
        ColorStateList colorstate = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        Color.parseColor("#969696"),
                        Color.parseColor("#969696")
                }
        );

        // The same grey is used for checked and unchecked states, so the box tint does not change
        // when a filter is toggled.
        CompoundButtonCompat.setButtonTintList(checkbox_halal, colorstate);
        CompoundButtonCompat.setButtonTintList(checkbox_local, colorstate);
        CompoundButtonCompat.setButtonTintList(checkbox_veg, colorstate);

        // Affiliate mode adds the "stay" category and hides the specialized trip button; nearby
        // mode hides "stay".
        if(search_by_location.equals("affiliate")){
            txtBigTitle.setText(resources_language.getString(R.string.affiliate));
            layout_stay.setVisibility(View.VISIBLE);
            btnspecialized.setVisibility(View.GONE);
        }else{
            txtBigTitle.setText(resources_language.getString(R.string.nearby_title));
            layout_stay.setVisibility(View.GONE);
        }
        // Restores the last saved food filter. The boxes are checked here before their listeners
        // are attached below, so restoring does not run the mutual-exclusion code or rewrite
        // advopt.
        SharedPreferences sharedPreferencestheme = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
        advopt = sharedPreferencestheme.getString("advopt", "");
        if(advopt.equals("halal")){
            checkbox_halal.setChecked(true);
        }else if(advopt.equals("local-food")){
            checkbox_local.setChecked(true);
        }else if(advopt.equals("vegetarian")){
            checkbox_veg.setChecked(true);
        }

        // Colors the category icons for the restored filter before any box is touched.
        setColorIcon(advopt, img_eat, img_play, img_see, img_shop, img_stay, label_eat, label_play, label_see, label_shop, label_stay);

        // The three boxes act like one choice. Unchecking the other two fires their own listeners,
        // which each set advopt to "", so advopt is assigned only after those calls; otherwise the
        // last uncheck would leave it empty.
        checkbox_veg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean b) {
                if(b){
                    checkbox_local.setChecked(false);
                    checkbox_halal.setChecked(false);
                    advopt = "vegetarian";
                }else{
                    advopt = "";
                }
                setColorIcon(advopt, img_eat, img_play, img_see, img_shop, img_stay, label_eat, label_play, label_see, label_shop, label_stay);

            }
        });

        // Same pattern as the vegetarian box, setting advopt to "halal" after clearing the other
        // two.
        CompoundButton.OnCheckedChangeListener listenerhalal = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b == true){
                    checkbox_local.setChecked(false);
                    checkbox_veg.setChecked(false);
                    advopt = "halal";
                }else{
                    advopt = "";
                }
                setColorIcon(advopt, img_eat, img_play, img_see, img_shop, img_stay, label_eat, label_play, label_see, label_shop, label_stay);

            }
        };
        checkbox_halal.setOnCheckedChangeListener(listenerhalal);

        // Same pattern again, setting advopt to "local-food".
        checkbox_local.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    checkbox_halal.setChecked(false);
                    checkbox_veg.setChecked(false);
                    advopt = "local-food";
                }else{
                    advopt = "";
                }
                setColorIcon(advopt, img_eat, img_play, img_see, img_shop, img_stay, label_eat, label_play, label_see, label_shop, label_stay);

            }
        });

        // Built on contextpage with the same bottom-sheet window setup as the calendar popup: full
        // width, bottom gravity, transparent background.
        final Dialog mBottomSheetDialog = new Dialog(contextpage);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(popupview);
        mBottomSheetDialog.setCancelable(true);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mBottomSheetDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mBottomSheetDialog.getWindow().setAttributes(layoutParams);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
        txtClearLocation.setTextColor(getResources().getColor(R.color.white));
        btnspecialized.setTextColor(Color.parseColor(button_color));
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        btnspecialized.setTextColor(Color.parseColor(button_color));
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        btnNearby.setText(resources_language.getString(R.string.nearby_location));
        btnNearby.setTextColor(getResources().getColor(R.color.white));
        btnSearch.setText(resources_language.getString(R.string.search_location));
        btnSearch.setTextColor(Color.parseColor(primary_color));
        buttonlayout.setVisibility(View.VISIBLE);
        exitBtn_layout.setVisibility(View.VISIBLE);
        backBtn_layout.setVisibility(View.GONE);
        autocomplete_layout.setVisibility(View.GONE);
        // The specialized trip button is only offered in nearby mode.
        btnspecialized.setVisibility(search_by_location.equals("affiliate") ? View.GONE : View.VISIBLE);
        item_layout_nearbypopup.setVisibility(View.VISIBLE);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape2.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape2);

        // All-zero radii give square corners for the tab strip behind the two mode buttons.
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        shape3.setColor(Color.parseColor(toolbar_color));
        button_layout.setBackgroundDrawable(shape3);

        // true paints a button white with primary-colored text and false the reverse, so on
        // opening the nearby tab shows white and the search tab shows the primary color.
        setButtonSearch(true,btnNearby);
        setButtonSearch(false,btnSearch);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape.setColor(Color.parseColor(secondary_color));
        btnspecialized.setBackgroundDrawable(shape);

        GradientDrawable shape4 = new GradientDrawable();
        shape4.setShape(GradientDrawable.RECTANGLE);
        shape4.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape4.setColor(getResources().getColor(R.color.white));
        autocomplete_layout.setBackgroundDrawable(shape4);

        // Switches to search mode: the place field appears and the specialized button and item row
        // become INVISIBLE, keeping their space in the layout, until a place is picked in
        // onActivityResult, which shows the item row again.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_using_nearby = false;
                setButtonSearch(false,btnNearby);
                setButtonSearch(true,btnSearch);
                autocomplete_layout.setVisibility(View.VISIBLE);
                btnspecialized.setVisibility(View.INVISIBLE);
                item_layout_nearbypopup.setVisibility(View.INVISIBLE);
            }
        });

        // Back to nearby mode: the place field is removed from the layout and the item row and,
        // outside affiliate mode, the specialized button return.
        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_using_nearby = true;
                setButtonSearch(true,btnNearby);
                setButtonSearch(false,btnSearch);
                autocomplete_layout.setVisibility(View.GONE);
                btnspecialized.setVisibility(search_by_location.equals("affiliate") ? View.GONE : View.VISIBLE);
                item_layout_nearbypopup.setVisibility(View.VISIBLE);
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        // Restores the first dialog state: nearby tab selected, exit shown, place field hidden,
        // then reapplies the affiliate or nearby title and "stay" visibility.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonSearch(true,btnNearby);
                setButtonSearch(false,btnSearch);
                exitBtn_layout.setVisibility(View.VISIBLE);
                backBtn_layout.setVisibility(View.GONE);
                buttonlayout.setVisibility(View.VISIBLE);
                autocomplete_layout.setVisibility(View.GONE);
                btnspecialized.setVisibility(View.VISIBLE);
                item_layout_nearbypopup.setVisibility(View.VISIBLE);

                if(search_by_location.equals("affiliate")){
                    txtBigTitle.setText(resources_language.getString(R.string.affiliate));
                    layout_stay.setVisibility(View.VISIBLE);
                    btnspecialized.setVisibility(View.GONE);
                }else{
                    txtBigTitle.setText(resources_language.getString(R.string.nearby_title));
                    layout_stay.setVisibility(View.GONE);
                }
            }
        });

        // Opens the autocomplete screen; the chosen place's coordinates land in latitude and
        // longitude through onActivityResult.
        etautocomplete_places_nearbypopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);
            }
        });

        // The eat category is searched with any food filter. advopt is recomputed from the boxes
        // and saved to "ChosenTravelSearch" before searching, so the next dialog opens with the
        // same filter.
        btn_eat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkbox_halal.isChecked()){
                    advopt = "halal";
                }else if(checkbox_local.isChecked()){
                    advopt = "local-food";
                }else if(checkbox_veg.isChecked()){
                    advopt = "vegetarian";
                }else{
                    advopt = "";
                }

                SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("advopt", advopt);
                editor.apply();


                // Coordinates come from the device in nearby mode and from the picked place in
                // search mode. A latitude of 0 means not known yet: a toast is shown, a new fetch
                // is started and the dialog stays open for another tap.
                if(search_using_nearby) {
                    if (latitude_current == 0) {
                        Toast.makeText(contextpage, "Not able to fetch location", Toast.LENGTH_SHORT).show();
                        getCurrentLocation();
                    } else {
                        // The third argument lands in GetLocality's type_use (dialog mode) and the
                        // fourth in its search_by_location (category), which is how onPostExecute
                        // decides where to go.
                        new GetLocality(latitude_current, longitude_current, search_by_location, "eat").execute();
                        mBottomSheetDialog.dismiss();
                    }
                } else {
                    if (latitude == 0) {
                        Toast.makeText(contextpage, "Not able to fetch location", Toast.LENGTH_SHORT).show();
                        getCurrentLocation();
                    } else {
                        new GetLocality(latitude, longitude, search_by_location, "eat").execute();
                        mBottomSheetDialog.dismiss();
                    }
                }


            }
        });


        // play, like see, shop, stay and specialized, only runs with no filter or the halal
        // filter; local-food and vegetarian are refused with a toast and nothing is saved.
        // setColorIcon greys these icons darker for the same two filters.
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(advopt.equals("") || advopt.equals("halal")){
                    SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("advopt", advopt);
                    editor.apply();
                    if (search_using_nearby) {
                        if (latitude_current == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude_current, longitude_current, search_by_location, "play").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        if (latitude == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude, longitude, search_by_location, "play").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    }

                }else{
                    Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_filter_this_category), Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Same rule and flow as play, with the category "shop".
        btn_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(advopt.equals("") || advopt.equals("halal")){
                    SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("advopt", advopt);
                    editor.apply();
                    if (search_using_nearby) {
                        if (latitude_current == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude_current, longitude_current, search_by_location, "shop").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        if (latitude == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude, longitude, search_by_location, "shop").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    }

                }else{
                    Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_filter_this_category), Toast.LENGTH_SHORT).show();
                }

            }
        });


        // Same rule and flow as play, with the category "see".
        btn_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(advopt.equals("") || advopt.equals("halal")){
                    SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("advopt", advopt);
                    editor.apply();
                    if (search_using_nearby) {
                        if (latitude_current == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude_current, longitude_current, search_by_location, "see").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        if (latitude == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude, longitude, search_by_location, "see").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    }

                }else{
                    Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_filter_this_category), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same rule and flow as play; the category sent is "other".
        btnspecialized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(advopt.equals("") || advopt.equals("halal")){
                    SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("advopt", advopt);
                    editor.apply();
                    if (search_using_nearby) {
                        if (latitude_current == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude_current, longitude_current, search_by_location, "other").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        if (latitude == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude, longitude, search_by_location, "other").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    }

                }else{
                    Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_filter_this_category), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same rule and flow as play with the category "stay". In affiliate mode GetLocality turns
        // this into a city reload of this list instead of opening Travel_Activity_V2.
        btn_stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(advopt.equals("") || advopt.equals("halal")){
                    SharedPreferences shared = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("advopt", advopt);
                    editor.apply();
                    if (search_using_nearby) {
                        if (latitude_current == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude_current, longitude_current, search_by_location, "stay").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        if (latitude == 0) {
                            Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_fetch_location), Toast.LENGTH_SHORT).show();
                            getCurrentLocation();
                        } else {
                            new GetLocality(latitude, longitude, search_by_location, "stay").execute();
                            mBottomSheetDialog.dismiss();
                        }
                    }

                }else{
                    Toast.makeText(contextpage, resources_language.getString(R.string.not_able_to_filter_this_category), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Paints one of the two mode tabs with top corners rounded at 15. iswhite true gives a white
     * tab with primary-colored text, false gives a primary-colored tab with white text.
     */
    public void setButtonSearch(boolean iswhite, Button button){

        if(iswhite == false){
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[] { 15, 15, 15, 15, 0, 0, 0, 0});
            shape.setColor(Color.parseColor(primary_color));
            button.setBackgroundDrawable(shape);
            button.setTextColor(getResources().getColor(R.color.white));
        }else{
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape.setColor(getResources().getColor(R.color.white));
            button.setBackgroundDrawable(shape);
            button.setTextColor(Color.parseColor(primary_color));
        }
    }

    /**
     * With no filter or "halal" every category is midgrey. With any other filter, eat stays
     * midgrey and play, see, shop and stay turn darkergray, matching the buttons that refuse to
     * search under that filter.
     */
    public void setColorIcon(String advopt, ImageView img_eat, ImageView img_play,ImageView img_see,ImageView img_shop,
                             ImageView img_stay,TextView label_eat,TextView label_play,TextView label_see,TextView label_shop,TextView label_stay){
        if(advopt.equals("")){
            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.midgrey));
            label_see.setTextColor(getResources().getColor(R.color.midgrey));
            label_shop.setTextColor(getResources().getColor(R.color.midgrey));
            label_stay.setTextColor(getResources().getColor(R.color.midgrey));
        }else if(advopt.equals("halal")){
            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.midgrey));
            label_see.setTextColor(getResources().getColor(R.color.midgrey));
            label_shop.setTextColor(getResources().getColor(R.color.midgrey));
            label_stay.setTextColor(getResources().getColor(R.color.midgrey));
        }else{
            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.darkergray));
            label_see.setTextColor(getResources().getColor(R.color.darkergray));
            label_shop.setTextColor(getResources().getColor(R.color.darkergray));
            label_stay.setTextColor(getResources().getColor(R.color.darkergray));
        }

    }


    /**
     * Only PLACES_REQUEST is handled, and super is called only inside that branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

            if (requestCode == PLACES_REQUEST) {
                if (resultCode == RESULT_OK) {
                    // Reads the place the user chose from the autocomplete result; its coordinates
                    // become the search-mode coordinates used by the category buttons.
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    place.getId();

                    LatLng coordinate = place.getLatLng();
                    Log.v("latitude:", "" + coordinate.latitude);
                    Log.v("longitude:", "" + coordinate.longitude);
                    latitude = coordinate.latitude;
                    longitude = coordinate.longitude;
                    // Shows the item row again, which the search tab had made invisible, so a
                    // category can be picked for the chosen place.
                    item_layout_nearbypopup.setVisibility(View.VISIBLE);
                    etautocomplete_places_nearbypopup.setText(place.getName() + " " + place.getAddress());

                } else if (resultCode == 2) {
                    Autocomplete.getStatusFromIntent(data);
                }
                super.onActivityResult(requestCode, resultCode, data);
            }


    }

    /**
     * Without the location client the nearby searches cannot get device coordinates, so the screen
     * shows the error code and closes.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String errorMessage = "Could not connect to Google API Client: Error " + connectionResult.getErrorCode();
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The client is connected while the screen is visible; onConnected follows once the connection
     * is up.
     */
    @Override
    public void onStart() {
        super.onStart();
        googleApiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    /**
     * Affiliate coordinates from the launch extras take priority; only latitude and longitude are
     * seeded from them, so nearby mode still needs a device location.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(latitude_affliate == 0){
            getCurrentLocation();
        }else{
            latitude = latitude_affliate;
            longitude = longitude_affliate;
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        String errorMessage = "Connection was suspended";
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();

    }

    /**
     * Retries the location read once the user grants the permission asked for in
     * getCurrentLocation; a denial only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_REQUEST){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                getCurrentLocation();
            } else {
                String errorMessage = "Location permission denied";
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Tries three sources in turn: coordinates stored in "PhoneData", then the fused last
     * location, then live updates through getLocationAgain. A stored or last-known fix is written
     * to both coordinate pairs, so it serves nearby and search mode alike.
     */
    private void getCurrentLocation() {

        SharedPreferences get_config = getSharedPreferences("PhoneData", MODE_PRIVATE);

        String lat = get_config.getString("latitude", "0.0");
        String lon = get_config.getString("longitude", "0.0");
        // The stored strings must be numeric, since Double.parseDouble throws
        // NumberFormatException otherwise; the "0.0" default parses to 0 and falls through to the
        // device location.
        double lati = Double.parseDouble(lat);
        double longi = Double.parseDouble(lon);
        // Only the latitude is checked, so a stored pair counts as present whenever its latitude
        // is nonzero.
        if(lati !=0 ){
            System.out.println(" xxxxxx "+lati);
            longitude = longi;
            latitude =lati;
            longitude_current = longi;
            latitude_current =lati;
        }else{
            // Permission is requested only when neither fine nor coarse location is granted; the
            // answer arrives in onRequestPermissionsResult, which calls this method again on a
            // grant.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[] {
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION
                }, LOCATION_REQUEST);
            else {
                // getLastLocation can return null when the device has no recent fix, which is the
                // case handled just below.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // no last known location yet, so request location updates
                if (lastLocation == null)
                {
                    System.out.println("Not able to fetch location 123");
                    getLocationAgain();
                }
                else {
                    System.out.println("Location co-ord are " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
                    latitude = lastLocation.getLatitude();
                    longitude = lastLocation.getLongitude();
                    latitude_current = lastLocation.getLatitude();
                    longitude_current = lastLocation.getLongitude();
                }
            }
        }

    }
    /**
     * Replaces any running provider with a new one that asks for updates every 5000 ms, and no
     * more often than every 2000 ms, and ties it to this activity's lifecycle as an observer.
     * onPause and onDestroy remove it again.
     */
    public void getLocationAgain(){
        if(easyLocationProvider != null){
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }
        easyLocationProvider = new EasyLocationProvider.Builder(this)
                .setInterval(5000)
                .setFastestInterval(2000)
                .setListener(new EasyLocationProvider.EasyLocationCallback() {
                    @Override
                    public void onGoogleAPIClient(GoogleApiClient googleApiClient, String message) {
                        Log.e("EasyLocationProvider", "onGoogleAPIClient: " + message);
                    }

                    @Override
                    public void onLocationUpdated(double latitude, double longitude) {
                        // The callback's own coordinates are only logged; the fix is read again
                        // through getCurrentLocation, which checks the stored values and the fused
                        // last location.
                        getCurrentLocation();
                        Log.e("EasyLocationProvider", "onLocationUpdated:: Latitude: " + latitude + " Longitude: " + longitude);

                    }

                    @Override
                    public void onLocationUpdateRemoved() {
                        Log.e("EasyLocationProvider", "onLocationUpdateRemoved");
                    }
                }).build();

        getLifecycle().addObserver(easyLocationProvider);
    }


    /**
     * Offers to open the system location settings screen; Cancel just closes the alert.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("Location can't be detected. GPS is not enabled. Do you want to go to settings menu?");

        // OnPositive Button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // Set cancel Button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Show Alert Message
        alertDialog.show();
    }


    /**
     * Turns a coordinate pair into a locality and a state name through the Geocoding web service,
     * caching response bodies in "Place_geocode" keyed by the coordinates rounded to two decimals,
     * then routes the user on the UI thread.
     */
    public class GetLocality extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "", error_message;
        String locality_name = "", state_name = "";
        String placejson = "";
        /**
         * lat and lng are the rounded-from coordinates; they are also what is passed on to the
         * next screen or stored for the alliance reload, unrounded.
         */
        double lat, lng;
        int product_count;
        /**
         * type_use holds the dialog mode ("nearby" or "affiliate") and search_by_location the
         * category ("eat", "play", "see", "shop", "stay" or "other"), in that order of the
         * constructor's arguments.
         */
        String type_use, search_by_location;

        public GetLocality(double lat, double lng, String type_use, String search_by_location) {
            this.lat = lat;
            this.lng = lng;
            this.type_use = type_use;
            this.search_by_location = search_by_location;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The progress dialog is not cancelable and is dismissed in onPostExecute.
            pd = createProgressDialog(Hotel_Activity_V2.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // Two-decimal rounding with US symbols keeps a dot separator whatever the device
            // locale, so the cache key and URL stay the same. For example 1.23456 becomes "1.23"
            // and 10.50 becomes "10.5", giving the key placejson_1.23_10.5; points about a
            // kilometre apart share one cached entry.
            final DecimalFormat decimal = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
            String nlat = decimal.format(lat);
            String nlng = decimal.format(lng);
            SharedPreferences getshare = getSharedPreferences("Place_geocode",MODE_PRIVATE);
            placejson = getshare.getString("placejson_"+nlat+"_"+nlng,"");
            // A cached body shorter than 10 characters, or one holding an error_message, counts
            // as a miss. A fresh body is stored only when longer than 10 and free of
            // error_message, so short, empty or error responses are never cached and are
            // fetched again next time.
            if(placejson.length() < 10 || placejson.contains("error_message")){
                // A cache hit skips this block entirely, so repeated searches at nearly the same
                // spot need no network.
                String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" +nlat+ "," +nlng+ "&key="  + getResources().getString(R.string.google_maps_api_key);
                // logged without the API key
                String logUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" +nlat+ "," +nlng;
                System.out.print(logUrl);
                try {
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");
                    con.connect();
                    // getInputStream throws IOException for HTTP error statuses, which the catch
                    // below turns into a connection error.
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + logUrl);
                    System.out.println("Response Code : " + responseCode);
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    System.out.println(response.toString());
                    placejson = response.toString();
                    if(placejson.length() > 10 && !placejson.contains("error_message")){
                        SharedPreferences.Editor editor = getSharedPreferences("Place_geocode", MODE_PRIVATE).edit();
                        // lat and lng also record the coordinates of the most recent stored entry,
                        // beside the keyed body.
                        editor.putString("lat", nlat);
                        editor.putString("lng", nlng);
                        editor.putString("placejson_"+nlat+"_"+nlng, placejson);
                        editor.apply();
                    }
                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                    connection_error = e.getMessage();
                }
            }

            // With an empty body nothing is parsed and error_message stays null, which
            // onPostExecute treats as success with empty names.
            if(!placejson.equals("")) {

                try {
                    JSONObject json = new JSONObject(placejson);
                    // The service reports failures such as a rejected key in error_message; that
                    // text is shown to the user as it is.
                    if(json.has("error_message")){
                        error_message = json.getString("error_message");

                    }else{
                        error_message = "none";

                        JSONArray results = json.getJSONArray("results");
                        // Every component of every result is scanned, and a later match overwrites
                        // an earlier one, so the names kept are those of the last "locality" and
                        // the last "administrative_area_level_1" components in the response.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject get_result = results.getJSONObject(i);
                            if (get_result.has("address_components")) {
                                JSONArray get_address_components = get_result.getJSONArray("address_components");

                                for (int z = 0; z < get_address_components.length(); z++) {
                                    JSONObject object2 = get_address_components.getJSONObject(z);
                                    JSONArray object_types = object2.getJSONArray("types");
                                    for (int t = 0; t < object_types.length(); t++) {
                                        String types = object_types.get(t).toString();
                                        if (types.equals("locality")) {
                                            locality_name = object2.getString("long_name");
                                        }
                                        if (types.equals("administrative_area_level_1")) {
                                            state_name = object2.getString("long_name");

                                        }

                                    }

                                }

                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + placejson;
                }

            }
            return null;
        }

        /**
         * Order of checks: network or parse failure first, then a service error message, then
         * routing. Nearby searches open Travel_Activity_V2; affiliate searches either reload this
         * list by city ("stay") or open Travel_Activity_V2 in affiliate view.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pd.dismiss();
            if(no_connection){
                connection_alert(connection_error);
            }else if(error_message != null && !error_message.equals("none")){
                connection_alert(error_message);
            }else {
                System.out.println(" dkfjksdfksjdfsf "+ locality_name);
                // An affiliate "stay" search stays on this screen: the locality becomes both
                // city_alliance and state_chosen, search_by switches to "city", and
                // setRecyclerView starts a new HotelJSON with those values, which it reads when it
                // runs.
                if(type_use.equals("affiliate")){
                    if(search_by_location.equals("stay")){
                        latitude_affliate = lat;
                        longitude_affliate = lng;
                        city_alliance = locality_name;
                        state_chosen = locality_name;
                        search_by = "city";
                        setRecyclerView();
                    }else{
                        // The platform and view extras tell Travel_Activity_V2 this search came
                        // from the hotel screen in affiliate mode; the category travels as
                        // search_by.
                        Intent intent = new Intent(Hotel_Activity_V2.this, Travel_Activity_V2.class);
                        Bundle b_publish = new Bundle();
                        b_publish.putDouble("latitude", lat);
                        b_publish.putDouble("longitude", lng);
                        b_publish.putString("place_name", locality_name);
                        b_publish.putString("search_by", search_by_location);
                        b_publish.putString("platform", "hotel");
                        b_publish.putString("view", "affiliate");
                        intent.putExtras(b_publish);
                        startActivity(intent);
                    }


                }
                else {
                    // Nearby searches send only coordinates, locality and category, without the
                    // platform and view extras.
                    Intent intent = new Intent(Hotel_Activity_V2.this, Travel_Activity_V2.class);

                    Bundle b_publish = new Bundle();
                    b_publish.putDouble("latitude", lat);
                    b_publish.putDouble("longitude", lng);
                    b_publish.putString("place_name", locality_name);
                    b_publish.putString("search_by", search_by_location);
                    intent.putExtras(b_publish);
                    startActivity(intent);
                }
            }

        }
    }

    /******* Fetch JSON Data from the server ********/
    public class HotelJSON extends AsyncTask<String, String, String> {
        /**
         * Same non-cancelable progress dialog as GetLocality, dismissed at the end of
         * onPostExecute on every path.
         */
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "", response_received = "", error;
        /**
         * Snapshot of the filter taken when the task is created; inside this task it hides the
         * activity field of the same name, so a later change to the field does not affect this
         * run.
         */
        String state_chosen;
        /**
         * Built on the background thread so model_hotels, which the adapter reads while drawing,
         * is changed only in onPostExecute.
         */
        ArrayList<Model_Hotel> loaded_hotels = new ArrayList<>();

        public HotelJSON(String state_chosen){
            this.state_chosen = state_chosen;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd = createProgressDialog(Hotel_Activity_V2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences get_company_id = getSharedPreferences("AppCompanyID",MODE_PRIVATE);
            String company_id = get_company_id.getString("COMPANY_ID", "");

            // The body carries only the company id. Spaces are the only characters escaped, and
            // Content-Length is the byte count of the body in UTF-8.
            String postData = "&company_id=" + company_id;
            postData = postData.replace(" ", "%20");
            int total_lenght = postData.getBytes(Charset.forName("UTF-8")).length;

            // The plain request asks for the whole hotel list. Alliance mode adds view, search_by
            // and the affiliate coordinates, plus state when searching by state.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=hotellist";
            if (is_alliance) {
                url = url + "&view=alliance2&search_by=" + search_by + "&lt=" + latitude_affliate + "&lg=" + longitude_affliate;
                if(search_by.equals("state")){
                    url = url+ "&state=" + state_chosen;
                }
            }
            String urlString = url.replace(" ", "%20");
            try {
                URL url1 = new URL(urlString);
                // The cast requires the configured API URL to be https; an http URL would give a
                // plain HttpURLConnection and a ClassCastException.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(total_lenght));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + postData);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                //print result
                System.out.println("Result : " + response.toString());
                response_received = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
                // Returning here skips parsing; onPostExecute sees no_connection and shows the
                // message.
                return null;
            }

            // response_received starts as "" and is set from the reader, so parsing is always
            // attempted; an empty body fails in JSONObject and is reported through the catch below
            // like a connection error.
            if (response_received != null) {
                try {
                    JSONObject json = new JSONObject(response_received);
                    // A top-level "error" key is shown later as a long toast and the current list
                    // is left as it was.
                    if (json.has("error")) {
                        error = json.getString("error");
                    } else {
                        error = "none";

                        // getString and getDouble throw when a key is missing, so one incomplete
                        // hotel entry aborts the whole parse into the catch, and nothing from this
                        // response is shown.
                        JSONObject object = json.getJSONObject("result");
                        JSONArray data_array = object.getJSONArray("hotel_list");
                        // loaded_hotels is filled here and copied into model_hotels on the UI
                        // thread. The adapter is given model_hotels itself, not a copy.
                        loaded_hotels.clear();
                        for (int i = 0; i < data_array.length(); i++) {
                            JSONObject data_object = data_array.getJSONObject(i);
                            Model_Hotel item = new Model_Hotel();

                            String hotel_id = data_object.getString("hotel_id");
                            String name = data_object.getString("name");
                            String email = data_object.getString("email");
                            String address = data_object.getString("address");
                            String postal_code = data_object.getString("postal_code");
                            String city = data_object.getString("city");
                            String state = data_object.getString("state");
                            String country = data_object.getString("country");
                            double latitude = data_object.getDouble("latitude");
                            double longitude = data_object.getDouble("longitude");
                            String tel_no_1 = data_object.getString("tel_no_1");
                            String tel_no_2 = data_object.getString("tel_no_2");
                            String fax = data_object.getString("fax");
                            String booking_engine = data_object.getString("booking_engine");
                            String website = data_object.getString("website");
                            String facebook = data_object.getString("facebook");
                            String param = data_object.getString("booking_engine_param");
                            double rating = data_object.getDouble("rating");
                            String hotel_type = data_object.getString("hotel_type");
                            String price = data_object.getString("price");
                            String hotel_company_id = "";
                            // Hotels without their own company_id fall back to the app's company
                            // id, which is what the booking and details screens receive.
                            if(data_object.has("company_id"))
                                hotel_company_id = data_object.getString("company_id");
                            else
                                hotel_company_id = company_id;
                            ArrayList<String> feature_image = new ArrayList<>();
                            JSONArray photos_array = data_object.getJSONArray("feature_img");
                            for (int j = 0; j < photos_array.length(); j++) {
                                feature_image.add(photos_array.getString(j));
                            }

                            System.out.println(" dfkjklsjfklsdf "+state_chosen);
                            item.setHotel_id(hotel_id);
                            item.setName(name);
                            item.setEmail(email);
                            item.setAddress(address);
                            item.setPostal_code(postal_code);
                            item.setCity(city);
                            item.setState(state);
                            item.setCountry(country);
                            item.setLatitude(latitude);
                            item.setLongitude(longitude);
                            item.setTel_no_1(tel_no_1);
                            item.setTel_no_2(tel_no_2);
                            item.setFax(fax);
                            item.setBooking_engine(booking_engine);
                            item.setWebsite(website);
                            item.setFacebook(facebook);
                            item.setRating(rating);
                            item.setFeature_image(feature_image);
                            item.setHotel_type(hotel_type);
                            item.setPrice(price);
                            item.setBooking_engine_param(param);
                            item.setCompany_id(hotel_company_id);
                            // Alliance mode or a state_chosen of "none" keeps every hotel.
                            // Otherwise only hotels whose state (search_by "state") or city (any
                            // other value) equals state_chosen exactly, with case counted, are
                            // kept; for example a city reload keeps only rows whose city string
                            // matches the geocoded locality.
                            if (is_alliance || state_chosen.equals("none")) {
                                loaded_hotels.add(item);
                            }else {
                                if(search_by.equals("state")){
                                    if(state_chosen.equals(state))
                                        loaded_hotels.add(item);
                                }else{
                                    if(state_chosen.equals(city))
                                        loaded_hotels.add(item);
                                }

                            }

                        }

                        // hotel_location is a plain array of names; each becomes one Hotel_State,
                        // and state_count records how many there were.
                        JSONArray data_array_state = object.getJSONArray("hotel_location");
                        hotel_states.clear();
                        state_count = data_array_state.length();
                        for (int i = 0; i < data_array_state.length(); i++) {
                            Hotel_State state = new Hotel_State();
                            state.setName(data_array_state.getString(i));
                            hotel_states.add(state);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response_received;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // error is set on every path that leaves no_connection false, so it is not null
                // here.
                if (error.equals("none")) {
                    model_hotels.clear();
                    model_hotels.addAll(loaded_hotels);
                    // On the first load there is no adapter yet; it is created below only when the
                    // result is not a single hotel.
                    if (hotel_rv.getAdapter() != null) {
                        hotel_rv.getAdapter().notifyDataSetChanged();
                    }
                    // total_count lets onResume close this screen after the single-hotel shortcut
                    // below has opened the hotel and the user comes back.
                    total_count = model_hotels.size();
                    if(total_count == 0){
                        txtMessage.setText(resources_language.getString(R.string.no_result));
                        txtMessage.setVisibility(View.VISIBLE);
                    }else{
                        txtMessage.setVisibility(View.GONE);
                    }

                    // A single match skips the list. Without dates it opens the hotel's details
                    // screen; with dates already chosen (calendar_open nonzero) it goes straight
                    // to booking with the carried dates and promo code.
                    if(model_hotels.size() == 1){
                        if (calendar_open == 0) {
                            Intent intent = new Intent(Hotel_Activity_V2.this, Hotel_Activity_Details.class);
                            intent.putExtra("CALENDAR_OPEN", calendar_open);
                            intent.putExtra("HOTEL_ID", model_hotels.get(0).getHotel_id());
                            intent.putExtra("COMPANY_ID", model_hotels.get(0).getCompany_id());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                            Bundle b = new Bundle();
                            b.putString("company_id", model_hotels.get(0).getCompany_id());
                            b.putString("hotel_id", model_hotels.get(0).getHotel_id());
                            b.putString("hotel_name", model_hotels.get(0).getName());
                            b.putString("payment_method","");
                            b.putString("promo_code", promo_code);
                            b.putString("fromDate", datefrom_send);
                            b.putString("toDate", dateto_send);
                            intent.putExtras(b);
                            startActivity(intent);
                        }
                    }else{
                        // A new adapter is set on each multi-result load, over the shared
                        // model_hotels list.
                        hotel_rv.setAdapter(new HotelItemAdapter(Hotel_Activity_V2.this,model_hotels));
                        hotel_rv.setLayoutManager(new LinearLayoutManager(Hotel_Activity_V2.this));
                    }

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
            pd.dismiss();
        }
    }

    /**
     * Renders model_hotels as cards; the Book Now button and a tap on the card both branch on
     * calendar_open, so the same row either asks for dates first or goes straight to booking.
     */
    public class HotelItemAdapter extends RecyclerView.Adapter<HotelItemAdapter.HotelItemViewHolder> {
        Context context;
        ArrayList<Model_Hotel> model_hotels;

        public HotelItemAdapter(Context context, ArrayList<Model_Hotel> model_hotels){

            this.context = context;
            this.model_hotels = model_hotels;
        }

        @NonNull
        @Override
        public HotelItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_item, parent, false);
            return new HotelItemViewHolder(view) ;
        }

        @Override
        public void onBindViewHolder(@NonNull HotelItemViewHolder holder, int position) {

            final Model_Hotel model_hotel = model_hotels.get(position);
            ArrayList<String> image_list = model_hotel.getFeature_image();
            // Hotels without photos show the bundled placeholder scaled to fit; otherwise only the
            // first photo is loaded and center-cropped to fill the card.
            if(image_list.size() == 0){
                Picasso.with(context)
                        .load(R.drawable.img_placeholder)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            }else{
                Picasso.with(context)
                        .load(image_list.get(0))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_travel);
            }
            holder.txtTitle.setText(model_hotel.getName());
            holder.txtTitle.setTextColor(Color.parseColor(title_color));
            holder.title_layout.setBackgroundColor(Color.parseColor(primary_color));
            // Address parts are joined with ", " in the order street, postal code, city, state,
            // country.
            holder.txtAddress.setText(model_hotel.getAddress() + ", "  +model_hotel.getPostal_code() + ", " +model_hotel.getCity() + ", " +model_hotel.getState() + ", " +model_hotel.getCountry());
            holder.txtPrice.setText(resources_language.getString(R.string.price_from) + " " + model_hotel.getPrice());

            // Without dates the calendar popup opens for this hotel. With dates the booking screen
            // opens directly, and calendar_open is cleared so the next booking from this list asks
            // for dates again.
            holder.btnBookNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (calendar_open == 0) {
                        calendar_date_popup(model_hotel.getHotel_id(), model_hotel.getName(), model_hotel.getCompany_id());
                    } else {
                        Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                        Bundle b = new Bundle();
                        b.putString("company_id", model_hotel.getCompany_id());
                        b.putString("hotel_id", model_hotel.getHotel_id());
                        b.putString("hotel_name", model_hotel.getName());
                        b.putString("payment_method","");
                        b.putString("promo_code", promo_code);
                        b.putString("fromDate", datefrom_send);
                        b.putString("toDate", dateto_send);
                        intent.putExtras(b);
                        startActivity(intent);

                        calendar_open = 0;
                    }
                }
            });

            // Without dates a tap opens the details screen, passing the booking engine address and
            // its parameter joined as one string; with dates it books directly, like the Book Now
            // button.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (calendar_open == 0) {
                        String format_value = model_hotel.getBooking_engine() + model_hotel.getBooking_engine_param();

                        Intent intent = new Intent(context, Hotel_Activity_Details.class);
                        intent.putExtra("HOTEL_ID", model_hotel.getHotel_id());
                        intent.putExtra("BOOKING_ENGINE", format_value);
                        intent.putExtra("CALENDAR_OPEN", calendar_open);
                        intent.putExtra("COMPANY_ID", model_hotel.getCompany_id());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(contextpage, Hotel_Booking_v2.class);
                        Bundle b = new Bundle();
                        b.putString("company_id", model_hotel.getCompany_id());
                        b.putString("hotel_id", model_hotel.getHotel_id());
                        b.putString("hotel_name", model_hotel.getName());
                        b.putString("payment_method","");
                        b.putString("promo_code", promo_code);
                        b.putString("fromDate", datefrom_send);
                        b.putString("toDate", dateto_send);
                        intent.putExtras(b);
                        startActivity(intent);

                        calendar_open = 0;
                    }
                }
            });
        }
        private void openDetailActivity(String hotel_id, String url, String company_id) {

        }
        @Override
        public int getItemCount() {
            return model_hotels.size();
        }

        /**
         * Sizes the card image from the stored screen width and makes the whole card clickable
         * through itemClickListener, which onBindViewHolder sets on each bind.
         */
        public class HotelItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            ImageView img_travel;
            RelativeLayout title_layout;
            TextView txtTitle, txtAddress, txtDistance, txtPrice;
            Button btnBookNow;
            ItemClickListener itemClickListener;
            public HotelItemViewHolder(@NonNull View itemView) {
                super(itemView);
                img_travel = itemView.findViewById(R.id.img_travel);
                title_layout = itemView.findViewById(R.id.title_layout);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtAddress = itemView.findViewById(R.id.txtAddress);
                txtDistance = itemView.findViewById(R.id.txtDistance);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                btnBookNow = itemView.findViewById(R.id.btnBookNow);
                btnBookNow.setText(resources_language.getString(R.string.hotel_book_now));

                // Height keeps a fixed ratio to the width: with the default width of 700 the
                // height is (int)(700 × 0.73358) = (int)513.5, so 513.
                SharedPreferences shared0 = context.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = shared0.getInt("Width", 700);
                ViewGroup.LayoutParams params = img_travel.getLayoutParams();
                params.width = width;
                params.height = (int) (width * 0.73358);
                img_travel.setAdjustViewBounds(true);
                img_travel.setLayoutParams(params);

                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
                // A 2-pixel white outline with square corners forms the Book Now button's frame.
                gradientDrawable.setStroke(2, Color.parseColor("#ffffff"));
                btnBookNow.setBackgroundDrawable(gradientDrawable);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener){this.itemClickListener = itemClickListener;}

            @Override
            public void onClick(View view) {
                // The listener bound for this row uses the model_hotel it captured, so the
                // position argument is not read.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }


    }




    public void connection_alert(String message){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Used for network and parse failures of the three tasks; OK only closes the alert.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle("");

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Set cancel Button
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Show Alert Message
        alertDialog.show();
    }
    /**
     * The dialog is shown before setContentView so the custom progressdialog layout replaces the
     * content the dialog builds on first show; a BadTokenException from a window that is already
     * gone is ignored. Callers call show() again, which on a dialog already showing does not open
     * a second window.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {}
        // Not cancelable, so only the owning task's onPostExecute closes it.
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

    /**
     * menuRight opens or closes the drawer attached to the right edge; other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Re-reads the sign-in status each time the screen returns to the front, so bottom-bar buttons
     * and the drawer follow a sign-in or sign-out done elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        // After the single-hotel shortcut has opened a hotel, returning here closes this screen
        // instead of showing a one-item list.
        if (total_count == 1) {
            finish();
        }

        // The drawer list is rebuilt on each resume using the status read at resume.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Hotel_Activity_V2.this, rv_drawer, status, drawer);

        // Signed-in users get their agent value checked each time the screen resumes.
        if (status.equals("1")) {
            checkingAgentStatus();
        }
    }

    /**
     * Stops location updates and detaches the provider while the screen is not in front;
     * getLocationAgain builds a new provider when needed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(easyLocationProvider != null){
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }

    }
    @Override
    protected void onDestroy() {
        if(easyLocationProvider != null){
            easyLocationProvider.removeUpdates();
            getLifecycle().removeObserver(easyLocationProvider);
        }

        super.onDestroy();
    }

    /**
     * An empty or "null" agent value means the session is not usable: the stored login keys are
     * blanked, status is set to "0" and the app restarts at HomePage_v2. Otherwise the check is
     * handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {

        SharedPreferences preferences = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = preferences.getString("agent", "null");
        if (agent.equals("") || agent.equals("null")) {

            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Hotel_Activity_V2.this, "status", "0");

            Intent intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK removes this screen and the rest of the task, so Back
            // cannot return to a signed-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        } else {

            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    /**
     * Posts the company id and agent value to the profile endpoint, stores the raw response with a
     * timestamp in "UserProfile", and sets user_role from result.role. It shows no progress
     * dialog, so it runs quietly beside HotelJSON.
     */
    public class getRole extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "", error, success;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            Calendar calendar = Calendar.getInstance();
            // kk is the 1–24 hour field, so half past midnight is written as 24:30 rather than
            // 00:30.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String date_save = dateFormat.format(calendar.getTime());

            SharedPreferences get_company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String company_id = get_company_id.getString("COMPANY_ID", "");
            SharedPreferences get_profile = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = get_profile.getString("agent", "null");

            String postData = "&company_id=" + company_id + "&agent=" + agent;
            postData = postData.replace(" ", "%20");
            int total_lenght = postData.getBytes(Charset.forName("UTF-8")).length;

            String url = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";
            String urlString = url;

            try {
                URL url1 = new URL(urlString);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(total_lenght));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();
                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + postData);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                //print result
                System.out.println("Result : " + response.toString());
                String response_received = response.toString();

                // The body is stored before it is parsed, so an error response also replaces the
                // cached profile and its timestamp.
                SharedPreferences.Editor editor = getSharedPreferences("UserProfile", MODE_PRIVATE).edit();
                editor.putString("userprofilejson", response.toString());
                editor.putString("datesave", date_save);
                editor.apply();

                try {
                    JSONObject json = new JSONObject(response_received);
                    // An "error" key is kept in error but not shown; only network and parse
                    // failures reach connection_alert.
                    if (json.has("error")) {
                        error = json.getString("error");
                    } else {
                        error = "none";
                        success = json.getString("success");

                        JSONObject object = json.getJSONObject("result");
                        user_role = object.getString("role");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response_received;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;

        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Only failures are acted on; a successful result has already been applied to
            // user_role and the preferences in the background.
            if(no_connection){
                connection_alert(connection_error);
            }

        }

    }
    /**
     * Holds one name from the hotel_location array of the hotel response.
     */
    public class Hotel_State{
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Lists state names; tapping one restarts this activity with only the STATE extra and closes
     * the current one, so the new screen falls back to the defaults of the other extras.
     */
    public class HotelStateAdapter extends RecyclerView.Adapter<HotelStateAdapter.HotelStateViewHolder> {
        Context context;
        ArrayList<Hotel_State> hotel_states;

        public HotelStateAdapter(Context context, ArrayList<Hotel_State> hotel_states){
            this.context = context;
            this.hotel_states = hotel_states;
        }

        @NonNull
        @Override
        public HotelStateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_state, parent,false);
            return new HotelStateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HotelStateViewHolder holder, int position) {
            final Hotel_State hotel_state = hotel_states.get(position);
            holder.txtName.setText(hotel_state.getName());
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, Hotel_Activity_V2.class);
                    intent.putExtra("STATE", hotel_state.getName());
                    context.startActivity(intent);

                    // Calls the outer activity's finish, closing this screen after the new one has
                    // been started.
                    finish();

                }
            });
        }

        @Override
        public int getItemCount() {
            return hotel_states.size();
        }
        /**
         * Forwards card taps to the itemClickListener set in onBindViewHolder.
         */
        public class HotelStateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView txtName;
            ItemClickListener itemClickListener;

            public HotelStateViewHolder(@NonNull View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                itemView.setOnClickListener(this);
            }
            public void setItemClickListener(ItemClickListener itemClickListener){this.itemClickListener = itemClickListener;}

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }
    public void setItemColor() {
    }
}
