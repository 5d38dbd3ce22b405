/*
 * Builds a concierge screen that greets the signed-in user and offers four ways to reach the
 * company's hotels: WhatsApp, phone, Messenger and email. mainDataDefault reads the theme colours,
 * company id, agent and chosen language from shared preferences, and every later step depends on
 * those values. setDefault then starts three background POST requests: User_Profile fills the
 * greeting, HotelJSON loads the contact list shared with the buttons and the popup, and
 * GeneralList refills model_hotel_generals. Each contact button acts at once when exactly one
 * contact is loaded, opens a bottom popup to choose one when there are more, and shows a toast
 * when there are none. onResume rebuilds the drawer and, for a signed-in status, checks the stored
 * agent.
 */
package com.albeto.app.vinters;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Concierge_Main extends AppCompatActivity {
    /**
     * Request code passed with the CALL_PHONE permission request from the call button.
     */
    private static final int REQUEST_PHONE_CALL = 1;
    /**
     * Context that LocaleHelper.setLocale returns for the stored language; mainDataDefault sets it
     * before any label is drawn.
     */
    Context context_language;
    /**
     * Every visible label is read from these resources, so the text follows the language stored in
     * LanguageChoices and not the system default.
     */
    Resources resources_language;
    /**
     * Theme colours come from the AppColorTheme preferences with the literal "null" as default.
     * nav_top_color and toolbar_color go through Color.parseColor, which throws on "null", so
     * those two keys must be stored before this screen opens.
     */
    String primary_color;
    String secondary_color;
    String tertiary_color;
    String quaternary_color;
    String button_color,quinary_color;
    String title_color,toolbar_color,dashboard_color,nav_top_color;
    String logo_color,icon_color,outgoing_chat;
    int transparent_color;
    LinearLayout btnBack;
    TextView btnHistory;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    TextView txtHistory,txtAmenities,txtMessage,txtBtnBack;
    String agent,language;
    /**
     * Login_Page_Activity instance created with new; this class only calls its getPreferences and
     * setPreferences helpers, always passing this activity as the context.
     */
    Login_Page_Activity loginstatus;
    String statuslogin;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    Context contextpage;
    String type = "";
    /**
     * Filled by GeneralList on its background thread, which clears the list and appends rows
     * directly into this field.
     */
    ArrayList<Model_Hotel_General> model_hotel_generals = new ArrayList<Model_Hotel_General>();
    RelativeLayout ic_call,ic_ws,ic_fb,ic_email;
    String company_fb,company_email,company_phone,company_ws;
    /**
     * Contact list shared by the four buttons and ContactAdapter. It stays empty until HotelJSON
     * succeeds, so a tap before then shows the not_available toast.
     */
    ArrayList<Model_Hotel_Contact> model_hotel_contacts = new ArrayList<>();
    ImageView imgBtnBack;
    /**
     * Holds the most recently shown contact popup so the adapter's item click and the exit button
     * can dismiss it.
     */
    Dialog contact_dialog;
    /**
     * Read from AppCompanyID with "" as default and sent as company_id in all three requests.
     */
    String company_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.concierge_main);
        contextpage = this;

        // Must run before the toolbar is styled, because nav_top_color and resources_language are
        // read right after.
        mainDataDefault();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Throws IllegalArgumentException when the stored nav_top colour is not a parseable colour
        // string such as "#1a2b3c".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The toggle still listens to the drawer but shows no icon; the drawer is opened from the
        // menuRight item on the right edge.
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists only from API 21. The white test is an exact, case-sensitive
        // match: "#ffffff" gives a black status bar, while "#FFFFFF" goes through parseColor and
        // colours the bar white.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Login state string that onResume reads again; "1" is the value that triggers the agent
        // check.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = findViewById(R.id.btnBack);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever activity started it.
                finish();
            }
        });


        ImageView btnAmenities = findViewById(R.id.btnAmenities);
        ImageView btnHistory = findViewById(R.id.btnHistory);
        txtHistory = findViewById(R.id.txtHistory);
        txtAmenities = findViewById(R.id.txtAmenities);
        txtMessage = findViewById(R.id.txtMessage);
        ic_ws = findViewById(R.id.ic_ws);
        ic_call = findViewById(R.id.ic_call);
        ic_fb = findViewById(R.id.ic_fb);
        ic_email = findViewById(R.id.ic_email);

        // Must run after the views above are found, because it sets text on txtAmenities,
        // txtHistory and txtMessage.
        setDefault();

        btnAmenities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contextpage, Amenities_Main.class);
                startActivity(intent);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contextpage, Chat_Hotel_List.class);
                // Chat_Hotel_List receives TYPE "reply" from this button.
                intent.putExtra("TYPE","reply");
                startActivity(intent);
            }
        });

        ic_ws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three-way choice in every contact button: none loaded gives a toast, one
                // acts directly, and more than one opens contact_popup with a tag that the adapter
                // reads.
                if(model_hotel_contacts.size() > 0) {
                    if(model_hotel_contacts.size() == 1) {
                        company_ws = model_hotel_contacts.get(0).getWhatsapp_tel_no();
                        // Numbers of five characters or fewer, such as "" or "12345", count as
                        // unavailable; "60123456789" passes.
                        if(company_ws.length() > 5) {
                            PackageManager pm = getPackageManager();
                            try {
                                // getPackageInfo throws NameNotFoundException when no package
                                // named com.whatsapp is installed, so reaching the next line means
                                // the app is present.
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                // The wa.me link with the stored number is opened with
                                // ACTION_VIEW; the system picks the handler.
                                String url = "https://wa.me/" + company_ws;
                                Uri webaddress = Uri.parse(url);
                                Intent waIntent = new Intent(Intent.ACTION_VIEW, webaddress);
                                startActivity(waIntent);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(contextpage, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contextpage,"Service not available at the moment",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        contact_popup("ws");
                    }
                } else {
                    Toast.makeText(contextpage,resources_language.getString(R.string.not_available),Toast.LENGTH_SHORT).show();
                }

            }
        });

        ic_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model_hotel_contacts.size() > 0) {
                    // While CALL_PHONE is denied, a tap also raises the permission request. The
                    // dial intent itself needs no permission, so the dialer still opens.
                    if(ContextCompat.checkSelfPermission(contextpage, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(Concierge_Main.this,new String[]{Manifest.permission.CALL_PHONE},REQUEST_PHONE_CALL);
                    }
                    if(model_hotel_contacts.size() == 1) {
                        company_phone = model_hotel_contacts.get(0).getTel_no_1();
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Uri num = Uri.parse("tel:"+company_phone);
                        Intent intent = new Intent(Intent.ACTION_DIAL, num);
                        startActivity(intent);
                    } else {
                        contact_popup("call");
                    }
                } else {
                    Toast.makeText(contextpage,resources_language.getString(R.string.not_available),Toast.LENGTH_SHORT).show();
                }

            }
        });

        ic_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model_hotel_contacts.size() > 0) {
                    if(model_hotel_contacts.size() == 1) {
                        company_fb = model_hotel_contacts.get(0).getFacebook_username();
                        // The Messenger link is built from the stored username and opened with
                        // ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.messenger.com/t/"+company_fb));
                        startActivity(intent);
                    } else {
                        contact_popup("fb");
                    }
                } else {
                    Toast.makeText(contextpage,resources_language.getString(R.string.not_available),Toast.LENGTH_SHORT).show();
                }

            }
        });

        ic_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model_hotel_contacts.size() > 0) {
                    if(model_hotel_contacts.size() == 1) {
                        company_email = model_hotel_contacts.get(0).getEmail();
                        // With ACTION_SENDTO and an empty mailto: URI, only email apps match. The
                        // recipient is passed in EXTRA_EMAIL, and the chooser lets the user pick
                        // an app each time.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {company_email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry");
                        startActivity(Intent.createChooser(intent, "Email via..."));
                    } else {
                        contact_popup("email");
                    }
                } else {
                    Toast.makeText(contextpage,resources_language.getString(R.string.not_available),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Re-reads preferences through mainDataDefault, then starts the three requests. On current
     * Android versions AsyncTask.execute runs tasks one after another on a shared background
     * thread, so they finish in the order User_Profile, HotelJSON, GeneralList, and each
     * onPostExecute runs on the main thread.
     */
    public void setDefault(){
        mainDataDefault();

        User_Profile user_profile = new Concierge_Main.User_Profile();
        user_profile.execute();

        HotelJSON hotelJSON = new HotelJSON();
        hotelJSON.execute();

        GeneralList generalList = new GeneralList();
        generalList.execute();

        txtAmenities.setText(resources_language.getString(R.string.in_house_request));
        txtHistory.setText(resources_language.getString(R.string.history));
        // The greeting stays white; User_Profile replaces its text once the profile request
        // succeeds.
        txtMessage.setTextColor(getResources().getColor(R.color.white));

        TextView txtIcCall = findViewById(R.id.txtic_call);
        TextView txtIcWs = findViewById(R.id.txtic_ws);
        TextView txtIcFb = findViewById(R.id.txtic_fb);
        TextView txtIcEmail = findViewById(R.id.txtic_email);

        txtIcCall.setText(resources_language.getString(R.string.direct_call));
        txtIcWs.setText(resources_language.getString(R.string.whatsapp_call));
        txtIcFb.setText(resources_language.getString(R.string.fb_messenger));
        txtIcEmail.setText(resources_language.getString(R.string.email_short));



    }

    /**
     * Loads every preference-based field this screen uses. Missing string keys fall back to
     * "null", the language falls back to "en", and the company id falls back to "".
     */
    public void mainDataDefault(){
        SharedPreferences colorTheme = getSharedPreferences("AppColorTheme",MODE_PRIVATE);
        primary_color = colorTheme.getString("primary","null");
        secondary_color = colorTheme.getString("secondary","null");
        tertiary_color = colorTheme.getString("tertiary","null");
        quaternary_color = colorTheme.getString("quaternary","null");
        quinary_color = colorTheme.getString("quinary","null");

        button_color = colorTheme.getString("button","null");
        title_color = colorTheme.getString("title","null");
        dashboard_color = colorTheme.getString("dashboard","null");
        nav_top_color = colorTheme.getString("nav_top","null");
        logo_color = colorTheme.getString("logo","null");
        icon_color = colorTheme.getString("icon","null");

        toolbar_color = colorTheme.getString("toolbar","null");

        transparent_color= colorTheme.getInt("transparent",0);

        outgoing_chat = colorTheme.getString("outgoing_chat","null");

        SharedPreferences sp_company = getSharedPreferences("AppCompanyID",MODE_PRIVATE);
        company_id = sp_company.getString("COMPANY_ID","");

        SharedPreferences sp1 = getSharedPreferences("LoginItemUser",MODE_PRIVATE);
        // Missing agent gives the string "null", which checkingAgentStatus treats the same as an
        // empty agent.
        agent = sp1.getString("agent","null");

        SharedPreferences sp_lang = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sp_lang.getString("language","en");

        String lang = LocaleHelper.getLanguage(contextpage);
        if(lang.equals(language)) {
        }

        // The localized context and its resources replace any earlier ones each time this runs, so
        // labels set afterwards use the current language.
        context_language = LocaleHelper.setLocale(contextpage,language);
        resources_language = context_language.getResources();
    }

    /**
     * Appends the stored language as a query parameter; for example "...?form=profile" with
     * language "en" becomes "...?form=profile&lang=en". It also reassigns the language field, and
     * it is called from the request threads.
     */
    public String addLangAPI(String url){
        SharedPreferences sp_lang = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = sp_lang.getString("language","en");

        // An empty value or any casing of "null" leaves the URL unchanged.
        if(!language.isEmpty() && !language.equalsIgnoreCase("null")){
            url = url + "&lang=" + language;
        }

        return url;
    }

    /**
     * Shows a full-width dialog at the bottom of the screen listing every loaded contact by name.
     * contactvia is one of "ws", "call", "fb" or "email" and tells ContactAdapter which action a
     * tap performs.
     */
    private void contact_popup(final String contactvia) {
        View layout = getLayoutInflater().inflate(R.layout.popup_hotel, null);
        RecyclerView hotel_state_rv = layout.findViewById(R.id.hotel_state_rv);
        RelativeLayout title_layout, main_layout;
        TextView txtBigTitle;
        Button exitBtn;
        title_layout = layout.findViewById(R.id.title_layout);
        txtBigTitle = layout.findViewById(R.id.txtBigTitle);
        exitBtn = layout.findViewById(R.id.exitBtn);
        main_layout = layout.findViewById(R.id.main_layout);

        txtBigTitle.setTextColor(getResources().getColor(R.color.white));
        txtBigTitle.setText(resources_language.getString(R.string.choose_place));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the two top corners get radius 30.
        drawable.setCornerRadii(new float[] { 30, 30, 30, 30, 0, 0, 0, 0 });
        drawable.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(drawable);

        main_layout.setBackgroundColor(getResources().getColor(R.color.white));
        contact_dialog = new Dialog(contextpage);
        contact_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contact_dialog.setContentView(layout);
        contact_dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(contact_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The transparent window background lets the rounded title corners show instead of the
        // default dialog frame.
        contact_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contact_dialog.getWindow().setAttributes(lp);
        contact_dialog.getWindow().setGravity(Gravity.BOTTOM);
        contact_dialog.show();

        // The adapter holds the same list object as the field, so it shows whatever HotelJSON last
        // placed there.
        ContactAdapter contactAdapter = new ContactAdapter(contextpage,model_hotel_contacts,contactvia);
        hotel_state_rv.setAdapter(contactAdapter);
        hotel_state_rv.setLayoutManager(new LinearLayoutManager(contextpage));

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contact_dialog.dismiss();
            }
        });


    }

    /**
     * Shows a non-cancelable dialog whose body is the progressdialog layout on a transparent
     * background. setContentView comes after show because a ProgressDialog builds its default
     * content on first show, which would replace an earlier view. BadTokenException, thrown when
     * the context's window is no longer valid, is swallowed.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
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
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menuRight opens the right-edge drawer when it is closed and closes it when it is open;
        // other items go to the default handling.
        if(id == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to this screen. It rebuilds the drawer from the current login status,
     * so a sign-in or sign-out done elsewhere shows up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");
        DrawerItem drawerItem = new DrawerItem();
        drawerItem. DrawerItem(this,rv_drawer,statuslogin,drawer);

        // Only a status of exactly "1" triggers the agent check.
        if(statuslogin.equals("1")){
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An agent that is empty or missing (stored default "null") counts as signed out. In that case
     * the stored credentials are blanked, the status is set to "0", and the app restarts at
     * HomePage_v2. Any other agent value is handed to AgentCheckingClass.
     */
    private void checkingAgentStatus(){
        SharedPreferences loginItemUser = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = loginItemUser.getString("agent", "null");

        if(agent.equals("") || agent.equals("null")){
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this,"status", "0");

            Intent intent = new Intent(this,HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
            // included, so Back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    /**
     * Shows errorLog in a plain dialog with one OK button. The requests pass either an exception
     * message or a JSON error message followed by the raw response body.
     */
    public void connection_alert(String errorLog){
        // A request that ends after the screen was left has no window to show this on.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
        builder1.setTitle("");
        builder1.setMessage(errorLog);
        builder1.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        android.app.AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Inner adapter for the contact popup. Because it is not static, it calls the activity's
     * startActivity and getPackageManager, and it writes the activity's company_* fields and
     * contact_dialog.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

        ArrayList<Model_Hotel_Contact> model_hotel_contacts;
        Context context;
        String contactvia;

        public ContactAdapter(Context context, ArrayList<Model_Hotel_Contact> model_hotel_contacts, String contactvia) {
            this.context = context;
            this.model_hotel_contacts = model_hotel_contacts;
            this.contactvia = contactvia;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each row uses the cardview_hotel_state layout; only the name text is filled in.
            View view = inflater.inflate(R.layout.cardview_hotel_state, parent, false);
            ContactViewHolder viewHolder = new ContactViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, final int position) {
            final Model_Hotel_Contact model_hotel_contact = model_hotel_contacts.get(position);
            holder.txtName.setText(model_hotel_contact.getName());

            // A new listener replaces the old one each time a holder is bound, so a recycled row
            // acts on the contact it now shows. The listener uses the captured contact and ignores
            // pos.
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Does the same work as the single-contact branches of the four buttons, but
                    // for the chosen row.
                    if(contactvia.equals("ws")) {
                        company_ws = model_hotel_contact.getWhatsapp_tel_no();
                        if(company_ws.length() > 5) {
                            PackageManager pm = getPackageManager();
                            try {
                                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                String url = "https://wa.me/" + company_ws;
                                Uri webaddress = Uri.parse(url);
                                Intent waIntent = new Intent(Intent.ACTION_VIEW, webaddress);
                                startActivity(waIntent);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context,"Service not available at the moment",Toast.LENGTH_SHORT).show();
                        }
                    } else if(contactvia.equals("call")) {
                        company_phone = model_hotel_contact.getTel_no_1();
                        Uri num = Uri.parse("tel:"+company_phone);
                        Intent intent = new Intent(Intent.ACTION_DIAL, num);
                        startActivity(intent);
                    } else if(contactvia.equals("fb")) {
                        company_fb = model_hotel_contact.getFacebook_username();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.messenger.com/t/"+company_fb));
                        startActivity(intent);
                    } else if(contactvia.equals("email")) {
                        company_email = model_hotel_contact.getEmail();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {company_email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Inquiry");
                        startActivity(Intent.createChooser(intent, "Email via..."));
                    }

                    // The popup closes after every tap, including when a toast was shown instead
                    // of opening an app.
                    contact_dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_hotel_contacts.size();
        }

        /**
         * Sends clicks on the whole row to the listener set at bind time, passing the row's layout
         * position.
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ItemClickListener itemClickListener;

            public ContactViewHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // Throws a NullPointerException if a click arrives before onBindViewHolder has set
                // a listener.
                itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Fetches the company's hotel contacts. The background thread builds loaded_contacts, and
     * onPostExecute swaps them into model_hotel_contacts on the main thread so that list never
     * changes while the UI reads it. Failures set no_connection and show an alert.
     */
    public class HotelJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        int state_count;
        /**
         * Stays null when the request fails before parsing or when the response has an "error"
         * key, so the previous contact list is kept.
         */
        ArrayList<Model_Hotel_Contact> loaded_contacts;


        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            //calendar
            Calendar calendar = Calendar.getInstance();
            // "kk" gives hours from 1 to 24, so midnight is written as "24:00", not "00:00".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentDateandTime = simpleDateFormat.format(calendar.getTime());

            String sendpost;
            // The form body starts with '&'; company id "12" gives "&company_id=12". Only spaces
            // are escaped, to %20; '&', '=' and '+' in the value are sent as they are.
            sendpost = "&company_id=" + company_id;
            sendpost = sendpost.replace(" ", "%20");
            // Counted in UTF-8 bytes, while writeBytes sends the low eight bits of each char, so
            // the length matches the bytes sent only for ASCII bodies.
            int postDataLength = sendpost.getBytes(Charset.forName("UTF-8")).length;

            final String urls = getResources().getString(R.string.app_url_api_hotel) + "?form=HotelApps&action=hotellist";
            String url = Concierge_Main.this.addLangAPI(urls);

            try{
                URL obj = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

                //add request header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(sendpost);
                wr.flush();
                wr.close();

                // getResponseCode blocks until the server answers. For a 4xx or 5xx status,
                // getInputStream below throws IOException, which lands in the outer catch.
                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + sendpost);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // readLine drops line breaks, so a multi-line body is joined into one string
                // before it is parsed.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                JSONObject json;
                String message = response.toString();

                SharedPreferences saveJSON = getSharedPreferences("HotelListJSON",MODE_PRIVATE);
                SharedPreferences.Editor editor = saveJSON.edit();
                // The raw body and a timestamp are cached under HotelListJSON before parsing, so
                // even an error reply or a body that is not JSON is stored.
                editor.putString("hoteljson", response.toString());
                editor.putString("datesave",currentDateandTime);
                editor.apply();
                try{
                    json = new JSONObject(message);

                    // Any "error" key, whatever its value, skips the list. Otherwise
                    // result.hotel_list must exist.
                    if(json.has("error")){
                        error = json.getString("error");
                    } else {
                        error = "none";

                        JSONArray jsonArray = json.getJSONObject("result").getJSONArray("hotel_list");
                        loaded_contacts = new ArrayList<>();

                        state_count = jsonArray.length();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            // getString throws JSONException when a key is missing, which ends the
                            // loop with no_connection set.
                            String name = objJson.getString("name");
                            String hotel_id = objJson.getString("hotel_id");
                            String tel_no_1 = objJson.getString("tel_no_1");
                            String tel_no_2 = objJson.getString("tel_no_2");
                            String whatsapp_tel_no = objJson.getString("whatsapp_tel_no");
                            String facebook_username = objJson.getString("facebook_username");
                            String email = objJson.getString("email");

                            //listing hotel details
                            Model_Hotel_Contact model_hotel_contact = new Model_Hotel_Contact();
                            model_hotel_contact.setName(name);
                            model_hotel_contact.setHotel_id(hotel_id);
                            model_hotel_contact.setTel_no_1(tel_no_1);
                            model_hotel_contact.setTel_no_2(tel_no_2);
                            model_hotel_contact.setWhatsapp_tel_no(whatsapp_tel_no);
                            model_hotel_contact.setFacebook_username(facebook_username);
                            model_hotel_contact.setEmail(email);


                            loaded_contacts.add(model_hotel_contact);

                        }

                    }

                }catch(JSONException e){
                    // loaded_contacts is assigned before the loop, so a failure on entry 3 of 5
                    // still leaves the first two rows, and onPostExecute applies them along with
                    // the alert.
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }


            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);
                no_connection = true;
                connection_error = ex.getMessage();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread; clear and addAll keep the same list object that an open
            // ContactAdapter holds.
            if(loaded_contacts != null){
                model_hotel_contacts.clear();
                model_hotel_contacts.addAll(loaded_contacts);
            }
            if(no_connection){
                connection_alert(connection_error);
            }

        }
    }

    /**
     * Holds one hotel_list entry as strings copied from the JSON by HotelJSON; the buttons and the
     * adapter read its name, numbers, username and email.
     */
    public class Model_Hotel_Contact{
        String name;
        String hotel_id;
        String tel_no_1;
        String tel_no_2;
        String whatsapp_tel_no;
        String facebook_username;
        String email;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHotel_id() {
            return hotel_id;
        }

        public void setHotel_id(String hotel_id) {
            this.hotel_id = hotel_id;
        }

        public String getTel_no_1() {
            return tel_no_1;
        }

        public void setTel_no_1(String tel_no_1) {
            this.tel_no_1 = tel_no_1;
        }

        public String getTel_no_2() {
            return tel_no_2;
        }

        public void setTel_no_2(String tel_no_2) {
            this.tel_no_2 = tel_no_2;
        }

        public String getWhatsapp_tel_no() {
            return whatsapp_tel_no;
        }

        public void setWhatsapp_tel_no(String whatsapp_tel_no) {
            this.whatsapp_tel_no = whatsapp_tel_no;
        }

        public String getFacebook_username() {
            return facebook_username;
        }

        public void setFacebook_username(String facebook_username) {
            this.facebook_username = facebook_username;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }

    /**
     * Posts company_id and agent to the ChatApps generalList action and rebuilds
     * model_hotel_generals from the "result" array. The list is cleared and filled on the
     * background thread. Only transport or parse failures raise an alert.
     */
    public class GeneralList extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        String state_chosen;
        int total_count;

        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected String doInBackground(String... params) {

            String sendpost;

            // Same form encoding as HotelJSON, plus the agent; a missing agent is sent as the text
            // "null".
            sendpost = "&company_id=" + company_id + "&agent=" + agent;
            sendpost = sendpost.replace(" ", "%20");
            int postDataLength = sendpost.getBytes(Charset.forName("UTF-8")).length;

            final String urls = getResources().getString(R.string.app_url_api_hotel) + "?form=ChatApps&action=generalList";
            String url = addLangAPI(urls);

            try{
                URL obj = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

                //add request header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(sendpost);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + sendpost);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                JSONObject json;
                String message = response.toString();
                try{
                    json = new JSONObject(message);
                    if(json.has("error")){
                        error = json.getString("error");
                    } else {
                        error = "none";

                        // Here "result" is a top-level array, unlike the object holding hotel_list
                        // in HotelJSON.
                        JSONArray jsonArray = json.getJSONArray("result");
                        // Cleared only after the response parsed with no "error" key, so an error
                        // reply leaves the earlier rows.
                        model_hotel_generals.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objJson = jsonArray.getJSONObject(i);

                            Model_Hotel_General model_hotel_general = new Model_Hotel_General();
                            String hotel_id = objJson.getString("hotel_id");
                            String name = objJson.getString("name");
                            String convo_id = "";
                            int unread = 0;

                            // Rows without a conversation keep convo_id "" and unread 0. When
                            // convo_id is present, unread must also be present, or getInt throws.
                            if(objJson.has("convo_id")){
                                convo_id = objJson.getString("convo_id");
                                unread = objJson.getInt("unread");
                            }

                            ArrayList<String> feature_images = new ArrayList<String>();
                            // Every row must have a feature_img array, even an empty one, or
                            // getJSONArray throws and the remaining rows are skipped.
                            JSONArray jsonArray_image = objJson.getJSONArray("feature_img");
                            for(int a = 0; a < jsonArray_image.length(); a++){
                                String feature_image =  jsonArray_image.getString(a);
                                feature_images.add(feature_image);
                            }


                            model_hotel_general.setHotel_id(hotel_id);
                            model_hotel_general.setName(name);
                            model_hotel_general.setConvo_id(convo_id);
                            model_hotel_general.setFeature_image(feature_images);
                            model_hotel_general.setUnread(unread);

                            model_hotel_generals.add(model_hotel_general);
                        }

                    }

                }catch(JSONException e){
                    // Rows added before the failure stay in model_hotel_generals, because the list
                    // was cleared before the loop.
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();
                }


            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);
                no_connection = true;
                connection_error = ex.getMessage();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(no_connection){
                connection_alert(connection_error);
            }

        }
    }

    /**
     * Loads the signed-in user's profile from the hotel-access endpoint and writes a greeting with
     * the full name into txtMessage. A progress dialog covers the screen from onPreExecute until
     * onPostExecute.
     */
    public class User_Profile extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error, full_name;
        String success;

        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            // createProgressDialog already shows the dialog, so the show call that follows leaves
            // it showing.
            pd = Concierge_Main.createProgressDialog(contextpage);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            //calendar
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String currentDateandTime = simpleDateFormat.format(calendar.getTime());

            String sendpost;

            sendpost = "&company_id=" + company_id + "&agent=" + agent;
            sendpost = sendpost.replace(" ", "%20");
            int postDataLength = sendpost.getBytes(Charset.forName("UTF-8")).length;

            // Uses app_url_api_hotelaccess, a different base URL from the other two requests.
            final String urls = getResources().getString(R.string.app_url_api_hotelaccess) + "?form=profile";
            String url = addLangAPI(urls);

            try{
                URL obj = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection) obj.openConnection();

                //add request header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // Send post request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(sendpost);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + sendpost);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                JSONObject json;
                String message = response.toString();

                // The raw reply is cached under UserProfile with a timestamp before parsing,
                // whether or not it turns out to be valid.
                SharedPreferences saveJSON = getSharedPreferences("UserProfile",MODE_PRIVATE);
                SharedPreferences.Editor editor = saveJSON.edit();
                editor.putString("userprofilejson", response.toString());
                editor.putString("datesave",currentDateandTime);
                editor.apply();
                try{
                    json = new JSONObject(message);

                    if(json.has("error")){
                        error = json.getString("error");
                    } else {
                        error = "none";
                        // A reply without an "error" key must contain both "success" and
                        // result.full_name, or a JSONException is raised.
                        success = json.getString("success");

                        JSONObject jsonObject = json.getJSONObject("result");
                        full_name = jsonObject.getString("full_name");

                    }

                }catch(JSONException e){
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }


            } catch (IOException ex) {
                Log.e("error", "cannot fetch data 1" + ex);
                no_connection = true;
                connection_error = ex.getMessage();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before any alert, so the two never overlap.
            pd.dismiss();

            if(no_connection){
                connection_alert(connection_error);
            } else {
                // error is set on every path that leaves no_connection false, so it is never null
                // here. An "error" reply keeps the white default text.
                if(error.equals("none")){
                    // The greeting is the localized hi text, a space, the full name, a line break,
                    // then the localized what_can_we_help text.
                    txtMessage.setText(resources_language.getString(R.string.hi) + " " + full_name + "\n" + resources_language.getString(R.string.what_can_we_help));
                }
            }

        }
    }
}
