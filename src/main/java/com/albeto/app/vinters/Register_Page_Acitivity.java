/*
 * Drives a sign-up screen. It themes and labels the form from saved color and language
 * preferences, checks the entered details, posts them as a URL-encoded form to the registration
 * endpoint, and on success logs the new user in straight away. onCreate reads the preferences,
 * wires the views and fills both country spinners from one JSON string resource. The submit
 * listener then starts SubmitRegistration, whose onPostExecute starts SignIn; SignIn's
 * onPostExecute saves the returned agent key, sets the "status" preference to "1" and starts
 * TokenIDSend. Address fields come from a Places autocomplete pick plus a Geocoder lookup, and a
 * scanned, decrypted QR code can fill the referral field. Fields such as country_code_chosen,
 * address_country_code, latitude, longitude and checked carry state from the listeners to the
 * submit handler.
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
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two listener interfaces make this activity the receiver of onConnectionFailed and of
 * onQRCodeRead, which the QR reader view calls once qr_popup has registered this activity with it.
 */
public class Register_Page_Acitivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, QRCodeReaderView.OnQRCodeReadListener{

    /**
     * Used as the log tag in onConnectionFailed.
     */
    private static final String TAG = "Register Page ";
    /**
     * cb_terms only mirrors its state into the checked field. cb_company and cb_referral only show
     * or hide their sections; they do not decide which fields get sent.
     */
    CheckBox cb_terms,cb_company,cb_referral;
    LinearLayout company_layout,referral_layout;
    TextView txtMsg,txtTOC;
    Button btnSubmit;
    LinearLayout  btnBack;
    TextView txtBtnBack;
    EditText etFullName,etEmail,etPassword,etRePassword,etCompany_name,etAddress,etICNo,etTelNo,etreferral_code;
    EditText etCity,etState,etPostcode;
    TextView autocomplete_places;
    Intent autocompleteIntent;
    LinearLayout autocomplete_layout;
    Spinner spinner_countrycode,spinner_countryname;
    /**
     * Holds the name last picked in the country-name spinner. The spinner listener overwrites it,
     * and findCountryNameCode turns it into address_country_code.
     */
    String country_spinner_chosen = "Malaysia";
    /**
     * Filled in onCreate in the same loop and order as the phone-code lists, so index i means the
     * same country in every list and in both spinners. getCompleteAddressString also scans it by
     * name to move the country-name spinner.
     */
    final ArrayList<String> countrylist_array = new ArrayList<String>();
    /**
     * Supplies the place field list handed to the autocomplete intent built in onCreate.
     */
    PlacesFieldSelector fieldSelector;
    LatLngBounds BOUNDS_GREATER_MALAYSIA = new LatLngBounds(
            new LatLng(100.08575687100000000, 0.77313141520100000), new LatLng( 119.18190392500000000, 6.92805288332000000));
    DrawerLayout drawer;
    /**
     * The "status" preference, read through loginstatus in onCreate and again in onResume, where
     * it is handed to DrawerItem.
     */
    String status;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    // strings
    String primary_color,
            secondary_color,
            tertiary_color,
            quaternary_color,
            quinary_color,
            button_color,
            title_color,
            dashboard_color,
            nav_top_color,
            logo_color,
            icon_color,
            toolbar_color,
            outgoing_chat;
    // integers
    int transparent_color;
    ImageView imgBtnBack;
    /**
     * A Login_Page_Activity created with new in onCreate. Here it serves only as a holder for its
     * getPreferences and setPreferences helpers.
     */
    Login_Page_Activity loginstatus;
    String language;
    /**
     * context_language and resources_language are set by mainDataDefault. Every translated label,
     * hint and toast is read through resources_language, so the text follows the saved language
     * choice.
     */
    Context context_language;
    Resources resources_language;
    /**
     * Set at the very start of onCreate, because mainDataDefault passes it to LocaleHelper, and
     * that call would receive null if the order were swapped.
     */
    Context contextpage;
    // QR
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Created anew on each qr_popup call and dismissed in onQRCodeRead after each read, whether it
     * decrypts or not.
     */
    Dialog qr_dialog;
    QRCodeReaderView qrCodeReaderView;
    ImageView btnqr;


    // Language settings.
    @Override
    protected void attachBaseContext(Context base) {
        // "en" is handed to LocaleHelper.onAttach for the base context. The language of the
        // visible text is applied separately, through resources_language in mainDataDefault.
        Context context = LocaleHelper.onAttach(base,"en");
        super.attachBaseContext(context);
    }

