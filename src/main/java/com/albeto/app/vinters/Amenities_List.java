/*
 * Runs a hotel room amenity-request screen: a guest picks quantities of free and charged items and
 * sends them as one request. onCreate reads the hotel, room and key extras and loads theme,
 * language, company and agent values from shared preferences. It then calls setDefault, which
 * starts checkQRKey; only a passing check starts getComplimentaryList, which fills
 * model_complimentary_types and attaches the nested group and item adapters. The plus and minus
 * taps write counts into those shared models. The request button gathers positive counts and
 * starts sendComplimentaryList, which posts them and on success opens Amenities_Details and closes
 * this screen.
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
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared between the UI thread and the three AsyncTask inner classes, which read and
 * write these fields directly rather than passing values through task parameters or results.
 */
public class Amenities_List extends AppCompatActivity {

    LinearLayout btnBack,layout_message;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    DrawerLayout drawer;
    Context contextpage;
    /**
     * Filled by mainDataDefault from the AppColorTheme preferences; a missing key leaves the
     * literal text "null". In this file's drawing code only primary_color, nav_top_color and
     * outgoing_chat are parsed as colours, while agent and language feed the network calls.
     */
    String statuslogin,primary_color,secondary_color,tertiary_color,quaternary_color,quinary_color,button_color,title_color,dashboard_color,nav_top_color,agent,
            logo_color,icon_color,toolbar_color,language;
    /**
     * Created with new only to reach its getPreferences and setPreferences helpers for the stored
     * login status.
     */
    Login_Page_Activity loginstatus;
    int transparent_color;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    RecyclerView rv_drawer,rv_comp;
    EditText etMessage;
    /**
     * The locale-adjusted context from LocaleHelper; resources_language is taken from it so that
     * every label here uses the stored language, not the device default.
     */
    Context context_language;
    Resources resources_language;
    String company_id,outgoing_chat;
    /**
     * The grouped item list that getComplimentaryList clears and refills in the background. The
     * adapters then display it, the plus and minus taps change each item's selected count, and
     * both the request click and sendComplimentaryList read those counts back.
     */
    ArrayList<Model_Complimentary_Type> model_complimentary_types = new ArrayList<>();
    /**
     * Read from the launching intent's extras, each defaulting to an empty string, and sent to the
     * server by the key check and the request.
     */
    String hotel_id,room_id,qr_key;
    Button btnRequest;

    /**
     * Parallel lists: entry i of compid pairs with entry i of comqty. They are rebuilt on each
     * request click and handed to Amenities_Details after a successful send.
     */
    ArrayList<String> compid = new ArrayList<>();
    ArrayList<Integer> comqty = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The launching intent must carry an extras bundle; only the individual keys fall back to
        // "".
        hotel_id = intent.getExtras().getString("HOTEL_ID","");
        room_id = intent.getExtras().getString("ROOM_ID","");
        qr_key = intent.getExtras().getString("QR_KEY","");

        setContentView(R.layout.amenities_list);
        // contextpage must be set before mainDataDefault runs, because LocaleHelper.getLanguage
        // and setLocale are called with it.
        contextpage = this;

