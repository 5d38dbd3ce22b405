/*
 * Shows a paged list of commission records (customer, total spend, reward amount, status) fetched
 * for the stored agent and company, filtered by a pending, approved or rejected tab, and styled
 * with colours and labels read from shared preferences. onCreate builds the toolbar, drawer and
 * tab buttons. onResume re-checks the login status, rebuilds the drawer and calls setDefault,
 * which attaches a fresh adapter and scroll listener and loads page one. A tab click or reset runs
 * getList, which replaces the shared list, while scrolling runs getListSecond, which appends the
 * next page. Both tasks read the shared fields page, view, agent and company_id, and
 * list_generation lets a page reply that arrives after a reset be ignored.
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
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call order matters here: onCreate only builds views and listeners. No rows load until onResume
 * calls setDefault, and every resume repeats that full reset to the pending tab at page one.
 */
public class PWR_List extends AppCompatActivity {
    //functional
    String company_name, company_id, agent;
    /**
     * contextpage is this activity. context_language is the context LocaleHelper returns for the
     * chosen language, and its resources supply every translated label on this screen.
     */
    Context contextpage, context_language;
    String language;
    Resources resources_language;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<Drawer_Item_Model>();
    /**
     * Created with new and used only to call its getPreferences and setPreferences helpers,
     * passing this activity as the context.
     */
    Login_Page_Activity loginstatus;
    String status;
    /**
     * The adapter is given this same list object, so rows must be changed in place with clear and
     * addAll. Reassigning the field would leave the adapter showing the old list.
     */
    ArrayList<Model_PayWithReward> model_payWithRewards = new ArrayList<>();
    PayWithRewardsAdapter payWithRewardsAdapter;
    /**
     * Filter sent as the "status" query parameter. The tabs set it to "pending", "approved" or
     * "rejected", and setDefault puts it back to "pending".
     */
    String view = "pending";
    /**
     * One-based page number sent with each request. resetListing sets it to 1, the load-more
     * runnable raises it before fetching, and a failed current fetch lowers it again.
     */
    int page = 1;
    /**
     * Gate for load-more. It is cleared when a next-page request starts and set again by
     * getListSecond's result or by resetListing.
     */
    boolean run_scrollistener = true;
    /**
     * Raised by each resetListing. Every getListSecond copies it when the task object is created,
     * and a mismatch in onPostExecute means a reset happened in between.
     */
    int list_generation = 0;
    LinearLayoutManager linearLayoutManager;
    /**
     * Replaced on every setDefault. The previous instance is detached from rv_list first.
     */
    RecyclerViewLoadMoreScroll scrollListener;

    //color string integer
    String primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color;
    String title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color, outgoing_chat;
    /**
     * Read with getInt and a default of 0, unlike the other theme values, which are colour
     * strings.
     */
    int transparent_color;

    //UI
    DrawerLayout drawer;
    RecyclerView rv_list;
    RecyclerView rv_drawer;                                                                                      //recyclerdrawer
    LinearLayout btnBack, no_item_layout;
    ImageView imgBtnBack;
    TextView txtBtnBack, txtMessageNoItem;
    Button btnPending, btnApproved, btnRejected;
    LinearLayout btnbutton_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        company_id = getResources().getString(R.string.company_id);
        company_name = getResources().getString(R.string.company_name);

        contextpage = this;

        // Must run before setContentView's consumers below, because the toolbar colour
        // (nav_top_color) and the back label (resources_language) come from it. contextpage is set
        // first because LocaleHelper is given that context.
        mainDataDefault();

