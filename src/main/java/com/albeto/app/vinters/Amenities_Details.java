/*
 * Shows a read-only summary of complimentary amenity requests for one hotel, using the selected
 * ids and quantities passed in the launching intent. onCreate loads theme colours, company, agent
 * and language from shared preferences through mainDataDefault. It then wires the toolbar, the
 * right-side drawer and the back and close buttons before setDefault starts the
 * getComplimentaryList task. That task posts to the hotel API, keeps only the server entries whose
 * comp_id appears in the intent's list, and stores them as one "Record" group in
 * model_complimentary_types. On the main thread the result feeds Complimentary_Type_Adapter, which
 * nests a three-column grid of Complimentary_Requested_Adapter cells, while onResume rebuilds the
 * drawer and, when logged in, checks the stored agent.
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
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled by mainDataDefault and read later by setColor, the network task and both
 * adapters, so it has to run before any of them.
 */
public class Amenities_Details extends AppCompatActivity {
    /**
     * Resources of the context returned by LocaleHelper.setLocale; every visible string on this
     * screen is read from it, so text follows the stored language rather than the device default.
     */
    Resources resources_language;
    Context context_language, contextpage;
    String language, statuslogin;
    Login_Page_Activity loginstatus;
    /**
     * Hex colour strings from the AppColorTheme preferences, passed to Color.parseColor where they
     * are used.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color;
    String dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    /**
     * company_id and agent come from preferences, hotel_id from the intent extras; the three
     * together form the POST body of the list request.
     */
    String company_id, hotel_id, message, agent;
    int transparent_color;

    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack, txtHome;
    RelativeLayout btnHome;

    RecyclerView rv_comp;

    /**
     * Parallel lists: comqty.get(j) is the quantity for compid.get(j), so comqty needs at least as
     * many entries as compid when the response is matched.
     */
    ArrayList<String> compid = new ArrayList<>();
    ArrayList<Integer> comqty = new ArrayList<>();

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both lists are replaced by the "comp_id" and "comqty" extras, so the empty lists created
        // with the fields only last until this point.
        compid = getIntent().getStringArrayListExtra("comp_id");
        comqty = getIntent().getIntegerArrayListExtra("comqty");

        Bundle dataBundle = intent.getExtras();
        // An absent HOTEL_ID becomes an empty string, which is still sent as hotel_id in the
        // request.
        hotel_id = dataBundle.getString("HOTEL_ID", "");
        message = dataBundle.getString("MESSAGE", "");

        setContentView(R.layout.amenities_details);
        // contextpage must be set before mainDataDefault, because LocaleHelper reads and sets the
        // language through it.
        contextpage = this;

        // Loaded here because the toolbar colour just below and the back label need the colours
        // and resources_language before setDefault runs.
        mainDataDefault();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //implement drawer
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The toggle stays attached to the drawer, but its hamburger icon is hidden; the drawer is
        // opened from the right through the menuRight item instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);
        // Login_Page_Activity is created only to reach its getPreferences and setPreferences
        // helpers; it is never started as an activity here.
        loginstatus = new Login_Page_Activity();
        // The status read here only feeds the log line; onResume reads it again before building
        // the drawer.
        statuslogin = loginstatus.getPreferences(this, "status");

