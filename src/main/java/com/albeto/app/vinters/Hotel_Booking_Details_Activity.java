/*
 * Shows the booking details for one hotel room from the launching intent, collects guest details
 * and an arrival time, and submits the booking by credit card, online banking, pay-at-hotel or
 * token. AsyncTask subclasses call the hotel API: getRoomNewPrice reprices when a promo code is
 * applied or removed, GetPromoCode and CheckPromoCode fill the promo card, User_Profile prefills
 * the guest fields and loads the token balance, and sendTAC opens the TAC field. Shared fields
 * link them: promo_code and the two promo flags choose the price request, payment_using records
 * the method btnBook submits, and payment_via_* values of "0" hide methods.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
 * State lives in plain fields that both the UI thread and the background doInBackground methods
 * read and write: room_price, room_extra_json and the payment_via_* strings are assigned in
 * getRoomNewPrice's background step, promo_code in GetPromoCode's, and token in User_Profile's.
 * Later onPostExecute calls and click handlers then read them, so the value seen on the UI thread
 * is whatever the latest finished task left behind.
 */
public class Hotel_Booking_Details_Activity extends AppCompatActivity {

    DrawerLayout drawer;
    /**
     * Used as a helper for its getPreferences and setPreferences calls on the stored "status"
     * value; it is constructed directly here and in checkingAgentStatus, and is never started as a
     * screen.
     */
    Login_Page_Activity loginstatus;
    /**
     * The stored "status" preference. The value "1" enables the profile load, the promo
     * suggestions and the agent check in onResume; any other value hides the token button in
     * onCreate. It is read again on every onResume.
     */
    String status;

    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    TextView txtDateCheckIn, txtDatecheckout, txtRoom, txtroomname_title, txtRoomName_qty, txtroomprice, txtextraprice, txttotalprice, txtdeposit, txtBookNow, txtToken;
    Button btnApplyPromo, btnApplyNewPromo, btnApplyTextPromo;
    ImageView btn_exit_voucher;
    /**
     * date_from_show and date_to_show are displayed as they arrive, sent unchanged in the price
     * and promo URLs, and parsed as dd-MM-yyyy to count the nights.
     */
    String date_from_show, date_to_show, hotel_id, hotel_name, booking_key, room_id, room_name, currency;
    /**
     * title, hour and minute hold the current spinner selections and are passed into the payment
     * tasks. room_extra_json holds the last price/extras JSON: first the intent's copy, then each
     * response that getRoomNewPrice receives.
     */
    String title, hour, minute, room_extra_json;
    /**
     * Each holds the server's flag for one payment method. A value of "0" hides that method's
     * button; any other value leaves the button as it is, so a hidden button is not shown again by
     * a later refresh.
     */
    String payment_via_credit_card, payment_via_online_banking, payment_via_token, payment_via_pay_at_hotel;

    /**
     * Title of the promo entry whose code equals promo_code, set by CheckPromoCode and used in the
     * "You are now using promo code" text.
     */
    String title_promo;
    /**
     * room_price is the per-room price, replaced by the server's final price after a reprice;
     * room_extra is the extras total from the intent; room_total_with_extra is room_price times
     * room_qty plus room_extra; token is the balance loaded by User_Profile, and 0 makes the token
     * button show a toast instead of starting a TAC request.
     */
    double room_price, room_total_with_extra, room_extra, token;
    int room_qty, room_qty_people, total_days;
    LinearLayout extra_big_layout;

    // color
    String primary_color, secondary_color, tertiary_color, title_color, button_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    //arraylist
    ArrayList<String> title_array = new ArrayList<>();
    /**
     * These lists are filled by setArray and wrapped by the spinner adapters in onCreate, so
     * setArray has to run before the adapters are built or the spinners start empty.
     */
    ArrayList<String> hour_array = new ArrayList<>();
    ArrayList<String> minute_array = new ArrayList<>();

    RelativeLayout btnBook, btnOnline, btnToken, etTAC_layout;
    EditText etFirstName, etPhone, etEmail, etAdditional, etTAC, etPromo_Code;
    Spinner spinner_title, spinner_hour, spinner_minute;
    RecyclerView rv_extra;
    /**
     * One of "creditcard", "online", "hotel" or "token", set by the four method buttons. While it
     * is empty btnBook only shows the "Please choose payment method" toast.
     */
    String payment_using = "";

    /**
     * Mirrors the server's promo_code_used == "1". While true, btnApplyPromo reads "Remove Promo
     * Code" and its click asks getRoomNewPrice to remove the code.
     */
    boolean promo_code_applied = false;
    /**
     * When true, the next getRoomNewPrice sends remove_code=1 instead of promo_code, and the
     * "Wrong promo code entered" toast is held back because removal is expected to leave no code
     * applied.
     */
    boolean promo_code_removed = false;

    RelativeLayout btnPayLater, btnCreditCard, promo_code_layout, separator_promo, promo_auto_layout, promo_enter_layout;
    LinearLayout whole_applypromo_button;
    TextView txtPromoCode, txtPromoCodeTitle, txtPromoCodeDesc, txtTNC_promo;
    ScrollView scrollView;

    /**
     * promo_code is the code sent when repricing. It starts from the intent, is replaced by a
     * typed code or by the last code GetPromoCode loads, and is not cleared by a removal.
     * company_id_hotel falls back to the AppCompanyID preference when the intent carries none.
     */
    String promo_code = "", company_id_hotel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply these extras; getExtras() is used without a null check and the
        // missing keys become null or 0, which the later equals calls and price labels depend on.
        Bundle extras = getIntent().getExtras();
        date_from_show = extras.getString("date_from");
        date_to_show = extras.getString("date_to");
        hotel_id = extras.getString("hotel_id");
        hotel_name = extras.getString("hotel_name");
        booking_key = extras.getString("booking_key");
        room_id = extras.getString("room_id");
        room_qty = extras.getInt("room_qty");
        room_price = extras.getDouble("room_price");
        room_name = extras.getString("room_name");
        room_qty_people = extras.getInt("room_qty_people");
        currency = extras.getString("currency");
        room_extra = extras.getDouble("room_extra");
        room_extra_json = extras.getString("room_extra_json");
        promo_code = extras.getString("promo_code");
        company_id_hotel = extras.getString("COMPANY_ID","");
        // An intent value of "" or a missing COMPANY_ID both reach this fallback, because
        // getString is given "" as its default.
        if(company_id_hotel.equals("")){
            SharedPreferences companydatasave = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            company_id_hotel = companydatasave.getString("COMPANY_ID","");
        }

