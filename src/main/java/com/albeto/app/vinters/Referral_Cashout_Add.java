/*
 * A form screen for creating, editing or deleting one customer bank account, with a bank picker, a
 * country picker and a phone dial-code spinner. onCreate reads an optional bank_acc_id extra,
 * loads theme colours, company, agent and language from SharedPreferences through mainDataDefault,
 * and calls setDefault, which resets the form and starts getFormItems. That task fetches the
 * account, if an id was given, together with the server's country and bank lists into
 * model_countries and model_banks, then narrows the bundled dial-code list to those countries. The
 * dialogs and adapters mark at most one Model_Country and one Model_Bank as selected, and the
 * confirm handler reads those flags before starting submitBank. deleteBank is reached only when an
 * existing account is being edited, and either task closes the screen when the server answers
 * "OK".
 */
package com.albeto.app.vinters;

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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner adapters and AsyncTasks read and write this activity's fields directly. Their shared
 * state is the model lists, bank_acc_id, is_new_acc, country_code_chosen and the language
 * resources, so every fetch, pick and submit works on the same objects.
 */
public class Referral_Cashout_Add extends AppCompatActivity {

    /**
     * A Login_Page_Activity built with new and never started, used only for its getPreferences and
     * setPreferences helpers on the "status" key.
     */
    Login_Page_Activity loginstatus;
    /**
     * The login status string; onResume re-reads it and runs the agent check only when it equals
     * "1".
     */
    String statuslogin;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();

    /**
     * Colour strings read from the "AppColorTheme" preferences with a default of "null"; they are
     * later passed to Color.parseColor, so they must hold parseable colours before views are
     * styled.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    /**
     * company_id and agent are appended to every request URL, and language selects both the
     * localized resources and the lang query parameter.
     */
    String company_id, language, agent;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;

    LinearLayout add_bank,select_bank,delete_layout;

    TextView txtAccNoTitle, txtBankName, txtFullNameTitle, txtPhoneTitle, txtEmailTitle, txtCountryTitle, txtDelete;
    EditText etAccNo, etBankName, etFullName, etPhone, etEmail;
    TextView txtCountry;
    Button btnConfirm;

    /**
     * Empty means a new account is being created; otherwise it carries the id from the intent. It
     * is used by the GET filter, the save body and the delete body.
     */
    String bank_acc_id ="";


    /**
     * contextpage is this activity; context_language is a copy switched to the chosen language,
     * and its resources give every visible translated string.
     */
    Context contextpage;
    Context context_language;

    /**
     * Derived from bank_acc_id in setDefault. It hides or shows the delete row, picks the Submit
     * or Update label, decides whether submitBank sends the account id, and blocks the delete
     * click for new accounts.
     */
    boolean is_new_acc = true;

    String outgoing_chat;
    int transparent_color;

    /**
     * Spinner adapter built over countrynamewithcode_spinner for labels and countrycode_spinner
     * for "+code" values; it is recreated in setDefault and refreshed by
     * updateCountryCodeCallList.
     */
    CustomSpinnerAdapter customSpinner_countrycallcodeadapter;


    Spinner spinner_countrycode;

    /**
     * Kept index-aligned with the two spinner lists: spinner position i is looked up as
     * countryPhoneCodes.get(i) in the selection listener, so entries must always be appended to
     * all three together.
     */
    ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<Referral_Cashout_Add.CountryPhoneCode>();
    ArrayList<String>countrynamewithcode_spinner = new ArrayList<>();
    ArrayList<String> countrycode_spinner = new ArrayList<>();

    /**
     * JSON text loaded from a string resource, expected to hold a top-level "countrycodes" array
     * of objects with name, code and dial_code.
     */
    String countrycodes;


    /**
     * Filled by getFormItems from the server response and cleared in setDefault; the adapters keep
     * at most one item selected, and the confirm handler submits that item.
     */
    ArrayList<Model_Country> model_countries = new ArrayList<Referral_Cashout_Add.Model_Country>();
    ArrayList<Model_Bank> model_banks = new ArrayList<Referral_Cashout_Add.Model_Bank>();

    /**
     * The dial code of the spinner's current entry, trimmed and without a leading "+"; it stays ""
     * until the spinner first reports a selection.
     */
    String country_code_chosen = "";

    Resources resources_language;

    DrawerLayout drawer;
    RecyclerView rv_drawer;

