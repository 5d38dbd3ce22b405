/*
 * Shows one received voucher and lets the user redeem it, share it or browse the outlets where it
 * can be used. onResume checks the login status and then calls setDefault, which resets the views
 * and starts VoucherList. VoucherList fetches the voucher, fills model_vouchers (at most one
 * entry, always read at index 0) and sets the redeem flags (can_redeem, have_not_reach_date,
 * reached_limit, already_redeem). The redeem button's click handler reads those flags to pick a
 * path: redeem by a typed or scanned merchant code through sendRedeem, a two-step third-party
 * post, or one of several alerts. Sharing goes through share_dialog, which offers a referral list,
 * a QR code or a search by email, each backed by its own AsyncTask. Most server tasks send a form
 * body, parse a JSON reply with a status field, send a "login" redirect to checkingAgentStatus and
 * show I/O or parse failures through connection_alert.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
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
import android.widget.EditText;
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
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.scottyab.aescrypt.AESCrypt;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher_DetailV3 extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener , QRCodeReaderView.OnQRCodeReadListener {

    /**
     * Right-side drawer opened from the options menu. onResume fills it through DrawerItem, using
     * rv_drawer and drawer_item_models.
     */
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    TextView txtTitleCSCart;
    CardView btnRedemptionPoint;

    /**
     * Theme colors read in onCreate from the AppColorTheme preferences. They go straight into
     * Color.parseColor, so each must hold a color string such as #rrggbb; primary_color in
     * particular must be six-digit, because viewpager_setupimage adds an alpha byte to it.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;

    /**
     * voucher_receive_id and type_show come from the launching Intent and are passed to
     * VoucherList. agent is the login agent string read from LoginItemUser, with the text "null"
     * when it is absent, and is sent with the voucher, referral, share and redeem requests.
     */
    String voucher_receive_id = "", type_show = "", company_id, language, agent;
    Context contextpage;
    Context context_language;
    Resources resources_language; //resource for language localization
    /**
     * A Login_Page_Activity created with new, used only for its getPreferences and setPreferences
     * helpers that read and write the login "status".
     */
    Login_Page_Activity loginstatus;
    String statuslogin;

    RelativeLayout btnShare, btnRedeem, btnLocation, btnCompany;

    HeightWrappingViewPager view_pager_image;

    /**
     * Text views filled by VoucherList.onPostExecute. txtDays and txtHours are also rewritten on
     * every countdown tick.
     */
    TextView txtGivenTitle, txtName, txtDescription, txtValid, txtOutletNumber, txtRedeem, txtLimit, txtDays, txtHours, txtDisclaimer, txtProtected;
    LinearLayout sliderIndicator, countdown_layout, cscart_list_layout, protected_layout, halal_layout, disclaimer_layout;

    RecyclerView rv_terms;
    ImageView img_company;

    /**
     * Image URLs for the header pager. They are added only on the first successful VoucherList
     * fetch (guarded by image_already_run), so reloads do not append duplicates, and the same list
     * object is handed to the voucher model and to the pager adapter.
     */
    ArrayList<String> featured_img_url = new ArrayList<>();
    /**
     * Holds zero or one voucher. VoucherList clears it on every OK reply and adds the parsed
     * voucher only when the returned id matches the requested one. The click handlers,
     * maximumLimitAlert and sendRedeem all read index 0, so they need a successful load first.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    ArrayList<String> terms_use_offer = new ArrayList<>();

    /**
     * Raw JSON text of the voucher's "hotel" array, stored by VoucherList. redemptionPointListing
     * parses it again every time the outlet dialog opens; it stays "" when the reply has no hotel
     * key.
     */
    String redemption_point_json = "";
    /**
     * Outlet rows shown in the outlet dialog. redemptionPointListing clears and rebuilds this list
     * on each call, and HotelAdapter holds a reference to this same list.
     */
    ArrayList<Model_Hotel> model_hotels = new ArrayList<>();

    /**
     * Redeem state flags set in VoucherList.onPostExecute and read by the redeem button and
     * setButtonRedeem. have_not_reach_date and already_redeem are only ever assigned true in this
     * class, so once set they stay set for the life of the activity.
     */
    boolean show_share = false, open_redeem = false, open_share = false, can_redeem = false, have_not_reach_date = false, reached_limit = false, already_redeem = false, show_redeemed_details = false;
    /**
     * isProcessing_QR blocks a second decode from being handled inside onQRCodeRead.
     * image_already_run makes the header images parse and bind only once per activity.
     */
    boolean isProcessing_QR = false, image_already_run = false;
    /**
     * voucher_type comes from the server's "type" field, and redeemVoucher uses it to choose the
     * redemption path, for example "third_party_api" or "cs_cart".
     */
    String voucher_type = "", voucher_type_name = "";

    /*
    CS CART
     */
    RecyclerView rv_cscart_promo;

    /*
    QR Code Scanning
     */
    QRCodeReaderView qrCodeReaderView;

    /*
    Share - Referral
     */
    Dialog share_dialog;
    /**
     * Customer ids ticked in the share dialog's referral tab. share_dialog clears the list on
     * every open, ReferralListAdapter adds customers already shared to, and doneBtn sends the list
     * to shareReferral.
     */
    ArrayList<String> chosen_referral = new ArrayList<>();
    ArrayList<Model_Referral> model_referrals = new ArrayList<>();
    /**
     * Cached bitmaps, built at most once per activity instance: bitmap_referral is the share QR
     * code made by createQRCode, and bitmap_barcode is the CODE_128 barcode drawn in
     * redeemed_dialog.
     */
    Bitmap bitmap_referral = null, bitmap_barcode = null;

    /*
    Share - Customer Search
     */
    ArrayList<Model_Customer> model_customers = new ArrayList<>(); //search

    /*
    QR Code
     */
    Dialog qr_dialog;

    /*
    Third party data
     */
    ArrayList<Model_Data_ThirdParty> model_data_thirdParties = new ArrayList<>();
    /**
     * Target URL returned by redeemThirdParty; continueRedeemThirdParty posts the parameters in
     * model_data_thirdParties to it.
     */
    String third_party_url;


    /**
     * Countdown for the redeem window. VoucherList cancels it before each reload so two timers
     * never write txtDays and txtHours at once.
     */
    CountDownTimer countDownTimer;

    /**
     * Currency settings read by priceDisplayCSCARTOnly. With the defaults the symbol goes in
     * front, there is no thousands separator and two decimals are shown.
     */
    String currency_display = "";
    boolean currency_front = true, currency_separator = false;
    int currency_decimal = 2;

    /**
     * Last known coordinates. A value of 0.0 means unknown: sendRedeem and redeemThirdParty add
     * coordinates to their body only when latitude_current is above zero.
     */
    double latitude_current = 0.0, longitude_current = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup only reads the Intent and preferences, wires views and starts the location
        // client. The voucher itself loads in onResume, through setDefault, after the login check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_detailsv3);

        contextpage = this;

        Intent intent = getIntent();

        // getExtras() must be non-null here; the caller has to supply voucher_receive_id, while
        // open_redeem and open_share default to false when missing.
        voucher_receive_id = intent.getExtras().getString("voucher_receive_id");
        type_show = intent.getExtras().getString("type_show");
        open_redeem = intent.getExtras().getBoolean("open_redeem", false);
        open_share = intent.getExtras().getBoolean("open_share", false);
        // Missing agent or company id fall back to the literal text "null" and to "", which
        // checkingAgentStatus treats as logged out.
        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        company_id = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");

        SharedPreferences pref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = pref.getString("primary", "null");
        secondary_color = pref.getString("secondary", "null");
        tertiary_color = pref.getString("tertiary", "null");
        quaternary_color = pref.getString("quaternary", "null");
        quinary_color = pref.getString("quinary", "null");
        button_color = pref.getString("button", "null");
        title_color = pref.getString("title", "null");
        dashboard_color = pref.getString("dashboard", "null");
        nav_top_color = pref.getString("nav_top", "null");
        logo_color = pref.getString("logo", "null");
        icon_color = pref.getString("icon", "null");
        toolbar_color = pref.getString("toolbar", "null");
        // transparent_color is an int preference, unlike the other colors, which are stored as
        // strings.
        transparent_color = pref.getInt("transparent", 0);

        //to change language
        SharedPreferences langPref = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        // Language code defaults to "en" and is applied through LocaleHelper to build a localized
        // context.
        language = langPref.getString("language", "en");

        LocaleHelper.getLanguage(contextpage).equals(language);
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        //set up the toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Throws if nav_top_color is not a parseable color, so the AppColorTheme preferences must
        // be filled before this screen opens.
        myToolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);

        //right navigation drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar, but its indicator is switched off below, so
        // the drawer opens only through the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        //adding a listener on the drawer
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        //disabling the navigation button (the hamburger button)
        toggle.setDrawerIndicatorEnabled(false);

        // change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The exact text "#ffffff" gives a black status bar, so icons stay visible on white.
            // The comparison is case-sensitive: "#FFFFFF" takes the other branch and the status
            // bar becomes white.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        //initialize
        rv_drawer = findViewById(R.id.rv_drawer);

        //Getting the log in session
        loginstatus = new Login_Page_Activity();
        // Read once here for logging and read again in onResume, which is the check that decides
        // whether the page stays open.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);
        // The activity is both the connection callback and the failure listener. connect() is
        // called here and again in onStart, and onConnected runs getCurrentLocation, so a location
        // lookup follows every successful connection.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addOnConnectionFailedListener(this)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();

        view_pager_image = (HeightWrappingViewPager) findViewById(R.id.view_pager_image);
        sliderIndicator = (LinearLayout) findViewById(R.id.sliderIndicator);
        //view pager image

        img_company = (ImageView) findViewById(R.id.img_company);
        txtGivenTitle = (TextView) findViewById(R.id.txtGivenTitle);
        txtName = (TextView) findViewById(R.id.txtName);
        txtValid = (TextView) findViewById(R.id.txtValid);

        txtDescription = (TextView) findViewById(R.id.txtDescription);

        rv_terms = (RecyclerView) findViewById(R.id.rv_terms);

        btnRedemptionPoint = (CardView) findViewById(R.id.btnRedemptionPoint);
        txtOutletNumber = (TextView) findViewById(R.id.txtOutletNumber);

        btnRedeem = (RelativeLayout) findViewById(R.id.btnRedeem);
        txtRedeem = (TextView) findViewById(R.id.txtRedeem);
        txtLimit = (TextView) findViewById(R.id.txtLimit);

        btnShare = (RelativeLayout) findViewById(R.id.btnShare);

        btnCompany = (RelativeLayout) findViewById(R.id.btnCompany);
        btnLocation = (RelativeLayout) findViewById(R.id.btnLocation);

        disclaimer_layout = (LinearLayout) findViewById(R.id.disclaimer_layout);
        txtDisclaimer = (TextView) findViewById(R.id.txtDisclaimer);

        protected_layout = (LinearLayout) findViewById(R.id.protected_layout);
        txtProtected = (TextView) findViewById(R.id.txtProtected);

        halal_layout = (LinearLayout) findViewById(R.id.halal_layout);

        txtDays = (TextView) findViewById(R.id.txtDays);
        txtHours = (TextView) findViewById(R.id.txtHours);

        countdown_layout = (LinearLayout) findViewById(R.id.countdown_layout);
        cscart_list_layout = (LinearLayout) findViewById(R.id.cscart_list_layout);
        txtTitleCSCart = (TextView) findViewById(R.id.txtTitleCSCart);
        rv_cscart_promo = (RecyclerView) findViewById(R.id.rv_cscart_promo);

        // The redeem button checks its cases in a fixed order: redeemable, then already redeemed,
        // then not yet valid, then limit reached. When none of these flags is set the click does
        // nothing.
        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (can_redeem) {
                    redeemVoucher();
                } else if (already_redeem) {
                    // Reopens the redeemed summary from the loaded voucher. The uuid is both the
                    // text shown and the content of the barcode.
                    redeemed_dialog(model_vouchers.get(0).getDate_redeem(), model_vouchers.get(0).getVoucher_name(), model_vouchers.get(0).getRedeemed_by(), model_vouchers.get(0).getUuid());
                } else {
                    // The voucher has a date_range start still in the future; the alert shows the
                    // start date through dateDisplay in "date" form.
                    if (have_not_reach_date) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(contextpage);
                        alert.setTitle("");
                        alert.setMessage("This voucher will be available for redemption by " + dateDisplay(model_vouchers.get(0).getValidation_date_from(), "date"));
                        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    } else {
                        if (reached_limit) {
                            maximumLimitAlert();
                        }
                    }
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_dialog(voucher_receive_id);
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons open the outlet dialog unfiltered; an empty type gives the list of
                // states.
                outlet_listing_dialog("", "");
            }
        });

        btnRedemptionPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlet_listing_dialog("", "");
            }
        });

    }

    /**
     * Runs on every resume while logged in. It hides the optional sections, styles the redeem
     * button from the current flags, starts a location lookup and then starts VoucherList, whose
     * onPostExecute shows whichever sections apply.
     */
    public void setDefault() {

        //default style
        btnCompany.setVisibility(View.GONE);
        btnRedemptionPoint.setVisibility(View.GONE);
        btnShare.setVisibility(View.GONE);
        countdown_layout.setVisibility(View.GONE);
        halal_layout.setVisibility(View.GONE);

        txtLimit.setVisibility(View.GONE);
        txtLimit.setTextColor(Color.parseColor(button_color));
        // On first load every flag is still false, so the button shows its disabled look until
        // VoucherList finishes and calls setButtonRedeem again.
        setButtonRedeem(can_redeem);

        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadius(20);
        // Color in ARGB form with the alpha byte first, giving the countdown box a see-through
        // white background with rounded corners.
        shape_gd.setColor(Color.parseColor("#b5ffffff"));

        countdown_layout.setBackgroundDrawable(shape_gd);

        // Started before the voucher fetch so that coordinates may already be known when a redeem
        // request adds them to its body.
        getCurrentLocation();

        cscart_list_layout.setVisibility(View.GONE);
        txtTitleCSCart.setText("");

        // A new task per call, since an AsyncTask instance can execute only once. sendRedeem also
        // starts a fresh VoucherList after a successful redeem.
        VoucherList voucherList = new VoucherList(type_show, voucher_receive_id);
        voucherList.execute();

    }

    /**
     * Styles the redeem bar: secondary_color with button_color text when good is true,
     * quaternary_color with white text otherwise. The visibility steps run in order: the label is
     * hidden while the start date is not reached, and the already_redeem block comes last so it
     * wins, showing "View Redeem Details".
     */
    public void setButtonRedeem(boolean good) {
        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        if (good) {
            shape_gd.setColor(Color.parseColor(secondary_color));
            txtRedeem.setTextColor(Color.parseColor(button_color));
        } else {
            shape_gd.setColor(Color.parseColor(quaternary_color));
            txtRedeem.setTextColor(getResources().getColor(R.color.white));
        }
        btnRedeem.setBackgroundDrawable(shape_gd);

        if (have_not_reach_date) {
            txtRedeem.setVisibility(View.GONE);
        } else {
            txtRedeem.setVisibility(View.VISIBLE);
        }

        if (already_redeem) {
            txtRedeem.setVisibility(View.VISIBLE);
            txtRedeem.setText("View Redeem Details");
            txtRedeem.setTextColor(getResources().getColor(R.color.white));
        }


    }

    /**
     * Chooses the redemption path from voucher_type. Hotel and package bookings only show a toast,
     * third-party vouchers start the redeemThirdParty and continueRedeemThirdParty chain,
     * "cs_cart" calls openEcommerce, and every other type opens the merchant-code dialog in manual
     * mode.
     */
    public void redeemVoucher() {
        if (voucher_type.equals("hotel_booking")) {

            Toast.makeText(getApplicationContext(), "This voucher type currently unavailable for redemption", Toast.LENGTH_LONG).show();

        } else if (voucher_type.equals("package_booking")) {

            Toast.makeText(getApplicationContext(), "This voucher type currently unavailable for redemption", Toast.LENGTH_LONG).show();

        } else if (voucher_type.equals("third_party_api")) {

            redeemThirdParty redeemThirdParty = new redeemThirdParty();
            redeemThirdParty.execute();

        } else if (voucher_type.equals("cs_cart")) {

            openEcommerce("CartsExtend", voucher_receive_id);

        } else {
            referral_dialog_popup("", true);
        }
    }

    public void maximumLimitAlert() {
        // Needs a loaded voucher at index 0. Example: limit 3, day 1 and day_left 2 give "Maximum
        // 3 redemption within 1 day." followed by "You can redeem this voucher again in 2 days".
        final Model_Voucher model = model_vouchers.get(0);
        AlertDialog.Builder alert = new AlertDialog.Builder(contextpage);
        String msg = "";
        alert.setTitle("Reached Limit");
        msg = model.getRedeem_option_day() == 1 ? "Maximum " + model.getRedeem_option_limit() +
                " redemption within " + model.getRedeem_option_day() + " day." : "Maximum " + model.getRedeem_option_limit() +
                " redemption within " + model.getRedeem_option_day() + " day.";
        msg += "\n" + (model.getRedeem_option_day_left() == 1 ? "You can redeem this voucher again in " + model.getRedeem_option_day_left() + " day" :
                "You can redeem this voucher again in " + model.getRedeem_option_day_left() + " days");

        alert.setMessage(msg);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Rebuilds model_hotels from redemption_point_json and returns the labels for the next filter
     * level. With type "" every hotel is kept and its state returned; with "state" only hotels in
     * type_value are kept and their cities returned; with "city" only hotels in that city are kept
     * and an empty list is returned. For states A, A, B and type "", the result is [A, A, B] and
     * three hotels are kept.
     */
    public ArrayList<String> redemptionPointListing(String type, String type_value) {
        model_hotels.clear();
        ArrayList<String> hotel_state = new ArrayList<>();
        ArrayList<String> hotel_city = new ArrayList<>();
        hotel_state.clear();
        hotel_city.clear();

        try {
            // An empty or malformed string throws here and both result lists stay empty. An error
            // partway through keeps the hotels added before it.
            JSONArray array = new JSONArray(redemption_point_json);

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                String hotel_id = json.getString("hotel_id");
                String post_id = json.getString("post_id");
                String hotel_name = json.getString("name");
                String hotel_city1 = json.getString("city");
                String hotel_state1 = json.getString("state");
                String hotel_type = json.getString("type");
                String hotel_booking_engine = json.getString("booking_engine_url");

                ArrayList<String> hotel_featured = new ArrayList<>();
                // Each hotel needs a featured_img_url array whose objects carry an "l" URL;
                // HotelAdapter later shows the first of these.
                JSONArray array_images = json.getJSONArray("featured_img_url");
                for (int j = 0; j < array_images.length(); j++) {
                    JSONObject json_image = array_images.getJSONObject(j);
                    String image_url = json_image.getString("l");
                    hotel_featured.add(image_url);
                }

                Model_Hotel hotel = new Model_Hotel();
                hotel.setHotel_id(hotel_id);
                hotel.setPost_id(post_id);
                hotel.setName(hotel_name);
                hotel.setCity(hotel_city1);
                hotel.setState(hotel_state1);
                hotel.setFeatured_img_url(hotel_featured);
                hotel.setType(hotel_type);
                hotel.setBooking_engine(hotel_booking_engine);
                // Any type other than "", "state" or "city" keeps no hotels and returns an empty
                // state list.
                if (type.equals("")) {
                    model_hotels.add(hotel);
                    hotel_state.add(hotel_state1);
                } else if (type.equals("state")) {
                    if (type_value.equals(hotel_state1)) {
                        model_hotels.add(hotel);
                        hotel_city.add(hotel_city1);
                    }
                } else if (type.equals("city")) {
                    if (type_value.equals(hotel_city1)) {
                        model_hotels.add(hotel);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "city" level has nothing below it, so it returns the unused, still empty state list.
        if (type.equals("state")) {
            return hotel_city;
        } else {
            return hotel_state;
        }
    }

    // difference in milliseconds between the two dates (empty first date means now)
    public long diffTime(String date_given, String date_expired) {
        // The pattern reads only the date part. DateFormat.parse(String) stops after the leading
        // text it matches, so a string with a time after the date is read as midnight of that
        // date. An empty date_given means the current moment, including the time of day, so a
        // from-date of today gives a negative difference, which callers treat as already valid.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long diff = 0;
        try {
            Date d1, d2;
            if (date_given.equals("")) {
                Calendar now = Calendar.getInstance();
                d1 = now.getTime();
            } else {
                d1 = sdf.parse(date_given);
            }

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1);


            d2 = sdf.parse(date_expired);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d2);


            diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
            // Any unparseable date returns 0. In VoucherList a 0 from diffTime counts as already
            // started, while a 0 from diffTimeTimer counts as expired.
            diff = 0;
        }
        return diff;
    }

    /**
     * Like diffTime, but it measures to the end of the expiry day by moving the end date to the
     * next midnight. Example: an expiry date of today at 18:00 now leaves 6 hours, not a negative
     * value.
     */
    public long diffTimeTimer(String date_give, String date_expired) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long diff = 0;
        try {
            Date d1, d2;
            if (date_give.equals("")) {
                Calendar now = Calendar.getInstance();
                d1 = now.getTime();
            } else {
                d1 = sdf.parse(date_give);
            }

            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d1);


            d2 = sdf.parse(date_expired);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d2);
            cal2.add(Calendar.DAY_OF_MONTH, 1); // add one day to the expired date


            diff = cal2.getTimeInMillis() - cal1.getTimeInMillis();

        } catch (ParseException e) {
            e.printStackTrace();
            diff = 0;
        }
        return diff;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" input; a string that does not match, such as a date without a
     * time or "", makes parse throw and returns "". The "time" form prints the 24-hour hour
     * followed by an AM or PM marker.
     */
    public String dateDisplay(String date, String type) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String showdate = "";
        try {
            Date d1 = sdf.parse(date);
            SimpleDateFormat formatter = null;
            if (type.equals("full")) {
                formatter = new SimpleDateFormat("dd MMM yyyy [HH:mm a]", Locale.US);
            } else if (type.equals("date")) {
                formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            } else if (type.equals("time")) {
                formatter = new SimpleDateFormat("HH:mm a", Locale.US);
            } else {
                formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            }

            showdate = formatter.format(d1);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return showdate;
    }

    private void startTimer(long length) {
        // Ticks every 500 ms. Example: 200,000,000 ms gives 200,000 s, minus 20 s of remainder
        // leaves 199,980 s, which is 2 days (172,800 s) and 27,180 s, or 7 hours, so the views
        // read 2 and 7. onFinish leaves the last values on screen.
        countDownTimer = new CountDownTimer(length, 500) {
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                long sseconds = seconds % 60;
                seconds = seconds - sseconds;
                long minutes = seconds % 3600 / 60;
                long hours = seconds % 86400 / 3600;
                long days = seconds / 86400;
                txtDays.setText("" + days);
                txtHours.setText("" + hours);
            }

            public void onFinish() {
            }

        }.start();
    }

    /**
     * Binds the image pager and builds one dot per URL below it, highlighting the current page. It
     * adds a page listener on every call, so VoucherList calls it only once, guarded by
     * image_already_run.
     */
    public void viewpager_setupimage(final ViewPager pager, ArrayList<String> url, final Context context) {
        //setting up the view pager

        pager.setAdapter(new SlidingImage_Adapter(context, url));
        pager.getAdapter().notifyDataSetChanged();

        //setting up dots indicator
        int count = 0;
        // Earlier dots are removed first, so the dot count always matches the number of pages in
        // the new adapter.
        sliderIndicator.removeAllViews();
        count = url.size();
        final int finalDotscount = count;
        final ImageView[] dots = new ImageView[finalDotscount];
        float scale = getResources().getDisplayMetrics().density;

        final GradientDrawable selected_gd = new GradientDrawable();
        selected_gd.setShape(GradientDrawable.RECTANGLE);
        selected_gd.setSize(20, 20);
        selected_gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // Replacing "#" with "#90" adds the alpha byte 0x90, turning "#1a2b3c" into "#901a2b3c".
        // This works only when primary_color is in six-digit form.
        selected_gd.setColor(Color.parseColor(primary_color.replace("#", "#90")));

        final GradientDrawable not_selected_gd = new GradientDrawable();
        not_selected_gd.setShape(GradientDrawable.RECTANGLE);
        not_selected_gd.setSize(15, 15);
        not_selected_gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        not_selected_gd.setColor(Color.parseColor("#90ffffff"));

        for (int i = 0; i < finalDotscount; i++) {

            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(not_selected_gd);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 5, 8, 5);

            sliderIndicator.addView(dots[i], params);

        }

        // An empty URL list creates no dots, and the first dot is selected only when at least one
        // exists.
        if (finalDotscount > 0) {
            dots[0].setImageDrawable(selected_gd);
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < finalDotscount; i++) {
                    dots[i].setImageDrawable(not_selected_gd);
                }

                // Page positions come from the same URL list that sized the dots array, so the
                // index is always in range.
                dots[position].setImageDrawable(selected_gd);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets margins only when the view's layout params support them; otherwise the call leaves the
     * view unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Opens the merchant-code dialog. code pre-fills the field, for example from a scanned QR, and
     * isManual decides whether sendRedeem reports method=manual or method=qr_code. Submitting
     * needs a non-empty code and the terms box ticked; the dialog is dismissed before the request
     * starts.
     */
    private void referral_dialog_popup(String code, boolean isManual) {

        final boolean by_manual = isManual;
        View v = getLayoutInflater().inflate(R.layout.popup_redeem_voucher, null);

        final TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        final EditText etReferral_email_update = (EditText) v.findViewById(R.id.etReferral);
        RelativeLayout exitBtn_layout = (RelativeLayout) v.findViewById(R.id.exitBtn_layout);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        ImageView btnQR = (ImageView) v.findViewById(R.id.btnqr);
        TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        TextView txtMessage2 = (TextView) v.findViewById(R.id.txtMessage2);
        CheckBox checkAgree = (CheckBox) v.findViewById(R.id.checkAgree);

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText("Redeem Voucher");

        txtMessage.setText("Please insert merchant redemption code");
        txtMessage2.setVisibility(View.VISIBLE);

        // The terms box starts unticked on every open, so the user must tick it again each time,
        // even after a scan.
        checkAgree.setChecked(false);
        checkAgree.setVisibility(View.VISIBLE);
        txtMessage2.setText("Agree with voucher's Terms of Use");

        // A scan that was rejected or failed to decrypt passes "", which leaves the field empty
        // for typing.
        if (!code.equals("")) {
            etReferral_email_update.setText(code);
        }
        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_gd.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape_gd);

        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_button.setColor(Color.parseColor(secondary_color));

        btnSubmit.setBackgroundDrawable(shape_button);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        GradientDrawable shape_cancel = new GradientDrawable();
        shape_cancel.setShape(GradientDrawable.RECTANGLE);
        shape_cancel.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_cancel.setColor(Color.parseColor(primary_color));

        btnCancel.setBackgroundDrawable(shape_cancel);
        btnCancel.setTextColor(Color.parseColor(button_color));

        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }

        final Dialog referral_dialog = new Dialog(contextpage);
        referral_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        referral_dialog.setContentView(v);
        referral_dialog.setCancelable(true);

        // The copy keeps the window's current attributes, so only the background and gravity
        // change for this dialog.
        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(referral_dialog.getWindow().getAttributes());

        referral_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        referral_dialog.getWindow().setAttributes(wmlp);
        referral_dialog.getWindow().setGravity(Gravity.CENTER);

        referral_dialog.show();

        btnSubmit.setText("Continue");
        btnCancel.setText("Cancel");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etReferral_email_update.getText().toString();
                if (code.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please insert merchant redemption code", Toast.LENGTH_LONG).show();
                } else {

                    // The entered code is sent as typed. It is not URL-encoded before it goes into
                    // the form body.
                    if (checkAgree.isChecked()) {
                        System.out.println(" >>>>>>>checkAgree " + checkAgree.isChecked());
                        referral_dialog.dismiss();
                        sendRedeem sendRedeem = new sendRedeem(code, by_manual);
                        sendRedeem.execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "You must agree to the terms of use to continue", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referral_dialog.dismiss();

                //opening the camera
                //checking the application has the permission to use the camera
                if (ContextCompat.checkSelfPermission(Voucher_DetailV3.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                    //request for the permission
                    ActivityCompat.requestPermissions(Voucher_DetailV3.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);

                } else {

                    //has the permission then can use the decoder view
                    qr_popup();
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referral_dialog.dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referral_dialog.dismiss();
            }
        });

    }

    /**
     * Shows the scanner full width at the bottom of the screen. It attaches the read listener only
     * when camera permission is held; otherwise it asks again and onRequestPermissionsResult
     * dismisses this dialog and opens a new one.
     */
    private void qr_popup() {
        //inflate the pop up dialog
        View dialogView = getLayoutInflater().inflate(R.layout.popup_scan_qr, null);
        qrCodeReaderView = (QRCodeReaderView) dialogView.findViewById(R.id.qrdecoderview);


        qr_dialog = new Dialog(contextpage);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(dialogView);
        qr_dialog.setCancelable(true);

        final WindowManager.LayoutParams wmlp2 = new WindowManager.LayoutParams();
        wmlp2.copyFrom(qr_dialog.getWindow().getAttributes());
        // Full screen width; the height stays as copied from the window's current attributes.
        wmlp2.width = WindowManager.LayoutParams.MATCH_PARENT;

        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(wmlp2);
        qr_dialog.getWindow().setGravity(Gravity.BOTTOM);

        //displaying the dialog
        qr_dialog.show();

        if (ContextCompat.checkSelfPermission(Voucher_DetailV3.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(Voucher_DetailV3.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);

        } else {

            // listen for decoded QR codes
            qrCodeReaderView.setOnQRCodeReadListener(this);

            // change the autofocus interval
            qrCodeReaderView.setAutofocusInterval(2000L);

            // switch to the front camera
            qrCodeReaderView.setFrontCamera();

            // switch back to the back camera
            qrCodeReaderView.setBackCamera();
        }

    }

    /**
     * Side length in pixels of the square share QR drawn by TextToImageEncode.
     */
    public static final int QRcodeWidth = 600;
    /**
     * Opaque ARGB white and black, used as the pixel colors in encodeAsBitmap.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Request code that onRequestPermissionsResult matches to reopen the scanner after a camera
     * grant.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        String code = "";

        // The camera stops on the first read, so at most one decode is handled per scanner dialog.
        qrCodeReaderView.stopCamera();
        System.out.println(" QRRRRRRRRR " + text);
        // The flag is set and cleared within this same call, so it only blocks a read delivered
        // while this one is still being handled.
        if (!isProcessing_QR) {
            isProcessing_QR = true;

            try {
                // Decrypts with the same fixed key that share_dialog uses to encrypt share codes.
                // Payloads starting with "give" or "share" are voucher-transfer codes, not
                // merchant codes, so they are blanked and reported as invalid.
                code = AESCrypt.decrypt("QR_SECRET_KEY_PLACEHOLDER", text);
                // give/share codes are not redemption codes
                if (code.startsWith("give") || code.startsWith("share")) {
                    code = "";
                    Toast.makeText(getApplicationContext(), "Invalid QR", Toast.LENGTH_LONG).show();
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // On a decrypt failure code stays "", so the redeem dialog reopens with an empty
                // field.
                System.out.println(text + " errrorrr qr " + e);
            }
            qr_dialog.dismiss();
            isProcessing_QR = false;


            // Reopens the code dialog in QR mode, so sendRedeem sends method=qr_code with the
            // decoded code.
            referral_dialog_popup(code, false);
        }
    }

    /**
     * Shows outlets, with a horizontal row of filter chips above them. A chip tap moves one level
     * down, from all outlets by state to a state's cities and then to a city's outlets, by
     * dismissing this dialog and calling the method again with the new type and value.
     */
    private void outlet_listing_dialog(String type, String type_value) {
        View v = getLayoutInflater().inflate(R.layout.popup_voucher_outlet, null);

        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        LinearLayout no_item_layout = v.findViewById(R.id.no_item_layout);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        RecyclerView rv_outlet = (RecyclerView) v.findViewById(R.id.rv_outlet);
        RecyclerView rv_filter = v.findViewById(R.id.rv_filter);

        txtBigTitle.setText("Redemption Point");
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_gd.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape_gd);

        final Dialog outlet_listing_dialog = new Dialog(contextpage);
        outlet_listing_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        outlet_listing_dialog.setContentView(v);
        outlet_listing_dialog.setCancelable(true);

        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(outlet_listing_dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        outlet_listing_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        outlet_listing_dialog.getWindow().setAttributes(wmlp);
        outlet_listing_dialog.getWindow().setGravity(Gravity.BOTTOM);

        outlet_listing_dialog.show();


        //Filter for outlet
        ArrayList<String> filter = new ArrayList<>();
        // Unknown types are treated as the top level, so they list every outlet with its state.
        if (type.equals("state") || type.equals("city")) {
            filter = redemptionPointListing(type, type_value);
        } else {
            filter = redemptionPointListing("", "");
        }

        // Removes repeated state or city names through a HashSet; the chip order then follows the
        // set's iteration order rather than the JSON order.
        if (filter.size() > 1) {
            HashSet<String> set = new HashSet<>();
            set.addAll(filter);
            filter.clear();
            filter.addAll(set);
        }

        rv_filter.setLayoutManager(new LinearLayoutManager(contextpage, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps its own copy of the type and moves it one level down when a chip is
        // tapped.
        FilterOutletAdapter adapter_filter = new FilterOutletAdapter(contextpage, filter, outlet_listing_dialog, type);
        rv_filter.setAdapter(adapter_filter);

        //model hotel
        rv_outlet.setLayoutManager(new LinearLayoutManager(contextpage));
        // Binds the list that redemptionPointListing has just rebuilt, so the rows match the
        // current filter.
        HotelAdapter hotelAdapter = new HotelAdapter(contextpage, model_hotels, outlet_listing_dialog);
        rv_outlet.setAdapter(hotelAdapter);

        for (int i = 0; i < filter.size(); i++) {
            System.out.println(" fklsjglskjdksgdjk " + filter.get(i));
        }

        // Shows the empty message when the current filter leaves no outlets.
        if (model_hotels.size() == 0) {
            no_item_layout.setVisibility(View.VISIBLE);
        }

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outlet_listing_dialog.dismiss();
            }
        });
    }

    /**
     * Builds the share dialog with three tabs: referral list, QR and email search. The dialog is
     * shown only once its QR image is ready, either straight away from the cached bitmap_referral
     * or from createQRCode.onPostExecute. doneBtn sends the ticked referrals; tapping a search
     * result shares at once.
     */
    private void share_dialog(final String voucher_receive_id) {

        View v = getLayoutInflater().inflate(R.layout.popup_voucher_share, null);

        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        Button btnReferral = (Button) v.findViewById(R.id.btnReferral);
        Button btnQR = (Button) v.findViewById(R.id.btnQR);
        Button btnSearch = v.findViewById(R.id.btnSearch);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        LinearLayout btnbutton_layout = v.findViewById(R.id.btnbutton_layout);
        final RelativeLayout share_list_layout = v.findViewById(R.id.share_list_layout);
        final LinearLayout qr_layout = v.findViewById(R.id.qr_layout);
        RecyclerView rv_share = v.findViewById(R.id.rv_share);
        final RelativeLayout doneBtn_layout = v.findViewById(R.id.doneBtn_layout);
        Button doneBtn = v.findViewById(R.id.doneBtn);
        LinearLayout no_item_layout = v.findViewById(R.id.no_item_layout);
        ImageView qr_img = v.findViewById(R.id.qr_img);

        final LinearLayout search_layout = v.findViewById(R.id.search_layout);
        final RelativeLayout buttonSearch = v.findViewById(R.id.buttonSearch);
        TextView txtbtnSearch = v.findViewById(R.id.txtbtnSearch);
        final EditText etSearch = v.findViewById(R.id.etSearch);
        ImageView btnclear_text = v.findViewById(R.id.btnclear_text);
        LinearLayout no_item_search_layout = v.findViewById(R.id.no_item_search_layout);
        final RecyclerView rv_customer = v.findViewById(R.id.rv_customer);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_gd.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape_gd);

        GradientDrawable shape_gd1 = new GradientDrawable();
        shape_gd1.setShape(GradientDrawable.RECTANGLE);
        shape_gd1.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape_gd1.setColor(Color.parseColor(toolbar_color));

        btnbutton_layout.setBackgroundDrawable(shape_gd1);

        share_dialog = new Dialog(contextpage);
        share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        share_dialog.setContentView(v);
        share_dialog.setCancelable(true);

        final WindowManager.LayoutParams wmlp3 = new WindowManager.LayoutParams();
        wmlp3.copyFrom(share_dialog.getWindow().getAttributes());
        wmlp3.width = WindowManager.LayoutParams.MATCH_PARENT;

        share_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        share_dialog.getWindow().setAttributes(wmlp3);
        share_dialog.getWindow().setGravity(Gravity.BOTTOM);

        // The referral tab starts selected, matching the visible share_list_layout below.
        setButtonSearchPopup(true, btnReferral);
        setButtonSearchPopup(false, btnQR);
        setButtonSearchPopup(false, btnSearch);

        share_list_layout.setVisibility(View.VISIBLE);
        qr_layout.setVisibility(View.GONE);
        search_layout.setVisibility(View.GONE);

        doneBtn_layout.setVisibility(View.VISIBLE);
        no_item_search_layout.setVisibility(View.GONE);

        // Cleared on every open; ReferralListAdapter adds customers already shared to as their
        // rows bind.
        chosen_referral.clear();

        rv_share.setLayoutManager(new LinearLayoutManager(contextpage));
        ReferralListAdapter referralListAdapter = new ReferralListAdapter(contextpage, model_referrals);
        rv_share.setAdapter(referralListAdapter);

        // Search results from the previous open are dropped so the list starts empty.
        model_customers.clear();

        final CustomerAdapter customerAdapter = new CustomerAdapter(contextpage, model_customers);
        rv_customer.setLayoutManager(new LinearLayoutManager(contextpage));
        rv_customer.setAdapter(customerAdapter);

        GradientDrawable shape_search = new GradientDrawable();
        shape_search.setShape(GradientDrawable.RECTANGLE);
        shape_search.setCornerRadii(new float[]{0, 0, 20, 20, 20, 20, 0, 0});
        shape_search.setColor(Color.parseColor(quinary_color));

        buttonSearch.setBackgroundDrawable(shape_search);
        txtbtnSearch.setTextColor(getResources().getColor(R.color.white));


        // if there is no item in the referral list
        if (model_referrals.size() == 0) {
            no_item_layout.setVisibility(View.VISIBLE);
            doneBtn_layout.setVisibility(View.GONE);
        } else {
            no_item_layout.setVisibility(View.GONE);
            doneBtn_layout.setVisibility(View.VISIBLE);
        }

        btnReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearchPopup(true, btnReferral);
                setButtonSearchPopup(false, btnQR);
                setButtonSearchPopup(false, btnSearch);
                share_list_layout.setVisibility(View.VISIBLE);
                qr_layout.setVisibility(View.GONE);
                search_layout.setVisibility(View.GONE);
                if (model_referrals.size() == 0) {
                    doneBtn_layout.setVisibility(View.GONE);
                } else {
                    doneBtn_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        btnQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearchPopup(false, btnReferral);
                setButtonSearchPopup(true, btnQR);
                setButtonSearchPopup(false, btnSearch);
                share_list_layout.setVisibility(View.GONE);
                qr_layout.setVisibility(View.VISIBLE);
                search_layout.setVisibility(View.GONE);
                // The QR and search tabs hide Done because they need no selection: the QR is
                // scanned by the recipient, and a search result shares when tapped.
                doneBtn_layout.setVisibility(View.GONE);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearchPopup(false, btnReferral);
                setButtonSearchPopup(false, btnQR);
                setButtonSearchPopup(true, btnSearch);
                share_list_layout.setVisibility(View.GONE);
                qr_layout.setVisibility(View.GONE);
                search_layout.setVisibility(View.VISIBLE);
                doneBtn_layout.setVisibility(View.GONE);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one customer must be ticked. Customers already shared to count, because
                // binding adds them to chosen_referral.
                if (chosen_referral.size() > 0) {
                    shareReferral shareReferral = new shareReferral(voucher_receive_id, chosen_referral);
                    shareReferral.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Please choose at least 1", Toast.LENGTH_LONG).show();
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_dialog.dismiss();

            }
        });

        // Plain payload "share=<voucher_receive_id>:<agent>", for example "share=55:abc". It is
        // encrypted before drawing, and onQRCodeRead rejects such payloads as redemption codes.
        String qr_normal = "share=" + voucher_receive_id + ":" + getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        String encryptedMsg = "";
        try {
            // On a GeneralSecurityException encryptedMsg stays "" and that empty text is what gets
            // encoded.
            encryptedMsg = AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", qr_normal);
        } catch (GeneralSecurityException e) {
        }
        System.out.println(qr_normal + " encryptedMsg " + encryptedMsg);
        // The QR bitmap is built once per activity; later opens reuse it and show the dialog at
        // once.
        if (bitmap_referral == null) {
            createQRCode createQRCode = new createQRCode(encryptedMsg, qr_img, share_dialog);
            createQRCode.execute();
        } else {
            qr_img.setImageBitmap(bitmap_referral);
            share_dialog.show();
        }

        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String search = etSearch.getText().toString().trim();
                // Patterns.EMAIL_ADDRESS must match the trimmed text before any request is made.
                if (isEmailValid(search)) {
                    searchEmail searchEmail = new searchEmail(search, customerAdapter, no_item_search_layout);
                    searchEmail.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnclear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties both the text and the shared results list, then refreshes the
                // adapter bound to it.
                etSearch.setText("");
                model_customers.clear();
                customerAdapter.notifyDataSetChanged();
                no_item_search_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Tab styling: the selected tab is white with primary_color text, the others are primary_color
     * with white text, and all have rounded top corners only.
     */
    public void setButtonSearchPopup(boolean yes, Button button) {
        if (!yes) {
            GradientDrawable shape_gd = new GradientDrawable();
            shape_gd.setShape(GradientDrawable.RECTANGLE);
            shape_gd.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape_gd.setColor(Color.parseColor(primary_color));

            button.setBackgroundDrawable(shape_gd);
            button.setTextColor(getResources().getColor(R.color.white));
        } else {

            GradientDrawable shape_gd = new GradientDrawable();
            shape_gd.setShape(GradientDrawable.RECTANGLE);
            shape_gd.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape_gd.setColor(getResources().getColor(R.color.white));

            button.setBackgroundDrawable(shape_gd);
            button.setTextColor(Color.parseColor(primary_color));
        }
    }

    /**
     * Draws a QRcodeWidth-square QR code in black and white from the resource colors. It runs on
     * createQRCode's background thread and returns null when ZXing rejects the input with an
     * IllegalArgumentException.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // The matrix is read row by row, and offset is the start of row y in the flat
                // pixel array.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 stores each pixel in 16 bits, which is enough for two colors.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 600, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Shows the redemption summary. date_redeem must be in "yyyy-MM-dd HH:mm:ss" form for
     * dateDisplay to fill the date and time. text is the voucher uuid, shown as text and as a
     * CODE_128 barcode.
     */
    private void redeemed_dialog(String date_redeem, String voucher_name, String redeemed_by, String text) {
        View v = getLayoutInflater().inflate(R.layout.popup_successredeemv2, null);

        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        RelativeLayout main_layout = v.findViewById(R.id.main_layout);
        RelativeLayout voucher_layout = v.findViewById(R.id.voucher_layout);

        TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
        TextView txtVoucherName = (TextView) v.findViewById(R.id.txtVoucherName);
        TextView txtRedeemPerson = v.findViewById(R.id.txtRedeemPerson);
        ImageView img_barcode = v.findViewById(R.id.img_barcode);
        TextView txtContent = v.findViewById(R.id.txtContent);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText("Voucher Redeemed");

        GradientDrawable shape_gd = new GradientDrawable();
        shape_gd.setShape(GradientDrawable.RECTANGLE);
        shape_gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_gd.setColor(Color.parseColor(secondary_color));

        title_layout.setBackgroundDrawable(shape_gd);

        GradientDrawable shape_gd2 = new GradientDrawable();
        shape_gd2.setShape(GradientDrawable.RECTANGLE);
        shape_gd2.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        shape_gd2.setColor(getResources().getColor(R.color.white));

        main_layout.setBackgroundDrawable(shape_gd2);

        GradientDrawable shape_gd3 = new GradientDrawable();
        shape_gd3.setShape(GradientDrawable.RECTANGLE);
        shape_gd3.setCornerRadius(30);
        shape_gd3.setColor(getResources().getColor(R.color.white));

        voucher_layout.setBackgroundDrawable(shape_gd3);

        final Dialog redeemed_dialog = new Dialog(contextpage);
        redeemed_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redeemed_dialog.setContentView(v);
        redeemed_dialog.setCancelable(true);

        final WindowManager.LayoutParams wmlp3 = new WindowManager.LayoutParams();
        wmlp3.copyFrom(redeemed_dialog.getWindow().getAttributes());

        redeemed_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        redeemed_dialog.getWindow().setAttributes(wmlp3);
        redeemed_dialog.getWindow().setGravity(Gravity.CENTER);

        redeemed_dialog.show();

        txtDate.setText(dateDisplay(date_redeem, "date"));
        txtTime.setText(dateDisplay(date_redeem, "time"));
        txtVoucherName.setText(voucher_name);
        txtRedeemPerson.setText(redeemed_by);

        // Cleared so that later reloads by VoucherList do not open this dialog again.
        show_redeemed_details = false;

        txtContent.setText(text);
        SharedPreferences screen_prefs = getSharedPreferences("ScreenResolution", MODE_PRIVATE);
        // Barcode size comes from the stored screen width, 700 when none is stored. That default
        // gives a width of 490 and a height of 73, since 490 × 0.15 is 73.5 and the cast drops the
        // fraction.
        int screen_width = screen_prefs.getInt("Width", 700);
        int img_width = (int) (screen_width * 0.70);
        int img_height = (int) (img_width * 0.15);
        // The barcode is built once and reused, since the uuid does not change for the activity.
        if (bitmap_barcode != null) {
            img_barcode.setImageBitmap(bitmap_barcode);
        } else {
            try {
                // On a WriterException the bitmap stays null, which leaves the barcode image
                // empty.
                bitmap_barcode = encodeAsBitmap(text, BarcodeFormat.CODE_128, img_width, img_height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            img_barcode.setImageBitmap(bitmap_barcode);
        }

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemed_dialog.dismiss();
            }
        });
    }

    /**
     * Encodes str in the given format at the requested size. It returns null for null input or for
     * a format the writer rejects, and passes a character-set hint only when
     * guessAppropriateEncoding finds a character it needs.
     */
    Bitmap encodeAsBitmap(String str, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (str == null) {
            return null;
        }
        String characterCoding = guessAppropriateEncoding(str);
        Map<EncodeHintType, Object> hints = null;
        if (characterCoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, characterCoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(str, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // UTF-8 only when a character is outside Latin-1
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Example: "é" (0xE9) fits in Latin-1 and returns null, while "€" (0x20AC) returns
        // "UTF-8".
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Uses the platform email pattern; the whole string must match, not just a part of it.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //location
    public static final int LOCATION_REQUEST = 101;

    /**
     * A LOCATION_REQUEST grant runs the location lookup again; a camera grant opens the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An earlier scanner dialog opened without permission is dismissed before a new one opens.
        // The camera and location checks are independent, and each only acts on its own request
        // code.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (qr_dialog != null) {
                qr_dialog.dismiss();
            }
            qr_popup();
        }
        //Checking the request code of our request
        if (requestCode == LOCATION_REQUEST) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                //Displaying a toast if permission is not granted
                Toast.makeText(this, "Location permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Use the stored location, otherwise request location permission, fetch the last location and store it in SharedPreferences
     */
    private void getCurrentLocation() {
        SharedPreferences Phone_Data_prefs = getSharedPreferences("PhoneData", MODE_PRIVATE);
        // A stored latitude other than 0 counts as known, and both stored values are used without
        // a new lookup. Only latitude is tested, so a stored 0 latitude always triggers a lookup.
        String latitude = Phone_Data_prefs.getString("latitude", "0.0");
        String longitude = Phone_Data_prefs.getString("longitude", "0.0");
        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);
        if (lat != 0) {
            System.out.println(" xxxxxx " + lat);
            latitude_current = lat;
            longitude_current = lng;
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //ask for the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);

                // Returns when neither fine nor coarse location is granted; a grant later reruns
                // this method through onRequestPermissionsResult.
                return;
            }

            // onConnected runs this lookup again once the client is connected.
            if (!googleApiClient.isConnected()) {
                return;
            }

            //Getting the user's location
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            //If the location is null
            if (location == null) {
                System.out.println("Not able to fetch location 123");
                // When no last location exists, the GPS provider is checked and the user is
                // offered the settings screen if it is off.
                statusCheck();
            } else {
                //Showing the latitude and longitude
                System.out.println("Location co-ord are " + location.getLatitude() + "," + location.getLongitude());
                latitude_current = location.getLatitude();
                longitude_current = location.getLongitude();

                // The coordinates are stored so later calls, on this or another screen reading
                // PhoneData, skip the lookup.
                SharedPreferences phone_data = getSharedPreferences("PhoneData", MODE_PRIVATE);
                SharedPreferences.Editor editprefs = phone_data.edit();
                editprefs.putString("latitude", latitude_current + "");
                editprefs.putString("longitude", longitude_current + "");
                editprefs.apply();
            }
        }
    }

    /**
     * Checks only the GPS provider; network location is not considered.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        // Not cancelable, so the user must choose Yes, which opens the location settings, or No.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects on each start, paired with the disconnect in onStop; each connection ends in
        // onConnected and another location lookup.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        googleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        getCurrentLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Toast.makeText(this, "Connection was suspended", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(this + " - ", "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        // A failed Google API connection closes this screen after showing the error code.
        finish();
    }

    private GoogleApiClient googleApiClient;

    public String priceDisplayCSCARTOnly(double price) {
        // Builds a String.format pattern from the currency settings. Example: two decimals with
        // the separator on gives "%,.2f", so 1234.5 prints as "1,234.50" and the symbol goes
        // before or after it depending on currency_front.
        String decimal_format = "." + currency_decimal + "f";
        String format;
        if (currency_separator) {
            format = "%," + decimal_format;
        } else {
            format = "%" + decimal_format;
        }
        if (currency_front) {
            return currency_display + String.format(Locale.US, format, price);
        } else {
            return String.format(Locale.US, format, price) + currency_display;
        }
    }

    ////////////////////CS CART/////////////////
    public void openEcommerce(String type, String receive_id) {
    }

    /**
     * Second step of third-party redemption. It posts the server-supplied parameters to
     * third_party_url and opens the HTML reply in WebView_ThirdPartyVoucher.
     */
    public class continueRedeemThirdParty extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String html_received;
        String success;
        String error = "";
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection third_con = null;

            String data = "";
            // The body is "&param=value" for each pair in server order. For example, pairs (a, 1)
            // and (b, x y) give "&a=1&b=x%20y". Only spaces are replaced.
            for (int i = 0; i < model_data_thirdParties.size(); i++) {
                Model_Data_ThirdParty party = model_data_thirdParties.get(i);
                data += "&" + party.getParam() + "=" + party.getValue();
            }
            data = data.replace(" ", "%20");

            // Content-Length is the UTF-8 byte count of the same bytes written below, so the two
            // agree even for non-ASCII values.
            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            System.out.println(third_party_url + data);

            try {
                URL url = new URL(third_party_url);

                // Opened as a plain HttpURLConnection, so the server may return either an http or
                // an https URL.
                third_con = (HttpURLConnection) url.openConnection();

                third_con.setRequestMethod("POST");
                third_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                third_con.setRequestProperty("charset", "utf-8");
                third_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                third_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(third_con.getOutputStream());
                wr.write(data.getBytes(Charset.forName("UTF-8")));
                wr.flush();
                wr.close();

                int responseCode = third_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + third_party_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(third_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("RESPONSE THIRD PARTY : " + response.toString());

                // Lines are joined without their line breaks before being handed to the web view.
                html_received = response.toString();

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                // Any I/O failure becomes a connection alert with the exception message.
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
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                Intent openPage = new Intent(contextpage, WebView_ThirdPartyVoucher.class);
                Bundle bundle_page = new Bundle();
                bundle_page.putString("html_webview", html_received);
                openPage.putExtras(bundle_page);
                startActivity(openPage);
            }
        }
    }

    /**
     * First step of third-party redemption. It asks the server for the target URL and form
     * parameters for this voucher, stores them in third_party_url and model_data_thirdParties, and
     * on success starts continueRedeemThirdParty.
     */
    public class redeemThirdParty extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success;
        String error = "";
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpsURLConnection hotel_con = null;

            String data = "&voucher_receive_id=" + voucher_receive_id;
            // Coordinates are added only when a latitude above zero is known; here they are named
            // lat and lng.
            if (latitude_current > 0) {
                data += "&lat=" + latitude_current + "&lng=" + longitude_current;
            }

            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=VoucherApps&action=redeemThirdParty&agent=" + agent + "&dev=1";

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpsURLConnection) url.openConnection();

                hotel_con.setRequestMethod("POST");
                hotel_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hotel_con.setRequestProperty("charset", "utf-8");
                hotel_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                hotel_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(hotel_con.getOutputStream());
                // writeBytes keeps only the low byte of each char, so the body must stay ASCII for
                // the computed Content-Length to match.
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + hotel_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("RESPONSE THIRD PARTY : " + response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");

                    if (status.equals("OK")) {
                        error = "none";
                        JSONObject json_result = json.getJSONObject("result");
                        third_party_url = json_result.getString("url");

                        JSONArray jsonarray = json_result.getJSONArray("data");
                        // The parameter list is replaced, not appended, so repeated attempts do
                        // not pile up old pairs.
                        model_data_thirdParties.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                            String value = jsonobject.getString("value");
                            String param = jsonobject.getString("param");

                            Model_Data_ThirdParty party = new Model_Data_ThirdParty();
                            party.setValue(value);
                            party.setParam(param);

                            model_data_thirdParties.add(party);
                        }
                    } else {
                        // A non-OK reply keeps its message. When "result" is a JSON object, its
                        // "redirect" value decides whether to go to the login check.
                        error = json.getString("message");
                        String result = json.getString("result");
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }
                    }

                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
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
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else if (error.equals("none")) {
                continueRedeemThirdParty continueRedeemThirdParty = new continueRedeemThirdParty();
                continueRedeemThirdParty.execute();
            } else {
                connection_alert(error);
            }
        }
    }

    /**
     * Shares the voucher with one customer found by email search. It posts the voucher id and
     * customer id, reports the result in an alert, then closes the share dialog.
     */
    public class shareSearch extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String voucher_receive_id, customer_id;
        String error_message;
        String success;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        public shareSearch(String voucher_receive_id, String customer_id) {
            this.voucher_receive_id = voucher_receive_id;
            this.customer_id = customer_id;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpsURLConnection hotel_con = null;

            String data = "&voucher_receive_id=" + voucher_receive_id + "&customer_id=" + customer_id;
            // Spaces become %20; other characters are sent as they are.
            data = data.replace(" ", "%20");

            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=share&dev=1&agent=" + agent;

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpsURLConnection) url.openConnection();

                hotel_con.setRequestMethod("POST");
                hotel_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hotel_con.setRequestProperty("charset", "utf-8");
                hotel_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                hotel_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(hotel_con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + hotel_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error_message = "none";
                        success = json.getString("message");
                    } else {
                        error_message = json.getString("message");
                        String result = json.getString("result");
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + " \n " + response.toString();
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

            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                if (!error_message.equals("none")) {
                    connection_alert(error_message);
                } else {
                    connection_alert("Successfully shared");
                }
                // The share dialog closes after either a success or a server-side error, but stays
                // open on a connection failure or login redirect.
                share_dialog.dismiss();
            }

            // The progress dialog is dismissed last, after the alert and the dismissal above.
            pd.dismiss();
        }
    }

    /**
     * Rows for email search results. Tapping a row starts shareSearch for that customer straight
     * away; there is no selection step.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {
        Context c;
        ArrayList<Model_Customer> model_customers;

        public CustomerAdapter(Context c, ArrayList<Model_Customer> model_customers) {
            this.c = c;
            this.model_customers = model_customers;
        }

        @NonNull
        @Override
        public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher_referral, parent, false);
            CustomerViewHolder holder = new CustomerViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {
            final Model_Customer model_customer = model_customers.get(position);

            holder.txtName.setText(model_customer.getFull_name());
            holder.img_user.setImageResource(R.mipmap.ic_launcher);

            // icon by login type
            if (model_customer.getType().equals("standard")) {
                holder.img_user.setImageResource(R.mipmap.ic_launcher);
            } else if (model_customer.getType().equals("facebook")) {
                holder.img_user.setImageResource(R.drawable.ic_fb);
            } else if (model_customer.getType().equals("google")) {
                holder.img_user.setImageResource(R.drawable.ic_google);
            } else if (model_customer.getType().equals("apple")) {
                holder.img_user.setImageResource(R.drawable.ic_ios);
            } else {
                holder.img_user.setImageResource(R.mipmap.ic_launcher);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    shareSearch shareSearch = new shareSearch(voucher_receive_id, model_customer.getCustomer_id());
                    shareSearch.execute();
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_customers.size();
        }

        public class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ImageView img_chosen, img_user;
            boolean chosen = false;

            ItemClickListener itemClickListener;

            public CustomerViewHolder(View itemView) {
                super(itemView);

                txtName = itemView.findViewById(R.id.txtName);
                img_chosen = itemView.findViewById(R.id.img_chosen);
                img_user = itemView.findViewById(R.id.img_user);

                // The tick mark is hidden because search rows share on tap instead of being
                // selected.
                img_chosen.setVisibility(View.GONE);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Shares the voucher with every ticked referral in one request. On success it closes the share
     * dialog and reloads the referral list so the shared flags are up to date.
     */
    public class shareReferral extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String voucher_receive_id;
        ArrayList<String> chosen_referral;
        String error_message;
        String success;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        public shareReferral(String voucher_receive_id, ArrayList<String> chosen_referral) {
            this.voucher_receive_id = voucher_receive_id;
            this.chosen_referral = chosen_referral;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpsURLConnection hotel_con = null;

            String customer_ids = "";
            for (int i = 0; i < chosen_referral.size(); i++) {
                // Sends each id under the same array-style key. Example: ids 7 and 9 give
                // "&customer_id[]=7&customer_id[]=9".
                customer_ids += "&customer_id[]=" + chosen_referral.get(i);
            }

            String data = "&agent=" + agent + "&voucher_receive_id=" + voucher_receive_id + customer_ids;
            data = data.replace(" ", "%20");

            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=shareReferral";

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpsURLConnection) url.openConnection();

                hotel_con.setRequestMethod("POST");
                hotel_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hotel_con.setRequestProperty("charset", "utf-8");
                hotel_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                hotel_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(hotel_con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + hotel_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error_message = "none";
                        success = json.getString("message");
                    } else {
                        error_message = json.getString("message");
                        String result = json.getString("result");
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }
                    }
                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + " \n " + response.toString();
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

            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                if (!error_message.equals("none")) {
                    connection_alert(error_message);
                } else {
                    connection_alert("Successfully shared");
                }
                share_dialog.dismiss();

                // refresh the referral list
                ReferralList referralList = new ReferralList(voucher_receive_id);
                referralList.execute();
            }

            pd.dismiss();
        }
    }

    /**
     * Draws the share QR off the main thread, stores it in bitmap_referral, then sets the image
     * and shows the share dialog passed in.
     */
    public class createQRCode extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String encoded;
        ImageView qr_img;
        Dialog share_dialog;

        public createQRCode(String encoded, ImageView qr_img, Dialog share_dialog) {
            this.encoded = encoded;
            this.qr_img = qr_img;
            this.share_dialog = share_dialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // A WriterException leaves bitmap_referral unchanged; if it is still null, the
                // dialog shows with an empty image.
                bitmap_referral = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            qr_img.setImageBitmap(bitmap_referral);
            share_dialog.show();
            pd.dismiss();
        }
    }

    /**
     * Rows of referral candidates for sharing. The ticked state lives in the activity's
     * chosen_referral list, not in the model, so it survives view recycling.
     */
    public class ReferralListAdapter extends RecyclerView.Adapter<ReferralListAdapter.ReferralListViewHolder> {
        Context c;
        ArrayList<Model_Referral> model_referrals;

        public ReferralListAdapter(Context c, ArrayList<Model_Referral> model_referrals) {
            this.c = c;
            this.model_referrals = model_referrals;
        }

        @NonNull
        @Override
        public ReferralListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher_referral, parent, false);
            ReferralListViewHolder holder = new ReferralListViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ReferralListViewHolder holder, int position) {
            final Model_Referral model_referral = model_referrals.get(position);

            holder.txtName.setText(model_referral.getFull_name());

            // already shared customers start as chosen
            if (model_referral.isShared()) {
                // A customer already shared to starts ticked and is added to chosen_referral once,
                // even when the row binds again.
                holder.chosen = true;
                if (!chosen_referral.contains(model_referral.getCustomer_id())) {
                    chosen_referral.add(model_referral.getCustomer_id());
                }
            }
            // Recomputed from chosen_referral on every bind because holders are recycled; without
            // it a reused row could show another customer's tick.
            holder.chosen = chosen_referral.contains(model_referral.getCustomer_id());

            if (holder.chosen) {
                holder.img_chosen.setVisibility(View.VISIBLE);
            } else {
                holder.img_chosen.setVisibility(View.GONE);
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (holder.chosen) {
                        holder.img_chosen.setVisibility(View.GONE);
                        holder.chosen = false;
                        // Removes entries matching this customer's id; the add path below adds an
                        // id only when it was not already ticked.
                        for (int i = 0; i < chosen_referral.size(); i++) {
                            if (model_referral.getCustomer_id().equals(chosen_referral.get(i))) {
                                chosen_referral.remove(i);
                            }
                        }
                    } else {
                        holder.img_chosen.setVisibility(View.VISIBLE);
                        holder.chosen = true;
                        chosen_referral.add(model_referral.getCustomer_id());
                    }
                    System.out.println(" xxxxxx " + chosen_referral);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_referrals.size();
        }

        public class ReferralListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ImageView img_chosen;
            boolean chosen = false;

            ItemClickListener itemClickListener;

            public ReferralListViewHolder(View itemView) {
                super(itemView);

                txtName = itemView.findViewById(R.id.txtName);
                img_chosen = itemView.findViewById(R.id.img_chosen);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * One referral candidate: shared comes from the server's is_shared flag and decides the
     * starting tick in ReferralListAdapter.
     */
    public class Model_Referral {
        String customer_id, full_name;
        boolean shared, chosen;

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public boolean isShared() {
            return shared;
        }

        public void setShared(boolean shared) {
            this.shared = shared;
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setChosen(boolean chosen) {
            this.chosen = chosen;
        }
    }

    /**
     * Loads the referral candidates with a GET request and no progress dialog. After a good reply
     * it opens the share dialog when the Intent asked for open_share and the voucher is owned and
     * shareable, then clears that flag so it happens once.
     */
    public class ReferralList extends AsyncTask<String, String, String> {

        String voucher_id;
        String error_message;
        boolean no_connection = false;
        int product_count;
        String connection_error = "";
        String redirect = "";

        public ReferralList(String voucher_id) {
            this.voucher_id = voucher_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection hotel_con = null;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=referralList&agent=" + agent + "&voucher_receive_id=" + voucher_id;

            System.out.print(hotel_url);

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpURLConnection) url.openConnection();

                hotel_con.setRequestMethod("GET");

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + hotel_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");

                    if (status.equals("OK")) {
                        JSONObject result = json.getJSONObject("result");
                        JSONArray jsonarray = result.getJSONArray("list");

                        // Replaced only on an OK reply; on failure the previous list stays.
                        model_referrals.clear();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                            String customer_id = jsonobject.getString("customer_id");
                            String full_name = jsonobject.getString("full_name");
                            // Only the exact string "1" counts as shared.
                            boolean shared = jsonobject.getString("is_shared").equals("1") ? true : false;

                            Model_Referral referral = new Model_Referral();
                            referral.setCustomer_id(customer_id);
                            referral.setChosen(false);
                            referral.setFull_name(full_name);
                            referral.setShared(shared);

                            model_referrals.add(referral);
                        }

                    } else {
                        String result = json.getString("result");
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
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
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {

                if (open_share) {
                    // Reads the loaded voucher; VoucherList starts this task only after filling
                    // model_vouchers.
                    Model_Voucher voucher = model_vouchers.get(0);
                    if (voucher.isOwner() && voucher.isShareable()) {
                        share_dialog(voucher_receive_id);
                    }
                    open_share = false;
                }
            }

        }
    }


    /**
     * Looks up customers by email and fills model_customers for the search tab, then shows or
     * hides the empty message and refreshes the adapter that was passed in.
     */
    public class searchEmail extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String search;
        CustomerAdapter customerAdapter;
        LinearLayout no_item_search_layout;
        String success;
        String error = "";
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";

        public searchEmail(String search, CustomerAdapter customerAdapter, LinearLayout no_item_search_layout) {
            this.search = search;
            this.customerAdapter = customerAdapter;
            this.no_item_search_layout = no_item_search_layout;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpsURLConnection hotel_con = null;

            // Uri.encode escapes reserved characters: a plus sign becomes %2B and the at sign %40,
            // so the body stays ASCII.
            String data = "&email=" + Uri.encode(search);

            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=searchCustomer&agent=" + agent + "&dev=1";

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpsURLConnection) url.openConnection();

                hotel_con.setRequestMethod("POST");
                hotel_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hotel_con.setRequestProperty("charset", "utf-8");
                hotel_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                hotel_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(hotel_con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + hotel_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println("RESPONSE DELETE : " + response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");

                    if (status.equals("OK")) {
                        error = "none";
                        // Results replace the previous search on an OK reply; "result" must then
                        // be a JSON array of customers.
                        model_customers.clear();
                        JSONArray jsonarray = null;
                        if (status.equals("ERR")) {
                            redirect = json.getJSONObject("result").getString("redirect");
                            error = json.getString("message");
                        } else if (status.equals("OK")) {

                            error = "none";

                            jsonarray = json.getJSONArray("result");

                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);

                                String customer_id = jsonobject.getString("customer_id");
                                String full_name = jsonobject.getString("full_name");
                                String first_name = jsonobject.getString("first_name");
                                String last_name = jsonobject.getString("last_name");
                                String type = jsonobject.getString("type");
                                String email = jsonobject.getString("email");

                                Model_Customer customer = new Model_Customer();
                                customer.setCustomer_id(customer_id);
                                customer.setFull_name(full_name);
                                customer.setEmail(email);
                                customer.setType(type);
                                customer.setLast_name(last_name);
                                customer.setFirst_name(first_name);
                                customer.setSelected(false);

                                model_customers.add(customer);

                            }
                        }

                    } else {
                        error = json.getString("message");
                        String result = json.getString("result");
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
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
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                // An OK reply with no matches shows the empty message instead of an alert.
                if (error.equals("none")) {
                    if (model_customers.size() > 0) {
                        no_item_search_layout.setVisibility(View.GONE);
                    } else {
                        no_item_search_layout.setVisibility(View.VISIBLE);
                    }
                    customerAdapter.notifyDataSetChanged();
                } else {
                    connection_alert(error);
                }
            }
        }
    }

    /**
     * Shows the message in a dialog with a single OK button that closes it.
     */
    public void connection_alert(String error) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(contextpage);
        alert.setTitle("");
        alert.setMessage(error);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    public static ProgressDialog createProgressDialog(Context mContext) {
        // Shown right away; a BadTokenException from a window that is already gone is ignored. The
        // content view is set after show(), which replaces the dialog's own layout with the custom
        // one. Callers call show() again, which has no effect on a dialog already showing.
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

    ////////////////////CS CART/////////////////

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Inflates menu_main; menuRight is the item that opens the drawer.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //the right menu button toggles the drawer
        if (item.getItemId() == R.id.menuRight)
        {
            // The drawer opens from the right edge, and the same item closes it when it is already
            // open.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) drawer.closeDrawer(Gravity.RIGHT);
            else drawer.openDrawer(Gravity.RIGHT);

            return true;
        }
        return super.onOptionsItemSelected(item);

    }
    //ended menu

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so logging out elsewhere takes effect when the user returns.
        statuslogin = loginstatus.getPreferences(this, "status");

        // ask session login when on resume activity
        if (statuslogin.equals("1")) {
            // statuslogin is read at each resume. Any value other than "1" closes the page
            // without loading the voucher.
            checkingAgentStatus();
            // Each resume reloads the voucher, so returning from another screen shows the current
            // redemption state.
            setDefault();
        } else {
            finish();
        }


        // The drawer is rebuilt on every resume from the current login status.
        new DrawerItem().DrawerItem(Voucher_DetailV3.this, rv_drawer, statuslogin, drawer);



    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // validate session login
    private void checkingAgentStatus() {

        // Reads agent again from the preferences rather than using the field, so it reflects any
        // change made since onCreate.
        String agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

        // An empty or "null" agent clears the stored login, sets status to "0" and opens the home
        // page on a fresh task, leaving nothing of this screen in the back stack.
        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent open_homepage = new Intent(this, HomePage_v2.class);
            open_homepage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open_homepage);



        } else {

            // With an agent present, the check is handed to AgentCheckingClass.
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);

        }
    }

    /**
     * Sends the merchant code for the loaded voucher. On success it hides the redeem button, sets
     * show_redeemed_details and starts a new VoucherList, whose result then opens the redeemed
     * summary.
     */
    public class sendRedeem extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String referral, error;
        String found;
        boolean no_connection = false, by_manual;
        String connection_error = "";
        String redirect = "";

        public sendRedeem(String referral, boolean by_manual) {
            this.referral = referral;
            this.by_manual = by_manual;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpsURLConnection hotel_con = null;
            String agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

            // The voucher id comes from the loaded voucher at index 0, so a voucher must have
            // loaded first.
            String data = "&agent=" + agent + "&code=" + referral + "&voucher_receive_id=" + model_vouchers.get(0).getVoucher_receive_id();
            if (by_manual) {
                data += "&method=manual";
            } else {
                data += "&method=qr_code";
            }
            // Here coordinates are named latitude and longitude, and are added only when a
            // latitude above zero is known.
            if (latitude_current > 0) {
                data += "&latitude=" + latitude_current + "&longitude=" + longitude_current;
            }
            int dataLength = data.getBytes(Charset.forName("UTF-8")).length;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=redeemV2";

            try {
                URL url = new URL(hotel_url);

                hotel_con = (HttpsURLConnection) url.openConnection();

                hotel_con.setRequestMethod("POST");
                hotel_con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                hotel_con.setRequestProperty("charset", "utf-8");
                hotel_con.setRequestProperty("Content-Length", Integer.toString(dataLength));

                hotel_con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(hotel_con.getOutputStream());
                wr.writeBytes(data);
                wr.flush();
                wr.close();

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + hotel_url);
                System.out.println("Post parameters : " + data);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error = "none";
                    } else {
                        error = json.getString("message");
                        String result = json.getString("result");

                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        }

                    }
                } catch (final JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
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
            System.out.println("FINISH");

            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {

                // On failure the server's message is shown as a toast, not an alert, and the
                // voucher is not reloaded.
                if (error.equals("none")) {
                    Toast.makeText(getApplicationContext(), "Successfully redeemed ", Toast.LENGTH_LONG).show();

                    btnRedeem.setVisibility(View.GONE);
                    show_redeemed_details = true;
                    VoucherList voucherList = new VoucherList(type_show, voucher_receive_id);
                    voucherList.execute();

                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Plain data holder for one outlet parsed by redemptionPointListing.
     */
    public class Model_Hotel {
        String hotel_id, post_id, name, city, state, type, booking_engine;
        ArrayList<String> featured_img_url;

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public ArrayList<String> getFeatured_img_url() {
            return featured_img_url;
        }

        public void setFeatured_img_url(ArrayList<String> featured_img_url) {
            this.featured_img_url = featured_img_url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getBooking_engine() {
            return booking_engine;
        }

        public void setBooking_engine(String booking_engine) {
            this.booking_engine = booking_engine;
        }
    }

    /**
     * Rows of outlets for the current filter. Tapping one opens Travel_Details_V2 for that place
     * and closes the outlet dialog.
     */
    public class HotelAdapter extends RecyclerView.Adapter<HotelAdapter.HotelViewHolder> {
        Context c;
        ArrayList<Model_Hotel> model_hotels;
        Dialog outlet_dialog;

        public HotelAdapter(Context c, ArrayList<Model_Hotel> model_hotels, Dialog outlet_dialog) {
            this.c = c;
            this.model_hotels = model_hotels;
            this.outlet_dialog = outlet_dialog;
        }

        @NonNull
        @Override
        public HotelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher_outlet, parent, false);
            HotelViewHolder holder = new HotelViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull HotelViewHolder holder, int position) {
            final Model_Hotel model_hotel = model_hotels.get(position);

            // Shows the outlet's first image, so every outlet needs at least one featured image.
            Picasso.with(c)
                    .load(model_hotel.getFeatured_img_url().get(0)).fit().centerInside().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder).into(holder.img_display);

            holder.txtName.setText(model_hotel.getName());

            // Label by available fields: city "Ipoh" and state "Perak" give "Ipoh , Perak", and
            // with only one of them set, that one is shown alone.
            if (model_hotel.getCity().length() > 0 && model_hotel.getState().length() > 0) {
                holder.txtCity.setText(model_hotel.getCity() + " , " + model_hotel.getState());
            } else if (model_hotel.getCity().length() > 0) {
                holder.txtCity.setText(model_hotel.getCity());
            } else if (model_hotel.getState().length() > 0) {
                holder.txtCity.setText(model_hotel.getState());
            } else {
                holder.txtCity.setText("");
            }

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    String link;
                    // The place is the lowercased city with spaces as %20, otherwise the state in
                    // the same form, otherwise a fixed country name.
                    String place = model_hotel.getCity();
                    place = place.toLowerCase();
                    place = place.replace(" ", "%20");
                    if (place.equals("")) {
                        place = model_hotel.getState();
                        place = place.toLowerCase();
                        place = place.replace(" ", "%20");
                    }
                    if (place.equals("")) {
                        place = "Malaysia";
                    }
                    link = "https://guide.example/on/guide/" + place + "/" + model_hotel.getPost_id() + "/@" + model_hotel.getName() + "/d-only";

                    // The trimmed name with spaces as %20 is passed on as POST_NAME.
                    String post_name = model_hotel.getName().trim();
                    post_name = post_name.replace(" ", "%20");

                    Intent openpage = new Intent(c, Travel_Details_V2.class);
                    openpage.putExtra("PLACE_NAME", place);
                    openpage.putExtra("SEARCH_BY", model_hotel.getType());
                    openpage.putExtra("PID", model_hotel.getPost_id());
                    openpage.putExtra("POST_NAME", post_name);
                    c.startActivity(openpage);
                    outlet_dialog.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_hotels.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            return position;

        }

        public class HotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView img_display;
            TextView txtName, txtCity;

            ItemClickListener itemClickListener;

            public HotelViewHolder(View itemView) {
                super(itemView);

                img_display = itemView.findViewById(R.id.img_display);
                txtName = itemView.findViewById(R.id.txtName);
                txtCity = itemView.findViewById(R.id.txtCity);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }

        }
    }

    /**
     * Filter chips for the outlet dialog. Tapping one moves the stored type one level down, from
     * "" to "state" and from "state" to "city", then reopens the dialog filtered by the tapped
     * name.
     */
    public class FilterOutletAdapter extends RecyclerView.Adapter<FilterOutletAdapter.FilterOutletViewHolder> {
        Context c;
        ArrayList<String> filters;
        Dialog outlet_dialog;
        String type;

        public FilterOutletAdapter(Context c, ArrayList<String> filters, Dialog outlet_dialog, String type) {
            this.c = c;
            this.filters = filters;
            this.outlet_dialog = outlet_dialog;
            this.type = type;
        }

        @NonNull
        @Override
        public FilterOutletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_voucher_filter_outlet, parent, false);
            FilterOutletViewHolder holder = new FilterOutletViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FilterOutletViewHolder holder, int position) {
            final String place_name = filters.get(position);

            holder.txtName.setText(place_name);

            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {

                    // "city" has no next level, so it stays "city" and the dialog reopens for that
                    // same city.
                    if (type.equals("")) {
                        type = "state";
                    } else if (type.equals("state")) {
                        type = "city";
                    }

                    outlet_listing_dialog(type, place_name);
                    outlet_dialog.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return filters.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {

            return position;

        }

        public class FilterOutletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;

            ItemClickListener itemClickListener;

            public FilterOutletViewHolder(View itemView) {
                super(itemView);

                txtName = itemView.findViewById(R.id.txtName);

                GradientDrawable shape_gd = new GradientDrawable();
                shape_gd.setShape(GradientDrawable.RECTANGLE);
                shape_gd.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
                // Each chip gets its own drawable in secondary_color with white text.
                shape_gd.setColor(Color.parseColor(secondary_color));

                txtName.setBackgroundDrawable(shape_gd);
                txtName.setTextColor(getResources().getColor(R.color.white));

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                itemClickListener = ic;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }

        }
    }

    /**
     * Pager adapter that shows one image per URL, loaded with Picasso, cropped to fill its page.
     */
    public class SlidingImage_Adapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<String> img_url;


        public SlidingImage_Adapter(Context context, ArrayList<String> img_url) {
            this.context = context;
            this.img_url = img_url;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return img_url.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            View imageLayout = inflater.inflate(R.layout.cardview_viewpager_image, view, false);


            final ImageView imgDisplay = imageLayout.findViewById(R.id.img_item);

            System.out.println(" dkfjsjkfsdfjjfksjf " + img_url.get(position));
            Picasso.with(context)
                    .load(img_url.get(position)).fit().centerCrop().error(R.drawable.img_placeholder)
                    .placeholder(R.drawable.progress_animation).into(imgDisplay);

            imgDisplay.setAdjustViewBounds(true);

            // The page is added to the container at index 0; the ViewPager positions it through
            // the adapter object returned below.
            view.addView(imageLayout, 0);


            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself, so identity is the match test.
            return view.equals(object);


        }
    }

    /**
     * Bulleted terms-of-use rows, one per string in the list.
     */
    public class Terms_Adapter extends RecyclerView.Adapter<Terms_Adapter.Terms_ViewHolder> {
        Context c;
        ArrayList<String> terms_offer;

        public Terms_Adapter(Context c, ArrayList<String> terms_offer) {
            this.c = c;
            this.terms_offer = terms_offer;
        }

        @NonNull
        @Override
        public Terms_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_offer_terms, parent, false);
            Terms_ViewHolder holder = new Terms_ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Terms_ViewHolder holder, int position) {
            String terms = terms_offer.get(position);

            holder.txtBullet.setText("\u2022");
            holder.txtMessage.setText(terms);

        }

        @Override
        public int getItemCount() {
            return terms_offer.size();
        }

        class Terms_ViewHolder extends RecyclerView.ViewHolder {

            TextView txtBullet;
            TextView txtMessage;

            public Terms_ViewHolder(View itemView) {
                super(itemView);

                txtBullet = itemView.findViewById(R.id.txtBullet);
                txtMessage = itemView.findViewById(R.id.txtMessage);
            }
        }
    }


    /**
     * Plain data holder for one email search result; type chooses the row icon in CustomerAdapter.
     */
    public class Model_Customer {
        String customer_id, full_name, first_name, last_name, type, email;
        boolean selected;

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * One name and value pair that continueRedeemThirdParty writes into its form body.
     */
    public class Model_Data_ThirdParty {
        String value, param;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    //RECEIVE LIST
    public class VoucherList extends AsyncTask<String, String, String> {

        /**
         * Task state for loading the voucher: no_record marks a voucher the server could not find,
         * and total_redemption_point counts its outlets.
         */
        ProgressDialog pd;
        String type_show, voucher_receive_id_open;
        String error_message;
        int product_count;
        boolean no_connection = false;
        boolean no_record = false;
        String connection_error = "";
        String redirect = "";
        int total_redemption_point = 0;

        public VoucherList(String type_show, String voucher_receive_id_open) {
            this.type_show = type_show;
            this.voucher_receive_id_open = voucher_receive_id_open;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection hotel_con = null;

            //connect to hotel API
            String hotel_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?platform=hotel&form=VoucherApps&action=receiveListV6&agent=" + agent + "&voucher_receive_id=" + voucher_receive_id_open;

            // Plain GET with the agent and voucher id in the query string; the reply carries a
            // single voucher object under "result".
            System.out.print(hotel_url);

            try {

                URL url = new URL(hotel_url);

                hotel_con = (HttpURLConnection) url.openConnection();

                hotel_con.setRequestMethod("GET");

                int responseCode = hotel_con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + hotel_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(hotel_con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                // Parse JSON data
                try {
                    JSONObject json = new JSONObject(response.toString());
                    String status = json.getString("status");

                    if (status.equals("OK")) {

                        // Cleared before parsing, so a parse failure after this point leaves no
                        // voucher loaded.
                        model_vouchers.clear();

                        JSONObject json_result = json.getJSONObject("result");

                        System.out.println("xxxx " + json_result);
                        String voucher_receive_id = json_result.getString("voucher_receive_id");
                        String voucher_id = json_result.getString("voucher_id");
                        String status_voucher = json_result.getString("status");
                        String type = json_result.getString("type");
                        String type_name = json_result.getString("type_name");

                        JSONObject json_validate_option = json_result.getJSONObject("validate_option");
                        String validation_type = json_validate_option.getString("type");
                        String validation_date_expire = "";
                        String validation_date_from = "";

                        // valid_until and valid_day read only date_end; date_range reads date_from
                        // and date_to. Any other type leaves both dates "", so their dateDisplay
                        // text is empty.
                        if (validation_type.equals("valid_until") || validation_type.equals("valid_day")) {
                            validation_date_expire = json_validate_option.getString("date_end");
                        }

                        if (validation_type.equals("date_range")) {
                            validation_date_from = json_validate_option.getString("date_from");
                            validation_date_expire = json_validate_option.getString("date_to");

                        }

                        String date_give = json_result.getString("date_give");
                        String date_redeem = json_result.getString("date_redeem");
                        // Server flags are the strings "1" or "0"; only "1" counts as true.
                        boolean shared = json_result.getString("is_shared").equals("1");
                        boolean owner = json_result.getString("is_owner").equals("1");
                        boolean is_redeemed_by_owner = json_result.getString("is_redeemed_by_owner").equals("1");
                        json_result.getString("is_member").equals("1");
                        String is_halal = "";
                        if (json_result.has("is_halal")) {
                            is_halal = json_result.getString("is_halal");
                        }
                        boolean shareable = false;
                        if (json_result.has("is_shareable")) {
                            shareable = json_result.getString("is_shareable").equals("1") ? true : false;
                        }

                        String currency = json_result.getString("currency");
                        String price = json_result.getString("price");

                        String redeemed_by = "";
                        if (json_result.has("redeemed_by")) {
                            JSONObject json_redeemed_by = json_result.getJSONObject("redeemed_by");
                            redeemed_by = json_redeemed_by.getString("email");
                        }

                        String uuid = "";
                        if (json_result.has("uuid")) {
                            uuid = json_result.getString("uuid");
                        }

                        JSONObject json_company = json_result.getJSONObject("company");
                        String company_id = json_company.getString("company_id");
                        String name = json_company.getString("name");
                        String logo_url = json_company.getString("logo_url");

                        String given_by = json_result.getString("given_by");
                        String shared_by = json_result.getString("shared_by");

                        JSONObject json_voucher = json_result.getJSONObject("voucher");
                        String voucher_name = json_voucher.getString("name");
                        String voucher_description = json_voucher.getString("description");
                        String terms_use = json_voucher.getString("terms_use");

                        // Images are read only on the first fetch, so reloads reuse the list built
                        // then.
                        if (!image_already_run) {
                            JSONArray jsonArray_image = json_voucher.getJSONArray("featured_img_url");
                            for (int i = 0; i < jsonArray_image.length(); i++) {
                                JSONObject json_image = jsonArray_image.getJSONObject(i);
                                String image_url = json_image.getString("l");
                                featured_img_url.add(image_url);
                            }
                        }
                        if (json_result.has("hotel")) {
                            // Stored as text for redemptionPointListing. The count is set only
                            // when the array is not empty, so it stays 0 otherwise and the outlet
                            // card is hidden.
                            redemption_point_json = json_result.getString("hotel");

                            JSONArray array_hotel = json_result.getJSONArray("hotel");
                            if (array_hotel.length() > 0) {
                                total_redemption_point = array_hotel.length();
                            }
                        }

                        int limit = 0, day = 0, total_redeem = 0, day_left = 0;
                        if (json_result.has("redeem_option")) {
                            JSONObject json_object = json_result.getJSONObject("redeem_option");
                            // An empty or "null" value leaves that option at 0, and a limit or day
                            // of 0 turns the limit display and check off.
                            if (!json_object.getString("limit").equals("") && !json_object.getString("limit").equals("null")) {
                                limit = json_object.getInt("limit");
                            }
                            if (!json_object.getString("day").equals("") && !json_object.getString("day").equals("null")) {
                                day = json_object.getInt("day");
                            }
                            if (!json_object.getString("total_redeem").equals("") && !json_object.getString("total_redeem").equals("null")) {
                                total_redeem = json_object.getInt("total_redeem");
                            }
                            if (!json_object.getString("day_left").equals("") && !json_object.getString("day_left").equals("null")) {
                                day_left = json_object.getInt("day_left");
                            }

                        }

                        Model_Voucher model_voucher = new Model_Voucher();
                        model_voucher.setVoucher_receive_id(voucher_receive_id);
                        model_voucher.setVoucher_id(voucher_id);
                        model_voucher.setVoucher_status(status_voucher);
                        model_voucher.setDate_give(date_give);
                        model_voucher.setDate_redeem(date_redeem);
                        model_voucher.setValidation_type(validation_type);
                        model_voucher.setValidation_date_from(validation_date_from);
                        model_voucher.setValidation_date_expire(validation_date_expire);
                        model_voucher.setShared(shared);
                        model_voucher.setOwner(owner);
                        model_voucher.setRedeemed_by_owner(is_redeemed_by_owner);
                        // Membership is set true no matter what the server sends.
                        model_voucher.setMember(true);
                        model_voucher.setCompany_id(company_id);
                        model_voucher.setCompany_name(name);
                        model_voucher.setCompany_logo_url(logo_url);
                        model_voucher.setFeatured_img_url(featured_img_url);
                        model_voucher.setVoucher_name(voucher_name);
                        model_voucher.setVoucher_description(voucher_description);
                        model_voucher.setTerms_use(terms_use);
                        model_voucher.setShared_by(shared_by);
                        model_voucher.setGiven_by(given_by);
                        model_voucher.setVoucher_type(type);
                        model_voucher.setIs_halal(is_halal);
                        model_voucher.setShareable(shareable);
                        model_voucher.setRedeem_option_limit(limit);
                        model_voucher.setRedeem_option_day(day);
                        model_voucher.setRedeem_option_total_redeem(total_redeem);
                        model_voucher.setRedeem_option_day_left(day_left);
                        model_voucher.setCurrency(currency);
                        model_voucher.setPrice(price);
                        model_voucher.setRedeemed_by(redeemed_by);
                        model_voucher.setVoucher_type_name(type_name);
                        model_voucher.setUuid(uuid);


                        // Kept only when the returned id equals the requested one, so a mismatch
                        // leaves model_vouchers empty and nothing is drawn.
                        if (voucher_receive_id.equals(voucher_receive_id_open)) {
                            model_vouchers.add(model_voucher);
                        }

                    } else {


                        String result = json.getString("result");

                        // An object result carries a redirect. Otherwise only this exact server
                        // message marks a voucher as missing, and any other message leaves the
                        // page as it was.
                        if (result.startsWith("{")) {
                            result = json.getJSONObject("result").getString("redirect");
                            redirect = result;
                        } else {
                            String message = json.getString("message");
                            if (message.equals("Sorry, the record(s) you requested cannot be found.")) {
                                no_record = true;
                            }

                        }

                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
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

            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {

                // A voucher that cannot be found sends the user to the voucher group list and
                // closes this screen.
                if (no_record) {
                    //open to voucher group
                    Intent openPage = new Intent(contextpage, Voucher_GroupList.class);
                    Bundle bundle_page = new Bundle();
                    bundle_page.putString("company_id", "");
                    openPage.putExtras(bundle_page);
                    startActivity(openPage);
                    finish();
                } else {

                    System.out.println(" adfjsdkfjskfh " + model_vouchers.size());
                    if (model_vouchers.size() > 0) {
                        Model_Voucher model = model_vouchers.get(0);

                        //image_already_run
                        if (!image_already_run) {
                            viewpager_setupimage(view_pager_image, featured_img_url, contextpage);
                            image_already_run = true;
                        }

                        voucher_type = model.getVoucher_type();
                        voucher_type_name = model.getVoucher_type_name();

                        //img company
                        Picasso.with(contextpage).load(model.getCompany_logo_url()).fit().centerInside()
                                .error(R.drawable.img_placeholder).placeholder(R.drawable.progress_animation)
                                .into(img_company);

                        txtName.setText(model.getVoucher_name());
                        txtGivenTitle.setText("This voucher is issued by");

                        String issued_company_name = "Issued by :<b> " + model.getCompany_name() + "</b>";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            txtGivenTitle.setText(Html.fromHtml(issued_company_name, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            txtGivenTitle.setText(Html.fromHtml(issued_company_name));
                        }

                        if(total_redemption_point > 0){
                            btnRedemptionPoint.setVisibility(View.VISIBLE);
                            txtOutletNumber.setText(total_redemption_point +" outlet available");
                        }else{
                            btnRedemptionPoint.setVisibility(View.GONE);
                        }

                        if (model.getIs_halal().equals("1")) {
                            halal_layout.setVisibility(View.VISIBLE);
                        } else {
                            halal_layout.setVisibility(View.GONE);
                        }

                        txtDescription.setText(model.getVoucher_description());

                        // The issuing company equal to the app's own company id shows the
                        // protected badge; any other company shows the disclaimer.
                        if (model.getCompany_id().equals(getResources().getString(R.string.company_id))) {
                            disclaimer_layout.setVisibility(View.GONE);
                            protected_layout.setVisibility(View.VISIBLE);
                        } else {
                            disclaimer_layout.setVisibility(View.VISIBLE);
                            protected_layout.setVisibility(View.GONE);
                        }

                        String company_protect = getResources().getString(R.string.company_name);
                        String disclaimer = company_protect + " gives no representation and warranty with respect to the e-voucher offered " +
                                "by respective Partnered Merchant or e-voucher received under merchant alliance and shall not be held responsible for the quality and/or reliability" +
                                " of the e-voucher.\n\nAny dispute arising thereof shall be resolved between the Partnered Merchant and the Customer and " + company_protect + " shall be indemnified from " +
                                "any disputes arising from the dispute between the Partnered Merchant and the Customer with regard to the e-voucher offered within the " + company_protect + " platform.";

                        txtDisclaimer.setText(disclaimer);
                        txtProtected.setText("Protected by " + company_protect);
                        txtProtected.setTextColor(Color.parseColor("#00a861"));

                        // The expiry text is set first, then replaced by a two-line range for
                        // date_range vouchers.
                        txtValid.setText("Valid until " + dateDisplay(model.getValidation_date_expire(), "date"));
                        if (model.getValidation_type().equals("date_range")) {
                            String date_range = "Valid : " + dateDisplay(model.getValidation_date_from(), "date") + " <font color=\"#969696\">" + dateDisplay(model.getValidation_date_from(), "time") + "</font><br>" +
                                    "until " + dateDisplay(model.getValidation_date_expire(), "date") + " <font color=\"#969696\">" + dateDisplay(model.getValidation_date_expire(), "time") + "</font>";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                txtValid.setText(Html.fromHtml(date_range, Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                txtValid.setText(Html.fromHtml(date_range));
                            }
                        } else if (model.getValidation_type().equals("valid_day") || model.getValidation_type().equals("valid_until")) {
                            txtValid.setText("Valid until " + dateDisplay(model.getValidation_date_expire(), "date"));
                        }

                        //terms of use
                        try {
                            // terms_use must be a JSON array of strings. If parsing fails, clear()
                            // is skipped, so the previous terms stay on screen.
                            JSONArray array = new JSONArray(model.getTerms_use());
                            terms_use_offer.clear();
                            for (int i = 0; i < array.length(); i++) {
                                String term = array.getString(i);
                                terms_use_offer.add(term);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        rv_terms.setLayoutManager(new LinearLayoutManager(contextpage));
                        Terms_Adapter jobAdapter = new Terms_Adapter(contextpage, terms_use_offer);
                        rv_terms.setAdapter(jobAdapter);

                        // The old timer is stopped before a new one may start below.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }

                        if (model.getVoucher_status().equals("collected")) {
                            if (model.getValidation_type().equals("date_range")) {
                                // The start date is compared by day only, so a from-date of today
                                // counts as started.
                                long diffTime = diffTime("", model.getValidation_date_from());
                                if (diffTime <= 0) {
                                    can_redeem = true;
                                    // A started range must also have time left to its expiry day
                                    // to be redeemable and to show the countdown.
                                    long timer = diffTimeTimer("", model.getValidation_date_expire());
                                    if (timer > 0) {
                                        startTimer(timer);
                                        countdown_layout.setVisibility(View.VISIBLE);
                                        can_redeem = true;
                                    } else {
                                        countdown_layout.setVisibility(View.GONE);
                                        can_redeem = false;
                                    }
                                } else { //if the voucher is valid after a certain date
                                    can_redeem = false;
                                    have_not_reach_date = true;
                                }

                            } else if (model.getValidation_type().equals("valid_day") || model.getValidation_type().equals("valid_until")) {
                                long timer = diffTimeTimer("", model.getValidation_date_expire());
                                if (timer > 0) {
                                    startTimer(timer);
                                    countdown_layout.setVisibility(View.VISIBLE);
                                    can_redeem = true;
                                } else {
                                    countdown_layout.setVisibility(View.GONE);
                                    can_redeem = false;
                                }
                            }

                            // Sharing shows only for the owner of a shareable voucher, and only
                            // then is the referral list fetched.
                            if (model.isOwner()) {
                                if (model.isShareable()) {
                                    show_share = true;
                                } else {
                                    show_share = false;
                                }
                            } else {
                                show_share = false;
                            }

                            if (show_share) {
                                ReferralList referralList = new ReferralList(voucher_receive_id);
                                referralList.execute();
                                btnShare.setVisibility(View.VISIBLE);
                            }

                            // This check runs after the date checks, so its result is the value of
                            // can_redeem that is kept. Example: limit 2 within 7 days with
                            // total_redeem 2 gives reached_limit and a "Reached Limit" label.
                            if (model.getRedeem_option_limit() > 0 && model.getRedeem_option_day() > 0) {
                                txtLimit.setVisibility(View.VISIBLE);
                                txtLimit.setTextColor(getResources().getColor(R.color.white));
                                if (model.getRedeem_option_day() == 1) {
                                    txtLimit.setText("Max " + model.getRedeem_option_limit() + " redemption within " + model.getRedeem_option_day() +
                                            " day");
                                } else {
                                    txtLimit.setText("Max " + model.getRedeem_option_limit() + " redemption within " + model.getRedeem_option_day() +
                                            " days");
                                }

                                if (model.getRedeem_option_total_redeem() >= model.getRedeem_option_limit()) {
                                    can_redeem = false;
                                    reached_limit = true;
                                } else {
                                    can_redeem = true;
                                    reached_limit = false;
                                }
                            } else {
                                can_redeem = true;
                                txtLimit.setVisibility(View.GONE);
                            }

                            //reached redemption limit
                            if (can_redeem == false) {
                                if (reached_limit) {
                                    txtRedeem.setText("Reached Limit");
                                }
                            }


                            // An open_redeem request from the Intent acts once: it redeems or
                            // shows the limit alert, then clears the flag.
                            if (open_redeem) {
                                if (can_redeem) {
                                    redeemVoucher();
                                } else if (reached_limit) {
                                    maximumLimitAlert();
                                }
                                open_redeem = false;
                            }

                            btnRedeem.setVisibility(View.VISIBLE);

                            // A voucher that has not started keeps the button visible but not
                            // redeemable and shows its start date under it.
                            if (have_not_reach_date) {
                                btnRedeem.setVisibility(View.VISIBLE);
                                can_redeem = false;
                                txtLimit.setVisibility(View.VISIBLE);
                                txtLimit.setTextColor(getResources().getColor(R.color.white));
                                txtLimit.setText("Valid after " + dateDisplay(model.getValidation_date_from(), "date"));
                            }

                        } else {
                            // Any status other than "collected" cannot be redeemed. "redeemed"
                            // keeps the button visible to reopen the summary, and every other
                            // status hides it.
                            can_redeem = false;
                            countdown_layout.setVisibility(View.GONE);

                            if (model.getVoucher_status().equals("redeemed")) {
                                btnRedeem.setVisibility(View.VISIBLE);
                                already_redeem = true;
                            } else {
                                btnRedeem.setVisibility(View.GONE);
                            }


                        }

                        // Restyles the button now that the flags reflect the loaded voucher.
                        setButtonRedeem(can_redeem);


                        // Set by a successful sendRedeem, so the summary opens after the reload
                        // that follows a redeem.
                        if (show_redeemed_details) {
                            redeemed_dialog(model.getDate_redeem(), model.getVoucher_name(), model.getRedeemed_by(), model.getUuid());
                        }
                    }
                }

            }

        }

    }

}
