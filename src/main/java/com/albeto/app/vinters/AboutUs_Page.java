/*
 * Shows the company "about us" and contact screen. onCreate first loads theme colours, company id,
 * agent and language from SharedPreferences through mainDataDefault, then styles the toolbar and
 * status bar, binds the views and calls setDefault, which starts the getHotelDetails task. That
 * task fetches the company-detail JSON with an HTTP GET, caches the raw response with a timestamp,
 * and on the UI thread fills the address and phone lines (bold labels, tap to dial) and renders
 * the introduction HTML. HTML images come back at once as empty URLDrawable placeholders;
 * LoadFromUriAsyncTask fills and resizes them later. onResume re-checks the login status and
 * rebuilds the drawer.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Most fields stay null until mainDataDefault or the network task fills them, so code that parses
 * colours or reads localized strings must run after mainDataDefault.
 */
public class AboutUs_Page extends AppCompatActivity
{
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    DrawerLayout drawer;

    RecyclerView rv_drawer;

    LinearLayout btnBack;
    TextView txtBtnBack;
    ImageView imgBtnBack;

    TextView txtBigTitle,txtContactTitle,txtDesc,txtCatchPhrase,txtManagement;

    /**
     * Filled with the contact lines in getHotelDetails.onPostExecute, and only when the fetch
     * succeeded.
     */
    TextView txtAddress,txtOfficeLine,txtPhone,txtEmail;

    //preference
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color;
    /**
     * Colour values are strings handed to Color.parseColor, so they must be valid colour strings
     * when used. An absent key yields the literal text "null".
     */
    String button_color,title_color,logo_color,toolbar_color,icon_color,nav_top_color,dashboard_color;
    String company_id,agent,status;
    String outgoing_chat;
    /**
     * Read with getInt, defaulting to 0 when the "transparent" key is missing.
     */
    int transparent_color;

    /**
     * Used here only to read and write the "status" login preference through getPreferences and
     * setPreferences.
     */
    Login_Page_Activity loginstatus;

    /**
     * Must be assigned before mainDataDefault runs, because mainDataDefault passes it to
     * LocaleHelper.
     */
    Context contextpage;

    /**
     * Language code from the "LanguageChoices" preferences, defaulting to "en". It is also
     * appended to API URLs by addLangAPI.
     */
    String language;
    /**
     * Resources of the locale-adjusted context. Every visible label on this screen is looked up
     * here rather than through getResources().
     */
    Resources resources_language;
    Context context_language;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Set first, because mainDataDefault (called next) needs it for the locale lookup.
        contextpage = this;

        setContentView(R.layout.about_us);

