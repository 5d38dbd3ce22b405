/*
 * Runs the navigation drawer shown to signed-out users. Each row shows an item name; a click
 * closes the drawer, waits 230 ms, then starts the activity mapped to the item's id. The "hotel"
 * id instead runs HotelJSON, which loads the hotel location list from a SharedPreferences cache,
 * or by a POST request when that cache is empty or at least an hour old, and refills the shared
 * hotel_states list. When the task ends, zero or one location opens Hotel_Activity_V2 directly,
 * while more open hotel_dialog. That dialog is a bottom sheet whose HotelStateAdapter lists
 * hotel_states and passes the chosen name on.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nav_NotSignIn_Adapter extends RecyclerView.Adapter<Nav_NotSignIn_Adapter.HotDeals_ViewHolder> {

    /**
     * Rows to display; the list size is the item count, and each entry's id picks what a click
     * does.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models;
    /**
     * Closed with Gravity.END on every click before any navigation starts.
     */
    DrawerLayout drawer;
    Context c;
    /**
     * The location dialog most recently built by hotel_dialog; it is dismissed by its exit button
     * or when a location row is chosen.
     */
    Dialog hotel_dialog;
    /**
     * Location names parsed by HotelJSON, cleared and refilled only when a response without an
     * "error" key parses fully; HotelStateAdapter is handed this same list object.
     */
    ArrayList<Hotel_State> hotel_states = new ArrayList<>();

    public Nav_NotSignIn_Adapter(Context c, ArrayList<Drawer_Item_Model> drawer_item_models, DrawerLayout drawer) {
        this.c = c;
        this.drawer_item_models = drawer_item_models;
        this.drawer=drawer;
    }

    @Override
    public HotDeals_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated against the parent for correct layout params but not attached, since
        // RecyclerView attaches item views itself.
        LayoutInflater inflater = LayoutInflater.from(c);
        View mView = inflater.inflate(R.layout.drawer_item, viewGroup, false);
        return new HotDeals_ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(HotDeals_ViewHolder holder, final int position) {

        // The model is captured at bind time, and the click listener is replaced on every bind, so
        // a recycled holder always acts on the item it currently shows.
        final Drawer_Item_Model drawer_item_model=drawer_item_models.get(position);
        holder.filterNextTextView.setText(drawer_item_model.getName());
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int p) {
                System.out.println();
                drawer.closeDrawer(Gravity.END);

                // Wait for the drawer to close before navigating
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ids are compared exactly; an id matching none of these branches only
                        // closes the drawer.
                        if (drawer_item_model.getId().equals("login")){
                            Intent login = new Intent(c, Login_Page_Activity.class);
                            c.startActivity(login);
                        }else if (drawer_item_model.getId().equals("home")){
                            Intent home = new Intent(c, HomePage_v2.class);
                            c.startActivity(home);
                        }else if (drawer_item_model.getId().equals("hotel")){
                            // A new task instance is needed on each click because an AsyncTask can
                            // be executed only once.
                            new HotelJSON().execute();
                        }else if (drawer_item_model.getId().equals("about_us")){
                            Intent about_us = new Intent(c, AboutUs_Page.class);
                            c.startActivity(about_us);
                        }else if (drawer_item_model.getId().equals("news")){
                            Intent news = new Intent(c, Promo_Page.class);
                            c.startActivity(news);
                        }else if (drawer_item_model.getId().equals("search_booking")){
                            Intent search_booking = new Intent(c, Search_Booking.class);
                            c.startActivity(search_booking);
                        }
                    }
                },230);

            }
        });
    }

    @Override
    public int getItemCount() {
        return drawer_item_models.size();
    }


    /**
     * Forwards clicks anywhere on the row to the listener set in onBindViewHolder.
     */
    class HotDeals_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ItemClickListener itemClickListener;

        TextView filterNextTextView;

        public HotDeals_ViewHolder(View itemView) {
            super(itemView);
            filterNextTextView = (TextView) itemView.findViewById(R.id.filterNextTextView);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {
            // The position passed here is not used by the listener, which works from the model it
            // captured.
            itemClickListener.onItemClick(getLayoutPosition());
        }


    }


    /**
     * One location name taken from the hotel_location2 array of the hotel list response.
     */
    public class Hotel_State{
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Of the theme values read here, only toolbar is used: it colors the title bar, so it must be
     * a string Color.parseColor accepts, such as "#RRGGBB".
     */
    private void hotel_dialog() {
        SharedPreferences themecolor = c.getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        String primary = themecolor.getString("primary", "null");
        String secondary = themecolor.getString("secondary", "null");
        String tertiary = themecolor.getString("tertiary", "null");
        String button = themecolor.getString("button", "null");
        String title = themecolor.getString("title", "null");
        String dashboard = themecolor.getString("dashboard", "null");
        String nav_top = themecolor.getString("nav_top", "null");
        String logo = themecolor.getString("logo", "null");
        String icon = themecolor.getString("icon", "null");
        String toolbar_color = themecolor.getString("toolbar", "null");
        int transparent = themecolor.getInt("transparent", 0);
        LayoutInflater inflaterr = LayoutInflater.from(c);
        View my_view = inflaterr.inflate(R.layout.popup_hotel, null);
        final RecyclerView hotel_state_rv = (RecyclerView) my_view.findViewById(R.id.hotel_state_rv);
        RelativeLayout title_layout = (RelativeLayout)my_view.findViewById(R.id.title_layout);
        TextView txtBigTitle = (TextView)my_view.findViewById(R.id.txtBigTitle);
        Button exitBtn = (Button) my_view.findViewById(R.id.exitBtn);
        RelativeLayout main_layout = (RelativeLayout)my_view.findViewById(R.id.main_layout);

        txtBigTitle.setTextColor(c.getResources().getColor(R.color.white));
        GradientDrawable gradientDrawable_main_bg = new GradientDrawable();
        gradientDrawable_main_bg.setShape(GradientDrawable.RECTANGLE);
        // Radii are four x/y pairs ordered top-left, top-right, bottom-right, bottom-left, so the
        // four 30s round only the top corners, fitting a sheet docked at the bottom.
        float[] radius_filter = new float[8];
        radius_filter[0] = 30;
        radius_filter[1] = 30;
        radius_filter[2] = 30;
        radius_filter[3] = 30;
        radius_filter[4] = 0;
        radius_filter[5] = 0;
        radius_filter[6] = 0;
        radius_filter[7] = 0;
        gradientDrawable_main_bg.setCornerRadii(radius_filter);
        gradientDrawable_main_bg.setColor(Color.parseColor(toolbar_color));
        title_layout.setBackgroundDrawable(gradientDrawable_main_bg);

        main_layout.setBackgroundColor(c.getResources().getColor(R.color.white));

        hotel_dialog = new Dialog(c);
        hotel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hotel_dialog.setContentView(my_view);
        hotel_dialog.setCancelable(true);
        // Copying the current window attributes means only the width changes; MATCH_PARENT
        // stretches the sheet across the screen, and the transparent window background lets the
        // rounded corners show.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(hotel_dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        hotel_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        hotel_dialog.getWindow().setAttributes(lp);
        hotel_dialog.getWindow().setGravity(Gravity.BOTTOM);
        hotel_dialog.show();

        // The adapter holds the same list object, so it shows whatever HotelJSON last loaded.
        HotelStateAdapter hotelStateAdapter = new HotelStateAdapter(c,hotel_states);
        hotel_state_rv.setAdapter(hotelStateAdapter);
        hotel_state_rv.setLayoutManager(new LinearLayoutManager(c));



        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotel_dialog.dismiss();
            }
        });

    }

    /**
     * onPreExecute shows a spinner on the UI thread, doInBackground loads and parses off it, and
     * onPostExecute picks the next screen. Results pass through the fields below rather than the
     * return value, which is always null.
     */
    public class HotelJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String error;
        /**
         * Stays 0 when nothing is parsed, for example when the response has an "error" key, and
         * onPostExecute then opens Hotel_Activity_V2 with STATE "none".
         */
        int state_count;
        boolean no_connection = false;
        String connection_error = "";
        @Override
        protected void onPreExecute() {
            pd = createProgressDialog(c);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Calendar calendar = Calendar.getInstance();
            // The pattern keeps only whole minutes ("kk" is the hour 1 to 24), and both times go
            // through the same format and parse, so diff is a whole number of minutes in
            // milliseconds.
            DateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);
            String current_date_time = mSDF.format(calendar.getTime());
            SharedPreferences hotel_raw_json = c.getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE);
            String raw_json = hotel_raw_json.getString("hoteljson", "");
            // A missing stamp defaults to now, which gives diff 0, so only an empty cached list
            // forces a refresh in that case.
            String previous_day = hotel_raw_json.getString("datesave", current_date_time);

            // A stored empty string would fail to parse, so it is treated as now.
            if (previous_day.equals("")) {
                previous_day = current_date_time;
            }
            long diff = 0;
            try {
                Date date1 = mSDF.parse(current_date_time);
                Calendar mCalendar1 = Calendar.getInstance();
                mCalendar1.setTime(date1);

                Date date2 = mSDF.parse(previous_day);
                Calendar mCalendar3 = Calendar.getInstance();
                mCalendar3.setTime(date2);

                long mTimeDiff1 = mCalendar1.getTimeInMillis();
                long mTimeDiff3 = mCalendar3.getTimeInMillis();

                diff = mTimeDiff1 - mTimeDiff3 ;

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // diff is in milliseconds. A saved time later than now gives a negative diff, so hours
            // is never >= 1.
            long second = diff / 1000;
            // Integer division truncates. Saved at 10:00 and now 11:59 gives 7,140,000 ms, 7140 s,
            // 1 hour, so it refreshes; at 10:59 it gives 3540 s and 0 hours, so the cache is used.
            long hours = second / 3600;
            System.out.println("dfjskdfkshfksfhksf " + current_date_time + " uuuuu " + hours);

            // Refresh the cached hotel list when it is empty or at least an hour old
            if (hours >= 1 || raw_json.equals("")) {
                // The form body is "&company_id=" followed by the stored company id, which is
                // empty when none is saved.
                String paramn = "&company_id=" + c.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID", "");

                // Only spaces are escaped, as %20; every other character is sent unchanged.
                String paramerror = paramn.replace(" ", "%20");
                byte[] postData = paramerror.getBytes(Charset.forName("UTF-8"));
                // Content-Length counts bytes of the UTF-8 encoding, not characters.
                int postDataLength = postData.length;
                String request = "https://my.booking-host.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist";

                HttpsURLConnection conn = null;
                BufferedReader in = null;
                try {

                    URL url = new URL(request);
                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");


                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(paramerror);
                    wr.flush();
                    wr.close();

                    // getResponseCode sends the request; for an error status, getInputStream
                    // throws IOException and control goes to the catch block.
                    int responseCode = conn.getResponseCode();

                    System.out.println("\nSending 'POST' request to URL : " + request);
                    System.out.println("Post parameters : " + paramerror);
                    System.out.println("Response Code : " + responseCode);

                    in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();

                    // readLine drops line breaks, so the lines are joined directly, which leaves
                    // JSON content intact.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();
                    System.out.println("Result : " + response.toString());
                    // The cache and its time stamp are rewritten only after a full read; on
                    // IOException raw_json keeps the old cached text, which is still parsed below,
                    // but no_connection makes onPostExecute show the alert.
                    raw_json = response.toString();
                    SharedPreferences raw_json_save = c.getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE);
                    SharedPreferences.Editor raw_json_editor = raw_json_save.edit();
                    raw_json_editor.putString("hoteljson", response.toString());
                    raw_json_editor.putString("datesave", current_date_time);
                    raw_json_editor.apply();
                } catch (IOException e) {
                    Log.e("error", "cannot fetch data 1");
                    no_connection = true;
                    connection_error = e.getMessage();
                } finally {
                    // The finally block runs on success and on failure, so the connection is
                    // always disconnected.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            // When nothing is cached and the fetch fails, raw_json is empty, so parsing is skipped
            // and hotel_states keeps its previous entries.
            if (!raw_json.equals("")) {
                try {
                    JSONObject jObj = new JSONObject(raw_json);

                    // A server error is recorded in error but does not set no_connection, so no
                    // alert is shown for it.
                    if (jObj.has("error")) {
                        error = jObj.getString("error");
                    } else {
                        error = "none";
                        // The expected shape is an object whose "result" holds a "hotel_location2"
                        // array of strings; a missing key throws JSONException, handled below.
                        JSONObject result_list = jObj.getJSONObject("result");
                        JSONArray prod_top_array = result_list.getJSONArray("hotel_location2");
                        hotel_states.clear();
                        state_count = prod_top_array.length();
                        for (int i = 0; i < prod_top_array.length(); i++) {
                            Hotel_State hotel_state = new Hotel_State();
                            hotel_state.setName(prod_top_array.getString(i));
                            hotel_states.add(hotel_state);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    no_connection = true;
                    // The alert text is the exception message followed by the raw response.
                    connection_error = e.getMessage() + raw_json;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // A fetch or parse failure takes priority over the location count.
            if (no_connection) {
                connection_alert(connection_error);
            } else {
                // With zero or one location there is nothing to choose, so the activity opens with
                // STATE "none", even when one name was parsed.
                if (state_count == 1 || state_count == 0) {
                    Intent i = new Intent(c, Hotel_Activity_V2.class);
                    i.putExtra("CALENDAROPEN", 0);
                    i.putExtra("STATE", "none");
                    c.startActivity(i);
                } else {
                    hotel_dialog();
                }
            }

        }
    }

    /**
     * The dialog is shown before setContentView because ProgressDialog sets its own layout in
     * onCreate, which runs on the first show. A BadTokenException, thrown when the context has no
     * valid window, is swallowed.
     */
    public static ProgressDialog createProgressDialog(Context mContext) {

        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException error) {

        }

        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }

    /**
     * Shows the message in an untitled alert whose single OK button just cancels it.
     */
    public void connection_alert(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("");
        builder.setMessage(error);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Lists location names; tapping one opens Hotel_Activity_V2 with that name as STATE and closes
     * the outer hotel_dialog.
     */
    public class HotelStateAdapter extends RecyclerView.Adapter<HotelStateAdapter.HotelStateViewHolder> {

        /**
         * These fields shadow the outer fields of the same names, but the list is the same object
         * the outer task fills.
         */
        Context c;
        ArrayList<Hotel_State> hotel_states;

        public HotelStateAdapter(Context c, ArrayList<Hotel_State> hotel_states) {
            this.c = c;
            this.hotel_states = hotel_states;
        }

        @Override
        public HotelStateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            LayoutInflater inflater = LayoutInflater.from(c);
            View mView = inflater.inflate(R.layout.cardview_hotel_state, viewGroup, false);
            return new HotelStateViewHolder(mView);
        }

        @Override
        public void onBindViewHolder(HotelStateViewHolder holder, final int position) {
            final Hotel_State hotel_state = hotel_states.get(position);

            holder.txtName.setText(hotel_state.getName());
            holder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int p) {

                    Intent i = new Intent(c, Hotel_Activity_V2.class);
                    i.putExtra("CALENDAROPEN", 0);
                    i.putExtra("STATE", hotel_state.getName());
                    c.startActivity(i);

                    // hotel_dialog is the outer adapter's most recently built dialog, which is the
                    // one holding this list.
                    hotel_dialog.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return hotel_states.size();
        }

        public class HotelStateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ItemClickListener itemClickListener;

            TextView txtName;

            public HotelStateViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView) itemView.findViewById(R.id.txtName);

                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // Passes the current layout position, although the listener acts on the
                // Hotel_State captured when it was bound.
                itemClickListener.onItemClick(getLayoutPosition());
            }


        }
    }
}