        // Must run before the toolbar and back label are set up, since those need nav_top_color
        // and resources_language.
        mainDataDefault();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // nav_top_color has to be a colour string that Color.parseColor accepts, such as
        // "#1a2b3c".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // The hamburger indicator is hidden; the right-hand drawer is opened from the menuRight
        // item in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase "#ffffff" switches to the black colour resource for the
            // status bar; any other value, including "#FFFFFF", is parsed and used as is.
            if(nav_top_color.equals("#ffffff")){
                window.setStatusBarColor(getResources().getColor(R.color.black));
            }else{
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer    = (RecyclerView)findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // The login status string comes from the stored preferences; onResume reads it again each
        // time the screen returns.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status",statuslogin);

        btnBack = (LinearLayout)findViewById(R.id.btnBack);
        imgBtnBack = (ImageView)findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView)findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rv_comp = (RecyclerView)findViewById(R.id.rv_comp);
        btnRequest = (Button)findViewById(R.id.btnRequest);
        etMessage = (EditText)findViewById(R.id.etMessage);
        layout_message = (LinearLayout)findViewById(R.id.layout_message);
        // The message row starts hidden, but etMessage's text is still read and forwarded in
        // sendComplimentaryList's success path.
        layout_message.setVisibility(View.GONE);
        // setDefault runs mainDataDefault a second time and then starts the key check that leads
        // to loading the item list.
        setDefault();

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rebuild the selection so a repeated request does not send duplicates
                compid.clear();
                comqty.clear();
                // Walks every group and item and keeps only positive counts. For example, A with
                // 2, B with 0 and C with 1 give compid [A, C] and comqty [2, 1].
                for(int i = 0; i < model_complimentary_types.size(); i++){
                    Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);
                    for(int j = 0; j < model_complimentary_type.getModel_complimentaries().size(); j++){
                        Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);
                        String id = model_complimentary.getComp_id();
                        int qty = model_complimentary.getSelected();
                        if(qty > 0){
                            compid.add(id);
                            comqty.add(qty);
                        }
                    }
                }
                // The task builds its POST body from the models again by itself; compid and comqty
                // are used only for the next screen.
                new sendComplimentaryList().execute();

            }
        });

    }

    /**
     * Reloads the preference values, colours the request button and starts checkQRKey, whose
     * success starts getComplimentaryList. The hint and button label come from the localized
     * resources.
     */
    public void setDefault(){
        mainDataDefault();
        setColor();
        new checkQRKey().execute();
        etMessage.setHint(resources_language.getString(R.string.additional_request));
        btnRequest.setText(resources_language.getString(R.string.request_amenities));
    }
    /**
     * The eight radii are x and y pairs for the four corners, so every corner gets a 10 px radius
     * on a primary_color fill.
     */
    public void setColor(){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
        drawable.setColor(Color.parseColor(primary_color));
        btnRequest.setBackgroundDrawable(drawable);
        btnRequest.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Reads four preference files: AppColorTheme, AppCompanyID, LoginItemUser and LanguageChoices.
     * It then builds the localized context from the stored language, which defaults to "en".
     * Calling it again refreshes every field.
     */
    public void mainDataDefault(){
        SharedPreferences color= getSharedPreferences("AppColorTheme",MODE_PRIVATE);
        primary_color = color.getString("primary", "null");
        secondary_color = color.getString("secondary", "null");
        tertiary_color = color.getString("tertiary", "null");
        quaternary_color = color.getString("quaternary", "null");
        quinary_color = color.getString("quinary", "null");
        button_color = color.getString("button", "null");
        title_color = color.getString("title", "null");
        dashboard_color = color.getString("dashboard", "null");
        nav_top_color = color.getString("nav_top", "null");
        logo_color = color.getString("logo", "null");
        icon_color = color.getString("icon", "null");
        toolbar_color = color.getString("toolbar", "null");
        transparent_color = color.getInt("transparent", 0);
        outgoing_chat = color.getString("outgoing_chat", "null");
        SharedPreferences idcompany = getSharedPreferences("AppCompanyID",MODE_PRIVATE);
        company_id = idcompany.getString("COMPANY_ID","");

        SharedPreferences agent_prefs = getSharedPreferences("LoginItemUser",MODE_PRIVATE);
        agent = agent_prefs.getString("agent","null");

        SharedPreferences language_pref3 = getSharedPreferences("LanguageChoices",MODE_PRIVATE);
        language = language_pref3.getString("language","en");
        String localanguage = LocaleHelper.getLanguage(contextpage);

        if(!localanguage.equals(language))
        {
        }
        // resources_language is replaced on each call, so text set after this uses the stored
        // language.
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Adds the language as one more query parameter; the base URLs already hold a "?", so "&" is
     * used. For example, language "ms" turns "...&action=checkKey" into
     * "...&action=checkKey&lang=ms". An empty value or the text "null" leaves the URL unchanged.
     */
    public String addLangAPI(String url){
        if(language.isEmpty() || language.equalsIgnoreCase("null")){
            return url;
        }
        return url+"&lang="+language;
    }

    /**
     * Percent-encodes a form value with URLEncoder, so "Room 5" becomes "Room+5". String.valueOf
     * turns a null into the text "null" first. UTF-8 is always available, so the catch only
     * returns the raw text.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * show() comes first so the dialog window exists before its background is made transparent and
     * its content is swapped for the progressdialog layout. A BadTokenException, raised when the
     * activity window is gone, is swallowed and setup carries on. The dialog cannot be cancelled,
     * so each task's onPostExecute must dismiss it.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the right-side drawer: it closes if open and opens otherwise. Other items go to
        // the superclass.
        if (item.getItemId() == R.id.menuRight) {
            if(drawer.isDrawerOpen(Gravity.RIGHT)){
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each time the screen returns, the drawer items are rebuilt for the current login status, and
     * a logged-in status "1" also triggers the agent check.
     */
    @Override
    public void onResume() {
        super.onResume();
        statuslogin = loginstatus.getPreferences(this, "status");
        DrawerItem DrawerItem = new DrawerItem();
        DrawerItem.DrawerItem(this,rv_drawer,statuslogin,drawer);
        if (statuslogin.equals("1")){
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * An empty or missing agent in LoginItemUser means the login is incomplete. The stored keys
     * are blanked, status is set to "0" and the app restarts at HomePage_v2. Otherwise
     * AgentCheckingClass performs the check.
     */
    private void checkingAgentStatus(){
        SharedPreferences agent_prefs = getSharedPreferences("LoginItemUser", MODE_PRIVATE);
        String agent = agent_prefs.getString("agent", "null");
        if(agent.equals("") || agent.equals("null")){
            SharedPreferences.Editor editor = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();
            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status","0");
            Intent intent = new Intent(this, HomePage_v2.class);
            // NEW_TASK together with CLEAR_TASK drops the existing back stack, so this screen is
            // not left behind the home page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }else{
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    /**
     * A named group of items; getComplimentaryList creates at most two, "Free Of Charge" and
     * "Extra Charges", and adds a group only when it has items.
     */
    public class Model_Complimentary_Type {
        String name;
        ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<>();
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<Model_Complimentary> getModel_complimentaries() {
            return model_complimentaries;
        }

        public void setModel_complimentaries(ArrayList<Model_Complimentary> model_complimentaries) {
            this.model_complimentaries = model_complimentaries;
        }
    }

    /**
     * One requestable item. max 0 means no upper limit in the plus handler, and selected is the
     * chosen count that the adapter writes and the request code reads.
     */
    public class Model_Complimentary {
        String comp_id,name,feature_img;
        int max,selected;
        double price;

        public String getComp_id() {
            return comp_id;
        }

        public void setComp_id(String comp_id) {
            this.comp_id = comp_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFeature_img() {
            return feature_img;
        }

        public void setFeature_img(String feature_img) {
            this.feature_img = feature_img;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }
    }

    /**
     * Outer list adapter with one titled card per group. Each card hosts a nested three-column
     * grid driven by ComplimentaryAdapter.
     */
    public class Complimentary_Type_Adapter extends RecyclerView.Adapter<Complimentary_Type_Adapter.Complimentary_Type_ViewHolder>{
        Context c;
        ArrayList<Model_Complimentary_Type> model_complimentaries_type;

        public Complimentary_Type_Adapter(Context c, ArrayList<Model_Complimentary_Type> model_complimentaries_type) {
            this.c = c;
            this.model_complimentaries_type = model_complimentaries_type;
        }

        @Override
        public Complimentary_Type_ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view =  inflater.inflate(R.layout.cardview_chat_comp_category,parent,false);
            Complimentary_Type_ViewHolder holder = new Complimentary_Type_ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Complimentary_Type_ViewHolder holder, int position) {
            // Reads the activity's list rather than the constructor argument; getComplimentaryList
            // passes that same list in, so both refer to the same groups.
            final Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(position);

            holder.txtTitle.setTextColor(getResources().getColor(R.color.white));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0 });
            drawable.setColor(Color.parseColor(primary_color));
            holder.title_layout.setBackgroundDrawable(drawable);

            holder.txtTitle.setText(model_complimentary_type.getName());

            // A new item adapter and grid manager are made on every bind. The adapter holds the
            // group's own item list by reference, so taps on it change the shared models.
            ComplimentaryAdapter complimentary_adapter = new ComplimentaryAdapter(c, model_complimentary_type.getModel_complimentaries(),model_complimentary_type.getName());
            holder.rv_comp_list.setAdapter(complimentary_adapter);
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this.c, 3);
            holder.rv_comp_list.setLayoutManager(mGridLayoutManager);

            // Disabling nested scrolling lets the inner grid scroll together with the outer list
            // instead of on its own.
            holder.rv_comp_list.setNestedScrollingEnabled(false);
        }

        @Override
        public int getItemCount() {
            return model_complimentaries_type.size();
        }

        public class Complimentary_Type_ViewHolder extends RecyclerView.ViewHolder{
            TextView txtTitle;
            LinearLayout title_layout;
            RecyclerView rv_comp_list;
            ItemClickListener itemClickListener;
            public Complimentary_Type_ViewHolder(View itemView) {
                super(itemView);

                txtTitle = (TextView)itemView.findViewById(R.id.txtTitle);
                title_layout = (LinearLayout) itemView.findViewById(R.id.title_layout);
                rv_comp_list = (RecyclerView)itemView.findViewById(R.id.rv_hotel);
            }
        }
    }
    /**
     * Binds one item tile with its image, name, price and plus and minus controls. The holder's
     * quantity is mirrored into the model after every tap, so a count survives row recycling and
     * is what the request reads.
     */
    public class ComplimentaryAdapter extends RecyclerView.Adapter<ComplimentaryAdapter.ComplimentaryViewHolder> {
        Context c;
        ArrayList<Model_Complimentary> model_complimentaries;
        String comp_type;
        public ComplimentaryAdapter(Context c, ArrayList<Model_Complimentary> model_complimentaries,String comp_type) {
            this.c = c;
            this.model_complimentaries = model_complimentaries;
            this.comp_type = comp_type;
        }

        @Override
        public ComplimentaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(c);
            View view =  inflater.inflate(R.layout.cardview_chat_comp_item,parent,false);
            ComplimentaryViewHolder holder = new ComplimentaryViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ComplimentaryViewHolder holder, final int position) {
            final Model_Complimentary model_complimentary = model_complimentaries.get(position);
            final String img_not_selected = model_complimentary.getFeature_img();
            // The selected-state image URL comes from the plain one, so "towel.png" becomes
            // "towel_select.png". A URL without ".png" yields the same URL for both states.
            final String img_selected = img_not_selected.replace(".png", "_select.png");


            holder.txtName.setText(model_complimentary.getName());
            holder.txtName.setTextColor(Color.parseColor(primary_color));
            holder.txtPrice.setTextColor(Color.parseColor(primary_color));
            // A 120 by 120 px oval in outgoing_chat colour sits behind each tile.
            ShapeDrawable oval = new ShapeDrawable( new OvalShape());
            oval.setIntrinsicHeight( 120 );
            oval.setIntrinsicWidth( 120 );
            oval.getPaint().setColor(Color.parseColor(outgoing_chat));
            holder.complimentary_layout.setBackground(oval);

            // Each bind starts the holder from the count already stored in the model.
            holder.selected = false;
            // Recycled holders keep values from earlier rows, so quantity and selected are reset
            // from the model here.
            holder.quantity = model_complimentary.getSelected();
            holder.txtQty.setText(holder.quantity+"");
            // The shown price is count times unit price with two decimals, so 3 × 2.5 shows "RM
            // 7.50" and a count of 0 shows "RM 0.00".
            holder.txtPrice.setText("RM "+String.format("%.2f", holder.quantity * model_complimentary.getPrice()));

            // Free items hide the price line entirely; charged items show it even at a count of
            // zero.
            if(model_complimentary.getPrice() == 0){
                holder.txtPrice.setVisibility(View.GONE);
            }else{
                holder.txtPrice.setVisibility(View.VISIBLE);
            }

            // A stored count above zero shows the selected image on bind.
            if(holder.quantity > 0){
                holder.selected = true;
            }else{
                holder.selected = false;
            }

            // The image follows the stored count: a positive count loads the _select image and
            // zero loads the plain one, with a placeholder while loading and a fallback image on
            // error.
            if(holder.selected == true){
                Picasso.with(c)
                        .load(img_selected)
                        .fit()
                        .centerInside()
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.img_placeholder)
                        .into(holder.img_complimentary);
                holder.selected = true;
            }else{
                if(holder.selected == false){
                    Picasso.with(c)
                            .load(img_not_selected)
                            .fit()
                            .centerInside()
                            .placeholder(R.drawable.progress_animation)
                            .error(R.drawable.img_placeholder)
                            .into(holder.img_complimentary);
                    holder.selected = false;
                }
            }


            // Minus does nothing at zero. Dropping to zero swaps back to the plain image. The new
            // count is written into the model so the request and later binds see it.
            holder.btnMinus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(holder.quantity != 0){
                        holder.quantity = holder.quantity - 1;
                        if(holder.quantity == 0){
                            Picasso.with(c)
                                    .load(img_not_selected)
                                    .fit()
                                    .centerInside()
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.img_placeholder)
                                    .into(holder.img_complimentary);
                            holder.selected = false;
                        }
                        holder.txtQty.setText(holder.quantity+"");
                        model_complimentary.setSelected(holder.quantity);
                        holder.txtPrice.setText("RM "+String.format("%.2f", holder.quantity * model_complimentary.getPrice()));
                    }
                }
            });

            holder.btnPlus_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plus is unbounded when max is 0; otherwise it only increments while the
                    // count is below max. With max 2 the count goes 0, 1, 2 and then stays 2,
                    // while the selected image, text and model are still rewritten with the same
                    // value.
                    if(model_complimentary.getMax() == 0){
                        holder.quantity = holder.quantity + 1;
                    }else if(model_complimentary.getMax() > holder.quantity){
                        holder.quantity = holder.quantity + 1;
                    }

                    if(holder.quantity != 0){
                        Picasso.with(c)
                                .load(img_selected)
                                .fit()
                                .centerInside()
                                .placeholder(R.drawable.progress_animation)
                                .error(R.drawable.img_placeholder)
                                .into(holder.img_complimentary);
                        holder.selected = true;
                    }
                    holder.txtQty.setText(holder.quantity+"");
                    model_complimentary.setSelected(holder.quantity);
                    holder.txtPrice.setText("RM "+String.format("%.2f", holder.quantity * model_complimentary.getPrice()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_complimentaries.size();
        }

        /**
         * Per-row state: quantity mirrors the model's selected count and selected tracks which
         * image is showing; both are reset in onBindViewHolder.
         */
        public class ComplimentaryViewHolder extends RecyclerView.ViewHolder{
            TextView txtTitle,txtName,txtQty,txtPrice;
            RelativeLayout complimentary_layout,btnMinus_big,btnPlus_big;
            ImageView img_complimentary,btnPlus,btnMinus;
            Boolean selected;
            int quantity;

            public ComplimentaryViewHolder(View itemView) {
                super(itemView);
                complimentary_layout = (RelativeLayout) itemView.findViewById(R.id.complimentary_layout);
                img_complimentary = (ImageView)itemView.findViewById(R.id.img_complimentary);
                txtName = (TextView)itemView.findViewById(R.id.txtName);
                txtQty = (TextView)itemView.findViewById(R.id.txtQty);
                btnPlus = (ImageView)itemView.findViewById(R.id.btnPlus);
                btnMinus = (ImageView)itemView.findViewById(R.id.btnMinus);
                txtPrice = (TextView)itemView.findViewById(R.id.txtPrice);
                btnMinus_big = (RelativeLayout)itemView.findViewById(R.id.btnMinus_big);
                btnPlus_big = (RelativeLayout)itemView.findViewById(R.id.btnPlus_big);
                selected = false;
            }
        }
    }

    /**
     * Fetches the item list for the company, hotel and agent. It splits the items into a free
     * group and a charged group in the background, then attaches the outer adapter on the UI
     * thread. It only runs after checkQRKey succeeds. Outcomes pass to onPostExecute through
     * error, no_connection and connection_error rather than the return value.
     */
    public class getComplimentaryList extends AsyncTask<String, String, String> {
        String error;
        int total_count = 0;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String apiUrl = "";

            // Values are joined as they are, and only spaces are rewritten as %20 on the next
            // line. The leading "&" is part of the form body.
            String param = "&company_id=" + company_id
                    + "&hotel_id=" + hotel_id
                    + "&agent=" + agent;

            param = param.replace(" ", "%20");
            // Content-Length is the UTF-8 byte count, not the character count, so multibyte
            // characters in a value still give the right length.
            byte[] postData = param.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            // The endpoint is the app_url_api_hotel string resource plus form and action query
            // parameters, with the language added by addLangAPI.
            apiUrl = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps" + "&action=" + "complimentaryList";
            apiUrl = addLangAPI(apiUrl);

            try {
                URL url = new URL(apiUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                // The body is written and closed before getResponseCode, which is the call that
                // completes the exchange and reads the status.
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + apiUrl);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                // Each line is appended without its line break, so the JSON text is rebuilt as one
                // string.
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {

                    JSONObject jsonObject = new JSONObject(response.toString());

                    // A top-level "error" key marks failure and its text is shown later. Otherwise
                    // a "result" array is required, and a missing array throws JSONException.
                    if (jsonObject.has("error")) {
                        error = jsonObject.getString("error");
                    }else{
                        error = "none";

                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    total_count = jsonArray.length();

                    // The shared list is emptied and refilled on the background thread; the
                    // adapter that displays it is only attached in onPostExecute.
                    model_complimentary_types.clear();

                    // Two passes over the same array: pass 0 keeps items with price exactly 0 and
                    // pass 1 keeps items with price above 0, so a negative price lands in neither.
                    // For example, prices 0, 0 and 5 give a two-item free group and a one-item
                    // charged group, while all-free items give only the free group.
                    for (int i = 0; i < 2; i++) {
                        Model_Complimentary_Type model_complimentary_type1 = new Model_Complimentary_Type();
                        if (i == 0) {
                            model_complimentary_type1.setName("Free Of Charge");
                            ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<Model_Complimentary>();
                            model_complimentaries.clear();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);

                                String comp_id = jsonObject1.getString("comp_id");
                                String name = jsonObject1.getString("name");
                                String feature_img = jsonObject1.getString("feature_img");
                                double price = jsonObject1.getDouble("price");
                                // Every entry must have comp_id, name, feature_img, price and max.
                                // One missing key throws and abandons the whole parse, leaving
                                // whatever was already added.
                                int max = jsonObject1.getInt("max");

                                if (price == 0) {
                                    Model_Complimentary model_complimentary = new Model_Complimentary();
                                    model_complimentary.setComp_id(comp_id);
                                    model_complimentary.setName(name);
                                    model_complimentary.setFeature_img(feature_img);
                                    model_complimentary.setPrice(price);
                                    model_complimentary.setMax(max);
                                    model_complimentary.setSelected(0);
                                    model_complimentaries.add(model_complimentary);
                                }
                            }

                            model_complimentary_type1.setModel_complimentaries(model_complimentaries);
                            if (model_complimentaries.size() > 0) {
                                model_complimentary_types.add(model_complimentary_type1);
                            }
                        } else {
                            model_complimentary_type1.setName("Extra Charges");
                            ArrayList<Model_Complimentary> model_complimentaries = new ArrayList<Model_Complimentary>();
                            model_complimentaries.clear();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);

                                String comp_id = jsonObject1.getString("comp_id");
                                String name = jsonObject1.getString("name");
                                String feature_img = jsonObject1.getString("feature_img");
                                double price = jsonObject1.getDouble("price");
                                int max = jsonObject1.getInt("max");

                                if (price > 0) {
                                    Model_Complimentary model_complimentary = new Model_Complimentary();
                                    model_complimentary.setComp_id(comp_id);
                                    model_complimentary.setName(name);
                                    model_complimentary.setFeature_img(feature_img);
                                    model_complimentary.setPrice(price);
                                    model_complimentary.setMax(max);
                                    model_complimentary.setSelected(0);
                                    model_complimentaries.add(model_complimentary);

                                }

                            }

                            model_complimentary_type1.setModel_complimentaries(model_complimentaries);
                            if (model_complimentaries.size() > 0) {
                                model_complimentary_types.add(model_complimentary_type1);
                            }
                        }
                    }
                    }

                } catch (JSONException e) {
                    // A JSON parse failure is reported the same way as a network failure, with the
                    // raw response text appended to the message.
                    Log.e("error","cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }

            }catch(IOException e){
                Log.e("error","cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            // The return value is unused; results travel through the task's fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is dismissed before either outcome is handled.
            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                if (error.equals("none")) {

                    int complist_size = total_count;
                    // The adapter is built here, on the UI thread, once the background fill has
                    // finished.
                    Complimentary_Type_Adapter complimentary_type_adapter = new Complimentary_Type_Adapter(contextpage, model_complimentary_types);
                    rv_comp.setAdapter(complimentary_type_adapter);
                    LinearLayoutManager mComplimentarytTypeManager = new LinearLayoutManager(contextpage);
                    rv_comp.setLayoutManager(mComplimentarytTypeManager);
                    rv_comp.setNestedScrollingEnabled(false);

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }


    /**
     * Posts the selected items as one request and opens the details screen on success. Company id
     * and agent are read from preferences again at send time instead of from the activity fields.
     */
    public class sendComplimentaryList extends AsyncTask<String, String, String> {
        String error = "";
        String message;
        int total_count = 0;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String apiUrl = "";
            SharedPreferences id = getSharedPreferences("AppCompanyID", MODE_PRIVATE);
            String company_id_req = id.getString("COMPANY_ID", "");

            SharedPreferences agent_prefs = getSharedPreferences("LoginItemUser",MODE_PRIVATE);
            String agent = agent_prefs.getString("agent","null");

            // Fixed values are encoded with encodeParam. Each positive item then adds array-style
            // keys, so A with 2 and C with 1 append "&comp_id[]=A&qty[]=2&comp_id[]=C&qty[]=1".
            // Item ids are appended without encoding.
            String param = "&agent=" + encodeParam(agent)
                    + "&company_id=" + encodeParam(company_id_req)
                    + "&hotel_id=" + encodeParam(hotel_id)
                    + "&room_no=" + encodeParam(room_id)
                    + "&qr_key=" + encodeParam(qr_key);

            for(int i = 0; i < model_complimentary_types.size(); i++){
                Model_Complimentary_Type model_complimentary_type = model_complimentary_types.get(i);
                for(int j = 0; j < model_complimentary_type.getModel_complimentaries().size(); j++){
                    Model_Complimentary model_complimentary = model_complimentary_type.getModel_complimentaries().get(j);
                    String id_comp = model_complimentary.getComp_id();
                    int qty = model_complimentary.getSelected();
                    if(qty > 0){
                        param += "&comp_id[]="+id_comp+"&qty[]="+qty;
                    }
                }
            }

            param = param.replace(" ", "%20");

            byte[] postData = param.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            apiUrl = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps" + "&action=" + "addRequest";
            apiUrl = addLangAPI(apiUrl);

            try {
                URL url = new URL(apiUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + apiUrl);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {

                    JSONObject jsonObject = new JSONObject(response.toString());

                    // This endpoint signals failure with "error_message". On success a "result"
                    // object must exist; if it is absent the JSONException is reported as a
                    // connection failure. error stays "" on success.
                    if (jsonObject.has("error_message")) {
                        error = jsonObject.getString("error_message");
                    }else{
                        jsonObject.getJSONObject("result");
                    }

                } catch (JSONException e) {
                    Log.e("error","cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }

            }catch(IOException e){
                Log.e("error","cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // An empty error means success. The pairs gathered by the click handler, the
                // message text and the hotel id go to Amenities_Details, and finish() removes this
                // screen from the back stack.
                if (error.equals("")) {
                    Intent intent = new Intent(contextpage, Amenities_Details.class);
                    intent.putStringArrayListExtra("comp_id",compid);
                    intent.putIntegerArrayListExtra("comqty",comqty);
                    Bundle bundle = new Bundle();
                    bundle.putString("MESSAGE", etMessage.getText().toString());
                    bundle.putString("HOTEL_ID", hotel_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            error, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Asks the server whether this company, hotel, room and key combination may request amenities.
     * Only a result status of "OK" sets error to "none". That value alone lets the flow continue
     * to loading the list.
     */
    public class checkQRKey extends AsyncTask<String, String, String> {
        String error = "";
        int total_count = 0;
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(contextpage);
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String apiUrl = "";

            String param = "&company_id=" + encodeParam(company_id)
                    + "&hotel_id=" + encodeParam(hotel_id)
                    + "&room_no=" + encodeParam(room_id)
                    + "&qr_key=" + encodeParam(qr_key)
                    + "&agent=" + encodeParam(agent);

            param = param.replace(" ", "%20");
            byte[] postData = param.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;
            apiUrl = getResources().getString(R.string.app_url_api_hotel) + "?form=RequestApps" + "&action=" + "checkKey";
            apiUrl = addLangAPI(apiUrl);

            try {
                URL url = new URL(apiUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
                wr.close();

                int responseCode = conn.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + apiUrl);
                System.out.println("Post parameters : " + param);
                System.out.println("Response Code : " + responseCode);

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                System.out.println("Result : " + response.toString());

                try {

                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.has("error_message")) {
                        error = jsonObject.getString("error_message");
                    }else{

                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");

                        // Any other status leaves error as "", which onPostExecute treats as a
                        // rejection.
                        if(jsonObject1.getString("status").equals("OK")){
                            error = "none";
                        }

                    }

                } catch (JSONException e) {
                    Log.e("error","cannot fetch data 0"+e);
                    no_connection = true;
                    connection_error = e.getMessage() + response.toString();

                }

            }catch(IOException e){
                Log.e("error","cannot fetch data 1"+e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pd.dismiss();

            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // Success chains straight into getComplimentaryList, so the list is fetched only
                // after a passing key check. Otherwise the request button is hidden and the server
                // text is shown; it is empty when the status was not OK and no error_message came
                // back. The screen then closes.
                if (error.equals("none")) {
                    new getComplimentaryList().execute();
                } else {
                    btnRequest.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(getApplicationContext(),
                            error, Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                }
            }
        }
    }

    /**
     * Shows the failure text in an untitled dialog whose OK button only closes the dialog; the
     * activity stays open, with no retry.
     */
    public void connection_alert(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setMessage(message);
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