        // Must come before the toolbar colour is parsed and before resources_language is used for
        // the back label; both are null until this call.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        // Blank title; the heading is shown in txtBigTitle instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar, but its indicator is disabled below. The
        // drawer is opened through the menuRight menu item instead.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close){
        };

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // draw the status bar background and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only an exact lowercase "#ffffff" top colour gets a black status bar; any other
            // value, including "#FFFFFF", is reused as given.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // "status" is read again in onResume, where the value "1" triggers the agent check.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status",status);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack .setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes this activity and returns to whichever screen started it.
                finish();
            }
        });

        txtBigTitle = (TextView) findViewById(R.id.txtBigTitle);
        txtContactTitle = (TextView) findViewById(R.id.txtContactTitle);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtOfficeLine = (TextView) findViewById(R.id.txtOfficeLine);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtCatchPhrase = (TextView) findViewById(R.id.txtCatchPhrase);
        txtManagement = (TextView) findViewById(R.id.txtManagement);

        setDefault();
    }

    /**
     * Re-reads every preference (so onCreate loads them twice), sets the localized headings, then
     * starts a fresh network fetch on each call.
     */
    public void setDefault(){

        mainDataDefault();

        txtBigTitle.setText(resources_language.getString(R.string.about_us));
        txtContactTitle.setText(resources_language.getString(R.string.contact_us));

        txtBigTitle.setAllCaps(true);
        txtContactTitle.setAllCaps(true);

        new getHotelDetails().execute();
    }

    /**
     * Reads four preference files into fields and rebuilds the localized context. It can be called
     * repeatedly; every call overwrites the previous values.
     */
    public void mainDataDefault(){

        SharedPreferences SP = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        primary_color = SP.getString("primary", "null");
        secondary_color = SP.getString("secondary", "null");
        tertiary_color = SP.getString("tertiary", "null");
        quaternary_color = SP.getString("quaternary", "null");
        quinary_color = SP.getString("quinary", "null");
        button_color = SP.getString("button", "null");
        title_color = SP.getString("title", "null");
        dashboard_color = SP.getString("dashboard", "null");
        nav_top_color = SP.getString("nav_top", "null");
        logo_color = SP.getString("logo", "null");
        icon_color = SP.getString("icon", "null");
        toolbar_color = SP.getString("toolbar", "null");
        transparent_color = SP.getInt("transparent", 0);
        outgoing_chat = SP.getString("outgoing_chat", "null");

        SharedPreferences company = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE); // 0 - for private mode
        // An empty id still produces a request, with the URL ending in "company_id=".
        company_id = company.getString("COMPANY_ID", "");

        SharedPreferences preference = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE); // 0 - for private mode
        agent = preference.getString("agent", "null");

        SharedPreferences language_preference = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE); // 0 - for private mode
        language = language_preference.getString("language", "en");

        String currentLanguage = LocaleHelper.getLanguage(contextpage);
        if(currentLanguage.equals(language));
        // LocaleHelper.setLocale returns a context whose resources supply every localized string
        // on this screen.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Assumes a_url already has a query string, since it appends with "&". For example,
     * "...&company_id=7" with language "ms" becomes "...&company_id=7&lang=ms". An empty language,
     * or the text "null" in any case, leaves the URL unchanged.
     */
    public String addLangAPI(String a_url){

        String api_url="";

        if(language.isEmpty() || language.equalsIgnoreCase("null")){
            api_url=a_url;
        }else{
            api_url=a_url+"&lang="+language;
        }

        return api_url;

    }

    /**
     * Shows the dialog before calling setContentView, so the custom spinner layout is set after
     * ProgressDialog has built its own content. A BadTokenException from an invalid window is
     * swallowed, and the dialog is still configured and returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        // A transparent window background leaves only the progressdialog layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * menu_main provides the menuRight item handled below.
     */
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
                // The drawer is anchored on the right edge; the same item both opens and closes
                // it.
                if(drawer.isDrawerOpen(Gravity.RIGHT))
                {
                    drawer.closeDrawer(Gravity.RIGHT);
                }
                else
                {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on first start and on every return to the screen. It re-reads status so that a logout
     * done elsewhere is noticed here.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");

        if(status.equals("1"))
        {
            checkingAgentStatus();
        }

        //to refresh drawer data onResume
        DrawerItem mDrawer = new DrawerItem();
        // Rebuilding the drawer on every resume keeps its items in step with the current login
        // status.
        mDrawer.DrawerItem(AboutUs_Page.this, rv_drawer, status, drawer);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * If no agent is stored, clears the stored credentials, sets status to "0" and restarts at
     * HomePage_v2. Otherwise the check is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus()
    {
        SharedPreferences a_pref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE); // 0 - for private mode
        String agent = a_pref.getString("agent", "null");

        if(agent.equals("") || agent.equals("null"))
        {
            SharedPreferences.Editor ae = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            ae.putString("agent", "");
            ae.putString("access_key", "");
            ae.putString("aKey", "");
            ae.putString("role", "");
            ae.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(AboutUs_Page.this, "status", "0");

            Intent intent = new Intent(AboutUs_Page.this, HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
            // this logged-out screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else
        {
            AgentCheckingClass mAgent = new AgentCheckingClass();
            mAgent.checkingAgentStatus(AboutUs_Page.this);
        }
    }

    /**
     * Shows a plain message with an OK button that only dismisses it. getHotelDetails uses it to
     * report fetch errors.
     */
    public void connection_alert(String str_msg)
    {
        // alert user connection error
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setMessage(str_msg);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Fields are written in doInBackground on a worker thread and read in onPostExecute on the UI
     * thread. AsyncTask runs onPostExecute only after doInBackground returns.
     */
    public class getHotelDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        String name;
        String email;
        String address;
        String postal_code;
        String city;
        String state;
        String country;
        String tel_no_1;
        String tel_no_2;
        String fax;
        String website;
        String facebook;
        int product_count;
        /**
         * Starts as "" so the introduction can still be passed to Html.fromHtml when the fetch
         * fails before it is assigned. The other fields stay null in that case.
         */
        String introduction = "";
        String slogan;


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // createProgressDialog has already shown the dialog; calling show again on a dialog
            // that is already showing changes nothing.
            pd = createProgressDialog(AboutUs_Page.this); //call spinner
            pd.show();
        }

        @Override
        protected String doInBackground(String... aurl)
        {

            Calendar c = Calendar.getInstance();
            // "kk" formats hours as 1–24, so midnight prints as 24 rather than 00. The same
            // formatter is used to parse both timestamps below.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String formattedDate = df.format(c.getTime());
            String saveDate = formattedDate;


            SharedPreferences pref = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE); // 0 - for private mode
            // The response cached by an earlier run (written at 428). The displayed fields come
            // from the fresh response parsed below.
            String json = pref.getString("companydetailsjson", "");

            // The last save time defaults to now; a stored empty string is also replaced by now.
            String saveSP = pref.getString("datesave", saveDate);
            System.out.println(" FROM DETAILS " + json);

            if(saveSP.equals(""))
            {
                saveSP = saveDate;
            }

            long diffHours = 0;

            try {

                Date startDate = df.parse(formattedDate);
                long startTime = startDate.getTime();

                Date endDate = df.parse(saveSP);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                long endCalender = calendar.getTimeInMillis();

                // Saved time minus now, so the result is negative when the save lies in the past.
                long diffCalender = endCalender - startTime;
                long diffTime = diffCalender / 1000;

                // Converts to hours and takes the remainder by 24; Java's % keeps the sign. For
                // example, a save 27 hours earlier gives -97200 s, then -27 hours, then -27 % 24 =
                // -3. A ParseException leaves the value at 0.
                diffHours = diffTime / 60 / 60 % 24;
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }


            SharedPreferences company = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE); // 0 - for private mode
            String company_id = company.getString("COMPANY_ID", "");

            // link for json
            String json_url = getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=companydetail&company_id=" + company_id;
            // Adds "&lang=" plus the chosen language, so the server can answer in that language.
            json_url = addLangAPI(json_url);
            System.out.print(json_url);

            HttpURLConnection con = null;
            try {

                URL url = new URL(json_url);

                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // getResponseCode sends the request. A connection failure throws IOException,
                // which is caught at the outer handler.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + json_url);
                System.out.println("Response Code : " + responseCode);
                // Connector.read supplies the response body as a String.
                String response = Connector.read(con);
                //print result
                System.out.println(response.toString());


                json = response.toString();

                // The cache and timestamp are saved before parsing, so a response that is not
                // valid JSON still replaces the cached copy.
                SharedPreferences.Editor postDetails = getSharedPreferences("AppCompanyID", MODE_PRIVATE).edit();
                postDetails.putString("companydetailsjson", response.toString());
                postDetails.putString("datesave", saveDate);
                postDetails.apply();

                try {

                    JSONObject obj = new JSONObject(json);
                    // Expects a top-level "result" object. A missing key here or below throws
                    // JSONException and sends the task down the error path.
                    JSONObject jsonObj = obj.getJSONObject("result");

                    name = jsonObj.getString("name");
                    email = jsonObj.getString("email");
                    address = jsonObj.getString("address");
                    postal_code = jsonObj.getString("postal_code");
                    city = jsonObj.getString("city");
                    state = jsonObj.getString("state");
                    country = jsonObj.getString("country");
                    tel_no_1 = jsonObj.getString("tel_no_1");
                    tel_no_2 = jsonObj.getString("tel_no_2");

                    // An empty second phone shows as "-". Being only one character long, it fails
                    // the length check in the tap handler, so tapping it does nothing.
                    if (tel_no_2.equals("")) {
                        tel_no_2 = "-";
                    }

                    fax = jsonObj.getString("fax");
                    if (fax.equals("")) {
                        fax = "-";
                    }

                    website = jsonObj.getString("website");
                    facebook = jsonObj.getString("facebook");
                    introduction = jsonObj.getString("introduction");
                    slogan = jsonObj.getString("slogan");

                } catch (JSONException e) {
                    // catch the json error
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    // The alert then shows the parser message followed by the raw response text.
                    connection_error = e.getMessage() + response.toString();
                }

            } catch (IOException e) {
                // catch the no connection
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            } finally {
                if (con != null) {
                    // Runs on success and on failure, releasing the connection in both cases.
                    con.disconnect();
                }
            }

            // onPostExecute reads the task's fields instead of this return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // after preloader...do this
            pd.dismiss();


            // On failure only the alert is shown; the slogan and introduction code after this
            // block runs in both cases.
            if (no_connection){  //no internet connection
                connection_alert(connection_error);
            }
            else {


                // The bold span covers only the label. For example, a 7-letter label such as
                // "Address" bolds characters 0–7, and " : " plus the address stays normal.
                SpannableStringBuilder Ssb_address = new SpannableStringBuilder(resources_language.getString(R.string.address)+" : "+ address + ", " + postal_code + ", " + city + ", " + state);
                Ssb_address.setSpan(new StyleSpan(Typeface.BOLD), 0, resources_language.getString(R.string.address).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtAddress.setText(Ssb_address);

                SpannableStringBuilder Ssb_line = new SpannableStringBuilder(resources_language.getString(R.string.office_line)+" : "+ tel_no_1);
                Ssb_line.setSpan(new StyleSpan(Typeface.BOLD), 0, resources_language.getString(R.string.office_line).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtOfficeLine.setText(Ssb_line);

                txtOfficeLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Numbers of three characters or fewer are ignored. ACTION_DIAL only opens
                        // the dialer with the number filled in, so no call permission is needed.
                        if(tel_no_1.length() > 3) {
                            Uri number = Uri.parse("tel:" + tel_no_1);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);
                        }
                    }
                });

                SpannableStringBuilder Ssb_phone = new SpannableStringBuilder(resources_language.getString(R.string.phone_no)+" : "+ tel_no_2);
                Ssb_phone.setSpan(new StyleSpan(Typeface.BOLD), 0, resources_language.getString(R.string.phone_no).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtPhone.setText(Ssb_phone);

                txtPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(tel_no_2.length() > 3) {
                            Uri number = Uri.parse("tel:" + tel_no_2);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);
                        }
                    }
                });

                SpannableStringBuilder Ssb_email = new SpannableStringBuilder(resources_language.getString(R.string.email)+" : "+ email);
                Ssb_email.setSpan(new StyleSpan(Typeface.BOLD), 0, resources_language.getString(R.string.email).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtEmail.setText(Ssb_email);

                // The management line comes from a string resource, not from the response.
                txtManagement.setText(resources_language.getString(R.string.company_name));

            }



            SharedPreferences company = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE); // 0 - for private mode
            String company_id = company.getString("COMPANY_ID", "");

            // primary_color must hold a valid colour string here, or Color.parseColor throws.
            txtCatchPhrase.setTextColor(Color.parseColor(primary_color));
            txtCatchPhrase.setText(slogan);
            txtCatchPhrase.setTextColor(Color.parseColor(primary_color));
            txtCatchPhrase.setText(slogan);

            // LinkMovementMethod makes links in the rendered HTML clickable.
            txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
            // A new HtmlTagHandler per render starts with empty list stacks. Each absolute image
            // src becomes a placeholder that is filled in later.
            txtDesc.setText(Html.fromHtml(introduction, new PicassoImageGetter(txtDesc), new HtmlTagHandler()));
        }

    }

    /**
     * This class responds to opening and closing lists and list items in an html
     * string and converts them to pretty bullets and indention for TextViews.
     */
    public class HtmlTagHandler implements Html.TagHandler
    {
        /** Keeps track of lists (order and unordered) */
        private Vector<String> mListParents = new Vector<String>();
        /** Tracks indexes of ordered lists so that after a nested list ends
         * we can continue with correct index of outer list */
        private Vector<Integer> mListCounter = new Vector<Integer>();
        /** Tracks indexes of the most recent list item in an ordered list */
        private int mListItemCount = 0;
        /**
         * Html calls this only for tags it does not render itself. An opening ul or ol pushes the
         * list type and a counter of 0, the matching close pops both, and an opening li writes the
         * bullet or number prefix.
         */
        @Override
        public void handleTag(final boolean opening, final String tag,
                              final Editable output, final XMLReader xmlReader) {
            if (tag.equals("ul") || tag.equals("ol")) {
                if (opening) {
                    // Nested lists override the outer list type so keep track
                    // via last item in list

                    mListParents.add(mListParents.size(), tag);
                    //Use position to know last child
                    mListCounter.add(mListCounter.size(), 0);

                }
                else {
                    Log.d("Bohhh", " tolgo "+mListParents.get(mListParents.size() - 1));
                    // The type stack and counter stack are popped together, so their sizes stay
                    // equal to the current nesting depth.
                    mListParents.removeElementAt(mListParents.size() - 1);
                    Log.d("Bohhh", "lunghezza "+mListParents.size());
                    mListCounter.removeElementAt(mListCounter.size() - 1);
                }
            }
            else if (tag.equals("li") && opening) {
                handleListTag(output);
            }
        }
        /**
         * Simple list handler that prints bullets for unordered lists and
         * numbers for ordered lists.
         *
         * @param output
         *            Editable the TextView passes in
         */
        private void handleListTag(final Editable output) {
            // lastElement is the innermost open list, so a nested list's type wins over the outer
            // one.
            if (mListParents.lastElement().equals("ul")) {
                // A newline is added only when text already exists, so the first item does not
                // start with a blank line.
                if (output.length() != 0) {
                    output.append("\n");
                }
                // One tab per nesting level beyond the first: depth 1 gets none, depth 2 gets one.
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append("\u2022"+" ");
            } else if (mListParents.lastElement().equals("ol")) {
                // For an ol with three items the counter goes 0→1→2→3, printing "1. ", "2. ", "3.
                // ". After an inner list closes, its counter is popped and the outer count
                // resumes. For example, an outer list at 2 continues with "3. ".
                mListItemCount = mListCounter.lastElement() + 1;
                if (output.length() != 0) {
                    output.append("\n");
                }
                for (int i = 1; i < mListCounter.size(); i++) {
                    output.append("\t");
                }
                output.append(mListItemCount + ". ");
                //Remove the last item and substitute it with the updated
                // counter
                mListCounter.removeElementAt(mListCounter.size()-1);
                mListCounter.add(mListCounter.size(), mListItemCount);
            }
        }
    }

    /**
     * A placeholder handed to Html straight away. It draws nothing until LoadFromUriAsyncTask sets
     * mDrawable and its bounds.
     */
    static class URLDrawable extends BitmapDrawable {
        private Drawable mDrawable;
        public URLDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
        @SuppressWarnings("deprecation")
        @Override
        public void draw(Canvas canvas) {
            if(mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }

    //get image from url
    private static class PicassoImageGetter implements Html.ImageGetter {
        private final TextView mTextView;
        public PicassoImageGetter(TextView target) {
            mTextView = target;
        }
        /**
         * An empty or relative src returns null and starts no download. Any absolute URI gets its
         * own placeholder and its own loading task.
         */
        @Override
        public Drawable getDrawable(String source) {
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            Uri uri = Uri.parse(source);
            if (uri.isRelative()) {
                return null;
            }
            URLDrawable urlDrawable = new URLDrawable(mTextView.getResources(), null);
            new LoadFromUriAsyncTask(mTextView, urlDrawable).execute(uri);
            return urlDrawable;
        }
    }

    /**
     * Downloads one image with Picasso's blocking get(), which is why it runs in doInBackground.
     * An IOException yields null, and onPostExecute then leaves the placeholder empty.
     */
    static class LoadFromUriAsyncTask extends AsyncTask<Uri, Void, Bitmap> {

        /**
         * A weak reference, so a pending download does not keep the TextView, and through it the
         * activity, alive.
         */
        private final WeakReference<TextView> mTextViewRef;
        private final URLDrawable mUrlDrawable;
        private final Picasso mImageUtils;
        public LoadFromUriAsyncTask(TextView textView, URLDrawable urlDrawable) {
            mImageUtils = Picasso.with(textView.getContext());
            mTextViewRef = new WeakReference<>(textView);
            mUrlDrawable = urlDrawable;
        }
        @Override
        protected Bitmap doInBackground(Uri... uris) {

            try {
                return mImageUtils.load(uris[0]).get();
            } catch (IOException ignored) {
                // Exception communicating with server
            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result == null) {
                return;
            }

            // The view may have been collected while the image was loading; nothing is drawn in
            // that case.
            if(mTextViewRef.get() == null) {
                return;
            }

            TextView textView = mTextViewRef.get();
            mUrlDrawable.mDrawable = new BitmapDrawable(textView.getResources(), result);
            // scale the image to the text view's width, keeping its aspect ratio
            int w = (int)(textView.getWidth());
            // Scales to the TextView's width while keeping the aspect ratio. For example, width
            // 1000 and a 400×200 image give h = round(1000 × 200 / 400) = 500. A view with width 0
            // gives a 0-sized image.
            int h = Math.round(w * 1.0F * mUrlDrawable.mDrawable.getIntrinsicHeight() / mUrlDrawable.mDrawable.getIntrinsicWidth());
            // The placeholder and the inner bitmap get the same bounds, so the layout space
            // matches what draw paints.
            mUrlDrawable.setBounds(0, 0,  w, h);
            mUrlDrawable.mDrawable.setBounds(0, 0, w, h);

            // Setting the same text again makes the TextView re-measure, so the resized drawable
            // gets its space.
            textView.setText(textView.getText());

        }
    }
}
