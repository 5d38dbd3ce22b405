/*
 * Lists the company's news posts. onCreate reads the theme colour and language, sets up the
 * toolbar, the back button and the list, and then starts PostListJSON. That task fetches the post
 * list in the background into the shared posts list, and onPostExecute either shows an alert or
 * attaches a new PostAdapter that reads the same list. Each row shows the title, the date and an
 * optional image loaded with Picasso. connection_alert is static, so the detail screen reuses it.
 * onResume rebuilds the drawer with the current login status.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * The company's news (the drawer's "news" item and the promo buttons): one card per post, newest
 * first; a card opens PromoDetail_Page with the post's id.
 */
public class Promo_Page extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer, rv_promo;
    TextView txtBtnBack, txtMessage;
    String status, nav_top_color, language;
    Resources resources_language;
    /**
     * posts is written by PostListJSON on its background thread and read by PostAdapter on the UI
     * thread; the adapter is attached only after the load has finished.
     */
    ArrayList<JSONObject> posts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nav_top_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        resources_language = LocaleHelper.setLocale(this, language).getResources();
        setContentView(R.layout.promo_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle(resources_language.getString(R.string.news));
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        rv_drawer = findViewById(R.id.rv_drawer);
        status = new Login_Page_Activity().getPreferences(this, "status");
        txtBtnBack = findViewById(R.id.txtBtnBack);
        txtBtnBack.setText(resources_language.getString(R.string.back));
        ((LinearLayout) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtMessage = findViewById(R.id.txtMessage);
        // The "no result" text is set up front; its visibility is decided only after the list has
        // loaded.
        txtMessage.setText(resources_language.getString(R.string.no_result));
        rv_promo = findViewById(R.id.rv_promo);
        // A LinearLayoutManager with default settings gives a vertical list of cards.
        rv_promo.setLayoutManager(new LinearLayoutManager(this));
        new PostListJSON().execute();
    }

    /******* Fetch the company's posts ********/
    public class PostListJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        /**
         * Holds the exception text shown in the alert when the fetch or the parse fails.
         */
        String connection_error = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(Promo_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE).getString("COMPANY_ID", "");
            // This request has no post id, unlike the detail request; the "postlist" action
            // returns all posts for the company and language.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=PostApps&action=postlist&company_id=" + company_id + "&lang=" + language;
            String body = "";
            try {
                body = Connector.get(url.replace(" ", "%20"));
                // The reply must be an object holding a "result" array. Anything else, such as an
                // object without "result", throws JSONException and leads to the alert with the
                // raw body.
                JSONArray result = new JSONObject(body).getJSONArray("result");
                // Cleared only after the array has parsed, so a failed load leaves the earlier
                // posts in place.
                posts.clear();
                for (int i = 0; i < result.length(); i++) {
                    // Each array element must be a JSON object; one non-object element throws and
                    // stops the loop partway.
                    posts.add(result.getJSONObject(i));
                }
            } catch (IOException e) {
                no_connection = true;
                connection_error = e.getMessage();
            } catch (JSONException e) {
                no_connection = true;
                connection_error = e.getMessage() + body;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if (no_connection) {
                connection_alert(Promo_Page.this, connection_error);
            } else {
                // For example, a reply of {"result":[]} leaves posts at size 0, so the message
                // becomes visible; any post hides it.
                txtMessage.setVisibility(posts.size() == 0 ? View.VISIBLE : View.GONE);
                // A new adapter is created on every successful load, so the RecyclerView never
                // binds rows before the data is ready.
                rv_promo.setAdapter(new PostAdapter());
            }
        }
    }

    public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {
        @NonNull
        @Override
        public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view to the list itself.
            return new PostViewHolder(LayoutInflater.from(Promo_Page.this).inflate(R.layout.cardview_promo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostViewHolder holder, int position) {
            // Declared final so the click listener below captures this row's post.
            final JSONObject post = posts.get(position);
            holder.txtTitle.setText(post.optString("title"));
            holder.txtDate.setText(post.optString("date"));
            // The list crops the image to fill the card (centerCrop), while the detail screen
            // shows the whole image.
            if (!post.optString("feature_img").equals("")) {
                Picasso.with(Promo_Page.this).load(post.optString("feature_img")).fit().centerCrop()
                        .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(holder.img_item);
            } else {
                // A recycled holder may still have a load running for an earlier post, so it is
                // cancelled before the placeholder is set; otherwise the old image could land on
                // this row.
                Picasso.with(Promo_Page.this).cancelRequest(holder.img_item);
                holder.img_item.setImageResource(R.drawable.img_placeholder);
            }
            // The listener is set again on every bind so a recycled row opens the post it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Promo_Page.this, PromoDetail_Page.class);
                    // The id goes in as a string under "id", the extra PromoDetail_Page reads in
                    // onCreate.
                    intent.putExtra("id", post.optString("id"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }

        public class PostViewHolder extends RecyclerView.ViewHolder {
            ImageView img_item;
            TextView txtTitle, txtDate;

            public PostViewHolder(View itemView) {
                super(itemView);
                img_item = itemView.findViewById(R.id.img_item);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDate = itemView.findViewById(R.id.txtDate);
            }
        }
    }

    /**
     * Static, so other screens can pass their own context; the dialog has an empty title and an OK
     * button that only dismisses it.
     */
    static void connection_alert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("").setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuRight is handled; it opens or closes the right-hand drawer depending on its
        // current state.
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
        // Status is read again on each resume so the drawer reflects a login or logout made on
        // another screen.
        status = new Login_Page_Activity().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
    }
}