    /**
     * Views must be looked up before setDefault runs, because setDefault styles and resets them.
     * mainDataDefault must run before the toolbar colour and the back label use nav_top_color and
     * resources_language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_cashout_add);

        contextpage = this;

        // The extra is read with a default of "", so opening the screen without it means creating
        // a new account.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bank_acc_id = extras.getString("bank_acc_id", "");
        }

        mainDataDefault();
        Toolbar toolbar= findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger indicator is turned off; the drawer is opened from the menuRight option in
        // onOptionsItemSelected, on the right edge.
        toggle.setDrawerIndicatorEnabled(false);


        // The status bar colour can only be set from Lollipop on, so older devices keep the
        // theme's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive: only the lowercase "#ffffff" gets a
            // black status bar, while "#FFFFFF" falls to the else branch and is used as is.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Reads the stored login status through the helper instance; onResume reads it again
        // later.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        // Back only closes the screen; nothing typed is saved.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtAccNoTitle = findViewById(R.id.txtAccNoTitle);
        txtBankName = findViewById(R.id.txtBankName);
        txtFullNameTitle = findViewById(R.id.txtFullNameTitle);
        txtPhoneTitle = findViewById(R.id.txtPhoneTitle);
        txtEmailTitle = findViewById(R.id.txtEmailTitle);
        txtCountryTitle = findViewById(R.id.txtCountryTitle);

        etAccNo = findViewById(R.id.etAccNo);
        etBankName = findViewById(R.id.etBankName);
        etFullName = findViewById(R.id.etFullName);
        etPhone = findViewById(R.id.etPhone);
        etEmail = findViewById(R.id.etEmail);
        txtCountry = findViewById(R.id.txtCountry);

        spinner_countrycode = findViewById(R.id.spinner_countrycode);

        select_bank = findViewById(R.id.select_bank);

        btnConfirm = findViewById(R.id.btnConfirm);
        delete_layout = findViewById(R.id.delete_layout);
        txtDelete = findViewById(R.id.txtDelete);

        // Runs after every view field is assigned, because setDefault writes labels, hints and
        // backgrounds into them and starts the first fetch.
        setDefault();

        // Tapping the country text opens the country dialog, whose dismiss listener writes the
        // chosen name back into txtCountry.
        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countrylist_custom_dialog();
            }
        });

        // Maps the spinner position to the parallel countryPhoneCodes entry and keeps its dial
        // code in country_code_chosen for the next submit.
        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(position);

                country_code_chosen = countryPhoneCode.getDial_code();
                // Trimming drops stray spaces around the dial code before it is sent as the
                // country_code form value.
                country_code_chosen = country_code_chosen.trim();

                System.out.println("COUNTTRRYYY "+ country_code_chosen);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A click on the field, a click on its surrounding layout, or the field gaining focus all
        // go through bankItem. That method decides between the bank list dialog and free-text
        // typing, depending on whether the server returned banks.
        etBankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankItem();
            }
        });

        select_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankItem();
            }
        });
        
        etBankName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                bankItem();
            }
        });

        // Validates every field in a fixed order and starts submitBank only when all checks pass.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the last failing check's message is shown
                String msg = "";
                boolean isValid = true;

                String select_bank = "";
                boolean selected_bank = false;
                // When the server supplied banks, the value sent is the code of the selected
                // Model_Bank, and the loop keeps the last selected one. With no server banks, the
                // trimmed text typed into etBankName is sent instead.
                if(model_banks.size()>0){
                    for(int a = 0;a < model_banks.size();a++){
                        Model_Bank model_bank = model_banks.get(a);
                        if(model_bank.isSelected()){
                            select_bank = model_bank.getCode();
                            selected_bank = true;
                        }
                    }

                    if(!selected_bank){
                        msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_bank);
                        isValid = false;
                    }
                }
                else{
                    select_bank = etBankName.getText().toString().trim();
                    if(select_bank.equals("")){
                        msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_bank);
                        isValid = false;
                    }
                }

                String account_bank_no =  etAccNo.getText().toString().trim();
                // The account number must be at least 5 characters after trimming: "1234" fails
                // and "12345" passes. The characters themselves are not checked.
                if(account_bank_no.length() < 5){
                    msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_bank_account_no);
                    isValid = false;
                }

                String full_name =  etFullName.getText().toString().trim();
                if(full_name.equals("")){
                    msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_fullname);
                    isValid = false;
                }

                String phone_no =  etPhone.getText().toString().trim();
                if(phone_no.equals("")){
                    msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_phone_no);
                    isValid = false;
                }

                String email =  etEmail.getText().toString().trim();
                if(email.equals("")){
                    msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_email);
                    isValid = false;
                }
                else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    msg = resources_language.getString(R.string.set_valid_email);
                    isValid = false;
                }


                String country_submit = "";
                boolean selected_country = false;
                // A country is required only when the server sent a country list; with none,
                // country_submit stays "" and is posted empty.
                if(model_countries.size()>0){
                    for(int a = 0;a < model_countries.size();a++){
                        Model_Country model_country = model_countries.get(a);
                        if(model_country.isSelected()){
                            country_submit = model_country.getIso_code();
                            selected_country = true;
                        }
                    }

                    if(!selected_country){
                        msg = resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.set_country);
                        isValid = false;
                    }
                }

                if(isValid){
                    // Arguments follow the submitBank constructor order: bank, account number,
                    // name, dial code, phone, email, country ISO code. The dial code is whatever
                    // the spinner last reported.
                    new submitBank(select_bank,account_bank_no,full_name,country_code_chosen,phone_no,email,country_submit).execute();
                }
                else{
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting is offered only while editing an existing account; for a new one the
                // tap does nothing, and setDefault also hides the delete row.
                if(!is_new_acc){

                    AlertDialog.Builder builder = new AlertDialog.Builder(Referral_Cashout_Add.this);
                    builder.setTitle("");
                    builder.setMessage(resources_language.getString(R.string.confirmation_delete_bank));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // On success deleteBank shows the server message and finishes the
                            // activity; any failure keeps the screen open with an alert.
                            new deleteBank().execute();
                            dialog.cancel();
                        }
                    });

                    builder.setNegativeButton(resources_language.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }

            }
        });
    }

    /**
     * Re-reads preferences, derives is_new_acc, styles and labels the form, empties all lists,
     * binds a fresh spinner adapter and starts getFormItems. Results arrive later in that task's
     * onPostExecute, so nothing here can rely on fetched data.
     */
    public void setDefault(){

        mainDataDefault();

        if(bank_acc_id.equals("")) {
            is_new_acc = true;
        }
        else{
            is_new_acc = false;
        }

        // add_update_btn
        GradientDrawable shapeupdate = new GradientDrawable();
        shapeupdate.setShape(GradientDrawable.RECTANGLE);
        // Eight radii, one x and y pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left, give all four corners a 10px rounding.
        shapeupdate.setCornerRadii(new float[] { 10, 10, 10, 10, 10,
                10, 10, 10 });
        shapeupdate.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(shapeupdate);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        if(is_new_acc) {
           delete_layout.setVisibility(View.GONE);
           btnConfirm.setText(resources_language.getString(R.string.submit));

        }
        else{
            delete_layout.setVisibility(View.VISIBLE);
            btnConfirm.setText(resources_language.getString(R.string.update));
        }

        txtAccNoTitle.setText(resources_language.getString(R.string.bank_account_no));
        txtBankName.setText(resources_language.getString(R.string.bank));
        txtFullNameTitle.setText(resources_language.getString(R.string.full_name));
        txtPhoneTitle.setText(resources_language.getString(R.string.phone_no));
        txtEmailTitle.setText(resources_language.getString(R.string.email));
        txtCountryTitle.setText(resources_language.getString(R.string.country));

        txtDelete.setText(resources_language.getString(R.string.delete_address));

        txtCountry.setText(resources_language.getString(R.string.set_country));


        // Only the bank name and account number are blanked here; the name, phone and email fields
        // keep any earlier text until getFormItems overwrites them while editing.
        etBankName.setText("");
        etAccNo.setText("");

        etAccNo.setHint(resources_language.getString(R.string.bank_account_no));
        etBankName.setHint(resources_language.getString(R.string.set_bank));
        etFullName.setHint("John");
        etEmail.setHint("abc@mail.net");

        etPhone.setHint("0123456789");

        // All five lists are emptied before a new fetch refills them, so a repeated setDefault
        // does not append duplicates. The spinner lists are cleared only here, not in
        // updateCountryCodeCallList, and that is what keeps them aligned with countryPhoneCodes.
        model_banks.clear();
        model_countries.clear();
        countryPhoneCodes.clear();
        countrycode_spinner.clear();
        countrynamewithcode_spinner.clear();

        // A new adapter is bound to the just-emptied lists; updateCountryCodeCallList fills those
        // same list objects and calls notifyDataSetChanged on this adapter.
        countrycodes = getString(R.string.CountryCodes);
        customSpinner_countrycallcodeadapter = new CustomSpinnerAdapter(contextpage,
                R.layout.spinner_item, countrynamewithcode_spinner, countrycode_spinner);
        spinner_countrycode.setAdapter(customSpinner_countrycallcodeadapter);

        // Runs asynchronously; the progress dialog it shows blocks the form until the response is
        // handled.
        new getFormItems().execute();
    }

