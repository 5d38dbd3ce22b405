package com.albeto.app.vinters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The launcher. It writes the preferences every screen reads before any of them opens, carries
 * the right-hand drawer like its siblings, and leads to the screens that nothing else starts.
 */
public class HomePage_v2 extends AppCompatActivity {

    DrawerLayout drawer;
    RecyclerView rv_drawer;
    String status;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveDefaults();
        setContentView(R.layout.home_page);

        String nav_top_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE).getString("nav_top", "null");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        String language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");
        resources_language = LocaleHelper.setLocale(this, language).getResources();
        ((TextView) findViewById(R.id.txtBigTitle)).setText(resources_language.getString(R.string.hi));
        entry(R.id.btnConcierge, R.string.concierge, Concierge_Main.class);
        entry(R.id.btnAmenitiesScan, R.string.scan_qr, Amenities_Scan.class);
    }

    /** Company, theme colours, screen size and language: what every screen reads at start. */
    private void saveDefaults() {
        getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).edit()
                .putString("COMPANY_ID", getResources().getString(R.string.company_id)).apply();

        SharedPreferences.Editor colors = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE).edit();
        String[] keys = {"primary", "secondary", "tertiary", "quaternary", "quinary", "button", "title",
                "dashboard", "nav_top", "logo", "icon", "toolbar", "outgoing_chat"};
        int[] ids = {R.color.theme_primary, R.color.theme_secondary, R.color.theme_tertiary, R.color.theme_quaternary,
                R.color.theme_quinary, R.color.theme_button, R.color.theme_title, R.color.theme_dashboard,
                R.color.theme_nav_top, R.color.theme_logo, R.color.theme_icon, R.color.theme_toolbar, R.color.theme_outgoing_chat};
        for (int i = 0; i < keys.length; i++) {
            colors.putString(keys[i], String.format("#%06x", 0xFFFFFF & getResources().getColor(ids[i])));
        }
        colors.putInt("transparent", getResources().getColor(R.color.transparent));
        colors.apply();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getSharedPreferences("ScreenResolution", Context.MODE_PRIVATE).edit()
                .putInt("Width", metrics.widthPixels).putInt("Height", metrics.heightPixels).apply();

        SharedPreferences language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        if (!language.contains("language")) {
            language.edit().putString("language", "en").putString("language_name", "English").apply();
        }
    }

    /** A home entry: the button with this id opens the given screen. */
    private void entry(int id, int label, final Class<?> screen) {
        TextView button = (TextView) findViewById(id);
        button.setText(resources_language.getString(label));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomePage_v2.this, screen));
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        status = new Login_Page_Activity().getPreferences(this, "status");
        if (status.equals("1")) {
            new AgentCheckingClass().checkingAgentStatus(this);
        }
        new DrawerItem().DrawerItem(HomePage_v2.this, rv_drawer, status, drawer);
    }
}