    /**
     * Order matters here. mainDataDefault must run before the toolbar and status bar read
     * nav_top_color. All the findViewById assignments must come before setDefault, which styles
     * those views. Malaysia's index is found while the country list is parsed, before either
     * spinner uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        // Color.parseColor throws IllegalArgumentException on any string it cannot parse, and that
        // includes the "null" default used when a color preference is absent. So the
        // "AppColorTheme" preferences must hold valid color strings before this screen opens.
        mainDataDefault();
        setContentView(R.layout.register_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // With the hamburger indicator turned off, the drawer is opened only through the menuRight
        // item handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);
        // statusbar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // This is an exact, case-sensitive string match. "#FFFFFF" would fall to the else
            // branch and color the status bar white.
            if (nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        // getPreferences is given this activity as its context, so it reads the preferences of
        // this app.
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(Register_Page_Acitivity.this,"status");
        Log.d("status", status);

        btnBack = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack = (ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView)findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this screen and returns to the activity below it in the back
                // stack.
                Register_Page_Acitivity.this.finish();
            }
        });

        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        etFullName = (EditText)findViewById(R.id.etFullName);
        etEmail = (EditText)findViewById(R.id.etEmail);
        etICNo = (EditText)findViewById(R.id.etICNo);
        etPassword = (EditText)findViewById(R.id.etPassword);
        etRePassword = (EditText)findViewById(R.id.etRePassword);
        spinner_countrycode = (Spinner)findViewById(R.id.spinner_countrycode);
        etTelNo = (EditText)findViewById(R.id.etTelNo);
        autocomplete_places = (TextView)findViewById(R.id.autocomplete_places);
        autocomplete_layout = (LinearLayout)findViewById(R.id.autocomplete_layout);
        etCity = (EditText)findViewById(R.id.etCity);
        etState = (EditText) findViewById(R.id.etState);
        spinner_countryname = (Spinner)findViewById(R.id.spinner_countryname);
        etPostcode = (EditText)findViewById(R.id.etPostcode);
        etCompany_name = (EditText)findViewById(R.id.etCompany_name);
        etAddress = (EditText)findViewById(R.id.etAddress);
        cb_terms = (CheckBox)findViewById(R.id.cb_terms);
        company_layout = (LinearLayout)findViewById(R.id.company_layout);
        cb_company = (CheckBox)findViewById(R.id.cb_company);
        cb_referral = (CheckBox)findViewById(R.id.cb_referral);
        referral_layout = (LinearLayout)findViewById(R.id.referral_layout);
        etreferral_code = (EditText)findViewById(R.id.etreferral_code);
        txtTOC = (TextView)findViewById(R.id.txtTOC);
        txtMsg = (TextView)findViewById(R.id.txtMsg);
        // Default Layout
        btnqr = (ImageView)findViewById(R.id.btnqr);
        // setDefault calls mainDataDefault again and restyles the views found above, so it must
        // not move above those assignments.
        setDefault();
        company_layout.setVisibility(View.GONE);
        referral_layout.setVisibility(View.GONE);

        // emoji filter
        etFullName.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        // setFilters replaces any filters the layout defined, such as a maxLength, with just the
        // emoji filter. setDefault applies the same filters again. etPassword, etAddress,
        // etPostcode and etCompany_name get no filter.
        etEmail.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etICNo.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etRePassword.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etTelNo.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etCity.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etState.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etreferral_code.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});


        // Places initialize
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_api_key));
        PlacesClient placesClient = Places.createClient(this);

        fieldSelector = new PlacesFieldSelector();
        // Built once and reused on every tap. The chosen place comes back in onActivityResult
        // under PLACES_REQUEST.
        autocompleteIntent =
                new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields()).build(this);

        autocomplete_places.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);
            }
        });

// Country Code Spinner

        final ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
        // nameList holds the spinner labels and phoneCodes the matching "+code" strings. Both grow
        // in step with countryPhoneCodes, so one position indexes all three.
        final ArrayList<String> nameList = new ArrayList<>();
        final ArrayList<String> phoneCodes = new ArrayList<>();
        // The resource must be a JSON object whose "countrycodes" array holds objects with "name",
        // "code" and "dial_code" string fields. A missing field throws JSONException and ends the
        // loop early.
        String loadCodes = getString(R.string.CountryCodes);
        try {
            JSONObject fetch = new JSONObject(loadCodes);
            JSONArray countryArray = fetch.getJSONArray("countrycodes");
            // The list is new and empty at this point, so the clear has no effect on a first run.
            countryPhoneCodes.clear();
            // Traversing  the json array getting data from each object
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject still = countryArray.getJSONObject(i); //getting each json object from json array

                CountryPhoneCode mCountryphoneCode = new CountryPhoneCode(); // country phone code model

                // Getting data
                String country_name = still.getString("name");
                // Each pass overwrites the field, so after the loop it holds the last entry's
                // "code". It stays that way until the code spinner's listener replaces it with a
                // dial code.
                country_code_chosen = still.getString("code");
                String country_dial_code = still.getString("dial_code");

                // Setting the data to country phone code class model
                mCountryphoneCode.setCountry_name(country_name);
                mCountryphoneCode.setCountry_code(country_code_chosen);
                mCountryphoneCode.setDial_code(country_dial_code);

                // Display list layout of the country phone code
                String nameItem = country_name +" "+"(+" +country_dial_code+ ")";
                nameList.add(nameItem);
                String phoneCode = "+"+country_dial_code;
                phoneCodes.add(phoneCode);

                countryPhoneCodes.add(mCountryphoneCode);

                // getting Malaysia position for dropdown country codes
                if(country_name.equals("Malaysia")){
                    malaysia_position = i;
                }
                
                countrylist_array.add(country_name);

            }
        } catch (JSONException e) {
            // On a parse error the lists keep the entries read so far, so the spinners show a
            // shorter list.
            e.printStackTrace();
        }

        // Layout for Spinner Country Code List
        ArrayAdapter<String> dataSingleAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, nameList);
        dataSingleAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_countrycode.setAdapter(dataSingleAdapter);

        // The adapter set last is the one the spinner uses. It receives both the display labels
        // and the phone codes.
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, R.layout.spinner_item, nameList, phoneCodes);
        spinner_countrycode.setAdapter(customSpinnerAdapter);

        // This index is valid here because the code list was built in the same order as
        // countrylist_array.
        spinner_countrycode.setSelection(malaysia_position);
        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes countryPhoneCodes directly, because the adapter's items
                // were added in the same loop order.
                CountryPhoneCode countryphoneCode = countryPhoneCodes.get(position);

                // Getting the selected country phone code
                country_code_chosen= countryphoneCode.getDial_code();
                String spacestring =  country_code_chosen;
                spacestring = spacestring.replace(" ", "");
                country_code_chosen = spacestring;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Country Name Spinner
        // Layout for Spinner Country Name List
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, countrylist_array);
        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_countryname.setAdapter(countryAdapter);

        spinner_countryname.setSelection(malaysia_position);
        spinner_countryname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // country_spinner_chosen is the plain country name taken from the same position in
                // countrylist_array.
                country_spinner_chosen = countrylist_array.get(position);

                // findCountryNameCode returns "" when no name matches, so address_country_code can
                // become empty here even after a Geocoder lookup had set it.
                address_country_code = findCountryNameCode(country_spinner_chosen);

                System.out.println(" skjksfjshghkdkjsgeruhuigd choseennn "+country_spinner_chosen);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        cb_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // checked is 1 only while the terms box is ticked. The submit handler refuses
                    // to register unless it is 1.
                    checked = 1;
                } else {
                    checked = 0;
                }
            }
        });

        cb_company.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Showing or hiding the section does not clear etCompany_name. The submit
                    // handler reads it whatever the box says, so text typed before unticking is
                    // still sent.
                    company_layout.setVisibility(View.VISIBLE);
                } else {
                    company_layout.setVisibility(View.GONE);
                }
            }
        });

        cb_referral.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The same holds for etreferral_code: hiding the section leaves its text, and
                    // submit sends any non-empty value.
                    referral_layout.setVisibility(View.VISIBLE);
                } else {
                    referral_layout.setVisibility(View.GONE);
                }
            }
        });

        // Checks run in this order: name, email and password present, email format, passwords
        // equal, password at least 8 characters, terms ticked. Only the first failure is reported.
        // IC number, phone and address are not required.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String full_name_text = etFullName.getText().toString();
                String email_text = etEmail.getText().toString();
                String ic_no_text = etICNo.getText().toString();
                String password_text = etPassword.getText().toString();
                String re_password_text = etRePassword.getText().toString();
                String tel_no_text = etTelNo.getText().toString();
                // The dial code from the code spinner, spaces already removed by its listener.
                String country_code_text = country_code_chosen;
                String company_name_text = etCompany_name.getText().toString();
                // Both stay 0.0 unless a place was picked through autocomplete, and they are then
                // sent as 0.0.
                double lat = latitude;
                double lng = longitude;
                String addressss = etAddress.getText().toString();
                String city = etCity.getText().toString();
                String state = etState.getText().toString();
                String postcode = etPostcode.getText().toString();
                // address_country_code is set by the country-name spinner listener and by the
                // Geocoder lookup, so whichever of the two ran last decides the country sent.
                String country = address_country_code;
                String referral_code = etreferral_code.getText().toString();
                // trim spaces
                full_name_text = full_name_text.trim();
                email_text = email_text.trim();
                ic_no_text = ic_no_text.trim();
                tel_no_text = tel_no_text.trim();
                referral_code = referral_code.trim();

                // The referral value carries its own "&referral_code=" prefix, which lets
                // SubmitRegistration append it unchanged. "AAA111" becomes
                // "&referral_code=AAA111", and an empty field adds nothing to the body.
                if (referral_code.length() == 0){
                    referral_code = "";
                } else {
                    referral_code = "&referral_code="+referral_code;
                }


                if (full_name_text.equals("") || email_text.equals("") || password_text.equals("")){
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.please_fill_in_all_required_field),Toast.LENGTH_LONG).show();

                } else {
                    // A bad email shows an error on the field itself rather than a toast, and no
                    // request is made.
                    if (!Patterns.EMAIL_ADDRESS.matcher(email_text).matches()){
                        etEmail.setError(resources_language.getString(R.string.invalid_email_address));
                    } else {

                        if (password_text.equals(re_password_text)){
                            // length counts UTF-16 chars. "abc12345" (8 chars) passes and
                            // "abc1234" (7) is rejected.
                            if(password_text.length() < 8){
                                Toast.makeText(getApplicationContext(),resources_language.getString(R.string.error_not_enough_password),Toast.LENGTH_LONG).show();

                            } else {
                                if (checked == 1){
                                    // A new task is made on each tap, since an AsyncTask instance
                                    // can run only once.
                                    new SubmitRegistration(full_name_text,email_text,ic_no_text,password_text,tel_no_text,country_code_text,company_name_text,lat,lng, addressss,city,state, postcode, country, referral_code).execute();

                                } else {
                                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.you_must_agree_to_register_msg),Toast.LENGTH_LONG).show();

                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),resources_language.getString(R.string.password_not_match), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Adding the underline flag with a bitwise OR keeps the text's existing paint flags.
        txtTOC.setPaintFlags(txtTOC.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtTOC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Register_Page_Acitivity.this,TOC_Page.class);
                startActivity(i);
            }
        });

        btnqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is PackageManager.PERMISSION_DENIED. Without the camera permission the
                // request goes out, and onRequestPermissionsResult opens the popup if it is
                // granted.
                if (ContextCompat.checkSelfPermission(Register_Page_Acitivity.this, Manifest.permission.CAMERA) == -1) {
                    ActivityCompat.requestPermissions(Register_Page_Acitivity.this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    qr_popup();
                }
            }
        });



    }

    int malaysia_position;
    public void findCountryCode(String countrylistchoosen) {
        String loadCodes = getResources().getString(R.string.CountryCodes);
        try {
            JSONObject fetch = new JSONObject(loadCodes);
            JSONArray countryArray = fetch.getJSONArray("countrycodes");
            // Traversing  the json array getting data from each object
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject still = countryArray.getJSONObject(i); //getting each json object from json array

                // Getting data
                String country_name = still.getString("name");
                String country_code = still.getString("code");

                System.out.println(country_name+" "+country_code);

                if (countrylistchoosen.equals(country_name)){
                    System.out.println(country_name+" "+country_code+"SAMEEEEEEEEEEEEEEEE");
                    address_country_code = country_code;
                    return;
                } else {
                    address_country_code = "";
                }


            }
        } catch (JSONException e) {
            Log.e("error", "cannot fetch data 0"+e);

        }

    }

    /**
     * Re-parses the CountryCodes JSON on each call and scans it in order. It returns the "code" of
     * the first entry whose name equals the argument exactly and case-sensitively, so "Malaysia"
     * gives that entry's code and "malaysia" gives "". A parse error is logged and also ends in ""
     * unless a match came before it.
     */
    public String findCountryNameCode(String countryname) {

        String loadCodes = getResources().getString(R.string.CountryCodes);
        String country_code = "";
        try {
            JSONObject fetch = new JSONObject(loadCodes);
            JSONArray countryArray = fetch.getJSONArray("countrycodes");
            // Traversing  the json array getting data from each object
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject still = countryArray.getJSONObject(i); //getting each json object from json array

                // Getting data
                String country_name = still.getString("name");
                String country_code_code = still.getString("code");

                System.out.println(country_name+" "+country_code_code);

                if (countryname.equals(country_name)){
                    country_code = country_code_code;
                    System.out.println(country_name+" "+country_code_code+"SAMEEEEEEEEEEEEEEEE");
                    return country_code_code;

                }



            }
        } catch (JSONException e) {
            Log.e("error", "cannot fetch data 0"+e);

        }
        return country_code;
    }

    /**
     * Re-reads theme and language through mainDataDefault, then sets every label, checkbox text
     * and hint from resources_language. It hides the company and referral sections, re-applies the
     * emoji filters, and draws the submit button and the place field with rounded backgrounds. It
     * needs all the view fields assigned first.
     */
    public void setDefault(){
        mainDataDefault();

        company_layout.setVisibility(View.GONE);
        referral_layout.setVisibility(View.GONE);

        TextView txtFullName = (TextView)findViewById(R.id.txtFullName);
        TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
        TextView txtICNo = (TextView)findViewById(R.id.txtICNo);
        TextView txtPassword = (TextView)findViewById(R.id.txtPassword);
        TextView txtRePassword = (TextView)findViewById(R.id.txtRePassword);
        TextView txtTelNo = (TextView)findViewById(R.id.txtTelNo);
        TextView txtAddress = (TextView)findViewById(R.id.txtAddress);
        TextView txtCompany_name = (TextView)findViewById(R.id.txtCompany_name);
        TextView txtreferral_code = (TextView)findViewById(R.id.txtreferral_code);
        txtFullName.setText(resources_language.getString(R.string.register_fullname));
        txtEmail.setText(resources_language.getString(R.string.register_email));
        txtICNo.setText(resources_language.getString(R.string.ic_no_passport));
        txtPassword.setText(resources_language.getString(R.string.register_password));
        txtRePassword.setText(resources_language.getString(R.string.register_repassword));
        txtTelNo.setText(resources_language.getString(R.string.register_telno));
        txtAddress.setText(resources_language.getString(R.string.address));
        txtCompany_name.setText(resources_language.getString(R.string.company_name_text));
        txtreferral_code.setText(resources_language.getString(R.string.referral_code));
        cb_company.setText(resources_language.getString(R.string.register_under_company));
        cb_referral.setText(resources_language.getString(R.string.add_referral_code));
        txtMsg.setText(resources_language.getString(R.string.register_terms));
        txtTOC.setText(resources_language.getString(R.string.terms_of_service_and_privacy_policy));
        btnSubmit.setText(resources_language.getString(R.string.register));

        // Hints
        etFullName.setHint("Ex: John Doe");
        etTelNo.setHint("Ex: 01111111111");
        etEmail.setHint("Ex: abc@mail.com");
        etreferral_code.setHint("Ex: AAA111");
        etPassword.setHint(resources_language.getString(R.string._8_characters_minimum));
        etRePassword.setHint(resources_language.getString(R.string.please_re_enter_your_password));

        autocomplete_places.setText(resources_language.getString(R.string.search_a_place));
        etAddress.setHint(resources_language.getString(R.string.address));
        etState.setHint(resources_language.getString(R.string.state));
        etPostcode.setHint(resources_language.getString(R.string.postal_code));
        etCity.setHint(resources_language.getString(R.string.city));
        etState.setHint(resources_language.getString(R.string.state));

        // emoji filter
        etFullName.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etEmail.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etICNo.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etRePassword.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etTelNo.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etCity.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etState.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});
        etreferral_code.setFilters(new InputFilter[] {EditTextChecking.EMOJI_FILTER});

        GradientDrawable gdDefaultCall = new GradientDrawable();
        gdDefaultCall.setShape(GradientDrawable.RECTANGLE);
        // Eight values give an x and a y radius for each of the four corners, so every corner is
        // rounded by 10 px.
        gdDefaultCall.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        // secondary_color fills the submit button and button_color its text. Both must be valid
        // color strings or parseColor throws.
        gdDefaultCall.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(gdDefaultCall);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        GradientDrawable llbg = new GradientDrawable();
        llbg.setShape(GradientDrawable.RECTANGLE);
        llbg.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        llbg.setColor(getResources().getColor(R.color.white));
        autocomplete_layout.setBackgroundDrawable(llbg);

        // A negative attribute matches when that state is absent, so the first row covers the
        // unchecked state.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        // Both states get the same gray, so the box tint stays the same when checked and
        // unchecked.
        int[] colors = new int[] {
                Color.parseColor("#848484"),
                Color.parseColor("#848484")
        };

        ColorStateList myList = new ColorStateList(states, colors);

        CompoundButtonCompat.setButtonTintList(cb_company, myList);
        CompoundButtonCompat.setButtonTintList(cb_terms, myList);
        CompoundButtonCompat.setButtonTintList(cb_referral, myList);
    }



    /**
     * Loads the thirteen theme color strings and the transparent int from "AppColorTheme". A
     * missing entry gives the literal "null" or 0. The "language" entry from "LanguageChoices"
     * defaults to "en". Either branch below sets context_language and resources_language from
     * LocaleHelper.setLocale with that saved language, and all on-screen text is then read from
     * them.
     */
    public void mainDataDefault(){
        SharedPreferences colorsharedpref = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colorsharedpref.getString("primary","null");
        secondary_color = colorsharedpref.getString("secondary","null");
        tertiary_color = colorsharedpref.getString("tertiary","null");
        quaternary_color = colorsharedpref.getString("quaternary","null");
        quinary_color = colorsharedpref.getString("quinary","null");
        button_color = colorsharedpref.getString("button","null");
        title_color = colorsharedpref.getString("title","null");
        dashboard_color = colorsharedpref.getString("dashboard","null");
        nav_top_color = colorsharedpref.getString("nav_top","null");
        logo_color = colorsharedpref.getString("logo","null");
        icon_color = colorsharedpref.getString("icon","null");
        toolbar_color = colorsharedpref.getString("toolbar","null");
        transparent_color = colorsharedpref.getInt("transparent",0);
        outgoing_chat = colorsharedpref.getString("outgoing_chat","null");

        SharedPreferences languagepref = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = languagepref.getString("language","en");
        // language
        String check_in_language = LocaleHelper.getLanguage(contextpage);
        if (check_in_language.equals(language)){
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        } else {
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        }
    }

