/*
 * Shows a screen where the user picks the app language from a list fetched from the server, then
 * saves that choice. On creation the activity loads theme colors and a localized Resources object
 * from shared preferences, and styles the toolbar, status bar and submit button. It then starts
 * getLanguageList, whose background work fills model_languages and whose main-thread completion
 * attaches a LanguageAdapter to that same list. The adapter keeps one row selected by rewriting
 * the models' selected flags, and the submit handler reads those flags to write the choice into
 * two preference files before restarting at HomePage_v2. Each resume re-reads the login status,
 * checks the agent when it is "1", and rebuilds the drawer.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Language_Selection extends AppCompatActivity {

    Context contextpage;
    DrawerLayout drawer;
    RecyclerView rv_drawer,rv_language;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    Login_Page_Activity loginstatus;
    TextView txtBigTitle_language;
    String status;
    Button btnSubmit;
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;

    String language;
    /**
     * Theme colors as strings, filled by mainDataDefault; an entry missing from preferences holds
     * the literal text "null" rather than a Java null.
     */
    String dashboard_color, title_color, button_color, secondary_color, quinary_color, quaternary_color, tertiary_color, primary_color, nav_top_color,logo_color,icon_color,toolbar_color,outgoing_chat;
    /**
     * Context and Resources for the saved language, built by mainDataDefault; the string labels
     * set in this activity are looked up through resources_language rather than the activity's own
     * resources.
     */
    Context context_language;
    Resources resources_language;
    int transparent_color;
    /**
     * Shared by three parties: getLanguageList appends to it, LanguageAdapter renders it and
     * rewrites the selected flags on the same objects, and the submit handler reads those flags.
     * Each setDefault call starts a fetch that appends to it without clearing it first.
     */
    ArrayList<Model_Language> model_languages = new ArrayList<>();
    /**
     * On submit, from_page decides whether the activity restarts at the home page; it starts
     * empty, which takes that path.
     */
    String from_page = "", redirect_specific_page_id = "", redirect_specific_page = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_page);
        contextpage = this;

        // Must run before the toolbar setup, because nav_top_color and resources_language are read
        // right after it.
        mainDataDefault();

        // set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // set drawer
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Hides the toggle's drawer icon; the right-hand drawer is opened from the menuRight item
        // in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);
        // change statusBar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The comparison is on exact text, so only the lowercase form "#ffffff" gets the black
            // status bar; "#FFFFFF" would be applied as it is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        // rv_drawer
        rv_drawer = findViewById(R.id.rv_drawer);

        // This Login_Page_Activity is never started; the instance serves for its preference
        // helpers. onResume reuses it, so it must exist before the first resume.
        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(Language_Selection.this, "status");
        Log.d("status", status);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack=(ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack=(TextView)findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtBigTitle_language = findViewById(R.id.txtBigTitle);
        rv_language = findViewById(R.id.rv_language);
        btnSubmit = findViewById(R.id.btnSubmit);

        // setDefault uses txtBigTitle_language, rv_language and btnSubmit, so it must run after
        // they are bound.
        setDefault();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every model whose flag is set gets saved. Binding clears the flag on each row
                // other than the adapter's chosen one, so normally one model matches. If no list
                // has loaded or nothing is selected, the click does nothing.
                for (int i = 0; i < model_languages.size(); i++) {
                    Model_Language model = model_languages.get(i);
                    if (model.isSelected()) {
                        //save lang choice to shared pref
                        SharedPreferences sp = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
                        SharedPreferences.Editor spe = sp.edit();
                        spe.putString("language", model.getLang_code());
                        spe.putString("language_name", model.getName());
                        spe.putBoolean("chosen_language", true);
                        spe.putString("language_flag", model.getCountry_flag_url());
                        spe.apply();

                        // The same code, name and flag URL also go to CountrySelection, where the
                        // code is stored under language_code instead of language.
                        SharedPreferences SPC = getSharedPreferences("CountrySelection", Context.MODE_PRIVATE);
                        SharedPreferences.Editor EPC = SPC.edit();
                        EPC.putString("language_code", model.getLang_code());
                        EPC.putString("language_name", model.getName());
                        EPC.putString("language_flag", model.getCountry_flag_url());
                        EPC.apply();

                        if (!from_page.equals("setting_cscart")) {
                            Intent intent = new Intent(Language_Selection.this, HomePage_v2.class);
                            // NEW_TASK with CLEAR_TASK removes every activity in the task, so the
                            // home page starts fresh and Back does not return here; finish() then
                            // ends this screen as well.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }

                    }
                }

            }
        });

    }

    /**
     * Can be called again to refresh: it re-reads preferences through mainDataDefault, so a
     * changed language or theme is picked up before the labels and button are styled. The fetch it
     * starts is asynchronous, so the list appears only after getLanguageList completes.
     */
    public void setDefault() {
        mainDataDefault();
        txtBigTitle_language.setText(resources_language.getString(R.string.select_language));
        btnSubmit.setText(resources_language.getString(R.string.continue_text));

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The eight values are four corners times an x and a y radius, so each corner is rounded
        // 10 px by 10 px.
        shape.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});

        shape.setColor(getResources().getColor(R.color.white));
        // The button is outlined rather than filled: a white background, a 2 px border in
        // secondary_color, and text in that same color.
        shape.setStroke(2, Color.parseColor(secondary_color));
        btnSubmit.setBackgroundDrawable(shape);
        btnSubmit.setTextColor(Color.parseColor(secondary_color));

        new getLanguageList().execute();
    }

    /**
     * Reads every theme color from AppColorTheme and the saved language code from LanguageChoices,
     * with "en" as the default when none has been saved. resources_language is then taken from the
     * context that LocaleHelper.setLocale returns for that code.
     */
    public void mainDataDefault() {

        //get color
        SharedPreferences colorPrefs = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = colorPrefs.getString("primary", "null");
        secondary_color = colorPrefs.getString("secondary", "null");
        tertiary_color = colorPrefs.getString("tertiary", "null");
        quaternary_color = colorPrefs.getString("quaternary", "null");
        quinary_color = colorPrefs.getString("quinary", "null");
        button_color = colorPrefs.getString("button", "null");
        title_color = colorPrefs.getString("title", "null");
        dashboard_color = colorPrefs.getString("dashboard", "null");
        nav_top_color = colorPrefs.getString("nav_top", "null");
        logo_color = colorPrefs.getString("logo", "null");
        icon_color = colorPrefs.getString("icon", "null");
        toolbar_color = colorPrefs.getString("toolbar", "null");
        // transparent is stored as an int, unlike the string colors, and falls back to 0.
        transparent_color = colorPrefs.getInt("transparent", 0);
        outgoing_chat = colorPrefs.getString("outgoing_chat", "null");


        //default
        SharedPreferences sp = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);

        //get saved preference
        language = sp.getString("language", "en");
        LocaleHelper.getLanguage(contextpage).equals(language);

        //set language
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

    }

    /**
     * Builds a dialog that cannot be cancelled and shows the progressdialog layout. The dialog is
     * shown before its content view is set. If showing fails with BadTokenException, the exception
     * is swallowed and the dialog is still configured and returned, unshown.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        // ColorDrawable(0) is fully transparent, so only the custom layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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
        // toggle the right-hand drawer from the menu button
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, not only in onCreate, so a login or logout made on another
        // screen is reflected here and in the drawer rebuilt below.
        status = loginstatus.getPreferences(Language_Selection.this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        DrawerItem di = new DrawerItem();
        di.DrawerItem(Language_Selection.this, rv_drawer, status, drawer);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When status is "1" but no agent is stored (empty, or the "null" default), the stored login
     * is reset: the credential keys are blanked, status becomes "0", and the app restarts at the
     * home page with a cleared task. Otherwise the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus() {

        SharedPreferences LoginNameUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = LoginNameUser.getString("agent", "null");

        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences sp = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor spe = sp.edit();
            spe.putString("agent", "");
            spe.putString("access_key", "");
            spe.putString("aKey", "");
            spe.putString("role", "");
            spe.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Language_Selection.this, "status", "0");

            Intent i = new Intent(Language_Selection.this, HomePage_v2.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {

            AgentCheckingClass ag = new AgentCheckingClass();
            ag.checkingAgentStatus(Language_Selection.this);
        }
    }

    /**
     * Shows the given text in an untitled dialog with a single OK button. getLanguageList passes
     * the IOException message here.
     */
    public void connection_alert(String book) {
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Language_Selection.this);

        // set title
        alertDialogBuilder.setTitle("");

        // set dialog message
        alertDialogBuilder
                .setMessage(book)
                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, close the dialog
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Renders each Model_Language as a row with a flag, a name and a tick. It keeps a single
     * selection: sSelected holds the chosen position, or -1 before one is known, and every bind
     * rewrites the model's flag to match it.
     */
    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        Context context;
        int sSelected = -1;
        ArrayList<Model_Language> model_countries;

        public LanguageAdapter(Context context, ArrayList<Model_Language> model_countries) {

            this.context = context;
            this.model_countries = model_countries;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.cv_language, viewGroup, false);
            LanguageViewHolder holder = new LanguageViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, final int position) {

            final Model_Language model = model_countries.get(position);

            holder.txtLanguageName.setText(model.getName());
            holder.txtCurrency.setText("");
            // A missing country_flag was stored as "", which shows the placeholder with no network
            // load. Otherwise Picasso shows progress_animation while loading and img_placeholder
            // if loading fails, scaled to fit inside the view.
            if (model.getCountry_flag_url().isEmpty()) {
                holder.img_flag.setImageResource(R.drawable.img_placeholder);
            } else {
                Picasso.with(context)
                        .load(model.getCountry_flag_url())
                        .fit()
                        .centerInside()
                                .error(R.drawable.img_placeholder)
                        .placeholder(R.drawable.progress_animation)
                        .into(holder.img_flag);
            }

            // The first selected model to be bound claims the selection. Example: for the list en,
            // ms, zh with saved language "ms", row 0 binds unselected while sSelected is still -1,
            // then row 1 sets sSelected to 1 and shows the tick. Rows bind only as they come into
            // view, so a preselected row that is off-screen stays unclaimed until it is shown.
            if (sSelected == -1 && model.isSelected()) {
                sSelected = position;
            }

            // Binding also writes the flag back to the model, so a row other than sSelected is
            // cleared even if the server list marked it selected.
            if (sSelected == position) {
                holder.is_checked = true;
                model.setSelected(true);
                holder.txtLanguageName.setTextColor(Color.parseColor(secondary_color));
                holder.txtCurrency.setTextColor(Color.parseColor(secondary_color));
                holder.img_tick.setVisibility(View.VISIBLE);
                ImageViewCompat.setImageTintList((holder.img_tick), ColorStateList.valueOf(Color.parseColor(secondary_color)));

            } else {
                holder.is_checked = false;
                model.setSelected(false);
                holder.txtLanguageName.setTextColor(getResources().getColor(R.color.text_colour));
                holder.txtCurrency.setTextColor(getResources().getColor(R.color.text_colour));
                holder.img_tick.setVisibility(View.INVISIBLE);
                ImageViewCompat.setImageTintList((holder.img_tick), ColorStateList.valueOf(getResources().getColor(R.color.text_colour)));

            }

            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the row that is already ticked does nothing. Otherwise the old model
                    // is cleared, this position becomes sSelected, and notifyDataSetChanged
                    // rebinds the rows so the old tick disappears. Continuing the example, tapping
                    // row 2 clears ms, sets sSelected to 2 and marks zh selected.
                    if (!holder.is_checked) {
                        if (sSelected != -1) {
                            model_countries.get(sSelected).setSelected(false);
                        }
                        holder.is_checked = true;
                        sSelected = position;
                        model.setSelected(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_countries.size();
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {

            TextView txtLanguageName, txtCurrency;
            ImageView img_flag, img_tick;
            RelativeLayout item_layout;
            /**
             * Tracks whether this holder is bound to the selected row; it is reset on every bind.
             */
            boolean is_checked = false;

            public LanguageViewHolder(View itemView) {
                super(itemView);

                txtCurrency = (TextView) itemView.findViewById(R.id.txtCurrency);
                // The language name goes into the view with id txtCountryName.
                txtLanguageName = (TextView) itemView.findViewById(R.id.txtCountryName);
                img_flag = (ImageView) itemView.findViewById(R.id.img_flag);
                item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                img_tick = (ImageView) itemView.findViewById(R.id.img_tick);
            }
        }

    }

    // get language list
    public class getLanguageList extends AsyncTask<String, String, String> {

        String success;
        /**
         * Set only when the request fails with an IOException; onPostExecute then shows
         * connection_error instead of the list.
         */
        boolean no_connection = false;
        String connection_error = "";
        /**
         * When this equals "login", onPostExecute runs checkingAgentStatus instead of showing the
         * list; it starts empty.
         */
        String redirect = "";

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. It builds the request from COMPANY_ID (empty if never saved)
         * and, only when status is "1", the stored agent. It reads the whole body, joining lines
         * without separators, and parses it into model_languages. It always returns null; results
         * reach onPostExecute through this task's fields and the shared list.
         */
        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences LoginNameUser = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            String agent = LoginNameUser.getString("agent", "null");

            SharedPreferences acpID = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
            String COMPANY_ID = acpID.getString("COMPANY_ID", "");

            String sslURL = "https://app-server.example/c3/api/hotelV2/?form=MiscApps&action=lang&company_id=" + COMPANY_ID + "&platform=hotel";
            // status is the activity field last set in onCreate or onResume.
            if (status.equals("1")) {
                sslURL += "&agent=" + agent;
            }

            System.out.print(sslURL);

            HttpURLConnection con = null;
            try {
                URL url = new URL(sslURL);
                con = (HttpURLConnection) url.openConnection();

                // optional default is GET
                con.setRequestMethod("GET");

                // getResponseCode sends the request. For an error status, getInputStream below
                // throws an IOException, which leads to the no_connection path.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + sslURL);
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
                System.out.println(response.toString());
                String json = response.toString();

                try {
                    JSONObject obj0 = new JSONObject(json);
                    // Any status other than "OK" leaves the list unchanged, and onPostExecute
                    // still attaches an adapter over whatever the list holds.
                    if (obj0.getString("status").equals("OK")) {
                        JSONObject jsonDataObj = obj0.getJSONObject("result");
                        JSONArray list = jsonDataObj.getJSONArray("languages");
                        for (int i = 0; i < list.length(); i++) {

                            JSONObject obj = list.getJSONObject(i);
                            // name and code are required: if either is missing, a JSONException
                            // ends the loop, with earlier entries already added. The three fields
                            // after them default to "".
                            String lang_name = obj.getString("name");
                            String lang_code = obj.getString("code");
                            String country_code = obj.has("country_code") ? obj.getString("country_code") : "";
                            String lang_id = obj.has("lang_id") ? obj.getString("lang_id") : "";
                            String country_flag = obj.has("country_flag") ? obj.getString("country_flag") : "";

                            //set default selected language
                            boolean isSelected = language.equalsIgnoreCase(lang_code);

                            Model_Language model_language = new Model_Language();
                            model_language.setLang_id(lang_id);
                            model_language.setName(lang_name);
                            model_language.setLang_code(lang_code);
                            model_language.setCountry_flag_url(country_flag);
                            model_language.setCountry_code(country_code);
                            model_language.setSelected(isSelected);

                            model_languages.add(model_language);

                        }
                    }
                } catch (JSONException e) {

                    // Parse errors are only logged and no_connection stays false, so the user sees
                    // the entries parsed so far rather than an alert.
                    Log.e("error", "cannot fetch data 0" + e);
                }

            } catch (IOException e) {
                Log.e("error", "cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            } finally {
                // Disconnect runs on success and failure alike; con is null only if creating the
                // URL or opening the connection failed.
                if (con != null) {
                    con.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread, where showing the alert or setting up rv_language is allowed. A
         * new LinearLayoutManager and a new adapter are set each time a fetch completes.
         */
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            if (no_connection) {

                connection_alert(connection_error);

            } else {

                if (redirect.equals("login")) {
                    checkingAgentStatus();
                } else {
                    rv_language.setLayoutManager(new LinearLayoutManager(contextpage));
                    rv_language.setAdapter(new LanguageAdapter(contextpage, model_languages));
                }
            }

        }

    }

}
