/*
 * Shows the detail of one in-house amenity request and lets the guest cancel it while it is still
 * open. onCreate reads the request identifiers and status from the launching intent and loads the
 * theme colours, agent and language from shared preferences through mainDataDefault. setDefault
 * then starts getComplimentaryList, which POSTs the request id to the hotel API and fills
 * model_complimentary_types with a single "Record" group of requested items. That group is drawn
 * by Complimentary_Type_Adapter, which nests a three-column Complimentary_Requested_Adapter grid.
 * The cancel button opens a bottom confirmation dialog whose Yes runs cancelRequest, and that task
 * closes the screen once the server gives a parseable answer.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * Activity that holds every view reference, colour string and result list used by its inner tasks
 * and adapters. The inner classes reach this state directly, so the fields must be set up before
 * those classes use them.
 */
public class Amenities_Details_History extends AppCompatActivity {
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    RelativeLayout btnHome;
    TextView txtHome;

    /**
     * The first four values come from the launching intent. status_request alone decides whether
     * the cancel button is offered.
     */
    String hotel_id,room_id,request_id,status_request,message;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    DrawerLayout drawer;

    RecyclerView rv_comp;
    /**
     * Receives the parsed request detail on the background thread in getComplimentaryList. The
     * same list object is handed to Complimentary_Type_Adapter, whose onBindViewHolder reads this
     * outer field rather than its own copy.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    Context contextpage;

    /**
     * Colour values read from the "AppColorTheme" preferences. Each one used here goes through
     * Color.parseColor, so it must hold a colour string such as "#RRGGBB"; the fallback text
     * "null" is not a colour string.
     */
    String primary_color;String secondary_color;
    String tertiary_color;String quaternary_color;String quinary_color;
    String button_color;String title_color;
    String dashboard_color;String nav_top_color;
    String logo_color;String icon_color;
    String toolbar_color;int transparent_color;
    String outgoing_chat;
    /**
     * agent is sent in both POST bodies. language is appended to every API URL by addLangAPI.
     * statuslogin "1" means logged in, as onResume checks.
     */
    String company_id,agent,statuslogin,language;
    /**
     * Used only for its getPreferences and setPreferences calls, which read and write the login
     * status.
     */
    Login_Page_Activity loginstatus;

    /**
     * Localised context built from the saved language. Every user-facing label in this screen is
     * read through resources_language, so the labels follow the LanguageChoices preference.
     */
    Context context_language;
    Resources resources_language;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing key becomes an empty string. An empty status fails both status checks in
        // setDefault, so the cancel button stays hidden.
        hotel_id = intent.getExtras().getString("HOTEL_ID", "");
        room_id = intent.getExtras().getString("ROOM_ID", "");
        request_id = intent.getExtras().getString("REQUEST_ID", "");
        status_request = intent.getExtras().getString("STATUS_REQUEST", "");

        setContentView(R.layout.amenities_details);
        contextpage = this;

