/*
 * Opens one fixed offers page in an in-app WebView with JavaScript and DOM storage on. The page
 * sits under the themed toolbar, the right-hand drawer and a localized back button. Nothing is
 * read from the intent, so the screen can be started without extras. The system back key walks
 * back through the page history before it closes the screen, and onResume refreshes the drawer for
 * the current sign-in status.
 */
package com.albeto.app.vinters;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * The free-voucher offers site in a WebView, opened from FreeVoucherGrab's "Visit offers.example"
 * line.
 */
public class WebView_Voucher extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    WebView myWebView;
    String statuslogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_voucher);

        // nav_top must be a colour string Color.parseColor accepts; the "null" default would throw
        // in onCreate.
        SharedPreferences AppColorTheme = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        String language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(AppColorTheme.getString("nav_top", "null")));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        statuslogin = new Login_Page_Activity().getPreferences(this, "status");

        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btnBack);
        ((TextView) findViewById(R.id.txtBtnBack)).setText(LocaleHelper.setLocale(this, language).getResources().getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myWebView = (WebView) findViewById(R.id.webView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        // Without a WebViewClient, followed links would leave the app for an external browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl("http://offers.example/");
    }

    @Override
    public void onBackPressed() {
        // Back steps back through visited pages first and finishes only when there is no history
        // left.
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on each resume so the rebuilt drawer matches the current sign-in status.
        statuslogin = new Login_Page_Activity().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);
    }
}
