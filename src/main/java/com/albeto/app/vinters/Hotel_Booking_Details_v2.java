/*
 * Runs the hotel booking confirmation screen. It reads the stay, room and price data from the
 * launching intent and renders room, extras and total prices from room_extra_json through
 * getRoomPrice, which ends by calling checkPayment to redraw the promo card and hide payment tiles
 * the server disables. Promo and point actions run AsyncTasks that refetch the extras list, store
 * the raw reply in room_extra_json and call getRoomPrice again. The booking button checks the form
 * and starts one of five order tasks, chosen by payment_using. onCreate must call mainDataDefault
 * before setDefault, because colours and resources_language are used throughout.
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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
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

public class Hotel_Booking_Details_v2 extends AppCompatActivity {


    /**
     * Only voucher_receive_id gets the "" initializer in this declaration; the other Strings stay
     * null until onCreate copies the intent extras or mainDataDefault reads preferences.
     * voucher_receive_id is read with a "" default. A non-empty value stops checkPayment from
     * taking promo state from the server reply and from fetching a promo offer.
     */
    String              agent,company_id,hotel_id,room_id,payment_method, voucher_receive_id="";
    /**
     * Only discount_type starts as "". date_from_show and date_to_show are dd-MM-yyyy strings,
     * used both for the night count and as query values in every request. room_extra_json holds
     * the last extralist reply, which getRoomPrice and checkPayment parse; every price task
     * overwrites it with its raw response body.
     */
    String              date_from_show,date_to_show,room_name,room_extra_json,discount_type="";
    /**
     * room_extra is the extras total passed in, used as the pre-discount extras amount in
     * getRoomPrice. discount_amount holds the number parsed from room_discount.discount and is
     * read as a flat amount or as a percentage depending on discount_type.
     */
    double              room_extra,discount_amount=0;
    /**
     * Number of nights between check-in and check-out, computed once in setDefault; it stays 0 if
     * either date fails to parse and is used only in the room and night summary text.
     */
    int                 total_days;

    /**
     * Scrolled to its end 1.5 s after the token tile is chosen, so the TAC input near the bottom
     * of the form comes into view.
     */
    ScrollView scrollView;
    //payment_via
    String              payment_via_credit_card,payment_via_online_banking,payment_via_pay_at_hotel;
    /**
     * Server switches for the five payment tiles, read from the payment_method object in
     * checkPayment; a value of "0" hides the matching tile. payment_via_rewards falls back to "0"
     * when pay_with_reward is absent, so the rewards tile is hidden unless the reply names it.
     */
    String              payment_via_token, payment_via_rewards;

    /**
     * Filled by getTerms. When terms_services and privacy_policy are both empty, the terms links
     * stay hidden and the booking click ticks checkAgree itself. That also holds before getTerms
     * has replied, because all three start as empty strings.
     */
    String              terms_conditions = "",terms_services = "",privacy_policy = "";

    /**
     * Must be checked before any booking request is sent; the booking click ticks it automatically
     * when there is neither a terms text nor a policy text.
     */
    CheckBox checkAgree;
    TextView txtAgreeTerms;

    //point discount
    ArrayList<Model_Point> model_points = new ArrayList<>();
    /**
     * Labels for spinner_pointDiscount. After a non-empty pointDiscount reply, index 0 is a
     * placeholder and index p (p > 0) is the label of model_points.get(p - 1); both lists are
     * rebuilt together in the same loop so this offset holds. Options whose allow_redeem is not
     * "1" are left out of both lists.
     */
    ArrayList<String> point_array = new ArrayList<>();
    /**
     * Created in setDefault over point_array; its position 0 is drawn grey and reported as
     * disabled, so the placeholder can be shown but not picked from the dropdown.
     */
    ArrayAdapter<String> spinner_pointAdapter;
    /**
     * point_discount_id of the last real spinner choice. It stays "" until one is made, and
     * pressing apply before that sends an empty point_discount_id to the server.
     */
    String              chosen_pointDiscount_id ="";
    /**
     * Mirrors result.point_discount_used from the last newRoomPricePoints reply: "1" sets it, "0"
     * clears it, any other value leaves it as it was. It decides which of the apply and remove
     * buttons is shown and whether the spinner is locked.
     */
    boolean             point_discount_used = false;
    //end

    //get title for act
    TextView            txtTitle, txtFullName, txtPhone, txtEmail, txtArrivalTime, txtAdditionalRequirement, txtDeducted;
    //end
    RecyclerView rv_drawer, rv_extra;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    EditText            etFirstName,etPhone,etEmail,etAdditional;
    TextView            txtDateCheckIn,txtDatecheckout,txtBtnBack;
    TextView            txtRoom,txtRoomName_qty,txtroomprice,txtroompriceori,txtroompricediscount,txtroompricesave,txtextraprice, txtextraprice_ori,txtextraprice_discount,txttotalprice,txtdeposit,txtBookNow;
    TextView            txtroomname_title,txtBooking_title,txtCheckIn_title,txtcheckout_title,txtroomprice_title,txtextraprice_title,txttotalprice_title,txtdeposit_title;
    TextView            txtPersonalDetails;
    /**
     * Payment tiles. Tapping one sets payment_using, outlines it with a red stroke and gives the
     * other four a grey one; checkPayment hides tiles the server disables, and the rewards and
     * token tiles refuse selection when the balance does not allow it.
     */
    RelativeLayout      btnBook,btnCreditCard,btnOnline,btnToken,btnPayLater,btnPWR,etTAC_layout;

    /**
     * Title, hour and minute pickers; each listener copies the chosen entry into title, hour or
     * minute, which the booking click sends as the guest title and arrival time.
     */
    Spinner spinner_title,spinner_hour,spinner_minute;
    /**
     * Android's Spinner reports its initial selection once it is laid out with an adapter, so
     * these start as the first entries "Ms.", "0" and "0" without any user action.
     */
    String              title,hour,minute;
    ArrayList<String>   title_array= new ArrayList<>();
    ArrayList<String>   hour_array= new ArrayList<>();
    ArrayList<String>   minute_array= new ArrayList<>();

    /**
     * Chosen payment mode: "creditcard", "online", "hotel", "rewards" or "token", set only by tile
     * clicks. The booking click dispatches on it, and the initial "" leads to the
     * choose-a-payment-method toast.
     */
    String              payment_using="";
    /**
     * booking_key comes from the intent and identifies the pending booking on every extralist, TAC
     * and processorder request. app_company_id is read from the AppCompanyID preferences and used
     * only by the two promo list requests; the other requests send company_id from the intent.
     */
    String              booking_key,outgoing_chat,app_company_id;

    /**
     * TAC typed by the user for token payment. Its layout stays hidden until sendTAC gets status
     * OK, and the token booking path stops with a toast while the field is empty.
     */
    EditText etTAC;
    TextView            txtToken;
    /**
     * Theme colours from the AppColorTheme preferences. The ones used on this screen go through
     * Color.parseColor, so they must hold colour strings such as "#rrggbb".
     */
    String toolbar_color,dashboard_color,nav_top_color,logo_color,icon_color,primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color;
    int                 transparent_color;

    Button btnApplyPromo, btnApplyNewPromo, btnApplyTextPromo;
    TextView txtPromoCodeTitle, txtPromoCodeDesc,txtTNC_promo,txtPromoCode;
    RelativeLayout promo_enter_layout,promo_auto_layout,separator_promo;
    EditText etPromo_Code;
    ImageView btn_exit_voucher;
    LinearLayout whole_applypromo_button,layout_terms;
    RelativeLayout btnTerms,btnPolicy;

    TextView txtroom_title,txtextrapricetitle_ori,txtroomprice_title_save;
    TextView txtPaymentOptionsTitle,txtbtnCreditCard,txtbtnOnline,txtbtnPWR,txtbtnToken,txtTerms,txtPolicy;

    /**
     * Title of the applied promo, shown between two localized lines in the promo card; the literal
     * text "null" is turned into "" before display.
     */
    String              promo_name="";
    /**
     * promo_code_applied follows promo_code_used from the last extralist reply, unless a voucher
     * id is set. promo_code_removed tells getRoomNewPrice whether to send the current code or
     * remove_promo_code=1; btnApplyPromo sets it true while a code is applied, so one button both
     * applies and removes.
     */
    boolean             promo_code_applied=false,promo_code_removed=false;
    RelativeLayout      promo_code_layout;
    /**
     * Code sent by getRoomNewPrice. It is set from promo_detail.code in checkPayment, from the
     * last entry of a GetPromoCode reply, or from the typed text; while it is "" no promo
     * parameter is sent at all.
     */
    String              promo_code="";

    //add lang code
    String              language;
    /**
     * context_language is this context with the saved language applied by LocaleHelper.setLocale,
     * and resources_language is its resources. Almost all user-facing strings here are looked up
     * through resources_language, so they follow the saved language rather than the device
     * default.
     */
    Context             context_language;
    Resources           resources_language;
    Context             contextpage;
    //end

    String              hotel_name;
    /**
     * Currency text appended after every formatted amount, e.g. "200.00 " followed by this value.
     */
    String              currency;
    /**
     * Login_Page_Activity is constructed here only to call its getPreferences and setPreferences
     * helpers for the "status" preference; this instance is not started as a screen.
     */
    Login_Page_Activity loginstatus;
    /**
     * Login state from the "status" preference; "1" means logged in and enables the profile, point
     * discount and promo offer requests, plus the agent and promo parameters of getRoomNewPrice.
     * It is read again on every onResume.
     */
    String              statuslogin;
    /**
     * room_price starts from the intent and is overwritten with the server "final" price by each
     * price refresh, but the displayed totals are derived from room_price_ori and the
     * room_discount object. token is the reward balance from User_Profile, 0 until that reply
     * arrives. room_total_with_extra is the final amount shown as total and deposit, and the
     * rewards tile compares it with token.
     */
    double              room_price,room_price_ori, room_price_discount,token,room_total_with_extra;
    /**
     * room_qty comes from the intent; it multiplies the original unit price in getRoomPrice and is
     * sent as room_qty on every extralist request.
     */
    int                 room_qty,room_qty_people;

    /**
     * Navigation drawer opened from the right by the menuRight action; its items are rebuilt in
     * onResume for the current login status.
     */
    DrawerLayout drawer;
    /**
     * pointDiscount_layout is shown only when pointDiscount returns at least one redeemable
     * option.
     */
    LinearLayout btnBack, extra_big_layout, pointDiscount_layout;
    ImageView imgBtnBack;

    /**
     * spinner_pointDiscount is disabled while a point discount is applied, and re-enabled with its
     * selection reset to the placeholder once the discount is removed.
     */
    Spinner spinner_pointDiscount;
    Button btnApplyPoints, btnRemovePoints;
    TextView txtRewardsMessage;

    /**
     * Copies the booking data from the launching intent, builds the view and wires every click and
     * selection handler. mainDataDefault must run before anything uses nav_top_color or
     * resources_language, and setDefault must run after all findViewById calls, because it writes
     * to those views and starts the first price render and network tasks.
     */
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // The launching intent must carry extras. Missing String keys come back null and missing
        // numeric keys as 0, except voucher_receive_id, which is read with a "" default.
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
        company_id = extras.getString("company_id");
        payment_method = extras.getString("payment_method");
        voucher_receive_id = extras.getString("voucher_receive_id","");

        setContentView(R.layout.hotel_booking_details_v2);
        // contextpage must be set before mainDataDefault, which hands it to LocaleHelper; adapters
        // and intents below also use it.
        contextpage      = this;

        //main default color and language
        mainDataDefault();

        Toolbar topToolbar = findViewById(R.id.toolbar);
        topToolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        topToolbar.setTitle("");
        setSupportActionBar(topToolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, topToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle is synced and then its indicator is turned off, so the toolbar shows no
        // drawer icon; the drawer is opened from the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs the system-bar flags and API 21 or later; older
        // devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else
                window.setStatusBarColor(Color.parseColor(nav_top_color));

        }

        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Reads the stored login status once here; onResume reads it again so a login or logout on
        // another screen is picked up when the user returns.
        statuslogin = loginstatus.getPreferences(Hotel_Booking_Details_v2.this,"status");
        Log.d("status",statuslogin);

        btnBack                     = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack                     = (ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack                     = (TextView)findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        // Back closes this screen without sending anything or releasing the pending booking.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtDateCheckIn                      = (TextView)findViewById(R.id.txtDateCheckIn);
        txtDatecheckout                     = (TextView)findViewById(R.id.txtDatecheckout);
        txtRoom                             = (TextView)findViewById(R.id.txtRoom);
        txtroomname_title                   = (TextView)findViewById(R.id.txtroomname_title);
        txtRoomName_qty                     = (TextView)findViewById(R.id.txtRoomName_qty);
        rv_extra                          = (RecyclerView)findViewById(R.id.rv_extra);
        txtroomprice                        = (TextView)findViewById(R.id.txtroomprice);

        txtroompriceori                      = (TextView)findViewById(R.id.txtroompriceori);
        txtroompricediscount                 = (TextView)findViewById(R.id.txtroompricediscount);
        txtroompricesave                     = (TextView)findViewById(R.id.txtroompricesave);

        txtextraprice_ori                   = (TextView)findViewById(R.id.txtextraprice_ori);
        txtextraprice                       = (TextView)findViewById(R.id.txtextraprice);
        txtextraprice_discount              = (TextView)findViewById(R.id.txtextraprice_discount);
        txttotalprice                       = (TextView)findViewById(R.id.txttotalprice);
        txtdeposit                          = (TextView)findViewById(R.id.txtdeposit);

        btnBook                             = (RelativeLayout)findViewById(R.id.btnBook);
        txtBookNow                           = (TextView)findViewById(R.id.txtBookNow);
        txtToken                             = findViewById(R.id.txtToken);

        spinner_title                       = findViewById(R.id.spinner_title);
        spinner_hour                        = findViewById(R.id.spinner_hour);
        spinner_minute                      = findViewById(R.id.spinner_minute);
        etTAC_layout                               = findViewById(R.id.etTAC_layout);

        btnOnline                       = (RelativeLayout)findViewById(R.id.btnOnline);
        btnToken                    = (RelativeLayout)findViewById(R.id.btnToken);
        btnCreditCard                       = (RelativeLayout)findViewById(R.id.btnCreditCard);
        btnPayLater                        = (RelativeLayout)findViewById(R.id.btnPayLater);
        btnPWR                        = (RelativeLayout)findViewById(R.id.btnPWR);

        scrollView                      = (ScrollView)findViewById(R.id.scrollView);

        etFirstName                         = (EditText)findViewById(R.id.etFirstName);
        etPhone                             = (EditText)findViewById(R.id.etPhone);
        etEmail                             = (EditText)findViewById(R.id.etEmail);
        etAdditional                        = (EditText)findViewById(R.id.etAdditional);

        etTAC                        = (EditText)findViewById(R.id.etTAC);

        txtBooking_title                    = (TextView)findViewById(R.id.txtBooking_title);
        txtCheckIn_title                    = (TextView)findViewById(R.id.txtCheckIn_title);
        txtcheckout_title                   = (TextView)findViewById(R.id.txtcheckout_title);
        txtroomprice_title                  = (TextView)findViewById(R.id.txtroomprice_title);
        txtextraprice_title                 = (TextView)findViewById(R.id.txtextraprice_title);
        txttotalprice_title                 = (TextView)findViewById(R.id.txttotalprice_title);
        txtdeposit_title                    = (TextView)findViewById(R.id.txtdeposit_title);

        txtPersonalDetails                    = (TextView)findViewById(R.id.txtPersonalDetails);
        txtTitle                    = (TextView)findViewById(R.id.txtTitle);
        txtFullName                    = (TextView)findViewById(R.id.txtFullName);
        txtPhone                    = (TextView)findViewById(R.id.txtPhone);
        txtEmail                    = (TextView)findViewById(R.id.txtEmail);
        txtArrivalTime                    = (TextView)findViewById(R.id.txtArrivalTime);
        txtAdditionalRequirement                    = (TextView)findViewById(R.id.txtAdditionalRequirement);
        pointDiscount_layout                    = findViewById(R.id.pointDiscount_layout);
        spinner_pointDiscount                    = findViewById(R.id.spinner_pointDiscount);
        btnApplyPoints                    = findViewById(R.id.btnApplyPoints);
        btnRemovePoints                    = findViewById(R.id.btnRemovePoints);
        txtRewardsMessage                    = findViewById(R.id.txtRewardsMessage);
        txtDeducted                    = findViewById(R.id.txtDeducted);
        layout_terms                       = findViewById(R.id.layout_terms);
        btnTerms                             = findViewById(R.id.btnTerms);
        btnPolicy                             = findViewById(R.id.btnPolicy);


        txtPromoCodeTitle                      = (TextView)findViewById(R.id.txtPromoCodeTitle);
        txtPromoCodeDesc                       = (TextView)findViewById(R.id.txtPromoCodeDesc);
        txtTNC_promo                       = (TextView)findViewById(R.id.txtTNC);
        txtPromoCode                       = (TextView)findViewById(R.id.txtPromoCode);
        btnApplyPromo                       = (Button)findViewById(R.id.btnApplyPromo);
        promo_code_layout                       = (RelativeLayout)findViewById(R.id.promo_code_layout);
        btn_exit_voucher = findViewById(R.id.btn_exit_voucher);
        separator_promo                       = (RelativeLayout)findViewById(R.id.separator_promo);
        btnApplyNewPromo                       = (Button)findViewById(R.id.btnApplyNewPromo);
        whole_applypromo_button                       = (LinearLayout) findViewById(R.id.whole_applypromo_button);
        promo_auto_layout                       = (RelativeLayout) findViewById(R.id.promo_auto_layout);
        promo_enter_layout                       = (RelativeLayout)findViewById(R.id.promo_enter_layout);
        btnApplyTextPromo                       = (Button)findViewById(R.id.btnApplyTextPromo);
        etPromo_Code                            = (EditText)findViewById(R.id.etPromo_Code);


        txtroom_title                    = (TextView)findViewById(R.id.txtroom_title);
        txtextrapricetitle_ori                    = (TextView)findViewById(R.id.txtextrapricetitle_ori);
        txtroomprice_title_save                    = (TextView)findViewById(R.id.txtroomprice_title_save);

        txtPaymentOptionsTitle                    = (TextView)findViewById(R.id.txtPaymentOptionsTitle);
        txtbtnCreditCard                    = (TextView)findViewById(R.id.txtbtnCreditCard);
        txtbtnOnline                    = (TextView)findViewById(R.id.txtbtnOnline);
        txtbtnPWR                    = (TextView)findViewById(R.id.txtbtnPWR);
        txtbtnToken                    = (TextView)findViewById(R.id.txtbtnToken);
        txtTerms                    = (TextView)findViewById(R.id.txtTerms);
        txtPolicy                    = (TextView)findViewById(R.id.txtPolicy);

        checkAgree                    = (CheckBox)findViewById(R.id.checkAgree);

        txtAgreeTerms = (TextView) findViewById(R.id.txtAgreeTerms);


        // setDefault runs once, after all view lookups; it labels the views, renders the passed-in
        // prices and starts the terms, profile and point requests.
        setDefault();

        //SPINNER TITLE
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, title_array);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        // setArray has already filled title_array, hour_array and minute_array inside setDefault,
        // so these adapters are built over complete lists.
        spinner_title.setAdapter(adapter);
        spinner_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position2, final long id) {
                // The position indexes title_array directly because the title adapter has no
                // placeholder row.
                title = title_array.get(position2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, hour_array);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_hour.setAdapter(adapter1);
        spinner_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position2, final long id) {

                // hour_array holds "0" to "23" in order, so position n gives the hour n as text.
                hour = hour_array.get(position2);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, minute_array);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_minute.setAdapter(adapter2);
        spinner_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position2, final long id) {

                // minute_array holds only multiples of five, so position 3 gives "15" and the last
                // position, 11, gives "55".
                minute = minute_array.get(position2);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Position 0 is the placeholder, so position p maps to model_points.get(p - 1): picking
        // position 2 selects model_points.get(1). Landing on the placeholder changes neither the
        // chosen id nor the message.
        spinner_pointDiscount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    Model_Point model_point = model_points.get(position - 1);
                    chosen_pointDiscount_id = model_point.getPoint_discount_id();

                    //set txtRewardMessage txt
                    if(model_point.getReduction_type().equals("percent")){
                        // The message truncates the reduction with an int cast: a 12.5 percent
                        // reduction shows as "12% ", and a 25.75 cash reduction shows as the fixed
                        // prefix plus 25, both followed by the localized lines.
                        txtRewardsMessage.setText((int)model_point.getReduction()+"% "+resources_language.getString(R.string.discounts)+"\n"+resources_language.getString(R.string.use_points));
                    }
                    else{
                        txtRewardsMessage.setText("RM"+(int)model_point.getReduction()+" "+resources_language.getString(R.string.cash_voucher)+"\n"+resources_language.getString(R.string.use_points));
                    }
                    //end
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens Terms_Activity with the terms_services text under the extra key
        // "terms_conditions"; the title is a fixed English prefix plus hotel_name.
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "Terms of Services "+hotel_name;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", terms_services);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
        // Reuses Terms_Activity and its "terms_conditions" extra key to show the privacy policy
        // text.
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = "Privacy Policy "+hotel_name;
                Intent intent = new Intent(contextpage, Terms_Activity.class);
                intent.putExtra("terms_conditions", privacy_policy);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

        // Sends whatever chosen_pointDiscount_id holds; newRoomPricePoints then redraws the prices
        // and swaps the apply and remove buttons based on the server's point_discount_used.
        btnApplyPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new newRoomPricePoints(true,chosen_pointDiscount_id).execute();
            }
        });

        // Removal sends remove_point_discount=1; the empty id is not added to the request.
        btnRemovePoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new newRoomPricePoints(false, "").execute();
            }
        });


        // Every tile handler follows one pattern: set payment_using, give the tapped tile a white
        // rectangle with a 1 px red stroke, and give the other four a grey-stroked one. The eight
        // corner values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners, so 12 everywhere rounds all four corners equally.
        btnCreditCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payment_using = "creditcard";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnCreditCard.setBackgroundDrawable(gd);

                GradientDrawable gd1 = new GradientDrawable();
                gd1.setShape(GradientDrawable.RECTANGLE);
                gd1.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd1.setStroke(1,  getResources().getColor(R.color.grey_carara));
                gd1.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd1);
                btnOnline.setBackgroundDrawable(gd1);
                btnPayLater.setBackgroundDrawable(gd1);
                btnPWR.setBackgroundDrawable(gd1);


            }
        });

        btnOnline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                payment_using = "online";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnOnline.setBackgroundDrawable(gd);

                GradientDrawable gd1 = new GradientDrawable();
                gd1.setShape(GradientDrawable.RECTANGLE);
                gd1.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd1.setStroke(1,  getResources().getColor(R.color.grey_carara));
                gd1.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd1);
                btnCreditCard.setBackgroundDrawable(gd1);
                btnPayLater.setBackgroundDrawable(gd1);
                btnPWR.setBackgroundDrawable(gd1);
            }
        });

        btnPayLater.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Pay at hotel stores "hotel"; sendPaymentHotel then sends
                // payment_method=pay_at_hotel for it.
                payment_using = "hotel";
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd.setStroke(1, Color.parseColor("#da1d23"));
                gd.setColor(getResources().getColor(R.color.white));
                btnPayLater.setBackgroundDrawable(gd);

                GradientDrawable gd1 = new GradientDrawable();
                gd1.setShape(GradientDrawable.RECTANGLE);
                gd1.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                gd1.setStroke(1, getResources().getColor(R.color.grey_carara));
                gd1.setColor(getResources().getColor(R.color.white));
                btnToken.setBackgroundDrawable(gd1);
                btnOnline.setBackgroundDrawable(gd1);
                btnCreditCard.setBackgroundDrawable(gd1);
                btnPWR.setBackgroundDrawable(gd1);

            }
        });

        btnPWR.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                System.out.println(" shhgskjhgks "+room_total_with_extra+" "+token);
                // Rewards can be chosen only when the balance covers the whole total: with a total
                // of 250.00 and token 300 the tile is selected, while with token 200 the
                // insufficient-token toast shows and payment_using keeps its previous value.
                // Before User_Profile replies token is 0, so any positive total is refused.
                if (room_total_with_extra <= token) {
                    payment_using = "rewards";
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd.setStroke(1, Color.parseColor("#da1d23"));
                    gd.setColor(getResources().getColor(R.color.white));
                    btnPWR.setBackgroundDrawable(gd);

                    GradientDrawable gd1 = new GradientDrawable();
                    gd1.setShape(GradientDrawable.RECTANGLE);
                    gd1.setCornerRadii(new float[]{12, 12, 12, 12, 12, 12, 12, 12});
                    gd1.setStroke(1, getResources().getColor(R.color.grey_carara));
                    gd1.setColor(getResources().getColor(R.color.white));
                    btnToken.setBackgroundDrawable(gd1);
                    btnOnline.setBackgroundDrawable(gd1);
                    btnCreditCard.setBackgroundDrawable(gd1);
                    btnPayLater.setBackgroundDrawable(gd1);
                } else {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.insufficient_token), Toast.LENGTH_LONG).show();
                }

            }
        });

        btnToken.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A zero balance blocks the token tile outright; a non-zero balance does not have
                // to cover the total for this tile.
                if(token == 0){
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.no_rewards_available), Toast.LENGTH_LONG).show();
                }else{
                    //send TAC
                    new sendTAC().execute();
                    // The TAC request runs in the background while the tile is selected at once:
                    // payment_using becomes "token" whatever sendTAC later returns, and the TAC
                    // input appears only if it returns OK.
                    payment_using = "token";
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                    gd.setStroke(1, Color.parseColor("#da1d23"));
                    gd.setColor(getResources().getColor(R.color.white));
                    btnToken.setBackgroundDrawable(gd);

                    GradientDrawable gd1 = new GradientDrawable();
                    gd1.setShape(GradientDrawable.RECTANGLE);
                    gd1.setCornerRadii(new float[] { 12, 12, 12, 12, 12,12, 12, 12 });
                    gd1.setStroke(1, getResources().getColor(R.color.grey_carara));
                    gd1.setColor(getResources().getColor(R.color.white));
                    btnOnline.setBackgroundDrawable(gd1);
                    btnCreditCard.setBackgroundDrawable(gd1);
                    btnPayLater.setBackgroundDrawable(gd1);
                    btnPWR.setBackgroundDrawable(gd1);

                    //scroll to bottom
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // delta is the distance from the bottom of the viewport to the end of
                            // the content: a last child ending at 2400 px, no bottom padding,
                            // scrollY 600 and a 1200 px viewport give delta 600, which scrolls to
                            // the end. Measuring 1.5 s after the tap lets the TAC layout count
                            // toward the content height if sendTAC has shown it by then.
                            int scrollViewHeight = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom();
                            int scrollY = scrollView.getScrollY();
                            int viewHeight = scrollView.getHeight();
                            int delta = scrollViewHeight - (scrollY + viewHeight);

                            scrollView.smoothScrollBy(0, delta);
                        }
                    }, 1500);
                }

            }
        });




        btnBook.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Booking runs in two stages: the agreement check, then a per-payment branch that
                // checks the guest fields and starts the matching order task. Every failed check
                // shows a toast and sends nothing.
                boolean true_next = true;
                String not_true_message = "";

                // With neither terms nor privacy text, which is also the state before getTerms
                // replies, the box is ticked for the user.
                if (terms_services.equals("") && privacy_policy.equals("")) {
                    checkAgree.setChecked(true);
                }

                if(!checkAgree.isChecked()){
                    true_next = false;
                    not_true_message = resources_language.getString(R.string.you_must_agree_to_the_terms_of_use_to_continue);
                }

                if(true_next) {

                    // Token payment needs the TAC first; then full name, phone and email must be
                    // non-blank after trimming, and the email must match Patterns.EMAIL_ADDRESS.
                    if (payment_using.equals("token")) {

                        String tac = etTAC.getText().toString();
                        String fname = etFirstName.getText().toString();
                        // lname is read from the same full-name field as fname, so both order
                        // parameters carry the same trimmed text.
                        String lname = etFirstName.getText().toString();
                        String phone = etPhone.getText().toString();
                        String notes = etAdditional.getText().toString();
                        String email = etEmail.getText().toString();

                        String fname2 = fname.trim();
                        String lname2 = lname.trim();
                        String phone2 = phone.trim();
                        String email2 = email.trim();
                        String notes2 = notes.trim();

                        if (tac.equals("")) {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_your_tac_number), Toast.LENGTH_LONG).show();
                        } else {

                            if (fname2.equals("") || lname2.equals("") || phone2.equals("") || email2.equals("")) {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                            } else {

                                if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_email_address), Toast.LENGTH_LONG).show();
                                } else {

                                    // An arrival time of 0:00 is sent as empty hour and minute.
                                    // This overwrites the fields, so later taps keep the blank
                                    // values until the user picks another spinner item.
                                    if (hour.equals("0") && minute.equals("0")) {
                                        hour = "";
                                        minute = "";
                                    }

                                    // The task receives the trimmed values and encodes some of
                                    // them itself before posting.
                                    new sendPaymentToken(title, fname2, lname2, phone2, email2, hour, minute, notes2, tac).execute();

                                }
                            }

                        }
                    }
                    else if (payment_using.equals("rewards")) {

                        // Rewards, online and credit card payments run the same checks as token
                        // payment minus the TAC: non-blank trimmed name, phone and email, and an
                        // email matching the pattern.
                        String fname = etFirstName.getText().toString();
                        String lname = etFirstName.getText().toString();
                        String phone = etPhone.getText().toString();
                        String notes = etAdditional.getText().toString();
                        String email = etEmail.getText().toString();

                        String fname2 = fname.trim();
                        String lname2 = lname.trim();
                        String phone2 = phone.trim();
                        String email2 = email.trim();
                        String notes2 = notes.trim();

                        if (fname2.equals("") || lname2.equals("") || phone2.equals("") || email2.equals("")) {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                        } else {

                            if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_email_address), Toast.LENGTH_LONG).show();
                            } else {

                                if (hour.equals("0") && minute.equals("0")) {
                                    hour = "";
                                    minute = "";
                                }

                                new sendPaymentRewards(title, fname2, lname2, phone2, email2, hour, minute, notes2).execute();

                            }
                        }
                    }
                    else if (payment_using.equals("online")) {

                        String fname = etFirstName.getText().toString();
                        String lname = etFirstName.getText().toString();
                        String phone = etPhone.getText().toString();
                        String notes = etAdditional.getText().toString();
                        String email = etEmail.getText().toString();

                        String fname2 = fname.trim();
                        String lname2 = lname.trim();
                        String phone2 = phone.trim();
                        String email2 = email.trim();
                        String notes2 = notes.trim();

                        if (fname2.equals("") || lname2.equals("") || phone2.equals("") || email2.equals("")) {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                        } else {

                            if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_email_address), Toast.LENGTH_LONG).show();
                            } else {

                                if (hour.equals("0") && minute.equals("0")) {
                                    hour = "";
                                    minute = "";
                                }

                                new sendPaymentOnline(title, fname2, lname2, phone2, email2, hour, minute, notes2).execute();

                            }
                        }
                    }
                    else if (payment_using.equals("creditcard")) {

                        String fname = etFirstName.getText().toString();
                        String lname = etFirstName.getText().toString();
                        String phone = etPhone.getText().toString();
                        String notes = etAdditional.getText().toString();
                        String email = etEmail.getText().toString();

                        String fname2 = fname.trim();
                        String lname2 = lname.trim();
                        String phone2 = phone.trim();
                        String email2 = email.trim();
                        String notes2 = notes.trim();

                        if (fname2.equals("") || lname2.equals("") || phone2.equals("") || email2.equals("")) {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                        } else {

                            if (!Patterns.EMAIL_ADDRESS.matcher(email2).matches()) {
                                Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_email_address), Toast.LENGTH_LONG).show();
                            } else {

                                if (hour.equals("0") && minute.equals("0")) {
                                    hour = "";
                                    minute = "";
                                }

                                new sendPaymentCreditCard(title, fname2, lname2, phone2, email2, hour, minute, notes2).execute();

                            }
                        }
                    }
                    else if (payment_using.equals("hotel")) {

                        // Pay at hotel checks only that name, phone and email are non-blank; the
                        // email pattern is not tested on this path.
                        String fname = etFirstName.getText().toString();
                        String lname = etFirstName.getText().toString();
                        String phone = etPhone.getText().toString();
                        String notes = etAdditional.getText().toString();
                        String email = etEmail.getText().toString();

                        String fname2 = fname.trim();
                        String lname2 = lname.trim();
                        String phone2 = phone.trim();
                        String email2 = email.trim();
                        String notes2 = notes.trim();

                        if (fname2.equals("") || lname2.equals("") || phone2.equals("") || email2.equals("")) {
                            Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                        } else {

                            if (hour.equals("0") && minute.equals("0")) {
                                hour = "";
                                minute = "";
                            }

                            new sendPaymentHotel(title, fname2, lname2, phone2, email2, hour, minute, notes2).execute();

                        }
                    }

                    else {
                        // Reached while no tile has been chosen, payment_using still being "".
                        Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_choose_payment_method), Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(getApplicationContext(), not_true_message, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Closing only hides the promo card; promo_code and the applied state are kept, and the
        // next checkPayment or GetPromoCode may show the card again.
        btn_exit_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promo_code_layout.setVisibility(View.GONE);
            }
        });

        // One button both applies and removes: while a code is applied, the flag makes
        // getRoomNewPrice send remove_promo_code=1, otherwise it sends the current promo_code. The
        // reply's promo_code_used then decides, via getRoomPrice and checkPayment, whether the
        // card shows the applied state.
        btnApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!promo_code_applied) {
                    promo_code_removed = false;
                }
                else {
                    promo_code_removed = true;
                }
                new getRoomNewPrice().execute();
            }
        });

        btnApplyNewPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the offered-code view for the manual entry view; nothing is sent until
                // btnApplyTextPromo is pressed.
                promo_auto_layout.setVisibility(View.GONE);
                promo_enter_layout.setVisibility(View.VISIBLE);
            }
        });

        btnApplyTextPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed text is used untrimmed, so surrounding spaces become part of the code
                // and are percent-encoded by getRoomNewPrice. Empty input is ignored; otherwise
                // the field is cleared right after the request starts.
                String p_code = etPromo_Code.getText().toString();
                if (!p_code.equals("")) {
                    promo_code_removed = false;
                    promo_code = p_code;
                    new getRoomNewPrice().execute();

                    etPromo_Code.getText().clear();
                }
            }
        });
    }
    /**
     * Sets the localized labels, hides the optional sections, builds the point spinner adapter,
     * applies colours, fills the picker lists, renders the passed-in prices, shows the date range
     * and night count, and starts the network tasks. setArray appends to its lists, so this relies
     * on being called once per activity instance.
     */
    public void setDefault() {
        txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
        txtextraprice_title.setText(resources_language.getString(R.string.booking_hotel_totalextrasprice));
        txttotalprice_title.setText(resources_language.getString(R.string.booking_hotel_totalprice));
        txtdeposit_title.setText(resources_language.getString(R.string.booking_hotel_topaydeposit));

        txtPersonalDetails.setText(resources_language.getString(R.string.booking_personaldetails));
        txtTitle.setText(resources_language.getString(R.string.booking_persontitle));
        txtFullName.setText(resources_language.getString(R.string.full_name));
        txtPhone.setText(resources_language.getString(R.string.mobile_phone));
        txtEmail.setText(resources_language.getString(R.string.email));
        txtArrivalTime.setText(resources_language.getString(R.string.booking_arrivaltime));
        txtAdditionalRequirement.setText(resources_language.getString(R.string.booking_additional));

        txtBooking_title.setText(resources_language.getString(R.string.booking_hotel_title));
        txtCheckIn_title.setText(resources_language.getString(R.string.booking_hotel_checkin));
        txtcheckout_title.setText(resources_language.getString(R.string.booking_hotel_checkout));

        txtroom_title.setText(resources_language.getString(R.string.for_text)+" :");
        txtPaymentOptionsTitle.setText(resources_language.getString(R.string.payment));

        txtextrapricetitle_ori.setText(resources_language.getString(R.string.extra_s_price));
        txtroomprice_title_save.setText(resources_language.getString(R.string.you_save));

        txtBookNow.setText(resources_language.getString(R.string.confirm_booking));

        btnApplyTextPromo.setText(resources_language.getString(R.string.apply_promo_code));

        txtbtnCreditCard.setText(resources_language.getString(R.string.credit_card));
        txtbtnOnline.setText(resources_language.getString(R.string.online_banking));
        txtbtnPWR.setText(resources_language.getString(R.string.pay_with_rewards));
        txtbtnToken.setText(resources_language.getString(R.string.points_credit));
        txtTerms.setText(resources_language.getString(R.string.terms_of_service));
        txtPolicy.setText(resources_language.getString(R.string.privacy_policy));


            // These hints are fixed English examples and do not go through resources_language.
            etFirstName.setHint("Ex: John Doe");
            etPhone.setHint("Ex: 01111111111");
            etEmail.setHint("Ex: abc@mail.com");
            etAdditional.setHint("");

        // These sections start hidden and only later replies show them: points by pointDiscount,
        // terms by getTerms, and the promo card by checkPayment or GetPromoCode.
        pointDiscount_layout.setVisibility(View.GONE);
        btnRemovePoints.setVisibility(View.GONE);

        layout_terms.setVisibility(View.GONE);
        promo_enter_layout.setVisibility(View.GONE);
        promo_code_layout.setVisibility(View.GONE);

        // Both lists are cleared before the adapter is built, so point_array and model_points
        // start out empty together.
        point_array.clear();
        model_points.clear();

        String conditions = resources_language.getString(R.string.booking_conditions);

        // terms_sentences is a format string; the booking_conditions text is inserted as its
        // argument.
        String text_paragraph = resources_language.getString(R.string.terms_sentences,conditions);

        txtAgreeTerms.setText(text_paragraph);

        // Position 0 is drawn grey in the dropdown and isEnabled returns false for it, so the
        // placeholder row can be seen but not chosen; other rows are drawn black.
        spinner_pointAdapter = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, point_array){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the disable item text color
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position){
                if(position == 0)
                    return false;
                else
                    return true;
            }

        };
        spinner_pointAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_pointDiscount.setAdapter(spinner_pointAdapter);

        // setColor parses secondary_color and button_color, which mainDataDefault has already
        // loaded.
        setColor();

        setArray();

        // The first render uses the room_extra_json passed in the intent; later renders use
        // replies stored by the price tasks.
        getRoomPrice();

        etTAC_layout.setVisibility(View.GONE);


        txtDateCheckIn.setText(date_from_show);
        txtDatecheckout.setText(date_to_show);
        txtroomname_title.setText(room_name);

        // Nights are counted from dd-MM-yyyy strings parsed with Locale.US. The millisecond
        // difference is divided by 86,400,000 and rounded, so a three-night stay spanning a
        // daylight-saving shift (71 or 73 hours) still counts 3. A parse failure leaves total_days
        // at 0 and txtRoom unset.
        SimpleDateFormat sdf = null;
        sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
        String date_from1 = date_from_show;
        String date_to1 = date_to_show;
        Date dd1 = null;
        Date dd2 = null;
        try{
            dd1 = sdf.parse(date_from1);
            dd2 = sdf.parse(date_to1);
            Calendar date1 = Calendar.getInstance();
            date1.setTime(dd1);
            Calendar date2 = Calendar.getInstance();
            date2.setTime(dd2);
            long milliseconds1 = date1.getTimeInMillis();
            long milliseconds2 = date2.getTimeInMillis();
            long diff = milliseconds2 - milliseconds1;
            long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));

            total_days=(int) diffDays;

            // Reads as the room count and night count with localized words, e.g. 2 rooms for 3
            // nights gives "2 " + room + ", 3 " + night.
            txtRoom.setText(room_qty+" "+resources_language.getString(R.string.room)+", "+total_days+" " +resources_language.getString(R.string.night));

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Only logged-in users get their profile filled into the form and the point discount
        // options loaded; getTerms runs for everyone.
        if (statuslogin.equals("1")) {
            new User_Profile().execute();
            new pointDiscount().execute();
        }

        new getTerms().execute();

    }

    /**
     * Loads the theme colours, the app company id, the stored agent value and the saved language,
     * then builds a localized context from that language. It must run before any view is coloured
     * or labelled.
     */
    public void mainDataDefault(){

        //main all default
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = AppColorTheme.getString("primary", "null");
        secondary_color = AppColorTheme.getString("secondary", "null");
        tertiary_color = AppColorTheme.getString("tertiary", "null");
        quaternary_color = AppColorTheme.getString("quaternary", "null");
        quinary_color = AppColorTheme.getString("quinary", "null");

        button_color = AppColorTheme.getString("button", "null");
        title_color = AppColorTheme.getString("title", "null");

        dashboard_color = AppColorTheme.getString("dashboard", "null");
        nav_top_color = AppColorTheme.getString("nav_top", "null");
        logo_color = AppColorTheme.getString("logo", "null");
        icon_color = AppColorTheme.getString("icon", "null");
        toolbar_color = AppColorTheme.getString("toolbar", "null");
        transparent_color = AppColorTheme.getInt("transparent", 0);

        outgoing_chat = AppColorTheme.getString("outgoing_chat", "null");

        SharedPreferences shared_loginItem;
        shared_loginItem = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);

        app_company_id = shared_loginItem.getString("COMPANY_ID", "");

        SharedPreferences shared_LoginItemUser;
        shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);

        agent = shared_LoginItemUser.getString("agent", "null");

        //add language current
        SharedPreferences sharedPrefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been saved.
        language = sharedPrefs.getString("language", "en");

        String lang = LocaleHelper.getLanguage(contextpage);
        if(lang.equals(language))
        {
            //do nothing
        }

        // setLocale returns a context configured for the saved language; its resources back the
        // string lookups on this screen.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        // end
    }
    /**
     * Appends "&lang=" plus the saved language to a request string unless the value is empty or
     * "null" in any letter case; e.g. "...&platform=hotel" with "fr" saved becomes
     * "...&platform=hotel&lang=fr". It also refreshes the language field. POST tasks pass their
     * URL through it, so there the parameter goes on the URL, not in the body.
     */
    public String addLangAPI(String body){

        //add language current
        SharedPreferences sharedPrefs = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPrefs.getString("language", "en");

        if(!language.isEmpty() && !language.equalsIgnoreCase("null")){
            body += "&lang="+language;
        }
        // end

        return body;
    }

    /**
     * Parses room_extra_json and renders the room, extras, saving, total and deposit rows, then
     * calls checkPayment. It is the single place the totals are computed: every price task stores
     * its reply in room_extra_json and calls this method afterwards.
     */
    public void getRoomPrice(){
        try {

            JSONObject jsonResponse = new JSONObject(room_extra_json);
            JSONObject jsonObject = jsonResponse.getJSONObject("result");

            // discount_type and discount_amount are fields. When a response has no room_discount
            // object they are reset to "" and 0, so no room discount applies.
            if(jsonObject.has("room_discount")){
                JSONObject room_discount_object = jsonObject.getJSONObject("room_discount");
                discount_type = room_discount_object.getString("type");
                // Discount values are read as strings, trimmed and parsed; text that is not a
                // plain number leaves discount_amount at its previous value.
                String discount_with_symbol = room_discount_object.getString("discount");

                discount_with_symbol = discount_with_symbol.trim();

                try {
                    discount_amount = Double.parseDouble(discount_with_symbol);
                }
                catch (NumberFormatException n) {
                    //do nothing
                }

            }
            else {
                discount_type = "";
                discount_amount = 0;
            }

            // If room_price holds several entries, each overwrites the fields, so the last entry
            // wins; any value that does not parse keeps the earlier one.
            JSONArray room_price_list = jsonObject.getJSONArray("room_price");

            for (int i=0;i< room_price_list.length();i++) {

                JSONObject obj = room_price_list.getJSONObject(i);

                String final_with_symbol = obj.getString("final");

                try {
                    room_price = Double.parseDouble(final_with_symbol);
                }
                catch (NumberFormatException n) {
                    //do nothing
                }

                String original_with_symbol = obj.getString("original");

                try {
                    room_price_ori = Double.parseDouble(original_with_symbol);
                }
                catch (NumberFormatException n) {
                    //do nothing
                }

                String discount_with_symbol = obj.getString("discount");

                try {
                    room_price_discount = Double.parseDouble(discount_with_symbol);
                }
                catch (NumberFormatException n) {
                    //do nothing
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rendering runs even when parsing failed, using whatever values the fields already hold.
        // This row shows the undiscounted unit price times the room count, e.g. "100.00 " +
        // currency + " x 2".
        txtRoomName_qty.setText(String.format("%.2f",room_price_ori)+" "+currency+" x "+room_qty);

        //calculate to get room discount
        double room_original_total = room_price_ori * room_qty;

        // Extras start at the passed-in room_extra total and are discounted only when a flat room
        // discount is larger than the rooms' original total.
        double extra_ori_price = room_extra;
        double extra_discount = 0.0;
        double room_discount;
        double room_final_price;
        double extra_final_price;

        // Worked "amount" case: unit price 100 and 2 rooms give 200; a 250 discount zeroes the
        // rooms, and the 50 left over comes off the extras but is capped at their total, so 30 of
        // extras becomes 0. room_discount is then shown as 200 and the total saving as 230.
        if (discount_type.equals("amount")) {
            room_discount = discount_amount;
            if (room_discount > room_original_total) {
                room_final_price = 0.0;

                if (extra_ori_price > 0.0) {
                    // the part of the discount beyond the room price is taken off the extras
                    extra_discount = room_discount - room_original_total;

                    if (extra_discount > extra_ori_price) {
                        extra_discount = extra_ori_price;
                    }

                    extra_final_price = extra_ori_price - extra_discount;
                } else {
                    extra_final_price = extra_ori_price;
                }

                // The shown room discount is capped at what the rooms cost before discount.
                room_discount = room_original_total;

            } else {
                room_final_price = room_original_total - room_discount;
                extra_final_price = extra_ori_price;
            }
        } else if (discount_type.equals("percent")) {
            // A percent discount applies to the rooms only: 10 percent of 200 is 20, leaving 180,
            // while extras stay at their original price.
            room_discount = (discount_amount / 100) * room_original_total;
            room_final_price = room_original_total - room_discount;
            extra_final_price = extra_ori_price;
        }
        else {
            // Any discount_type other than exactly "amount" or "percent" counts as no discount;
            // the comparison is case-sensitive, so "Amount" also lands here.
            room_discount = 0.00;
            room_final_price = room_original_total;
            extra_final_price = extra_ori_price;
        }

        double total_discount = room_discount + extra_discount;

        // This final amount is shown as both total and deposit, and the rewards tile compares it
        // with token.
        room_total_with_extra = room_final_price + extra_final_price;

        txtroompriceori.setText(String.format("%.2f",room_original_total)+" "+currency);
        txtroompricediscount.setText("-"+String.format("%.2f",room_discount)+" "+currency);
        txtroomprice.setText(String.format("%.2f",room_final_price)+" "+currency);
        //calculate extra
        txtextraprice_ori.setText(String.format("%.2f",extra_ori_price)+" "+currency);
        txtextraprice_discount.setText("-"+String.format("%.2f",extra_discount)+" "+currency);
        txtextraprice.setText(String.format("%.2f",extra_final_price)+" "+currency);
        //calculate total
        txtroompricesave.setText(String.format("%.2f",total_discount)+" "+currency);
        txttotalprice.setText(String.format("%.2f",room_total_with_extra)+" "+currency);
        //calculate deposit
        txtdeposit.setText(String.format("%.2f",room_total_with_extra)+" "+currency);

        // Promo state and payment tile visibility are read from the same reply as the prices, so
        // they refresh whenever prices do.
        checkPayment();


    }
    /**
     * Paints the book, points and promo buttons with secondary_color backgrounds and button_color
     * text.
     */
    public void setColor(){

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[] { 0, 0, 0, 0, 0,0, 0, 0 });
        gd.setColor(Color.parseColor(secondary_color));
        btnBook.setBackgroundDrawable(gd);
        txtBookNow.setTextColor(Color.parseColor(button_color));

        GradientDrawable gd_btnApplyPoints = new GradientDrawable();
        gd_btnApplyPoints.setShape(GradientDrawable.RECTANGLE);
        gd_btnApplyPoints.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
        gd_btnApplyPoints.setColor(Color.parseColor(secondary_color));
        btnApplyPoints.setBackgroundDrawable(gd_btnApplyPoints);
        btnApplyPoints.setTextColor(Color.parseColor(button_color));

        GradientDrawable gd_btnRemovePoints = new GradientDrawable();
        gd_btnRemovePoints.setShape(GradientDrawable.RECTANGLE);
        gd_btnRemovePoints.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
        gd_btnRemovePoints.setColor(Color.parseColor(secondary_color));
        btnRemovePoints.setBackgroundDrawable(gd_btnRemovePoints);
        btnRemovePoints.setTextColor(Color.parseColor(button_color));

        GradientDrawable gd_apply_promo = new GradientDrawable();
        gd_apply_promo.setShape(GradientDrawable.RECTANGLE);
        gd_apply_promo.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
        gd_apply_promo.setColor(Color.parseColor(secondary_color));
        whole_applypromo_button.setBackgroundDrawable(gd_apply_promo);

        GradientDrawable gd4 = new GradientDrawable();
        gd4.setShape(GradientDrawable.RECTANGLE);
        // Here only the left corners (top-left and bottom-left) are rounded, and on
        // btnApplyNewPromo only the right ones; checkPayment replaces this with an all-round
        // background once a code is applied.
        gd4.setCornerRadii(new float[] { 10, 10, 0, 0, 0,0, 10, 10 });
        gd4.setColor(Color.parseColor(secondary_color));
        btnApplyPromo.setBackgroundDrawable(gd4);

        GradientDrawable gd5 = new GradientDrawable();
        gd5.setShape(GradientDrawable.RECTANGLE);
        gd5.setCornerRadii(new float[] { 0, 0, 10, 10, 10,10, 0, 0 });
        gd5.setColor(Color.parseColor(secondary_color));
        btnApplyNewPromo.setBackgroundDrawable(gd5);

        GradientDrawable gd6 = new GradientDrawable();
        gd6.setShape(GradientDrawable.RECTANGLE);
        gd6.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
        gd6.setColor(Color.parseColor(secondary_color));
        btnApplyTextPromo.setBackgroundDrawable(gd6);

        btnApplyPromo.setTextColor(Color.parseColor(button_color));
        btnApplyNewPromo.setTextColor(Color.parseColor(button_color));
        btnApplyTextPromo.setTextColor(Color.parseColor(button_color));

    }
    /**
     * Fills the picker lists: seven titles, hours "0" to "23" (24 entries) and minutes 0, 5, ...
     * 55 (12 entries, every i with i % 5 == 0).
     */
    public void setArray(){
        title_array.add("Ms.");
        title_array.add("Mrs.");
        title_array.add("Mr.");
        title_array.add("Dr.");
        title_array.add("Prof.");
        title_array.add("Rev.");
        title_array.add("Other");
        for(int i = 0; i < 24; i++){
            hour_array.add(""+i);
        }
        for(int i = 0; i < 60; i++){
            int a = i % 5;
            if(a == 0){
                minute_array.add(""+i);
            }

        }

    }

    /**
     * Reads promo and payment data from room_extra_json and updates the promo card and payment
     * tiles; it runs at the end of every getRoomPrice.
     */
    public void checkPayment(){
        try {

            JSONObject jsonResponse = new JSONObject(room_extra_json);
            JSONObject jsonObject = jsonResponse.getJSONObject("result");

            String promo_det_use = "";

            // promo_code_used is read before anything else; if it is missing, the JSONException
            // skips the payment_method and promo parsing and the fields keep their earlier values.
            promo_det_use = jsonObject.getString("promo_code_used");

            if(jsonObject.has("payment_method")){
                JSONObject payment_object = jsonObject.getJSONObject("payment_method");

                System.out.println("ssssssssddddddddddddddssssssss "+payment_object);
                payment_via_token = payment_object.getString("token");
                payment_via_credit_card = payment_object.getString("credit_card");
                payment_via_online_banking = payment_object.getString("online_banking");
                payment_via_pay_at_hotel = payment_object.getString("pay_at_hotel");

                // pay_with_reward is optional in the reply; its absence counts as disabled.
                if (payment_object.has("pay_with_reward")) {
                    payment_via_rewards = payment_object.getString("pay_with_reward");
                }
                else {
                    payment_via_rewards = "0";
                }

            }

            // When the screen was opened with a voucher id, promo state from the reply is ignored
            // and the not-applied branch below fetches no offer.
            if (voucher_receive_id.equals("")) {
                if(promo_det_use.equals("1")) {
                    promo_code_applied = true;
                }
                else {
                    promo_code_applied = false;
                }

                if (jsonObject.has("promo_detail")) {

                    // promo_detail is used only when it is a JSON object; any other value leaves
                    // promo_code and promo_name unchanged.
                    if (jsonObject.get("promo_detail") instanceof JSONObject) {

                        JSONObject promo_detail_object = jsonObject.getJSONObject("promo_detail");

                        String promo_title =promo_detail_object.getString("title");
                        promo_code=promo_detail_object.getString("code");
                        promo_name =  promo_title;
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The applied state shows the promo name between two localized lines, turns btnApplyPromo
        // into the remove button with all four corners rounded, and hides the offer title, code,
        // terms, separator and new-code button.
        if (promo_code_applied) {

            if(promo_name.equals("null"))
                promo_name = "";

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

            GradientDrawable gd4 = new GradientDrawable();
            gd4.setShape(GradientDrawable.RECTANGLE);
            gd4.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
            gd4.setColor(Color.parseColor(secondary_color));
            btnApplyPromo.setBackgroundDrawable(gd4);

        } else {
            // Not applied: the card is hidden, and for logged-in users without a voucher
            // GetPromoCode asks for an offer, which shows the card again if one comes back. This
            // repeats after every price refresh.
            promo_code_layout.setVisibility(View.GONE);

            if (statuslogin.equals("1") && voucher_receive_id.equals("")) {
                new GetPromoCode().execute();
            }

        }

        // Tiles are only hidden here; a later reply with "1" does not bring a hidden tile back.
        if(payment_via_token.equals("0")){
            btnToken.setVisibility(View.GONE);
        }
        if(payment_via_credit_card.equals("0")){
            btnCreditCard.setVisibility(View.GONE);
        }
        if(payment_via_online_banking.equals("0")){
            btnOnline.setVisibility(View.GONE);
        }
        if(payment_via_pay_at_hotel.equals("0")){
            btnPayLater.setVisibility(View.GONE);
        }
        if(payment_via_rewards.equals("0")){
            btnPWR.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the loading dialog: it is shown first, with BadTokenException swallowed when the
     * window is gone, then made non-cancelable with a transparent background and the
     * progressdialog layout. Callers dismiss it in onPostExecute.
     */
    public static  ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }


    // MENU



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The menuRight item toggles the right-hand drawer; other items go to the default
        // handling.
        if (item.getItemId() == R.id.menuRight) {
            if(   drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Re-reads the login status, checks the stored agent for logged-in users, and rebuilds the
     * drawer items for the current status each time the screen returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(Hotel_Booking_Details_v2.this,"status");

        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }

        new DrawerItem().DrawerItem(this,rv_drawer,statuslogin,drawer);
    }


    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * If the stored agent is "" or "null", clears the stored credentials, sets status to "0" and
     * restarts HomePage_v2 as a new task with the old one cleared; otherwise hands the check to
     * AgentCheckingClass. Tasks also call it when the server returns redirect "login".
     */
    private void checkingAgentStatus() {

        SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String status_agent = shared_LoginItemUser.getString("agent", "null");

        if(status_agent.equals("") || status_agent.equals("null")){
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Hotel_Booking_Details_v2.this, "status","0");

            Intent i = new Intent(Hotel_Booking_Details_v2.this, HomePage_v2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }else{
            new AgentCheckingClass().checkingAgentStatus(this);
        }

    }

    public void connection_alert(String msg)
    {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The message is the raw exception text, and for parse failures also the raw response
        // body.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);
        // A single OK button cancels the dialog; the failed request is not retried.
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        builder.show();
    }



    /**
     * Fetches a promo offer for the stay and shows it in the promo card. Only the last entry of
     * the returned list is kept, and its code replaces promo_code, ready for btnApplyPromo.
     */
    public class GetPromoCode extends AsyncTask<String,String,String> {

        String response,error_message;
        String title = "";
        String description;

        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            // Query values are appended without encoding; this endpoint is keyed by app_company_id
            // rather than the intent's company_id.
            String body = getResources().getString(R.string.app_url_api_hotel)+"?form=miscapps&action=promocode&company_id="+app_company_id+"&agent="+agent+"&date_from="+date_from_show
                    +"&date_to="+date_to_show;
            body = addLangAPI(body);
            System.out.print(body);
            try {
                URL obj = new URL(body);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + body);
                System.out.println("Response Code : " + responseCode);

                // getResponseCode has already sent the request; the body is read line by line into
                // one string with the line breaks dropped.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                response = response1.toString();
                System.out.println(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An error_message key suppresses the offer; otherwise the list comes from
                    // result_2 when present, else from result.
                    if (jsonObject.has("error_message")) {

                        error_message = jsonObject.getString("error_message");
                    }
                    else {
                        error_message="none";
                        JSONArray promo_list = null;
                        if (jsonObject.has("result_2")) {
                            promo_list = jsonObject.getJSONArray("result_2");
                        }
                        else {
                            promo_list = jsonObject.getJSONArray("result");
                        }

                        // Each iteration overwrites title, description and promo_code, so a list
                        // of three offers leaves the third one.
                        for (int i = 0; i < promo_list.length(); i++) {

                            JSONObject explrObject = promo_list.getJSONObject(i);

                            title = explrObject.getString("title");
                            description = explrObject.getString("description");
                            promo_code = explrObject.getString("code");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            // error_message is read only when no_connection is false, which means the JSON branch
            // assigned it. An empty list leaves title "" and hides the card.
            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                if (error_message.equals("none") && !title.isEmpty()) {
                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setText(title);
                    txtPromoCodeDesc.setText(description);
                    // The whole label, "Promo Code : " included, is set in bold.
                    SpannableStringBuilder builder = new SpannableStringBuilder("Promo Code : " + promo_code);
                    int end = builder.length();
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    txtPromoCode.setText(builder);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtPromoCode.setVisibility(View.VISIBLE);
                    txtPromoCodeTitle.setVisibility(View.VISIBLE);
                    txtTNC_promo.setVisibility(View.VISIBLE);
                    btnApplyPromo.setText(resources_language.getString(R.string.apply_promo_code));
                    btnApplyNewPromo.setVisibility(View.VISIBLE);
                    separator_promo.setVisibility(View.VISIBLE);
                }
                else {
                    promo_code_layout.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * Checks whether promo_code appears, ignoring case, in the promo list from the same endpoint
     * as GetPromoCode, and if so shows the applied state with that offer's title. It does not look
     * at error_message, so a reply without result_2 or result ends in the alert.
     */
    public class CheckPromoCode extends AsyncTask<String,String,String> {

        String response,error_message;
        boolean apply_promo=false,no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            String body = getResources().getString(R.string.app_url_api_hotel)+"?form=miscapps&action=promocode&company_id="+app_company_id+"&agent="+agent+"&date_from="+date_from_show
                    +"&date_to="+date_to_show;
            body = addLangAPI(body);
            System.out.print(body);
            try {
                URL obj = new URL(body);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + body);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                response = response1.toString();
                System.out.println(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray promo_list = null;
                    if (jsonObject.has("result_2")) {
                        promo_list = jsonObject.getJSONArray("result_2");
                    }
                    else {
                        promo_list = jsonObject.getJSONArray("result");
                    }

                    for (int i = 0; i < promo_list.length(); i++) {

                        JSONObject explrObject = promo_list.getJSONObject(i);

                        String promo_title = explrObject.getString("title");
                        explrObject.getString("description");
                        String promo_code2 = explrObject.getString("code");

                        // A later match overwrites promo_name, so with duplicate codes the last
                        // title wins.
                        if (promo_code2.equalsIgnoreCase(promo_code)) {
                            apply_promo=true;
                            promo_name = promo_title;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                if(apply_promo) {

                    if(promo_name.equals("null"))
                        promo_name = "";

                    promo_code_layout.setVisibility(View.VISIBLE);
                    txtPromoCodeDesc.setText(resources_language.getString(R.string.using_promo_code_a)+"\n"+promo_name+"\n"+resources_language.getString(R.string.using_promo_code_b));
                    btnApplyPromo.setText(resources_language.getString(R.string.remove_promo_code));
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtPromoCode.setVisibility(View.GONE);
                    txtPromoCodeTitle.setVisibility(View.GONE);
                    txtTNC_promo.setVisibility(View.GONE);
                    btnApplyNewPromo.setVisibility(View.GONE);
                    separator_promo.setVisibility(View.GONE);

                    GradientDrawable gd4 = new GradientDrawable();
                    gd4.setShape(GradientDrawable.RECTANGLE);
                    gd4.setCornerRadii(new float[] { 10, 10, 10, 10, 10,10, 10, 10 });
                    gd4.setColor(Color.parseColor(secondary_color));
                    btnApplyPromo.setBackgroundDrawable(gd4);


                }

            }

        }

    }

    /**
     * Loads the user's point discount options and rebuilds the spinner lists. The dates go in the
     * POST body; company, agent and platform go on the URL.
     */
    public class pointDiscount extends AsyncTask<String,String,String> {

        String error_messae;

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute(){
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }


        @Override
        protected String doInBackground(String... arg0) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            String param = "&date_from="+date_from_show+"&date_to="+date_to_show;

            // Spaces become %20; nothing else in the body is encoded.
            param = param.replace(" ","%20");

            // Content-Length is the UTF-8 byte count, while writeBytes writes the low byte of each
            // char, so the two agree for ASCII-only bodies.
            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL        url;
            HttpsURLConnection conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=MiscApps&action=pointDiscount" +
                    "&company_id="+company_id+"&agent="+agent+"&platform=hotel";

            body = addLangAPI(body);

            try {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                System.out.println("Result : "+response1.toString());

                String response = response1.toString();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");



                    // On OK both lists are cleared and rebuilt together. The placeholder is added
                    // whenever the reply lists any option, even if none is redeemable; in that
                    // case model_points stays empty and the layout is hidden.
                    if(status.equals("OK")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        model_points.clear();
                        point_array.clear();

                        if (jsonArray.length() > 0) {
                            point_array.add("-- Apply discount --");
                        }

                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject explrObject2 = jsonArray.getJSONObject(j);

                            String point_discount_id = explrObject2.getString("point_discount_id");
                            String name = explrObject2.getString("name");
                            String reduction_type = explrObject2.getString("reduction_type");
                            String date_from = explrObject2.getString("date_from");
                            String date_to = explrObject2.getString("date_to");
                            double reduction = explrObject2.getDouble("reduction");
                            double deduct_point = explrObject2.getDouble("deduct_point");
                            boolean allow_redeem;

                            if (explrObject2.getString("allow_redeem").equals("1"))
                                allow_redeem = true;
                            else
                                allow_redeem = false;


                            Model_Point point1_model = new Model_Point();
                            point1_model.setPoint_discount_id(point_discount_id);
                            point1_model.setName(name);
                            point1_model.setReduction(reduction);
                            point1_model.setReduction_type(reduction_type);
                            point1_model.setDeduct_point(deduct_point);
                            point1_model.setDate_from(date_from);
                            point1_model.setDate_to(date_to);
                            point1_model.setAllow_redeem(allow_redeem);

                            if(allow_redeem) {

                                model_points.add(point1_model);

                                if (reduction_type.equals("percent")) {
                                    // Label examples: a percent option with reduction 10 and
                                    // deduct_point 500 reads "10% Discount [500 points]"; a cash
                                    // option with reduction 20 reads the fixed prefix plus "20.00
                                    // Cash Voucher [500 points]".
                                    point_array.add(String.format("%.0f", reduction) + "% Discount [" + String.format("%.0f", deduct_point) + " points]");
                                } else {
                                    point_array.add("RM" + String.format("%.2f", reduction) + " Cash Voucher [" + String.format("%.0f", deduct_point) + " points]");
                                }
                            }


                        }

                    }
                    else {
                        // A non-OK reply may carry a JSON object encoded as the result string; its
                        // redirect value "login" sends onPostExecute to checkingAgentStatus.
                        if(jsonObject.getString("result").startsWith("{")){
                            JSONObject jsonResponse = new JSONObject(jsonObject.getString("result"));
                            redirect = jsonResponse.getString("redirect");
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException ex){
                Log.e("error", "cannot fetch data 1"+ex);
                no_connection = true;
                connection_error = ex.getMessage();
            }



            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            }
            else if (redirect.equals("login")) {
                checkingAgentStatus();
            }
            else {

                // The adapter is told the lists changed; visibility follows whether any redeemable
                // option was stored.
                spinner_pointAdapter.notifyDataSetChanged();

                if(model_points.size() > 0){
                    pointDiscount_layout.setVisibility(View.VISIBLE);
                }else{
                    pointDiscount_layout.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * One redeemable point discount option. This screen reads only its id, reduction,
     * reduction_type and deduct_point; the other values are stored as received.
     */
    public class Model_Point {
        boolean allow_redeem;
        String date_from;
        String date_to;
        double deduct_point;
        String name;
        String point_discount_id;
        double reduction;
        String reduction_type;

        public String getPoint_discount_id() {
            return point_discount_id;
        }

        public void setPoint_discount_id(String point_discount_id) {
            this.point_discount_id = point_discount_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getReduction() {
            return reduction;
        }

        public void setReduction(double reduction) {
            this.reduction = reduction;
        }

        public String getReduction_type() {
            return reduction_type;
        }

        public void setReduction_type(String reduction_type) {
            this.reduction_type = reduction_type;
        }

        public double getDeduct_point() {
            return deduct_point;
        }

        public void setDeduct_point(double deduct_point) {
            this.deduct_point = deduct_point;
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

        public boolean isAllow_redeem() {
            return allow_redeem;
        }

        public void setAllow_redeem(boolean allow_redeem) {
            this.allow_redeem = allow_redeem;
        }
    }

    /**
     * Loads the user profile and prefills full name, email and phone; it also updates the token
     * balance that the token and rewards tiles check.
     */
    public class User_Profile extends AsyncTask<String,String,String> {

        String response,error,success,agent,first_name,last_name;
        String full_name = "",ic_no="",email="",country_code = "",tel_no = "",address= "",postal_code= "",city= "",state= "",country= "",company_name ="";
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {
            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            agent = shared_LoginItemUser.getString("agent", "null");

            // agent and company_id are posted in the body; form=profile and ver=3 go on the URL.
            String param = "&agent="+agent+"&company_id="+company_id;

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL        url;
            HttpsURLConnection conn;

            String body = getResources().getString(R.string.app_url_api_hotelaccess)+"?form=profile&ver=3";

            body = addLangAPI(body);

            try {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response1 = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response1.append(inputLine);
                }
                in.close();

                System.out.println("Result : "+response1.toString());

                response = response1.toString();

                try {
                    JSONObject jsonObject = new JSONObject(response1.toString());

                    if (jsonObject.has("error")) {

                        error = jsonObject.getString("error");
                    }
                    else {
                        error="none";
                        success = jsonObject.getString("success");

                        JSONObject Jobject = jsonObject.getJSONObject("result");
                        JSONObject Jobject_profile = Jobject.getJSONObject("profile");

                        // Each optional key keeps its "" default when absent, and most string
                        // values of "null" are turned into "" so they are not shown.
                        if (Jobject_profile.has("full_name")) {
                            full_name = Jobject_profile.getString("full_name");
                        }
                        if(Jobject_profile.has("ic_no"))
                        {
                            ic_no = Jobject_profile.getString("ic_no");
                            if(ic_no.equals("null"))
                            {
                                ic_no = "";
                            }
                        }
                        if (Jobject_profile.has("email")) {
                            email = Jobject_profile.getString("email");
                        }
                        String full_number = "+" + country_code;
                        // country_code is read only when tel_no is non-empty.
                        if(Jobject_profile.has("tel_no"))
                        {
                            tel_no = Jobject_profile.getString("tel_no");
                            if((tel_no.equals("")))
                            {

                            }
                            else
                            {
                                country_code = Jobject_profile.getString("country_code");
                                if(country_code.equals("null") || country_code.equals("+") ||country_code.equals(null) )
                                {
                                    country_code = "";
                                }
                                if(tel_no.equals("null") || tel_no.equals("+") ||tel_no.equals(null) )
                                {
                                    tel_no = "";
                                }
                            }

                        }
                        if(Jobject_profile.has("address"))
                        {
                            address = Jobject_profile.getString("address");
                            if(address.equals("null") || address.equals(null) )
                            {
                                address = "";
                            }
                            city = Jobject_profile.getString("city");
                            if(city.equals("null") || city.equals(null) )
                            {
                                city = "";
                            }
                            state = Jobject_profile.getString("state");
                            if(state.equals("null") || state.equals(null) )
                            {
                                state = "";
                            }
                            country = Jobject_profile.getString("country");
                            if(country.equals("null") || country.equals(null) )
                            {
                                country = "";
                            }
                        }
                        if(Jobject_profile.has("postal_code"))
                        {
                            postal_code = Jobject_profile.getString("postal_code");
                            if(postal_code.equals("null") || postal_code.equals(null) )
                            {
                                postal_code = "";
                            }
                        }
                        if (Jobject_profile.has("company_name")) {
                            company_name = Jobject_profile.getString("company_name");
                            if(company_name.equals("null") || company_name.equals(null) || company_name.equals("(null)")) {
                                company_name = "";
                            }
                        }
                        // token is assigned here on the background thread and later read by the
                        // tile click handlers on the main thread.
                        if(Jobject_profile.has("token"))
                        {
                            token = Jobject_profile.getDouble("token");
                        }


                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            }
            else if (redirect.equals("login")) {
                checkingAgentStatus();
            }
            else {
                // These lines also run for replies carrying an error key, in which case the empty
                // defaults are written into the three fields. tel_no values "null", "<null>" and
                // "" all end up as an empty phone field.
                if(tel_no.equals("null") || tel_no.equals("") || tel_no.equals(null) || tel_no.equals("<null>"))
                {
                    tel_no = "";
                }

                etFirstName.setText(full_name);
                etEmail.setText(email);
                etPhone.setText(tel_no);

            }

        }

    }


    /**
     * Applies or removes a point discount by refetching the extras list, then redraws the point
     * controls and prices. The raw reply replaces room_extra_json before it is parsed, so
     * getRoomPrice renders from it afterwards.
     */
    public class newRoomPricePoints extends AsyncTask<String,String,String>{

        String response_extras;
        boolean no_connection = false, apply_membership = false;
        String point_id,redirect = "";
        String connection_error = "";

        ProgressDialog pd;
        int count_extras;
        double original, discount,final_price;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();

        }

        /**
         * apply_membership true sends point_id as point_discount_id; false sends
         * remove_point_discount=1 and leaves point_id out of the request.
         */
        public newRoomPricePoints(boolean apply_membership,String point_id) {
            this.apply_membership = apply_membership;
            this.point_id = point_id;
        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=BookingApps&action=extralist" +
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&date_from="+date_from_show+"&date_to="+date_to_show+"&booking_key="+booking_key
                    +"&room_id="+room_id+"&room_qty="+room_qty+"&platform=hotel";

            if (apply_membership) {
                body = body + "&point_discount_id="+point_id;
            }
            else {
                body = body + "&remove_point_discount=1";
            }

            // The agent is added only when it is at least five characters long and not "" or
            // "null".
            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            System.out.print(body);
            try {
                URL obj = new URL(body);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + body);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("RESULT: "+response.toString());
                response_extras = response.toString();
                // Stored even when the status is not OK; the following getRoomPrice call parses
                // whatever this was.
                room_extra_json = response.toString();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    String status = jsonObject.getString("status");

                    JSONArray  extra_list = null;

                    if (status.equals("OK")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");

                        extra_list = jsonObject1.getJSONArray("extra_list");

                        if (jsonObject1.getString("point_discount_used").equals("0")) {
                            point_discount_used = false;
                        }
                        else if (jsonObject1.getString("point_discount_used").equals("1")) {
                            point_discount_used = true;
                        }

                        JSONArray room_price_list = jsonObject1.getJSONArray("room_price");

                        // The last room_price entry's original, discount and final values are
                        // kept; getDouble throws for non-numeric values, which ends in the alert.
                        for (int i=0;i< room_price_list.length();i++)
                        {

                            JSONObject price_obj = room_price_list.getJSONObject(i);


                            original = price_obj.getDouble("original");
                            discount = price_obj.getDouble("discount");
                            final_price = price_obj.getDouble("final");

                        }

                        count_extras = extra_list.length();
                    }
                    else {
                        if(jsonObject.getString("result").startsWith("{")){
                            JSONObject jsonResponse = new JSONObject(jsonObject.getString("result"));
                            redirect = jsonResponse.getString("redirect");
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error here sets no_connection, so onPostExecute shows the alert
                    // instead of re-rendering.
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            }
            else if (redirect.equals("login")) {
                checkingAgentStatus();
            }
            else {

                if(point_discount_used) {
                    btnApplyPoints.setVisibility(View.GONE);
                    btnRemovePoints.setVisibility(View.VISIBLE);

                    room_price = final_price;

                    double deduct_point = 0;
                    for (int i = 0; i < model_points.size(); i++) {

                        Model_Point model_point = model_points.get(i);

                        // deduct_point is looked up by point_id among the loaded options; with no
                        // match it stays 0 and the label reads "- 0" followed by the points word.
                        if (model_point.getPoint_discount_id().equals(point_id)) {
                            deduct_point =model_point.getDeduct_point();
                        }

                    }
                    txtDeducted.setText("- "+String.format("%.0f",deduct_point)+" "+resources_language.getString(R.string.points));
                    spinner_pointDiscount.setEnabled(false);

                }
                else {
                    btnApplyPoints.setVisibility(View.VISIBLE);
                    btnRemovePoints.setVisibility(View.GONE);
                    // After removal the controls return to their starting state: apply shown,
                    // spinner back on the placeholder and enabled.
                    room_price = final_price;
                    txtDeducted.setText(" ");
                    txtRewardsMessage.setText(resources_language.getString(R.string.use_points));
                    spinner_pointDiscount.setSelection(0);
                    spinner_pointDiscount.setEnabled(true);
                }

                // getRoomPrice re-renders from the reply stored in room_extra_json.
                getRoomPrice();

            }

            // The dialog is dismissed on every path, after the alert or redirect handling.
            pd.dismiss();
        }
    }

    /**
     * Refetches the extras list with the current promo choice and re-renders prices; it serves
     * both the offered-code button and typed codes.
     */
    public class getRoomNewPrice extends AsyncTask<String,String,String>{

        boolean no_connection = false;
        String connection_error = "";

        ProgressDialog pd;
        int count_extras;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=bookingapps&action=extralist" +
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&date_from="+date_from_show+"&date_to="+date_to_show+"&booking_key="+booking_key
                    +"&platform=hotel&room_id="+room_id+"&room_qty="+room_qty;
            // Agent and promo parameters are sent only for logged-in users. With a non-empty
            // promo_code, promo_code_removed picks between the percent-encoded code and
            // remove_promo_code=1; an empty promo_code sends neither.
            if (statuslogin.equals("1")) {
                body += "&agent="+agent;

                if(!promo_code.equals("")){

                    if (!promo_code_removed) {
                        body += "&promo_code=" + Uri.encode(promo_code);
                    } else {
                        body += "&remove_promo_code=1";
                    }
                }
            }

            body = addLangAPI(body);
            System.out.print(body);
            try {
                URL obj = new URL(body);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + body);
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
                // The raw reply is stored before parsing; the parse below only checks that result
                // has extra_list and room_price and keeps the last final price.
                room_extra_json = response.toString();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("result");
                    JSONArray extra_list = jsonObject.getJSONArray("extra_list");
                    JSONArray room_price_list = jsonObject.getJSONArray("room_price");
                    count_extras = extra_list.length();

                    for (int i=0;i< room_price_list.length();i++) {
                        JSONObject price_obj = room_price_list.getJSONObject(i);
                        room_price = price_obj.getDouble("final");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                // Only a successful parse leads to a re-render; getRoomPrice then lets
                // checkPayment update the applied state from promo_code_used.
                getRoomPrice();
            }
            pd.dismiss();
        }
    }


    /**
     * Asks the server to send a TAC for token payment and shows the TAC input when result.status
     * is "OK".
     */
    public class sendTAC extends AsyncTask<String,String,String> {

        String status;

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            String body = getResources().getString(R.string.app_url_api_hotel)+"?form=paymentapps&action=sendtokentac"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key;

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            System.out.print(body);

            try {
                URL obj = new URL(body);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + body);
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

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    String status_result = "";

                    // status becomes result.status when the outer status is OK and "" otherwise,
                    // so a non-OK reply leaves the input hidden.
                    if (jsonObject.getString("status").equals("OK")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        status_result = jsonObject1.getString("status");
                    }
                    status = status_result;

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }catch (IOException e2){
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            } else if (status.equals("OK")) {
                etTAC_layout.setVisibility(View.VISIBLE);
            }

            pd.dismiss();

        }
    }

    /**
     * Loads the hotel's terms of service and privacy policy texts and shows a link for each
     * non-empty one.
     */
    public class getTerms extends AsyncTask<String,String,String>{

        String success,error;
        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            // company_id and hotel_id are posted in the body; form, action and platform go on the
            // URL.
            String param = "&company_id="+company_id+"&hotel_id="+hotel_id;

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=HotelApps&action=hoteldetail&platform=hotel";

            body = addLangAPI(body);

            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try{

                    JSONObject jsonObject = new JSONObject(response.toString());
                    String status = jsonObject.getString("status");

                    // On OK each text falls back to "" when its key is missing; a non-OK status
                    // leaves the previous values.
                    if(status.equals("OK")) {


                        JSONObject Jobject = jsonObject.getJSONObject("result");

                        if(Jobject.has("terms_conditions")) {
                            terms_conditions = Jobject.getString("terms_conditions");
                        }
                        else {
                            terms_conditions = "";
                        }

                        if(Jobject.has("terms_services")) {
                            terms_services = Jobject.getString("terms_services");
                        }
                        else {
                            terms_services = "";
                        }

                        if(Jobject.has("privacy_policy")) {
                            privacy_policy = Jobject.getString("privacy_policy");
                        }
                        else {
                            privacy_policy = "";
                        }

                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }
            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);

            if (no_connection) {
                connection_alert(connection_error);
            }
            else {

                // The terms row is hidden when both texts are empty, and each link is shown only
                // for a non-empty text.
                if (terms_services.equals("") && privacy_policy.equals("")) {
                    layout_terms.setVisibility(View.GONE);
                }
                else {
                    layout_terms.setVisibility(View.VISIBLE);

                    if (terms_services.equals("")) {
                        btnTerms.setVisibility(View.GONE);
                    }
                    else {
                        btnTerms.setVisibility(View.VISIBLE);
                    }

                    if (privacy_policy.equals("")) {
                        btnPolicy.setVisibility(View.GONE);
                    }
                    else {
                        btnPolicy.setVisibility(View.VISIBLE);
                    }
                }

            }

        }


    }

    /**
     * Places a token payment order with the TAC and closes the screen when the reply's
     * result.status is "OK".
     */
    public class sendPaymentToken extends AsyncTask<String,String,String> {

        String redirect = "";
        String result_to_view, error_messae;
        ProgressDialog pd;
        String title,fname,lname,phone,email,hour,minute,notes,tac;

        boolean no_connection = false;
        String connection_error = "";

        public sendPaymentToken(String title,String fname,String lname,String phone,String email,String hour,String minute,String notes,String tac) {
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
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            try
            {
                // fname, lname and notes are form-encoded, phone and email percent-encoded; title,
                // hour, minute and tac go in as typed. Encoding turns spaces into '+' or %20, so
                // the %20 replacement below affects only the values left unencoded. If encoding
                // throws, all values stay raw.
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            // The body ends with payment_method=token and the TAC, while booking_key, company_id,
            // hotel_id and a qualifying agent go on the URL.
            String param = "title="+title+"&fname="+fname+"&lname="+lname+"&phone="+phone+"&email="+email+"&hour="+hour+"&minute="+minute+"&notes="+notes+"&payment_method=token&tac="+tac;

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=paymentapps&action=processorder"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key+"&platform=hotel&dev=1";

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                try{

                    JSONObject jsonObject = new JSONObject(response.toString());
                    String status = jsonObject.getString("status");

                    if(status.equals("OK")) {

                        String success = jsonObject.getString("result");

                        // result is compared as text: an empty JSON array reads as "[]" and counts
                        // as an error, and an object without a status key also counts as one.
                        if(success.equals("[]")){

                            error_messae = "Error";

                        }
                        else {
                            JSONObject jObject = jsonObject.getJSONObject("result");
                            if (jObject.has("status"))
                            {
                                error_messae = "none";
                                result_to_view = jObject.getString("status");
                            }
                            else
                                error_messae = "Error";
                        }

                    }
                    else {
                        // A non-OK reply supplies the toast text from message and may carry an
                        // encoded redirect object in result.
                        error_messae = jsonObject.getString("message");

                        if(jsonObject.getString("result").startsWith("{")){
                            JSONObject jsonResponse = new JSONObject(jsonObject.getString("result"));
                            redirect = jsonResponse.getString("redirect");
                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }
            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            }
            else if (redirect.equals("login")) {
                checkingAgentStatus();
            }
            else if (error_messae.equals("none")) {

                // When result.status is anything other than "OK" on an otherwise successful reply,
                // nothing is shown and the screen stays open.
                if (result_to_view.equals("OK")) {
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.booking_completed), Toast.LENGTH_LONG).show();

                    finish();
                }

            }
            else {
                Toast.makeText(getApplicationContext(),error_messae, Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Sends the order with payment_method=pay_at_hotel and payment_form=default. The raw response
     * body goes to WebView_Payment as html_payment, and this screen closes after the hand-off.
     */
    public class sendPaymentHotel extends AsyncTask<String,String,String> {

        String error,success,html_payment;

        ProgressDialog pd;
        String title,fname,lname,phone,email,hour,minute,notes;

        boolean no_connection = false;
        String connection_error = "";

        public sendPaymentHotel(String title,String fname,String lname,String phone,String email,String hour,String minute,String notes) {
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
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            try
            {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            String param = "title="+title+"&fname="+fname+"&lname="+lname+"&phone="+phone+"&email="+email+"&hour="+hour+"&minute="+minute+"&notes="+notes+"&payment_method=pay_at_hotel&json=0";

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=paymentapps&action=processorder&payment_form=default"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key+"&platform=hotel&dev=1";

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                // The body is kept as is, without parsing; a reply status of 400 or above makes
                // getInputStream throw IOException, which takes the alert path instead.
                html_payment = response.toString();

            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                // open the payment page in a webview
                Intent mainIntent = new Intent(contextpage, WebView_Payment.class);
                // WebView_Payment receives the raw reply as html_payment, together with hotel_id
                // and company_id under the key "COMPANY_ID".
                Bundle extras = new Bundle();
                extras.putString("html_payment", html_payment);
                extras.putString("hotel_id", hotel_id);
                extras.putString("COMPANY_ID", company_id);
                mainIntent.putExtras(extras);
                startActivity(mainIntent);
                // This screen finishes after starting the payment screen, so going back from there
                // does not return here.
                finish();
            }
            pd.dismiss();

        }

    }


    /**
     * Same flow as sendPaymentHotel but with payment_method=online: the reply body is handed to
     * WebView_Payment and this screen finishes.
     */
    public class sendPaymentOnline extends AsyncTask<String,String,String> {

        String error,success,html_payment;

        ProgressDialog pd;
        String title,fname,lname,phone,email,hour,minute,notes;

        boolean no_connection = false;
        String connection_error = "";

        public sendPaymentOnline(String title,String fname,String lname,String phone,String email,String hour,String minute,String notes) {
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
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            try
            {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            // Both this task and sendPaymentCreditCard post payment_method=online; here the URL
            // carries payment_form=default.
            String param = "title="+title+"&fname="+fname+"&lname="+lname+"&phone="+phone+"&email="+email+"&hour="+hour+"&minute="+minute+"&notes="+notes+"&payment_method=online&json=0";

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=paymentapps&action=processorder&payment_form=default"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key+"&platform=hotel&dev=1";

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                html_payment = response.toString();

            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                // open the payment page in a webview
                Intent mainIntent = new Intent(contextpage, WebView_Payment.class);
                Bundle extras = new Bundle();
                extras.putString("html_payment", html_payment);
                extras.putString("hotel_id", hotel_id);
                extras.putString("COMPANY_ID", company_id);
                mainIntent.putExtras(extras);
                startActivity(mainIntent);
                finish();
            }
            pd.dismiss();

        }

    }


    /**
     * Same flow as sendPaymentOnline, with the same body; only payment_form=cc on the URL differs.
     */
    public class sendPaymentCreditCard extends AsyncTask<String,String,String> {

        String error,success,html_payment;

        ProgressDialog pd;
        String title,fname,lname,phone,email,hour,minute,notes;

        boolean no_connection = false;
        String connection_error = "";

        public sendPaymentCreditCard(String title,String fname,String lname,String phone,String email,String hour,String minute,String notes) {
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
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            try
            {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            // payment_method is online here as well; the credit card choice is carried only by
            // payment_form=cc on the URL.
            String param = "title="+title+"&fname="+fname+"&lname="+lname+"&phone="+phone+"&email="+email+"&hour="+hour+"&minute="+minute+"&notes="+notes+"&payment_method=online&json=0";

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=paymentapps&action=processorder&payment_form=cc"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key+"&platform=hotel&dev=1";

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                html_payment = response.toString();

            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);
            if (no_connection) {
                connection_alert(connection_error);
            }
            else {
                // open the payment page in a webview
                Intent mainIntent = new Intent(contextpage, WebView_Payment.class);
                Bundle extras = new Bundle();
                extras.putString("html_payment", html_payment);
                extras.putString("hotel_id", hotel_id);
                extras.putString("COMPANY_ID", company_id);
                mainIntent.putExtras(extras);
                startActivity(mainIntent);
                finish();
            }
            pd.dismiss();

        }

    }

    /**
     * Places a pay-with-rewards order and parses the JSON reply's result fields company_id,
     * outlet_id, booking_no, amount and type into this task.
     */
    public class sendPaymentRewards extends AsyncTask<String,String,String> {

        String error,success,html_payment;

        ProgressDialog pd;
        String title,fname,lname,phone,email,hour,minute,notes;
        String company_id_received,outlet_id,booking_no,type;
        double amount;

        boolean no_connection = false;
        String connection_error = "";

        public sendPaymentRewards(String title,String fname,String lname,String phone,String email,String hour,String minute,String notes) {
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
            pd = createProgressDialog(Hotel_Booking_Details_v2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            SharedPreferences shared_LoginItemUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = shared_LoginItemUser.getString("agent", "null");

            try
            {
                fname = URLEncoder.encode(fname, "UTF-8");
                lname = URLEncoder.encode(lname, "UTF-8");
                notes = URLEncoder.encode(notes, "UTF-8");
                phone = Uri.encode(phone);
                email = Uri.encode(email);
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }

            // payment_method=pay_with_reward is posted with payment_form=default on the URL.
            String param = "title="+title+"&fname="+fname+"&lname="+lname+"&phone="+phone+"&email="+email+"&hour="+hour+"&minute="+minute+"&notes="+notes+"&payment_method=pay_with_reward&json=0";

            param = param.replace(" ","%20");

            int postDataLength = param.getBytes(Charset.forName("UTF-8")).length;
            URL                 url;
            HttpsURLConnection  conn;

            String body = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=paymentapps&action=processorder&payment_form=default"+
                    "&company_id="+company_id+"&hotel_id="+hotel_id+"&booking_key="+booking_key+"&platform=hotel&dev=1";

            if(!agent.equals("") && !agent.equals("null") && agent.length()>=5){

                body += "&agent="+agent;

            }

            body = addLangAPI(body);
            try
            {

                url = new URL(body);
                conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset",  "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(param);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + body);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());


                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    // A missing result field or a non-JSON reply raises JSONException and ends in
                    // the alert.
                    JSONObject jObject = jsonObject.getJSONObject("result");
                    company_id_received = jObject.getString("company_id");
                    outlet_id = jObject.getString("outlet_id");
                    booking_no = jObject.getString("booking_no");
                    amount = jObject.getDouble("amount");
                    type = jObject.getString("type");


                } catch (JSONException e) {

                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            }
            catch (IOException e2)
            {
                Log.e("error", "cannot fetch data 1" + e2);
                no_connection = true;
                connection_error = e2.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            super.onPostExecute(file_url);

            // Apart from the alert on failure, onPostExecute only dismisses the progress dialog.
            if (no_connection) {
                connection_alert(connection_error);
            }

            pd.dismiss();

        }

    }


}