        // Loads colours, agent and localised resources; the toolbar colour on the next lines
        // depends on it.
        mainDataDefault();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The hamburger indicator is switched off right after the toggle is synced. The drawer is
        // instead opened from the menuRight action in onOptionsItemSelected.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        // Status-bar colouring needs API 21 or newer. The match is exact and case-sensitive:
        // "#ffffff" gives a black status bar, while "#FFFFFF" takes the else branch and is painted
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Read here so the field is set before onResume rebuilds the drawer with it.
        statuslogin = loginstatus.getPreferences(Amenities_Details_History.this, "status");
        Log.d("status",statuslogin);
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amenities_Details_History.this.finish();
            }
        });

        rv_comp = (RecyclerView) findViewById(R.id.rv_comp);
        btnHome = (RelativeLayout) findViewById(R.id.btnHome);
        txtHome = (TextView) findViewById(R.id.txtHome);
        // Runs before the click listener is attached. It sets the button's visibility, colour and
        // label, and starts the detail download.
        setDefault();

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               cancel_popup_dialog();
            }
        });
    }
    /**
     * Shows the cancel button only while the request is "pending" or "seen"; for example, a status
     * of "completed" hides it. mainDataDefault is called again, so preferences are re-read.
     * execute() runs onPreExecute on this thread before returning, so the progress dialog is
     * already up when setColor runs.
     */
    public void setDefault(){
        mainDataDefault();
        if(status_request.equals("pending")||status_request.equals("seen")){
            btnHome.setVisibility(View.VISIBLE);
        }else{
            btnHome.setVisibility(View.GONE);
        }
        new getComplimentaryList().execute();
        setColor();
    }
    /**
     * Paints the cancel button as a square-cornered rectangle in the secondary colour, with text
     * in the button colour and a localised label.
     */
    public void setColor(){
        GradientDrawable gdBtnConfirm = new GradientDrawable();
        gdBtnConfirm.setShape(GradientDrawable.RECTANGLE);
        // Eight values give the x and y radii of each of the four corners; all zero keeps the
        // corners square.
        gdBtnConfirm.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        gdBtnConfirm.setColor(Color.parseColor(secondary_color));
        btnHome.setBackgroundDrawable(gdBtnConfirm);
        txtHome.setTextColor(Color.parseColor(button_color));
        txtHome.setText(resources_language.getString(R.string.cancel_in_house_request));
    }
    /**
     * Fills every colour, company, agent and language field from four preference files, then
     * builds the localised resources. Missing string colours fall back to "null", a missing
     * transparent value to 0, and a missing language to "en".
     */
    public void mainDataDefault(){
        SharedPreferences colorPreference1= getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color =colorPreference1.getString("primary", "null");
        secondary_color = colorPreference1.getString("secondary", "null");
        tertiary_color = colorPreference1.getString("tertiary", "null");
        quaternary_color = colorPreference1.getString("quaternary", "null");
        quinary_color = colorPreference1.getString("quinary", "null");
        button_color = colorPreference1.getString("button", "null");
        title_color = colorPreference1.getString("title", "null");
        dashboard_color = colorPreference1.getString("dashboard", "null");
        nav_top_color = colorPreference1.getString("nav_top", "null");
        logo_color = colorPreference1.getString("logo", "null");
        icon_color = colorPreference1.getString("icon", "null");
        toolbar_color = colorPreference1.getString("toolbar", "null");
        transparent_color = colorPreference1.getInt("transparent", 0);
        outgoing_chat = colorPreference1.getString("outgoing_chat", "null");

        SharedPreferences settings = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
        company_id = settings.getString("COMPANY_ID", "");

        SharedPreferences settingsUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        agent = settingsUser.getString("agent", "null");

        SharedPreferences settings_language = getSharedPreferences("LanguageChoices", MODE_PRIVATE);
        language = settings_language.getString("language", "en");
        String language_default = LocaleHelper.getLanguage(contextpage);
        if(language_default.equals(language)){
        }
        // The returned context's resources serve every label lookup through resources_language.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }
    /**
     * Appends the language as one more query parameter, since the callers' URLs already contain
     * "?". For example, "...?form=RequestApps&action=requestDetail" with language "en" becomes
     * "...&action=requestDetail&lang=en". An empty language, or "null" in any letter case, leaves
     * the URL unchanged.
     */
    public String addLangAPI( String url){
        String uRL;
        if(!language.isEmpty()&&!language.equalsIgnoreCase("null")){
            uRL =url+"&lang="+language;
        }else{
            uRL =url;
        }
        return uRL;
    }
    /**
     * Builds a confirmation dialog from popup_verify_alert with localised title, message and
     * Yes/No labels, styles it with theme colours, and shows it pinned to the bottom of the
     * screen. Only Yes starts the cancellation.
     */
    private void cancel_popup_dialog() {
        LayoutInflater mLayoutInflater;
        View positiveAction;
        mLayoutInflater = getLayoutInflater();
        positiveAction = mLayoutInflater.inflate(R.layout.popup_verify_alert, null);
        TextView txtMessage = (TextView) positiveAction.findViewById(R.id.txtMessage);
        txtMessage.setText(resources_language.getString(R.string.are_you_sure_to_cancel_this_in_house_request));
        TextView txtBigTitle = (TextView) positiveAction.findViewById(R.id.txtBigTitle);
        txtBigTitle.setText(resources_language.getString(R.string.cancel_in_house_request));
        RelativeLayout title_layout = (RelativeLayout) positiveAction.findViewById(R.id.title_layout);
        Button btnConfirm = (Button) positiveAction.findViewById(R.id.btnConfirm);
        btnConfirm.setText(resources_language.getString(R.string.yes));
        Button btnCancel = (Button) positiveAction.findViewById(R.id.btnCancel);
        btnCancel.setText(resources_language.getString(R.string.no));
        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        GradientDrawable gdTitleLayout = new GradientDrawable();
        gdTitleLayout.setShape(GradientDrawable.RECTANGLE);
        // The first four values round the top-left and top-right corners by 30 px. The bottom
        // corners stay square, so the title band fits onto the body below.
        gdTitleLayout.setCornerRadii(new float[]{30, 30, 30, 30,0, 0, 0, 0});
        gdTitleLayout.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gdTitleLayout);
        GradientDrawable gdBtnCancel = new GradientDrawable();
        gdBtnCancel.setShape(GradientDrawable.RECTANGLE);
        gdBtnCancel.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        gdBtnCancel.setColor(Color.parseColor(secondary_color));
        btnCancel.setBackgroundDrawable(gdBtnCancel);
        // Both buttons are given the same drawable object, so they share one background.
        btnConfirm.setBackgroundDrawable(gdBtnCancel);
        final Dialog cancel_dialog = new Dialog(contextpage);
        cancel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        cancel_dialog.setContentView(positiveAction);
        cancel_dialog.setCancelable(true);
        // Copies the dialog's current window attributes and widens them to full width. Together
        // with bottom gravity, this makes the dialog span the screen width at the bottom edge.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(cancel_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // A transparent window background means only the inflated layout's own shapes are visible.
        cancel_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancel_dialog.getWindow().setAttributes(lp);
        cancel_dialog.getWindow().setGravity(Gravity.BOTTOM);
        cancel_dialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The task keeps running after the dialog is dismissed. Its onPostExecute either
                // shows an alert or closes the activity.
                new cancelRequest().execute();
                cancel_dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancel_dialog.dismiss();
            }
        });
    }
    private void isinProgress() {
        Model_Complimentary_Type model_complimentary_type = new Model_Complimentary_Type();
        model_complimentary_type.setName("Progress");
        model_complimentary_types.add(model_complimentary_type);
    }
    /**
     * Shows the dialog before setContentView. ProgressDialog installs its own layout when it is
     * first shown, so setting the layout afterwards is what replaces it with
     * R.layout.progressdialog. A BadTokenException from a window that is no longer valid is
     * swallowed, so the caller still gets a dialog back.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // With cancellation off, back presses cannot dismiss the spinner; only the task's
        // pd.dismiss() closes it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true makes the inflated menu visible. Its menuRight item is what opens the
        // drawer.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Toggles the right-hand drawer. Returning true marks the tap as handled so it does not
        // reach super.
        if (id == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(Amenities_Details_History.this, "status");
        new DrawerItem().DrawerItem(Amenities_Details_History.this,rv_drawer,statuslogin,drawer);
        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {super.onPause();

    }
    /**
     * Treats an empty agent, or one never stored ("null" default), as a broken login. In that case
     * it wipes the login keys, sets the status to "0", and sends the user to HomePage_v2. Any
     * other agent is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus(){
        SharedPreferences settingsUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent_pref = settingsUser.getString("agent", "null");
        if(agent_pref.equals("")||agent_pref.equals("null")){
            SharedPreferences settings = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Amenities_Details_History.this, "status", "0");
            Intent intent = new Intent(Amenities_Details_History.this, HomePage_v2.class);
            // CLEAR_TASK with NEW_TASK removes every activity in the task, this one included, so
            // back cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            new AgentCheckingClass().checkingAgentStatus(Amenities_Details_History.this);
        }
    }

    public void connection_alert(String mesage){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Plain alert with an empty title and the error text; OK only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(mesage);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
    /**
     * Loads the request's requested items. The background step fills model_complimentary_types,
     * and the UI step either binds the list or reports a failure. error is assigned on every path
     * that leaves no_connection false, so onPostExecute can compare it safely in that branch.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {

        String error;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";
        int total_count = 0;

        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;
            // Form body with a leading "&". Only spaces are encoded, so an agent "a b" is sent as
            // "a%20b" and every other character is sent as written. The byte length is measured
            // after this replacement.
            String post_data = "&request_id=" + request_id +
                    "&agent=" + agent;
            post_data = post_data.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;

            // Base address comes from the app_url_api_hotel string resource. The form and action
            // pick the request-detail endpoint, and addLangAPI then appends the language.
            String urlString = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps&action=requestDetail";
            String uRLTotal = addLangAPI(urlString);
            URL url;
            System.out.println("\nSending 'POST' request to URL : " + uRLTotal);
            System.out.println("Post parameters : " + post_data);
            try {
                url = new URL(uRLTotal);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // The body must be written and the stream closed before getResponseCode, which
                // completes the exchange.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("Response Code : " + responseCode);

                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves the JSON intact. For HTTP
                // error codes, getInputStream throws IOException, so the outer catch handles them
                // as a connection failure. The finally block disconnects even when reading fails.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    conn.disconnect();
                }
                result = response.toString();
                System.out.println("Result : " + result);
                try {
                    JSONObject json_data = new JSONObject(result);

                    // A top-level "error" key carries a server message that is later shown as a
                    // toast. Otherwise the detail sits under "result", with the items in its
                    // "complimentary" array.
                    if (json_data.has("error")) {
                        error = json_data.getString("error");
                    } else {
                        error = "none";
                        JSONObject json = json_data.getJSONObject("result");
                        total_count = json.length();
                        // Clearing first keeps a second load from duplicating the group.
                        model_complimentary_types.clear();

                        // Only entries named "Record" are drawn by Complimentary_Type_Adapter, so
                        // this one group holds every requested item.
                        Model_Complimentary_Type  model_complimentary_type = new Model_Complimentary_Type();
                        model_complimentary_type.setName("Record");

                        JSONArray json_complimentary = json.getJSONArray("complimentary");

                        int lengthJsonArr_complimentary = json_complimentary.length();

                        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
                        model_complimentaries.clear();
                        for (int i =0; i < lengthJsonArr_complimentary; i++) {
                            JSONObject jsonObject3 = json_complimentary.getJSONObject(i);
                            String temp_comp_id = jsonObject3.getString("comp_id");
                            String temp_comp_name = jsonObject3.getString("name");
                            String temp_comp_feature_img = jsonObject3.getString("feature_img");

                            double temp_comp_price = jsonObject3.getDouble("price");
                            // This screen only displays quantities, so max is always 0. The
                            // server's "quantity" becomes the selected count shown as "Name X n".
                            int temp_comp_max =0;
                            int temp_comp_selected =jsonObject3.getInt("quantity");

                            Model_Complimentary model_complimentary = new Model_Complimentary();
                            model_complimentary.setComp_id(temp_comp_id);
                            model_complimentary.setName(temp_comp_name);
                            model_complimentary.setFeature_img(temp_comp_feature_img);
                            model_complimentary.setPrice(temp_comp_price);
                            model_complimentary.setMax(temp_comp_max);
                            model_complimentary.setSelected(temp_comp_selected);
                            model_complimentaries.add(model_complimentary);
                        }
                        model_complimentary_type.setModel_complimentaries(model_complimentaries);
                        model_complimentary_types.add(model_complimentary_type);
                    }
                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage()+result;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hotel_url) {
            super.onPostExecute(hotel_url);
            pd.dismiss();

            if(no_connection){
                connection_alert(connection_error);
            }else{
                if (error.equals("none")) {
                    // Passes the very list the background step filled, so the adapter shows what
                    // was parsed.
                    rv_comp.setAdapter(new Complimentary_Type_Adapter(contextpage, model_complimentary_types));
                    rv_comp.setLayoutManager(new LinearLayoutManager(contextpage));
                    rv_comp.setNestedScrollingEnabled(false);
                } else{
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * POSTs the same body to the cancelRequest action, with no progress dialog. The server's
     * failure key here is "error_message" rather than "error". After any parsed response the
     * activity finishes, so the user leaves the screen whether the cancel succeeded or the server
     * refused. A network or JSON failure keeps the screen open and shows an alert.
     */
    public class cancelRequest extends AsyncTask<String, String, String> {

        String error;ProgressDialog pd;
        boolean no_connection = false;String connection_error = "";
        int total_count = 0;
        String status_cancel;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            String result = null;

            String post_data = "&request_id=" + request_id +
                    "&agent=" + agent;

            post_data = post_data.replace(" ", "%20");
            int postDataLength = post_data.getBytes(Charset.forName("UTF-8")).length;

            String urlString = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps&action=cancelRequest";
            String uRLTotal = addLangAPI(urlString);
            URL url;

            try {

                url = new URL(uRLTotal);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty( "charset", "utf-8");
                conn.setRequestProperty( "Content-Length", Integer.toString(postDataLength ));
                conn.setDoOutput(true);


                // Send post request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(post_data);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + uRLTotal);
                System.out.println("Post parameters : " + post_data);
                System.out.println("Response Code : " + responseCode);

                StringBuilder response = new StringBuilder();
                String line;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while ((line=in.readLine()) != null) {
                        response.append(line);
                    }
                } finally {
                    conn.disconnect();
                }
                result=response.toString();
                System.out.println("Result : " + result);
                try {
                    JSONObject json_data = new JSONObject(result);

                    if (json_data.has("error_message")) {
                        error = json_data.getString("error_message");
                    } else {
                        // error is set to "none" only after "result" has been read. A response
                        // without it throws JSONException and becomes a connection failure.
                        JSONObject json = json_data.getJSONObject("result");
                        error = "none";
                        status_cancel = json.getString("status");
                    }

                } catch (JSONException e) {
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage()+result;
                }
            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hotel_url) {
            super.onPostExecute(hotel_url);
            if(no_connection){
                connection_alert(connection_error);}
            else{
                // Both branches finish the activity; only the toast text differs.
                if (error.equals("none")) {
                    Toast.makeText(getApplicationContext(),resources_language.getString(R.string.you_have_successfully_cancelled_your_in_house_request),Toast.LENGTH_LONG).show();
                    Amenities_Details_History.this.finish();
                } else{
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    Amenities_Details_History.this.finish();
                }
            }
        }
    }

    /**
     * Draws one card per entry in the type list. Only entries named "Record" get the coloured box,
     * the localised message and the nested item grid; other entries keep the layout's defaults.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder> {
        Context c;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context c, ArrayList<Model_Complimentary_Type> model_complimentaries_type) {
            this.c = c;
            this.model_complimentaries_type = model_complimentaries_type;
        }

        @Override
        public Complimentary_Type_Adapter.Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_amenities_progress, viewGroup, false);
            return new Complimentary_Type_Adapter.Complimentary_Type_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Complimentary_Type_Adapter.Complimentary_Type_ViewHolder viewHolder, final int i) {
            // Reads the outer list rather than model_complimentaries_type; the two are the same
            // object when built from onPostExecute.
            final Model_Complimentary_Type temp_model_complimentary_type = model_complimentary_types.get(i);
            if(temp_model_complimentary_type.getName().equals("Record")){
                GradientDrawable gdBtnConfirm = new GradientDrawable();
                gdBtnConfirm.setShape(GradientDrawable.RECTANGLE);
                gdBtnConfirm.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
                // Paints the card box with the theme's primary colour and square corners.
                gdBtnConfirm.setColor(Color.parseColor(primary_color));
                viewHolder.boxProgress.setBackgroundDrawable(gdBtnConfirm);
                String statuspecial = resources_language.getString(R.string.hello_your_amenities_request_has_been_recorded_your_patience_is_highly_appreciated);
                viewHolder.txtMessage.setText(statuspecial);
                viewHolder.rv_comp.setVisibility(View.VISIBLE);
                // Items are shown three per row, each drawn by Complimentary_Requested_Adapter.
                viewHolder.rv_comp.setAdapter(new Complimentary_Requested_Adapter(c, temp_model_complimentary_type.getModel_complimentaries()));
                viewHolder.rv_comp.setLayoutManager(new GridLayoutManager(c, 3));
            }
        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }

        /**
         * Caches the card's message, coloured box and inner grid so binding avoids repeated
         * lookups.
         */
        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder {
            TextView txtMessage;
            RelativeLayout boxProgress;
            RecyclerView rv_comp;
            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);
                txtMessage = (TextView) itemView.findViewById(R.id.txtMessage);
                boxProgress = (RelativeLayout) itemView.findViewById(R.id.boxProgress);
                rv_comp = (RecyclerView) itemView.findViewById(R.id.rv_comp);
            }
        }

    }
    /**
     * Draws each requested amenity as a read-only cell: image in a coloured circle, quantity line
     * and optional price.
     */
    public class Complimentary_Requested_Adapter extends RecyclerView.Adapter<Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder> {
        Context c;
        ArrayList<Model_Complimentary> model_complimentaries;

        public Complimentary_Requested_Adapter(Context c, ArrayList<Model_Complimentary> complimentaries) {
            this.c = c;
            this.model_complimentaries = complimentaries;
        }

        @Override
        public Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(c).inflate(R.layout.cardview_chat_comp_item_requested, viewGroup, false);
            return new Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Complimentary_Requested_Adapter.Complimentary_Requested_ViewHolder viewHolder, final int i) {
            final Model_Complimentary temp_model_complimentary = model_complimentaries.get(i);
            // Loads the selected-state image by renaming every ".png" to "_select.png"; for
            // example, "towel.png" becomes "towel_select.png". A URL without ".png" is left
            // unchanged.
            String temp_image_url = temp_model_complimentary.getFeature_img().replace(".png", "_select.png");
            viewHolder.txtName.setText(temp_model_complimentary.getName());
            viewHolder.txtPrice.setVisibility(View.GONE);
           // A zero price hides the price line. Otherwise the price is shown with two decimals and
           // an "RM " prefix, so 12.5 shows as "RM 12.50"; the default locale picks the decimal
           // separator.
           if(temp_model_complimentary.getPrice()==0){
               viewHolder.txtPrice.setVisibility(View.GONE);
           }else{
               viewHolder.txtPrice.setVisibility(View.VISIBLE);
               double temp_price = temp_model_complimentary.getPrice();
               String    price = String.format("%.2f", temp_price);
               viewHolder.txtPrice.setText("RM "+price);
           }
            // Quantity line such as "Soap X 2". The name is repeated here because the separate
            // name view is hidden in the view holder.
            viewHolder.txtQty.setText(temp_model_complimentary.getName()+" X "+temp_model_complimentary.getSelected());
            viewHolder.txtQty.setTextColor(getResources().getColor(R.color.grey818181));
            viewHolder.txtName.setTextColor(getResources().getColor(R.color.grey818181));
            viewHolder.txtQty.setTextSize(11);
            viewHolder.txtName.setTextSize(11);
            viewHolder.txtPrice.setTextSize(11);

            // 120 px circle in the outgoing_chat colour behind the amenity image.
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.setIntrinsicHeight(120);
            circle.setIntrinsicWidth(120);
            circle.getPaint().setColor(Color.parseColor(outgoing_chat));
            viewHolder.complimentary_layout.setBackground(circle);


            // fit() waits until the ImageView has been measured, then scales the image inside it.
            // The animated placeholder shows while loading, and img_placeholder replaces any image
            // that fails to load.
            Picasso.with(c).load(temp_image_url)
                    .fit().centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(viewHolder.img_complimentary);

        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }
        /**
         * The layout is shared with an editable item cell, so the constructor hides the plus/minus
         * controls and the name to keep this cell display-only.
         */
        public class Complimentary_Requested_ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout complimentary_layout;ImageView img_complimentary; TextView txtName; TextView txtQty;
            ImageView btnPlus,btnMinus; TextView txtPrice;
            RelativeLayout btnMinus_big,btnPlus_big;
            int quantity;
            TextView txtTitle;
            Boolean selected;
            public Complimentary_Requested_ViewHolder(final View itemView) {
                super(itemView);
                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView) itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQty = (TextView) itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView) itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView) itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout) itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout) itemView.findViewById(R.id.btnPlus_big);
                btnMinus.setVisibility(View.GONE);
                btnPlus.setVisibility(View.GONE);
                txtName.setVisibility(View.GONE);
                btnPlus_big.setVisibility(View.GONE);
                btnMinus_big.setVisibility(View.GONE);
            }
        }

    }
    /**
     * A named group of amenities. The name "Record" is what makes Complimentary_Type_Adapter draw
     * it. The item list starts empty rather than null.
     */
    public class Model_Complimentary_Type{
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
         * Stores the given list itself; later changes to that list show through this group.
         */
        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }

    }
    /**
     * One requested amenity: its server id, display name, image URL, price, the quantity requested
     * (selected) and a max that this screen always sets to 0.
     */
    public class Model_Complimentary{
        String comp_id;
        String name;
        String feature_img;int max;double price;
        int selected;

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
