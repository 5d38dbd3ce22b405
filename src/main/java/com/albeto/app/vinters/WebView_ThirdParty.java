/*
 * Shows a web page, whose address comes in the launching intent's "URL" extra, inside a themed
 * frame with a toolbar, a right-side navigation drawer and a row of shortcut buttons. onCreate
 * first loads theme colours and the chosen language from shared preferences through
 * mainDataDefault, then paints the toolbar and status bar, labels the shortcuts and starts the
 * page with JavaScript, DOM storage and a script bridge enabled. The page callbacks share the pd
 * field, which holds the loading dialog while a page loads and is null otherwise. The login status
 * string, read in onCreate and again in each onResume, decides whether a shortcut opens its screen
 * or the login page.
 */
package com.albeto.app.vinters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WebView_ThirdParty extends AppCompatActivity {

    WebView myWebView;
    String url_toview;
    /**
     * Theme colours as stored in the "AppColorTheme" preferences; an absent key reads as the text
     * "null". The ones passed to Color.parseColor below must hold colour strings such as
     * "#1a2b3c", because parseColor throws on any other text.
     */
    String primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color
            ,nav_top_color,logo_color,icon_color,toolbar_color,outgoing_chat;
    Context contextpage;
    ImageView imgBtnBack;
    TextView txtBtnBack,dashboard_label,voucher_label,booking_label,promo_label;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    int transparent_color;
    /**
     * statuslogin holds the stored login status; the click handlers treat only "1" as signed in.
     */
    String language,statuslogin;
    Context context_language;
    Resources resources_language;
    /**
     * Created only to call its getPreferences helper, which reads the stored login status for this
     * context.
     */
    Login_Page_Activity loginstatus;
    RelativeLayout dashboard_background,btnLogo;
    LinearLayout btnDashboard,btnVoucher,btnBooking,btnPromo;
    /**
     * The loading dialog on screen, or null when none is shown; the null checks in the page
     * callbacks stop a second dialog being created while one is up.
     */
    ProgressDialog pd;
    LinearLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        Bundle extras = getIntent().getExtras();
        // The caller must put the page address in the "URL" extra.
        url_toview = extras.getString("URL");

        // Must run before the toolbar code, because nav_top_color below and the localized
        // resources used by setDefault come from it.
        mainDataDefault();
        setContentView(R.layout.webview_3rdparty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Hides the toggle's hamburger icon; the drawer is opened from the menuRight option item
        // instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Exact, case-sensitive match: a white bar gets a black status bar, so "#FFFFFF" would
            // not match and would be used as the status bar colour itself.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Re-read in onResume, so a sign-in done on another screen is picked up when the user
        // returns.
        statuslogin = loginstatus.getPreferences(this,"status");
        Log.d("status",statuslogin);

        //UI

        myWebView = (WebView) findViewById(R.id.webView);
        dashboard_background = (RelativeLayout) findViewById(R.id.dashboard_background);
        dashboard_label = (TextView) findViewById(R.id.dashboard_label);
        voucher_label = (TextView) findViewById(R.id.voucher_label);
        booking_label = (TextView) findViewById(R.id.booking_label);
        promo_label = (TextView) findViewById(R.id.promo_label);
        btnLogo = (RelativeLayout) findViewById(R.id.btnLogo);
        btnVoucher = (LinearLayout) findViewById(R.id.btnVoucher);
        btnBooking = (LinearLayout) findViewById(R.id.btnBooking);
        btnPromo = (LinearLayout) findViewById(R.id.btnPromo);
        btnDashboard = (LinearLayout) findViewById(R.id.btnDashboard);

        // Sets the shortcut labels in the chosen language and colours the dashboard bar; it calls
        // mainDataDefault again, so the theme is read twice on creation.
        setDefault();

        //UI

        //WEB VIEW AREA

        System.out.println("WEBVIEW RECEIVED URL  "+url_toview);

        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        // Page scripts reach this bridge as window.AndroidFunction; only its @JavascriptInterface
        // methods can be called from JavaScript.
        myWebView.addJavascriptInterface(mjsi,"AndroidFunction");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(url_toview);

        myWebView.setWebViewClient(new WebViewClient() {

            // Each new load shows the loading dialog unless one is already up.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pd == null) {
                    pd = createProgressDialog(contextpage);
                    pd.show();
                }
            }

            // Returning false lets the WebView follow the link itself instead of passing it to
            // another app; the dialog is shown for the coming load.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (pd == null) {
                    pd = createProgressDialog(contextpage);
                    pd.show();
                }
                return false;
            }

            // Dismissing and clearing pd lets the next load create a fresh dialog.
            public void onPageFinished(WebView view, String url) {

                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }

            }
        });


        myWebView.setWebChromeClient(new WebChromeClient() {
            // Copies page console output to logcat with its source line and file, then keeps the
            // default handling.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });

        //WEB VIEW AREA
        btnDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signed-in users go to the dashboard, others to the login page, which stays on
                // top of this screen.
                if(statuslogin.equals("1")) {
                    Intent dashboard = new Intent(contextpage,Dashboard_Activity.class);
                    startActivity(dashboard);
                }
                else {
                    Intent loginpage = new Intent(contextpage,Login_Page_Activity.class);
                    startActivity(loginpage);
                }
            }
        });

        btnLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the user profile when signed in, or the login page otherwise.
                if(statuslogin.equals("1")) {
                    Intent profile_activity = new Intent(contextpage,UserProfile_V2.class);
                    startActivity(profile_activity);
                }
                else {
                    Intent loginpage = new Intent(contextpage,Login_Page_Activity.class);
                    startActivity(loginpage);
                }
            }
        });

        btnVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without sign-in, pleaseSignIn shows a toast, opens login and closes this screen.
                if(statuslogin.equals("1")) {
                    Intent voucherlist = new Intent(contextpage,Voucher_GroupList.class);
                    startActivity(voucherlist);
                }
                else {
                    pleaseSignIn();
                }
            }
        });

        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Promotions open whether or not the user is signed in.
                Intent promo = new Intent(contextpage,Promo_Page.class);
                startActivity(promo);
            }
        });

        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking list needs a sign-in, as vouchers do.
                if(statuslogin.equals("1")) {
                    Intent booking = new Intent(contextpage, Dashboard_BookingList.class);
                    startActivity(booking);
                }
                else {
                    pleaseSignIn();
                }
            }
        });

    }

    /**
     * Bridge object for page scripts; it keeps the context it was given to show toasts.
     */
    public class MyJavaScriptInterface{

        Context mContext;
        MyJavaScriptInterface(Context c) {
            mContext = c;
        }


        /**
         * Lets a page show a short toast with its own text.
         */
        @JavascriptInterface
        public void showToast(String toast){
            Toast.makeText(mContext,toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Writes HTML passed in from the page to standard output.
         */
        @JavascriptInterface
        public void showHTML(String html) {
            System.out.println(html);
        }
    }

    public void setDefault() {
        mainDataDefault();

        dashboard_label.setText(resources_language.getString(R.string.dashboard));
        voucher_label.setText(resources_language.getString(R.string.voucher));
        booking_label.setText(resources_language.getString(R.string.booking));
        promo_label.setText(resources_language.getString(R.string.promo));

        // A plain rectangle filled with the theme's dashboard colour forms the background of the
        // shortcut bar.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor(dashboard_color));
        dashboard_background.setBackgroundDrawable(gd);
        // All four shortcut labels share the icon colour.
        dashboard_label.setTextColor(Color.parseColor(icon_color));
        voucher_label.setTextColor(Color.parseColor(icon_color));
        booking_label.setTextColor(Color.parseColor(icon_color));
        promo_label.setTextColor(Color.parseColor(icon_color));

    }

    /**
     * Copies every theme value and the chosen language into fields, then builds a context for that
     * language whose resources give the localized labels.
     */
    public void mainDataDefault(){
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color=AppColorTheme.getString("primary", "null");
        secondary_color=AppColorTheme.getString("secondary", "null");
        tertiary_color=AppColorTheme.getString("tertiary", "null");
        quaternary_color=AppColorTheme.getString("quaternary", "null");
        quinary_color=AppColorTheme.getString("quinary", "null");
        button_color=AppColorTheme.getString("button", "null");
        title_color=AppColorTheme.getString("title", "null");
        dashboard_color=AppColorTheme.getString("dashboard", "null");
        nav_top_color=AppColorTheme.getString("nav_top", "null");
        logo_color=AppColorTheme.getString("logo", "null");
        icon_color=AppColorTheme.getString("icon", "null");

        toolbar_color=AppColorTheme.getString("toolbar", "null");
        // Stored as an int, not a string; 0 when absent.
        transparent_color=AppColorTheme.getInt("transparent", 0);

        outgoing_chat = AppColorTheme.getString("outgoing_chat", "null");

        SharedPreferences LanguageChoice = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        // English is used when no language has been chosen.
        language = LanguageChoice.getString("language", "en");


        if(LocaleHelper.getLanguage(contextpage).equals(language)) {

        }

        // setLocale returns a context set to the chosen language; its resources serve the labels,
        // not this activity's own resources.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Sends the user to login and finishes this screen, so going back from login does not return
     * here.
     */
    public void pleaseSignIn() {
        Toast toast2 = Toast.makeText(getApplicationContext(), "Please sign in",Toast.LENGTH_LONG);
        toast2.show();
        Intent loginpg = new Intent(contextpage,Login_Page_Activity.class);
        startActivity(loginpg);
        finish();
    }

    //BACK WEB VIEW
    @Override
    public void onBackPressed() {
        // Back first steps through the page's history; only when there is none does it close the
        // screen.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Builds a non-cancelable loading dialog drawn only by the progressdialog layout on a
     * transparent window; it is already shown when returned.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        // Showing can fail with BadTokenException when the context's window cannot hold a dialog;
        // that case is ignored and the dialog is still set up and returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Not cancelable, so the back key cannot dismiss it while a page loads.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }


    //OPTION MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The menuRight item opens the right-edge drawer, or closes it if it is already open.
        if (id == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //OPTION MENU

    public void onResume() {
        super.onResume();
        // Reloads the status, then rebuilds the drawer list for it, so the drawer and shortcuts
        // reflect a sign-in or sign-out made elsewhere.
        statuslogin = loginstatus.getPreferences(this,"status");
        new DrawerItem().DrawerItem(this, rv_drawer,statuslogin,drawer);

    }

}
