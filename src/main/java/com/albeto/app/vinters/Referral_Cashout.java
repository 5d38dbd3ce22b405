/*
 * Withdraw screen of the referral report. onCreate reads the stored settings through
 * mainDataDefault, styles the views and wires the buttons. onResume runs the agent check when
 * needed, rebuilds the drawer and reloads the bank accounts with getBankAccs, whose result
 * replaces model_bankAccs and refreshes BankAccAdapter. The confirm button checks that an account
 * exists and that the amount parses before it starts cashOut. On an "OK" reply the screen
 * finishes; any other outcome shows its message in an alert.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdraw screen of the referral report: the bank accounts the rewards are paid into (tap one to
 * edit it in Referral_Cashout_Add, or add one there) and the amount to cash out, posted as
 * ReferralCommReportApps cashOut. The server pays into the first account listed here.
 */
public class Referral_Cashout extends AppCompatActivity {

    /**
     * This instance is used only to read stored preferences such as the login status.
     */
    Login_Page_Activity loginstatus;
    String status;
    String nav_top_color, secondary_color, button_color, company_id, agent, language;
    Resources resources_language;
    /**
     * contextpage points to this activity so that the inner task and adapter classes and the click
     * listeners can reach it.
     */
    Context contextpage;

    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_bank;
    TextView txtBtnBack, txtBankTitle, txtAddBank, txtAmountTitle;
    EditText etAmount;
    Button btnConfirm;
    /**
     * Shared between getBankAccs, which replaces its contents on the UI thread, and
     * BankAccAdapter, which reads it; the confirm check also uses its size.
     */
    ArrayList<Model_BankAcc> model_bankAccs = new ArrayList<>();
    BankAccAdapter bankAccAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contextpage = this;
        // mainDataDefault has to run first, because the colours and resources_language it sets are
        // used by the code below.
        mainDataDefault();
        setContentView(R.layout.referral_cashout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle is attached to the drawer, but its indicator is disabled, so no menu icon
        // appears; the drawer opens through the menuRight item instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(this, "status");

        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtBankTitle = findViewById(R.id.txtBankTitle);
        txtAddBank = findViewById(R.id.txtAddBank);
        txtAmountTitle = findViewById(R.id.txtAmountTitle);
        etAmount = findViewById(R.id.etAmount);
        btnConfirm = findViewById(R.id.btnConfirm);
        rv_bank = findViewById(R.id.rv_bank);

        txtBankTitle.setText(resources_language.getString(R.string.bank));
        txtAddBank.setText("+ " + resources_language.getString(R.string.add_bank_account));
        txtAddBank.setTextColor(Color.parseColor(secondary_color));
        txtAmountTitle.setText(resources_language.getString(R.string.amount));
        btnConfirm.setText(resources_language.getString(R.string.withdraw));
        btnConfirm.setBackgroundColor(Color.parseColor(secondary_color));
        btnConfirm.setTextColor(Color.parseColor(button_color));

        // The adapter starts empty; rows appear once the getBankAccs started in onResume finishes.
        bankAccAdapter = new BankAccAdapter();
        rv_bank.setLayoutManager(new LinearLayoutManager(this));
        rv_bank.setAdapter(bankAccAdapter);

        txtAddBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no extra, Referral_Cashout_Add opens for a new account, whereas a tapped
                // row passes "bank_acc_id".
                startActivity(new Intent(contextpage, Referral_Cashout_Add.class));
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etAmount.getText().toString();
                // Checks run in order: no account leads to a prompt to add one; empty text or text
                // that does not parse, such as "12a", leads to the amount prompt; "50" becomes
                // 50.0 and is sent.
                if (model_bankAccs.size() == 0) {
                    Toast.makeText(contextpage, resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.add_bank_account), Toast.LENGTH_SHORT).show();
                } else if (text.length() == 0) {
                    Toast.makeText(contextpage, resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.amount), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        new cashOut(Double.parseDouble(text)).execute();
                    } catch (NumberFormatException e) {
                        Toast.makeText(contextpage, resources_language.getString(R.string.please) + " " + resources_language.getString(R.string.amount), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Values are read once per onCreate, with defaults of "null" for the colours and agent, "" for
     * the company id and "en" for the language.
     */
    public void mainDataDefault() {
        SharedPreferences sp = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        nav_top_color = sp.getString("nav_top", "null");
        secondary_color = sp.getString("secondary", "null");
        button_color = sp.getString("button", "null");
        company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE).getString("COMPANY_ID", "");
        agent = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("agent", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        // The Resources for the chosen language come from the context LocaleHelper returns, and
        // every label on this screen uses them.
        resources_language = LocaleHelper.setLocale(this, language).getResources();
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

    /** The account list is loaded again on every return, as Referral_Cashout_Add may have changed it. */
    @Override
    public void onResume() {
        super.onResume();
        status = loginstatus.getPreferences(this, "status");
        // The agent check runs only when the stored status is exactly "1".
        if (status.equals("1")) {
            new AgentCheckingClass().checkingAgentStatus(this);
        }
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
        // Each resume starts a new fetch, so returning from Referral_Cashout_Add shows the updated
        // list.
        new getBankAccs().execute();
    }

    /**
     * An instance version of the alert bound to this activity; it has no title and one OK button
     * that dismisses it.
     */
    public void connection_alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /** Lists the user's bank accounts: result.list of {customer_bank_account_id, bank_name, account_no, full_name}. */
    public class getBankAccs extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String connection_error = null;
        /**
         * Rows are gathered in this private list off the UI thread and copied into model_bankAccs
         * only in onPostExecute, so the adapter never sees a half-filled list.
         */
        ArrayList<Model_BankAcc> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            pd = Referral_Report.createProgressDialog(contextpage);
        }

        @Override
        protected String doInBackground(String... strings) {
            // This listing uses the "module" parameter, while the withdrawal request below uses
            // "form".
            String link = getResources().getString(R.string.app_url_api_hotel_c3) + "?module=CustomerBankAccount&action=list&agent=" + agent
                    + "&company_id=" + company_id + "&platform=hotel&lang=" + language;
            String body = "";
            try {
                body = Connector.get(link);
                // Expects result.list; a missing key, or any row without one of the four fields,
                // throws and fails the whole load.
                JSONArray array = new JSONObject(body).getJSONObject("result").getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject c = array.getJSONObject(i);
                    Model_BankAcc model_bankAcc = new Model_BankAcc();
                    model_bankAcc.setCustomer_bank_account_id(c.getString("customer_bank_account_id"));
                    model_bankAcc.setBank_name(c.getString("bank_name"));
                    model_bankAcc.setAccount_no(c.getString("account_no"));
                    model_bankAcc.setFull_name(c.getString("full_name"));
                    list.add(model_bankAcc);
                }
            } catch (IOException | JSONException e) {
                Log.e("error", "cannot fetch data " + e);
                // The raw body is appended so the alert shows the server's reply when it is not
                // the expected JSON.
                connection_error = e.getMessage() + " \n " + body;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // On failure, model_bankAccs is left untouched, so the rows from the previous load
            // stay on screen.
            if (connection_error != null) {
                connection_alert(connection_error);
            } else {
                model_bankAccs.clear();
                model_bankAccs.addAll(list);
                bankAccAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Posts the withdrawal; on OK the message is toasted and the report is shown again. */
    public class cashOut extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        double amount;
        /**
         * status_reply starts as "" so an exception before the reply is parsed falls into the
         * alert branch; message then holds the exception text.
         */
        String message, status_reply = "";

        public cashOut(double amount) {
            this.amount = amount;
        }

        @Override
        protected void onPreExecute() {
            pd = Referral_Report.createProgressDialog(contextpage);
        }

        @Override
        protected String doInBackground(String... strings) {
            String link = getResources().getString(R.string.app_url_api_hotel_c3) + "?form=ReferralCommReportApps&action=cashOut&company_id=" + company_id
                    + "&agent=" + agent + "&platform=hotel&dev=1&lang=" + language;
            String body = "";
            try {
                // The amount is sent as a Java double string, for example 50 becomes
                // "&amount=50.0".
                body = Connector.post(link, "&amount=" + amount);
                JSONObject json = new JSONObject(body);
                status_reply = json.getString("status");
                message = json.getString("message");
            } catch (IOException | JSONException e) {
                Log.e("error", "cannot fetch data " + e);
                message = e.getMessage() + " \n " + body;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // Only the exact status "OK" counts as success; any other status shows the server's
            // message in an alert and keeps the screen open.
            if (status_reply.equals("OK")) {
                Toast.makeText(contextpage, message, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                connection_alert(message);
            }
        }
    }

    /** One row per account; tapping it opens the account in Referral_Cashout_Add. */
    public class BankAccAdapter extends RecyclerView.Adapter<BankAccAdapter.BankAccViewHolder> {

        @Override
        public BankAccViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BankAccViewHolder(LayoutInflater.from(contextpage).inflate(R.layout.cardview_bank_acc, parent, false));
        }

        @Override
        public void onBindViewHolder(BankAccViewHolder holder, int position) {
            final Model_BankAcc model_bankAcc = model_bankAccs.get(position);
            // The bank name is read from the model's field directly, while the account number and
            // full name go through getters.
            holder.txtBankName.setText(model_bankAcc.bank_name);
            holder.txtAccNo.setText(model_bankAcc.getAccount_no());
            holder.txtFullName.setText(model_bankAcc.getFull_name());
            // The listener is set again on every bind so a recycled row opens the account it now
            // shows.
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(contextpage, Referral_Cashout_Add.class);
                    // Passing "bank_acc_id" opens the account for editing rather than adding a new
                    // one.
                    intent.putExtra("bank_acc_id", model_bankAcc.getCustomer_bank_account_id());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_bankAccs.size();
        }

        public class BankAccViewHolder extends RecyclerView.ViewHolder {
            LinearLayout item_layout;
            TextView txtBankName, txtAccNo, txtFullName;

            public BankAccViewHolder(View itemView) {
                super(itemView);
                // The cast requires the root of cardview_bank_acc to be a LinearLayout; any other
                // root type throws ClassCastException here.
                item_layout = (LinearLayout) itemView;
                txtBankName = itemView.findViewById(R.id.txtBankName);
                txtAccNo = itemView.findViewById(R.id.txtAccNo);
                txtFullName = itemView.findViewById(R.id.txtFullName);
            }
        }
    }
}
