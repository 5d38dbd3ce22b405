/*
 * Shows an agent's referral rewards for one month with running totals, and offers converting
 * rewards to points, withdrawing and reviewing cash and point records. Each onResume runs the
 * agent check, rebuilds the drawer and calls setDefault, which resets the month filter and calls
 * resetListing. getList then replaces page 1 and the summary, and scrolling runs getListSecond for
 * later pages. The filter, page, run_scrollistener and list_generation are shared by these tasks,
 * and list_generation lets a page from an earlier filter be dropped. The POST tasks show the
 * server's message in an alert and reload the listing on success.
 */
package com.albeto.app.vinters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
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
 * Screen state lives in instance fields that the inner AsyncTasks and adapters use directly, so
 * every inner class here depends on a live instance of this activity and on its themed and
 * localized fields.
 */
public class Referral_Report extends AppCompatActivity {

    RecyclerView rv_drawer;
    String company_id;
    String company_name;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtName,txtEmail,txtCommision,txtAvailable,txtCashOut,txtPoint,txtbtnConvert,txtbtnCash,txtbtnRecord,txtMessageNoItem,txtRedeemRewards,txtPendingTitle,txtPending,txtBtnBack,txtPointTitle,txtCommisionTitle,txtAvailableTitle,txtCashOutTitle;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    DrawerLayout drawer;

    ImageView img_convert, img_cash,img_record;
    LinearLayout btnConvert,btnCashOut,btnRedeem,btnRecord,no_item_layout,summary_bar,month_layout,top_layout,total_cashout_layout;
    RecyclerView rv_list;

    /**
     * allow_cash_out and the amounts on the next line are filled by getList from the server's
     * referral_commission block. final_amount is the available balance that caps both the convert
     * and the withdraw dialogs. point_fixed_amount and cash_out_min_amount are their minimums.
     */
    boolean allow_cash_out = false;
    double total= 0 , total_month=0,total_pending =0, final_amount=0,cash_out_total=0, cash_out_min_amount=0,point_total=0, point_fixed_amount=0, point_convert_amount=0;
    /**
     * The currency strings start empty and take the server's values after the first successful
     * getList. staff_name and staff_email come from the launching intent.
     */
    String currency="",cash_out_currency="",point_convert_currency="",staff_name,staff_email;

    /**
     * page is the last page requested. resetListing sets it to 1, each load-more step adds one,
     * and a failed or redirected later page steps it back. run_scrollistener gates further page
     * requests. list_generation counts resets, so a getListSecond created before a reset can tell
     * that its rows are stale.
     */
    int page = 1;
    boolean run_scrollistener=true;
    int list_generation = 0;
    PayWithRewardsAdapter payWithRewardsAdapter;
    RecyclerViewLoadMoreScroll scrollListener;
    LinearLayoutManager linearLayoutManager;

    /**
     * This is the single list that PayWithRewardsAdapter shows. setDefault makes a new adapter
     * over this same list object on each resume, and the list tasks change it in place on the UI
     * thread before notifying the adapter.
     */
    ArrayList<Model_PayWithReward> model_payWithRewards = new ArrayList<>();
    /**
     * These theme colors are read from preferences in mainDataDefault. Each is passed to
     * Color.parseColor where it is used, so the stored values must be color strings that method
     * accepts.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color,nav_top_color, logo_color,  title_color,  dashboard_color,  icon_color,  toolbar_color ;
    int transparent_color ;
    String status,outgoing_chat;
    Login_Page_Activity loginstatus;
    /**
     * chosen_button holds one of "0M", "1M", "2M" or "Other", and it alone decides which month
     * button setButtonDate paints as selected.
     */
    String chosen_button;
    RelativeLayout btnCurrentMonth, btnOneMonth, btnTwoMonth, btnOtherMonth;
    TextView txtCurrentMonth, txtOneMonth, txtTwoMonth, txtOtherMonth, txtSummaryMonthlyTitle,txtSummaryMonthlyCommission;
    /**
     * chosen_month is the month number without a leading zero, 1 to 12, and chosen_year is the
     * year number, both as text. getList and getListSecond add them to the request only when
     * chosen_month is not empty.
     */
    String chosen_month = "", chosen_year = "";
    /**
     * resetButtonMonth sets these to now and to the same moment one and two months back. They
     * label the month buttons, and each button derives its month and year from them.
     */
    Date currentdate = null;
    Date prev_1month = null;
    Date prev_2month = null;
    boolean is_member = false;

    /**
     * These back the two tabs of the transaction-record dialog. Both are cleared whenever a tab is
     * chosen, and the record adapters hold these same list objects.
     */
    ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns = new ArrayList<>();
    ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps = new ArrayList<>();

    /**
     * contextpage is this activity and serves as the context for dialogs, intents and adapters.
     * context_language and resources_language carry the chosen language. Every localized label is
     * read through resources_language, so it must be set before any view text is filled.
     */
    Context contextpage;
    String language,  agent;
    Context context_language;
    Resources resources_language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // company_id is read from resources here, but mainDataDefault below replaces it with the
        // stored COMPANY_ID value, which is empty when that preference was never written.
        company_id = this.getResources().getString(R.string.company_id);
        company_name = this.getResources().getString(R.string.company_name);
        contextpage=this;
        // The launching intent carries extras holding name and email, and setDefault shows them in
        // the header.
        Bundle b = getIntent().getExtras();
        staff_name=b.getString("name");
        staff_email=b.getString("email");
        // mainDataDefault must run before setContentView and the view setup below. The toolbar
        // color, the status-bar color and the back label read nav_top_color and
        // resources_language, and it is mainDataDefault that sets them.
        mainDataDefault();
        setContentView(R.layout.referral_report);


        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as the
        // "null" default used when the nav_top preference is missing, so this line needs a stored
        // color.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The drawer indicator is turned off after syncState, so the toolbar shows no drawer icon.
        // The right-hand drawer is opened from the menuRight item in onOptionsItemSelected
        // instead.
        toggle.setDrawerIndicatorEnabled(false);
        //end toolbar


        if (Build.VERSION.SDK_INT >= 21) {
            // Status-bar coloring needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
            // FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to take effect.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase text "#ffffff" picks the black color resource. Any other
            // spelling, such as "#FFFFFF", falls through to the stored color.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }

        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // The Login_Page_Activity instance is used here only for its getPreferences helper. The
        // status read now is just logged, and onResume reads it again before acting on it.
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(Referral_Report.this, "status");
        Log.d("status", status);

        //toolbar back
        btnBack =findViewById(R.id.btnBack);
        imgBtnBack =findViewById(R.id.imgBtnBack);
        txtBtnBack =findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        //end toolbar back

        top_layout=findViewById(R.id.top_layout);
        txtName=  findViewById(R.id.txtName);
        txtEmail=  findViewById(R.id.txtEmail);
        txtCommision=  findViewById(R.id.txtCommision);
        txtAvailable=  findViewById(R.id.txtAvailable);
        txtCashOut=  findViewById(R.id.txtCashOut);
        txtPointTitle=  findViewById(R.id.txtPointTitle);
        txtPoint=  findViewById(R.id.txtPoint);
        txtPendingTitle=  findViewById(R.id.txtPendingTitle);
        txtPending=  findViewById(R.id.txtPending);

        txtCommisionTitle=  findViewById(R.id.txtCommisionTitle);
        txtAvailableTitle=  findViewById(R.id.txtAvailableTitle);
        txtCashOutTitle=  findViewById(R.id.txtCashOutTitle);
        img_convert=  findViewById(R.id.img_convert);
        img_cash=  findViewById(R.id.img_cash);
        img_record=  findViewById(R.id.img_record);
        btnConvert=  findViewById(R.id.btnConvert);
        btnCashOut=  findViewById(R.id.btnCashOut);
        btnRedeem=  findViewById(R.id.btnRedeem);

        btnRecord=findViewById(R.id.btnRecord);
        txtbtnConvert=  findViewById(R.id.txtbtnConvert);
        txtbtnCash=  findViewById(R.id.txtbtnCash);
        txtbtnRecord=  findViewById(R.id.txtbtnRecord);
        txtRedeemRewards=  findViewById(R.id.txtRedeemRewards);

        no_item_layout=  findViewById(R.id.no_item_layout);
        rv_list = findViewById(R.id.rv_list);
        summary_bar=findViewById(R.id.summary_bar);
        txtSummaryMonthlyCommission=  findViewById(R.id.txtSummaryMonthlyCommission);
        txtSummaryMonthlyTitle=  findViewById(R.id.txtSummaryMonthlyTitle);

        month_layout=findViewById(R.id.month_layout);
        btnCurrentMonth=  findViewById(R.id.btnCurrentMonth);
        txtCurrentMonth=  findViewById(R.id.txtCurrentMonth);
        btnOneMonth=  findViewById(R.id.btnOneMonth);
        txtOneMonth=  findViewById(R.id.txtOneMonth);
        btnTwoMonth=  findViewById(R.id.btnTwoMonth);
        txtTwoMonth=  findViewById(R.id.txtTwoMonth);
        btnOtherMonth=  findViewById(R.id.btnOtherMonth);
        txtOtherMonth=  findViewById(R.id.txtOtherMonth);
        total_cashout_layout=  findViewById(R.id.total_cashout_layout);

        txtMessageNoItem =findViewById(R.id.txtMessageNoItem);


        //BUTTON CURRENT MONTH
        btnCurrentMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen_button = "0M";

                // Calendar.MONTH counts from 0, so one is added: a date in January gives 0 and
                // chosen_month "1". The button then repaints the filter and reloads page 1 for
                // that month.
                Calendar calendar1_next = Calendar.getInstance();
                calendar1_next.setTime(currentdate);
                int month1 = calendar1_next.get(Calendar.MONTH) + 1;
                int year1 = calendar1_next.get(Calendar.YEAR);

                chosen_month = month1 + "";
                chosen_year = year1 + "";

                setButtonDate();
                resetListing();


            }
        });
        //BUTTON 1 MONTH
        btnOneMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen_button = "1M";

                // setButtonDate reads only chosen_button, so calling it before chosen_month and
                // chosen_year are set gives the same result as the current-month button's order.
                // resetListing must still come last, because getList reads the month and year.
                setButtonDate();

                Calendar calendar2_next = Calendar.getInstance();
                // prev_1month was made with Calendar.add, so the year rolls back with it. When
                // currentdate is in January, prev_1month is in December and chosen_year becomes
                // the year before.
                calendar2_next.setTime(prev_1month);
                int month2 = calendar2_next.get(Calendar.MONTH) + 1;
                int year2 = calendar2_next.get(Calendar.YEAR);
                System.out.println(" DATE CLICKED 1MONTH " + month2 + " " + year2);
                chosen_month = month2 + "";
                chosen_year = year2 + "";
                resetListing();

            }
        });
        //BUTTON 2 MONTH
        btnTwoMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen_button = "2M";

                setButtonDate();

                Calendar calendar3_next = Calendar.getInstance();
                // Two months back from a date in February is December of the previous year, so
                // chosen_year is read from the shifted date rather than from currentdate.
                calendar3_next.setTime(prev_2month);
                int month3 = calendar3_next.get(Calendar.MONTH) + 1;
                int year3 = calendar3_next.get(Calendar.YEAR);
                System.out.println(" DATE CLICKED 2MONTH " + month3 + " " + year3);
                chosen_month = month3 + "";
                chosen_year = year3 + "";
                resetListing();

            }
        });

        //BUTTON OTHER
        btnOtherMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The Other button only opens the picker. chosen_button, the month and the reload
                // change only when the picker's done button is pressed, so closing it with exit
                // keeps the current filter.
                customDatePicker();

            }
        });

        btnRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dashboard opens on top of this screen. When the user comes back, onResume
                // reloads the report.
                Intent intent = new Intent(contextpage, Dashboard_Activity.class);
                startActivity(intent);
            }
        });

        btnConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(" jkdshgjkshgjkghsdg " + currency);
                // The dialog opens only when the available balance is strictly above the fixed
                // conversion unit. With point_fixed_amount 10.00, a balance of 10.00 shows the
                // toast with "10.00" as the minimum, while 10.01 opens the dialog.
                if (final_amount > 0 && final_amount > point_fixed_amount) {

                    pointconvert_dialog();

                } else {
                    Toast.makeText(contextpage, resources_language.getString(R.string.available_rewards_below_minimum_amount) + " " + String.format("%.2f", point_fixed_amount), Toast.LENGTH_SHORT).show();

                }
            }
        });

        btnCashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal happens on the Referral_Cashout screen. On return, onResume runs
                // setDefault again, so the totals, including the withdrawn figure, are fetched
                // anew and the month filter goes back to the current month.
                Intent intent = new Intent(contextpage, Referral_Cashout.class);
                startActivity(intent);
            }
        });

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The record dialog opens on its cash tab and loads it at once; see
                // recordtxn_dialog.
                recordtxn_dialog();

            }
        });




    }



    /**
     * Rebuilds the screen on each resume: header text and localized labels, a fresh adapter,
     * layout manager and scroll listener, month buttons reset to the current month, themed shapes,
     * and a page-1 reload. The three amount labels first show the activity field total with the
     * current currency, until getList writes the fetched figures.
     */
    public void setDefault() {
        txtName.setText(staff_name);
        txtEmail.setText(staff_email);
        txtCommision.setText(String.format("%.2f", total) + " " + currency);
        txtAvailable.setText(String.format("%.2f", total) + " " + currency);
        txtCashOut.setText(String.format("%.2f", total) + " " + currency);

        txtCommisionTitle.setText(resources_language.getString(R.string.total_rewards));
        txtAvailableTitle.setText(resources_language.getString(R.string.available));
        txtPendingTitle.setText(resources_language.getString(R.string.total_pending));
        txtCashOutTitle.setText(resources_language.getString(R.string.withdrawn));
        txtbtnConvert.setText(resources_language.getString(R.string.convert_redeem));
        txtbtnCash.setText(resources_language.getString(R.string.withdraw));
        txtbtnRecord.setText(resources_language.getString(R.string.record));
        txtRedeemRewards.setText(resources_language.getString(R.string.use_rewards));
        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));

        // onResume calls this method every time, so the previous scroll listener must be removed
        // before a new one is added. Otherwise every old listener would keep firing load-more on
        // scroll.
        if (scrollListener != null) {
            rv_list.removeOnScrollListener(scrollListener);
        }
        // The new adapter wraps the same model_payWithRewards list, so rows already in it stay
        // visible until getList replaces them.
        linearLayoutManager = new LinearLayoutManager(contextpage);
        scrollListener = new RecyclerViewLoadMoreScroll(linearLayoutManager);
        payWithRewardsAdapter = new PayWithRewardsAdapter(contextpage, model_payWithRewards);
        rv_list.setAdapter(payWithRewardsAdapter);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(scrollListener);

        no_item_layout.setVisibility(View.GONE);

        // resetButtonMonth puts the filter back to the current month before the reload below, so a
        // month picked earlier does not survive leaving and returning to the screen.
        resetButtonMonth();

        //month
        GradientDrawable shape_month = new GradientDrawable();
        shape_month.setShape(GradientDrawable.RECTANGLE);
        shape_month.setCornerRadius(15);
        shape_month.setColor(getResources().getColor(R.color.grey_border));
        month_layout.setBackgroundDrawable(shape_month);

