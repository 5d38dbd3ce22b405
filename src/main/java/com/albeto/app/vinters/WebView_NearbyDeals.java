/*
 * Loads the address passed in the URL_ARTICLE extra into an in-app WebView with JavaScript and DOM
 * storage turned on. The page sits under the themed toolbar, a right-hand drawer and a localized
 * back button. The system back key first steps back through the page history and closes the screen
 * only when there is none; the toolbar's back button closes the screen at once. onResume rebuilds
 * the drawer for the current sign-in status.
 */
package com.albeto.app.vinters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a web page (URL_ARTICLE, e.g. a place's website from the hotel overview) inside the app.
 */
public class WebView_NearbyDeals extends AppCompatActivity {

    WebView myWebView;
    String url_article, nav_top_color, statuslogin, language;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    TextView txtBtnBack;
    LinearLayout btnBack;
    Context context_language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_nearbydeals);
        // getString with no default returns null for a missing key, and getExtras() is null for an
        // intent with no extras, so callers must supply URL_ARTICLE.
        url_article = getIntent().getExtras().getString("URL_ARTICLE");

        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        // Parsed by Color.parseColor below, so it must be a valid colour string; the "null"
        // default would throw.
        nav_top_color = AppColorTheme.getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        // setStatusBarColor exists from API 21; it only takes effect once the window draws the
        // system bar backgrounds and the translucent-status flag is cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only an exact lowercase "#ffffff" gives a black status bar, which keeps light icons
            // readable; "#FFFFFF" takes the else branch and stays white.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        // Read here for the first frame; onResume reads it again before the drawer is built.
        statuslogin = new Login_Page_Activity().getPreferences(this, "status");

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Links open in this view rather than in a browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(url_article);
    }

    /**
     * For example, after following two links, back returns to the previous page twice, and the
     * third press finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuRight is handled, by toggling the right-edge drawer; other items go to the
        // superclass.
        if (item.getItemId() == R.id.menuRight) {
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and on every return, so the drawer always reflects the latest sign-in
     * status.
     */
    public void onResume() {
        super.onResume();
        statuslogin = new Login_Page_Activity().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);
    }
}
