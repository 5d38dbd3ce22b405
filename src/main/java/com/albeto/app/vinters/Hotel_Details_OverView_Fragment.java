/*
 * Shows one hotel's overview screen from a JSON string passed in through newInstance, and wires
 * its action buttons: dial, map, share, website, email, terms, favourite, nearby search and
 * booking. onCreate reads the arguments. onCreateView reads theme colors, language and login state
 * from shared preferences and finds the views, then setDefault fills the labels and calls
 * setTravelsDetails, which parses the JSON into the fields the click handlers read. The favourite
 * state is loaded by FavoritedJSON at start and changed by Favorite_Places and UnFavorite_Places;
 * all three share fav_hotel_places_id and already_in_fav_hotel with checkFavorited. The booking
 * calendar dialog rewrites the shared date fields, and the nearby dialog rewrites the shared
 * filter. GetLocality turns the coordinates into a locality name before it opens the nearby
 * results screen.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a connection-failure listener for the Google API client; onConnectionFailed
 * closes the host activity.
 */
public class Hotel_Details_OverView_Fragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    //NEARBY POPUP
    TextView etautocomplete_places_nearbypopup;
    LinearLayout item_layout_nearbypopup;
    Intent autocompleteIntent;
    /**
     * Request code for the CALL_PHONE prompt; onRequestPermissionsResult matches it and dials
     * tel_no_1 once the permission is granted.
     */
    private static final int REQUEST_PHONE_CALL = 1 ;

    //Place field selector with all places
    PlacesFieldSelector fieldSelector;
    /**
     * Current nearby food filter: "", "halal", "local-food" or "vegetarian". nearby_dialog loads
     * it from the ChosenTravelSearch preferences, the checkboxes change it, and the category
     * buttons save it back and test it.
     */
    String advopt;
    /**
     * Hotel coordinates from the JSON, later replaced by a picked place in onActivityResult; both
     * start at 0, and a latitude of exactly 0 makes the nearby buttons report that no location is
     * available.
     */
    double latitude, longitude;
    public static final int LOCATION_REQUEST = 101;
    /**
     * onActivityResult handles only PLACES_REQUEST of these request codes.
     */
    public static final int PLACES_REQUEST = 102;
    public static final int PLACES_REQUEST_NEARBY = 103;


    private static final String TAG = "Nearby Deals";

    private  static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));
    private GoogleApiClient googleApiClient;

    //Calendar
    MaterialCalendarView calendarView;
    /**
     * 0 makes Book Now open the date dialog first; any other value goes straight to booking with
     * the stored dates. The range listener sets it to 1, so once a range is picked, later taps
     * skip the dialog.
     */
    int calendar_open;
    /**
     * todayDate is the calendar's minimum date; fromDate and toDate hold the current check-in and
     * check-out, starting from the defaults computed at the end of onCreateView.
     */
    Date todayDate;
    Date fromDate;
    Date toDate;

    /**
     * The same range as text in dd-MM-yyyy form, passed to the booking screen; each change to
     * fromDate and toDate in this file rewrites both strings.
     */
    String datefrom_send;
    String dateto_send;

    //Overview Booking (WebService)

    String hoteldetails_introjson;
    /**
     * Starts empty and is replaced by the COMPANY_ID argument for the booking screen; the
     * favourite requests read the AppCompanyID preference instead.
     */
    String company_id_hotel = "";
    /**
     * Filled by setTravelsDetails from the result object; hotel_id also keys the add and delete
     * favourite requests and the membership check in checkFavorited.
     */
    String hotel_id;
    String    name,website,email,address,postal_code,city,
            state, country, tel_no_1, tel_no_2, fax,
            booking_engine, facebook, hotel_type, introduction, terms_conditions,
            price;
    double rating;
    /**
     * Image paths from the JSON feature_img array; setTravelsDetails clears the list before
     * refilling, so a repeat parse does not append duplicates.
     */
    ArrayList<String> feature_img = new ArrayList<>();
    /**
     * Hotel ids returned by the favourite list request, searched by checkFavorited.
     */
    ArrayList<String> fav_hotel_places_id = new ArrayList<>();
    /**
     * 1 once the hotel is known to be a favourite, else 0; btnFav uses it to choose between the
     * delete and add requests, and only those two requests and checkFavorited change it.
     */
    int already_in_fav_hotel = 0;

    int transparent_color;


    /**
     * "1" enables the favourite list fetch and the favourite button; any other value makes the
     * button show a sign-in toast.
     */
    String status;//Login checker

    /**
     * A context and resources for the stored language, so setDefault and the price label read
     * their strings in that locale rather than the activity's.
     */
    Context context_language;
    String language;
    Resources resources_language;

    TextView callLabel;
    TextView locationLabel;
    TextView favLabel;
    TextView shareLabel;
    TextView nearbyLabel;
    TextView txtTitleIntro;
    TextView txtTitleAddress;
    TextView txtTitleOther;
    TextView txtTerms;

    //COLOR CODE
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String button_color;
    String title_color;
    String dashboard_color;
    String nav_top_color;
    String logo_color;
    String icon_color;
    String toolbar_color;

    //Views
    ImageView img_item;
    RelativeLayout image_layout;
    TextView txtPlaceName,txtPlaceCity,txtIntro;
    TextView txtAddress,txtWebsite, txtEmail;

    TextView txtPrice;
    Button btnBookNow;

    RelativeLayout btnCall,btnLocation,btnShare, btnNearby, btnFav,layout_terms;

    ImageView circle_grey,love_grey;

    //Slider Service
    ViewPager viewPager;
    LinearLayout sliderDotspanel;


    /**
     * Packs the hotel JSON, the calendar flag and the company id into the argument bundle under
     * the keys onCreate reads back; unlike plain fields, arguments survive the framework
     * re-creating the fragment.
     */
    public static Hotel_Details_OverView_Fragment newInstance(String hoteldetails_introjson, int calendar_open, String company_id) {
        Hotel_Details_OverView_Fragment fragment = new Hotel_Details_OverView_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_HOTELDETAILS", hoteldetails_introjson);
        args.putInt("CALENDAR_OPEN", calendar_open);
        args.putString("COMPANY_ID", company_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so all input
     * arrives through the arguments set in newInstance.
     */
    public Hotel_Details_OverView_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the JSON stays null, calendar_open stays 0 and company_id_hotel keeps
        // its empty default.
        if (getArguments() != null) {
            hoteldetails_introjson = getArguments().getString("JSON_HOTELDETAILS");
            calendar_open = getArguments().getInt("CALENDAR_OPEN");
            company_id_hotel = getArguments().getString("COMPANY_ID");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Each color falls back to the text "null" when its key is absent; the values are stored
        // as text and parsed only when a view is colored.
        SharedPreferences colorpref = getActivity().getSharedPreferences("AppColorTheme",Context.MODE_PRIVATE);

        primary_color = colorpref.getString("primary", "null");
        secondary_color = colorpref.getString("secondary", "null");
        tertiary_color = colorpref.getString("tertiary", "null");
        button_color = colorpref.getString("button", "null");
        title_color = colorpref.getString("title", "null");
        dashboard_color = colorpref.getString("dashboard", "null");
        nav_top_color = colorpref.getString("nav_top", "null");
        logo_color = colorpref.getString("logo", "null");
        icon_color = colorpref.getString("icon", "null");
        toolbar_color = colorpref.getString("toolbar", "null");

        transparent_color = colorpref.getInt("transparent", 0);

        //Language Checker
        SharedPreferences languagepref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);


        // The language defaults to "en"; LocaleHelper.setLocale returns the context whose
        // resources supply the localized labels.
        language = languagepref.getString("language", "en");
        LocaleHelper.getLanguage(getActivity()).equals(language);
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.hotel_details_intro_frag, container, false);

        image_layout = (RelativeLayout)rootView.findViewById(R.id.image_layout);

        img_item= (ImageView)rootView.findViewById(R.id.img_item);
        txtPlaceName = (TextView)rootView.findViewById(R.id.txtPlaceName);
        txtPlaceCity = (TextView)rootView.findViewById(R.id.txtPlaceCity);
        txtIntro = (TextView)rootView.findViewById(R.id.txtIntro);
        txtAddress = (TextView)rootView.findViewById(R.id.txtAddress);
        txtEmail = (TextView)rootView.findViewById(R.id.txtEmail);

        txtWebsite = (TextView)rootView.findViewById(R.id.txtWebsite);
        btnCall = (RelativeLayout)rootView.findViewById(R.id.btnCall);
        btnLocation = (RelativeLayout)rootView.findViewById(R.id.btnLocation);
        btnShare = (RelativeLayout)rootView.findViewById(R.id.btnShare);
        btnNearby = (RelativeLayout)rootView.findViewById(R.id.btnNearby);
        btnFav= (RelativeLayout)rootView.findViewById(R.id.btnFav);
        btnBookNow = (Button)rootView.findViewById(R.id.btnBookNow);
        txtPrice = (TextView)rootView.findViewById(R.id.txtPrice);

        circle_grey = (ImageView)rootView.findViewById(R.id.circle_grey);
        love_grey = (ImageView)rootView.findViewById(R.id.love_grey);
        txtTerms = (TextView)rootView.findViewById(R.id.txtTerms);

        layout_terms = (RelativeLayout)rootView.findViewById(R.id.layout_terms);


        //Slider Service
        viewPager = (ViewPager)rootView.findViewById(R.id.view_pager);
        sliderDotspanel =(LinearLayout)rootView.findViewById(R.id.SliderDots);

         callLabel = (TextView)rootView.findViewById(R.id.callLabel);
         locationLabel = (TextView)rootView.findViewById(R.id.locationLabel);
         favLabel = (TextView)rootView.findViewById(R.id.favLabel);
         shareLabel = (TextView)rootView.findViewById(R.id.shareLabel);
         nearbyLabel = (TextView)rootView.findViewById(R.id.nearbyLabel);
         txtTitleIntro = (TextView)rootView.findViewById(R.id.txtTitleIntro);
         txtTitleAddress = (TextView)rootView.findViewById(R.id.txtTitleAddress);
         txtTitleOther = (TextView)rootView.findViewById(R.id.txtTitleOther);



        // The Places SDK is initialized with the app's key and a client is created before the
        // autocomplete intent below is built.
        Places.initialize(getActivity().getApplicationContext(), getResources().getString(R.string.google_maps_api_key));
        Places.createClient(getActivity());

        // The selector's full field list is handed to the autocomplete intent, which is restricted
        // to the country code given to setCountry.
        fieldSelector = new PlacesFieldSelector();
        List<Place.Field> fields = fieldSelector.getAllFields();

        // Build the autocomplete intent.
        autocompleteIntent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).setCountry("MY")
                .build(getActivity());
        // The login status is read through a Login_Page_Activity helper instance, logged, and kept
        // in status for the favourite checks.
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(getActivity(), "status");
        Log.d("status", status);

        // setDefault must run after every view above has been found, because it writes the labels,
        // resizes img_item and parses the JSON into the fields the click handlers below read.
        setDefault();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CALL_PHONE is checked before dialing; when denied, the prompt's answer goes to
                // onRequestPermissionsResult, which dials there. ACTION_DIAL only opens the dialer
                // with tel_no_1 filled in.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_DENIED) {

                    // Permission is not granted
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);


                }else{
                    Uri number = Uri.parse("tel:"+tel_no_1);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            }
        });
        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });

        // A rectangle with square corners and a 2-pixel white border and no fill color, used as
        // the Book Now background.
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gradientDrawable1.setStroke(2, Color.parseColor("#ffffff"));

        btnBookNow.setBackgroundDrawable(gradientDrawable1);

        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With no range chosen yet the date dialog opens; otherwise the stored dd-MM-yyyy
                // strings go straight to Hotel_Booking_v2 with an empty payment method and promo
                // code.
                if ( calendar_open == 0) {
                    calendar_date_popup();
                } else {
                    Intent gotobook = new Intent(getActivity(), Hotel_Booking_v2.class);
                    Bundle send = new Bundle();
                    send.putString("company_id", company_id_hotel);
                    send.putString("hotel_id", hotel_id);
                    send.putString("hotel_name", name);
                    send.putString("payment_method", "");
                    send.putString("promo_code", "");
                    send.putString("fromDate", datefrom_send);
                    send.putString("toDate", dateto_send);
                    gotobook.putExtras(send);
                    startActivity(gotobook);
                }



            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The website is shared only when the JSON held a real value; both an empty string
                // and the text "null" count as missing, the same rule setTravelsDetails uses to
                // show "N/A".
                if(!website.equals("") && !website.equals("null")) {
                    System.out.println();

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, website);

                    startActivity(Intent.createChooser(intent, "Share link using"));
                }

            }
        });
        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                nearby_dialog();

            }
        });
        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or "null" email does nothing here, matching the "N/A" that
                // setTravelsDetails shows for it.
                if(!email.equals("") && !email.equals("null")) {

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});

                    //need this to prompts email client only
                    emailIntent.setType("message/rfc822");

                    startActivity(Intent.createChooser(emailIntent, "Choose an Email sender :"));
                }

            }
        });


        txtWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!website.equals("") && !website.equals("null")) {
                    System.out.println();


                    if(website.startsWith("www")){
                        Intent i = new Intent(getActivity(), WebView_NearbyDeals.class);
                        Bundle b = new Bundle();
                        b.putString("URL_ARTICLE", "http://"+website);
                        i.putExtras(b);
                        startActivity(i);
                    }else{
                        Intent i = new Intent(getActivity(), WebView_NearbyDeals.class);
                        Bundle b = new Bundle();
                        b.putString("URL_ARTICLE", website);
                        i.putExtras(b);
                        startActivity(i);
                    }
                }

            }
        });

        txtTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms text travels as an extra; setTravelsDetails hides layout_terms when
                // that text is empty.
                Intent gototoc = new Intent(getActivity(), Terms_Activity.class);
                gototoc.putExtra("terms_conditions",terms_conditions);
               startActivity(gototoc);
            }
        });

        // The favourite list is fetched only for a signed-in user, and its result colors the icons
        // through checkFavorited. It starts after setDefault, so hotel_id is already set when the
        // list is compared.
        if ( status.equals("1")) {
            FavoritedJSON favoriteJSON = new FavoritedJSON();
            favoriteJSON.execute();
        }

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ( status.equals("1")) {

                    // The flag picks the request: delete when already a favourite, add otherwise.
                    // Each request flips the flag and the icons only when the server answers with
                    // status OK.
                    if ( already_in_fav_hotel == 1) {
                        UnFavorite_Places unfavoriteJSON = new UnFavorite_Places();
                        unfavoriteJSON.execute();
                    } else {
                        Favorite_Places favoriteJSON = new Favorite_Places();
                        favoriteJSON.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }

            }
        });
        SharedPreferences companypref = getActivity().getSharedPreferences("AppCompanyID",Context.MODE_PRIVATE);

        // booking_day is how many days ahead the default check-in lies; when it is absent it is 0
        // and today becomes the check-in.
        int day_max = companypref.getInt("booking_day", 0);


        java.text.DateFormat df = new SimpleDateFormat("dd/MMM/yyyy", java.util.Locale.US);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Calendar cal2 = java.util.Calendar.getInstance();

        String date = df.format(cal.getTime());
        todayDate = cal.getTime();

        // Formatting today as dd/MMM/yyyy and parsing it back drops the time of day, so the
        // default dates fall at midnight. With booking_day 2 on the 10th of a month, fromDate is
        // the 12th and toDate the 13th.
        try {
            cal.setTime(df.parse(date));
            cal.add(java.util.Calendar.DATE, day_max);
            String mystring = df.format(cal.getTime());

            fromDate  = df.parse(mystring);

            cal2.setTime(df.parse(mystring));
            cal2.add(java.util.Calendar.DATE, 1);
            mystring = df.format(cal2.getTime());

            toDate  = df.parse(mystring);

            // Locale.US keeps the digits of the sent strings in ASCII whatever the device
            // language.
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US);
            datefrom_send = format.format(fromDate);
            dateto_send = format.format(toDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return rootView;
    }

    /**
     * Helper instance used only to read the login status preference.
     */
    Login_Page_Activity loginstatus;
    /**
     * Fills each static label from resources_language so its text follows the chosen language,
     * sizes the header image from the stored screen width, then parses the hotel JSON through
     * setTravelsDetails.
     */
    public void setDefault() {


        callLabel.setText(resources_language.getString(R.string.travel_details_call));
        locationLabel.setText(resources_language.getString(R.string.travel_details_location));
        favLabel.setText(resources_language.getString(R.string.travel_favourite));
        shareLabel.setText(resources_language.getString(R.string.travel_details_share));
        nearbyLabel.setText(resources_language.getString(R.string.nearby_title));

        txtTitleIntro.setText(resources_language.getString(R.string.introduction));
        txtTitleAddress.setText(resources_language.getString(R.string.address));
        txtTitleOther.setText(resources_language.getString(R.string.other_information));
        txtTerms.setText(resources_language.getString(R.string.terms_amp_conditions));

        btnBookNow.setText(resources_language.getString(R.string.hotel_book_now));

        // The header image height is 0.73358 of the stored screen width; with the default width of
        // 700 the product 513.5 is truncated by the int cast, giving 700 by 513 pixels.
        SharedPreferences pref_screen = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        int width = pref_screen.getInt("Width", 700);
        ViewGroup.LayoutParams params = img_item.getLayoutParams();
        params.width = width;
        params.height = (int) (width*0.73358);
        img_item.setAdjustViewBounds(true);
        img_item.setLayoutParams(params);

        setTravelsDetails();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PHONE_CALL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Uri number = Uri.parse("tel:"+tel_no_1);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);

                } else {
                    Toast.makeText(getActivity(), "Permission not received", Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            }

        }
    }
    /**
     * Reads the result object of the hotel JSON into fields and fills the header, address, intro,
     * contact and price views. Every key except terms_conditions is required: getString and
     * getDouble throw JSONException on a missing key, which is printed and leaves the later fields
     * and views unset.
     */
    public void setTravelsDetails() {

        try {

            JSONObject obj = new JSONObject(hoteldetails_introjson);
            JSONObject jsonObject = obj.getJSONObject("result");


            hotel_id= jsonObject.getString("hotel_id");
            name= jsonObject.getString("name");
            email= jsonObject.getString("email");
            address= jsonObject.getString("address");
            postal_code= jsonObject.getString("postal_code");
            city= jsonObject.getString("city");
            state= jsonObject.getString("state");
            country= jsonObject.getString("country");
            latitude= jsonObject.getDouble("latitude");
            longitude= jsonObject.getDouble("longitude");
            tel_no_1= jsonObject.getString("tel_no_1");
            tel_no_2= jsonObject.getString("tel_no_2");
            fax= jsonObject.getString("fax");
            booking_engine= jsonObject.getString("booking_engine");
            website= jsonObject.getString("website");
            facebook= jsonObject.getString("facebook");
            hotel_type= jsonObject.getString("hotel_type");
            introduction= jsonObject.getString("introduction");

            // A missing terms_conditions key becomes an empty string, which hides the terms row
            // further down.
            if(jsonObject.has("terms_conditions")) {
                terms_conditions = jsonObject.getString("terms_conditions");
            } else {
                terms_conditions = "";
            }


            price= jsonObject.getString("price");

            JSONArray feature_imgArray = jsonObject.getJSONArray("feature_img");
            feature_img.clear();
            for (int a = 0; a < feature_imgArray.length(); a++) {

                String path_image = feature_imgArray.getString(a);
                feature_img.add(path_image);
            }

            txtPlaceName.setText(name);
            // Values are shown as received; a JSON null read through getString comes back as the
            // text "null", which is why email and website are checked for that text below.
            txtPlaceCity.setText(city+", "+state);
            txtAddress.setText(address+", "+postal_code+", "+city+", "+state+", "+country);

            // No images puts a placeholder in img_item; one or more hides img_item and fills the
            // slider instead, so viewpager_setup is only reached with a non-empty list.
            if(feature_img.size() == 0 ) {
                Picasso.with(getActivity())
                        .load(R.drawable.img_placeholder)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(img_item);
            } else {
                img_item.setVisibility(View.GONE);
                if(feature_img.size() > 1 ) {

                    viewpager_setup(viewPager, sliderDotspanel, feature_img, getActivity());

                } else if ( feature_img.size() == 1 ) {
                    viewpager_setup(viewPager, sliderDotspanel, feature_img, getActivity());
                }
            }

            // Newlines become <br> first because HTML parsing folds plain line breaks into spaces.
            // From API 24 the overload with a mode flag is used; on older versions toString keeps
            // only the plain text of the parsed result.
            String introHtml = introduction.replace("\n", "<br>");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                txtIntro.setText(Html.fromHtml(introHtml, Html.FROM_HTML_MODE_LEGACY));
            } else {
                txtIntro.setText(Html.fromHtml(introHtml).toString());
            }

            if(email.equals("") || email.equals("null")) {
                txtEmail.setText("N/A");
            }else {
                txtEmail.setText(email);
            }
            if(website.equals("") || website.equals("null")) {
                txtWebsite.setText("N/A");
            }else {
                // A trailing slash is removed for display only: a site ending in / is shown one
                // character shorter, while website keeps the slash for sharing and opening. The
                // empty check runs first, so substring never sees an empty string.
                String web = website;
                if(website.substring(website.length() -1).equals("/")){
                    web = website.substring(0,website.length() -1);
                }

                txtWebsite.setText(web);
            }
            // The price is shown after the localized price_from label, exactly as the JSON gave
            // it.
            txtPrice.setText(resources_language.getString(R.string.price_from)+" "+price);

            // Hidden only for an empty string, which is also the value used when the key is
            // absent.
            if ( terms_conditions.equals("")) layout_terms.setVisibility(View.GONE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the hotel as a favourite when hotel_id matches any id in the list, turning both icons
     * red and stopping at the first match. Without a match nothing changes, so an earlier red
     * state is not reset here.
     */
    public void checkFavorited() {

        for ( int a = 0 ; a < fav_hotel_places_id.size() ; a++ ) {

            if ( hotel_id.equals(fav_hotel_places_id.get(a))) {
                System.out.println("DAHHHHH");
                already_in_fav_hotel = 1;
                circle_grey.setImageResource(R.drawable.circle_red);
                love_grey.setImageResource(R.drawable.love_red);
                break;
            }
        }
    }
    /**
     * Opens a bottom-aligned, full-width dialog with a range calendar preloaded with the current
     * fromDate to toDate span. Picking a range rewrites fromDate, toDate and their send strings;
     * the confirm button then opens Hotel_Booking_v2 with those strings and closes the dialog.
     */
    private void calendar_date_popup() {

        final View shareDialog = getLayoutInflater().inflate(R.layout.popup_calendar_title_search, null);

        RelativeLayout title_layout = (RelativeLayout)shareDialog.findViewById(R.id.title_layout);
        TextView txtBigTitle=(TextView)shareDialog.findViewById(R.id.txtBigTitle);

        Button btnConfirmDate= (Button)shareDialog.findViewById(R.id.btnConfirmDate);
        LinearLayout main_layout = (LinearLayout)shareDialog.findViewById(R.id.main_layout);

        calendarView = (MaterialCalendarView)shareDialog.findViewById(R.id.calendarView);


        txtBigTitle.setTextColor(getResources().getColor(R.color.white));



        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // 30 on the first four rounds only the top corners of the title strip.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0,0});
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);
        main_layout.setBackgroundColor(getResources().getColor(R.color.white));

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadius(15);
        gradientDrawable2.setColor(Color.parseColor(secondary_color));
        btnConfirmDate.setBackgroundDrawable(gradientDrawable2);
        btnConfirmDate.setTextColor(Color.parseColor(button_color));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(shareDialog);

        dialog.setCancelable(true);
        // Copying the window attributes first keeps the other settings. MATCH_PARENT width and
        // bottom gravity make the dialog a full-width sheet at the screen bottom, and the
        // transparent window lets the rounded title corners show.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();



        // Weeks start on Sunday, and days before todayDate cannot be picked.
        calendarView
                .state()
                .edit()
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setMinimumDate(todayDate)
                .commit();


        // Range mode selects every day between the two days the user taps; the preselection below
        // marks days directly with setDateSelected.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.setSelectionColor(getResources().getColor(R.color.lightgreynew));

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(fromDate);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(toDate);


        long x= cal1.getTimeInMillis();
        long y=cal2.getTimeInMillis();
        // This is the number of whole days between check-in and check-out, rounded over a
        // daylight-saving hour. With the defaults from onCreateView both dates fall at midnight one day apart:
        // 86,400,000 ms / 86,400,000 = 1. The loop below includes both ends, so 1 preselects two
        // days.
        int diff = (int) Math.round((y-x) / (1000.0 * 60 * 60 * 24));

        int increase_day = 0;
        List<CalendarDay> selected_date = new ArrayList<>();

        CalendarDay dayfrom = CalendarDay.from(fromDate);
        CalendarDay dayto = CalendarDay.from(toDate);

        // Preselect every day of the current range
        for ( increase_day = 0; increase_day <= diff ; increase_day++ ) {
            Calendar c = Calendar.getInstance();
            c.setTime(fromDate);
            c.add(Calendar.DATE, increase_day);

            final CalendarDay day = CalendarDay.from(c);
            selected_date.add(day);

        }

        // Each preselected day is marked, so the dialog opens showing the current stay.
        for ( int a = 0 ; a < selected_date.size() ; a++ ) {
            System.out.println("dsadsadad "+selected_date.get(a));
            calendarView.setDateSelected(selected_date.get(a), true);



        }


        // Fires when the user picks a new span. Setting calendar_open to 1 here makes later Book
        // Now taps skip this dialog.
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget,
                                        @NonNull List<CalendarDay> dates) {
                calendar_open = 1;
                List<CalendarDay> myList = new ArrayList<>();

                // The selection is read from the calendar itself rather than from the dates
                // argument; its first and last entries become check-in and check-out.
                List<CalendarDay> days = calendarView.getSelectedDates();



                System.out.println("selected new date from  " + days.get(0).getDate());
                System.out.println("selected new date   to  " + days.get(days.size() -1).getDate());


                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US);

                java.util.Calendar mydate1 = java.util.Calendar.getInstance();
                java.util.Calendar mydate2 = java.util.Calendar.getInstance();





                mydate1.setTime(days.get(0).getDate());
                mydate2.setTime(days.get(days.size() -1).getDate());

                // This turns the selected days into check-in and check-out. The last selected day
                // is itself check-out: days 10, 11 and 12 give from 10 and to 12.
                if ( days.size() == 1 ) {
                    // A single picked day means a one-night stay: picking the 10th gives check-in
                    // on the 10th and check-out on the 11th.
                    mydate2.add(java.util.Calendar.DATE, 1);
                }

                fromDate = mydate1.getTime();
                toDate = mydate2.getTime();

                // Equal ends move check-out one day later; together with the swap below, the range
                // always covers at least one night.
                if ( fromDate.equals(toDate)) {
                    mydate2.add(java.util.Calendar.DATE, 1);
                    toDate = mydate2.getTime();
                }

                Date date1 = fromDate;
                Date date2 = toDate;

                // If the last entry is earlier than the first, the two are swapped so fromDate
                // always precedes toDate.
                if ( toDate.before((fromDate))) {
                    System.out.println("xxx Date1 is before Date2"+fromDate+" -- "+toDate);

                    date1 = toDate;
                    date2 = fromDate;

                    fromDate = date1;
                    toDate = date2;


                }

                // Both send strings are rebuilt on every pick, so confirming always uses the
                // latest range.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US);
                datefrom_send = format.format(fromDate);
                dateto_send = format.format(toDate);
            }
        });
        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the same extras as the direct Book Now path, using the range currently
                // stored; without a new pick that is still the default range from onCreateView.
                Intent gotobook = new Intent(getActivity(), Hotel_Booking_v2.class);
                Bundle send = new Bundle();
                send.putString("company_id", company_id_hotel);
                send.putString("hotel_id", hotel_id);
                send.putString("hotel_name", name);
                send.putString("payment_method", "");
                send.putString("promo_code", "");
                send.putString("fromDate", datefrom_send);
                send.putString("toDate", dateto_send);
                gotobook.putExtras(send);
                dialog.dismiss();
                startActivity(gotobook);
            }
        });
    }


    /**
     * Opens the hotel in the maps app when its package is installed, otherwise shows a one-button
     * alert. The check relies on getPackageInfo throwing when the package is not present.
     */
    protected void showMap() {
        PackageManager pm = getActivity().getPackageManager();
        boolean gmap;
        try {
            pm.getPackageInfo("com.google.android.apps.maps", 0);
            gmap= true;
        } catch (Exception e) {
            e.printStackTrace();
            gmap=false;

        }

        if(gmap==true)
        {
            // The geo URI searches at the coordinates and labels the pin with the name in
            // parentheses: latitude 1.5, longitude 2.5 and name Inn give geo:0,0?q=1.5,2.5(Inn).
            String geoUri = "geo:0,0?q=" + latitude + "," + longitude + "(" + name +")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
            startActivity(intent);
        }
        if (gmap==false)
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Google Maps Not Found");
            builder.setMessage("Google Maps Not Installed")
                    .setCancelable(false)
                    .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,final int id) {

                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }


    /**
     * Builds the nearby dialog: three food filter checkboxes restored from the ChosenTravelSearch
     * preference, category buttons that save the filter and start GetLocality with the current
     * coordinates, and an exit button. The filter lives in the advopt field, so it outlasts the
     * dialog.
     */
    private void nearby_dialog() {

        final View shareDialog = getLayoutInflater().inflate(R.layout.popup_nearby_travelv2, null);

        TextView txtBigTitle = (TextView) shareDialog.findViewById(R.id.txtBigTitle);
        final Button btnNearby = (Button) shareDialog.findViewById(R.id.btnNearby);
        Button btnSearch = (Button) shareDialog.findViewById(R.id.btnSearch);
        Button btnSpecialized = (Button) shareDialog.findViewById(R.id.btnspecialized);
        RelativeLayout exitBtn_layout = (RelativeLayout) shareDialog.findViewById(R.id.exitBtn_layout);
        RelativeLayout backBtn_layout = (RelativeLayout) shareDialog.findViewById(R.id.backBtn_layout);

        Button exitBtn = (Button) shareDialog.findViewById(R.id.exitBtn);
        Button backBtn = (Button) shareDialog.findViewById(R.id.backBtn);

        LinearLayout autocompleteLayout = (LinearLayout) shareDialog.findViewById(R.id.autocomplete_layout);
        LinearLayout buttonLayout = (LinearLayout) shareDialog.findViewById(R.id.buttonlayout);
        LinearLayout item_layout = (LinearLayout) shareDialog.findViewById(R.id.item_layout);
        final TextView etautocomplete_places = (TextView) shareDialog.findViewById(R.id.autocomplete_places);

        RelativeLayout title_layout = (RelativeLayout) shareDialog.findViewById(R.id.title_layout);
        final LinearLayout buttonlayout = (LinearLayout) shareDialog.findViewById(R.id.buttonlayout);
        Button btnEat = (Button) shareDialog.findViewById(R.id.btn_eat);
        final Button btnPlay = (Button) shareDialog.findViewById(R.id.btn_play);
        Button btnSee = (Button) shareDialog.findViewById(R.id.btn_see);
        Button btnShop = (Button) shareDialog.findViewById(R.id.btn_shop);
        Button btnStay = (Button) shareDialog.findViewById(R.id.btn_stay);

        RelativeLayout layout_stay = (RelativeLayout)shareDialog.findViewById(R.id.layout_stay);
        // The stay row is hidden, so its button and label are set up but not shown.
        layout_stay.setVisibility(View.GONE);

        TextView label_eat = (TextView) shareDialog.findViewById(R.id.label_eat);
        TextView label_play = (TextView) shareDialog.findViewById(R.id.label_play);
        TextView label_see = (TextView) shareDialog.findViewById(R.id.label_see);
        TextView label_shop = (TextView) shareDialog.findViewById(R.id.label_shop);
        TextView label_stay = (TextView) shareDialog.findViewById(R.id.label_stay);

        TextView label_muslim  = (TextView) shareDialog.findViewById(R.id.label_muslim);
        TextView label_local  = (TextView) shareDialog.findViewById(R.id.label_local);
        TextView label_vegetarian = (TextView) shareDialog.findViewById(R.id.label_vegetarian);

        final ImageView img_eat = (ImageView) shareDialog.findViewById(R.id.img_eat);
        final ImageView img_play = (ImageView) shareDialog.findViewById(R.id.img_play);
        final ImageView img_see = (ImageView) shareDialog.findViewById(R.id.img_see);
        final ImageView img_shop = (ImageView) shareDialog.findViewById(R.id.img_shop);
        final ImageView img_stay = (ImageView) shareDialog.findViewById(R.id.img_stay);

        TextView txtClearLocation = (TextView)shareDialog.findViewById(R.id.txtClearLocation);

        // The clear link and the colored button row start hidden; the category list and the
        // specialized-trip button are the parts shown.
        txtClearLocation.setVisibility(View.GONE);
        buttonlayout.setVisibility(View.GONE);

        final CheckBox checkbox_halal, checkbox_local, checkbox_veg;

        checkbox_halal = (CheckBox) shareDialog.findViewById(R.id.checkbox_halal);
        checkbox_local = (CheckBox) shareDialog.findViewById(R.id.checkbox_local);
        checkbox_veg = (CheckBox) shareDialog.findViewById(R.id.checkbox_veg);
        txtBigTitle.setText(getString(R.string.nearby_title));
        label_eat.setText(getString(R.string.nearby_eat));
        label_play.setText(getString(R.string.nearby_play));
        label_see.setText(getString(R.string.nearby_see));
        label_shop.setText(getString(R.string.nearby_shop));
        label_stay.setText(getString(R.string.nearby_stay));

        label_muslim.setText(getString(R.string.nearby_muslim));
        label_local.setText(getString(R.string.nearby_local));
        label_vegetarian.setText(getString(R.string.nearby_vegetarian));
        btnSpecialized.setText(getString(R.string.nearby_specialized_trip));
        txtClearLocation.setText(getString(R.string.nearby_clear));


        // Both states use the same grey, so the box tint does not change when checked; only the
        // check mark shows the state.
        ColorStateList checkboxStates = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        },new int[]{
                Color.parseColor("#969696"), // unchecked
                Color.parseColor("#969696") // checked
        });

        CompoundButtonCompat.setButtonTintList(checkbox_halal, checkboxStates);
        CompoundButtonCompat.setButtonTintList(checkbox_local, checkboxStates);
        CompoundButtonCompat.setButtonTintList(checkbox_veg, checkboxStates);

        SharedPreferences latestTravelSearch = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE);

        advopt = latestTravelSearch.getString("advopt", "");

        // A saved filter is restored by checking its box, and an unknown or empty value leaves all
        // three unchecked. These calls run before the listeners are attached, so restoring does
        // not rewrite advopt.
        if ( advopt.equals("halal")) {

            checkbox_halal.setChecked(true);
        } else if ( advopt.equals("local-food")) {

            checkbox_local.setChecked(true);
        } else if ( advopt.equals("vegetarian")) {

            checkbox_veg.setChecked(true);
        }

        // The icon colors follow the restored filter before the user changes anything.
        setColorIcon(advopt,img_eat,img_play,img_see,img_shop,img_stay,label_eat,label_play,label_see,label_shop,label_stay);

       final CheckBox halal_checkbox = checkbox_halal;
       final CheckBox local_checkbox = checkbox_local;
       final CheckBox vegetarian_checkbox = checkbox_veg;

        // The three boxes act as a single choice. The other boxes are unchecked before advopt is
        // assigned, because each unchecked box's own listener resets advopt to "" and repaints;
        // assigning last keeps the new filter. Unchecking this box clears the filter.
        checkbox_veg.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    local_checkbox.setChecked(false);
                    halal_checkbox.setChecked(false);
                    advopt = "vegetarian";
                } else {
                    advopt = "";
                }

                setColorIcon(advopt,img_eat,img_play,img_see,img_shop,img_stay, label_eat,label_play,label_see,label_shop,label_stay);
            }
        });

        // Same single-choice rule and ordering as the vegetarian box, for the halal filter.
        checkbox_halal.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    local_checkbox.setChecked(false);
                    vegetarian_checkbox.setChecked(false);
                    advopt = "halal";
                } else {

                    advopt = "";
                }
                setColorIcon(advopt,img_eat,img_play,img_see,img_shop,img_stay, label_eat,label_play,label_see,label_shop,label_stay);
            }
        });

        // Same single-choice rule and ordering, for the local-food filter.
        checkbox_local.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    halal_checkbox.setChecked(false);
                    vegetarian_checkbox.setChecked(false);
                    advopt = "local-food";
                } else {

                    advopt = "";
                }
                setColorIcon(advopt,img_eat,img_play,img_see,img_shop,img_stay, label_eat,label_play,label_see,label_shop,label_stay);
            }
        });



        // Same full-width bottom sheet setup as the date dialog.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(shareDialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();



        txtClearLocation.setTextColor(getResources().getColor(R.color.white));
        btnSpecialized.setTextColor(Color.parseColor(button_color));

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        btnSpecialized.setTextColor(Color.parseColor(button_color));
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));

        btnNearby.setText(getString(R.string.nearby_location));
        btnNearby.setTextColor(getResources().getColor(R.color.white));

        btnSearch.setText(getString(R.string.search_location));
        btnSearch.setTextColor(Color.parseColor(primary_color));

        // The dialog opens on the category list: exit shown, back and autocomplete hidden.
        exitBtn_layout.setVisibility(View.VISIBLE);
        backBtn_layout.setVisibility(View.GONE);
        autocompleteLayout.setVisibility(View.GONE);
        btnSpecialized.setVisibility(View.VISIBLE);
        item_layout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0,0});
        gradientDrawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable);

        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0,0});
        gradientDrawable2.setColor(Color.parseColor(toolbar_color));
        buttonlayout.setBackgroundDrawable(gradientDrawable2);

        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable3.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10,10});
        gradientDrawable3.setColor(Color.parseColor(secondary_color));
        btnSpecialized.setBackgroundDrawable(gradientDrawable3);


        GradientDrawable gradientDrawable4 = new GradientDrawable();
        gradientDrawable4.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable4.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10,10});
        gradientDrawable4.setColor(getResources().getColor(R.color.white));
        autocompleteLayout.setBackgroundDrawable(gradientDrawable4);


        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Eat recomputes the filter from the boxes and accepts every filter. The choice is saved
        // before the location check, so it persists even when no search starts.
        btnEat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( halal_checkbox.isChecked()) {
                    advopt = "halal";
                } else if ( local_checkbox.isChecked()) {
                    advopt = "local-food";
                } else if ( vegetarian_checkbox.isChecked()) {
                    advopt = "vegetarian";
                }else {

                    advopt = "";
                }

                SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                editor.putString("advopt", advopt);
                editor.apply();

                // A latitude of exactly 0 is treated as no location; the dialog stays open so the
                // user can choose again.
                if ( latitude == 0) {

                    Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                } else {

                    GetLocality getLoc = new GetLocality(latitude, longitude, "","eat");
                    getLoc.execute();

                    // The dialog closes only once a lookup has started; GetLocality shows its own
                    // progress dialog from here.
                    dialog.dismiss();
                }
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The non-food categories accept only no filter or halal; with local-food or
                // vegetarian a toast appears and nothing is saved or searched.
                if ( advopt.equals("") || advopt.equals("halal")) {


                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                    editor.putString("advopt", advopt);
                    editor.apply();

                    if ( latitude == 0) {

                        Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                    } else {

                        GetLocality getLoc = new GetLocality(latitude, longitude, "","play");
                        getLoc.execute();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to filter this category", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shop follows the same filter rule as Play and searches with the category "shop".
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( advopt.equals("") || advopt.equals("halal")) {


                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                    editor.putString("advopt", advopt);
                    editor.apply();

                    if ( latitude == 0) {

                        Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                    } else {

                        GetLocality getLoc = new GetLocality(latitude, longitude, "","shop");
                        getLoc.execute();

                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to filter this category", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // See follows the same filter rule and searches with the category "see".
        btnSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( advopt.equals("") || advopt.equals("halal")) {


                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                    editor.putString("advopt", advopt);
                    editor.apply();

                    if ( latitude == 0) {

                        Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                    } else {

                        GetLocality getLoc = new GetLocality(latitude, longitude, "","see");
                        getLoc.execute();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to filter this category", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The specialized-trip button follows the same filter rule and searches with the category
        // "other".
        btnSpecialized.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( advopt.equals("") || advopt.equals("halal")) {


                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                    editor.putString("advopt", advopt);
                    editor.apply();

                    if ( latitude == 0) {

                        Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                    } else {

                        GetLocality getLoc = new GetLocality(latitude, longitude, "","other");
                        getLoc.execute();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to filter this category", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Stay follows the same filter rule and searches with the category "stay".
        btnStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ( advopt.equals("") || advopt.equals("halal")) {


                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit();

                    editor.putString("advopt", advopt);
                    editor.apply();

                    if ( latitude == 0) {

                        Toast.makeText(getActivity(), "Not able to fetch location", Toast.LENGTH_SHORT).show();

                    } else {

                        GetLocality getLoc = new GetLocality(latitude, longitude, "","stay");
                        getLoc.execute();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to filter this category", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    /**
     * Tints the five category icons and labels for a filter. No filter and halal give all midgrey;
     * any other value keeps eat midgrey and turns play, see, shop and stay darkergray, the four
     * categories whose buttons reject that filter.
     */
    public void setColorIcon(String advopt_now, ImageView img_eat, ImageView img_play, ImageView img_see, ImageView img_shop, ImageView img_stay, TextView label_eat, TextView label_play, TextView label_see, TextView label_shop, TextView label_stay ) {

        if ( advopt_now.equals("") ) {
            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));

            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.midgrey));
            label_see.setTextColor(getResources().getColor(R.color.midgrey));
            label_shop.setTextColor(getResources().getColor(R.color.midgrey));
            label_stay.setTextColor(getResources().getColor(R.color.midgrey));

        } else if ( advopt_now.equals("halal")) {
            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));

            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.midgrey));
            label_see.setTextColor(getResources().getColor(R.color.midgrey));
            label_shop.setTextColor(getResources().getColor(R.color.midgrey));
            label_stay.setTextColor(getResources().getColor(R.color.midgrey));
        } else {

            ImageViewCompat.setImageTintList(img_eat, ColorStateList.valueOf(getResources().getColor(R.color.midgrey)));
            ImageViewCompat.setImageTintList(img_play, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_see, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_shop, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));
            ImageViewCompat.setImageTintList(img_stay, ColorStateList.valueOf(getResources().getColor(R.color.darkergray)));

            label_eat.setTextColor(getResources().getColor(R.color.midgrey));
            label_play.setTextColor(getResources().getColor(R.color.darkergray));
            label_see.setTextColor(getResources().getColor(R.color.darkergray));
            label_shop.setTextColor(getResources().getColor(R.color.darkergray));
            label_stay.setTextColor(getResources().getColor(R.color.darkergray));

        }
    }
    /**
     * Handles a place picked in the Places autocomplete screen. On success the picked name and
     * address are shown in the nearby popup's text; super is called only for this request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {

        // Check that the result was from the autocomplete widget.
        if (requestCode == PLACES_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                // Get the user's selected place from the Intent.
                Place place = Autocomplete.getPlaceFromIntent(intent);

                String placeId = place.getId();

                LatLng latLngLoc = place.getLatLng();


                Log.v("latitude:",""+latLngLoc.latitude);
                Log.v("longitude:",""+ latLngLoc.longitude);

                // Replacing these fields moves showMap and the nearby searches to the picked place
                // for as long as the fragment lives.
                latitude = latLngLoc.latitude;
                longitude = latLngLoc.longitude;

                item_layout_nearbypopup.setVisibility(View.VISIBLE);
                etautocomplete_places_nearbypopup.setText(place.getName() + " " + place.getAddress());

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(intent);
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }


    /**
     * Binds the image list to the pager and builds one indicator bar per image, highlighting the
     * bar of the current page. The list must hold at least one image, because the first bar is
     * highlighted without a check.
     */
    public void viewpager_setup(ViewPager viewPager, LinearLayout sliderDotspanel, ArrayList<String> image, Context con) {

        // Old bars are removed first so a second call does not stack extra indicators.
        sliderDotspanel.removeAllViews();


        viewPager.setAdapter(new SlidingImage_Adapter(con,image));

        viewPager.getAdapter().notifyDataSetChanged();

        int dotscount = image.size();
        final int finalDotscount = dotscount;

        final ImageView[] dots = new ImageView[finalDotscount];


        final float scale = getResources().getDisplayMetrics().density;
        int size_hori = 30;
        int size_verti = 8;

        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setSize is in pixels, so each bar is 30 by 8 pixels whatever the screen density.
        gradientDrawable.setSize(size_hori, size_verti);
        gradientDrawable.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
        // Inserting 90 after # turns a six-digit color into eight-digit ARGB with alpha 0x90,
        // about 56% opacity: #3366CC becomes #903366CC.
        gradientDrawable.setColor(Color.parseColor(primary_color.replace("#","#90")));

        final GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable2.setSize(size_hori, size_verti);
        gradientDrawable2.setCornerRadii(new float[]{5,5,5,5,5,5,5,5});
        gradientDrawable2.setColor(Color.parseColor("#90ffffff"));

        for (int i = 0; i < finalDotscount; i++) {
            dots[i] = new ImageView(con);
            dots[i].setImageDrawable(gradientDrawable2);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT

            );

            params.setMargins(8, 0, 8, 5);

            sliderDotspanel.addView(dots[i], params);

        }

        // The first bar starts highlighted to match page 0.
        dots[0].setImageDrawable(gradientDrawable);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every bar is reset to translucent white before the selected one gets the primary
                // color, so exactly one bar stays highlighted.
                for (int i = 0; i < finalDotscount; i++) {
                    dots[i].setImageDrawable(gradientDrawable2);
                }

                dots[position].setImageDrawable(gradientDrawable);



            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    /**
     * Logs the error code, shows it in a toast, and finishes the host activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.e(TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());

        Toast.makeText(
                getActivity(),
                "Could not connect to Google API Client: Error " + connectionResult.getErrorCode(),
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Upper-cases the first character of each space-separated word and leaves the rest as given:
     * "big  red inn" becomes "Big  Red Inn" with the double space kept, and "mIXED" becomes
     * "MIXED". An empty string returns empty.
     */
    public static String toTitleCase(String givenString) {
        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;

        // Title-case the first character after every space
        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Shows a non-cancelable progress dialog with the progressdialog layout on a transparent
     * window. show() comes first because the layout set afterwards replaces the default content
     * the dialog builds when first shown; a BadTokenException from a context without a live window
     * is ignored.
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

    public void connection_alert(String con) {
        // A request that ends after the screen was left has no window to show this on.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }

        // Empty title; the single OK button cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(con);

        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.show();
    }




    /**
     * Pager adapter that inflates one image card per URL and loads each image with Picasso. Pages
     * are removed from the container when destroyed, and no pager state is saved or restored.
     */
    public class SlidingImage_Adapter extends PagerAdapter {


        private ArrayList<String> img_url;
        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Context context, ArrayList<String> img_url) {
            this.context = context;
            this.img_url=img_url;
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
            View imageLayout = inflater.inflate(R.layout.cardview_hotel_booking_room_img, view, false);

            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_room);

            Picasso.with(context) //
                    .load(img_url.get(position))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(imageView);


            SharedPreferences pref_screen = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int width = pref_screen.getInt("Width", 700);
            // Each page image is sized like the header: stored screen width, and 0.73358 of it as
            // height.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;

            params.height = (int) (width*0.73358);

            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(params);

            // The pager links pages to positions through the returned object and isViewFromObject,
            // not through child order, so inserting at index 0 does not reorder pages.
            view.addView(imageLayout, 0);




            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view is its own key object, so an equality check is enough to match view
            // and page.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    /**
     * Resolves coordinates to a locality and state name through the Google Geocoding web service,
     * caching results in the Place_geocode preferences, then opens Travel_Activity_V2 for the
     * chosen category. Failures and geocoder errors are shown through connection_alert instead.
     */
    public class GetLocality extends AsyncTask<String,String, String> {
        ProgressDialog pd;

        int product_count;
        String error_message;
        double lat, lng;
        String type_use;

        boolean no_connection = false;
        String connection_error = "";
        String locality_name = "";
        String search_by;
        String state_name = "";
        String placejson = "";
        /**
         * search_by names the category handed to the results screen; type_use is stored as given.
         */
        public GetLocality(double latitude, double longitude, String type_use, String search_by) {

            this.lat = latitude;
            this.lng = longitude;
            this.type_use = type_use;
            this.search_by = search_by;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is created on the main thread before the background work starts.
            pd = createProgressDialog(getActivity());
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {


            // Coordinates are rounded to two decimals with a '.' separator whatever the device
            // locale, so nearby points share a cache key and the URL stays well formed: 3.14159
            // and 101.7 give 3.14 and 101.7, and the key placejson_3.14_101.7.
            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(java.util.Locale.US));
            String format_lat =df.format(lat);
            String format_lng = df.format(lng);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Place_geocode", Context.MODE_PRIVATE);
            placejson = sharedPreferences.getString("placejson_"+format_lat+"_"+format_lng, "");

            // Only query the geocoder when nothing usable is cached; a cached error body is not
            // usable
            if ( placejson.length() < 10 || placejson.contains("error_message") ) {
                // A cached body shorter than 10 characters, including the empty default, counts as
                // nothing cached; the request then asks about the rounded point that names the
                // cache key.
                String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+format_lat+"," + format_lng + "&key="+ getResources().getString(R.string.google_maps_api_key);
                System.out.print(url);
                try {
                    URL obj = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                    // optional default is GET
                    con.setRequestMethod("GET");

                    con.connect();



                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + url);
                    System.out.println("Response Code : " + responseCode);

                    String response = Connector.read(con);


                    System.out.println(response.toString());

                    placejson = response.toString();


                    // The body is cached under the rounded key unless it carries error_message.
                    // Later lookups at the same rounded point reuse it without a request. "lat"
                    // and "lng" hold only the last cached point.
                    if ( !placejson.contains("error_message") ) {
                        // Only a body without error_message reaches this cache write.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Place_geocode", Context.MODE_PRIVATE).edit();
                        editor.putString("lat", format_lat);
                        editor.putString("lng", format_lng);
                        editor.putString("placejson_"+format_lat+"_"+format_lng, placejson);
                        editor.apply();
                    }

                } catch (IOException e) {
                    // A network failure sets no_connection with the exception message, which
                    // onPostExecute checks before anything else.
                    Log.e("error","cannot fetch data 1");
                    no_connection = true;
                    connection_error = e.getMessage();
                }


            }


            // An empty body skips parsing and leaves error_message null; onPostExecute then opens
            // the results screen with an empty place name unless no_connection is set.
            if( !placejson.equals("")) {



                try {

                    JSONObject obj = new JSONObject(placejson);

                    // When error_message is present, locality_name and state_name stay "" and
                    // onPostExecute shows the message in an alert instead of the results screen.
                    if ( obj.has("error_message")) {

                        // The geocoder's own message is kept for the alert shown in onPostExecute.
                        error_message = obj.getString("error_message");

                    } else {
                        error_message = "none";

                        JSONArray results = obj.getJSONArray("results");

                        // Every address component of every result is scanned, and each match
                        // overwrites the previous one, so the last locality and
                        // administrative_area_level_1 names seen win.
                        for ( int a = 0 ; a < results.length() ; a++ ) {

                            JSONObject objadd = results.getJSONObject(a);
                            if ( objadd.has("address_components")) {

                                JSONArray address_components = objadd.getJSONArray("address_components");

                                for ( int z = 0 ; z < address_components.length() ; z++ ) {
                                    JSONObject longOBJ = address_components.getJSONObject(z);

                                    JSONArray types = longOBJ.getJSONArray("types");

                                    for ( int t = 0 ; t < types.length() ; t++ ) {

                                        String myjson = types.get(t).toString();

                                        if ( myjson.equals("locality")) {

                                            locality_name = longOBJ.getString("long_name");
                                        }


                                        if ( myjson.equals("administrative_area_level_1")) {

                                            state_name = longOBJ.getString("long_name");
                                        }
                                    }
                                }

                            }
                        }

                    }


                } catch (JSONException e) {
                    // A malformed body is reported like a network failure, with the body appended
                    // to the message.
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+placejson;
                }



            }



            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // The progress dialog is dismissed on every outcome, before any alert or new screen
            // appears.
            pd.dismiss();
            // no_connection is checked first, then a geocoder error_message; the results screen
            // opens only when neither applies.
            if ( no_connection ) {
                connection_alert(connection_error);
            } else if ( error_message != null && !error_message.equals("none") ) {
                connection_alert(error_message);
            } else {

                System.out.println(" dkfjksdfksjdfsf "+locality_name);


                // The results screen gets the unrounded coordinates, not the rounded cache-key
                // values, along with the locality name and the category.
                Intent i = new Intent(getActivity(), Travel_Activity_V2.class);
                Bundle b = new Bundle();
                b.putDouble("latitude", lat);
                b.putDouble("longitude", lng);
                b.putString("place_name", locality_name);
                b.putString("search_by", search_by);

                i.putExtras(b);
                startActivity(i);

            }
        }

    }

    /**
     * Plain holder for rating fields, whose getters and setters store and return values without
     * checks.
     */
    public class Rating_Value {

        String review_type;
        String category;
        String rating_type_desc;
        int item_type;
        int rating_total;
        int rating_count;
        int actual_rating_count;
        int rating_type;


        public String getReview_type() {
            return review_type;
        }

        public void setReview_type(String review_type) {
            this.review_type = review_type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getRating_type_desc() {
            return rating_type_desc;
        }

        public void setRating_type_desc(String rating_type_desc) {
            this.rating_type_desc = rating_type_desc;
        }

        public int getItem_type() {
            return item_type;
        }

        public void setItem_type(int item_type) {
            this.item_type = item_type;
        }

        public int getRating_total() {
            return rating_total;
        }

        public void setRating_total(int rating_total) {
            this.rating_total = rating_total;
        }

        public int getRating_count() {
            return rating_count;
        }

        public void setRating_count(int rating_count) {
            this.rating_count = rating_count;
        }

        public int getActual_rating_count() {
            return actual_rating_count;
        }

        public void setActual_rating_count(int actual_rating_count) {
            this.actual_rating_count = actual_rating_count;
        }

        public int getRating_type() {
            return rating_type;
        }

        public void setRating_type(int rating_type) {
            this.rating_type = rating_type;
        }
    }

    /**
     * Fetches the signed-in user's favourite hotel ids with no progress dialog, then lets
     * checkFavorited color the icons.
     */
    public class FavoritedJSON extends AsyncTask<String,String, String> {
        int product_count;
        String status;
        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            // The agent falls back to the text "null" and the company id to an empty string when
            // they are not stored.
            String agent = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

            SharedPreferences company_pref = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);

            String companyID = company_pref.getString("COMPANY_ID", "");


            String url = "https://api.booking-service.example/hotelbookingdev/hotel/?form=miscapps&action=favouritelist"+"&agent="+agent+"&company_id="+companyID;

            System.out.print(url);
            try {
                URL obj = new URL(url);
                HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");


                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                // Lines are joined without their line breaks, which JSON does not need outside
                // string values.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {

                    JSONObject obj_result = new JSONObject(response.toString());

                    JSONArray result = obj_result.getJSONArray("result");

                    fav_hotel_places_id.clear();
                    for(int i = 0; i < result.length(); i++) {
                        JSONObject favourite = result.getJSONObject(i);

                        // This local hotel_id is the favourite's id and shadows the fragment's
                        // field of the same name.
                        String hotel_id = favourite.getString("hotel_id");

                        // The list is filled on the background thread but read only in
                        // onPostExecute, which AsyncTask runs after doInBackground has finished.
                        // It is cleared before each fetch is added, so it holds only the latest
                        // list.
                        fav_hotel_places_id.add(hotel_id);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            // Errors go to connection_alert; on success the freshly filled list is compared with
            // this hotel's id.
            if ( no_connection ) {
                connection_alert(connection_error);
            } else {
                checkFavorited();

            }
        }

    }
    /**
     * Deletes this hotel from the user's favourites while a progress dialog is shown. Only a
     * result status of OK clears already_in_fav_hotel and restores the grey icons; any other
     * status leaves state and icons unchanged without a message.
     */
    public class UnFavorite_Places extends AsyncTask<String,String, String> {
        ProgressDialog pd;
        int product_count;
        String status;
        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(getActivity());
            pd.show();


        }
        @Override
        protected String doInBackground(String... params) {

            String agent = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

            SharedPreferences company_pref = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);

            String companyID = company_pref.getString("COMPANY_ID", "");


            // hotel_id here is the fragment's field, filled by setTravelsDetails.
            String url = "https://api.booking-service.example/hotelbookingdev/hotel/?form=miscapps&action=deleteFavourite"+"&agent="+agent+"&company_id="+companyID+"&hotel_id="+hotel_id;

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

                try {

                    JSONObject obj_result = new JSONObject(response.toString());

                    JSONObject result = obj_result.getJSONObject("result");

                    status = result.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            pd.dismiss();
            if ( no_connection ) {
                connection_alert(connection_error);
            } else {


                System.out.println("here fav "+status);

                // status stays null only when an exception occurred, and in that case
                // no_connection has already sent control to the alert.
                if ( status.equals("OK")) {
                    already_in_fav_hotel = 0;

                    circle_grey.setImageResource(R.drawable.circle_grey);
                    love_grey.setImageResource(R.drawable.love_grey);
                }


            }
        }

    }
    /**
     * The add counterpart of UnFavorite_Places: a result status of OK sets already_in_fav_hotel to
     * 1 and turns both icons red.
     */
    public class Favorite_Places extends AsyncTask<String,String, String> {
        ProgressDialog pd;
        int product_count;
        /**
         * Starts as an empty string, so a status never set by the response fails the OK comparison
         * without a null check.
         */
        String status = "";
        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = createProgressDialog(getActivity());
            pd.show();


        }
        @Override
        protected String doInBackground(String... params) {

            String agent = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");

            SharedPreferences company_pref = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);

            String companyID = company_pref.getString("COMPANY_ID", "");


            // The add request carries the same agent and company id as the list request, plus this
            // hotel's id.
            String url = "https://api.booking-service.example/hotelbookingdev/hotel/?form=miscapps&action=addFavourite"+"&agent="+agent+"&company_id="+companyID+"&hotel_id="+hotel_id;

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

                try {

                    JSONObject obj_result = new JSONObject(response.toString());

                    JSONObject result = obj_result.getJSONObject("result");

                    status = result.getString("status");

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage()+response.toString();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String r) {
            super.onPostExecute(r);
            pd.dismiss();
            if ( no_connection ) {
                connection_alert(connection_error);
            } else {


                System.out.println("here fav "+status);

                if ( status.equals("OK")) {
                    already_in_fav_hotel = 1;
                    circle_grey.setImageResource(R.drawable.circle_red);
                    love_grey.setImageResource(R.drawable.love_red);
                }


            }
        }

    }

}