// SUMMARY BAR
        GradientDrawable shape_summary = new GradientDrawable();
        shape_summary.setShape(GradientDrawable.RECTANGLE);
        shape_summary.setCornerRadius(30);
        shape_summary.setColor(Color.parseColor(toolbar_color));
        summary_bar.setBackgroundDrawable(shape_summary);

        // btnRedeem
        GradientDrawable shape_redeem = new GradientDrawable();
        shape_redeem.setShape(GradientDrawable.RECTANGLE);
        shape_redeem.setCornerRadius(10);
        shape_redeem.setColor(Color.parseColor(secondary_color));
        btnRedeem.setBackgroundDrawable(shape_redeem);
        txtRedeemRewards.setTextColor(Color.parseColor(button_color));

        //point convert
        ImageViewCompat.setImageTintList(img_convert, ColorStateList.valueOf(Color.parseColor(primary_color)));
        ImageViewCompat.setImageTintList(img_cash, ColorStateList.valueOf(Color.parseColor(secondary_color)));
        ImageViewCompat.setImageTintList(img_record, ColorStateList.valueOf(Color.parseColor(primary_color)));

        // resetListing calls scrollListener.setLoaded, so it must run after the new scrollListener
        // is created above. The month buttons reach resetListing only after this first setDefault
        // has run.
        resetListing();

        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The 500 ms delay and the run_scrollistener flag allow at most one next-page
                // request at a time. The flag is cleared here and set again by getListSecond
                // when more rows may follow or when the request failed, or by resetListing.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (run_scrollistener) {
                            page++;
                            run_scrollistener = false;
                            new getListSecond().execute();
                        }
                    }
                }, 500);
            }
        });


    }

    /**
     * Reads the theme colors, company id, agent key and chosen language from shared preferences
     * into the fields the rest of the screen uses. Missing string keys come back as the text
     * "null" rather than as null, so later checks on agent and language compare against that word.
     */
    public void mainDataDefault() {
        SharedPreferences sp = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = sp.getString("primary", "null");
        secondary_color = sp.getString("secondary", "null");
        tertiary_color = sp.getString("tertiary", "null");
        quaternary_color = sp.getString("quaternary", "null");
        quinary_color = sp.getString("quinary", "null");
        button_color = sp.getString("button", "null");
        title_color = sp.getString("title", "null");
        dashboard_color = sp.getString("dashboard", "null");
        nav_top_color = sp.getString("nav_top", "null");
        logo_color = sp.getString("logo", "null");
        icon_color = sp.getString("icon", "null");
        toolbar_color = sp.getString("toolbar", "null");
        transparent_color = sp.getInt("transparent", 0);
        outgoing_chat = sp.getString("outgoing_chat", "null");

        SharedPreferences sp_company = getSharedPreferences("AppCompanyID", Activity.MODE_PRIVATE);
        company_id = sp_company.getString("COMPANY_ID", "");

        SharedPreferences sp_user = getSharedPreferences("LoginItemUser", Activity.MODE_PRIVATE);
        // agent goes into every request URL. checkingAgentStatus treats an empty or "null" value
        // as logged out.
        agent = sp_user.getString("agent", "null");

        //language
        SharedPreferences sp_language = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sp_language.getString("language", "en");
        String currentLang = LocaleHelper.getLanguage(this);
        boolean isLanguageSame = false;
        if (currentLang.equals(language)) {
            isLanguageSame = true;
        }
        // LocaleHelper.setLocale returns a context for the chosen language, which defaults to
        // "en". resources_language, taken from it, supplies every localized string on this screen,
        // while getResources() is still used for colors and the API address.
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();
        //end language
    }

    /**
     * Appends the language as one more query parameter with a leading "&", so the given URL must
     * already contain a "?" query, as every caller's does. An empty language, or the text "null"
     * in any case, leaves the URL unchanged. With language "en", "...&platform=hotel" becomes
     * "...&platform=hotel&lang=en".
     */
    public String addLangAPI(String url) {
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            url = url + "&lang=" + language;
        }
        return url;
    }

    /**
     * Cuts a value to two decimals without rounding, working from its decimal text.
     */
    private double truncateTwoDecimals(double value) {
        // String.valueOf gives the shortest decimal text for the double, so 0.29, whose binary
        // value lies just below 0.29, stays 0.29 instead of dropping to 0.28. RoundingMode.DOWN
        // moves toward zero, so 12.349 becomes 12.34 and -1.239 becomes -1.23.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.DOWN).doubleValue();
    }


    /**
     * Starts a fresh page-1 load for the current filter. It sets page back to 1, reopens paging,
     * and advances the generation so a getListSecond still in flight drops its rows. It also marks
     * the scroll listener loaded before getList replaces the whole list. scrollListener must
     * already exist, so this runs only after setDefault.
     */
    public void resetListing() {
        page = 1;
        run_scrollistener = true;
        list_generation++;
        scrollListener.setLoaded();
        new getList().execute();
    }

    /**
     * Recomputes the three reference dates from now, labels the buttons with short US-English
     * month names, and sets the filter to the current month with "0M" chosen. Calendar.add clamps
     * the day: one month back from the 31st of March is the last day of February, so the labels
     * still step back exactly one month each.
     */
    public void resetButtonMonth() {

        Calendar calendar = Calendar.getInstance();
        currentdate = calendar.getTime();
        calendar.setTime(currentdate);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(currentdate);
        calendar1.add(Calendar.MONTH, -1);
        prev_1month = calendar1.getTime();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(currentdate);
        calendar2.add(Calendar.MONTH, -2);
        prev_2month = calendar2.getTime();

        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("MMM", Locale.US);
        txtCurrentMonth.setText(df.format(currentdate));
        txtOneMonth.setText(df.format(prev_1month));
        txtTwoMonth.setText(df.format(prev_2month));

        Calendar calendar1_next = Calendar.getInstance();
        calendar1_next.setTime(currentdate);
        int month1 = calendar1_next.get(Calendar.MONTH) + 1;
        int year1 = calendar1_next.get(Calendar.YEAR);

        chosen_month = month1 + "";
        chosen_year = year1 + "";
        chosen_button = "0M";

        // The Other label goes back to its plain text. A month picked in customDatePicker stays on
        // it only while "Other" is chosen.
        txtOtherMonth.setText("Other");

        setButtonDate();

    }

    /**
     * Paints all four filter buttons as unselected, then paints the one named by chosen_button as
     * selected, so an unknown value leaves all four unselected. Any choice other than "Other" also
     * restores the plain "Other" label, clearing a month shown there earlier.
     */
    public void setButtonDate() {
        setFilterButton_color(btnCurrentMonth, txtCurrentMonth, false);
        setFilterButton_color(btnOneMonth, txtOneMonth, false);
        setFilterButton_color(btnTwoMonth, txtTwoMonth, false);
        setFilterButton_color(btnOtherMonth, txtOtherMonth, false);

        if (!chosen_button.equals("Other")) {
            txtOtherMonth.setText("Other");
        }

        if (chosen_button.equals("0M")) {
            setFilterButton_color(btnCurrentMonth, txtCurrentMonth, true);
        } else if (chosen_button.equals("1M")) {
            setFilterButton_color(btnOneMonth, txtOneMonth, true);
        } else if (chosen_button.equals("2M")) {
            setFilterButton_color(btnTwoMonth, txtTwoMonth, true);
        } else if (chosen_button.equals("Other")) {
            setFilterButton_color(btnOtherMonth, txtOtherMonth, true);
        }

    }

    /**
     * Gives a filter button a rounded background: white with elevation 5 when selected, the grey
     * border color with no elevation otherwise. The text color is tertiary_color in both branches,
     * so only the background and elevation mark the choice. Elevation is set only from API 21,
     * where setElevation exists.
     */
    public void setFilterButton_color(RelativeLayout layout, TextView textView, boolean click) {


        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(15);

        if (click) {
            shape.setColor(getResources().getColor(R.color.white));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout.setElevation(5);
            }
            textView.setTextColor(Color.parseColor(tertiary_color));
        } else {
            shape.setColor(getResources().getColor(R.color.grey_border));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout.setElevation(0);
            }
            textView.setTextColor(Color.parseColor(tertiary_color));

        }
        layout.setBackgroundDrawable(shape);
    }

    /**
     * Shows a month-and-year picker in a non-cancelable dialog, limited to the range from five
     * years ago up to now. Done sets the "Other" filter from the picked month and year, labels the
     * Other button, repaints the buttons, reloads page 1 and closes. Exit only closes.
     */
    private void customDatePicker() {

        View view = getLayoutInflater().inflate(R.layout.popup_picker_month, null);
        RelativeLayout title_layout =(RelativeLayout) view.findViewById(R.id.title_layout);
        TextView txtBigTitle =(TextView) view.findViewById(R.id.txtBigTitle);
        Button exitBtn =(Button) view.findViewById(R.id.exitBtn);
        RelativeLayout main_layout =(RelativeLayout) view.findViewById(R.id.main_layout);
        Button doneBtn =(Button) view.findViewById(R.id.doneBtn);
        DatePicker datepicker =(DatePicker) view.findViewById(R.id.datepicker);

        // hide the day column so only month and year can be picked
        datepicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);

        // The minimum is a calendar moved back five years from the current moment, and the maximum
        // is the current time, so future months cannot be picked.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -5);
        datepicker.setMinDate(c.getTimeInMillis());
        datepicker.setMaxDate(System.currentTimeMillis());

        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.other_date));

        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        shape_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_title);

        GradientDrawable shape_body = new GradientDrawable();
        shape_body.setShape(GradientDrawable.RECTANGLE);
        shape_body.setCornerRadii(new float[]{0, 0, 0, 0, 30, 30, 30, 30});
        shape_body.setColor(this.getResources().getColor(R.color.white));
        main_layout.setBackgroundDrawable(shape_body);

        final Dialog date_dialog = new Dialog(contextpage);
        date_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        date_dialog.setContentView(view);
        // With setCancelable(false), back presses and outside taps do not close the dialog. Done
        // and exit are the only ways out.
        date_dialog.setCancelable(false);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(date_dialog.getWindow().getAttributes());
        date_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        date_dialog.getWindow().setAttributes(lp);
        date_dialog.getWindow().setGravity(Gravity.CENTER);
        date_dialog.show();

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen_button = "Other";
                // DatePicker.getMonth counts from 0, so one is added: picking March gives 2 and
                // month2 becomes 3.
                int month2 = datepicker.getMonth() + 1;
                int year2 = datepicker.getYear();

                System.out.println(" DATE CLICKED OTHERRRRRR " + month2 + " " + year2);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM", Locale.US);
                SimpleDateFormat formatter2 = new SimpleDateFormat("MMM yyyy", Locale.US);


                // The label is built by parsing text such as the year followed by " 3" with "yyyy
                // MM", then formatting it as "MMM yyyy", giving "Mar" and the year. A single-digit
                // month still parses, because separated numeric fields accept fewer digits. If
                // parsing fails, the label keeps its old text, but the filter below is still set.
                String _date = year2 + " " + month2;
                try {
                    Calendar calendar = Calendar.getInstance();
                    Date date = calendar.getTime();
                    date = formatter.parse(_date);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    txtOtherMonth.setText(formatter2.format(date));

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                chosen_month = "" + month2;
                chosen_year = "" + year2;

                setButtonDate();
                // resetListing comes after chosen_month and chosen_year are set, because getList
                // reads them when it builds its request.
                resetListing();
                date_dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                date_dialog.dismiss();
            }
        });
    }

    /**
     * Turns "year-month" text into a "MMM yyyy" label; for example, a year followed by "-3"
     * becomes "Mar" and that year. The month may lack a leading zero. If parsing fails, for
     * example when chosen_month is empty and the text is only "-", it returns the empty string, so
     * the summary title reads just "Total ".
     */
    public String getMonthYear(String _date) {
        String dateString = "";
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        try {
            Date date = inFormat.parse(_date);
            SimpleDateFormat outFormat = new SimpleDateFormat("MMM yyyy", Locale.US);
            dateString = outFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Opens a full-width dialog at the bottom of the screen for the amount of rewards to convert.
     * The text watcher keeps the amount between point_fixed_amount and final_amount and rounds it
     * down to a whole multiple of point_fixed_amount. It shows the points as amount times
     * point_convert_amount. Confirm posts the amount through convertPoint and closes the dialog.
     */
    private void pointconvert_dialog() {

        View view = getLayoutInflater().inflate(R.layout.popup_convert, null);
        RelativeLayout title_layout =(RelativeLayout) view.findViewById(R.id.title_layout);
        TextView txtBigTitle =(TextView) view.findViewById(R.id.txtBigTitle);
        LinearLayout no_item_layout =(LinearLayout) view.findViewById(R.id.no_item_layout);
        Button exitBtn =(Button) view.findViewById(R.id.exitBtn);
        TextView txtFixedPoint =(TextView) view.findViewById(R.id.txtFixedPoint);
        TextView txtConvertPoint =(TextView) view.findViewById(R.id.txtConvertPoint);
        TextView txtCurrency=(TextView) view.findViewById(R.id.txtCurrency);
        CheckBox checkAll=(CheckBox) view.findViewById(R.id.checkAll);
        EditText etAmount=(EditText) view.findViewById(R.id.etAmount);
        TextView txtPointReceive =(TextView) view.findViewById(R.id.txtPointReceived);
        Button btnConfirm =(Button) view.findViewById(R.id.btnConfirm);
        TextView txtAmountTitle =(TextView) view.findViewById(R.id.txtAmountTitle);
        TextView txtPointReceivedTitle =(TextView) view.findViewById(R.id.txtPointReceivedTitle);

        txtPointReceive.setText(String.format("%.2f", 0.00));
        // This title is replaced two lines below by the localized convert_point text, and that
        // later text is what shows.
        txtBigTitle.setText(getString(R.string.convert) + " " + point_convert_currency);
        btnConfirm.setText(resources_language.getString(R.string.confirm));
        txtBigTitle.setText(resources_language.getString(R.string.convert_point));
        txtAmountTitle.setText(resources_language.getString(R.string.amount));
        checkAll.setText(resources_language.getString(R.string.convert_all));
        txtPointReceivedTitle.setText(resources_language.getString(R.string.expected_points));


        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));

        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        shape_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_title);

        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_button.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(shape_button);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        final Dialog pointconvert_dialog = new Dialog(contextpage);
        pointconvert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pointconvert_dialog.setContentView(view);
        pointconvert_dialog.setCancelable(true);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(pointconvert_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        pointconvert_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pointconvert_dialog.getWindow().setAttributes(lp);
        pointconvert_dialog.getWindow().setGravity(Gravity.BOTTOM);
        pointconvert_dialog.show();

        //DATA DISPLAY
        txtFixedPoint.setText(String.format("%.2f", point_fixed_amount) + " " + currency);
        // The fixed amount is shown in the rewards currency and the conversion figure in the point
        // currency. The watcher below multiplies an accepted amount by point_convert_amount to get
        // the expected points.
        txtConvertPoint.setText(String.format("%.2f", point_convert_amount) + " " + point_convert_currency);
        txtCurrency.setText(currency);


        // Checking "convert all" writes the whole available balance into the field, and the text
        // watcher then rounds it down to a multiple of the fixed amount. Unchecking leaves the
        // field as it is.
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etAmount.setText(String.format("%.2f", final_amount));
                }
            }

        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etAmount.getText().toString();
                if (text.length() > 0) {
                    Double amount;
                    try {
                        // Text that is not a number, such as a lone "." while typing, shows zero
                        // points and disables Confirm instead of throwing.
                        amount = Double.parseDouble(text);
                    } catch (NumberFormatException e) {
                        txtPointReceive.setText(String.format("%.2f", 0.00));
                        btnConfirm.setEnabled(false);
                        return;
                    }
                    // An amount below the minimum is left as typed with Confirm disabled, so a
                    // larger figure can still be entered. Each setText here calls onTextChanged
                    // again with the adjusted text, and that second pass sees a value already in
                    // range.
                    if (amount < point_fixed_amount) {
                        txtPointReceive.setText(String.format("%.2f", 0.00));
                        btnConfirm.setEnabled(false);
                        return;
                    }
                    // Above the balance, the field is replaced with the balance. With final_amount
                    // 95 and an entry of 120, the amount becomes 95, and setText starts a nested
                    // pass on "95.00".
                    if (amount > final_amount) {
                        amount = final_amount;
                        etAmount.setText(String.format("%.2f", amount));
                    }

                    // The remainder against the fixed unit is cut so only whole units convert.
                    // With point_fixed_amount 10 and point_convert_amount 2, typing 37 leaves 7,
                    // so the field becomes "30.00" and 60.00 points show. From the 95 above, 5 is
                    // cut to give "90.00" and 180.00 points. A whole multiple leaves the field
                    // untouched, which ends the nested passes.
                    Double modulo = amount % point_fixed_amount;
                    if (modulo > 0) {
                        amount = amount - modulo;
                        etAmount.setText(String.format("%.2f", amount));
                    }
                    // point_received uses the local amount after clamping and rounding, which
                    // matches the text the last setText left in the field.
                    Double point_received = amount * point_convert_amount;
                    txtPointReceive.setText(String.format("%.2f", point_received));

                    if(checkAll.isChecked() && final_amount < amount){
                        checkAll.setChecked(false);

                    }

                    // Confirm is enabled for a number at or above the minimum. The value sent is
                    // whatever the watcher last left in the field.
                    btnConfirm.setEnabled(true);


                } else {
                    txtPointReceive.setText(String.format("%.2f", 0.00));
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etAmount.getText().toString();
                if (text.length() > 0) {
                    // The amount sent is parsed from the field as the watcher left it, already
                    // clamped and rounded. For non-numeric text, Confirm is disabled and this
                    // handler does not run.
                    Double amount = Double.parseDouble(text);
                    // The request runs in the background after the dialog closes. Its alert and
                    // the reload come from convertPoint.onPostExecute.
                    new convertPoint(amount).execute();
                    pointconvert_dialog.dismiss();
                }
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pointconvert_dialog.dismiss();
            }
        });
    }

    /**
     * Shows a full-width bottom dialog for a withdrawal amount held between cash_out_min_amount
     * and final_amount, and Confirm posts it through cashOut. Unlike the convert dialog, an amount
     * below the minimum is raised to the minimum at once, rather than left in place with Confirm
     * disabled.
     */
    private void cashout_dialog() {

        View view = getLayoutInflater().inflate(R.layout.popup_cashout, null);
        RelativeLayout title_layout =(RelativeLayout) view.findViewById(R.id.title_layout);
        TextView txtBigTitle =(TextView) view.findViewById(R.id.txtBigTitle);
        LinearLayout no_item_layout =(LinearLayout) view.findViewById(R.id.no_item_layout);
        Button exitBtn =(Button) view.findViewById(R.id.exitBtn);
        CheckBox checkAll=(CheckBox) view.findViewById(R.id.checkAll);
        EditText etAmount=(EditText) view.findViewById(R.id.etAmount);
        TextView txtCurrency=(TextView) view.findViewById(R.id.txtCurrency);
        Button btnConfirm =(Button) view.findViewById(R.id.btnConfirm);

        txtBigTitle.setText("Withdraw");

        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));

        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        shape_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_title);

        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_button.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(shape_button);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        final Dialog cashout_dialog = new Dialog(contextpage);
        cashout_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cashout_dialog.setContentView(view);
        cashout_dialog.setCancelable(true);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cashout_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        cashout_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cashout_dialog.getWindow().setAttributes(lp);
        cashout_dialog.getWindow().setGravity(Gravity.BOTTOM);
        cashout_dialog.show();

        //DATA DISPLAY


        txtCurrency.setText(currency);


        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etAmount.setText(String.format("%.2f", final_amount));
                }
            }

        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = etAmount.getText().toString();
                if (text.length() > 0) {
                    // Typing one digit such as "5" with a minimum of 50 replaces the field with
                    // "50.00". Each setText runs this watcher again on the new text.
                    Double amount = Double.parseDouble(text);
                    if (amount < cash_out_min_amount) {
                        amount = cash_out_min_amount;
                        etAmount.setText(String.format("%.2f", amount));
                    }
                    if (amount > final_amount) {
                        amount = final_amount;
                        etAmount.setText(String.format("%.2f", amount));
                    }

                    if(final_amount < amount &&checkAll.isChecked()){
                        checkAll.setChecked(false);

                    }

                    btnConfirm.setEnabled(true);


                } else {
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etAmount.getText().toString();
                if (text.length() > 0) {
                    Double amount = Double.parseDouble(text);
                    // The dialog closes as soon as the request starts. cashOut shows the server's
                    // reply and reloads the listing on success.
                    new cashOut(amount).execute();
                    cashout_dialog.dismiss();
                }
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashout_dialog.dismiss();
            }
        });
    }

    /**
     * Opens the transaction-record dialog with two tabs, cash withdrawals and point records. Both
     * adapters wrap the activity's shared record lists. The cash tab is active first and loads at
     * once, and each tab switch clears both lists, swaps the adapter and fetches page 1 of that
     * kind. "See more" opens ReferralCashPointTxn_More for the kind that currently has rows.
     */
    private void recordtxn_dialog() {

        View view = getLayoutInflater().inflate(R.layout.popup_cashpointtxn_list, null);
        RelativeLayout title_layout =(RelativeLayout) view.findViewById(R.id.title_layout);
        TextView txtBigTitle =(TextView) view.findViewById(R.id.txtBigTitle);
        Button exitBtn =(Button) view.findViewById(R.id.exitBtn);
        LinearLayout buttonlayout =(LinearLayout) view.findViewById(R.id.buttonlayout);
        Button btnCashOut =(Button) view.findViewById(R.id.btnCashOut);
        Button btnPoint =(Button) view.findViewById(R.id.btnPoint);
        TextView btnViewMore =(TextView) view.findViewById(R.id.btnViewMore);
        RecyclerView rv_list =(RecyclerView) view.findViewById(R.id.rv_list);
        LinearLayout no_item_layout =(LinearLayout) view.findViewById(R.id.no_item_layout);

        // The point tab is labelled with point_convert_currency, which getList fills. Before the
        // first successful load it is empty.
        btnPoint.setText(point_convert_currency);

        txtBigTitle.setTextColor(this.getResources().getColor(R.color.white));
        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));

        txtBigTitle.setText(resources_language.getString(R.string.transaction_record));
        btnCashOut.setText(resources_language.getString(R.string.cash));
        btnViewMore.setText(resources_language.getString(R.string.travel_see_more) + " >> ");


        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        shape_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_title);

        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        shape_button.setColor(Color.parseColor(toolbar_color));
        buttonlayout.setBackgroundDrawable(shape_button);


        // This dialog object is also passed to the cash adapter, so a cancel confirmed in a row
        // can close it. After a successful cancel, cancelCashOut builds a fresh record dialog.
        final Dialog recordtxn_dialog = new Dialog(contextpage);
        recordtxn_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordtxn_dialog.setContentView(view);
        recordtxn_dialog.setCancelable(true);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(recordtxn_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        recordtxn_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        recordtxn_dialog.getWindow().setAttributes(lp);
        recordtxn_dialog.getWindow().setGravity(Gravity.BOTTOM);
        recordtxn_dialog.show();


        //data display
        ReferralCashTxnAdapter referralCashTxnAdapter = new ReferralCashTxnAdapter(contextpage, model_referralCommCashOutTxns , recordtxn_dialog);
        PointTopUpTxnAdapter pointTopUpTxnAdapter = new PointTopUpTxnAdapter(contextpage, model_pointTopUpTxnApps);

        // The cash tab starts active, matching the getListRecordCash load started below.
        setButtonSearchPopup(true, btnCashOut);
        setButtonSearchPopup(false, btnPoint);

        // Both lists are cleared before the load, so a tab does not keep rows of the other kind
        // while its request runs.
        model_referralCommCashOutTxns.clear();
        model_pointTopUpTxnApps.clear();

        rv_list.setLayoutManager(new LinearLayoutManager(contextpage));
        rv_list.setAdapter(referralCashTxnAdapter);

        new getListRecordCash(referralCashTxnAdapter, no_item_layout, btnViewMore).execute();

        btnCashOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearchPopup(true, btnCashOut);
                setButtonSearchPopup(false, btnPoint);
                model_referralCommCashOutTxns.clear();
                model_pointTopUpTxnApps.clear();
                rv_list.setLayoutManager(new LinearLayoutManager(contextpage));
                rv_list.setAdapter(referralCashTxnAdapter);

                new getListRecordCash(referralCashTxnAdapter, no_item_layout, btnViewMore).execute();

            }
        });

        btnPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setButtonSearchPopup(false, btnCashOut);
                setButtonSearchPopup(true, btnPoint);
                model_referralCommCashOutTxns.clear();
                model_pointTopUpTxnApps.clear();
                rv_list.setLayoutManager(new LinearLayoutManager(contextpage));
                rv_list.setAdapter(pointTopUpTxnAdapter);

                new getListRecordPoint(pointTopUpTxnAdapter, no_item_layout, btnViewMore).execute();
            }
        });

        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point list holds rows only when the point tab loaded some, because every tab
                // switch clears both lists. Otherwise the cash listing opens, including when the
                // point tab is shown with no rows.
                if (model_pointTopUpTxnApps.size() > 0) {
                    Intent toMyCart = new Intent(contextpage, ReferralCashPointTxn_More.class);
                    Bundle b = new Bundle();
                    b.putString("company_id", company_id);
                    b.putString("type", "point");
                    toMyCart.putExtras(b);
                    startActivity(toMyCart);
                } else {
                    Intent toMyCart = new Intent(contextpage, ReferralCashPointTxn_More.class);
                    Bundle b = new Bundle();
                    b.putString("company_id", company_id);
                    b.putString("type", "cash");
                    toMyCart.putExtras(b);
                    startActivity(toMyCart);
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordtxn_dialog.dismiss();
            }

        });
    }

    /**
     * Styles a tab button with top corners rounded to 15 and square bottom corners. active true
     * gives a white fill with primary_color text, and false gives a primary_color fill with white
     * text.
     */
    public void setButtonSearchPopup(boolean active, Button btn) {
        if (!active) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape.setColor(Color.parseColor(primary_color));
            btn.setBackgroundDrawable(shape);
            btn.setTextColor(getResources().getColor(R.color.white));

        } else {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadii(new float[]{15, 15, 15, 15, 0, 0, 0, 0});
            shape.setColor(getResources().getColor(R.color.white));
            btn.setBackgroundDrawable(shape);
            btn.setTextColor(Color.parseColor(primary_color));
        }
    }

    /**
     * Reformats a server timestamp "yyyy-MM-dd kk:mm:ss" as "dd MMM yyyy hh:mm a" in US English.
     * For example, 14:05:00 on the 3rd of March becomes "03 Mar", the year, and "02:05 PM". Text
     * that does not parse, including an empty string, yields the empty string.
     */
    public String dateDisplayTime(String date) {
        String dateString = "";
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        try {
            Date date1 = inFormat.parse(date);
            SimpleDateFormat outFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);
            dateString = outFormat.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }

    /**
     * Builds and shows a non-cancelable progress dialog with a transparent window and the
     * progressdialog layout. The content view is set after show, because ProgressDialog lays out
     * its own content when first shown and would replace a layout set earlier. A
     * BadTokenException, thrown when the activity's window is gone, is caught, so the caller still
     * gets a dialog to dismiss.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // menuRight toggles the drawer anchored on the right edge. Every other item goes to
            // the default handling.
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

    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(Referral_Report.this, "status");
        // status is read again at each resume. The value "1" triggers the agent check, and the
        // logout path writes "0".
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer items are rebuilt with the fresh status. setDefault then reloads the report,
        // so each return to this screen refetches page 1 for the current month.
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
        setDefault();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An empty or missing agent key ends the session on the device. The stored agent, access keys
     * and role are blanked, status is set to "0", and HomePage_v2 starts as the root of a new
     * task. When an agent is present, the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences sp_user = getSharedPreferences("LoginItemUser", Activity.MODE_PRIVATE);
        // The agent is read again from preferences rather than from the field set in
        // mainDataDefault, so a change made since the screen was created is seen.
        String agent = sp_user.getString("agent", "null");

        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences loggedpref = getSharedPreferences("LoginItemUser", Activity.MODE_PRIVATE);
            SharedPreferences.Editor loggededitor = loggedpref.edit();
            loggededitor.putString("agent", "");
            loggededitor.putString("access_key", "");
            loggededitor.putString("aKey", "");
            loggededitor.putString("role", "");
            loggededitor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Referral_Report.this, "status", "0");

            Intent intent = new Intent(Referral_Report.this, HomePage_v2.class);
            // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK removes every activity of the
            // task, this one included, before HomePage_v2 starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            new AgentCheckingClass().checkingAgentStatus(Referral_Report.this);
        }
    }

    /**
     * Posts a withdrawal amount and reports the server's message. The amount goes in the form body
     * as "&amount=" followed by Java's double text, for example 30.0, or 1.0E7 for ten million.
     * Status "OK" shows the message and reloads the listing, and any other status shows the
     * message as an error.
     */
    public class cashOut extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error;
        boolean no_connection = false;
        String connection_error = "", redirect = "";
        double amount;

        public cashOut(double amount) {
            this.amount = amount;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String post_parameters = "&amount=" + amount;
            post_parameters = post_parameters.replace(" ", "%20");
            byte[] postData = post_parameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            StringBuilder result = new StringBuilder();
            // The agent key and company id travel in the query string, and addLangAPI appends the
            // language after them. The address resource must be https, because the connection is
            // cast to HttpsURLConnection.
            String query_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommReportApps&action=cashOut&company_id=" + company_id + "&agent=" + agent + "&platform=hotel&dev=1";

            query_url = addLangAPI(query_url);
            try {
                URL url = new URL(query_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_parameters);
                wr.flush();
                wr.close();

                // getResponseCode sends the request. getInputStream then throws an IOException for
                // HTTP error statuses of 400 and above, so those replies reach the outer catch
                // with only the exception message.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + query_url);
                System.out.println("Post parameters : " + post_parameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println("Result : " + result.toString());

                // A body that is not JSON, or that lacks status or message, is treated as a
                // connection failure, and the raw body is appended to the message shown.
                try {
                    JSONObject json = new JSONObject(result.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error = "none";
                        success = json.getString("message");
                    } else {
                        error = json.getString("message");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + result.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }


        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // error is assigned on every path that leaves no_connection false, so it is never null
            // here, and "none" marks success.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (!error.equals("none")) {
                    connection_alert(error);
                } else {
                    connection_alert(success);
                    resetListing();
                }
            }
        }
    }

    /**
     * Posts the amount to convert into points, using the same form body and reply handling as
     * cashOut but the pointConvert action. On success the listing reloads, so final_amount and the
     * point total update.
     */
    public class convertPoint extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error;
        boolean no_connection = false;
        String connection_error = "", redirect = "";
        double amount;

        public convertPoint(double amount) {
            this.amount = amount;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String post_parameters = "&amount=" + amount;
            post_parameters = post_parameters.replace(" ", "%20");
            byte[] postData = post_parameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            StringBuilder result = new StringBuilder();
            String query_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommReportApps&action=pointConvert&company_id=" + company_id + "&agent=" + agent + "&dev=1&platform=hotel";
            query_url = addLangAPI(query_url);
            try {
                URL url = new URL(query_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_parameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + query_url);
                System.out.println("Post parameters : " + post_parameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println("Result : " + result.toString());

                try {
                    JSONObject json = new JSONObject(result.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error = "none";
                        success = json.getString("message");
                    } else {
                        error = json.getString("message");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + result.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }


        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (!error.equals("none")) {
                    connection_alert(error);
                } else {
                    connection_alert(success);
                    resetListing();
                }
            }
        }
    }

    /**
     * Binds each rewarded payment row: customer name, reward amount with its rate, reference
     * number, total spend, and a date chosen by status. It reads resources_language and
     * dateDisplayTime from the enclosing activity.
     */
    public class PayWithRewardsAdapter extends RecyclerView.Adapter<PayWithRewardsAdapter.PayWithRewardsViewHolder> {
        Context context;
        ArrayList<Model_PayWithReward> model_payWithRewards;

        public PayWithRewardsAdapter(Context context, ArrayList<Model_PayWithReward> model_payWithRewards) {
            this.context = context;
            this.model_payWithRewards = model_payWithRewards;
        }

        @Override
        public PayWithRewardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_referral_report, parent, false);
            PayWithRewardsAdapter.PayWithRewardsViewHolder viewHolder = new PayWithRewardsAdapter.PayWithRewardsViewHolder(view);
            return viewHolder;
        }


        public void onBindViewHolder(PayWithRewardsViewHolder holder, int position) {
            final Model_PayWithReward model_payWithReward = model_payWithRewards.get(position);

            // A selected row shows a ticked checkbox in place of the logo, and an unselected row
            // shows the logo. Both branches set visibility, so a recycled holder never keeps
            // another row's look.
            if (model_payWithReward.isSelected()) {
                holder.checkbox_select.setChecked(true);
                holder.checkbox_select.setVisibility(View.VISIBLE);
                holder.img_logo.setVisibility(View.INVISIBLE);
            } else if (!model_payWithReward.isSelected()) {
                holder.checkbox_select.setChecked(false);
                holder.checkbox_select.setVisibility(View.INVISIBLE);
                holder.img_logo.setVisibility(View.VISIBLE);
            }

            holder.txtName.setText(model_payWithReward.getCustomer_full_name());

            // Rewards show as currency, two decimals and the rate rounded half up to a whole
            // percent. For example, an amount of 12.5 at rate 7.5 gives "12.50 (8%)" after the
            // currency. A zero or negative amount shows a dash.
            if (model_payWithReward.getCommission_amount() > 0) {
                holder.txtQuantity.setText(resources_language.getString(R.string.rewards) + " : " + model_payWithReward.getCurrency() + " " + String.format("%.2f", model_payWithReward.getCommission_amount()) + " (" + String.format("%.0f", model_payWithReward.getCommission_rate()) + "%)");
            } else {
                holder.txtQuantity.setText(resources_language.getString(R.string.rewards) + " : - ");
            }

            String refno = model_payWithReward.getRef_no();
            // An empty reference number shows a dash after the localized label.
            if (refno.equals("")) {
                refno = resources_language.getString(R.string.reference_no) + ": -";
            } else if (!refno.equals("")) {
                refno = resources_language.getString(R.string.reference_no) + " : " + refno;
            }
            holder.txtBill.setText(refno);
            String txtSpend = resources_language.getString(R.string.total_spend) + " : " + model_payWithReward.getCurrency() + " " + String.format("%.2f", model_payWithReward.getTotal_spend());
            holder.txtSpend.setText(txtSpend);

            // A pending row shows its insert time. Approved and rejected rows show the update time
            // when there is one and fall back to the insert time.
            if (model_payWithReward.getStatus().equals("pending")) {
                holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));
            } else if (model_payWithReward.getStatus().equals("approved")) {
                if (!model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_update()));

                } else if (model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));

                }
            } else if (model_payWithReward.getStatus().equals("rejected")) {
                if (!model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_update()));

                } else if (model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));

                }
            }


            // The first letter is upper-cased and the rest lower-cased, so "pending" shows as
            // "Pending". substring(0, 1) needs a non-empty status.
            String status = model_payWithReward.getStatus();
            status = status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase();
            holder.txtStatus.setText("• " + status);

            if (model_payWithReward.getStatus().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
            } else if (model_payWithReward.getStatus().equals("approved")) {
                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
            } else if (model_payWithReward.getStatus().equals("rejected")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            }
            // The status label is filled and colored above, then hidden here, so the status does
            // not appear in the row.
            holder.txtStatus.setVisibility(View.GONE);

            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.item_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }

            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returning the position as the view type gives every row its own type. RecyclerView then
         * reuses a holder only for the same position and creates a new holder for any other.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return model_payWithRewards.size();

        }

        /**
         * The checkbox starts hidden here, but onBindViewHolder always sets it visible or
         * invisible according to the row's selected flag.
         */
        public class PayWithRewardsViewHolder extends RecyclerView.ViewHolder {

            CardView item_card;
            ImageView img_logo;
            TextView txtName, txtQuantity, txtStatus, txtBill, txtSpend, txtDate;
            CheckBox checkbox_select;

            public PayWithRewardsViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtBill = (TextView) itemView.findViewById(R.id.txtBill);
                txtSpend = (TextView) itemView.findViewById(R.id.txtSpend);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                checkbox_select = (CheckBox) itemView.findViewById(R.id.checkbox_select);
                item_card = (CardView) itemView.findViewById(R.id.item_card);
                img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
                checkbox_select.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Loads page 1 for the current filter behind a blocking progress dialog. doInBackground parses
     * rows into loaded_list and writes the summary figures. onPostExecute swaps the rows into the
     * shared list, refreshes the labels, and shows or hides the cash-out parts. On a connection or
     * parse failure the previous rows stay and an alert shows the error.
     */
    public class getList extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "", redirect = "";
        /**
         * These two fields shadow the activity fields of the same names. The total and monthly
         * total parsed below stay in this task and are shown by its onPostExecute. If the status
         * is not "OK", both remain 0 and show as 0.00.
         */
        double total = 0, total_month = 0;
        ArrayList<Model_PayWithReward> loaded_list = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog blocks input until onPostExecute dismisses it, which it does on
            // every path.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // page is read when the request is built, and resetListing set it to 1 just before
            // starting this task.
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommReportApps&action=list&agent=" + agent + "&page=" + page + "&company_id=" + company_id + "&platform=hotel";

            if (!chosen_month.equals("")) {
                url = url + "&month=" + chosen_month + "&year=" + chosen_year;
            }

            url = addLangAPI(url);
            System.out.print(url);
            try {
                URL urlObj;
                urlObj = new URL(url);
                // The list loaders open a plain HttpURLConnection, which works with both http and
                // https addresses.
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");


                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                String JSON_STRING = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(JSON_STRING);
                    String status = jsonObject.getString("status");

                    // The first page replaces the listing. Rows from an earlier month or an
                    // earlier load are dropped in onPostExecute, where the new ones take their place.
                    loaded_list.clear();

                    if (status.equals("OK")) {

                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray results = result.getJSONArray("list");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject c = results.getJSONObject(i);

                            String payment_id = c.getString("pay_reward_id");
                            Double total_spend = c.getDouble("total_spend");
                            String currency = c.getString("currency");
                            String ref_no = c.getString("ref_no");
                            String date_insert = c.getString("date_insert");
                            String date_update = c.getString("date_update");
                            String status1 = c.getString("status");

                            // An empty rate or amount text means no commission, and 0.0 is kept.
                            // Otherwise getDouble reads the value, whether it came as a number or
                            // as numeric text.
                            JSONObject referralcommission = c.getJSONObject("referral_commission");
                            String room_transaction_id = referralcommission.getString("rate");
                            Double commission_rate = 0.00;
                            Double commission_amount = 0.00;
                            if (!room_transaction_id.equals("")) {
                                commission_rate = referralcommission.getDouble("rate");
                            }
                            if (!referralcommission.getString("amount").equals("")) {
                                commission_amount = referralcommission.getDouble("amount");
                            }
                            JSONObject customer = c.getJSONObject("customer");
                            String customer_id = customer.getString("customer_id");
                            String customer_fullname = customer.getString("full_name");
                            String customer_email = customer.getString("email");
                            boolean customer_is_member = false;
                            // The membership and staff flags are true only when the value's text
                            // is "1". getString turns a numeric 1 into that same text.
                            if (customer.getString("is_member").equals("1")) {
                                customer_is_member = true;
                            }
                            JSONObject staff = c.getJSONObject("staff");
                            String staff_id = staff.getString("customer_id");
                            String staff_fullname = staff.getString("full_name");
                            String staff_email = staff.getString("email");
                            boolean staff_is_staff = false;
                            if (staff.getString("is_staff").equals("1")) {
                                staff_is_staff = true;
                            }


                            Model_PayWithReward model_payWithReward = new Model_PayWithReward();
                            model_payWithReward.setPayment_id(payment_id);
                            model_payWithReward.setTotal_spend(total_spend);
                            model_payWithReward.setCurrency(currency);
                            model_payWithReward.setRef_no(ref_no);
                            model_payWithReward.setCommission_rate(commission_rate);
                            model_payWithReward.setCommission_amount(commission_amount);
                            model_payWithReward.setDate_insert(date_insert);
                            model_payWithReward.setDate_update(date_update);
                            model_payWithReward.setStatus(status1);
                            model_payWithReward.setCustomer_id(customer_id);
                            model_payWithReward.setCustomer_full_name(customer_fullname);
                            model_payWithReward.setCustomer_email(customer_email);
                            model_payWithReward.setCustomer_is_member(customer_is_member);
                            model_payWithReward.setStaff_id(staff_id);
                            model_payWithReward.setStaff_email(staff_email);
                            model_payWithReward.setStaff_full_name(staff_fullname);
                            model_payWithReward.setStaff_is_staff(staff_is_staff);
                            loaded_list.add(model_payWithReward);

                        }

                        JSONObject referral_commission = result.getJSONObject("referral_commission");
                        total = referral_commission.getDouble("total");
                        total_month = referral_commission.getDouble("total_month");
                        // final_amount, total_pending, currency and the cash and point fields are
                        // activity fields. They are written here on the background thread and read
                        // later by the dialogs. total_pending keeps its last value when the key is
                        // absent.
                        final_amount = referral_commission.getDouble("final_amount");
                        if (referral_commission.has("total_pending")) {
                            total_pending = referral_commission.getDouble("total_pending");

                        }
                        currency = referral_commission.getString("currency");

                        JSONObject cash_out = referral_commission.getJSONObject("cash_out");
                        cash_out_total = cash_out.getDouble("total");
                        cash_out_min_amount = cash_out.getDouble("min_cash_out");
                        cash_out_currency = cash_out.getString("currency");
                        // allow_cash_out is true only for the text "1". onPostExecute uses it to
                        // show or hide the withdrawn total and the withdraw button.
                        String allow_cashout = cash_out.getString("allow_cash_out");
                        allow_cash_out = allow_cashout.equals("1");


                        JSONObject point_convert = referral_commission.getJSONObject("point_convert");
                        point_total = point_convert.getDouble("total");
                        point_fixed_amount = point_convert.getDouble("fixed_amount");
                        point_convert_amount = point_convert.getDouble("convert_amount");
                        point_convert_currency = point_convert.getString("currency");

                        // Truncation follows the parse, so each of these balances holds at most
                        // two decimals. For example, a final_amount of 95.678 becomes 95.67, which
                        // is also what the convert-all box writes. total and total_pending are not
                        // truncated and rely on "%.2f", which rounds half up.
                        final_amount = truncateTwoDecimals(final_amount);
                        total_month = truncateTwoDecimals(total_month);
                        cash_out_total = truncateTwoDecimals(cash_out_total);
                        cash_out_min_amount = truncateTwoDecimals(cash_out_min_amount);
                        point_total = truncateTwoDecimals(point_total);
                        point_fixed_amount = truncateTwoDecimals(point_fixed_amount);


                    } else {
                        // A non-OK reply carries either text or an object in result. Only an
                        // object, whose text starts with "{", is read for a redirect.
                        String result_array = jsonObject.getString("result");
                        if (result_array.startsWith("{")) {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            redirect = jsonObject_result.getString("redirect");

                        }
                    }
                } catch (JSONException e) {
                    // A parse error is reported like a connection failure, and the shown list is
                    // kept.
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // A "login" redirect runs the agent check instead of updating the screen, and the
                // list is left as it was.
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    // A non-OK reply without a login redirect also lands here with loaded_list
                    // empty, so the listing is cleared and the no-result layout shows.
                    model_payWithRewards.clear();
                    model_payWithRewards.addAll(loaded_list);
                    payWithRewardsAdapter.notifyDataSetChanged();

                    // Android's JSONObject.getString returns the text "null" for a JSON null, so
                    // that word becomes an empty currency label.
                    if (currency.equals("null")) {
                        currency = "";
                    }

                    if (model_payWithRewards.size() > 0) {
                        no_item_layout.setVisibility(View.GONE);
                    } else {
                        no_item_layout.setVisibility(View.VISIBLE);
                    }

                    txtPointTitle.setText(point_convert_currency);
                    // The summary title runs the filter through getMonthYear; for example, a year
                    // and "3" give "Total Mar" and the year.
                    txtSummaryMonthlyTitle.setText("Total " + getMonthYear(chosen_year + "-" + chosen_month));
                    txtSummaryMonthlyCommission.setText(String.format("%.2f", total_month) + " " + currency);
                    txtCommision.setText(String.format("%.2f", total) + " " + currency);
                    txtAvailable.setText(String.format("%.2f", final_amount) + " " + currency);
                    txtCashOut.setText(String.format("%.2f", cash_out_total) + " " + cash_out_currency);
                    txtPending.setText(String.format("%.2f", total_pending) + " " + currency);
                    // Points show as a whole number rounded half up, so 12.6 shows as 13. Zero or
                    // less shows a dash.
                    if (point_total > 0) {
                        txtPoint.setText(String.format("%.0f", point_total));
                    } else {
                        txtPoint.setText("-");
                    }

                    if (allow_cash_out) {
                        total_cashout_layout.setVisibility(View.VISIBLE);
                        btnCashOut.setVisibility(View.VISIBLE);
                    } else {
                        total_cashout_layout.setVisibility(View.GONE);
                        btnCashOut.setVisibility(View.GONE);
                    }
                }
            }//end else
            // pd is dismissed on every path, after the alert or the agent check has been started.
            pd.dismiss();
        }
    }

    /**
     * Loads the next page for infinite scrolling without a progress dialog. It appends its rows to
     * the shared list only when no reset has happened since it was created. It then uses the row
     * count to decide whether paging stays open.
     */
    public class getListSecond extends AsyncTask<String, String, String> {

        String success;
        boolean no_connection = false;
        String connection_error = "", redirect = "";
        boolean run_again = false;
        int list_count = 0;
        /**
         * generation is copied from list_generation when the task object is created on the UI
         * thread. onPostExecute compares it with the current counter to tell whether resetListing
         * ran in between.
         */
        int generation = list_generation;
        ArrayList<Model_PayWithReward> rows = new ArrayList<>();

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // page and the month filter are read when the request runs. If a reset changes them in
            // the meantime, the generation check in onPostExecute discards this result.
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommReportApps&action=list&agent=" + agent + "&page=" + page + "&company_id=" + company_id + "&platform=hotel";

            if (!chosen_month.equals("")) {
                url = url + "&month=" + chosen_month + "&year=" + chosen_year;
            }

            url = addLangAPI(url);
            System.out.print(url);
            try {
                URL urlObj;
                urlObj = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");


                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                String JSON_STRING = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(JSON_STRING);
                    String status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray results = result.getJSONArray("list");
                        if (results.length() > 1) {
                            run_again = true;
                        }
                        for (int i = 0; i < results.length(); i++) {

                            JSONObject c = results.getJSONObject(i);

                            String payment_id = c.getString("pay_reward_id");
                            Double total_spend = c.getDouble("total_spend");
                            String currency = c.getString("currency");
                            String ref_no = c.getString("ref_no");
                            String date_insert = c.getString("date_insert");
                            String date_update = c.getString("date_update");
                            String status1 = c.getString("status");

                            JSONObject commissionJSON = c.getJSONObject("referral_commission");
                            String room_transaction_id = commissionJSON.getString("rate");
                            Double commission_rate = 0.00;
                            Double commission_amount = 0.00;
                            if (!room_transaction_id.equals("")) {
                                commission_rate = commissionJSON.getDouble("rate");
                            }
                            if (!commissionJSON.getString("amount").equals("")) {
                                commission_amount = commissionJSON.getDouble("amount");
                            }
                            JSONObject customer = c.getJSONObject("customer");
                            String customer_id = customer.getString("customer_id");
                            String customer_fullname = customer.getString("full_name");
                            String customer_email = customer.getString("email");
                            boolean customer_is_member = false;
                            if (customer.getString("is_member").equals("1")) {
                                customer_is_member = true;
                            }
                            JSONObject staff = c.getJSONObject("staff");
                            String staff_id = staff.getString("customer_id");
                            String staff_fullname = staff.getString("full_name");
                            String staff_email = staff.getString("email");
                            boolean staff_is_staff = false;
                            if (staff.getString("is_staff").equals("1")) {
                                staff_is_staff = true;
                            }

                            Model_PayWithReward model_payWithReward = new Model_PayWithReward();
                            model_payWithReward.setPayment_id(payment_id);
                            model_payWithReward.setTotal_spend(total_spend);
                            model_payWithReward.setCurrency(currency);
                            model_payWithReward.setRef_no(ref_no);
                            model_payWithReward.setCommission_rate(commission_rate);
                            model_payWithReward.setCommission_amount(commission_amount);
                            model_payWithReward.setDate_insert(date_insert);
                            model_payWithReward.setDate_update(date_update);
                            model_payWithReward.setStatus(status1);
                            model_payWithReward.setCustomer_id(customer_id);
                            model_payWithReward.setCustomer_full_name(customer_fullname);
                            model_payWithReward.setCustomer_email(customer_email);
                            model_payWithReward.setCustomer_is_member(customer_is_member);
                            model_payWithReward.setStaff_id(staff_id);
                            model_payWithReward.setStaff_email(staff_email);
                            model_payWithReward.setStaff_full_name(staff_fullname);
                            model_payWithReward.setStaff_is_staff(staff_is_staff);
                            rows.add(model_payWithReward);

                            list_count++;


                        }

                    } else {
                        String result_array = jsonObject.getString("result");
                        if (result_array.startsWith("{")) {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            redirect = jsonObject_result.getString("redirect");
                        }
                    }
                } catch (JSONException e) {
                    // A parse error sets neither no_connection nor redirect. onPostExecute
                    // therefore takes the normal branch with the rows parsed so far, and with
                    // run_again as it stood before the error.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // current is false once resetListing has run since this task was created. A stale
            // result then changes nothing, because the reset already restarted paging from page 1.
            boolean current = generation == list_generation;
            if (no_connection) {
                connection_alert(connection_error);
                if (current) {
                    // Stepping page back makes the next load-more request ask for the same page
                    // again.
                    page = page - 1;
                    run_scrollistener = true;
                    scrollListener.setLoaded();
                }
            } else {
                // A login redirect runs the agent check and, if this task is still current,
                // reopens paging at the same page.
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                    if (current) {
                        page = page - 1;
                        run_scrollistener = true;
                        scrollListener.setLoaded();
                    }
                } else if (current) {

                    // Rows are appended after the ones already shown, and the adapter is refreshed
                    // only when this page had any. An empty page adds nothing.
                    if (list_count > 0) {
                        model_payWithRewards.addAll(rows);
                        scrollListener.setLoaded();
                        payWithRewardsAdapter.notifyDataSetChanged();
                    }
                    // run_scrollistener reopens paging only when the last page had more than one
                    // row. A redirect to login or a failed request steps page back and reopens it
                    // above.
                    if (!run_again) {
                        run_scrollistener = false;
                    } else {
                        run_scrollistener = true;
                    }
                }
            }//end else
        }
    }

    /**
     * Loads the first page of cash withdrawal records for the record dialog, behind a progress
     * dialog, into the shared cash list and the adapter passed in. More than 10 rows shows the
     * "see more" link.
     */
    public class getListRecordCash extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "", redirect = "";

        ReferralCashTxnAdapter referralCashTxnAdapter;
        LinearLayout no_item_layout;
        TextView btnViewMore;
        ArrayList<Model_ReferralCommCashOutTxn> loaded_list = new ArrayList<>();

        public getListRecordCash(ReferralCashTxnAdapter referralCashTxnAdapter, LinearLayout no_item_layout, TextView btnViewMore) {
            this.referralCashTxnAdapter = referralCashTxnAdapter;
            this.no_item_layout = no_item_layout;
            this.btnViewMore = btnViewMore;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The page is always 1 here. Further records are reached through the screen that "see
            // more" opens.
            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommCashOutTxnApps&action=list&agent=" + agent + "&page=" + 1 + "&company_id=" + company_id + "&platform=hotel";

            url = addLangAPI(url);
            System.out.print(url);
            try {
                URL urlObj;
                urlObj = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");

                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                String JSON_STRING = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(JSON_STRING);
                    String status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray results = result.getJSONArray("list");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject c = results.getJSONObject(i);

                            String referral_comm_cash_out_txn_id = c.getString("referral_comm_cash_out_txn_id");
                            double amount = c.getDouble("amount");
                            String currency = c.getString("currency");
                            String ref_no = c.getString("ref_no");
                            String date_insert = c.getString("date_insert");
                            String date_update = c.getString("date_update");
                            String status1 = c.getString("status");
                            boolean is_auto_approved = false;
                            if (c.getString("is_auto_approved").equals("1")) {
                                is_auto_approved = true;
                            }
                            JSONObject companyjson = c.getJSONObject("company");
                            // These locals shadow the activity's company_id and company_name
                            // inside the loop, so the activity's values are not changed.
                            String company_id = companyjson.getString("company_id");
                            String company_name = companyjson.getString("name");
                            String company_logo_url = companyjson.getString("logo_url");

                            // transfer_method, date_transfer and time_transfer are not read from
                            // the reply and stay empty in every record.
                            String transfer_method = "";
                            String date_transfer = "";
                            String time_transfer = "";
                            ArrayList<Model_BankAcc> model_bankAccs;
                            // customer_bank_account may be an object or some other value. Only an
                            // object gives one Model_BankAcc; otherwise the list is empty and the
                            // row hides its bank section. c.get throws JSONException when the key
                            // is missing.
                            if (c.get("customer_bank_account") instanceof JSONObject) {
                                JSONObject customer_bank_account = c.getJSONObject("customer_bank_account");
                                String customer_bank_account_id = customer_bank_account.getString("customer_bank_account_id");
                                String customer_id = customer_bank_account.getString("customer_id");
                                String bank = customer_bank_account.getString("bank");
                                String bank_name = customer_bank_account.getString("bank_name");
                                String country = customer_bank_account.getString("country");
                                String country_name = customer_bank_account.getString("country_name");
                                String account_no = customer_bank_account.getString("account_no");
                                String full_name = customer_bank_account.getString("full_name");

                                model_bankAccs = new ArrayList<>();
                                Model_BankAcc model_bankAcc = new Model_BankAcc();
                                model_bankAcc.setCustomer_bank_account_id(customer_bank_account_id);
                                model_bankAcc.setCustomer_id(customer_id);
                                model_bankAcc.setBank(bank);
                                model_bankAcc.setBank_name(bank_name);
                                model_bankAcc.setCountry(country);
                                model_bankAcc.setCountry_name(country_name);
                                model_bankAcc.setAccount_no(account_no);
                                model_bankAcc.setFull_name(full_name);
                                model_bankAccs.add(model_bankAcc);
                            } else {

                                model_bankAccs = new ArrayList<>();

                            }


                            Model_ReferralCommCashOutTxn model_referralCommCashOutTxn = new Model_ReferralCommCashOutTxn();
                            model_referralCommCashOutTxn.setReferral_comm_cash_out_txn_id(referral_comm_cash_out_txn_id);
                            model_referralCommCashOutTxn.setAmount(amount);
                            model_referralCommCashOutTxn.setRef_no(ref_no);
                            model_referralCommCashOutTxn.setTransfer_method(transfer_method);
                            model_referralCommCashOutTxn.setDate_transfer(date_transfer);
                            model_referralCommCashOutTxn.setTime_transfer(time_transfer);
                            model_referralCommCashOutTxn.setCurrency(currency);
                            model_referralCommCashOutTxn.setStatus_txn(status1);
                            model_referralCommCashOutTxn.setIs_auto_approved(is_auto_approved);
                            model_referralCommCashOutTxn.setDate_insert(date_insert);
                            model_referralCommCashOutTxn.setDate_update(date_update);
                            model_referralCommCashOutTxn.setCompany_id(company_id);
                            model_referralCommCashOutTxn.setCompany_name(company_name);
                            model_referralCommCashOutTxn.setCompany_logo_url(company_logo_url);
                            model_referralCommCashOutTxn.setModel_bankAccs(model_bankAccs);
                            loaded_list.add(model_referralCommCashOutTxn);

                        }
                    } else {
                        String result_array = jsonObject.getString("result");
                        if (result_array.startsWith("{")) {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            redirect = jsonObject_result.getString("redirect");
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only printed, and onPostExecute then shows the rows parsed
                    // before it.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    // The shared list is replaced in place, so the adapter built in
                    // recordtxn_dialog sees the new rows after notifyDataSetChanged.
                    model_referralCommCashOutTxns.clear();
                    model_referralCommCashOutTxns.addAll(loaded_list);

                    btnViewMore.setVisibility(View.GONE);

                    if (model_referralCommCashOutTxns.size() > 0) {
                        no_item_layout.setVisibility(View.GONE);
                        if (model_referralCommCashOutTxns.size() > 10) {
                            btnViewMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        no_item_layout.setVisibility(View.VISIBLE);
                    }
                    referralCashTxnAdapter.notifyDataSetChanged();
                }
            }//end else
            pd.dismiss();
        }
    }

    /**
     * Follows the same flow as getListRecordCash for point top-up and conversion records, filling
     * the shared point list from the PointTopUpTxnApps list action.
     */
    public class getListRecordPoint extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success;
        boolean no_connection = false;
        String connection_error = "", redirect = "";

        PointTopUpTxnAdapter pointTopUpTxnAdapter;
        LinearLayout no_item_layout;
        TextView btnViewMore;
        ArrayList<Model_PointTopUpTxnApp> loaded_list = new ArrayList<>();

        public getListRecordPoint(PointTopUpTxnAdapter pointTopUpTxnAdapter, LinearLayout no_item_layout, TextView btnViewMore) {
            this.pointTopUpTxnAdapter = pointTopUpTxnAdapter;
            this.no_item_layout = no_item_layout;
            this.btnViewMore = btnViewMore;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=PointTopUpTxnApps&action=list&agent=" + agent + "&page=" + 1 + "&company_id=" + company_id + "&platform=hotel";

            url = addLangAPI(url);
            System.out.print(url);
            try {
                URL urlObj;
                urlObj = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                urlConnection.setRequestMethod("GET");


                int responseCode = urlConnection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                System.out.println(response.toString());
                String JSON_STRING = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(JSON_STRING);
                    String status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray results = result.getJSONArray("list");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject c = results.getJSONObject(i);

                            String point_top_up_txn_id = c.getString("point_top_up_txn_id");
                            // PointTopUpTxnAdapter chooses the amount label and the sign of the
                            // points from type, handling "top_up" and "convert".
                            String type = c.getString("type");
                            double amount = c.getDouble("amount");
                            double point_receive = c.getDouble("point_receive");
                            String currency = c.getString("currency");
                            String point_name = c.getString("point_name");
                            String date_insert = c.getString("date_insert");
                            String date_update = c.getString("date_update");
                            String status1 = c.getString("status");
                            boolean is_auto_approved = false;
                            if (c.getString("is_auto_approved").equals("1")) {
                                is_auto_approved = true;
                            }
                            JSONObject companyjson = c.getJSONObject("company");
                            String company_id = companyjson.getString("company_id");
                            String company_name = companyjson.getString("name");
                            String company_logo_url = companyjson.getString("logo_url");


                            Model_PointTopUpTxnApp model_pointTopUpTxnApp = new Model_PointTopUpTxnApp();
                            model_pointTopUpTxnApp.setPoint_topup_txn_id(point_top_up_txn_id);
                            model_pointTopUpTxnApp.setType(type);
                            model_pointTopUpTxnApp.setAmount(amount);
                            model_pointTopUpTxnApp.setPoint_receive(point_receive);
                            model_pointTopUpTxnApp.setPoint_name(point_name);
                            model_pointTopUpTxnApp.setCurrency(currency);
                            model_pointTopUpTxnApp.setStatus_txn(status1);
                            model_pointTopUpTxnApp.setIs_auto_approved(is_auto_approved);
                            model_pointTopUpTxnApp.setDate_insert(date_insert);
                            model_pointTopUpTxnApp.setDate_update(date_update);
                            model_pointTopUpTxnApp.setCompany_id(company_id);
                            model_pointTopUpTxnApp.setCompany_name(company_name);
                            model_pointTopUpTxnApp.setCompany_logo_url(company_logo_url);
                            loaded_list.add(model_pointTopUpTxnApp);

                        }
                    } else {
                        String result_array = jsonObject.getString("result");
                        if (result_array.startsWith("{")) {
                            JSONObject jsonObject_result = jsonObject.getJSONObject("result");
                            redirect = jsonObject_result.getString("redirect");
                        }
                    }
                } catch (JSONException e) {
                    // As in the cash loader, a parse error is only printed, and the rows parsed
                    // before it are shown.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    model_pointTopUpTxnApps.clear();
                    model_pointTopUpTxnApps.addAll(loaded_list);

                    btnViewMore.setVisibility(View.GONE);

                    if (model_pointTopUpTxnApps.size() > 0) {
                        no_item_layout.setVisibility(View.GONE);
                        if (model_pointTopUpTxnApps.size() > 10) {
                            btnViewMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        no_item_layout.setVisibility(View.VISIBLE);
                    }
                    pointTopUpTxnAdapter.notifyDataSetChanged();
                }
            }//end else
            pd.dismiss();
        }
    }

    /**
     * Binds withdrawal records: amount, reference, status, insert time and bank details, with a
     * cancel action on pending rows. It holds the record dialog so a confirmed cancel can close it
     * before cancelCashOut opens a fresh one.
     */
    public class ReferralCashTxnAdapter extends RecyclerView.Adapter<ReferralCashTxnAdapter.ReferralCashTxnViewHolder> {
        Context context;
        ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns;
        Dialog popup_dialog;

        public ReferralCashTxnAdapter(Context context, ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns, Dialog popup_dialog) {
            this.context = context;
            this.model_referralCommCashOutTxns = model_referralCommCashOutTxns;
            this.popup_dialog = popup_dialog;
        }

        @Override
        public ReferralCashTxnAdapter.ReferralCashTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_cashtxn, parent, false);
            ReferralCashTxnAdapter.ReferralCashTxnViewHolder viewHolder = new ReferralCashTxnAdapter.ReferralCashTxnViewHolder(view);
            return viewHolder;
        }


        public void onBindViewHolder(ReferralCashTxnAdapter.ReferralCashTxnViewHolder holder, int position) {
            final Model_ReferralCommCashOutTxn model_referralCommCashOutTxn = model_referralCommCashOutTxns.get(position);

            holder.txtQuantity.setText(String.format("%.2f", model_referralCommCashOutTxn.getAmount()) + " " + model_referralCommCashOutTxn.getCurrency());


            String refno = model_referralCommCashOutTxn.getRef_no();
            if (refno.equals("")) {
                refno = "Ref No : -";
            } else if (!refno.equals("")) {
                refno = "Ref No : " + refno;
            }
            holder.txtBill.setText(refno);

            String status = model_referralCommCashOutTxn.getStatus_txn();
            status = status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase();
            holder.txtStatus.setText(status);
            holder.txtDate.setText(dateDisplayTime(model_referralCommCashOutTxn.getDate_insert()));

            // Each status branch sets the strike-through bit explicitly, clearing it with AND NOT
            // or adding it with OR. Holders are recycled, so a row may reuse a holder that last
            // showed a struck-through record.
            if (model_referralCommCashOutTxn.getStatus_txn().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                holder.btnCancel.setVisibility(View.VISIBLE);

            } else if (model_referralCommCashOutTxn.getStatus_txn().equals("approved")) {
                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                holder.btnCancel.setVisibility(View.GONE);


            } else if (model_referralCommCashOutTxn.getStatus_txn().equals("rejected") || model_referralCommCashOutTxn.getStatus_txn().equals("cancelled")) {
                // Rejected and cancelled records both strike the amount through in grey and hide
                // the cancel button.
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
                holder.txtQuantity.setTextColor(getResources().getColor(R.color.grey));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.btnCancel.setVisibility(View.GONE);

            }


            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is checked again at click time, so a recycled holder's listener
                    // acts only for a pending record.
                    if (model_referralCommCashOutTxn.getStatus_txn().equals("pending")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        builder1.setTitle(resources_language.getString(R.string.confirmation));
                        builder1.setMessage(resources_language.getString(R.string.would_you_like_to_cancel_withdraw_request) + " " + String.format("%.2f", model_referralCommCashOutTxn.getAmount()) + " " + model_referralCommCashOutTxn.getCurrency() + " ?");
                        builder1.setPositiveButton(resources_language.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // cancelCashOut posts only this record's id. The record dialog
                                // closes right away, and a new one opens after a successful
                                // cancel.
                                new cancelCashOut(model_referralCommCashOutTxn.getReferral_comm_cash_out_txn_id()).execute();
                                dialog.dismiss();
                                popup_dialog.dismiss();
                            }
                        });

                        builder1.setNegativeButton(resources_language.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }
                }
            });


            // Only the first bank account in the list is shown. Records without an account object
            // have an empty list and hide the bank section.
            if (model_referralCommCashOutTxn.getModel_bankAccs().size() == 0) {
                holder.bank_info_layout.setVisibility(View.GONE);
            } else {
                holder.bank_info_layout.setVisibility(View.VISIBLE);

                Model_BankAcc model_bankAcc = (Model_BankAcc) model_referralCommCashOutTxn.getModel_bankAccs().get(0);
                holder.txtBankName.setText(model_bankAcc.bank_name);
                holder.txtAccNo.setText(model_bankAcc.getAccount_no());
                holder.txtFullName.setText(model_bankAcc.getFull_name());


            }

        }

        @Override
        public int getItemCount() {
            return model_referralCommCashOutTxns.size();

        }

        public class ReferralCashTxnViewHolder extends RecyclerView.ViewHolder {

            CardView item_card;
            TextView txtQuantity, txtStatus, txtBill, txtDate, txtBankName, txtFullName, txtAccNo;
            LinearLayout btnCancel, bank_info_layout;

            public ReferralCashTxnViewHolder(View itemView) {
                super(itemView);

                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtBill = (TextView) itemView.findViewById(R.id.txtBill);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                item_card = (CardView) itemView.findViewById(R.id.item_card);
                btnCancel = (LinearLayout) itemView.findViewById(R.id.btnCancel);

                txtBankName = (TextView) itemView.findViewById(R.id.txtBankName);
                txtFullName = (TextView) itemView.findViewById(R.id.txtFullName);
                txtAccNo = (TextView) itemView.findViewById(R.id.txtAccNo);

                bank_info_layout = (LinearLayout) itemView.findViewById(R.id.bank_info_layout);

            }
        }
    }

    /**
     * Asks the server to cancel one pending withdrawal. It posts the record id as the single
     * element of the referral_comm_cash_out_txn_id[] array, together with company_id. On success
     * it shows the message, reloads the report and opens a new record dialog.
     */
    public class cancelCashOut extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        String success, error;
        boolean no_connection = false;
        String connection_error = "", redirect = "";
        String id;

        public cancelCashOut(String id) {
            this.id = id;
        }

        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // company_id goes in the body here, while cashOut and convertPoint send it in the
            // query string.
            String post_parameters = "&referral_comm_cash_out_txn_id[]=" + id + "&company_id=" + company_id;
            post_parameters = post_parameters.replace(" ", "%20");
            byte[] postData = post_parameters.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            StringBuilder result = new StringBuilder();
            String query_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommCashOutTxnApps&action=cancel&agent=" + agent + "&platform=hotel&dev=1";

            query_url = addLangAPI(query_url);
            try {
                URL url = new URL(query_url);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_parameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + query_url);
                System.out.println("Post parameters : " + post_parameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
                rd.close();
                System.out.println("Result : " + result.toString());

                try {
                    JSONObject json = new JSONObject(result.toString());
                    String status = json.getString("status");
                    if (status.equals("OK")) {
                        error = "none";
                        success = json.getString("message");
                    } else {
                        error = json.getString("message");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + result.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }


        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (!error.equals("none")) {
                    connection_alert(error);
                } else {
                    connection_alert(success);
                    resetListing();
                    // The record dialog was dismissed when the cancel was confirmed, so a new one
                    // is built here. It starts on the cash tab and loads the updated records.
                    recordtxn_dialog();
                }
            }
        }
    }

    /**
     * Binds point records: a label chosen by type with the money amount, the status, the insert
     * time and the points received. A type other than "top_up" or "convert" gets no label, only
     * the amount.
     */
    public class PointTopUpTxnAdapter extends RecyclerView.Adapter<PointTopUpTxnAdapter.PointTopUpTxnViewHolder> {
        Context context;
        ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps;


        public PointTopUpTxnAdapter(Context context, ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps) {
            this.context = context;
            this.model_pointTopUpTxnApps = model_pointTopUpTxnApps;

        }

        @Override
        public PointTopUpTxnAdapter.PointTopUpTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.cardview_pointtxn, parent, false);
            PointTopUpTxnAdapter.PointTopUpTxnViewHolder viewHolder = new PointTopUpTxnAdapter.PointTopUpTxnViewHolder(view);
            return viewHolder;
        }


        public void onBindViewHolder(PointTopUpTxnAdapter.PointTopUpTxnViewHolder holder, int position) {
            final Model_PointTopUpTxnApp model_pointTopUpTxnApp = model_pointTopUpTxnApps.get(position);

            String text = "";

            if (model_pointTopUpTxnApp.getType().equals("top_up")) {
                text = resources_language.getString(R.string.paid) + " : ";

            } else if (model_pointTopUpTxnApp.getType().equals("convert")) {
                text = resources_language.getString(R.string.rewards_used) + " : ";

            }

            // A zero or negative amount shows a dash after the label instead of a figure.
            if (model_pointTopUpTxnApp.getAmount() > 0) {
                text += String.format("%.2f", model_pointTopUpTxnApp.getAmount()) + " " + model_pointTopUpTxnApp.getCurrency();
            } else {
                text += "-";
            }


            holder.txtAmount.setText(text);


            String status = model_pointTopUpTxnApp.getStatus_txn();
            status = status.substring(0, 1).toUpperCase() + status.substring(1).toLowerCase();
            holder.txtStatus.setText(status);
            holder.txtDate.setText(dateDisplayTime(model_pointTopUpTxnApp.getDate_insert()));

            // As in the cash adapter, the strike-through bit is set or cleared on each handled
            // status, so a recycled holder does not keep it.
            if (model_pointTopUpTxnApp.getStatus_txn().equals("pending")) {
                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

            } else if (model_pointTopUpTxnApp.getStatus_txn().equals("approved")) {
                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));


            } else if (model_pointTopUpTxnApp.getStatus_txn().equals("rejected")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
                holder.txtQuantity.setTextColor(getResources().getColor(R.color.grey));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Conversions show the points with a leading " + ", and other types show the bare
            // figure.
            if (model_pointTopUpTxnApp.getType().equals("convert")) {
                holder.txtQuantity.setText(" + " + String.format("%.2f", model_pointTopUpTxnApp.getPoint_receive()));
            } else {
                holder.txtQuantity.setText(String.format("%.2f", model_pointTopUpTxnApp.getPoint_receive()));
            }


        }

        @Override
        public int getItemCount() {
            return model_pointTopUpTxnApps.size();

        }

        public class PointTopUpTxnViewHolder extends RecyclerView.ViewHolder {

            CardView item_card;
            TextView txtQuantity, txtStatus, txtAmount, txtDate;


            public PointTopUpTxnViewHolder(View itemView) {
                super(itemView);

                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                item_card = (CardView) itemView.findViewById(R.id.item_card);

            }
        }
    }

    /**
     * Plain data holder for one rewarded payment row, as parsed by getList and getListSecond.
     * selected drives the checkbox-or-logo choice in PayWithRewardsAdapter.
     */
    public class Model_PayWithReward {

        String payment_id, currency, ref_no,  date_insert, date_update, status,customer_id,customer_full_name, customer_email,staff_id,staff_full_name, staff_email;
        double total_spend, commission_amount, commission_rate;
        boolean customer_is_member, staff_is_staff;
        boolean selected;


        public String getPayment_id() {
            return payment_id;
        }

        public void setPayment_id(String payment_id) {
            this.payment_id = payment_id;
        }


        public double getTotal_spend() {
            return total_spend;
        }

        public void setTotal_spend(double total_spend) {
            this.total_spend = total_spend;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }


        public String getRef_no() {
            return ref_no;
        }

        public void setRef_no(String ref_no) {
            this.ref_no = ref_no;
        }


        public double getCommission_rate() {
            return commission_rate;
        }

        public void setCommission_rate(double commission_rate) {
            this.commission_rate = commission_rate;
        }


        public double getCommission_amount() {
            return commission_amount;
        }

        public void setCommission_amount(double commission_amount) {
            this.commission_amount = commission_amount;
        }


        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public String getCustomer_full_name() {
            return customer_full_name;
        }

        public void setCustomer_full_name(String customer_full_name) {
            this.customer_full_name = customer_full_name;
        }

        public String getCustomer_email() {
            return customer_email;
        }

        public void setCustomer_email(String customer_email) {
            this.customer_email = customer_email;
        }

        public boolean isCustomer_is_member() {
            return customer_is_member;
        }

        public void setCustomer_is_member(boolean customer_is_member) {
            this.customer_is_member = customer_is_member;
        }


        public String getStaff_id() {
            return staff_id;
        }

        public void setStaff_id(String staff_id) {
            this.staff_id = staff_id;
        }

        public String getStaff_full_name() {
            return staff_full_name;
        }

        public void setStaff_full_name(String staff_full_name) {
            this.staff_full_name = staff_full_name;
        }

        public String getStaff_email() {
            return staff_email;
        }

        public void setStaff_email(String staff_email) {
            this.staff_email = staff_email;
        }

        public boolean isStaff_is_staff() {
            return staff_is_staff;
        }

        public void setStaff_is_staff(boolean staff_is_staff) {
            this.staff_is_staff = staff_is_staff;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }


    }

    /**
     * Plain data holder for one point record, filled by getListRecordPoint and read by
     * PointTopUpTxnAdapter.
     */
    public class Model_PointTopUpTxnApp {

        String point_topup_txn_id, type, point_name, currency, date_insert, date_update, status_txn, company_id, company_name, company_logo_url;
        double amount, point_receive;
        boolean is_auto_approved;

        public String getPoint_topup_txn_id() {
            return point_topup_txn_id;
        }

        public void setPoint_topup_txn_id(String point_topup_txn_id) {
            this.point_topup_txn_id = point_topup_txn_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public double getPoint_receive() {
            return point_receive;
        }

        public void setPoint_receive(double point_receive) {
            this.point_receive = point_receive;
        }

        public String getPoint_name() {
            return point_name;
        }

        public void setPoint_name(String point_name) {
            this.point_name = point_name;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getStatus_txn() {
            return status_txn;
        }

        public void setStatus_txn(String status_txn) {
            this.status_txn = status_txn;
        }

        public boolean isIs_auto_approved() {
            return is_auto_approved;
        }

        public void setIs_auto_approved(boolean is_auto_approved) {
            this.is_auto_approved = is_auto_approved;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getCompany_name() {
            return company_name;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public String getCompany_logo_url() {
            return company_logo_url;
        }

        public void setCompany_logo_url(String company_logo_url) {
            this.company_logo_url = company_logo_url;
        }
    }

    /**
     * Shows a message in a dialog with an empty title and an OK button that cancels it. The
     * message can be a server reply, an exception message or, for an unreadable body, the parse
     * message followed by the raw body.
     */
    public void connection_alert(String error) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("");
        alertDialog.setMessage(error);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }


}