// Google Map autocomplete Places
    public static final int PLACES_REQUEST = 102;
    public static final int PLACES_REQUEST_NEARBY = 103;
    /**
     * Filled only by a successful autocomplete result in onActivityResult.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * The place's address text, copied into etAddress after the Geocoder lookup.
     */
    String address_full = "";
    String address_city;
    String address_state;
    String address_postcode;
    String address_country = "Malaysia";
    /**
     * Written by the country-name spinner listener and by getCompleteAddressString, and read by
     * the submit handler as the country sent.
     */
    String address_country_code = "";
    /**
     * 1 while the terms box is ticked, 0 otherwise.
     */
    int checked = 0;
    int checked_company = 0;

    /**
     * Only PLACES_REQUEST is handled. On RESULT_OK the coordinates are stored first, then the
     * Geocoder lookup fills city, state, postcode and the country spinner, and then the address
     * text is written.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {

        if (requestCode == PLACES_REQUEST){

            if (resultCode == RESULT_OK) {


                Place place = Autocomplete.getPlaceFromIntent(data);

                String placeId = place.getId();
                LatLng placeLatLng = place.getLatLng();

                Log.v("latitude:",""+placeLatLng.latitude);
                Log.v("longitude:",""+placeLatLng.longitude);

                latitude = placeLatLng.latitude;
                longitude = placeLatLng.longitude;
                // Geocoder.getFromLocation is a blocking call, so city, state and postcode are
                // already set when the lines below run.
                getCompleteAddressString(latitude,longitude);
                address_full = place.getAddress();
                autocomplete_places.setText(place.getName()+" "+place.getAddress());  // Shop Name
                etAddress.setText(address_full);  // address

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }



    /**
     * Logs the error code, shows it in a short toast, and closes the screen.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(this,"Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();

        // Close the Activity
        finish();
    }

    /**
     * Asks the Geocoder for at most one address at the given point. City, state, postcode, country
     * name and country code are taken from that address; the first three go into the text fields,
     * and the country name moves the country-name spinner. An empty result list makes get(0) throw
     * IndexOutOfBoundsException, and that, like any Geocoder IOException, is caught and logged,
     * leaving the fields unchanged.
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE)
    {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try
        {
            List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
            if (addresses != null)
            {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                {
                    strReturnedAddress.append(returnedAddress.getLocality()
                            + " "+returnedAddress.getPostalCode()+ " "+returnedAddress.getCountryName()+" "+returnedAddress.getFeatureName()+" "+returnedAddress.getSubAdminArea()+" "+returnedAddress.getAdminArea()+" "+returnedAddress.getCountryCode());
                    address_city = returnedAddress.getLocality();
                    address_postcode = returnedAddress.getPostalCode();
                    address_country = returnedAddress.getCountryName();
                    address_state = returnedAddress.getAdminArea();
                    address_country_code = returnedAddress.getCountryCode();
                }
                strAdd = strReturnedAddress.toString();
                Log.w(" Current location " , strReturnedAddress.toString());

                etCity.setText(address_city);
                etState.setText(address_state);
                etPostcode.setText(address_postcode);

                // Names must match exactly. The loop does not stop at a match, so with duplicate
                // names the last one is selected, and with no match the spinner stays where it
                // was.
                for (int j = 0; j < countrylist_array.size(); j++) {
                    if(countrylist_array.get(j).equals(address_country)){
                        spinner_countryname.setSelection(j);
                    }
                }

            }
            else
            {
                Log.w(" " + "Current location ", "No Address returned!");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w("Current location ", "Canont get Address!");
        }
        return strAdd;
    }

    // country code

    //-----------------------------------------------------------------------------//
    //------------------------------ CountryPhoneCode class ----------------------//
    //-----------------------------------------------------------------------------//
    // Class model for country phone code
    public class CountryPhoneCode {

        /**
         * One parsed entry of the country JSON. Within this class only the dial code is read back,
         * in the code spinner's listener.
         */
        String country_name,country_code,dial_code;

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

    }
    /**
     * Holds the last entry's code after parsing, then the space-free dial code picked in the code
     * spinner.
     */
    String country_code_chosen;

    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception ex) {
            return value;
        }
    }

