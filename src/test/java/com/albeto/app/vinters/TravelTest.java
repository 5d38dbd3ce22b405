/*
 * Exercises the travel screens end to end against backend data that is reset before each test: the
 * nearby list for a point and category, a place's tabbed details, photo sliders, favourites,
 * reports and reviews, and the nearby-deals web page. Most tests open place 5001 the way the
 * favourites screen does, then switch the ViewPager to a tab and read its fragment's view. Because
 * the screens load in AsyncTasks, each step waits with TestApp.idleUntil on a field or a view
 * before asserting. Tests that need a user sign in themselves and add an access key; the others
 * run as a guest.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fxn.pix.Pix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.Backend;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/** Travel: places near a point, a place's tabs, its photos, reviews, favourite and report, nearby deals. */
@RunWith(RobolectricTestRunner.class)
public class TravelTest {

    /**
     * Only the data reset happens here; each test decides for itself whether to sign in.
     */
    @Before
    public void setUp() {
        TestApp.backend();
    }

    /** The place the way Favourite_Activity opens it. */
    private static Travel_Details_V2 openPlace() {
        // place() has already waited for the review tab's view, so callers can go straight to any
        // tab.
        return place().get();
    }

    /**
     * Sends the same four extras the favourites screen sends for place 5001. The controller is
     * returned rather than the activity so that a test can recreate the screen.
     */
    private static ActivityController<Travel_Details_V2> place() {
        Intent i = new Intent(TestApp.home(), Travel_Details_V2.class);
        i.putExtra("PLACE_NAME", "Kuala Lumpur");
        i.putExtra("SEARCH_BY", "eat");
        i.putExtra("PID", "5001");
        i.putExtra("POST_NAME", "nasi-kandar-pelita");
        ActivityController<Travel_Details_V2> c = Robolectric.buildActivity(Travel_Details_V2.class, i).setup();
        // Tests reach into review_fragment directly, so returning before it exists and has a view
        // would give a null.
        TestApp.idleUntil(() -> c.get().review_fragment != null && c.get().review_fragment.getView() != null);
        return c;
    }

    /** Signed in, with the access key that Dashboard_Activity keeps after sign-in. */
    private static void signIn() {
        // These tests never pass through Dashboard_Activity, so the access key it would have saved
        // is written into LoginItemUser by hand after sign-in.
        TestApp.signIn();
        TestApp.home().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit().putString("access_key", "ak-7f3c9e21b4d05a68").commit();
    }

    /**
     * Asks the pager's adapter for a tab's fragment by index. As these tests use them, tab 0 is
     * the overview, 1 the owner photos, 2 the user photos and 3 the reviews.
     */
    private static Fragment fragment(Travel_Details_V2 d, int tab) {
        return ((FragmentPagerAdapter) ((ViewPager) d.findViewById(R.id.view_pager)).getAdapter()).getItem(tab);
    }

