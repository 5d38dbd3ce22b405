/*
 * Displays an HTML string, passed in the launching intent's "html_webview" extra, inside a themed
 * frame with a toolbar, a right-side drawer and a back button. onCreate reads the theme colours
 * and chosen language from shared preferences itself, then sets up the toolbar, status bar, drawer
 * and localized back button before loading the HTML. The page callbacks share the pd field, which
 * holds the loading dialog during a load and is null otherwise. onResume re-reads the login status
 * and rebuilds the drawer.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WebView_ThirdPartyVoucher extends AppCompatActivity {

    WebView myWebView;
    String html_webview;
    String primary_color,secondary_color,tertiary_color,button_color,title_color,dashboard_color
            ,nav_top_color,logo_color,icon_color,toolbar_color;
    Context contextpage;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    int transparent_color;
    String language,statuslogin;
    Context context_language;
    Resources resources_language;
    Login_Page_Activity loginstatus;
    ProgressDialog pd;
    LinearLayout btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_3rdpartyvoucher);
        contextpage = this;
        Bundle extras = getIntent().getExtras();
        // The caller must pass the markup itself in "html_webview", not a URL.
        html_webview = extras.getString("html_webview");

        // Absent colour keys read as the text "null"; nav_top must hold a real colour string,
        // because it goes through Color.parseColor below.
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color=AppColorTheme.getString("primary", "null");
        secondary_color=AppColorTheme.getString("secondary", "null");
        tertiary_color=AppColorTheme.getString("tertiary", "null");
        button_color=AppColorTheme.getString("button", "null");
        title_color=AppColorTheme.getString("title", "null");
        dashboard_color=AppColorTheme.getString("dashboard", "null");
        nav_top_color=AppColorTheme.getString("nav_top", "null");
        logo_color=AppColorTheme.getString("logo", "null");
        icon_color=AppColorTheme.getString("icon", "null");

        toolbar_color=AppColorTheme.getString("toolbar", "null");
        transparent_color=AppColorTheme.getInt("transparent", 0);

        SharedPreferences LanguageChoice = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = LanguageChoice.getString("language", "en");

        // setLocale returns a context in the chosen language, and its resources give the back
        // button label.
        if(LocaleHelper.getLanguage(contextpage).equals(language)) {

        }

        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Hides the hamburger icon; the drawer is opened from the menuRight option item.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only an exact "#ffffff" swaps in a black status bar; any other colour string is used
            // as given.
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }
            else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        statuslogin = loginstatus.getPreferences(this,"status");
        Log.d("status",statuslogin);

        //UI
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        // Read from the language context, not this activity's own resources.
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The on-screen back button closes the screen at once, while the device back key
                  // first goes back through the page history.
                  finish();
            }
        });

        myWebView = (WebView) findViewById(R.id.webView);

        setDefault();

        //UI

        //WEB VIEW AREA

        MyJavaScriptInterface mjsi = new MyJavaScriptInterface(this);
        // Page scripts reach this bridge as window.AndroidFunction.
        myWebView.addJavascriptInterface(mjsi,"AndroidFunction");
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);

        // loadData reads its text as percent-encoded, so a literal "%" or "#" would be misread.
        // "%" is escaped first, so the "%23" made for "#" is not escaped again; "50% #1" becomes
        // "50%25 %231" and shows as "50% #1".
        myWebView.loadData(html_webview.replace("%", "%25").replace("#", "%23"), "text/html", "UTF-8");

        myWebView.setWebViewClient(new WebViewClient() {

            // Shows the loading dialog for a new load unless one is already up.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (pd == null) {
                    pd = createProgressDialog(contextpage);
                    pd.show();
                }
            }

            // Returning false keeps links inside this WebView; the dialog is shown for the coming
            // load.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (pd == null) {
                    pd = createProgressDialog(contextpage);
                    pd.show();
                }
                return false;
            }

            // Clearing pd after dismissing lets the next load create its own dialog.
            public void onPageFinished(WebView view, String url) {

                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }

            }
        });


        myWebView.setWebChromeClient(new WebChromeClient() {
            // Copies page console output to logcat with its line and source.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });

        //WEB VIEW AREA

    }

    /**
     * Bridge object for page scripts; it keeps the given context to show toasts.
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

    }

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
        // Back steps through the page's history first, closing the screen only when there is none.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Builds a loading dialog drawn only by the progressdialog layout on a transparent window; it
     * is already shown when returned, and a BadTokenException while showing is ignored.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Not cancelable, so the back key cannot dismiss it during a load.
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
        // Re-reads the status on every return, so the drawer rebuilt by DrawerItem matches a
        // sign-in or sign-out made elsewhere.
        statuslogin = loginstatus.getPreferences(this,"status");
        new DrawerItem().DrawerItem(this, rv_drawer,statuslogin,drawer);

    }

}