//----------------------- SUBMIT REGISTRATION ----------------------//
    public class SubmitRegistration extends AsyncTask<String, String, String> {
        /**
         * Posts the registration form off the main thread. It reports back through its fields, not
         * through the result value.
         */
        ProgressDialog pd;
        String error;String full_name, email, ic_no, password, tel_no, country_code, company_name, address, city, state, postal_code, country, referral_code;
        double latitude, longitude;
        /**
         * Set when the request fails with an IOException or the reply is not the expected JSON.
         * onPostExecute then shows connection_error in an alert instead of the server's message.
         */
        boolean no_connection = false;
        String connection_error = "";
        public SubmitRegistration(String full_name_text, String email_text, String ic_no_text, String password_text, String tel_no_text, String country_code_text, String company_name_text, double lat, double lng, String addressss, String city_text, String state_text, String postcode, String country_text, String referral_text){
            full_name = full_name_text;
            email = email_text;
            ic_no = ic_no_text;
            password = password_text;
            tel_no = tel_no_text;
            country_code = country_code_text;
            company_name = company_name_text;
            latitude = lat;
            longitude = lng;
            address = addressss;
            city = city_text;
            state = state_text;
            postal_code = postcode;
            country = country_text;
            referral_code = referral_text;

        }
        @Override
        protected void onPreExecute() {
            // createProgressDialog has already shown the dialog and made it non-cancelable, so it
            // stays up until onPostExecute dismisses it.
            pd = createProgressDialog(Register_Page_Acitivity.this);
            pd.show();

        }
        /**
         * Reads the stored company id, encodes fields, builds the form body, posts it, and sets
         * error to "none" or to the server message from the JSON reply.
         */
        @Override
        protected String doInBackground(String... args) {

            SharedPreferences appcompanyid = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String comp_id = appcompanyid.getString("COMPANY_ID", "");
            try {
                // These five fields are encoded in place, and any spaces in them become "+". If
                // one throws, for example on a null value, the fields after it stay raw.
                full_name = URLEncoder.encode(full_name, "UTF-8");
                address = URLEncoder.encode(address, "UTF-8");
                state = URLEncoder.encode(state, "UTF-8");
                country = URLEncoder.encode(country, "UTF-8");
                city = URLEncoder.encode(city, "UTF-8");

            } catch (Exception ex){
                ex.printStackTrace();
            }
            // The body begins with "&". email and password are encoded inline but the fields keep
            // their raw values, which is what SignIn receives later. ic_no, tel_no and postal_code
            // are inserted unencoded.
            String postData = "&full_name="+full_name+"&email="+urlEncode(email)+"&ic_no="+ic_no+"&password="+urlEncode(password)+"&tel_no="+tel_no+"&country_code="+country_code+"&latitude="+latitude+"&longitude="+longitude+"&city="+city+"&postal_code="+postal_code+"&state="+state+"&country="+country+referral_code;
            // company_name and address are added only when non-empty. address is tested after
            // encoding, and an empty string stays empty when encoded.
            if (!company_name.equals("")){
                postData = postData+"&company_name="+company_name;
            }
            if (!address.equals("")){
                postData = postData+"&address="+address;
            }

            // This reaches only the spaces left in unencoded parts: a tel_no of "012 345" becomes
            // "012%20345", while full_name spaces are already "+".
            postData = postData.replace(" ","%20");


            // Content-Length must count UTF-8 bytes rather than chars, which is why the body is
            // measured the same way it is written.
            int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;

            String baseURL = getResources().getString(R.string.app_url_api_hotelaccess_c3);
            // An empty string is sent as company_id when "COMPANY_ID" was never stored.
            String urlstring = baseURL+"?form=register&platform=hotel&company_id="+comp_id;
            try {
                String url = urlstring;
                URL obj = new URL(url);
                // The cast requires the base URL resource to use https. An http URL would throw
                // ClassCastException, which the IOException handler below does not catch.
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                try {

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString( postDataLength ));

                // setDoOutput must be set before getOutputStream, or a request body cannot be
                // written.
                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(postData.getBytes(Charset.forName("UTF-8")));

                wr.flush();
                wr.close();

                // For a status of 400 or above, getInputStream below throws IOException, which
                // lands in the no_connection path with the exception message.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // Lines are joined without their line breaks, which still leaves valid JSON text
                // for the parser.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                try{
                    JSONObject main = new JSONObject(response.toString());

                    // A reply without "status" throws JSONException. The error text then holds the
                    // parser message followed by the raw body.
                    String status = main.getString("status");

                    // If error
                    if (status.equals("OK")){
                        // "none" is the marker onPostExecute checks for success. Any other status
                        // puts the server's "message" in error, and a missing "message" also takes
                        // the JSONException path.
                        error = "none";
                    } else {
                        error = main.getString("message");
                    }

                } catch (JSONException e) {

                    Log.e("error", "cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }
                } finally {
                    // Runs on both success and failure once the connection is open.
                    con.disconnect();
                }
            } catch (IOException e) {

                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if(no_connection == true){
                connection_alert(connection_error);
            } else {
                if (error.equals("none")){
                    new SignIn(email,password).execute();
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }
    /**
     * Logs in with the credentials just registered. It takes the agent key from the reply's
     * "result" object and, on success, stores it and marks the user as logged in.
     */
    public class SignIn extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error,success;String email,password,agent_key;
        boolean no_connection = false;
        String connection_error = "";
        public SignIn(String username, String password){
            email = username;
            this.password = password;

        }
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(Register_Page_Acitivity.this);
            pd.show();

        }
        @Override
        protected String doInBackground(String... args) {

            SharedPreferences appcompanyid = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String comp_id = appcompanyid.getString("COMPANY_ID", "");
            // The email and password are form-encoded here. comp_id is inserted as stored.
            String postData = "&company_id="+comp_id+"&email="+urlEncode(email)+"&password="+urlEncode(password);

            int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;

            String urlstring = "https://booking.example/hotelbookingdev/hotelaccess/mobile.php?form=login";
            try {
                String url = urlstring;
                URL obj = new URL(url);
                HttpsURLConnection con = (HttpsURLConnection) obj.openConnection();
                try {

                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

                con.setRequestProperty("charset", "utf-8");
                con.setRequestProperty("Content-Length", Integer.toString( postDataLength ));

                con.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                // writeBytes writes only the low eight bits of each char. That matches the UTF-8
                // length above while the body is ASCII, as the urlEncode'd parts always are.
                wr.writeBytes(postData);

                wr.flush();
                wr.close();

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : "+response.toString());

                try{
                    JSONObject main = new JSONObject(response.toString());

                    JSONObject still = null;

                    // If error
                    if (main.has("error")) {
                        error = main.getString("error");
                    } else {
                        error = "none";
                        success = main.getString("success");
                        // loginrespond json
                        still = main.getJSONObject("result");
                        agent_key = still.getString("agent");
                    }

                } catch (JSONException e) {

                    Log.e("error", "cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }
                } finally {
                    con.disconnect();
                }
            } catch (IOException e) {

                Log.e("error", "cannot fetch data 1"+e);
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

            if(no_connection == true){

                connection_alert(connection_error);

            } else {
                // On success the agent key is saved under "LoginItemUser", the "status" preference
                // is set to "1", and TokenIDSend is started with the key. This screen stays open.
                if (error.equals("none")){
                    Toast.makeText(getApplicationContext(),success,Toast.LENGTH_LONG).show();

                    SharedPreferences appuser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor appuser_editor = appuser.edit();
                    appuser_editor.putString("agent",agent_key);
                    appuser_editor.apply();
                    //setpref
                    new Login_Page_Activity().setPreferences(Register_Page_Acitivity.this,"status","1");
                    new TokenIDSend(Register_Page_Acitivity.this,agent_key).execute();
                } else {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }

    }

    // QR Code
    private void qr_popup() {

        // Builds a full-screen dialog around the QR reader layout and shows it before the
        // permission check. Without the camera permission the dialog shows with no reader listener
        // while permission is requested; on grant, onRequestPermissionsResult calls this method
        // again and a new dialog replaces qr_dialog.
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.popup_scan_qr, null);

        qrCodeReaderView = (QRCodeReaderView) alertLayout.findViewById(R.id.qrdecoderview);

        qr_dialog = new Dialog(this);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        qr_dialog.setContentView(alertLayout);
        qr_dialog.setCancelable(true);

        // The window's current attributes are copied first, so only the width and height change to
        // fill the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(qr_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(lp);
        qr_dialog.getWindow().setGravity(Gravity.BOTTOM);

        qr_dialog.show();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        } else {
            qrCodeReaderView.setOnQRCodeReadListener(this);
            // Autofocus is retried every 2000 ms. setBackCamera is called last, so the back camera
            // is the one finally selected.
            qrCodeReaderView.setAutofocusInterval(2000L);
            qrCodeReaderView.setFrontCamera();
            qrCodeReaderView.setBackCamera();
        }

    }

    @Override
    public void onQRCodeRead(String s, PointF[] pointFS) {
        // The dialog is dismissed after any read, success or failure, so each scan needs the
        // button tapped again.
        System.out.println(" QRRRRRRRRR "+s);
        try {
            // The scanned text must be AESCrypt output made with UserProfile_V2's referral QR key. Any other content
            // ends in the catch and shows the invalid-QR toast.
            String decryptedMsg = AESCrypt.decrypt("REPLACE_WITH_REFERRAL_QR_KEY", s);
            // The decrypted text replaces the referral field but does not tick cb_referral, so the
            // field can stay hidden. Submit still sends it because it reads the field whatever the
            // box says.
            etreferral_code.setText(decryptedMsg);
        }catch (GeneralSecurityException | IllegalArgumentException e){
            System.out.println(s+" errrorrr qr "+e);
            Toast.makeText(getApplicationContext(),resources_language.getString(R.string.invalid_qr),Toast.LENGTH_LONG).show();
        }
        qr_dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the camera request code is handled. A grant opens the QR popup.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    qr_popup();

                } else {
                    // This message is a fixed literal and is not read through resources_language.
                    Toast.makeText(this, "Permission not received", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }


    // navigation

    @Override
    public void onResume() {
        super.onResume();
        // loginstatus is assigned in onCreate, which always runs before the first onResume, so it
        // is not null here.
        status = loginstatus.getPreferences(Register_Page_Acitivity.this,"status");
        // The drawer is rebuilt on every resume, using the status read just above.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(Register_Page_Acitivity.this, rv_drawer, status, drawer);

    }
    /**
     * The dialog is shown before its content is replaced with the progressdialog layout. A
     * BadTokenException from show, thrown when the activity's window is no longer valid, is
     * ignored. Being non-cancelable, it closes only when a caller dismisses it.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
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
        // Returning true makes the menu_main items, including menuRight, appear in the toolbar.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight toggles the drawer on the right edge: it closes it when open and opens it when
        // closed.
        if (id == R.id.menuRight){
            if (drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The message is the raw error text. For a parse failure that is the parser message followed
     * by the whole server reply. The OK button only closes the dialog.
     */
    public void connection_alert(String connection_error){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage(connection_error);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }
}