        // Each colour is later passed to Color.parseColor, which throws IllegalArgumentException
        // for the "null" default, so the AppColorTheme preferences must hold colour strings such
        // as "#112233" before this screen opens.
        SharedPreferences colordatasave = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = colordatasave.getString("primary", "null");
        secondary_color = colordatasave.getString("secondary", "null");
        tertiary_color = colordatasave.getString("tertiary", "null");
        button_color = colordatasave.getString("button", "null");
        title_color = colordatasave.getString("title", "null");
        dashboard_color = colordatasave.getString("dashboard", "null");
        nav_top_color = colordatasave.getString("nav_top", "null");
        logo_color = colordatasave.getString("logo", "null");
        icon_color = colordatasave.getString("icon", "null");
        toolbar_color = colordatasave.getString("toolbar", "null");
        transparent_color = colordatasave.getInt("transparent", 000000);

        // The layout has to be inflated here, before any findViewById below, because the views
        // only exist once setContentView has run.
        setContentView(R.layout.hotel_booking_details);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer icon is switched off after syncState, so the drawer is toggled through the
        // menuRight item in onOptionsItemSelected rather than the toolbar icon.
        toggle.setDrawerIndicatorEnabled(false);

        // Window.setStatusBarColor only exists from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is on the exact string "#ffffff"; a white written as "#FFFFFF" or "#fff"
            // does not match and is used as the status bar colour itself.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // status must be read before checkPromoCode below, which tests it to decide whether to
        // start GetPromoCode.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        txtDateCheckIn = findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = findViewById(R.id.txtDatecheckout);
        txtRoom = findViewById(R.id.txtRoom);
        txtroomname_title = findViewById(R.id.txtroomname_title);
        txtRoomName_qty = findViewById(R.id.txtRoomName_qty);
        rv_extra = findViewById(R.id.rv_extra);
        txtroomprice = findViewById(R.id.txtroomprice);
        txtextraprice = findViewById(R.id.txtextraprice);
        txttotalprice = findViewById(R.id.txttotalprice);
        txtdeposit = findViewById(R.id.txtdeposit);
        btnBook = findViewById(R.id.btnBook);
        txtBookNow = findViewById(R.id.txtBookNow);
        txtToken = findViewById(R.id.txtToken);

        spinner_title = findViewById(R.id.spinner_title);
        spinner_hour = findViewById(R.id.spinner_hour);
        spinner_minute = findViewById(R.id.spinner_minute);

        etTAC_layout = findViewById(R.id.etTAC_layout);
        btnOnline = findViewById(R.id.btnOnline);
        btnToken = findViewById(R.id.btnToken);
        btnCreditCard = findViewById(R.id.btnCreditCard);
        btnPayLater = findViewById(R.id.btnPayLater);

        scrollView = findViewById(R.id.scrollView);

        etFirstName = findViewById(R.id.etFirstName);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        etAdditional = findViewById(R.id.etAdditional);
        etTAC = findViewById(R.id.etTAC);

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

