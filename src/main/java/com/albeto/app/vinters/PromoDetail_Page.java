/*
 * Shows one news post. onCreate reads the theme colour, the language and the post id, sets up the
 * toolbar, the back button and the view references, and then starts PostDetailJSON. That task
 * fetches the post off the main thread and fills the views in onPostExecute. onResume rebuilds the
 * side drawer with the current login status, and the toolbar's right menu item opens or closes
 * that drawer. Visible labels come from resources_language, which is set to the chosen language,
 * rather than from the activity's own resources.
 */
package com.albeto.app.vinters;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news post, by the "id" extra (from Promo_Page or a "post" notification): image, title,
 * date and text.
 */
public class PromoDetail_Page extends AppCompatActivity {
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ImageView img_item;
    TextView txtBtnBack, txtTitle, txtDate, txtContent;
    /**
     * status is the login status read from Login_Page_Activity's preferences; it is refreshed on
     * every resume so the drawer matches the current login.
     */
    String status, post_id, nav_top_color, language;
    Resources resources_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, post_id is null and string concatenation puts the text "null"
        // into the request URL.
        post_id = getIntent().getStringExtra("id");
        nav_top_color = getSharedPreferences("AppColorTheme", MODE_PRIVATE).getString("nav_top", "null");
        language = getSharedPreferences("LanguageChoices", MODE_PRIVATE).getString("language", "en");
        // Every label below is looked up through this Resources object, so it follows the saved
        // language rather than the device locale.
        resources_language = LocaleHelper.setLocale(this, language).getResources();
        setContentView(R.layout.promo_detail_page);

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
        img_item = findViewById(R.id.img_item);
        txtTitle = findViewById(R.id.txtTitle);
        txtDate = findViewById(R.id.txtDate);
        txtContent = findViewById(R.id.txtContent);
        // The task starts only after all views are found, because onPostExecute writes into them.
        new PostDetailJSON().execute();
    }

    /******* Fetch the post ********/
    public class PostDetailJSON extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        boolean no_connection = false;
        /**
         * "none" means the server sent no error text; connection_error is filled only on an
         * exception.
         */
        String connection_error = "", error = "none";
        /**
         * post stays null unless the reply had a "result" object; onPostExecute reads it only in
         * the branch where neither failure was recorded.
         */
        JSONObject post;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Login_Page_Activity.createProgressDialog(PromoDetail_Page.this);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String company_id = getSharedPreferences("AppCompanyID", MODE_PRIVATE).getString("COMPANY_ID", "");
            // Company id, post id and language are appended unencoded, so only the spaces are
            // escaped on the next call.
            String url = getResources().getString(R.string.app_url_api_hotel) + "?form=PostApps&action=postdetail&company_id=" + company_id + "&id=" + post_id + "&lang=" + language;
            String body = "";
            try {
                body = Connector.get(url.replace(" ", "%20"));
                JSONObject json = new JSONObject(body);
                // A reply with an "error" key has its text shown in place of the title; a reply
                // with neither "error" nor "result" throws JSONException and is reported like a
                // connection failure.
                if (json.has("error")) {
                    error = json.getString("error");
                } else {
                    post = json.getJSONObject("result");
                }
            } catch (IOException e) {
                no_connection = true;
                connection_error = e.getMessage();
            } catch (JSONException e) {
                no_connection = true;
                // The raw body is appended so the alert shows what the server actually returned
                // when it could not be parsed.
                connection_error = e.getMessage() + body;
            }
            // Results travel through the task's fields, so the return value carries nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // The order of checks decides what is shown: first an alert for an IO or parse
            // failure, then the server's error text in the title, and only otherwise the post
            // itself.
            if (no_connection) {
                Promo_Page.connection_alert(PromoDetail_Page.this, connection_error);
            } else if (!error.equals("none")) {
                txtTitle.setText(error);
            } else {
                txtTitle.setText(post.optString("title"));
                txtDate.setText(post.optString("date"));
                // The post content is HTML and is rendered as styled text.
                txtContent.setText(Html.fromHtml(post.optString("content"), Html.FROM_HTML_MODE_LEGACY));
                // With an empty feature_img, no load is started and the image view keeps whatever
                // the layout gives it.
                if (!post.optString("feature_img").equals("")) {
                    // fit() scales the image to the view's bounds and centerInside keeps the whole
                    // image visible; progress_animation shows while loading and img_placeholder on
                    // failure.
                    Picasso.with(PromoDetail_Page.this).load(post.optString("feature_img")).fit().centerInside()
                            .placeholder(R.drawable.progress_animation).error(R.drawable.img_placeholder).into(img_item);
                }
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
        // Only menuRight is handled here, as a toggle for the drawer on the right; other items go
        // to the superclass.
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
        // Status is read again because the user may have logged in or out on another screen before
        // returning here.
        status = new Login_Page_Activity().getPreferences(this, "status");
        new DrawerItem().DrawerItem(this, rv_drawer, status, drawer);
    }
}
