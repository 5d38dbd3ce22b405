/*
 * Shows one hotel or package booking. On creation it loads theme colours and the saved language
 * from SharedPreferences, builds the toolbar and a right-side drawer, then fetches the booking in
 * the background and fills dates, room and extra lists and price totals from the response. Shared
 * activity fields carry the parsed booking between the background tasks, the two RecyclerView
 * adapters and the dialogs. When the response allows cancellation, a second request loads the
 * policy text that the confirm dialog later shows, and confirming posts the cancellation and
 * returns to the dashboard. A confirmed booking on its valid days gets a QR code of its booking
 * number, drawn off the UI thread and shown in a popup.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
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
import android.widget.Button;
import android.widget.CheckBox;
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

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
 * View lookups, colours and strings depend on fields set in onCreate in a fixed order:
 * mainDataDefault must run before setContentView and before any resources_language call, and the
 * views must be found before setDefault starts the booking request.
 */
public class Dashboard_Hotel_DetailsV2 extends AppCompatActivity {

    /**
     * Theme colours hold hex strings from AppColorTheme, defaulting to the literal text "null".
     * The booking fields after them (currency, payment_method, booking_number, date_booking) are
     * filled by HotelBookedJSON on its worker thread and read on the UI thread once it finishes.
     */
    String dashboard_color, primary_color, logo_color, tertiary_color, secondary_color, quaternary_color, toolbar_color, quinary_color, nav_top_color, icon_color, button_color,
            title_color, status, company_id_hotel, agent,
            hotel_id_from_dashboard, booking_id, currency, payment_method, outgoing_chat, date_booking, booking_number;
    /**
     * allow_cancel comes from the booking response; 0 keeps the cancel bar hidden, and any other
     * value shows it and starts the policy request.
     */
    int allow_cancel, transparent_color;
    Context contextpage;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    /**
     * Used only as a helper to read and write the stored login status preference; it is never
     * started as an activity here.
     */
    Login_Page_Activity loginstatus;
    /**
     * Resources of a context switched to the saved language; user-facing strings are read through
     * it so they follow the app's language setting rather than the device locale.
     */
    Resources resources_language;
    String language;
    Context context_language;

    //qr code
    public static final int QRcodeHeight = 500;
    /**
     * Side length in pixels passed to the QR encoder for both dimensions.
     */
    public static final int QRcodeWidth = 500;
    /**
     * Written by createQRCode on a worker thread and read by qr_popup; it stays null until
     * encoding succeeds.
     */
    Bitmap bitmap_check_in;
    /**
     * Entry point to the QR popup. setDefault hides it, and it becomes visible only after a QR
     * code has been generated.
     */
    LinearLayout qr_layout;

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    RecyclerView rv_roomlist, rv_extra;
    TextView txtDateCheckIn, txtDatecheckout, txtextraprice_ori, txtextraprice, txttotalprice, txtextraprice_discount;
    LinearLayout extra_layout;
    RelativeLayout btnCancel, checkout_layout;
    /**
     * hotel_id starts empty and is overwritten from the response. An empty value after loading
     * selects the single-day QR rule and is sent as is with the cancel and policy requests.
     */
    String hotel_id = "", hotel_name, date_from, date_to, status_hotel;
    TextView txtBookNow, txtBooking_title, txtCheckIn_title, txtcheckout_title, txtExtraTitle, txtextrapricetitle_ori, txtextraprice_title,
            txttotalprice_title, txtdeposit_title, btnCheckIn, txtdeposit;
    /**
     * Cleared and refilled by HotelBookedJSON and handed by reference to the adapters, so each
     * fetch replaces the rows shown.
     */
    ArrayList<Model_Room> model_rooms = new ArrayList<>();
    ArrayList<Model_Extra> model_extras = new ArrayList<>();
    /**
     * Parsed from the response's price object, where blank text or the text "null" becomes 0. The
     * room adapter lowers discount_price to room_price when it is larger.
     */
    double room_price, extra_price, total_price, tax_price, deposit_price, discount_price;
    /**
     * cancellation_policy is filled by CancellationPolicy and cancel_notice by the booking
     * response. Both stay empty when the server omits them, and that changes which rows the cancel
     * dialog shows.
     */
    String allow_review = "", cancellation_policy = "", cancel_notice = "", be_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        Intent i = getIntent();
        // The launching intent must carry extras. The room adapter calls isEmpty on the HOTEL_ID
        // value, so that extra should be present; an empty string is allowed.
        booking_id = i.getExtras().getString("BOOKING_ID");
        hotel_id_from_dashboard = i.getExtras().getString("HOTEL_ID");
        // An empty or absent COMPANY_ID falls back to the value saved under AppCompanyID, which
        // may itself be empty.
        company_id_hotel = i.getExtras().getString("COMPANY_ID", "");
        if (company_id_hotel.equals("")) {
            SharedPreferences settings3 = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            company_id_hotel = settings3.getString("COMPANY_ID", "");
        }
        /*SPECIFIC COLOR */
        mainDataDefault();
        // setContentView comes after mainDataDefault because the lines that follow need
        // nav_top_color and resources_language right away.
        setContentView(R.layout.dashboard_hotel_detailsv2);

