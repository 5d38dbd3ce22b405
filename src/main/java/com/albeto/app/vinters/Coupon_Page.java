/*
 * Shows the user's stamp coupon cards as swipeable pages, each page a two-column grid of stamps,
 * and runs the collect and redeem flows for them. setDefault starts a profile fetch and a coupon
 * list fetch; getCouponList parses the server JSON into Model_Card and Model_Coupon objects, swaps
 * them into model_cards on the UI thread and rebuilds the pager. Tapping a redeemable stamp
 * encrypts a redeem message into a QR popup, from which the user scans a merchant QR or types a
 * code that sendRedeem submits. On success, open_success and the two success ids make the next
 * list load open a receipt dialog. Colors, agent, language resources and pending redeem ids are
 * activity fields that mainDataDefault and the tasks fill and every popup reads.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the QR reader callback so the scanner popup built in scan_qr_popup can hand decoded
 * text back to onQRCodeRead on this activity.
 */
public class Coupon_Page extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener  {
    /**
     * Set to this activity in onCreate and used as the context for every dialog, progress dialog
     * and adapter created here.
     */
    Context contextpage;
    /**
     * Localized context from LocaleHelper for the stored language; resources_language comes from
     * it and supplies every user-visible string, while getResources is used for colors, layouts
     * and API URLs.
     */
    Context context_language;
    Resources resources_language;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Login_Page_Activity instance used here for its getPreferences and setPreferences helpers;
     * statuslogin holds the "status" value it returns, where "1" makes onResume verify the agent.
     */
    Login_Page_Activity loginstatus;
    String statuslogin;
    // SETTINGS
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    // design color
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color , dashboard_color , nav_top_color, logo_color , icon_color, toolbar_color, outgoing_chat;
    int transparent_color;
    /**
     * agent is the user id from LoginItemUser ("null" when absent) and goes into every request and
     * encrypted QR message; language is the stored language code appended by addLangAPI.
     */
    String agent, language , company_name;
    RelativeLayout main_fragment , btn_qr , btnscanQR;
    TextView txtbtnTerms , txtbtnscanQR , txtbtn_qr;
    ImageView btnRefresh;
    LinearLayout btnTerms;

    /**
     * Request code passed to requestPermissions when the camera permission has to be asked for
     * before scanning.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    HeightWrappingViewPager view_pager_card;
    /**
     * The list the pager adapter reads; getCouponList.onPostExecute clears and refills this same
     * object instead of replacing it, so an adapter that already holds it sees the new cards.
     */
    ArrayList<Model_Card> model_cards = new ArrayList<>();
    SlidingCard_Adapter slidingCard_adapter;
    /**
     * Set to the card count each time viewpager_setup builds the pager.
     */
    private static int NUM_PAGES_BANNER;

