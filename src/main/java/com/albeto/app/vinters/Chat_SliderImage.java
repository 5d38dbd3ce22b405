/*
 * Shows a full-screen image viewer. The launching intent supplies a list of image URLs, a start
 * position, a title and a date. A ViewPager pages through one fragment per URL, and a row of
 * thumbnails lets the user jump to any page. mainDataDefault reads theme colours, company and
 * agent values and the chosen language from shared preferences, and it must run before the toolbar
 * colour or localized strings are used. On every resume the navigation drawer is rebuilt through
 * DrawerItem. When the stored login status is "1", the agent record is checked, and an empty
 * record logs the user out to the home page.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Chat_SliderImage extends AppCompatActivity {
    Context contextpage;
    int position_image;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    private LinearLayout thumbnailsContainer;
    private BitmapFactory.Options options;
    String date, title, company_id, agent, language;
    Context context_language;
    Resources resources_language;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    LinearLayout btnBack;
    ImageView imgBtnBack;
    TextView txtBtnBack;
    Login_Page_Activity loginstatus;
    String statuslogin, outgoing_chat, primary_color, secondary_color, tertiary_color, quaternary_color, quinary_color, button_color, title_color, dashboard_color, nav_top_color, logo_color, icon_color, toolbar_color;
    int transparent_color;
    TextView txttitle, txtdate;
    ArrayList<String> thumbnail_url = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent list replaces the empty list created at field initialisation; its order fixes
        // both the pager page indexes and the thumbnail indexes.
        thumbnail_url = (ArrayList<String>) this.getIntent().getStringArrayListExtra("thumbnail_url");
        Bundle bundle = this.getIntent().getExtras();
        title = bundle.getString("title");
        date = bundle.getString("date");
        // Bundle.getInt returns 0 when "position" is absent, so the viewer then opens on the first
        // image.
        position_image = bundle.getInt("position");
        setContentView(R.layout.image_slider);
        contextpage = this;
        // contextpage must be assigned first because mainDataDefault hands it to LocaleHelper, and
        // nav_top_color must be loaded before the toolbar colour below is parsed.
        mainDataDefault();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The stored "nav_top" value must be a colour string that Color.parseColor accepts, such
        // as "#1a2b3c".
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Disabling the indicator after syncState hides the toolbar's drawer icon; the right-side
        // drawer is opened from the menu item handled in onOptionsItemSelected instead.
        toggle.setDrawerIndicatorEnabled(false);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Only the exact lowercase string "#ffffff" gets a black status bar; any other value,
            // including "#FFFFFF", is parsed and used as the status bar colour.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }

        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);
        loginstatus = new Login_Page_Activity();
        // onResume reads this status again, so the value kept here matters only until the first
        // resume.
        statuslogin = loginstatus.getPreferences(this, "status");
        Log.d("status", statuslogin);

        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        txtBtnBack = (TextView) findViewById(R.id.txtBtnBack);

        // resources_language comes from a context localized to the stored language, so this label
        // follows the in-app language choice rather than the device locale.
        txtBtnBack.setText(resources_language.getString(R.string.back));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);

        txttitle = (TextView) findViewById(R.id.txttitle);
        txtdate = (TextView) findViewById(R.id.txtdate);
        // The date view stays hidden even though setDefault later fills in its text.
        txtdate.setVisibility(View.GONE);
        txttitle.setText(title);

        setDefault();
    }

    /**
     * Reloads preferences, labels the date, attaches a pager adapter over thumbnail_url, opens the
     * chosen image and builds the thumbnail row; calling it a second time would append a second
     * set of thumbnails, because inflateThumbnails never clears the container.
     */
    public void setDefault() {
        mainDataDefault();
        txtdate.setText(resources_language.getString(R.string.updated_at) + " " + date);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), thumbnail_url);
        viewPager.setAdapter(adapter);