        /*TOOLBAR*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // parseColor throws on text that is not a colour, so the theme preferences must be saved
        // before this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        /*RIGHT SLIDE MENU*/
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toogle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toogle);
        toogle.syncState();

        // The hamburger icon is switched off; the drawer opens only from the right-hand menu item
        // handled in onOptionsItemSelected.
        toogle.setDrawerIndicatorEnabled(false);

           /*STATUS BAR COLOR */
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the window draws its own status bar background, so the translucent flag
            // is cleared and a colour is set directly.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A white top colour is swapped for black on the status bar; any other value is used
            // as it is.
            if (nav_top_color.equals("#ffffff")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                } else {
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                }
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

	/*
	Call drawer item
	 */
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // status is the stored login state text read through the helper; onResume reads it again
        // each time the screen returns.
        status = loginstatus.getPreferences(this, "status");
        /*TEST PRINT*/
        Log.d("status", status);
        /*-----------------------------------------------------
         * GET USER PROFILE FROM SharedPreferences
         * ----------------------------------------------------*/

        SharedPreferences settings2 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = settings2.getString("agent", "null");

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen, returning to whatever launched it.
                finish();
            }
        });
        rv_roomlist = (RecyclerView) findViewById(R.id.rv_roomlist);
        txtDateCheckIn = (TextView) findViewById(R.id.txtDateCheckIn);
        txtDatecheckout = (TextView) findViewById(R.id.txtDatecheckout);
        txtextraprice_ori = (TextView) findViewById(R.id.txtextraprice_ori);
        txtextraprice = (TextView) findViewById(R.id.txtextraprice);
        txtextraprice_discount = (TextView) findViewById(R.id.txtextraprice_discount);
        txttotalprice = (TextView) findViewById(R.id.txttotalprice);
        txtdeposit = (TextView) findViewById(R.id.txtdeposit);

        rv_extra = (RecyclerView) findViewById(R.id.rv_extra);
        extra_layout = (LinearLayout) findViewById(R.id.extra_layout);

        checkout_layout = (RelativeLayout) findViewById(R.id.checkout_layout);
        btnCancel = (RelativeLayout) findViewById(R.id.btnCancel);

        txtBookNow = (TextView) findViewById(R.id.txtBookNow);
        txtBooking_title = (TextView) findViewById(R.id.txtBooking_title);
        txtCheckIn_title = (TextView) findViewById(R.id.txtCheckIn_title);
        txtcheckout_title = (TextView) findViewById(R.id.txtcheckout_title);
        txtExtraTitle = (TextView) findViewById(R.id.txtExtraTitle);
        txtextrapricetitle_ori = (TextView) findViewById(R.id.txtextrapricetitle_ori);
        txtextraprice_title = (TextView) findViewById(R.id.txtextraprice_title);
        txttotalprice_title = (TextView) findViewById(R.id.txttotalprice_title);
        txtdeposit_title = (TextView) findViewById(R.id.txtdeposit_title);

        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        btnCheckIn = (TextView) findViewById(R.id.btnCheckIn);

        // setDefault also starts the booking request, so the listeners below are attached while
        // that request is still running.
        setDefault();


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelbook_dialog();
            }
        });

        qr_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qr_popup();
            }
        });

    }

    /**
     * Applies colours, hides the cancel bar and the QR entry until the response decides them,
     * starts the booking fetch, then sets the localized labels.
     */
    public void setDefault() {
        setColor();
        btnCancel.setVisibility(View.GONE);
        qr_layout.setVisibility(View.GONE);
        new HotelBookedJSON().execute();


        if (hotel_id.equals("") && !be_id.equals("")) {
            checkout_layout.setVisibility(View.GONE);
            txtCheckIn_title.setText(resources_language.getString(R.string.date));
        } else {
            checkout_layout.setVisibility(View.VISIBLE);
            txtCheckIn_title.setText(resources_language.getString(R.string.check_in_date));
        }
        txtcheckout_title.setText(resources_language.getString(R.string.check_out_date));
        txtExtraTitle.setText(resources_language.getString(R.string.extras));
        txtextrapricetitle_ori.setText(resources_language.getString(R.string.extra_s_price));
        txtextraprice_title.setText(resources_language.getString(R.string.total_extra_s_price));
        txttotalprice_title.setText(resources_language.getString(R.string.total_price));
        txtdeposit_title.setText(resources_language.getString(R.string.deposit));
        txtBookNow.setText(resources_language.getString(R.string.booking_hotel_cancel));
    }

    /**
     * Flat rectangle with all eight corner radii at 0, filled with the secondary colour for the
     * cancel bar; the label takes the button colour.
     */
    public void setColor() {
        GradientDrawable bottom_button = new GradientDrawable();
        bottom_button.setShape(GradientDrawable.RECTANGLE);
        bottom_button.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        bottom_button.setColor(Color.parseColor(secondary_color));
        btnCancel.setBackgroundDrawable(bottom_button);
        txtBookNow.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Loads every theme colour with the text "null" as fallback, plus the agent id and the
     * language code (default en), then builds localized Resources. It must run before any view or
     * string setup that reads these fields.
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
        transparent_color = settings.getInt("transparent", 0);

        outgoing_chat = settings.getString("outgoing_chat", "null");

        /*-----------------------------------------------------
         * GET USER PROFILE FROM SharedPreferences
         * ----------------------------------------------------*/
        SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedPreferences.getString("agent", "null");

        /*-----------------------------------------------------
         * GET LANGUAGE FROM SharedPreferences
         * ----------------------------------------------------*/
        SharedPreferences settings3 = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = settings3.getString("language", "en"); // en

        LocaleHelper.getLanguage(contextpage).equals(language);
        // setLocale returns a context for the chosen language, and its Resources are kept so that
        // later string lookups use that language.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Builds the confirmation dialog from popup_cancel_book. The message ends with the booking
     * number, an optional notice and the policy text are shown, and Continue sends the
     * cancellation only when the agreement box is ticked.
     */
    private void cancelbook_dialog() {

        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View root_signup = layoutInflater.inflate(R.layout.popup_cancel_book, null);

        TextView btnTitle = (TextView) root_signup.findViewById(R.id.txtBigTitle);
        Button btnConfirm = (Button) root_signup.findViewById(R.id.btnConfirm);
        Button btnCancel = (Button) root_signup.findViewById(R.id.btnCancel);
        TextView txtMessage = (TextView) root_signup.findViewById(R.id.txtMessage);
        TextView txtMessage2 = (TextView) root_signup.findViewById(R.id.txtMessage2);
        TextView txtMessageRefundable = (TextView) root_signup.findViewById(R.id.txtMessageRefundable);
        RelativeLayout title_layout = (RelativeLayout) root_signup.findViewById(R.id.title_layout);
        Button exitBtn = (Button) root_signup.findViewById(R.id.exitBtn);
        final CheckBox checkAgree = (CheckBox) root_signup.findViewById(R.id.checkAgree);
        btnTitle.setText(resources_language.getString(R.string.confirm_cancel_book));

        // A view just inflated with a null root has no parent, so this removal only matters if the
        // view were reused.
        if (root_signup.getParent() != null) {
            ((ViewGroup) root_signup.getParent()).removeView(root_signup);
        }
        final Dialog cancel_book_dialog = new Dialog(contextpage);
        cancel_book_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancel_book_dialog.setContentView(root_signup);
        cancel_book_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cancel_book_dialog.getWindow().getAttributes());
        // Forces the dialog to full screen width; the transparent window background lets the
        // rounded title shape show.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancel_book_dialog.getWindow().setAttributes(lp);
        cancel_book_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancel_book_dialog.getWindow().setGravity(Gravity.CENTER);
        cancel_book_dialog.show();
        String message = resources_language.getString(R.string.message_confirm_cancel_book) + " " + booking_number;
        txtMessageRefundable.setVisibility(View.GONE);
        // The notice row appears only when the booking response carried a non-empty cancel_notice.
        if (!cancel_notice.equals("")) {
            txtMessageRefundable.setText(cancel_notice);
            txtMessageRefundable.setVisibility(View.VISIBLE);
        }

        txtMessage.setText(message);

        // With no policy, the agreement box is ticked and hidden, so Continue proceeds at once.
        // With a policy, the box starts unticked and the policy is shown as HTML in a scrollable
        // text view.
        if (cancellation_policy.equals("")) {
            txtMessage2.setVisibility(View.VISIBLE);
            checkAgree.setChecked(true);
            checkAgree.setVisibility(View.GONE);
            txtMessage2.setText(resources_language.getString(R.string.booking_hotel_confirmcancelmsg));
        } else {
            checkAgree.setChecked(false);
            txtMessage2.setVisibility(View.VISIBLE);
            // This plain text is replaced right away by the HTML-rendered version below.
            // FROM_HTML_MODE_LEGACY needs API 24, so older devices use the one-argument form.
            txtMessage2.setText(cancellation_policy);
            txtMessage2.setMovementMethod(new ScrollingMovementMethod());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtMessage2.setText(Html.fromHtml(cancellation_policy, Html.FROM_HTML_MODE_LEGACY));
            } else {
                txtMessage2.setText(Html.fromHtml(cancellation_policy));
            }
        }


        btnConfirm.setText(resources_language.getString(R.string.continue_text));
        btnCancel.setText(resources_language.getString(R.string.cancel));
        btnTitle.setTextColor(getResources().getColor(R.color.white));

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Corner radii come in x/y pairs starting at the top-left, so only the two top corners get
        // radius 30, which suits a header on top of the dialog body.
        gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        gd.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gd);

        // Four gray layers sit under one white layer. The white top layer is inset one pixel from
        // the top, right and bottom, so gray shows as a thin line along those edges and not on the
        // left.
        Drawable[] layers1 = new Drawable[5];
        layers1[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[4] = new ColorDrawable(Color.parseColor("#ffffff"));
        LayerDrawable layer_cancel = new LayerDrawable(layers1);
        layer_cancel.setLayerInset(0, 0, 0, 0, 0);
        layer_cancel.setLayerInset(1, 1, 0, 0, 1);
        layer_cancel.setLayerInset(2, 1, 1, 0, 0);
        layer_cancel.setLayerInset(3, 1, 1, 1, 0);
        layer_cancel.setLayerInset(4, 0, 1, 1, 1);

        // Built from the same drawable array, so both buttons share the gray and white layer
        // objects and differ only in layer insets.
        LayerDrawable layer_ok = new LayerDrawable(layers1);
        layer_ok.setLayerInset(0, 0, 0, 1, 0);
        layer_ok.setLayerInset(1, 1, 0, 0, 1);
        layer_ok.setLayerInset(2, 1, 1, 0, 0);
        layer_ok.setLayerInset(3, 1, 1, 1, 0);
        layer_ok.setLayerInset(4, 0, 1, 1, 1);

        btnCancel.setBackgroundDrawable(layer_cancel);
        btnConfirm.setBackgroundDrawable(layer_ok);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed after the request starts; the outcome is reported by
                // sendCancel_Booking's own toast or alert.
                if (checkAgree.isChecked()) {
                    new sendCancel_Booking().execute();
                    cancel_book_dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.you_must_agree_to_the_terms_of_cancellation_to_continue), Toast.LENGTH_LONG).show();
                }
                System.out.println(" >>>>>>>checkAgree " + checkAgree.isChecked());

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_book_dialog.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_book_dialog.dismiss();
            }
        });
    }

    /**
     * Shows the cached QR bitmap and the booking number in a dialog in the tertiary colour. It
     * does no encoding itself and leaves the image empty when bitmap_check_in is null.
     */
    private void qr_popup() {

        LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();
        View root_signup = layoutInflater.inflate(R.layout.popup_qr_booking, null);
        RelativeLayout title_layout = (RelativeLayout) root_signup.findViewById(R.id.title_layout);

        Button exitBtn = (Button) root_signup.findViewById(R.id.exitBtn);

        LinearLayout main_layout = (LinearLayout) root_signup.findViewById(R.id.main_layout);
        ImageView qr_img = (ImageView) root_signup.findViewById(R.id.qr_img);
        RelativeLayout qr_layout = (RelativeLayout) root_signup.findViewById(R.id.qr_layout);
        TextView txtBookingID = (TextView) root_signup.findViewById(R.id.txtBookingID);
        txtBookingID.setTextColor(getResources().getColor(R.color.white));

        // The title gets rounded top corners and the body (gd2) rounded bottom corners, so
        // together they form one card rounded at all four corners.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        gd.setColor(Color.parseColor(tertiary_color));
        title_layout.setBackgroundDrawable(gd);

        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        gd2.setColor(Color.parseColor(tertiary_color));
        main_layout.setBackgroundDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        gd3.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gd3.setColor(Color.parseColor(tertiary_color));
        qr_layout.setBackgroundDrawable(gd3);

        final Dialog qr_dialog = new Dialog(contextpage);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(root_signup);
        qr_dialog.setCancelable(true);
        // The copied layout parameters are applied unchanged; only the transparent background and
        // the centring alter the default window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(qr_dialog.getWindow().getAttributes());
        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(lp);
        qr_dialog.getWindow().setGravity(Gravity.CENTER);
        qr_dialog.show();

        txtBookingID.setText(booking_number);
        if (bitmap_check_in != null) {
            qr_img.setImageBitmap(bitmap_check_in);
        }
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qr_dialog.dismiss();
            }
        });
    }

    /**
     * Encodes the given text into bitmap_check_in off the UI thread, then reveals the QR entry on
     * the UI thread. Encoding failures are only printed and the entry is still shown afterwards,
     * in which case the popup has no image.
     */
    public class createQRCode extends AsyncTask<String, String, String> {
        String encoded;

        public createQRCode(String encoded) {
            this.encoded = encoded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The field is written on the worker thread. onPostExecute runs only after
                // doInBackground returns, so a popup opened from the newly visible entry sees the
                // finished bitmap.
                bitmap_check_in = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            qr_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns text into a QR matrix QRcodeWidth pixels on each side and paints it pixel by pixel. It
     * returns null when the writer rejects the input with IllegalArgumentException, while a
     * WriterException goes to the caller.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeWidth, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // Pixels are stored row by row, so module (x, y) lands at index y times width plus x. With
        // a 500-wide matrix, row 2, column 3 is index 1003.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                // Set modules take the black colour resource and unset ones white; the resource is
                // looked up again for every pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 stores two bytes per pixel, so a 500 by 500 code takes about 500,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Fetches the booking detail with a GET and parses rooms, extras, header fields and prices
     * into activity fields on the worker thread. On the UI thread it then either shows an error
     * alert or fills the screen and decides on cancellation and the QR code. no_connection and
     * connection_error carry a failure from the worker to onPostExecute.
     */
    public class HotelBookedJSON extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog has already tried to show this dialog, so this call has no
            // further effect when that attempt succeeded.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... Url) {

            // Every id is appended as a query parameter. HOTEL_ID from the intent may be empty,
            // and the server's reply then decides hotel_id.
            final String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=BookingApps&action=bookingListV2&company_id=" + company_id_hotel + "&booking_id=" + booking_id + "&agent=" + agent + "&hotel_id=" + hotel_id_from_dashboard;
            System.out.print(url);
            HttpURLConnection con = null;
            try {
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // The body read through Connector.read is parsed as one JSON object. result,
                // price, room_list and extra_list are all required, and a missing one raises
                // JSONException and takes the error path.
                String response = Connector.read(con);
                final String json = response.toString();
                try {
                    JSONObject objJSON = new JSONObject(json);
                    JSONObject obj_result = objJSON.getJSONObject("result");
                    JSONObject obj_price = obj_result.getJSONObject("price");
                    JSONArray room_list = obj_result.getJSONArray("room_list");
                    JSONArray extra_list = obj_result.getJSONArray("extra_list");
                    // The lists are cleared and refilled on the worker thread; the adapters are
                    // attached to them only afterwards, in onPostExecute.
                    model_rooms.clear();
                    for (int i = 0; i < room_list.length(); i++) {
                        JSONObject objTemp_cms = room_list.getJSONObject(i);
                        Model_Room model_room = new Model_Room();
                        String room_id = objTemp_cms.getString("room_id");
                        String room_name = objTemp_cms.getString("name");
                        int quantity = objTemp_cms.getInt("quantity");
                        model_room.setRoom_id(room_id);
                        model_room.setName(room_name);
                        model_room.setQuantity(quantity);
                        model_rooms.add(model_room);
                    }
                    model_extras.clear();
                    for (int i = 0; i < extra_list.length(); i++) {
                        JSONObject objTemp_cms = extra_list.getJSONObject(i);
                        Model_Extra model_extra = new Model_Extra();
                        String extra_id = objTemp_cms.getString("extra_id");
                        String extra_name = objTemp_cms.getString("name");

                        model_extra.setName(extra_name);
                        model_extra.setExtra_id(extra_id);
                        model_extras.add(model_extra);
                    }

                    // Each getString here needs its key present. A missing key stops parsing at
                    // that point, leaving earlier fields set and later ones unchanged.
                    hotel_id = obj_result.getString("hotel_id");
                    hotel_name = obj_result.getString("hotel_name");
                    date_from = obj_result.getString("date_from");
                    date_to = obj_result.getString("date_to");
                    payment_method = obj_result.getString("payment_method");
                    booking_number = obj_result.getString("booking_number");
                    allow_cancel = obj_result.getInt("allow_cancel");
                    allow_review = obj_result.getString("allow_review");
                    // cancel_notice is optional; when it is absent, the field keeps its previous
                    // value, which starts empty.
                    if (obj_result.has("cancel_notice")) {
                        cancel_notice = obj_result.getString("cancel_notice");
                    }
                    currency = obj_price.getString("currency");

                    // Each price arrives as a string. Empty text or "null" means 0, so a room
                    // value of "" gives 0 while "120.5" gives 120.5.
                    String room_price1 = obj_price.getString("room");
                    if (room_price1.equals("") || room_price1.equals("null") || room_price1.equals(null)) {
                        room_price = 0;
                    } else {
                        room_price = Double.parseDouble(room_price1);
                    }

                    String extra_price1 = obj_price.getString("extra");
                    if (extra_price1.equals("") || extra_price1.equals("null") || extra_price1.equals(null)) {
                        extra_price = 0;
                    } else {
                        extra_price = Double.parseDouble(extra_price1);
                    }

                    String total_price1 = obj_price.getString("total");
                    if (total_price1.equals("") || total_price1.equals("null") || total_price1.equals(null)) {
                        total_price = 0;
                    } else {
                        total_price = Double.parseDouble(total_price1);
                    }

                    String tax_price1 = obj_price.getString("tax");
                    if (tax_price1.equals("") || tax_price1.equals("null") || tax_price1.equals(null)) {
                        tax_price = 0;
                    } else {
                        tax_price = Double.parseDouble(tax_price1);
                    }

                    String deposit_price1 = obj_price.getString("deposit");
                    if (deposit_price1.equals("") || deposit_price1.equals("null") || deposit_price1.equals(null)) {
                        deposit_price = 0;
                    } else {
                        deposit_price = Double.parseDouble(deposit_price1);
                    }

                    String discount_price1 = obj_price.getString("discount");
                    if (discount_price1.equals("") || discount_price1.equals("null") || discount_price1.equals(null)) {
                        discount_price = 0;
                    } else {
                        discount_price = Double.parseDouble(discount_price1);
                    }

                    // This status is compared with confirmed in onPostExecute to decide on the QR
                    // code.
                    status_hotel = obj_result.getString("status");
                    date_booking = obj_result.getString("date_booking");

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            } finally {
                // The connection is released on every path, including after a parse failure.
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            pd.dismiss();
            // On failure the alert is the only change; labels and lists keep their earlier
            // contents.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                txtDateCheckIn.setText(dateDisplay(date_from));

                // An empty date_to leaves the checkout text unchanged. date_from is always
                // formatted and becomes empty if it cannot be parsed.
                if (!date_to.isEmpty()) {
                    txtDatecheckout.setText(dateDisplay(date_to));
                }
                double extra_price_new = extra_price;
                double discount = 0;

                // A discount larger than the room price spills over onto extras, capped at the
                // extra price. Example: room 100, extras 50, discount 130 gives 30 off extras and
                // 20 left; a discount of 200 caps at 50 and leaves 0. When the discount does not
                // exceed the room price, extras are shown in full.
                if (discount_price > room_price) {
                    if (extra_price > 0.00) {
                        discount = discount_price - room_price;
                        if (discount > extra_price) {
                            discount = extra_price;
                        }
                        extra_price_new = extra_price - discount;
                    }
                } else {
                    discount = 0;
                }

                // Amounts show two decimals and then the currency code from the response;
                // String.format uses the default locale, so the decimal mark follows the device.
                txtextraprice_discount.setText("-" + String.format("%.2f", discount) + " " + currency);
                txtextraprice_ori.setText(String.format("%.2f", extra_price) + " " + currency);
                txtextraprice.setText(String.format("%.2f", extra_price_new) + " " + currency);
                txttotalprice.setText(String.format("%.2f", total_price) + " " + currency);
                txtdeposit.setText(String.format("%.2f", deposit_price) + " " + currency);


                SpannableStringBuilder str = new SpannableStringBuilder(resources_language.getString(R.string.booking_details) + " - " + booking_number);
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtBooking_title.setText(str);


                //setData
                rv_roomlist.setAdapter(new RoomListV2Adapter(contextpage, model_rooms));
                // A new adapter over the shared room list is attached on each load; its rows read
                // room_price, discount_price and currency from the activity when they are bound.
                LinearLayoutManager linearLayoutManager2;
                linearLayoutManager2 = new LinearLayoutManager(contextpage);
                rv_roomlist.setLayoutManager(linearLayoutManager2);


                rv_extra.setAdapter(new ExtraListAdapter(contextpage, model_extras));
                LinearLayoutManager linearLayoutManager;
                linearLayoutManager = new LinearLayoutManager(contextpage);
                rv_extra.setLayoutManager(linearLayoutManager);

                // The extras section is hidden when the booking has no extras.
                if (model_extras.size() == 0) {
                    extra_layout.setVisibility(View.GONE);
                } else {
                    extra_layout.setVisibility(View.VISIBLE);
                }

                // A non-zero allow_cancel shows the cancel bar and starts fetching the policy text
                // that the confirm dialog displays.
                if (allow_cancel == 0) {
                    btnCancel.setVisibility(View.GONE);
                } else {
                    new CancellationPolicy().execute();
                    btnCancel.setVisibility(View.VISIBLE);
                }

                // QR codes are made only for confirmed bookings. With a hotel id, today must fall
                // between date_from and date_to inclusive: diffTime from today is at most 0 to
                // date_from and at least 0 to date_to. Without one, date_from must be exactly
                // today. An unparseable date makes diffTime return 0, so it counts as today.
                if (status_hotel.equals("confirmed")) {
                    if (!hotel_id.isEmpty()) {
                        if (diffTime("", date_from) <= 0 && diffTime("", date_to) >= 0) {
                            new createQRCode(booking_number).execute();
                        }
                    } else {
                        if (diffTime("", date_from) == 0) {
                            new createQRCode(booking_number).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns date_to minus date_from in milliseconds, both parsed as yyyy-MM-dd at midnight in
     * the default time zone. An empty date_from means today at midnight, found by formatting and
     * reparsing the current time. Tomorrow against today gives 86,400,000 and yesterday gives
     * -86,400,000, outside daylight-saving changes. A ParseException is printed and 0 returned.
     */
    public long diffTime(String date_from, String date_to) {
        long different = 0;
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            long myDate;
            Date dateuntil;
            if (date_from.equals("")) {
                // today at midnight, so that dates are compared by day
                dateuntil = simpledateformat.parse(simpledateformat.format(Calendar.getInstance().getTime()));
                Calendar c = Calendar.getInstance();
                c.setTime(dateuntil);
                simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                myDate = c.getTimeInMillis();
                different = simpledateformat.parse(date_to).getTime() - myDate;

            } else {
                dateuntil = simpledateformat.parse(date_from);
                Calendar c = Calendar.getInstance();
                c.setTime(dateuntil);
                Date dateToTime = simpledateformat.parse(date_to);
                Calendar c2 = Calendar.getInstance();
                c2.setTime(dateToTime);
                myDate = c.getTimeInMillis();
                long myDateTo = c2.getTimeInMillis();
                different = myDateTo - myDate;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return different;
    }

    /**
     * Binds each room from the shared list but prices every row from the booking-wide fields, so
     * each row shows the whole room price, discount and net total next to its own name and
     * quantity.
     */
    public class RoomListV2Adapter extends RecyclerView.Adapter<RoomListV2Adapter.RoomListV2ViewHolder> {
        Context c;
        ArrayList<Model_Room> model_rooms;

        public RoomListV2Adapter(Context contextpage, ArrayList<Model_Room> model_rooms) {
            this.c = contextpage;
            this.model_rooms = model_rooms;
        }

        @Override
        public RoomListV2Adapter.RoomListV2ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v_messages = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_roomv2, parent, false);
            RoomListV2ViewHolder v_messages_holder = new RoomListV2ViewHolder(v_messages);
            return v_messages_holder;
        }

        @Override
        public void onBindViewHolder(RoomListV2Adapter.RoomListV2ViewHolder holder, int position) {
            final Model_Room item = model_rooms.get(position);

            holder.txtRoomName.setText(item.getName());
            // The unit figure is the booking-wide room price divided by this row's quantity, so
            // 300 over 3 rooms shows 100.00 x 3. A quantity of 0 gives Infinity or NaN through
            // double division rather than an exception.
            double quantity = room_price / item.getQuantity();
            holder.txtRoomQuantity.setText(String.format("%.2f", quantity) + " " + currency + " x " + item.getQuantity());

            holder.txtroompriceori.setText(String.format("%.2f", room_price) + " " + currency);

            // Caps the discount at the room price by writing the activity field itself, so it
            // stays capped for later rows and rebinds. With room 100 and discount 130, the row
            // shows -100.00 and a net of 0.00.
            if (discount_price > room_price) {
                discount_price = room_price;
            }
            holder.txtroompricediscount.setText("-" + String.format("%.2f", discount_price) + " " + currency);

            double total = room_price - discount_price;
            if (total < 0) {
                total = 0;
            }
            holder.txtroomprice.setText(String.format("%.2f", total) + " " + currency);

            // The title depends on the HOTEL_ID extra, not on the hotel_id from the response: an
            // empty extra shows the package price title, anything else the room price title.
            if (hotel_id_from_dashboard.isEmpty()) {
                holder.txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_packageprice));
            } else {
                holder.txtroomprice_title.setText(resources_language.getString(R.string.booking_hotel_roomprice));
            }
        }


        @Override
        public int getItemCount() {
            return model_rooms.size();
        }

        public class RoomListV2ViewHolder extends RecyclerView.ViewHolder {
            TextView txtRoomName, txtRoomQuantity, txtroompriceori, txtroompricediscount, txtroomprice, txtroomprice_title;

            public RoomListV2ViewHolder(View itemView) {
                super(itemView);

                txtRoomName = (TextView) itemView.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) itemView.findViewById(R.id.txtRoomQuantity);
                txtroompriceori = (TextView) itemView.findViewById(R.id.txtroompriceori);
                txtroompricediscount = (TextView) itemView.findViewById(R.id.txtroompricediscount);
                txtroomprice = (TextView) itemView.findViewById(R.id.txtroomprice);
                txtroomprice_title = (TextView) itemView.findViewById(R.id.txtroomprice_title);
            }
        }
    }

    /**
     * Plain holder for one room_list entry; quantity is the count shown and the divisor for the
     * unit price.
     */
    public class Model_Room {
        String room_id, name;
        int quantity;

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }
    }


    /**
     * Lists extras by name only; each card's quantity view is hidden when its holder is created.
     */
    public class ExtraListAdapter extends RecyclerView.Adapter<ExtraListAdapter.ExtraListViewHolder> {
        Context c;
        ArrayList<Model_Extra> model_extras;

        public ExtraListAdapter(Context contextpage, ArrayList<Model_Extra> model_extras) {
            this.c = contextpage;
            this.model_extras = model_extras;
        }

        @Override
        public ExtraListAdapter.ExtraListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v_messages = LayoutInflater.from(c).inflate(R.layout.cardview_dashboard_extra_list, parent, false);
            ExtraListViewHolder v_messages_holder = new ExtraListAdapter.ExtraListViewHolder(v_messages);
            return v_messages_holder;
        }

        @Override
        public void onBindViewHolder(ExtraListAdapter.ExtraListViewHolder holder, int position) {
            final Model_Extra item = model_extras.get(position);
            holder.txtRoomName.setText(item.getName());
        }


        @Override
        public int getItemCount() {
            return model_extras.size();
        }

        public class ExtraListViewHolder extends RecyclerView.ViewHolder {
            TextView txtRoomName, txtRoomQuantity;

            public ExtraListViewHolder(View itemView) {
                super(itemView);
                txtRoomName = (TextView) itemView.findViewById(R.id.txtRoomName);
                txtRoomQuantity = (TextView) itemView.findViewById(R.id.txtRoomQuantity);
                txtRoomQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for one extra_list entry; only the name is displayed.
     */
    public class Model_Extra {
        String extra_id, name;

        public String getExtra_id() {
            return extra_id;
        }

        public void setExtra_id(String extra_id) {
            this.extra_id = extra_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Returns a progress dialog that cannot be cancelled, using the progressdialog layout. It is
     * shown before the layout is set, because ProgressDialog builds its own content when first
     * shown and would replace a layout set earlier. A BadTokenException from a window that cannot
     * host dialogs is ignored, and ColorDrawable(0) makes the frame fully transparent.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException ex) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Reformats a yyyy-MM-dd string with the pattern dd MMM yyyy, with English month abbreviations
     * fixed by Locale.US. Input that cannot be parsed gives an empty string.
     */
    public String dateDisplay(String dateInput) {
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String dateDisplay = "";
        try {
            Date date = simpledateformat.parse(dateInput);
            SimpleDateFormat displayformat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            String display = displayformat.format(date);
            dateDisplay = display;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateDisplay;
    }


    /**
     * The menu supplies the menuRight item that toggles the right-hand drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer sits on the right edge, so it opens and closes with Gravity.RIGHT; other
        // items fall through to the default handling.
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

    /**
     * A logged-in status of "1" triggers the agent check first. status is read again afterwards
     * because that check can reset it to "0" before the drawer is rebuilt for the current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        status = loginstatus.getPreferences(this, "status");
        DrawerItem drawereritems = new DrawerItem();
        drawereritems.DrawerItem(Dashboard_Hotel_DetailsV2.this, rv_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With no stored agent (empty or the text "null"), the saved login keys are blanked, status is
     * set to "0", and the app restarts at HomePage_v2 as a fresh task, clearing this screen from
     * the back stack. Otherwise the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        String agent_status = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        if (agent_status.equals("") || agent_status.equals("null")) {
            SharedPreferences settings2 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = settings2.edit();
            editor2.putString("agent", "");
            editor2.putString("access_key", "");
            editor2.putString("aKey", "");
            editor2.putString("role", "");

            editor2.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent check = new Intent(this, HomePage_v2.class);
            check.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(check);
        } else {
            AgentCheckingClass check = new AgentCheckingClass();
            check.checkingAgentStatus(this);
        }
    }

//--------------------------------------------------------------

    public void connection_alert(String msg) {

        // Shows the error text in an untitled alert whose OK button just cancels it; the screen
        // stays as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the cancellation as a form body and reads a JSON reply. Status OK opens the dashboard,
     * any other status shows the server message, and an I/O or parse failure shows an alert.
     */
    public class sendCancel_Booking extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, agent_key, email, password, error, error_message;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Dashboard_Hotel_DetailsV2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            HttpsURLConnection urlConnection;
            final String urlString = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=BookingApps&action=cancelBookingV2";

            // The form body starts with "&", and hotel_id is the value from the booking response,
            // so this request depends on HotelBookedJSON having succeeded; the cancel bar appears
            // only after that.
            String urlParameters = "&company_id=" + company_id_hotel + "&agent=" + agent + "&hotel_id=" + hotel_id +
                    "&booking_id=" + booking_id;
            // writeBytes sends one byte per char, which matches the UTF-8 length computed here as
            // long as the parameters are ASCII.
            byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            try {
                URL url = new URL(urlString);
                // The cast requires the configured API address to use https.
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + urlString);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());
                try {
                    final String json = response.toString();

                    JSONObject objJSON = new JSONObject(json);
                    success = objJSON.getString("status");

                    // Any status other than OK must come with a message field; without one, a
                    // JSONException sends the flow to the alert path.
                    if (!success.equals("OK")) {
                        error_message = objJSON.getString("message");
                    } else {
                        error_message = "none";
                    }

                } catch (JSONException e) {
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
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            pd.dismiss();
            System.out.println("FINISH");
            if (no_connection) {
                connection_alert(connection_error);
            } else if (error_message.equals("none")) {
                Toast.makeText(getApplicationContext(), "Cancellation will be processed", Toast.LENGTH_LONG).show();

                Intent myIntent = new Intent(Dashboard_Hotel_DetailsV2.this, Dashboard_Activity.class);
                startActivity(myIntent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the hotel's cancellation policy text into cancellation_policy with a GET. A missing
     * result or field leaves it empty, which makes the confirm dialog tick the agreement box for
     * the user. A failure shows an alert but leaves the cancel bar visible.
     */
    public class CancellationPolicy extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... Url) {

            // Uses the app_url_api_hotel address, unlike the booking calls, together with the
            // hotel_id from the booking response, so it runs only after that response is parsed.
            final String url = getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=cancellationPolicy&company_id=" + company_id_hotel + "&hotel_id=" + hotel_id;
            System.out.print(url);
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();
                // optional default is GET
                con.setRequestMethod("GET");
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                final String json = response.toString();
                try {
                    JSONObject objJSON = new JSONObject(json);
                    // The has checks let a valid JSON reply without these keys pass silently
                    // instead of being treated as an error.
                    if (objJSON.has("result")) {
                        JSONObject objResult = objJSON.getJSONObject("result");
                        if (objResult.has("cancellation_policy")) {
                            cancellation_policy = objResult.getString("cancellation_policy");
                        }
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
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
            }
        }
    }

}
