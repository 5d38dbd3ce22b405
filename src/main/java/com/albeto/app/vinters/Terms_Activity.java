/*
 * Displays a terms or policy text handed over by the launching screen, using the same themed
 * toolbar, status bar and right-hand drawer as the other pages. onCreate reads the text and title
 * from the intent extras, loads the theme colours and the chosen language, localises the back
 * button, and renders the text as HTML; nothing is fetched over the network here. onResume
 * re-reads the login status on every return, runs the agent check when it is "1", and rebuilds the
 * drawer with that status. The back button finishes the activity.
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
import android.text.Html;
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

import java.util.ArrayList;

public class Terms_Activity extends AppCompatActivity{
    DrawerLayout drawer;
    /**
     * Read once in onCreate, defaulting to "null" for agent and "" for company_id when absent.
     */
    String agent,company_id;
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color,nav_top_color,logo_color,icon_color,toolbar_color;
    int transparent_color;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer;
    Login_Page_Activity loginstatus;
    String statuslogin,title;
    Context contextpage;
    LinearLayout btnBack;
    TextView txtBtnBack;
    ImageView imgBtnBack;
    Resources resources_language;
    Context context_language;
    String language ;
    TextView txtDesc,txtBigTitle;
    /**
     * Replaced in onCreate by the "terms_conditions" extra, or by "" when that key is missing.
     */
    String terms_conditions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getExtras returns null when the starting intent carries no extras, so any launcher must
        // supply extras; each key then defaults to "" if absent.
        terms_conditions = intent.getExtras().getString("terms_conditions","");
        title = intent.getExtras().getString("title","");
        setContentView(R.layout.terms_page);
        contextpage = this;

        SharedPreferences sharedpreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = sharedpreferences.getString("agent", "null");

        SharedPreferences sharedpreferencescompany = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = sharedpreferencescompany.getString("COMPANY_ID", "");


        //Set up Color
        SharedPreferences sharedpreferencescolor = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // Missing keys yield the literal string "null", which parseColor cannot read.
        primary_color = sharedpreferencescolor.getString("primary","null");
        secondary_color = sharedpreferencescolor.getString("secondary","null");
        tertiary_color = sharedpreferencescolor.getString("tertiary","null");
        quaternary_color = sharedpreferencescolor.getString("quaternary","null");
        quinary_color = sharedpreferencescolor.getString("quinary","null");
        button_color = sharedpreferencescolor.getString("button","null");
        title_color = sharedpreferencescolor.getString("title","null");
        dashboard_color = sharedpreferencescolor.getString("dashboard","null");
        nav_top_color = sharedpreferencescolor.getString("nav_top", "null");
        logo_color = sharedpreferencescolor.getString("logo","null");
        icon_color = sharedpreferencescolor.getString("icon","null");
        toolbar_color = sharedpreferencescolor.getString("toolbar","null");
        transparent_color = sharedpreferencescolor.getInt("transparent",0);


        SharedPreferences preferences = getSharedPreferences("LanguageChoices",Context.MODE_PRIVATE);
        // The stored choice defaults to "en". setLocale returns a context whose resources resolve
        // strings in that language, which is why R.string.back is read from resources_language
        // rather than from this activity.
        language = preferences.getString("language", "en");
        String lang = LocaleHelper.getLanguage(contextpage);
        lang.equals(language);
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The same stored nav_top value colours both the toolbar and the status bar below.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");

        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Called after syncState, so the toggle keeps listening while its hamburger icon is
        // hidden; the drawer opens from the menuRight item.
        toggle.setDrawerIndicatorEnabled(false);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The match is exact and case-sensitive: only "#ffffff" gets a black status bar, and
            // "#FFFFFF" goes through parseColor.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        //loading drawer item
        loginstatus = new Login_Page_Activity();
        // Read through a Login_Page_Activity instance constructed only for its preference helpers;
        // it is read again in onResume.
        statuslogin = loginstatus.getPreferences(Terms_Activity.this, "status");
        Log.d("status", statuslogin);

        //Button

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        // Closes this screen and returns to whichever activity started it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });





        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtBigTitle = (TextView) findViewById(R.id.txtBigTitle);
        // The title is shown exactly as passed in; unlike the back label, it is not localised
        // here.
        txtBigTitle.setText(title);

        // fromHtml collapses plain line breaks into spaces, so "Line one\nLine two" becomes "Line
        // one<br>Line two" and is shown on two lines.
        terms_conditions = terms_conditions.replace("\n","<br>");

        // The overload that takes flags exists from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(terms_conditions, Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDesc.setText(Html.fromHtml(terms_conditions));
        }

    }

    /**
     * Shows inside a try so that a BadTokenException from an invalid window is caught. The dialog
     * is then made non-cancelable, given a transparent background and the R.layout.progressdialog
     * content, and returned.
     */
    static public ProgressDialog createProgressDialog(Context mContext) {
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

        // menuRight toggles the drawer on the right edge; other items go to the default handling.
        if (id == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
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
        statuslogin = loginstatus.getPreferences(Terms_Activity.this, "status");

        // Only "1" means logged in; the check may reset the status and restart at HomePage_v2.
        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }

        // Rebuilt on every resume with the status read above, so the drawer reflects logins or
        // logouts made on other screens.
        new DrawerItem().DrawerItem(this,rv_drawer,statuslogin,drawer);



    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkingAgentStatus() {
        SharedPreferences sharedpreferences = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = sharedpreferences.getString("agent", "null");
        // An empty or "null" agent counts as no session. In that case the credentials are blanked,
        // status is set to "0", and HomePage_v2 starts in a cleared task, removing this screen
        // from the back stack. Otherwise AgentCheckingClass verifies the agent.
        if(!agent.equals("") && !agent.equals("null")) {
            AgentCheckingClass checkingAgent = new AgentCheckingClass();
            checkingAgent.checkingAgentStatus(Terms_Activity.this);
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(Terms_Activity.this, "status", "0");

            Intent myIntent=new Intent(Terms_Activity.this, HomePage_v2.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(myIntent);

        }
    }

    /**
     * Shows the message under an empty title; OK only dismisses the dialog.
     */
    public void connection_alert(String connection_error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( "");
        builder.setMessage(connection_error);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
