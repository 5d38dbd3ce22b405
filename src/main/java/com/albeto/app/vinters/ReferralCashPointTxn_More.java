/*
 * Shows a paged list of transactions on a screen with a side drawer: withdrawal requests when the
 * "type" extra is "cash", point top-ups otherwise. onCreate loads theme, session and language from
 * shared preferences and builds the toolbar and drawer. setDefault then attaches the matching
 * adapter and a load-more scroll listener to rv_list and calls resetListing. Page one comes from
 * getListRecordCash or getListRecordPoint, which replace the shared model list, and later pages
 * come from the "_Second" tasks, which append to it, with page and run_scrollistener coordinating
 * them. A pending withdrawal can be cancelled through cancelCashOut, which reloads page one on
 * success.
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
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns both model lists and the paging state. The adapters keep references to the same ArrayList
 * objects, so the tasks change those lists in place and then call notifyDataSetChanged. Only the
 * list matching type is ever filled.
 */
public class ReferralCashPointTxn_More extends AppCompatActivity {

    //Session
    String type = "", company_id = "";
    /**
     * Agent value from the "LoginItemUser" preferences, or the string "null" when nothing is
     * stored. Every list and cancel request sends it in the query string as agent.
     */
    String agent;

    //Drawer
    DrawerLayout drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    Login_Page_Activity loginstatus;
    String status;

    //Color Theme
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color,
            nav_top_color,logo_color,icon_color,toolbar_color,
            outgoing_chat;
    int transparent_color;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    LinearLayout no_item_layout;

    RecyclerView rv_list;
    RecyclerViewLoadMoreScroll scrollListener;
    LinearLayoutManager linearLayoutManager;
    /**
     * Number of the last page requested. resetListing sets it to 1, each load-more adds one before
     * starting a "_Second" task, and a failed or redirected later page subtracts one again.
     */
    int page = 1;
    /**
     * Once a later page returns zero or one rows this stays false, so no more pages are requested
     * until resetListing runs again, for instance after a successful cancel.
     */
    boolean run_scrollistener = true;

    /**
     * Rows of the withdrawal list. The same ArrayList object is handed to ReferralCashTxnAdapter,
     * so it is only cleared and refilled, never reassigned, and only in onPostExecute on the main
     * thread.
     */
    ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns = new ArrayList<>();
    ReferralCashTxnAdapter referralCashTxnAdapter;

    /**
     * Rows of the point list. As with the withdrawal list, PointTopUpTxnAdapter reads this very
     * object, so it is changed in place on the main thread and never reassigned.
     */
    ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps = new ArrayList<>();
    PointTopUpTxnAdapter pointTopUpTxnAdapter;

    //Context Page
    Context contextpage;

    //Language
    String language;
    /**
     * Context and resources built by LocaleHelper.setLocale for the stored language. User-visible
     * strings such as the back label, the cancel confirmation and the point labels come from
     * resources_language rather than from getResources.
     */
    Context context_language;
    Resources resources_language;

    /**
     * Order matters here. contextpage must be set before mainDataDefault, which passes it to
     * LocaleHelper, and mainDataDefault must run before the views are styled, because the toolbar
     * and status bar read nav_top_color and the back label reads resources_language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Session
        Bundle extras = getIntent().getExtras();
        // The extras supply type. Their company_id is overwritten a few lines later when
        // mainDataDefault reads the "AppCompanyID" preference, so requests send the stored company
        // id. Without extras, type stays "" and the point list is shown.
        if (extras != null) {
            type = extras.getString("type","");
            company_id = extras.getString("company_id","");
        }

        SharedPreferences sp_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sp_user.getString("agent","null");

        //Context Page
        contextpage = ReferralCashPointTxn_More.this;

        mainDataDefault();

        setContentView(R.layout.referralcashpointtxn);

        //Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor accepts only colour strings, so a theme must already be stored; the
        // preference default "null" would make it throw IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //Set Drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle listens to the drawer but draws no indicator. The drawer is opened from the
        // right edge through the menuRight option handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists from API 21, hence the version check.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS cleared so the
        // chosen colour takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Only the exact string "#ffffff" is matched, so "#FFFFFF" is used directly as the
            // status bar colour.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // This login status string is read again in onResume, where a value of "1" triggers the
        // agent check and the value is passed on to DrawerItem.
        status = loginstatus.getPreferences(ReferralCashPointTxn_More.this, "status");
        Log.d ("status", status);

        btnBack = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        // The back label goes through resources_language, so it follows the language chosen in
        // mainDataDefault.
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_item_layout = (LinearLayout)findViewById(R.id.no_item_layout);
        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        //------------- Method -------------------------

        setDefault();

        // scrollListener exists only after setDefault above has run, which is why the load-more
        // listener is attached here and not earlier. setDefault has also already started the first
        // page request.
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The Handler is created on the main thread, so the runnable runs there after 500
                // ms. The tasks' onPostExecute methods, which also write page and
                // run_scrollistener, run on that same thread.
                int customDelay = 500; //milliseconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // run_scrollistener is the only guard against overlapping page loads. It
                        // is cleared before the next page task starts and set again by that task,
                        // when its page returned at least two rows or failed, or by resetListing.
                        // While it is false, further scroll callbacks do nothing.
                        if (run_scrollistener == true){
                        // page is raised before execute so the new task's URL carries the next
                        // number. After page 1, the first load-more requests page=2 and the next
                        // one page=3.
                        page = page + 1;
                        run_scrollistener = false;
                        // The activity-level type picks the task here, matching the adapter chosen
                        // in setDefault.
                        if (type.equals("cash")) {
                            new getListRecordCash_Second().execute();
                        }else{
                            new getListRecordPoint_Second().execute();
                        }
                        }
                    }
                }, customDelay);
            }
        });

    }

    /**
     * Prepares rv_list for the current type: reloads preferences, empties both lists, builds a
     * fresh LinearLayoutManager and scroll listener and attaches the matching adapter. Each call
     * adds one more scroll listener to rv_list; the shown code calls it once, from onCreate.
     */
    public void setDefault() {

        mainDataDefault();

        //Multi Parameter
        model_pointTopUpTxnApps.clear();
        model_referralCommCashOutTxns.clear();

        //RecycleView
        linearLayoutManager = new LinearLayoutManager(contextpage);
        scrollListener = new RecyclerViewLoadMoreScroll(linearLayoutManager);

        //Set Adapter
        if (type.equals("cash")) {
            // Only the exact value "cash" selects the withdrawal adapter. An empty string or any
            // other value selects the point adapter, and resetListing makes the same choice, so
            // the adapter and the tasks agree as long as type is unchanged.
            referralCashTxnAdapter = new ReferralCashTxnAdapter(contextpage, model_referralCommCashOutTxns);
            rv_list.setAdapter(referralCashTxnAdapter);
            rv_list.setLayoutManager(linearLayoutManager);
            rv_list.addOnScrollListener(scrollListener);
        } else {
            pointTopUpTxnAdapter = new PointTopUpTxnAdapter(contextpage, model_pointTopUpTxnApps);
            rv_list.setAdapter(pointTopUpTxnAdapter);
            rv_list.setLayoutManager(linearLayoutManager);
            rv_list.addOnScrollListener(scrollListener);
        }

        // Hidden until the first-page task decides. Only getListRecordCash and getListRecordPoint
        // change this layout; the later-page tasks never touch it.
        no_item_layout.setVisibility(View.GONE);

        //Fill Data
        resetListing();

    }//End Default

