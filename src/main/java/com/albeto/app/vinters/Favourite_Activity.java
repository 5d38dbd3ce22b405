/*
 * Shows a user's saved favourites in two tabs, Hotel and Travel, on a themed screen with a
 * navigation drawer that opens from the right. onCreate loads theme colours and a localised
 * Resources from shared preferences. setDefault then starts two background fetches: one keeps the
 * travel favourites body in json_fav and the other keeps the hotel favourites body in
 * json_fav_hotel. The hotel fetch renders its rows as soon as it succeeds, so Hotel is the tab
 * shown first; the travel body is only turned into rows when the Travel button is tapped. Both
 * tabs share one RecyclerView and one empty-result message, and each tab tap rebuilds the rows
 * from the stored body with a fresh adapter, without any new network call.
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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favourite_Activity extends AppCompatActivity {
    DrawerLayout drawer;
    TextView txtBtnBack,txtMessage;
    ImageView imgBtnBack;
    RecyclerView rv_favourite;
    Button btnHotel,btnTravel;
    /**
     * status is the login flag read through Login_Page_Activity's preference helper; onResume runs
     * the agent check only when it equals "1".
     */
    String agent,status,company_id;
    LinearLayout btnBack;
    /**
     * Created with new only to reach its getPreferences and setPreferences helpers; this class
     * never starts it as an activity.
     */
    Login_Page_Activity loginstatus;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model>drawer_item_models = new ArrayList<>();
    /**
     * Travel rows, filled on a background thread by Favorite_JSON and rebuilt on the main thread
     * by setTravelFav.
     */
    ArrayList<Model_Favourite_Model>model_favourite_models = new ArrayList<>();
    /**
     * Raw response bodies kept between a fetch and the tab taps, so switching tabs re-parses
     * stored text. Each stays null until its task has read a response.
     */
    String json_fav,json_fav_hotel;
    int transparent_color;
    ArrayList<String> fav_places_search_by = new ArrayList<>();
    String string_search_by_array;
    Context contextpage;

    //colour theme
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,
            title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color,outgoing_chat;

    /**
     * Hotel rows, rebuilt by setRecyclerViewHotel from json_fav_hotel.
     */
    ArrayList<Model_Favourite_Hotel_Model>model_favourite_hotel_models = new ArrayList<>();

    /**
     * Context returned by LocaleHelper for the saved language; resources_language comes from it,
     * and every label this screen sets is read from resources_language.
     */
    Context context_language;
    Resources resources_language;
    String language;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contextpage must be set before mainDataDefault, because mainDataDefault passes it to
        // LocaleHelper.
        contextpage = this;
        // Theme colours are needed before any view is styled, so preferences are read before
        // setContentView and the toolbar lookup.
        mainDataDefault();
        setContentView(R.layout.favourite_activity);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The stored value must be a colour string such as "#3f51b5", since parseColor throws on
        // text it cannot read, including the "null" default from mainDataDefault.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // status bar colour
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top bar gets a black status bar; any other colour is reused as is. The
            // comparison is case-sensitive, so "#FFFFFF" takes the else branch.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle still tracks drawer state, but its indicator is off, so no drawer icon
        // appears in the toolbar; the drawer is opened from the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);
        loginstatus = new Login_Page_Activity();
        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);
        // Read here only for logging; onResume reads it again before building the drawer.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);
        btnBack = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack = (ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView)findViewById(R.id.txtBtnBack);

        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_favourite = (RecyclerView)findViewById(R.id.rv_favourite);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        btnHotel = (Button)findViewById(R.id.btnHotel);
        btnTravel= (Button)findViewById(R.id.btnTravel);

        // setDefault writes into btnHotel, btnTravel and txtMessage, so it must run after they are
        // looked up.
        setDefault();

        btnHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Hotel tap gives its own label the theme primary colour, greys Travel, and
                // rebuilds the hotel rows from the stored json_fav_hotel.
                model_favourite_hotel_models.clear();
                btnHotel.setTextColor(Color.parseColor(primary_color));
                btnTravel.setTextColor(getResources().getColor(R.color.darkgreynew));
                setRecyclerViewHotel();


            }
        });
        btnTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If Favorite_JSON has not stored a body yet, setTravelFav finds json_fav null and
                // only shows the no-result message.
                model_favourite_models.clear();
                btnTravel.setTextColor(Color.parseColor(primary_color));
                btnHotel.setTextColor(getResources().getColor(R.color.darkgreynew));
                setTravelFav();
            }
        });
    }

    /**
     * Sets localised labels, starts both fetches, and gives the two tab buttons their layered
     * backgrounds, with Hotel highlighted as the starting tab.
     */
    public void setDefault(){
        // Reloads preferences so the colours and resources_language are current before the labels
        // are set.
        mainDataDefault();

        btnHotel.setText(resources_language.getString(R.string.hotel));
        btnTravel.setText(resources_language.getString(R.string.travel));
        txtMessage.setText(resources_language.getString(R.string.no_result));


        // Both tasks are started with execute, which on current Android runs AsyncTasks one after
        // another on a shared background thread, so the hotel request starts after the travel task
        // finishes. Each task shows its own progress dialog.
        new Favorite_JSON().execute();
        new HotelFavorite_JSON().execute();

        //custom view
        Drawable d1 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        Drawable d2 = new ColorDrawable(Color.parseColor(nav_top_color));
        Drawable d3 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        Drawable d4 = new ColorDrawable(Color.parseColor("#b8b8b8"));
        Drawable d5 = new ColorDrawable(Color.parseColor("#ffffff"));


        Drawable[] layers = new Drawable[5];
        layers[0] = d1;
        layers[1] = d2;
        layers[2] = d3;
        layers[3] = d4;
        layers[4] = d5;

        LayerDrawable layerDrawableDefault = new LayerDrawable(layers);
        // Insets are in pixels, ordered left, top, right, bottom. Traced through the stack, the
        // white layer leaves a 1px strip along the top, right and bottom. On the top strip, layer
        // 1 (the nav colour) is the highest layer present, while layers 2 and 3 are highest on the
        // right and bottom strips. The result is a nav-coloured top line, grey right and bottom
        // lines, and a white face.
        layerDrawableDefault.setLayerInset(0, 0, 0, 0, 0);
        layerDrawableDefault.setLayerInset(1, 1, 0, 0, 1);
        layerDrawableDefault.setLayerInset(2, 1, 1, 0, 0);
        layerDrawableDefault.setLayerInset(3, 1, 1, 1, 0);
        layerDrawableDefault.setLayerInset(4, 0, 1, 1, 1);

        // Reuses the same five layer drawables; it differs from the first only in layer 0 getting
        // a 1px right inset.
        LayerDrawable layerDrawableDefault2 = new LayerDrawable(layers);
        layerDrawableDefault2.setLayerInset(0, 0, 0, 1, 0);
        layerDrawableDefault2.setLayerInset(1, 1, 0, 0, 1);
        layerDrawableDefault2.setLayerInset(2, 1, 1, 0, 0);
        layerDrawableDefault2.setLayerInset(3, 1, 1, 1, 0);
        layerDrawableDefault2.setLayerInset(4, 0, 1, 1, 1);


        btnHotel.setBackgroundDrawable(layerDrawableDefault);
        btnTravel.setBackgroundDrawable(layerDrawableDefault2);

        // Hotel starts highlighted, matching HotelFavorite_JSON, which renders the hotel rows when
        // it succeeds.
        btnHotel.setTextColor(Color.parseColor(primary_color));
        btnTravel.setTextColor(getResources().getColor(R.color.darkgreynew));



    }

    public void mainDataDefault(){
        // A missing string key yields the literal text "null", a missing transparent value yields
        // 0, a missing company id yields "", and a missing agent yields "null".
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = AppColorTheme.getString("primary","null");
        secondary_color = AppColorTheme.getString("secondary","null");
        tertiary_color = AppColorTheme.getString("tertiary","null");
        quaternary_color = AppColorTheme.getString("quaternary","null");
        quinary_color = AppColorTheme.getString("quinary","null");
        button_color = AppColorTheme.getString("button","null");
        title_color = AppColorTheme.getString("title","null");
        dashboard_color = AppColorTheme.getString("dashboard","null");
        nav_top_color = AppColorTheme.getString("nav_top","null");
        logo_color = AppColorTheme.getString("logo","null");
        icon_color = AppColorTheme.getString("icon","null");
        toolbar_color = AppColorTheme.getString("toolbar","null");
        transparent_color = AppColorTheme.getInt("transparent",0);
        outgoing_chat = AppColorTheme.getString("outgoing_chat","null");
        SharedPreferences AppCompanyID = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        company_id = AppCompanyID.getString("COMPANY_ID", "");


        SharedPreferences LoginItemUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = LoginItemUser.getString("agent", "null");


        //language
        SharedPreferences LanguageChoices = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = LanguageChoices.getString("language","en");
        LocaleHelper.getLanguage(contextpage).equals(language);
        // resources_language is taken from the context that setLocale returns, so labels follow
        // the language saved in LanguageChoices.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }



    /**
     * Adds the saved language as a query parameter. For example, with "fr" saved, a URL ending
     * "&action=view" becomes "…&action=view&lang=fr". The parameter is joined with "&", so the URL
     * must already carry a query string. An empty language, or "null" in any letter case, leaves
     * the URL unchanged. The method also overwrites the language field, and it is called from
     * background threads.
     */
    public String addLangAPI(String Url){
        SharedPreferences LanguageChoices = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = LanguageChoices.getString("language","en");
        if(!language.isEmpty() && !language.equalsIgnoreCase("null")){
            Url = Url + "&lang=" + language;
        }



        return Url;
    }





    /**
     * Fetches the travel favourites in the background. It stores the raw body in json_fav and
     * fills model_favourite_models, and it reports any failure through connection_alert once back
     * on the main thread.
     */
    public class Favorite_JSON extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String success;
        int product_count;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog has already shown this dialog; this call acts on the same
            // instance.
            pd = createProgressDialog(Favourite_Activity.this);
            pd.show();
        }


        @Override
        protected String doInBackground(String... args) {
            // A missing access key is sent as the literal text "null".
            String aKey = getSharedPreferences("LoginItemUser",MODE_PRIVATE).getString("access_key","null");

            String link_view = "https://app-backend.example/action/action.php?app=1&method=favorite&action=view"
                    + "&aKey=" + aKey + "&platform=hotel";
            link_view = addLangAPI(link_view);

            try {
                URL urlToRequest = new URL(link_view);
                HttpURLConnection con = (HttpURLConnection) urlToRequest.openConnection();
                String response;
                try {
                    con.setRequestMethod("GET");
                    // getResponseCode sends the request; an IOException from this step or from
                    // reading goes to the outer catch.
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request for favourites");
                    System.out.println("Response Code : " + responseCode);

                    response = Connector.read(con);
                } finally {
                    // Disconnecting in finally releases the connection even when the read fails,
                    // while the exception still reaches the IOException handler.
                    con.disconnect();
                }
                String responsenew = response.toString();

                try {

                    // The body is stored before parsing, so text that fails to parse is still
                    // kept, and setTravelFav will try to parse it again later.
                    json_fav = response.toString();
                    JSONObject jsonObject = new JSONObject(responsenew);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Each "result" element must carry all eight keys, because org.json's
                    // getString throws on a missing key; that ends the loop and keeps the rows
                    // already added.
                    model_favourite_models.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        Model_Favourite_Model model_favourite_model = new Model_Favourite_Model();
                        String post_id = jsonObject1.getString("post_id");
                        String favorite_id = jsonObject1.getString("favorite_id");
                        String post_name = jsonObject1.getString("post_name");
                        String city = jsonObject1.getString("city");
                        String state = jsonObject1.getString("state");
                        String feature_img = jsonObject1.getString("feature_img");
                        String category = jsonObject1.getString("category");
                        String ctitle = jsonObject1.getString("ctitle");

                        model_favourite_model.setPost_id(post_id);
                        model_favourite_model.setFavorite_id(favorite_id);
                        model_favourite_model.setPost_name(post_name);
                        model_favourite_model.setCity(city);
                        model_favourite_model.setState(state);
                        model_favourite_model.setFeature_img(feature_img);
                        model_favourite_model.setCategory(category);
                        model_favourite_model.setCtitle(ctitle);

                        model_favourite_models.add(model_favourite_model);

                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                    no_connection = true;
                    // The alert text is the parser's message followed by the whole raw body.
                    connection_error = e.getMessage() + response.toString();
                }





            }catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }
            // The task's result is unused; the outcome travels through no_connection,
            // connection_error and the activity fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any alert, so the alert is not hidden behind it.
            pd.dismiss();

            // Nothing is rendered here on success; travel rows are drawn only when Travel is
            // tapped.
            if (no_connection) {
                connection_alert(connection_error);
            }
        }


    }

    /**
     * Parses json_fav into model_favourite_models and shows it in the shared RecyclerView, falling
     * back to the no-result message.
     */
    public void setTravelFav(){

        // null, the literal text "null" and the empty string are all treated as no data.
        if(json_fav != null && !json_fav.equals("null")&&!json_fav.equals("")){

            try {
                JSONObject jsonObject = new JSONObject(json_fav);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Clearing first keeps a second tap from doubling the rows. A parse failure
                // partway through leaves only the rows added before it.
                model_favourite_models.clear();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Model_Favourite_Model model_favourite_model = new Model_Favourite_Model();
                    String post_id = jsonObject1.getString("post_id");
                    String favorite_id = jsonObject1.getString("favorite_id");
                    String post_name = jsonObject1.getString("post_name");
                    String city = jsonObject1.getString("city");
                    String state = jsonObject1.getString("state");
                    String feature_img = jsonObject1.getString("feature_img");
                    String category = jsonObject1.getString("category");
                    String ctitle = jsonObject1.getString("ctitle");

                    model_favourite_model.setPost_id(post_id);
                    model_favourite_model.setFavorite_id(favorite_id);
                    model_favourite_model.setPost_name(post_name);
                    model_favourite_model.setCity(city);
                    model_favourite_model .setState(state);
                    model_favourite_model.setFeature_img(feature_img);
                    model_favourite_model.setCategory(category);
                    model_favourite_model.setCtitle(ctitle);

                    model_favourite_models.add(model_favourite_model);



                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter and layout manager are attached on every call, replacing the hotel
            // adapter if that tab was showing.
            rv_favourite.setAdapter(new FavItemAdapter(this,model_favourite_models));
            rv_favourite.setLayoutManager(new LinearLayoutManager(this));

            // An empty list shows the message but leaves the list's visibility as it was; a
            // non-empty list hides the message and shows the list.
            if(model_favourite_models.size()==0){
                txtMessage.setVisibility(View.VISIBLE);
            }else {
                txtMessage.setVisibility(View.GONE);
                rv_favourite.setVisibility(View.VISIBLE);
            }


        }else {
            // With no stored body, the list is hidden and only the message remains.
            txtMessage.setVisibility(View.VISIBLE);
            rv_favourite.setVisibility(View.GONE);
        }
    }

    /**
     * Binds travel favourites to cardview_favourite rows and opens Travel_Details_V2 when a row is
     * tapped.
     */
    public class FavItemAdapter extends RecyclerView.Adapter<FavItemAdapter.FavItemViewHolder> {

        Context c;
        ArrayList<Model_Favourite_Model>model_favourite_model;

        public FavItemAdapter(Context c,ArrayList<Model_Favourite_Model>model_favourite_model){
            this.c = c;
            this.model_favourite_model = model_favourite_model;
        }
        @Override
        public FavItemAdapter.FavItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_favourite, parent, false);
            FavItemAdapter.FavItemViewHolder mn = new FavItemAdapter.FavItemViewHolder(itemView);
            return mn;
        }

        @Override
        public void onBindViewHolder(final FavItemAdapter.FavItemViewHolder holder, final int position) {

            // Rows are read from the activity's model_favourite_models, while getItemCount uses
            // the adapter's own field. When the adapter comes from setTravelFav, both refer to the
            // same list.
            final Model_Favourite_Model model_favourite_model = model_favourite_models.get(position);
            holder.txtName.setText(model_favourite_model.getCtitle());
            holder.txtAddress.setText(model_favourite_model.getCity() +" "+model_favourite_model.getState());

            // feature_img is used as a prefix: a value "x/" loads "x/1.jpg". The progress
            // animation shows while loading, and the placeholder shows if loading fails.
            Picasso.with(c).load(model_favourite_model.getFeature_img() + "1.jpg").fit().centerCrop()
                    .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);

            final String place_name = model_favourite_model.getCity();

            // The listener is replaced on every bind, so a recycled holder opens the row it
            // currently displays. The pos argument is ignored in favour of the captured model.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(model_favourite_model.getPost_id(),model_favourite_model.getPost_name(),model_favourite_model.getCategory(),place_name);
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_favourite_model.size();
        }

        /**
         * PLACE_NAME carries the row's city and SEARCH_BY its category, alongside the post id and
         * name.
         */
        private void openDetailActivity(String pid,String post_name,String search_by,String place_name){
            Intent i = new Intent(c,Travel_Details_V2.class);
            i.putExtra("PLACE_NAME",place_name);
            i.putExtra("SEARCH_BY",search_by);
            i.putExtra("PID",pid);
            i.putExtra("POST_NAME",post_name);
            c.startActivity(i);
        }

        /**
         * Holds one row's views and forwards taps on the whole row to the listener set in
         * onBindViewHolder.
         */
        public class FavItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView img_item;
            TextView txtName,txtAddress;

            ItemClickListener itemClickListener;

            public FavItemViewHolder(View itemView) {
                super(itemView);

                img_item = (ImageView)itemView.findViewById(R.id.img_item);
                txtName = (TextView)itemView.findViewById(R.id.txtName);
                txtAddress = (TextView)itemView.findViewById(R.id.txtAddress);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic){
                this.itemClickListener = ic;
            }
            @Override
            public void onClick(View v) {
                // Forwards the row's current layout position; the listener set at bind time
                // decides what to open.
                this.itemClickListener.onItemClick(getLayoutPosition());

            }
        }
    }



    /**
     * Builds the full-screen loading dialog used by both fetch tasks.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);

        try {
            // Showing the dialog before setContentView matters: ProgressDialog builds its default
            // layout when first shown, so the custom layout set afterwards replaces it. A
            // BadTokenException, thrown when the window can no longer host a dialog, is ignored,
            // and the dialog is still returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // The user cannot cancel it; only the dismiss in a task's onPostExecute closes it.
        dialog.setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the progressdialog layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.progressdialog);

        return dialog;

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_main supplies the menuRight item that toggles the right-edge drawer; other items
        // fall through to the default handling.
        int id = item.getItemId();
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
            {
                drawer.closeDrawer(Gravity.RIGHT);
            }
            else
            {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        if(status.equals("1"))
        {checkingAgentStatus();}
        DrawerItem DI = new DrawerItem();
        DI.DrawerItem(Favourite_Activity.this,rv_drawer,status,drawer);

    }

    @Override
    public void onPause() {

        super.onPause();


    }

    /**
     * If the stored agent is empty or "null", the four login keys are blanked, status is set to
     * "0", and HomePage_v2 is started with CLEAR_TASK and NEW_TASK, which replaces the whole back
     * stack. Otherwise the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {
        SharedPreferences sp_login = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = sp_login.getString("agent","null");
        if (agent.equals("")||agent.equals("null")) {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            // apply writes the edits to disk asynchronously, though later reads in this process
            // already see the new values.
            editor.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Favourite_Activity.this, "status", "0");
            Intent i = new Intent(Favourite_Activity.this, HomePage_v2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else {
            AgentCheckingClass agentcheck = new AgentCheckingClass();
            agentcheck.checkingAgentStatus(Favourite_Activity.this);
        }
    }


    /**
     * Shows an untitled dialog with the given text and a single OK button that closes it.
     */
    public void connection_alert(String message) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("");
        builder1.setMessage(message);
        builder1.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder1.show();
    }



    /**
     * One entry of the travel "result" array, with every field kept as the server's string.
     */
    public class Model_Favourite_Model{
        String favorite_id;
        String post_id;
        String post_name;
        String city;
        String state;
        String feature_img;
        String category;
        String ctitle;

        public String getFavorite_id() {
            return favorite_id;
        }

        public void setFavorite_id(String favorite_id) {
            this.favorite_id = favorite_id;
        }

        public String getPost_id() {
            return post_id;
        }

        public void setPost_id(String post_id) {
            this.post_id = post_id;
        }

        public String getPost_name() {
            return post_name;
        }

        public void setPost_name(String post_name) {
            this.post_name = post_name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCtitle() {
            return ctitle;
        }

        public void setCtitle(String ctitle) {
            this.ctitle = ctitle;
        }
    }

    /**
     * Fetches the hotel favourites in the background and stores the raw body in json_fav_hotel. On
     * success it renders the hotel tab; on failure it shows connection_alert.
     */
    public class HotelFavorite_JSON extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        String success;
        int product_count;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(Favourite_Activity.this);
            pd.show();


        }


        @Override
        protected String doInBackground(String... args) {
            String aKey = getSharedPreferences("LoginItemUser",MODE_PRIVATE).getString("access_key","null");


            // Read directly from preferences on the background thread. A missing agent becomes
            // "null" and a missing company id becomes "".
            String agent = getSharedPreferences("LoginItemUser",MODE_PRIVATE).getString("agent","null");
            String company_id = getSharedPreferences("AppCompanyID",MODE_PRIVATE).getString("COMPANY_ID","");

            // The base address comes from the app_url_api_hotel string resource, with the form,
            // action, agent and company_id added as query parameters.
            String link_view = getResources().getString(R.string.app_url_api_hotel) + "?form=miscapps&action=favouritelist&agent="+agent+"&company_id="+company_id;

            link_view = addLangAPI(link_view);

            System.out.print(link_view);

            try {
                URL urlToRequest = new URL(link_view);
                HttpURLConnection con = (HttpURLConnection) urlToRequest.openConnection();
                String response;
                try {
                    con.setRequestMethod("GET");
                    int responseCode = con.getResponseCode();
                    System.out.println("\nSending 'GET' request to URL : " + link_view);
                    System.out.println("Response Code : " + responseCode);

                    response = Connector.read(con);
                } finally {
                    con.disconnect();
                }

                try {
                    // Stored before the validity check, so even a body that fails to parse is kept
                    // for setRecyclerViewHotel.
                    json_fav_hotel = response.toString();
                    // only checks that the response is valid JSON
                    JSONObject jsonObject = new JSONObject(response.toString());

                } catch (JSONException e) {

                    e.printStackTrace();

                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }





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

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // Rendering only on success is what makes Hotel the tab shown first.
                setRecyclerViewHotel();
            }
        }


    }

    /**
     * Parses json_fav_hotel into model_favourite_hotel_models and shows it in the shared
     * RecyclerView, using the same empty and no-data rules as setTravelFav.
     */
    public void setRecyclerViewHotel(){

        if ((json_fav_hotel != null) && (!json_fav_hotel.equals("null")) && (!json_fav_hotel.equals(""))) {

            System.out.println(json_fav_hotel);


            try {
                JSONObject jsonObject = new JSONObject(json_fav_hotel);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                model_favourite_hotel_models.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Model_Favourite_Hotel_Model model_favourite_model = new Model_Favourite_Hotel_Model();

                    // Each hotel carries its own company id, and that id is later passed to the
                    // details screen.
                    String company_id = jsonObject1.getString("company_id");
                    String hotel_id = jsonObject1.getString("hotel_id");
                    String name = jsonObject1.getString("name");
                    String city = jsonObject1.getString("city");
                    String state = jsonObject1.getString("state");
                    ArrayList<String> feature_image = new ArrayList<>();
                    // feature_img must be a JSON array of strings: ["a.jpg","b.jpg"] gives a
                    // two-element list, and the adapter shows the first. A missing key or a
                    // non-array value throws, which ends parsing and keeps the earlier rows.
                    JSONArray ja_feature_img = jsonObject1.getJSONArray("feature_img");

                    for(int a =0; a <ja_feature_img.length();a++){
                        String feature_img_string = ja_feature_img.getString(a);
                        feature_image.add(feature_img_string);
                    }


                    model_favourite_model.setCompany_id(company_id);
                    model_favourite_model.setHotel_id(hotel_id);
                    model_favourite_model.setName(name);
                    model_favourite_model.setCity(city);
                    model_favourite_model.setState(state);
                    model_favourite_model.setFeature_image(feature_image);

                    model_favourite_hotel_models.add(model_favourite_model);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As in setTravelFav, a fresh adapter replaces whichever tab was showing.
            rv_favourite.setAdapter(new FavHotelAdapter(this,model_favourite_hotel_models));
            rv_favourite.setLayoutManager(new LinearLayoutManager(this));
            if(model_favourite_hotel_models.size()==0){
                txtMessage.setVisibility(View.VISIBLE);
            }else {
                txtMessage.setVisibility(View.GONE);
                rv_favourite.setVisibility(View.VISIBLE);
            }
        }else {
            txtMessage.setVisibility(View.VISIBLE);
            rv_favourite.setVisibility(View.GONE);
        }
    }




    /**
     * Binds hotel favourites to the same cardview_favourite layout and opens
     * Hotel_Activity_Details when a row is tapped; unlike FavItemAdapter, it reads rows from its
     * own list field.
     */
    public class FavHotelAdapter extends RecyclerView.Adapter<FavHotelAdapter.FavHotelViewHolder> {

        Context c;
        ArrayList<Model_Favourite_Hotel_Model>model_favourite_hotel_models;

        public FavHotelAdapter(Context c,ArrayList<Model_Favourite_Hotel_Model>model_favourite_hotel_models){
            this.c = c;
            this.model_favourite_hotel_models = model_favourite_hotel_models;
        }
        @Override
        public FavHotelAdapter.FavHotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(c).inflate(R.layout.cardview_favourite, parent, false);
            FavHotelAdapter.FavHotelViewHolder mn = new FavHotelAdapter.FavHotelViewHolder(itemView);
            return mn;
        }

        @Override
        public void onBindViewHolder(final FavHotelAdapter.FavHotelViewHolder holder, final int position) {

            final Model_Favourite_Hotel_Model model_favourite_model = model_favourite_hotel_models.get(position);
            holder.txtName.setText(model_favourite_model.getName());
            // The address is joined with " , ", so a city "A" and a state "B" show as "A , B".
            holder.txtAddress.setText(model_favourite_model.getCity() +" , "+model_favourite_model.getState());

            ArrayList<String> feature_image = model_favourite_model.getFeature_image();
            // With no image URLs, the bundled placeholder is drawn centred inside; otherwise the
            // first URL is loaded and cropped to fill.
            if(feature_image.size()==0){
                Picasso.with(c).load(R.drawable.img_placeholder).fit().centerInside()
                        .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);
            }else {
                Picasso.with(c).load(feature_image.get(0)).fit().centerCrop()
                        .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);
            }




            // As in FavItemAdapter, the listener is replaced on each bind and ignores pos, using
            // the captured model instead.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    openDetailActivity(model_favourite_model.getHotel_id(),model_favourite_model.getCompany_id());
                }
            });

        }

        @Override
        public int getItemCount() {
            return model_favourite_hotel_models.size();
        }

        public class FavHotelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView img_item;
            TextView txtName,txtAddress;

            ItemClickListener itemClickListener;

            public FavHotelViewHolder(View itemView) {
                super(itemView);

                img_item = (ImageView)itemView.findViewById(R.id.img_item);
                txtName = (TextView)itemView.findViewById(R.id.txtName);
                txtAddress = (TextView)itemView.findViewById(R.id.txtAddress);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic){
                this.itemClickListener = ic;
            }
            @Override
            public void onClick(View v) {
                this.itemClickListener.onItemClick(getLayoutPosition());

            }
        }

        /**
         * CALENDAR_OPEN is sent as the int 0, and COMPANY_ID is the hotel entry's own company id
         * rather than the app's saved one.
         */
        private void openDetailActivity(String hotel_id,String company_id){
            Intent i = new Intent(c,Hotel_Activity_Details.class);
            i.putExtra("HOTEL_ID",hotel_id);
            i.putExtra("CALENDAR_OPEN",0);
            i.putExtra("COMPANY_ID",company_id);
            c.startActivity(i);
        }
    }

    /**
     * One entry of the hotel "result" array; feature_image holds every image URL in server order.
     */
    public class Model_Favourite_Hotel_Model{
        String hotel_id;
        String name;
        String city;
        String state;
        String company_id;

        /**
         * Starts as an empty list, so getFeature_image returns a list even if the setter is never
         * called; setRecyclerViewHotel always sets a new list.
         */
        ArrayList<String> feature_image = new ArrayList<>();

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public ArrayList<String> getFeature_image() {
            return feature_image;
        }

        public void setFeature_image(ArrayList<String> feature_image) {
            this.feature_image = feature_image;
        }

        public String getCompany_id() {
            return company_id;
        }

        public void setCompany_id(String company_id) {
            this.company_id = company_id;
        }
    }
}