    /**
     * Switching without a smooth scroll changes the current page at once, before the fragment's
     * view is read.
     */
    private static View page(Travel_Details_V2 d, int tab) {
        ((ViewPager) d.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        return fragment(d, tab).getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Under Robolectric a RecyclerView has no size until it is measured and laid out. A 600 by
     * 4000 layout gives room for the rows, so a view holder exists at the requested position.
     */
    private static View row(View page, int list, int position) {
        RecyclerView rv = page.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 600, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void nearbyListFiltersSortsAndOpensAPlace() {
        // An empty advanced option leaves the list unfiltered apart from category and location.
        TestApp.home().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit().putString("advopt", "").commit();
        Intent i = new Intent(TestApp.home(), Travel_Activity_V2.class);
        i.putExtra("latitude", 3.1466);
        i.putExtra("longitude", 101.7101);
        i.putExtra("place_name", "Kuala Lumpur");
        i.putExtra("search_by", "eat");
        Travel_Activity_V2 list = Robolectric.buildActivity(Travel_Activity_V2.class, i).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_travel);
        // The adapter is only set once the background load has finished, so it being non-null
        // marks the end of loading.
        TestApp.idleUntil(() -> rv.getAdapter() != null);

        assertEquals("Kuala Lumpur", text(list.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(2, rv.getAdapter().getItemCount()); // Jonker Walk is in Melaka, the bird park is not "eat"
        assertEquals("Jalan Alor Night Market", text(row(list.getWindow().getDecorView(), R.id.rv_travel, 0), R.id.txtName));
        View pelita = row(list.getWindow().getDecorView(), R.id.rv_travel, 1);
        // The rating is shown with one decimal place.
        assertEquals("4.0", text(pelita, R.id.txtRating));

        pelita.performClick();
        Travel_Details_V2 d = TestApp.next(list, Travel_Details_V2.class);
        TestApp.idleUntil(() -> d.review_fragment != null);
        assertEquals("Nasi Kandar Pelita", text(d.getWindow().getDecorView(), R.id.txtTitle));

        // The same intent is reused, so only the advanced option changes; "local-food" leaves one
        // of the two places.
        TestApp.home().getSharedPreferences("ChosenTravelSearch", Context.MODE_PRIVATE).edit().putString("advopt", "local-food").commit();
        Travel_Activity_V2 local = Robolectric.buildActivity(Travel_Activity_V2.class, i).setup().get();
        RecyclerView rv2 = local.findViewById(R.id.rv_travel);
        TestApp.idleUntil(() -> rv2.getAdapter() != null);
        assertEquals(1, rv2.getAdapter().getItemCount());

        // This changes the shared intent in place. "shop" matches no seeded place near this point,
        // so the empty message is shown instead of rows.
        i.putExtra("search_by", "shop");
        Travel_Activity_V2 none = Robolectric.buildActivity(Travel_Activity_V2.class, i).setup().get();
        TestApp.idleUntil(() -> ((RecyclerView) none.findViewById(R.id.rv_travel)).getAdapter() != null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtMessage).getVisibility());
        assertEquals("No result", text(none.getWindow().getDecorView(), R.id.txtMessage));
    }

    /**
     * An unknown PID brings up an alert. The title still comes from POST_NAME, with its %20 turned
     * into a space, and the review tab is never created.
     */
    @Test
    public void aPlaceTheGuideDoesNotKnowSaysSo() {
        Intent i = new Intent(TestApp.home(), Travel_Details_V2.class);
        i.putExtra("PLACE_NAME", "melaka");
        i.putExtra("SEARCH_BY", "eat");
        i.putExtra("PID", "5999");
        i.putExtra("POST_NAME", "gone%20cafe");
        Travel_Details_V2 d = Robolectric.buildActivity(Travel_Details_V2.class, i).setup().get();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("gone cafe", text(d.getWindow().getDecorView(), R.id.txtTitle));
        assertNull(d.review_fragment);
    }

    @Test
    public void tabsShowThePlaceItsPhotosAndReviews() {
        Travel_Details_V2 d = openPlace();

        View overview = page(d, 0);
        assertEquals("Nasi Kandar Pelita", text(overview, R.id.txtPlaceName));
        assertEquals("Kuala Lumpur, Kuala Lumpur", text(overview, R.id.txtPlaceCity));
        assertEquals("4.0", text(overview, R.id.txtRating));

        // A row of the owner-photo tab opens the hotel slider, carrying that row's two images
        // under the title "Food".
        row(page(d, 1), R.id.rv_facilities, 0).performClick();
        SliderImage_Hotel_Activity owner = TestApp.next(d, SliderImage_Hotel_Activity.class);
        assertEquals(2, owner.getIntent().getStringArrayListExtra("image_url").size());
        assertEquals("Food", text(owner.getWindow().getDecorView(), R.id.txttitle));

        // The review tab's summary keeps its computed value: (80 + 60 + 100) / 3 categories.
        View reviews = page(d, 3);
        // The percentage is formatted with two decimals, so 240 / 3 shows as 80.00%.
        assertEquals("Overall rating : 80.00%", text(reviews, R.id.txtOverallRating));
        assertEquals("Best roti at 3am", text(row(reviews, R.id.rv_review, 0), R.id.title_review));
        // The useful button reorders the reviews so that another one comes first, and latest
        // restores date order. The waits read review_models because the reordered list arrives
        // from a background load.
        reviews.findViewById(R.id.btnuseful).performClick();
        TestApp.idleUntil(() -> d.review_fragment.review_models.get(0).getTitle().equals("Worth the queue"));
        reviews.findViewById(R.id.btnlatest).performClick();
        TestApp.idleUntil(() -> d.review_fragment.review_models.get(0).getTitle().equals("Best roti at 3am"));
    }

    @Test
    public void aPlaceWithoutRatingsShowsZero() throws Exception {
        // The seeded place is changed before the screen opens, so the details load already sees
        // category "shop".
        Backend.find("travel_places", "pid", "5001").put("category", "shop"); // no rating types, so no ratings
        assertEquals("0.0", text(page(openPlace(), 0), R.id.txtRating));
    }

    @Test
    public void userPhotoOpensTheSliderAtItsPlaceEvenAfterTheTabIsRebuilt() {
        Travel_Details_V2 d = openPlace();
        Fragment user = fragment(d, 2);
        TestApp.idleUntil(() -> ((RecyclerView) user.getView().findViewById(R.id.rv_facilities)).getAdapter() != null);
        // commitNow applies each transaction at once, so the tab's view is destroyed and built
        // again before the next wait.
        d.getSupportFragmentManager().beginTransaction().detach(user).commitNow();
        d.getSupportFragmentManager().beginTransaction().attach(user).commitNow();
        // The photo list loads again after the reattach, so the test waits for the new adapter
        // before clicking a row.
        TestApp.idleUntil(() -> ((RecyclerView) user.getView().findViewById(R.id.rv_facilities)).getAdapter() != null);

        row(user.getView(), R.id.rv_facilities, 0).findViewById(R.id.image_review).performClick();
        SliderImage_Activity slider = TestApp.next(d, SliderImage_Activity.class);
        ArrayList<String> images = slider.getIntent().getStringArrayListExtra("image_url");
        assertEquals(1, images.size());
        // The slider gets only the clicked photo, as the path stored with review 9001.
        assertEquals("/upload/5001/review/9001-roti.png", images.get(0));
        assertEquals("Nasi Kandar Pelita", text(slider.getWindow().getDecorView(), R.id.txttitle));
    }

    @Test
    public void favouriteAndReportNeedSignInAndAreStored() throws Exception {
        // As a guest, both favourite and write review stop at a toast, before anything reaches the
        // backend.
        Travel_Details_V2 guest = openPlace();
        page(guest, 0).findViewById(R.id.btnFav).performClick();
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        page(guest, 3).findViewById(R.id.btnwrite).performClick();
        assertEquals("Please log in to review", ShadowToast.getTextOfLatestToast());

        signIn();
        Travel_Details_V2 d = openPlace();
        View overview = page(d, 0);
        Travel_Details_OverView_Fragment o = (Travel_Details_OverView_Fragment) fragment(d, 0);
        overview.findViewById(R.id.btnFav).performClick();
        // already_in_fav turns to 1 only after the backend answers, which is why the test waits on
        // it rather than on the click.
        TestApp.idleUntil(() -> o.already_in_fav == 1);
        assertEquals("5001", Backend.data().getJSONArray("travel_favourites").getJSONObject(0).getString("post_id"));

        // The favourites screen lists it and opens it again, marked.
        Favourite_Activity fav = Robolectric.buildActivity(Favourite_Activity.class).setup().get();
        // json_fav stays null until the favourites have loaded, so rows can only be read after
        // that.
        TestApp.idleUntil(() -> fav.json_fav != null);
        // The travel button switches the favourites list to travel items before row 0 is laid out
        // and clicked.
        fav.findViewById(R.id.btnTravel).performClick();
        row(fav.getWindow().getDecorView(), R.id.rv_favourite, 0).performClick();
        Travel_Details_V2 again = TestApp.next(fav, Travel_Details_V2.class);
        // The reopened place also shows as a favourite, since its overview reads already_in_fav
        // back from the backend.
        TestApp.idleUntil(() -> again.review_fragment != null
                && ((Travel_Details_OverView_Fragment) fragment(again, 0)).already_in_fav == 1);
        assertEquals("Nasi Kandar Pelita", text(again.getWindow().getDecorView(), R.id.txtTitle));

        // The first screen's overview is still alive, and a second click on the same button
        // removes the favourite.
        overview.findViewById(R.id.btnFav).performClick();
        TestApp.idleUntil(() -> o.already_in_fav == 0);
        assertEquals(0, Backend.data().getJSONArray("travel_favourites").length());

        overview.findViewById(R.id.btnReport).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        RecyclerView reasons = report.findViewById(R.id.rv_report_type);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 600, 2000);
        // The checkbox at adapter position 2 is stored as the id "3", as the assertion below
        // checks.
        reasons.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.checkbox).performClick();
        ((EditText) report.findViewById(R.id.etReport)).setText("Moved to Jalan Tun Razak");
        report.findViewById(R.id.btnSubmit).performClick();
        TestApp.idleUntil(() -> Backend.data().optJSONArray("travel_reports").length() == 1);
        // report_description holds JSON as a string, so it is parsed again before its "array"
        // object is read.
        JSONObject stored = new JSONObject(Backend.data().getJSONArray("travel_reports").getJSONObject(0).getString("report_description"));
        assertEquals("[\"3\"]", stored.getJSONObject("array").getJSONArray("checkbox").toString());
        assertEquals("Moved to Jalan Tun Razak", stored.getJSONObject("array").getString("text"));
    }

    @Test
    public void writeAReviewWithAPhoto() throws Exception {
        signIn();
        Travel_Details_V2 d = openPlace();
        Travel_Details_Review_Fragment f = d.review_fragment;
        // The write dialog builds its rating bars from model_ratings and sends with reviewKey, so
        // both must be loaded before it opens.
        TestApp.idleUntil(() -> f.reviewKey != null && f.model_ratings.size() == 3);
        View reviews = page(d, 3);
        reviews.findViewById(R.id.btnwrite).performClick();
        Dialog write = ShadowDialog.getLatestDialog();

        // The storage permission is asked on the activity, which hands the answer to the tab; then
        // a picture from the device is picked in Pix, whose answer the activity hands on too.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dish.png");
        // A real 300 by 200 PNG is written so that the picker and the upload have an image they
        // can decode.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ChatTest.MediaImages.paths = new String[]{photo.getAbsolutePath()};
        // ChatTest.MediaImages is registered as the MediaStore provider and lists the photo's
        // path, so the picker finds it on the device.
        Robolectric.setupContentProvider(ChatTest.MediaImages.class, MediaStore.AUTHORITY);
        write.findViewById(R.id.btnAddPhoto).performClick();
        // Activity.requestPermissions works through startActivityForResult, so the permission
        // request shows up here with its request code of 4000.
        assertEquals(4000, shadowOf(d).getNextStartedActivityForResult().requestCode);
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is passed to the activity by hand, as the system would, and the activity
        // forwards it to the review tab; only then is the picker started.
        d.onRequestPermissionsResult(4000, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Pix.class.getName(), pick.getComponent().getClassName());
        assertNull(shadowOf(d).getNextStartedActivityForResult()); // only the one picker
        Pix pix = Robolectric.buildActivity(Pix.class, pick).setup().get();
        ChatTest.pickFirst(pix);
        // Pix's result goes back to the activity as an activity result, the way the picker would
        // return it.
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(pix).getResultIntent());
        // The remove-photo button only appears once the picked image has been uploaded, so one
        // upload record exists by then.
        TestApp.idleUntil(() -> write.findViewById(R.id.btnRemovePhoto).getVisibility() == View.VISIBLE);
        assertEquals(1, Backend.data().getJSONArray("travel_uploads").length());

        RecyclerView bars = write.findViewById(R.id.rv_rating);
        bars.measure(0, 0);
        bars.layout(0, 0, 600, 2000);
        // Each of the three rating categories gets four stars, since the dialog refuses to submit
        // while any of them is unrated.
        for (int i = 0; i < 3; i++) {
            ((MaterialRatingBar) bars.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ratingBar1)).setRating(4);
        }
        ((EditText) write.findViewById(R.id.etTitle)).setText("Good curry");
        ((EditText) write.findViewById(R.id.etReview)).setText("Fish head curry & teh tarik");
        write.findViewById(R.id.btnSubmit).performClick();
        // Three reviews means the two seeded ones plus the new one, reloaded into the tab.
        TestApp.idleUntil(() -> f.review_models.size() == 3);

