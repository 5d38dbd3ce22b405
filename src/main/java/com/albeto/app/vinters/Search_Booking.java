package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Signed-out guests find their booking by booking number and e-mail (drawer item
 * "search_booking"). A match opens Dashboard_Hotel_DetailsV2 with the extras it reads.
 */
public class Search_Booking extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    String statuslogin, company_id, nav_top_color, language;
    Context contextpage;
    Resources resources_language;
    LinearLayout btnBack;
    TextView txtBtnBack;
    EditText etBookingNo, etEmail;
    Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_booking);
        contextpage = this;

        company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE).getString("COMPANY_ID", "");
        nav_top_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        resources_language = LocaleHelper.setLocale(contextpage, language).getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        statuslogin = new Login_Page_Activity().getPreferences(Search_Booking.this, "status");

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etBookingNo = (EditText) findViewById(R.id.etBookingNo);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        etBookingNo.setHint(resources_language.getString(R.string.booking_number));
        etEmail.setHint(resources_language.getString(R.string.email));
        btnSearch.setText(resources_language.getString(R.string.search));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String booking_number = etBookingNo.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                if (booking_number.isEmpty() || email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), resources_language.getString(R.string.please_fill_in_all_required_field), Toast.LENGTH_LONG).show();
                } else {
                    new SearchBooking(booking_number, email).execute();
                }
            }
        });
    }

    /**
     * GET c3 ?form=BookingApps&action=searchBooking with company_id, booking_number and email.
     * Expects {"status":"OK","result":{"booking_id","hotel_id"}} or {"status":"X","message":".."}.
     */
    public class SearchBooking extends AsyncTask<String, String, String> {
        String booking_number, email, booking_id, hotel_id, message;
        ProgressDialog pd;

        public SearchBooking(String booking_number, String email) {
            this.booking_number = booking_number;
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String my_url = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=BookingApps&action=searchBooking"
                        + "&company_id=" + company_id
                        + "&booking_number=" + URLEncoder.encode(booking_number, "UTF-8")
                        + "&email=" + URLEncoder.encode(email, "UTF-8");
                JSONObject object = new JSONObject(Connector.get(my_url));
                if (object.getString("status").equals("OK")) {
                    JSONObject result = object.getJSONObject("result");
                    booking_id = result.getString("booking_id");
                    hotel_id = result.getString("hotel_id");
                } else {
                    message = object.getString("message");
                }
            } catch (IOException | JSONException e) {
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (booking_id == null) {
                connection_alert(message);
            } else {
                Intent intent = new Intent(contextpage, Dashboard_Hotel_DetailsV2.class);
                intent.putExtra("BOOKING_ID", booking_id);
                intent.putExtra("HOTEL_ID", hotel_id);
                intent.putExtra("COMPANY_ID", company_id);
                startActivity(intent);
            }
        }
    }


    @Override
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
        statuslogin = new Login_Page_Activity().getPreferences(Search_Booking.this, "status");
        new DrawerItem().DrawerItem(this, rv_drawer, statuslogin, drawer);
    }

    public void connection_alert(String connection_error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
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
