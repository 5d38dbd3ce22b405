/*
 * Runs the hotel-booking step where the guest reviews dates, room price and optional extras,
 * applies or removes a promo code, and continues to Hotel_Booking_Details_v2. The server response
 * in room_extra_json comes in through the intent and drives the screen: getRoomPrice reads the
 * prices and promo state, getExtrasForRoom builds the extras list, and countAllTotal combines them
 * with the discount. Each extra row writes its price into total_price_extras at its adapter
 * position and tells the server through addRoomExtra. A promo change makes getRoomExtras fetch a
 * fresh room_extra_json, and the same two parsers then run again. mainDataDefault must run before
 * any view work, because it loads the theme colours and the language resources that every label
 * uses.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the UI thread and the AsyncTask subclasses. getRoomExtras writes
 * room_extra_json, room_price and promo_code_applied in doInBackground, and its onPostExecute
 * reads them. GetPromoCode writes promo_code the same way.
 */
public class Hotel_Booking_Extra_v2 extends AppCompatActivity {
    TextView txtDateCheckIn,txtDatecheckout,txtRoom,txtRoomName_qty,txtroomprice,txttotalprice,txtdeposit,txtroompricediscount,txttitle_img,txtextraname_img;
    TextView txtroompricesave,txtroompriceori,txtextraprice_discount,txtroom_title, txtextraprice_title;
    RecyclerView rv_drawer, rv_extra;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    DrawerLayout drawer;
    Login_Page_Activity loginstatus;
    /**
     * These are hex colour strings from the AppColorTheme preferences, filled by mainDataDefault
     * and passed to Color.parseColor. When a key is absent the value is the literal text "null".
     */
    String statuslogin,primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color,
            nav_top_color,logo_color,icon_color,toolbar_color;
    int transparent_color;
    /**
     * These values come from the intent in onCreate. date_from_show and date_to_show are
     * day-month-year strings: setDefault counts the nights from them, and they go into request
     * URLs unchanged. room_extra_json is the server JSON with a "result" object, and getRoomExtras
     * replaces it.
     */
    String date_from_show, date_to_show, hotel_id, hotel_name, booking_key, room_id, room_name, currency, room_extra_json, company_id, payment_method;
    /**
     * room_qty multiplies the per-room price in countAllTotal. room_qty_people sets the highest
     * entry of each people spinner.
     */
    int room_qty, room_qty_people;
    /**
     * getRoomPrice overwrites all three from the last entry of result.room_price. countAllTotal
     * declares a local with the same name as room_price_discount, so its room discount is never
     * stored here.
     */
    double room_price, room_price_ori, room_price_discount;
    /**
     * getTerms fills these. An empty string hides the matching button, and when both shown texts
     * are empty the whole terms row is hidden.
     */
    String terms_conditions = "", terms_services = "", privacy_policy = "";
    LinearLayout layout_terms;
    LinearLayout extra_big_layout;
    RelativeLayout btnBook,btnTerms,btnPolicy;
    RelativeLayout promo_auto_layout,promo_enter_layout, promo_code_layout, separator_promo;
    Button btnApplyPromo, btnApplyNewPromo, btnApplyTextPromo;
    EditText etPromo_Code;
    TextView txtPromoCode, txtPromoCodeTitle, txtPromoCodeDesc, txtTNC_promo, txtExtraDisclaimer,txtPolicy,txtTerms;
    ImageView btn_exit_voucher;
    /**
     * An empty voucher_receive_id means no voucher. A non-empty one makes getRoomPrice skip the
     * promo fields and stops the promo lookup. discount_type is "amount", "percent" or anything
     * else, which means no discount.
     */
    String voucher_receive_id = "", discount_type = "";
    /**
     * This is the sum of total_price_extras before any discount, stored by countAllTotal and sent
     * on as "room_extra".
     */
    double whole_total_extra;
    double room_total_with_extra;
    /**
     * This is a currency amount when discount_type is "amount" and a percentage when it is
     * "percent".
     */
    double discount_amount = 0;
    /**
     * promo_code is the code sent to the server: typed by the user, taken from a suggested offer,
     * or read back from promo_detail.
     */
    String promo_name = "", promo_code = "";
    /**
     * promo_code_applied follows the server's promo_code_used flag. promo_code_removed tells
     * getRoomExtras whether to send the code or a removal request.
     */
    boolean promo_code_applied= false, promo_code_removed = false;
    /**
     * model_extras and total_price_extras run in parallel and in the same order. The adapter uses
     * a row position as the index into both, so they must keep the same length.
     */
    ArrayList<Model_Extra> model_extras = new ArrayList<>();
    ArrayList<Double> total_price_extras = new ArrayList<>();
    LinearLayout btnBack,thumbnailsContainer,whole_applypromo_button;
    ImageView imgBtnBack;
    String app_company_id,agent;
    TextView txtExtraTitle,txtextrapricetitle_ori,txtextraprice_ori,txtextraprice
            ,txtBooking_title,txtBookNow, txtCheckIn_title,txtcheckout_title,txtroomprice_title,
            txttotalprice_title,txtroomname_title,txtroomprice_title_save,txtdeposit_title;
    /**
     * This is the night count from setDefault. It must be set before getExtrasForRoom, because the
     * highest day-spinner entry comes from it.
     */
    int total_days = 0;
    TextView txtBtnBack;
    /**
     * contextpage is this activity. context_language is the context with the chosen locale
     * applied, and all translated labels are read through its resources.
     */
    Context contextpage,context_language;
    String language;
    Resources resources_language;
    String outgoing_chat;


    /**
     * This is the image viewer bottom sheet opened from an extra's picture. It holds a pager of
     * full images and a strip of thumbnails below it.
     */
    com.google.android.material.bottomsheet.BottomSheetBehavior behavior_image;
    View bottomSheet_image;
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    BitmapFactory.Options options;
    /**
     * This is the page the viewer opens on. It is not assigned in this class, so it stays 0.
     */
    int position_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in a fixed order: read the intent, load preferences through
        // mainDataDefault, style the toolbar, bind every view, and only then run setDefault, which
        // fills those views and starts the network tasks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotel_booking_extra_v2);
        contextpage = this;

        // getExtras reads the booking sent by the previous screen. Bundle getters return 0, or the
        // given default, for keys that are missing.
        Bundle getPut = getIntent().getExtras();
        date_from_show = getPut.getString("date_from");
        date_to_show = getPut.getString("date_to");
        hotel_id = getPut.getString("hotel_id");
        hotel_name = getPut.getString("hotel_name");
        booking_key = getPut.getString("booking_key");
        room_id = getPut.getString("room_id");
        room_qty = getPut.getInt("room_qty");
        room_price = getPut.getDouble("room_price");
        room_name = getPut.getString("room_name");
        room_qty_people = getPut.getInt("room_qty_people");
        currency = getPut.getString("currency");
        // This JSON must hold result.room_price and result.extra_list, and result.promo_code_used
        // when no voucher is given. Without them the parsers fall into their JSONException catch
        // blocks.
        room_extra_json = getPut.getString("room_extra_json");
        company_id = getPut.getString("company_id");
        payment_method = getPut.getString("payment_method");
        // The default is an empty string because the rest of the class tests voucher_receive_id
        // with equals("").
        voucher_receive_id = getPut.getString("voucher_receive_id","");
        SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = pre.getString("agent", "null");
        SharedPreferences companyid = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        app_company_id = companyid.getString("COMPANY_ID", "");

