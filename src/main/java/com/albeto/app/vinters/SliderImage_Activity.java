/*
 * Shows a full-screen, swipeable gallery of images passed in the launching Intent, with a strip of
 * tappable thumbnails and a right-side navigation drawer. onCreate reads the image and thumbnail
 * path lists, the title, the date and the start position from the extras. It colours the toolbar
 * and status bar from the stored theme. It then hands the image list to ViewPagerAdapter, which
 * creates one Review_Image_Fragment per page; each fragment loads its image with Picasso. Tapping
 * thumbnail i selects page i, so both lists must line up. On each resume the activity re-reads the
 * login status, may run the agent check, and rebuilds the drawer.
 */
package com.albeto.app.vinters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class SliderImage_Activity extends AppCompatActivity {

    /**
     * Pager whose pages come from image_url; the thumbnail click listeners act on it by page
     * index.
     */
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    TextView txttitle, txtdate;
    Login_Page_Activity loginstatus;
    String title, date;
    DrawerLayout drawer;
    RecyclerView rv_drawer;
    ArrayList<Drawer_Item_Model> drawer_item_models = new ArrayList<>();
    private BitmapFactory.Options options;
    String status;
    private LinearLayout thumbnailsContainer;

    String primary_color, secondary_color, tertiary_color, button_color, title_color, dashboard_color, nav_top_color,
            logo_color, icon_color, toolbar_color;

    int transparent_color;
    int position_image;
    /**
     * Server-relative image paths, one per pager page; onCreate replaces this list with the
     * Intent's list.
     */
    ArrayList<String> image_url = new ArrayList<>();
    /**
     * Server-relative thumbnail paths; index i must match page i of image_url, because a tap on
     * thumbnail i selects that page index.
     */
    ArrayList<String> thumbnail_url = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        image_url = getIntent().getStringArrayListExtra("image_url");
        thumbnail_url = getIntent().getStringArrayListExtra("thumbnail_url");

        Bundle bundle = getIntent().getExtras();

        // Title and date fill the header, and position sets the starting page; getInt yields 0
        // when the key is absent.
        title = bundle.getString("title");
        date = bundle.getString("date");
        position_image = bundle.getInt("position");

        SharedPreferences shared = getSharedPreferences("AppColorTheme", MODE_PRIVATE);
        primary_color = (shared.getString("primary", "null"));
        secondary_color = (shared.getString("secondary", "null"));
        tertiary_color = (shared.getString("tertiary", "null"));
        button_color = (shared.getString("button", "null"));
        title_color = (shared.getString("title", "null"));
        dashboard_color = (shared.getString("dashboard", "null"));
        nav_top_color = (shared.getString("nav_top", "null"));
        logo_color = (shared.getString("logo", "null"));
        icon_color = (shared.getString("icon", "null"));
        toolbar_color = (shared.getString("toolbar", "null"));
        transparent_color = (shared.getInt("transparent", 0));

        setContentView(R.layout.image_slider);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // nav_top must hold a colour string that Color.parseColor accepts; the "null" fallback
        // would make it throw IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(nav_top_color));

        // The toolbar title is blanked so the heading shows only in txttitle.
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The toggle stays registered as a drawer listener, but its icon is hidden; the drawer
        // opens instead from the menuRight item in onOptionsItemSelected.
        toggle.setDrawerIndicatorEnabled(false);

        // setStatusBarColor exists from API 21; the two flags make the window paint its own status
        // bar background instead of a translucent one.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // A white top colour is swapped for black on the status bar only, and the toolbar
            // stays white. The match is exact and case-sensitive, so "#FFFFFF" takes the else
            // branch and is used as is.
            if (nav_top_color.equals("#ffffff")) {
                window.setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                window.setStatusBarColor(Color.parseColor(nav_top_color));
            }
        }


        rv_drawer = (RecyclerView) findViewById(R.id.rv_drawer);

        loginstatus = new Login_Page_Activity();
        // Login status string read from preferences; onResume reads it again before using it.
        status = loginstatus.getPreferences(SliderImage_Activity.this, "status");
        Log.d("status", status);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        thumbnailsContainer = (LinearLayout) findViewById(R.id.container);

        txttitle = (TextView) findViewById(R.id.txttitle);
        txtdate = (TextView) findViewById(R.id.txtdate);
        // The text is set, but the view is hidden on the next line, so no date appears on this
        // screen.
        txtdate.setText("Updated at " + date);
        txtdate.setVisibility(View.GONE);
        txttitle.setText(title);

        adapter = new ViewPagerAdapter(getSupportFragmentManager(), image_url);
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because without an adapter the pager has no pages to move to.
        // Example: position 2 with five images opens on the third image.
        viewPager.setCurrentItem(position_image);
        inflateThumbnails();

    }



    private View.OnClickListener onClickListener(final int direction) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (direction > 0) {
                    if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                } else if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        };
    }

    /**
     * Inflates one thumbnail item per path into thumbnailsContainer, in list order, so child i of
     * the container maps to page i. Each path is appended to a fixed media host prefix. Picasso
     * shows the progress animation while loading and img_placeholder on failure. An empty list
     * adds nothing, and the pager still works.
     */
    private void inflateThumbnails() {
        for (int i = 0; i < thumbnail_url.size(); i++) {
            // With a null parent, the item gets no layout params at inflate time; addView below
            // gives it the container's defaults.
            View layoutView = getLayoutInflater().inflate(R.layout.imageslider_item_image, null);
            ImageView img_thumb = (ImageView) layoutView.findViewById(R.id.img_thumb);
            img_thumb.setOnClickListener(onChagePageClickListener(i));
            Picasso.with(SliderImage_Activity.this)
                    .load("https://media.example" + thumbnail_url.get(i)).fit().centerInside().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(img_thumb);
            thumbnailsContainer.addView(layoutView);
        }
    }

    /**
     * Static so the framework can recreate it with its no-argument constructor. For that reason
     * the image path travels in the arguments Bundle, which is restored on recreation, rather than
     * in a constructor.
     */
    public static class Review_Image_Fragment extends Fragment {

        String image_first;
        private String imageResource;

        /**
         * Factory called by ViewPagerAdapter.getItem; it stores the path under image_source for
         * onCreate to read back.
         */
        public static Review_Image_Fragment getInstance(String imageResource) {
            Review_Image_Fragment f = new Review_Image_Fragment();
            Bundle args = new Bundle();
            args.putString("image_source", imageResource);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read in onCreate so the path is set before onViewCreated loads the image.
            imageResource = getArguments().getString("image_source");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.imageslider_fragment_page, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ImageView img_fullscreen = (ImageView) view.findViewById(R.id.image);

            // fit() waits until the ImageView is measured and then scales the download to its
            // size; centerInside keeps the whole image visible without cropping.
            Picasso.with(getActivity())
                    .load("https://media.example" + imageResource).fit().centerInside().placeholder(R.drawable.progress_animation)
                    .error(R.drawable.img_placeholder)
                    .into(img_fullscreen);

        }



        @Override
        public void onDestroy() {
            super.onDestroy();

        }

    }

    /**
     * Captures the index as final so each listener selects its own page. Example: the third
     * thumbnail's listener always calls setCurrentItem(2).
     */
    private View.OnClickListener onChagePageClickListener(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(index);
            }
        };
    }

    /**
     * Shows the dialog first, then applies the non-cancelable flag, a transparent background and
     * the custom progress layout. Setting the content after show() replaces the layout that
     * ProgressDialog installs when it is created. The user cannot cancel the returned dialog, so
     * the caller must dismiss it.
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

    /**
     * Page count and content come from the list passed in. FragmentStatePagerAdapter destroys
     * off-screen fragments but keeps their state, so getItem may run again for the same position
     * when the user swipes back.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> images;

        public ViewPagerAdapter(FragmentManager fm, ArrayList<String> images) {
            super(fm);
            this.images = images;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menuRight) {
            // The drawer sits on the right edge. The same menu item opens it, or closes it if it
            // is already open, and returning true marks the item as handled.
            if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            } else {
                drawer.openDrawer(Gravity.RIGHT);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is re-read on each resume rather than reusing the onCreate value, so a change
        // saved while this screen was paused takes effect.
        status = loginstatus.getPreferences(SliderImage_Activity.this, "status");
        // Only status "1" triggers the agent check; any other value goes straight to rebuilding
        // the drawer.
        if (status.equals("1")) {
            checkingAgentStatus();
        }

        // Drawer contents are rebuilt from status on every resume, after the check above.
        new DrawerItem().DrawerItem(SliderImage_Activity.this, rv_drawer, status, drawer);


    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * An absent agent key yields the "null" default, so missing and empty values both count as
     * logged out. Example: with no agent entry, the login keys are cleared, status becomes "0" and
     * the app restarts at HomePage_v2. Otherwise AgentCheckingClass takes over.
     */
    private void checkingAgentStatus() {
        String key = getSharedPreferences("LoginItemUser", MODE_PRIVATE).getString("agent", "null");

        if ((key.equals("") || key.equals("null"))) {
            SharedPreferences shared_remove = SliderImage_Activity.this.getSharedPreferences("LoginItemUser", MODE_PRIVATE);
            SharedPreferences.Editor editor_remove = shared_remove.edit();
            editor_remove.putString("agent", "");
            editor_remove.putString("access_key", "");
            editor_remove.putString("aKey", "");
            editor_remove.putString("role", "");
            // apply() writes in the background but changes the in-memory values at once, so
            // screens opened next already see the cleared keys.
            editor_remove.apply();

            loginstatus = new Login_Page_Activity();
            loginstatus.setPreferences(SliderImage_Activity.this, "status", "0");

            Intent intent = new Intent(SliderImage_Activity.this, HomePage_v2.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task, so Back cannot return to
            // this gallery after the logout.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            new AgentCheckingClass().checkingAgentStatus(SliderImage_Activity.this);
        }
    }

    /**
     * Shows content in an untitled dialog whose single OK button cancels it; the default
     * cancelable state also lets Back close it.
     */
    public void connection_alert(String content) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SliderImage_Activity.this);
        builder.setTitle("");
        builder.setMessage(content);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
