/*
 * Shows the overview screen for one travel place, built from two JSON strings passed in as
 * fragment arguments. The details object fills the name, photo, address, hours and other fields,
 * and the rating array is averaged into a star bar and a one-decimal score. onCreateView binds the
 * views and reads the colour, language and login preferences, then calls setDefault. setDefault
 * renders both strings and, only when the saved status is "1", starts background tasks that fetch
 * the user's favourites and reports. Those tasks run HTTP GETs off the main thread and, in
 * onPostExecute, update shared fields (already_in_fav, reported, json_reported) and the heart and
 * report icons. The favourite button and the report dialog read that state, so what they do
 * depends on whether those fetches have finished.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_OverView_Fragment extends Fragment {

    /**
     * Raw argument values copied from the bundle in onCreate. traveldetails_json must parse as a
     * JSON object and travelrating_introjson as a JSON array, or the matching render method shows
     * nothing and only prints the exception.
     */
    String traveldetails_json, travelrating_introjson, search_by, place_name;
    /**
     * Both are reset at the start of setTravelsRating, so calling it again rebuilds the list and
     * the sum instead of adding to them.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<>();
    double total_rating_product = 0;

    ImageView img_item, circle_grey, love_grey, report_purple;
    RelativeLayout image_layout, btnCall, btnLocation, btnFav, btnReport, btnShare;
    TextView txtPlaceName, txtPlaceCity, txtRating, txtIntro, txtAddress, txtTitleWebsite,
            txtTitleEmail, txtEmail, txtWebsite, callLabel, locationLabel, reportLabel, shareLabel,
            favLabel, txtTitleIntro, txtTitleAddress, txtTitleOther, txtHour, txtType,
            txtCuisine, txtTitleHour, txtTitleType, txtTitleCuisine, txtTo_Do,
            txtTo_See, txtTitleTo_Do, txtTitleTo_See;
    MaterialRatingBar ratingBarTravelItem;

    /**
     * Values taken from the details JSON and the preferences. A missing preference here defaults
     * to the text "null", and org.json's getString turns a JSON null into that same text. The
     * checks below therefore compare against the string "null" rather than Java null.
     */
    String telno, ctitle, cstreet, ccity, cposcode, cstate, ccountry, cstreet2, gps_latitude, gps_longtitude,
            postid, pid, nav_top_color, toolbar_color, s_name, logo_color, icon_color, business_start,
            business_start_time, business_end, business_end_time, email, siteurl, cintro, mnamedesc,
            business_start_sec, business_start_time_sec, business_end_sec, business_end_time_sec,
            img_url, button_color, primary_color, secondary_color, tertiary_color, dashboard_color,
            title_color, post_name, whattodo, whattosee, akey, json_reported, status;
    /**
     * Becomes "yes" when Reported_JSON finds the current post among the user's reports.
     * report_dialog_popup prefills the dialog from json_reported only in that case.
     */
    String reported = "no";
    /**
     * already_in_fav is 1 when this post is in the user's favourites and 0 otherwise. setDefault
     * resets it, checkFavorited and the two favourite tasks change it, and the favourite button
     * reads it to choose between adding and removing.
     */
    int transparent_color, position_reported, already_in_fav, array_to_remove_fav;
    ArrayList<String> fav_places = new ArrayList<>();
    ArrayList<String> fav_places_id = new ArrayList<>();
    ArrayList<String> fav_places_search_by = new ArrayList<>();
    SharedPreferences mSharedPreferences;
    SharedPreferences.Editor mEditor;
    /**
     * This instance is created only to call its getPreferences helper for the saved "status"
     * value. It is never shown as a screen.
     */
    Login_Page_Activity loginstatus;
    String language;

    /**
     * Holds the four fixed report types. onCreateView clears and refills it each time it runs, and
     * the report dialog's adapter displays it.
     */
    ArrayList<Model_Reported_List> model_reported_lists = new ArrayList<>();
    Context context_language;
    Resources resources_language;

    // ---- REPORT ----- //
    ArrayList<String> favorited_item = new ArrayList<>();
    /**
     * Collects the post_id of every report returned by Reported_JSON. onPostExecute scans it to
     * decide whether the current post has already been reported.
     */
    ArrayList<String> reported_item = new ArrayList<>();
    /**
     * Holds one text flag, "0" or "1", per report type. Index i stands for type id i+1. The
     * adapter's checkboxes, the prefill step and the submit handler all read and write this same
     * list.
     */
    ArrayList<String> boolean_checkbox_report  = new ArrayList<>();
    /**
     * Rebuilt on each submit from the set flags, as quoted ids ready to be placed inside a JSON
     * array.
     */
    ArrayList<String> id_reported_checkbox  = new ArrayList<>();

    /**
     * The bundle keys here must match the ones read in onCreate. Fragment arguments are kept when
     * the system recreates the fragment, so the JSON is available again after a configuration
     * change.
     */
    public static Travel_Details_OverView_Fragment newInstance(String travel_details_json, String travel_rating_json, String search_by, String place_name, String pid, String post_name) {
        Travel_Details_OverView_Fragment travel_details_overView_fragment = new Travel_Details_OverView_Fragment();

        Bundle args = new Bundle();
        args.putString("JSON_TRAVELDETAILS", travel_details_json);
        args.putString("JSON_TRAVELRATING", travel_rating_json);
        args.putString("SEARCH_BY", search_by);
        args.putString("PLACE_NAME", place_name);
        args.putString("PID", pid);
        args.putString("POST_NAME", post_name);
        travel_details_overView_fragment.setArguments(args);
        return travel_details_overView_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is built without arguments, every field read below stays null.
        if (getArguments() != null) {
            traveldetails_json = getArguments().getString("JSON_TRAVELDETAILS");
            travelrating_introjson = getArguments().getString("JSON_TRAVELRATING");
            search_by = getArguments().getString("SEARCH_BY");
            place_name = getArguments().getString("PLACE_NAME");
            pid = getArguments().getString("PID");
            post_name = getArguments().getString("POST_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.travel_details_overview_frag, container, false);

        image_layout = (RelativeLayout) view.findViewById(R.id.image_layout);
        img_item = (ImageView) view.findViewById(R.id.img_item);

        txtPlaceName = (TextView) view.findViewById(R.id.txtPlaceName);
        txtPlaceCity = (TextView) view.findViewById(R.id.txtPlaceCity);
        txtIntro = (TextView) view.findViewById(R.id.txtIntro);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtHour = (TextView) view.findViewById(R.id.txtHour);
        txtType = (TextView) view.findViewById(R.id.txtType);
        txtCuisine = (TextView) view.findViewById(R.id.txtCuisine);
        txtTo_Do = (TextView) view.findViewById(R.id.txtTo_Do);
        txtTo_See = (TextView) view.findViewById(R.id.txtTo_See);
        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        txtWebsite = (TextView) view.findViewById(R.id.txtWebsite);

        txtRating = (TextView) view.findViewById(R.id.txtRating);
        ratingBarTravelItem = (MaterialRatingBar) view.findViewById(R.id.ratingBarTravelItem);

        btnCall = (RelativeLayout) view.findViewById(R.id.btnCall);
        btnLocation = (RelativeLayout) view.findViewById(R.id.btnLocation);
        btnShare = (RelativeLayout) view.findViewById(R.id.btnShare);

        btnFav = (RelativeLayout) view.findViewById(R.id.btnFav);
        btnReport = (RelativeLayout) view.findViewById(R.id.btnReport);

        txtTitleWebsite = (TextView) view.findViewById(R.id.txtTitleWebsite);
        txtTitleEmail = (TextView) view.findViewById(R.id.txtTitleEmail);

        circle_grey = (ImageView) view.findViewById(R.id.circle_grey);
        love_grey = (ImageView) view.findViewById(R.id.love_grey);
        report_purple = (ImageView) view.findViewById(R.id.report_purple);

        callLabel = (TextView) view.findViewById(R.id.callLabel);
        locationLabel = (TextView) view.findViewById(R.id.locationLabel);
        favLabel = (TextView) view.findViewById(R.id.favLabel);
        shareLabel = (TextView) view.findViewById(R.id.shareLabel);
        reportLabel = (TextView) view.findViewById(R.id.reportLabel);

        txtTitleIntro = (TextView) view.findViewById(R.id.txtTitleIntro);
        txtTitleAddress = (TextView) view.findViewById(R.id.txtTitleAddress);
        txtTitleOther = (TextView) view.findViewById(R.id.txtTitleOther);
        txtTitleHour = (TextView) view.findViewById(R.id.txtTitleHour);
        txtTitleType = (TextView) view.findViewById(R.id.txtTitleType);
        txtTitleCuisine = (TextView) view.findViewById(R.id.txtTitleCuisine);
        txtTitleEmail = (TextView) view.findViewById(R.id.txtTitleEmail);
        txtTitleWebsite = (TextView) view.findViewById(R.id.txtTitleWebsite);
        txtTitleTo_Do = (TextView) view.findViewById(R.id.txtTitleTo_Do);
        txtTitleTo_See = (TextView) view.findViewById(R.id.txtTitleTo_See);

        // Each colour defaults to the text "null". The report dialog passes toolbar, secondary and
        // button to Color.parseColor, which throws IllegalArgumentException on text that is not a
        // colour. So these preferences must hold real colour strings before the report dialog is
        // opened.
        SharedPreferences theme_color_pref = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = theme_color_pref.getString("primary", "null");
        secondary_color = theme_color_pref.getString("secondary", "null");
        tertiary_color = theme_color_pref.getString("tertiary", "null");
        button_color = theme_color_pref.getString("button", "null");
        title_color = theme_color_pref.getString("title", "null");
        dashboard_color = theme_color_pref.getString("dashboard", "null");
        nav_top_color = theme_color_pref.getString("nav_top", "null");
        logo_color = theme_color_pref.getString("logo", "null");
        icon_color = theme_color_pref.getString("icon", "null");
        toolbar_color = theme_color_pref.getString("toolbar", "null");
        transparent_color = theme_color_pref.getInt("transparent", 0);

        // The saved language defaults to "en". Labels are read through resources_language, the
        // resources of the context returned by setLocale, so they follow the saved choice rather
        // than the device locale.
        SharedPreferences setting_lang_pref = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = setting_lang_pref.getString("language", "en");
        LocaleHelper.getLanguage(getActivity());
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        SharedPreferences login_pref = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        // The access key goes into every request URL below and falls back to the text "null" when
        // no user is stored.
        akey = login_pref.getString("access_key", "null");

        loginstatus = new Login_Page_Activity();
        // The report and favourite buttons and setDefault treat only a status of exactly "1" as
        // signed in.
        status = loginstatus.getPreferences(getActivity(), "status");

        Log.d("status", status);

        // Must run after every findViewById above and after status and resources_language are set.
        // setDefault writes labels into these views, reads status, and starts the tasks that later
        // touch the icons.
        setDefault();

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is involved. telno comes from
                // setTravelsDetails.
                Uri number = Uri.parse("tel:" + telno);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        btnLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMap();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared link is built from the place_name, pid and post_name arguments, not
                // from the parsed details. A missing argument appears in the link as the text
                // "null".
                String shareBody = "https://tourportal.example/on/guide/"+place_name+"/"+pid+"/@"+post_name;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share link using"));
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.equals("1")) {
                    report_dialog_popup();
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status.equals("1")) {
                    // Until Favorite_JSON finishes, already_in_fav is still 0, so an early tap
                    // always goes to the add-favourite request.
                    if (already_in_fav == 1) {
                        new UnFavorite_Places().execute();
                    } else {
                        new Favorite_Places().execute();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please sign in", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The ids "1" to "4" are one more than each type's list index. The submit handler builds
        // ids as index+1 and the prefill maps them back the same way, so this order must not
        // change.
        model_reported_lists.clear();
        Model_Reported_List model_reported_list = new Model_Reported_List();
        model_reported_list.setId("1");
        model_reported_list.setReport_type("Incorrect phone number");
        model_reported_lists.add(model_reported_list);

        model_reported_list = new Model_Reported_List();
        model_reported_list.setId("2");
        model_reported_list.setReport_type("Incorrect address");
        model_reported_lists.add(model_reported_list);

        model_reported_list = new Model_Reported_List();
        model_reported_list.setId("3");
        model_reported_list.setReport_type("Permanently Closed");
        model_reported_lists.add(model_reported_list);

        model_reported_list = new Model_Reported_List();
        model_reported_list.setId("4");
        model_reported_list.setReport_type("Information Outdated");
        model_reported_lists.add(model_reported_list);

        // Adds one "0" flag per report type so the flag list lines up by index with
        // model_reported_lists before the dialog can be opened.
        for (int i = 0; i < model_reported_lists.size(); i++) {
            boolean_checkbox_report.add("0");
        }

        return view;
    }

    /**
     * Stores the array length under arrayName + "_size" and each element under arrayName + "_" +
     * index, in the "preferencename" file. For example, {"a","b"} saved as "x" gives x_size=2,
     * x_0="a" and x_1="b". commit writes synchronously and returns whether the write succeeded.
     */
    public boolean saveArray(String[] array, String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString(arrayName + "_" + i, array[i]);
        return editor.commit();
    }

    /**
     * Fills the translated labels, sizes the photo, renders details and rating, resets the
     * favourite display to grey, and for a signed-in user starts the favourite and report lookups.
     * The icons always begin grey and can only turn red or filled once those lookups finish.
     */
    public void setDefault() {

        callLabel.setText(resources_language.getString(R.string.travel_details_call));
        locationLabel.setText(resources_language.getString(R.string.travel_details_location));
        favLabel.setText(resources_language.getString(R.string.travel_favourite));
        shareLabel.setText(resources_language.getString(R.string.travel_details_share));
        reportLabel.setText(resources_language.getString(R.string.travel_details_report));

        txtTitleIntro.setText(resources_language.getString(R.string.introduction));
        txtTitleAddress.setText(resources_language.getString(R.string.address));
        txtTitleOther.setText(resources_language.getString(R.string.other_information));
        txtTitleHour.setText(resources_language.getString(R.string.business_hour));
        txtTitleType.setText(resources_language.getString(R.string.type));
        txtTitleCuisine.setText(resources_language.getString(R.string.cuisine));
        txtTitleEmail.setText(resources_language.getString(R.string.email_short));
        txtTitleWebsite.setText(resources_language.getString(R.string.website));
        txtTitleTo_Do.setText(resources_language.getString(R.string.to_do));
        txtTitleTo_See.setText(resources_language.getString(R.string.to_see));

        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
        // The width defaults to 700 when no screen width was saved. The height is that width times
        // a fixed factor: 700 gives (int)(700 × 0.73358) = 513.
        int res = mSharedPreferences.getInt("Width", 700);

        ViewGroup.LayoutParams layoutParams = img_item.getLayoutParams();
        layoutParams.width = res;
        layoutParams.height = (int) (res * 0.73358);
        img_item.setAdjustViewBounds(true);
        img_item.setLayoutParams(layoutParams);

        // Each of these calls catches its own JSONException, so bad rating JSON does not stop the
        // details from showing, and the other way round.
        setTravelsDetails();
        setTravelsRating();

        // Resetting here lets a repeated setDefault start from an unfavourited state.
        // Favorite_JSON may then set the flag to 1 again through checkFavorited.
        already_in_fav = 0;

        circle_grey.setImageResource(R.drawable.circle_grey);
        love_grey.setImageResource(R.drawable.love_grey);

        // Both lookups send akey. They are skipped when the user is not signed in, so reported
        // stays "no" and the icons stay grey.
        if (status.equals("1")) {
            new Favorite_JSON().execute();
            new Reported_JSON().execute();
        }
    }

    /**
     * Reads every field from the details object, then writes the text views and starts the photo
     * load. getString throws JSONException on a missing key, which skips every later assignment
     * and view update. Fields after that key keep their earlier values and the views keep their
     * layout text.
     */
    public void setTravelsDetails() {
        try {
            JSONObject item_data = new JSONObject(traveldetails_json);

            ctitle = item_data.getString("ctitle");
            postid = item_data.getString("pid");

            telno = item_data.getString("telno");
            ccity = item_data.getString("ccity");
            cposcode = item_data.getString("cposcode");
            cstate = item_data.getString("cstate");
            ccountry = item_data.getString("ccountry");
            cintro = item_data.getString("cintro");

            cstreet = item_data.getString("cstreet");
            cstreet2 = item_data.getString("cstreet2");

            // With street "Jalan A", an empty or "null" cstreet2 and postcode "50000", the result
            // is "Jalan A, 50000". With cstreet2 "Blok B", it is "Jalan A Blok B, 50000".
            if (cstreet2.equals("") || cstreet2.equals("null")) {
                cstreet = cstreet + ", " + cposcode;
            } else {
                cstreet = cstreet + " " + cstreet2 + ", " + cposcode;
            }

            business_start = item_data.getString("business_start");
            business_start_time = item_data.getString("business_start_time");
            business_end = item_data.getString("business_end");
            business_end_time = item_data.getString("business_end_time");

            business_start_sec = item_data.getString("business_start_sec");
            business_start_time_sec = item_data.getString("business_start_time_sec");
            business_end_sec = item_data.getString("business_end_sec");
            business_end_time_sec = item_data.getString("business_end_time_sec");

            mnamedesc = item_data.getString("mnamedesc");
            s_name = item_data.getString("s_name");
            whattodo = item_data.getString("whattodo");
            whattosee = item_data.getString("whattosee");
            email = item_data.getString("email");
            siteurl = item_data.getString("siteurl");
            gps_latitude = item_data.getString("gps_latitude");
            gps_longtitude = item_data.getString("gps_longtitude");

            txtPlaceName.setText(ctitle);

            // The photo path is made only from the post id, so every post with the same id gets
            // the same image.
            img_url ="http://storage.picstore.example/image/travel/upload/" + postid + "/re-image1.jpg";

            System.out.println("image url -> " + img_url);

            // Picasso loads the photo asynchronously. fit() waits for the view to be measured and
            // scales to its size. The progress animation shows while loading, and img_placeholder
            // replaces it if the load fails.
            Picasso.with(getActivity())
                    .load(img_url)
                    .fit().centerCrop()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(img_item);

            // city line shown under the name; the address below keeps the raw city
            String city;
            // A city of "null", empty or a single space counts as absent.
            if (ccity.equals("null") || ccity.equals("") || ccity.equals(" ")) {
                city = "";
            } else {
                city = ccity;
            }

            if (!cstate.equals("null") && !cstate.equals("") && !cstate.equals(" ")) {
                // Only a city longer than two characters is joined with the state. For example,
                // "Ipoh" with "Perak" gives "Ipoh, Perak", while "" or a one- or two-letter city
                // with "Perak" gives just "Perak".
                if (city.length() > 2) {
                    city = city + ", " + cstate;
                } else {
                    city = cstate;
                }
            }

            txtPlaceCity.setText(city);
            txtIntro.setText(cintro);

            // The address joins the raw city and state, so values shown as blank in the city line
            // can appear here as "null" or as empty slots between commas.
            txtAddress.setText(cstreet + ", " + ccity + ", " + cstate + ", " + ccountry);

            // Day and time fields are joined with no separator between them. The second range,
            // after ", ", is added only when business_start_sec is neither empty nor "null".
            String business_hour = business_start + business_start_time + " - " + business_end + business_end_time;
            String business_hour2;

            if (business_start_sec.equals("null") || business_start_sec.equals("")) {
                business_hour2 = "";
            } else {
                business_hour2 = ", " + business_start_sec + business_start_time_sec + " - " + business_end_sec + business_end_time_sec;
            }

            txtHour.setText(business_hour + business_hour2);
            txtType.setText(mnamedesc);

            // Cuisine, to-do and to-see show "-" when empty, while email and website hide both the
            // value and its title below.
            if (!s_name.equals("") && !s_name.equals("null")) {
                txtCuisine.setText(toTitleCase(s_name));
            } else {
                s_name = "-";
                txtCuisine.setText(s_name);
            }

            if (!whattodo.equals("") && !whattodo.equals("null")) {
                txtTo_Do.setText(toTitleCase(whattodo));
            } else {
                whattodo = "-";
                txtTo_Do.setText(whattodo);
            }

            if (!whattosee.equals("") && !whattosee.equals("null")) {
                txtTo_See.setText(toTitleCase(whattosee));
            } else {
                whattosee = "-";
                txtTo_See.setText(whattosee);
            }

            if (!email.equals("") && !email.equals("null")) {
                // toTitleCase only raises the first letter of each space-separated word, so
                // "info@site" is shown as "Info@site".
                txtEmail.setText(toTitleCase(email));
            } else {
                txtEmail.setVisibility(View.GONE);
                txtTitleEmail.setVisibility(View.GONE);
            }

            if (!siteurl.equals("") && !siteurl.equals("null")) {
                txtWebsite.setText(toTitleCase(siteurl));
            } else {
                txtWebsite.setVisibility(View.GONE);
                txtTitleWebsite.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after Favorite_JSON has filled favorited_item, and needs postid to be set by
     * setTravelsDetails first. The first matching id turns the icons red and sets the flag. With
     * no match nothing changes, so the grey state from setDefault remains.
     */
    public void checkFavorited() {
        for (int i = 0; i < favorited_item.size(); i++) {
            if (postid.equals(favorited_item.get(i))) {
                System.out.println("DAHHHHH");
                already_in_fav = 1;

                circle_grey.setImageResource(R.drawable.circle_red);
                love_grey.setImageResource(R.drawable.love_red);
                break;
            }
        }
    }

    /**
     * Builds a Rating_Value for each array entry, then averages the per-entry means into a score
     * that is shown both on the bar and as text.
     */
    public void setTravelsRating() {
        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);
            rating_values.clear();
            total_rating_product = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                Rating_Value rating_value = new Rating_Value();

                JSONObject item_data = jsonArray.getJSONObject(i);
                String review_type = item_data.getString("review_type");
                String category = item_data.getString("category");
                int rating_type = item_data.getInt("rating_type");
                String rating_type_desc = item_data.getString("rating_type_desc");
                int rating_total = item_data.getInt("rating_total");
                int rating_count = item_data.getInt("rating_count");
                int actual_rating_count = item_data.getInt("actual_rating_count");

                rating_value.setReview_type(review_type);
                rating_value.setCategory(category);
                rating_value.setRating_type(rating_type);
                rating_value.setRating_type_desc(rating_type_desc);
                rating_value.setRating_total(rating_total);
                rating_value.setRating_count(rating_count);
                rating_value.setActual_rating_count(actual_rating_count);
                rating_values.add(rating_value);
            }

            // rating
            for (int j = 0; j < rating_values.size(); j++) {
                Rating_Value rating_value = rating_values.get(j);
                // An entry with a zero total adds nothing to the sum but is still counted in the
                // divisor below. A zero total also means a zero rating_count never reaches the
                // division.
                if (rating_value.getRating_total() != 0) {
                    double rating_total = rating_value.getRating_total();
                    int rating_count = rating_value.getRating_count();

                    Double total_rating_value = rating_total / (double) rating_count; // overall

                    total_rating_product += total_rating_value;
                }
            }
            // Each mean is divided by 20 and then by the entry count. For example, a single entry
            // with total 400 over 5 ratings has mean 80, and 80 / 20 / 1 = 4.0. If a second entry
            // has total 0, the result is 80 / 20 / 2 = 2.0. An empty array gives 0.
            double total_rating = rating_values.isEmpty() ? 0 : total_rating_product / 20 / (double) rating_values.size();

            // Locale.US forces a "." decimal point, so Float.parseFloat can read the text back in
            // any device locale. A score of 3.96 becomes "4.0".
            String total_rating_format = String.format(Locale.US, "%.1f", total_rating);

            ratingBarTravelItem.setRating(Float.parseFloat(total_rating_format));
            txtRating.setText(total_rating_format);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the place in the maps app when its package is installed, and otherwise shows a dialog
     * that can only be closed with its button.
     */
    protected void showMap() {

        Boolean isGoogleMapsInstalled = false;
        PackageManager pm = getActivity().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed. The
            // catch then leaves the flag false.
            pm.getPackageInfo("com.google.android.apps.maps", 0);
            isGoogleMapsInstalled = true;
        } catch (Exception e) {
            e.printStackTrace();
            isGoogleMapsInstalled = false;
        }

        if (isGoogleMapsInstalled == true) {
            // Latitude 3.1, longitude 101.6 and title "Museum" give "geo:0,0?q=3.1,101.6(Museum)".
            // The query marks the point, and the text in parentheses is its label.
            String location = "geo:0,0?q=" + gps_latitude + "," + gps_longtitude + "(" + ctitle + ")";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(location));
            startActivity(intent);
        } else if (isGoogleMapsInstalled == false) {
            // setCancelable(false) ignores the back key and outside taps, so only the "Got It"
            // button closes this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Google Maps Not Found");
            builder.setMessage("Google Maps Not Installed")
                    .setCancelable(false)
                    .setNeutralButton("Got It", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Builds a bottom sheet-style dialog listing the report types as checkboxes with a free-text
     * box. It prefills both from json_reported when the post was already reported, and on submit
     * packs the choices into JSON and sends it with Report_Places.
     */
    private void report_dialog_popup() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.popup_report, null);
        TextView txtBigTitle = (TextView) view.findViewById(R.id.txtBigTitle);
        RelativeLayout title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        RelativeLayout report_layout = (RelativeLayout) view.findViewById(R.id.report_layout);
        RecyclerView rv_report_type = (RecyclerView) view.findViewById(R.id.rv_report_type);
        EditText etReport_reportpopup = (EditText) view.findViewById(R.id.etReport);

        // The window gets full width, bottom gravity and a transparent background, so only the
        // rounded title and button shapes show through.
        final Dialog report_dialog = new Dialog(getActivity());
        report_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        report_dialog.setContentView(view);
        report_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(report_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        report_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        report_dialog.getWindow().setAttributes(lp);
        report_dialog.getWindow().setGravity(Gravity.BOTTOM);
        report_dialog.show();

        // ---- DEFAULT ---- //
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.report));
        btnSubmit.setText(resources_language.getString(R.string.submit));

        // ---- fill color and rounded top corners for title ---- //
        GradientDrawable shape_title = new GradientDrawable();
        shape_title.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in that order. Only the top two corners are rounded.
        shape_title.setCornerRadii(new float[]{30, 30, 30, 30, 0, 0, 0, 0});
        shape_title.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape_title);

        // ---- fill color and rounded corners for button ---- //
        GradientDrawable shape_button = new GradientDrawable();
        shape_button.setShape(GradientDrawable.RECTANGLE);
        shape_button.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape_button.setColor(Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(shape_button);

        btnSubmit.setTextColor(Color.parseColor(button_color));

        // Expected shape: {"array":{"checkbox":["1","3"],"text":"..."}}. Flags set here stay "1"
        // in the shared list until a checkbox clears them.
        if (reported.equals("yes")) {
            System.out.println(json_reported);

            try {
                JSONObject item_data_array = new JSONObject(json_reported);
                JSONObject item_data = item_data_array.getJSONObject("array");
                JSONArray checkbox = item_data.getJSONArray("checkbox");

                for (int i=0; i<checkbox.length(); i++){

                    // checkbox.get returns the raw element, so only string entries "1" to "4" set
                    // a flag. Numeric entries or other ids are ignored.
                    if (checkbox.get(i).equals("1")) {
                        boolean_checkbox_report.set(0, "1");
                    } else if (checkbox.get(i).equals("2")) {
                        boolean_checkbox_report.set(1, "1");
                    } else if (checkbox.get(i).equals("3")) {
                        boolean_checkbox_report.set(2, "1");
                    } else if (checkbox.get(i).equals("4")) {
                        boolean_checkbox_report.set(3, "1");
                    }
                }
                // A missing "text" key throws here, after the checkbox flags have already been
                // applied.
                etReport_reportpopup.setText(item_data.getString("text"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter is created after prefilling so the first binds already show the saved
        // checkbox states.
        ReportListAdapter report_list_adapter = new ReportListAdapter(getActivity(), model_reported_lists);
        rv_report_type.setAdapter(report_list_adapter);
        rv_report_type.setLayoutManager(new LinearLayoutManager(getActivity()));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the shared flags at tap time, so it sees whatever the checkboxes set while
                // the dialog was open.
                String report_string = etReport_reportpopup.getText().toString();

                String id_edited;
                id_reported_checkbox.clear();
                for (int i = 0; i < boolean_checkbox_report.size(); i++) {
                    if (boolean_checkbox_report.get(i).equals("1")) {
                        // Flags ["1","0","1","0"] give the quoted ids "1" and "3".
                        id_edited = "\"" + (i + 1) + "\"";
                        id_reported_checkbox.add(id_edited);
                    }
                }
                // ArrayList.toString joins its items with ", " inside brackets, which here is a
                // valid JSON array. The example above gives {"array":{"checkbox":["1",
                // "3"],"text":"..."}}, and no ticks gives []. JSONObject.quote escapes the typed
                // text.
                report_string = "{\"array\":{\"checkbox\":" + id_reported_checkbox + ",\"text\":" + JSONObject.quote(report_string) + "}}";

                System.out.println(report_string);

                // The dialog closes at once, and Report_Places shows its own progress dialog while
                // the request runs.
                new Report_Places(report_string).execute();

                report_dialog.dismiss();
            }
        });

        // Tapping the report area focuses the text box and forces the soft keyboard open.
        // ADJUST_PAN shifts the activity window so the field stays visible.
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("CLICKKKKKKDFJSFKSFJD ");

                etReport_reportpopup.setFocusableInTouchMode(true);
                etReport_reportpopup.requestFocus();

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * Upper-cases the first character after each Unicode space character and leaves every other
     * character as it is. "kuala lumpur" becomes "Kuala Lumpur" and "nasi LEMAK" becomes "Nasi
     * LEMAK". An empty string returns "".
     */
    public static String toTitleCase(String givenString) {
        StringBuilder title = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : givenString.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }
            title.append(c);
        }
        return title.toString();
    }

    /**
     * show() runs before setContentView because a ProgressDialog builds its own layout when it is
     * first shown, which would replace a layout set earlier. A BadTokenException, thrown when the
     * context has no usable window, is swallowed so callers still get a dialog object.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the custom progress layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Re-reads the saved language on every call while attached, otherwise keeps the last one read,
     * and appends it only when it is neither empty nor
     * "null". The URL must already have a query string, because "&" is used. For example,
     * "...?app=1" with "ms" saved becomes "...?app=1&lang=ms".
     */
    public String addLangAPI(String url) {
        Context activity = getActivity();
        if (activity != null) {
            SharedPreferences setting_lang_pref = activity.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
            language = setting_lang_pref.getString("language", "en");
        }
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            url = url + "&lang=" + language;
        }
        return url;
    }

    /**
     * Shows msg, the error text gathered by a task, under an empty title with a single OK button.
     */
    public void connection_alert(String msg) {
        // A request that ends after the screen was left has no window to show this on.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("");
        alert.setMessage(msg);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alert.show();
    }

    /**
     * Binds each report type to a row with a checkbox whose state is read from, and written back
     * to, the fragment's boolean_checkbox_report at the same position.
     */
    public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportListViewHolder> {

        Context context;
        ArrayList<Model_Reported_List> model_reported_lists;

        public ReportListAdapter(Context c, ArrayList<Model_Reported_List> m) {
            context = c;
            model_reported_lists = m;
        }

        @Override
        public ReportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.cardview_reportlist, parent, false);

            return new ReportListViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ReportListViewHolder holder, final int position) {

            final Model_Reported_List model_reported_list = model_reported_lists.get(position);

            // The checked state comes from the shared flags rather than the row, so recycled rows
            // show the correct state for their position.
            if (boolean_checkbox_report.get(position).equals("1")) {
                holder.checkbox.setChecked(true);
            } else {
                holder.checkbox.setChecked(false);
            }
            holder.txtReport.setText(model_reported_list.getReport_type());

            // By the time onClick runs, the checkbox has already toggled itself. isChecked
            // therefore gives the new state, which is copied into the flag for this position.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.checkbox.isChecked()) {
                        holder.checkbox.setChecked(false);
                        holder.checkbox.setVisibility(View.VISIBLE);
                        boolean_checkbox_report.set(position, "0");
                    } else {
                        boolean_checkbox_report.set(position, "1");
                        holder.checkbox.setChecked(true);
                        holder.checkbox.setVisibility(View.VISIBLE);

                    }
                }
            });

            // This listener only ever clears a flag. Setting a flag happens in the click listener
            // above.
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        boolean_checkbox_report.set(position, "0");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_reported_lists.size();
        }

        public class ReportListViewHolder extends RecyclerView.ViewHolder {

            TextView txtReport;
            CheckBox checkbox;

            public ReportListViewHolder(View itemView) {
                super(itemView);

                txtReport = (TextView) itemView.findViewById(R.id.txtReport);
                checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
            }
        }

    }


    /**
     * Holds a report type's id and its label. The id is the text number that the prefill step and
     * the submit handler map to a list position.
     */
    public class Model_Reported_List {
        String id;
        String report_type;

        public String getId() { return id; }

        public void setId(String id) { this.id = id; }

        public String getReport_type() { return report_type; }

        public void setReport_type(String report_type) { this.report_type = report_type; }

    }

    /**
     * Fetches every report made with akey. It collects all reported post ids and keeps the
     * description of the current post in json_reported. onPostExecute then sets reported and the
     * filled icon when the post is among them.
     */
    public class Reported_JSON extends AsyncTask<String, String, String> {

        int product_count;
        String success, report_string;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            String view_url = "https://tourportal.example/action/action.php?app=1&method=report&action=view&aKey=" + akey + "&platform=hotel";
            String view_url_final = addLangAPI(view_url);
            // Spaces are replaced after the language is appended, so spaces from akey or the
            // language value are covered as well.
            view_url_final = view_url_final.replace(" ", "%20");

            try {
                URL url = new URL(view_url_final);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine strips line breaks, so multi-line bodies are joined directly before
                // parsing.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println(response.toString());

                // A body that is not the expected JSON is handled like a network failure, and the
                // raw body is added to the alert text.
                try {
                    JSONObject getReportval = new JSONObject(response.toString());

                    JSONArray getResult = getReportval.getJSONArray("result");

                    for (int i = 0; i < getResult.length(); i++) {
                        JSONObject result = getResult.getJSONObject(i);

                        reported_item.add(result.getString("post_id"));

                        // Matching uses the postid read by setTravelsDetails. If several reports
                        // match, the last one's description is kept.
                        if (postid.equals(result.getString("post_id"))){

                            json_reported = result.getString("report_description");

                        }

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

            // After a failure nothing changes, so reported stays "no" and the dialog opens without
            // prefill.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                for (int i=0; i<reported_item.size(); i++) {
                    if (postid.equals(reported_item.get(i))) {

                        reported = "yes";

                        report_purple.setImageResource(R.drawable.report_purple_filled);
                    }
                }
            }
        }

    }

    /**
     * Sends the report JSON for the current post and shows a progress dialog while it runs. On
     * success it refreshes the report state and thanks the user.
     */
    public class Report_Places extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        int product_count;
        String success, report_string;
        boolean no_connection = false;
        String connection_error = "";

        public Report_Places(String report_string) {
            this.report_string = report_string;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        protected String doInBackground(String... args) {

            // Uri.encode turns the braces, quotes and spaces in the JSON into percent escapes so
            // the JSON stays inside one query value.
            String report_url = "https://tourportal.example/action/action.php?app=1&method=report&target=" + postid + "&value=" + Uri.encode(report_string) + " &type=wrong&aKey=" + akey + "&platform=hotel";
            String report_url_final = addLangAPI(report_url);
            report_url_final = report_url_final.replace(" ", "%20");

            try {
                URL url = new URL(report_url_final);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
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
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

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

            // The spinner is closed before the result is checked, so it closes on failure as well.
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                for (int i=0; i<model_reported_lists.size(); i++) {
                    boolean_checkbox_report.add("0");
                }
                // Fetching again updates reported and json_reported, so reopening the dialog shows
                // what was just sent.
                new Reported_JSON().execute();

                Toast.makeText(getActivity(), "Thank you for contribution. To view your report, please click the report button ", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Plain holder for one rating entry. setTravelsRating uses only rating_total and rating_count
     * to compute the score.
     */
    public class Rating_Value {
        String review_type, category, rating_type_desc;
        int item_type, rating_total, rating_count, rating_type, actual_rating_count;

        public String getReview_type() { return review_type; }

        public void setReview_type(String review_type) { this.review_type = review_type; }

        public String getCategory() { return category; }

        public void setCategory(String category) { this.category = category; }

        public String getRating_type_desc() { return rating_type_desc; }

        public void setRating_type_desc(String rating_type_desc) { this.rating_type_desc = rating_type_desc; }

        public int getItem_type() { return item_type; }

        public void setItem_type(int item_type) { this.item_type = item_type; }

        public int getRating_total() { return rating_total; }

        public void setRating_total(int rating_total) { this.rating_total = rating_total; }

        public int getRating_count() { return rating_count; }

        public void setRating_count(int rating_count) { this.rating_count = rating_count; }

        public int getActual_rating_count() { return actual_rating_count; }

        public void setActual_rating_count(int actual_rating_count) { this.actual_rating_count = actual_rating_count; }

        public int getRating_type() { return rating_type; }

        public void setRating_type(int rating_type) { this.rating_type = rating_type; }
    }

    /**
     * Replaces favorited_item with the post ids the user has favourited, then lets checkFavorited
     * mark this post red if it is one of them.
     */
    public class Favorite_JSON extends AsyncTask<String, String, String> {

        int product_count;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {

            String view_url = "https://tourportal.example/action/action.php?app=1&method=favorite&action=view&aKey=" + akey + "&platform=hotel";
            String view_url_final = addLangAPI(view_url);

            try {
                URL url = new URL(view_url_final);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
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
                    JSONObject getWishlistval = new JSONObject(response.toString());

                    JSONArray getResult = getWishlistval.getJSONArray("result");

                    // Clearing before the loop makes a repeated run replace the list rather than
                    // add to it.
                    favorited_item.clear();
                    for (int i = 0; i < getResult.length(); i++) {
                        JSONObject result = getResult.getJSONObject(i);

                        String post_id = result.getString("post_id");
                        favorited_item.add(post_id);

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

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // checkFavorited can only turn the icons red. A post that is not a favourite keeps
                // the grey state set by setDefault.
                checkFavorited();

            }

        }
    }

    /**
     * Asks the server to remove the current post from favourites. It turns the icons grey and sets
     * the flag to 0 only when the reply's success value is exactly "unfavourite".
     */
    public class UnFavorite_Places extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        int product_count;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        protected String doInBackground(String... args) {

            String fav_url = "https://tourportal.example/action/action.php?app=true&method=favorite&target=" + postid + "&action=unfavorite&aKey=" + akey + "&platform=hotel";
            String fav_url_final = addLangAPI(fav_url);

            try {
                URL url = new URL(fav_url_final);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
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
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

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

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                System.out.println("here unfav " + success);

                // Any other success text leaves the flag and the icons as they were.
                if (success.equals("unfavourite")) {
                    System.out.println("okay unfav");

                    already_in_fav = 0;

                    circle_grey.setImageResource(R.drawable.circle_grey);
                    love_grey.setImageResource(R.drawable.love_grey);
                }
            }
        }
    }

    /**
     * Asks the server to add the current post to favourites. It turns the icons red and sets the
     * flag to 1 only when the reply's success value is exactly "favourite".
     */
    public class Favorite_Places extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        int product_count;
        String success;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        protected String doInBackground(String... args) {

            String fav_url = "https://tourportal.example/action/action.php?app=true&method=favorite&target=" + postid + "&action=favorite&aKey=" + akey + "&platform=hotel";
            String fav_url_final = addLangAPI(fav_url);

            try {
                URL url = new URL(fav_url_final);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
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
                    JSONObject jsonObject = new JSONObject(response.toString());
                    success = jsonObject.getString("success");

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

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                System.out.println("here fav " + success);

                // Any other success text leaves already_in_fav at 0, so the next tap sends another
                // add request.
                if (success.equals("favourite")) {
                    System.out.println("okay fav " + success);

                    already_in_fav = 1;

                    circle_grey.setImageResource(R.drawable.circle_red);
                    love_grey.setImageResource(R.drawable.love_red);
                }
            }
        }
    }

}