        // The promo card and the manual-entry form start hidden; checkPromoCode, CheckPromoCode or
        // GetPromoCode show the card once they know which state applies.
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);

        // setColor styles the buttons, setArray fills the spinner lists, and checkPromoCode parses
        // the intent's room_extra_json, which may start CheckPromoCode or GetPromoCode and hides
        // unavailable payment methods.
        setColor();
        setArray();
        checkPromoCode();

        // With status "1" User_Profile prefills the form and loads token; otherwise the token
        // button is removed outright, since no balance will be loaded.
        if (status.equals("1")) {
            new User_Profile().execute();
        } else {
            btnToken.setVisibility(View.GONE);
        }

        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promo_code_layout.setVisibility(View.GONE);
            }
        });

        // The same button applies or removes: if a promo is applied, promo_code_removed becomes
        // true and the reprice asks for removal; otherwise it sends the current promo_code, which
        // is usually the suggestion GetPromoCode placed there.
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!promo_code_applied) {
                    promo_code_removed = false;
                } else {
                    promo_code_removed = true;
                }
                new getRoomNewPrice().execute();
            }
        });

        // Swaps the suggestion row for the text field; getRoomNewPrice's onPostExecute swaps them
        // back after any reprice.
        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        // Blank input is ignored. Clearing the field right after execute is harmless, because
        // doInBackground reads the promo_code field, not the text box.
        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String promo_entered = etPromo_Code.getText().toString();
                if (!promo_entered.equals("")) {
                    promo_code_removed = false;
                    promo_code = promo_entered;
                    new getRoomNewPrice().execute();
                    etPromo_Code.getText().clear();
                }
            }
        });

        // The TAC field stays hidden until sendTAC reports status "OK".
        etTAC_layout.setVisibility(View.GONE);

        txtDateCheckIn.setText(date_from_show);
        txtDatecheckout.setText(date_to_show);
        txtroomname_title.setText(room_name);
        txtRoomName_qty.setText("x" + room_qty);
        txtroomprice.setText(String.format("%.2f", room_price) + " " + currency);
        txtextraprice.setText(String.format("%.2f", room_extra) + " " + currency);
        // The intent's room_price is per room and room_extra is a single total. For example 150.00
        // per room, 2 rooms and 30.00 of extras give 150.00 × 2 + 30.00 = 330.00, shown as both
        // total and deposit.
        room_total_with_extra = room_price * (double) room_qty + room_extra;
        txttotalprice.setText(String.format("%.2f", room_total_with_extra) + " " + currency);
        txtdeposit.setText(String.format("%.2f", room_total_with_extra) + " " + currency);

        // Locale.US keeps the digit parsing the same on every device locale. If either date fails
        // to parse, total_days stays 0 and txtRoom keeps its layout text.
        SimpleDateFormat DateParsing = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String dateString_dateCheckIn = date_from_show;
        String dateString_dateCheckOut = date_to_show;
        try {
            Date date_dateCheckIn = DateParsing.parse(dateString_dateCheckIn);
            Date date_dateCheckOut = DateParsing.parse(dateString_dateCheckOut);

            Calendar calendar_dateCheckIn = Calendar.getInstance();
            calendar_dateCheckIn.setTime(date_dateCheckIn);

            Calendar calendar_dateCheckOut = Calendar.getInstance();
            calendar_dateCheckOut.setTime(date_dateCheckOut);

            long unixTime_dateCheckIn = calendar_dateCheckIn.getTimeInMillis();
            long unixTime_dateCheckOut = calendar_dateCheckOut.getTimeInMillis();
            long timeDifference = unixTime_dateCheckOut - unixTime_dateCheckIn;
            // Whole days by rounding milliseconds divided by 86,400,000, so a 23- or 25-hour day
            // still counts as one. A check-out three days
            // after check-in gives 259,200,000 ms, which is 3 nights.
            long daysDifference = Math.round(timeDifference / (1000.0 * 60 * 60 * 24));

            total_days = (int) daysDifference;
            // The unit stays "night" for any count, so 1 room over 3 nights reads "1 room, 3
            // night".
            String t_1_or_t_2 = "night";
            txtRoom.setText(room_qty + " room, " + total_days + " " + t_1_or_t_2);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Each spinner's listener copies the picked string into title, hour or minute; those
        // fields are what btnBook passes to the payment tasks. The first entries of the three
        // lists are "Ms.", "0" and "0".
        ArrayAdapter<String> spinner_title_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, title_array);
        spinner_title_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_title.setAdapter(spinner_title_adapter);

        spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                title = title_array.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spinner_hour_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, hour_array);
        spinner_hour_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_hour.setAdapter(spinner_hour_adapter);

        spinner_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                hour = hour_array.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> spinner_minute_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, minute_array);
        spinner_minute_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_minute.setAdapter(spinner_minute_adapter);

        spinner_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                minute = minute_array.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Each method button sets payment_using and restyles all four: the chosen one gets a white
        // body with a 1 px #da1d23 border and the other three a light grey border. The radii array
        // holds an x and y radius for each of the four corners, here 12 px each.
        btnCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payment_using = "creditcard";

                GradientDrawable gd_selected = new GradientDrawable();
                gd_selected.setShape(GradientDrawable.RECTANGLE);
                gd_selected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_selected.setStroke(1, Color.parseColor("#da1d23"));
                gd_selected.setColor(getResources().getColor(R.color.white));
                btnCreditCard.setBackgroundDrawable(gd_selected);

                GradientDrawable gd_disselected = new GradientDrawable();
                gd_disselected.setShape(GradientDrawable.RECTANGLE);
                gd_disselected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_disselected.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd_disselected.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd_disselected);
                btnOnline.setBackgroundDrawable(gd_disselected);
                btnPayLater.setBackgroundDrawable(gd_disselected);

            }
        });

        // "online" leads btnBook to sendPaymentOnline with payment_method=online.
        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payment_using = "online";

                GradientDrawable gd_selected = new GradientDrawable();
                gd_selected.setShape(GradientDrawable.RECTANGLE);
                gd_selected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_selected.setStroke(1, Color.parseColor("#da1d23"));
                gd_selected.setColor(getResources().getColor(R.color.white));
                btnOnline.setBackgroundDrawable(gd_selected);

                GradientDrawable gd_disselected = new GradientDrawable();
                gd_disselected.setShape(GradientDrawable.RECTANGLE);
                gd_disselected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_disselected.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd_disselected.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd_disselected);
                btnCreditCard.setBackgroundDrawable(gd_disselected);
                btnPayLater.setBackgroundDrawable(gd_disselected);

            }
        });

        // "hotel" also leads btnBook to sendPaymentOnline, which then sends
        // payment_method=pay_at_hotel.
        btnPayLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                payment_using = "hotel";

                GradientDrawable gd_selected = new GradientDrawable();
                gd_selected.setShape(GradientDrawable.RECTANGLE);
                gd_selected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_selected.setStroke(1, Color.parseColor("#da1d23"));
                gd_selected.setColor(getResources().getColor(R.color.white));
                btnPayLater.setBackgroundDrawable(gd_selected);

                GradientDrawable gd_disselected = new GradientDrawable();
                gd_disselected.setShape(GradientDrawable.RECTANGLE);
                gd_disselected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                gd_disselected.setStroke(1, getResources().getColor(R.color.lightergreynew));
                gd_disselected.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd_disselected);
                btnOnline.setBackgroundDrawable(gd_disselected);
                btnCreditCard.setBackgroundDrawable(gd_disselected);

            }
        });


        // token is only non-zero after User_Profile has finished, so a click before the profile
        // arrives, or with a zero balance, only shows the toast. Otherwise sendTAC asks the server
        // to send a TAC and the button is marked as chosen.
        btnToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (token != 0) {
                    new sendTAC().execute();
                    payment_using = "token";

                    GradientDrawable gd_selected = new GradientDrawable();
                    gd_selected.setShape(GradientDrawable.RECTANGLE);
                    gd_selected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd_selected.setStroke(1, Color.parseColor("#da1d23"));
                    gd_selected.setColor(getResources().getColor(R.color.white));
                    btnToken.setBackgroundDrawable(gd_selected);

                    GradientDrawable gd_disselected = new GradientDrawable();
                    gd_disselected.setShape(GradientDrawable.RECTANGLE);
                    gd_disselected.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd_disselected.setStroke(1, getResources().getColor(R.color.lightergreynew));
                    gd_disselected.setColor(getResources().getColor(R.color.white));
                    btnOnline.setBackgroundDrawable(gd_disselected);
                    btnCreditCard.setBackgroundDrawable(gd_disselected);
                    btnPayLater.setBackgroundDrawable(gd_disselected);

                    // scroll to the bottom so the TAC field is visible
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Distance from the current view bottom to the content bottom: for a
                            // last child ending at 2400 px, no bottom padding, scrollY 600 and a
                            // 1200 px view it is 2400 − (600 + 1200) = 600 px. It is measured when
                            // the delayed runnable runs, so it includes etTAC_layout only if
                            // sendTAC has shown it within those 1.5 seconds.
                            int scrollHeight = (scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom()) - (scrollView.getScrollY() + scrollView.getHeight());
                            scrollView.smoothScrollBy(0, scrollHeight);
                        }
                    }, 1500);
                } else {
                    Toast.makeText(getApplicationContext(), "No rewards available", Toast.LENGTH_LONG).show();
                }

            }
        });


        // Dispatches on payment_using; each branch checks the required fields before starting
        // exactly one payment task.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Token payment needs a TAC first; without one no other field is checked.
                if (payment_using.equals("token")) {
                    String tac = etTAC.getText().toString();

                    // The form has one name field, so the first and last name values are both read
                    // from etFirstName. ic_numberValue carries etPhone, passport_numberValue
                    // carries etEmail and arrival_dateValue carries etAdditional; they become the
                    // phone, email and notes arguments.
                    String full_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String ic_numberValue = etPhone.getText().toString();
                    String arrival_dateValue = etAdditional.getText().toString();
                    String passport_numberValue = etEmail.getText().toString();

                    if (tac.equals("")) {
                        Toast.makeText(getApplicationContext(), "Please fill in your TAC number", Toast.LENGTH_LONG).show();
                    } else {
                        // Name, phone and email are required; the notes field may be empty.
                        if (!full_name.equals("") && !last_name.equals("") && !ic_numberValue.equals("") && !passport_numberValue.equals("")) {

                            // treat 0:00 as no arrival time given
                            if (hour.equals("0") && minute.equals("0")) {
                                hour = "";
                                minute = "";
                            }

                            // Token payment has no minimum-total check, unlike the online and card
                            // branches.
                            new sendPaymentToken(title, full_name, last_name, ic_numberValue, passport_numberValue, hour, minute, arrival_dateValue, tac).execute();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please fill in all required field", Toast.LENGTH_LONG).show();

                        }
                    }

                } else if (payment_using.equals("online") || payment_using.equals("hotel")) {

                    String full_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String ic_numberValue = etPhone.getText().toString();
                    String arrival_dateValue = etAdditional.getText().toString();
                    String passport_numberValue = etEmail.getText().toString();

                    if (!full_name.equals("") && !last_name.equals("") && !ic_numberValue.equals("") && !passport_numberValue.equals("")) {

                        // treat 0:00 as no arrival time given
                        if (hour.equals("0") && minute.equals("0")) {
                            hour = "";
                            minute = "";
                        }

                        // reject totals below the minimum payment
                        if (room_total_with_extra < 1) {
                            Toast.makeText(getApplicationContext(), "Minimum payment 2.00 MYR", Toast.LENGTH_LONG).show();
                        } else {
                            // room_total_with_extra is recalculated on every reprice, so a promo
                            // that brings the total under 1 blocks this branch while the token
                            // branch still proceeds.
                            new sendPaymentOnline(title, full_name, last_name, ic_numberValue, passport_numberValue, hour, minute, arrival_dateValue).execute();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please fill in all required field", Toast.LENGTH_LONG).show();
                    }

                } else if (payment_using.equals("creditcard")) {
                    String full_name = etFirstName.getText().toString();
                    String last_name = etFirstName.getText().toString();
                    String ic_numberValue = etPhone.getText().toString();
                    String arrival_dateValue = etAdditional.getText().toString();
                    String passport_numberValue = etEmail.getText().toString();

                    if (!full_name.equals("") && !last_name.equals("") && !ic_numberValue.equals("") && !passport_numberValue.equals("")) {

                        // treat 0:00 as no arrival time given
                        if (hour.equals("0") && minute.equals("0")) {
                            hour = "";
                            minute = "";
                        }

                        // reject totals below the minimum payment
                        if (room_total_with_extra < 1) {
                            Toast.makeText(getApplicationContext(), "Minimum payment 2.00 MYR", Toast.LENGTH_LONG).show();
                        } else {
                            // Same field and total checks as the online branch, but this task
                            // posts with payment_form=cc.
                            new sendPaymentCreditCard(title, full_name, last_name, ic_numberValue, passport_numberValue, hour, minute, arrival_dateValue).execute();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Please fill in all required field", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Reached while payment_using is still "", that is before any method button
                    // was pressed.
                    Toast.makeText(getApplicationContext(), "Please choose payment method", Toast.LENGTH_LONG).show();

                }


            }
        });

        // pan the window so the focused field stays visible above the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


    }

    /**
     * Backgrounds use secondary_color and texts use button_color. In the radii arrays the pairs
     * run top-left, top-right, bottom-right, bottom-left, each as x then y.
     */
    public void setColor() {

        GradientDrawable gd_filter = new GradientDrawable();
        gd_filter.setShape(GradientDrawable.RECTANGLE);
        gd_filter.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd_filter.setColor(Color.parseColor(secondary_color));
        // btnBook has square corners; the promo buttons below use 10 px radii.
        btnBook.setBackgroundDrawable(gd_filter);
        txtBookNow.setTextColor(Color.parseColor(button_color));

        GradientDrawable gd_enterpromo_filter = new GradientDrawable();
        gd_enterpromo_filter.setShape(GradientDrawable.RECTANGLE);
        gd_enterpromo_filter.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd_enterpromo_filter.setColor(Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(gd_enterpromo_filter);

        GradientDrawable gd_apply_promo_filter = new GradientDrawable();
        gd_apply_promo_filter.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the top-left and bottom-left corners.
        gd_apply_promo_filter.setCornerRadii(new float[]{10, 10, 0, 0, 0, 0, 10, 10});
        gd_apply_promo_filter.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(gd_apply_promo_filter);

        GradientDrawable gd_apply_new_promo_filter = new GradientDrawable();
        gd_apply_new_promo_filter.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the top-right and bottom-right corners.
        gd_apply_new_promo_filter.setCornerRadii(new float[]{0, 0, 10, 10, 10, 10, 0, 0});
        gd_apply_new_promo_filter.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(gd_apply_new_promo_filter);

        GradientDrawable gd_apply_text_promo_filter = new GradientDrawable();
        gd_apply_text_promo_filter.setShape(GradientDrawable.RECTANGLE);
        gd_apply_text_promo_filter.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gd_apply_text_promo_filter.setColor(Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(gd_apply_text_promo_filter);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }

    /**
     * Fills the spinner lists once: 7 titles, 24 hours and 12 minutes. It appends without
     * clearing, so a second call would duplicate every entry.
     */
    public void setArray() {


        title_array.add("Ms.");
        title_array.add("Mrs.");
        title_array.add("Mr.");
        title_array.add("Dr.");
        title_array.add("Prof.");
        title_array.add("Rev.");
        title_array.add("Other");

        for (int i = 0; i < 24; i++) {
            // Hours are "0" to "23" without leading zeros, and they are sent to the server in this
            // form.
            hour_array.add("" + i);
        }

        for (int i = 0; i < 60; i++) {
            // Keeps multiples of five: "0", "5", ... "55", twelve values.
            if (i % 5 == 0) {
                minute_array.add("" + i);
            }
        }

    }


    /**
     * Reads the intent's room_extra_json, expected as {"result":{"promo_code_used":...,
     * "payment_method":{...}}}. A parse error is only printed and leaves promo_code_applied false.
     */
    public void checkPromoCode() {
        try {
            JSONObject result_wrapper = new JSONObject(room_extra_json);
            JSONObject result = result_wrapper.getJSONObject("result");
            String promo_code_used = result.getString("promo_code_used");
            if (promo_code_used.equals("1")) {
                promo_code_applied = true;
            } else {
                promo_code_applied = false;
            }

            // payment_method is optional here; getRoomNewPrice requires it, so a response without
            // it makes the reprice end in connection_alert.
            if (result.has("payment_method")) {
                JSONObject payment_method = result.getJSONObject("payment_method");
                System.out.println("ssssssssddddddddddddddssssssss " + payment_method);
                payment_via_token = payment_method.getString("token");
                payment_via_credit_card = payment_method.getString("credit_card");
                payment_via_online_banking = payment_method.getString("online_banking");
                payment_via_pay_at_hotel = payment_method.getString("pay_at_hotel");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The applied card shows the remove form right away; the text includes title_promo, which
        // CheckPromoCode sets once it finds the matching entry and then writes into the same text.
        if (promo_code_applied) {

            promo_code_layout.setVisibility(View.VISIBLE);
            txtPromoCodeDesc.setText("You are now using promo code \n" + title_promo + "\n Do you want to remove it?");
            btnApplyPromo.setText("Remove Promo Code");
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtTNC_promo.setVisibility(View.GONE);
            btnApplyNewPromo.setVisibility(View.GONE);
            separator_promo.setVisibility(View.GONE);

            GradientDrawable gd_button = new GradientDrawable();
            gd_button.setShape(GradientDrawable.RECTANGLE);
            gd_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
            gd_button.setColor(Color.parseColor(secondary_color));
            btnApplyPromo.setBackgroundDrawable(gd_button);

            // Looks up the applied code in the promo list to fill title_promo, and falls back to
            // GetPromoCode if no entry matches.
            new CheckPromoCode().execute();
        } else {
            promo_code_layout.setVisibility(View.GONE);
            // With no applied code, a suggested promo is only fetched when status is "1".
            if (status.equals("1")) {
                new GetPromoCode().execute();
            }
        }

        // Runs after the try block, so it uses whatever payment_via_* values the parse set.
        if (payment_via_token.equals("0")) {
            btnToken.setVisibility(View.GONE);
        }
        if (payment_via_credit_card.equals("0")) {
            btnCreditCard.setVisibility(View.GONE);
        }
        if (payment_via_online_banking.equals("0")) {
            btnOnline.setVisibility(View.GONE);
        }
        if (payment_via_pay_at_hotel.equals("0")) {
            btnPayLater.setVisibility(View.GONE);
        }


    }

    /**
     * Builds a non-cancelable spinner dialog. show() comes first because showing a ProgressDialog
     * runs its own content setup, which would replace a layout set before it; setContentView
     * afterwards installs R.layout.progressdialog.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() throws BadTokenException when the context's window is gone; the dialog is
            // then returned unshown, and the callers' own pd.show() calls try again.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background leaves only the custom layout visible.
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // menuRight opens the right-hand drawer when closed and closes it when open.
        if (menuItem.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Reprices the room for the current promo state. The background step picks one of four URLs,
     * reads the JSON, and updates room_price, promo_code_applied, the payment_via_* flags and
     * room_extra_json; onPostExecute rebuilds every price label and the promo card.
     */
    public class getRoomNewPrice extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        int count_extras;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen is blocked until onPostExecute dismisses
            // it.
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            String url = "";
            // An agent is used when it is neither empty nor "null" and has at least 5 characters.
            // Example: "AG12345" passes and, with promo_code "SAVE10" not removed, adds
            // &agent=AG12345&promo_code=SAVE10; "abc" fails and gets the base URL with no agent
            // and no promo.
            if (!agent.equals("") && !agent.equals("null") && agent.length() >= 5) {
                if (promo_code.equals("")) {
                    url = getResources().getString(R.string.app_url_api_hotel) + "?form=bookingapps&action=extralist&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty + "&agent=" + agent;
                } else {
                    if (!promo_code_removed) {
                        // Uri.encode escapes characters such as "&", "=" and spaces in a typed
                        // code so they cannot break the query string.
                        url = getResources().getString(R.string.app_url_api_hotel) + "?form=bookingapps&action=extralist&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty + "&agent=" + agent + "&promo_code=" + Uri.encode(promo_code);
                    } else {
                        url = getResources().getString(R.string.app_url_api_hotel) + "?form=bookingapps&action=extralist&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty + "&agent=" + agent + "&remove_code=1";
                    }
                }

            } else {
                url = getResources().getString(R.string.app_url_api_hotel) + "?form=bookingapps&action=extralist&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show + "&booking_key=" + booking_key + "&room_id=" + room_id + "&room_qty=" + room_qty;
            }

            System.out.print(url);

            try {
                URL myFileUrl = new URL(url);
                // getInputStream throws IOException for HTTP error codes such as 404 or 500, so
                // those responses land in the IOException branch.
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                // readLine drops the line breaks, so the body is rebuilt as one line.
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();
                String result = stringBuilder.toString();
                System.out.println(result);

                // room_extra_json is replaced before parsing, so it holds the raw body even when
                // the parse below fails.
                room_extra_json = result;

                try {
                    JSONObject jObjectMain = new JSONObject(result);
                    JSONObject jObject = jObjectMain.getJSONObject("result");

                    JSONArray extra_list = jObject.getJSONArray("extra_list");
                    JSONArray new_room_price = jObject.getJSONArray("room_price");
                    count_extras = extra_list.length();
                    // Each entry's "final" overwrites room_price, so the last one wins: entries
                    // with 120.0 then 100.0 leave 100.0.
                    for (int j = 0; j < new_room_price.length(); j++) {
                        JSONObject jsonObject = new_room_price.getJSONObject(j);
                        room_price = jsonObject.getDouble("final");
                    }


                    String promo_code_used = jObject.getString("promo_code_used");
                    if (promo_code_used.equals("1")) {
                        promo_code_applied = true;
                    } else {
                        promo_code_applied = false;
                    }

                    // If payment_method is missing, getJSONObject throws JSONException and the
                    // whole reprice is reported through connection_alert.
                    JSONObject payment_method = jObject.getJSONObject("payment_method");
                    payment_via_token = payment_method.getString("token");
                    payment_via_credit_card = payment_method.getString("credit_card");
                    payment_via_online_banking = payment_method.getString("online_banking");
                    payment_via_pay_at_hotel = payment_method.getString("pay_at_hotel");


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported like a network failure, with the raw response
                    // appended to the message shown to the user.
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // On failure the old prices stay on screen and only the alert appears.
            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                // Returns the promo card to its suggestion row and recomputes the total, for
                // example a new room_price of 100.00 with 2 rooms and 30.00 extras gives 230.00.
                promo_auto_layout.setVisibility(View.VISIBLE);
                promo_enter_layout.setVisibility(View.GONE);
                txtroomprice.setText(String.format("%.2f", room_price) + " " + currency);
                room_total_with_extra = room_price * (double) room_qty + room_extra;
                txtextraprice.setText(String.format("%.2f", room_extra) + " " + currency);
                txttotalprice.setText(String.format("%.2f", room_total_with_extra) + " " + currency);
                txtdeposit.setText(String.format("%.2f", room_total_with_extra) + " " + currency);

                if (promo_code_applied) {

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText("You are now using promo code \n" + title_promo + "\n Do you want to remove it?");
                    btnApplyPromo.setText("Remove Promo Code");
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);

                    new CheckPromoCode().execute();
                } else {
                    promo_code_layout.setVisibility(View.GONE);
                    // A code was sent, the server did not mark it used, and this was not a
                    // removal, so the code was rejected.
                    if (!promo_code.equals("") && !promo_code_applied && !promo_code_removed) {
                        Toast.makeText(getApplicationContext(), "Wrong promo code entered", Toast.LENGTH_LONG).show();
                    }
                    if (status.equals("1")) {
                        new GetPromoCode().execute();
                    }
                }

                // Hides any method the new response marks "0"; buttons hidden earlier stay hidden.
                if (payment_via_token.equals("0")) {
                    btnToken.setVisibility(View.GONE);
                }
                if (payment_via_credit_card.equals("0")) {
                    btnCreditCard.setVisibility(View.GONE);
                }
                if (payment_via_online_banking.equals("0")) {
                    btnOnline.setVisibility(View.GONE);
                }
                if (payment_via_pay_at_hotel.equals("0")) {
                    btnPayLater.setVisibility(View.GONE);
                }

            }
            // Dismissed after the alert or UI update, so the dialog stays up while a follow-up
            // task is started.
            pd.dismiss();
        }
    }


    /**
     * Posts a token booking with the guest fields and TAC. The background step encodes the fields,
     * posts the form, and reduces the JSON reply to error_messae plus result_to_view;
     * onPostExecute opens Dashboard_Activity when the status is "OK".
     */
    public class sendPaymentToken extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error;
        String error_messae, result_to_view;
        boolean no_connection = false;
        String connection_error = "";
        String title, fname, lname, phone, email, hour, minute, notes, tac;

        public sendPaymentToken(String title, String fname, String lname
                , String phone, String email, String hour
                , String minute, String notes, String tac) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;
            this.tac = tac;

        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            //all values must be url encoded to make sure they don't contain special char like & or =
            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = "";
            // Fields go in the POST body; payment_method is fixed to "token" and tac is the text
            // typed into etTAC.
            String data = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes=" + notes + "&payment_method=" + "token" + "&tac=" + tac;

            // URLEncoder has already turned spaces in fname, lname and notes into "+", and
            // Uri.encode those in phone and email into "%20". This replacement therefore only
            // reaches the unencoded title, hour, minute and tac values.
            data = data.replace(" ", "%20");
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;

            // Company, hotel and booking identifiers travel in the query string; the agent is
            // added only when it passes the same length test as the price request.
            String url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            if (!agent.equals("") && !agent.equals("null") && agent.length() >= 5) {
                url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }

            try {
                URL url = new URL(url_api);
                // The cast requires app_url_api_hotel to be an https address; an http address
                // would give a plain HttpURLConnection and a ClassCastException.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                // Content-Length is the UTF-8 byte count of the body built above.
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                // getResponseCode sends the request and waits for the status line before the body
                // is read.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();

                // print result
                System.out.println("Result : " + stringBuilder.toString());
                response = stringBuilder.toString();


                try {
                    JSONObject jObject = new JSONObject(response);

                    // Three reply shapes are told apart: an "error_message" key, a "result" that
                    // is an empty array, and a "result" object carrying "status".
                    if (jObject.has("error_message")) {
                        error_messae = jObject.getString("error_message");
                    } else {

                        String check_resultImage = jObject.getString("result");
                        // getString returns a non-string value as its JSON text, so an empty array
                        // arrives as "[]".
                        if (check_resultImage.equals("[]")) {
                            error_messae = "Error";
                        } else {

                            // Get the current result JsonObject
                            JSONObject jsonObject_result = jObject.getJSONObject("result");
                            // Get the value result
                            if (jsonObject_result.has("status")) {
                                error_messae = "none";
                                // This local status only feeds result_to_view; the activity's
                                // status field is not changed.
                                String status = jsonObject_result.getString("status");
                                result_to_view = status;

                            } else {
                                error_messae = "Error";
                            }
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response;
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pd.dismiss();
            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                // error_messae is "none" only when a status was found. A status other than "OK"
                // shows nothing and leaves the screen as it is after the dialog closes.
                if (error_messae.equals("none")) {

                    if (result_to_view.equals("OK")) {
                        // Blanks userprofilejson and datesave in the UserProfile preferences
                        // before leaving, so the token balance spent here is not read back from
                        // that stored copy.
                        SharedPreferences userprofiledatasave = getSharedPreferences("UserProfile", MODE_PRIVATE);
                        SharedPreferences.Editor userprofiledatasave_edit = userprofiledatasave.edit();
                        userprofiledatasave_edit.putString("userprofilejson", "");
                        userprofiledatasave_edit.putString("datesave", "");
                        userprofiledatasave_edit.apply();

                        Toast.makeText(getApplicationContext(), "Booking completed", Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(Hotel_Booking_Details_Activity.this, Dashboard_Activity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), error_messae, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Calls the tac action once sendTAC reports "OK". The reply is only checked to be JSON; a
     * failure or non-JSON reply shows connection_alert, and anything else just closes the dialog.
     */
    public class getTAC extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String status;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            // This request never carries the agent, unlike sendTAC.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=tac&booking_key=" + booking_key + "&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id;
            System.out.print(url);
            try {
                URL myFileUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();
                String result = stringBuilder.toString();
                System.out.println(result);

                try {
                    JSONObject jObjectMain = new JSONObject(result);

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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            }
            pd.dismiss();
        }
    }

    /**
     * Asks the server to send a TAC for this booking. When the reply's result.status is "OK" it
     * shows the TAC field and starts getTAC; any other status leaves the field hidden.
     */
    public class sendTAC extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String status;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            String url = "";
            // Same agent test as the price request: non-empty, not "null", at least 5 characters.
            if (!agent.equals("") && !agent.equals("null") && agent.length() >= 5) {
                url = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=sendtokentac&booking_key=" + booking_key + "&agent=" + agent + "&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id;
            } else {
                url = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=sendtokentac&booking_key=" + booking_key + "&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id;
            }


            System.out.print(url);
            try {
                URL myFileUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();
                String result = stringBuilder.toString();
                System.out.println(result);

                try {
                    JSONObject jObjectMain = new JSONObject(result);
                    JSONObject jObject = jObjectMain.getJSONObject("result");

                    // Sets this task's own status field, which shadows the activity's status
                    // inside the task.
                    status = jObject.getString("status");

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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                if (status.equals("OK")) {
                    etTAC_layout.setVisibility(View.VISIBLE);
                    new getTAC().execute();
                }

            }
            pd.dismiss();
        }
    }

    /**
     * Posts the booking with payment_form=cc and hands the reply body to WebView_Payment as HTML.
     * payment_method is sent as "online" and json=0; the body is not parsed, so only an
     * IOException counts as failure here.
     */
    public class sendPaymentCreditCard extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error, html_payment;
        boolean no_connection = false;
        String connection_error = "";
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentCreditCard(String title, String fname, String lname
                , String phone, String email, String hour
                , String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;

        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            //all values must be url encoded to make sure they don't contain special char like & or =
            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String data = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes=" + notes + "&payment_method=" + "online" + "&json=" + 0;

            // URLEncoder has already turned spaces in fname, lname and notes into "+", so this
            // mainly affects title, hour and minute.
            data = data.replace(" ", "%20");
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;

            String url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&payment_form=cc&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            if (!agent.equals("") && !agent.equals("null") && agent.length() >= 5) {
                url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&payment_form=cc&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }

            try {
                URL url = new URL(url_api);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();

                // print result
                System.out.println("Result : " + stringBuilder.toString());

                // The reply is kept as raw text; readLine has removed its line breaks.
                html_payment = stringBuilder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {
                // WebView_Payment receives the HTML plus hotel_id and COMPANY_ID, and this screen
                // finishes so Back does not return to the filled form.
                Intent intent = new Intent(Hotel_Booking_Details_Activity.this, WebView_Payment.class);
                Bundle extras = new Bundle();
                extras.putString("html_payment", html_payment);
                extras.putString("hotel_id", hotel_id);
                extras.putString("COMPANY_ID", company_id_hotel);
                intent.putExtras(extras);
                startActivity(intent);
                finish();

            }
            pd.dismiss();
        }
    }

    /**
     * Posts the booking with payment_form=default for both "online" and "hotel" and hands the
     * reply body to WebView_Payment as HTML; as with the card task, the body is not parsed.
     */
    public class sendPaymentOnline extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error, html_payment;
        boolean no_connection = false;
        String connection_error = "";
        String title, fname, lname, phone, email, hour, minute, notes;

        public sendPaymentOnline(String title, String fname, String lname
                , String phone, String email, String hour
                , String minute, String notes) {
            this.title = title;
            this.fname = fname;
            this.lname = lname;
            this.phone = phone;
            this.email = email;
            this.hour = hour;
            this.minute = minute;
            this.notes = notes;

        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Hotel_Booking_Details_Activity.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            //all values must be url encoded to make sure they don't contain special char like & or =
            try {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // payment_using is read on the background thread when the body is built: "hotel" sends
            // pay_at_hotel and any other value sends online.
            String data = "title=" + title + "&fname=" + fname + "&lname=" + lname + "&phone=" + phone + "&email=" + email + "&hour=" + hour + "&minute=" + minute + "&notes=" + notes + "&payment_method=" + (payment_using.equals("hotel") ? "pay_at_hotel" : "online") + "&json=" + 0;

            data = data.replace(" ", "%20");
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;

            String url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&payment_form=default&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key;
            if (!agent.equals("") && !agent.equals("null") && agent.length() >= 5) {
                url_api = getResources().getString(R.string.app_url_api_hotel) + "?form=paymentapps&action=processorder&payment_form=default&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id + "&booking_key=" + booking_key + "&agent=" + agent;
            }

            try {
                URL url = new URL(url_api);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);


                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();

                // print result
                System.out.println("Result : " + stringBuilder.toString());

                html_payment = stringBuilder.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                Intent intent = new Intent(Hotel_Booking_Details_Activity.this, WebView_Payment.class);
                Bundle extras = new Bundle();
                extras.putString("html_payment", html_payment);
                extras.putString("hotel_id", hotel_id);
                extras.putString("COMPANY_ID", company_id_hotel);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
            pd.dismiss();
        }
    }

    /**
     * Fetches the promo list and offers its last entry as the suggested code. It runs without a
     * progress dialog; a failure still ends in connection_alert.
     */
    public class GetPromoCode extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        String error_message, title = "", description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            // The agent is always in this URL, including the "null" default, unlike the price and
            // payment requests.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=miscapps&action=promocode&company_id=" + company_id_hotel + "&agent=" + agent + "&date_from=" + date_from_show + "&date_to=" + date_to_show;

            System.out.print(url);
            try {
                URL myFileUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();
                String result = stringBuilder.toString();
                System.out.println(result);

                try {
                    JSONObject jObjectMain = new JSONObject(result);

                    if (jObjectMain.has("error_message")) {
                        error_message = jObjectMain.getString("error_message");
                    } else {

                        error_message = "none";
                        JSONArray jArray;
                        // "result_2" is preferred over "result" when both are present.
                        if (jObjectMain.has("result_2")) {
                            jArray = jObjectMain.getJSONArray("result_2");
                        } else {
                            jArray = jObjectMain.getJSONArray("result");
                        }

                        // Each entry overwrites title, description and the activity's promo_code,
                        // so the last entry becomes the code btnApplyPromo will send; an empty
                        // array leaves title "" and the card hidden.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            title = jObject.getString("title");
                            description = jObject.getString("description");
                            promo_code = jObject.getString("code");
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                // The card is shown only with a non-empty title, which needs at least one entry in
                // the list.
                if (error_message.equals("none") && !(title.isEmpty())) {

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    SpannableStringBuilder promo_code_text = new SpannableStringBuilder("Promo Code : " + promo_code);
                    int start = 0;
                    int end = promo_code_text.length();
                    // The whole "Promo Code : " label and the code are bold, since the span runs
                    // from 0 to the full length.
                    promo_code_text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(promo_code_text);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    btnApplyPromo.setText("Apply Promo Code");
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);

                } else {
                    promo_code_layout.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Confirms that promo_code is in the promo list and records the matching title in title_promo.
     * A match keeps the remove form on screen; no match hides the card and, with status "1",
     * starts GetPromoCode.
     */
    public class CheckPromoCode extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        boolean apply_promo = false;
        String error_message, title, description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = loginitemdatasave_main.getString("agent", "null");

            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=miscapps&action=promocode&company_id=" + company_id_hotel + "&agent=" + agent + "&date_from=" + date_from_show + "&date_to=" + date_to_show;

            System.out.print(url);
            try {
                URL myFileUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();
                String result = stringBuilder.toString();
                System.out.println(result);

                try {
                    JSONObject jObjectMain = new JSONObject(result);

                    // There is no error_message check here; a reply with neither "result_2" nor
                    // "result" makes getJSONArray throw and ends in connection_alert.
                    JSONArray jArray;
                    if (jObjectMain.has("result_2")) {
                        jArray = jObjectMain.getJSONArray("result_2");
                    } else {
                        jArray = jObjectMain.getJSONArray("result");
                    }

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        title = jObject.getString("title");
                        description = jObject.getString("description");
                        String this_promo_code = jObject.getString("code");
                        // The comparison is exact and case-sensitive, so "save10" does not match
                        // "SAVE10".
                        if (this_promo_code.equals(promo_code)) {
                            apply_promo = true;
                            title_promo = title;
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else {

                if (apply_promo) {

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText("You are now using promo code \n" + title_promo + "\n Do you want to remove it?");
                    btnApplyPromo.setText("Remove Promo Code");
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);

                    GradientDrawable gd_button = new GradientDrawable();
                    gd_button.setShape(GradientDrawable.RECTANGLE);
                    gd_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                    gd_button.setColor(Color.parseColor(secondary_color));
                    btnApplyPromo.setBackgroundDrawable(gd_button);
                } else {
                    // With no match the card is hidden and, when status is "1", GetPromoCode
                    // offers a fresh suggestion instead.
                    promo_code_layout.setVisibility(View.GONE);
                    if (status.equals("1")) {
                        new GetPromoCode().execute();
                    }
                }
            }

        }
    }


    /**
     * Loads the profile for the stored agent, cleans "null" placeholders out of its fields, and in
     * onPostExecute prefills name, email, phone and title and shows the token balance.
     */
    public class User_Profile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        String error, success, full_name, ic_no, email
                , country_code, tel_no, address, city, country, state
                , postal_code, company_name, title_json, agent;

        @Override
        protected String doInBackground(String... args) {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String datetime = df.format(c.getTime());

            // The company id comes from the AppCompanyID preference, not from company_id_hotel.
            SharedPreferences companydatasave = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String companyid = companydatasave.getString("COMPANY_ID", "");

            SharedPreferences loginitemdatasave_main = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            agent = loginitemdatasave_main.getString("agent", "null");

            String response = "";
            String data = "&agent=" + agent + "&company_id=" + companyid;

            data = data.replace(" ", "%20");
            int postDataLength = data.getBytes(Charset.forName("UTF-8")).length;

            // Uses the app_url_api_hotelaccess base, not the hotel API the other tasks call.
            String url_api = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";

            try {
                URL url = new URL(url_api);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = br.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                br.close();

                // print result
                System.out.println("Result : " + stringBuilder.toString());
                response = stringBuilder.toString();


                try {
                    JSONObject jObjectMain = new JSONObject(response);

                    // An "error" key skips the whole profile; onPostExecute then changes nothing.
                    if (jObjectMain.has("error")) {

                        error = jObjectMain.getString("error");

                    } else {
                        error = "none";

                        success = jObjectMain.getString("success");
                        JSONObject jObject = jObjectMain.getJSONObject("result");


                        full_name = jObject.getString("full_name");
                        ic_no = jObject.getString("ic_no");
                        title_json = jObject.getString("title");
                        // The server may send the text "null" for empty values, so those become
                        // "".
                        if (ic_no.equals("null")) {
                            ic_no = "";
                        }
                        email = jObject.getString("email");
                        country_code = jObject.getString("country_code");
                        if (country_code.equals("null") || country_code.equals("+") || country_code.equals(null)) {
                            country_code = "";
                        }
                        // The country code is stripped from the front of tel_no by length:
                        // country_code "60" gives "+60", and "+60123456789" becomes "123456789".
                        // If country_code was cleared, "+" alone is one character and only one is
                        // removed.
                        String country_code_use = "+" + country_code;
                        tel_no = jObject.getString("tel_no");
                        // Numbers shorter than 4 characters are treated as missing.
                        if (tel_no.equals("null") || tel_no.equals("+") || tel_no.equals(null) || tel_no.length() < 4) {
                            tel_no = "";
                        } else {
                            tel_no = tel_no.substring(country_code_use.length());
                        }
                        address = jObject.getString("address");
                        if (address.equals("null") || address.equals(null)) {
                            address = "";
                        }
                        postal_code = jObject.getString("postal_code");
                        if (postal_code.equals("null") || postal_code.equals(null)) {
                            postal_code = "";
                        }
                        city = jObject.getString("city");
                        if (city.equals("null") || city.equals(null)) {
                            city = "";
                        }
                        state = jObject.getString("state");
                        if (state.equals("null") || state.equals(null)) {
                            state = "";
                        }
                        country = jObject.getString("country");
                        if (country.equals("null") || country.equals(null)) {
                            country = "";
                        }
                        company_name = jObject.getString("company_name");
                        if (company_name.equals("null") || company_name.equals(null) || company_name.equals("(null)")) {
                            company_name = "";
                        }
                        // The token balance is stored on the activity, where the token button and
                        // txtToken read it.
                        token = jObject.getDouble("token");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response;
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection == true) {
                connection_alert(connection_error);
            } else if (error.equals("none")) {
                if (tel_no.equals("null") || tel_no.equals("") || tel_no.equals(null) || tel_no.equals("<null>")) {
                    tel_no = "";
                }
                etFirstName.setText(full_name);
                etEmail.setText(email);
                etPhone.setText(tel_no);

                // The title is selected only when it equals a spinner entry exactly, for example
                // "Dr." selects position 3; other values leave the spinner unchanged.
                if (!title_json.equals("null")) {
                    if (!title_json.equals("")) {
                        if (!title_json.equals(null)) {
                            if (!title_json.equals("<null>")) {
                                for (int i = 0; i < title_array.size(); i++) {
                                    if (title_json.equals(title_array.get(i))) {
                                        spinner_title.setSelection(i);
                                    }
                                }
                            }
                        }
                    }
                }
                // A zero balance hides txtToken; any other balance is shown with two decimals,
                // such as 12.50.
                if (token == 0) {
                    txtToken.setText("No Rewards Available");
                    txtToken.setVisibility(View.GONE);
                } else {
                    txtToken.setText(String.format("%.2f", token));
                    txtToken.setVisibility(View.VISIBLE);
                }

            }
        }


        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * status is re-read here so a change of login while this screen was in the background is
     * picked up before the drawer is rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // The drawer items are rebuilt on each resume from the current status.
        DrawerItem drawer_item = new DrawerItem();
        drawer_item.DrawerItem(this, rv_drawer, status, drawer);
    }


    /**
     * An agent of "" or "null" means no usable session: the stored agent, access_key, aKey and
     * role are blanked, status is set to "0", and HomePage_v2 opens as a new task. Any other agent
     * is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences loginitemdatasave = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = loginitemdatasave.getString("agent", "null");

        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences loginitemdatasave_edit = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            SharedPreferences.Editor loginitemdatasave_edit_edit = loginitemdatasave_edit.edit();
            loginitemdatasave_edit_edit.putString("agent", "");
            loginitemdatasave_edit_edit.putString("access_key", "");
            loginitemdatasave_edit_edit.putString("aKey", "");
            loginitemdatasave_edit_edit.putString("role", "");
            loginitemdatasave_edit_edit.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");
            Intent intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK clears the existing back stack, so this booking screen
            // cannot be reached with Back afterwards.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the error text in a plain dialog with one OK button; every task reports failures here
     * from onPostExecute.
     */
    public void connection_alert(String error) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(error);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