        setContentView(R.layout.pwr_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Color.parseColor needs a valid colour string. The "null" default that mainDataDefault
        // uses for a missing key would make it throw IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //hardcode on default drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle's indicator is switched off just below, so the drawer is opened from the
        // menuRight action in onOptionsItemSelected rather than by a toolbar icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);

        // Setting the status bar colour needs API 21 or later. Older devices keep their default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top colour is replaced with black on the status bar, and any other value is
            // used as is. The comparison is exact and case-sensitive, so "#FFFFFF" takes the else
            // branch.
            if (nav_top_color.equals("#ffffff")) {
                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                // finally change the color
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView)findViewById(R.id.rv_drawer);                                                                                                                                                                   //rv_drawer

        loginstatus = new Login_Page_Activity();
        // The same preference is read again in each onResume, so this first value is only used for
        // the log line.
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        // Back simply finishes this activity, returning to whichever screen started it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnbutton_layout = (LinearLayout) findViewById(R.id.btnbutton_layout);
        btnPending = (Button) findViewById(R.id.btnPending);
        btnApproved = (Button) findViewById(R.id.btnApproved);
        btnRejected = (Button) findViewById(R.id.btnRejected);

        no_item_layout = (LinearLayout) findViewById(R.id.no_item_layout);
        txtMessageNoItem = (TextView) findViewById(R.id.txtMessageNoItem);

        rv_list = (RecyclerView) findViewById(R.id.rv_list);

        // Each tab restyles all three buttons so only one looks selected. It then writes the
        // filter through PWR_List.this because the click parameter named view shadows the field,
        // and finally reloads page one.
        btnPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonPrimary(true, btnPending);
                setButtonPrimary(false, btnApproved);
                setButtonPrimary(false, btnRejected);
                PWR_List.this.view = "pending";
                resetListing();
            }
        });

        btnApproved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonPrimary(false, btnPending);
                setButtonPrimary(true, btnApproved);
                setButtonPrimary(false, btnRejected);
                PWR_List.this.view = "approved";
                resetListing();
            }
        });

        btnRejected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setButtonPrimary(false, btnPending);
                setButtonPrimary(false, btnApproved);
                setButtonPrimary(true, btnRejected);
                PWR_List.this.view = "rejected";
                resetListing();
            }
        });
    }

    /**
     * Rebuilds the list screen from scratch and loads page one of the pending filter. It re-reads
     * preferences first, so theme or language changes made on other screens apply when this screen
     * resumes.
     */
    public void setDefault() {
        mainDataDefault();

        btnPending.setText(resources_language.getString(R.string.pending));
        btnApproved.setText(resources_language.getString(R.string.approved));
        btnRejected.setText(resources_language.getString(R.string.rejected));
        txtMessageNoItem.setText(resources_language.getString(R.string.no_result));

        linearLayoutManager = new LinearLayoutManager(contextpage);
        // Without this removal, each resume would stack another listener on rv_list, and one
        // scroll could trigger several load-more callbacks.
        if (scrollListener != null) {
            rv_list.removeOnScrollListener(scrollListener);
        }
        scrollListener = new RecyclerViewLoadMoreScroll(linearLayoutManager);
        // A new adapter over the same list object. The list itself is not cleared here; the
        // getList reply replaces its contents.
        payWithRewardsAdapter = new PayWithRewardsAdapter(contextpage, model_payWithRewards);
        rv_list.setAdapter(payWithRewardsAdapter);
        rv_list.setLayoutManager(linearLayoutManager);
        rv_list.addOnScrollListener(scrollListener);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setColor(Color.parseColor(primary_color));

        // Hidden until the getList reply decides, from the final row count, whether the empty
        // message is shown.
        no_item_layout.setVisibility(View.GONE);

        btnbutton_layout.setBackgroundColor(Color.parseColor(nav_top_color));
        // The tab styles and the view field are reset together here, so the highlighted tab always
        // matches the filter of the reload that follows.
        setButtonPrimary(true, btnPending);
        setButtonPrimary(false, btnApproved);
        setButtonPrimary(false, btnRejected);
        view = "pending";
        resetListing();

        // Registered after resetListing has started getList. That task replies asynchronously, so
        // its result still arrives with this listener in place.
        scrollListener.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The Handler posts to the looper of the thread calling onLoadMore. The gate is
                // checked when the runnable runs 500 ms later, not when it is posted, so several
                // callbacks inside that window start at most one request while the gate is open.
                Handler handler = new Handler();
                final Runnable r = new Runnable() {
                    public void run() {
                        if(run_scrollistener){
                            // The page is raised before the request and the gate closed in the
                            // same step. For example, after a reset on page 1 the first load-more
                            // asks for page 2, and if it fails onPostExecute puts page back to 1.
                            page = page+1;
                            run_scrollistener = false;
                            getListSecond getSecondList = new getListSecond();
                            getSecondList.execute();
                        }
                    }
                };
                handler.postDelayed(r, 500);
            }
        });
    }

    /**
     * Copies theme colours, company id, agent and language from four preference files into fields.
     * Missing colour keys and the agent key give the literal text "null", a missing company id
     * gives an empty string, and a missing language gives "en".
     */
    public void mainDataDefault(){
        //get preferences for app theme (colors)
        //get Default appview color
        SharedPreferences sp_app_theme = getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = sp_app_theme.getString("primary", "null");
        secondary_color = sp_app_theme.getString("secondary", "null");
        tertiary_color = sp_app_theme.getString("tertiary", "null");
        quaternary_color = sp_app_theme.getString("quaternary","null");
        quinary_color = sp_app_theme.getString("quinary","null");
        button_color = sp_app_theme.getString("button","null");
        title_color = sp_app_theme.getString("title", "null");
        dashboard_color = sp_app_theme.getString("dashboard", "null");
        nav_top_color = sp_app_theme.getString("nav_top", "null");
        logo_color = sp_app_theme.getString("logo", "null");
        icon_color = sp_app_theme.getString("icon", "null");
        toolbar_color = sp_app_theme.getString("toolbar", "null");
        transparent_color = sp_app_theme.getInt("transparent", 0);
        outgoing_chat = sp_app_theme.getString("outgoing_chat", "null");

        //load table preference data
        SharedPreferences preferences_c = getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = preferences_c.getString("COMPANY_ID", "");

        //login_user_data
        SharedPreferences user = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = user.getString("agent", "null");

        //language default
        SharedPreferences language_user = getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_user.getString("language", "en");

        LocaleHelper.getLanguage(contextpage).equals(language);

        // Every label on this screen is read from resources_language rather than getResources(),
        // so it follows the language stored in LanguageChoices.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * The order matters. page, the gate and the generation are reset before getList starts, so any
     * getListSecond still running finds a different generation and its rows, page rollback and
     * gate change are ignored. scrollListener must already exist, and setDefault creates it before
     * its first call here.
     */
    public void resetListing() {
        page = 1;
        run_scrollistener = true;
        list_generation++;
        // setLoaded is called here so the new listener, or one left waiting by an abandoned page
        // fetch, starts the new filter ready for load-more.
        scrollListener.setLoaded();
        getList obj = new getList();
        obj.execute();
    }

    /**
     * Styles one tab. false gives a secondary_color fill with white text, and true inverts it to a
     * white fill with secondary_color text. The parameter status shadows the activity's status
     * field.
     */
    public void setButtonPrimary(boolean status, Button button) {
        if (status == false) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // The eight radii are x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. The first four values round the top corners by 15, and the
            // zeros keep the bottom corners square.
            gradientDrawable.setCornerRadii(new float[] { 15f, 15f, 15f, 15f, // top
                    0f, 0f, 0f, 0f, // bottom
            });
            gradientDrawable.setColor(Color.parseColor(secondary_color));
            button.setBackgroundDrawable(gradientDrawable);
            button.setTextColor(getResources().getColor(R.color.white));

        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadii(new float[] { 15f, 15f, 15f, 15f, // top
                    0f, 0f, 0f, 0f, // bottom
            });
            gradientDrawable.setColor(getResources().getColor(R.color.white));
            button.setBackgroundDrawable(gradientDrawable);
            button.setTextColor(Color.parseColor(secondary_color));

        }
    }

    /**
     * Parses the server timestamp with kk (hour 1 to 24) and reformats it with hh (hour 1 to 12)
     * plus an AM/PM marker, both in the US locale. For example, a time of 14:05:00 is shown as
     * 02:05 PM. Text that does not parse prints a stack trace and returns an empty string, so the
     * date view shows blank.
     */
    public String dateDisplayTime(String date) {
        String time_show = "";

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        try {
            Date myDate = format.parse(date);
            time_show = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time_show;
    }

    /**
     * Static, so it depends only on the context passed in. The dialog is already showing when it
     * is returned, and its window background is made transparent so only the custom layout is
     * visible.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() runs before setContentView so the dialog's own creation step has already run
            // and cannot replace R.layout.progressdialog afterwards. If the context's window is no
            // longer valid, BadTokenException is swallowed and the configured dialog is still
            // returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

        // menuRight opens the drawer from the right edge if it is closed and closes it if it is
        // open, and reports the item as handled. Any other item goes to the default handling.
        if(id == R.id.menuRight){
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a logout done elsewhere is seen here before the drawer is
        // built.
        status = loginstatus.getPreferences(this, "status");

        //check page view with profile status
        if(status.equals("1")){
            checkingAgentStatus();
        }

        DrawerItem drawerItem = new DrawerItem();
        // The drawer contents are rebuilt on each resume with the current status, so they match
        // the latest login state.
        drawerItem.DrawerItem(this, rv_drawer,status,drawer);  //RV_drawer

        setDefault();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the agent fresh from preferences into a local that shadows the field, then either logs
     * out locally or hands the check to AgentCheckingClass.
     */
    private void checkingAgentStatus() {

        SharedPreferences getpreferences = getSharedPreferences(
                "LoginItemUser", Context.MODE_PRIVATE);
        String agent = getpreferences.getString("agent", "null");

        // An empty agent, or the literal "null" that getString returns when the key is missing,
        // counts as not logged in.
        if(agent.equals("") || agent.equals("null")){
            //reset share preference value
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            // apply writes the cleared values asynchronously, so they take effect in memory at
            // once while the disk write completes later.
            editor.apply();

            //reset login status
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");
            Intent intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
            // included, so HomePage_v2 becomes the only screen and Back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        }else {
            AgentCheckingClass frontPageAgentsLoginStatus = new AgentCheckingClass();
            frontPageAgentsLoginStatus.checkingAgentStatus(this);
        }
    }

    public void connection_alert(String error_msg){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(error_msg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.show();
    }

    /**
     * Renders each record into a cardview_pwr_list card. It holds the activity's list by
     * reference, so a notifyDataSetChanged after clear or addAll on that list is enough to show
     * new rows.
     */
    public class PayWithRewardsAdapter extends RecyclerView.Adapter<PayWithRewardsAdapter.PayWithRewardsViewHolder>{
        Context context;
        ArrayList<Model_PayWithReward> model_payWithRewards;

        public PayWithRewardsAdapter(Context ctx, ArrayList<Model_PayWithReward> model_payWithRewards){
            this.context = ctx;
            this.model_payWithRewards = model_payWithRewards;
        }

        @Override
        public PayWithRewardsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.cardview_pwr_list, parent, false);
            PayWithRewardsViewHolder viewHolder = new PayWithRewardsViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull PayWithRewardsViewHolder holder, final int position) {

            //get data on selected position
            Model_PayWithReward model_payWithReward = model_payWithRewards.get(position);

            // The checkbox and the logo share one spot. A selected row shows the ticked checkbox
            // and hides the logo, and an unselected row does the reverse. INVISIBLE keeps the
            // hidden view's space, so the card layout does not shift.
            if (model_payWithReward.isSelected() == true){
                holder.checkbox_select.setChecked(true);
                holder.checkbox_select.setVisibility(View.VISIBLE);
                holder.img_logo.setVisibility(View.INVISIBLE);
            }else if (model_payWithReward.isSelected() == false){
                holder.checkbox_select.setChecked(false);
                holder.checkbox_select.setVisibility(View.INVISIBLE);
                holder.img_logo.setVisibility(View.VISIBLE);
            }

            // Shown as "full name (email)" on one line.
            holder.txtName.setText(model_payWithReward.getCustomer_full_name()+" ("+model_payWithReward.getCustomer_email()+")");

            // A positive amount shows the reward with two decimals, then the currency, then the
            // rate rounded to a whole percent. For example, amount 12.5 at rate 5 gives "… : 12.50
            // <currency> (5%)". Zero or a negative amount shows a dash instead, whatever the rate.
            if (model_payWithReward.getCommission_amount()>0){
                holder.txtQuantity.setText(resources_language.getString(R.string.rewards)+" : "+String.format("%.2f", model_payWithReward.getCommission_amount())+" "+model_payWithReward.getCurrency()+ " ("+String.format("%.0f", model_payWithReward.getCommission_rate())+"%)");
            }else {
                holder.txtQuantity.setText(resources_language.getString(R.string.rewards)+" : - ");
            }

            // An empty reference gives "label : -", and any other value gives "label: value".
            String ref_no = model_payWithReward.getRef_no();
            if(ref_no.equals("")){
                ref_no = resources_language.getString(R.string.reference_no) +" : -";
            }else{
                if(!ref_no.equals("")){
                    ref_no = resources_language.getString(R.string.reference_no)+ ": "+ref_no;
                }
            }
            holder.txtBill.setText(ref_no);

            String spend = resources_language.getString(R.string.total_spend) +" : "+String.format("%.2f", model_payWithReward.getTotal_spend())+" "+model_payWithReward.getCurrency();
            holder.txtSpend.setText(spend);

            // Pending rows show the insert time. Approved and rejected rows show the update time
            // when it is non-empty and fall back to the insert time otherwise. Any other status
            // leaves txtDate as it was.
            if (model_payWithReward.getStatus().equals("pending")){
                holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));
            }else if (model_payWithReward.getStatus().equals("approved")) {
                if (!model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_update()));
                } else {
                    if (model_payWithReward.getDate_update().equals("")) {
                        holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));
                    }
                }
            }else if (model_payWithReward.getStatus().equals("rejected")) {
                if (!model_payWithReward.getDate_update().equals("")) {
                    holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_update()));
                } else {
                    if (model_payWithReward.getDate_update().equals("")) {
                        holder.txtDate.setText(dateDisplayTime(model_payWithReward.getDate_insert()));
                    }
                }
            }

            String status = model_payWithReward.getStatus();
            // Requires a non-empty status. The first letter is upper-cased and the rest
            // lower-cased, so "APPROVED" becomes "Approved", and the result is shown after a
            // bullet.
            status = status.substring(0,1).toUpperCase() + status.substring(1).toLowerCase();
            holder.txtStatus.setText("\u2022 "+status);

            // Each of the three known statuses gets its own text colour. Any other value keeps the
            // colour the view already had.
            if (model_payWithReward.getStatus().equals("pending")){
                holder.txtStatus.setTextColor(Color.parseColor("#ff8a65"));
            }else if (model_payWithReward.getStatus().equals("approved")) {
                holder.txtStatus.setTextColor(Color.parseColor("#33ac71"));
            } else if (model_payWithReward.getStatus().equals("rejected")) {
                holder.txtStatus.setTextColor(getResources().getColor(R.color.red));
            }

            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.item_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return  model_payWithRewards.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class PayWithRewardsViewHolder extends RecyclerView.ViewHolder{

            /**
             * Views are looked up once per holder so binding does not search the layout again. The
             * checkbox starts invisible, but onBindViewHolder sets its visibility for every row
             * anyway.
             */
            TextView txtName, txtQuantity, txtStatus, txtBill, txtSpend, txtDate;
            CheckBox checkbox_select;
            CardView item_card;
            ImageView img_logo;

            public PayWithRewardsViewHolder(@NonNull View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtQuantity = (TextView) itemView.findViewById(R.id.txtQuantity);
                txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
                txtBill = (TextView) itemView.findViewById(R.id.txtBill);
                txtSpend = (TextView) itemView.findViewById(R.id.txtSpend);
                txtDate = (TextView) itemView.findViewById(R.id.txtDate);
                checkbox_select = (CheckBox) itemView.findViewById(R.id.checkbox_select);
                item_card = (CardView) itemView.findViewById(R.id.item_card);
                img_logo = (ImageView) itemView.findViewById(R.id.img_logo);
                checkbox_select.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Fetches the next page and appends it. It has no progress dialog, and its fields carry
     * results from doInBackground to onPostExecute on the UI thread, which is the only place
     * shared state is changed.
     */
    public class getListSecond extends AsyncTask<String, String, String>{
        String success;
        boolean no_connection = false;
        String connection_error = "";
        String redirect = "";
        boolean run_again = false;
        /**
         * Copied when the task object is created by the load-more runnable, which happens just
         * after page is raised and before execute, so it identifies the filter in effect when this
         * fetch began.
         */
        int generation = list_generation;
        ArrayList<Model_PayWithReward> rows = new ArrayList<>();
        int list_count = 0;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // page and view are read here on the background thread when the task runs. page has
            // already been raised by the load-more runnable.
            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=PayRewardApps&action=list&"+
                    "agent="+agent+
                    "&company_id="+company_id+
                    "&page="+page+
                    "&status="+view;

            System.out.print(url);

            try{

                URL object=new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                connection.setRequestMethod("GET");

                // For HTTP error codes getInputStream throws IOException, so a server error takes
                // the no-connection path and shows the alert.
                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String output;
                StringBuilder responseOutput = new StringBuilder();
                // readLine drops line breaks. The JSON is parsed from the joined text, so this
                // does not affect the result.
                while ((output = in.readLine()) != null) {
                    responseOutput.append(output);
                }
                in.close();

                System.out.println(responseOutput.toString());
                output = responseOutput.toString();
                JSONObject result;

                try {
                    result = new JSONObject(output);
                    success = result.getString("status");
                    // Only the exact text "OK" counts as success. Any other value goes to the
                    // redirect branch.
                    if(success.equals("OK")) {
                        //getting result part
                        JSONObject Object2 = result.getJSONObject("result");

                        JSONArray list = Object2.getJSONArray("list");
                        // run_again, which keeps load-more open, is set only when this page holds
                        // more than one row. A page of one row, or of none, closes the gate in
                        // onPostExecute.
                        if(list.length() > 1){
                            run_again = true;
                        }
                        //loop parsing data here
                        for (int ii = 0; ii < list.length(); ii++) {
                            JSONObject data = list.getJSONObject(ii);

                            //general data here
                            String pay_reward_id = data.getString("pay_reward_id");
                            double total_spend = data.getDouble("total_spend");
                            String currency = data.getString("currency");
                            String ref_no = data.getString("ref_no");
                            String date_insert = data.getString("date_insert");
                            String date_update = data.getString("date_update");
                            String status_reward = data.getString("status");

                            //commission
                            double commission_rate = 0;
                            double commission_amount = 0;
                            // Commission values are only read when rate is non-empty. With an
                            // empty rate both values stay 0 even if an amount is present, so the
                            // card shows "rewards : -".
                            JSONObject commission = data.getJSONObject("referral_commission");
                            if(!commission.getString("rate").equals("")){
                                String rate = commission.getString("rate");
                                if(!rate.isEmpty()) commission_rate = Double.parseDouble(rate);

                                String amount = commission.getString("amount");
                                if(!amount.isEmpty()) commission_amount = Double.parseDouble(amount);
                            }

                            //customer
                            JSONObject customer = data.getJSONObject("customer");
                            String customer_id = customer.getString("customer_id");
                            String full_name_customer = customer.getString("full_name");
                            String email_customer = customer.getString("email");
                            boolean is_member = false;
                            // Only the exact string "1" marks a member, and any other value leaves
                            // false. The staff flag below follows the same rule.
                            if(customer.getString("is_member").equals("1")) is_member = true;

                            //staff
                            JSONObject staff = data.getJSONObject("staff");
                            // The staff id is read from the staff object's "customer_id" key.
                            String staff_id = staff.getString("customer_id");
                            String full_name_staff = staff.getString("full_name");
                            String email_staff = staff.getString("email");
                            boolean is_staff = false;
                            if(staff.getString("is_staff").equals("1")) is_staff = true;


                            Model_PayWithReward model_payWithReward = new Model_PayWithReward();
                            model_payWithReward.setPayment_id(pay_reward_id);
                            model_payWithReward.setTotal_spend(total_spend);
                            model_payWithReward.setCurrency(currency);
                            model_payWithReward.setRef_no(ref_no);
                            model_payWithReward.setCommission_rate(commission_rate);
                            model_payWithReward.setCommission_amount(commission_amount);
                            model_payWithReward.setDate_insert(date_insert);
                            model_payWithReward.setDate_update(date_update);
                            model_payWithReward.setStatus(status_reward);
                            model_payWithReward.setCustomer_id(customer_id);
                            model_payWithReward.setCustomer_full_name(full_name_customer);
                            model_payWithReward.setCustomer_email(email_customer);
                            model_payWithReward.setCustomer_is_member(is_member);
                            model_payWithReward.setStaff_id(staff_id);
                            model_payWithReward.setStaff_email(email_staff);
                            model_payWithReward.setStaff_full_name(full_name_staff);
                            model_payWithReward.setStaff_is_staff(is_staff);
                            rows.add(model_payWithReward);

                            // Counts only rows appended by this page. On success, the adapter is
                            // refreshed and the scroll listener released only when at least one
                            // row arrived.
                            list_count++;
                        }
                    }else{
                        // A non-OK result may be plain text or an object. getString returns an
                        // object's JSON text, so a leading "{" detects the object form, and only
                        // that form is read for a redirect.
                        if(result.getString("result").startsWith("{")) {
                            JSONObject ob3 = result.getJSONObject("result");
                            redirect = ob3.getString("redirect");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Replies from a fetch that began before a later resetListing fail this test. Their
            // rows, page rollback and gate changes are skipped.
            boolean current = generation == list_generation;
            if(no_connection){
                // The alert is shown even for an outdated reply. Only a current reply rolls back:
                // a failed fetch of page 3 returns page to 2 and reopens the gate, so the next
                // scroll asks for page 3 again.
                connection_alert(connection_error);
                if (current) {
                    page = page - 1;
                    run_scrollistener = true;
                    scrollListener.setLoaded();
                }

            }else{
                // A login redirect runs the agent check and, if current, rolls the page back like
                // a connection failure.
                if(redirect.equals("login")){
                    checkingAgentStatus();
                    if (current) {
                        page = page - 1;
                        run_scrollistener = true;
                        scrollListener.setLoaded();
                    }
                }else if (current) {
                    // setLoaded and the refresh only happen when rows arrived. With no rows, the
                    // gate also closes below because run_again is false.
                    if (list_count > 0) {
                        model_payWithRewards.addAll(rows);
                        scrollListener.setLoaded();
                        payWithRewardsAdapter.notifyDataSetChanged();
                    }
                    // Once closed, load-more starts no further request until resetListing reopens
                    // the gate.
                    if (run_again == false) {
                        run_scrollistener = false;
                    } else {
                        run_scrollistener = true;
                    }
                }
            }
        }
    }

    /**
     * Loads page one for the current filter behind a progress dialog and replaces the whole list
     * with the result. The list change and the empty-view choice both happen on the UI thread in
     * onPostExecute.
     */
    public class getList extends AsyncTask<String, String, String>{

        String success;
        boolean no_connection = false;
        String connection_error = "";
        ProgressDialog pd;
        String redirect = "";
        ArrayList<Model_PayWithReward> rows = new ArrayList<>();
        /**
         * Stays false when the body is not JSON or lacks "status". In that case the previous rows
         * remain on screen.
         */
        boolean clear_list = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createProgressDialog already shows the dialog. The dialog stays up until
            // onPostExecute dismisses it.
            pd = createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // page is read when the task runs. resetListing sets it to 1 just before execute.
            String url = getResources().getString(R.string.app_url_api_hotel_c3)+"?form=PayRewardApps&action=list&"+
                    "agent="+agent+
                    "&company_id="+company_id+
                    "&page="+page+
                    "&status="+view;

            System.out.print(url);

            try{

                URL object=new URL(url);
                HttpURLConnection connection = (HttpURLConnection) object.openConnection();
                connection.setRequestMethod("GET");

                int responseCode = connection.getResponseCode();
                System.out.println("\nSending 'GET' request to URL : " + url);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String output;
                StringBuilder responseOutput = new StringBuilder();
                while ((output = in.readLine()) != null) {
                    responseOutput.append(output);
                }
                in.close();

                System.out.println(responseOutput.toString());
                output = responseOutput.toString();
                JSONObject result;

                try {
                    result = new JSONObject(output);
                    success = result.getString("status");

                    // The list is marked to be emptied as soon as the response parses, before
                    // "status" is checked. A non-OK reply therefore also leaves an empty list and
                    // shows no_item_layout.
                    clear_list = true;

                    // Only the exact text "OK" counts as success. Any other status leaves rows
                    // empty, so the list is cleared below.
                    if(success.equals("OK")) {
                        //getting result part
                        JSONObject Object2 = result.getJSONObject("result");

                        JSONArray list = Object2.getJSONArray("list");

                        //loop parsing data here
                        for (int ii = 0; ii < list.length(); ii++) {
                            JSONObject data = list.getJSONObject(ii);

                            //general data here
                            String pay_reward_id = data.getString("pay_reward_id");
                            double total_spend = data.getDouble("total_spend");
                            String currency = data.getString("currency");
                            String ref_no = data.getString("ref_no");
                            String date_insert = data.getString("date_insert");
                            String date_update = data.getString("date_update");
                            String status_reward = data.getString("status");

                            //commission
                            JSONObject referral_commission = data.getJSONObject("referral_commission");
                            double commission_rate = 0;
                            // getDouble accepts a number or numeric text. The empty-string check
                            // keeps a blank rate or amount at 0 instead of throwing, and unlike
                            // getListSecond each value is checked on its own, so a blank rate with
                            // an amount of 7 still stores 7.
                            if(!referral_commission.getString("rate").equals("")) commission_rate = referral_commission.getDouble("rate");
                            double commission_amount = 0;
                            if(!referral_commission.getString("amount").equals("")) commission_amount = referral_commission.getDouble("amount");

                            //customer
                            JSONObject customer = data.getJSONObject("customer");
                            String customer_id = customer.getString("customer_id");
                            String full_name_customer = customer.getString("full_name");
                            String email_customer = customer.getString("email");
                            boolean is_member = false;
                            if(customer.getString("is_member").equals("1")) is_member = true;

                            //staff
                            JSONObject staff = data.getJSONObject("staff");
                            String staff_id = staff.getString("customer_id");
                            String full_name_staff = staff.getString("full_name");
                            String email_staff = staff.getString("email");
                            boolean is_staff = false;
                            if(staff.getString("is_staff").equals("1")) is_staff = true;


                            Model_PayWithReward model_payWithReward = new Model_PayWithReward();
                            model_payWithReward.setPayment_id(pay_reward_id);
                            model_payWithReward.setTotal_spend(total_spend);
                            model_payWithReward.setCurrency(currency);
                            model_payWithReward.setRef_no(ref_no);
                            model_payWithReward.setCommission_rate(commission_rate);
                            model_payWithReward.setCommission_amount(commission_amount);
                            model_payWithReward.setDate_insert(date_insert);
                            model_payWithReward.setDate_update(date_update);
                            model_payWithReward.setStatus(status_reward);
                            model_payWithReward.setCustomer_id(customer_id);
                            model_payWithReward.setCustomer_full_name(full_name_customer);
                            model_payWithReward.setCustomer_email(email_customer);
                            model_payWithReward.setCustomer_is_member(is_member);
                            model_payWithReward.setStaff_id(staff_id);
                            model_payWithReward.setStaff_email(email_staff);
                            model_payWithReward.setStaff_full_name(full_name_staff);
                            model_payWithReward.setStaff_is_staff(is_staff);
                            rows.add(model_payWithReward);
                        }
                    }else{
                        if(result.getString("result").startsWith("{")) {
                            JSONObject ob3 = result.getJSONObject("result");
                            redirect = ob3.getString("redirect");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                Log.e("error","cannot fetch data 1");
                no_connection = true;
                connection_error = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On a connection failure the list and the empty view are left as they were before
            // this request.
            if(no_connection){
                connection_alert(connection_error);

            }else{
                // A login redirect skips the list update, so the rows from the previous filter
                // stay visible.
                if(redirect.equals("login")){
                    checkingAgentStatus();
                }else {
                    if (clear_list) {
                        model_payWithRewards.clear();
                        model_payWithRewards.addAll(rows);
                    }
                    payWithRewardsAdapter.notifyDataSetChanged();

                    // The empty message depends on the final list size. A successful reply with
                    // zero rows shows it.
                    if (model_payWithRewards.size() > 0) {
                        no_item_layout.setVisibility(View.GONE);
                    } else {
                        no_item_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Dismissed on every path, including failures and redirects, so the screen is never
            // left blocked.
            pd.dismiss();

        }
    }

    /**
     * One record per JSON row, filled only through the setters by the two list tasks. selected
     * defaults to false, and nothing here sets it, so parsed rows bind unselected.
     */
    public class Model_PayWithReward{
        String payment_id;
        double total_spend;
        String currency;
        String ref_no;
        double commission_rate;
        double commission_amount;
        String date_insert;
        String date_update;
        String status;
        String customer_id;
        String customer_full_name;
        String customer_email;
        boolean customer_is_member;
        String staff_id;
        String staff_full_name;
        String staff_email;
        boolean staff_is_staff;
        boolean selected;

        public String getPayment_id() {
            return payment_id;
        }

        public void setPayment_id(String payment_id) {
            this.payment_id = payment_id;
        }

        public double getTotal_spend() {
            return total_spend;
        }

        public void setTotal_spend(double total_spend) {
            this.total_spend = total_spend;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getRef_no() {
            return ref_no;
        }

        public void setRef_no(String ref_no) {
            this.ref_no = ref_no;
        }

        public double getCommission_rate() {
            return commission_rate;
        }

        public void setCommission_rate(double commission_rate) {
            this.commission_rate = commission_rate;
        }

        public double getCommission_amount() {
            return commission_amount;
        }

        public void setCommission_amount(double commission_amount) {
            this.commission_amount = commission_amount;
        }

        public String getDate_insert() {
            return date_insert;
        }

        public void setDate_insert(String date_insert) {
            this.date_insert = date_insert;
        }

        public String getDate_update() {
            return date_update;
        }

        public void setDate_update(String date_update) {
            this.date_update = date_update;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCustomer_id() {
            return customer_id;
        }

        public void setCustomer_id(String customer_id) {
            this.customer_id = customer_id;
        }

        public String getCustomer_full_name() {
            return customer_full_name;
        }

        public void setCustomer_full_name(String customer_full_name) {
            this.customer_full_name = customer_full_name;
        }

        public String getCustomer_email() {
            return customer_email;
        }

        public void setCustomer_email(String customer_email) {
            this.customer_email = customer_email;
        }

        public boolean isCustomer_is_member() {
            return customer_is_member;
        }

        public void setCustomer_is_member(boolean customer_is_member) {
            this.customer_is_member = customer_is_member;
        }

        public String getStaff_id() {
            return staff_id;
        }

        public void setStaff_id(String staff_id) {
            this.staff_id = staff_id;
        }

        public String getStaff_full_name() {
            return staff_full_name;
        }

        public void setStaff_full_name(String staff_full_name) {
            this.staff_full_name = staff_full_name;
        }

        public String getStaff_email() {
            return staff_email;
        }

        public void setStaff_email(String staff_email) {
            this.staff_email = staff_email;
        }

        public boolean isStaff_is_staff() {
            return staff_is_staff;
        }

        public void setStaff_is_staff(boolean staff_is_staff) {
            this.staff_is_staff = staff_is_staff;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * This flag alone decides whether onBindViewHolder shows the ticked checkbox or the logo.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }
}