        // The new review is appended after the two seeded ones, so it sits at index 2.
        JSONObject mine = Backend.data().getJSONArray("travel_reviews").getJSONObject(2);
        assertEquals("Fish head curry & teh tarik", mine.getString("description"));
        assertEquals("1", mine.getString("company_id"));
        // The review's first image is the path that the upload stored.
        assertEquals(Backend.data().getJSONArray("travel_uploads").getJSONObject(0).getString("path"),
                mine.getJSONArray("image_url").getString(0));
        assertEquals("From 3 Review", text(reviews, R.id.txtReviewCount));
    }

    /**
     * After a recreate the activity and its review tab are new instances, and the permission
     * answer must still find the tab and start the picker.
     */
    @Test
    public void afterTheScreenIsRecreatedThePermissionAnswerStillReachesTheReviewTab() {
        signIn();
        ActivityController<Travel_Details_V2> c = place();
        // recreate() destroys the activity and builds a new one, so c.get() below returns the new
        // instance.
        c.recreate();
        Travel_Details_V2 d = c.get();
        TestApp.idleUntil(() -> d.review_fragment != null && d.review_fragment.getView() != null
                && d.review_fragment.reviewKey != null && d.review_fragment.model_ratings.size() == 3);
        d.review_fragment.getView().findViewById(R.id.btnwrite).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddPhoto).performClick();
        assertEquals(4000, shadowOf(d).getNextStartedActivityForResult().requestCode);
        shadowOf(d.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        d.onRequestPermissionsResult(4000, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Pix.class.getName(), shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Title and review are checked before the ratings, and each refusal is a toast. The count
     * stays at the two seeded reviews.
     */
    @Test
    public void writeNeedsTitleAndEveryRating() {
        signIn();
        Travel_Details_V2 d = openPlace();
        Travel_Details_Review_Fragment f = d.review_fragment;
        TestApp.idleUntil(() -> f.reviewKey != null && f.model_ratings.size() == 3);
        page(d, 3).findViewById(R.id.btnwrite).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        write.findViewById(R.id.btnSubmit).performClick();
        assertEquals(d.getString(R.string.please_fill_in_all_required_field), ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.etTitle)).setText("Nice");
        ((EditText) write.findViewById(R.id.etReview)).setText("Nice food");
        write.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please rate", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.data().optJSONArray("travel_reviews").length());
    }

    /**
     * Moves the default time zone west of UTC and restores it in finally, so later tests run in
     * the original zone.
     */
    @Test
    public void replyAndMarkUsefulOnceWorksWestOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            signIn();
            Travel_Details_V2 d = openPlace();
            Travel_Details_Review_Fragment f = d.review_fragment;
            TestApp.idleUntil(() -> f.reviewKey != null && f.model_ratings.size() == 3);
            View reviews = page(d, 3);

            row(reviews, R.id.rv_review, 0).findViewById(R.id.reply_layout).performClick();
            Dialog reply = ShadowDialog.getLatestDialog();
            ((EditText) reply.findViewById(R.id.etReply)).setText("Agreed, go early");
            reply.findViewById(R.id.btnSubmit).performClick();
            // The reply counter on the review model only rises after the backend has saved the
            // reply.
            TestApp.idleUntil(() -> f.review_models.get(0).getNo_reply() == 1);
            assertEquals("Agreed, go early", Backend.data().getJSONArray("travel_reviews").getJSONObject(0)
                    .getJSONArray("reply").getJSONObject(0).getString("description"));

            row(reviews, R.id.rv_review, 0).findViewById(R.id.useful_layout).performClick();
            TestApp.idleUntil(() -> f.review_models.get(0).getNo_useful() == 1);
            // The counter on the row reflects the first useful mark.
            assertEquals("1", text(row(reviews, R.id.rv_review, 0), R.id.txtUseful_counter));
            row(reviews, R.id.rv_review, 0).findViewById(R.id.useful_layout).performClick();
            // A second useful click is expected to change nothing, so the looper is drained once
            // instead of waiting for a condition.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            JSONArray useful = Backend.data().getJSONArray("travel_reviews").getJSONObject(0).getJSONArray("useful");
            // Only one useful entry is stored, even though the same user clicked twice.
            assertEquals(1, useful.length());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nearbyDealsShowsTheWebsite() {
        // The app's launcher activity is started first, before the deals page is built on its own
        // intent.
        TestApp.home();
        // The page loads whatever URL_ARTICLE carries.
        Intent i = new Intent().putExtra("URL_ARTICLE", "http://www.vinters.example/bb");
        WebView_NearbyDeals page = Robolectric.buildActivity(WebView_NearbyDeals.class, i).setup().get();
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://www.vinters.example/bb", shadowOf(web).getLastLoadedUrl());
        // performClick returns true only when a click listener ran, and that listener finishes the
        // page.
        assertTrue(page.findViewById(R.id.btnBack).performClick());
        assertTrue(page.isFinishing());
    }
}
