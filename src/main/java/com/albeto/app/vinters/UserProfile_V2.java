/*
 * Shows and edits the current agent's profile. onCreate reads theme colors, language and login
 * data from shared preferences, wires the form, and starts User_Profile, which posts the agent and
 * company id to the profile API and fills the fields, the nationality, gender and race spinners
 * and the country lists from the JSON reply. Spinner, checkbox and date listeners keep each
 * optional choice as a ready "&name=value" fragment in an activity field, and UpdateProfile
 * appends those fragments to its own POST body; UpdatePassword posts to the same endpoint. A place
 * pick or a geocode of the typed address sets latitude, longitude and address parts, and a
 * non-empty referral code is encrypted and drawn as a QR bitmap that a popup can print or save.
 */
package com.albeto.app.vinters;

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
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile_V2 extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * View references are all looked up in onCreate before setDefault runs, since setDefault and
     * the async tasks write into them.
     */
    LinearLayout btnBack, autocomplete_layout, password_layout,additional_info_layout;
    TextView txtBtnBack, autocomplete_places,txtAdditionalTitle, txtreferral_code,txtreferral_code_title,txtNationality,txtRace,txtGender,
            txtDOB, txtFullName,txtEmail,txtICNo,txtTelNo,txtAddress,txtCompany_name,txtOldPassword,txtNewPassword;
    ImageView btnqr, imgBtnBack, btnExpandCompany, btnExpandAdditionalInfo;
    Button btn_etDobcancel, btn_etNationalitycancel, btn_etGendercancel,btn_etRacecancel, btnSubmit, btnShareReferral, btnSavePassword, btnSaveProfile;
    EditText etFullName, etEmail, etICNo,etTelNo,etAddress,etPostcode, etCompany_name,etCity,etState,etNewPassword, etOldPassword, etRePassword;
    Spinner spinner_countrycode, spinner_countryname, spinner_nationality, spinner_race,spinner_gender;
    CheckBox cb_subscribe;
    TextView etDOB;
    MaterialCalendarView calendarView;
    DrawerLayout drawer;
    RelativeLayout etCompany_name_layout,separator_referral, etDOB_layout,etICNo_layout;
    LinearLayout subscriber_layout,referral_layout;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    /**
     * Login status string read through Login_Page_Activity; the value "1" makes onResume run the
     * agent check.
     */
    String statuslogin;
    /**
     * Mirror the visibility of the company and additional-info sections so each expand button
     * knows which way to flip on the next tap.
     */
    Boolean toExpandcompany =false,toExpandAdditionalInfo =false;
    /**
     * Country names shown by spinner_countryname. updateCountryCodeCallList appends to it in the
     * same loop as countryPhoneCodes and countrycode_spinner, so index i means the same country in
     * all three.
     */
    final ArrayList<String> countrylist_array = new ArrayList<>();
    ArrayAdapter<String> countrylist_adapter;
    Context context_language;
    Resources resources_language;
    String secondary_color, dashboard_color, language, button_color, title_color, tertiary_color, icon_color, fromfb,
            primary_color, toolbar_color, logo_color, nav_top_color, outgoing_chat, quinary_color,quaternary_color;
    /**
     * subscribe, gender_chosen and birth_date hold whole body fragments such as "&subscriber=1"
     * rather than bare values, and an empty fragment leaves that parameter out of the update.
     * subscribe starts as a bare "0", but setDefault replaces it with "&subscriber=1" before any
     * save can run.
     */
    String full_name,email,tel_no,gender_chosen = "",company_name,ic_no_before_update,postal_code,subscribe = "0",agent,birth_date = "";
    /**
     * nationality_chosen and race_chosen are body fragments like the ones above.
     * country_spinner_chosen holds the country name last picked in spinner_countryname, which the
     * save handler turns into a code with findCountryNameCode.
     */
    String nationality_chosen = "",race_chosen = "",country_spinner_chosen = "",country_code_chosen,countrycodes,address,city,state,country,country_code,referral_code = "";
    /**
     * Dial-code entries in the same order as the rows of spinner_countrycode, so the selected
     * position indexes straight into this list.
     */
    ArrayList<CountryPhoneCode> countryPhoneCodes = new ArrayList<>();
    CustomSpinnerAdapter customSpinner_countrycallcodeadapter;
    /**
     * Raw strings from the profile JSON; org.json returns the text "null" for a JSON null, which
     * is why later checks compare against "null".
     */
    String nationality_json="",race_json="",gender_json="",date_birth_json,subscriber_json,ic_no;
    /**
     * Server country list without the hint row, so nationality spinner position p maps to
     * model_countries.get(p - 1).
     */
    ArrayList<Model_Country> model_countries = new ArrayList<>();
    ArrayList<String> array_countries_name = new ArrayList<>();
    /**
     * Gender models and keys carry no hint row, while array_genders_name starts with one; key
     * index i is therefore spinner position i + 1.
     */
    ArrayList<Model_Gender> model_genders = new ArrayList<>();
    ArrayList<String> array_genders_name = new ArrayList<>();
    ArrayList<String> array_gender_key = new ArrayList<>();
    /**
     * Race models without the hint row; array_races_name has the hint at index 0, so its index
     * equals the spinner position.
     */
    ArrayList<Model_Race> model_races = new ArrayList<>();
    ArrayList<String> array_races_name = new ArrayList<>();
    /**
     * Parallel display lists for the dial-code spinner: "Name (+code)" text and "+code" alone,
     * filled together by updateCountryCodeCallList.
     */
    ArrayList<String> countrynamewithcode_spinner = new ArrayList<>();
    ArrayList<String> countrycode_spinner = new ArrayList<>();
    ArrayAdapter<String> spinner_dropdown_nationality_adapter ;
    LatLngBounds BOUNDS_GREATER_MALAYSIA = new LatLngBounds(
            new LatLng(100.085756871, 0.773131415201),
            new LatLng(119.181903925, 6.92805288332));
    int country_position, transparent_color;
    /**
     * from_update turns "yes" after a successful UpdateProfile, and only then does User_Profile's
     * result handler re-apply the nationality, gender and race selections. address_country starts
     * as "Malaysia" and is used to pick the country when the profile has none;
     * address_country_code stays empty until a geocode fills it.
     */
    String from_update = "no", address_full ="", address_country ="Malaysia", address_postcode,address_city,address_country_code = "", address_state, company_id;
    /**
     * Coordinates stay 0 until a place pick or a geocode sets them, and are sent as they stand,
     * e.g. "&latitude=0.0".
     */
    double latitude =0, longitude=0;
    PlacesFieldSelector fieldSelector;
    /**
     * Pixel size requested from the QR writer for both sides of the code.
     */
    public final static int QRcodeWidth = 600;
    public final static int QRcodeHeight = 600;
    /**
     * Built once in onCreate and reused by both tap targets that open the place search.
     */
    Intent autocompleteIntent;
    public static final int PLACES_REQUEST = 102;
    /**
     * Plain QR image set by createQRCode; it stays null until that task finishes, or if encoding
     * fails, which the popup checks before using it.
     */
    Bitmap bitmap;
    Context contextpage;
    private static final String TAG = "Profile Page ";
    public static final int PLACES_REQUEST_NEARBY = 103;
    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST = 112;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userprofile_v2);

        contextpage = UserProfile_V2.this;

        // agent falls back to the string "null" and fromfb to "no" when the login preferences lack
        // them; fromfb "yes" later hides the password section.
        SharedPreferences data_login = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        agent = data_login.getString("agent", "null");
        fromfb = data_login.getString("fromfb","no");

        // color theme
        mainDataDefault();

        // nav bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color is loaded by mainDataDefault, so that call must come first; the theme
        // preferences must hold real color strings, because Color.parseColor does not accept the
        // "null" default.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer indicator is turned off, so the toolbar shows no hamburger; the right drawer
        // is opened from the menuRight item in onOptionsItemSelected instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            if(nav_top_color.equals("#ffffff")){
                // The compare is exact text, so only "#ffffff" gets the black bar; "#FFFFFF" or
                // "#fff" take the else branch and use the theme color.
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        // drawer and language
        rv_drawer = findViewById(R.id.rv_drawer);

        // A Login_Page_Activity instance is created only to reach its getPreferences helper, which
        // reads the stored "status" value.
        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(UserProfile_V2.this,"status");

        Log.d("status",statuslogin);

        // back
        btnBack = (LinearLayout) this.findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) this.findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) this.findViewById(R.id.txtBtnBack);
        //set language
        txtBtnBack.setText(resources_language.getString(R.string.back));
        // Going back only finishes this screen, so unsaved edits are dropped without a prompt.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // find all id
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etICNo = (EditText) findViewById(R.id.etICNo);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etRePassword = (EditText) findViewById(R.id.etRePassword);
        autocomplete_places =(TextView) findViewById(R.id.autocomplete_places);
        autocomplete_layout =(LinearLayout) findViewById(R.id.autocomplete_layout);
        etTelNo = (EditText) findViewById(R.id.etTelNo);
        etCity = (EditText) findViewById(R.id.etCity);
        etState = (EditText) findViewById(R.id.etState);
        spinner_countryname = (Spinner)findViewById(R.id.spinner_countryname);
        spinner_countrycode = (Spinner)findViewById(R.id.spinner_countrycode);
        etPostcode = (EditText) findViewById(R.id.etPostcode);
        etCompany_name=(EditText) findViewById(R.id.etCompany_name);
        etAddress=(EditText) findViewById(R.id.etAddress);
        btnSavePassword=(Button) findViewById(R.id.btnSavePassword);
        btnSaveProfile=(Button) findViewById(R.id.btnSaveProfile);

        // additional info
        etICNo_layout=(RelativeLayout) findViewById(R.id.etICNo_layout);
        additional_info_layout=(LinearLayout) findViewById(R.id.additional_info_layout);
        spinner_nationality=(Spinner) findViewById(R.id.spinner_nationality);
        spinner_race=(Spinner) findViewById(R.id.spinner_race);
        spinner_gender=(Spinner) findViewById(R.id.spinner_gender);
        etDOB_layout=(RelativeLayout) findViewById(R.id.etDOB_layout);
        etDOB = (TextView) findViewById(R.id.etDOB);
        btn_etDobcancel=(Button)findViewById(R.id.btn_etDobcancel);
        btn_etNationalitycancel=(Button)findViewById(R.id.btn_etNationalitycancel);
        btn_etRacecancel=(Button)findViewById(R.id.btn_etRacecancel);
        btn_etGendercancel=(Button)findViewById(R.id.btn_etGendercancel);
        cb_subscribe=(CheckBox)findViewById(R.id.cb_subscribe);
        btnExpandCompany=(ImageView) findViewById(R.id.btnExpandCompany);
        etCompany_name_layout=(RelativeLayout) findViewById(R.id.etCompany_name_layout);
        btnExpandAdditionalInfo=(ImageView) findViewById(R.id.btnExpandAdditionalInfo);

        // referral code
        separator_referral=(RelativeLayout) findViewById(R.id.separator_referral);
        referral_layout=(LinearLayout) findViewById(R.id.referral_layout);
        txtreferral_code=(TextView) findViewById(R.id.txtreferral_code);
        btnShareReferral=(Button) findViewById(R.id.btnShareReferral);
        subscriber_layout=(LinearLayout) findViewById(R.id.subscriber_layout);
        btnqr=(ImageView) findViewById(R.id.btnqr);
        // end of referral code

        password_layout=(LinearLayout) findViewById(R.id.password_layout);

        //set text
        txtreferral_code_title=(TextView) findViewById(R.id.txtreferral_code_title); 

        txtFullName=(TextView) findViewById(R.id.txtFullName); 
        txtEmail=(TextView) findViewById(R.id.txtEmail); 
        txtICNo=(TextView) findViewById(R.id.txtICNo); 

        txtTelNo=(TextView) findViewById(R.id.txtTelNo); 
        txtAddress=(TextView) findViewById(R.id.txtAddress); 
        txtCompany_name=(TextView) findViewById(R.id.txtCompany_name); 

        txtAdditionalTitle=(TextView) findViewById(R.id.txtAdditionalTitle); 
        txtNationality=(TextView) findViewById(R.id.txtNationality); 
        txtRace=(TextView) findViewById(R.id.txtRace); 
        txtGender=(TextView) findViewById(R.id.txtGender); 
        txtDOB=(TextView) findViewById(R.id.txtDOB);

        txtOldPassword=(TextView) findViewById(R.id.txtOldPassword); 
        txtNewPassword=(TextView) findViewById(R.id.txtNewPassword); 


        // Must run after every findViewById above, because setDefault sets text, colors, filters
        // and visibility on these views and starts User_Profile, whose result handler writes into
        // them.
        setDefault();


        // Initialize Places.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.google_maps_api_key));
        // Create a new Places client instance.
        Places.createClient(this);

        // Supplies the list of place fields the autocomplete screen returns; onActivityResult
        // reads the lat/lng, name and address from it.
        fieldSelector = new PlacesFieldSelector();
        // FULLSCREEN mode opens a separate search activity whose result comes back through
        // onActivityResult with PLACES_REQUEST.
        autocompleteIntent =
                new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fieldSelector.getAllFields())
                        .build(contextpage);

        autocomplete_places.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);

            }
        });

        autocomplete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(autocompleteIntent, PLACES_REQUEST);

            }
        });

        // Sends plain text through the system share sheet; a code "AB12" is shared as "Referral
        // Code : AB12".
        btnShareReferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Referral Code : "+referral_code;
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share your referral code using"));
            }
        });

        // expand
        btnExpandCompany.setOnClickListener(new View.OnClickListener() {// show company name
            @Override
            public void onClick(View view) {
                // The flag and the layout visibility are flipped together so the next tap reverses
                // this one.
                if(toExpandcompany==true){
                    toExpandcompany=false;
                    etCompany_name_layout.setVisibility(View.GONE);
                }else{
                    toExpandcompany=true;
                    etCompany_name_layout.setVisibility(View.VISIBLE);
                }
            }
        });


        btnExpandAdditionalInfo.setOnClickListener(new View.OnClickListener() {// show additional info
            @Override
            public void onClick(View view) {
                // User_Profile also sets this flag when it opens or closes the section, so the
                // first tap after loading acts on the state it left.
                if(toExpandAdditionalInfo==true){
                    toExpandAdditionalInfo=false;
                    additional_info_layout.setVisibility(View.GONE);
                }else{
                    toExpandAdditionalInfo=true;
                    additional_info_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both this click listener and the change listener below write the same fragment;
        // setChecked from code reaches only the change listener.
        cb_subscribe.setOnClickListener(new View.OnClickListener() {//subscribe to newsletters
            @Override
            public void onClick(View view) {
                if (cb_subscribe.isChecked() == false) {
                    subscribe = "&subscriber=0";
                } else {
                    subscribe = "&subscriber=1";
                }
            }
        });


        cb_subscribe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    subscribe = "&subscriber=0";
                } else {
                    subscribe = "&subscriber=1";
                }
            }
        });

        // Clearing sends the explicit value "default" rather than leaving the parameter out, so
        // the server receives a reset.
        btn_etDobcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birth_date = "&date_birth=default";
                etDOB.setText("");
            }
        });

        // Resetting to the hint row may also fire the spinner listener, which writes the same
        // "default" fragment, so the result is the same either way.
        btn_etNationalitycancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_nationality.setSelection(0);
                nationality_chosen = "&nationality=default";

            }
        });

        btn_etGendercancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_gender.setSelection(0);
                gender_chosen = "&gender=default";

            }
        });

        btn_etRacecancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_race.setSelection(0);
                race_chosen = "&race=default";

            }
        });

        // The button stays hidden until createQRCode has finished, so the popup opens after an
        // encode attempt.
        btnqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qr_popup();
            }
        });

        // position indexes countryPhoneCodes directly, which holds because both lists are filled
        // in the same loop of updateCountryCodeCallList.
        spinner_countrycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                CountryPhoneCode choosencode = countryPhoneCodes.get(position);
                country_code_chosen=choosencode.getDial_code();
                // Spaces are removed so a dial code stored with an inner space is sent as one run
                // of digits in the tel country code.
                country_code_chosen= country_code_chosen.replace(" ","");
                System.out.println("COUNTTRRYYY "+country_code_chosen);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // The adapter wraps countrylist_array itself, which is still empty here and is filled
        // later by updateCountryCodeCallList followed by notifyDataSetChanged.
        countrylist_adapter = new ArrayAdapter<String>(
                contextpage, R.layout.spinner_item, countrylist_array);
        countrylist_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_countryname.setAdapter(countrylist_adapter);

        spinner_countryname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // Stores the display name, not a code; findCountryNameCode maps it to a code when
                // the profile is saved.
                country_spinner_chosen = countrylist_array.get(position);
                System.out.println(" skjksfjshghkdkjsgeruhuigd choseennn " + country_spinner_chosen);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // The whole date row opens the bottom date dialog, which writes etDOB and birth_date when
        // confirmed.
        etDOB_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar_date_dialog();
            }
        });

        spinner_nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                // Row 0 is the disabled hint row added by User_Profile, so it maps to the
                // "default" value instead of a model.
                if (position == 0) {
                    nationality_chosen = "&nationality=default";
                } else {
                    // Subtracting one skips the hint row; the value sent is the country's
                    // iso_code, i.e. the server's "key" for that country.
                    Model_Country model = model_countries.get(position - 1);
                    nationality_chosen = "&nationality=" + model.getIso_code();
                    System.out.println("COUNTTRRYYY NATIONALITY " + nationality_chosen);

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                if (position == 0) {
                    gender_chosen = "&gender=default";
                } else {
                    // Gender sends the server key, not the display name, using the same offset of
                    // one for the hint row.
                    Model_Gender model = model_genders.get(position - 1);
                    gender_chosen = "&gender=" + model.getKey();
                    System.out.println("gender " + gender_chosen);

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        spinner_race.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {

                if (position == 0) {
                    race_chosen = "&race=default";
                } else {
                    // Race also sends its key, while User_Profile restores the race selection by
                    // matching the display name.
                    Model_Race model = model_races.get(position - 1);
                    race_chosen = "&race=" + model.getKey();
                    System.out.println("race " + race_chosen);
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // Tapping clears the masked number so a new one can be typed; if the field still holds
        // "****" at save time, the unmasked ic_no_before_update is sent instead.
        etICNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etICNo.setText("");
            }
        });

        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Values are read at click time; the spinner fragments and coordinates are read
                // from activity fields when UpdateProfile is built and run.
                String fullname = etFullName.getText().toString();
                String email = etEmail.getText().toString();
                String ic_no= etICNo.getText().toString();
                String tel = etTelNo.getText().toString();
                String countrycode = country_code_chosen;
                String company= etCompany_name.getText().toString();
                String address= etAddress.getText().toString();
                String city= etCity.getText().toString();
                String state= etState.getText().toString();
                String postal = etPostcode.getText().toString();
                // Converts the displayed country name to its code from the CountryCodes JSON,
                // giving "" when the name has no exact match.
                String country = findCountryNameCode(country_spinner_chosen);
                System.out.println(fullname + " " + email + ic_no + tel + address_full + city + state + postal +
                        UserProfile_V2.this.country);

                // Only name, email and phone are trimmed, so the email check below runs on the
                // trimmed text while address, city and state keep their spaces.
                fullname = fullname.trim();
                email = email.trim();
                tel = tel.trim();

                // An invalid email stops the save with a toast; every other branch below ends in
                // an UpdateProfile request unless the country-code check fails.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.enter_valid_email), Toast.LENGTH_LONG).show();
                }else if(address.equals("")){
                    // The masked display ends in "****", e.g. "90010114****", so a field that
                    // still contains it means the number was not edited and the saved full number
                    // is sent.
                    if(ic_no.contains("****")){
                        ic_no = ic_no_before_update;
                        new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                    }else{
                        new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                    }
                }else if(country.equals(UserProfile_V2.this.country)){
                    if(address_country_code.equals("")){
                        Toast.makeText(getApplicationContext(),resources_language.getString(R.string.please_enter_valid_country_name), Toast.LENGTH_LONG).show();
                    }else{
                        if(ic_no.contains("****")){
                            ic_no = ic_no_before_update;
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }else{
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }
                    }
                } else {
                    // If the typed address already names the country code or the state, it is
                    // geocoded alone; otherwise city, state and profile country are appended. The
                    // geocode runs synchronously here, so the new latitude and longitude are
                    // already in the fields when UpdateProfile copies them.
                    if (address.contains(country) || address.contains(state)) {
                        if(!address.equals("")){
                            getLocationFromAddress(address);
                        }
                        if(ic_no.contains("****")){
                            ic_no = ic_no_before_update;
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }else{
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }
                    } else {
                        if(!address.equals("")){
                            getLocationFromAddress(address + " " + city + " " + state + " " + UserProfile_V2.this.country);
                        }
                        if(ic_no.contains("****")){
                            ic_no = ic_no_before_update;
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }else{
                            new UpdateProfile(fullname, email, ic_no, tel, country_code_chosen, company, latitude, longitude,address, city,state,postal, country).execute();
                        }
                    }

                }
            }
        });

        btnSavePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard so the toast and the result dialog are not covered.
                InputMethodManager inputManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(etRePassword.getWindowToken(), 0);

                String newpass= etNewPassword.getText().toString();
                String oldpass = etOldPassword.getText().toString();
                String repass = etRePassword.getText().toString();
                // Only the new password is checked here: "abc12345" (8 characters) passes,
                // "abc1234" (7) shows the length toast. The retyped value and the old password go
                // to the server unchecked.
                if(newpass.equals("")){
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_enter_your_new_password), Toast.LENGTH_LONG).show();
                }else if(newpass.length() < 8){
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.error_not_enough_password), Toast.LENGTH_LONG).show();
                }else{
                    new UpdatePassword(oldpass,newpass,repass).execute();
                }
            }
        });


    }

    /**
     * Sets localized labels and hints, emoji filters, initial visibility and the dial-code
     * adapter, then starts User_Profile. That task's onPostExecute runs on the main thread only
     * after onCreate returns, so the nationality adapter built below and countrylist_adapter built
     * in onCreate already exist when it uses them.
     */
    public void setDefault(){

        // set item colors
        setItemColour();

        // set text default
        txtreferral_code_title.setText(resources_language.getString(R.string.referral_code));
        btnShareReferral.setText(resources_language.getString(R.string.travel_details_share));
        txtFullName.setText(resources_language.getString(R.string.full_name));
        txtEmail.setText(resources_language.getString(R.string.email));
        txtICNo.setText(resources_language.getString(R.string.ic_no_passport));
        txtTelNo.setText(resources_language.getString(R.string.tel_no));
        txtAddress.setText(resources_language.getString(R.string.address));
        txtCompany_name.setText(resources_language.getString(R.string.company_name_text));
        txtAdditionalTitle.setText(resources_language.getString(R.string.additional_info));
        txtNationality.setText(resources_language.getString(R.string.nationality));
        txtRace.setText(resources_language.getString(R.string.race));
        txtGender.setText(resources_language.getString(R.string.gender));
        txtDOB.setText(resources_language.getString(R.string.date_of_birth));
        cb_subscribe.setText(resources_language.getString(R.string.subscribe));
        btnSaveProfile.setText(resources_language.getString(R.string.update_my_profile));
        txtOldPassword.setText(resources_language.getString(R.string.old_password));
        txtNewPassword.setText(resources_language.getString(R.string.new_password));
        btnSavePassword.setText(resources_language.getString(R.string.update_password));

        // set hinttext default
        etRePassword.setHint(resources_language.getString(R.string.retype_password));
        etFullName.setHint(resources_language.getString(R.string.full_name));
        etEmail.setHint(resources_language.getString(R.string.email));
        etICNo.setHint(resources_language.getString(R.string.ic_no_passport));
        // country code
        etTelNo.setHint(resources_language.getString(R.string.tel_no) + "Eg : 011111111");
        etCity.setHint(resources_language.getString(R.string.city) + " Eg : Ampang");
        etState.setHint(resources_language.getString(R.string.state) + " Eg : Kuala Lumpur");
        etCompany_name.setHint(resources_language.getString(R.string.company_name_text) + " Eg : ABC Sdn Bhd");
        etAddress.setHint(resources_language.getString(R.string.search_a_place));
        etPostcode.setHint(resources_language.getString(R.string.postal_code) + " Eg : 01000");

        // filter
        etFullName.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etEmail.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etICNo.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etTelNo.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etCity.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etState.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etCompany_name.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etAddress.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});
        etPostcode.setFilters(new InputFilter[]{EditTextChecking.EMOJI_FILTER});


        // password change is hidden when fromfb is "yes"
        if (fromfb.equals("yes")){
            // Accounts marked fromfb have no password change section; the value comes from the
            // login preferences read in onCreate.
            password_layout.setVisibility(View.GONE);
        }

        // Every optional section starts hidden; User_Profile opens additional info when any of its
        // values is set and the referral area when a code exists, and createQRCode shows the QR
        // button.
        additional_info_layout.setVisibility(View.GONE);
        etCompany_name_layout.setVisibility(View.GONE);
        separator_referral.setVisibility(View.GONE);
        referral_layout.setVisibility(View.GONE);
        subscriber_layout.setVisibility(View.GONE);
        btnqr.setVisibility(View.GONE);
        // setChecked fires the change listener only if the box was unchecked, so the fragment is
        // also assigned directly to cover the case where it was already checked.
        cb_subscribe.setChecked(true);
        subscribe="&subscriber=1";
        // Raw CountryCodes JSON kept for updateCountryCodeCallList, which parses it once the
        // server's country list has arrived.
        countrycodes = getString(R.string.CountryCodes);
        // The adapter shows the "Name (+code)" list in rows and is refreshed with
        // notifyDataSetChanged after the lists are filled.
        customSpinner_countrycallcodeadapter = new CustomSpinnerAdapter(contextpage, R.layout.spinner_item, countrynamewithcode_spinner, countrycode_spinner);
        spinner_countrycode.setAdapter(customSpinner_countrycallcodeadapter);

        // display user profile
        new User_Profile().execute();

        // Wraps array_countries_name, whose row 0 is the hint that User_Profile adds; that row is
        // drawn gray and disabled so it cannot be picked from the drop-down.
        spinner_dropdown_nationality_adapter = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, array_countries_name) {
            @Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int position){
                if(position == 0){
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                }
                else {
                    return true;
                }
            }
        };

        spinner_dropdown_nationality_adapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
        spinner_nationality.setAdapter(spinner_dropdown_nationality_adapter);
    }

    /**
     * Loads the theme colors, company id, agent and language from three preference files, then
     * builds a context for the chosen locale whose resources supply every localized string on this
     * screen. It must run before any view is colored or labelled.
     */
    public void mainDataDefault(){
        SharedPreferences primary = this.getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = primary.getString("primary","null");
        secondary_color = primary.getString("secondary","null");
        tertiary_color = primary.getString("tertiary","null");
        quaternary_color = primary.getString("quaternary","null");
        quinary_color = primary.getString("quinary","null");
        button_color = primary.getString("button","null");
        title_color = primary.getString("title","null");
        dashboard_color = primary.getString("dashboard","null");
        nav_top_color = primary.getString("nav_top","null");
        logo_color = primary.getString("logo","null");
        icon_color = primary.getString("icon","null");
        toolbar_color = primary.getString("toolbar","null");
        // Read as an int, unlike the other colors, which are color strings for Color.parseColor.
        transparent_color = primary.getInt("transparent",0);
        outgoing_chat = primary.getString("outgoing_chat", "null");

        SharedPreferences data_company_id = this.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        // An absent company id gives "", which is still sent as "&company_id=" in every request.
        company_id = data_company_id.getString("COMPANY_ID", "");

        SharedPreferences data = this.getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        agent = data.getString("agent","null");

        //set language
        SharedPreferences LanguageCode = this.getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        // Language defaults to "en" when none is stored; it also feeds addLangAPI.
        language = LanguageCode.getString("language","en");
        LocaleHelper.getLanguage(contextpage).equals(language);
        // resources_language comes from this locale-bound context, so getString on it returns the
        // chosen language even if the app's own resources use another.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Appends the language as one more query parameter unless it is empty or the text "null";
     * "...?form=profile" with language "ms" becomes "...?form=profile&lang=ms". The URL needs a
     * "?" already, since this always adds with "&".
     */
    public String addLangAPI(String url){
        if(language.isEmpty() || language.equalsIgnoreCase("null")){

        }else {
            url +="&lang="+language;
        }
        return url;
    }

    /**
     * Walks the "countrycodes" array of the CountryCodes JSON and returns the "code" of the first
     * entry whose "name" equals the argument exactly, case included. No match or a parse error
     * returns "", which the save handler then compares against the profile country.
     */
    public String findCountryNameCode(String countryname){
        String selectedCountry = "";
        String Codes = getResources().getString(R.string.CountryCodes);
        try{
            JSONObject countrybase = new JSONObject((Codes));
            JSONArray countrycodes = countrybase.getJSONArray("countrycodes");
            for (int i = 0; i < countrycodes.length(); i++) {
                JSONObject post = countrycodes.getJSONObject(i);
                String country_name = post.getString("name");
                String country_code = post.getString("code");
                System.out.println(country_name + " " + country_code);
                if(countryname.equals(country_name)){
                    System.out.println(country_name + " " + country_code +"SAMEEEEEEEEEEEEEEEE");
                    selectedCountry = country_code;
                    break;
                }
            }
        }catch (JSONException e){
            Log.e("error", "cannot fetch data 0" + e);
        }
        return selectedCountry;
    }

    /**
     * Draws rounded backgrounds for the address box and the save and share buttons in the theme
     * colors, and tints the subscribe box.
     */
    public void setItemColour(){

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners, so 10 on all rounds every corner.
        gd.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        gd.setColor(getResources().getColor(R.color.white));
        autocomplete_layout.setBackgroundDrawable(gd);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        shape.setColor(Color.parseColor(secondary_color));
        // One drawable instance backs both save buttons, so a later change to it shows on both.
        btnSavePassword.setBackgroundDrawable(shape);
        btnSaveProfile.setBackgroundDrawable(shape);
        btnSavePassword.setTextColor(Color.parseColor(button_color));
        btnSaveProfile.setTextColor(Color.parseColor(button_color));

        // Checked and unchecked get the same gray, so the tint does not change with the box state.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };

        int[] colors = new int[]{
                Color.parseColor("#848484"),
                Color.parseColor("#848484")
        };

        ColorStateList list = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(cb_subscribe, list);

        GradientDrawable gd_shareingreferral = new GradientDrawable();
        gd_shareingreferral.setShape(GradientDrawable.RECTANGLE);
        gd_shareingreferral.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        gd_shareingreferral.setColor(Color.parseColor(secondary_color));
        btnShareReferral.setBackgroundDrawable(gd_shareingreferral);
        btnShareReferral.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Shows a bottom-anchored dialog with a date picker capped at today; confirming writes an
     * unpadded day-month-year into etDOB and the birth_date fragment.
     */
    private void calendar_date_dialog() {

        View popview = getLayoutInflater().inflate(R.layout.popup_date_picker, null);

        RelativeLayout relative_title = (RelativeLayout) popview.findViewById(R.id.title_layout);
        TextView title = (TextView) popview.findViewById(R.id.txtBigTitle);
        final DatePicker datepicker = (DatePicker)popview.findViewById(R.id.datepicker);
        Button btnConfirm= (Button)popview.findViewById(R.id.btnConfirmDate);
        LinearLayout main_layout = (LinearLayout) popview.findViewById(R.id.main_layout);

        // set title bg color
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(resources_language.getString(R.string.choose_date));
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        // Only the two top corners are rounded here and only the two bottom corners in the body
        // below, so title and body join into one rounded card.
        gd1.setCornerRadii(new float[]{30,30,30,30,0,0,0,0});
        gd1.setColor(Color.parseColor(toolbar_color)); // Changes this drawbale to use a single color instead of a gradient
        relative_title.setBackgroundDrawable(gd1);

        // set body bg color
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadii(new float[]{0,0,0,0,30,30,30,30});
        gd2.setColor(getResources().getColor(R.color.white)); // Changes this drawbale to use a single color instead of a gradient
        main_layout.setBackgroundDrawable(gd2);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
        shape.setColor(Color.parseColor(secondary_color));
        btnConfirm.setBackgroundDrawable(shape);
        btnConfirm.setTextColor(Color.parseColor(button_color));

        final Dialog dialog = new Dialog(contextpage);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        dialog.setContentView(popview);
        dialog.setCancelable(true);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        // Copies the window attributes and widens them so the dialog spans the screen width at the
        // bottom.
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(wmlp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        // Set after show, it keeps future dates unreachable, since a birth date cannot lie ahead.
        datepicker.setMaxDate(System.currentTimeMillis());
        // add listener to ok button
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = datepicker.getDayOfMonth();
                // DatePicker months run 0 to 11, hence the +1; 7 March 1990 gives "7-3-1990",
                // without zero padding, unlike the "07-03-1990" form from the server.
                int month = datepicker.getMonth() + 1;
                int year = datepicker.getYear();
                String date_birth = day + "-" + month + "-" + year;
                birth_date = "&date_birth=" + date_birth;
                System.out.println(birth_date);
                etDOB.setText(date_birth);
                dialog.dismiss();
            }
        });
    }

    /**
     * Parses the CountryCodes JSON and keeps only entries whose lower-cased code matches an
     * iso_code in model_countries, so it must run after User_Profile has filled that list. It then
     * refreshes both country adapters and preselects "+60" and "Malaysia" when present.
     */
    public void updateCountryCodeCallList() {
        String Codes = countrycodes;
        try {
            final JSONObject countrybase = new JSONObject((Codes));
            final JSONArray countrycodes = countrybase.getJSONArray("countrycodes");
            countryPhoneCodes.clear();
            for (int i = 0; i < countrycodes.length(); i++) {
                JSONObject post = countrycodes.getJSONObject(i);
                CountryPhoneCode countryPhoneCode = new CountryPhoneCode();
                String country_name = post.getString("name");
                String country_code = post.getString("code");
                String dial_code = post.getString("dial_code");
                countryPhoneCode.setCountry_name(country_name);
                countryPhoneCode.setCountry_code(country_code);
                countryPhoneCode.setDial_code(dial_code);

                // only keep countries the server also lists
                String search_country_code = country_code.toLowerCase();
                // The server keys are compared after lower-casing the JSON code, so an upper-case
                // code in the JSON still finds its lower-case server key.
                boolean sameornot = false;
                for (int j = 0; j < model_countries.size(); j++) {
                    Model_Country model = model_countries.get(j);
                    if(model.getIso_code().equals(search_country_code)){
                        sameornot = true;
                        break;
                    }
                }

                // All four lists grow together for a kept entry, keeping index i aligned across
                // the dial-code spinner, countryPhoneCodes and the country name spinner.
                if(sameornot) {
                    countrynamewithcode_spinner.add(country_name + " (+" + dial_code + ")");
                    countrycode_spinner.add("+" + dial_code);
                    countryPhoneCodes.add(countryPhoneCode);
                    countrylist_array.add(country_name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both adapters wrap lists changed above, so they must be told to redraw.
        customSpinner_countrycallcodeadapter.notifyDataSetChanged();
        countrylist_adapter.notifyDataSetChanged();

        int posCountryCode = 0, posCountryName = 0;
        // No break here, so the last entry whose code is "+60" is chosen; with none, position 0
        // stays selected.
        for(int i=0;i<countrycode_spinner.size();i++){
            String countrycode = countrycode_spinner.get(i);
            if(countrycode.equals("+60")){
                posCountryCode = i;
            }
        }

        // Stops at the first "Malaysia"; if the server list lacks it, the first country is
        // selected.
        for(int i=0;i<countrylist_array.size();i++){
            String countryname = countrylist_array.get(i);
            if(countryname.equals("Malaysia")){
                posCountryName = i;
                break;
            }
        }

        spinner_countrycode.setSelection(posCountryCode);
        spinner_countryname.setSelection(posCountryName);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // Only place-search results are handled; any other request code falls through with nothing
        // done.
        if(requestCode == PLACES_REQUEST){
            if (resultCode == RESULT_OK) {
                // getLatLng may only be filled because the autocomplete intent asked for all
                // fields through fieldSelector.
                Place place = Autocomplete.getPlaceFromIntent(intent);
                place.getId();
                LatLng latLng = place.getLatLng();
                Log.v("latitude:", "" + latLng.latitude);
                Log.v("longitude:", "" + latLng.longitude);
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                // Reverse-geocodes the picked point to fill city, state, postcode, country code
                // and the country spinner before the address text is written.
                getCompleteAddressString(latitude,longitude);
                System.out.println(" sgkjkghfdjk " + place.getName() + " --- " + place.getAddress());
                // The formatted address goes into etAddress, which the save handler later sends
                // and may geocode again.
                address_full = place.getAddress();
                autocomplete_places.setText(place.getName() + " " + place.getAddress());
                etAddress.setText(address_full);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(intent);
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Looks up at most five matches for the text and uses the first, writing latitude and
     * longitude into the activity fields and then refreshing address_country_code. Callers rely on
     * those fields rather than on the returned point; a null list returns null, and an empty list
     * throws inside the try, which only logs.
     */
    private Barcode.GeoPoint getLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        Barcode.GeoPoint p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                return null;
            }
            Address location = address.get(0);
            latitude= location.getLatitude();
            longitude = location.getLongitude();
            // GeoPoint takes microdegrees, so a latitude of 3.139 becomes 3139000.0.
            p1 = new Barcode.GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);

            // Only the country code is refreshed here, so the city, state and postcode fields the
            // user typed are left untouched.
            getCompleteAddressStringCodeOnly(latitude,longitude);
            System.out.println("location from address received " + location.getLatitude() + " " + location.getLongitude());

        } catch (Exception ex) {

            ex.printStackTrace();
            Log.w("Current location ", "Canont get Address!");
        }

        return p1;
    }

    /**
     * Any failed Google API connection shows the error code in a toast and closes this screen.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());

        Toast.makeText(this, "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
        finish();
    }

    //get address from latitude and longitude
    private String getCompleteAddressString(double Latitude, double Longitude) {
        // Reverse-geocodes one result for the point and copies locality, postcode, country name,
        // admin area and country code into the address fields and the city, state and postcode
        // boxes. It also selects the country spinner row whose name equals the geocoded country
        // name. Failures are only logged, leaving the previous values.
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // The loop runs getMaxAddressLineIndex() + 1 times and appends the same summary on
                // each pass; a result with no address lines (index -1) skips it, so no field is
                // updated.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getLocality() + " " + returnedAddress.getPostalCode() +
                            " " + returnedAddress.getCountryName() + " " + returnedAddress.getFeatureName() + " " + returnedAddress
                            .getSubAdminArea() + " " + returnedAddress.getAdminArea() + " "
                            + returnedAddress.getCountryCode());
                    address_city = returnedAddress.getLocality();
                    address_postcode = returnedAddress.getPostalCode();
                    address_country = returnedAddress.getCountryName();
                    address_state = returnedAddress.getAdminArea();
                    address_country_code = returnedAddress.getCountryCode();


                }
                strAdd = strReturnedAddress.toString();
                Log.w(" Current location ", strReturnedAddress.toString());
                etCity.setText(address_city);
                etState.setText(address_state);
                etPostcode.setText(address_postcode);

                // Without a break the last equal name wins; a name that is not in the
                // server-filtered list leaves the spinner as it was.
                for (int i = 0; i < countrylist_array.size(); i++) {
                    if(countrylist_array.get(i).equals(address_country)){
                        spinner_countryname.setSelection(i);
                    }
                }

            } else {
                Log.w(" Current location ", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Current location ", "Canont get Address!");
        }
        return strAdd;
    }

    //get country code from latitude and longitude
    private String getCompleteAddressStringCodeOnly(double Latitude, double Longitude) {
        // Same lookup as getCompleteAddressString, but only address_country_code is updated, which
        // the save handler checks before sending.
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getLocality() + " " + returnedAddress.getPostalCode() +
                            " " + returnedAddress.getCountryName() + " " + returnedAddress.getFeatureName() + " " + returnedAddress
                            .getSubAdminArea() + " " + returnedAddress.getAdminArea() + " "
                            + returnedAddress.getCountryCode());

                    address_country_code = returnedAddress.getCountryCode();

                }
                strAdd = strReturnedAddress.toString();
                Log.w(" Current location ", strReturnedAddress.toString());
            } else {
                Log.w(" Current location ", "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("Current location ", "Canont get Address!");
        }
        return strAdd;
    }

    /**
     * Builds and shows a centered dialog holding the QR image with the company and user name.
     * Print and save both capture qr_layout as drawn, so the saved or printed picture includes the
     * text around the code.
     */
    private void qr_popup() {

        View popview = getLayoutInflater().inflate(R.layout.popup_qr_v2, null);

        RelativeLayout relative_title = (RelativeLayout) popview.findViewById(R.id.title_layout);
        TextView title = (TextView) popview.findViewById(R.id.txtBigTitle);
        Button btncancel = (Button) popview.findViewById(R.id.exitBtn);
        LinearLayout main_layout = (LinearLayout) popview.findViewById(R.id.main_layout);
        ImageView qr_img=(ImageView) popview.findViewById(R.id.qr_img);
        RelativeLayout qr_layout=(RelativeLayout) popview.findViewById(R.id.qr_layout);
        TextView txtCompanyName=(TextView) popview.findViewById(R.id.txtCompanyName);
        TextView txtStaffName=(TextView) popview.findViewById(R.id.txtStaffName);
        RelativeLayout btnSave=(RelativeLayout) popview.findViewById(R.id.btnSave);
        RelativeLayout btnPrint=(RelativeLayout) popview.findViewById(R.id.btnPrint);
        TextView txtbtnSave=(TextView) popview.findViewById(R.id.txtbtnSave);
        TextView txtbtnPrint=(TextView) popview.findViewById(R.id.txtbtnPrint);
        txtbtnSave.setText(resources_language.getString(R.string.save_qr));
        txtbtnPrint.setText(resources_language.getString(R.string.print_qr));
        GradientDrawable shape_btnSave = new GradientDrawable ();
        shape_btnSave.setShape(GradientDrawable.RECTANGLE);
        shape_btnSave.setCornerRadius(15);
        shape_btnSave.setColor(Color.parseColor(secondary_color));

        btnSave.setBackgroundDrawable(shape_btnSave);
        txtbtnSave.setTextColor(Color.parseColor(button_color));
        // The same drawable backs both buttons, so they always share color and radius.
        btnPrint.setBackgroundDrawable(shape_btnSave);
        txtbtnPrint.setTextColor(Color.parseColor(button_color));

        txtCompanyName.setTextColor(getResources().getColor(R.color.white));
        title.setText(resources_language.getString(R.string.referral_qr));
        // set title bg color
        GradientDrawable gd1 = new GradientDrawable();
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadii(new float[]{30,30,30,30,0,0,0,0});
        gd1.setColor(Color.parseColor(tertiary_color));
        relative_title.setBackgroundDrawable(gd1);

        // set body bg color
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadius(0);
        gd2.setColor(Color.parseColor(tertiary_color));
        qr_layout.setBackgroundDrawable(gd2);

        GradientDrawable gd3 = new GradientDrawable();
        gd3.setShape(GradientDrawable.RECTANGLE);
        gd3.setCornerRadii(new float[]{0,0,0,0,30,30,30,30});
        gd3.setColor(Color.parseColor(tertiary_color));
        main_layout.setBackgroundDrawable(gd3);

        final Dialog qr_dialog = new Dialog(contextpage);
        qr_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        qr_dialog.setContentView(popview);
        qr_dialog.setCancelable(true);
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(qr_dialog.getWindow().getAttributes());

        qr_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        qr_dialog.getWindow().setAttributes(wmlp);
        qr_dialog.getWindow().setGravity(Gravity.CENTER);
        qr_dialog.show();


        txtCompanyName.setText(getResources().getString(R.string.company_name));
        txtStaffName.setText(resources_language.getString(R.string.by) + " " + full_name);
        // bitmap is null until createQRCode has produced it, in which case the image view keeps
        // its layout default.
        if (bitmap != null) {
            qr_img.setImageBitmap(bitmap);
        }
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The drawing cache gives a bitmap of the layout as currently displayed, which is
                // why capture happens on click while the dialog is showing.
                qr_layout.setDrawingCacheEnabled(true);
                qr_layout.buildDrawingCache();
                Bitmap bitmap = qr_layout.getDrawingCache();

                printQR(bitmap);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From Android M on, write access is asked for at run time; after a grant,
                // onRequestPermissionsResult saves the plain QR field bitmap rather than a layout
                // capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if(!hasPermissions(contextpage, PERMISSIONS)){
                        ActivityCompat.requestPermissions((Activity) contextpage, PERMISSIONS, REQUEST );
                    } else {
                        try {
                            // The check reads the activity's bitmap field, while the local
                            // variable declared inside shadows it with the layout capture that is
                            // actually saved.
                            if (bitmap != null) {

                                qr_layout.setDrawingCacheEnabled(true);
                                qr_layout.buildDrawingCache();
                                Bitmap bitmap = qr_layout.getDrawingCache();

                                saveImageToExternal(bitmap);

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (bitmap != null) {

                            qr_layout.setDrawingCacheEnabled(true);
                            qr_layout.buildDrawingCache();
                            Bitmap bitmap = qr_layout.getDrawingCache();

                            saveImageToExternal(bitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qr_dialog.dismiss();
            }
        });
    }

    /**
     * Sends the bitmap to the system print dialog scaled to fit the page; a user "A B" gets the
     * job name "QR_A B".
     */
    private void printQR(Bitmap bitmap) {
        System.out.println(" sfjgkljdfkgll ");
        PrintHelper printHelper = new PrintHelper(contextpage);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        String jobName = "QR_" + full_name;
        printHelper.printBitmap(jobName, bitmap);
    }


    /**
     * Saves the bitmap as a PNG in a folder named after the company_name string with spaces
     * changed to underscores, e.g. "My Company" gives "My_Company", directly under external
     * storage. The file name is fixed, so each save replaces the previous one, and the media
     * scanner is told about it so galleries list it.
     */
    public void saveImageToExternal(Bitmap imgBitmap) throws IOException {
        //Create Path to save Image

        // remove space
        String folder_name_qr = getResources().getString(R.string.company_name);
        String folder_name_save = folder_name_qr.replace(" ", "_");
        File path = new File(Environment.getExternalStorageDirectory()
                + "/" + folder_name_save); //Creates app specific folder

        if(!path.exists()) {
            path.mkdirs();
        }
        File imageFile = new File(path, "userQR.png"); // Imagename.png
        // The stream is opened outside the try, so a failure to create the file throws straight to
        // the caller without the cleanup below.
        FileOutputStream out = new FileOutputStream(imageFile);
        try {
            imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // Compress Image
            out.flush();
            out.close();

            // Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(contextpage, new String[] { imageFile.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

        } catch(Exception e) {
            // On any error the stream is closed and a plain IOException is thrown, so the callers'
            // catch blocks log it and no "Saved!" toast appears.
            try {
                out.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            throw new IOException();
        }
        // Reached only after compress, close and the scan request succeeded.
        Toast.makeText(getApplicationContext(), "Saved!", Toast.LENGTH_LONG).show();

    }

    /**
     * Returns true below Android M or when the context or list is null, and otherwise false as
     * soon as one permission is not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the storage request is handled; a grant saves the plain QR bitmap field and a denial
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try {
                        saveImageToExternal(bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(contextpage, "The app was not allowed to write in your storage", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Encodes the text as a QR matrix at QRcodeWidth by QRcodeHeight and paints each module black
     * or white into a bitmap. Text the writer rejects returns null rather than throwing.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.DATA_MATRIX.QR_CODE,
                    QRcodeWidth, QRcodeHeight, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row by row, so row y starts at y * width; with width 600, row 2
            // starts at index 1200.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }
        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, which is enough for a black and
        // white image.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, QRcodeWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Holder for one server country: name for display and iso_code for the server "key" value sent
     * as nationality.
     */
    public class Model_Country {

        String name;

        public String getIso_code() {
            return iso_code;
        }

        public void setIso_code(String iso_code) {
            this.iso_code = iso_code;
        }

        String iso_code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


    }

    /**
     * Holder for one server gender option: display name and the key sent in the gender fragment.
     */
    public class Model_Gender {


        String name;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        String key;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


    }

    /**
     * Holder for one server race option: display name and the key sent in the race fragment.
     */
    public class Model_Race {


        String name;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        String key;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


    }


    /**
     * Loads the profile in the background and applies it on the main thread. doInBackground posts
     * agent and company id, then writes the profile values into activity fields and fills the
     * gender, race and country model lists; onPostExecute fills the spinners and text boxes,
     * restores the saved selections, masks the IC number, geocodes the address and starts the
     * referral QR. error is always assigned whenever no_connection stays false.
     */
    public class User_Profile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        String error;
        String success;
        String redirect="";

        /**
         * Country names are buffered here and copied into array_countries_name in onPostExecute,
         * so the list behind the nationality adapter changes on the main thread only.
         */
        ArrayList<String> loaded_countries_name = new ArrayList<>();

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the main thread before the request and dismissed
            // first thing in onPostExecute.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String cal_format = sdf.format(cal.getTime());

            // Spaces become "%20" by the replace below, but other characters in agent or
            // company_id are sent as they stand.
            String urlParameters = "&agent=" + agent + "&company_id=" + company_id;

            urlParameters = urlParameters.replace(" ","%20");
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            // ver=2 selects the profile reply that includes the country, gender and race lists
            // parsed below.
            String request = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile&ver=2";
            request = addLangAPI(request);

            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                // getInputStream throws an IOException for an error status, which lands in the
                // outer catch and shows the connection alert.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                String userprofilejson = response.toString();

                System.out.println("userprofilejson : " + userprofilejson);

                try {
                    JSONObject profileBase = new JSONObject(userprofilejson);
                    // A reply with an "error" key skips all parsing and is shown later as a toast;
                    // the success branch needs "success", "result" and "profile" to be present, or
                    // the JSON catch reports it as a connection error.
                    if (profileBase.has("error")) {
                        error = profileBase.getString("error");
                    } else {
                        error = "none";
                        success = profileBase.getString("success");

                        JSONObject result = profileBase.getJSONObject("result");
                        JSONObject profile = result.getJSONObject("profile");

                        // These are activity fields written from the background thread;
                        // onPostExecute reads them only after this method has returned.
                        full_name = profile.getString("full_name");
                        ic_no = profile.getString("ic_no");
                        // A JSON null arrives as the text "null" and is turned into "" so the
                        // boxes show nothing.
                        if(ic_no.equals("null")){
                            ic_no = "";
                        }
                        email = profile.getString("email");
                        country_code = profile.getString("country_code");
                        // A stored country code of "+" alone counts as empty as well, so no dial
                        // code is preselected from it.
                        if(country_code.equals("null") || country_code.equals("+") || country_code.equals(null)){
                            country_code = "";
                        }
                        String country_code_plus = "+" + country_code;
                        tel_no = profile.getString("tel_no");
                        if(tel_no.equals("null") || tel_no.equals("+") || tel_no.equals(null)){
                            tel_no = "";
                        }
                        address = profile.getString("address");
                        if(address.equals("null") || address.equals(null)){
                            address = "";
                        }
                        postal_code = profile.getString("postal_code");
                        if(postal_code.equals("null") || postal_code.equals(null)){
                            postal_code = "";
                        }
                        city = profile.getString("city");
                        if(city.equals("null") || city.equals(null)){
                            city = "";
                        }
                        state = profile.getString("state");
                        if(state.equals("null") || state.equals(null)){
                            state = "";
                        }
                        country = profile.getString("country");
                        if(country.equals("null") || country.equals(null)){
                            country = "";
                        }
                        company_name = profile.getString("company_name");
                        // Company name also treats "(null)" and "<null>" as empty, so none of
                        // those texts reaches the company box.
                        if(company_name.equals("null") || company_name.equals(null) || company_name.equals("(null)") || company_name.equals("<null>")){
                            company_name = "";
                        }
                        nationality_json = profile.getString("nationality");
                        race_json = profile.getString("race");
                        gender_json= profile.getString("gender");
                        subscriber_json= profile.getString("subscriber");
                        date_birth_json= profile.getString("date_birth");
                        // The referral code is optional in the reply; an empty value hides the
                        // referral area and skips the QR.
                        if(profile.has("referral_code")){
                            referral_code= profile.getString("referral_code");

                        }else{
                            referral_code= "";
                        }


                        // Each list gets a localized hint row first and then one row per server
                        // entry, which is the offset the spinner listeners subtract.
                        JSONArray countrycode = result.getJSONArray("country");
                        model_countries.clear();
                        // The hint row goes into the buffer only, so model_countries keeps one
                        // entry per server country with no hint.
                        loaded_countries_name.add("---------- "+ resources_language.getString(R.string.select_country) +" ----------");

                        for (int i = 0; i < countrycode.length(); i++) {
                            JSONObject post = countrycode.getJSONObject(i);
                            Model_Country model = new Model_Country();

                            String key = post.getString("key");
                            String value = post.getString("name");
                            loaded_countries_name.add(value);
                            model.setName(value);
                            model.setIso_code(key);
                            model_countries.add(model);
                        }

                        JSONArray gendercode = result.getJSONArray("gender");
                        model_genders.clear();
                        // Gender names get the hint row; array_gender_key gets only keys, leaving
                        // it one shorter than the name list.
                        array_genders_name.add("---------- "+ resources_language.getString(R.string.select_your_gender) + " ----------");

                        for (int i = 0; i < gendercode.length(); i++) {
                            JSONObject post = gendercode.getJSONObject(i);
                            Model_Gender model = new Model_Gender();

                            String key = post.getString("key");
                            String value = post.getString("name");
                            array_genders_name.add(value);
                            array_gender_key.add(key);
                            model.setName(value);
                            model.setKey(key);
                            model_genders.add(model);
                        }

                        JSONArray racecode = result.getJSONArray("race");
                        model_races.clear();
                        // Race names get the hint row, so their index matches the spinner position
                        // used when restoring the selection below.
                        array_races_name.add("---------- "+ resources_language.getString(R.string.select_your_race)+ " ----------");

                        for (int i = 0; i < racecode.length(); i++) {
                            JSONObject post = racecode.getJSONObject(i);
                            Model_Race model = new Model_Race();

                            String key = post.getString("key");
                            String value = post.getString("name");
                            array_races_name.add(value);
                            model.setName(value);
                            model.setKey(key);
                            model_races.add(model);
                        }

                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + " \n " +response.toString() ;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection=true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);

            pd.dismiss();
            // A network or parse failure is reported first; the error text from the server only
            // shows when parsing succeeded.
            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                // On a server error nothing is filled, and the hidden sections stay hidden.
                if (error.equals("none")) {

                    array_countries_name.addAll(loaded_countries_name);

                    // Nationality is matched by display name against the list that now holds the
                    // hint plus the server names.
                    if(nationality_json.equals("null") || nationality_json.equals("")){
                    }else{
                        for (int i = 0; i <array_countries_name.size(); i++) {
                            if(array_countries_name.get(i).equals(nationality_json)){
                                spinner_nationality.setSelection(i);
                                break;
                            }
                        }
                    }

                    // The adapter wraps array_countries_name, which was filled above from the
                    // background load, so it must be told to refresh.
                    spinner_dropdown_nationality_adapter.notifyDataSetChanged();

                    // Needs model_countries, which doInBackground has just filled, to decide which
                    // dial codes and country names to list.
                    updateCountryCodeCallList();

                    // The gender adapter is built here because its list was filled in the
                    // background; row 0 is the gray, disabled hint.
                    ArrayAdapter<String> gender = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, array_genders_name) {
                        @Override
                        public View getDropDownView(int position, View convertView,ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if(position == 0){
                                // Set the hint text color gray
                                tv.setTextColor(Color.GRAY);
                            }
                            else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }
                        @Override
                        public boolean isEnabled(int position){
                            if(position == 0){
                                // Disable the first item from Spinner
                                // First item will be use for hint
                                return false;
                            }
                            else {
                                return true;
                            }
                        }
                    };

                    gender.setDropDownViewResource(R.layout.spinner_dropdown_list);
                    spinner_gender.setAdapter(gender);

                    // The stored gender is a key, matched against array_gender_key and moved up by
                    // one for the hint row: a key at index 0 selects position 1.
                    if(gender_json.equals("null") || gender_json.equals("")|| gender_json.equals(null)){

                    }else{
                        for (int i = 0; i <array_gender_key.size(); i++) {
                            System.out.println(array_gender_key.get(i) + " " + gender_json);
                            if(array_gender_key.get(i).equals(gender_json)){
                                spinner_gender.setSelection(i + 1);
                            }
                        }
                    }


                    // Race uses the same hint-row adapter pattern as gender.
                    ArrayAdapter<String> race = new ArrayAdapter<String>(contextpage,R.layout.spinner_item, array_races_name) {
                        @Override
                        public View getDropDownView(int position, View convertView,ViewGroup parent) {
                            View view = super.getDropDownView(position, convertView, parent);
                            TextView tv = (TextView) view;
                            if(position == 0){
                                // Set the hint text color gray
                                tv.setTextColor(Color.GRAY);
                            }
                            else {
                                tv.setTextColor(Color.BLACK);
                            }
                            return view;
                        }

                        @Override
                        public boolean isEnabled(int position){
                            if(position == 0){
                                // Disable the first item from Spinner
                                // First item will be use for hint
                                return false;
                            }
                            else {
                                return true;
                            }
                        }
                    };

                    race.setDropDownViewResource(R.layout.spinner_dropdown_list);
                    spinner_race.setAdapter(race);

                    if(race_json.equals("null") || race_json.equals("")|| race_json.equals(null)){
                    }else{
                        // Race is matched by display name in array_races_name, whose index already
                        // includes the hint row.
                        for (int i = 0; i <array_races_name.size(); i++) {
                            if(array_races_name.get(i).equals(race_json)){
                                spinner_race.setSelection(i);
                            }
                        }
                    }

                    etFullName.setText(full_name);

                    // ic number is shown masked; the full one is kept for saving
                    ic_no_before_update = ic_no;
                    // Keeps the full number in ic_no_before_update and shows all but the last four
                    // characters followed by "****": "900101145678" shows "90010114****". Numbers
                    // shorter than five characters are kept whole with "****" appended, e.g. "A12"
                    // becomes "A12****".
                    if (ic_no.equals("")) {
                        ic_no = "";
                    } else if (ic_no.length() < 5) {
                        ic_no = ic_no.substring(0, ic_no.length()) + "****";
                    } else {
                        ic_no = ic_no.substring(0, ic_no.length() - 4) + "****";
                    }

                    etICNo.setText(ic_no);
                    etEmail.setText(email);
                    etCompany_name.setText(company_name);

                    etTelNo.setText(tel_no);
                    etAddress.setText(address);
                    etPostcode.setText(postal_code);
                    etCity.setText(city);
                    etState.setText(state);

                    // The profile country is an iso_code; its model gives the full name, which is
                    // then looked up in the dial-code country names.
                    if(!country.equals("")){
                        for (int i = 0; i <model_countries.size(); i++) {
                            Model_Country model = model_countries.get(i);
                            if(model.getIso_code().equals(country)){
                                String fullname_country = model.getName();
                                for(int j=0;j<countrylist_array.size();j++){

                                    // A one-word name needs an exact match; a longer name matches
                                    // the first list entry it contains as a substring, so a short
                                    // entry that is part of a longer name can be the one chosen.
                                    if(fullname_country.split(" ").length == 1){
                                        if(fullname_country.equals(countrylist_array.get(j))){
                                            spinner_countryname.setSelection(j);
                                            country_spinner_chosen = country;
                                            break;
                                        }
                                    }else{
                                        if(fullname_country.contains(countrylist_array.get(j))){
                                            spinner_countryname.setSelection(j);
                                            country_spinner_chosen = country;
                                            break;
                                        }
                                    }


                                }
                                break;
                            }
                        }
                    }else{
                        // With no stored country, the country is picked by the address_country
                        // name, which is "Malaysia" unless a geocode has changed it.
                        for (int i = 0; i <model_countries.size(); i++) {
                            Model_Country model = model_countries.get(i);
                            if(model.getName().equals(address_country)){
                                String fullname_country = model.getName();
                                for(int j=0;j<countrylist_array.size();j++){

                                    if(fullname_country.split(" ").length == 1){
                                        if(fullname_country.equals(countrylist_array.get(j))){
                                            spinner_countryname.setSelection(j);
                                            country_spinner_chosen = country;
                                            break;
                                        }
                                    }else{
                                        if(fullname_country.contains(countrylist_array.get(j))){
                                            spinner_countryname.setSelection(j);
                                            country_spinner_chosen = country;
                                            break;
                                        }
                                    }

                                }

                                break;
                            }
                        }
                    }


                    // A stored dial code selects the last countryPhoneCodes entry whose dial_code
                    // equals it exactly; with no match, position 0 is selected.
                    if (!country_code.equals("")) {
                        int j = 0;
                        for(int i=0;i<countryPhoneCodes.size();i++){
                            CountryPhoneCode countryPhoneCode = countryPhoneCodes.get(i);
                            String dial_code = countryPhoneCode.getDial_code();

                            if (country_code.equals(dial_code)) {
                                j = i;
                            }
                        }
                        spinner_countrycode.setSelection(j);
                    } else {
                        System.out.println(" afkhsdjkfhskjfhskfhksfhd ");
                    }

                    // Geocoding the stored address fills latitude, longitude and the country code,
                    // so a later save without a new place pick still carries coordinates.
                    if(!address.equals("")){
                        if(address.contains(country) && address.contains(state)){
                            getLocationFromAddress(address);
                        }else{

                            getLocationFromAddress(address + " " + city + " " + state + " " + country);
                        }
                    }

                    // The server date "yyyy-MM-dd" is shown as "dd-MM-yyyy": "1990-03-07" becomes
                    // "07-03-1990" and the fragment "&date_birth=07-03-1990". A date that does not
                    // parse leaves the box and fragment as they were.
                    if(date_birth_json.equals("null")||
                            date_birth_json.equals("")||
                            date_birth_json.equals(null)){

                    }else {
                        String inputPattern = "yyyy-MM-dd";
                        String outputPattern = "dd-MM-yyyy";

                        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern,Locale.US);
                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern,Locale.US);
                        Date date = null;
                        String str = "";

                        try {
                            date = inputFormat.parse(date_birth_json);
                            str = outputFormat.format(date);
                            etDOB.setText(str);
                            birth_date = "&date_birth=" + str;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // The additional-info section opens unless all four values are the text
                    // "null"; an empty string counts as a value here.
                    if(nationality_json.equals("null") &&
                            race_json.equals("null") &&
                            gender_json.equals("null") &&
                            date_birth_json.equals("null")) {
                        toExpandAdditionalInfo = false;
                        additional_info_layout.setVisibility(View.GONE);

                    }else{
                        toExpandAdditionalInfo = true;
                        additional_info_layout.setVisibility(View.VISIBLE);
                    }

                    // Selections are re-applied only after a successful update has set from_update
                    // to "yes"; gender and race are redone only inside the branch where
                    // nationality has a value.
                    if(from_update.equals("no")){

                    }else{

                        if(nationality_json.equals("null")||
                                nationality_json.equals("")||
                                nationality_json.equals(null)){
                            spinner_nationality.setSelection(0);
                        }else {
                            for(int i=0;i<array_countries_name.size();i++){
                                if(array_countries_name.get(i).equals(nationality_json)){
                                    spinner_nationality.setSelection(i);
                                }
                            }

                            if(gender_json.equals("null") ||
                                    gender_json.equals("") ||
                                    gender_json.equals(null)){
                                spinner_gender.setSelection(0);
                            }else {
                                for (int i = 0; i < array_gender_key.size(); i++) {
                                    if (array_gender_key.get(i).equals(gender_json)) {
                                        spinner_gender.setSelection(i+1);
                                    }
                                }
                            }

                            if(race_json.equals("null") ||
                                    race_json.equals("") ||
                                    race_json.equals(null)) {
                                spinner_race.setSelection(0);
                            }else {
                                for (int i = 0; i < array_races_name.size(); i++) {
                                    if (array_races_name.get(i).equals(race_json)) {
                                        spinner_race.setSelection(i);
                                    }
                                }
                            }
                        }
                    }

                    // The QR button stays hidden until createQRCode finishes, so it never shows
                    // for a profile without a referral code.
                    btnqr.setVisibility(View.GONE);
                    if (!referral_code.equals("")) {
                        String encryptedMsg = "";
                        try {
                            // The referral code is encrypted with AESCrypt before encoding, so the
                            // QR holds the encrypted text rather than the bare code; if encryption
                            // throws, the empty string is encoded.
                            encryptedMsg = AESCrypt.encrypt("REPLACE_WITH_REFERRAL_QR_KEY", referral_code);
                        }catch (GeneralSecurityException e){}
                        System.out.println(referral_code + " encryptedMsg " + encryptedMsg);
                        // Encoding runs off the main thread, and its onPostExecute shows btnqr
                        // once the field bitmap has been set.
                        new createQRCode(encryptedMsg).execute();
                        separator_referral.setVisibility(View.VISIBLE);
                        referral_layout.setVisibility(View.VISIBLE);
                        txtreferral_code.setText(referral_code);
                    }else{
                        separator_referral.setVisibility(View.GONE);
                        referral_layout.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    /**
     * Sends the edited profile. The constructor copies the form values and the current
     * coordinates; doInBackground encodes some of them, adds the activity's gender, race,
     * nationality, birth date and subscribe fragments as they stand at that time, and posts the
     * body. A success shows the server message and blanks the cached profile JSON.
     */
    public class UpdateProfile extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        String error;
        String success;
        String redirect="";
        String full_name, email, ic_no_update, tel_no, country_code;
        String company_name, address, city, state, postal_code, country;
        double latitude, longitude;
        String password;

        ProgressDialog pd;

        /**
         * Coordinates are copied at construction, which is why the save handler geocodes before
         * building the task.
         */
        public UpdateProfile(String full_name, String email, String ic_no, String tel_no, String country_code,
                             String company_name, double latitude, double longitude, String address, String city, String state,
                             String postal_code, String country) {

            this.full_name = full_name;
            this.email = email;
            this.ic_no_update = ic_no;
            this.tel_no = tel_no;
            this.country_code = country_code;
            this.company_name = company_name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.city = city;
            this.state = state;
            this.postal_code = postal_code;
            this.country = country;
        }

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Only these five values are URL-encoded, so a space in them becomes "+". For
                // example, "Kuala Lumpur" becomes "Kuala+Lumpur". The other values are appended as
                // entered (email and company_name percent-encoded), and the replace below only
                // turns the spaces of the others into "%20".
                full_name = URLEncoder.encode(this.full_name, "UTF-8");
                email = Uri.encode(this.email);
                company_name = Uri.encode(this.company_name);
                address= URLEncoder.encode(this.address, "UTF-8");
                state= URLEncoder.encode(this.state, "UTF-8");
                country= URLEncoder.encode(this.country, "UTF-8");
                city= URLEncoder.encode(this.city, "UTF-8");
            }catch (Exception e){
                e.printStackTrace();
            }

            // Coordinates are plain double-to-string text, e.g. 3.139 gives "&latitude=3.139" and
            // 0 gives "&latitude=0.0"; the fragments add nothing when empty.
            String urlParameters =
                    "&company_id=" + company_id + "&agent=" + agent + "&action=updateProfile&full_name=" + full_name + "&email=" + email + "&ic_no=" + ic_no_update + "&tel_no=" + tel_no + "&country_code=" + country_code + "&city=" + city + "&postal_code=" + postal_code + "&state=" + state + "&country=" + country + "&latitude=" + latitude + "&longitude=" + longitude +
                            gender_chosen + race_chosen + nationality_chosen + birth_date + subscribe;
            // Company name and address are left out when empty, so an empty box does not send an
            // empty parameter.
            if (!company_name.equals("")){
                urlParameters = urlParameters + "&company_name=" + company_name;
            }
            if (!address.equals("")){
                urlParameters = urlParameters + "&address=" + address;
            }

            urlParameters = urlParameters.replace(" ","%20");
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            // This endpoint has no ver=2, unlike the profile load; the "action" parameter in the
            // body tells it what to do.
            String request = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";
            request = addLangAPI(request);

            try {
                URL url = new URL(request);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                String userprofileedit = response.toString();

                try {
                    JSONObject profileBase = new JSONObject(userprofileedit);
                    // A reply carrying "error" is shown as a toast; otherwise the "success" text
                    // becomes the dialog message.
                    if (profileBase.has("error")) {
                        error = profileBase.getString("error");
                    } else {
                        error = "none";
                        success =profileBase.getString("success");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error=e.getMessage()+response.toString();
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection=true;
                connection_error=e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);

            // pd was created in onPreExecute on the main thread, so it exists here whatever
            // happened in the background.
            pd.dismiss();
            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                if (error.equals("none")) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(contextpage);
                    builder.setTitle("");
                    builder.setMessage(success);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();

                    // Marks that an update succeeded, which User_Profile checks before re-applying
                    // the additional-info selections.
                    from_update = "yes";

                    // Blanks the "userprofilejson" entry in the "UserProfile" preferences, so
                    // anything reading that cached copy no longer finds the old profile there.
                    SharedPreferences spref = getSharedPreferences("UserProfile",Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = spref.edit();
                    e.putString("userprofilejson", "");
                    e.apply();
                }else {
                    Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Turns the encrypted referral text into the bitmap field in the background and then shows the
     * QR button, even when encoding gave null.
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
        protected String doInBackground(String... arg0) {

            try {
                // A WriterException leaves bitmap as it was, and the popup's null checks cover
                // that case.
                bitmap = TextToImageEncode(encoded);

            } catch (WriterException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);

            btnqr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for one CountryCodes JSON entry kept by updateCountryCodeCallList; dial_code is
     * stored without the "+" that the spinner text adds.
     */
    public class CountryPhoneCode {
        String country_name;
        String country_code;
        String dial_code;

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
     * Posts the old, new and retyped passwords to the profile endpoint and shows the server's
     * answer; unlike the other tasks it shows no progress dialog.
     */
    public class UpdatePassword extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        String error;
        String success;
        String redirect="";
        String oldpassword,newpassword,repassword;
        ProgressDialog pd ;

        public UpdatePassword(String oldpass, String newpassword, String repassword){
            this.oldpassword = oldpass;
            this.newpassword = newpassword;
            this.repassword= repassword;
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Uri.encode percent-encodes spaces and reserved characters, so a password with "&" or
            // "=" cannot split the form body.
            oldpassword = Uri.encode(this.oldpassword);
            newpassword = Uri.encode(this.newpassword);
            repassword = Uri.encode(this.repassword);
            // No space replace is done here, since the encoded values contain no raw spaces.
            String urlParameters = "&agent=" + agent + "&action=updatePassword&old_password=" + oldpassword + "&new_password=" + newpassword + "&retype_password=" + repassword +"&company_id="+company_id;
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            String request = getResources().getString(R.string.app_url_api_hotelaccess)+"?form=profile";
            request = addLangAPI(request);

            try {
                URL url = new URL(request);
                HttpsURLConnection  conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(urlParameters);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + request);
                System.out.println("Response Code : " + responseCode);
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                String userprofileupdatepassword = response.toString();

                try {
                    JSONObject profileBase = new JSONObject(userprofileupdatepassword);
                    if (profileBase.has("error")) {
                        error = profileBase.getString("error");
                    } else {
                        error = "none";
                        success =profileBase.getString("success");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection=true;
                    connection_error=e.getMessage() + " \n " + response.toString();

                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection=true;
                connection_error=e.getMessage();
            }

            return null;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);

            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                checkingAgentStatus();
            } else {
                if (error.equals("none")) {


                    // The cached profile JSON is blanked on success, the same way a profile update
                    // does.
                    SharedPreferences spref = getSharedPreferences("UserProfile",Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = spref.edit();
                    e.putString("userprofilejson", "");
                    e.apply();

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(contextpage);
                    builder.setTitle("");
                    builder.setMessage(success);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();

                    // The boxes are emptied only on success; on an error they keep what was typed
                    // so it can be corrected.
                    etOldPassword.setText("");
                    etNewPassword.setText("");
                    etRePassword.setText("");

                }else {
                    Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with a transparent window and the progressdialog layout. show
     * must come before setContentView so the dialog's own window content is replaced; if the
     * activity's window is gone, the BadTokenException is swallowed.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menuRight:
                // The menu item toggles the right-side drawer, standing in for the disabled drawer
                // indicator.
                if(drawer.isDrawerOpen(Gravity.RIGHT)){
                    drawer.closeDrawer(Gravity.RIGHT);
                }else{
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Re-reads the login status on each return to this screen and rebuilds the drawer items; when
     * the status is "1", the agent check runs both before and after the drawer is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(UserProfile_V2.this,"status");

        if(statuslogin.equals("1")) {
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(UserProfile_V2.this,rv_drawer,statuslogin,drawer);

        if(statuslogin.equals("1")){
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigned in onCreate before onResume first runs, and replaced in checkingAgentStatus when
     * login data is cleared.
     */
    Login_Page_Activity loginstatus;

    /**
     * With a missing or "null" agent, clears the stored login keys, sets the status to "0" and
     * restarts at HomePage_v2 in a fresh task; otherwise it hands the check to AgentCheckingClass.
     */
    private void checkingAgentStatus() {

        SharedPreferences agent_checking = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent= agent_checking.getString("agent","null");

        if(agent.equals("") || agent.equals("null")) {
            // no valid agent: clear login and go back to home
            SharedPreferences data_login;
            data_login = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = data_login.edit();
            edit.putString("agent", "");
            edit.putString("access_key", "");
            edit.putString("aKey", "");
            edit.putString("role", "");
            edit.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(UserProfile_V2.this, "status", "0");
            Intent intent = new Intent(UserProfile_V2.this, HomePage_v2.class);
            // CLEAR_TASK with NEW_TASK removes this screen and everything below it, so back cannot
            // return to the profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(UserProfile_V2.this);
        }
    }

    public void connection_alert(String error) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(error);
        // The only button just cancels the dialog; the screen stays open, with whatever the failed
        // request left unfilled.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

}
