/*
 * Shows a scrollable, bulleted list of term strings passed in by the launching intent, under a
 * title and a themed toolbar. onCreate first loads the colour theme, language and login state from
 * shared preferences through mainDataDefault, then builds the toolbar, status bar, back button and
 * list. Each onResume re-reads the login status, rechecks the agent when logged in and rebuilds
 * the right-side drawer. The inner adapter binds one list string to each row.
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Terms_List_Activity extends AppCompatActivity {
    ImageView imgBtnBack;
    LinearLayout btnBack ;
    TextView txtBtnBack, txtBigTitle ;

    /**
     * terms_conditions starts empty and nothing in this class fills it; terms_array is replaced by
     * the intent's list in onCreate.
     */
    String title, terms_conditions = "" ;
    ArrayList<String> terms_array = new ArrayList<>();

    RecyclerView rv_terms ;

    String statuslogin, agent ;
    Login_Page_Activity loginstatus;

    Context contextpage, context_language ;
    String language ;
    Resources resources_language ;

    /**
     * Each colour is a string read from the "AppColorTheme" preferences and defaults to the
     * literal text "null" when the key is absent.
     */
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color,
            button_color, title_color, dashboard_color,
            nav_top_color, logo_color, icon_color, toolbar_color,
            outgoing_chat ;
    String company_id ;
    int transparent_color ;

    DrawerLayout drawer ;

    RecyclerView rv_drawer ;

    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // The launching intent must carry extras, because getExtras() is dereferenced directly;
        // the title falls back to an empty string when absent.
        terms_array = i.getExtras().getStringArrayList("terms_array");
        title = i.getExtras().getString("title", "");
        setContentView(R.layout.terms_list_layout);
        contextpage = Terms_List_Activity.this ;

        // This has to run before the toolbar setup, because nav_top_color and resources_language
        // are only assigned inside it.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as the
        // "null" default, so a valid nav_top colour must be stored before this screen opens.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger indicator is hidden; the drawer is opened instead through the menuRight
        // item handled in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The comparison is exact and case-sensitive, so "#ffffff" gives a black status bar,
            // while "#FFFFFF" falls to the else branch and gives a white one.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // The status is read through a Login_Page_Activity instance made only for its preference
        // helpers, and is read again in onResume.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);

        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        // The label comes from the locale-adjusted resources, so it follows the stored language
        // choice rather than the device locale.
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rv_terms = (RecyclerView)findViewById(R.id.rv_terms);
        txtBigTitle = (TextView)findViewById(R.id.txtBigTitle);

        txtBigTitle.setText(title);
        terms_conditions = terms_conditions.replace("\n", "<br>");

        rv_terms.setLayoutManager(
                new LinearLayoutManager(contextpage));
        // The adapter keeps a reference to the same list object, so its row count is terms_array's
        // size when the list is bound.
        rv_terms.setAdapter(new Terms_Adapter(contextpage, terms_array));

    }

    /**
     * Fills the theme, company, agent and language fields from four preference files, then builds
     * resources for the chosen language, which defaults to "en".
     */
    public void mainDataDefault () {
        SharedPreferences settingspref = getSharedPreferences("AppColorTheme",Context.MODE_PRIVATE);
        primary_color = settingspref.getString("primary","null");
        secondary_color = settingspref.getString("secondary","null");
        tertiary_color = settingspref.getString("tertiary","null");
        quaternary_color = settingspref.getString("quaternary","null");
        quinary_color = settingspref.getString("quinary","null");
        button_color = settingspref.getString("button","null");
        title_color = settingspref.getString("title","null");
        dashboard_color = settingspref.getString("dashboard","null");
        nav_top_color = settingspref.getString("nav_top","null");
        logo_color = settingspref.getString("logo","null");
        icon_color = settingspref.getString("icon","null");
        toolbar_color = settingspref.getString("toolbar","null");
        transparent_color = settingspref.getInt("transparent", 0) ;

        outgoing_chat = settingspref.getString("outgoing_chat","null");

        SharedPreferences companyIDpref = getSharedPreferences("AppCompanyID",Context.MODE_PRIVATE);
        company_id = companyIDpref.getString("COMPANY_ID","");

        SharedPreferences userpreferences = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        agent = userpreferences.getString("agent","null");

        SharedPreferences languagepreferences = getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        language = languagepreferences.getString("language","en");

        String currentLanguage = LocaleHelper.getLanguage(contextpage);
        currentLanguage.equals(language);

        // The resources taken from the returned context are what onCreate uses for localized
        // strings.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Appends a language query parameter unless the language is empty or "null" in any case; for
     * example "list?page=1" with language "id" becomes "list?page=1&lang=id". The argument must
     * already contain a query string, since "&" is always used as the separator.
     */
    public String addLangAPI (String appendAPI) {
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            appendAPI += "&lang=" + language ;
        } else {
            appendAPI += "" ;
        }
        return appendAPI ;
    }

    /**
     * The dialog is shown first and then given its layout and transparent window background. A
     * BadTokenException from show() is caught so that a context without a valid window does not
     * throw here.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item toggles the drawer on the right edge: it closes the drawer if it is open
        // and opens it otherwise.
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
    public void onResume () {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");
        // A statuslogin of "1" means logged in, and only then is the agent checked again on each
        // resume.
        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }
        // The drawer is rebuilt on every resume with the current status, so its items can change
        // after a login or logout elsewhere.
        DrawerItem drawerItemClass = new DrawerItem() ;
        drawerItemClass.DrawerItem(this, rv_drawer, statuslogin, drawer);
    }

    @Override
    public void onPause () {
        super.onPause();
    }

    /**
     * An agent value that is empty or the "null" default is treated as a lost session. In that
     * case the stored credentials are blanked, the status is set to "0", and HomePage_v2 is
     * started with CLEAR_TASK|NEW_TASK, which removes this screen from the back stack. Any other
     * value is passed to AgentCheckingClass for its own check.
     */
    private void checkingAgentStatus () {
        SharedPreferences userpreferences = getSharedPreferences("LoginItemUser",Context.MODE_PRIVATE);
        String agentstatus = userpreferences.getString("agent","null");

        if (agentstatus.equals("") || agentstatus.equals("null") ) {
            SharedPreferences prefs = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0" );

            Intent j = new Intent (this, HomePage_v2.class) ;
            j.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(j);
        } else {
            AgentCheckingClass checkingAgent = new AgentCheckingClass() ;
            checkingAgent.checkingAgentStatus(this);
        }
    }

    /**
     * Shows a dialog with no title and the given message; OK only dismisses the dialog.
     */
    public void connection_alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Binds each string of the list to one cardview_offer_terms row, with a bullet in front of it.
     */
    public class Terms_Adapter extends RecyclerView.Adapter<Terms_Adapter.Terms_ViewHolder> {
        ArrayList<String> terms_offer ;
        Context c ;

        public Terms_Adapter(Context c, ArrayList<String> terms_offer) {
            this.c = c;
            this.terms_offer = terms_offer;
        }

        @Override
        public Terms_Adapter.Terms_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.
                    from(c).
                    inflate(R.layout.cardview_offer_terms, viewGroup, false);
            Terms_Adapter.Terms_ViewHolder vh = new Terms_Adapter.Terms_ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(Terms_Adapter.Terms_ViewHolder terms_viewHolder, int i) {
            // The position indexes the list directly, and the bullet text is set on every bind
            // because recycled rows reuse their views.
            final String message = terms_offer.get(i) ;
            terms_viewHolder.txtBullet.setText("\u2022");
            terms_viewHolder.txtMessage.setText(message);
        }

        @Override
        public int getItemCount() {
            return terms_offer.size();
        }

        /**
         * Caches the bullet and message views once per inflated row, so binding does not repeat
         * findViewById.
         */
        class Terms_ViewHolder extends RecyclerView.ViewHolder {
            TextView txtBullet, txtMessage ;

            public Terms_ViewHolder(View itemView) {
                super(itemView);
                txtBullet = (TextView)itemView.findViewById(R.id.txtBullet);
                txtMessage = (TextView)itemView.findViewById(R.id.txtMessage);
            }
        }
    }
}
