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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fxn.pix.Pix;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_Review_Fragment extends Fragment {

    /**
     * Three header controls. btnuseful and btnlatest reload the review list in another order.
     * btnwrite opens the review popup only when status marks the user as logged in. Their bordered
     * backgrounds come from setButtonColour.
     */
    RelativeLayout btnuseful, btnlatest, btnwrite;

    /**
     * Shows one row per rating category from rating_values, bound through Rating_Adapter.
     */
    RecyclerView rv_star;
    /**
     * Shows one card per review from review_models, bound through Review_Adapter; each card holds
     * nested lists for images and replies.
     */
    RecyclerView rv_review;

    /**
     * txtOverallRating gets its percentage text from setTravelsRating. txtReviewCount is built
     * from total_count_review after each parse, so it must be set after setTravelReview runs.
     */
    TextView txtOverallRating, txtReviewCount,txtuseful,txtLatest,txtWrite;
    Button btnMore;

    /**
     * Views of the write-review popup. They are reassigned each time review_dialog_popup inflates
     * it, and AddPhotoNew reads them when an upload ends, so they always point to the popup opened
     * most recently.
     */
    RecyclerView rv_rating_reviewpopup, rv_image_reviewpopup;
    EditText etTitle_reviewpopup, etReview_reviewpopup;
    Button btnChangePhoto_reviewpopup, btnRemovePhoto_reviewpopup,btnAddPhoto_reviewpopup;
    Button btnSubmit_reviewpopup;
    TextView txtBigTitle_reviewpopup;
    RelativeLayout title_layout_reviewpopup;

    /**
     * Refilled in place by setTravelsRating. Rating_Adapter keeps this same list object, so
     * clearing it empties what a bound adapter sees until the list is refilled.
     */
    ArrayList<Rating_Value> rating_values = new ArrayList<Rating_Value>();
    /**
     * Refilled in place by setTravelReview and shared by reference with Review_Adapter, in the
     * same way as rating_values.
     */
    ArrayList<Review_Model> review_models = new ArrayList<Review_Model>();
    /**
     * Request code passed to Helper.requestStoragePermission when adding a photo, and matched in
     * onRequestPermissionsResult to start the picker once access is granted.
     */
    private static final int READ_STORAGE_PERMISSION = 4000;
    private static final int LIMIT = 5;
    /**
     * The only request code whose result onActivityResult reads. It equals the first number passed
     * to each Pix.start call in this class.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * max_review_item is the loop bound for the numbered review keys, and total_count_review feeds
     * the count text; setTravelReview sets both from the same count field.
     */
    int max_review_item;
    int total_count_review;
    int show;

    /**
     * Raw JSON kept between parses. travelreview_introjson is an object holding review_details,
     * and travelrating_introjson is an array of per-category totals; the network tasks replace
     * them before the matching parser runs again.
     */
    String travelreview_introjson, travelrating_introjson;
    /**
     * search_by_int and pid go into every review-service request to select the listing. place_name
     * and post_name are used only to build the guide download path in
     * Travel_Item_DetailsDownloader.
     */
    int search_by_int;
    String pid, place_name, post_name;
    /**
     * The code treats a value of "1" as a logged-in user; any other value turns the write, reply
     * and useful actions into sign-in messages.
     */
    String status;
    /**
     * Theme colours read from the AppColorTheme preferences. A missing key yields the text "null",
     * which Color.parseColor rejects with an exception, so the popups need real colour strings to
     * have been saved.
     */
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    /**
     * access_key comes from GetAKey and rtoken from GetReviewKey. Both stay null until those tasks
     * succeed, and requests built before then carry the text null in their place.
     */
    String rtoken,access_key;
    /**
     * Filled by GetReviewKey. It goes into the Submit_Review URL and the upload URL in
     * AddPhotoNew.
     */
    String reviewKey;
    /**
     * Local raw UTC offset in minutes, without daylight saving. Requests send it negated as the tz
     * parameter.
     */
    int tzSend;

    /**
     * Last line of the image-upload reply. AddPhotoNew checks it for a failure text and otherwise
     * parses reviewImg and thumbnailImg from it.
     */
    String review_thumbnail;
    /**
     * Empty means no image is attached to the next review. Submit_Review appends reviewImg and
     * thumbnailImg to its body only when reviewImg is non-empty, and the remove-photo button
     * resets it to empty.
     */
    String reviewImg = "";
    String thumbnailImg ="";
    /**
     * A context and resources set to the saved app language. Every visible string in this tab is
     * read from resources_language, so the text follows the app language and not the device
     * language.
     */
    Context context_language;
    Resources resources_language;
    String language;
    int serverResponseCode = 0;
    /**
     * The system recreates fragments through this constructor, so the data has to travel in the
     * arguments Bundle that newInstance fills and onCreate reads back.
     */
    public Travel_Details_Review_Fragment() {
        // Required empty public constructor
    }

    Login_Page_Activity loginstatus;

    /**
     * Root view of the most recently inflated write-review popup.
     */
    View review_popup;

    /**
     * Rating categories a new review can score. GetRatingName fills id and name, each opening of
     * the popup resets every rate to "0", and Rating_Bar_Adapter writes the chosen values back
     * into this same list.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();

    int transparent_color;

    /**
     * Packs the two JSON strings, the search type and the listing identifiers into the arguments.
     * The keys must stay identical to those read in onCreate.
     */
    public static Travel_Details_Review_Fragment newInstance(String jsonData1, String jsonData2, int search_by_data,String pid_data,String place_name_data, String post_name_data) {
        Travel_Details_Review_Fragment fragment = new Travel_Details_Review_Fragment();
        Bundle args = new Bundle();
        args.putString("JSON_TRAVELREVIEW", jsonData1);
        args.putString("JSON_TRAVELRATING", jsonData2);
        args.putInt("SEARCH_BY_INT", search_by_data);
        args.putString("PID", pid_data);
        args.putString("PLACE_NAME", place_name_data);
        args.putString("POST_NAME", post_name_data);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default value, so the JSON parsed later in
        // onCreateView is null.
        if (getArguments() != null) {
            travelreview_introjson = getArguments().getString("JSON_TRAVELREVIEW");
            travelrating_introjson = getArguments().getString("JSON_TRAVELRATING");
            search_by_int = getArguments().getInt("SEARCH_BY_INT");
            pid = getArguments().getString("PID");
            place_name = getArguments().getString("PLACE_NAME");
            post_name = getArguments().getString("POST_NAME");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.travel_details_review_frag, container, false);

        btnuseful = (RelativeLayout) view.findViewById(R.id.btnuseful);
        btnlatest = (RelativeLayout) view.findViewById(R.id.btnlatest);
        btnwrite = (RelativeLayout) view.findViewById(R.id.btnwrite);

        rv_star = (RecyclerView) view.findViewById(R.id.rv_star);
        txtOverallRating = (TextView) view.findViewById(R.id.txtOverallRating);
        txtReviewCount = (TextView) view.findViewById(R.id.txtReviewCount);
        rv_review = (RecyclerView) view.findViewById(R.id.rv_review);

        btnMore = (Button) view.findViewById(R.id.btnMore);

        txtuseful = (TextView) view.findViewById(R.id.txtuseful);
        txtLatest = (TextView) view.findViewById(R.id.txtLatest);
        txtWrite= (TextView) view.findViewById(R.id.txtWrite);

        // Colours are read once per view creation; the popups built later parse these strings as
        // they are.
        SharedPreferences shared = getActivity().getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = (shared.getString("primary", "null"));
        secondary_color = (shared.getString("secondary", "null"));
        tertiary_color = (shared.getString("tertiary", "null"));
        button_color = (shared.getString("button", "null"));
        title_color = (shared.getString("title", "null"));
        dashboard_color = (shared.getString("dashboard", "null"));
        nav_top_color = (shared.getString("nav_top", "null"));
        logo_color = (shared.getString("logo", "null"));
        icon_color = (shared.getString("icon", "null"));
        toolbar_color = (shared.getString("toolbar", "null"));
        transparent_color = (shared.getInt("transparent", 0));

        SharedPreferences shared_language = getActivity().getSharedPreferences(("LanguageChoices"), Context.MODE_PRIVATE);

        // The language falls back to "en" when none has been saved.
        language = (shared_language.getString("language", "en")); //getting language

        if (!LocaleHelper.getLanguage(getActivity()).equals(language)) {
        }
        // LocaleHelper.setLocale returns a context whose resources use the chosen language, and
        // all strings below are read from it.
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // Only fixed colours and insets are used here, so this does not depend on the theme values
        // read above.
        setButtonColour();

        // Order matters. setTravelsRating needs resources_language for its label, and
        // setTravelReview must run before the count text below, which reads total_count_review
        // from it.
        setTravelsRating();
        setTravelReview();

        txtuseful.setText(resources_language.getString(R.string.travel_details_useful));
        txtLatest.setText(resources_language.getString(R.string.travel_details_latest));
        btnMore.setText(resources_language.getString(R.string.travel_see_more));
        txtWrite.setText(resources_language.getString(R.string.travel_details_write_review));

        // Each adapter gets the list object itself, so later refills show up once a new adapter is
        // set or the list changes.
        rv_star.setAdapter(new Rating_Adapter(getActivity(), rating_values));
        rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));

        rv_review.setAdapter(new Review_Adapter(getActivity(), review_models));
        rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The see-more button stays hidden because every review in the parsed JSON is already in
        // the list.
        btnMore.setVisibility(View.GONE);

        // Builds the text from the localised from and review strings around the count; a count of
        // 12 reads as the from string, 12 and the review string, separated by spaces.
        txtReviewCount.setText(resources_language.getString(R.string.from)+" "+  total_count_review + " "+resources_language.getString(R.string.review));

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // getRawOffset is in milliseconds, so dividing by 60 and by 1000 gives minutes; a zone at
        // UTC+8 gives 28,800,000 ms, which becomes 480, and the requests then send tz=-480.
        tzSend = tz.getRawOffset()/60/1000;

        loginstatus = new Login_Page_Activity();
        // The login status is read under the key status, and the click handlers below capture this
        // value.
        status = loginstatus.getPreferences(getActivity(), "status");

        Log.d("status", status);

        // Only a logged-in user needs the rating categories for the popup and the key chain that
        // starts with GetAKey; for others these fields stay empty or null.
        if (status.equals("1")) {
            new  GetRatingName().execute();
            new GetAKey().execute();
        }

        // The status is checked on every click, but it is the value captured when the view was
        // created.
        btnwrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status.equals("1")) {
                    review_dialog_popup();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please log in to review", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Downloads the listing in latest order and rebuilds the review list; the rating summary
        // is left as it is.
        btnlatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getTravelLatest().execute();
            }
        });

        // Same as the latest button, but requests the useful ordering.
        btnuseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getTravelUseful().execute();
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Both handled codes open the Pix picker when the first requested permission is granted.
        // An empty grant array, which comes from a cancelled request, goes to the denial message.
        switch (requestCode) {
            case 9921: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The value 1 passed here equals REQUEST_CODE, the only code onActivityResult
                    // accepts.
                    Pix.start(getActivity(),1,3);
                } else {
                    Toast.makeText(getActivity(),"Approve permissions to select images", Toast.LENGTH_LONG).show();
                }
                return;
            }

            // This code comes from the storage request made by the add-photo button in the review
            // popup.
            case READ_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
                    Pix.start(getActivity(),1,3);
                } else {
                    Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Stacks four grey layers under a white top layer. Insets are in pixels, so the white layer,
     * inset by one pixel at the top, right and bottom, leaves a thin grey line on those three
     * sides and none on the left.
     */
    public void setButtonColour(){
        Drawable[] layers1 = new Drawable[5];
        layers1[0] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[1] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[2] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[3] = new ColorDrawable(Color.parseColor("#b8b8b8"));
        layers1[4] = new ColorDrawable(getResources().getColor(R.color.white)); //middle

        LayerDrawable layerDrawable1 = new LayerDrawable(layers1);
        layerDrawable1.setLayerInset(0, 0, 0, 0, 0);
        // setLayerInset takes the layer index, then the left, top, right and bottom insets.
        layerDrawable1.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable1.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable1.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable1.setLayerInset(4, 0, 1, 1, 1);//middle
        // btnlatest and btnwrite are given the same LayerDrawable object.
        btnlatest.setBackgroundDrawable(layerDrawable1);
        btnwrite.setBackgroundDrawable(layerDrawable1);

        // The second drawable reuses the same layer array; only the bottom grey layer is inset on
        // the right, and the grey layer above it still covers that pixel.
        LayerDrawable layerDrawable12 = new LayerDrawable(layers1);
        layerDrawable12.setLayerInset(0, 0, 0, 1, 0);
        layerDrawable12.setLayerInset(1, 1, 0, 0, 1);
        layerDrawable12.setLayerInset(2, 1, 1, 0, 0);
        layerDrawable12.setLayerInset(3, 1, 1, 1, 0);
        layerDrawable12.setLayerInset(4, 0, 1, 1, 1);//middle
        btnuseful.setBackgroundDrawable(layerDrawable12);

    }

    /**
     * Parses travelrating_introjson as an array with one object per category. Each object must
     * hold all seven keys read below; a missing key throws JSONException, so the list keeps the
     * entries parsed so far and the overall label is not updated.
     */
    public void setTravelsRating() {
        try {
            JSONArray jsonArray = new JSONArray(travelrating_introjson);
            // The list is cleared only after the string has parsed as an array, so text that is
            // not JSON leaves the previous categories in place.
            rating_values.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                Rating_Value rv = new Rating_Value();

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String review_type_rv = jsonObject.getString("review_type");
                String category_rv = jsonObject.getString("category");
                int rating_type_rv = jsonObject.getInt("rating_type");
                String rating_type_desc_rv = jsonObject.getString("rating_type_desc");
                int rating_total_rv = jsonObject.getInt("rating_total");
                int rating_count_rv = jsonObject.getInt("rating_count");
                int actual_rating_count_rv = jsonObject.getInt("actual_rating_count");

                rv.setReview_type(review_type_rv);
                rv.setCategory(category_rv);
                rv.setRating_type(rating_type_rv);
                rv.setRating_type_desc(rating_type_desc_rv);
                rv.setRating_total(rating_total_rv);
                rv.setRating_count(rating_count_rv);
                rv.setActual_rating_count(actual_rating_count_rv);

                rating_values.add(rv);
            }

            // Reset first because this is a field that keeps its sum between calls.
            total_rating_product = 0;
            for (int i = 0; i<rating_values.size();i++){
                Rating_Value rv = rating_values.get(i);
                // A category with a zero total adds nothing to the sum, but it still counts in the
                // divisor below.
                if (rv.getRating_total()==0){
                    //skip

                }else{
                    double rt = rv.getRating_total();
                    int rc = rv.getRating_count();
                    // The category average on the same scale as the stored totals; a total of 180
                    // over a count of 2 gives 90.
                    double rating = rt/rc;
                    total_rating_product = total_rating_product + rating;
                }
            }
            // The mean of the category averages, with an empty list giving 0. With two categories,
            // one at 90 and one skipped for a zero total, the result is 90 / 2 = 45.
            double float_total_rating = rating_values.isEmpty() ? 0 : total_rating_product/rating_values.size();
            double ttr = rating_values.isEmpty() ? 0 : total_rating_product/20/rating_values.size();

            //5 star..20 unit one star
            String total_rating_two_dp_perc = String.format("%.2f",float_total_rating);
            String total_rating_two_dp = String.format("%.1f",ttr);

            // Shows the value with two decimals and a percent sign, so the example above reads as
            // 45.00%.
            txtOverallRating.setText(resources_language.getString(R.string.overall_rating)+" : "+ total_rating_two_dp_perc +"%");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Running sum of the category averages. It is meaningful only right after setTravelsRating has
     * filled it.
     */
    double total_rating_product;

    /**
     * Parses travelreview_introjson into review_models. The root must contain review_details,
     * whose count field gives the number of reviews, stored under the keys "0" to count-1. Each
     * review needs the fields read below, so any missing key ends the parse with only the earlier
     * reviews in the list.
     */
    public void setTravelReview() {
        try {
            JSONObject jsonObjectRoot = new JSONObject(travelreview_introjson);
            JSONObject jsonObject1 = jsonObjectRoot.getJSONObject("review_details");
            // max_review_item and total_count_review always match after this call.
            max_review_item= jsonObject1.getInt("count");
            total_count_review = jsonObject1.getInt("count");
            System.out.println(jsonObject1);
            System.out.println(max_review_item);

            // Cleared only after the root object and count have been read, so a response without
            // review_details keeps the old list.
            review_models.clear();

            for (int i=0;i<max_review_item;i++){
                Review_Model review_model = new Review_Model();
                // Builds the key from the index, so index 3 reads the object stored under "3".
                JSONObject jsonObject = jsonObject1.getJSONObject(""+i+"");

                /*Retrieve value from json*/
                int id = jsonObject.getInt("id");
                int review_type = jsonObject.getInt("review_type");
                int foreign_id = jsonObject.getInt("foreign_id");
                String item_type = jsonObject.getString("item_type");

                String rating = "0";

                // The ratings field is either the text false, meaning no scores, or an array of
                // objects with a value each.
                if(jsonObject.getString("ratings").equals("false")){
                    rating = "0";

                }else {
                    JSONArray jsonArrayRatings = jsonObject.getJSONArray("ratings");
                    double rating_product = 0;

                    for (int j = 0; j < jsonArrayRatings.length(); j++) {
                        JSONObject jsonObjectRatings = jsonArrayRatings.getJSONObject(j);
                        String rating_value_string = jsonObjectRatings.getString("value");

                        // A missing value counts as zero but stays in the divisor, so values null
                        // and 100 average to 50.
                        if(rating_value_string.equals("null")||rating_value_string.equals("(null)")){
                            rating_product = rating_product+0;
                        }else{
                            double rating_value = Double.parseDouble(rating_value_string);
                            rating_product = rating_product + rating_value;
                        }


                    }

                    double total_review_rating = rating_product / jsonArrayRatings.length();

                    // Divides by 20 to get a star value; values 80 and 100 average to 90, which is
                    // stored as the text 4.5.
                    rating = total_review_rating/20 + "";
                }

                String title = jsonObject.getString("title");
                // Both spellings of a missing title become an empty string, so the card shows
                // nothing and not the word null.
                if (title.equals("null")||title.equals("(null)")){
                    title = "";
                }

                String description = jsonObject.getString("description");
                if (description.equals("null")||description.equals("(null)")){
                    description = "";
                }

                String review_by = jsonObject.getString("review_by");

                String review_role = jsonObject.getString("review_role");

                String firstname = jsonObject.getString("firstname");
                String lastname = jsonObject.getString("lastname");

                ArrayList<String> image_url_array = new ArrayList<>();
                // The texts null and none both become a list with a single "null" entry, which
                // Review_Adapter reads as no images.
                String image_url = jsonObject.getString("image_url");
                if (image_url.equals("null")){
                    image_url_array.add("null");
                }else if (image_url.equals("none")){
                    image_url_array.add("null");
                }else{
                    // Any other value must be a JSON array of image paths, or getJSONArray throws
                    // and ends the parse.
                    JSONArray j_image_url_array = jsonObject.getJSONArray("image_url");
                    for (int img = 0;img<j_image_url_array.length();img++){
                        String url_img = j_image_url_array.getString(img);
                        image_url_array.add(url_img);
                    }
                }

                // Thumbnails follow the same rules. Image_Adapter takes its item count from this
                // list and the slider gets the full-size list alongside it.
                ArrayList<String> thumbnail_url_array = new ArrayList<>();
                String thumbnail_url = jsonObject.getString("thumbnail_url");
                if (thumbnail_url.equals("null")){
                    thumbnail_url_array.add("null");
                }else if (thumbnail_url.equals("none")){
                    thumbnail_url_array.add("null");
                }else{
                    JSONArray j_image_url_array = jsonObject.getJSONArray("thumbnail_url");
                    for (int img = 0;img<j_image_url_array.length();img++){
                        String url_img = j_image_url_array.getString(img);
                        thumbnail_url_array.add(url_img);
                    }
                }

                String company_id = jsonObject.getString("company_id");
                String merchant_id = jsonObject.getString("merchant_id");
                String status_review = jsonObject.getString("status");
                String updated_date = jsonObject.getString("updated_date");
                String num_useful = jsonObject.getString("num_useful");
                String fi = jsonObject.getString("fi");

                // Every review must carry a reply object with both a reply array and a useful
                // array, even when they are empty.
                JSONObject jsonObjectReply = jsonObject.getJSONObject("reply");
                JSONArray jsonArrayReply = jsonObjectReply.getJSONArray("reply");
                JSONArray jsonArrayUseful = jsonObjectReply.getJSONArray("useful");

                ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
                reviewer_replies.clear();
                if (jsonArrayReply.length()==0){
                    //Skip

                }else{
                    for (int rep= 0;rep<jsonArrayReply.length();rep++){
                        JSONObject jsonObjectReply_content = jsonArrayReply.getJSONObject(rep);
                        Reviewer_Reply rr = new Reviewer_Reply();

                        /*Retrieve value from json*/
                        int id_reply = jsonObjectReply_content.getInt("id");
                        int platform = jsonObjectReply_content.getInt("platform");
                        int review_type_reply = jsonObjectReply_content.getInt("review_type");
                        int foreign_id_reply = jsonObjectReply_content.getInt("foreign_id");

                        String title_reply = jsonObjectReply_content.getString("title");
                        String description_reply = jsonObjectReply_content.getString("description");
                        String ratings_reply="0";
                        // A reply's ratings field is empty or false when it has no scores, and the
                        // reply then keeps "0". Both comparisons run, because the operator is the
                        // non-short-circuit or.
                        if (jsonObjectReply_content.getString("ratings").equals("")|jsonObjectReply_content.getString("ratings").equals("false")){
                            //Skip
                            ratings_reply="0";

                        }else{
                            JSONArray jsonArrayRatings_reply = jsonObjectReply_content.getJSONArray("ratings");
                            int rating_reply_product =0;

                            for (int ratings = 0;ratings<jsonArrayRatings_reply.length();ratings++){
                                JSONObject jsonObjectRatings_content_reply = jsonArrayRatings_reply.getJSONObject(ratings);
                                // Reply scores are read as integers and summed as integers.
                                int rating_value = jsonObjectRatings_content_reply.getInt("value");

                                rating_reply_product = rating_value+rating_reply_product;

                            }
                            // The cast keeps the fraction: values 60, 80 and 80 sum to 220, and
                            // 220 / 3 gives 73.33, which is stored as about 3.67 stars; integer
                            // division would give 73 and 3.65.
                            double total_review_rating = (double) rating_reply_product / jsonArrayRatings_reply.length();

                            ratings_reply = total_review_rating/20 + "";
                        }


                        String review_by_reply = jsonObjectReply_content.getString("review_by");
                        String review_key_reply = jsonObjectReply_content.getString("review_key");
                        String review_role_reply = jsonObjectReply_content.getString("review_role");

                        String updated_date_reply = jsonObjectReply_content.getString("updated_date");
                        String firstname_reply = jsonObjectReply_content.getString("firstname");
                        String lastname_reply = jsonObjectReply_content.getString("lastname");

                        rr.setId(id_reply);
                        rr.setPlatform(platform);
                        rr.setReview_type(review_type_reply);
                        rr.setForeign_id(foreign_id_reply);
                        rr.setTitle(title_reply);
                        rr.setDescription(description_reply);
                        rr.setRatings(ratings_reply);
                        rr.setReview_by(review_by_reply);
                        rr.setReview_key(review_key_reply);
                        rr.setReview_role(review_role_reply);
                        rr.setUpdated_date(updated_date_reply);
                        rr.setFirstname(firstname_reply);
                        rr.setLastname(lastname_reply);

                        reviewer_replies.add(rr);


                    }
                }

                // Holds the review_by of everyone who has marked this review useful. The useful
                // click compares these entries with access_key so the same user does not send a
                // second mark.
                ArrayList<String> useful_key = new ArrayList<>();

                if (jsonArrayUseful.length()==0){

                }else{
                    for (int useful_counter = 0;useful_counter<jsonArrayUseful.length();useful_counter++){
                        JSONObject jsonObjectUseful_content = jsonArrayUseful.getJSONObject(useful_counter);
                        String useful_json = jsonObjectUseful_content.getString("review_by");
                        useful_key.add(useful_json);
                    }
                }

                // Counts are taken from the array lengths and not from num_useful, and the card
                // shows these counts.
                int total_reply = jsonArrayReply.length();
                int total_useful = jsonArrayUseful.length();


                /*set value into model*/
                review_model.setId(id);
                review_model.setReview_type(review_type);
                review_model.setForeign_id(foreign_id);
                review_model.setItem_type(item_type);
                review_model.setRating(rating);
                review_model.setTitle(title);
                review_model.setDescription(description);
                review_model.setReview_by(review_by);
                review_model.setReview_role(review_role);
                review_model.setImage_url(image_url_array);
                review_model.setThumbnail_url(thumbnail_url_array);
                review_model.setCompany_id(company_id);
                review_model.setMerchant_id(merchant_id);
                review_model.setStatus_review(status_review);
                review_model.setUpdated_date(updated_date);
                review_model.setNum_useful(num_useful);
                review_model.setFi(fi);
                review_model.setNo_reply(total_reply);
                review_model.setNo_useful(total_useful);
                review_model.setReviewer_replies(reviewer_replies);
                review_model.setUseful_key(useful_key);
                review_model.setFirstname(firstname);
                review_model.setLastname(lastname);

                review_models.add(review_model);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the review listing in latest order. A failed request shows the error and leaves the
     * current list and count unchanged.
     */
    public class getTravelLatest extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // search_by_int and pid are placed into the query, addLangAPI appends the language,
            // and every space becomes %20, so a pid of "a b" is sent as "a%20b".
            String URL = "https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_latest";
            String URL_LANG = addLangAPI(URL);
            String URL_REPLACE = URL_LANG.replace(" ", "%20");
            try {
                URL url = new URL(URL_REPLACE);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                // For an error status of 400 or more, HttpURLConnection makes getInputStream throw
                // an IOException, which leads to the alert below and not to a parse.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL_REPLACE);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // The shared JSON is replaced only when the whole body has been read.
                travelreview_introjson = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            }else{
                // Parses the new text into the same list, then sets a fresh adapter so the
                // RecyclerView redraws from the start.
                setTravelReview();
                rv_review.setAdapter(new Travel_Details_Review_Fragment.Review_Adapter(getActivity(), review_models));
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                txtReviewCount.setText(resources_language.getString(R.string.from)+" "+  total_count_review + " "+resources_language.getString(R.string.review));
            }
        }
    }

    /**
     * Identical to getTravelLatest except for the final sort token in the request.
     */
    public class getTravelUseful extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String URL = "https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf_sort&rVal=info_detailsListing_6_" + search_by_int + "_" + pid + "_t0409_useful";
            String URL_LANG = addLangAPI(URL);
            String URL_REPLACE = URL_LANG.replace(" ", "%20");
            try {
                URL url = new URL(URL_REPLACE);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL_REPLACE);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                travelreview_introjson = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            }else{
                setTravelReview();
                rv_review.setAdapter(new Travel_Details_Review_Fragment.Review_Adapter(getActivity(), review_models));
                rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));

                txtReviewCount.setText(resources_language.getString(R.string.from)+" "+  total_count_review + " "+resources_language.getString(R.string.review));
            }
        }
    }

    /**
     * Binds review_models to review cards. Inside this class the name Image_Adapter refers to the
     * nested adapter that loads server images, and not to the fragment-level adapter of the same
     * name used in the popup.
     */
    public class Review_Adapter extends RecyclerView.Adapter<Travel_Details_Review_Fragment.Review_Adapter.Review_ViewHolder> {
        Context c;
        ArrayList<Review_Model> review_models;

        public Review_Adapter(Context c, ArrayList<Review_Model> review_models) {
            this.c = c;
            this.review_models = review_models;
        }


        @Override
        public Travel_Details_Review_Fragment.Review_Adapter.Review_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review, parent, false);
            return new Travel_Details_Review_Fragment.Review_Adapter.Review_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Travel_Details_Review_Fragment.Review_Adapter.Review_ViewHolder holder, int position) {
            final Review_Model review_model = review_models.get(position);

            holder.title_review.setText(review_model.getTitle());

            // The rating is the star text from setTravelReview, "0" or a value such as "4.5", and
            // Float.parseFloat turns it back into a number for the bar.
            String rating_string = ""+review_model.getRating();
            holder.ratingBar1.setRating(Float.parseFloat(rating_string));

            // A first name of null or empty shows as Anonymous with the avatar letter A.
            if (review_model.getFirstname().equals("null")||review_model.getFirstname().equals("")){
                holder.txtreviewer_name.setText(resources_language.getString(R.string.by)+" "+"Anonymous");

                holder.user_alpahabet.setText("A");

            }else{
                holder.txtreviewer_name.setText(resources_language.getString(R.string.by)+" "+review_model.getFirstname()+" "+review_model.getLastname());

                // The avatar shows the first character of the first name, which is known to be
                // non-empty here.
                String FN = "" + review_model.getFirstname().charAt(0);
                holder.user_alpahabet.setText(""+FN);
            }



            StringBuilder DateReviewBuilder = new StringBuilder(review_model.getUpdated_date());
            // Removes characters 10 to 18, so a value shaped yyyy-MM-dd HH:mm:ss keeps only
            // yyyy-MM-dd. The text must be at least ten characters long or delete throws.
            DateReviewBuilder.delete(10,19);
            String Date2 = DateReviewBuilder.toString();
            holder.txtdate_review.setText(Date2);

            holder.txtreview_desc.setText(review_model.getDescription());

            ArrayList<String> thumb = review_model.getThumbnail_url();
            // The placeholder entry "null" hides the image row. Any other entry shows the row and
            // sets the adapter for the whole list again, so the last entry decides the visibility.
            for (int d = 0;d<thumb.size();d++){

                if (thumb.get(d).equals("null")){
                    holder.rv_image.setVisibility(View.GONE);
                }else{
                    holder.rv_image.setVisibility(View.VISIBLE);
                    Image_Adapter image_adapter = new Image_Adapter(getActivity(),review_model.getThumbnail_url(),review_model.getImage_url(),review_model.getTitle(),review_model.getUpdated_date());
                    holder.rv_image.setAdapter(image_adapter);
                    holder.rv_image.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false));
                }
            }

            holder.txtReply_counter.setText(""+review_model.getNo_reply());
            holder.txtUseful_counter.setText(""+review_model.getNo_useful());

            holder.rv_reply.setVisibility(View.VISIBLE);
            // Each card gets its own reply adapter over that review's reply list, and the list is
            // shown even when it is empty.
            holder.rv_reply.setAdapter(new Travel_Details_Review_Fragment.Review_Adapter.Reply_Adapter(getActivity(), review_model.getReviewer_replies()));
            holder.rv_reply.setLayoutManager(new LinearLayoutManager(getActivity()));

            holder.reply_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply needs a logged-in user. The review id is turned into text for the
                    // reply request.
                    if (status.equals("1")) {
                        String id = review_model.getId() + "";
                        replyCustomDialog(id);
                    } else {
                        Toast.makeText(getActivity(), resources_language.getString(R.string.alert_sign_in_reply), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.useful_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scans the users who already marked this review useful. Only when access_key
                    // is not among them is Send_Useful started, so a second tap by the same user
                    // sends nothing.
                    if (status.equals("1")){
                        String useful = "";
                        for (int g=0;g<review_model.getUseful_key().size();g++){
                            String useful_key = review_model.getUseful_key().get(g);
                            if (useful_key.equals(access_key)){
                                System.out.println("liked");
                                useful = access_key;
                            }else{
                                System.out.println("have not");
                            }
                        }

                        // For example, with useful_key holding two other users' keys, useful stays
                        // empty and the mark is sent; once the refresh brings back this user's
                        // key, further taps do nothing.
                        if (useful.equals("")){
                            String id = review_model.getId()+"";
                            new Travel_Details_Review_Fragment.Send_Useful(id).execute();
                        }
                    }else{
                        Toast.makeText(getActivity(),resources_language.getString(R.string.alert_sign_in), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return review_models.size();
        }

        /**
         * Holds the card views; findViewById runs once per holder and not on every bind.
         */
        class Review_ViewHolder extends RecyclerView.ViewHolder {
            TextView title_review;
            me.zhanghai.android.materialratingbar.MaterialRatingBar ratingBar1;
            TextView txtreviewer_name, txtdate_review;
            TextView txtreview_desc;
            TextView user_alpahabet;
            RecyclerView rv_image;
            RecyclerView rv_reply;

            TextView txtUseful_counter, txtReply_counter;
            RelativeLayout reply_layout, useful_layout;
            TextView txtUseful_title, txtReply_title;


            public Review_ViewHolder(View itemView) {
                super(itemView);
                title_review = (TextView) itemView.findViewById(R.id.title_review);

                ratingBar1 = (me.zhanghai.android.materialratingbar.MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);

                txtreviewer_name = (TextView) itemView.findViewById(R.id.txtreviewer_name);
                txtdate_review = (TextView) itemView.findViewById(R.id.txtdate_review);
                txtreview_desc = (TextView) itemView.findViewById(R.id.txtreview_desc);
                user_alpahabet = (TextView) itemView.findViewById(R.id.user_alpahabet);

                rv_image = (RecyclerView) itemView.findViewById(R.id.rv_image);

                rv_reply = (RecyclerView) itemView.findViewById(R.id.rv_reply);

                txtUseful_counter = (TextView) itemView.findViewById(R.id.txtUseful_counter);
                txtReply_counter = (TextView) itemView.findViewById(R.id.txtReply_counter);
                reply_layout = (RelativeLayout) itemView.findViewById(R.id.reply_layout);
                useful_layout = (RelativeLayout) itemView.findViewById(R.id.useful_layout);
                txtUseful_title = (TextView) itemView.findViewById(R.id.txtUseful_title);
                txtReply_title = (TextView) itemView.findViewById(R.id.txtReply_title);

                // The useful and reply captions are set once here, from the language resources, as
                // each holder is created.
                txtUseful_title.setText(resources_language.getString(R.string.travel_details_useful));
                txtReply_title.setText(resources_language.getString(R.string.travel_details_reply));
            }
        }

        /**
         * Lists the replies under one review card, with name, trimmed date and text.
         */
        public class Reply_Adapter extends RecyclerView.Adapter<Reply_Adapter.Reply_ViewHolder>{
            Context c;
            ArrayList<Reviewer_Reply> reviewer_replies;
            public Reply_Adapter(Context c, ArrayList<Reviewer_Reply> reviewer_replies) {
                this.c = c;
                this.reviewer_replies = reviewer_replies;
            }

            @Override
            public Reply_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_reply, parent, false);
                return new Reply_ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(Travel_Details_Review_Fragment.Review_Adapter.Reply_Adapter.Reply_ViewHolder holder, int position) {
                final Reviewer_Reply reviewer_reply = reviewer_replies.get(position);

                StringBuilder DateReviewReplyBuilder = new StringBuilder(reviewer_reply.getUpdated_date());
                // Cuts the date to its first ten characters in the same way as the review card,
                // under the same ten-character minimum.
                DateReviewReplyBuilder.delete(10,19);
                String Date2 = DateReviewReplyBuilder.toString();
                holder.txtdate_review.setText(Date2);

                holder.txtreview_desc.setText(reviewer_reply.getDescription());

                // A reply without a first name shows Anonymous, with no avatar letter here.
                if (reviewer_reply.getFirstname().equals("null")||reviewer_reply.getFirstname().equals("")){
                    holder.txtreviewer_name.setText("Anonymous");
                }else{
                    holder.txtreviewer_name.setText(reviewer_reply.getFirstname()+" "+reviewer_reply.getLastname());
                }

            }

            @Override
            public int getItemCount() {
                return reviewer_replies.size();
            }


            class Reply_ViewHolder extends RecyclerView.ViewHolder {
                TextView txtreviewer_name, txtdate_review;
                TextView txtreview_desc;

                public Reply_ViewHolder(View itemView) {
                    super(itemView);

                    txtreviewer_name = (TextView) itemView.findViewById(R.id.txtreviewer_name);
                    txtreview_desc = (TextView) itemView.findViewById(R.id.txtreview_desc);
                    txtdate_review = (TextView) itemView.findViewById(R.id.txtdate_review);
                }
            }
        }

        /**
         * Shows one review's thumbnails in a horizontal row and opens the full-size slider on tap.
         */
        public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder>{
            Context c;
            ArrayList<String> thumbnail_url;
            ArrayList<String> image_url;
            String title;
            String date;
            public Image_Adapter(Context c, ArrayList<String> thumbnail_url,ArrayList<String> image_url,String title, String date) {
                this.c = c;
                this.thumbnail_url = thumbnail_url;
                this.image_url = image_url;
                this.title = title;
                this.date = date;
            }

            @Override
            public Image_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_image, parent, false);
                return new Image_ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final Image_ViewHolder holder, final int position) {

                // The stored paths are relative, so each one is prefixed with the media host
                // before loading.
                String thumbnail_url2 = "https://media.example" + thumbnail_url.get(position);

                System.out.println(thumbnail_url2);

                // Picasso scales the picture to fit inside the view, shows the progress animation
                // while loading and the placeholder image if loading fails.
                Picasso.with(c)
                        .load(thumbnail_url2)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.image_review);

                holder.image_review.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The slider receives both URL lists, the title, the date and the tapped
                        // position, so it can open on the same picture.
                        Intent off_intent = new Intent(getActivity(), SliderImage_Activity.class);
                        off_intent.putStringArrayListExtra("image_url", image_url);
                        off_intent.putStringArrayListExtra("thumbnail_url", thumbnail_url);
                        Bundle off_extra = new Bundle();
                        off_extra.putString("title", title);
                        off_extra.putString("date", date);
                        off_extra.putInt("position", position);
                        off_intent.putExtras(off_extra);
                        startActivity(off_intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The row length follows the thumbnail list, so the full-size list is expected to
                // run in parallel with it.
                return thumbnail_url.size();
            }


            class Image_ViewHolder extends RecyclerView.ViewHolder {
                ImageView image_review;
                public Image_ViewHolder(View itemView) {
                    super(itemView);

                    image_review = (ImageView) itemView.findViewById(R.id.image_review);
                }
            }
        }

    }

    /**
     * Binds rating_values to one star bar per category, captioned with the category description.
     */
    public class Rating_Adapter extends RecyclerView.Adapter<Travel_Details_Review_Fragment.Rating_Adapter.Rating_ViewHolder> {
        Context c;
        ArrayList<Rating_Value> rating_values;

        public Rating_Adapter(Context c, ArrayList<Rating_Value> rating_values) {
            this.c = c;
            this.rating_values = rating_values;
        }


        @Override
        public Travel_Details_Review_Fragment.Rating_Adapter.Rating_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.cardview_travel_rating, parent, false);
            return new Travel_Details_Review_Fragment.Rating_Adapter.Rating_ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Travel_Details_Review_Fragment.Rating_Adapter.Rating_ViewHolder holder, int position) {
            final Rating_Value rating_value = rating_values.get(position);

            holder.title.setText(rating_value.getRating_type_desc());

            double rt = rating_value.getRating_total();
            double rc = rating_value.getRating_count();
            // Average on the stored scale; a total of 180 over a count of 2 gives 90.
            double rating = rt/rc;

            double trp = rating/20;
            // 90 / 20 gives 4.5, formatted as "4.5". Locale.US keeps a dot as the decimal mark, so
            // Float.parseFloat can read the text back.
            String trp_total_rating_two_dp = String.format(Locale.US, "%.1f",trp);

            holder.ratingBar1.setRating(Float.parseFloat(trp_total_rating_two_dp));

        }

        @Override
        public int getItemCount() {
            return rating_values.size();
        }


        class Rating_ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            me.zhanghai.android.materialratingbar.MaterialRatingBar ratingBar1;

            public Rating_ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);

                ratingBar1 = (me.zhanghai.android.materialratingbar.MaterialRatingBar) itemView.findViewById(R.id.ratingBar1);

            }
        }
    }

    /**
     * First step of the full refresh chain. It fetches the rating summary, then the downloader
     * fetches the guide page, the parser checks it and stores it, and Travel_Item_Review fetches
     * the listing and re-parses both JSON strings. Each step starts the next from its
     * onPostExecute only when it succeeds, and the inner tasks belong to this instance.
     */
    public class Travel_Item_Rating extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Summary request for the same listing, identified by search_by_int and pid.
            String URL = "https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsSummary_6_" + search_by_int + "_" + pid + "_t0409";
            String URL_LANG = addLangAPI(URL);
            String URL_REPLACE = URL_LANG.replace(" ", "%20");
            try {
                URL url = new URL(URL_REPLACE);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL_REPLACE);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                // Stored only; the text is parsed at the end of the chain in Travel_Item_Review.
                travelrating_introjson = response.toString();
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            }else{
                new  Travel_Item_DetailsDownloader().execute();
            }
        }

        /**
         * Encodes the text to UTF-8 bytes and decodes it back; an UnsupportedEncodingException
         * yields an empty string.
         */
        public String getUnicodeString(String myString) {
            String text;
            try {
                byte[] utf8Bytes = myString.getBytes("UTF8");
                text = new String(utf8Bytes, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                text = "";
            }
            return text;
        }

        // Keeps ASCII characters and writes every other character as a four-digit u-escape
        public String escapeUnicodeText(String input) {
            StringBuilder escaped = new StringBuilder(input.length());
            // The Formatter writes into the same builder as the append calls, so escaped and plain
            // characters keep their order.
            Formatter formatter = new Formatter(escaped);
            for (char c : input.toCharArray()) {
                if (c < 128) {
                    escaped.append(c);
                } else {
                    formatter.format("\\u%04x", (int) c);
                }
            }
            return escaped.toString();
        }

        /**
         * Downloads the guide page text; a result that starts with Error stops the chain with a
         * short message.
         */
        public class Travel_Item_DetailsDownloader extends AsyncTask<Void, Void, String> {
            Context c;
            ProgressDialog pd;
            boolean no_connection = false;
            String connection_error = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(getActivity());
                pd.show();
            }


            @Override
            protected String doInBackground(Void... params) {
                // download runs on the background thread and returns either the page text or a
                // message that starts with Error.
                return download();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                pd.dismiss();
                // no_connection is set only for an IOException, which gets the alert dialog; a
                // non-OK status arrives as Error text and gets the toast.
                if (no_connection) {
                    connection_alert(connection_error);
                } else {
                    if (s.startsWith("Error")) {
                        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();

                    } else {
                        new Travel_Item_Details_Parser(getActivity(), s).execute();
                    }
                }
            }

            private String download() {
                // place_name, pid and post_name form the path; only spaces are escaped below, and
                // other characters are passed as they are.
                String jsonURL = "https://reviews.example/on/guide/" + place_name + "/" + pid + "/@" + post_name + "/d-only?deviceType=computer";

                jsonURL = jsonURL.replace(" ", "%20");

                System.out.println("EXECUTE " + jsonURL);

                // A result whose text starts with Error is returned as the message; any other
                // result is used as an HttpURLConnection.
                Object connection = Connector.connect(jsonURL);
                if (connection.toString().startsWith("Error")) {
                    return connection.toString();
                }

                try {
                    HttpURLConnection con = (HttpURLConnection) connection;
                    // Only status 200 is read; any other status returns Error followed by the
                    // server's status message.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        //read
                        BufferedInputStream is = new BufferedInputStream(con.getInputStream());
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        StringBuffer jsonData = new StringBuffer();

                        while ((line = br.readLine()) != null) {
                            // Lines are joined back with newline characters, because readLine
                            // strips them.
                            jsonData.append(line + "\n");
                        }

                        br.close();
                        is.close();
                        return jsonData.toString();
                    } else {
                        return ("Error " + con.getResponseMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    no_connection = true;
                    connection_error = e.getMessage();
                    return ("Error " + e.getMessage());
                }
            }
        }

        /**
         * Last step of the refresh chain. It fetches the listing into travelreview_introjson, then
         * rebuilds the categories, reviews, adapters and count text.
         */
        public class Travel_Item_Review extends AsyncTask<String, String, String> {
            ProgressDialog pd;
            boolean no_connection = false;
            String connection_error = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(getActivity());
                pd.show();
            }

            @Override
            protected String doInBackground(String... strings) {

                String URL = "https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_" + search_by_int + "_" +pid + "_t0409_latest";
                String URL_LANG = addLangAPI(URL);
                String URL_REPLACE = URL_LANG.replace(" ", "%20");
                try {
                    URL url = new URL(URL_REPLACE);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");

                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + URL_REPLACE);
                    System.out.println("Response Code : " + responseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    travelreview_introjson = response.toString();
                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                    connection_error = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                pd.dismiss();
                if (no_connection){
                    connection_alert(connection_error);
                }else{
                    // Both parsers run on the fresh text, and new adapters are set so both lists
                    // redraw.
                    setTravelsRating();
                    setTravelReview();
                    rv_star.setAdapter(new Travel_Details_Review_Fragment.Rating_Adapter(getActivity(), rating_values));
                    rv_star.setLayoutManager(new LinearLayoutManager(getActivity()));

                    rv_review.setAdapter(new Travel_Details_Review_Fragment.Review_Adapter(getActivity(), review_models));
                    rv_review.setLayoutManager(new LinearLayoutManager(getActivity()));
                    txtReviewCount.setText(resources_language.getString(R.string.from)+" "+  total_count_review + " "+resources_language.getString(R.string.review));

                }
            }
        }

        /**
         * Stores the downloaded page and checks that it parses as a JSON object before the chain
         * goes on.
         */
        public class Travel_Item_Details_Parser extends AsyncTask<Void, Void, Boolean> {
            ProgressDialog pd;
            Context c;

            String jsonData;

            public Travel_Item_Details_Parser(Context c, String jsonData) {
                this.c = c;
                this.jsonData = jsonData;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = createProgressDialog(c);
                pd.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return this.parse();
            }

            @Override
            protected void onPostExecute(Boolean isParsed) {
                super.onPostExecute(isParsed);
                pd.dismiss();

                // Only valid JSON starts the final listing fetch; otherwise a toast ends the
                // chain.
                if (isParsed) {
                    new Travel_Item_Review().execute();


                } else {
                    Toast.makeText(c, "Unable To Parse,Check Your Log output", Toast.LENGTH_SHORT).show();
                }
            }

            private Boolean parse() {
                // The page text replaces travelreview_introjson even when it fails to parse; on
                // success Travel_Item_Review replaces it again with the listing.
                travelreview_introjson = jsonData;
                System.out.println("RESULT - > " + travelreview_introjson);

                try {
                    JSONObject jo = new JSONObject(jsonData);
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        }


    }


    /**
     * Fetches access_key for the logged-in agent and then starts GetReviewKey. The field
     * initialisers read the agent preference when the task is constructed, on the thread that
     * creates it.
     */
    public class GetAKey extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        SharedPreferences preferences = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = (preferences.getString("agent", "null"));
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // The company id defaults to an empty string when none has been saved.
            String company_id = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");

            // Form body with a leading ampersand; a company id "abc def" is sent as
            // "&company_id=abc%20def".
            String urlParameters = "&company_id=" + company_id;

            String replace_space = urlParameters.replace(" ", "%20");

            // Content-Length is the UTF-8 byte count of the body written below.
            int postDataLength = replace_space.getBytes(Charset.forName("UTF-8")).length;

            String API = "https://booking.example/hotelbookingdev/hotel/?form=hotelapps&action=custlist&agent="+agent;

            try {
                URL url = new URL(API);
                // The URL uses https, so the connection can be cast to HttpsURLConnection.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // The body has to be written and closed before getResponseCode sends the request.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(replace_space);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + replace_space);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    // Expects an object with result.access_key. A parse failure is reported
                    // through the connection alert, with the raw reply appended to the message.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject result = jsonObject.getJSONObject("result");
                    access_key = result.getString("access_key");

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // GetReviewKey puts access_key into its URL, so it starts only after a successful
                // key fetch.
                new GetReviewKey().execute();
            }
        }
    }

    /**
     * Fetches reviewKey and rtoken for the current access_key; the reviews, uploads and
     * submissions that follow rely on both.
     */
    public class GetReviewKey extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String company_id = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");

            String urlParameters = "&company_id=" + company_id;

            String replace_space = urlParameters.replace(" ", "%20");

            int postDataLength = replace_space.getBytes(Charset.forName("UTF-8")).length;

            String API;

            // tk carries access_key and tz carries the negated offset, so UTC+8 is sent as
            // tz=-480.
            API = "https://reviews.example/component/review/review.php?mt=review&isapp=1&tk="+access_key+"&tz="+(-tzSend);

            String URL_LANG = addLangAPI(API);

            try {
                URL url = new URL(URL_LANG);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(replace_space);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("Post parameters : " + replace_space);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Both keys must be present in the top-level object, or the whole step is
                    // reported as failed.
                    reviewKey = jsonObject.getString("reviewKey");
                    rtoken = jsonObject.getString("rtoken");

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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This is the end of the key chain; success is silent.
            if (no_connection) {
                connection_alert(connection_error);
            }
        }
    }

    /**
     * Loads the rating categories that the write-review popup asks the user to score.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Categories depend only on search_by_int, with the time-zone offset and language
            // added.
            String URL ="https://reviews.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_"+search_by_int+"&tz="+(-tzSend);

            String URL_LANG = addLangAPI(URL);
            System.out.print(URL_LANG);
            try {
                URL url = new URL(URL_LANG);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + URL_LANG);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                try {
                    // Expects an array of objects with id and name. The list is cleared first, so
                    // a reply with no categories leaves the popup with nothing to rate.
                    JSONArray jsonArray = new JSONArray(response.toString());
                    model_ratings.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Model_Rating m_ratings = new Model_Rating();
                        String id=jsonObject.getString("id");
                        String name=jsonObject.getString("name");

                        System.out.println("id "+id+" "+name);

                        m_ratings.setId(id);
                        m_ratings.setName(name);
                        model_ratings.add(m_ratings);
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection) {
                connection_alert(connection_error);
            }
        }
    }

    /**
     * One scorable category for a new review. id and name come from GetRatingName, and rate holds
     * "0" for unrated or a whole number from 0 to 100 set by the rating bar.
     */
    public class Model_Rating {
        String id;
        String name;
        String rate;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Builds the reply popup for the review with the given id. It docks at the bottom across the
     * full width, with rounded top corners in the toolbar colour.
     */
    private void replyCustomDialog(String id) {
        final Dialog reply_dialog;

        final View v = getLayoutInflater().inflate(R.layout.popup_reply,null);

        TextView txtBigTitle = (TextView) v.findViewById(R.id.txtBigTitle);

        final RelativeLayout title_layout = (RelativeLayout) v.findViewById(R.id.title_layout);

        final EditText etReply = (EditText) v.findViewById(R.id.etReply);

        Button btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        Button exitBtn = (Button) v.findViewById(R.id.exitBtn);

        if (v.getParent()!=null) {
            ((ViewGroup)v.getParent()).removeView(v);
        }

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.travel_details_reply));

        btnSubmit.setText(resources_language.getString(R.string.submit));

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        // Eight radii, one x and y pair per corner, starting at the top left and going clockwise,
        // so only the two top corners are rounded.
        shape2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        // The colour strings must be parseable, or parseColor throws before the dialog opens.
        shape2.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(shape2);

        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape3.setColor(Color.parseColor(secondary_color));

        btnSubmit.setBackgroundDrawable(shape3);
        btnSubmit.setTextColor(Color.parseColor(button_color));

        reply_dialog = new Dialog(getActivity());
        reply_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reply_dialog.setContentView(v);
        reply_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(reply_dialog.getWindow().getAttributes());

        // Copying the current attributes first keeps everything else and changes only the width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // A transparent window background lets the rounded corners of the layout show.
        reply_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        reply_dialog.getWindow().setAttributes(lp);
        reply_dialog.getWindow().setGravity(Gravity.BOTTOM);
        reply_dialog.show();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply_content = etReply.getText().toString();
                // The text is URL-encoded, with spaces as %20, before it goes into the query
                // string of the reply URL.
                String reply_content2;
                try {
                    // URLEncoder turns spaces into plus signs, which are then replaced, so "hi
                    // there!" becomes "hi%20there%21".
                    reply_content2 = URLEncoder.encode(reply_content, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // This path escapes only spaces.
                    reply_content2 = reply_content.replace(" ", "%20");
                }
                // The popup closes as soon as the request starts; the result appears through the
                // refresh that follows.
                new Send_Reply(id,reply_content2).execute();
                reply_dialog.dismiss();
            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_dialog.dismiss();
            }
        });
    }

    /**
     * Posts a reply through a GET request that carries the review id, access_key and the already
     * encoded text.
     */
    public class Send_Reply extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_review;
        String review_content;
        public Send_Reply(String id_review,String review_content){
            this.id_review = id_review;
            this.review_content = review_content;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // review_content is inserted as it is, so it has to be escaped before it reaches this
            // task, as replyCustomDialog does.
            String URL ="https://reviews.example/component/review/review.php?rInf=mt_action_tp_id_pf_tk&rVal=update_post-review_3_"+id_review+"_d0212_"+access_key+"&reviewContent="+review_content+"&tz="+(-tzSend);
            String URL_LANG = addLangAPI(URL);
            try {
                URL url = new URL(URL_LANG);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(" result reply "+response.toString());
            } catch (IOException e) {
                // A failure is only logged; the user sees no alert.
                Log.e("error", "cannot fetch data 1");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // The refresh chain starts whether or not the reply was stored.
            new Travel_Item_Rating().execute();

        }
    }

    /**
     * Sends a useful mark for one review with access_key, then refreshes everything.
     */
    public class Send_Useful extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String id_review;
        String review_content;
        public Send_Useful(String id_review){
            this.id_review = id_review;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The review id and access_key are the only values that change in this request.
            String URL ="https://reviews.example/component/review/review.php?tp=9&id="+id_review+"&pf=t0409&tk="+access_key+"&mt=update&action=post-review&tz="+(-tzSend);

            String URL_LANG = addLangAPI(URL);
            try {
                URL url = new URL(URL_LANG);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");

                int responseCode = con.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(" result reply "+response.toString());
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            // The refresh runs after every attempt, so a successful mark shows up through the new
            // useful list.
            new Travel_Item_Rating().execute();

        }
    }



    /**
     * One reply under a review, filled by setTravelReview. ratings holds a star value as text, or
     * "0" when the reply has no scores.
     */
    public class Reviewer_Reply {
        int id;
        int platform;
        int review_type;
        int foreign_id;

        String title;
        String description;
        String ratings;
        String review_by;
        String review_key;
        String review_role;

        String image_url;
        String thumbnail_url;

        String company_id;
        String merchant_id;
        String status_reply;
        String updated_date;

        String firstname;
        String lastname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPlatform() {
            return platform;
        }

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public int getReview_type() {
            return review_type;
        }

        public void setReview_type(int review_type) {
            this.review_type = review_type;
        }

        public int getForeign_id() {
            return foreign_id;
        }

        public void setForeign_id(int foreign_id) {
            this.foreign_id = foreign_id;
        }

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        String item_type;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRatings() {
            return ratings;
        }

        public void setRatings(String ratings) {
            this.ratings = ratings;
        }

        public String getReview_by() {
            return review_by;
        }

        public void setReview_by(String review_by) {
            this.review_by = review_by;
        }

        public String getReview_key() {
            return review_key;
        }

        public void setReview_key(String review_key) {
            this.review_key = review_key;
        }

        public String getReview_role() {
            return review_role;
        }

        public void setReview_role(String review_role) {
            this.review_role = review_role;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getThumbnail_url() {
            return thumbnail_url;
        }

        public void setThumbnail_url(String thumbnail_url) {
            this.thumbnail_url = thumbnail_url;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getStatus_reply() {
            return status_reply;
        }

        public void setStatus_reply(String status_reply) {
            this.status_reply = status_reply;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

    }

    /**
     * One review as parsed by setTravelReview. rating is a star value as text, image_url and
     * thumbnail_url hold server paths or the single "null" placeholder, and useful_key lists who
     * marked it useful.
     */
    public class Review_Model {
        int id;
        int review_type;
        int foreign_id;
        String item_type;
        String rating;
        String id_customer;
        String lastname;

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        String firstname;
        String title;
        String description;
        String review_by;
        String review_role;
        /**
         * The lists start empty, so a model built without setters still returns non-null lists.
         */
        ArrayList<String> image_url = new ArrayList<>();
        ArrayList<String> thumbnail_url = new ArrayList<>();
        String company_id;
        String merchant_id;
        String status_review;
        String updated_date;
        String num_useful;
        String fi;
        ArrayList<Reviewer_Reply> reviewer_replies = new ArrayList<>();
        int no_reply;
        int no_useful;
        ArrayList<String> useful_key = new ArrayList<>();

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getReview_type() {
            return review_type;
        }

        public void setReview_type(int review_type) {
            this.review_type = review_type;
        }

        public int getForeign_id() {
            return foreign_id;
        }

        public void setForeign_id(int foreign_id) {
            this.foreign_id = foreign_id;
        }

        public String getItem_type() {
            return item_type;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public String getRating() {
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getId_customer() {
            return id_customer;
        }

        public void setId_customer(String id_customer) {
            this.id_customer = id_customer;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getReview_by() {
            return review_by;
        }

        public void setReview_by(String review_by) {
            this.review_by = review_by;
        }

        public String getReview_role() {
            return review_role;
        }

        public void setReview_role(String review_role) {
            this.review_role = review_role;
        }

        public ArrayList<String> getImage_url() {
            return image_url;
        }

        public void setImage_url(ArrayList<String> image_url) {
            this.image_url = image_url;
        }

        public ArrayList<String> getThumbnail_url() {
            return thumbnail_url;
        }

        public void setThumbnail_url(ArrayList<String> thumbnail_url) {
            this.thumbnail_url = thumbnail_url;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getStatus_review() {
            return status_review;
        }

        public void setStatus_review(String status_review) {
            this.status_review = status_review;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getNum_useful() {
            return num_useful;
        }

        public void setNum_useful(String num_useful) {
            this.num_useful = num_useful;
        }

        public String getFi() {
            return fi;
        }

        public void setFi(String fi) {
            this.fi = fi;
        }

        public ArrayList<Reviewer_Reply> getReviewer_replies() {
            return reviewer_replies;
        }

        public void setReviewer_replies(ArrayList<Reviewer_Reply> reviewer_replies) {
            this.reviewer_replies = reviewer_replies;
        }

        public int getNo_reply() {
            return no_reply;
        }

        public void setNo_reply(int no_reply) {
            this.no_reply = no_reply;
        }

        public int getNo_useful() {
            return no_useful;
        }

        public void setNo_useful(int no_useful) {
            this.no_useful = no_useful;
        }

        public ArrayList<String> getUseful_key() {
            return useful_key;
        }

        public void setUseful_key(ArrayList<String> useful_key) {
            this.useful_key = useful_key;
        }
    }

    /**
     * Totals for one rating category from travelrating_introjson. rating_total divided by
     * rating_count is the category average, and dividing that by 20 gives stars.
     */
    public class Rating_Value {
        String review_type;
        String category;
        String rating_type_desc;
        int item_type;
        int rating_count;
        int rating_total;
        int rating_type;
        int actual_rating_count;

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
     * Opens the write-review popup. It resets every category score, wires the photo buttons to the
     * picker and the upload flow, and on submit checks the title, text and that every category is
     * scored before starting Submit_Review.
     */
    private void review_dialog_popup() {

        review_popup = getActivity().getLayoutInflater().inflate(R.layout.popup_write_review, null);

        txtBigTitle_reviewpopup = (TextView) review_popup.findViewById(R.id.txtBigTitle);

        title_layout_reviewpopup = (RelativeLayout) review_popup.findViewById(R.id.title_layout);

        btnSubmit_reviewpopup = (Button) review_popup.findViewById(R.id.btnSubmit);
        btnChangePhoto_reviewpopup = (Button) review_popup.findViewById(R.id.btnChangePhoto);
        btnRemovePhoto_reviewpopup = (Button) review_popup.findViewById(R.id.btnRemovePhoto);
        btnAddPhoto_reviewpopup = (Button) review_popup.findViewById(R.id.btnAddPhoto);

        final TextView txtTitle = (TextView) review_popup.findViewById(R.id.txtTitle);
        final TextView txtReviewTitle = (TextView) review_popup.findViewById(R.id.txtReviewTitle);

        Button exitBtn = (Button) review_popup.findViewById(R.id.exitBtn);

        rv_rating_reviewpopup = (RecyclerView) review_popup.findViewById(R.id.rv_rating);
        rv_image_reviewpopup = (RecyclerView) review_popup.findViewById(R.id.rv_image);

        etTitle_reviewpopup = (EditText) review_popup.findViewById(R.id.etTitle);
        etReview_reviewpopup = (EditText) review_popup.findViewById(R.id.etReview);

        final Dialog review_dialog;

        review_dialog = new Dialog(getActivity());
        review_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        review_dialog.setContentView(review_popup);
        review_dialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(review_dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        review_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        review_dialog.getWindow().setAttributes(lp);
        review_dialog.getWindow().setGravity(Gravity.BOTTOM);
        review_dialog.show();

        // Change and remove stay hidden until an upload succeeds; AddPhotoNew shows them.
        btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
        btnChangePhoto_reviewpopup.setVisibility(View.GONE);

        txtBigTitle_reviewpopup.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle_reviewpopup.setText(resources_language.getString(R.string.travel_details_write_review));

        txtTitle.setText(resources_language.getString(R.string.title));
        txtReviewTitle.setText(resources_language.getString(R.string.travel_review));

        btnAddPhoto_reviewpopup.setText(resources_language.getString(R.string.add_photo));
        btnChangePhoto_reviewpopup.setText(resources_language.getString(R.string.change_photo));
        btnRemovePhoto_reviewpopup.setText(resources_language.getString(R.string.remove_photo));

        btnSubmit_reviewpopup.setText(resources_language.getString(R.string.submit));

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        shape2.setColor(Color.parseColor(toolbar_color));
        title_layout_reviewpopup.setBackgroundDrawable(shape2);

        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape3.setColor(Color.parseColor(secondary_color));

        btnSubmit_reviewpopup.setBackgroundDrawable(shape3);
        btnSubmit_reviewpopup.setTextColor(Color.parseColor(button_color));

        setButton_color(btnSubmit_reviewpopup, secondary_color, button_color);
        // Photo buttons use the primary colour; submit uses the secondary colour.
        setButton_color(btnAddPhoto_reviewpopup, primary_color, button_color);
        setButton_color(btnChangePhoto_reviewpopup, primary_color, button_color);
        setButton_color(btnRemovePhoto_reviewpopup, primary_color, button_color);

        // Every opening starts with all categories unrated, since a rate of "0" means not scored.
        for (int rt = 0; rt < model_ratings.size(); rt++) {
            Model_Rating m_ratings = model_ratings.get(rt);
            m_ratings.setRate("0");
            model_ratings.set(rt, m_ratings);
        }

        rv_rating_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter writes scores into the same model_ratings list that the submit handler
        // reads.
        rv_rating_reviewpopup.setAdapter(new Rating_Bar_Adapter(getActivity(), model_ratings));

        btnSubmit_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle_reviewpopup.getText().toString();
                String review = etReview_reviewpopup.getText().toString();

                String ratingType = "";
                String ratingValue = "";

                // Builds matching query pairs for each category. Any category still at "0" clears
                // both strings and stops, so every category must be scored; an empty model_ratings
                // list also leaves both strings empty.
                for (int o = 0; o < model_ratings.size(); o++) {
                    Model_Rating m_ratings = model_ratings.get(o);

                    System.out.println("checkinggg " + m_ratings.getRate());
                    if (m_ratings.getRate().equals("0")) {
                        ratingType = "";
                        ratingValue = "";
                        break;
                    } else {
                        String rating_type_pair = "&ratingType[]=" + m_ratings.getId();
                        // Each pair is put in front of the earlier ones, so ids 3 then 5 give
                        // "&ratingType[]=5&ratingType[]=3"; the values are reversed the same way,
                        // so each id stays matched with its score.
                        ratingType = rating_type_pair + ratingType;

                        String rating_value_pair = "&ratingValue[]=" + m_ratings.getRate();
                        ratingValue = rating_value_pair + ratingValue;

                    }

                }

                // The title and text are checked first; an empty rating string then shows the
                // please-rate message.
                if (title.equals("")||review.equals("")){
                    Toast.makeText(getActivity().getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                }else{
                    if (ratingValue.equals("")) {
                        Toast.makeText(getActivity().getApplicationContext(), resources_language.getString(R.string.please_rate), Toast.LENGTH_LONG).show();
                    } else {
                        new Travel_Details_Review_Fragment.Submit_Review(title, review, ratingType, ratingValue).execute();
                        // The popup closes only when the review is actually sent, so a failed
                        // check leaves the typed text in place.
                        review_dialog.dismiss();
                    }
                }
            }
        });

        btnAddPhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime storage permission is needed only from API 23 on; below that the picker
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Helper.checkPermissionForExternalStorage(getActivity())) {
                        Helper.requestStoragePermission(getActivity(), READ_STORAGE_PERMISSION);
                    } else {
                        Pix.start(getActivity(),1,3);

                    }

                } else {
                    Pix.start(getActivity(),1,3);
                }
            }
        });

        // Changing a photo opens the picker directly, because the permission was already granted
        // for the first pick.
        btnChangePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pix.start(getActivity(),1,3);
            }
        });

        btnRemovePhoto_reviewpopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing selectedUriList and resetting reviewImg means the next submit carries
                // no image.
                selectedUriList.clear();
                btnRemovePhoto_reviewpopup.setVisibility(View.GONE);
                btnChangePhoto_reviewpopup.setVisibility(View.GONE);
                btnAddPhoto_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setVisibility(View.VISIBLE);
                rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                // thumbnailImg keeps its old text, but Submit_Review appends it only when
                // reviewImg is non-empty.
                reviewImg = "";


            }
        });

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_dialog.dismiss();
            }
        });
    }

    /**
     * Gives a button a rectangle with a 10-pixel radius on every corner, filled with the given
     * background colour, and sets its text colour. Both colour strings must be parseable by
     * Color.parseColor.
     */
    public void setButton_color(Button btn, String button_color_toset, String text_color_toset) {
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        shape1.setColor(Color.parseColor(button_color_toset));
        btn.setBackgroundDrawable(shape1);
        btn.setTextColor(Color.parseColor(text_color_toset));
    }

    /**
     * Posts a new review with its title, text, category scores and any uploaded image fields. It
     * reads review_id from the reply and then starts ConfirmReview_Hotel.
     */
    public class Submit_Review extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String title;
        String review_content;
        String ratingType1;
        String ratingValue1;
        String review_type = "1";
        String thumbnail_image = "";
        String review_image = "";
        String review_id;

        boolean no_connection = false;
        String connection_error = "";
        public Submit_Review(String title,String review_content,String ratingType,String ratingValue){
            this.title = title;
            this.review_content = review_content;
            this.ratingType1 = ratingType;
            this.ratingValue1 = ratingValue;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Title and text are URL-encoded for the form body; if encoding fails they go out
                // as typed.
                title = URLEncoder.encode(title, "UTF-8");
                review_content = URLEncoder.encode(review_content, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String urlParameters;
            if (reviewImg.equals("")){
                urlParameters = "title="+title+"&reviewContent="+ review_content +ratingType1+ratingValue1;
            }else{
                // The image fields are appended with no separator, so they form their own fields
                // only when their text starts with an ampersand.
                urlParameters = "title="+title+"&reviewContent="+ review_content +ratingType1+ratingValue1+reviewImg+thumbnailImg;
            }

            // writeBytes sends only the low byte of each char, so this UTF-8 count matches what is
            // sent only while the body stays ASCII; URL-encoding keeps the title and text that
            // way.
            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;
            // The URL carries search_by_int, pid, access_key and reviewKey, so both key tasks must
            // have completed first.
            String API = "https://reviews.example/component/review/review.php?rInf=mt_action_tp_ct_id_pf_tk_rk&rVal=update_post-review_6_"+search_by_int+"_"+pid+"_t0409_"+access_key+"_"+reviewKey+"&review_id=1";

            String URL_LANG = addLangAPI(API);

            try {
                URL url = new URL(URL_LANG);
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
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println(" review_id result "+response.toString());
                try {
                    // Expects result.review_id in the reply; a parse failure counts as a failed
                    // request and stops the chain.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject json = jsonObject.getJSONObject("result");
                    review_id = json.getString("review_id");

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }
            }catch (IOException e) {
                Log.e("error", "cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            } else {
                // The confirmation gets the new review_id and starts only after a successful
                // submission.
                new  ConfirmReview_Hotel(review_id).execute();
            }
        }
    }

    /**
     * Registers the new review with the booking side by posting the company id, pid, agent and
     * review_id, then refreshes the tab.
     */
    public class ConfirmReview_Hotel extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        SharedPreferences prefss = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String aKey = (prefss.getString("access_key", "null"));
        String review_id;
        String review_type="1";
        boolean no_connection = false;
        String connection_error = "";
        public ConfirmReview_Hotel(String review_id){
            this.review_id = review_id;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String company_id = getActivity().getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");
            String agent = getActivity().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");


            // For example, company c1, pid 42, agent a7 and review id 9 give
            // "&company_id=c1&post_id=42&agent=a7&review_id=9".
            String urlParameters = "&company_id=" + company_id + "&post_id=" + pid + "&agent=" + agent +"&review_id="+review_id;

            int postDataLength = urlParameters.getBytes(Charset.forName("UTF-8")).length;

            String API = "https://booking.example/hotelbookingdev/hotel/?form=ReviewApps&action=addReviewTravel";

            String URL_LANG = addLangAPI(API);
            System.out.println(URL_LANG);
            try {
                URL url = new URL(URL_LANG);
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
                System.out.println("\nSending 'POST' request to URL : " + URL_LANG);
                System.out.println("Post parameters : " + urlParameters);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("json from addddd: " + response.toString());

            }catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection){
                connection_alert(connection_error);
            } else {
                // A successful confirmation reloads the summary and the listing so the new review
                // appears.
                new Travel_Item_Rating().execute();
            }
        }
    }

    /**
     * Capitalises the first letter after each space character; "new york city" becomes "New York
     * City". Only space characters start a new word, so "saint-tropez" becomes "Saint-tropez".
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    /**
     * Builds a non-cancelable loading dialog with a transparent window and the custom progress
     * layout. The dialog is already showing when returned, so the callers' later show calls leave
     * it on screen.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // BadTokenException arises when the window cannot attach, for example when the context
            // is no longer showing; the dialog is still returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // The layout is set after the first show, because the dialog installs its own layout when
        // it is first created and would replace a view set before that.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Re-reads the saved language on each call while attached, otherwise keeps the last one read,
     * and appends it, e.g. "&lang=en" for en; an empty or
     * "null" value leaves the URL unchanged. The URL must already contain a query, since the
     * parameter is joined with "&".
     */
    public String addLangAPI(String API) {
        Context activity = getActivity();
        if (activity != null) {
            SharedPreferences ShaPref_language = activity.getSharedPreferences(("LanguageChoices"), Context.MODE_PRIVATE);

            language = (ShaPref_language.getString("language", "en")); //getting language
        }
        String URL_LANG;

        if (language.isEmpty() || language.equalsIgnoreCase("null")) {
            URL_LANG = API;
        } else {
            URL_LANG = API + "&lang=" + language;
        }
        return URL_LANG;
    }

    /**
     * Shows the error text in an untitled dialog with one OK button that cancels it.
     */
    public void connection_alert(String error) {
        // A request that ends after the screen was left has no window to show this on.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("");
        dialog.setMessage(error);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows a star bar for each rating category in the popup and writes every change back into
     * model_ratings as a score from 0 to 100.
     */
    public class Rating_Bar_Adapter extends RecyclerView.Adapter<Rating_Bar_Adapter.ViewHolder> {
        ArrayList<Model_Rating> model_ratings;
        Context c;

        public Rating_Bar_Adapter(Context c, ArrayList<Model_Rating> model_ratings) {
            this.model_ratings = model_ratings;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.cardview_review_rating, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Model_Rating model_rating_adapter = model_ratings.get(position);

            holder.title_rating1.setText(model_rating_adapter.getName());

            holder.ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // Stars are stored as a whole number out of 100; 3.5 stars becomes 70, and
                    // zero stars becomes 0, which submit treats as unrated.
                    int ratingBar1_int = Math.round(holder.ratingBar1.getRating()*20);

                    String rating_name = model_rating_adapter.getName();
                    String rating_id = model_rating_adapter.getId();
                    String rating_rate = ratingBar1_int+"";

                    // position is the bind-time position captured in a final variable; the score
                    // is written to that index.
                    UpdateRating(rating_name, rating_id, rating_rate, position);

                }
            });

        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title_rating1;
            MaterialRatingBar ratingBar1;

            public ViewHolder(View view) {
                super(view);

                title_rating1 = (TextView) view.findViewById(R.id.title_rating1);
                ratingBar1 = (MaterialRatingBar)view.findViewById(R.id.ratingBar1);

            }
        }

        /**
         * Replaces the entry at the position with a new Model_Rating that carries the same name
         * and id and the new rate.
         */
        public void UpdateRating(String rating_name,String rating_id,String rating_rate,int position){
            Model_Rating m_ratings = new Model_Rating();
            m_ratings.setName(rating_name);
            m_ratings.setId(rating_id);
            m_ratings.setRate(rating_rate);
            model_ratings.set(position,m_ratings);

            System.out.println(" ratinnnggg tukarr for "+model_ratings.get(position).getName()+"  "+model_ratings.get(position).getRate());
        }
    }

    /**
     * URIs of the resized pictures shown in the popup preview. It is cleared on a new pick, on
     * remove and when the upload reports a failure.
     */
    ArrayList<Uri> selectedUriList = new ArrayList<>();

    /**
     * Uploads the picked image files in one multipart request and, on success, shows the preview
     * and stores the reviewImg and thumbnailImg fields for the next submit.
     */
    public class AddPhotoNew extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        List<String> response;

        ArrayList<String> imageArray = new ArrayList<>();

        boolean no_connection = false;
        String connection_error = "";

        public AddPhotoNew(ArrayList<String> imageArray) {
            this.imageArray = imageArray;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(getActivity());
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The upload URL carries reviewKey and pid, and rtoken goes in the form, so
            // GetReviewKey must have finished before a photo is added.
            String uploadUrl = "https://media.example/uploads3/imgUpload.php?rq=upload&platform=travelw&rkey="+reviewKey+"&utype=review&filepath=upload/"+pid+"/review&target="+pid+"&jquerylibraries=0";

            try {
                MultipartUtility multipart = new MultipartUtility(uploadUrl, "UTF-8");
                multipart.addFormField("rtoken",rtoken);

                for (int i = 0; i < imageArray.size(); i++) {
                    System.out.println(" IMAGE " + imageArray.get(i));
                    String imgpath = imageArray.get(i);
                    // Turns %20 back into spaces so File points at the real path on disk.
                    String imgpath2 = imgpath.replace("%20", " ");
                    multipart.addFilePart("fileUpload[]", new File(imgpath2));
                }

                // finish returns the reply as a list of lines.
                response = multipart.finish();
                System.out.println("SERVER REPLIED: " + response);
                for (String line:response){
                    System.out.println(line);
                    // Only the last line is kept, so the parse below assumes the result sits on
                    // the final line.
                    review_thumbnail = line;
                }

            } catch (IOException ex) {
                System.err.println(ex);
                no_connection = true;
                connection_error = ex.getMessage();
            }
            return serverResponseCode+"";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (no_connection){
                connection_alert(connection_error);
            } else {

                System.out.println(" kkk "+review_thumbnail);

                // The server's failure text is shown as a size message, and the preview list is
                // cleared without showing a preview.
                if (review_thumbnail.contains("Failed to upload Image(s)!")){
                    Toast.makeText( getActivity().getApplicationContext(), "Image size too big", Toast.LENGTH_LONG).show();
                    selectedUriList.clear();
                }else{
                    btnRemovePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnChangePhoto_reviewpopup.setVisibility(View.VISIBLE);
                    btnAddPhoto_reviewpopup.setVisibility(View.GONE);
                    rv_image_reviewpopup.setVisibility(View.VISIBLE);
                    rv_image_reviewpopup.setAdapter(new Image_Adapter(getActivity(), selectedUriList));
                    rv_image_reviewpopup.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                    try {
                        // The last line must be a JSON object with both fields; if parsing fails,
                        // reviewImg keeps its earlier value.
                        JSONObject jsonObject = new JSONObject(review_thumbnail);
                        reviewImg = jsonObject.getString("reviewImg");
                        thumbnailImg = jsonObject.getString("thumbnailImg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The loading dialog closes after the alert or the popup update, on every path.
            pd.dismiss();

        }
    }

    /**
     * Preview adapter for the popup: it shows the local URIs of the pictures picked for the
     * current review.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.ViewHolder> {
        ArrayList<Uri> img_uri;
        Context c;

        public Image_Adapter(Context c, ArrayList<Uri> img_uri) {
            this.img_uri = img_uri;
            this.c = c;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.cardview_review_image, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int i) {


            // Picasso loads the file URI through its text form.
            String thumbnail_url2 = img_uri.get(i).toString();

            Picasso.with(c)
                    .load(thumbnail_url2)
                    .fit()
                    .centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(holder.image_review);

        }

        @Override
        public int getItemCount() {
            return img_uri.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image_review;

            public ViewHolder(View view) {
                super(view);

                image_review = (ImageView) view.findViewById(R.id.image_review);

            }
        }
    }

    /**
     * Saves a smaller JPEG copy of the picture under saved_images on external storage and returns
     * that file, or null on any exception, which the caller answers by using the original file.
     */
    public File saveBitmapToFile(File file,int position){
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This pass reads only the width and height into the options, without decoding pixels.
            o.inJustDecodeBounds = true;

            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            // Doubles the sample size while halving both reported sides still leaves at least 75;
            // sides of 1200 by 900 step through 2, 4 and 8, then stop because 75 by 56 fails the
            // height check.
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE &&
                    o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            // Decodes with the chosen power-of-two sample size, so the example above comes out at
            // about 150 by 112.
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            File sd = Environment.getExternalStorageDirectory();
            String FToast = sd.getAbsolutePath();

            File dest = new File(FToast + "/saved_images");
            dest.mkdirs();

            SimpleDateFormat s = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
            String format = s.format(new Date());

            // The name is a day-month-year and time stamp followed by the index, so several
            // pictures picked in the same second still get separate files.
            File sndFile = new File(dest, format + "_" + position + ".jpg");
            FileOutputStream outputStream = new FileOutputStream(sndFile);

            // Quality 100 keeps the JPEG as sharp as the reduced size allows; the saving comes
            // from the smaller dimensions.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return sndFile;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Receives the picker's paths under Pix.IMAGE_RESULTS, resizes each picture, collects the
     * paths to upload and the URIs to preview, then starts AddPhotoNew.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("gdhfjgkjddzzzzzg ");
        ArrayList<String> returnValue = new ArrayList<>();
        ArrayList<String> picPaths = new ArrayList<>();

        // Any other request or a cancelled pick leaves returnValue empty, so nothing below runs.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
        }

        if (returnValue.size() > 0) {
            for (int i = 0; i < returnValue.size(); i++) {
                System.out.println(" bbbbbbbbbb " + returnValue.get(i));
            }

            picPaths.clear();
            // A new pick replaces the earlier selection and its preview.
            selectedUriList.clear();
            for (int u = 0; u < returnValue.size(); u++) {

                Uri fileUri;

                Uri oldUri;

                // Both branches resize the file in the same way; only the path that does not
                // contain emulated also asks for write permission first.
                if (returnValue.get(u).contains("emulated")){
                    File resizedFile = saveBitmapToFile(new File(returnValue.get(u)),u);
                    // When resizing fails, the original file is used in its place.
                    fileUri = Uri.fromFile(resizedFile != null ? resizedFile : new File(returnValue.get(u)));
                    oldUri = Uri.fromFile(new File(returnValue.get(u)));
                }else{
                    // The request is not awaited; resizing runs at once whether or not access has
                    // been granted.
                    if (ContextCompat.checkSelfPermission( getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
                    }
                    File resizedFile = saveBitmapToFile(new File(returnValue.get(u)),u);
                    fileUri = Uri.fromFile(resizedFile != null ? resizedFile : new File(returnValue.get(u)));
                    oldUri = Uri.fromFile(new File(returnValue.get(u)));
                }

                System.out.println("newwwwwwwww " + fileUri + " old " + oldUri);


                // "file://" is 7 characters, so the path keeps its leading "/".
                String picturePath = fileUri.toString().substring(7);

                // The resized file is uploaded when it exists on disk; otherwise the path of the
                // original picture is used.
                if (new File(picturePath).exists()){
                    picPaths.add(picturePath);
                }else{
                    picPaths.add(oldUri.toString().substring(7));
                }

                selectedUriList.add(fileUri);

            }

            // Uploads all kept paths in one request.
            new AddPhotoNew(picPaths).execute();
        }
    }

    /**
     * Compresses the bitmap to a JPEG at quality 100 and returns it as Base64 text. Base64.DEFAULT
     * inserts line breaks into the output.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes,
                Base64.DEFAULT);
        return encodedImage;
    }

}