    /**
     * Re-reads theme, company, agent and language values from shared preferences. Missing strings
     * default to "null", transparent to 0 and language to "en". Called from onCreate and again
     * from setDefault.
     */
    public void mainDataDefault(){

        //Set Color Theme
        SharedPreferences sharedPreferences = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sharedPreferences.getString("primary","null");
        secondary_color = sharedPreferences.getString("secondary","null");
        tertiary_color = sharedPreferences.getString("tertiary","null");
        quaternary_color = sharedPreferences.getString("quaternary","null");
        quinary_color = sharedPreferences.getString("quinary","null");
        button_color = sharedPreferences.getString("button","null");
        title_color = sharedPreferences.getString("title","null");
        dashboard_color = sharedPreferences.getString("dashboard","null");
        nav_top_color = sharedPreferences.getString("nav_top","null");
        logo_color = sharedPreferences.getString("logo","null");
        icon_color = sharedPreferences.getString("icon","null");
        toolbar_color = sharedPreferences.getString("toolbar","null");
        transparent_color = sharedPreferences.getInt("transparent",0);
        outgoing_chat = sharedPreferences.getString("outgoing_chat","null");

        SharedPreferences sp_app_c = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // Overwrites the company_id taken from the intent extras; the default here is "" rather
        // than "null".
        company_id = sp_app_c.getString("COMPANY_ID", "");

        SharedPreferences sp_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sp_user.getString("agent","null");

        //Set Language Detect
        SharedPreferences sp_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sp_language.getString("language","en");

        if (LocaleHelper.getLanguage(contextpage).equals(language)){

        }else{

        }

        // context_language and resources_language are rebuilt on each call from the stored
        // language and contextpage, so contextpage has to be assigned first.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

//    ----------------- Method -------------------

    public String addLangAPI(String link) {

        // Appends a lang parameter to a URL that already has a query string, since it adds with
        // "&". It is skipped when language is empty or "null" in any letter case. Example: a link
        // ending "?form=x" with language "fr" ends "?form=x&lang=fr", while "NULL" returns the
        // link unchanged.
        String url = link;

        if (!language.isEmpty()){

            if (!language.equalsIgnoreCase("null")){
                url = url +"&lang="+language;
            }

        }

        return url;
    }

    /**
     * Puts paging back to page one. It resets the page number and the load-more guard, calls
     * setLoaded on the scroll listener as the later-page tasks do after appending, and starts the
     * first-page task for type, whose result replaces the list. Used by setDefault and after a
     * successful cancel.
     */
    public void resetListing() {
        page = 1;
        run_scrollistener = true;
        scrollListener.setLoaded();
        if (type.equals("cash")) {
            new getListRecordCash().execute();
        }else{
            new getListRecordPoint().execute();
        }
    }

    /**
     * Fetches page one of the withdrawal list. doInBackground parses rows into its own buffer, and
     * only onPostExecute, on the main thread, swaps them into model_referralCommCashOutTxns,
     * because the adapter may read that list while the background work runs.
     */
    public class getListRecordCash extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        /**
         * Flags set in the background step and read in onPostExecute. That method picks exactly
         * one outcome: a connection alert, an agent check or a list update.
         */
        boolean no_connection = false;
        String success, connection_error = "";
        String redirect = "";
        /**
         * Private buffer of parsed rows. It reaches the screen only if clear_list ends up true.
         */
        ArrayList<Model_ReferralCommCashOutTxn> rows = new ArrayList<>();
        boolean clear_list = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // createProgressDialog already shows the dialog and makes it non-cancelable. The
            // screen therefore stays blocked until onPostExecute dismisses it, which happens in
            // every branch.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... param) {

            // page, agent and company_id are read when doInBackground runs, not when the task is
            // created, and are joined into the query string as they are.
            String str_url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=ReferralCommCashOutTxnApps&action=list&agent="+agent+"&page="+page+"&company_id="+company_id+"&platform=hotel";

            System.out.print(str_url);

            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // getResponseCode sends the request. For a status of 400 or above, getInputStream
                // throws an IOException, so HTTP errors take the no_connection path and show the
                // exception message.
                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + str_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so the lines are joined without them. Breaks between
                // JSON tokens carry no meaning, so the parse is unaffected.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                String json_respon = response.toString();

                try {
                    JSONObject jObject = new JSONObject(json_respon);
                    String status_respon = jObject.getString("status");

                    // The list is marked to be emptied as soon as the reply parses and has a
                    // status. A non-OK reply therefore also leaves no rows and shows the empty
                    // layout. A parse failure before this point keeps the old rows.
                    clear_list = true;

                    if (status_respon.equals("OK")) {

                        JSONObject jResult = jObject.getJSONObject("result");
                        JSONArray jListCat = jResult.getJSONArray("list");

                        for (int i = 0; i < jListCat.length(); i++) {
                            JSONObject jCatArray = jListCat.getJSONObject(i);

                            String referral_comm_cash_out_txn_id = jCatArray.getString("referral_comm_cash_out_txn_id");
                            double amount = jCatArray.getDouble("amount");
                            String currency = jCatArray.getString("currency");
                            String ref_no = jCatArray.getString("ref_no");
                            String date_insert = jCatArray.getString("date_insert");
                            String date_update = jCatArray.getString("date_update");
                            String status_txn = jCatArray.getString("status");
                            boolean is_auto_approved = false;
                            // Only the string "1" counts as auto-approved. org.json's getString
                            // turns a number 1 into "1" as well, while 0, "0" or true give false.
                            if (jCatArray.getString("is_auto_approved").equals("1")){
                                is_auto_approved = true;
                            }

                            //Company
                            JSONObject jCompany = jCatArray.getJSONObject("company");
                            // This local company_id is the row's own company and shadows the
                            // activity field of the same name; the request's company_id is
                            // unaffected.
                            String company_id = jCompany.getString("company_id");
                            String company_name = jCompany.getString("name");
                            String company_logo_url = jCompany.getString("logo_url");

                            // Holds zero or one account. When "customer_bank_account" is JSON null
                            // or any non-object, the list stays empty and the adapter hides the
                            // bank block. The key itself must exist, or get throws JSONException.
                            ArrayList<Model_BankAcc> model_bankAccs = new ArrayList<>();

                            //Customer Bank Acc
                            if (jCatArray.get("customer_bank_account") instanceof JSONObject) {

                                JSONObject jcustomer_bank_account = jCatArray.getJSONObject("customer_bank_account");
                                String customer_bank_account_id = jcustomer_bank_account.getString("customer_bank_account_id");
                                String customer_id = jcustomer_bank_account.getString("customer_id");
                                String bank = jcustomer_bank_account.getString("bank");
                                String bank_name = jcustomer_bank_account.getString("bank_name");
                                String country = jcustomer_bank_account.getString("country");
                                String country_name = jcustomer_bank_account.getString("country_name");
                                String account_no = jcustomer_bank_account.getString("account_no");
                                String full_name = jcustomer_bank_account.getString("full_name");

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
                            }

                            Model_ReferralCommCashOutTxn model_referralCommCashOutTxn = new Model_ReferralCommCashOutTxn();
                            model_referralCommCashOutTxn.setReferral_comm_cash_out_txn_id(referral_comm_cash_out_txn_id);
                            model_referralCommCashOutTxn.setAmount(amount);
                            model_referralCommCashOutTxn.setRef_no(ref_no);
                            // Transfer method, date and time are not part of this reply, so they
                            // are set to empty strings.
                            model_referralCommCashOutTxn.setTransfer_method("");
                            model_referralCommCashOutTxn.setDate_transfer("");
                            model_referralCommCashOutTxn.setTime_transfer("");
                            model_referralCommCashOutTxn.setCurrency(currency);
                            model_referralCommCashOutTxn.setStatus_txn(status_txn);
                            model_referralCommCashOutTxn.setIs_auto_approved(is_auto_approved);
                            model_referralCommCashOutTxn.setDate_insert(date_insert);
                            model_referralCommCashOutTxn.setDate_update(date_update);
                            model_referralCommCashOutTxn.setCompany_id(company_id);
                            model_referralCommCashOutTxn.setCompany_name(company_name);
                            model_referralCommCashOutTxn.setCompany_logo_url(company_logo_url);
                            model_referralCommCashOutTxn.setModel_bankAccs(model_bankAccs);

                            rows.add(model_referralCommCashOutTxn);

                        }//End Loop C-SU

                    } else {
                        // A non-OK reply carries result either as a plain message or as an object.
                        // getString returns an object's JSON text, so the "{" test tells them
                        // apart: {"redirect":"login"} sets redirect, while a message such as "No
                        // record" is ignored and the list ends empty.
                        String result = jObject.getString("result");

                        if (result.startsWith("{")) {
                            JSONObject jResult = jObject.getJSONObject("result");
                            String myredirect = jResult.getString("redirect");

                            redirect = myredirect;
                        }

                    }

                } catch (JSONException e) {
                    // A missing key or wrong type after clear_list was set lands here, and the
                    // rows parsed so far are kept. For example, if the third of five items lacks
                    // "currency", two rows replace the list.
                    e.printStackTrace();
                }

            } catch (IOException e) {
                // Covers both failed connections and HTTP error statuses; connection_error keeps
                // the exception message for the alert.
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Precedence is connection failure, then a "login" redirect, then the data. Any other
            // redirect value falls through to the data branch.
            if (no_connection){

                connection_alert(connection_error);

            }else if (redirect.equals("login")){

                checkingAgentStatus();

            }else{

                if (clear_list) {
                    model_referralCommCashOutTxns.clear();
                    model_referralCommCashOutTxns.addAll(rows);
                }
                // The adapter is notified even when clear_list stayed false, which simply redraws
                // the unchanged rows.
                referralCashTxnAdapter.notifyDataSetChanged();

                // The empty layout follows the list size after the update, so an empty first page
                // or a non-OK reply shows it.
                if (model_referralCommCashOutTxns.size() > 0) {
                    no_item_layout.setVisibility(View.GONE);

                } else {

                    no_item_layout.setVisibility(View.VISIBLE);
                }

            }

            // Dismissed in every branch, including after checkingAgentStatus may have started
            // another activity.
            pd.dismiss();
        }



    }//End Class

    /**
     * Fetches the page named by page and appends it to the withdrawal list. Besides the rows it
     * records list_count and run_again, which onPostExecute uses to decide whether further
     * scrolling may load again.
     */
    public class getListRecordCash_Second extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success, connection_error = "";
        String redirect = "";
        boolean run_again = false;
        int list_count = 0;
        ArrayList<Model_ReferralCommCashOutTxn> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... param) {

            String str_url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=ReferralCommCashOutTxnApps&action=list&agent="+agent+"&page="+page+"&company_id="+company_id+"&platform=hotel";

            System.out.print(str_url);

            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + str_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                String json_respon = response.toString();

                try {
                    JSONObject jObject = new JSONObject(json_respon);
                    String status_respon = jObject.getString("status");

                    // The list is not cleared: rows of this page are appended in onPostExecute
                    // after those already loaded.
                    if (status_respon.equals("OK")) {

                        JSONObject jResult = jObject.getJSONObject("result");
                        JSONArray jListCat = jResult.getJSONArray("list");

                        // The threshold is two rows. A page of 10 or of 2 rows keeps loading
                        // enabled, a page of 1 row is appended but stops further loading, and an
                        // empty page appends nothing and also stops it.
                        if (jListCat.length() > 1){
                            run_again = true;
                        }

                        for (int i = 0; i < jListCat.length(); i++) {
                            JSONObject jCatArray = jListCat.getJSONObject(i);

                            String referral_comm_cash_out_txn_id = jCatArray.getString("referral_comm_cash_out_txn_id");
                            double amount = jCatArray.getDouble("amount");
                            String currency = jCatArray.getString("currency");
                            String ref_no = jCatArray.getString("ref_no");
                            String date_insert = jCatArray.getString("date_insert");
                            String date_update = jCatArray.getString("date_update");
                            String status_txn = jCatArray.getString("status");
                            boolean is_auto_approved = false;
                            if (jCatArray.getString("is_auto_approved").equals("1")){
                                is_auto_approved = true;
                            }

                            //Company
                            JSONObject jCompany = jCatArray.getJSONObject("company");
                            String company_id = jCompany.getString("company_id");
                            String company_name = jCompany.getString("name");
                            String company_logo_url = jCompany.getString("logo_url");

                            ArrayList<Model_BankAcc> model_bankAccs = new ArrayList<>();

                            //Check exist customer bank acc
                            if (jCatArray.get("customer_bank_account") instanceof JSONObject) {

                                JSONObject jcustomer_bank_account = jCatArray.getJSONObject("customer_bank_account");
                                String customer_bank_account_id = jcustomer_bank_account.getString("customer_bank_account_id");
                                String customer_id = jcustomer_bank_account.getString("customer_id");
                                String bank = jcustomer_bank_account.getString("bank");
                                String bank_name = jcustomer_bank_account.getString("bank_name");
                                String country = jcustomer_bank_account.getString("country");
                                String country_name = jcustomer_bank_account.getString("country_name");
                                String account_no = jcustomer_bank_account.getString("account_no");
                                String full_name = jcustomer_bank_account.getString("full_name");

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
                            }

                            Model_ReferralCommCashOutTxn model_referralCommCashOutTxn = new Model_ReferralCommCashOutTxn();
                            model_referralCommCashOutTxn.setReferral_comm_cash_out_txn_id(referral_comm_cash_out_txn_id);
                            model_referralCommCashOutTxn.setAmount(amount);
                            model_referralCommCashOutTxn.setRef_no(ref_no);
                            model_referralCommCashOutTxn.setTransfer_method("");
                            model_referralCommCashOutTxn.setDate_transfer("");
                            model_referralCommCashOutTxn.setTime_transfer("");
                            model_referralCommCashOutTxn.setCurrency(currency);
                            model_referralCommCashOutTxn.setStatus_txn(status_txn);
                            model_referralCommCashOutTxn.setIs_auto_approved(is_auto_approved);
                            model_referralCommCashOutTxn.setDate_insert(date_insert);
                            model_referralCommCashOutTxn.setDate_update(date_update);
                            model_referralCommCashOutTxn.setCompany_id(company_id);
                            model_referralCommCashOutTxn.setCompany_name(company_name);
                            model_referralCommCashOutTxn.setCompany_logo_url(company_logo_url);
                            model_referralCommCashOutTxn.setModel_bankAccs(model_bankAccs);

                            rows.add(model_referralCommCashOutTxn);

                            // Mirrors rows.size(). onPostExecute appends rows and calls setLoaded
                            // only when this is above zero.
                            list_count = list_count + 1;

                        }//End Loop C-SU

                    } else {
                        String result = jObject.getString("result");

                        if (result.startsWith("{")) {
                            JSONObject jResult = jObject.getJSONObject("result");
                            String myredirect = jResult.getString("redirect");

                            redirect = myredirect;
                        }

                    }

                } catch (JSONException e) {
                    // A parse failure after the length check keeps run_again as it was set. With
                    // two or more items in the reply, the guard is re-enabled and the next
                    // load-more asks for the following page, while the rows parsed before the
                    // failure are still appended.
                    e.printStackTrace();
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

            if (no_connection){

                connection_alert(connection_error);

            }else if (redirect.equals("login")){

                checkingAgentStatus();

            }else{

                if (list_count > 0){

                    // Appended after the existing rows. notifyDataSetChanged then redraws the
                    // whole list, not only the new range.
                    model_referralCommCashOutTxns.addAll(rows);
                    scrollListener.setLoaded();
                    referralCashTxnAdapter.notifyDataSetChanged();
                }

                // After a connection error or a login redirect this block is skipped.
                // The page number is then stepped back below so scrolling can fetch it again.
                if (run_again == false){
                    run_scrollistener = false;
                }else{
                    run_scrollistener = true;
                }

            }

            // Example: page 3 fails, page returns to 2, and the next load-more asks for 3 again.
            // setLoaded is called here as well, because the data branch that normally calls it was
            // skipped.
            if (no_connection || redirect.equals("login")){
                page = page - 1;
                scrollListener.setLoaded();
                run_scrollistener = true;
            }

            pd.dismiss();
        }

    }//End Class

    /**
     * Binds withdrawal rows. It keeps the activity's own list object, so the tasks' clear, addAll
     * and notifyDataSetChanged calls decide what it displays, and getItemCount follows that list's
     * size.
     */
    public class ReferralCashTxnAdapter extends RecyclerView.Adapter<ReferralCashTxnAdapter.ReferralCashTxnViewHolder>{

        Context context;
        ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns;

        public ReferralCashTxnAdapter(Context context, ArrayList<Model_ReferralCommCashOutTxn> model_referralCommCashOutTxns){
            this.context = context;
            this.model_referralCommCashOutTxns = model_referralCommCashOutTxns;
        }

        @Override
        public ReferralCashTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_cashtxn,parent,false);
            ReferralCashTxnViewHolder referralCashTxnViewHolder = new ReferralCashTxnViewHolder(view);
            return referralCashTxnViewHolder;
        }

        @Override
        public void onBindViewHolder(ReferralCashTxnViewHolder holder, int position) {

            final Model_ReferralCommCashOutTxn model_referralCommCashOutTxn = model_referralCommCashOutTxns.get(position);

            // String.format with "%.2f" uses the default locale and rounds to two decimals. An
            // amount of 12.5 with currency "USD" shows "12.50 USD", or "12,50 USD" in a locale
            // with a decimal comma.
            holder.txtQuantity.setText(String.format("%.2f",model_referralCommCashOutTxn.getAmount())+" "+model_referralCommCashOutTxn.getCurrency());

            String ref = model_referralCommCashOutTxn.getRef_no();

            if (ref.equals("")){
                ref = "Ref No : -";
            }else if (!ref.equals("")){
                ref  = "Ref No : "+ref;
            }

            holder.txtBill.setText(ref);

            // Capitalises the status, so "pending" becomes "Pending" and "APPROVED" becomes
            // "Approved". status_txn must hold at least one character, since substring(0, 1)
            // throws on an empty string.
            String first_char = model_referralCommCashOutTxn.getStatus_txn().substring(0, 1).toUpperCase();
            String status = first_char + model_referralCommCashOutTxn.getStatus_txn().substring(1).toLowerCase();
            holder.txtStatus.setText(status);

            // dateDisplayTime returns "" when the server date does not match its pattern, leaving
            // the date line blank.
            String date_insert = dateDisplayTime(model_referralCommCashOutTxn.getDate_insert());
            holder.txtDate.setText(date_insert);

            // Each branch sets colour, strike-through and cancel button explicitly because holders
            // are reused; otherwise a view that last showed a cancelled row would stay struck
            // through. A status outside these four changes none of them and keeps what the reused
            // view had.
            if (model_referralCommCashOutTxn.getStatus_txn().equals("pending")){

                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.btnCancel.setVisibility(View.VISIBLE);

            }else if (model_referralCommCashOutTxn.getStatus_txn().equals("approved")){

                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.btnCancel.setVisibility(View.GONE);

            }else if (model_referralCommCashOutTxn.getStatus_txn().equals("rejected") ||
                    model_referralCommCashOutTxn.getStatus_txn().equals("cancelled")){

                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
                holder.txtQuantity.setTextColor(getResources().getColor(R.color.grey));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.btnCancel.setVisibility(View.GONE);
            }

            // A new listener is set on each bind, capturing this position's model. The status is
            // tested again inside, so only pending rows open the confirmation.
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (model_referralCommCashOutTxn.getStatus_txn().equals("pending")){

                        //Declare the builder object
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(resources_language.getString(R.string.confirmation));
                        // The amount in the question uses the same two-decimal format and currency
                        // suffix as the card.
                        builder.setMessage(resources_language.getString(R.string.would_you_like_to_cancel_withdraw_request)+" "+String.format("%.2f",model_referralCommCashOutTxn.getAmount())+" "+model_referralCommCashOutTxn.getCurrency()+" ?");

                        //set the positive button
                        builder.setPositiveButton(resources_language.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The dialog closes right after the task starts. The outcome
                                // appears later through connection_alert, and a success reloads
                                // the list from page one.
                                new cancelCashOut(model_referralCommCashOutTxn.getReferral_comm_cash_out_txn_id()).execute();

                                dialog.dismiss();
                            }
                        });//End Set Button Positive

                        //set the negative button
                        builder.setNegativeButton(resources_language.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });//End Set Button Negative

                        //create the builder object as dialog which is alert
                        AlertDialog alertDialog = builder.create();

                        //show the dialog
                        alertDialog.show();
                    }
                }
            });

            //Set Bank Info
            if (model_referralCommCashOutTxn.getModel_bankAccs().size() == 0){

                // Setting GONE explicitly also resets a reused card that last showed a row with an
                // account.
                holder.bank_info_layout.setVisibility(View.GONE);

            }else{

                holder.bank_info_layout.setVisibility(View.VISIBLE);

                // Only index 0 is read; the list tasks store at most one account per row.
                Model_BankAcc model_bankAcc = model_referralCommCashOutTxn.getModel_bankAccs().get(0);
                holder.txtBankName.setText(model_bankAcc.bank_name);
                holder.txtAccNo.setText(model_bankAcc.getAccount_no());
                holder.txtFullName.setText(model_bankAcc.getFull_name());

            }

        }

        @Override
        public int getItemCount() {

            return model_referralCommCashOutTxns.size();
        }

        /**
         * Looks up the card's views once per inflated card, so binding needs no further
         * findViewById calls.
         */
        public class ReferralCashTxnViewHolder extends RecyclerView.ViewHolder {

            TextView txtQuantity,txtStatus,txtBill,txtDate,txtBankName,txtFullName,txtAccNo;
            CardView item_card;
            LinearLayout btnCancel,bank_info_layout;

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

    }//End Adapter

    /**
     * Reformats a server timestamp of year-month-day followed by 24-hour time, where kk runs 1 to
     * 24, into day, short month name, year and 12-hour time with AM or PM. Both formats use
     * Locale.US, so month names stay English whatever language is chosen. A string that does not
     * parse yields "".
     */
    public String dateDisplayTime(String date) {
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        String formattedDate = "";

        try {
            Date test = s.parse(date);
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a",Locale.US);
            formattedDate = dateFormat.format(test);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;

    }

    /**
     * Builds the blocking spinner used by the list tasks. show is called inside try because it
     * throws BadTokenException when the activity window is gone, and that case is ignored. The
     * dialog is then made non-cancelable and given a transparent background and the progressdialog
     * layout.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {

        ProgressDialog dialog = new ProgressDialog(mContext);

        try {

            dialog.show();

        } catch (WindowManager.BadTokenException e) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setContentView(R.layout.progressdialog);


        return dialog;
    }

    //Drawer
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menuRight item opens or closes the drawer on the right edge; every other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menuRight) {

            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            } else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on first display and on each return to the screen. It re-reads the login status, runs
     * the agent check when the status is "1", and rebuilds the drawer items for the current
     * status.
     */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(ReferralCashPointTxn_More.this, "status");

        if(status.equals("1")){

            checkingAgentStatus();

        }

        new DrawerItem().DrawerItem(ReferralCashPointTxn_More.this, rv_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        //Do nothing
    }

    /**
     * Reads the agent straight from preferences, not from the field. When it is empty or "null",
     * the agent, access_key, aKey and role values are blanked, the status is set to "0" and
     * HomePage_v2 is started. Otherwise AgentCheckingClass performs the check.
     */
    private void checkingAgentStatus(){

        SharedPreferences sp_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String ag = sp_user.getString("agent", "null");

        if (ag.equals("") || ag.equals("null")) {
            SharedPreferences.Editor edit_item_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            edit_item_user.putString("agent", "");
            edit_item_user.putString("access_key", "");
            edit_item_user.putString("aKey", "");
            edit_item_user.putString("role", "");
            edit_item_user.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(ReferralCashPointTxn_More.this, "status", "0");

            Intent act = new Intent (ReferralCashPointTxn_More.this, HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK empties the existing task before HomePage_v2
            // starts, so Back does not return to this screen.
            act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(act);

        } else {

            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(ReferralCashPointTxn_More.this);

        }

    }

    /**
     * Shows a plain message with a single OK button. It serves connection errors, server messages
     * and the cancel success message alike.
     */
    public void connection_alert(String message) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        //Declare the builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(ReferralCashPointTxn_More.this);
        builder.setTitle("");
        builder.setMessage(message);

        //set the negative button
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });//End Set Button Negative

        //create the builder object as dialog which is alert
        AlertDialog alertDialog = builder.create();

        //show the dialog
        alertDialog.show();
    }

    /**
     * Point version of getListRecordCash. It follows the same flow with form PointTopUpTxnApps and
     * fills model_pointTopUpTxnApps through its own rows buffer and clear_list flag.
     */
    public class getListRecordPoint extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success, connection_error = "";
        String redirect = "";
        ArrayList<Model_PointTopUpTxnApp> rows = new ArrayList<>();
        boolean clear_list = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... param) {

            // resetListing sets page to 1 just before starting this task, so this request normally
            // asks for page=1.
            String str_url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=PointTopUpTxnApps&action=list&agent="+agent+"&page="+page+"&company_id="+company_id+"&platform=hotel";

            System.out.print(str_url);

            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + str_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                String json_respon = response.toString();

                try {
                    JSONObject jObject = new JSONObject(json_respon);
                    String status_respon = jObject.getString("status");

                    // The list is marked to be emptied as soon as the reply parses and has a
                    // status. A non-OK reply therefore also leaves no rows and shows the empty
                    // layout. A parse failure before this point keeps the old rows.
                    clear_list = true;

                    if (status_respon.equals("OK")) {

                        JSONObject jResult = jObject.getJSONObject("result");
                        JSONArray jListCat = jResult.getJSONArray("list");
                        for (int i = 0; i < jListCat.length(); i++) {
                            JSONObject jCatArray = jListCat.getJSONObject(i);
                            String point_top_up_txn_id = jCatArray.getString("point_top_up_txn_id");
                            // This local type is the row's kind, such as "top_up" or "convert" as
                            // read by the adapter. It shadows the activity's type, which chose the
                            // list.
                            String type = jCatArray.getString("type");
                            double amount = jCatArray.getDouble("amount");
                            // point_receive is shown in the card's txtQuantity field, formatted
                            // with two decimals.
                            double point_receive = jCatArray.getDouble("point_receive");
                            String currency = jCatArray.getString("currency");
                            String point_name = jCatArray.getString("point_name");
                            String date_insert = jCatArray.getString("date_insert");
                            String date_update = jCatArray.getString("date_update");
                            String status_txn = jCatArray.getString("status");
                            boolean is_auto_approved = false;
                            if (jCatArray.getString("is_auto_approved").equals("1")){
                                is_auto_approved = true;
                            }

                            //Company
                            JSONObject jCompany = jCatArray.getJSONObject("company");
                            String company_id = jCompany.getString("company_id");
                            String company_name = jCompany.getString("name");
                            String company_logo_url = jCompany.getString("logo_url");

                            Model_PointTopUpTxnApp model_pointTopUpTxnApp = new Model_PointTopUpTxnApp();
                            model_pointTopUpTxnApp.setPoint_topup_txn_id(point_top_up_txn_id);
                            model_pointTopUpTxnApp.setType(type);
                            model_pointTopUpTxnApp.setAmount(amount);
                            model_pointTopUpTxnApp.setPoint_receive(point_receive);
                            model_pointTopUpTxnApp.setPoint_name(point_name);
                            model_pointTopUpTxnApp.setCurrency(currency);
                            model_pointTopUpTxnApp.setStatus_txn(status_txn);
                            model_pointTopUpTxnApp.setIs_auto_approved(is_auto_approved);
                            model_pointTopUpTxnApp.setDate_insert(date_insert);
                            model_pointTopUpTxnApp.setDate_update(date_update);

                            model_pointTopUpTxnApp.setCompany_id(company_id);
                            model_pointTopUpTxnApp.setCompany_name(company_name);
                            model_pointTopUpTxnApp.setCompany_logo_url(company_logo_url);

                            rows.add(model_pointTopUpTxnApp);

                        }//End Loop C-SU

                    } else {
                        String result = jObject.getString("result");

                        if (result.startsWith("{")) {
                            JSONObject jResult = jObject.getJSONObject("result");
                            String myredirect = jResult.getString("redirect");

                            redirect = myredirect;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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

            if (no_connection){

                connection_alert(connection_error);

            }else if (redirect.equals("login")){

                checkingAgentStatus();

            }else{

                // As in the withdrawal task, the reply's rows replace the list only when
                // clear_list was set; otherwise the old rows stay.
                if (clear_list) {
                    model_pointTopUpTxnApps.clear();
                    model_pointTopUpTxnApps.addAll(rows);
                }
                pointTopUpTxnAdapter.notifyDataSetChanged();

                if (model_pointTopUpTxnApps.size() > 0) {

                    no_item_layout.setVisibility(View.GONE);

                } else {

                    no_item_layout.setVisibility(View.VISIBLE);
                }

            }

            pd.dismiss();
        }

    }//End Class

    /**
     * Later-page point task, following the same paging rules as getListRecordCash_Second. Two or
     * more rows keep loading enabled, and a connection failure or login redirect steps page back.
     */
    public class getListRecordPoint_Second extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String success, connection_error = "";
        String redirect = "";
        boolean run_again = false;
        int list_count = 0;
        ArrayList<Model_PointTopUpTxnApp> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... param) {

            String str_url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=PointTopUpTxnApps&action=list&agent="+agent+"&page="+page+"&company_id="+company_id+"&platform=hotel";

            System.out.print(str_url);

            URL url;
            try {
                url = new URL(str_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + str_url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(response.toString());

                String json_respon = response.toString();

                try {
                    JSONObject jObject = new JSONObject(json_respon);
                    String status_respon = jObject.getString("status");

                    // The list is not cleared: rows of this page are appended in onPostExecute
                    // after those already loaded.
                    if (status_respon.equals("OK")) {

                        JSONObject jResult = jObject.getJSONObject("result");
                        JSONArray jListCat = jResult.getJSONArray("list");

                        if (jListCat.length() > 1){
                            run_again = true;
                        }

                        for (int i = 0; i < jListCat.length(); i++) {
                            JSONObject jCatArray = jListCat.getJSONObject(i);
                            String point_top_up_txn_id = jCatArray.getString("point_top_up_txn_id");
                            String type = jCatArray.getString("type");
                            double amount = jCatArray.getDouble("amount");
                            double point_receive = jCatArray.getDouble("point_receive");
                            String currency = jCatArray.getString("currency");
                            String point_name = jCatArray.getString("point_name");
                            String date_insert = jCatArray.getString("date_insert");
                            String date_update = jCatArray.getString("date_update");
                            String status_txn = jCatArray.getString("status");
                            boolean is_auto_approved = false;
                            if (jCatArray.getString("is_auto_approved").equals("1")){
                                is_auto_approved = true;
                            }

                            //Company
                            JSONObject jCompany = jCatArray.getJSONObject("company");
                            String company_id = jCompany.getString("company_id");
                            String company_name = jCompany.getString("name");
                            String company_logo_url = jCompany.getString("logo_url");

                            Model_PointTopUpTxnApp model_pointTopUpTxnApp = new Model_PointTopUpTxnApp();
                            model_pointTopUpTxnApp.setPoint_topup_txn_id(point_top_up_txn_id);
                            model_pointTopUpTxnApp.setType(type);
                            model_pointTopUpTxnApp.setAmount(amount);
                            model_pointTopUpTxnApp.setPoint_receive(point_receive);
                            model_pointTopUpTxnApp.setPoint_name(point_name);
                            model_pointTopUpTxnApp.setCurrency(currency);
                            model_pointTopUpTxnApp.setStatus_txn(status_txn);
                            model_pointTopUpTxnApp.setIs_auto_approved(is_auto_approved);
                            model_pointTopUpTxnApp.setDate_insert(date_insert);
                            model_pointTopUpTxnApp.setDate_update(date_update);

                            model_pointTopUpTxnApp.setCompany_id(company_id);
                            model_pointTopUpTxnApp.setCompany_name(company_name);
                            model_pointTopUpTxnApp.setCompany_logo_url(company_logo_url);

                            rows.add(model_pointTopUpTxnApp);

                            list_count = list_count + 1;

                        }//End Loop C-SU

                    } else {
                        String result = jObject.getString("result");

                        if (result.startsWith("{")) {
                            JSONObject jResult = jObject.getJSONObject("result");
                            String myredirect = jResult.getString("redirect");

                            redirect = myredirect;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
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

            if (no_connection){

                connection_alert(connection_error);

            }else if (redirect.equals("login")){

                checkingAgentStatus();

            }else{

                if (list_count > 0){

                    model_pointTopUpTxnApps.addAll(rows);
                    scrollListener.setLoaded();
                    pointTopUpTxnAdapter.notifyDataSetChanged();

                }

                // After a page of one row, run_again is false and run_scrollistener stays false,
                // so only resetListing reopens paging.
                if (run_again == false){

                    run_scrollistener = false;

                }else{

                    run_scrollistener = true;
                }

            }

            if (no_connection || redirect.equals("login")){
                page = page - 1;
                scrollListener.setLoaded();
                run_scrollistener = true;
            }

            pd.dismiss();
        }

    }//End Class

    /**
     * Binds point rows. Like the withdrawal adapter, it shares the activity's list object; it has
     * no cancel action and no bank block.
     */
    public class PointTopUpTxnAdapter extends RecyclerView.Adapter<PointTopUpTxnAdapter.PointTopUpTxnViewHolder>{

        Context context;
        ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps;

        public PointTopUpTxnAdapter(Context context, ArrayList<Model_PointTopUpTxnApp> model_pointTopUpTxnApps){
            this.context = context;
            this.model_pointTopUpTxnApps = model_pointTopUpTxnApps;
        }

        @Override
        public PointTopUpTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.cardview_pointtxn,parent,false);
            PointTopUpTxnViewHolder pointTopUpTxnViewHolder = new PointTopUpTxnViewHolder(view);
            return pointTopUpTxnViewHolder;
        }

        @Override
        public void onBindViewHolder(PointTopUpTxnViewHolder holder, int position) {

            final Model_PointTopUpTxnApp model_pointTopUpTxnApp = model_pointTopUpTxnApps.get(position);

            String type = "";

            // The prefix label comes from resources_language: "top_up" gives the paid label,
            // "convert" the rewards-used label, and any other type gives no label.
            if (model_pointTopUpTxnApp.getType().equals("top_up")){

                type = resources_language.getString(R.string.paid) +" : ";

            }else if (model_pointTopUpTxnApp.getType().equals("convert")){

                type = resources_language.getString(R.string.rewards_used) +" : ";
            }

            String quantity = "";

            // Only a positive amount is printed. A top-up of 25 in "USD" shows the paid label
            // followed by "25.00 USD", while an amount of 0 or below shows the label followed by
            // "-".
            if (model_pointTopUpTxnApp.getAmount() > 0){

                quantity = type + String.format("%.2f",model_pointTopUpTxnApp.getAmount())+" "+model_pointTopUpTxnApp.getCurrency();

            }else{

                quantity = type + "-";
            }

            holder.txtAmount.setText(quantity);

            String first_char = model_pointTopUpTxnApp.getStatus_txn().substring(0, 1).toUpperCase();
            String status = first_char + model_pointTopUpTxnApp.getStatus_txn().substring(1).toLowerCase();
            holder.txtStatus.setText(status);

            String date_insert = dateDisplayTime(model_pointTopUpTxnApp.getDate_insert());
            holder.txtDate.setText(date_insert);

            // Handles pending, approved and rejected. Any other status leaves the reused view's
            // colours and strike-through as they were.
            if (model_pointTopUpTxnApp.getStatus_txn().equals("pending")){

                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setTextColor(Color.parseColor("#ff8a65"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            }else if (model_pointTopUpTxnApp.getStatus_txn().equals("approved")){

                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setTextColor(Color.parseColor("#33ac71"));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            }else if (model_pointTopUpTxnApp.getStatus_txn().equals("rejected")){

                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
                holder.txtQuantity.setTextColor(getResources().getColor(R.color.grey));
                holder.txtQuantity.setPaintFlags(holder.txtQuantity.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }

            // For "convert" rows the points get a " + " prefix, so 40 shows " + 40.00"; other
            // types show "40.00". This setText runs after the colour step, which styles the same
            // view.
            if (model_pointTopUpTxnApp.getType().equals("convert")){

                String point_receive = " + "+String.format("%.2f",model_pointTopUpTxnApp.getPoint_receive());
                holder.txtQuantity.setText(point_receive);

            }else{

                String point_receive = String.format("%.2f",model_pointTopUpTxnApp.getPoint_receive());
                holder.txtQuantity.setText(point_receive);
            }

        }

        @Override
        public int getItemCount() {

            return model_pointTopUpTxnApps.size();
        }

        public class PointTopUpTxnViewHolder extends RecyclerView.ViewHolder {

            TextView txtQuantity,txtStatus,txtAmount,txtDate;
            CardView item_card;

            public PointTopUpTxnViewHolder(View itemView) {
                super(itemView);

                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtAmount = (TextView) itemView.findViewById(R.id.txtAmount);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                item_card = (CardView) itemView.findViewById(R.id.item_card);

            }

        }

    }//End Adapter

    /**
     * Holds one point row as parsed from the reply. As a non-static inner class, each instance
     * keeps a reference to the activity.
     */
    public class Model_PointTopUpTxnApp {

        String point_topup_txn_id, type, point_name, currency, status_txn, date_insert, date_update,
                company_id, company_name, company_logo_url;
        boolean is_auto_approved;

        double amount, point_receive;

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

    }//End Class

    /**
     * Sends a cancel request for one withdrawal by id. No progress dialog is used; onPostExecute
     * reports the result through connection_alert and reloads from page one when the server
     * answers OK.
     */
    public class cancelCashOut extends AsyncTask<String, String, String> {

        String error, success;
        boolean no_connection = false;
        String connection_error = "";
        ProgressDialog pd;
        String redirect = "";

        String id;

        public cancelCashOut(String id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            String str_url = "";

            // The body is form-encoded: the id goes in as an array entry, only spaces are escaped
            // to %20, and the leading "&" leaves an empty first field. Content-Length is the UTF-8
            // byte count of that body.
            String postParameters ="&referral_comm_cash_out_txn_id[]="+id+"&company_id="+company_id;
            postParameters = postParameters.replace(" ", "%20");
            int postParametersLength = postParameters.getBytes(Charset.forName("UTF-8")).length;

            // The agent travels in the query string while id and company_id go in the body; the
            // URL also carries dev=1.
            str_url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=ReferralCommCashOutTxnApps&action=cancel&agent="+agent+"&platform=hotel&dev=1";

            //Make Connection
            URL url;
            try {
                url = new URL(str_url);
                // The cast to HttpsURLConnection requires the base URL in app_url_api_hotel_c3 to
                // use https. On an http URL, openConnection returns a plain HttpURLConnection and
                // the cast throws ClassCastException.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postParametersLength));

                // setDoOutput(true) must come before getOutputStream, which otherwise throws a
                // ProtocolException.
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(postParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'POST' request to URL : " + str_url);
                System.out.println("Post parameters : " + postParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                String json_respon = response.toString();

                try {

                    JSONObject jObject = new JSONObject(json_respon);
                    String status = jObject.getString("status");

                    // An OK reply sets error to "none" and keeps the server message for the
                    // success alert; any other status turns the message into error.
                    if (status.equals("OK")) {

                        error = "none";
                        success = jObject.getString("message");

                    } else {

                        error = jObject.getString("message");

                    }

                } catch (JSONException e) {

                    // A reply that is not valid JSON, or lacks status or message, is reported like
                    // a connection failure, with the raw response appended to the exception text.
                    Log.e("error", "cannot fetch data 0" +e);
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }


            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" +e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // error is set on every path that leaves no_connection false, because reading status
            // and message either succeeds or throws into the catch that sets no_connection.
            if (no_connection == true) {

                connection_alert(connection_error);

            }else if (!error.equals("none")) {

                connection_alert(error);

            }else{

                connection_alert(success);

                // Reloads from page one so the cancelled row shows its new status. The success
                // alert is created before the reload task starts.
                resetListing();

            }
        }

    }//End Class

}//End Main Class
