/*
 * Shows the signed-in user's referral profile, a QR code for their referral code and the customers
 * they referred, and lets them copy, share or invite. onCreate reads the "user_detail" JSON and
 * "level" extras, loads theme colours and language through mainDataDefault, finds the views, then
 * setDefault starts getDetails and getList. getDetails fills the shared referral_code and
 * main_user_* fields and starts createQRCode; getList reads main_user_* when building level_1
 * rows, so it depends on getDetails running first. Platform AsyncTask.execute() runs tasks one at
 * a time on a serial executor, which gives that order. The invite dialog chains searchEmail,
 * CustomerInviteAdapter and shareSearch, and any reply carrying redirect "login" sends control to
 * checkingAgentStatus.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.Activity;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referral_Details_List extends AppCompatActivity {
    ArrayList <Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    DrawerLayout drawer;
    /**
     * A Login_Page_Activity built with new rather than launched; it is used only for its
     * getPreferences/setPreferences helpers, which read and write the "status" flag.
     */
    Login_Page_Activity loginstatus;
    String status;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack,txtHotelName,txtType,txtDate,txtReferralCode;
    ImageView btnShareReferral;
    Context contextpage,context_language;
    ImageView qr_img,img_hotel;
    RecyclerView rv_customer;
    /**
     * Colour fields hold hex strings from the "AppColorTheme" preferences and are passed straight
     * to Color.parseColor. The theme must be stored before this screen opens, because parseColor
     * throws IllegalArgumentException on the "null" default.
     */
    String company_id, company_name,                user_detail,
            primary_color,secondary_color,tertiary_color, quaternary_color, quinary_color,
            button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    /**
     * Adapter and list share one ArrayList instance, so getList must refill model_customers in
     * place with clear/addAll rather than assign a new list.
     */
    CustomerAdapter customerAdapter;
    ArrayList<Model_Customer> model_customers = new ArrayList<>();
    /**
     * Expected to be "level_1" or "level_2", and replaced by the intent extra. It picks how
     * getList builds rows and how CustomerViewHolder tints them; any other value yields no rows
     * and untinted rows.
     */
    String level = "level_1";
    int transparent_color;
    /**
     * Requested pixel width and height of the generated QR bitmap.
     */
    public static final int QRcodeWidth = 600;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only reacts to this
     * value.
     */
    private static final int REQUEST = 112;
    /**
     * referral_code stays null until getDetails parses an OK reply, so the copy and share buttons
     * pass null before that.
     */
    String language, referral_code;
    Resources resources_language;
    String outgoing_chat;
    /**
     * Empty until getDetails fills them; level_1 rows and the QR popup's "by" line copy whatever
     * they hold at that moment.
     */
    String agent,main_user_full_name = "",main_user_email = "",main_date_join = "";
    TextView btnInvite;
    /**
     * Null until createQRCode finishes; the QR tap and the save button check it, so the popup
     * cannot open before a code exists.
     */
    Bitmap bitmap_qr_referral = null;
    /**
     * Shared by reference with the CustomerInviteAdapter of the invite dialog; searchEmail refills
     * it in place.
     */
    ArrayList<Model_Invite_Customer> model_invite_customers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // company_id is read from resources here, but mainDataDefault then overwrites it from the
        // "AppCompanyID" preferences, default "".
        company_id = getResources().getString(R.string.company_id);
        company_name = getResources().getString(R.string.company_name);
        contextpage = this;
        // The launching intent must carry extras: "user_detail" is the JSON text parsed by
        // getDetails, and "level" selects the list mode.
        Bundle extras = getIntent().getExtras();
        user_detail = extras.getString("user_detail");
        level = extras.getString("level");
        // Must run before the views are themed below, since nav_top_color and resources_language
        // are used immediately.
        mainDataDefault();
        setContentView(R.layout.referral_details_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is synced but its indicator is disabled, so no hamburger icon appears; the
        // right-hand drawer is opened only from the menuRight item in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Exact, case-sensitive match: only lowercase "#ffffff" switches the status bar to
            // black, and "#FFFFFF" takes the else branch with a white status bar.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }


        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // The status flag is read here and again in onResume, where "1" triggers the agent check
        // and the drawer is rebuilt from it.
        status = loginstatus.getPreferences(Referral_Details_List.this, "status");
        Log.d("status", status);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        img_hotel = (ImageView) findViewById(R.id.img_hotel);
        qr_img = (ImageView) findViewById(R.id.qr_img);
        txtHotelName = (TextView) findViewById(R.id.txtHotelName);
        txtType = (TextView) findViewById(R.id.txtType);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtReferralCode = (TextView) findViewById(R.id.txtReferralCode);
        btnShareReferral = (ImageView) findViewById(R.id.btnShareReferral);
        btnInvite = (TextView) findViewById(R.id.btnInvite);
        rv_customer = (RecyclerView) findViewById(R.id.rv_customer);
        // setDefault needs every view above to be found already, because it writes to them and
        // starts both network tasks.
        setDefault();
        qr_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is offered only after createQRCode has produced a bitmap, so early
                // taps do nothing.
                if(bitmap_qr_referral != null){
                    qr_popup();
                }
            }
        });
        txtReferralCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the code currently shown; before getDetails succeeds this is null.
                setClipboard(contextpage,referral_code);
            }
        });
        btnShareReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text takes the form "<localized referral label> : <code>", sent as
                // plain text through a system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, resources_language.getString(R.string.referral_code)+" : "+ referral_code);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, resources_language.getString(R.string.travel_details_share) +" : "));
            }
        });
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_dialog();
            }
        });
    }

    /**
     * Re-reads the theme, resets the customer list with a fresh adapter, fills the header and
     * starts getDetails and getList. Each call therefore repeats both loads and replaces the
     * adapter.
     */
    public void setDefault(){
        mainDataDefault();
        btnInvite.setText(resources_language.getString(R.string.invite));
        // Cleared before the adapter is built so stale rows never flash while getList runs.
        model_customers.clear();
        customerAdapter = new CustomerAdapter(contextpage, model_customers);
        rv_customer.setLayoutManager(new LinearLayoutManager(contextpage));
        rv_customer.setAdapter(customerAdapter);
        img_hotel.setImageResource(R.drawable.logo_hotel);
        img_hotel.setAdjustViewBounds(true);
        txtHotelName.setText(company_name);
        txtReferralCode.setTextColor(Color.parseColor(secondary_color));


        // Queued in this order on AsyncTask's serial executor, so getDetails sets main_user_*
        // before getList builds level_1 rows from them.
        new getDetails().execute();
        new getList().execute();


    }
    /**
     * Loads per-screen settings from four SharedPreferences files: theme colours, company id,
     * logged-in agent and chosen language. Missing string entries become the text "null", the
     * company id becomes "" and the transparent colour becomes 0.
     */
    public void mainDataDefault() {
        SharedPreferences themesharedPref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = themesharedPref.getString("primary", "null");
        secondary_color = themesharedPref.getString("secondary", "null");
        tertiary_color = themesharedPref.getString("tertiary", "null");
        quaternary_color = themesharedPref.getString("quaternary", "null");
        quinary_color = themesharedPref.getString("quinary", "null");
        button_color = themesharedPref.getString("button", "null");
        title_color = themesharedPref.getString("title", "null");
        dashboard_color = themesharedPref.getString("dashboard", "null");
        nav_top_color = themesharedPref.getString("nav_top", "null");
        logo_color = themesharedPref.getString("logo", "null");
        icon_color = themesharedPref.getString("icon", "null");
        toolbar_color = themesharedPref.getString("toolbar", "null");
        transparent_color = themesharedPref.getInt("transparent", 0);
        outgoing_chat = themesharedPref.getString("outgoing_chat","null");

        SharedPreferences sharedPref = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // Overwrites the resource company id read in onCreate; every request URL uses this value.
        company_id = sharedPref.getString("COMPANY_ID", "");

        SharedPreferences sharedPrefagent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedPrefagent.getString("agent", "null");
        SharedPreferences themesharedPref2 = getSharedPreferences("LanguageChoices", android.content.Context.MODE_PRIVATE);
        language = themesharedPref2.getString("language", "en");
        LocaleHelper.getLanguage(contextpage).equals(language);
        // All visible text is read from resources_language, a context localised to the stored
        // language, rather than getResources(), so labels follow the in-app language choice.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }
    /**
     * Appends "&lang=<code>" unless the stored language is empty or "null"; for example
     * "...?form=X" with "en" becomes "...?form=X&lang=en". It adds '&', so the input must already
     * hold a query string. It also refreshes the language field as a side effect.
     */
    public String addLangAPI(String url_str){
        SharedPreferences themesharedPref2 = getSharedPreferences("LanguageChoices", android.content.Context.MODE_PRIVATE);
        language = themesharedPref2.getString("language", "en");
        String finalurl ="";
        if(!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            finalurl = url_str + "&lang=" + language;
        }else{
            finalurl = url_str;
        }
        return finalurl;

    }
    /**
     * Builds the bottom invite sheet: an email search box and a button that runs searchEmail, plus
     * a result list bound to model_invite_customers. Tapping a result starts shareSearch, which
     * dismisses this dialog. The local rv_customer and customerAdapter shadow the fields of the
     * same names, and the listeners below use these locals.
     */
    private void share_dialog() {
        View v = getLayoutInflater().inflate(R.layout.popup_referral_share, null);
        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        RelativeLayout doneBtn_layout = (RelativeLayout) v.findViewById(R.id.doneBtn_layout);
        Button doneBtn = (Button) v.findViewById(R.id.doneBtn);
        LinearLayout search_layout = (LinearLayout) v.findViewById(R.id.search_layout);
        RelativeLayout buttonSearch = (RelativeLayout) v.findViewById(R.id.buttonSearch);
        TextView txtbtnSearch = (TextView) v.findViewById(R.id.txtbtnSearch);
        EditText etSearch = (EditText) v.findViewById(R.id.etSearch);
        ImageView btnclear_text = (ImageView) v.findViewById(R.id.btnclear_text);
        LinearLayout no_item_search_layout = (LinearLayout) v.findViewById(R.id.no_item_search_layout);
        RecyclerView rv_customer = (RecyclerView) v.findViewById(R.id.rv_customer);
        TextView txtMessage_search = (TextView) v.findViewById(R.id.txtMessage_search);
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        txtBigTitle.setText(resources_language.getString(R.string.invite));
        etSearch.setHint(resources_language.getString(R.string.search_email));
        txtbtnSearch.setText(resources_language.getString(R.string.search));
        txtMessage_search.setText(resources_language.getString(R.string.no_result));

        GradientDrawable mGradientDrawablev2 = new GradientDrawable();
        mGradientDrawablev2.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable radii come in x/y pairs for top-left, top-right, bottom-right and
        // bottom-left, so {30,30,30,30,0,0,0,0} rounds only the two top corners of the title bar.
        mGradientDrawablev2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0});
        mGradientDrawablev2.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(mGradientDrawablev2);

        final Dialog mBottomSheetDialog = new Dialog(contextpage);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView(v);
        mBottomSheetDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mBottomSheetDialog.getWindow().getAttributes());
        // Only the width is forced to full screen; the height keeps the value copied from the
        // dialog's own attributes.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;


        // A transparent window background lets the rounded title drawable show instead of the
        // default dialog frame.
        mBottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mBottomSheetDialog.getWindow().setAttributes(layoutParams);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        mBottomSheetDialog.show();
        search_layout.setVisibility(View.VISIBLE);
        doneBtn_layout.setVisibility(View.GONE);
        no_item_search_layout.setVisibility(View.GONE);
        // The shared result list is emptied so that results from an earlier search do not reappear
        // when the sheet opens again.
        model_invite_customers.clear();
        CustomerInviteAdapter customerAdapter = new CustomerInviteAdapter(contextpage, model_invite_customers,mBottomSheetDialog);
        rv_customer.setLayoutManager(new LinearLayoutManager(contextpage));
        rv_customer.setAdapter(customerAdapter);
        GradientDrawable mGradientDrawablev3 = new GradientDrawable();
        mGradientDrawablev3.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the top-right and bottom-right corners, so the search button reads as the
        // right end of the search field.
        mGradientDrawablev3.setCornerRadii(new float[] { 0, 0, 20, 20, 20, 20, 0, 0});
        mGradientDrawablev3.setColor(Color.parseColor(primary_color));
        buttonSearch.setBackgroundDrawable(mGradientDrawablev3);
        txtbtnSearch.setTextColor(getResources().getColor(R.color.white));
        // The done button is hidden above and its click handler does nothing.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed before validation, so trailing spaces do not cause rejection;
                // invalid or empty text shows a toast and sends no request.
                String findEmail = etSearch.getText().toString().trim();
                if(isEmailValid(findEmail)) {
                    new searchEmail(findEmail, customerAdapter, no_item_search_layout).execute();
                }else{
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Clears the text, the results and the "no result" message together, returning the sheet
        // to its starting state.
        btnclear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                model_invite_customers.clear();
                customerAdapter.notifyDataSetChanged();
                no_item_search_layout.setVisibility(View.GONE);
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

    }
    /**
     * Uses Android's built-in email pattern and requires the whole input to match, so partial
     * matches inside longer text fail.
     */
    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows a centred dialog with the QR bitmap, company name and "by <full name>", plus save and
     * print buttons. Both buttons capture qr_layout's drawing cache, so they output the rendered
     * layout region rather than the raw QR bitmap.
     */
    private void qr_popup() {
        View v = getLayoutInflater().inflate(R.layout.popup_qr_v2, null);
        RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);
        LinearLayout main_layout = (LinearLayout) v.findViewById(R.id.main_layout);
        ImageView qr_img = (ImageView) v.findViewById(R.id.qr_img);
        RelativeLayout qr_layout = (RelativeLayout) v.findViewById(R.id.qr_layout);
        TextView txtCompanyName = (TextView) v.findViewById(R.id.txtCompanyName);
        TextView txtStaffName = (TextView) v.findViewById(R.id.txtStaffName);
        RelativeLayout btnSave = (RelativeLayout) v.findViewById(R.id.btnSave);
        RelativeLayout btnPrint = (RelativeLayout) v.findViewById(R.id.btnPrint);
        TextView txtbtnSave = (TextView) v.findViewById(R.id.txtbtnSave);
        TextView txtbtnPrint = (TextView) v.findViewById(R.id.txtbtnPrint);
        txtbtnSave.setText(resources_language.getString(R.string.save_qr));
        txtbtnPrint.setText(resources_language.getString(R.string.print_qr));

        GradientDrawable mGradientDrawablev20 = new GradientDrawable();
        mGradientDrawablev20.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawablev20.setCornerRadius(15);

        // One drawable instance backs both the save and print buttons, so changing its colour or
        // radius affects both.
        mGradientDrawablev20.setColor(Color.parseColor(secondary_color));
        btnSave.setBackgroundDrawable(mGradientDrawablev20);
        txtbtnSave.setTextColor(Color.parseColor(button_color));
        btnPrint.setBackgroundDrawable(mGradientDrawablev20);
        txtbtnPrint.setTextColor(Color.parseColor(button_color));
        txtCompanyName.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.referral_qr));


        GradientDrawable mGradientDrawablev2 = new GradientDrawable();
        mGradientDrawablev2.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawablev2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0});
        mGradientDrawablev2.setColor(Color.parseColor(nav_top_color));
        title_layout.setBackgroundDrawable(mGradientDrawablev2);

        GradientDrawable mGradientDrawable2 = new GradientDrawable();
        mGradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable2.setCornerRadius(0);
        mGradientDrawable2.setColor(Color.parseColor(nav_top_color));
        qr_layout.setBackgroundDrawable(mGradientDrawable2);

        GradientDrawable mGradientDrawablev3 = new GradientDrawable();
        mGradientDrawablev3.setShape(GradientDrawable.RECTANGLE);
        // Rounds only the bottom corners, matching the top-rounded title bar so the two pieces
        // form one card.
        mGradientDrawablev3.setCornerRadii(new float[] { 0, 0, 0, 0, 30, 30, 30, 30});
        mGradientDrawablev3.setColor(Color.parseColor(nav_top_color));
        main_layout.setBackgroundDrawable(mGradientDrawablev3);

        final Dialog qr_dialog = new Dialog(contextpage);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(v);
        qr_dialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(qr_dialog.getWindow().getAttributes());
        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(layoutParams);
        qr_dialog.getWindow().setGravity(Gravity.CENTER);
        qr_dialog.show();
        txtCompanyName.setText(getResources().getString(R.string.company_name));
        // Uses main_user_full_name as it stands when the popup opens; it is empty if getDetails
        // has not filled it.
        txtStaffName.setText(resources_language.getString(R.string.by) + " " + main_user_full_name);
        if(bitmap_qr_referral != null){
            qr_img.setImageBitmap(bitmap_qr_referral);
        }
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a bitmap of qr_layout as currently drawn on screen and hands it to
                // PrintHelper.
                qr_layout.setDrawingCacheEnabled(true);
                qr_layout.buildDrawingCache();
                Bitmap bm = qr_layout.getDrawingCache();
                printQR(bm);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 storage writing needs a runtime grant. Without it this only requests
                // permission, and the save happens in onRequestPermissionsResult, which writes
                // bitmap_qr_referral instead of the layout capture.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] PERMISSIONS = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    if (!hasPermissions(contextpage, PERMISSIONS)) {
                        ActivityCompat.requestPermissions((Activity) contextpage, PERMISSIONS, REQUEST);
                    } else {
                        try {

                            if(bitmap_qr_referral != null){
                                qr_layout.setDrawingCacheEnabled(true);
                                qr_layout.buildDrawingCache();
                                Bitmap bm = qr_layout.getDrawingCache();
                                saveImageToExternal(bm);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {

                        if(bitmap_qr_referral != null){
                            qr_layout.setDrawingCacheEnabled(true);
                            qr_layout.buildDrawingCache();
                            Bitmap bm = qr_layout.getDrawingCache();
                            saveImageToExternal(bm);

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qr_dialog.dismiss();
            }
        });
    }
    /**
     * Renders the encrypted referral text into bitmap_qr_referral on a background thread, then
     * shows it in qr_img on the UI thread. A WriterException is only printed; a null from
     * TextToImageEncode leaves qr_img empty and the QR tap does nothing.
     */
    public class createQRCode extends AsyncTask<String, String, String> {

        String encoded;

        public createQRCode(String encoded){
            this.encoded = encoded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String doInBackground(String... data) {
            try {
                // Writes the shared field from the worker thread; onPostExecute reads it
                // afterwards on the UI thread.
                bitmap_qr_referral = TextToImageEncode(encoded);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            qr_img.setImageBitmap(bitmap_qr_referral);
            qr_img.setAdjustViewBounds(true);

        }
    }
    /**
     * Encodes Value as a QR code of QRcodeWidth by QRcodeWidth, maps each matrix cell to the black
     * or white colour resource and copies the pixels into a new bitmap. Returns null when the
     * encoder throws IllegalArgumentException for the input.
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

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row-major: cell (x, y) goes to y * width + x, so with width 600
            // the cell (5, 2) lands at index 1205.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // A set bit marks a dark module and gets the black resource colour; clear bits get
                // white.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black):getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 stores 16 bits per pixel, half of ARGB_8888, which is enough for a two-colour
        // image.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        // The row stride passed is the literal 600, the same value as QRcodeWidth.
        bitmap.setPixels(pixels, 0, 600, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }
    /**
     * Returns true below API 23, or when context or permissions is null; otherwise it returns
     * false at the first permission not granted. An empty list returns true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only one permission is requested, so only grantResults[0] is checked; a cancelled
            // request yields an empty array and falls to the toast.
            case REQUEST: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Saves the raw QR bitmap instead of the qr_layout capture that the save
                        // button writes when permission already exists.
                        saveImageToExternal(bitmap_qr_referral);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(contextpage, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }
    /**
     * Sends the bitmap to the system print flow. SCALE_MODE_FIT scales the whole image onto the
     * page without cropping, and the job is named "QR_" followed by the user's full name.
     */
    private void printQR(Bitmap bitmap) {
        System.out.println(" sfjgkljdfkgll ");
        PrintHelper photoPrinter = new PrintHelper(contextpage);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("QR_" + main_user_full_name, bitmap);

    }

    /**
     * Writes the bitmap as PNG to "<external storage root>/<company name with spaces turned into
     * underscores>/userQR.png", so "My Hotel" becomes folder "My_Hotel". Each save overwrites the
     * same file, and the media scanner is then told about it so galleries can list it.
     */
    public void saveImageToExternal(Bitmap imgBitmap) throws IOException {
        String compname = getResources().getString(R.string.company_name).replace(" ","_");
        String fname = "userQR.png";
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + compname);
        if (!direct.exists()) {
            direct.mkdirs();
        }

        File file = new File(direct, fname);
        // Opening the stream happens before the try, so its FileNotFoundException reaches the
        // caller as-is; failures inside the try are rethrown as a bare IOException without the
        // cause.
        FileOutputStream out = new FileOutputStream(file);
        try{
            // PNG is lossless, so the quality value 100 has no effect on the output.
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(contextpage, new String[]{file.getAbsolutePath()}, null, new
                    MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);

                        }
                    });

        } catch (Exception e) {
            throw new IOException();
        }

        // The toast is reached only after a successful write; any thrown IOException skips it.
        Toast.makeText(getApplicationContext(), "Saved!",Toast.LENGTH_LONG).show();
    }
    /**
     * Parses the user_detail JSON passed in the intent, with no network call. An OK status fills
     * referral_code, the main_user_* fields and staff_group, then onPostExecute shows them and
     * starts QR generation. A non-OK reply may carry a redirect, and a JSON error is shown with
     * the raw text.
     */
    public class getDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        String staff_group = "";
        int total_1st = 0,
                total_1st_week = 0,
                total_1st_month = 0,
                total_2nd = 0,
                total_2nd_week = 0,
                total_2nd_month = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        protected String doInBackground(String... data){

            try {
                JSONObject innerobj = new JSONObject(user_detail);

                // getString throws JSONException when "status" or any required key below is
                // missing, which lands in the catch and shows the error alert.
                if(innerobj.getString("status").equals("OK")){
                    JSONObject result_details = innerobj.getJSONObject("result");
                    referral_code = result_details.getString("referral_code");
                    main_date_join = result_details.getString("date_join");
                    main_user_email = result_details.getString("email");
                    main_user_full_name = result_details.getString("full_name");
                    staff_group = result_details.getString("staff_group");
                    JSONObject total_object = result_details.getJSONObject("total");
                    total_1st = total_object.getJSONObject("lvl_1").getInt("overall");
                    total_2nd = total_object.getJSONObject("lvl_2").getInt("overall");
                } else {
                    String result = innerobj.getString("result");
                    // Android's getString returns a nested object's JSON text, so a leading '{'
                    // tells an object result (which may hold "redirect") from a plain message.
                    if (result.startsWith("{")) {
                        JSONObject str_result = innerobj.getJSONObject("result");
                        redirect = str_result.getString("redirect");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                no_connection = true;
                connection_error = e.getMessage() +  " \n " + user_detail;
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Checks run in priority order: parse error alert, then login redirect, then the
            // display update, which needs a non-null referral_code.
            if(no_connection){
                connection_alert(connection_error);

            }else{
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else if (referral_code != null) {
                    txtType.setText(staff_group);
                    // date_join must be "yyyy-MM-dd HH:mm:ss"; otherwise dateDisplay returns an
                    // empty string.
                    txtDate.setText(dateDisplay(main_date_join));
                    txtReferralCode.setText(referral_code);

                    String finalUrl = referral_code;
                    String encryptedMsg = "";
                    try {
                        // The QR carries the AESCrypt-encrypted referral code rather than the
                        // plain code, so a scanner must decrypt it with the same fixed password.
                        // On GeneralSecurityException encryptedMsg stays empty and is still passed
                        // on.
                        encryptedMsg = AESCrypt.encrypt("QR_SECRET_KEY_PLACEHOLDER", finalUrl);
                    } catch (GeneralSecurityException e) {
                    }
                    System.out.println(finalUrl + " encryptedMsg " + encryptedMsg);

                    new createQRCode(encryptedMsg).execute();

                }
            }

        }
    }
    /**
     * POSTs an email to the searchCustomer action and turns the "result" array into
     * Model_Invite_Customer entries. On success it replaces the shared invite list and toggles the
     * "no result" layout; otherwise it alerts or redirects. Reads only the constructor arguments
     * and activity fields.
     */
    public class searchEmail extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error = "", success, search;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        CustomerInviteAdapter customerAdapter;
        LinearLayout no_item_search_layout;
        ArrayList<Model_Invite_Customer> results = new ArrayList<>();
        public searchEmail(String search, CustomerInviteAdapter customerAdapter,LinearLayout no_item_search_layout){
            this.search = search;
            this.customerAdapter = customerAdapter;
            this.no_item_search_layout = no_item_search_layout;
        }
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        protected String doInBackground(String... data){
            HttpsURLConnection connection=null;
            String baseUrl;
            try {
                baseUrl = "&email=" + URLEncoder.encode(search, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                baseUrl = "&email=" + search;
            }
            String post_parameter = baseUrl;
            // Content-Length is the UTF-8 byte count; the body is ASCII after encoding, so it
            // matches the bytes writeBytes sends.
            int postDataLength = post_parameter.getBytes(Charset.forName("UTF-8")).length;
            // Query parameters identify the agent, company and platform; addLangAPI then appends
            // the language.
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralProgrammeApps&action=searchCustomer&agent=" + agent + "&platform=hotel&company_id="+company_id+"&dev=1";
            String fecth_url = addLangAPI(url);
            try {
                URL obj = new URL(fecth_url);
                // The app_url_api_hotel_c3 resource must be an https URL, because a plain http
                // connection cannot be cast to HttpsURLConnection.
                connection = (HttpsURLConnection) obj.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( postDataLength));
                connection.setDoOutput( true );
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(post_parameter);
                wr.flush();
                wr.close();
                // Reading the response code sends the request; getInputStream below throws
                // IOException for HTTP error codes, which is reported as a connection error.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + fecth_url);
                System.out.println("Post parameters : " + post_parameter);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("RESPONSE DELETE : " + response.toString());
                try {
                    JSONObject obj_response = new JSONObject(response.toString());
                    String status = obj_response.getString("status");
                    if(status.equals("OK")){
                        error = "none";
                        results.clear();

                    }

                    if (status.equals("OK")) {

                        error = "none";
                        // Each array entry must hold all six string keys; one missing key aborts
                        // the whole parse through JSONException.
                        JSONArray array_results = obj_response.getJSONArray("result");
                        for (int i = 0; i < array_results.length(); i++) {
                            JSONObject reward_obj = array_results.getJSONObject(i);
                            String customer_id = reward_obj.getString("customer_id");
                            String full_name = reward_obj.getString("full_name");
                            String first_name = reward_obj.getString("first_name");
                            String last_name = reward_obj.getString("last_name");
                            String type = reward_obj.getString("type");
                            String email = reward_obj.getString("email");


                            Model_Invite_Customer model_voucher = new Model_Invite_Customer();
                            model_voucher.setCustomer_id(customer_id);
                            model_voucher.setFull_name(full_name);
                            model_voucher.setEmail(email);
                            model_voucher.setType(type);
                            model_voucher.setLast_name(last_name);
                            model_voucher.setFirst_name(first_name);
                            model_voucher.setSelected(false);
                            results.add(model_voucher);



                        }
                    }else{
                        // A non-OK reply must include "message"; it is kept as the error text
                        // shown by onPostExecute.
                        error = obj_response.getString("message");
                        String result = obj_response.getString("result");
                        if (result.startsWith("{")) {
                            JSONObject str_result = obj_response.getJSONObject("result");
                            redirect = str_result.getString("redirect");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() +  response.toString();
                }


            } catch(IOException e) {

                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();

            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if(no_connection){
                connection_alert(connection_error);
            }else{
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    // error is "none" only after an OK parse; the shared list is then replaced and
                    // the adapter notified, with an empty result showing the "no result" layout.
                    if(error.equals("none")) {
                        model_invite_customers.clear();
                        model_invite_customers.addAll(results);

                        if(model_invite_customers.size() > 0){
                            no_item_search_layout.setVisibility(View.GONE);
                        }else{
                            no_item_search_layout.setVisibility(View.VISIBLE);
                        }
                        customerAdapter.notifyDataSetChanged();
                    }else{
                        connection_alert(error);
                    }
                }
            }

        }
    }
    /**
     * GETs page 1 of the referral list and builds Model_Customer rows whose shape depends on
     * level. Rows are applied whenever results is non-null: a parsed non-OK reply clears the list,
     * and a failure mid-loop leaves the rows parsed so far. A network or early parse failure keeps
     * the old rows and shows an alert.
     */
    public class getList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        ArrayList<Model_Customer> results = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        protected String doInBackground(String... data){

            SharedPreferences sharedPref = Referral_Details_List.this.getSharedPreferences("LoginItemUser", Referral_Details_List.this.MODE_PRIVATE);
            String agent = sharedPref.getString("agent", "null");
            String url_details = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralProgrammeApps&action=referralList&company_id=" + company_id +"&platform=hotel" +"&agent=" + agent + "&page=1";
            // Spaces are replaced with %20 before the language is appended; no other characters
            // are encoded.
            String fecth_url = addLangAPI(url_details.replace(" ","%20"));
            HttpURLConnection conn;

            try {
                URL url = new URL(fecth_url);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + fecth_url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                System.out.println(" result : " + sb.toString());
                try {
                    JSONObject innerobj = new JSONObject(sb.toString());
                    String status = innerobj.getString("status");
                    // The list is created only after status is read, so results stays null when
                    // the body is not JSON or has no "status".
                    results = new ArrayList<>();
                    if(status.equals("OK")){
                        JSONObject result_object = innerobj.getJSONObject("result");
                        JSONArray array_list = result_object.getJSONArray("list");
                        for(int i = 0 ; i < array_list.length() ; i++){
                            JSONObject item_obj = array_list.getJSONObject(i);
                            String customer_id = item_obj.getString("customer_id");
                            String first_name = item_obj.getString("first_name");
                            String last_name = item_obj.getString("last_name");
                            String full_name = item_obj.getString("full_name");
                            String email = item_obj.getString("email");
                            String date_join = item_obj.getString("date_join");

                            // Level 1 makes one row per referred customer: side A repeats the
                            // logged-in user from getDetails' fields, and side B is that customer.
                            if(level.equals("level_1")){
                                Model_Customer model_customer = new Model_Customer();
                                model_customer.setCustomer_id("");
                                model_customer.setEmail(main_user_email);
                                model_customer.setDate_join(main_date_join);
                                model_customer.setFull_name(main_user_full_name);
                                model_customer.setFirst_name("");
                                model_customer.setLast_name("");
                                model_customer.setB_customer_id(customer_id);
                                model_customer.setB_email(email);
                                model_customer.setB_date_join(date_join);
                                model_customer.setB_full_name(full_name);
                                model_customer.setB_first_name(first_name);
                                model_customer.setB_last_name(last_name);
                                results.add(model_customer);
                            }else if(level.equals("level_2")) {
                                String referral = item_obj.getString("referral");
                                if (referral.startsWith("{")) {
                                    JSONObject referral_obj = item_obj.getJSONObject("referral");
                                    JSONArray array_referral = referral_obj.getJSONArray("list");
                                    for(int b = 0 ; b < array_referral.length() ; b++){
                                        JSONObject item_obj_b = array_referral.getJSONObject(b);
                                        String b_customer_id = item_obj_b.getString("customer_id");
                                        String b_first_name = item_obj_b.getString("first_name");
                                        String b_last_name = item_obj_b.getString("last_name");
                                        String b_full_name = item_obj_b.getString("full_name");
                                        String b_email = item_obj_b.getString("email");
                                        String b_date_join = item_obj_b.getString("date_join");

                                        Model_Customer model_customer = new Model_Customer();
                                        model_customer.setCustomer_id(customer_id);
                                        model_customer.setEmail(email);
                                        model_customer.setDate_join(date_join);
                                        model_customer.setFull_name(full_name);
                                        model_customer.setFirst_name(first_name);
                                        model_customer.setLast_name(last_name);
                                        model_customer.setB_customer_id(b_customer_id);
                                        model_customer.setB_email(b_email);
                                        model_customer.setB_date_join(b_date_join);
                                        model_customer.setB_full_name(b_full_name);
                                        model_customer.setB_first_name(b_first_name);
                                        model_customer.setB_last_name(b_last_name);
                                        results.add(model_customer);
                                    }
                                }
                            }




                        }


                    } else {
                        String result = innerobj.getString("result");
                        if (result.startsWith("{")) {
                            JSONObject str_result = innerobj.getJSONObject("result");
                            redirect = str_result.getString("redirect");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage() +  " \n " + sb.toString();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Applied before the error check, so partial or emptied results still reach the screen
            // alongside an alert.
            if (results != null) {
                model_customers.clear();
                model_customers.addAll(results);
                customerAdapter.notifyDataSetChanged();
            }

            if(no_connection){
                connection_alert(connection_error);

            }else {
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    customerAdapter.notifyDataSetChanged();
                }

            }

        }
    }
    /**
     * Shows each Model_Customer as a referrer (A) to referee (B) pair of names and emails, with
     * level icons and colours set in the view holder.
     */
    public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {


        Context context;
        ArrayList<Model_Customer> model_customers;

        public CustomerAdapter(Context context, ArrayList<Model_Customer> model_customers) {
            this.context = context;
            this.model_customers = model_customers;
        }

        @Override
        public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v;

            v = LayoutInflater.from(context).inflate(R.layout.cardview_referral_customer, viewGroup, false);


            return new CustomerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CustomerViewHolder holder, final int position) {
            final Model_Customer myListData = model_customers.get(position);






            holder.txtEmail_A.setText(myListData.getEmail());
            holder.txtName_A.setText(myListData.getFull_name());
            holder.txtEmail_B.setText(myListData.getB_email());
            holder.txtName_B.setText(myListData.getB_full_name());


        }
        @Override
        public int getItemCount() {
            return model_customers.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as the view type gives each row its own type, so holders are
         * never recycled between positions and each row gets a new holder.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class CustomerViewHolder extends RecyclerView.ViewHolder {

            ImageView img_level_A,img_level_B;
            ImageView imgArrow;
            TextView txtLevel_A, txtName_A, txtEmail_A ,txtLevel_B, txtName_B , txtEmail_B;
            public CustomerViewHolder(View itemView) {
                super(itemView);
                img_level_A = (ImageView) itemView.findViewById(R.id.img_level_A);
                txtLevel_A = (TextView) itemView.findViewById(R.id.txtLevel_A);
                txtName_A = (TextView) itemView.findViewById(R.id.txtName_A);
                txtEmail_A = (TextView) itemView.findViewById(R.id.txtEmail_A);
                img_level_B = (ImageView) itemView.findViewById(R.id.img_level_B);
                txtLevel_B = (TextView) itemView.findViewById(R.id.txtLevel_B);
                txtName_B = (TextView) itemView.findViewById(R.id.txtName_B);
                txtEmail_B = (TextView) itemView.findViewById(R.id.txtEmail_B);
                imgArrow = (ImageView) itemView.findViewById(R.id.imgArrow);

                // Level 1 shows a VIP icon with no number on side A and "1" on side B in the
                // primary colour; level 2 labels the sides "1" and "2" in the secondary colour.
                if(level.equals("level_1")){
                    ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(Color.parseColor(primary_color)));
                    ImageViewCompat.setImageTintList(img_level_A, ColorStateList.valueOf(Color.parseColor(primary_color)));
                    ImageViewCompat.setImageTintList(img_level_B, ColorStateList.valueOf(Color.parseColor(primary_color)));
                    img_level_A.setImageResource(R.drawable.ic_vip);

                    txtLevel_A.setText("");
                    txtLevel_B.setTextColor(Color.parseColor(primary_color));
                    txtLevel_B.setText("1");
                }else if(level.equals("level_2")){
                    ImageViewCompat.setImageTintList(imgArrow, ColorStateList.valueOf(Color.parseColor(secondary_color)));
                    ImageViewCompat.setImageTintList(img_level_A, ColorStateList.valueOf(Color.parseColor(secondary_color)));
                    ImageViewCompat.setImageTintList(img_level_B, ColorStateList.valueOf(Color.parseColor(secondary_color)));
                    img_level_A.setImageResource(R.drawable.ic_membership_empty);

                    txtLevel_A.setTextColor(Color.parseColor(secondary_color));
                    txtLevel_B.setTextColor(Color.parseColor(secondary_color));
                    txtLevel_A.setText("1");
                    txtLevel_B.setText("2");
                }

            }
        }

    }
    /**
     * Lists invite search results with the account-type icon. Tapping a row sends that customer an
     * invite through shareSearch and passes the dialog along so it can be dismissed.
     */
    public class CustomerInviteAdapter extends RecyclerView.Adapter<CustomerInviteAdapter.CustomerViewHolder> {

        Context context;
        ArrayList<Model_Invite_Customer> model_invite_customers;
        Dialog share_dialog;
        public CustomerInviteAdapter(Context context, ArrayList<Model_Invite_Customer> model_invite_customers, Dialog share_dialog) {
            this.context = context;
            this.model_invite_customers = model_invite_customers;
            this.share_dialog = share_dialog;
        }

        @Override
        public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v;

            v = LayoutInflater.from(context).inflate(R.layout.cardview_voucher_referral, viewGroup, false);


            return new CustomerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final CustomerViewHolder holder, final int position) {
            final Model_Invite_Customer model_invite_customer = model_invite_customers.get(position);

            holder.txtName.setText(model_invite_customer.getFull_name());

            // Known types "facebook", "google" and "apple" get their own icons; "standard" and any
            // other value use the launcher icon.
            if(model_invite_customer.getType().equals("standard")){
                holder.img_user.setImageResource(R.mipmap.ic_launcher);
            }else if(model_invite_customer.getType().equals("facebook")){
                holder.img_user.setImageResource(R.drawable.ic_fb);
            }else if(model_invite_customer.getType().equals("google")){
                holder.img_user.setImageResource(R.drawable.ic_google);
            }else if(model_invite_customer.getType().equals("apple")){
                holder.img_user.setImageResource(R.drawable.ic_ios);
            }else{
                holder.img_user.setImageResource(R.mipmap.ic_launcher);
            }

            // The listener is replaced on every bind and captures this row's model, so the
            // position argument it receives is not needed.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    new shareSearch(model_invite_customer.getCustomer_id(), share_dialog).execute();

                }
            });
        }
        @Override
        public int getItemCount() {
            return model_invite_customers.size();
        }

        public class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            boolean chosen = false;
            ImageView img_chosen,img_user;
            TextView txtName;
            ItemClickListener itemClickListener;
            public CustomerViewHolder(View itemView) {
                super(itemView);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                img_chosen = (ImageView) itemView.findViewById(R.id.img_chosen);
                img_user = (ImageView) itemView.findViewById(R.id.img_user);
                // The selection mark is always hidden; chosen and the model's selected flag are
                // not shown in the UI.
                img_chosen.setVisibility(View.GONE);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }
    /**
     * POSTs a customer id to the sendRequest action and shows the server's message. It dismisses
     * the invite dialog after any reply that parsed and did not redirect, and leaves it open on
     * connection or parse errors.
     */
    public class shareSearch extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String customer_id, error_message, success;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        Dialog share_dialog;
        public shareSearch(String customer_id, Dialog share_dialog){
            this.customer_id = customer_id;
            this.share_dialog = share_dialog;
        }

        @Override
        protected void onPreExecute() {

            pd = createProgressDialog(contextpage);
            pd.show();

        }

        protected String doInBackground(String... data){
            HttpsURLConnection connection=null;
            // Only spaces are escaped in the customer id; the id is otherwise sent as received
            // from the search reply.
            String baseUrl=    ("&customer_id="+customer_id).replace(" ","%20");


            String post_parameter = baseUrl;
            int postDataLength = post_parameter.getBytes(Charset.forName("UTF-8")).length;
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralProgrammeApps&action=sendRequest&dev=1&agent="+agent+"&company_id="+company_id+"&platform=hotel";
            String fecth_url = addLangAPI(url);
            try {
                URL obj = new URL(fecth_url);
                connection = (HttpsURLConnection) obj.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( postDataLength));
                connection.setDoOutput( true );
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(post_parameter);
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + fecth_url);
                System.out.println("Post parameters : " + post_parameter);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                try {
                    JSONObject obj_response = new JSONObject(response.toString());
                    String status = obj_response.getString("status");

                    if(status.equals("OK")){
                        error_message = "none";
                        // An OK reply must include "message"; its absence raises JSONException and
                        // is reported as a connection error.
                        success = obj_response.getString("message");
                    }else{

                        error_message = obj_response.getString("message");

                        String result = obj_response.getString("result");
                        if (result.startsWith("{")) {
                            JSONObject str_result = obj_response.getJSONObject("result");
                            redirect = str_result.getString("redirect");
                        }

                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() +  " \n " + response.toString();
                }


            } catch(IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }



            return null;
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            if(no_connection){
                connection_alert(connection_error);
            }else{
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {



                    // Success and failure messages both appear in the same plain alert, and the
                    // invite sheet closes either way.
                    if(!error_message.equals("none")){
                        connection_alert(error_message);

                    }else{
                        connection_alert(success);
                    }
                    share_dialog.dismiss();

                }
            }

            // The progress dialog is dismissed last, after any alert or redirect has been started.
            pd.dismiss();
        }
    }
    /**
     * Holds one displayed row: the unprefixed fields are side A (the referrer) and the b_ fields
     * are side B (the referred customer), filled differently by getList per level.
     */
    public class Model_Customer{
        String customer_id,first_name,last_name,full_name,date_join,email,b_customer_id,b_first_name,b_last_name,
                b_full_name,b_date_join,b_email;

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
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

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getDate_join() {
            return date_join;
        }

        public void setDate_join(String date_join) {
            this.date_join = date_join;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getB_customer_id() {
            return b_customer_id;
        }

        public void setB_customer_id(String b_customer_id) {
            this.b_customer_id = b_customer_id;
        }

        public String getB_first_name() {
            return b_first_name;
        }

        public void setB_first_name(String b_first_name) {
            this.b_first_name = b_first_name;
        }

        public String getB_last_name() {
            return b_last_name;
        }

        public void setB_last_name(String b_last_name) {
            this.b_last_name = b_last_name;
        }

        public String getB_full_name() {
            return b_full_name;
        }

        public void setB_full_name(String b_full_name) {
            this.b_full_name = b_full_name;
        }

        public String getB_date_join() {
            return b_date_join;
        }

        public void setB_date_join(String b_date_join) {
            this.b_date_join = b_date_join;
        }

        public String getB_email() {
            return b_email;
        }

        public void setB_email(String b_email) {
            this.b_email = b_email;
        }
    }
    /**
     * One search hit from searchEmail: identity fields, account type used for the icon, and a
     * selected flag that searchEmail sets to false.
     */
    public class Model_Invite_Customer{
        String customer_id,full_name,first_name,last_name,type,email;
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
     * Uses the legacy text clipboard below API 11 and a labelled ClipData otherwise, then confirms
     * with a toast in both cases.
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Referral Code copied", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(getApplicationContext(), "Referral Code copied",Toast.LENGTH_SHORT).show();
    }
    /**
     * Shows a non-cancelable spinner with a transparent background and the custom progressdialog
     * layout. show() runs first because setContentView here expects the dialog's window to exist.
     * A BadTokenException from an invalid activity window is swallowed, so callers still get a
     * dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * The menuRight item toggles the right-hand drawer; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * On every resume the login flag is re-read; "1" triggers an agent check, and the drawer items
     * are rebuilt for the current status.
     */
    @Override
    public void onResume(){
        super.onResume();
        status = loginstatus.getPreferences(Referral_Details_List.this, "status");
        if(status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem drawerItemFun = new DrawerItem();
        drawerItemFun.DrawerItem(Referral_Details_List.this, rv_drawer, status,drawer);
    }
    @Override
    public void onPause(){
        super.onPause();

    }

    /**
     * If no agent id is stored (empty or "null"), it wipes the stored credentials, marks the login
     * status as "0" and restarts the app at HomePage_v2 in a new, cleared task. Otherwise it
     * delegates the check to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences sharedPref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = sharedPref.getString("agent", "null");
        if(agent.equals("") || agent.equals("null")){
            SharedPreferences sharedPref2 = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = sharedPref2.edit();
            editor2.putString("agent", "");
            editor2.putString("access_key", "");
            editor2.putString("aKey", "");
            editor2.putString("role", "");
            editor2.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Referral_Details_List.this, "status", "0");
            Intent i = new Intent(Referral_Details_List.this, HomePage_v2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Referral_Details_List.this.startActivity(i);
        }else {
            new AgentCheckingClass().checkingAgentStatus(Referral_Details_List.this);
        }
    }
    /**
     * Shows a message with an empty title and one OK button; network errors, server messages and
     * success text all use it.
     */
    public void connection_alert(final String result){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(Referral_Details_List.this);
        builder1.setTitle("");
        builder1.setMessage(result);
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
    /**
     * Converts "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy" with US month abbreviations, so month 03
     * becomes "Mar". Input that does not parse returns an empty string.
     */
    public String dateDisplay(String date){
        String Date = null;
        String DATE_FORMAT_2 = "dd MMM yyyy";
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat fm = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.US);
        try {
            Date da = fm.parse(date);
            SimpleDateFormat fmOut = new SimpleDateFormat(DATE_FORMAT_2, Locale.US);
            Date = fmOut.format(da);
        } catch (ParseException e) {
            e.printStackTrace();
            Date = "";
        }
        return Date;
    }
}
