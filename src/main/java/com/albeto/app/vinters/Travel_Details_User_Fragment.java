/*
 * Shows the photos attached to a travel place's user reviews as a three-column staggered grid, and
 * tapping a photo opens every review photo in a slider at that photo. An AsyncTask parses the
 * review JSON from the arguments in the background. For each photo URL it downloads the full image
 * to learn its size, then appends to both facility_models and image_slider. onPostExecute attaches
 * the adapter on the main thread, or shows an alert when parsing failed. Both lists are filled in
 * the same loop, so an adapter position is also that photo's index in the slider list.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Travel_Details_User_Fragment extends Fragment {

    //travel details
    String travelreview_introjson;
    /**
     * Fields from here to txtRating are never assigned in this class.
     */
    RelativeLayout image_layout,btnCall, btnLocation;
    ImageView img_item;
    String language;
    Context context_language;
    Resources resources_language;
    MaterialRatingBar ratingBarTravelItem;
    TextView txtAddress, txtEmail, txtWebsite, txtRating;
    String place_name;

    //details
    ArrayList<Facility_Model> facility_models = new ArrayList<Facility_Model>();
    RecyclerView rv_facilities;
    TextView txtMessage,txtPlaceName, txtPlaceCity, txtIntro;

    /**
     * Every review photo URL in parse order; the slider opens on this whole list, not only on one
     * review's photos.
     */
    ArrayList<String> image_slider = new ArrayList<>();

    /**
     * The JSON and place name are kept in the arguments so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static Travel_Details_User_Fragment newInstance(String hoteldetails_introjson, String place_name) {
        Travel_Details_User_Fragment f = new Travel_Details_User_Fragment();
        Bundle b = new Bundle();
        b.putString("JSON_HOTELDETAILS", hoteldetails_introjson);
        b.putString("PLACE_NAME", place_name);
        f.setArguments(b);
        return f;
    }

    public Travel_Details_User_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            travelreview_introjson = getArguments().getString("JSON_HOTELDETAILS");
            place_name = getArguments().getString("PLACE_NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hotel_details_facilities_frag, container, false);
        rv_facilities = (RecyclerView) view.findViewById(R.id.rv_facilities);
        txtMessage = (TextView) view.findViewById(R.id.txtMessage);


        //languages
        language = getActivity().getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE)
                .getString("language", "en");

        if (LocaleHelper.getLanguage(getActivity()).equals(language)) ;
        context_language = LocaleHelper.setLocale(getActivity(), language);
        resources_language = context_language.getResources();

        // The message stays visible unless the task finds at least one photo.
        txtMessage.setText(resources_language.getString(R.string.no_image_available));

        // Parsing and image downloads run off the main thread; the views bound above are used only
        // in onPostExecute.
        new Image_UserJSON().execute();

        return view;
    }

    /**
     * Capitalizes the first character after any run of Unicode space separators and changes
     * nothing else, so "new  york" becomes "New  York"; tabs and newlines do not start a new word.
     */
    public static String toTitleCase(String givenString) {
        StringBuffer sb = new StringBuffer();

        boolean firstCharacter = true;

        for (int i = 0; i < givenString.toCharArray().length; i++) {
            char ch = givenString.charAt(i);
            if (Character.isSpaceChar(ch))
                firstCharacter = true;
            else if (firstCharacter == true) {
                ch = Character.toTitleCase(ch);
                firstCharacter = false;
            }
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * show() is tried before the layout is set, and a BadTokenException is ignored, so the
     * returned dialog may not be on screen; the caller must dismiss it.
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

    public void connection_alert(String msg) {
        // A request that ends after the screen was left has no window to show this on.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        // Only a single OK button is shown, and it just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(msg)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();

    }

    /**
     * One review photo: its URL path, the reviewer's first name, and the dimensions measured in
     * doInBackground.
     */
    public class Facility_Model {
        String feature_img, name;
        int width;
        int height;

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public class UserReviewImgAdapter extends RecyclerView.Adapter<UserReviewImgAdapter.UserReviewImgViewHolder> {

        Context context;
        ArrayList<Facility_Model> facility_models;

        public UserReviewImgAdapter(Context context, ArrayList<Facility_Model> facility_models) {
            this.context = context;
            this.facility_models = facility_models;
        }

        @Override
        public UserReviewImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View itemview = layoutInflater.inflate(R.layout.cardview_travel_user_image, parent, false);
            return new UserReviewImgViewHolder(itemview);
        }

        @Override
        public void onBindViewHolder(UserReviewImgViewHolder holder, final int position) {
            final Facility_Model facility_model = facility_models.get(position);

            // Falls back to 700 when no screen width was stored.
            SharedPreferences preferences = context.getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE);
            int width_screen = preferences.getInt("Width", 700);

            ViewGroup.LayoutParams layoutParams = holder.img_item.getLayoutParams();

            // Each column is a third of the stored width, so 700 gives 233 px.
            layoutParams.width = width_screen / 3;

            double r_width = facility_model.getWidth();
            double r_height = facility_model.getHeight();

            // The height is getWidth() / getHeight() times the column width; with getWidth() 300
            // and getHeight() 150 at 233 px wide, the height becomes 2.0 × 233 = 466 px.
            layoutParams.height = (int) ((r_width / r_height) * (double) layoutParams.width);

            System.out.println("dfjsfsiwref " + layoutParams.width + " " + layoutParams.height);

            holder.img_item.setLayoutParams(layoutParams);

            // Stored photo paths are relative and get the same fixed host prefix that
            // doInBackground uses when measuring them.
            Picasso.with(getActivity()).load("https://storage.example" + facility_model.getFeature_img()).fit().centerInside().placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);
            holder.img_item.setAdjustViewBounds(true);

            holder.img_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), SliderImage_Activity.class);
                    intent.putStringArrayListExtra("image_url", image_slider);
                    intent.putStringArrayListExtra("thumbnail_url", image_slider);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", place_name);
                    bundle.putString("date", "0");
                    // position indexes image_slider because both lists were appended together for
                    // each photo.
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return facility_models.size();
        }

        public class UserReviewImgViewHolder extends RecyclerView.ViewHolder {
            ImageView img_item;
            TextView txtName;

            public UserReviewImgViewHolder(View itemView) {
                super(itemView);
                // txtName is never bound here, so it stays null.
                img_item = (ImageView) itemView.findViewById(R.id.image_review);
            }
        }
    }

    public class Image_UserJSON extends AsyncTask<String, String, String> {

        boolean no_connection = false;
        String connection_error = "";
        /**
         * product_count is never assigned or read.
         */
        int product_count;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on a worker thread and clears the shared lists in place; the adapter is
                // attached only after this finishes.
                JSONObject jsonObject = new JSONObject(travelreview_introjson);
                JSONObject dataObject = jsonObject.getJSONObject("review_details");
                // Reviews are stored as object keys "0" to "count-1", not as a JSON array, so a
                // gap in the keys throws and aborts the whole parse.
                int count = dataObject.getInt("count");
                facility_models.clear();
                image_slider.clear();
                for (int i = 0; i < count; i++) {
                    JSONObject photoObject = dataObject.getJSONObject("" + i);
                    String name = photoObject.getString("firstname");
                    String image_url = photoObject.getString("image_url");
                    ArrayList<String> image_urls = new ArrayList<>();

                    // getString returns the text of the JSON value, so a literal "null" or "none"
                    // means the review has no photos; any other value is parsed again as an array
                    // of paths.
                    if (image_url.equals("null")) {
                        image_urls.add("null");
                    } else if (image_url.equals("none")) {
                        image_urls.add("null");
                    } else {
                        JSONArray urlArray = photoObject.getJSONArray("image_url");

                        for (int j = 0; j < urlArray.length(); j++) {
                            String url = urlArray.getString(j);
                            Facility_Model facility_model = new Facility_Model();

                            image_slider.add(url);

                            // These are the defaults kept when the download fails with an
                            // IOException.
                            int w = 80;
                            int h = 150;
                            try {
                                String urlString = "https://storage.example" + url;
                                URL newurl = new URL(urlString);

                                try {
                                    // The whole image is downloaded and decoded only to read its
                                    // pixel size; this blocks the worker thread once per photo.
                                    InputStream in = newurl.openConnection().getInputStream();
                                    Bitmap bitmap;
                                    try {
                                        bitmap = BitmapFactory.decodeStream(in);
                                    } finally {
                                        // The stream is closed even if decoding throws.
                                        in.close();
                                    }
                                    if (bitmap != null) {
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        w = width;
                                        h = height;
                                    } else {
                                        // If the stream downloads but cannot be decoded, a square
                                        // 200 × 200 is used.
                                        w = 200;
                                        h = 200;
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                w = 80;
                                h = 150;
                            }

                            // Together with the ratio in onBindViewHolder, this order makes each
                            // cell's height its downloaded width divided by its downloaded height,
                            // times the column width.
                            facility_model.setHeight(w);
                            facility_model.setWidth(h);
                            facility_model.setFeature_img(url);
                            facility_model.setName(name);
                            facility_models.add(facility_model);
                            image_urls.add(url);

                        }
                    }

                    // A review with photos must still have a "thumbnail_url" key, or the
                    // JSONException aborts the parse.
                    String thumbnail_url = photoObject.getString("thumbnail_url");
                    ArrayList<String> thumbnail_urls = new ArrayList<>();
                    if (thumbnail_url.equals("null")) {
                        thumbnail_urls.add("null");
                    } else if (thumbnail_url.equals("none")) {
                        thumbnail_urls.add("null");
                    } else {
                        JSONArray thurlArray = photoObject.getJSONArray("thumbnail_url");
                        for (int j = 0; j < thurlArray.length(); j++) {
                            String url = thurlArray.getString(j);
                            thumbnail_urls.add(url);
                        }
                    }
                }


            } catch (JSONException e) {
                Log.e("error", "cannot fetch data 0" + e);
                no_connection = true;
                // The alert text is the exception message followed by the full raw JSON.
                connection_error = e.getMessage() + travelreview_introjson;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment was detached while the task ran, nothing is touched.
            if (getActivity() == null) {
                return;
            }
            if (no_connection) {
                // On failure no adapter is attached, so the grid stays empty under the default
                // message.
                connection_alert(connection_error);
            } else {
                rv_facilities.setAdapter(new UserReviewImgAdapter(getActivity(), facility_models));
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                rv_facilities.setLayoutManager(mLayoutManager);

                // With zero photos the no-image message stays visible over an empty grid.
                if (facility_models.size() > 0) {
                    txtMessage.setVisibility(View.GONE);
                }
            }
        }
    }
}