        Log.d("status", statuslogin);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);

        txtBtnBack.setText(resources_language.getString(R.string.back));
        // Back and close both just finish this activity, returning to whatever screen started it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_comp = findViewById(R.id.rv_comp);

        btnHome = findViewById(R.id.btnHome);
        txtHome = findViewById(R.id.txtHome);

        // Called after rv_comp and txtHome are looked up, since setDefault and the task it starts
        // both touch those views.
        setDefault();
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    //initialize
    //set default UI
    public void setDefault() {
        // Reloads preferences so colours and language are current, then starts the async request,
        // which returns at once and fills rv_comp later on the main thread.
        mainDataDefault();

        txtHome.setText(resources_language.getString(R.string.back_to_home));

        new getComplimentaryList().execute();

        //set in the last of setDefault()
        setColor();

        // This label replaces the one set at the top of the method before the screen is drawn, so
        // the button reads as close.
        txtHome.setText(resources_language.getString(R.string.close));
    }

    /**
     * Paints the close button as a square-cornered rectangle (all eight radii zero) in
     * secondary_color with text in button_color; needs mainDataDefault to have run first.
     */
    public void setColor() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        drawable.setColor(Color.parseColor(secondary_color));
        btnHome.setBackgroundDrawable(drawable);
        txtHome.setTextColor(Color.parseColor(button_color));
    }

    /**
     * Reads four preference files: AppColorTheme for colours, AppCompanyID for the company,
     * LoginItemUser for the agent and LanguageChoices for the language, which defaults to "en".
     */
    public void mainDataDefault() {
        SharedPreferences SPColor = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = SPColor.getString("primary", "null");
        secondary_color = SPColor.getString("secondary", "null");
        tertiary_color = SPColor.getString("tertiary", "null");
        quaternary_color = SPColor.getString("quaternary", "null");
        quinary_color = SPColor.getString("quinary", "null");
        button_color = SPColor.getString("button", "null");
        title_color = SPColor.getString("title", "null");
        dashboard_color = SPColor.getString("dashboard", "null");

        nav_top_color = SPColor.getString("nav_top", "null");
        logo_color = SPColor.getString("logo", "null");
        icon_color = SPColor.getString("icon", "null");
        toolbar_color = SPColor.getString("toolbar", "null");
        // Unlike the other colours, transparent is stored as an int and defaults to 0.
        transparent_color = SPColor.getInt("transparent", 0);

        outgoing_chat = SPColor.getString("outgoing_chat", "null");

        SharedPreferences preferences = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = preferences.getString("COMPANY_ID", "");

        SharedPreferences preferences_user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = preferences_user.getString("agent","null");

        SharedPreferences preferences_language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = preferences_language.getString("language","en");

        //for multi language settings
        if (!LocaleHelper.getLanguage(contextpage).equals(language))
        {
            //(Re)Sets the language of the App according to language variable
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        }
        else{
            // Both branches call setLocale with the stored language, so resources_language is
            // refreshed whether or not the current locale already matches.
            context_language = LocaleHelper.setLocale(contextpage, language);
            resources_language = context_language.getResources();
        }

    }

    //add language to api
    public String addLangAPI(String api_url) {
        // Appends "&lang=" plus the language unless it is empty or "null" in any letter case;
        // "...&action=complimentaryList" with "en" becomes "...&action=complimentaryList&lang=en".
        // The URL must already hold a query string, since only "&" is added.
        String app_url_api_hotel = api_url;

        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            app_url_api_hotel = api_url + "&lang=" + language;
        }

        return app_url_api_hotel;
    }

    /**
     * Groups shown by Complimentary_Type_Adapter; the network task clears this list and adds one
     * "Record" group on success.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    /**
     * Adds a group named "Progress"; the type adapter inflates a card for it but fills in nothing,
     * since it binds only "Record" groups.
     */
    private void isinProgress() {
        Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();
        model_complimentary_type.setName("Progress");
        model_complimentary_types.add(model_complimentary_type);
    }

    /**
     * show is attempted before the layout is set; if the window token is no longer valid,
     * BadTokenException is caught and the dialog is still configured and returned. It is not
     * cancellable, so whoever shows it must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // The transparent window background lets the progressdialog layout draw without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the menuRight item handled below.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuRight) //menuRight is clicked
        {
            // The drawer sits at the right edge, so opening and closing use Gravity.RIGHT; each
            // tap on menuRight flips its state.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true; // return true if the event was handled
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");

        // DrawerItem fills rv_drawer for the current status, so a login or logout done on another
        // screen shows here on return.
        DrawerItem drawerItem = new DrawerItem();
        drawerItem.DrawerItem(this, rv_drawer, statuslogin, drawer);

        // statuslogin is the value read at resume; "1" means logged in. The drawer is rebuilt on
        // every resume.
        if(statuslogin.equals("1")){
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An empty or "null" agent is treated as a broken session: agent, access_key, aKey and role
     * are blanked, status becomes "0", and HomePage_v2 starts in a fresh task. Any other agent
     * value is handed to AgentCheckingClass for its own check.
     */
    private void checkingAgentStatus(){
        SharedPreferences preferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String values = preferences.getString("agent", "null");

        if (values.equals("") || values.equals("null")) {
            SharedPreferences sharedPreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");
            Intent intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the current task, so back cannot
            // return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    public void connection_alert(String message) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Title is empty and the single OK button only cancels, so the dialog just reports the
        // text it is given, here the exception text from the task.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");

        builder.setMessage(message);


        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //  Action for 'OK' Button
                dialog.cancel();
            }
        });

        builder.show();


    }

    /**
     * Runs the request on a background thread and hands the outcome to onPostExecute on the main
     * thread. There are three outcomes: no_connection for I/O or JSON failures, error holding the
     * server's "error" text, or error "none" with model_complimentary_types rebuilt.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        /**
         * error stays null until a response parses; onPostExecute reads it only when no_connection
         * is false, which happens only when parsing succeeded and set it.
         */
        String error, connection_error = "";
        /**
         * Number of entries in the server's result array, counted before filtering by the intent's
         * ids.
         */
        int total_count = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Spaces become %20 and every other character is sent as is; company_id "12", hotel_id
            // "H 1" and agent "a" give "&company_id=12&hotel_id=H%201&agent=a".
            String postData = "&company_id=" + company_id + "&hotel_id=" + hotel_id + "&agent=" + agent;
            postData = postData.replace(" ", "%20");

            // Content-Length is the UTF-8 byte count of the body after the space replacement.
            int postDataLength = postData.getBytes(Charset.forName("UTF-8")).length;

            // The base URL comes from the app_url_api_hotel string resource; the query names the
            // form and the action.
            String api = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps&action=complimentaryList";
            api = addLangAPI(api);

            try {
                URL url = new URL(api);

                // for https connection
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                // The cast above expects an https URL from the resource; the request is a POST
                // with a form-encoded body.
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");  //charset=utf-8  ,  charset=iso-8859-5
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                //Send request
                conn.setDoOutput(true);
                // The body is written, flushed and closed before getResponseCode, which waits for
                // the server's reply.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();

                //Dapatkan respon
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + api);
                System.out.println("Post parameters : " + postData);
                System.out.println("Response Code : " + responseCode);

                // Lines are joined without separators, which the JSON parser accepts because line
                // breaks between tokens are only whitespace.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    // A response with an "error" key is shown as a toast, and the list is left as
                    // it was.
                    if (jsonObj.has("error")) {
                        error = jsonObj.getString("error");
                    } else {
                        error = "none";
                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                        total_count = jsonArray.length();
                        // Cleared only on success, so a failed or error response leaves any
                        // earlier groups untouched.
                        model_complimentary_types.clear();
                        Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();
                        model_complimentary_type.setName("Record");
                        ArrayList<Model_Complimentary> model_complimentaryArrayList = new ArrayList<>();
                        model_complimentaryArrayList.clear();
                        // Each server entry is checked against every selected id, so items keep
                        // the server's order. With compid ["7","9"], comqty [2,1] and server ids
                        // 7, 8, 9, the result is 7 with selected 2 and 9 with selected 1; 8 is
                        // dropped. A repeated id in compid yields a repeated item.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            String comp_id = jb.getString("comp_id");
                            String name = jb.getString("name");
                            String feature_img = jb.getString("feature_img");
                            // getString, getDouble and getInt throw JSONException when a key is
                            // missing or of the wrong type, which the catch below turns into a
                            // connection alert.
                            double price = jb.getDouble("price");
                            int max = jb.getInt("max");

                            for (int j = 0; j < compid.size(); j++) {
                                String compid_selected = compid.get(j);
                                int compqty_selected = comqty.get(j);

                                if (comp_id.equals(compid_selected)) {
                                    Model_Complimentary model_complimentary = new Model_Complimentary();
                                    model_complimentary.setComp_id(comp_id);
                                    model_complimentary.setName(name);
                                    model_complimentary.setFeature_img(feature_img);
                                    model_complimentary.setPrice(price);
                                    model_complimentary.setMax(max);
                                    model_complimentary.setSelected(compqty_selected);

                                    model_complimentaryArrayList.add(model_complimentary);
                                }
                            }
                        }
                        model_complimentary_type.setModel_complimentaries(model_complimentaryArrayList);
                        // Exactly one "Record" group is added, so the outer list shows a single
                        // card holding all matched items.
                        model_complimentary_types.add(model_complimentary_type);

                    }
                } catch (JSONException j) {
                    Log.e("error", "cannot fetch data 0" + j);
                    no_connection = true;
                    // The raw response is appended to the parser's message so the alert shows what
                    // the server sent.
                    connection_error = j.getMessage() + response.toString();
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
            // Runs on the main thread, so views can be updated and dialogs shown here.
            if(no_connection){
                connection_alert(connection_error);
            }
            else {
                if (error.equals("none")) {
                    int total_count_count_result = total_count;
                    // The adapter gets the list the task filled; turning off nested scrolling
                    // leaves the scrolling to the parent layout.
                    Complimentary_Type_Adapter complimentary_type_adapter = new Complimentary_Type_Adapter(contextpage, model_complimentary_types);
                    rv_comp.setAdapter(complimentary_type_adapter);
                    rv_comp.setLayoutManager(new LinearLayoutManager(contextpage));
                    rv_comp.setNestedScrollingEnabled(false);

                } else {
                    // Shows the server's error text for the long duration; rv_comp keeps whatever
                    // adapter it already had.
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Outer list: one card per group, each inflated from cardview_amenities_progress.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Amenities_Details.Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {
        Context context;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context cpage, ArrayList<Model_Complimentary_Type> model_complimentaries_type) {
            this.context = cpage;
            this.model_complimentaries_type = model_complimentaries_type;
        }

        @NonNull
        @Override
        public Complimentary_Type_Adapter.Complimentary_Type_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_amenities_progress, parent, false);

            return new Complimentary_Type_Adapter.Complimentary_Type_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Complimentary_Type_Adapter.Complimentary_Type_ViewHolder holder, int position) {
            // Reads the activity's model_complimentary_types field rather than the adapter's own
            // list; in this file both refer to the list the task filled. Only groups named
            // "Record" are bound; any other name, such as "Progress", leaves the inflated card as
            // it is.
            Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(position);
            if (model_complimentary_type.getName().equals("Record")) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                drawable.setColor(Color.parseColor(primary_color));
                holder.boxProgress.setBackgroundDrawable(drawable);

                String yourAmenities = resources_language.getString(R.string.hello_your_amenities_request_has_been_recorded_your_patience_is_highly_appreciated);
                String suggest = yourAmenities;

                holder.txtMessage.setText(suggest);

                holder.rv_comp.setVisibility(View.VISIBLE);
                Complimentary_Requested_Adapter complimentary_adapter = new Complimentary_Requested_Adapter(context, model_complimentary_type.getModel_complimentaries());
                holder.rv_comp.setAdapter(complimentary_adapter);
                // Three columns, each cell bound by Complimentary_Requested_Adapter from the
                // group's items.
                holder.rv_comp.setLayoutManager(new GridLayoutManager(context, 3));
            }
        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }

        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder {

            TextView txtMessage;
            RelativeLayout boxProgress;
            RecyclerView rv_comp;

            public Complimentary_Type_ViewHolder(@NonNull View itemView) {
                super(itemView);

                txtMessage = itemView.findViewById(R.id.txtMessage);
                boxProgress = itemView.findViewById(R.id.boxProgress);
                rv_comp = itemView.findViewById(R.id.rv_comp);
            }
        }
    }

    /**
     * Inner grid: one cell per requested item, showing its image, a name-and-quantity line and,
     * when non-zero, its price.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Amenities_Details.Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder> {
        Context context;
        ArrayList<Model_Complimentary> model_complimentaries;

        public Complimentary_Requested_Adapter(Context cpage, ArrayList<Model_Complimentary> model_complimentaries) {
            this.context = cpage;
            this.model_complimentaries = model_complimentaries;
        }

        @NonNull
        @Override
        public Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.cardview_chat_comp_item_requested, parent, false);

            return new Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder holder, int position) {
            Model_Complimentary model_complimentary = model_complimentaries.get(position);

            // replace changes every ".png", so "tea.png" becomes "tea_select.png"; a path without
            // ".png" is loaded unchanged.
            String feature_img_select = model_complimentary.getFeature_img().replace(".png", "_select.png");

            holder.txtName.setText(model_complimentary.getName());
            holder.txtPrice.setVisibility(View.GONE);
            // An exact 0.0 hides the price; any other value is shown with two decimals, so 12.5
            // becomes "RM 12.50". String.format uses the default locale, which sets the decimal
            // separator.
            if (model_complimentary.getPrice() == 0.00) {
                holder.txtPrice.setVisibility(View.GONE);
            } else {
                holder.txtPrice.setVisibility(View.VISIBLE);
                double price = model_complimentary.getPrice();
                holder.txtPrice.setText("RM " + String.format("%.2f", price));
            }

            // The name shows here together with the quantity, for example "Tea X 2", since the
            // view holder hides txtName.
            holder.txtQty.setText(model_complimentary.getName() + " X " + model_complimentary.getSelected());
            holder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
            holder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
            holder.txtQty.setTextSize(11f);
            holder.txtName.setTextSize(11f);
            holder.txtPrice.setTextSize(11f);

            // A 120 by 120 oval in the outgoing_chat colour sits behind the image; Picasso then
            // loads the _select image, showing progress_animation while loading and
            // img_placeholder if loading fails.
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.setIntrinsicHeight(120);
            oval.setIntrinsicWidth(120);
            oval.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(oval);
            // Changing ImageView
          Picasso.with(context)
                  .load(feature_img_select)
                  .fit()
                  .centerInside()
                  .placeholder(R.drawable.progress_animation)
                  .error(R.drawable.img_placeholder)
                  .into(holder.img_complimentary);

        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        /**
         * Hides the small and large plus and minus controls and txtName, so each cell is
         * display-only and cannot change quantities.
         */
        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            ImageView img_complimentary;
            RelativeLayout complimentary_layout;
            TextView txtName, txtPrice, txtQty, txtTitle;
            ImageView btnMinus, btnPlus;
            RelativeLayout btnMinus_big, btnPlus_big;
            int quantity;
            Boolean selected;

            public Complimentary_Requested_ViewHolder(@NonNull View itemView) {
                super(itemView);

                complimentary_layout = itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = itemView.findViewById(R.id.img_complimentary);
                txtName = itemView.findViewById(R.id.txtName);
                txtQty = itemView.findViewById(R.id.txtQty);
                btnPlus = itemView.findViewById(R.id.btnPlus);
                btnMinus = itemView.findViewById(R.id.btnMinus);
                txtPrice = itemView.findViewById(R.id.txtPrice);
                btnMinus_big = itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = itemView.findViewById(R.id.btnPlus_big);

                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A named group of items; the name "Record" is what makes Complimentary_Type_Adapter bind it.
     */
    public class Model_Complimentary_Type {
        String name;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        /**
         * Keeps the given list object itself, so later changes to that list show up in the group.
         */
        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * One item as parsed from the server; selected holds the quantity from the intent's comqty,
     * and max the server's limit, which this screen does not display.
     */
    public class Model_Complimentary {
        String comp_id, name, feature_img;
        int max, selected;
        double price;

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }
}