    /**
     * Loads theme colours, company id, agent and language from four preference files, then builds
     * the localized context. It runs from both onCreate and setDefault, so it sees preference
     * changes made between the two calls.
     */
    public void mainDataDefault(){

        // ColorTheme start

        SharedPreferences pref_color_theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = pref_color_theme.getString("primary", "null");
        secondary_color = pref_color_theme.getString("secondary", "null");
        tertiary_color = pref_color_theme.getString("tertiary", "null");
        quaternary_color = pref_color_theme.getString("quaternary", "null");
        quinary_color = pref_color_theme.getString("quinary", "null");
        button_color = pref_color_theme.getString("button", "null");
        title_color = pref_color_theme.getString("title", "null");

        dashboard_color = pref_color_theme.getString("dashboard", "null");
        nav_top_color = pref_color_theme.getString("nav_top", "null");
        logo_color = pref_color_theme.getString("logo", "null");

        icon_color = pref_color_theme.getString("icon", "null");
        toolbar_color = pref_color_theme.getString("toolbar", "null");

        // Stored as an int, unlike the string colours, and defaults to 0.
        transparent_color = pref_color_theme.getInt("transparent", 0);

        outgoing_chat = pref_color_theme.getString("outgoing_chat", "null");

        // ColorTheme end

        SharedPreferences pref_company = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);

        // company_id defaults to "" while agent defaults to the text "null"; checkingAgentStatus
        // treats both "" and "null" as having no agent.
        company_id = pref_company.getString("COMPANY_ID", "");

        SharedPreferences pref_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = pref_user.getString("agent", "null");

        // Language start
        SharedPreferences sharedPref = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = sharedPref.getString("language", "en");
        String lang = LocaleHelper.getLanguage(contextpage);
        lang.equals(language);