        // This must come before the toolbar code, because nav_top_color and resources_language are
        // read a few lines below.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /**
         * Navigation Drawer starts here
         * */
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is tied to the drawer and synced, but its indicator is turned off. The
        // toolbar therefore shows no drawer icon, and the drawer is opened from the menu item in
        // onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        // Status bar colouring needs API 21. A pure white top bar gets a black status bar instead
        // of a white one, and any other colour is matched.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // statuslogin "1" means logged in. That value allows the agent and promo parameters in
        // getRoomExtras and the promo lookup in getRoomPrice, and onResume reads it again.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        // resources_language is set by mainDataDefault, so the back label uses the chosen
        // language.
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtDateCheckIn = (TextView) findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView) findViewById(R.id.txtDatecheckout);
        txtRoom = (TextView) findViewById(R.id.txtRoom);
        txtroomname_title = (TextView) findViewById(R.id.txtroomname_title);
        txtRoomName_qty = (TextView) findViewById(R.id.txtRoomName_qty);
        rv_extra = (RecyclerView) findViewById(R.id.rv_extra);
        txtroomprice = (TextView) findViewById(R.id.txtroomprice);
        txtroompriceori = (TextView) findViewById(R.id.txtroompriceori);
        txtroompricediscount = (TextView) findViewById(R.id.txtroompricediscount);
        txtroompricesave = (TextView) findViewById(R.id.txtroompricesave);
        txttotalprice = (TextView) findViewById(R.id.txttotalprice);
        txtdeposit = (TextView) findViewById(R.id.txtdeposit);
        extra_big_layout = (LinearLayout) findViewById(R.id.extra_big_layout);
        btnBook = (RelativeLayout) findViewById(R.id.btnBook);
        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        txtextraprice_ori = (TextView) findViewById(R.id.txtextraprice_ori);
        txtextraprice = (TextView) findViewById(R.id.txtextraprice);
        txtextraprice_discount = (TextView) findViewById(R.id.txtextraprice_discount);
        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtCheckIn_title = (TextView) findViewById(R.id.txtCheckIn_title);
        txtcheckout_title = (TextView) findViewById(R.id.txtcheckout_title);
        txtroomprice_title = (TextView) findViewById(R.id.txtroomprice_title);
        txtextraprice_title = (TextView) findViewById(R.id.txtextraprice_title);
        txttotalprice_title = (TextView) findViewById(R.id.txttotalprice_title);
        txtdeposit_title = (TextView) findViewById(R.id.txtdeposit_title);
        txtExtraDisclaimer = (TextView) findViewById(R.id.txtExtraDisclaimer);

        // A peek height of 0 hides the sheet completely while it is collapsed.
        // setViewPagerBottomSheet expands it on demand.
        bottomSheet_image = findViewById(R.id.bottom_sheet_image);
        behavior_image = BottomSheetBehavior.from(bottomSheet_image);
        behavior_image.setPeekHeight(0);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);
        txttitle_img = (TextView) findViewById(R.id.txttitle);
        txtextraname_img = (TextView) findViewById(R.id.txtextraname_img);

        layout_terms = (LinearLayout) findViewById(R.id.layout_terms);
        btnTerms = (RelativeLayout) findViewById(R.id.btnTerms);
        btnPolicy = (RelativeLayout) findViewById(R.id.btnPolicy);
        txtPromoCodeTitle = (TextView) findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc = (TextView) findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo = (TextView) findViewById(R.id.txtTNC);
        txtPromoCode = (TextView) findViewById(R.id.txtPromoCode);
        btnApplyPromo = (Button) findViewById(R.id.btnApplyPromo);
        promo_code_layout = (RelativeLayout) findViewById(R.id.promo_code_layout);
        btn_exit_voucher = (ImageView) findViewById(R.id.btn_exit_voucher);
        separator_promo = (RelativeLayout) findViewById(R.id.separator_promo);
        btnApplyNewPromo = (Button) findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button = (LinearLayout) findViewById(R.id.whole_applypromo_button);
        promo_auto_layout = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout = (RelativeLayout) findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo = (Button) findViewById(R.id.btnApplyTextPromo);
        etPromo_Code = (EditText) findViewById(R.id.etPromo_Code);
        txtroom_title = (TextView) findViewById(R.id.txtroom_title);
        txtExtraTitle = (TextView) findViewById(R.id.txtExtraTitle);
        txtextrapricetitle_ori = (TextView) findViewById(R.id.txtextrapricetitle_ori);
        txtroomprice_title_save = (TextView) findViewById(R.id.txtroomprice_title_save);
        txtTerms = (TextView) findViewById(R.id.txtTerms);
        txtPolicy = (TextView) findViewById(R.id.txtPolicy);

        // setDefault writes into the views found above and calls getRoomPrice, which uses
        // statuslogin. Both must already be set here. setColor follows and gives the promo buttons
        // their base shapes.
        setDefault();
        setColor();



        // This hands the booking to the details screen and closes this one. room_price is the
        // per-room final price from the JSON, and room_extra is the extras total before any
        // discount.
        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contextpage, Hotel_Booking_Details_v2.class);
                Bundle bundle = new Bundle();
                bundle.putString("date_from", date_from_show);
                bundle.putString("date_to", date_to_show);
                bundle.putString("hotel_id", hotel_id);
                bundle.putString("hotel_name", hotel_name);
                bundle.putString("hotel_name", hotel_name);
                bundle.putString("booking_key", booking_key);
                bundle.putString("room_id", room_id);
                bundle.putInt("room_qty", room_qty);
                bundle.putDouble("room_price", room_price);
                bundle.putString("room_name", room_name);
                bundle.putInt("room_qty_people", room_qty_people);
                bundle.putString("currency", currency);
                // whole_total_extra holds the value from the latest countAllTotal, so it includes
                // each extra row's current choice.
                bundle.putDouble("room_extra", whole_total_extra);
                bundle.putString("room_extra_json", room_extra_json);
                bundle.putString("company_id", company_id);
                bundle.putString("payment_method", payment_method);
                bundle.putString("voucher_receive_id", voucher_receive_id);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });



        // Closing the promo panel marks the promo as applied. If the panel returns, the apply
        // button sends remove_promo_code instead of the code.
        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_code_applied = true;
                promo_code_layout.setVisibility(View.GONE);
            }
        });

        // One button serves as both apply and remove. When a promo is applied, promo_code_removed
        // is set so getRoomExtras asks the server to drop it. Otherwise the current promo_code is
        // sent. The fresh response then redraws the prices.
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!promo_code_applied){
                    promo_code_removed = false;
                } else {
                    promo_code_removed = true;
                }
                new getRoomExtras().execute();
            }
        });

        // This swaps the suggested-offer panel for the text field where a code can be typed.
        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        // Empty input does nothing. The typed code is copied into promo_code before the task
        // starts, so clearing the field right after execute does not affect the request.
        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promo_code_filled = etPromo_Code.getText().toString();
                if(!promo_code_filled.equals("")){
                    promo_code_removed = false;
                    promo_code = promo_code_filled;
                    new getRoomExtras().execute();
                    etPromo_Code.getText().clear();
                }
            }
        });

        // Terms_Activity reads its body under the key "terms_conditions", so the terms-of-service
        // text is passed under that key. The policy button does the same.
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "Terms of Services "+hotel_name;
                String text = terms_services;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", text);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "Privacy Policy "+hotel_name;
                String text = privacy_policy;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", text);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

    }


    /**
     * This calls mainDataDefault again, so preferences and language resources are fresh before
     * labels are set. It then shows the dates, counts the nights, and parses prices, extras and
     * terms, in that order.
     */
    public void setDefault(){
        mainDataDefault();

        txtroom_title.setText(resources_language.getString(R.string.for_text)+" :");
        txtExtraTitle.setText(resources_language.getString(R.string.extras));
        txtExtraDisclaimer.setText(resources_language.getString(R.string.extra_discount));
        txtBooking_title.setText(resources_language.getString(R.string.booking_hotel_title));
        txtCheckIn_title.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtcheckout_title.setText(resources_language.getString(R.string.booking_hotel_checkout));
        txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
        txtextraprice_title.setText(resources_language.getString(R.string.booking_hotel_totalextrasprice));
        txttotalprice_title.setText(resources_language.getString(R.string.booking_hotel_totalprice));
        txtdeposit_title.setText(resources_language.getString(R.string.booking_hotel_topaydeposit));
        txtextrapricetitle_ori.setText(resources_language.getString(R.string.extra_s_price));
        txtroomprice_title_save.setText(resources_language.getString(R.string.you_save));
        etPromo_Code.setHint(resources_language.getString(R.string.insert_code)+". Example: AAAAAA");
        txtBookNow.setText(resources_language.getString(R.string.continue_next));
        txtTerms.setText(resources_language.getString(R.string.terms_of_service));
        txtPolicy.setText(resources_language.getString(R.string.privacy_policy));

        txtDateCheckIn.setText(date_from_show);
        txtDatecheckout.setText(date_to_show);
        txtroomname_title.setText(room_name);
        // The promo panels and the terms row start hidden. getRoomPrice, GetPromoCode and getTerms
        // show them once they know there is something to show.
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);
        layout_terms.setVisibility(View.GONE);

        // Locale.US keeps day-month-year digit parsing the same on every device. Only the day
        // difference is used, because both dates are parsed the same way.
        SimpleDateFormat dateFormat = new SimpleDateFormat ( "dd-MM-yyyy" , Locale.US);
        Date date1;
        Date date2;
        String date_check_in_req = date_from_show;
        String date_check_out_req = date_to_show;

        try {
            date1 = dateFormat.parse(date_check_in_req);
            date2 = dateFormat.parse(date_check_out_req);

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            long from_date = calendar1.getTimeInMillis();
            long to_date = calendar2.getTimeInMillis();
            long diff = to_date - from_date;
            // A day is 86,400,000 ms: dates 3 days apart give 259,200,000 / 86,400,000 = 3 nights.
            // Rounding absorbs a daylight-saving hour.
            long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
            total_days = (int) diffDays;
            txtRoom.setText(room_qty+" "+ resources_language.getString(R.string.room) + ", "+total_days+" "+ resources_language.getString(R.string.night));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getRoomPrice runs before getExtrasForRoom, so its countAllTotal sees an empty or cleared
        // total_price_extras and starts the extras at 0.00.
        getRoomPrice();
        getExtrasForRoom();
        new getTerms().execute();
    }

    /**
     * This loads the theme colours, the company id, the agent id and the language choice. It then
     * builds a locale-specific context through LocaleHelper, and every label later comes from
     * resources_language.
     */
    public void mainDataDefault(){
        SharedPreferences color = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = color.getString("primary", "null");
        secondary_color = color.getString("secondary", "null");
        tertiary_color = color.getString("tertiary", "null");
        quaternary_color = color.getString("quaternary", "null");
        quinary_color = color.getString("quinary", "null");
        button_color = color.getString("button", "null");
        title_color = color.getString("title", "null");
        dashboard_color = color.getString("dashboard", "null");
        nav_top_color = color.getString("nav_top", "null");
        logo_color = color.getString("logo", "null");
        icon_color = color.getString("icon", "null");
        toolbar_color = color.getString("toolbar", "null");
        transparent_color = color.getInt("transparent", 0);
        outgoing_chat = color.getString("outgoing_chat", "null");
        SharedPreferences companyid = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        app_company_id = companyid.getString("COMPANY_ID", "");
        SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = pre.getString("agent", "null");

        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // The language defaults to "en" when no choice was saved.
        language = languages.getString("language","en");
        String language_config = LocaleHelper.getLanguage(contextpage);
        if(!language_config.equals(language)){

        }
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * This adds "&lang=" plus the saved language, unless the language is empty or the word "null".
     * The base URL must already have a query string: "...?form=x" becomes "...?form=x&lang=en". It
     * also updates the language field.
     */
    public String addLangAPI(String base_url){
        //adding lang
        SharedPreferences languages = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = languages.getString("language","en");
        String resultAddURL = base_url;
        if(!language.isEmpty() && !language.equalsIgnoreCase("null")){
            resultAddURL = base_url + "&lang=" + language;
        }


        return resultAddURL;
    }


    /**
     * This reads the discount, the room prices and, without a voucher, the promo state from
     * room_extra_json. It then shows the per-room price, recomputes the totals, and switches the
     * promo panel between "applied" and "offer", the offer being fetched by GetPromoCode.
     */
    public void getRoomPrice(){
        try {
            JSONObject result_json = new JSONObject(room_extra_json);
            JSONObject result_super = result_json.getJSONObject("result");
            // When room_discount is absent, discount_type and discount_amount are reset to "" and
            // 0, which means no discount (a removed promo leaves no discount behind).
            if (result_super.has("room_discount")) {
                JSONObject discount_room = result_super.getJSONObject("room_discount");

                discount_type = discount_room.getString("type");
                // The discount is trimmed and parsed. If it does not parse, discount_amount keeps
                // its previous value while discount_type already holds the new type.
                String discount_amount_data = discount_room.getString("discount").trim();
                double discount_num;
                try {
                    discount_num = Double.parseDouble(discount_amount_data);
                    discount_amount = discount_num;
                } catch (NumberFormatException e) {

                }
            } else {
                discount_type = "";
                discount_amount = 0;
            }

            JSONArray room_price_json = result_super.getJSONArray("room_price");
            // Each entry overwrites the three prices, so when the array has several entries the
            // last one wins. A field that does not parse keeps its previous value.
            for (int b = 0; b < room_price_json.length(); b++) {
                JSONObject room_price_j = room_price_json.getJSONObject(b);

                String price1 = room_price_j.getString("final");
                double price11;
                try {
                    price11 = Double.parseDouble(price1);
                    room_price = price11;
                } catch (NumberFormatException e) {
                }


                String price2 = room_price_j.getString("original");
                double price22;
                try {
                    price22 = Double.parseDouble(price2);
                    room_price_ori = price22;
                } catch (NumberFormatException e) {
                }


                String price3 = room_price_j.getString("discount");
                double price33;
                try {
                    price33 = Double.parseDouble(price3);
                    room_price_discount = price33;
                } catch (NumberFormatException e) {
                }
            }

            // With a voucher the promo fields here are left alone, and the promo lookup below is
            // skipped as well.
            if (voucher_receive_id.equals("")) {
                String promo_code_used = result_super.getString("promo_code_used");
                if (promo_code_used.equals("1")) {
                    promo_code_applied = true;
                } else {
                    promo_code_applied = false;
                }

                if (result_super.has("promo_detail")) {

                    // promo_detail is read only when it is a JSON object. Any other type of value
                    // leaves promo_code and promo_name unchanged.
                    if (result_super.get("promo_detail") instanceof JSONObject) {
                        JSONObject promo_detail = result_super.getJSONObject("promo_detail");
                        String title = promo_detail.getString("title");
                        promo_code = promo_detail.getString("code");
                        promo_name = title;
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // This shows the original per-room price times the room count. For example, 150.0 with 2
        // rooms shows "150.00 USD x 2" when currency is USD.
        String room_price_show = String.format("%.2f", room_price_ori);
        txtRoomName_qty.setText(room_price_show+" "+currency + " x " + room_qty);
        countAllTotal();

        // In the applied state the panel says which promo is in use and the button becomes
        // "remove". The title, code, terms text, the new-promo button and the separator are
        // hidden.
        if (promo_code_applied) {


            // A JSON null read with getString comes back as the text "null". It is blanked here so
            // it never shows in the description.
            if (promo_name.equals("null")) {
                promo_name = "";
            }

            promo_auto_layout.setVisibility(View.VISIBLE);
            promo_enter_layout.setVisibility(View.GONE);

            promo_code_layout.setVisibility(View.VISIBLE);
            txtPromoCodeDesc.setText(resources_language.getString(R.string.using_promo_code_a)+"\n"
                    +promo_name+"\n"+resources_language.getString(R.string.using_promo_code_b));
            btnApplyPromo.setText(resources_language.getString(R.string.remove_promo_code));


            txtPromoCodeTitle.setVisibility(View.GONE);
            txtPromoCode.setVisibility(View.GONE);
            txtPromoCodeTitle.setVisibility(View.GONE);
            txtTNC_promo.setVisibility(View.GONE);
            btnApplyNewPromo.setVisibility(View.GONE);
            separator_promo.setVisibility(View.GONE);

            // The apply button gets rounded corners on all four sides here, because the button it
            // normally joins is hidden.
            GradientDrawable btn_apply = new GradientDrawable();
            btn_apply.setShape(GradientDrawable.RECTANGLE);
            btn_apply.setCornerRadii(new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f});
            btn_apply.setColor(Color.parseColor(secondary_color));
            btnApplyPromo.setBackgroundDrawable(btn_apply);



        } else {
            // The offer lookup runs only for a logged-in user without a voucher. Otherwise the
            // promo panel stays hidden.
            promo_code_layout.setVisibility(View.GONE);
            if(statuslogin.equals("1")){
                if (voucher_receive_id.equals("")) {
                    new GetPromoCode().execute();
                }
            }
        }
    }


    /**
     * This paints the buttons with secondary_color and their text with button_color. The corner
     * arrays give x and y radii for the top-left, top-right, bottom-right and bottom-left corners,
     * in that order.
     */
    public void setColor(){
        GradientDrawable btnbook_color = new GradientDrawable();
        btnbook_color.setShape(GradientDrawable.RECTANGLE);
        btnbook_color.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
        btnbook_color.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(btnbook_color);
        txtBookNow.setTextColor(Color.parseColor(button_color));

        GradientDrawable btnapply_color = new GradientDrawable();
        btnapply_color.setShape(GradientDrawable.RECTANGLE);
        btnapply_color.setCornerRadii(new float[]{10f,10f,10f,10f,10f,10f,10f,10f});
        btnapply_color.setColor(Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(btnapply_color);

        GradientDrawable btnapply_color1 = new GradientDrawable();
        btnapply_color1.setShape(GradientDrawable.RECTANGLE);
        // Only the left corners are rounded, and the new-promo button below is rounded only on the
        // right, so the two sit side by side as one pill.
        btnapply_color1.setCornerRadii(new float[]{10f,10f,0f,0f,0f,0f,10f,10f});
        btnapply_color1.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(btnapply_color1);

        GradientDrawable btnapply_color2 = new GradientDrawable();
        btnapply_color2.setShape(GradientDrawable.RECTANGLE);
        btnapply_color2.setCornerRadii(new float[]{0f,0f,10f,10f,10f,10f,0f,0f});
        btnapply_color2.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(btnapply_color2);

        GradientDrawable btnapply_color3 = new GradientDrawable();
        btnapply_color3.setShape(GradientDrawable.RECTANGLE);
        btnapply_color3.setCornerRadii(new float[]{10f,10f,10f,10f,10f,10f,10f,10f});
        btnapply_color3.setColor(Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(btnapply_color3);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));
    }


    /**
     * This sums the extras, applies the discount, and writes every price label. An "amount"
     * discount comes off the room total first, and any rest comes off the extras. A "percent"
     * discount applies only to the room total. Any other type means no discount.
     */
    public void countAllTotal(){
        // These locals have the same names as fields. The room discount stays local, while the
        // extras sum is copied into its field below.
        double room_price_discount = 0;
        double whole_total_extra = 0;

        for (int a = 0; a < total_price_extras.size(); a++) {
            double extra_chosen = total_price_extras.get(a);
            whole_total_extra = whole_total_extra + extra_chosen;

            System.out.println("extra_chosen "+extra_chosen);
        }

        System.out.println(" whole_extra "+whole_total_extra);

        this.whole_total_extra = whole_total_extra;

        // For example, a per-room original price of 100 with 2 rooms gives 200.
        double room_price_ori_total = room_price_ori * room_qty;
        double whole_extra_discount = 0;
        double room_price_real = 0;
        double extra_price_real = 0;


        if (discount_type.equals("amount")) {
            txtExtraDisclaimer.setVisibility(View.GONE);
            // Take an amount of 250 with a room total of 200. The room gets 200 off and is free,
            // and the remaining 50 comes off the extras. With 80 in extras they drop to 30 and the
            // total is 30. With only 30 in extras that discount is capped at 30 and the total is
            // 0.
            if (discount_amount > room_price_ori_total) {
                room_price_discount = room_price_ori_total;
                double room_price_ori_total1 = room_price_ori_total - room_price_discount;

                // the part of the discount left over after the room is spent on the extras
                if (whole_total_extra > 0) {
                    whole_extra_discount = discount_amount - room_price_ori_total;
                    if (whole_extra_discount > whole_total_extra) {
                        whole_extra_discount = whole_total_extra;
                    }

                    double whole_total_extra1 = whole_total_extra - whole_extra_discount;
                    room_total_with_extra = room_price_ori_total1 + whole_total_extra1;

                } else {
                    room_total_with_extra = room_price_ori_total1 + whole_total_extra;
                }

            } else {
                // With an amount of 50 on a room total of 200, the room costs 150. With 80 in
                // extras the total is 230, and the extras are left undiscounted.
                room_price_discount = discount_amount;

                double room_price_ori_total1 = room_price_ori_total - discount_amount;
                room_total_with_extra = room_price_ori_total1 + whole_total_extra;
            }


        } else if (discount_type.equals("percent")) {
            txtExtraDisclaimer.setVisibility(View.VISIBLE);
            // With 10 percent on a room total of 200, the room gets 20 off. The extras are never
            // discounted in this branch, and the disclaimer saying so is shown.
            room_price_discount = discount_amount / 100 * room_price_ori_total;

            double room_price_ori_total1 = room_price_ori_total - room_price_discount;
            room_total_with_extra = room_price_ori_total1 + whole_total_extra;
        } else {
            room_total_with_extra = room_price_ori_total + whole_total_extra;
        }

        // The total is recomputed here from the two net parts, which gives the same figure each
        // branch above assigned. The saving shown is the sum of both discounts.
        room_price_real = room_price_ori_total - room_price_discount;
        extra_price_real = whole_total_extra - whole_extra_discount;
        double discounted_price = room_price_discount+whole_extra_discount;
        room_total_with_extra = room_price_real + extra_price_real;

        txtroompriceori.setText(String.format("%.2f", room_price_ori_total)+" "+currency);
        txtroompricediscount.setText("-"+String.format("%.2f",(room_price_discount))+" "+currency);
        txtroomprice.setText(String.format("%.2f", room_price_real)+" "+currency);
        txtextraprice_ori.setText(String.format("%.2f", whole_total_extra)+" "+currency);
        txtextraprice_discount.setText("-"+String.format("%.2f",(whole_extra_discount))+" "+currency);
        txtextraprice.setText(String.format("%.2f", extra_price_real)+" "+currency);
        txtroompricesave.setText(String.format("%.2f",(discounted_price))+" "+currency);
        txttotalprice.setText(String.format("%.2f",(room_total_with_extra))+" "+currency);
        // The deposit label shows the whole total.
        txtdeposit.setText(String.format("%.2f",(room_total_with_extra))+" "+currency);
    }

    /**
     * This turns result.extra_list into Model_Extra rows. Only the per values "day", "person",
     * "booking", "dayperson" and "day_person" make a row, and any other value is dropped. The
     * adapter is then attached and one 0.0 slot is added to total_price_extras for each row.
     */
    public void getExtrasForRoom(){
        try {
            JSONObject result_json = new JSONObject(room_extra_json);
            JSONObject result_super = result_json.getJSONObject("result");
            JSONArray extra_json = result_super.getJSONArray("extra_list");
            // The list is cleared first, so a call after getRoomExtras rebuilds the rows instead
            // of appending to them.
            model_extras.clear();
            for (int a = 0; a < extra_json.length(); a++) {
                JSONObject extra_js = extra_json.getJSONObject(a);
                Model_Extra model_extra = new Model_Extra();
                String extra_id = extra_js.getString("extra_id");
                String per = extra_js.getString("per");
                String name = extra_js.getString("name");
                String price = extra_js.getString("price");

                // Thousands commas are removed before parsing: "1,250.00" becomes 1250.0.
                double price_double = Double.parseDouble(price.replace(",", ""));
                ArrayList<String> array_people = new ArrayList<>();
                // Each list runs from 0 up to the limit, inclusive. With room_qty_people 2 it
                // holds "0", "1" and "2", each followed by the translated word for people, and its
                // size is 3. A spinner position therefore equals the count it shows.
                for(int b = 0; b <= room_qty_people; b++){
                    array_people.add(b+" "+resources_language.getString(R.string.people));
                }

                ArrayList<String> array_days = new ArrayList<>();
                System.out.println("DAYSSSS "+total_days);
                // The days list works the same way. total_days 3 gives four entries, 0 to 3 days.
                for(int b = 0; b <= total_days; b++){
                    array_days.add(b+" "+resources_language.getString(R.string.days));
                }

                ArrayList<String> feature_img = new ArrayList<>();
                if(extra_js.has("feature_img")){
                    JSONArray feature_array = extra_js.getJSONArray("feature_img");
                    for(int b=0; b<feature_array.length();b++){
                        feature_img.add(feature_array.get(b).toString());
                    }
                }

                // A row's days_count and people_count are either the size of its option list,
                // which is at least 1, or 0. The adapter takes 0 to mean no spinner and a factor
                // of 1.
                if(per.equals("day")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price_double);
                    model_extra.setDays_count(array_days.size());
                    model_extra.setPeople_count(0);
                    model_extra.setArray_days(array_days);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }
                else if(per.equals("person")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price_double);
                    model_extra.setDays_count(0);
                    model_extra.setPeople_count(array_people.size());
                    model_extra.setArray_people(array_people);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }
                else if(per.equals("booking")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price_double);
                    model_extra.setDays_count(0);
                    model_extra.setPeople_count(0);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }
                else if(per.equals("dayperson") || per.equals("day_person")){
                    model_extra.setExtra_id(extra_id);
                    model_extra.setName(name);
                    model_extra.setPer(per);
                    model_extra.setPrice(price_double);
                    model_extra.setArray_days(array_days);
                    model_extra.setDays_count(array_days.size());
                    model_extra.setPeople_count(array_people.size());
                    model_extra.setArray_people(array_people);
                    model_extra.setFeature_img(feature_img);
                    model_extras.add(model_extra);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no extras the whole section is hidden and total_price_extras is left as it is.
        // Otherwise a new adapter replaces any earlier one, and one zero slot is appended for each
        // row. The list must have been emptied beforehand so its indexes match the rows.
        if(model_extras.size() == 0){
            extra_big_layout.setVisibility(View.GONE);
        } else {
            rv_extra.setAdapter(new ExtraListAdapter(contextpage, model_extras));
            rv_extra.setLayoutManager(new LinearLayoutManager(contextpage));

            for(int a = 0; a< model_extras.size(); a++){
                total_price_extras.add((double)0);
            }
        }

     }


    /**
     * This holds one extra's id, name, pricing unit, unit price, image URLs, and the option lists
     * with their sizes for the day and people spinners.
     */
    public class Model_Extra {
        public ArrayList<String> getArray_people() {
            return array_people;
        }

        public void setArray_people(ArrayList<String> array_people) {
            this.array_people = array_people;
        }

        public void setPeople_count(int people_count) {
            this.people_count = people_count;
        }

        public void setDays_count(int days_count) {
            this.days_count = days_count;
        }

        public ArrayList<String> getArray_days() {
            return array_days;
        }

        public void setArray_days(ArrayList<String> array_days) {
            this.array_days = array_days;
        }

        String extra_id, name, per;
        double price;
        int people_count, days_count;
        ArrayList<String> array_people, array_days;
        ArrayList<String> feature_img;

        public ArrayList<String> getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(ArrayList<String> feature_img) {
            this.feature_img = feature_img;
        }

        public int getPeople_count() {
            return people_count;
        }

        public int getDays_count() {
            return days_count;
        }

        public String getExtra_id() {
            return extra_id;
        }

        public void setExtra_id(String extra_id) {
            this.extra_id = extra_id;
        }

        public String getPer() {
            return per;
        }

        public void setPer(String per) {
            this.per = per;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * This asks the server for a fresh extras list and room price, sending the current promo code
     * or a removal flag. On a good response it stores the JSON and redraws the prices and extras.
     * A progress dialog covers the screen while it runs.
     */
    public class getRoomExtras extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        int count_extras;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }


        @Override
        protected String doInBackground(String... Url) {
            StringBuilder builder = null;
            BufferedReader reader;

            SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = pre.getString("agent", "null");

            // The dates and ids go into the query as they are. The room fields make the server
            // price this exact room selection.
            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=bookingapps&action=extralist" +
                    "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&date_from=" + date_from_show + "&date_to=" + date_to_show +
                    "&booking_key=" + booking_key + "&platform=hotel" + "&room_id=" + room_id + "&room_qty=" + room_qty;
            // Promo parameters are sent only when the user is logged in and a code is known.
            // promo_code_removed decides whether the code or remove_promo_code=1 goes out.
            // Uri.encode escapes the user-typed code.
            if(statuslogin.equals("1")){
                url += "&agent="+agent;
                if(!promo_code.equals("")){
                    if(!promo_code_removed){
                        url += "&promo_code="+Uri.encode(promo_code);
                    } else {
                        url += "&remove_promo_code="+1;
                    }
                }
            }

            url = addLangAPI(url);

            System.out.print(url);

            URL urlCon;
            try {
                urlCon = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // read the response

                builder = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    builder.append(output);
                }
                reader.close();

                System.out.println(builder.toString());

                // The raw body is stored before the checks below, whether or not they pass.
                room_extra_json = builder.toString();

                try {
                    JSONObject result_json = new JSONObject(builder.toString());
                    // These reads check that the body has the shape the parsers expect. A missing
                    // "result", "extra_list", "room_price" or "promo_code_used" raises
                    // JSONException, which is reported together with the body text.
                    JSONObject result_super = result_json.getJSONObject("result");
                    JSONArray extra_json = result_super.getJSONArray("extra_list");
                    JSONArray room_price_json = result_super.getJSONArray("room_price");
                    count_extras = extra_json.length();

                    for (int a = 0; a < room_price_json.length(); a++) {
                        JSONObject room_price_j = room_price_json.getJSONObject(a);

                        // getDouble reads the final price, and the last array entry wins.
                        // getRoomPrice reads the same field again in onPostExecute.
                        room_price = room_price_j.getDouble("final");
                    }
                    String roomextrajson_promocodeused = result_super.getString("promo_code_used");
                    if(roomextrajson_promocodeused.equals("1")){
                        promo_code_applied = true;
                    } else {
                        promo_code_applied = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+builder.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                // connection_alert shows the exception message. On a JSON error that message is
                // followed by the response text.
                connection_alert(connection_error);
            } else {
                // Both parsers run only after a clean response; on error the page keeps its
                // previous state. The rebuilt rows start at 0.00, so their old amounts go first.
                total_price_extras.clear();
                getRoomPrice();
                getExtrasForRoom();
            }

            pd.dismiss();
        }
    }


    /**
     * This posts company_id and hotel_id to the hotel-detail action and keeps the terms, services
     * and policy texts. It then shows the terms row and each of its buttons only when it has text.
     */
    public class getTerms extends AsyncTask<String, String, String> {

        String success;
        String error;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... Url) {

            StringBuilder builder = null;
            BufferedReader reader;

            String api_submit_url = getResources().getString(R.string.app_url_api_hotel_c3);
            // The parameters go in the form-encoded POST body. The query string carries only form,
            // action, platform and lang.
            String urlParameters = "&company_id=" + company_id+"&hotel_id="+hotel_id;

            // Content-Length is the body's length in UTF-8 bytes, worked out before the body is
            // written.
            int postDataLength = urlParameters.getBytes( Charset.forName("UTF-8")).length;
            api_submit_url = api_submit_url+"?form=HotelApps&action=hoteldetail&platform=hotel";

            api_submit_url = addLangAPI(api_submit_url);

            URL url;
            HttpsURLConnection httpscon;
            DataOutputStream cstream;

            try {
                url = new URL(api_submit_url);
                // The cast needs the base URL to be https. A plain http URL gives a connection
                // that is not an HttpsURLConnection.
                httpscon = (HttpsURLConnection) url.openConnection();
                httpscon.setRequestMethod("POST");
                httpscon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpscon.setRequestProperty("charset", "utf-8");
                httpscon.setRequestProperty("Content-Length", Integer.toString( postDataLength ));
                httpscon.setDoOutput(true);

                cstream = new DataOutputStream(httpscon.getOutputStream());
                cstream.writeBytes(urlParameters);
                cstream.flush();
                cstream.close();

                int responseCode = httpscon.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + api_submit_url);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                reader = new BufferedReader(new InputStreamReader(httpscon.getInputStream()));
                builder = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    builder.append(output);
                }
                reader.close();

                try {
                    JSONObject object = new JSONObject(builder.toString());
                    String status = object.getString("status");

                    // A status other than "OK" leaves the three texts unchanged, and the server
                    // message is only kept in error. A JSONException is printed and is not shown
                    // to the user.
                    if (status.equals("OK")) {
                        error = "none";

                        JSONObject result = object.getJSONObject("result");
                        if(result.has("terms_conditions")) {
                            terms_conditions = result.getString("terms_conditions");
                        } else {
                            terms_conditions = "";
                        }

                        if(result.has("terms_services")) {
                            terms_services = result.getString("terms_services");
                        } else {
                            terms_services = "";
                        }

                        if(result.has("privacy_policy")) {
                            privacy_policy = result.getString("privacy_policy");
                        } else {
                            privacy_policy = "";
                        }

                    } else {
                        String message = object.getString("message");
                        error = message;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e)
            {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // The row is hidden only when both shown texts are empty. Each button then follows
                // its own text.
                if(terms_services.equals("") && privacy_policy.equals("")){
                    layout_terms.setVisibility(View.GONE);
                } else {
                    layout_terms.setVisibility(View.VISIBLE);
                }

                if(terms_services.equals("")){
                    btnTerms.setVisibility(View.GONE);
                } else {
                    btnTerms.setVisibility(View.VISIBLE);
                }

                if(privacy_policy.equals("")){
                    btnPolicy.setVisibility(View.GONE);
                } else {
                    btnPolicy.setVisibility(View.VISIBLE);
                }

            }

        }
    }




    /**
     * This tells the server that one extra was selected (checked 1) or cleared (checked 0) for
     * this booking_key, with the chosen day and person counts. The reply is only logged, and the
     * totals are then recomputed from the local list.
     */
    public class addRoomExtra extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        int extra_day, extra_person, checked;
        String extra_id;

        public addRoomExtra(String extra_id, int extra_day, int extra_person, int checked) {
            this.extra_id = extra_id;
            this.extra_day = extra_day;
            this.extra_person = extra_person;
            this.checked = checked;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... Url) {
            StringBuilder builder = null;
            BufferedReader reader;

            SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = pre.getString("agent", "null");

            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=BookingApps&action=handleextra" +
                    "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&extra_id="+extra_id+"&checked="+checked
                    +"&booking_key="+booking_key+"&extra_day="+extra_day+"&extra_person="+extra_person+"&platform=hotel";
            // The agent is added only when it is non-empty, not the word "null", and at least 5
            // characters long.
            if(!agent.equals("") && !agent.equals("null") && agent.length() >= 5){
                url += "&agent="+agent;
            }

            url = addLangAPI(url);

            System.out.print(url);

            URL urlCon;
            try {
                urlCon = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // read the response

                builder = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    builder.append(output);
                }
                reader.close();

                System.out.println(builder.toString());
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // countAllTotal reads total_price_extras, which the row listener has already
                // updated, so the shown totals do not depend on the server reply.
                countAllTotal();
            }
        }
    }

    /**
     * This draws one row per Model_Extra. It shares total_price_extras with the activity, using
     * the row position as the index.
     */
    public class ExtraListAdapter extends RecyclerView.Adapter<ExtraListAdapter.ExtraListViewHolder> {
        Context context;
        ArrayList<Model_Extra> model_extras = new ArrayList<>();

        public ExtraListAdapter(Context context, ArrayList<Model_Extra> model_extras) {
            this.context = context;
            this.model_extras = model_extras;
        }

        @Override
        public ExtraListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_hotel_booking_extra, parent, false);
            ExtraListViewHolder extraListViewHolder = new ExtraListViewHolder(v);
            return extraListViewHolder;
        }

        /**
         * Each row starts with its checkbox hidden and unchecked and a 0.00 total. Tapping the row
         * reveals the checkbox, and the spinner listeners only act once it is checked.
         */
        @Override
        public void onBindViewHolder(ExtraListViewHolder holder, int position) {
            // holder_default and holder are the same view holder. The listeners below use either
            // name.
            final ExtraListViewHolder holder_default = holder;
            final Model_Extra model_extra = model_extras.get(position);

            // A recycled row may come with its box still checked: it is cleared without its old
            // listener, so the spinners below do not price and send this extra.
            holder.checkbox.setOnCheckedChangeListener(null);
            holder.checkbox.setChecked(false);
            holder.checkbox.setVisibility(View.GONE);

            holder.txtPrice_Total.setText(String.format("%.2f", 0.0) + " " + currency);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                // Extra names may contain HTML markup. API 24 and later take the mode flag, and
                // older versions use the single-argument form.
                holder.txtName.setText(Html.fromHtml(model_extra.getName(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.txtName.setText(Html.fromHtml(model_extra.getName()));
            }

            holder.txtPrice.setText(String.format("%.2f", model_extra.getPrice()) + " " + currency);

            // No day option list means the spinner is hidden and a label shown. Pricing then uses
            // 1 for the day factor.
            if(model_extra.getDays_count() == 0){
                holder.txtNoDays.setVisibility(View.VISIBLE);
                holder.spinner_day.setVisibility(View.GONE);
            } else {
                holder.txtNoDays.setVisibility(View.GONE);
                holder.spinner_day.setVisibility(View.VISIBLE);

                ArrayAdapter<String> adapter_spinner_days;
                // The spinner shows the row's day list, so the selected position is the day count:
                // position 3 means "3 days".
                adapter_spinner_days = new ArrayAdapter<String>(context, R.layout.spinner_item, model_extra.getArray_days());
                adapter_spinner_days.setDropDownViewResource(R.layout.spinner_dropdown_list);
                holder.spinner_day.setAdapter(adapter_spinner_days);


                // A spinner reports a selection after its adapter is set, not only when the user
                // picks an item. The checkbox test keeps an unchecked row from being priced or
                // sent to the server.
                holder.spinner_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int selectedPosition, long id) {
                        if(holder.checkbox.isChecked()){
                            int house = 1;
                            // With no people spinner the factor is 1. For example, a "day" extra
                            // at 25 with 3 days costs 3 x 1 x 25 = 75. A day-and-person extra at
                            // 10 with 2 days and 3 people costs 60.
                            if(model_extra.getPeople_count() == 0){
                                house = 1;
                            } else {
                                house = holder.spinner_people.getSelectedItemPosition();
                            }

                            System.out.println("PEOPLEEEEEE "+house + " DAYYYYYY "+selectedPosition);
                            int all = selectedPosition * house;
                            double total_price = all * model_extra.getPrice();

                            // position is the one captured when the row was bound. The total goes
                            // into that slot before countAllTotal adds up all the slots.
                            total_price_extras.set(position, total_price);

                            countAllTotal();
                            holder.txtPrice_Total.setText(String.format("%.2f", total_price) + " " + currency);
                            // The server gets the selected day count and the people factor, which
                            // is 1 when there is no people spinner.
                            new addRoomExtra(model_extra.getExtra_id(), selectedPosition, house, 1).execute();

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
            }


            // This mirrors the day case: without a people option list the spinner is hidden and
            // the people factor is 1.
            if(model_extra.getPeople_count() == 0){
                holder.txtNoPeople.setVisibility(View.VISIBLE);
                holder.spinner_people.setVisibility(View.GONE);
            } else {
                holder.txtNoPeople.setVisibility(View.GONE);
                holder.spinner_people.setVisibility(View.VISIBLE);

                ArrayAdapter<String> adapter_spinner_people;
                adapter_spinner_people = new ArrayAdapter<String>(context, R.layout.spinner_item, model_extra.getArray_people());
                adapter_spinner_people.setDropDownViewResource(R.layout.spinner_dropdown_list);
                holder.spinner_people.setAdapter(adapter_spinner_people);


                holder.spinner_people.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int selectedPosition, long id) {
                        if(holder.checkbox.isChecked()){
                            int day = 1;
                            // Without a day spinner the day factor is 1. For example, a "person"
                            // extra at 15 with 4 people costs 60.
                            if(model_extra.getDays_count() == 0){
                                day = 1;
                            } else {
                                day = holder.spinner_day.getSelectedItemPosition();
                            }

                            System.out.println("dayyyyyyyy "+day + " people "+selectedPosition);
                            int all = day * selectedPosition;
                            double total_price = all * model_extra.getPrice();

                            total_price_extras.set(position, total_price);
                            countAllTotal();
                            holder.txtPrice_Total.setText(String.format("%.2f", total_price) + " " + currency);

                            new addRoomExtra(model_extra.getExtra_id(), day, selectedPosition, 1).execute();

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });
            }



            // The per value decides which spinner boxes are visible. A "booking" extra hides the
            // whole spinner area. getExtrasForRoom keeps only these values, so each row matches
            // one branch.
            if(model_extra.getPer().equals("day")) {
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                holder.spinner_day_layout.setVisibility(View.VISIBLE);
                holder.spinner_people_layout.setVisibility(View.GONE);
            } else if(model_extra.getPer().equals("person")) {
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                holder.spinner_day_layout.setVisibility(View.GONE);
                holder.spinner_people_layout.setVisibility(View.VISIBLE);
            } else if(model_extra.getPer().equals("booking")){
                holder.big_spinner_layout.setVisibility(View.GONE);
                holder.spinner_day_layout.setVisibility(View.GONE);
                holder.spinner_people_layout.setVisibility(View.GONE);
            } else if(model_extra.getPer().equals("dayperson") || model_extra.getPer().equals("day_person")){
                holder.big_spinner_layout.setVisibility(View.VISIBLE);
                holder.spinner_day_layout.setVisibility(View.VISIBLE);
                holder.spinner_people_layout.setVisibility(View.VISIBLE);
            }

            // This listener is attached only after the reset at the top of this method, so that
            // reset never triggers it. Checking a row prices it at the current spinner positions,
            // and unchecking it zeroes the row and tells the server to drop the extra.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        if(model_extra.getPer().equals("booking")){
                            // A booking extra is charged its flat price once, and 0 is sent for
                            // both counts.
                            double total_price = model_extra.getPrice();

                            total_price_extras.set(position, total_price);
                            countAllTotal();
                            holder_default.txtPrice_Total.setText(String.format("%.2f", total_price)+" "+currency);

                            new addRoomExtra(model_extra.getExtra_id(), 0, 0, 1).execute();
                        } else {
                            int day = 1;
                            if(model_extra.getDays_count() == 0){
                                day = 1;
                            } else {
                                day = holder_default.spinner_day.getSelectedItemPosition();
                            }

                            int house = 1;
                            if(model_extra.getPeople_count() == 0){
                                house = 1;
                            } else {
                                house = holder_default.spinner_people.getSelectedItemPosition();
                            }

                            System.out.println(" POSITION DAY "+day+" POSITION PEOPLE "+house);
                            // Spinners start at position 0, so a newly checked day or person extra
                            // is priced at 0 until a count is picked. For example, day 0 times
                            // people 1 gives 0.00.
                            int all = day* house;
                            double total_price = all* model_extra.getPrice();


                            total_price_extras.set(position, total_price);
                            countAllTotal();
                            holder_default.txtPrice_Total.setText(String.format("%.2f", total_price)+" "+currency);

                            // The request is skipped only when both counts are 0, which happens
                            // when a day-and-person extra has both spinners at 0. A day-only extra
                            // at 0 days still sends extra_day 0 with extra_person 1.
                            if(!(day==0 && house==0)) {
                                new addRoomExtra(model_extra.getExtra_id(), day, house, 1).execute();
                            }

                        }
                    } else {
                        if(model_extra.getPer().equals("booking")){
                            holder_default.txtPrice_Total.setText(String.format("%.2f", 0.0)+" "+currency);
                            total_price_extras.set(position, (double) 0);
                            countAllTotal();
                            // The checkbox is hidden again, so the row must be tapped before it
                            // can be selected again.
                            holder_default.checkbox.setVisibility(View.GONE);

                            new addRoomExtra(model_extra.getExtra_id(), 0, 0, 0).execute();

                        } else {
                            // The spinners are reset while the box is already unchecked. The
                            // selection callbacks they trigger therefore skip pricing.
                            holder_default.spinner_day.setSelection(0);
                            holder_default.spinner_people.setSelection(0);
                            holder_default.txtPrice_Total.setText(String.format("%.2f", 0.0)+" "+currency);

                            total_price_extras.set(position, (double) 0);
                            countAllTotal();
                            holder_default.checkbox.setVisibility(View.GONE);

                            new addRoomExtra(model_extra.getExtra_id(), 0, 0, 0).execute();
                        }
                    }
                }
            });

            // A tap on the row reveals the checkbox, which is the only way to select an extra. The
            // position passed in is not used, because the listener already has its holder.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    holder_default.checkbox.setVisibility(View.VISIBLE);
                }
            });

            // The first image URL is the row thumbnail. Tapping it opens the bottom-sheet viewer
            // with all of the extra's images.
            if(model_extra.getFeature_img().size() > 0){
                String url_frontpage_weekend = model_extra.getFeature_img().get(0);
                Picasso.with(context).load(url_frontpage_weekend).fit().centerCrop().error(R.drawable.img_placeholder).placeholder(R.drawable.progress_animation).into(holder.img_extra);
                holder.img_extra.setVisibility(View.VISIBLE);
            } else {
                holder.img_extra.setVisibility(View.GONE);
            }
            holder.img_extra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setViewPagerBottomSheet(model_extra.getFeature_img(), model_extra.getName());
                }
            });


        }

        @Override
        public int getItemCount() {
            return model_extras.size();
        }

        /**
         * This finds the row's views once when the row is created and sends clicks on the whole
         * row to the listener set during binding.
         */
        public class ExtraListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName,  txtPrice, txtPrice_Total, txtNoPeople, txtNoDays;
            Spinner spinner_day, spinner_people;
            ItemClickListener itemClickListener;
            CheckBox checkbox;
            LinearLayout big_spinner_layout;
            RelativeLayout spinner_day_layout, spinner_people_layout;
            ImageView img_extra;
            public ExtraListViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                spinner_day = (Spinner) itemView.findViewById(R.id.spinner_day);
                spinner_people = (Spinner) itemView.findViewById(R.id.spinner_people);
                txtPrice_Total = (TextView) itemView.findViewById(R.id.txtPrice_Total);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
                txtNoPeople = (TextView) itemView.findViewById(R.id.txtNoPeople);
                txtNoDays = (TextView) itemView.findViewById(R.id.txtNoDays);
                big_spinner_layout = (LinearLayout) itemView.findViewById(R.id.big_spinner_layout);
                spinner_day_layout = (RelativeLayout) itemView.findViewById(R.id.spinner_day_layout);
                spinner_people_layout = (RelativeLayout) itemView.findViewById(R.id.spinner_people_layout);
                img_extra = (ImageView) itemView.findViewById(R.id.img_extra);

                itemView.setOnClickListener(this);

            }

            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                // The listener is set in each onBindViewHolder, so it exists by the time a bound
                // row can be tapped.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu item opens and closes the navigation drawer from the right edge. This is the
        // only way to open it, since the toolbar indicator is off.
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
     * The login status is read again on each resume, because it may have changed on another
     * screen. A logged-in user's agent is checked, and the drawer list is rebuilt for the current
     * status.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");
        if(statuslogin.equals("1")) {
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * An agent id that is not empty and not "null" is checked by AgentCheckingClass. Otherwise the
     * agent credentials are cleared, the status is set to "0", and the app restarts at
     * HomePage_v2.
     */
    private void checkingAgentStatus(){
        SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = pre.getString("agent", "null");
        if(!agent.equals("") && !agent.equals("null")) {
            new AgentCheckingClass().checkingAgentStatus(this);
        } else {
            SharedPreferences agent_session = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            SharedPreferences.Editor editor_agent = agent_session.edit();
            editor_agent.putString("agent", "");
            editor_agent.putString("access_key", "");
            editor_agent.putString("aKey", "");
            editor_agent.putString("role", "");
            editor_agent.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent move = new Intent(this, HomePage_v2.class);
            // CLEAR_TASK together with NEW_TASK starts HomePage_v2 in a fresh task and removes
            // this screen from the back stack.
            move.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(move);
        }

    }

    public void connection_alert(String message) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // This is a plain message box with an OK button that only closes it.
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle("");

        alertBox.setMessage(message);

        alertBox.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();

            }
        });
        alertBox.show();
    }

    /**
     * The dialog is shown first, and a BadTokenException from a window that is not ready is
     * ignored. setContentView comes after show because ProgressDialog puts in its own layout when
     * it is first created, which would replace a layout set earlier.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try { dialog.show(); }
        catch (WindowManager.BadTokenException e) {}

        dialog.setCancelable(false);
        // The transparent window background leaves only the custom progress layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }



    /**
     * This fetches the promo list for the dates and checks whether any entry's code matches
     * promo_code, ignoring case. If one does, its title becomes promo_name and the panel switches
     * to the applied state. No prices are changed here.
     */
    public class CheckPromoCode extends AsyncTask<String, String, String> {

        String error_message;
        boolean no_connection = false;
        String connection_error = "";
        boolean apply_promo = false;
        String title;
        String description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... Url) {
            StringBuilder builder = null;
            BufferedReader reader;

            SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = pre.getString("agent", "null");

            String url = getResources().getString(R.string.app_url_api_hotel)+"?form=miscapps&action=promocode" +
                    "&company_id="+app_company_id+"&agent="+agent
                    +"&date_from="+date_from_show+"&date_to="+date_to_show;

            url = addLangAPI(url);

            System.out.print(url);

            URL urlCon;
            try {
                urlCon = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // read the response

                builder = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    builder.append(output);
                }
                reader.close();

                System.out.println(builder.toString());

                try {
                    JSONObject result_json = new JSONObject(builder.toString());
                    JSONArray result_json_array = new JSONArray();
                    // result_2 is read when present, and result is used otherwise. A missing
                    // result array raises JSONException, which is reported as a connection error.
                    if(result_json.has("result_2")){
                        result_json_array = result_json.getJSONArray("result_2");
                    } else {
                        result_json_array = result_json.getJSONArray("result");
                    }

                    for (int a = 0; a < result_json_array.length(); a++) {
                        JSONObject result_j = result_json_array.getJSONObject(a);
                        String title = result_j.getString("title");
                        String description = result_j.getString("description");
                        String code = result_j.getString("code");
                        System.out.println(" gsdlglkjgfklgjdlkgjdlgjd AAAAA "+code);
                        // Each matching entry overwrites promo_name, so with several matches the
                        // last title is kept.
                        if(code.equalsIgnoreCase(promo_code)){

                            apply_promo = true;
                            promo_name = title;

                            System.out.println(" gsdlglkjgfklgjdlkgjdlgjd BBBB "+code+" "+promo_name);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+builder.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (apply_promo) {
                    if(promo_name.equals("null")){
                        promo_name = "";
                    }

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText(resources_language.getString(R.string.using_promo_code_a)+"\n"
                            +promo_name+"\n"+resources_language.getString(R.string.using_promo_code_b));

                    btnApplyPromo.setText(resources_language.getString(R.string.remove_promo_code));

                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);

                    GradientDrawable btn_apply = new GradientDrawable();
                    btn_apply.setShape(GradientDrawable.RECTANGLE);
                    btn_apply.setCornerRadii(new float[]{10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f});
                    btn_apply.setColor(Color.parseColor(secondary_color));
                    btnApplyPromo.setBackgroundDrawable(btn_apply);
                }
            }
        }
    }



    /**
     * This fetches the promo offers for the stay and shows one as a suggestion. Its code is stored
     * in promo_code, so the next apply tap sends it through getRoomExtras.
     */
    public class GetPromoCode extends AsyncTask<String, String, String> {

        String error_message;
        boolean no_connection = false;
        String connection_error = "";
        String title = "";
        String description;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... Url) {
            StringBuilder builder = null;
            BufferedReader reader;

            SharedPreferences pre = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            String agent = pre.getString("agent", "null");

            String url = getResources().getString(R.string.app_url_api_hotel)+"?form=miscapps&action=promocode" +
                    "&company_id="+app_company_id+"&agent="+agent
                    +"&date_from="+date_from_show+"&date_to="+date_to_show;

            url = addLangAPI(url);

            System.out.print(url);

            URL urlCon;
            try {
                urlCon = new URL(url);
                HttpURLConnection con = (HttpURLConnection) urlCon.openConnection();
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // read the response

                builder = new StringBuilder();
                String output;
                while ((output = reader.readLine()) != null) {
                    builder.append(output);
                }
                reader.close();

                System.out.println(builder.toString());

                try {
                    JSONObject result_json = new JSONObject(builder.toString());

                    // An error_message key in the reply means there is no offer. That text then
                    // replaces "none", and the panel is hidden below.
                    if(result_json.has("error_message")){
                        error_message = result_json.getString("error_message");
                    } else {
                        error_message = "none";
                        JSONArray result_json_array = new JSONArray();
                        if(result_json.has("result_2")){
                            result_json_array = result_json.getJSONArray("result_2");
                        } else {
                            result_json_array = result_json.getJSONArray("result");
                        }

                        // Each entry overwrites the title, the description and promo_code, so with
                        // several offers the last one is shown and used.
                        for (int a = 0; a < result_json_array.length(); a++) {
                            JSONObject result_j = result_json_array.getJSONObject(a);
                            title = result_j.getString("title");
                            description = result_j.getString("description");
                            promo_code = result_j.getString("code");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+builder.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // The offer is shown only when the reply has no error and a title was read. With
                // an empty list the title stays "" and the panel is hidden.
                if (error_message.equals("none") && !title.isEmpty()) {
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);

                    // The whole "Promo Code : " line is made bold, from character 0 to the end of
                    // the text.
                    String text = "Promo Code : "+promo_code;
                    SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                    StyleSpan bold_style = new StyleSpan( Typeface.BOLD);
                    int length_text = spannable.length();
                    spannable.setSpan(bold_style,0,length_text, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(spannable);

                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);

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
     * This opens the image sheet for one extra. The thumbnails from the previous extra are
     * removed, a new pager adapter is built over these URLs, and the title shows the hotel name
     * with the extra's name below it.
     */
    public void setViewPagerBottomSheet(ArrayList<String> image, String extra){
        behavior_image.setState(BottomSheetBehavior.STATE_EXPANDED);
        thumbnailsContainer.removeAllViews();
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), image);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position_image);
        inflateThumbnails(image);
        txttitle_img.setText(hotel_name);
        // A name longer than 20 characters is shown alone. A shorter one gets the translated
        // "Extra" label in front of it.
        if(extra.length() > 20){
            txtextraname_img.setText(extra);
        } else {
            txtextraname_img.setText(resources_language.getString(R.string.extra)+" : "+extra);
        }
    }

    /**
     * Each listener keeps its own index, so tapping thumbnail i turns the pager to page i.
     */
    private View.OnClickListener onChagePageClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);

            }
        };
    }

    /**
     * This adds one thumbnail view for each URL, in list order, so thumbnail i matches pager page
     * i. Picasso loads each thumbnail, with the same placeholder and error images as the main
     * pager.
     */
    private void inflateThumbnails(ArrayList<String> images) {
        for (int i = 0; i < images.size(); i++) {
            View view1 = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView thumbView = (ImageView) view1.findViewById(R.id.img_thumb);
            thumbView.setOnClickListener(onChagePageClickListener(i));
            Picasso.with(contextpage).load(images.get(i))
                    .fit().centerInside()
                    .error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.progress_animation)
                    .into(thumbView);
            thumbnailsContainer.addView(view1);
        }
    }

    /**
     * This gives one Review_Image_Fragment per URL. FragmentStatePagerAdapter removes pages that
     * are off screen and keeps only their saved state.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> images;
        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
        }
        @Override
        public Fragment getItem(int position) {
            return Review_Image_Fragment.getInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    /**
     * The fragment is a static nested class with a no-argument constructor, so the system can
     * recreate it. The URL travels in its arguments bundle and survives that recreation.
     */
    public static class Review_Image_Fragment extends Fragment {
        private String imageResource;
        String image_first;
        public static Review_Image_Fragment getInstance(String image) {
            Review_Image_Fragment review_image_fragment = new Review_Image_Fragment();

            Bundle args = new Bundle();
            args.putString("image_source", image);
            review_image_fragment.setArguments(args);

            return review_image_fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The URL comes back from the arguments written by getInstance.
            imageResource = getArguments().getString("image_source");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.imageslider_fragment_page, container, false);
            return layout;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // Picasso loads the full image into the page and keeps its proportions with
            // centerInside.
            Picasso.with(getActivity()).load(imageResource)
                    .fit().centerInside()
                    .error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.progress_animation)
                    .into(imageView);

        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }
    }

}