    /**
     * txtPageCount shows "current / total" for the pager; txtMessageNoItem is the text inside
     * no_item_layout, shown when the list comes back empty.
     */
    TextView txtPageCount , txtMessageNoItem;
    LinearLayout button_bar;
    LinearLayout no_item_layout;
    /**
     * Ids of the stamp whose redemption the scanner popup is serving; scan_qr_popup sets them,
     * onQRCodeRead reads them, and the scanner's dismiss listener blanks them.
     */
    String redeem_coupon_card_id = "" , redeem_stamp_id = "";
    // scan qr
    QRCodeReaderView qrCodeReaderView;
    Dialog scan_qr_dialog;
    /**
     * Guard so a second decode arriving while one is being handled is ignored in onQRCodeRead.
     */
    boolean isProcessing_QR = false;
    private static final int REQUEST = 112;
    String company_id;
    /**
     * Cached "collect" QR bitmap; createQRCode stores it the first time, and later Display QR taps
     * reuse it without encrypting or encoding again.
     */
    Bitmap bitmap_main_qr= null;
    String encryptedMsg = "";
    /**
     * Mode of the QR popup: "collect" from the Display QR button, "redeem" when a stamp is tapped;
     * qr_popup switches its title and buttons on it.
     */
    String usefor;
    /**
     * Terms and conditions strings replaced on every successful list load and handed to
     * Terms_List_Activity; empty until the first load finishes.
     */
    ArrayList terms_array = new ArrayList<>();
    /**
     * Set by sendRedeem after a successful redemption together with the two ids below;
     * getCouponList uses them to find the redeemed stamp in the refreshed data, and
     * redeemed_dialog resets all three.
     */
    boolean open_success = false;
    String success_coupon_id = "" , success_stamp_id = "";
    /**
     * Filled by User_Profile from the profile response; redeemed_dialog shows the "by" line only
     * when it is not empty.
     */
    String user_email = "";
    Bitmap bitmap_barcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.coupon_activity);
        contextpage = Coupon_Page.this;

        // Must run before anything below, because nav_top_color and resources_language are read on
        // the next lines and would still be null.
        mainDataDefault();

        company_name = resources_language.getString(R.string.company_name);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Throws if the stored nav_top color is missing or not a valid color string, since
        // parseColor accepts only known color formats.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle is attached to the drawer but its indicator is turned off, so the drawer is
        // opened through the menuRight item in onOptionsItemSelected rather than a hamburger icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar coloring needs API 21; the flags let the window draw its own bar background
        // instead of a translucent one.
        if(Build.VERSION.SDK_INT>=21){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A pure white top bar gets a black status bar; any other top color is reused for the
            // status bar.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // "status" is read from preferences through the login helper; onResume reads it again on
        // every resume.
        statuslogin = loginstatus.getPreferences(this,"status");

        Log.d("status",statuslogin);

        // Pan mode keeps the focused code field visible by shifting the window instead of resizing
        // it.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        // Back simply closes this activity; there is no unsaved state to keep.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtbtnTerms = findViewById(R.id.txtbtnTerms);
        txtbtnscanQR = findViewById(R.id.txtbtnscanQR);
        txtbtn_qr = findViewById(R.id.txtbtn_qr);
        btnRefresh = findViewById(R.id.btnRefresh);
        btn_qr = findViewById(R.id.btn_qr);
        btnscanQR = findViewById(R.id.btnscanQR);
        btnTerms = findViewById(R.id.btnTerms);


        main_fragment = findViewById(R.id.main_fragment);
        view_pager_card = findViewById(R.id.view_pager_card);
        no_item_layout = findViewById(R.id.no_item_layout);
        txtMessageNoItem = findViewById(R.id.txtMessageNoItem);
        txtPageCount = findViewById(R.id.txtPageCount);
        button_bar = findViewById(R.id.button_bar);


        // First load: sets labels and starts the profile and coupon list requests; the same call
        // backs the refresh button and the post-redeem reload.
        setDefault();

        // Display QR uses the cached bitmap when present; otherwise it encrypts "collect:" plus
        // the agent (agent 42 gives "collect:42") and encodes it off the UI thread through
        // createQRCode, which also fills the cache.
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usefor = "collect";
                if (bitmap_main_qr != null){
                    qr_popup( bitmap_main_qr , usefor , "");
                }else {
                    String msg = "collect:" + agent;
                    String encryptedMsg = "";
                    // If encryption throws, the local encryptedMsg stays empty and that empty
                    // string is what gets encoded.
                    try {
                        encryptedMsg = AESCrypt.encrypt("QR_ENCRYPTION_KEY_PLACEHOLDER", msg);
                    } catch (GeneralSecurityException e) {
                    }
                    System.out.println(msg + " encryptedMsg " + encryptedMsg);
                    new createQRCode(encryptedMsg, usefor, "").execute();
                }

            }
        } );

        // Hands the company id to Scan_General and finishes this page, so it is removed from the
        // back stack rather than waiting underneath the scanner.
        btnscanQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent a = new Intent(contextpage, Scan_General.class);
                Bundle b = new Bundle();
                b.putString("company_id", company_id);
                a.putExtras(b);
                startActivity(a);
                finish();
            }
        } );

        // Refresh reruns the whole load, including the profile request and both progress dialogs.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefault();
            }
        });

        // Passes whatever terms the last successful list load stored, which is an empty list
        // before that load completes.
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent a = new Intent(contextpage, Terms_List_Activity.class);
                a.putExtra("terms_array" , terms_array);
                a.putExtra("title" , "Terms and Conditions of Use");
                startActivity(a);
            }
        });


    }// end oncreate

    /**
     * Resets the screen to its loading state and starts both requests; with AsyncTask.execute the
     * two background jobs run one after another, profile first, and each shows its own progress
     * dialog.
     */
    public  void setDefault(){
        txtbtnTerms.setText(resources_language.getString(R.string.terms_amp_conditions));
        txtbtnscanQR.setText(resources_language.getString(R.string.scan_qr));
        txtbtn_qr.setText(resources_language.getString(R.string.display_qr));

        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));

        // The profile request fills user_email, which the redeemed receipt reads later.
        new User_Profile().execute();

        // Everything that depends on the result is hidden first; viewpager_setup shows the page
        // count again, and onPostExecute shows no_item_layout when no cards come back.
        txtPageCount.setVisibility(View.GONE);
        no_item_layout.setVisibility(View.GONE);
        // The refresh button stays hidden until a QR popup has been shown.
        btnRefresh.setVisibility(View.GONE);
        button_bar.setVisibility(View.VISIBLE);

        new getCouponList().execute();
        setItemColour();
    }

    /**
     * Loads colors, company id, agent and language from preferences, then builds the localized
     * context; onCreate calls it before any view is touched.
     */
    public void mainDataDefault() {
        SharedPreferences colour_setting = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colour_setting.getString("primary", "null");
        secondary_color = colour_setting.getString("secondary", "null");
        tertiary_color = colour_setting.getString("tertiary", "null");
        quaternary_color = colour_setting.getString("quaternary", "null");
        quinary_color = colour_setting.getString("quinary", "null");
        button_color = colour_setting.getString("button", "null");
        title_color = colour_setting.getString("title", "null");
        dashboard_color = colour_setting.getString("dashboard", "null");
        nav_top_color = colour_setting.getString("nav_top", "null");
        logo_color = colour_setting.getString("logo", "null");
        icon_color = colour_setting.getString("icon", "null");
        toolbar_color = colour_setting.getString("toolbar", "null");
        transparent_color = colour_setting.getInt("transparent", 0);
        outgoing_chat = colour_setting.getString("outgoing_chat", "null");

        SharedPreferences mPrefs = getSharedPreferences("AppCompanyID",Context.MODE_PRIVATE);
        company_id = "";

        // An empty company id is sent as-is in every request.
        company_id = mPrefs.getString("COMPANY_ID","");

        mPrefs = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        agent = mPrefs.getString("agent", "null");

        SharedPreferences setting_page_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // Falls back to "en" when no language has been chosen.
        language = setting_page_language.getString("language", "en");

        String currentLanguage = LocaleHelper.getLanguage(contextpage);
        Boolean islanguagesame = currentLanguage.equals(language);

        // setLocale returns a context for the chosen language, and all localized strings are taken
        // from its resources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Appends "&lang=" plus the language unless it is empty or the text "null"; the URL must
     * already contain a query, e.g. "...?form=profile&ver=2" with "en" becomes
     * "...?form=profile&ver=2&lang=en".
     */
    public String addLangAPI(String api){
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            api = api + "&lang=" + language;
        }
        return api;
    }

    /**
     * Tints the refresh icon with the primary color and gives the button bar a rounded background
     * in the secondary color; corner radius 30 is in pixels.
     */
    public void setItemColour(){
        btnRefresh.setColorFilter(Color.parseColor(primary_color));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(30);
        shape.setColor(Color.parseColor(secondary_color));

        button_bar.setBackgroundDrawable(shape);
    }

    /**
     * Builds a new adapter for the given cards each time it is called, so a refreshed list
     * replaces every page; the page counter starts at "1 / N", e.g. three cards show "1 / 3".
     */
    public void viewpager_setup(ViewPager viewPager, ArrayList<Model_Card> model_cards, Context contextpage){
        slidingCard_adapter = new SlidingCard_Adapter(contextpage , model_cards);
        viewPager.setAdapter(slidingCard_adapter);
        viewPager.getAdapter().notifyDataSetChanged();

        txtPageCount.setVisibility(View.VISIBLE);
        txtPageCount.setText("1"+" / "+model_cards.size() );

        NUM_PAGES_BANNER = model_cards.size();
        final ImageView[] dots = new ImageView[model_cards.size()];

        final float density = getResources().getDisplayMetrics().density;
        final GradientDrawable shapedrawable = new GradientDrawable();
        shapedrawable.setShape(GradientDrawable.OVAL);
        shapedrawable.setSize((int)(10), (int)(10));
        shapedrawable.setColor(Color.parseColor(primary_color.replace("#", "#90")));

        final GradientDrawable shapedrawablegray = new GradientDrawable();
        shapedrawablegray.setShape(GradientDrawable.OVAL);
        shapedrawablegray.setSize((int)(10), (int)(10));
        shapedrawablegray.setColor(Color.parseColor("#36000000"));

        // Keeps the counter in step with swipes: selecting the page at index 1 of three cards
        // shows "2 / 3".
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                int page_size = model_cards.size();

                txtPageCount.setText((position+1)+" / "+page_size);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    /**
     * One pager page per coupon card; each page inflates a card layout holding a RecyclerView grid
     * of that card's stamps.
     */
    public class SlidingCard_Adapter extends PagerAdapter {
        private ArrayList<Model_Card> model_cards;
        private LayoutInflater inflater;
        private Context context;

        public SlidingCard_Adapter(Context context, ArrayList<Model_Card> model_cards) {
            this.context = context;
            this.model_cards= model_cards;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return model_cards.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.cv_coupon_card, view, false);

            RecyclerView stamp_rv = imageLayout.findViewById(R.id.stamp_rv);
            Model_Card model_card = model_cards.get(position);

            // Each page gets its own CouponAdapter over that card's stamp list.
            CouponAdapter couponAdapter = new CouponAdapter(context, model_card.getModel_coupons());

            stamp_rv.setAdapter(couponAdapter);
            // Two stamps per row.
            stamp_rv.setLayoutManager(new GridLayoutManager(context, 2));

            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the page views themselves, so identity comparison is enough.
            return view.equals(object);
        }


        /**
         * Page state is neither saved nor restored; after recreation the pager is filled again by
         * a new list load.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
         * refreshed stamp statuses replace stale pages.
         */
        @Override
        public int getItemPosition(Object object) {
           return POSITION_NONE;
        }
    }

    /**
     * Reformats a server timestamp "yyyy-MM-dd HH:mm:ss": type "date_only" yields day and short
     * month ("dd MMM"), any other type adds hours and minutes ("dd MMM HH:mm"); an unparsable
     * input returns an empty string.
     */
    public String displayDate(String date_raw, String type){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date current_date = cal.getTime();

        cal.getTime();

        String x = "";
        Date convertedDate;
        try {
            convertedDate = curFormater.parse(date_raw);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(convertedDate);

            if (type.equals("date_only")){
                SimpleDateFormat postFormater = new SimpleDateFormat("dd MMM", Locale.US);
                x= postFormater.format(convertedDate);
            }else {
                SimpleDateFormat postFormater = new SimpleDateFormat("dd MMM HH:mm", Locale.US);
                x= postFormater.format(convertedDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return x;
    }

    /**
     * True only when the status is "collected" and the given time has already passed; the adapter
     * passes date_valid, so a collected stamp becomes redeemable once its valid-from time is
     * reached. A parse failure returns false.
     */
    public boolean ableRedeem(String date_end, String status_coupon){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date current_date = cal.getTime();

        cal.getTime();
        Date convertedDate;
        boolean redeem = false;
        try {
            convertedDate = curFormater.parse(date_end);
            Calendar event_calendar = Calendar.getInstance();
            event_calendar.setTime(convertedDate);

            Calendar current_calendar = Calendar.getInstance();
            current_calendar.setTime(current_date);

            // A time one hour in the past gives about -3,600,000 ms, which is below zero and so
            // counts as reached.
            long mills_diff = event_calendar.getTimeInMillis() - current_calendar.getTimeInMillis();


            if (mills_diff < 0 && status_coupon.equals("collected")){
                redeem = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return redeem;
    }

    /**
     * Receipt popup for a redeemed stamp: title, redemption date and time, stamp name, the
     * redeemer's email when known, and a CODE_128 barcode of the stamp's uuid printed above its
     * text.
     */
    private void redeemed_dialog(String date_redeem, String stamp_name, String uuid) {
        View popup = getLayoutInflater().inflate(R.layout.popup_successredeemv2, null);

        RelativeLayout title_layout , voucher_layout , main_layout;
        TextView txtBigTitle;
        Button exitBtn;

        LinearLayout redeembylayout;
        TextView txtRedeemPerson;

        ImageView img_barcode;
        TextView txtContent;

        TextView txtMessage;
        TextView txtByRedeemPerson;
        TextView txtDate;
        TextView txtTime;
        TextView txtVoucherName;

        title_layout = popup.findViewById(R.id.title_layout);
        txtBigTitle = popup.findViewById(R.id.txtBigTitle);
        exitBtn = popup.findViewById(R.id.exitBtn);
        main_layout = popup.findViewById(R.id.main_layout);
        redeembylayout = popup.findViewById(R.id.redeembylayout);
        txtRedeemPerson = popup.findViewById(R.id.txtRedeemPerson);

        voucher_layout = popup.findViewById(R.id.voucher_layout);
        img_barcode = popup.findViewById(R.id.img_barcode);
        txtContent = popup.findViewById(R.id.txtContent);

        txtMessage = popup.findViewById(R.id.txtMessage);
        txtByRedeemPerson = popup.findViewById(R.id.txtByRedeemPerson);
        // Hidden by default; shown further down only when the profile request returned an email.
        redeembylayout.setVisibility(View.GONE);

        txtDate = popup.findViewById(R.id.txtDate);
        txtTime = popup.findViewById(R.id.txtTime);
        txtVoucherName = popup.findViewById(R.id.txtVoucherName);


        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.stamp_redeemed));
        txtMessage.setText(resources_language.getString(R.string.successfully_redeemed_on));
        txtByRedeemPerson.setText(resources_language.getString(R.string.by));

        GradientDrawable shape6 = new GradientDrawable();
        shape6.setShape(GradientDrawable.RECTANGLE);
        // Corner radii come as x,y pairs for top-left, top-right, bottom-right, bottom-left, so
        // this rounds only the top of the title band, and the main body below rounds only its
        // bottom.
        shape6.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape6.setColor(Color.parseColor(secondary_color));


        title_layout.setBackgroundDrawable(shape6);

        // main
        GradientDrawable shape12 = new GradientDrawable();
        shape12.setShape(GradientDrawable.RECTANGLE);
        shape12.setCornerRadii(new float[] { 0, 0, 0, 0, 30, 30, 30, 30 });
        shape12.setColor(getResources().getColor(R.color.white));

        main_layout.setBackgroundDrawable(shape12);

        // voucher
        GradientDrawable shape9 = new GradientDrawable();
        shape9.setShape(GradientDrawable.RECTANGLE);
        shape9.setCornerRadius(30);

        shape9.setColor(getResources().getColor(R.color.white));

        voucher_layout.setBackgroundDrawable(shape9);

        // The transparent window background lets the rounded drawables show instead of the
        // dialog's default rectangle.
        final Dialog clear_dialog = new Dialog(contextpage);
        clear_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clear_dialog.setContentView(popup);
        clear_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(clear_dialog.getWindow().getAttributes());
        clear_dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        clear_dialog.getWindow().setAttributes(lp);
        clear_dialog.getWindow().setGravity(Gravity.CENTER);
        clear_dialog.show();

        // The date is shown as "dd MMM yyyy" and the time in 12-hour form with AM or PM; if
        // parsing fails both fields stay blank but the dialog still shows.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        String date_toshow = "";
        String time_toshow = "";
        try {
            Date convertedDate = curFormater.parse(date_redeem);

            SimpleDateFormat postFormater = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            date_toshow = postFormater.format(convertedDate);

            SimpleDateFormat postFormater2 = new SimpleDateFormat("hh:mm a", Locale.US);
            time_toshow = postFormater2.format(convertedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        txtDate.setText(date_toshow);
        txtTime.setText(time_toshow);
        txtVoucherName.setText(stamp_name);

        if (!user_email.equals("")){
            redeembylayout.setVisibility(View.VISIBLE);
            txtRedeemPerson.setText(user_email);
        }

        // Clearing the success markers here keeps the next list refresh from reopening this
        // receipt.
        open_success = false;
        success_coupon_id = "";
        success_stamp_id = "";

        // Barcode size follows the stored screen width, falling back to 700: 700 gives 490 px wide
        // (70%) and 73 px high (15% of 490, truncated).
        SharedPreferences Prefs = getSharedPreferences("ScreenResolution",Context.MODE_PRIVATE);
        int screen_width = Prefs.getInt("Width", 700);

        int width = (int) (screen_width*0.7);
        int heigth = (int)(width*0.15);
        txtContent.setText(uuid);

        // each redeemed stamp has its own uuid, so its barcode is built every time
        try {
            // encodeAsBitmap can return null for null or unencodable content, and setImageBitmap
            // with null leaves the image empty.
            bitmap_barcode = encodeAsBitmap(uuid , BarcodeFormat.CODE_128,  width , heigth);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        img_barcode.setImageBitmap(bitmap_barcode);

        // Exit button
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();
            }
        });
    }

    /**
     * Renders content as a 1D or 2D barcode bitmap; the bitmap takes the matrix's actual width and
     * height, which can differ from the requested size, and unsupported content or format returns
     * null instead of throwing.
     */
    Bitmap encodeAsBitmap(String contentsToEncode, BarcodeFormat format, int desiredWidth,
                          int desiredHeight) throws WriterException {
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is added only when some character is outside Latin-1; otherwise the
        // writer's default encoding is used.
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row, so index y * width + x is column x of row y; set bits
        // become opaque black and clear bits opaque white.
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

    /**
     * Returns "UTF-8" as soon as a character above 0xFF appears, else null; "café" stays null
     * because é is 0xE9, within Latin-1.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Fully opaque ARGB black and white used by encodeAsBitmap.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Shows a QR bitmap in a rounded popup; "redeem" mode adds a Done button and the coupon name,
     * while other modes, such as "collect", hide both. Done reloads the page through setDefault.
     */
    private void qr_popup(Bitmap bcHash, String usefor , String coupon_name) {
        View popup = getLayoutInflater().inflate(R.layout.popup_qr_stamp, null);

        RelativeLayout title_layout ;
        TextView txtBigTitle ;
        Button exitBtn ,btnSaveQR ;
        ImageView qr_img;
        TextView txtCouponName;
        LinearLayout main_layout;

        title_layout = popup.findViewById(R.id.title_layout);
        txtBigTitle = popup.findViewById(R.id.txtBigTitle);
        exitBtn = popup.findViewById(R.id.exitBtn);
        btnSaveQR = popup.findViewById(R.id.btnSaveQR);
        qr_img = popup.findViewById(R.id.qr_img);
        txtCouponName = popup.findViewById(R.id.txtCouponName);
        main_layout = popup.findViewById(R.id.main_layout);

        qr_img.setImageBitmap(bcHash);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        if (usefor.equals("redeem")){
            txtBigTitle.setText(resources_language.getString(R.string.present_qr_stamp_redeem));
            btnSaveQR.setText(resources_language.getString(R.string.done));
            btnSaveQR.setVisibility(View.VISIBLE);

            txtCouponName.setVisibility(View.VISIBLE);
        }else{
            txtBigTitle.setText(resources_language.getString(R.string.present_qr_rewards_redeem));
            btnSaveQR.setVisibility(View.GONE);

            txtCouponName.setVisibility(View.GONE);
        }

        // The name is set even when hidden, so the text view never keeps a previous value.
        txtCouponName.setText(coupon_name);


        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadius(15);

        shape2.setColor(Color.parseColor(secondary_color));

        btnSaveQR.setBackgroundDrawable(shape2);
        btnSaveQR.setTextColor(Color.parseColor(button_color));

        // main
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 0, 0, 0, 0, 30, 30, 30, 30 });
        shape3.setColor(getResources().getColor(R.color.white));

        main_layout.setBackgroundDrawable(shape3);

        final Dialog clear_dialog = new Dialog(contextpage);
        clear_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clear_dialog.setContentView(popup);
        clear_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(clear_dialog.getWindow().getAttributes());
        clear_dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        clear_dialog.getWindow().setAttributes(lp);
        clear_dialog.getWindow().setGravity(Gravity.CENTER);
        clear_dialog.show();

        // Once a QR popup has appeared the refresh button is shown so the user can pull new stamp
        // statuses after the QR has been scanned at the counter.
        btnRefresh.setVisibility(View.VISIBLE);

        btnSaveQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDefault();
                clear_dialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();
            }
        });

    }

    /**
     * Encodes the text as a QRcodeWidth by QRcodeWidth QR code with no hints, coloring set modules
     * with the app's black and clear ones with its white; IllegalArgumentException from the writer
     * returns null. It runs inside the QR AsyncTasks, off the UI thread.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null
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

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 halves memory compared with ARGB_8888, which is enough for a two-color image.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // setPixels reads each row as 500 entries of pixels, the requested QRcodeWidth.
        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Requested QR side length in pixels, used for both width and height.
     */
    public static final int QRcodeWidth = 500 ;
    /**
     * Popup shown after tapping a redeemable stamp: its encrypted QR, the stamp name, and two ways
     * to finish redeeming, scanning a merchant QR or typing a code; both carry the card and stamp
     * ids onward and close this popup.
     */
    private void redeem_qr_popup(Bitmap bcHash, String coupon_card_id , String stamp_id, String coupon_name) {
        View popup = getLayoutInflater().inflate(R.layout.popup_qr_redeem, null);

        RelativeLayout title_layout ;
        TextView txtBigTitle ;
        Button exitBtn ;
        RelativeLayout btnScan , btnInsert;
        TextView txtbtnScan , txtbtnInsert;
        ImageView qr_img;
        TextView txtCouponName;
        LinearLayout main_layout;

        title_layout = popup.findViewById(R.id.title_layout);
        txtBigTitle = popup.findViewById(R.id.txtBigTitle);
        exitBtn = popup.findViewById(R.id.exitBtn);
        btnScan = popup.findViewById(R.id.btnScan);
        btnInsert = popup.findViewById(R.id.btnInsert);
        txtbtnScan = popup.findViewById(R.id.txtbtnScan);
        txtbtnInsert = popup.findViewById(R.id.txtbtnInsert);
        qr_img = popup.findViewById(R.id.qr_img);
        txtCouponName = popup.findViewById(R.id.txtCouponName);
        main_layout = popup.findViewById(R.id.main_layout);

        qr_img.setImageBitmap(bcHash);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.redeem_rewards));

        // Both choice buttons start in the unselected, outlined style.
        setButton_color("left", btnScan, txtbtnScan, false);
        setButton_color("right", btnInsert, txtbtnInsert, false);

        txtCouponName.setVisibility(View.VISIBLE);
        txtCouponName.setText(coupon_name);

        txtbtnScan.setText(resources_language.getString(R.string.scan_qr));
        txtbtnInsert.setText(resources_language.getString(R.string.insert_code));


        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape);


        // main
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 0, 0, 0, 0, 30, 30, 30, 30 });
        shape3.setColor(getResources().getColor(R.color.white));

        main_layout.setBackgroundDrawable(shape3);

        final Dialog clear_dialog = new Dialog(contextpage);
        clear_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clear_dialog.setContentView(popup);
        clear_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(clear_dialog.getWindow().getAttributes());
        clear_dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        clear_dialog.getWindow().setAttributes(lp);
        clear_dialog.getWindow().setGravity(Gravity.CENTER);
        clear_dialog.show();

        btnRefresh.setVisibility(View.VISIBLE);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is opened before this dialog closes; scan_qr_popup stores the ids in
                // fields because the decode callback receives only the text.
                scan_qr_popup(coupon_card_id, stamp_id);
                clear_dialog.dismiss();
            }
        });

        btnInsert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // An empty code opens the entry dialog with a blank field.
               referral_dialog_popup("", coupon_card_id, stamp_id);
                clear_dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();
            }
        });

    }

    /**
     * Styles a segmented button: "left" rounds the two left corners, "right" the two right
     * corners, "center" none, and any other side leaves the shape square; unselected is a white
     * fill with a 1 px outline in the secondary color, selected is a secondary fill.
     */
    public void setButton_color(String side, RelativeLayout background_layout, TextView text_layout, boolean select){
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        if (side.equals("left")){
            shape.setCornerRadii(new float[] { 10, 10, 0, 0, 0, 0, 10, 10 });
        }else if (side.equals("right")){
            shape.setCornerRadii(new float[] { 0, 0, 10, 10, 10, 10, 0, 0 });
        }else if (side.equals("center")){
            shape.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
        }

        if (select == false){
            shape.setColor(contextpage.getResources().getColor(R.color.white));
            shape.setStroke(1, Color.parseColor(secondary_color));
            background_layout.setBackgroundDrawable(shape);

            text_layout.setTextColor(Color.parseColor(secondary_color));
        }else if (select == true){
            shape.setColor(Color.parseColor(secondary_color));
            shape.setStroke(1, Color.parseColor(secondary_color));
            background_layout.setBackgroundDrawable(shape);

            text_layout.setTextColor(Color.parseColor(secondary_color));
        }
    }

    /**
     * Code entry dialog for a redemption: the code field may be prefilled from a scanned QR, the
     * terms box must be ticked, and Continue then submits through sendRedeem with the card and
     * stamp ids passed in.
     */
    private void referral_dialog_popup(String referral_code, String coupon_card_id, String stamp_id) {
        View popup = getLayoutInflater().inflate(R.layout.popup_redeem_voucher, null);
        TextView txtBigTitle ;
        RelativeLayout title_layout ;
        EditText etReferral_email_update;
        RelativeLayout exitBtn_layout ;
        Button exitBtn ;
        LinearLayout referral_big_layout ;
        ImageView btnqr;
        TextView txtMessage ,txtMessage2;
        CheckBox checkAgree;
        Button btnCancel;
        Button btnSubmit ;

        txtBigTitle = popup.findViewById(R.id.txtBigTitle);
        title_layout = popup.findViewById(R.id.title_layout);
        etReferral_email_update = popup.findViewById(R.id.etReferral);
        exitBtn_layout = popup.findViewById(R.id.exitBtn_layout);
        exitBtn = popup.findViewById(R.id.exitBtn);
        referral_big_layout = popup.findViewById(R.id.referral_big_layout);
        btnqr = popup.findViewById(R.id.btnqr);
        txtMessage = popup.findViewById(R.id.txtMessage);
        txtMessage2 = popup.findViewById(R.id.txtMessage2);
        checkAgree = popup.findViewById(R.id.checkAgree);
        btnCancel = popup.findViewById(R.id.btnCancel);
        btnSubmit = popup.findViewById(R.id.btnSubmit);



        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.redeem_stamp));

        txtMessage.setText(resources_language.getString(R.string.insert_redemption_code));

        System.out.println(" RECEIVEDDDDDDDDDDDDD " +referral_code + "  ->>" + coupon_card_id + " "+ stamp_id);

        txtMessage2.setVisibility(View.VISIBLE);
        // The agreement box is reset to unchecked on every opening, so it has to be ticked again
        // each time.
        checkAgree.setChecked(false);
        checkAgree.setVisibility(View.VISIBLE);
        txtMessage2.setText(resources_language.getString(R.string.you_must_agree_to_the_terms_of_use_to_continue));

        // A non-empty code from the scanner prefills the field; an empty one leaves it for typing.
        if (!referral_code.equals("")){
            etReferral_email_update.setText(referral_code);
        }

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape.setColor(Color.parseColor(toolbar_color));

        title_layout.setBackgroundDrawable(shape);


        // main
        GradientDrawable shape12 = new GradientDrawable();
        shape12.setShape(GradientDrawable.RECTANGLE);
        shape12.setCornerRadii(new float[] { 0, 0, 0, 0, 30, 30, 30, 30 });
        shape12.setColor(getResources().getColor(R.color.white));

        referral_big_layout.setBackgroundDrawable(shape12);


        // A view can belong to only one parent, so any earlier parent is removed before the view
        // becomes the dialog's content.
        if (popup.getParent() != null) {
            ((ViewGroup) popup.getParent()).removeView(popup);
        }

        final Dialog clear_dialog = new Dialog(contextpage);
        clear_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        clear_dialog.setContentView(popup);
        clear_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(clear_dialog.getWindow().getAttributes());
        clear_dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        clear_dialog.getWindow().setAttributes(lp);
        clear_dialog.getWindow().setGravity(Gravity.CENTER);
        clear_dialog.show();

        GradientDrawable shapeupdate = new GradientDrawable();
        shapeupdate.setShape(GradientDrawable.RECTANGLE);
        shapeupdate.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shapeupdate.setColor(Color.parseColor(secondary_color));

        btnSubmit.setBackgroundDrawable(shapeupdate);
        btnSubmit.setTextColor(Color.parseColor(button_color));
        GradientDrawable shapeupdate2 = new GradientDrawable();
        shapeupdate2.setShape(GradientDrawable.RECTANGLE);
        shapeupdate2.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shapeupdate2.setColor(Color.parseColor(primary_color));

        btnCancel.setBackgroundDrawable(shapeupdate2);
        btnCancel.setTextColor(Color.parseColor(button_color));

        btnSubmit.setText(resources_language.getString(R.string.continue_next));
        btnCancel.setText(resources_language.getString(R.string.cancel));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String target_userid = etReferral_email_update.getText().toString();

                // An empty code shows a prompt; a code without the ticked box shows the terms
                // message; only both together close the dialog and submit.
                if (target_userid.length() != 0) {
                    if (checkAgree.isChecked()){
                        System.out.println(" >>>>>>>checkAgree " + checkAgree.isChecked());
                        clear_dialog.dismiss();
                        new sendRedeem(target_userid, coupon_card_id , stamp_id).execute();
                    }else{
                        Toast.makeText(getApplicationContext(), resources_language.getString(R.string.you_must_agree_to_the_terms_of_use_to_continue), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_insert_merchant_redemption_code), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Reopens the scanner for this stamp; if the camera permission is denied (-1,
        // PERMISSION_DENIED) it only requests the permission, and the user has to tap again after
        // granting it.
        btnqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();

                int permissionCheck = ContextCompat.checkSelfPermission(contextpage, Manifest.permission.CAMERA);
                if(permissionCheck == -1) {
                    ActivityCompat.requestPermissions(Coupon_Page.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                }
                else{

                    scan_qr_popup( coupon_card_id , stamp_id);
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear_dialog.dismiss();
            }
        });

    }

    /**
     * Full-width bottom dialog hosting the QR reader; decoding is wired only when the camera
     * permission is already granted, otherwise the permission is requested and the popup shows
     * without a listener.
     */
    private void scan_qr_popup(String coupon_card_id , String stamp_id) {
        View popup = getLayoutInflater().inflate(R.layout.popup_scan_qr, null);

        qrCodeReaderView = popup.findViewById(R.id.qrdecoderview);

        scan_qr_dialog = new Dialog(contextpage);
        scan_qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        scan_qr_dialog.setContentView(popup);
        scan_qr_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(scan_qr_dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scan_qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        scan_qr_dialog.getWindow().setAttributes(lp);
        scan_qr_dialog.getWindow().setGravity(Gravity.BOTTOM);
        scan_qr_dialog.show();

        int permissionCheck = ContextCompat.checkSelfPermission(contextpage, Manifest.permission.CAMERA);
        if(permissionCheck == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
        else
        {
            qrCodeReaderView.setOnQRCodeReadListener(this);
            // Autofocus is retriggered every 2000 ms; the back camera is the one selected last.
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }


        // Saved for onQRCodeRead, which gets only the decoded text from the reader.
        redeem_coupon_card_id = coupon_card_id;
        redeem_stamp_id = stamp_id;

        // Dismissing the scanner blanks the pending ids; onQRCodeRead opens the code dialog before
        // dismissing, so the ids reach it before they are cleared.
        scan_qr_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                redeem_coupon_card_id = "";
                redeem_stamp_id = "";
            }
        });

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        String referral_code = "";
        // The camera is stopped first so no further frames are decoded while this one is handled.
        qrCodeReaderView.stopCamera();

        // waiting the process to finish
        if (!isProcessing_QR) {
            isProcessing_QR = true;
            try {
                String decrypted = AESCrypt.decrypt("REFERRAL_ENCRYPTION_KEY_PLACEHOLDER", text);
                // give/share codes are not redemption codes and are not passed on
                if (decrypted.startsWith("give") || decrypted.startsWith("share")){
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_qr),Toast.LENGTH_LONG).show();
                } else {
                    referral_code = decrypted;
                }

            } catch (GeneralSecurityException | IllegalArgumentException e) {
                System.out.println(text + " error qr redeem " + e);
            }

            isProcessing_QR = false;

            System.out.println(" xxxbvbvbvbv " +referral_code + "  ->>" + redeem_coupon_card_id + " "+ redeem_stamp_id);
            // Must run before dismiss, whose listener clears redeem_coupon_card_id and
            // redeem_stamp_id.
            referral_dialog_popup( referral_code , redeem_coupon_card_id , redeem_stamp_id);
            scan_qr_dialog.dismiss();
        }
    }

    /**
     * Shared progress spinner: it is shown first, then made non-cancelable and given a transparent
     * background with a custom layout; a BadTokenException from show, thrown when the window is no
     * longer attached, is swallowed so the caller still gets a dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Loads all coupon cards with their stamps and the terms list, then on the UI thread swaps
     * them into model_cards, builds the pager or the empty view, and opens the redeemed receipt
     * when a redemption has just succeeded.
     */
    public class getCouponList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean     no_connection = false;
        String      connection_error = "";
        String      redirect = "";

        /**
         * Filled only when open_success is set and the redeemed stamp's ids are found in the
         * response.
         */
        String date_redeem_toDisplay = "";
        String stamp_name_toDisplay = "";
        String uuid_toDisplay = "";
        /**
         * Cards are collected here off the UI thread and copied into model_cards in onPostExecute,
         * so the adapter's list is only changed on the UI thread.
         */
        ArrayList<Model_Card> loaded_cards = new ArrayList<>();
        boolean cards_loaded = false;



        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override

        protected String doInBackground(String... params) {

            // GET request carrying company id, agent, dev and platform flags, plus the language
            // through addLangAPI.
            String url_String = getResources().getString(R.string.app_url_api_hotel_c3)
                    +"?form=CouponCardApps&action=collectlistV2"
                    +"&company_id="+ company_id
                    +"&agent="+agent
                    +"&dev=1"
                    + "&platform=hotel";

            url_String = addLangAPI(url_String);

            System.out.print(url_String);

            try {
                URL url = new URL(url_String);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // optional default is GET
                urlConnection.setRequestMethod("GET");

                int retured_val = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + retured_val);

                String result = Connector.read(urlConnection);

                System.out.println(result);

                System.out.println(" sfkgldglfdgjdlfgjdflgdkgh>>>> " + result);
                try {
                    JSONObject parentObject = new JSONObject(result);
                    String status = "";
                    status = parentObject.getString("status");
                    // Only status "OK" is parsed; cards_loaded is set before the loop, so an
                    // exception partway through still leaves the cards parsed so far to be swapped
                    // in.
                    if (status.equals("OK")){
                        JSONObject jsonresult = parentObject.getJSONObject("result");
                        JSONArray array_coupon_card = jsonresult.getJSONArray("coupon_card");

                        cards_loaded = true;
                        for (int i =0 ; i <array_coupon_card.length(); i++){

                            JSONObject markerObject = array_coupon_card.getJSONObject(i);
                            // Every card needs a "stamp" array and every stamp needs all fields
                            // read below; a missing one throws JSONException and is reported as a
                            // connection error.
                            JSONArray stamp_array = markerObject.getJSONArray("stamp");

                            String coupon_card_id = markerObject.getString("coupon_card_id");
                            ArrayList<Model_Coupon> model_coupons = new ArrayList<>();
                            model_coupons.clear();
                            for (int u = 0; u <stamp_array.length(); u ++){
                                JSONObject stamp_object = stamp_array.getJSONObject(u);

                                String 		stamp_id, description, status_coupon , date_valid, date_end , date_redeem, uuid;
                                uuid = "";
                                stamp_id = stamp_object.getString("stamp_id");
                                description = stamp_object.getString("description");
                                status_coupon= stamp_object.getString("status");
                                date_valid= stamp_object.getString("date_valid");
                                date_end= stamp_object.getString("date_end");
                                date_redeem = stamp_object.getString("date_redeem");
                                // uuid is optional and defaults to an empty string.
                                if (stamp_object.has("uuid")){
                                    uuid = stamp_object.getString("uuid");
                                }

                                Model_Coupon model_coupon = new Model_Coupon();
                                model_coupon.setCoupon_card_id(coupon_card_id);
                                model_coupon.setStamp_id(stamp_id);
                                model_coupon.setDescription(description);
                                model_coupon.setStatus_coupon(status_coupon);
                                model_coupon.setDate_valid(date_valid);
                                model_coupon.setDate_end(date_end);
                                model_coupon.setDate_redeem(date_redeem);
                                model_coupon.setUuid(uuid);
                                model_coupons.add(model_coupon);

                                // After a successful redemption, the matching stamp supplies the
                                // redemption date, name and uuid for the receipt.
                                if (open_success){
                                    if (success_coupon_id.equals(coupon_card_id) && success_stamp_id.equals(stamp_id)){
                                        date_redeem_toDisplay = date_redeem;
                                        stamp_name_toDisplay = description;
                                        uuid_toDisplay = uuid;
                                    }
                                }
                            }

                            // model card
                            Model_Card model_card = new Model_Card();
                            model_card.setCoupon_card_id(coupon_card_id);
                            model_card.setModel_coupons(model_coupons);

                            loaded_cards.add(model_card);
                        }

                        JSONArray terms_conditions_array = jsonresult.getJSONArray("terms_conditions");
                        // Terms are replaced, not appended, on each successful load.
                        terms_array.clear();
                        for (int i = 0; i <terms_conditions_array.length(); i++){
                            String terms_conditions = terms_conditions_array.getString(i);
                            terms_array.add(terms_conditions);
                        }

                    }else {
                        // check redirect
                        if (parentObject.getString("result").startsWith("{")){
                            JSONObject single_result = parentObject.getJSONObject("result");
                            redirect = single_result.getString("redirect");
                        }
                    }

                } catch (JSONException e) {
                    // Parse failures are reported with the raw body appended, through the same
                    // alert as network errors.
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + result;
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            // Results travel through the task's fields, not the return value.
            return null;

        }

        @Override

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The contents are replaced in place, keeping any adapter that already holds this list
            // pointed at the new data.
            if (cards_loaded) {
                model_cards.clear();
                model_cards.addAll(loaded_cards);
                if (slidingCard_adapter != null) {
                    slidingCard_adapter.notifyDataSetChanged();
                }
            }

            // The spinner is dismissed before any alert or dialog is shown.
            pd.dismiss();
            if (no_connection ){
                connection_alert(connection_error);
            }
            else {

                // A "login" redirect hands over to checkingAgentStatus, which sends the user home
                // when no agent is stored.
                if (redirect.equals("login")){
                    checkingAgentStatus();
                }
                else {
                    // With no cards the empty message shows; otherwise a new adapter and page
                    // counter are built.
                    if (model_cards.size() == 0){
                        no_item_layout.setVisibility(View.VISIBLE);
                    }else{
                        viewpager_setup(view_pager_card, model_cards , contextpage );
                    }

                    // success and got the date redeemed
                    System.out.println(" dfjlkgjklgjfg "+ open_success  + " --- " + date_redeem_toDisplay + " [ " + success_coupon_id + " , "  + success_stamp_id + "] ");
                    // The receipt opens only when the redeemed stamp was found in the refreshed
                    // data.
                    if (open_success && !date_redeem_toDisplay.equals("")){
                        redeemed_dialog(date_redeem_toDisplay, stamp_name_toDisplay, uuid_toDisplay);
                    }


                }
            }
        }
    }

    /**
     * Binds one card's stamps into grid cells, choosing text, dimming and tap behavior from the
     * stamp status and, for collected stamps, from whether the valid-from time has passed.
     */
    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {
        Context c;
        ArrayList<Model_Coupon> model_coupons;

        public CouponAdapter(Context c, ArrayList<Model_Coupon> model_coupons) {
            this.c = c;
            this.model_coupons = model_coupons;
        }

        @Override
        public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cv_coupon,parent, false);
            return new CouponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CouponViewHolder holder, int position) {
            final Model_Coupon model_coupon = model_coupons.get(position);
            holder.textDesc.setText(model_coupon.getDescription());
            // Redeemable means "collected" and date_valid already passed, as computed by
            // ableRedeem.
            final boolean redeemable = ableRedeem(model_coupon.getDate_valid() , model_coupon.getStatus_coupon());

            // Set on every bind because holders are recycled and the listener must point at the
            // stamp now shown.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (model_coupon.getStatus_coupon().equals("collected") && redeemable){
                        usefor = "redeem";
                        // Plain message "redeem:agent:card:stamp", e.g. agent 42, card 7, stamp 3
                        // gives "redeem:42:7:3", encrypted and encoded off the UI thread by
                        // createQRCodeRedeem.
                        String msg = "redeem:" +agent +":"+ model_coupon.getCoupon_card_id()+":"+ model_coupon.getStamp_id();
                        String encryptedMsg = "";
                        try {
                            encryptedMsg = AESCrypt.encrypt("QR_ENCRYPTION_KEY_PLACEHOLDER", msg);
                        } catch (GeneralSecurityException e) {
                        }

                        System.out.println(msg + " encryptedMsg " + encryptedMsg);

                        new createQRCodeRedeem(encryptedMsg , model_coupon.getCoupon_card_id(), model_coupon.getStamp_id()+"", model_coupon.getDescription()).execute();
                    }else if (model_coupon.getStatus_coupon().equals("redeemed")){
                        // redeemed dialog
                        redeemed_dialog(model_coupon.getDate_redeem() , model_coupon.getDescription(), model_coupon.getUuid());
                    }
                }
            });

            holder.img_logo.setImageResource(R.drawable.img_placeholder);
            // Stamps are numbered from 1 by grid position.
            holder.txtStampNumber.setText((position+1)+"");
            holder.txtStampNumber.setTextColor(Color.parseColor(primary_color));
            // The valid-until line is hidden by default and shown only for redeemable stamps.
            holder.textDateValid.setVisibility(View.GONE);


            if (model_coupon.getStatus_coupon().equals("collected")){
                holder.img_logo.setAlpha(0.2f);
                holder.textStatus.setVisibility(View.VISIBLE);
                // A collected stamp not yet valid shows "valid after" with day, month and time; a
                // redeemable one shows bold "redeem now" plus the end day and month.
                if (redeemable == false){
                    holder.textStatus.setText(resources_language.getString(R.string.valid_after)+"\n"
                            +displayDate(model_coupon.getDate_valid(), ""));
                }else {
                    holder.textStatus.setTypeface(null, Typeface.BOLD);
                    holder.textStatus.setText(resources_language.getString(R.string.redeem_now));

                    holder.textDateValid.setVisibility(View.VISIBLE);
                    holder.textDateValid.setText(resources_language.getString(R.string.valid_until)+" "+ displayDate(model_coupon.getDate_end(), "date_only"));
                }

            }else if (model_coupon.getStatus_coupon().equals("uncollected")){
                holder.img_logo.setAlpha(0.2f);
                holder.img_logo.setColorFilter( c.getResources().getColor(R.color.grey));
                holder.textStatus.setVisibility(View.GONE);
            }else if (model_coupon.getStatus_coupon().equals("redeemed")){
                holder.img_logo.setAlpha(0.2f);
                holder.img_logo.setColorFilter( c.getResources().getColor(R.color.grey));
                holder.textStatus.setVisibility(View.VISIBLE);
                holder.textStatus.setText(resources_language.getString(R.string.redeemed));

                // Redeemed and expired stamps dim the whole cell as well as the logo.
                holder.main_coupon.setAlpha(0.6f);
            }else if (model_coupon.getStatus_coupon().equals("expired")){
                holder.img_logo.setAlpha(0.2f);
                holder.img_logo.setColorFilter( c.getResources().getColor(R.color.grey));
                holder.textStatus.setVisibility(View.VISIBLE);
                holder.textStatus.setText(resources_language.getString(R.string.expired));

                holder.main_coupon.setAlpha(0.6f);
            }
            else if (model_coupon.getStatus_coupon().equals("pending")){
                holder.img_logo.setAlpha(0.2f);
                holder.img_logo.setColorFilter( c.getResources().getColor(R.color.grey));
                holder.textStatus.setVisibility(View.VISIBLE);
                holder.textStatus.setText(resources_language.getString(R.string.waiting_for_approval));
            }else{
                holder.img_logo.setAlpha(0.2f);
                holder.img_logo.setColorFilter( c.getResources().getColor(R.color.grey));
                holder.textStatus.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return model_coupons.size();
        }

        /**
         * Holds one stamp cell, sizes it from the stored screen width, and forwards taps to the
         * listener set in onBindViewHolder.
         */
        public class CouponViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView textDesc , textStatus, txtStampNumber, textDateValid;
            RelativeLayout item_layout , main_coupon;
            ImageView img_logo;
            private ItemClickListener itemClickListener;

            public CouponViewHolder(View itemView) {
                super(itemView);

               main_coupon =  itemView.findViewById(R.id.main_coupon);
                textDesc    = (TextView) itemView.findViewById(R.id.textDesc);
                textStatus    = (TextView) itemView.findViewById(R.id.textStatus);
                img_logo    = (ImageView) itemView.findViewById(R.id.img_logo);
                txtStampNumber = (TextView) itemView.findViewById(R.id.txtStampNumber);
                textDateValid  = (TextView) itemView.findViewById(R.id.textDateValid);

                item_layout = itemView.findViewById(R.id.item_layout);

                // With the default width of 700 the cell is 280 px wide (40%) and 245 px high (35%
                // of 700).
                SharedPreferences Prefs = getSharedPreferences("ScreenResolution",Context.MODE_PRIVATE);
                int screen_width = Prefs.getInt("Width", 700);
                int screen_height= Prefs.getInt("Height", 1500);

                double width = screen_width;
                double height = width * 0.35;

                ViewGroup.LayoutParams params1 = item_layout.getLayoutParams();
                params1.width = (int) (width * 0.4);
                params1.height = (int) (height);
                item_layout.setLayoutParams(params1);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic) {
                this.itemClickListener = ic;
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition is the index into this card's stamp list that the listener's
                // bind used.
                this.itemClickListener.onItemClick(getLayoutPosition());

            }
        }

    }

    /**
     * Encodes a string into a QR bitmap in the background, then on the UI thread shows it with
     * qr_popup, caching it first when the mode is "collect".
     */
    public class createQRCode extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        Bitmap  bitmap;
        String  encoded , usefor, title_coupon;

        public createQRCode(String encoded, String usefor, String title_coupon) {
            this.encoded = encoded;
            this.usefor = usefor;
            this.title_coupon = title_coupon;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd =  createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Generating QR Code

            try {
                // A null bitmap, from an unencodable string, is still passed to the popup.
                bitmap = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The cache makes later Display QR taps skip encryption and encoding.
            if (usefor.equals("collect")){
                // cached for the display QR button
                bitmap_main_qr = bitmap;
            }
            qr_popup(bitmap , usefor, title_coupon);

            pd.dismiss();
        }
    }

    /**
     * One coupon card: its server id and its stamps in server order, which is the grid order.
     */
    public class Model_Card{
        String coupon_card_id ;
        ArrayList<Model_Coupon> model_coupons = new ArrayList<>();

        public Model_Card() {
            super();
        }

        public ArrayList<Model_Coupon> getModel_coupons() {
            return model_coupons;
        }

        public void setModel_coupons(ArrayList<Model_Coupon> model_coupons) {
            this.model_coupons = model_coupons;
        }

        public String getCoupon_card_id() {
            return coupon_card_id;
        }

        public void setCoupon_card_id(String coupon_card_id) {
            this.coupon_card_id = coupon_card_id;
        }
    }

    /**
     * One stamp, with every field kept as the string the server sent; dates use "yyyy-MM-dd
     * HH:mm:ss" and status is compared against "collected", "uncollected", "redeemed", "expired"
     * and "pending".
     */
    public class Model_Coupon{
        String 		stamp_id, description, status_coupon , coupon_card_id , date_valid, date_end , date_redeem, uuid ;

        public Model_Coupon() {
            super();
        }

        public String getStamp_id() {
            return stamp_id;
        }

        public void setStamp_id(String stamp_id) {
            this.stamp_id = stamp_id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getStatus_coupon() {
            return status_coupon;
        }

        public void setStatus_coupon(String status_coupon) {
            this.status_coupon = status_coupon;
        }

        public String getCoupon_card_id() {
            return coupon_card_id;
        }

        public void setCoupon_card_id(String coupon_card_id) {
            this.coupon_card_id = coupon_card_id;
        }

        public String getDate_valid() {
            return date_valid;
        }

        public void setDate_valid(String date_valid) {
            this.date_valid = date_valid;
        }

        public String getDate_end() {
            return date_end;
        }

        public void setDate_end(String date_end) {
            this.date_end = date_end;
        }

        public String getDate_redeem() {
            return date_redeem;
        }

        public void setDate_redeem(String date_redeem) {
            this.date_redeem = date_redeem;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menuRight item toggles the drawer on the right edge, which replaces the disabled
        // toggle indicator.
        if (item.getItemId() == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Login status is reread on every resume, and a logged-in status ("1") triggers the agent
        // check; the drawer items are rebuilt for the current status.
        super.onResume();
        statuslogin = loginstatus.getPreferences(this,"status");
        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem di = new DrawerItem();
        di.DrawerItem(this,rv_drawer,  statuslogin,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With no stored agent (empty or "null"), clears the login keys, marks status "0" and restarts
     * at HomePage_v2 with CLEAR_TASK and NEW_TASK, which empties the back stack; otherwise hands
     * the check to AgentCheckingClass.
     */
    private void checkingAgentStatus()
    {
        SharedPreferences agent_pref = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        String  agent_status = agent_pref.getString("agent", "null");

        if(agent_status.equals("") || agent_status.equals("null")) {
            SharedPreferences prefs = this.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent a = new Intent(this, HomePage_v2.class);
            a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
        }
        else {
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }

    /**
     * Untitled alert with the raw error text and a single OK button that cancels it.
     */
    public void connection_alert(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");

        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }

        });

        builder.show();
    }

    /**
     * Fetches the user's profile with a form POST and stores the email in user_email for the
     * redeemed receipt; failures show the connection alert.
     */
    public class User_Profile extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean         no_connection = false;
        String          connection_error = "";
        String 			success, error , redirect = "";

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // setup current date and time
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String current_datetime = curFormater.format(cal.getTime());

            String query;
            query = "&company_id=" + company_id
                    + "&agent="+ agent;


            // Spaces become %20 before the byte length is taken, so Content-Length matches the
            // body that is sent.
            query = query.replace(" ", "%20");
            byte[] query_byte = query.getBytes(Charset.forName("UTF-8"));
            int postDataLength = query_byte.length;
            String targetURL = "";
            targetURL = getResources().getString(R.string.app_url_api_hotelaccess)
                    +"?form=profile&ver=2";

            targetURL = addLangAPI(targetURL);

            try {
                URL url = new URL(targetURL);
                HttpsURLConnection http_conn = (HttpsURLConnection) url.openConnection();
                http_conn.setRequestMethod("POST");
                http_conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                http_conn.setRequestProperty( "charset", "utf-8");
                http_conn.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                http_conn.setDoOutput(true);
                DataOutputStream outWr = new DataOutputStream( http_conn.getOutputStream());
                outWr.writeBytes(query);
                outWr.flush();
                outWr.close();

                int retured_val = http_conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + targetURL);
                System.out.println("Post parameters : " + query);
                System.out.println("Response Code : " + retured_val);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(http_conn.getInputStream()));
                String inputLine;
                StringBuilder responseBuilder = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    responseBuilder.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + responseBuilder.toString());
                try {
                    JSONObject parentObject = new JSONObject(responseBuilder.toString());
                    // An "error" key ends parsing and is stored without an alert; otherwise
                    // result.profile.email is required, and a missing key is reported as a
                    // connection error.
                    if (parentObject.has("error")){
                        error = parentObject.getString("error");
                        return null;
                    }else {
                        error = "none";
                        success = parentObject.getString("success");

                        JSONObject jsonresult = parentObject.getJSONObject("result");
                        JSONObject jsonprofile = jsonresult.getJSONObject("profile");

                        user_email = jsonprofile.getString("email");
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + responseBuilder.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage() ;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            pd.dismiss();

            if (no_connection ){
                connection_alert(connection_error);
            }
            else {
                if (redirect.equals("login")){
                    checkingAgentStatus();
                }
            }
        }
    }

    /**
     * Submits a redemption code for one stamp; on success it marks the stamp for the receipt and
     * reloads the page, otherwise it shows the server's message, the connection alert or the login
     * check.
     */
    public class sendRedeem extends AsyncTask<String, String, String> {
        ProgressDialog  pd;
        String          found;
        String          error;
        String          redirect = "";
        boolean         no_connection = false;
        String          connection_error = "";
        String          referral;
        String          date_redeem = "";
        String coupon_card_id , stamp_id;
        public sendRedeem(String referral_code, String coupon_card_id, String stamp_id) {
            referral = referral_code;
            this.stamp_id = stamp_id;
            this.coupon_card_id = coupon_card_id;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pd =  createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            SharedPreferences mPrefs = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
            // The agent is read again from preferences at send time rather than from the activity
            // field.
            String agent_id = mPrefs.getString("agent", "null");

            // Only the typed or scanned code is URL-encoded; the ids and agent are sent as stored.
            String query = "&agent="+agent_id
                    +"&referral_code="+ URLEncoder.encode(referral)
                    + "&stamp_id="+ stamp_id
                    + "&coupon_card_id="+ coupon_card_id
                    + "&company_id="+ company_id;

            String url_String =  getResources().getString(R.string.app_url_api_hotel_c3)
                    +"?form=CouponCardApps&action=redeemStampV3&dev=1"
                    + query + "&platform=hotel";

            url_String = addLangAPI(url_String);

            try {
                URL url = new URL(url_String);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // optional default is GET
                urlConnection.setRequestMethod("GET");

                int retured_val = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + retured_val);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder responseBuilder = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    responseBuilder.append(inputLine);
                }
                in.close();

                System.out.println(" result : " + responseBuilder.toString());
                try {

                    JSONObject parentObject = new JSONObject(responseBuilder.toString());
                    String status = parentObject.getString("status");
                    // On "OK" the server's redemption date is read; on any other status the
                    // "message" text becomes the error and an object result may carry a redirect.
                    if (status.equals("OK")){
                        error = "none";
                        JSONObject jsonResult = parentObject.getJSONObject("result");
                        date_redeem = jsonResult.getString("date_redeem");// date_redeem

                    }else{
                        error = parentObject.getString("message");

                        if (parentObject.getString("result").startsWith("{")){
                            JSONObject single_result = parentObject.getJSONObject("result");
                            redirect = single_result.getString("redirect");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + " \n " + responseBuilder.toString();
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

            System.out.println("FINISH");

            // Connection errors take precedence over a redirect, and a redirect over the server's
            // status.
            if (no_connection){
                connection_alert(connection_error);
            }else if (redirect.equals("login")){
                checkingAgentStatus();
            }else{
                if (error.equals("none")){
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.successfully_redeemed), Toast.LENGTH_LONG).show();

                    // The markers are set before setDefault so the list load it starts can find
                    // this stamp and open the receipt.
                    open_success = true;
                    success_stamp_id = stamp_id;
                    success_coupon_id = coupon_card_id;
                    setDefault();
                }else{
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * Encodes the encrypted redeem message into a QR in the background, then shows the redeem
     * popup with the stamp's ids and name.
     */
    public class createQRCodeRedeem extends AsyncTask<String, String, String> {
        ProgressDialog  pd;
        Bitmap          bitmap;
        String          encoded;
        String coupon_card_id , stamp_id , stamp_name;

        public createQRCodeRedeem(String encoded, String coupon_card_id, String stamp_id, String stamp_name) {
            this.encoded = encoded;
            this.coupon_card_id = coupon_card_id;
            this.stamp_id = stamp_id;
            this.stamp_name = stamp_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd =  createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Generating QR Code

            try {
                bitmap = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The popup needs the ids to pass on to the scanner or the code entry dialog.
            redeem_qr_popup(bitmap ,coupon_card_id, stamp_id, stamp_name);

            pd.dismiss();
        }
    }
}