        // LocaleHelper returns a context set to the stored language, and resources_language taken
        // from it supplies every translated label, hint and message on this screen.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        // Language end
    }

    /**
     * Appends "&lang=<language>" and assumes the URL already has a "?" query, for example
     * "base?module=X" with "en" becomes "base?module=X&lang=en". An empty language, or the text
     * "null" in any case, leaves the URL unchanged.
     */
    public String addLangAPI(String api_url){
        String api_url_final = "";

        if(!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            api_url_final = api_url + "&lang="+ language;
        }
        else{
            api_url_final = api_url;
        }

        return api_url_final;
    }

    // Percent-encodes a form value so characters like '&' or '+' survive the POST body
    private String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only satisfies
            // the checked exception and returns the value unencoded.
            return value;
        }
    }

    /**
     * Parses the bundled dial-code JSON and keeps only entries whose lowercased code equals some
     * server Model_Country iso_code. It appends each kept entry to the label, value and object
     * lists, refreshes the spinner, and selects either "+default_selected" or, when that is empty,
     * the "+60" entry. Example: with default_selected "65" it selects the index of "+65"; if no
     * entry matches, index 0 is selected.
     */
    public void updateCountryCodeCallList(String default_selected){

        try {
            JSONObject obj = new JSONObject(countrycodes);
            JSONArray m_jArry = obj.getJSONArray("countrycodes");

            // Only countryPhoneCodes is cleared here, so calling this again without setDefault's
            // clearing would leave the spinner lists longer than countryPhoneCodes.
            countryPhoneCodes.clear();

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                CountryPhoneCode countryPhoneCode = new CountryPhoneCode();
                String country_name = jo_inside.getString("name");
                String country_code = jo_inside.getString("code");
                String country_dialcode = jo_inside.getString("dial_code");

                countryPhoneCode.setCountry_name(country_name);
                countryPhoneCode.setCountry_code(country_code);
                countryPhoneCode.setDial_code(country_dialcode);

                boolean country_code_choose = false;

                String country_code_part = country_code;
                country_code_part = country_code_part.toLowerCase();

                // Only list dial codes of countries offered by the server
                for(int a = 0; a < model_countries.size(); a++){
                    Model_Country model_country = model_countries.get(a);
                    String iso = model_country.getIso_code();
                    // The bundled code is lowercased but the server iso_code is compared exactly,
                    // so the server codes must be lowercase to match.
                    if(iso.equals(country_code_part)){
                        country_code_choose = true;
                        break;
                    }
                }

                if(country_code_choose) {
                    countrynamewithcode_spinner.add(country_name + " (+" + country_dialcode + ")");
                    countrycode_spinner.add("+" + country_dialcode);
                    countryPhoneCodes.add(countryPhoneCode);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        customSpinner_countrycallcodeadapter.notifyDataSetChanged();

        int default_selection = 0;

        // The loop does not break, so if two entries share a dial code the later index wins.
        for(int z = 0; z < countrycode_spinner.size(); z++){
            String countryTitle = countrycode_spinner.get(z);

            if(default_selected.equalsIgnoreCase("")) {
                if (countryTitle.equals("+60")) {
                    default_selection = z;
                }
            }
            else{
                if(countryTitle.equals("+"+default_selected))
                    default_selection = z;
            }
        }

        // The spinner's selection listener is what copies the chosen entry's dial code into
        // country_code_chosen; until it fires, the field keeps its old value.
        spinner_countrycode.setSelection(default_selection);
    }

    /**
     * With server banks, the keyboard is hidden, the picker dialog opens, and the field is made
     * non-focusable so later taps arrive as clicks. With no banks, the field becomes an editable
     * text box, gets focus and shows the keyboard, so the user types the bank name.
     */
    public void bankItem(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if(model_banks.size()>0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            banklist_custom_dialog();
            etBankName.setFocusable(false);
        }
        else{
            etBankName.setFocusable(true);
            etBankName.setEnabled(true);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            etBankName.requestFocus();
        }
    }

    /**
     * Opens a bottom-anchored list dialog of model_banks whose height depends on the list size.
     * More than 12 banks use 83% of the stored screen height, 6 to 12 use 55%, and 5 or fewer keep
     * the window's own height. With the default height of 1800, 13 banks give 1494px and 8 banks
     * give 990px.
     */
    private void banklist_custom_dialog() {
        View singleInputdialogLayout = getLayoutInflater().inflate(R.layout.popup_list, null);

        final RelativeLayout title_layout = singleInputdialogLayout.findViewById(R.id.title_layout);
        final TextView txtBigTitle = singleInputdialogLayout.findViewById(R.id.txtBigTitle);
        final Button exitBtn = singleInputdialogLayout.findViewById(R.id.exitBtn);
        final RecyclerView rv_list = singleInputdialogLayout.findViewById(R.id.rv_list);


        final GradientDrawable dialogBgtitle = new GradientDrawable();
        dialogBgtitle.setShape(GradientDrawable.RECTANGLE);
        // Only the two top corners are rounded by 30px: the first four values are the top-left and
        // top-right pairs, and the bottom pairs are 0.
        dialogBgtitle.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        dialogBgtitle.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(dialogBgtitle);


        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.set_bank));

        // Reads a stored screen size, defaulting to 700 by 1800 when none was saved.
        SharedPreferences preferences_screenresolution = getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int dialog_width = preferences_screenresolution.getInt("Width", 700);
        int dialog_height = preferences_screenresolution.getInt("Height", 1800);

        if (model_banks.size() > 12) {
            dialog_height = (int) (dialog_height * 0.83);
        } else {
            if (model_banks.size() <= 5) {
                dialog_height = 0;
            } else {
                dialog_height = (int) (dialog_height * 0.55);
            }
        }

        final Dialog Item_country = new Dialog(contextpage);
        Item_country.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Item_country.setContentView(singleInputdialogLayout);
        Item_country.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the dialog's current attributes keeps its defaults, so only the width, and for
        // longer lists the height, are overridden.
        lp.copyFrom(Item_country.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (model_banks.size() > 5) {
            lp.height = dialog_height;
        }

        // A transparent window background lets the rounded title shape show instead of the default
        // dialog frame.
        Item_country.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Item_country.getWindow().setAttributes(lp);
        Item_country.getWindow().setGravity(Gravity.BOTTOM);
        Item_country.show();

        // The adapter receives the same model_banks list, so its selection flags are the ones the
        // dismiss listener and the confirm handler read.
        Bank_ListAdapter itemlist_adapter = new Bank_ListAdapter(contextpage, model_banks, Item_country);

        LinearLayoutManager layoutmanager_grid = new LinearLayoutManager(contextpage);
        rv_list.setLayoutManager(layoutmanager_grid);
        rv_list.setAdapter(itemlist_adapter);

        // Scrolls to the last selected bank, 200px down from the top, or to the first row when
        // none is selected.
        int scroll_to_item = 0;

        for(int a =0;a< model_banks.size();a++){
            Model_Bank easymode_product = model_banks.get(a);
            if(easymode_product.isSelected()) {
                scroll_to_item = a;

            }
        }

        ((LinearLayoutManager) rv_list.getLayoutManager()).scrollToPositionWithOffset(scroll_to_item, 200);

        final TextView items_display = etBankName;

        // Runs on every dismissal, whether from a row tap, the exit button or cancelling. It
        // blanks the field and then writes the selected bank's name, so with no selection only the
        // hint shows.
        Item_country.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                items_display.setHint(resources_language.getString(R.string.set_bank));
                items_display.setText("");

                for(int a =0;a< model_banks.size();a++){

                    Model_Bank easymode_product = model_banks.get(a);

                    if(easymode_product.isSelected()) {

                        items_display.setText(easymode_product.getName());
                    }
                }

            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item_country.dismiss();
            }
        });

    }

    /**
     * Same dialog pattern as the bank picker, but the height is always set: 83% of the stored
     * height above 12 countries and 55% otherwise. With the 1800 default, 990px is used even for a
     * short list.
     */
    private void countrylist_custom_dialog() {
        View singleInputdialogLayout = getLayoutInflater().inflate(R.layout.popup_list, null);

        final RelativeLayout title_layout = singleInputdialogLayout.findViewById(R.id.title_layout);
        final TextView txtBigTitle = singleInputdialogLayout.findViewById(R.id.txtBigTitle);
        final Button exitBtn = singleInputdialogLayout.findViewById(R.id.exitBtn);
        final RecyclerView rv_list = singleInputdialogLayout.findViewById(R.id.rv_list);


        final GradientDrawable dialogBgtitle = new GradientDrawable();
        dialogBgtitle.setShape(GradientDrawable.RECTANGLE);
        dialogBgtitle.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        dialogBgtitle.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(dialogBgtitle);


        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.set_country));

        SharedPreferences preferences_screenresolution = getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int dialog_width = preferences_screenresolution.getInt("Width", 700);
        int dialog_height = preferences_screenresolution.getInt("Height", 1800);

        if (model_countries.size() > 12) {
            dialog_height = (int) (dialog_height * 0.83);
        } else {
            dialog_height = (int) (dialog_height * 0.55);
        }

        final Dialog Item_country = new Dialog(contextpage);
        Item_country.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Item_country.setContentView(singleInputdialogLayout);
        Item_country.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Item_country.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = dialog_height;

        Item_country.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Item_country.getWindow().setAttributes(lp);
        Item_country.getWindow().setGravity(Gravity.BOTTOM);
        Item_country.show();

        Address_CountryAdapter itemlist_adapter = new Address_CountryAdapter(contextpage, model_countries, Item_country);

        LinearLayoutManager layoutmanager_grid = new LinearLayoutManager(contextpage);
        rv_list.setLayoutManager(layoutmanager_grid);
        rv_list.setAdapter(itemlist_adapter);

        int scroll_to_item = 0;

        for(int a =0;a< model_countries.size();a++){
            Model_Country easymode_product = model_countries.get(a);
            if(easymode_product.isSelected()) {
                scroll_to_item = a;
            }
        }

        ((LinearLayoutManager) rv_list.getLayoutManager()).scrollToPositionWithOffset(scroll_to_item, 200);

        final TextView items_display = txtCountry;

        Item_country.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // The field first falls back to the "set country" label, then takes the selected
                // country's name if there is one.
                items_display.setText(resources_language.getString(R.string.set_country));

                for(int a =0;a< model_countries.size();a++){
                    Model_Country easymode_product = model_countries.get(a);
                    if(easymode_product.isSelected()) {
                        items_display.setText(easymode_product.getName());
                    }
                }
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item_country.dismiss();
            }
        });

    }

    /**
     * Creates and immediately shows a non-cancelable dialog, then replaces its content with the
     * custom progressdialog layout. A BadTokenException from showing, when the window can't be
     * attached, is swallowed so the caller still gets a dialog object.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog pDialog = new ProgressDialog(context);
        try {
            pDialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        pDialog.setCancelable(false);

        // A transparent window background leaves only the custom layout visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.progressdialog);

        return pDialog;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The menuRight item toggles the right-edge drawer; any other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
     * Status is re-read on every resume so a login or logout elsewhere applies here. The drawer
     * list is rebuilt for that status.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");

        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }

        DrawerItem drawer_item = new DrawerItem();
        drawer_item.DrawerItem(this, rv_drawer, statuslogin, drawer);


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A stored agent of "" or "null" counts as logged out. The stored credentials are blanked,
     * status is set to "0", and the home screen starts as a fresh task. Any other agent value is
     * handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences getuser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String check_agent = getuser.getString("agent", "null");

        if (check_agent.equals("") || check_agent.equals("null")) {
            SharedPreferences.Editor editor_user = getuser.edit();
            editor_user.putString("agent", "");
            editor_user.putString("access_key", "");
            editor_user.putString("aKey", "");
            editor_user.putString("role", "");
            editor_user.apply();

            // STATUS LOGOUT
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent in = new Intent(this, HomePage_v2.class);
            // CLEAR_TASK together with NEW_TASK removes the current task's activities, so Back
            // cannot return to this form after the logout.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        } else {
            AgentCheckingClass agentchecking = new AgentCheckingClass();
            agentchecking.checkingAgentStatus(this);

        }
    }

    /**
     * Shows an untitled alert with one OK button that only closes it.
     */
    public void connection_alert(String errorMsg) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(errorMsg);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Single-choice adapter over the activity's model_countries list; a tap selects one country
     * and closes the dialog, which triggers its dismiss listener.
     */
    public class Address_CountryAdapter extends
            RecyclerView.Adapter<Referral_Cashout_Add.Address_CountryAdapter.Address_CountryViewHolder> {

        Context c;
        Dialog countrylist_dialog;

        ArrayList<Model_Country> model_countries;
        /**
         * The selected position, -1 until a bound row reports itself as already selected.
         */
        int sSelected = -1;

        public Address_CountryAdapter(Context c, ArrayList<Model_Country> model_countries, Dialog countrylist_dialog) {
            super();
            this.c = c;
            this.model_countries = model_countries;
            this.countrylist_dialog = countrylist_dialog;
        }

        @Override
        public Referral_Cashout_Add.Address_CountryAdapter.Address_CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(c).inflate(R.layout.cv_list_choose, viewGroup, false);
            Referral_Cashout_Add.Address_CountryAdapter.Address_CountryViewHolder viewHolder = new Referral_Cashout_Add.Address_CountryAdapter.Address_CountryViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final Referral_Cashout_Add.Address_CountryAdapter.Address_CountryViewHolder holder, final int position) {

            final Model_Country model_country = model_countries.get(position);

            holder.txtCountryName.setText(model_country.getName());

            // The first bound row that is already selected becomes sSelected. After that, every
            // bind forces the row's flag to match sSelected, so only one country stays marked.
            if (sSelected == -1) {
                if (model_country.isSelected()) {
                    sSelected = position;
                }
            }

            if (sSelected == position) {
                model_country.setSelected(true);
                holder.checked = true;
            } else if (sSelected != position) {
                model_country.setSelected(false);
                holder.checked = false;
            }

            // Unselected rows hide the tick icon entirely, since GONE also hides the circle image
            // set just before.
            if (model_country.isSelected()) {
                holder.img_tick.setImageResource(R.drawable.ic_tick_filled);
                holder.img_tick.setVisibility(View.VISIBLE);
            } else {
                holder.img_tick.setImageResource(R.drawable.ic_circle_line);
                holder.img_tick.setVisibility(View.GONE);
            }

            holder.checked = model_country.isSelected();

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on an unselected row clears every country and marks only this one. A
                    // tap on the selected row changes nothing and just closes the dialog.
                    if (!holder.checked) {

                        sSelected = position;
                        model_country.setSelected(true);
                        holder.checked = true;

                        for (int a = 0; a < model_countries.size(); a++) {
                            Model_Country model_country_2 = model_countries.get(a);
                            model_country_2.setSelected(false);
                            if (a == position) {
                                model_country_2.setSelected(true);
                            }
                        }

                    }
                    notifyDataSetChanged();

                    countrylist_dialog.dismiss();
                }
            });
        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView never reuses a
         * holder across different rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return model_countries.size();
        }

        public class Address_CountryViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout item_layout;
            ImageView img_tick;
            TextView txtCountryName;


            /**
             * Starts true but is overwritten on every bind, so it only matters between creation
             * and the first bind.
             */
            boolean checked = true;

            public Address_CountryViewHolder(View itemView) {
                super(itemView);

                item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

                img_tick = (ImageView) itemView.findViewById(R.id.img_tick);
                // The tick is tinted with tertiary_color, which must be a parseable colour string.
                ImageViewCompat.setImageTintList(img_tick, ColorStateList.valueOf(Color.parseColor(tertiary_color)));

                txtCountryName = (TextView) itemView.findViewById(R.id.txtCountryName);
            }
        }
    }

    /**
     * Single-choice adapter over model_banks with the same selection rules as the country adapter;
     * its tap handler marks one bank and dismisses the bank dialog.
     */
    public class Bank_ListAdapter extends
            RecyclerView.Adapter<Referral_Cashout_Add.Bank_ListAdapter.Bank_ListViewHolder> {

        Context c;
        Dialog banklist_dialog;

        ArrayList<Model_Bank> model_banks;
        int sSelected = -1;

        public Bank_ListAdapter(Context c, ArrayList<Model_Bank> model_banks, Dialog banklist_dialog) {
            super();
            this.c = c;
            this.model_banks = model_banks;
            this.banklist_dialog = banklist_dialog;
        }

        @Override
        public Referral_Cashout_Add.Bank_ListAdapter.Bank_ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(c).inflate(R.layout.cv_list_choose, viewGroup, false);
            Referral_Cashout_Add.Bank_ListAdapter.Bank_ListViewHolder viewHolder = new Referral_Cashout_Add.Bank_ListAdapter.Bank_ListViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final Referral_Cashout_Add.Bank_ListAdapter.Bank_ListViewHolder holder, final int position) {

            final Model_Bank model_bank = model_banks.get(position);

            holder.txtCountryName.setText(model_bank.getName());

            // The first bound row that is already selected becomes sSelected; later binds clear
            // the flag on every other row.
            if (sSelected == -1) {
                if (model_bank.isSelected()) {
                    sSelected = position;
                }
            }

            if (sSelected == position) {
                model_bank.setSelected(true);
                holder.checked = true;
            } else if (sSelected != position) {
                model_bank.setSelected(false);
                holder.checked = false;
            }

            // The tick is shown only on the selected bank; other rows hide the icon with GONE.
            if (model_bank.isSelected()) {
                holder.img_tick.setImageResource(R.drawable.ic_tick_filled);
                holder.img_tick.setVisibility(View.VISIBLE);
            } else {
                holder.img_tick.setImageResource(R.drawable.ic_circle_line);
                holder.img_tick.setVisibility(View.GONE);
            }

            holder.checked = model_bank.isSelected();

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selecting a new bank unmarks all others first, keeping exactly one selected
                    // for the confirm handler.
                    if (!holder.checked) {

                        sSelected = position;
                        model_bank.setSelected(true);
                        holder.checked = true;

                        for (int a = 0; a < model_banks.size(); a++) {
                            Model_Bank model_bank_2 = model_banks.get(a);
                            model_bank_2.setSelected(false);
                            if (a == position) {
                                model_bank_2.setSelected(true);
                            }
                        }

                    }
                    notifyDataSetChanged();

                    banklist_dialog.dismiss();
                }
            });
        }

        /**
         * Each row gets a distinct view type equal to its position, which stops holder reuse
         * between rows.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return model_banks.size();
        }

        public class Bank_ListViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout item_layout;
            ImageView img_tick;
            TextView txtCountryName;


            /**
             * Overwritten on each bind from the bank's selected flag.
             */
            boolean checked = true;

            public Bank_ListViewHolder(View itemView) {
                super(itemView);

                item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

                img_tick = (ImageView) itemView.findViewById(R.id.img_tick);
                ImageViewCompat.setImageTintList(img_tick, ColorStateList.valueOf(Color.parseColor(tertiary_color)));

                txtCountryName = (TextView) itemView.findViewById(R.id.txtCountryName);
            }
        }
    }

    /**
     * Fetches the form data with one GET. The background step fills the account fields and appends
     * to model_countries and model_banks; onPostExecute fills the dial-code spinner and, when
     * editing, the form fields.
     */
    public class getFormItems extends AsyncTask<String,String,String> {

        /**
         * Account values from the response. They stay null when the response has no
         * customer_bank_account, as for a new account.
         */
        String bank, bank_name, country, country_name, account_no, full_name, country_code_phone, tel_no, email,customer_id, date_insert, date_update;

        /**
         * True only when the account's is_deleted value is the string "1".
         */
        boolean is_deleted;

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String error,redirect = "";

        String success;

        /**
         * The dialog blocks the form until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Builds the query from the base URL; for example, id "7", agent "a1", company "c" and
            // language "en" give
            // "base?module=CustomerBankAccount&customer_bank_account_id=7&agent=a1&company_id=c&platform=hotel&lang=en".
            // These values are appended without encoding.
            String url_customer_bank_account = getResources().getString(R.string.app_url_api_hotel_c3);

            url_customer_bank_account += "?module=CustomerBankAccount";

            if(!bank_acc_id.equals("")){
                url_customer_bank_account += "&customer_bank_account_id="+bank_acc_id;
            }

            url_customer_bank_account += "&agent="+agent;

            url_customer_bank_account += "&company_id="+company_id;

            url_customer_bank_account += "&platform=hotel";

            url_customer_bank_account = addLangAPI(url_customer_bank_account);

            try {
                URL url = new URL(url_customer_bank_account);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                // The response code is only logged; the string from Connector.read is what gets
                // parsed below, whatever the code was.
                int responseCode = conn.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + url_customer_bank_account);
                System.out.println("Response Code : " + responseCode);

                String response = Connector.read(conn);

                System.out.println(response.toString());

                String result = response.toString();

                try {
                    JSONObject jobj = new JSONObject(result);
                    // The body must be an object with a "result" object; if it is missing, a
                    // JSONException sends the task down the error path with the raw response.
                    JSONObject jobj_result = jobj.getJSONObject("result");

                    // Once the account object is present, every key read here is required; one
                    // missing key throws and also skips the country and bank lists that follow.
                    if(jobj_result.has("customer_bank_account")){

                        JSONObject jobj_customer_bank_account = jobj_result.getJSONObject("customer_bank_account");
                        customer_id = jobj_customer_bank_account.getString("customer_id");
                        bank = jobj_customer_bank_account.getString("bank");
                        bank_name = jobj_customer_bank_account.getString("bank_name");
                        country = jobj_customer_bank_account.getString("country");
                        country_name = jobj_customer_bank_account.getString("country_name");
                        account_no = jobj_customer_bank_account.getString("account_no");
                        full_name = jobj_customer_bank_account.getString("full_name");
                        country_code_phone = jobj_customer_bank_account.getString("country_code");
                        tel_no = jobj_customer_bank_account.getString("tel_no");
                        email = jobj_customer_bank_account.getString("email");

                        if(jobj_customer_bank_account.has("is_deleted")){
                            if(jobj_customer_bank_account.getString("is_deleted").equals("1")){
                                is_deleted = true;
                            }
                        }

                        date_insert = jobj_customer_bank_account.getString("date_insert");
                        date_update = jobj_customer_bank_account.getString("date_update");

                    }

                    // Countries

                    if(jobj_result.has("countries")){

                        JSONArray arry_countries = jobj_result.getJSONArray("countries");

                        for(int a = 0;a < arry_countries.length();a++){
                            JSONObject jobj_country = arry_countries.getJSONObject(a);
                            Model_Country model_country = new Model_Country();

                            String iso_code = jobj_country.getString("iso_code");
                            String name = jobj_country.getString("name");

                            boolean selected_country = false;
                            // Matched case-insensitively against the account's country; for a new
                            // account that value is null, so no country is preselected.
                            if(iso_code.equalsIgnoreCase(country)){
                                selected_country =true;
                            }

                            model_country.setName(name);
                            model_country.setIso_code(iso_code);
                            model_country.setSelected(selected_country);

                            // Appends to the activity's list, which setDefault emptied before the
                            // task started.
                            model_countries.add(model_country);
                        }

                    }

                    // Banks

                    if(jobj_result.has("banks")){

                        JSONArray arry_banks = jobj_result.getJSONArray("banks");

                        for(int a = 0;a < arry_banks.length();a++){
                            JSONObject jobj_bank = arry_banks.getJSONObject(a);

                            String name = "";
                            String code = "";
                            name = jobj_bank.getString("name");
                            code = jobj_bank.getString("code");

                            boolean selected_bank = false;
                            // Exact, case-sensitive match with the account's bank code; with no
                            // account, bank is null and nothing is preselected.
                            if(code.equals(bank)){
                                selected_bank =true;
                            }

                            Model_Bank model_bank = new Model_Bank();
                            model_bank.setCode(code);
                            model_bank.setName(name);
                            model_bank.setSelected(selected_bank);

                            model_banks.add(model_bank);

                        }
                    }

                    no_connection = false;

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    // A parse failure reuses the no_connection flag, so it is reported in the same
                    // alert as a network error, with the raw response appended.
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
        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // Dismissed before any alert or form update, so the form is usable again on every
            // outcome.
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);

            } else {

                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    // Uses the account's stored dial code when one was loaded. Otherwise it uses
                    // country_code_chosen, which is "" on a first load and so selects the "+60"
                    // default.
                    updateCountryCodeCallList(country_code_phone != null ? country_code_phone : country_code_chosen);

                    // Only when editing are the fields filled from the account; etBankName shows
                    // the server's bank_name until the bank dialog next rewrites it.
                    if(!bank_acc_id.equals("")){

                        etBankName.setText(bank_name);
                        etAccNo.setText(account_no);
                        etFullName.setText(full_name);
                        etPhone.setText(tel_no);
                        txtCountry.setText(country_name);
                        etEmail.setText(email);

                    }


                }

            }

        }
    };



    /**
     * Holds one server country: iso_code is submitted, name is displayed, and selected is the
     * single-choice flag shared by the adapter, the dismiss listener and the confirm handler.
     */
    public class Model_Country {

        String iso_code, name;

        boolean selected;

        public String getIso_code() {
            return iso_code;
        }

        public void setIso_code(String iso_code) {
            this.iso_code = iso_code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Holds one server bank: code is submitted, name is displayed in the list and field, and
     * selected marks the chosen bank.
     */
    public class Model_Bank {

        String code, name;

        boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }



    // CUSTOM SPINNER

    public class CountryPhoneCode {

        /**
         * One bundled dial-code entry; code is compared in lowercase against server ISO codes, and
         * dial_code is shown with a "+" prefix.
         */
        String country_name, country_code, dial_code;
        boolean selected;

        public String getCountry_name() {
            return country_name;
        }

        public void setCountry_name(String country_name) {
            this.country_name = country_name;
        }

        public String getCountry_code() {
            return country_code;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public String getDial_code() {
            return dial_code;
        }

        public void setDial_code(String dial_code) {
            this.dial_code = dial_code;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


    /**
     * Posts the form to the save action. It shows the server message and closes the screen on an
     * "OK" status, and otherwise shows an alert with the server message or the error.
     */
    public class submitBank extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String error,redirect = "";

        String success;

        /**
         * Values captured from the confirm click, so edits made while the request runs do not
         * change what is sent.
         */
        String bankname, country_code_chosen, full_name, phone_no, email, bank_acc_no, country_submit;

        /**
         * Parameters arrive in a different order from the field declaration; the confirm handler
         * passes them in this order.
         */
        public submitBank( String bankname, String bank_acc_no, String full_name, String country_code_chosen, String phone_no, String email, String country_submit ){
            this.bankname = bankname;
            this.bank_acc_no = bank_acc_no;
            this.full_name = full_name;
            this.country_code_chosen = country_code_chosen;
            this.phone_no = phone_no;
            this.email = email;
            this.country_submit = country_submit;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            // Each value is percent-encoded, so "12 34" becomes "12+34". The body starts with "&",
            // for example "&account_no=12345&bank=XYZ&...".
            String post_data = "";

            post_data += "&account_no="+encodeParam(bank_acc_no);
            post_data += "&bank="+encodeParam(bankname);
            post_data += "&full_name="+encodeParam(full_name);
            post_data += "&email="+encodeParam(email);
            post_data += "&country="+encodeParam(country_submit);
            post_data += "&country_code="+encodeParam(country_code_chosen);
            post_data += "&tel_no="+encodeParam(phone_no);

            // The account id is added only when editing an existing account, to identify which
            // record is saved.
            if(!is_new_acc){
                post_data += "&customer_bank_account_id="+bank_acc_id;
            }

            // Content-Length is the UTF-8 byte count of the body; writeBytes emits one byte per
            // char, so the two agree for the ASCII text URLEncoder produces.
            int byteCount = post_data.getBytes(Charset.forName("UTF-8")).length;
            HttpURLConnection connection = null;

            String link ="";

            // The request URL carries action=save and dev=1, plus the same company, agent,
            // platform and language values as the GET.
            link = getResources().getString(R.string.app_url_api_hotel_c3);
            link += "?module=CustomerBankAccount";
            link += "&action=save";
            link += "&company_id="+company_id;
            link += "&agent="+ agent;
            link += "&dev=1";
            link += "&platform=hotel";

            link = addLangAPI(link);

            try {

                URL url = new URL(link);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( byteCount ));
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                // getInputStream throws IOException for HTTP error statuses, so those responses
                // end in the IOException branch rather than being parsed.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + link);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);


                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without their line breaks before the JSON is parsed.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());
                String result = response.toString();

                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");

                    // "OK" sets error to "none" and keeps the server message for the toast; any
                    // other status turns the message into the error text. A missing "message" key
                    // goes to the JSONException branch.
                    if (status.equals("OK")) {
                        error = "none";
                        success = jObject.getString("message");
                        no_connection = false;

                    } else {
                        error = jObject.getString("message");
                        no_connection = false;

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
        protected void onPostExecute(String url) {
            super.onPostExecute(url);

            // Three outcomes: a network or parse failure shows connection_error, a non-OK status
            // shows the server message, and success shows a toast and closes the screen.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (!error.equals("none")) {
                    connection_alert(error);
                } else {
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Posts the delete action for the current bank_acc_id and handles the response the same way as
     * submitBank; success closes the screen.
     */
    public class deleteBank extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        String error,redirect = "";

        String success;

        public deleteBank( ){

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            String post_data = "";

            // Sends the single id under the array-style key customer_bank_account_id[]; the id is
            // appended as is, without encoding.
            post_data += "&customer_bank_account_id[]="+bank_acc_id;

            int byteCount = post_data.getBytes(Charset.forName("UTF-8")).length;
            HttpURLConnection connection = null;

            String link ="";

            // Same base, company, agent, dev, platform and language parameters as the save
            // request, with action=delete.
            link = getResources().getString(R.string.app_url_api_hotel_c3);
            link += "?module=CustomerBankAccount";
            link += "&action=delete";
            link += "&company_id="+company_id;
            link += "&agent="+ agent;
            link += "&dev=1";
            link += "&platform=hotel";

            link = addLangAPI(link);

            try {

                URL url = new URL(link);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString( byteCount ));
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + link);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);


                // As in submitBank, an HTTP error status raises IOException here and is reported
                // through connection_error.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());
                String result = response.toString();

                try {
                    JSONObject jObject = new JSONObject(result);
                    String status = jObject.getString("status");

                    // An "OK" status stores the message for the toast; anything else becomes the
                    // alert text.
                    if (status.equals("OK")) {
                        error = "none";
                        success = jObject.getString("message");
                        no_connection = false;

                    } else {
                        error = jObject.getString("message");
                        no_connection = false;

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
        protected void onPostExecute(String url) {
            super.onPostExecute(url);

            // Failures keep the screen open with an alert; success shows the server message and
            // finishes the activity.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (!error.equals("none")) {
                    connection_alert(error);
                } else {
                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_LONG).show();
                    finish();

                }




            }

        }
    };

}