//     displaying selected image first
        viewPager.setCurrentItem(position_image);
        // Thumbnails are added in list order, so thumbnail i and pager page i show the same URL.
        inflateThumbnails();
    }

    /**
     * Missing string keys fall back to the literal text "null", the transparent colour to 0, the
     * company id to "" and the language to "en"; the last two lines derive the localized resources
     * that all user-facing strings here come from.
     */
    public void mainDataDefault() {
        SharedPreferences preferences = this.getSharedPreferences("AppColorTheme", Context.MODE_PRIVATE);
        primary_color = preferences.getString("primary", "null");
        secondary_color = preferences.getString("secondary", "null");
        tertiary_color = preferences.getString("tertiary", "null");
        quaternary_color = preferences.getString("quaternary", "null");
        quinary_color = preferences.getString("quinary", "null");
        button_color = preferences.getString("button", "null");
        title_color = preferences.getString("title", "null");
        dashboard_color = preferences.getString("dashboard", "null");
        nav_top_color = preferences.getString("nav_top", "null");
        logo_color = preferences.getString("logo", "null");
        icon_color = preferences.getString("icon", "null");
        toolbar_color = preferences.getString("toolbar", "null");
        transparent_color = preferences.getInt("transparent", 0);
        outgoing_chat = preferences.getString("outgoing_chat", "null");

        SharedPreferences sharedPref2 = this.getSharedPreferences("AppCompanyID", Context.MODE_PRIVATE);
        company_id = sharedPref2.getString("COMPANY_ID", "");

        SharedPreferences preferences_agent = this.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        agent = preferences_agent.getString("agent", "null");

        SharedPreferences language_sharedprefs = this.getSharedPreferences("LanguageChoices", Context.MODE_PRIVATE);
        language = language_sharedprefs.getString("language", "en");

        if (!LocaleHelper.getLanguage(contextpage).equals(language)) {

        }
        context_language = LocaleHelper.setLocale(contextpage, language);
        resources_language = context_language.getResources();
    }

    /**
     * Only the sign of step matters: a positive value moves one page forward and zero or a
     * negative value moves one page back. Moves are clamped to the ends, so with 3 images on page
     * 2, a forward click leaves the pager unchanged.
     */
    private View.OnClickListener onClickListener(final int step) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step > 0) {
                    if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else {
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
            }
        };
    }

    /*
      Inflating the thumbnails layout dynamically.
      When the thumbnail is selected below view pager
      will be changed to position of thumbnail image
     */
    private void inflateThumbnails() {
        for (int i = 0; i < thumbnail_url.size(); i++) {
            // The item is inflated with a null parent, so layout parameters declared on the item
            // layout's root are not applied when it is added to the container.
            View item = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView thumbnail = (ImageView) item.findViewById(R.id.img_thumb);
            // Each listener captures its own index i, so a tap jumps straight to the matching
            // page.
            thumbnail.setOnClickListener(onChagePageClickListener(i));
//             downloading image using Picasso library

            String url_medium = thumbnail_url.get(i);

            // Thumbnails load the URL exactly as given, while pager pages load a larger variant.
            // The progress animation shows until the load finishes, and img_placeholder replaces
            // any load that fails.
            Picasso.with(this)
                    .load(url_medium)
                    .fit().centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(thumbnail);
            thumbnailsContainer.addView(item);
        }
    }

    /*
      When any of the thumbnail is selected,
      view pager will be set to selected image position
     */
    private View.OnClickListener onChagePageClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        };
    }

    /**
     * show() is called before setContentView, so the custom layout replaces the content of a
     * dialog that is already on screen. If the context's window token is invalid, the
     * BadTokenException is caught, and the dialog is still made non-cancelable, styled and
     * returned.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        final ProgressDialog dialog = new ProgressDialog(context);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(false);

        // below code only for custom image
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
        // Only menuRight is handled here: it closes the right drawer when it is open and opens it
        // otherwise, and every other item goes to the superclass.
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
        // The status is re-read on each resume, so a login or logout made in another screen is
        // reflected in the drawer items and the agent check.
        statuslogin = loginstatus.getPreferences(this, "status");

        DrawerItem drawerItem = new DrawerItem();
        // DrawerItem(...) is an ordinary method rather than a constructor; it stores these
        // arguments and fills rv_drawer with the item list for this status.
        drawerItem.DrawerItem(this, rv_drawer, statuslogin, drawer);

        if (statuslogin.equals("1")) {
            checkingAgentStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * A missing or empty agent blanks the stored credentials, sets the login status to "0" and
     * starts HomePage_v2 with NEW_TASK and CLEAR_TASK, which removes this activity and the rest of
     * the back stack. Otherwise AgentCheckingClass performs its own check.
     */
    private void checkingAgentStatus() {

        SharedPreferences sharedPref = getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE);
        String agent = sharedPref.getString("agent", "null");

        if (agent.equals("") || agent.equals("null")) {
            SharedPreferences.Editor editor = this.getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit();
            editor.putString("agent", "");
            editor.putString("access_key", "");
            editor.putString("aKey", "");
            editor.putString("role", "");
            editor.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(this, "status", "0");

            Intent newIntent = new Intent(this, HomePage_v2.class);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newIntent);
        } else {
            AgentCheckingClass agentCheckingClass = new AgentCheckingClass();
            agentCheckingClass.checkingAgentStatus(this);
        }
    }

    /**
     * Shows a titleless dialog with the given message and a single OK button that cancels it.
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
     * The class is static and public so the fragment manager can recreate it without an outer
     * activity instance. The URL travels in the arguments bundle, so a recreated fragment still
     * knows which image to show.
     */
    public static class Review_Image_Fragment extends Fragment {
        private String imageResource;
        String image_first;

        public static Review_Image_Fragment getInstance(String imageResource) {
            Review_Image_Fragment fragmentFirst = new Review_Image_Fragment();
            Bundle args = new Bundle();
            args.putString("image_source", imageResource);
            fragmentFirst.setArguments(args);
            return fragmentFirst;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The argument is read in onCreate, so imageResource is set before onViewCreated uses
            // it.
            imageResource = getArguments().getString("image_source");
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.imageslider_fragment_page, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            ImageView smallImage = (ImageView) view.findViewById(R.id.image);

            String url_medium = imageResource;
            // Every "_m.jpg" in the URL becomes "_l.jpg", so ".../photo_m.jpg" loads
            // ".../photo_l.jpg"; a URL without that text is loaded unchanged.
            String url_large = url_medium.toString().replace("_m.jpg", "_l.jpg");

            Picasso.with(getActivity())
                    .load(url_large)
                    .fit().centerInside()
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(smallImage);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * View Pager Adapter
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter keeps the list reference it was given rather than a copy, so getCount and
         * getItem read the activity's current list; getItem builds a fresh fragment for each call
         * the pager makes.
         */
        private ArrayList<String> images;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> imagesList) {
            super(fm);
            this.images = imagesList;
        }

        @Override
        public Fragment getItem(int position) {
            return Review_Image_Fragment.getInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
