/*
 * Lists the navigation drawer items and turns each tap into an action: the drawer closes at its
 * END edge, and after a short delay the item's id picks an activity to start, a sign-out task, or
 * the hotel flow. The hotel flow runs HotelJSON, which posts the stored company id to the hotel
 * list endpoint, caches the raw reply in preferences and parses state names into the shared
 * hotel_states list. Back on the UI thread it either opens the hotel screen directly or shows a
 * bottom dialog that lists the states, where each row opens the hotel screen for that state. A
 * progress dialog covers the request, and an alert shows the error text if the request or parsing
 * fails.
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

public class Nav_SignIn_Adapter  extends RecyclerView.Adapter<Nav_SignIn_Adapter.HotDeals_ViewHolder>  {

    /**
     * Bound by position; each model's id, not its display name, decides what a tap does.
     */
    ArrayList<Drawer_Item_Model> drawer_item_models;
    Context c;
    /**
     * Rebuilt on every hotel_dialog() call; state rows and the exit button dismiss whichever
     * dialog was built last.
     */
    Dialog hotel_dialog;
    /**
     * Shared between the two steps of the hotel flow: HotelJSON fills it on the worker thread, and
     * hotel_dialog() hands the same list to HotelStateAdapter after onPostExecute.
     */
    ArrayList<Hotel_State> hotel_states = new ArrayList<>();
    Login_Page_Activity loginstatus;
    DrawerLayout drawer;


    public Nav_SignIn_Adapter(Context c, ArrayList<Drawer_Item_Model> drawer_item_models, DrawerLayout drawer) {
        this.c = c;
        this.drawer_item_models = drawer_item_models;
        this.drawer = drawer;
    }

    @Override
    public HotDeals_ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.c).inflate(R.layout.drawer_item, viewGroup, false);
        return new HotDeals_ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(HotDeals_ViewHolder viewHolder, int position) {
        // Captured as final so the listener acts on the model bound to this row now; the position
        // passed to onItemClick is not used.
        final Drawer_Item_Model drawer_item_model = drawer_item_models.get(position);
        viewHolder.filterNextTextView.setText(drawer_item_model.getName());

        viewHolder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position) {

                drawer.closeDrawer(Gravity.END);

                // let the drawer finish closing before navigating
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ids are matched by exact string; an id that matches none of these
                        // branches only closes the drawer.
                        if(drawer_item_model.getId().equals("logout")){
                            new SignOut(c,"").execute();
                        }else if(drawer_item_model.getId().equals("home")){
                            Intent i = new Intent(c, HomePage_v2.class);
                            c.startActivity(i);

                        }else if(drawer_item_model.getId().equals("profile")){
                            Intent i = new Intent(c, UserProfile_V2.class);
                            c.startActivity(i);

                        }else if(drawer_item_model.getId().equals("hotel")){
                            // The hotel item starts no activity here, because the destination
                            // depends on how many states the server returns.
                            new HotelJSON().execute();
                        }else if(drawer_item_model.getId().equals("favourite")){
                            Intent i = new Intent(c, Favourite_Activity.class);
                            c.startActivity(i);
                        }else if(drawer_item_model.getId().equals("about_us")){
                            Intent i = new Intent(c, AboutUs_Page.class);
                            c.startActivity(i);
                        }else if(drawer_item_model.getId().equals("news")){
                            Intent i = new Intent(c, Promo_Page.class);
                            c.startActivity(i);
                        }else if(drawer_item_model.getId().equals("dashboard")){
                            Intent i = new Intent(c, Dashboard_Activity.class);
                            c.startActivity(i);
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
     * Taps are forwarded in two steps: the constructor registers the holder as the row's click
     * listener, and onBindViewHolder supplies the ItemClickListener that handles them.
     */
    class HotDeals_ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView filterNextTextView;

        ItemClickListener itemClickListener;

        public HotDeals_ViewHolder(View itemView) {
            super(itemView);
            filterNextTextView =  itemView.findViewById(R.id.filterNextTextView);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener ic)
        {
            this.itemClickListener=ic;
        }

        @Override
        public void onClick(View v) {
            this.itemClickListener.onItemClick(getLayoutPosition());

        }
    }


    /**
     * Runs the hotel list request, reporting back through fields rather than the return value:
     * error, no_connection with connection_error, and state_count.
     */
    public class HotelJSON extends AsyncTask<String, String, String>
    {

        String error;
        ProgressDialog pd;
        String connection_error = "";
        boolean no_connection = false;
        /**
         * Stays at its default 0 unless a "result" object is parsed, so an error reply also takes
         * the no-picker path in onPostExecute.
         */
        int state_count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = createProgressDialog(c);
            pd.show();
        }
        @Override
        protected String doInBackground(String... strings) {

            Calendar cal = Calendar.getInstance();
            // Minute precision with hours 1 to 24 ("kk"), so two reads within the same minute
            // format identically.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US);

            String field_datesave = sdf.format(cal.getTime());

            SharedPreferences sharedPref = c.getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE);
            String json1 = sharedPref.getString("hoteljson","");
            // With no stored or an empty "datesave", the saved time falls back to now, which makes
            // the difference below 0.
            String dateBeforeString = sharedPref.getString("datesave",field_datesave);

            if(dateBeforeString.equals("")){
                dateBeforeString = field_datesave;
            }

            Date date1 = null;
            Date date2 = null;
            long difference = 0;

            try
            {
                date1 = sdf.parse( field_datesave );

                Calendar cal1 = Calendar.getInstance();

                cal1.setTime( date1 );
                date2 = sdf.parse( dateBeforeString );

                Calendar cal2 = Calendar.getInstance();

                cal2.setTime( date2 );

                long time1 = cal1.getTimeInMillis();
                long time2 = cal2.getTimeInMillis();

                // Saved time minus now, so a value saved earlier gives a negative result.
                difference = time2 - time1;

            }
            catch( ParseException execption2 )
            {
                execption2.printStackTrace();
            }

            // Seconds within one day, then whole hours: a difference of -7,200,000 ms gives -7200
            // s, -7200 % 86400 = -7200, and -7200 / 3600 = -2.
            long getDiff = difference / 1000 % 86400;
            long timediff = getDiff/3600;
            System.out.println("dfjskdfkshfksfhksf "+field_datesave+" uuuuu "+timediff );

            // Builds a form body. For example, company id "A B" becomes "&company_id=A%20B" after
            // the space is replaced.
            String data_array = "&company_id=" + c.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE).getString("COMPANY_ID","");
            data_array = data_array.replace(" ","%20");
            // Content-Length counts UTF-8 bytes of the body, so "&company_id=A%20B" gives 17.
            int postDataLength = data_array.getBytes(Charset.forName("UTF-8")).length;

            HttpsURLConnection con = null;
            DataOutputStream wr = null;
            BufferedReader in = null;
            try{
                String url  ="https://app.example/hotelbookingdev/hotel/?form=HotelApps&action=hotellist";
                URL obj = new URL(url);
                con = (HttpsURLConnection) obj.openConnection();

                //add request header
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setRequestProperty( "charset", "utf-8");
                con.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
                con.setDoOutput( true );

                // Send post request
                wr = new DataOutputStream(con.getOutputStream());
                wr.writeBytes(data_array);
                wr.flush();
                wr.close();

                // For an error status (400 or above), the getInputStream call below throws
                // IOException, which lands in the IOException handler.
                int responseCode = con.getResponseCode();
                System.out.println("\nSending 'POST' request to URL : " + url);
                System.out.println("Post parameters : " + data_array);
                System.out.println("Response Code : " + responseCode);

                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                // Lines are joined without separators, so the reply reaches the JSON parser as one
                // string.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                //print result
                System.out.println("Result : " + response.toString());
                String json = response.toString();

                // The cache is written before parsing, so a reply carrying an "error" key, or one
                // that is not valid JSON, is stored as well.
                SharedPreferences pref = c.getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("hoteljson", response.toString());
                editor.putString("datesave", field_datesave);
                editor.apply();



                try {
                    String api_result = json;
                    JSONObject mainObject = new JSONObject(api_result);
                    // A reply with an "error" key skips the list; hotel_states keeps its previous
                    // contents and state_count stays 0.
                    if (mainObject.has("error")) {
                        error = mainObject.getString("error");
                    }else{
                        error = "none";

                    JSONObject resultObject = mainObject.getJSONObject("result");
                    JSONArray locationArray = resultObject.getJSONArray("hotel_location2");

                    // Cleared before refilling so that repeated hotel taps do not append duplicate
                    // states.
                    hotel_states.clear();
                    state_count = locationArray.length();

                    // Each entry of "hotel_location2" is read as a string. For example, ["A","B"]
                    // gives two states and state_count 2, which leads to the picker dialog.
                    for (int i = 0; i < locationArray.length(); i++) {
                        Hotel_State state_list = new Hotel_State();

                        state_list.setName(locationArray.getString(i));
                        hotel_states.add(state_list);

                    }
               }
                } catch (final JSONException e) {
                    // The message is followed by the raw reply so the alert shows what failed to
                    // parse.
                    Log.e("error", "cannot fetch data 0" + e);
                    no_connection = true;
                    connection_error = e.getMessage()+response;
                }

            }
            catch(IOException e){
                Log.e("error", "cannot fetch data 1" + e);
                no_connection = true;
                connection_error = e.getMessage();
            }
            finally {
                // Runs on success and on failure, releasing the streams and the connection.
                if (wr != null) try { wr.close(); } catch (IOException ignored) {}
                if (in != null) try { in.close(); } catch (IOException ignored) {}
                if (con != null) con.disconnect();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if(no_connection){
                connection_alert(connection_error);
            }else{
                // With zero or one state there is nothing to choose from, so the hotel screen
                // opens with STATE "none" instead of a picker.
                if(state_count==1 || state_count==0){
                    Intent i = new Intent(c, Hotel_Activity_V2.class);
                    i.putExtra("CALENDAROPEN",0);
                    i.putExtra("STATE","none");
                    c.startActivity(i);
                }else{
                    hotel_dialog();
                }
            }


        }
    }

    /**
     * Builds and shows a full-width dialog anchored to the bottom, with a toolbar-coloured title
     * strip and a list of hotel_states; it expects HotelJSON to have filled that list first.
     */
    private void hotel_dialog() {


        SharedPreferences sharedinfo = c.getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);

        String primary   = sharedinfo.getString("primary","null");
        String secondary   = sharedinfo.getString("secondary","null");
        String tertiary   = sharedinfo.getString("tertiary","null");
        String button   = sharedinfo.getString("button","null");
        String title   = sharedinfo.getString("title","null");
        String dashboard   = sharedinfo.getString("dashboard","null");
        String nav_top   = sharedinfo.getString("nav_top","null");
        String logo   = sharedinfo.getString("logo","null");
        String icon   = sharedinfo.getString("icon","null");
        String toolbar   =sharedinfo.getString("toolbar","null");
        int Color_Transparent = sharedinfo.getInt("transparent",0);

        View view = (LayoutInflater.from(c)).inflate(R.layout.popup_hotel, null);

        RecyclerView hotel_state_rv = view.findViewById(R.id.hotel_state_rv);

        RelativeLayout title_layout = view.findViewById(R.id.title_layout);
        TextView txtBigTitle = view.findViewById(R.id.txtBigTitle);
        Button exitBtn = view.findViewById(R.id.exitBtn);
        RelativeLayout main_layout = view.findViewById(R.id.main_layout);

        txtBigTitle.setTextColor(c.getResources().getColor(R.color.white));
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners get a 30px curve.
        gd.setCornerRadii(new float[]{30,30,30,30, 0, 0, 0, 0});
        // The "toolbar" preference must hold a colour string that parseColor accepts; its "null"
        // default makes parseColor throw IllegalArgumentException.
        gd.setColor(Color.parseColor(toolbar));
        title_layout.setBackgroundDrawable(gd);

        main_layout.setBackgroundColor(c.getResources().getColor(R.color.white));


        hotel_dialog = new Dialog(c);
        hotel_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hotel_dialog.setContentView(view);
        hotel_dialog.setCancelable(true);
        // The current window attributes are copied so that only the width changes, to
        // MATCH_PARENT.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(hotel_dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // A transparent window background lets the rounded title corners show instead of the
        // default dialog frame.
        hotel_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        hotel_dialog.getWindow().setAttributes(layoutParams);
        hotel_dialog.getWindow().setGravity(Gravity.BOTTOM);
        hotel_dialog.show();


        HotelStateAdapter stateAdapter = new HotelStateAdapter(c,hotel_states);
        hotel_state_rv.setAdapter(stateAdapter);
        hotel_state_rv.setLayoutManager(new LinearLayoutManager(c));

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotel_dialog.dismiss();
            }
        });

    }

    /**
     * Creates, shows and styles a non-cancelable progress dialog that uses the app's own layout
     * over a transparent background.
     */
    public static ProgressDialog createProgressDialog(Context mContext){
        ProgressDialog dialog = new ProgressDialog(mContext);
        try {
            // show() throws BadTokenException when the context's window is no longer valid; it is
            // swallowed, and the dialog is still returned.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Called after show() because the dialog builds its own layout when it is first shown,
        // which would replace a content view set earlier.
        dialog.setContentView(R.layout.progressdialog);
        return dialog;
    }

    /**
     * Shows the given text in an alert with an empty title and one OK button that cancels it.
     */
    public void connection_alert(String result){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("");
        builder.setMessage(result);

        builder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }


    public class Hotel_State{
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        String name;
    }

    /**
     * Lists the state names for the picker dialog; a tap opens the hotel screen filtered to that
     * state.
     */
    public class HotelStateAdapter extends RecyclerView.Adapter<HotelStateAdapter.HotelStateViewHolder>{
        ArrayList<Hotel_State> hotel_states;
        /**
         * Shadows the outer adapter's c; the same context is passed in from hotel_dialog().
         */
        Context c;

        public HotelStateAdapter(Context c, ArrayList<Hotel_State> hotel_states) {
            this.c = c;
            this.hotel_states = hotel_states;
        }

        @Override
        public HotelStateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = (LayoutInflater.from(this.c)).inflate(R.layout.cardview_hotel_state, viewGroup, false);
            return new HotelStateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HotelStateViewHolder viewHolder, int position) {
            final Hotel_State hotel_state = hotel_states.get(position);
            viewHolder.txtName.setText(hotel_state.getName());

            viewHolder.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Uses the state captured at bind time rather than the position argument.
                    Intent intent = new Intent(c, Hotel_Activity_V2.class);
                    intent.putExtra("CALENDAROPEN",0);
                    intent.putExtra("STATE",hotel_state.getName());
                    c.startActivity(intent);

                    // Closes the picker dialog owned by the enclosing Nav_SignIn_Adapter once the
                    // hotel screen has been started.
                    hotel_dialog.dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return hotel_states.size();
        }

        public class HotelStateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtName;
            ItemClickListener itemClickListener;
            public HotelStateViewHolder(View itemView) {
                super(itemView);

                txtName = (TextView)itemView.findViewById(R.id.txtName);
                itemView.setOnClickListener(this);
            }

            public void setItemClickListener(ItemClickListener ic)
            {
                this.itemClickListener=ic;
            }

            @Override
            public void onClick(View v) {
                // Reports the row's current layout position to the listener set in
                // onBindViewHolder.
                this.itemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

}
