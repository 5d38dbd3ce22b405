/*
 * Fetches the copies of one voucher from the hotel API, keyed by the voucher_id and type_show
 * extras, and opens a tapped copy in Voucher_DetailV3. onCreate reads the extras and stored
 * preferences, then wires up the toolbar, drawer, back button and an empty adapter. onResume
 * rebuilds the drawer and, only for status "1", starts a VoucherList task. That task fills its own
 * list in the background and, back on the main thread, copies it into model_vouchers, which is the
 * list the adapter reads. The open_redeem flag is never used here except to pass it on to each
 * detail screen.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The copies of one voucher the user holds (Voucher_GroupList opens it for a group of more than
 * one). A tap opens the chosen copy in Voucher_DetailV3.
 */
public class Voucher_SimilarListV2 extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for the progress dialog, the layout inflater, the
     * dialogs and the detail intents.
     */
    Context contextpage;
    /**
     * agent comes from LoginItemUser with the text "null" as default; type_show and voucher_id
     * default to "" and go unencoded into the request URL.
     */
    String agent, language, type_show, voucher_id;
    /**
     * Only forwarded, unchanged, as the open_redeem extra of each Voucher_DetailV3 intent.
     */
    boolean open_redeem;
    /**
     * Must hold a colour string that Color.parseColor accepts, such as "#ffffff"; parseColor
     * throws IllegalArgumentException for anything else, which stops onCreate.
     */
    String nav_top_color;
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_voucher;
    LinearLayout btnBack, no_item_layout;
    TextView txtBtnBack, txtMessageNoItem;
    /**
     * Used only to read the "status" preference through getPreferences.
     */
    Login_Page_Activity loginstatus;
    String statuslogin;
    /**
     * Resources of the locale-wrapped context, so the labels follow the chosen app language rather
     * than the device's.
     */
    Resources resources_language;
    /**
     * The one list the adapter reads; VoucherList replaces its contents only in onPostExecute, on
     * the main thread.
     */
    ArrayList<Model_Voucher> model_vouchers = new ArrayList<>();
    VoucherAdapter voucherAdapter;

    /**
     * Extras, preferences and views are all set up here, but the list stays empty until onResume's
     * task completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() returns null when the intent carries no extras, so callers must always pass
        // a bundle; missing keys fall back to "" and false.
        Bundle extras = getIntent().getExtras();
        type_show = extras.getString("type_show", "");
        voucher_id = extras.getString("voucher_id", "");
        open_redeem = extras.getBoolean("open_redeem", false);
        setContentView(R.layout.voucher_similarlist);
        contextpage = this;

        agent = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).getString("agent", "null");
        nav_top_color = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE).getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE).getString("language", "en");
        resources_language = LocaleHelper.setLocale(contextpage, language).getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle only syncs with the drawer; its icon is hidden, and the menuRight item opens
        // the drawer instead.
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Read once here for the first frame and read again on every onResume.
        statuslogin = loginstatus.getPreferences(this, "status");

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        txtMessageNoItem = (TextView) findViewById(R.id.txtMessageNoItem);
        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));
        rv_voucher = (RecyclerView) findViewById(R.id.rv_voucher);
        // The adapter is attached empty, with getItemCount 0, so the RecyclerView has an adapter
        // before any data arrives.
        rv_voucher.setLayoutManager(new LinearLayoutManager(contextpage));
        voucherAdapter = new VoucherAdapter();
        rv_voucher.setAdapter(voucherAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Only menuRight is handled, by toggling the drawer on the right edge; any other item goes to
     * the superclass.
     */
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
        statuslogin = loginstatus.getPreferences(this, "status");
        // Rebuilt on each resume with the current status, so a sign-in or sign-out on another
        // screen shows up in the drawer.
        new DrawerItem().DrawerItem(Voucher_SimilarListV2.this, rv_drawer, statuslogin, drawer);
        // Like Voucher_GroupList, the list is loaded only for a signed-in user, on every return.
        if (statuslogin.equals("1")) {
            new AgentCheckingClass().checkingAgentStatus(Voucher_SimilarListV2.this);
            new VoucherList().execute();
        }
    }


    /**
     * A titleless dialog with one OK button that only closes it; VoucherList passes it the
     * exception message.
     */
    public void connection_alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * GET similarListV2: the copies of voucher_id with the status of the tab the list came from.
     */
    public class VoucherList extends AsyncTask<String, String, String> {
        /**
         * Shown in onPreExecute and dismissed first thing in onPostExecute, whatever the outcome.
         */
        ProgressDialog pd;
        /**
         * Set when the GET throws IOException or the response can't be parsed as expected; it
         * takes priority over every other outcome.
         */
        boolean no_connection = false;
        String connection_error = "";
        /**
         * Stays "" unless the status is not "OK" and result is a JSON object; only the value
         * "login" is acted on.
         */
        String redirect = "";
        /**
         * Built on the background thread so model_vouchers is never changed while the adapter
         * might be reading it.
         */
        ArrayList<Model_Voucher> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // For example, agent "A1", voucher_id "12" and type_show "t" give base +
            // "?platform=hotel&form=VoucherApps&action=similarListV2&agent=A1&voucher_id=12&status=t".
            String url_final = getResources().getString(R.string.app_url_api_hotel_c3) +
                    "?platform=hotel&form=VoucherApps&action=similarListV2" +
                    "&agent=" + agent + "&voucher_id=" + voucher_id + "&status=" + type_show;
            // The language defaults to "en", so lang is normally appended; it is skipped only when
            // the stored text is empty or "null".
            if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
                url_final = url_final + "&lang=" + language;
            }
            String result = "";
            try {
                result = Connector.get(url_final);
                JSONObject response_api = new JSONObject(result);
                // Any entry missing voucher_receive_id, name or date_end makes getString throw,
                // which drops the whole load: loaded is then never shown, because no_connection
                // wins.
                if (response_api.getString("status").equals("OK")) {
                    JSONArray list = response_api.getJSONObject("result").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject voucher_api = list.getJSONObject(i);
                        Model_Voucher voucher = new Model_Voucher();
                        voucher.setVoucher_receive_id(voucher_api.getString("voucher_receive_id"));
                        voucher.setVoucher_name(voucher_api.getString("name"));
                        voucher.setValidation_date_expire(voucher_api.getString("date_end"));
                        // The type comes from type_show, not from the entry, so every copy opens
                        // in the detail screen under the status of the list it came from.
                        voucher.setVoucher_type(type_show);
                        loaded.add(voucher);
                    }
                } else if (response_api.getString("result").startsWith("{")) {
                    redirect = response_api.getJSONObject("result").getString("redirect");
                }
            } catch (JSONException e) {
                no_connection = true;
                // The raw body is appended so the alert shows what failed to parse; an empty body
                // means the error came before any text was read.
                connection_error = e.getMessage() + result;
            } catch (IOException e) {
                no_connection = true;
                connection_error = e.getMessage();
            }
            // The return value is unused; outcomes travel through the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection) {
                connection_alert(connection_error);
            } else if (redirect.equals("login")) {
                new AgentCheckingClass().checkingAgentStatus(Voucher_SimilarListV2.this);
            } else {
                // Clear then addAll, followed by notifyDataSetChanged, keeps the adapter's count
                // and the list in step; for example, 0 loaded items makes no_item_layout VISIBLE,
                // and 3 hides it.
                model_vouchers.clear();
                model_vouchers.addAll(loaded);
                voucherAdapter.notifyDataSetChanged();
                no_item_layout.setVisibility(model_vouchers.size() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Binds each Model_Voucher in model_vouchers to a cardview_voucher_similar row; positions
     * index straight into that list.
     */
    public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {
        @Override
        public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VoucherViewHolder(LayoutInflater.from(contextpage).inflate(R.layout.cardview_voucher_similar, parent, false));
        }

        @Override
        public void onBindViewHolder(VoucherViewHolder holder, int position) {
            // Final so the click listener opens the copy bound at this moment, even after the
            // holder is recycled.
            final Model_Voucher model_voucher = model_vouchers.get(position);
            holder.txtName.setText(model_voucher.getVoucher_name());
            // The date_end text is shown as received, after the localized "valid until" label.
            holder.txtValid.setText(resources_language.getString(R.string.valid_until) + " " + model_voucher.getValidation_date_expire());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the copy's own voucher_receive_id plus the list's
                    // type and redeem flag.
                    Intent i = new Intent(contextpage, Voucher_DetailV3.class);
                    i.putExtra("type_show", model_voucher.getVoucher_type());
                    i.putExtra("voucher_receive_id", model_voucher.getVoucher_receive_id());
                    i.putExtra("open_redeem", open_redeem);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_vouchers.size();
        }

        public class VoucherViewHolder extends RecyclerView.ViewHolder {
            TextView txtName, txtValid;

            public VoucherViewHolder(View view) {
                super(view);
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtValid = (TextView) view.findViewById(R.id.txtValid);
            }
        }
    }
}
