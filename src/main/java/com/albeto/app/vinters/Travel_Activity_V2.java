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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Travel places of one category near a point, nearest first. Started from the hotel list's and the
 * hotel overview's nearby search with latitude, longitude, place_name (the locality) and search_by
 * (eat, play, shop, see, other or stay); the filter saved in ChosenTravelSearch/advopt narrows the
 * list. A row opens Travel_Details_V2.
 */
public class Travel_Activity_V2 extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_travel;
    TextView txtBtnBack, txtTitle, txtMessage;
    ImageView imgBtnBack;
    LinearLayout btnBack;
    Login_Page_Activity loginstatus;
    String status, place_name, search_by, advopt;
    double latitude, longitude;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    ArrayList<Model_Travel> model_travels = new ArrayList<>();
    String nav_top_color;
    Context context_language;
    Resources resources_language;
    String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_activity_v2);

        Bundle extras = getIntent().getExtras();
        latitude = extras.getDouble("latitude");
        longitude = extras.getDouble("longitude");
        place_name = extras.getString("place_name");
        search_by = extras.getString("search_by");
        advopt = getSharedPreferences("ChosenTravelSearch", MODE_PRIVATE).getString("advopt", "");

        nav_top_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        context_language = LocaleHelper.setLocale(this, language);
        resources_language = context_language.getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toggle.setDrawerIndicatorEnabled(false);
        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        status = loginstatus.getPreferences(this, "status");
        Log.d("status", status);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        rv_travel = (RecyclerView) findViewById(R.id.rv_travel);

        txtBtnBack.setText(resources_language.getString(R.string.back));
        txtTitle.setText(place_name);
        txtMessage.setText(resources_language.getString(R.string.no_result));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new Travel_JSON().execute();
    }

    public String addLangAPI(String Url) {
        if (!language.isEmpty() && !language.equalsIgnoreCase("null")) {
            Url = Url + "&lang=" + language;
        }
        return Url;
    }

    /**
     * Loads the places of search_by around the point: {"result":[{pid, post_name, ctitle, category, ccity,
     * cstate, distance, overall_total_rating}]}.
     */
    public class Travel_JSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(Travel_Activity_V2.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String link = "https://reviews.example/on/guide/" + place_name + "/" + search_by + "?lat=" + latitude
                    + "&lng=" + longitude + "&advopt=" + advopt + "&deviceType=computer";
            link = addLangAPI(link).replace(" ", "%20");
            try {
                String response = Connector.get(link);
                try {
                    JSONArray result = new JSONObject(response).getJSONArray("result");
                    model_travels.clear();
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        Model_Travel model_travel = new Model_Travel();
                        model_travel.setPid(item.getString("pid"));
                        model_travel.setPost_name(item.getString("post_name"));
                        model_travel.setCtitle(item.getString("ctitle"));
                        model_travel.setCate(item.getString("category"));
                        model_travel.setCcity(item.getString("ccity"));
                        model_travel.setCstate(item.getString("cstate"));
                        model_travel.setDistance(item.getDouble("distance"));
                        model_travel.setOverall_total_rating(item.getDouble("overall_total_rating"));
                        model_travels.add(model_travel);
                    }
                } catch (JSONException e) {
                    no_connection = true;
                    connection_error = e.getMessage() + response;
                }
            } catch (IOException e) {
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
                txtMessage.setVisibility(model_travels.isEmpty() ? View.VISIBLE : View.GONE);
                rv_travel.setAdapter(new TravelAdapter(Travel_Activity_V2.this, model_travels));
                rv_travel.setLayoutManager(new LinearLayoutManager(Travel_Activity_V2.this));
            }
        }
    }

    public class TravelAdapter extends RecyclerView.Adapter<TravelAdapter.TravelViewHolder> {
        Context c;
        ArrayList<Model_Travel> model_travels;

        public TravelAdapter(Context c, ArrayList<Model_Travel> model_travels) {
            this.c = c;
            this.model_travels = model_travels;
        }

        @Override
        public TravelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TravelViewHolder(LayoutInflater.from(c).inflate(R.layout.cardview_travel, parent, false));
        }

        @Override
        public void onBindViewHolder(TravelViewHolder holder, int position) {
            final Model_Travel model_travel = model_travels.get(position);
            holder.txtName.setText(model_travel.getCtitle());
            holder.txtAddress.setText(model_travel.getCcity() + ", " + model_travel.getCstate());
            holder.txtDistance.setText(String.format("%.1f km", model_travel.getDistance()));
            holder.txtRating.setText(String.format("%.1f", model_travel.getOverall_total_rating()));
            Picasso.with(c).load("http://storage.picstore.example/image/travel/upload/" + model_travel.getPid() + "/re-image1.jpg")
                    .fit().centerCrop().placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(c, Travel_Details_V2.class);
                    i.putExtra("PLACE_NAME", place_name);
                    i.putExtra("SEARCH_BY", model_travel.getCate());
                    i.putExtra("PID", model_travel.getPid());
                    i.putExtra("POST_NAME", model_travel.getPost_name());
                    c.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return model_travels.size();
        }

        public class TravelViewHolder extends RecyclerView.ViewHolder {
            ImageView img_item;
            TextView txtName, txtAddress, txtDistance, txtRating;

            public TravelViewHolder(View itemView) {
                super(itemView);
                img_item = (ImageView) itemView.findViewById(R.id.img_item);
                txtName = (TextView) itemView.findViewById(R.id.txtName);
                txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
                txtDistance = (TextView) itemView.findViewById(R.id.txtDistance);
                txtRating = (TextView) itemView.findViewById(R.id.txtRating);
            }
        }
    }


    public void connection_alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(msg).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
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
        status = loginstatus.getPreferences(this, "status");
        if (status.equals("1")) {
            checkingAgentStatus();
        }
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
    }

    /** An empty agent signs the user out and goes home; otherwise the agent is checked with the server. */
    private void checkingAgentStatus() {
        String key = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("agent", "null");
        if (key.equals("") || key.equals("null")) {
            SharedPreferences.Editor editor_remove = getSharedPreferences("LoginItemUser", MODE_PRIVATE).edit();
            editor_remove.putString("agent", "");
            editor_remove.putString("access_key", "");
            editor_remove.putString("aKey", "");
            editor_remove.putString("role", "");
            editor_remove.apply();
            loginstatus.setPreferences(this, "status", "0");
            Intent intent = new Intent(this, HomePage_v2.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            new AgentCheckingClass().checkingAgentStatus(this);
        }
    }
}
