/*
 * Lets a user choose stay dates for one hotel, load the rooms the server offers for those dates,
 * pick a quantity of one room type, apply or drop a promo code, and then go on to the extras or
 * details screen. onCreate loads theme colors, language and intent extras, then setDefault starts
 * BookingKeyCreate; only when that succeeds does it start RoomList, so every room request carries
 * a booking key. RoomList fills model_rooms, which RoomRatesAdapter displays, or, when no room is
 * free, fills model_room_list_dates for the alternative-dates list, and it may then start
 * GetPromoCode. Calendar, promo and alternative-date actions all rerun RoomList, and the Book
 * button runs getRoomExtras, which opens the next Activity with the chosen room. The inner tasks
 * and adapters read and write this Activity's fields directly, chiefly the dd-MM-yyyy date
 * strings, booking_key, the promo flags and the *_confirm fields for the chosen room.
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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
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
 * All screen state lives in fields of this Activity. The adapters, models and AsyncTasks are
 * non-static inner classes, so they read and change those fields in place instead of receiving
 * them as parameters.
 */
public class Hotel_Booking_v2 extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity loginstatus;
    /**
     * Login status string read from Login_Page_Activity preferences. "1" means logged in; that
     * value turns on member prices, sending the agent and promo code in RoomList, and the
     * GetPromoCode lookup. It is read again in onResume.
     */
    String statuslogin;

    RecyclerView rv_room;
    TextView etCheckIn,etCheckOut;
    RoomRatesAdapter roomRatesAdapter;
    /**
     * date_from_show and date_to_show hold check-in and check-out as dd-MM-yyyy strings. Every
     * request, the StayDate preferences and the next screen's extras use these strings, not
     * fromDate and toDate. company_id comes from the intent, while app_company_id below comes from
     * preferences and is used only by BookingKeyCreate and GetPromoCode.
     */
    String date_from,date_to,hotel_id,hotel_name,date_from_show,date_to_show,company_id,payment_method;
    /**
     * booking_key is set by BookingKeyCreate and sent by RoomList and getRoomExtras. It stays null
     * until that request succeeds.
     */
    String booking_key,app_company_id;
    /**
     * A non-empty voucher_receive_id locks the dates, changes the discounted price label and skips
     * promo detection in RoomList. promo_code can come from the intent, from the text field, from
     * GetPromoCode's suggestion, or from the server's promo_detail.
     */
    String voucher_receive_id = "",promo_code = "";
    /**
     * promo_code_applied mirrors the server's promo_code_used answer. promo_code_removed is set
     * when the user asks to drop an applied code, so that RoomList leaves the code off the next
     * request and no wrong-code toast appears.
     */
    boolean promo_code_applied = false,promo_code_removed = false;
    String agent;
    public static final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat dmyFormat = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
    TextView txtCheckIn,txtCheckOut,txtBookNow,txtHotel_Name,txtMessage,txtOtherDate,txtTerms,txtPolicy;
    RecyclerView rv_dates;
    RelativeLayout etCheckIn_layout,etCheckOut_layout;
    RelativeLayout separator_promo;
    Context context_language,contextpage;
    Resources resources_language;
    String language;
    Button btnCheck,btnApplyPromo,btnApplyTextPromo,btnApplyNewPromo;
    EditText etPromo_Code;
    LinearLayout no_item_layout,whole_applypromo_button;
    RelativeLayout btnBook,btnTerms,btnPolicy,promo_code_layout,promo_auto_layout,promo_enter_layout;
    LinearLayout btnBack;
    TextView txtBtnBack,txtPromoCodeTitle,txtPromoCodeDesc,txtTNC_promo,txtPromoCode;
    LinearLayout layout_terms;
    ImageView imgBtnBack,btn_exit_voucher;
    ArrayList<Model_Room> model_rooms = new ArrayList<>();
    ArrayList<Model_Room_List_Date> model_room_list_dates = new ArrayList<>();

    MaterialCalendarView calendarView;

    /**
     * Date forms of the stay, kept in step with the strings by setDefault and the calendar Done
     * button. The calendar uses them to preselect the current range, and todayDate is its earliest
     * selectable day.
     */
    Date fromDate, toDate, todayDate ;

    /**
     * The single room type chosen for booking. An empty room_id_confirm means nothing is chosen,
     * and choosing a second type goes through confirm_CustomDialog so that only one type holds a
     * quantity at a time.
     */
    String room_id_confirm = "",room_name_confirm = "";
    double room_price_confirm;
    /**
     * min_cnt and max_cnt come from the room list response and stay 0 if it has no min_cnt.
     * max_cnt above 0 caps each room's quantity list. A selected quantity below min_cnt hides the
     * Book button.
     */
    int room_qty_confirm,room_qty_people_confirm,min_cnt=0,max_cnt=0;
    String currency_room_confirm;

    /**
     * Filled by getTerms. An empty string hides the matching button.
     */
    String terms_conditions = "",terms_services = "",privacy_policy = "";

    /**
     * Hex color strings from the AppColorTheme preferences, defaulting to "null". They are passed
     * straight to Color.parseColor, so the preferences must hold values such as #RRGGBB.
     */
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color
            ,button_color,title_color,nav_top_color,dashboard_color,logo_color,icon_color,toolbar_color,outgoing_chat;
    int transparent_color;

    String month_from,year_from, month_to,year_to;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_booking_v2);
        contextpage = Hotel_Booking_v2.this;

        Bundle bundle = getIntent().getExtras();
        // Intent extras, each defaulting to an empty string. An empty fromDate makes setDefault
        // pick today and tomorrow. Otherwise both dates must be in dd-MM-yyyy, the pattern
        // setDefault parses.
        company_id = bundle.getString("company_id","");
        hotel_id = bundle.getString("hotel_id","");
        hotel_name = bundle.getString("hotel_name","");

        date_from_show = bundle.getString("fromDate","");
        date_to_show = bundle.getString("toDate","");
        payment_method = bundle.getString("payment_method","");
        voucher_receive_id = bundle.getString("voucher_receive_id","");
        promo_code = bundle.getString("promo_code","");


        System.out.println(" fksjklshgskljgslkghssssssssssddddddddddd "+date_from_show+" "+date_to_show);

        // Must run before the toolbar and labels below, because it loads nav_top_color and
        // resources_language, which those lines use.
        mainDataDefault();

        //=============================== TOOLBAR SETTING ========================== //
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer, but its indicator is turned off, so no hamburger icon
        // shows. The drawer is opened only through the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // CHANGE STATUS BAR COLOR for API 21+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The check is an exact string match, so only the lowercase "#ffffff" gets a black
            // status bar; any other value, including "#FFFFFF", is used as the status bar color
            // itself.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);


        loginstatus = new Login_Page_Activity();
        // "status" is read through Login_Page_Activity's preference helper. An instance is created
        // only to reach that helper, and the same instance is reused in onResume.
        statuslogin = loginstatus.getPreferences(Hotel_Booking_v2.this,"status");
        Log.d("status",statuslogin);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBook = findViewById(R.id.btnBook);
        btnCheck = findViewById(R.id.btnCheck);
        txtBookNow = findViewById(R.id.txtBookNow);

        etCheckIn = findViewById(R.id.etCheckIn);
        etCheckOut = findViewById(R.id.etCheckOut);
        etCheckIn_layout = findViewById(R.id.etCheckIn_layout);
        etCheckOut_layout = findViewById(R.id.etCheckOut_layout);
        rv_room = findViewById(R.id.rv_room);
        rv_dates = findViewById(R.id.rv_dates);
        txtHotel_Name = findViewById(R.id.txtHotel_Name);
        txtMessage = findViewById(R.id.txtMessage);
        no_item_layout = findViewById(R.id.no_item_layout);

        txtOtherDate = findViewById(R.id.txtOtherDate);

        txtCheckIn = findViewById(R.id.txtCheckIn);
        txtCheckOut = findViewById(R.id.txtCheckOut);

        layout_terms = findViewById(R.id.layout_terms);

        btnTerms = findViewById(R.id.btnTerms);
        btnPolicy = findViewById(R.id.btnPolicy);

        txtPromoCodeTitle = findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo = findViewById(R.id.txtTNC);
        txtPromoCode = findViewById(R.id.txtPromoCode);

        btnApplyPromo = findViewById(R.id.btnApplyPromo);
        promo_code_layout = findViewById(R.id.promo_code_layout);
        btn_exit_voucher = findViewById(R.id.btn_exit_voucher);

        separator_promo = findViewById(R.id.separator_promo);
        btnApplyNewPromo = findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = findViewById(R.id.whole_applypromo_button);

        promo_auto_layout = findViewById(R.id.promo_auto_layout);
        promo_enter_layout = findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = findViewById(R.id.btnApplyTextPromo);

        etPromo_Code = findViewById(R.id.etPromo_Code);

        txtTerms = findViewById(R.id.txtTerms);
        txtPolicy = findViewById(R.id.txtPolicy);

        //=============================== SET DEFAULT ========================== //
        setDefault();

        // By this point setDefault has bound the views above and started the booking-key request.
        // The see-available-dates label stays hidden until RoomList reports no free rooms.
        txtOtherDate.setVisibility(View.GONE);

        // Decodes HTML entities in the name passed in, for example "&amp;" becomes "&". The
        // decoded text is what the terms titles and the next screen receive.
        hotel_name = Html.fromHtml(hotel_name).toString();
        txtHotel_Name.setText(hotel_name);

        //=============================== CHANGE CHECK IN DATE ========================== //
        etCheckIn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the stay came with a voucher, the dates cannot be changed here; the user
                // gets a toast instead of the calendar. The check-out field below follows the same
                // rule.
                if (voucher_receive_id.isEmpty()) {

                    calendar_date_popup();

                } else {
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.please_return_to_voucher_page_to_modify_date_selection),Toast.LENGTH_LONG).show();
                }

            }
        });

        //=============================== CHANGE CHECK OUT DATE ========================== //
        etCheckOut_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voucher_receive_id.isEmpty()) {

                    calendar_date_popup();

                } else {
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.please_return_to_voucher_page_to_modify_date_selection),Toast.LENGTH_LONG).show();
                }
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normally unreachable with 0, because checkBookNowButtonView hides the button
                // then, but the guard keeps getRoomExtras from running without a room.
                if (room_qty_confirm == 0) {
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.please_choose_room),Toast.LENGTH_LONG).show();
                }
                else {
                    SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
                    String role        = preferences_login_user.getString("role", "null");
                    // The role comes from the LoginItemUser preferences, defaulting to "null".
                    // Only "staff" is refused; every other role goes on to load extras for the
                    // chosen room.
                    if (role.equals("staff")) {
                        Toast.makeText(getApplicationContext(),resources_language.getString(R.string.staff_are_not_allowed_to_proceed_booking),Toast.LENGTH_LONG).show();
                    } else {
                        new getRoomExtras().execute();
                    }
                }
            }
        });

        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same button both applies and removes a code. If nothing is applied,
                // removed=false lets RoomList send promo_code (for example the one GetPromoCode
                // suggested). If a code is applied, removed=true makes RoomList omit it, so the
                // reload returns prices without it.
                if (!promo_code_applied) {
                    promo_code_removed = false;
                } else {
                    promo_code_removed = true;
                }
                //PROMO CODE PROCESS, RELOAD ROOM LIST
                new Hotel_Booking_v2.RoomList().execute();

            }
        });

        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the suggested-promo card for the manual entry field. Nothing is sent until
                // the user presses apply on that field.
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);

            }
        });

        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String promo_code_wrote = etPromo_Code.getText().toString();

                // Empty input is ignored. promo_code is set before the task starts because
                // doInBackground reads the field, not the EditText, so clearing the text right
                // after does not affect the request.
                if (!promo_code_wrote.equals("")) {
                    promo_code_removed = false;
                    promo_code = promo_code_wrote;
                    //PROMO CODE PROCESS, RELOAD ROOM LIST WITH THE CODE
                    new Hotel_Booking_v2.RoomList().execute();
                    etPromo_Code.getText().clear();

                }

            }
        });

        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only hides the promo card and marks the code not applied. promo_code itself
                // keeps its value.
                promo_code_applied = false;
                promo_code_layout.setVisibility(View.GONE);

            }
        });

        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title prefix is a fixed English string, not a localized resource.
                // terms_services is sent under the extra key "terms_conditions", the key
                // Terms_Activity reads for its text.
                String toolbarTitle = "Terms of Services "+hotel_name;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", terms_services);
                intent.putExtra("title", toolbarTitle);
                startActivity(intent);
            }

        });

        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toolbarTitle = "Privacy Policy "+hotel_name;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", privacy_policy);
                intent.putExtra("title", toolbarTitle);
                startActivity(intent);
            }

        });

    }

    /**
     * Resets the screen to its starting state. It reloads preferences, sets labels, hides the
     * conditional layouts, binds an empty room list, starts the booking-key request, then works
     * out the stay dates and starts the terms request. The date work finishes on the main thread
     * before BookingKeyCreate's onPostExecute can run, so RoomList always sees the dates set here.
     */
    public void setDefault() {

        // This repeats the call onCreate already made; it is harmless because it only rereads
        // preferences into fields.
        mainDataDefault();

        txtCheckIn.setText(resources_language.getString(R.string.check_in_date));
        txtCheckOut.setText(resources_language.getString(R.string.check_out_date));
        btnCheck.setText(resources_language.getString(R.string.check_availability));
        txtOtherDate.setText(resources_language.getString(R.string.see_available_date));
        etPromo_Code.setHint(resources_language.getString(R.string.insert_code)+". Example: AAAAAA");
        txtBookNow.setText(resources_language.getString(R.string.hotel_book_now));
        btnApplyTextPromo.setText(resources_language.getString(R.string.apply_promo_code));
        txtTerms.setText(resources_language.getString(R.string.terms_of_service));
        txtPolicy.setText(resources_language.getString(R.string.privacy_policy));

        no_item_layout.setVisibility(View.GONE);
        layout_terms.setVisibility(View.GONE);
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);

        // The adapter holds model_rooms itself, not a copy. RoomList later clears and refills this
        // same list, so notifyDataSetChanged is enough; assigning a new list to the field would
        // leave the adapter showing the old one.
        model_rooms.clear();
        roomRatesAdapter = new Hotel_Booking_v2.RoomRatesAdapter(contextpage,model_rooms);
        rv_room.setAdapter(roomRatesAdapter);
        rv_room.setLayoutManager(new LinearLayoutManager(contextpage));


        // Starts the chain BookingKeyCreate → RoomList. Until it finishes, the room list is empty
        // and the Book button hidden.
        new Hotel_Booking_v2.BookingKeyCreate().execute();

        DateFormat format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        Calendar cal_today = Calendar.getInstance();
        Calendar cal_next = Calendar.getInstance();
        todayDate = cal_today.getTime();


        // With no dates passed in, the stay is today to tomorrow. For example, opening the screen
        // on the 10th fills 10 and 11, formatted dd-MM-yyyy.
        if (date_from_show.equals("")) {
            fromDate = cal_today.getTime();
            cal_next.add(Calendar.DAY_OF_MONTH,1);
            toDate = cal_next.getTime();

            date_from_show = format.format(fromDate);
            date_to_show = format.format(toDate);

        } else {
            // Dates passed in are parsed with the same dd-MM-yyyy pattern used to write them, so a
            // value such as 12-08-2025 is read as the 12th of August.
            try {
                fromDate = format.parse(date_from_show);
                toDate = format.parse(date_to_show);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        Date date1 = fromDate;
        Date date2 = toDate;

        // Not equal
        if (date2.after(date1)){
            System.out.println("xxx Date1 is after Date2"+fromDate+ " -- "+toDate);
        }
        // If check-out comes before check-in, only the Date fields are swapped, so the calendar
        // preselects a forward range. Equal dates are left as they are.
        if (date2.before(date1)){
            System.out.println("xxx Date1 is before Date2"+fromDate+ " -- "+toDate);

            toDate = date1;
            fromDate = date2;
        }

        // Not equal
        if (toDate.after(fromDate)){
            System.out.println("YYYY Date1 is after Date2"+fromDate+ " -- "+toDate);
        }
        if (toDate.before(fromDate)){
            System.out.println("YYYY Date1 is before Date2"+fromDate+ " -- "+toDate);

        }

        // The fields show the string forms, which are also what the requests send.
        etCheckIn.setText(date_from_show);
        etCheckOut.setText(date_to_show);

        // setColor needs the color strings loaded above. getTerms runs alongside the booking-key
        // request and does not depend on it.
        setColor();
        new Hotel_Booking_v2.getTerms().execute();
    }

    /**
     * Loads colors, company id, agent and language from four preference files. It also builds
     * resources_language, a Resources object for the chosen language (default "en"); every label
     * on this screen is read from it instead of getResources().
     */
    public void mainDataDefault() {

        SharedPreferences preferences_room_colors = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color     = preferences_room_colors.getString("primary", "null");
        secondary_color   = preferences_room_colors.getString("secondary", "null");
        tertiary_color    = preferences_room_colors.getString("tertiary", "null");
        quaternary_color  = preferences_room_colors.getString("quaternary", "null");
        quinary_color     = preferences_room_colors.getString("quinary", "null");

        button_color      = preferences_room_colors.getString("button", "null");
        title_color       = preferences_room_colors.getString("title", "null");
        dashboard_color   = preferences_room_colors.getString("dashboard", "null");
        nav_top_color     = preferences_room_colors.getString("nav_top", "null");
        logo_color        = preferences_room_colors.getString("logo", "null");
        icon_color        = preferences_room_colors.getString("icon", "null");
        toolbar_color        = preferences_room_colors.getString("toolbar", "null");
        transparent_color = preferences_room_colors.getInt("transparent", 0);
        outgoing_chat     = preferences_room_colors.getString("outgoing_chat", "null");

        SharedPreferences preferences_app_company = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        app_company_id    = preferences_app_company.getString("COMPANY_ID", "");

        //bring data as saved in login page
        SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent             = preferences_login_user.getString("agent", "null");

        //bring language
        SharedPreferences preferences = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = preferences.getString("language", "en");

        LocaleHelper.getLanguage(contextpage).equals(language);

        // LocaleHelper.setLocale returns a context set to the stored language. Its resources give
        // translated strings for this screen whatever the device language is.
        context_language = LocaleHelper.setLocale(contextpage,language);
        resources_language = context_language.getResources();


    }

    /**
     * Appends the chosen language to a URL that already has a query string. For example
     * "…&platform=hotel" becomes "…&platform=hotel&lang=en". Nothing is added when the language is
     * empty or the text "null".
     */
    public String addLangAPI(String url) {
        if (language.isEmpty() || language.equalsIgnoreCase("null")){

        } else {
            url = url+"&lang="+language;
        }
        return url;
    }

    /**
     * Builds a fresh GradientDrawable for each button, because one drawable shared between views
     * would share its state. Radii come in x,y pairs for the top-left, top-right, bottom-right and
     * bottom-left corners.
     */
    public void setColor() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10});
        background.setColor(Color.parseColor(secondary_color));
        btnCheck.setBackgroundDrawable(background);
        btnCheck.setTextColor(Color.parseColor(button_color));

        GradientDrawable background_book = new GradientDrawable();
        background_book.setShape(GradientDrawable.RECTANGLE);
        background_book.setCornerRadii(new float[]{0,0,0,0,0,0,0,0});
        background_book.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(background_book);
        txtBookNow.setTextColor(Color.parseColor(button_color));

        // Run here so that the Book button starts hidden, since no quantity is chosen yet.
        checkBookNowButtonView();

        GradientDrawable background_applypromo_button = new GradientDrawable();
        background_applypromo_button.setShape(GradientDrawable.RECTANGLE);
        background_applypromo_button.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10});
        background_applypromo_button.setColor(Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(background_applypromo_button);

        GradientDrawable background_promo_button = new GradientDrawable();
        background_promo_button.setShape(GradientDrawable.RECTANGLE);
        // Only the left corners are rounded here and only the right corners on the next button, so
        // the apply and apply-new buttons meet edge to edge as one rounded bar.
        background_promo_button.setCornerRadii(new float[] {10, 10, 0, 0, 0, 0, 10, 10});
        background_promo_button.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(background_promo_button);

        GradientDrawable background_applynew_button = new GradientDrawable();
        background_applynew_button.setShape(GradientDrawable.RECTANGLE);
        background_applynew_button.setCornerRadii(new float[] {0, 0, 10, 10, 10, 10, 0, 0});
        background_applynew_button.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(background_applynew_button);

        GradientDrawable background_promo_text = new GradientDrawable();
        background_promo_text.setShape(GradientDrawable.RECTANGLE);
        background_promo_text.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10});
        background_promo_text.setColor(Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(background_promo_text);



        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Shows Book only for a usable quantity. 0 hides it. A quantity from 1 up to but not including
     * min_cnt hides it and shows the minimum in a toast; with min_cnt 2, choosing 1 hides it, and
     * choosing 2 or more shows it. With min_cnt 0 any positive quantity shows it.
     */
    public void checkBookNowButtonView() {
        if (room_qty_confirm == 0) {
            btnBook.setVisibility(View.GONE);
        } else if (room_qty_confirm > 0 && room_qty_confirm < min_cnt) {
            btnBook.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),resources_language.getString(R.string.minimum_quantity_for_booking)+ " : "+min_cnt,Toast.LENGTH_LONG).show();
        } else {
            btnBook.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows a range calendar in a full-width dialog at the bottom, preselected with the current
     * stay. Done applies the chosen range and reloads rooms; the close button and outside taps
     * leave the dates unchanged.
     */
    private void calendar_date_popup() {
        View view_title = getLayoutInflater().inflate(R.layout.popup_calendar_title, null);
        RelativeLayout title_layout = view_title.findViewById(R.id.title_layout);
        TextView txtBigTitle_calendar = view_title.findViewById(R.id.txtBigTitle);
        Button doneBtn = view_title.findViewById(R.id.doneBtn);
        Button exitBtn = view_title.findViewById(R.id.exitBtn);
        RelativeLayout exitBtn_layout = view_title.findViewById(R.id.exitBtn_layout);
        RelativeLayout doneBtn_layout = view_title.findViewById(R.id.doneBtn_layout);
        LinearLayout main_layout = view_title.findViewById(R.id.main_layout);
        calendarView = view_title.findViewById(R.id.calendarView);

        exitBtn_layout.setVisibility(View.VISIBLE);
        doneBtn_layout.setVisibility(View.VISIBLE);

        txtBigTitle_calendar.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable background_title = new GradientDrawable();
        background_title.setShape(GradientDrawable.RECTANGLE);
        background_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        background_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(background_title);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(getResources().getColor(R.color.white));
        main_layout.setBackgroundDrawable(background);


        final Dialog calendar_date_dialog = new Dialog(contextpage);
        calendar_date_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calendar_date_dialog.setContentView(view_title);
        calendar_date_dialog.setCancelable(true);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The dialog's window attributes are copied and only the width changed to MATCH_PARENT, so
        // the rest of the default window layout is kept. The transparent background lets the
        // rounded title corners show.
        layoutParams.copyFrom(calendar_date_dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        calendar_date_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        calendar_date_dialog.getWindow().setAttributes(layoutParams);
        calendar_date_dialog.getWindow().setGravity(Gravity.BOTTOM);
        calendar_date_dialog.show();

        // Days before today cannot be picked, and weeks start on Sunday.
        calendarView.state().edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(Color.parseColor(secondary_color));

        txtBigTitle_calendar.setText(resources_language.getString(R.string.choose_date));

        Calendar calendar_from = Calendar.getInstance();
        calendar_from.setTime(fromDate);

        Calendar calendar_to = Calendar.getInstance();
        calendar_to.setTime(toDate);

        long milliSecondsCheckIn = calendar_from.getTimeInMillis();
        long milliSecondsCheckOut = calendar_to.getTimeInMillis();
        long milliSecondsDiff = milliSecondsCheckOut - milliSecondsCheckIn;
        // This is whole days, rounded over a daylight-saving hour. For dates 10 and 12 it gives
        // 2, and the loop below then selects 3 dates, both ends included.
        int daysDiff = (int) Math.round(milliSecondsDiff / (24 * 60 * 60 * 1000.0));

        ArrayList<CalendarDay> calday_select = new ArrayList<>();
        CalendarDay new_from = CalendarDay.from(fromDate);
        CalendarDay new_to = CalendarDay.from(toDate);

        for (int x = 0;x<=daysDiff;x++){
            Calendar calendar_new = Calendar.getInstance();
            calendar_new.setTime(fromDate);
            calendar_new.add(Calendar.DATE,x);

            calday_select.add(CalendarDay.from(calendar_new));
        }

        // The calendar has no call to select a range at once, so each day from check-in through
        // check-out is marked on its own.
        for (int i = 0; i < calday_select.size(); i++) {
            System.out.println("dsadsadad "+calday_select.get(i));
            calendarView.setDateSelected(calday_select.get(i),true);
        }

        // The list includes both end dates, so nights are one less than days. Three dates show "3"
        // plus the days label, then ", 2 nights".
        int shownDays = calday_select.size();
        int shownNights = calday_select.size()-1;

        txtBigTitle_calendar.setText(shownDays+resources_language.getString(R.string.days)+", "+shownNights+" "+resources_language.getString(R.string.nights));

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                // A single tap begins a new range and resets the title. The day and night count
                // returns once onRangeSelected fires for the second tap.
                txtBigTitle_calendar.setText(resources_language.getString(R.string.choose_date));
            }
        });

        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
                // Counts from the calendar's own selection, which includes every date in the
                // range, not just the two ends.
                List<CalendarDay> calendars = new ArrayList<>();
                calendars = calendarView.getSelectedDates();
                System.out.println("selected new date from  "+calendars.get(0).getDate());
                System.out.println("selected new date   to  "+calendars.get(calendars.size()-1).getDate());

                int shownDays = calendars.size();
                int shownNights = calendars.size()-1;

                txtBigTitle_calendar.setText(shownDays+resources_language.getString(R.string.days)+", "+shownNights+" "+resources_language.getString(R.string.nights));


            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done does nothing until a range of at least two dates is picked, so a single
                // tapped day leaves the dialog open.
                if (calendarView.getSelectedDates().size()>1) {
                    List<CalendarDay> dates = new ArrayList<>();
                    dates = calendarView.getSelectedDates();
                    System.out.println("selected new date from  "+dates.get(0).getDate());
                    System.out.println("selected new date   to  "+dates.get(dates.size()-1).getDate());

                    SimpleDateFormat dates_format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

                    Calendar cal_from = Calendar.getInstance();
                    Calendar cal_to = Calendar.getInstance();

                    cal_from.setTime(dates.get(0).getDate());
                    cal_to.setTime(dates.get(dates.size()-1).getDate());

                    // The last selected date is the check-out, as in the preselected range and
                    // the title. Example: picking 10 to 12 (three dates) gives 2 nights.

                    fromDate = cal_from.getTime();
                    toDate = cal_to.getTime();

                    Date date1 = fromDate;
                    Date date2 = toDate;

                    // If both ends match, check-in is moved back one day so the stay is one night.
                    if (toDate.equals(fromDate)) {
                        System.out.println("www Date1 is same with Date2"+fromDate+ " -- "+toDate);
                        cal_from.add(Calendar.DATE, -1);
                        fromDate = cal_from.getTime();
                    }
                    date1 = fromDate;
                    date2 = toDate;


                    // Not equal
                    if (date2.after(date1)){
                        System.out.println("xxx Date1 is after Date2"+fromDate+ " -- "+toDate);
                    }
                    // Swaps the Dates if the selection came back in descending order. A reversed
                    // range would otherwise be sent as date_from later than date_to.
                    if (date2.before(date1)){
                        System.out.println("xxx Date1 is before Date2"+fromDate+ " -- "+toDate);

                        toDate = date1;
                        fromDate = date2;
                    }


                    // Not equal
                    if (toDate.after(fromDate)){
                        System.out.println("YYYY Date1 is after Date2"+fromDate+ " -- "+toDate);
                    }
                    if (toDate.before(fromDate)){
                        System.out.println("YYYY Date1 is before Date2"+fromDate+ " -- "+toDate);

                    }

                    // Both the fields and the shared strings are updated before RoomList starts,
                    // because that task reads date_from_show and date_to_show. The booking key is
                    // reused, not recreated.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
                    String date_from = format.format(fromDate);
                    String date_to = format.format(toDate);

                    etCheckIn.setText(date_from);
                    date_from_show = date_from;
                    etCheckOut.setText(date_to);
                    date_to_show = date_to;

                    new Hotel_Booking_v2.RoomList().execute();

                    calendar_date_dialog.dismiss();

                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar_date_dialog.dismiss();
            }
        });
    }

    /**
     * Asked when a quantity is chosen on a second room type while another is already chosen. Both
     * buttons rewrite count_chosen on every room and refresh the list, so only one room type keeps
     * a non-zero spinner value.
     */
    private void confirm_CustomDialog(final String room_id_new, final int room_qty_chosen)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextpage);
        builder.setCancelable(false);

        builder.setTitle(resources_language.getString(R.string.booking_changeroom));
        builder.setMessage(resources_language.getString(R.string.booking_changeroommsg1)+" \n \n"+resources_language.getString(R.string.booking_changeroommsg2));

        builder.setNegativeButton(resources_language.getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        // No keeps the earlier room: it gets back room_qty_confirm and every other
                        // room, including the one just changed, is set to 0. The refresh then
                        // moves the spinners back.
                        for (int i = 0; i < model_rooms.size(); i++) {
                            Model_Room model_room = model_rooms.get(i);
                            if (model_room.getRoom_id().equals(room_id_confirm)) {
                                model_room.setCount_chosen(room_qty_confirm);
                            } else {
                                model_room.setCount_chosen(0);
                            }
                        }
                        roomRatesAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });

        builder.setPositiveButton(resources_language.getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Yes gives the new room its chosen quantity and zeroes the rest, then records the
                // new room id and quantity as the selection.
                for (int i = 0; i < model_rooms.size(); i++) {
                    Model_Room model_room = model_rooms.get(i);
                    if (model_room.getRoom_id().equals(room_id_new)) {
                        model_room.setCount_chosen(room_qty_chosen);
                    } else {
                        model_room.setCount_chosen(0);
                    }
                }

                for (int i = 0; i < model_rooms.size(); i++) {
                    Model_Room model_room = model_rooms.get(i);
                    System.out.println(" sfnskjdfshk "+model_room.getRoom_name()+" "+model_room.getRoom_id()+" "+model_room.getCount_chosen());
                }

                room_id_confirm = room_id_new;
                room_qty_confirm = room_qty_chosen;
                roomRatesAdapter.notifyDataSetChanged();

                dialog.cancel();

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows a progress dialog with the custom progressdialog layout and a transparent background,
     * and it cannot be cancelled. show() runs first so that the dialog's default content exists
     * before setContentView replaces it. If the window is already gone, the BadTokenException is
     * ignored and the dialog is still returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        }
        catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows one card per room in model_rooms, with name, description, price, people, images and a
     * quantity spinner. Choosing a quantity updates the Activity's *_confirm fields and the shown
     * price.
     */
    public class RoomRatesAdapter extends RecyclerView.Adapter<RoomRatesAdapter.RoomRatesViewHolder> {
        Context c;
        ArrayList<Model_Room> model_rooms;

        public RoomRatesAdapter(Context context, ArrayList<Model_Room> model_rooms) {

            this.c = context;
            this.model_rooms = model_rooms;

        }

        @Override
        public RoomRatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view = inflater.inflate(R.layout.cardview_hotel_booking_room,parent,false);
            RoomRatesViewHolder holder = new RoomRatesViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RoomRatesViewHolder viewHolder, int position) {
            final Model_Room model_room = model_rooms.get(position);

            viewHolder.txtTitle.setText(Html.fromHtml(model_room.getRoom_name()));

            // Line breaks become <br> before HTML parsing, because Html.fromHtml would otherwise
            // collapse them into spaces.
            String description = model_room.getDescription().replace("\n","<br>");

            // From API 24 the flagged overload is used and the styling kept. Older versions use
            // the one-argument form, and toString() there drops any styling.
            if (Build.VERSION.SDK_INT >= 24) {
                viewHolder.txtDesc.setText(Html.fromHtml(description,Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.txtDesc.setText(Html.fromHtml(description).toString());
            }

            viewHolder.txtQtyPeople.setText(""+model_room.getPeople());

            // Only logged-in users see a discounted price. Guests always see the final price with
            // no struck-through original.
            if (statuslogin.equals("1")) {

                System.out.println("PRICEEE "+model_room.getPrice_final() +" --- ORI "+model_room.getPrice_original());
                // Exact comparison of the two parsed prices: equal values show one plain price.
                // Otherwise the final price is shown with the original in brackets and struck
                // through.
                if (model_room.getPrice_final() == model_room.getPrice_original()) {
                    viewHolder.txtPriceTitle.setText(resources_language.getString(R.string.price));
                    viewHolder.txtOriginalPrice.setText(String.format("%,.2f",model_room.getPrice_final()) +" "+model_room.getCurrency());
                    viewHolder.txtDiscPrice.setVisibility(View.GONE);
                    viewHolder.txtDiscPrice.setPaintFlags(viewHolder.txtDiscPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    String buy_string = resources_language.getString(R.string.memberprice);
                    // With a voucher the discounted figure is labelled as the amount to pay
                    // instead of a member price.
                    if (!voucher_receive_id.isEmpty()) {
                        buy_string = resources_language.getString(R.string.amounttopay);
                    }
                    viewHolder.txtPriceTitle.setText(buy_string);
                    viewHolder.txtOriginalPrice.setText(String.format("%,.2f",model_room.getPrice_final()) +" "+model_room.getCurrency());
                    viewHolder.txtDiscPrice.setPaintFlags(viewHolder.txtDiscPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.txtDiscPrice.setText("("+String.format("%,.2f",model_room.getPrice_original())+" "+model_room.getCurrency()+")");
                    viewHolder.txtDiscPrice.setVisibility(View.VISIBLE);
                }


            }else {
                viewHolder.txtPriceTitle.setText(resources_language.getString(R.string.price));
                viewHolder.txtOriginalPrice.setText(String.format("%,.2f",model_room.getPrice_final()) +" "+model_room.getCurrency());
                viewHolder.txtDiscPrice.setPaintFlags(viewHolder.txtDiscPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.txtDiscPrice.setVisibility(View.GONE);
            }

            //SET COLOR
            viewHolder.txtTitle.setTextColor(Color.parseColor(title_color));

            viewHolder.title_layout.setBackgroundColor(Color.parseColor(primary_color));

            //SET IMAGE
            if (model_room.getFeature_img().equals("") || (model_room.getFeature_img().equals("null") || (model_room.getFeature_img().equals(null)))) {
                viewHolder.img_travel.setImageResource(R.drawable.img_placeholder);
            } else {
                Picasso.with(c).load(model_room.getFeature_img()).fit().centerCrop()
                        .error(R.drawable.img_placeholder)
                        .placeholder(R.drawable.progress_animation)
                        .into(viewHolder.img_travel);

            }

            // room_count runs from "0" to the room's count, so one entry means a count of 0. Such
            // a room shows the not-available text instead of a spinner.
            if (model_room.getRoom_count().size() == 1) {
                viewHolder.txtMessageAvailable.setVisibility(View.VISIBLE);
                viewHolder.roomqty_layout.setVisibility(View.GONE);
            } else {
                viewHolder.txtMessageAvailable.setVisibility(View.GONE);
                viewHolder.roomqty_layout.setVisibility(View.VISIBLE);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(c,R.layout.spinner_item,model_room.getRoom_count());
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
                viewHolder.spinner_room_qty.setAdapter(adapter);

                int set_position = 0;

                // Because the entries are "0", "1", "2"… in order, the index whose value matches
                // count_chosen equals that quantity. If nothing matches, the spinner falls back to
                // index 0, quantity 0.
                for (int i = 0; i < model_room.getRoom_count().size(); i++) {
                    int qty = Integer.parseInt(model_room.getRoom_count().get(i));
                    if (qty == model_room.getCount_chosen()) {
                        set_position = i;
                        break;
                    } else {
                        set_position = 0;
                    }
                }

                viewHolder.spinner_room_qty.setSelection(set_position);
                // The selected position is used directly as the quantity, which holds because
                // entry i is the string of i.
                viewHolder.spinner_room_qty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int room_qty_chosen, long id) {
                        if (room_qty_chosen>0) {
                            // With no room chosen yet, this room becomes the selection. A
                            // different room goes through the confirmation dialog, which leaves
                            // the fields alone until answered. The same room just has its quantity
                            // updated.
                            if (room_id_confirm.equals("")) {
                                room_id_confirm = model_room.getRoom_id();
                                room_name_confirm = model_room.getRoom_name();
                                room_price_confirm = model_room.getPrice_final();
                                room_qty_people_confirm = model_room.getPeople();
                                room_qty_confirm = room_qty_chosen;
                                currency_room_confirm = model_room.getCurrency();
                                checkBookNowButtonView();
                            } else {
                                if (!room_id_confirm.equals(model_room.getRoom_id())) {
                                    confirm_CustomDialog(model_room.getRoom_id(),room_qty_chosen);
                                } else if (room_id_confirm.equals(model_room.getRoom_id())) {
                                    room_id_confirm = model_room.getRoom_id();
                                    room_name_confirm = model_room.getRoom_name();
                                    room_price_confirm = model_room.getPrice_final();
                                    room_qty_people_confirm = model_room.getPeople();
                                    room_qty_confirm = room_qty_chosen;
                                    currency_room_confirm = model_room.getCurrency();
                                    checkBookNowButtonView();
                                }
                            }

                            // The price shown is the original unit price times the quantity, less
                            // the list-wide discount. For example 100.00 × 2 = 200.00; with type
                            // "amount" and discount 30 it shows 170.00, and with any other type
                            // and discount 10 it shows 90% of 200.00, 180.00. The result never
                            // goes below 0, and the undiscounted total is shown struck through.
                            double total_room_price = model_room.getPrice_original() * room_qty_chosen;

                            double display_room_price;
                            if (model_room.getDiscount_type().equals("amount")) {
                                display_room_price = total_room_price-model_room.getDiscount_amount();
                            } else {
                                display_room_price = ((100-model_room.getDiscount_amount())/100)*total_room_price;
                            }

                            if (display_room_price < 0) {
                                display_room_price = 0;
                            }

                            viewHolder.txtOriginalPrice.setText(String.format("%,.2f",display_room_price) +" "+model_room.getCurrency());
                            viewHolder.txtDiscPrice.setPaintFlags(viewHolder.txtDiscPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            viewHolder.txtDiscPrice.setText("("+String.format("%,.2f",total_room_price)+" "+model_room.getCurrency()+")");

                        } else  {
                            // Choosing 0 on the selected room clears the selection and hides Book.
                            // Choosing 0 on another room leaves the current selection alone.
                            if (room_id_confirm.equals(model_room.getRoom_id())) {
                                room_id_confirm = "";
                                room_name_confirm = "";
                                room_price_confirm = 0;
                                room_qty_people_confirm = 0;
                                room_qty_confirm = room_qty_chosen;
                                currency_room_confirm = "";
                                checkBookNowButtonView();
                            }

                            // With quantity 0 the same discount is worked out for a single unit,
                            // so the card shows the one-room price.
                            double total_room_price = model_room.getPrice_original();

                            double display_room_price;
                            if (model_room.getDiscount_type().equals("amount")) {
                                display_room_price = total_room_price-model_room.getDiscount_amount();
                            } else {
                                display_room_price = ((100-model_room.getDiscount_amount())/100)*total_room_price;
                            }

                            if (display_room_price < 0) {
                                display_room_price = 0;
                            }

                            viewHolder.txtOriginalPrice.setText(String.format("%,.2f",display_room_price) +" "+model_room.getCurrency());
                            viewHolder.txtDiscPrice.setPaintFlags(viewHolder.txtDiscPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            viewHolder.txtDiscPrice.setText("("+String.format("%,.2f",total_room_price)+" "+model_room.getCurrency()+")");

                        }
                        System.out.println("Chosen ROOMM "+model_room.getRoom_name()+" "+room_id_confirm+" "+room_qty_confirm);

                    }


                    // Clears the selection whichever room it came from, without refreshing the
                    // Book button.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        room_id_confirm = "";
                        room_qty_confirm = 0;

                        System.out.println("Chosen ROOMM "+model_room.getRoom_name()+" "+room_id_confirm+" "+room_qty_confirm);

                    }
                });
            }


            // Rooms without gallery images show the single feature image. Otherwise that image is
            // hidden and the pager shows the gallery. The pager is set up only when there is at
            // least one image, which viewpager_setup needs for its first dot.
            if (model_room.getUrl_img().size() == 0) {
                viewHolder.img_travel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_travel.setVisibility(View.GONE);
                viewpager_setup(viewHolder.viewPager,viewHolder.sliderDotspanel,model_room.getUrl_img(),c);

            }

        }

        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        //----------------------------START OF VIEWHOLDER----------------------------------//

        public class RoomRatesViewHolder extends RecyclerView.ViewHolder {
            ImageView img_travel;
            RelativeLayout title_layout;
            TextView txtTitle,txtOriginalPrice,txtDiscPrice,txtQtyPeople,txtDesc,txtPriceTitle,txtMessageAvailable,txtRoomsTitle,txtQtyPeopleTitle;
            Spinner spinner_room_qty;
            RelativeLayout roomqty_layout;
            ViewPager viewPager;
            LinearLayout sliderDotspanel;

            /**
             * Labels are set once per holder because they do not change between rooms. Sizing
             * reads the screen width saved under "ScreenResolution", defaulting to 700 px; the
             * pager and feature image share a height of width × 0.73358, 513 px for 700.
             */
            public RoomRatesViewHolder(View view_delay) {
                super(view_delay);

                img_travel = view_delay.findViewById(R.id.img_travel);
                title_layout = view_delay.findViewById(R.id.title_layout);
                txtTitle = view_delay.findViewById(R.id.txtTitle);
                txtOriginalPrice = view_delay.findViewById(R.id.txtOriginalPrice);
                txtDiscPrice = view_delay.findViewById(R.id.txtDiscPrice);
                txtQtyPeople = view_delay.findViewById(R.id.txtQtyPeople);
                txtDesc = view_delay.findViewById(R.id.txtDesc);
                spinner_room_qty = view_delay.findViewById(R.id.spinner_room_qty);
                txtPriceTitle = view_delay.findViewById(R.id.txtPriceTitle);
                txtMessageAvailable = view_delay.findViewById(R.id.txtMessageAvailable);
                roomqty_layout = view_delay.findViewById(R.id.roomqty_layout);
                txtRoomsTitle = view_delay.findViewById(R.id.txtRoomsTitle);
                txtQtyPeopleTitle = view_delay.findViewById(R.id.txtQtyPeopleTitle);
                viewPager = view_delay.findViewById(R.id.view_pager);

                sliderDotspanel = view_delay.findViewById(R.id.SliderDots);

                txtRoomsTitle.setText(resources_language.getString(R.string.room));

                txtMessageAvailable.setText(resources_language.getString(R.string.not_available));

                txtQtyPeopleTitle.setText(resources_language.getString(R.string.people));

                SharedPreferences p = c.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = p.getInt("Width", 700);

                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int) (width * 0.73358);
                viewPager.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams img_layoutParams = img_travel.getLayoutParams();
                img_layoutParams.width = width;
                img_layoutParams.height = layoutParams.height;
                img_travel.setLayoutParams(img_layoutParams);
            }

        }

        //----------------------------END OF VIEWHOLDER----------------------------------//

        public void viewpager_setup(ViewPager viewPager, LinearLayout sliderDotspanel, ArrayList<String> url_img, Context c) {

            // Wires a recycled card's pager to a new list of image URLs with one dot per image.
            // Old dots and listeners are removed first, because holders are reused across rooms
            // with different image counts.
            ViewPager.OnPageChangeListener viewPagerPageChangeListener;
            int finalDotscount;

            sliderDotspanel.removeAllViews();
            int dotscount;
            ImageView[] dots;

            viewPager.setAdapter(new SlidingImage_Adapter(c,url_img));
            viewPager.getAdapter().notifyDataSetChanged();

            dotscount = url_img.size();
            dots = new ImageView[dotscount];

            float density = getResources().getDisplayMetrics().density;

            final GradientDrawable shape_actived = new GradientDrawable();
            shape_actived.setShape(GradientDrawable.RECTANGLE);
            shape_actived.setSize(30,8);
            shape_actived.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
            // Puts an alpha byte of 90 hex in front of the theme color, so "#RRGGBB" becomes
            // "#90RRGGBB", the same color at about 56% opacity, for the active dot. Inactive dots
            // are white at the same opacity.
            shape_actived.setColor(Color.parseColor(primary_color.replace("#","#90")));

            final GradientDrawable shape_not_actived = new GradientDrawable();
            shape_not_actived.setShape(GradientDrawable.RECTANGLE);
            shape_not_actived.setSize(30,8);
            shape_not_actived.setCornerRadii(new float[] {5, 5, 5, 5, 5, 5, 5, 5});
            shape_not_actived.setColor(Color.parseColor("#90ffffff"));

            finalDotscount = dotscount;
            for (int i = 0; i < finalDotscount; i++) {
                dots[i] = new ImageView(c);
                dots[i].setImageDrawable(shape_not_actived);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(8, 0, 8, 5);

                sliderDotspanel.addView(dots[i], params);

            }
            // The first page is showing when the pager is set up, so its dot starts active.
            dots[0].setImageDrawable(shape_actived);

            viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // On each page change every dot is reset and only the current page's dot is
                    // marked, so exactly one dot is active.
                    for (int i = 0; i < finalDotscount; i++) {
                        dots[i].setImageDrawable(shape_not_actived);
                    }

                    dots[position].setImageDrawable(shape_actived);

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            //Set pager change listener
            viewPager.clearOnPageChangeListeners();
            // Earlier listeners were cleared just before this, so a recycled pager does not call
            // an old listener with an old, possibly shorter dots array.
            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        }

        /**
         * Feeds gallery URLs to a ViewPager. Each page is an inflated image view loaded by Picasso
         * and sized like the feature image; the page view itself is the key the pager gets back.
         */
        public class SlidingImage_Adapter extends PagerAdapter {


            private ArrayList<String> img_url_array;
            private LayoutInflater inflater;
            private Context context;


            public SlidingImage_Adapter(Context context, ArrayList<String> img_url_array){
                this.context = context;
                this.img_url_array=img_url_array;
                inflater = LayoutInflater.from(context);
            }


            @Override
            public int getCount() {
                return img_url_array.size();
            }

            @Override
            public Object instantiateItem(ViewGroup view, final int position) {
                // Inflated without attaching to the container; addView below attaches it.
                View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

                ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_room);

                Picasso.with(RoomRatesAdapter.this.c).load(img_url_array.get(position)).fit().centerCrop()
                        .error(R.drawable.img_placeholder)
                        .placeholder(R.drawable.progress_animation)
                        .into(imageView);

                SharedPreferences p = RoomRatesAdapter.this.c.getSharedPreferences("ScreenResolution", MODE_PRIVATE);
                int width = p.getInt("Width", 700);

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = (int) (width * 0.73358);

                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(layoutParams);


                // Adding at index 0 is enough because the pager positions pages by the key this
                // method returns, not by child order.
                view.addView(imageLayout, 0);

                return imageLayout;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pager matches pages to keys by identity, which holds because instantiateItem
                // returns the page view itself.
                return view.equals(object);
            }

            @Override
            public void restoreState(Parcelable state, ClassLoader loader) {
            }

            /**
             * Page state is neither saved nor restored; after a restore the pager rebuilds its
             * pages from the URL list.
             */
            @Override
            public Parcelable saveState() {
                return null;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        }



    }

    /**
     * Lists alternative stays offered when no room is free for the chosen dates. Each row shows
     * the date range and a horizontal list of rooms; tapping an available row switches the screen
     * to those dates and reloads rooms.
     */
    public class OtherDatesAdapter extends RecyclerView.Adapter<OtherDatesAdapter.OtherDatesViewHolder> {
        Context c;
        ArrayList<Model_Room_List_Date> model_room_list_dates;

        public OtherDatesAdapter(Context context, ArrayList<Model_Room_List_Date> model_room_list_dates) {

            this.c = context;
            this.model_room_list_dates = model_room_list_dates;

        }

        @Override
        public OtherDatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view = inflater.inflate(R.layout.cv_hotel_other_dates,parent,false);
            OtherDatesViewHolder holder = new OtherDatesViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(OtherDatesViewHolder viewHolder, int position) {
            final Model_Room_List_Date model_room_list_date = model_room_list_dates.get(position);


            viewHolder.txtDate.setText(model_room_list_date.getDate_from()+" to "+model_room_list_date.getDate_to());

            // Each row gets its own SmallRoomAdapter carrying the row's dates and availability, so
            // a tap on a room card inside it also changes dates.
            viewHolder.rv_room_small.setAdapter(new SmallRoomAdapter(c,model_room_list_date.getModel_room_smalls(),model_room_list_date.getDate_from(),model_room_list_date.getDate_to(),model_room_list_date.getIs_available()));
            viewHolder.rv_room_small.setLayoutManager(new LinearLayoutManager(c,LinearLayoutManager.HORIZONTAL,false));

            // The listener is replaced on every bind, so a recycled holder always acts on the row
            // it now shows.
            viewHolder.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Only rows the server marks with is_available 1 respond. The new dates are
                    // stored as strings before RoomList starts, and the Date fields are not
                    // changed.
                    if (model_room_list_date.getIs_available() == 1) {
                        etCheckIn.setText(model_room_list_date.getDate_from());
                        date_from_show = model_room_list_date.getDate_from();
                        etCheckOut.setText(model_room_list_date.getDate_to());
                        date_to_show = model_room_list_date.getDate_to();

                        new Hotel_Booking_v2.RoomList().execute();
                    }

                }
            };



        }

        @Override
        public int getItemCount() {
            return model_room_list_dates.size();
        }

        //----------------------------START OF VIEWHOLDER----------------------------------//

        public class OtherDatesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtDate;
            RecyclerView rv_room_small;

            ItemClickListener itemClickListener;

            /**
             * The whole row is clickable. The listener it calls is set in onBindViewHolder, which
             * runs before the row can be tapped.
             */
            public OtherDatesViewHolder(View view_delay) {
                super(view_delay);

                txtDate = view_delay.findViewById(R.id.txtDate);
                rv_room_small = view_delay.findViewById(R.id.rv_room_small);
                view_delay.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
        //----------------------------END OF VIEWHOLDER----------------------------------//

    }

    /**
     * Shows the room cards for one alternative date range. A tap on any card takes that range when
     * the range is available.
     */
    public class SmallRoomAdapter extends RecyclerView.Adapter<SmallRoomAdapter.OtherDatesViewHolder> {
        Context c;
        ArrayList<Model_Room_Small> model_room_smalls;
        String date_from,date_to;
        int available;

        public SmallRoomAdapter(Context context, ArrayList<Model_Room_Small> model_room_smalls, String date_from, String date_to, int available) {

            this.c = context;
            this.model_room_smalls = model_room_smalls;
            this.date_from = date_from;
            this.date_to = date_to;
            this.available = available;

        }

        @Override
        public SmallRoomAdapter.OtherDatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view = inflater.inflate(R.layout.cv_hotel_room_small,parent,false);
            OtherDatesViewHolder holder = new SmallRoomAdapter.OtherDatesViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(SmallRoomAdapter.OtherDatesViewHolder viewHolder, int position) {
            final Model_Room_Small model_room_small = model_room_smalls.get(position);

            // Uses the range and availability captured in the constructor, not anything from the
            // room, so every card in a row selects the same dates.
            viewHolder.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (available == 1) {
                        etCheckIn.setText(date_from);
                        date_from_show = date_from;
                        etCheckOut.setText(date_to);
                        date_to_show = date_to;

                        new Hotel_Booking_v2.RoomList().execute();
                    }

                }
            };

            // Prices come already worked out by the server. A discount of exactly 0 hides the
            // saving, the original price and the minus amount, leaving the final price alone.
            viewHolder.txtPrice.setText(String.format("%,.2f",model_room_small.getPrice_final())+" "+model_room_small.getCurrency());
            viewHolder.txtOriPrice.setText(String.format("%,.2f",model_room_small.getPrice_original())+" "+model_room_small.getCurrency());

            viewHolder.txtDis_Amount.setText("-"+String.format("%,.2f",model_room_small.getPrice_discount()));
            viewHolder.txtSave.setText(resources_language.getString(R.string.save_text)+" : "+String.format("%,.2f",model_room_small.getPrice_discount())+" "+model_room_small.getCurrency());

            if (model_room_small.getPrice_discount() == 0) {
                viewHolder.txtSave.setVisibility(View.GONE);
                viewHolder.txtOriPrice.setVisibility(View.GONE);
                viewHolder.txtDis_Amount.setVisibility(View.GONE);
            } else {
                viewHolder.txtSave.setVisibility(View.VISIBLE);
                viewHolder.txtOriPrice.setVisibility(View.VISIBLE);
                viewHolder.txtDis_Amount.setVisibility(View.VISIBLE);
            }

            viewHolder.txtOriPrice.setPaintFlags(viewHolder.txtOriPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            Picasso.with(c).load(model_room_small.getFeature_img()).fit().centerInside()
                    .error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.progress_animation)
                    .into(viewHolder.img_item);
            viewHolder.txtName.setText(model_room_small.getRoom_name());

            // A count of 0 covers the card with the sold-out overlay. The card still responds to
            // taps, because availability is judged for the whole date range.
            if (model_room_small.getCount() == 0) {
                viewHolder.sold_out_layout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sold_out_layout.setVisibility(View.GONE);
            }


        }

        @Override
        public int getItemCount() {
            return model_room_smalls.size();
        }

        //----------------------------START OF VIEWHOLDER----------------------------------//

        public class OtherDatesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName,txtPrice,txtOriPrice,txtDis_Amount,txtSave,txtSold;
            ImageView img_item;
            LinearLayout main_layout;
            RelativeLayout sold_out_layout;

            ItemClickListener itemClickListener;

            public OtherDatesViewHolder(View view_delay) {
                super(view_delay);

                txtName = view_delay.findViewById(R.id.txtName);
                txtPrice = view_delay.findViewById(R.id.txtPrice);
                txtOriPrice = view_delay.findViewById(R.id.txtOriPrice);
                txtDis_Amount = view_delay.findViewById(R.id.txtDis_Amount);
                txtSave = view_delay.findViewById(R.id.txtSave);
                img_item = view_delay.findViewById(R.id.img_item);
                main_layout = view_delay.findViewById(R.id.main_layout);
                sold_out_layout = view_delay.findViewById(R.id.sold_out_layout);
                txtSold = view_delay.findViewById(R.id.txtSold);

                txtSold.setText(resources_language.getString(R.string.sold_out));
                txtSold.setAllCaps(true);

                // Cards are half the saved screen width less 100 px, with the image two thirds as
                // tall. With the default width of 700 that is 250 px wide and 165 px high. The
                // overlay gets the same layout params so it covers the card exactly.
                SharedPreferences pre = getSharedPreferences("ScreenResolution",MODE_PRIVATE);
                int width = pre.getInt("Width",700);
                int height = pre.getInt("Height",1000);

                ViewGroup.LayoutParams layoutParams = main_layout.getLayoutParams();
                layoutParams.width = (width/2)-100;
                main_layout.setLayoutParams(layoutParams);

                sold_out_layout.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams img_layoutParams = img_item.getLayoutParams();
                img_layoutParams.width = (width/2)-100;
                img_layoutParams.height = (int) (img_layoutParams.width * 0.66);
                img_item.setLayoutParams(img_layoutParams);

                view_delay.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
        //----------------------------END OF VIEWHOLDER----------------------------------//

    }

    /**
     * Loads the rooms for the current dates and booking key, with the agent and promo code when
     * logged in. Parsed rooms and alternative dates are copied into the shared lists on the main
     * thread, and then the room list, the no-rooms view or the promo card is shown.
     */
    public class RoomList extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        /**
         * Number of rooms in the response. It stays 0 when the request fails or the status is not
         * OK, and onPostExecute treats 0 as the no-rooms case.
         */
        int count_room = 0;
        boolean no_connection = false;
        String connection_error = "";
        /**
         * Set to the server's redirect target when the status is not OK. "login" sends the user
         * through checkingAgentStatus instead of showing the rooms.
         */
        String redirect = "";
        String promo_name = "";
        // The rooms are read here and handed to the adapter's list on the main thread.
        ArrayList<Model_Room> rooms_loaded;
        ArrayList<Model_Room_List_Date> dates_loaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Blocks the screen until onPostExecute dismisses the dialog, which it does on every
            // outcome.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent        = preferences_login_user.getString("agent", "null");

            // Dates go in the query as the dd-MM-yyyy strings. Only the promo code is URL-encoded;
            // the other values are appended as they are.
            String url_api = contextpage.getResources().getString(R.string.app_url_api_hotel_c3)+"?form=bookingapps&action=roomlist" +
                    "&company_id="+company_id+"" +
                    "&hotel_id="+hotel_id+"" +
                    "&date_from="+date_from_show+"" +
                    "&date_to="+date_to_show+"" +
                    "&booking_key="+booking_key+"" +
                    "&platform=hotel";

            // The agent and promo code are sent only for logged-in users. The code is left off
            // when empty or after the user asked to remove it.
            if (statuslogin.equals("1")) {
                url_api = url_api + "&agent="+agent;

                if (!promo_code.equals("") && !promo_code_removed) {
                    url_api = url_api + "&promo_code="+Uri.encode(promo_code);
                }
            }

            url_api = addLangAPI(url_api);
            System.out.print(url_api);

            try {

                URL url = new URL(url_api);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url_api);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response_allorder = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response_allorder.append(inputLine);
                }
                in .close();

                //print result
                System.out.println(response_allorder.toString());

                try {
                    // Any missing key or bad JSON in the success path drops into the JSONException
                    // handler, which reports the error plus the raw response. Rooms parsed before
                    // the failure are not shown, because rooms_loaded is only copied when parsing
                    // finishes without an exception.
                    JSONObject object = new JSONObject(response_allorder.toString());
                    if (object.getString("status").equals("OK")) {
                        JSONObject object_result = object.getJSONObject("result");

                        String discount_type = "";
                        double discount_amount = 0;

                        // One discount, given as a type and an amount, applies to every room in
                        // the list. A blank or non-numeric amount leaves 0, which means no
                        // discount in the adapter's price maths.
                        if (object_result.has("room_discount")) {
                            JSONObject object_room_discount = object_result.getJSONObject("room_discount");
                            discount_type = object_room_discount.getString("type");
                            String discount_amount_temp = object_room_discount.getString("discount").trim();
                            try {
                                discount_amount = Double.parseDouble(discount_amount_temp);
                            } catch (NumberFormatException e) {

                            }
                        }

                        // max_cnt is read only after min_cnt parses. If min_cnt is missing, both
                        // keep the values from the previous load.
                        if (object_result.has("min_cnt")) {
                            try {
                                min_cnt = Integer.parseInt(object_result.getString("min_cnt"));
                                max_cnt = Integer.parseInt(object_result.getString("max_cnt"));
                            } catch (NumberFormatException e) {

                            }
                        }

                        JSONArray room_list = object_result.getJSONArray("room_list");

                        rooms_loaded = new ArrayList<>();

                        for (int i = 0; i < room_list.length(); i++) {

                            JSONObject object_room_list = room_list.getJSONObject(i);
                            String room_id = object_room_list.getString("room_id");
                            String feature_img = object_room_list.getString("feature_img");
                            String room_name = object_room_list.getString("name");
                            String description = object_room_list.getString("description");
                            String currency = object_room_list.getString("currency");
                            int count = object_room_list.getInt("count");
                            int people = object_room_list.getInt("people");

                            // With max_cnt 2 and a room count of 5, the spinner offers only 0 to
                            // 2.
                            if (max_cnt > 0) {
                                if (count > max_cnt) {
                                    count = max_cnt;
                                }
                            }

                            // Quantity choices as strings from "0" to count inclusive, so count 3
                            // gives "0","1","2","3". The adapter relies on index i being quantity
                            // i.
                            ArrayList<String> room_count = new ArrayList<>();
                            for (int j = 0; j <= count ; j++) {
                                room_count.add(""+j);
                            }

                            ArrayList<String> url_img = new ArrayList<>();

                            JSONArray object_array_img = object_room_list.getJSONArray("feature_img_2");
                            for (int x=0; x < object_array_img.length(); x++) {
                                url_img.add(object_array_img.get(x).toString());
                            }

                            JSONObject object_price = object_room_list.getJSONObject("price");
                            // Thousands separators are stripped before parsing, so "1,250.00"
                            // becomes 1250.0. Any other non-numeric text throws
                            // NumberFormatException, which neither catch block here handles.
                            String price_original = object_price.getString("original").replace(",","");
                            String price_discount = object_price.getString("discount").replace(",","");
                            String price_final = object_price.getString("final").replace(",","");

                            double total_originalprice = Double.parseDouble(price_original);
                            double total_discountprice = Double.parseDouble(price_discount);
                            double total_finalprice = Double.parseDouble(price_final);


                            Model_Room model_room = new Model_Room();

                            model_room.setRoom_id(room_id);
                            model_room.setFeature_img(feature_img);
                            model_room.setRoom_name(room_name);
                            model_room.setDescription(description);
                            model_room.setPrice_original(total_originalprice);
                            model_room.setPrice_discount(total_discountprice);
                            model_room.setPrice_final(total_finalprice);
                            model_room.setCurrency(currency);
                            model_room.setCount(count);
                            model_room.setPeople(people);
                            model_room.setRoom_count(room_count);
                            model_room.setUrl_img(url_img);
                            model_room.setCount_chosen(0);
                            model_room.setDiscount_type(discount_type);
                            model_room.setDiscount_amount(discount_amount);

                            rooms_loaded.add(model_room);

                        }

                        count_room = room_list.length();

                        // Promo status is taken from the server only when there is no voucher.
                        // With a voucher, promo_code_applied keeps its earlier value.
                        if (voucher_receive_id.equals("")) {
                            String is_applied_promo = object_result.getString("promo_code_used");
                            if (is_applied_promo.equals("1")) {
                                promo_code_applied = true;

                                if (object_result.has("promo_detail")) {
                                    // promo_detail is read only when it is a JSON object, so any
                                    // other value, such as an array, leaves the name empty. When
                                    // it includes a code, that code replaces promo_code, so the
                                    // next request sends what the server applied.
                                    Object result = object_result.get("promo_detail");
                                    if (result instanceof JSONObject) {
                                        JSONObject object_promo = object_result.getJSONObject("promo_detail");
                                        String title = object_promo.getString("title");

                                        if (object_promo.has("code")) {
                                            String code = object_promo.getString("code");
                                            promo_code = code;
                                        }

                                        promo_name = title;

                                    }
                                }


                            } else {
                                promo_code_applied = false;

                            }
                        }

                        // A fresh list is built on every successful load, so an earlier
                        // alternative-date list is replaced, and left empty when rooms are
                        // available.
                        dates_loaded = new ArrayList<>();

                        if (room_list.length() == 0) {
                            // The server returns "[]" when there are no alternative dates and an
                            // object otherwise. Comparing the string form avoids calling
                            // getJSONObject on an array.
                            if (!object_result.getString("room_list_date").equals("[]")) {
                                JSONObject object_room_list_date = object_result.getJSONObject("room_list_date");

                                // Reads the two groups, "selected_date" and "other_date", with the
                                // same code. Both are parsed, and a missing group is skipped.
                                for (int i = 0; i < 2; i++) {
                                    String key ="";
                                    if (i==0) {
                                        key = "selected_date";
                                    } else {
                                        key = "other_date";
                                    }

                                    if (object_room_list_date.has(key)) {
                                        JSONArray object_room_date = object_room_list_date.getJSONArray(key);

                                        // only "other_date" entries are kept for the list of alternative dates
                                        for (int j = 0; j < object_room_date.length(); j++) {
                                            JSONObject object_room_list_date_new = object_room_date.getJSONObject(j);


                                            String date_from = object_room_list_date_new.getString("date_from");
                                            String date_to = object_room_list_date_new.getString("date_to");
                                            int is_available = object_room_list_date_new.getInt("is_available");

                                            Model_Room_List_Date model_room_list_date = new Model_Room_List_Date();
                                            model_room_list_date.setDate_from(date_from);
                                            model_room_list_date.setDate_to(date_to);
                                            model_room_list_date.setIs_available(is_available);

                                            JSONArray object_room_list_small = object_room_list_date_new.getJSONArray("room_list");
                                            ArrayList<Model_Room_Small> model_room_smalls = new ArrayList<>();
                                            model_room_smalls.clear();

                                            for (int k = 0; k < object_room_list_small.length(); k++) {
                                                JSONObject object_room_list_small_new = object_room_list_small.getJSONObject(k);

                                                String featured_img_url = object_room_list_small_new.getString("featured_img_url");
                                                String room_name = object_room_list_small_new.getString("name");
                                                String currency = object_room_list_small_new.getString("currency");
                                                int count = object_room_list_small_new.getInt("count");

                                                JSONObject object_price = object_room_list_small_new.getJSONObject("price");
                                                String price_original = object_price.getString("original").replace(",","");
                                                String price_discount = object_price.getString("discount").replace(",","");
                                                String price_final = object_price.getString("final").replace(",","");

                                                double total_originalprice = Double.parseDouble(price_original);
                                                double total_discountprice = Double.parseDouble(price_discount);
                                                double total_finalprice = Double.parseDouble(price_final);

                                                Model_Room_Small model_room_small = new Model_Room_Small();
                                                model_room_small.setFeature_img(featured_img_url);
                                                model_room_small.setRoom_name(room_name);
                                                model_room_small.setPrice_original(total_originalprice);
                                                model_room_small.setPrice_discount(total_discountprice);
                                                model_room_small.setPrice_final(total_finalprice);
                                                model_room_small.setCurrency(currency);
                                                model_room_small.setCount(count);

                                                model_room_smalls.add(model_room_small);
                                            }

                                            model_room_list_date.setModel_room_smalls(model_room_smalls);

                                            if (key.equals("other_date")) {
                                                dates_loaded.add(model_room_list_date);
                                            }


                                        }
                                    }

                                }


                            }

                        }

                    } else {

                        // Some error responses carry an object with a redirect target; others
                        // carry plain text, which is left alone, so redirect stays empty.
                        if (object.getString("result").startsWith("{")) {
                            JSONObject object_result1 = object.getJSONObject("result");
                            redirect = object_result1.getString("redirect");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error is reported the same way as a network error, with the parser
                    // message followed by the raw response.
                    no_connection = true;
                    connection_error = e.getMessage()+response_allorder.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);

            if (no_connection) {
                // A failed request leaves the lists and the layout as they were and only shows the
                // alert.
                connection_alert(connection_error);
            } else {

                if (redirect.equals("login")) {

                    // The server asked for a new login, so the agent session is checked instead of
                    // showing results.
                    checkingAgentStatus();

                } else {

                    // Saves the dates of the last successful load. commit() writes before
                    // continuing, so the saved dates are current when the next screen opens.
                    SharedPreferences.Editor editor = getSharedPreferences("StayDate", MODE_PRIVATE).edit();
                    editor.putString("date_from", date_from_show);
                    editor.putString("date_to", date_to_show);
                    editor.commit();

                    // The adapter's own list is refilled in place on the main thread. Each reload
                    // also resets every room's count_chosen to 0, because the new models start at
                    // 0.
                    if (rooms_loaded != null) {
                        model_rooms.clear();
                        model_rooms.addAll(rooms_loaded);
                    }

                    if (dates_loaded != null) {
                        model_room_list_dates.clear();
                        model_room_list_dates.addAll(dates_loaded);
                        if (rv_dates.getAdapter() != null) {
                            rv_dates.getAdapter().notifyDataSetChanged();
                        }
                    }

                    // No rooms: the alternative-dates list and message replace the room list, and
                    // the promo UI is hidden.
                    if (count_room == 0) {
                        rv_dates.setVisibility(View.VISIBLE);
                        rv_room.setVisibility(View.GONE);
                        txtOtherDate.setVisibility(View.VISIBLE);
                        no_item_layout.setVisibility(View.VISIBLE);
                        txtMessage.setText(resources_language.getString(R.string.no_room_available));
                        // A new OtherDatesAdapter is attached on each no-rooms result; it shows
                        // the refilled model_room_list_dates.
                        rv_dates.setAdapter(new OtherDatesAdapter(contextpage,model_room_list_dates));
                        rv_dates.setLayoutManager(new LinearLayoutManager(contextpage));

                        promo_enter_layout.setVisibility(View.GONE);
                        promo_code_layout.setVisibility(View.GONE);

                    } else {
                        rv_dates.setVisibility(View.GONE);
                        rv_room.setVisibility(View.VISIBLE);
                        txtOtherDate.setVisibility(View.GONE);
                        no_item_layout.setVisibility(View.GONE);

                        roomRatesAdapter.notifyDataSetChanged();

                        // An applied code turns the card into a notice with a remove button. The
                        // title, code and apply-new parts are hidden, and the remove button gets
                        // all four corners rounded because it now stands alone.
                        if (promo_code_applied) {


                            promo_auto_layout.setVisibility(View.VISIBLE);
                            promo_enter_layout.setVisibility(View.GONE);
                            promo_code_layout.setVisibility(View.VISIBLE);

                            txtPromoCodeDesc.setText(resources_language.getString(R.string.using_promo_code_a)+"\n"+promo_name+"\n"+resources_language.getString(R.string.using_promo_code_b));
                            btnApplyPromo.setText(resources_language.getString(R.string.remove_promo_code));

                            txtPromoCodeTitle.setVisibility(View.GONE);
                            txtPromoCode.setVisibility(View.GONE);
                            txtPromoCodeTitle.setVisibility(View.GONE);
                            txtTNC_promo.setVisibility(View.GONE);

                            btnApplyNewPromo.setVisibility(View.GONE);
                            separator_promo.setVisibility(View.GONE);

                            GradientDrawable background_promo_button = new GradientDrawable();
                            background_promo_button.setShape(GradientDrawable.RECTANGLE);
                            background_promo_button.setCornerRadii(new float[] {10, 10, 10, 10, 10, 10, 10, 10});
                            background_promo_button.setColor(Color.parseColor(secondary_color));
                            btnApplyPromo.setBackgroundDrawable(background_promo_button);

                        } else {
                            // A code was sent but the server did not apply it and the user had not
                            // asked to remove it, so the code entered is treated as wrong.
                            if (!promo_code.equals("") && !promo_code_applied && !promo_code_removed) {
                                Toast.makeText(getApplicationContext(),resources_language.getString(R.string.wrong_promo_code_entered),Toast.LENGTH_LONG).show();
                            }

                            // Logged-in users without a voucher or an applied code are offered a
                            // suggested code. GetPromoCode writes it into promo_code, and the
                            // apply button then sends it.
                            if (statuslogin.equals("1")) {
                                if (voucher_receive_id.equals("") && !promo_code_applied) {
                                    new Hotel_Booking_v2.GetPromoCode().execute();
                                }
                            }
                        }


                    }
                }
            }
            // Dismissed last, after every branch, so the screen unblocks whatever the outcome.
            pd.dismiss();

        }
    }

    /**
     * One room as shown in the main list. Server prices are stored as parsed; room_count holds the
     * spinner entries and count_chosen the quantity the spinner should show after a refresh.
     */
    public class Model_Room {
        String room_id;
        String feature_img;
        String room_name;
        String description;
        double price_original;
        double price_discount;
        double price_final;
        String currency;
        int count;
        int people;
        /**
         * Strings "0" through the capped count, in order, used as the spinner's entries.
         */
        ArrayList<String> room_count;
        ArrayList<String> url_img;
        /**
         * Quantity the spinner is set to on bind. RoomList resets it to 0, and
         * confirm_CustomDialog sets it when the chosen room type changes.
         */
        int count_chosen;

        /**
         * Copied from the list-wide room_discount. A type other than "amount" is treated as a
         * percentage.
         */
        String discount_type;
        double discount_amount;

        public ArrayList<String> getRoom_count() {
            return room_count;
        }

        public void setRoom_count(ArrayList<String> room_count) {
            this.room_count = room_count;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice_original() {
            return price_original;
        }

        public void setPrice_original(double price_original) {
            this.price_original = price_original;
        }

        public double getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(double price_discount) {
            this.price_discount = price_discount;
        }

        public double getPrice_final() {
            return price_final;
        }

        public void setPrice_final(double price_final) {
            this.price_final = price_final;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPeople() {
            return people;
        }

        public void setPeople(int people) {
            this.people = people;
        }

        public ArrayList<String> getUrl_img() {
            return url_img;
        }

        public void setUrl_img(ArrayList<String> url_img) {
            this.url_img = url_img;
        }

        public int getCount_chosen() {
            return count_chosen;
        }

        public void setCount_chosen(int count_chosen) {
            this.count_chosen = count_chosen;
        }

        public String getDiscount_type() {
            return discount_type;
        }

        public void setDiscount_type(String discount_type) {
            this.discount_type = discount_type;
        }

        public double getDiscount_amount() {
            return discount_amount;
        }

        public void setDiscount_amount(double discount_amount) {
            this.discount_amount = discount_amount;
        }
    }

    /**
     * A room inside one alternative date range. It has only display fields and count, where 0
     * shows the sold-out overlay.
     */
    public class Model_Room_Small {
        String feature_img;
        String room_name;
        String description;
        double price_original;
        double price_discount;
        double price_final;
        String currency;
        int count;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getPrice_original() {
            return price_original;
        }

        public void setPrice_original(double price_original) {
            this.price_original = price_original;
        }

        public double getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(double price_discount) {
            this.price_discount = price_discount;
        }

        public double getPrice_final() {
            return price_final;
        }

        public void setPrice_final(double price_final) {
            this.price_final = price_final;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * One alternative date range with its availability flag and rooms. Only ranges with
     * is_available 1 respond to taps.
     */
    public class Model_Room_List_Date {
        String date_from,date_to;
        int is_available;

        ArrayList<Model_Room_Small> model_room_smalls = new ArrayList<>();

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

        public int getIs_available() {
            return is_available;
        }

        public void setIs_available(int is_available) {
            this.is_available = is_available;
        }

        public ArrayList<Model_Room_Small> getModel_room_smalls() {
            return model_room_smalls;
        }

        public void setModel_room_smalls(ArrayList<Model_Room_Small> model_room_smalls) {
            this.model_room_smalls = model_room_smalls;
        }
    }

    /**
     * Asks the server for a booking key for this hotel, with the voucher and agent when there are
     * any. On success it stores the key, saves it to the BookingHotel preferences and starts
     * RoomList, so RoomList runs with a key.
     */
    public class BookingKeyCreate extends AsyncTask<String,String,String> {
        /**
         * "none" marks success. Otherwise it holds the server message shown in a toast. It stays
         * null only when the JSON fails to parse, and then no_connection is set and it is not
         * read.
         */
        String error_message;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent        = preferences_login_user.getString("agent", "null");

            // Uses app_company_id from preferences, not the company_id passed in the intent.
            String url_api = contextpage.getResources().getString(R.string.app_url_api_hotel_c3)+"?form=BookingApps&action=createBookingKey&company_id="+app_company_id+"" +
                    "&hotel_id="+hotel_id+"" +
                    "&dev=1&platform=hotel";

            if (!voucher_receive_id.isEmpty()) {
                url_api = url_api+"&voucher_receive_id="+voucher_receive_id;
            }

            // The agent is sent only when it is at least 5 characters and not the text "null". A
            // short value is treated the same as no agent.
            if (agent.equals("") || agent.equals("null") || agent.length()<5) {

            } else {
                url_api = url_api + "&agent="+agent;

            }

            url_api = addLangAPI(url_api);
            System.out.print(url_api);

            try {

                URL url = new URL(url_api);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url_api);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response_BookingKeyCreate = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response_BookingKeyCreate.append(inputLine);
                }
                in .close();

                //print result
                System.out.println(response_BookingKeyCreate.toString());


                try {
                    JSONObject object = new JSONObject(response_BookingKeyCreate.toString());
                    if (object.getString("status").equals("OK")) {
                        JSONObject object_result = object.getJSONObject("result");
                        error_message = "none";
                        // Written straight to the Activity field, where RoomList and getRoomExtras
                        // read it.
                        booking_key = object_result.getString("booking_key");


                    } else {
                        // A non-OK response must carry "message"; without it the JSONException
                        // handler reports the response instead.
                        error_message = object.getString("message");

                        if (object.getString("result").startsWith("{")) {
                            JSONObject object_result1 = object.getJSONObject("result");
                            redirect = object_result1.getString("redirect");
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response_BookingKeyCreate.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (redirect.equals("login")) {

                    checkingAgentStatus();

                } else {
                    // Only a successful key starts the room load. On failure the list stays empty
                    // and the message is shown alongside the localized sign-in hint.
                    if (error_message.equals("none")) {

                        // apply() writes in the background; later code reads the key from the
                        // field, not from preferences.
                        SharedPreferences.Editor editor = getSharedPreferences("BookingHotel",MODE_PRIVATE).edit();
                        editor.putString("booking_key",booking_key);
                        editor.apply();

                        new Hotel_Booking_v2.RoomList().execute();

                    } else {
                        Toast.makeText(getApplicationContext(),error_message+" . "+resources_language.getString(R.string.alert_sign_in),Toast.LENGTH_LONG).show();

                    }

                }
            }

        }
    }

    /**
     * Fetches a promo code the user could apply for these dates. When one exists, the promo card
     * shows its title, description and code, and promo_code is set so the apply button sends it.
     */
    public class GetPromoCode extends AsyncTask<String,String,String> {
        String title = "";
        String description = "";
        String error_message;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent        = preferences_login_user.getString("agent", "null");

            // This request goes to the app_url_api_hotel address, not the _c3 address the other
            // tasks use, and always sends the agent value, even "null".
            String url_api = contextpage.getResources().getString(R.string.app_url_api_hotel)+"?form=miscapps&action=promocode&company_id="+app_company_id+"&agent="+agent+"&date_from="+date_from_show+"&date_to="+date_to_show;

            url_api = addLangAPI(url_api);
            System.out.print(url_api);

            try {

                URL url = new URL(url_api);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url_api);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response_promo = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response_promo.append(inputLine);
                }
                in .close();

                //print result
                System.out.println(response_promo.toString());

                try {
                    JSONObject object = new JSONObject(response_promo.toString());

                    // An "error_message" key means no offer. Otherwise the list is read from
                    // "result_2" when present, falling back to "result".
                    if (object.has("error_message")) {
                        error_message = object.getString("error_message");
                    } else {
                        error_message = "none";

                        JSONArray object_array = null;
                        if (object.has("result_2")) {
                            object_array = object.getJSONArray("result_2");
                        } else {
                            object_array = object.getJSONArray("result");
                        }

                        // When there are several offers, each one overwrites the last, so the
                        // final entry is shown and stored in promo_code. An empty list leaves the
                        // title empty, and the card is then hidden.
                        for (int i = 0; i < object_array.length(); i++) {
                            JSONObject object_promo = object_array.getJSONObject(i);
                            title = object_promo.getString("title");
                            description = object_promo.getString("description");
                            promo_code = object_promo.getString("code");
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response_promo.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                // The card appears only for a successful reply with a title. An empty title hides
                // it even without an error.
                if (error_message.equals("none") && !title.isEmpty()) {

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    // The whole "Promo code : CODE" line is bold, since the span runs from 0 to
                    // the full length.
                    SpannableStringBuilder code_promo = new SpannableStringBuilder(resources_language.getString(R.string.promo_code)+" : "+promo_code);
                    int boldStartAt   = 0;
                    int boldEndAt     = code_promo.length();
                    code_promo.setSpan( new StyleSpan(android.graphics.Typeface.BOLD), boldStartAt,boldEndAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(code_promo);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);

                    // Labels the button for applying, which clears promo_code_removed in the click
                    // handler so RoomList sends the code.
                    btnApplyPromo.setText(resources_language.getString(R.string.apply_promo_code));

                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);

                } else {
                    promo_code_layout.setVisibility(View.GONE);
                }

            }



        }
    }

    /**
     * Loads the hotel's terms of service and privacy policy so the matching buttons show only when
     * there is text to open. It runs once from setDefault, alongside the booking-key request.
     */
    public class getTerms extends AsyncTask<String,String,String> {
        String success;
        String error;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            String url_api = contextpage.getResources().getString(R.string.app_url_api_hotel_c3)+"?form=HotelApps&action=hoteldetail&platform=hotel";

            url_api = addLangAPI(url_api);

            // The parameters go in a form-encoded POST body, not the URL, and the language stays
            // in the query string.
            String data = "&company_id="+company_id+"" +
                    "&hotel_id="+hotel_id+"";

            try {
                URL url = new URL(url_api);
                // The connection is cast to HttpsURLConnection, so this request expects the _c3
                // address to use https.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                //add request header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8");
                // Content-Length is the body's UTF-8 byte count. writeBytes sends the low byte of
                // each char, which gives the same bytes when the ids are ASCII.
                conn.setRequestProperty( "Content-Length", Integer.toString( data.getBytes(Charset.forName("UTF-8")).length ));
                conn.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + url_api);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;

                StringBuilder stringBuilder_roomdetail = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    stringBuilder_roomdetail.append(inputLine);
                }
                in .close();

                try {
                    JSONObject object = new JSONObject(stringBuilder_roomdetail.toString());

                    // A missing field becomes an empty string, which hides its button. A non-OK
                    // status leaves all three unchanged.
                    if (object.getString("status").equals("OK")) {
                        JSONObject object_result   = object.getJSONObject("result");

                        if (object_result.has("terms_conditions")) {
                            terms_conditions = object_result.getString("terms_conditions");
                        } else {
                            terms_conditions = "";
                        }

                        if (object_result.has("terms_services")) {
                            terms_services = object_result.getString("terms_services");
                        } else {
                            terms_services = "";
                        }

                        if (object_result.has("privacy_policy")) {
                            privacy_policy = object_result.getString("privacy_policy");
                        } else {
                            privacy_policy = "";
                        }

                    }

                } catch (JSONException e) {
                    // Unlike the other tasks, a JSON error here shows no alert. The fields keep
                    // their values, initially empty, so the buttons stay hidden.
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);

            if (no_connection) {
                connection_alert(connection_error);
            } else {

                // The terms strip is hidden only when both texts are empty. Each button is then
                // shown or hidden on its own.
                if (terms_services.equals("") && privacy_policy.equals("")) {
                    layout_terms.setVisibility(View.GONE);
                } else {
                    layout_terms.setVisibility(View.VISIBLE);
                }

                if (terms_services.equals("")) {
                    btnTerms.setVisibility(View.GONE);
                } else {
                    btnTerms.setVisibility(View.VISIBLE);
                }

                if (privacy_policy.equals("")) {
                    btnPolicy.setVisibility(View.GONE);
                } else {
                    btnPolicy.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    /**
     * Runs after Book. It asks for the extras available to the chosen room and quantity, takes the
     * room price from the reply, and opens the details screen when there are no extras or the
     * extras screen otherwise, passing the full reply and closing this screen.
     */
    public class getRoomExtras extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String response_extras;
        int count_extras;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent        = preferences_login_user.getString("agent", "null");
            // Sends the current selection: room_id_confirm and room_qty_confirm, with the dates
            // and booking key from the earlier requests.
            String url_api = contextpage.getResources().getString(R.string.app_url_api_hotel_c3)+"?form=BookingApps&action=extralist" +
                    "&company_id="+company_id+"" +
                    "&hotel_id="+hotel_id+"" +
                    "&date_from="+date_from_show+"" +
                    "&date_to="+date_to_show+"" +
                    "&booking_key="+booking_key+"" +
                    "&room_id="+room_id_confirm+"" +
                    "&room_qty="+room_qty_confirm+"" +
                    "&platform=hotel";

            // Same agent rule as BookingKeyCreate: values under 5 characters or the text "null"
            // are not sent.
            if (agent.equals("") || agent.equals("null") || agent.length()<5) {

            } else {
                url_api = url_api + "&agent="+agent;
            }

            url_api = addLangAPI(url_api);
            System.out.print(url_api);

            try {

                URL url = new URL(url_api);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url_api);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response_roomextra = new StringBuilder();

                while ((inputLine = in .readLine()) != null) {
                    response_roomextra.append(inputLine);
                }
                in .close();

                //print result
                System.out.println("RESULT: "+response_roomextra.toString());

                // The raw reply is kept and passed on as room_extra_json, so the next screen
                // parses the extras itself.
                response_extras = response_roomextra.toString();

                try {
                    JSONObject object = new JSONObject(response_roomextra.toString());
                    if (object.getString("status").equals("OK")) {
                        JSONObject object_result   = object.getJSONObject("result");

                        JSONArray object_array_extra_list = object_result.getJSONArray("extra_list");
                        count_extras = object_array_extra_list.length();

                        JSONArray object_price = object_result.getJSONArray("room_price");
                        // Each entry's final price overwrites room_price_confirm, so the last
                        // entry's value is passed on. Text that does not parse leaves the earlier
                        // value.
                        for (int i = 0; i < object_price.length(); i++) {
                            JSONObject object_price_new = object_price.getJSONObject(i);

                            String price = object_price_new.getString("final");

                            try {
                                room_price_confirm = Double.parseDouble(price);
                            } catch (NumberFormatException e) {

                            }

                        }

                    } else {

                        if (object.getString("result").startsWith("{")) {
                            JSONObject object_result1 = object.getJSONObject("result");
                            redirect = object_result1.getString("redirect");
                        }

                        // A non-OK reply without a login redirect is shown as an error, using the
                        // server message or, if missing, the raw reply.
                        if (!redirect.equals("login")) {
                            no_connection = true;
                            connection_error = object.optString("message", response_extras);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println(" ERROR >> "+e.getMessage());
                    no_connection = true;
                    connection_error = e.getMessage()+response_roomextra.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String a) {
            super.onPostExecute(a);

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // A login redirect checks the agent session and stays here; nothing else is
                // opened.
                if (redirect.equals("login")) {

                    checkingAgentStatus();

                } else if (count_extras == 0) {

                    // No extras: the details screen opens directly with room_extra set to 0, along
                    // with the dates, booking key, room selection, price and voucher.
                    Intent intent = new Intent(contextpage, Hotel_Booking_Details_v2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("date_from", date_from_show);
                    bundle.putString("date_to", date_to_show);
                    bundle.putString("hotel_id", hotel_id);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("booking_key", booking_key);
                    bundle.putString("room_id", room_id_confirm);
                    bundle.putInt("room_qty", room_qty_confirm);
                    bundle.putDouble("room_price", room_price_confirm);
                    bundle.putString("room_name", room_name_confirm);
                    bundle.putInt("room_qty_people", room_qty_people_confirm);
                    bundle.putString("currency", currency_room_confirm);
                    bundle.putDouble("room_extra", 0);
                    bundle.putString("room_extra_json", response_extras);
                    bundle.putString("company_id", company_id);
                    bundle.putString("payment_method", payment_method);
                    bundle.putString("voucher_receive_id", voucher_receive_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } else {
                    // Extras exist: the extras screen gets the same values minus room_extra, which
                    // is worked out there.
                    Intent intent = new Intent(contextpage, Hotel_Booking_Extra_v2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("date_from", date_from_show);
                    bundle.putString("date_to", date_to_show);
                    bundle.putString("hotel_id", hotel_id);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("hotel_name", hotel_name);
                    bundle.putString("booking_key", booking_key);
                    bundle.putString("room_id", room_id_confirm);
                    bundle.putInt("room_qty", room_qty_confirm);
                    bundle.putDouble("room_price", room_price_confirm);
                    bundle.putString("room_name", room_name_confirm);
                    bundle.putInt("room_qty_people", room_qty_people_confirm);
                    bundle.putString("currency", currency_room_confirm);
                    bundle.putString("room_extra_json", response_extras);
                    bundle.putString("company_id", company_id);
                    bundle.putString("payment_method", payment_method);
                    bundle.putString("voucher_receive_id", voucher_receive_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }
            }


            // Dismissed after the next screen is started and finish() called, which is still valid
            // because the Activity is not yet destroyed.
            pd.dismiss();

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The right-hand menu item opens or closes the drawer on the right edge, the only way to reach
     * it, since the toolbar indicator is off.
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

    @Override
    public void onResume() {
        super.onResume();
        // Login status is reread on every return to the screen, because it may have changed
        // elsewhere. A logged-in user has the agent session checked.
        statuslogin = loginstatus.getPreferences(Hotel_Booking_v2.this,"status");

        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer items are rebuilt for the current login status on each resume.
        DrawerItem DI = new DrawerItem();
        DI.DrawerItem(this, rv_drawer,statuslogin,drawer);

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Checks that the stored agent session is still usable. With no agent stored, it clears the
     * login preferences, sets status to "0" and restarts at HomePage_v2 as a new task, clearing
     * the back stack. Otherwise AgentCheckingClass does the check.
     */
    private void checkingAgentStatus() {
        //PROCESS this if need checking agent status,

        SharedPreferences preferences_login_user = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = preferences_login_user.getString("agent", "null");

        // Only an empty agent or the text "null" counts as missing here; unlike the request
        // builders, there is no length check.
        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor editor_agent = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor_agent.putString("agent", "");
            editor_agent.putString("access_key", "");
            editor_agent.putString("aKey", "");
            editor_agent.putString("role","");
            editor_agent.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this,"status", "0");

            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } else  {
            AgentCheckingClass agentCheck = new AgentCheckingClass();
            agentCheck.checkingAgentStatus(this);
        }

    }

    /**
     * Shows a request's error text in a dialog with a single OK button that only closes it. Every
     * task calls this from onPostExecute on the main thread.
     */
    public void connection_alert (final String connection) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        //POPUP ALERT
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(connection);

        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        dialog.cancel();
                    }
                });

        builder.show();
    }

}
