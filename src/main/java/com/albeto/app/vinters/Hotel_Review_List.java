/*
 * Shows one submitted hotel review in read-only form, after loading the theme colours, language
 * and access key from shared preferences. Two background requests follow. The first loads the
 * rating categories into model_ratings. The second fetches the review, writes each category's
 * score by matching ids, and collects the title, the text and the image paths. When the second
 * request finishes, the ratings are bound to a vertical list of star bars and the thumbnails to a
 * horizontal strip that opens a full-screen slider on tap; the activity also hosts a right-side
 * navigation drawer and re-checks login state on every resume.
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
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotel_Review_List extends AppCompatActivity{

    DrawerLayout drawer;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;

    /**
     * Context and Resources built for the language saved in preferences; every on-screen string
     * comes from resources_language rather than the activity's own resources, so mainDataDefault
     * must set it before any text is assigned.
     */
    Context context_language;
    Resources resources_language;

    //color
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,toolbar_color,logo_color,nav_top_color;
    String title_color,dashboard_color,icon_color,button_color,outgoing_chat;
    int transparent_color;

    Context contextpage;

    String language;

    //Check Login
    Login_Page_Activity loginstatus;
    /**
     * The value "1" triggers the agent check in onResume; the same value is handed to DrawerItem
     * when the drawer is rebuilt.
     */
    String status;
    /**
     * Access key sent as the tk parameter of the review request; it holds the literal "null" when
     * none is stored.
     */
    String aKey;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    String agent;

    String company_id_hotel;
    TextView etTitle, etReview;
    RecyclerView rv_image,rv_rating;
    TextView txtTitle_title, txtReview_title;
    TextView txttitle;
    /**
     * Ids from the launching intent that select which review the details request fetches.
     */
    String post_id,review_id;

    String reviewImg = "";
    String thumbnailImg = "";
    /**
     * Rating categories shared by both background tasks: GetRatingName fills id and name,
     * GetDataReview then writes each matching score into rate, and Rating_Adapter displays this
     * same list.
     */
    ArrayList<Model_Rating> model_ratings = new ArrayList<>();
    /**
     * Full-size and thumbnail image paths, appended in parallel for each review; a review with no
     * images adds the single entry "null" instead.
     */
    ArrayList<String> image_url_array= new ArrayList<>();
    ArrayList<String> thumbnail_url_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contextpage = this;

        Intent intent_review =  getIntent();
        // getExtras() must be non-null, so this screen can only be started with an intent that
        // carries extras.
        post_id = intent_review.getExtras().getString("POST_ID");
        review_id = intent_review.getExtras().getString("REVIEW_ID");
        // An empty or absent COMPANY_ID falls back to the app-wide id saved under AppCompanyID,
        // which is still "" if none is stored.
        company_id_hotel = intent_review.getExtras().getString("COMPANY_ID","");
        if(company_id_hotel.equals("")){
            SharedPreferences prefscomp = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            company_id_hotel = prefscomp.getString("COMPANY_ID","");
        }

        SharedPreferences prefs = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        aKey = prefs.getString("access_key", "null");
        // Loads colours and language resources now, because the toolbar colour and the back-button
        // text below depend on them.
        mainDataDefault();

        setContentView(R.layout.hotel_review_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Color.parseColor needs nav_top_color as a colour string such as "#1a2b3c";
        // mainDataDefault must have read it above, or this line fails.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger icon is hidden; the drawer opens from the right through the menuRight item
        // in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        // Status bar colouring needs API 21. A toolbar colour of exactly "#ffffff" gets a black
        // status bar, and any other colour is reused as is; the comparison is case-sensitive, so
        // "#FFFFFF" takes the second branch.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        //loading drawer
        loginstatus = new Login_Page_Activity();
        rv_drawer = findViewById(R.id.rv_drawer);

        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etTitle = findViewById(R.id.etTitle);
        etReview = findViewById(R.id.etReview);
        rv_image = findViewById(R.id.rv_image);
        rv_rating = findViewById(R.id.rv_rating);

        txtTitle_title = findViewById(R.id.txtTitle_title);
        txtReview_title = findViewById(R.id.txtReview_title);
        txttitle = findViewById(R.id.txttitle);
        // Must run after every view above has been found, since it writes their labels and starts
        // the tasks whose results fill them.
        setDefault();
    }

    /**
     * Sets the localized labels and starts both loaders. GetRatingName is executed first because
     * GetDataReview looks up each score's category in model_ratings; with the default
     * AsyncTask.execute the two run one after another on a serial background executor, so the
     * categories are in place before the review is parsed.
     */
    public void setDefault(){
        // Reloaded so that a language changed since the last load is picked up before the labels
        // are set.
        mainDataDefault();
        txtTitle_title.setText(resources_language.getString(R.string.title));
        txtReview_title.setText(resources_language.getString(R.string.review));
        txttitle.setText(resources_language.getString(R.string.review));

        new GetRatingName().execute();
        new GetDataReview().execute();
    }

    /**
     * Reads the theme colours, the agent and the language from preferences into fields; missing
     * strings default to the literal "null", the transparent colour to 0 and the language to "en".
     */
    public void mainDataDefault() {

        SharedPreferences prefs = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = prefs.getString("primary", "null");
        secondary_color = prefs.getString("secondary", "null");
        tertiary_color = prefs.getString("tertiary", "null");
        quaternary_color = prefs.getString("quaternary", "null");
        quinary_color = prefs.getString("quinary", "null");
        button_color = prefs.getString("button", "null");
        title_color = prefs.getString("title", "null");
        dashboard_color = prefs.getString("dashboard", "null");
        nav_top_color = prefs.getString("nav_top", "null");
        logo_color = prefs.getString("logo", "null");
        icon_color = prefs.getString("icon", "null");
        toolbar_color = prefs.getString("toolbar", "null");
        transparent_color = prefs.getInt("transparent", 0);
        outgoing_chat = prefs.getString("outgoing_chat", "null");

        SharedPreferences login = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = login.getString("agent", "null");

        //language
        SharedPreferences prefs_lang = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // The saved choice takes precedence over the device language: resources_language always
        // ends up coming from a context set to this value.
        language = prefs_lang.getString("language", "en");
        String devicelang = LocaleHelper.getLanguage(contextpage);

        if (!devicelang.equals(language)) {
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        }
        else{
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        }

    }

    /**
     * Appends the saved language as one more query parameter, so the link must already carry a
     * query. For example, language "fr" turns "...&search_user=1" into
     * "...&search_user=1&lang=fr", while an empty value or "null" leaves the link unchanged.
     */
    public String addLangAPI(String urllink){

        SharedPreferences prefs_choices = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = prefs_choices.getString("language", "en");

        if(!language.isEmpty() && !language.equalsIgnoreCase("null")){
            urllink += "&lang="+language;
        }
        return urllink;
    }

    /**
     * Shows the dialog first and then replaces its content with the progressdialog layout on a
     * transparent background. A BadTokenException, raised when the activity's window is no longer
     * valid, is swallowed so a dialog is still returned. Because the dialog is not cancelable,
     * each task dismisses it itself in onPostExecute.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try { dialog.show(); } catch (WindowManager.BadTokenException e) {}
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
        int id = item.getItemId();

        // menuRight toggles the right-hand drawer; DrawerLayout throws if no child has a matching
        // right gravity.
        if (id ==R.id.menuRight) {
            if (!drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.openDrawer(Gravity.RIGHT);
            } else {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so that a login or logout done on another screen is reflected,
        // and the drawer is rebuilt for the current status each time.
        status = loginstatus.getPreferences(this, "status");
        if(status.equals("1")){
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(this,rv_drawer,status,drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When status is "1" but no agent is stored, all credential keys are blanked, status is set to
     * "0" and HomePage_v2 is started as the root of a fresh task, which removes this screen from
     * the back stack. Otherwise the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus(){

        SharedPreferences prefs_agent = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = prefs_agent.getString("agent", "null");
        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor prefseditor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            prefseditor.putString("agent", "");
            prefseditor.putString("access_key", "");
            prefseditor.putString("aKey", "");
            prefseditor.putString("role", "");
            prefseditor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else{
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }

    /**
     * Plain message dialog with one OK button; both tasks pass their error text here, and for a
     * parse failure that text includes the raw server response.
     */
    public void connection_alert(final String Message) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(Message);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Fetches the review on a background thread; title and description are held in the task and
     * written to the views only in onPostExecute, on the UI thread.
     */
    public class GetDataReview extends AsyncTask<String, String, String> {
        String title, description;
        ProgressDialog pd;
        /**
         * Set by either failure path; onPostExecute then shows connection_error instead of filling
         * the views.
         */
        boolean no_connection = false;
        String connection_error= "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Hotel_Review_List.createProgressDialog(Hotel_Review_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            int time_zone = (Calendar.getInstance().getTimeZone().getRawOffset()/60)/1000;
            String get_review_details_query = "https://api.example/component/review/review.php?rInf=mt_rt_tp_ct_id_pf&rVal=info_detailsListing_6_5_"+post_id+"_t0409&tk="+aKey+"&rid="+review_id+"&search_user=1";

            //addlanguage
            get_review_details_query = addLangAPI(get_review_details_query);

            URL url;
            HttpURLConnection urlConnection = null;

            try {
                /* Forming th java.net.URL object */
                url = new URL(get_review_details_query);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                // getResponseCode sends the request; for an error status the getInputStream call
                // below throws an IOException, which reaches the outer catch.
                int responseCode = urlConnection.getResponseCode();

                // the URL carries the access key, so it is not printed
                System.out.println("\nSending 'GET' request for review details");
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                try{//Converting the response to JSON object.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Reviews come as an object keyed "0", "1", ... up to count-1 rather than as
                    // an array, so each entry is looked up by its index turned into a string; a
                    // missing key throws JSONException.
                    JSONObject recent = jsonObject.getJSONObject("review_details");
                    int count = recent.getInt("count");
                    for(int i=0; i<count;i++){

                        JSONObject obj = recent.getJSONObject(""+i);

                        int id = obj.getInt("id");
                        int review_type = obj.getInt("review_type");
                        int foreign_id = obj.getInt("foreign_id");
                        String item_type = obj.getString("item_type");
                        // ratings is either the literal false or an array of {type, value}
                        // objects; getString returns "false" for the boolean and the array's JSON
                        // text otherwise, which the check below relies on.
                        String ratings = obj.getString("ratings");

                        if(!ratings.equals("false")) {
                            JSONArray array = obj.getJSONArray("ratings");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject object_rate = array.getJSONObject(j);
                                String type = object_rate.getString("type");
                                int value = object_rate.getInt("value");

                                // Each score is written into every category whose id equals its
                                // type; types with no matching category are dropped, and
                                // categories never matched keep rate 0.
                                for(int k = 0; k<model_ratings.size() ; k++){
                                    Model_Rating model_rating = model_ratings.get(k);

                                    if(type.equals(model_rating.getId())){
                                        model_rating.setRate(value);
                                        model_ratings.set(k,model_rating);
                                    }
                                }
                            }
                        }

                        // With several reviews, title and description end up from the last one,
                        // while the image paths of all of them are appended.
                        title = obj.getString("title");
                        if (title.equals("null") || title.equals("(null)")){
                            title = "";
                        }
                        description = obj.getString("description");
                        if(description.equals("null") || description.equals("(null)")){
                            description = "";
                        }

                        String image_url = obj.getString("image_url");
                        // The values "null", "none" or "" record one "null" placeholder so
                        // onPostExecute can hide the image strip; otherwise the field is read
                        // again as an array of relative paths.
                        if(image_url.equals("null") || image_url.equals("none") || image_url.equals("")){
                            image_url_array.add("null");
                        }
                        else{

                            JSONArray array = obj.getJSONArray("image_url");
                            for(int j = 0; j<array.length();j++) {
                                String url2 = array.getString(j);

                                image_url_array.add(url2);
                            }
                        }

                        String thumbnail_url = obj.getString("thumbnail_url");
                        if(thumbnail_url.equals("null") || thumbnail_url.equals("none") || thumbnail_url.equals("")){
                            thumbnail_url_array.add("null");
                        }
                        else{

                            JSONArray array = obj.getJSONArray("thumbnail_url");
                            for(int j = 0; j<array.length();j++) {
                                String url2 = array.getString(j);
                                thumbnail_url_array.add(url2);
                            }
                        }
                    }

                } catch (JSONException je) {      //Response could not be parsed.
                    // A malformed or unexpected body is reported like a network failure, with the
                    // parser message followed by the raw body.
                    je.printStackTrace();
                    no_connection = true;
                    connection_error = je.getMessage()+response.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            } finally {
                // Runs on success and on both failure paths, so the connection is released even
                // when reading throws.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Dismissed first so the blocking spinner goes away on success and failure alike.
            pd.dismiss();

            if(no_connection){
                connection_alert(connection_error);
            }
            else{

                for(int i = 0; i< model_ratings.size(); i++){
                    System.out.println(model_ratings.get(i).getName()+" "+model_ratings.get(i).getId()+" "+model_ratings.get(i).getRate());
                }

                etTitle.setText(title);
                etReview.setText(description);

                // Both adapters hold the activity's own lists, not copies, so any later change to
                // those lists shows up on the next bind.
                rv_rating.setAdapter(new Rating_Adapter(Hotel_Review_List.this, model_ratings));
                rv_rating.setLayoutManager(new LinearLayoutManager(Hotel_Review_List.this));

                // Visibility is set once per entry and each pass replaces the previous setting, so
                // the last entry decides: ["null"] hides the strip, while ["a.jpg","b.jpg"] shows
                // it with one adapter over both thumbnails.
                for(int i =0; i<thumbnail_url_array.size(); i++){
                    if(thumbnail_url_array.get(i).equals("null")){
                        rv_image.setVisibility(View.GONE);
                    }
                    else{
                        rv_image.setVisibility(View.VISIBLE);
                        rv_image.setAdapter(new Image_Adapter(Hotel_Review_List.this, thumbnail_url_array, image_url_array,title,""));
                        rv_image.setLayoutManager(new LinearLayoutManager(Hotel_Review_List.this,LinearLayoutManager.HORIZONTAL, false));
                    }
                }

            }
        }
    }

    /**
     * Loads the rating categories; it clears model_ratings first, so running it again replaces the
     * list instead of appending to it.
     */
    public class GetRatingName extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error= "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = Hotel_Review_List.createProgressDialog(Hotel_Review_List.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Raw offset from UTC in minutes, with the sign flipped for the tz parameter: UTC+7
            // gives 25200000 ms, then 420 minutes and tz=-420. getRawOffset leaves out daylight
            // saving.
            int time_zone = (Calendar.getInstance().getTimeZone().getRawOffset()/60)/1000;
            String link_facility = "https://api.example/component/review/review.php?rInf=mt_rt_tp_ct&rVal=info_ratingType_6_5&tz="+(-time_zone);

            //addlanguage
            link_facility = addLangAPI(link_facility);

            System.out.print(link_facility);
            URL url;
            HttpURLConnection urlConnection = null;

            try {
                /* Forming th java.net.URL object */
                url = new URL(link_facility);
                urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();

                System.out.println("\nSending 'GET' request to URL : " + link_facility);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));

                String line;
                StringBuilder response = new StringBuilder();

                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();

                try{//Converting the response to JSON array.
                    // This endpoint returns a top-level array of {id, name} objects; id is kept as
                    // a string because review scores are matched against it by string equality.
                    JSONArray jsonArray = new JSONArray(response.toString());
                    model_ratings.clear();

                    for(int i=0; i<jsonArray.length();i++){

                        JSONObject obj = jsonArray.getJSONObject(i);

                        //ratings arraylist
                        Model_Rating model_rating = new Model_Rating();

                        String id_ratings = obj.getString("id");
                        String name_code = obj.getString("name");

                        //ratings arraylist initiation
                        System.out.println("id "+id_ratings+" "+name_code);
                        model_rating.setId(id_ratings);
                        model_rating.setName(name_code);
                        model_ratings.add(model_rating);
                    }//Go through the nodes of JSON array.

                } catch (JSONException je) {      //Response could not be parsed.
                    je.printStackTrace();
                    no_connection = true;
                    connection_error = je.getMessage()+response.toString();
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if(no_connection){
                connection_alert(connection_error);
            }
        }
    }

    /**
     * Binds each category to a row with its name and a star bar; rate is read at bind time, so
     * scores must be set before the adapter is attached.
     */
    public class Rating_Adapter extends RecyclerView.Adapter<Rating_Adapter.Rating_ViewHolder> {

        Context c;
        ArrayList<Model_Rating> model_ratings;

        public Rating_Adapter(Context c, ArrayList<Model_Rating> model_rating){
            this.c = c;
            this.model_ratings = model_rating;
        }

        @NonNull
        @Override
        public Rating_ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_hotel_review_rating,viewGroup,false);
            return new Rating_Adapter.Rating_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final Rating_ViewHolder facilities_viewHolder, final int i) {

            final Model_Rating model_ratingItem = model_ratings.get(i);
            facilities_viewHolder.title.setText(model_ratingItem.getName());
            // rate is on a 0-100 scale, the bar shows 0-5 stars
            String starText = String.format(Locale.US, "%.1f",(double)model_ratingItem.getRate()/(double)20);
            // The score is rounded to one decimal through text, and Locale.US keeps a dot as the
            // separator so Float.parseFloat accepts it; rate 70 gives 70/20 = 3.5 stars, and rate
            // 64 gives 3.2.
            facilities_viewHolder.ratingBar1.setRating(Float.parseFloat(starText));

        }

        @Override
        public int getItemCount() {
            return model_ratings.size();
        }

        class Rating_ViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            MaterialRatingBar ratingBar1;

            public Rating_ViewHolder(@NonNull View itemView) {

                super(itemView);
                title = itemView.findViewById(R.id.title_rating1);
                ratingBar1 = itemView.findViewById(R.id.ratingBar1);

            }
        }

    }

    /**
     * Thumbnail strip whose item count follows thumbnail_url; the full-size list is only handed on
     * to the slider when an image is tapped.
     */
    public class Image_Adapter extends RecyclerView.Adapter<Image_Adapter.Image_ViewHolder> {

        Context c;
        ArrayList<String> thumbnail_url;
        ArrayList<String> image_url;
        String title;
        String date;
        public Image_Adapter(Context c, ArrayList<String> thumbnail_url, ArrayList<String> image_url, String title, String posting_date){
            this.c = c;
            this.thumbnail_url = thumbnail_url;
            this.image_url = image_url;
            this.title = title;
            this.date = posting_date;
        }

        @NonNull
        @Override
        public Image_ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(c).inflate(R.layout.cardview_travel_review_image,viewGroup,false);
            return new Image_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Image_ViewHolder review_image_viewHolder, final int i) {

            // Stored paths are relative and get the media host prefixed; Picasso fits each image
            // into its view, showing the animated placeholder while loading and img_placeholder on
            // failure.
            String image_URL = "https://media.example" + thumbnail_url.get(i);
            System.out.println(image_URL);
            Picasso.with(c)
                    .load(image_URL).fit().centerInside().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder).into(review_image_viewHolder.image_review);

            // A tap opens SliderImage_Activity with both path lists and the tapped index i as
            // position.
            review_image_viewHolder.image_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sliderimg = new Intent(Hotel_Review_List.this, SliderImage_Activity.class);
                    sliderimg.putStringArrayListExtra("image_url", image_url);
                    sliderimg.putStringArrayListExtra("thumbnail_url", thumbnail_url);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Image from review");
                    bundle.putString("date","");
                    bundle.putInt("position", i);

                    sliderimg.putExtras(bundle);
                    startActivity(sliderimg);
                }
            });

        }

        @Override
        public int getItemCount() {
            // For a single review without images the list is ["null"], so there is one item while
            // the strip itself is hidden.
            return thumbnail_url.size();
        }

        class Image_ViewHolder extends RecyclerView.ViewHolder {

            ImageView image_review;

            public Image_ViewHolder(@NonNull View itemView) {
                super(itemView);

                image_review = itemView.findViewById(R.id.image_review);
            }
        }
    }

    /**
     * Holder for one rating category; rate keeps its int default of 0 until GetDataReview finds a
     * score of that type.
     */
    public class Model_Rating{
        String id;
        String name;
        int rate;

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

        public int getRate() {
            return rate;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }
    }
}
