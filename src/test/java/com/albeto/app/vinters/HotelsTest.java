/*
 * Drives the hotel screens against the test backend: choosing a state from the drawer, the hotel
 * list with its nearby, affiliate and calendar entries, the details tabs, favourites, reviews read
 * and written, and news. Tests build what they need through the helpers at the end: hotelList
 * opens the list of all three hotels, details opens a hotel once its three tab fragments exist,
 * page picks a tab's view and row finds a list row by its text. Most steps wait with
 * TestApp.idleUntil, because screens fill from backend answers after they start. Location,
 * geocoding, permissions and pickers are faked with Robolectric shadows or cached preference
 * entries.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;

import com.fxn.pix.Pix;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import backend.Backend;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class HotelsTest {

    /**
     * Only the backend is prepared here; each test opens home, the list or a details screen, and
     * signs in, as it needs.
     */
    @Before
    public void setUp() {
        TestApp.backend();
    }

    /**
     * Two states are listed; tapping Kuala Lumpur starts the list with its two hotels, and tapping
     * one of them starts its details.
     */
    @Test
    public void drawerHotelPicksStateListsItsHotelsAndOpensOne() {
        HomePage_v2 home = TestApp.home();
        Dialog states = drawerItem(home, "Hotels");
        RecyclerView stateList = states.findViewById(R.id.hotel_state_rv);
        TestApp.idleUntil(() -> stateList.getAdapter() != null && stateList.getAdapter().getItemCount() == 2);
        row(stateList, "Kuala Lumpur").performClick();

        Hotel_Activity_V2 list = TestApp.next(home, Hotel_Activity_V2.class);
        RecyclerView hotels = list.findViewById(R.id.travel_rv);
        TestApp.idleUntil(() -> hotels.getAdapter() != null && hotels.getAdapter().getItemCount() == 2);
        row(hotels, "Vinters KLCC Suites").performClick();

        Hotel_Activity_Details details = TestApp.next(list, Hotel_Activity_Details.class);
        // The overview fragment's views exist only once the details have loaded.
        TestApp.idleUntil(() -> details.findViewById(R.id.txtPlaceName) != null
                && text(details, R.id.txtPlaceName).equals("Vinters KLCC Suites"));
        // The city line joins the city and the state, both Kuala Lumpur for this hotel.
        assertEquals("Kuala Lumpur, Kuala Lumpur", text(details, R.id.txtPlaceCity));
    }

    @Test
    public void drawerRefreshesAHotelListCachedADayAgo() {
        HomePage_v2 home = TestApp.home();
        // The cache stamp is 24 h 30 min old, 1,800,000 ms plus 86,400,000 ms, written as
        // yyyy-MM-dd kk:mm with kk counting hours from 1 to 24.
        String dayAgo = new SimpleDateFormat("yyyy-MM-dd kk:mm", Locale.US).format(new Date(System.currentTimeMillis() - 30 * 60000 - 86400000L));
        home.getSharedPreferences("HotelListJSON", Context.MODE_PRIVATE).edit().putString("datesave", dayAgo)
                .putString("hoteljson", "{\"result\":{\"hotel_location2\":[\"Kuala Lumpur\",\"Melaka\",\"Penang\"]}}").commit();
        RecyclerView stateList = drawerItem(home, "Hotels").findViewById(R.id.hotel_state_rv);
        TestApp.idleUntil(() -> stateList.getAdapter() != null);
        // The day-old cache lists three states, yet the dialog shows the backend's two, so the
        // stale answer was not kept.
        assertEquals(2, stateList.getAdapter().getItemCount());
    }

    @Test
    public void stateFilterMatchesTheHotelsStateNotItsCity() throws Exception {
        // Hotel 103's city no longer names Melaka, so picking Melaka can find it only by its
        // state.
        Backend.find("hotels", "hotel_id", "103").put("city", "Alor Gajah");
        HomePage_v2 home = TestApp.home();
        Dialog states = drawerItem(home, "Hotels");
        RecyclerView stateList = states.findViewById(R.id.hotel_state_rv);
        TestApp.idleUntil(() -> stateList.getAdapter() != null && stateList.getAdapter().getItemCount() == 2);
        row(stateList, "Melaka").performClick();

        // The only hotel in Melaka opens straight away.
        Hotel_Activity_V2 list = TestApp.next(home, Hotel_Activity_V2.class);
        // With a single match, the list starts that hotel's details on its own; peek waits for the
        // intent without consuming it.
        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("103", shadowOf(list).getNextStartedActivity().getStringExtra("HOTEL_ID"));
    }

    @Test
    public void affiliateStayListsTheHotelsOfThePhonesCity() {
        Hotel_Activity_V2 list = hotelList();
        Application app = RuntimeEnvironment.getApplication();
        // Location permission, an enabled GPS provider and the cached geocoder answer below let
        // the app resolve the simulated point without reaching the real service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The geocoder's answer for this point, as the app caches it (the real service can't be reached here).
        app.getSharedPreferences("Place_geocode", Context.MODE_PRIVATE).edit().putString("placejson_2.19_102.25",
                "{\"results\":[{\"address_components\":[{\"long_name\":\"Melaka\",\"types\":[\"locality\"]},"
                        + "{\"long_name\":\"Malacca\",\"types\":[\"administrative_area_level_1\"]}]}]}").commit();

        list.findViewById(R.id.btnAffiliate).performClick();
        // The affiliate button opens a dialog, which is taken before the location fix arrives.
        Dialog nearby = ShadowDialog.getLatestDialog();
        // The simulated point is 2.1946, 102.2471; at two decimals that is 2.19 and 102.25, the
        // coordinates in the cached key above.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(2.1946);
        here.setLongitude(102.2471);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        // PhoneData's latitude stays at the default 0.0 until the app takes the fix, so Stay is
        // pressed only after that.
        TestApp.idleUntil(() -> !app.getSharedPreferences("PhoneData", Context.MODE_PRIVATE).getString("latitude", "0.0").equals("0.0"));
        nearby.findViewById(R.id.btn_stay).performClick();

        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        // Staying near this Melaka point must open hotel 103.
        assertEquals("103", shadowOf(list).getNextStartedActivity().getStringExtra("HOTEL_ID"));
    }

    @Test
    public void threeDaysPickedOnTheListsCalendarBookTwoNights() {
        Hotel_Activity_V2 list = hotelList();
        // A row's Book now opens a calendar dialog; the selected range covers 20, 21 and 22 days
        // ahead.
        row(list.findViewById(R.id.travel_rv), "Vinters KLCC Suites").findViewById(R.id.btnBookNow).performClick();
        Dialog calendar = ShadowDialog.getLatestDialog();
        ((MaterialCalendarView) calendar.findViewById(R.id.calendarView)).selectRange(CalendarDay.from(daysAhead(20)), CalendarDay.from(daysAhead(22)));
        calendar.findViewById(R.id.btnConfirmDate).performClick();

        // Confirming starts booking at once, so there is no wait; the dates sent are the first and
        // last picked days, in the form BookingTest.day gives.
        Intent booking = shadowOf(list).getNextStartedActivity();
        assertEquals(Hotel_Booking_v2.class.getName(), booking.getComponent().getClassName());
        assertEquals(BookingTest.day(20), booking.getStringExtra("fromDate"));
        assertEquals(BookingTest.day(22), booking.getStringExtra("toDate"));
    }

    @Test
    public void detailsCallBookRoomAndOpenGallery() {
        TestApp.home();
        Hotel_Activity_Details d = details("101");
        View overview = page(d, Hotel_Details_OverView_Fragment.class);

        // Call: the first tap asks for the permission, the grant dials the hotel.
        overview.findViewById(R.id.btnCall).performClick();
        // The first tap only requests CALL_PHONE. The test grants it in the shadow application and
        // delivers the result by hand, because the request alone calls nothing back.
        ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(d).getNextStartedActivity();
        // The grant leads to a dial intent for the hotel's number, not a direct call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60321110001", dial.getData().toString());

        // Room rates: a room's Book now, then the calendar's confirm, opens booking for that hotel.
        RecyclerView rooms = page(d, Hotel_Details_RoomRates_Fragment.class).findViewById(R.id.rv_room);
        row(rooms, "Family Suite").findViewById(R.id.btnBookNow).performClick();
        // Confirming without picking a range still starts booking, carrying the hotel's id and
        // name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDate).performClick();
        Intent booking = shadowOf(d).getNextStartedActivity();
        assertEquals(Hotel_Booking_v2.class.getName(), booking.getComponent().getClassName());
        assertEquals("101", booking.getStringExtra("hotel_id"));
        assertEquals("Vinters Bukit Bintang", booking.getStringExtra("hotel_name"));

        // Gallery: a folder opens the full-screen slider with its pictures.
        RecyclerView folders = page(d, Hotel_Details_Gallery_Fragment.class).findViewById(R.id.rv_facilities);
        // The Rooms folder opens a slider whose pager holds its two pictures.
        row(folders, "Rooms").performClick();
        SliderImage_Hotel_Activity slider = TestApp.next(d, SliderImage_Hotel_Activity.class);
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void favouriteAddedFromAHotelIsListedOpensAndIsRemoved() throws Exception {
        TestApp.signIn();
        Hotel_Activity_Details d = details("103");
        View overview = page(d, Hotel_Details_OverView_Fragment.class);
        overview.findViewById(R.id.btnFav).performClick();
        // The heart switching to love_red shows the favourite was accepted; getCreatedFromResId
        // reports which resource the drawable came from.
        TestApp.idleUntil(() -> shadowOf(((ImageView) overview.findViewById(R.id.love_grey)).getDrawable()).getCreatedFromResId() == R.drawable.love_red);
        assertEquals("103", Backend.list("favourites").getJSONObject(0).getString("hotel_id"));

        // Favourite_Activity is built directly and must list exactly the one favourite.
        Favourite_Activity favourites = Robolectric.buildActivity(Favourite_Activity.class).setup().get();
        RecyclerView rv = favourites.findViewById(R.id.rv_favourite);
        TestApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, "Vinters Heritage Melaka").performClick();
        Hotel_Activity_Details again = TestApp.next(favourites, Hotel_Activity_Details.class);
        // Reopened from favourites, the details screen must again reach three fragments before
        // page can find the overview.
        TestApp.idleUntil(() -> again.getSupportFragmentManager().getFragments().size() == 3);
        View overview2 = page(again, Hotel_Details_OverView_Fragment.class);
        ImageView heart = overview2.findViewById(R.id.love_grey);
        // The heart turns red from the stored favourite alone, without any tap.
        TestApp.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_red);

        overview2.findViewById(R.id.btnFav).performClick();
        // A second tap removes the favourite: the heart turns grey again and the backend list is
        // empty.
        TestApp.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_grey);
        assertEquals(0, Backend.list("favourites").length());
    }

    @Test
    public void detailsOfAnotherCompanysHotelAreRefused() {
        TestApp.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Activity_Details.class)
                .putExtra("HOTEL_ID", "101").putExtra("CALENDAR_OPEN", 0).putExtra("COMPANY_ID", "2");
        // COMPANY_ID 2 differs from the company 1 that the other tests pass for hotel 101, so the
        // screen must toast and attach no tab fragments.
        Hotel_Activity_Details d = Robolectric.buildActivity(Hotel_Activity_Details.class, intent).setup().get();
        TestApp.idleUntil(() -> "Invalid hotel id".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, d.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void favouriteNeedsSignIn() {
        TestApp.home();
        Hotel_Activity_Details d = details("101");
        page(d, Hotel_Details_OverView_Fragment.class).findViewById(R.id.btnFav).performClick();
        // Signed out, the heart tap only shows a toast and stores nothing.
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.list("favourites").length());
    }

    @Test
    public void reviewShowsItsRatingsAndOpensItsPhoto() {
        TestApp.signIn();
        // The dashboard, where a booking's review opens from, keeps the user's access key.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginItemUser", Context.MODE_PRIVATE).edit()
                .putString("access_key", "ak-7f3c9e21b4d05a68").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Review_List.class)
                .putExtra("POST_ID", "5101").putExtra("REVIEW_ID", "901").putExtra("COMPANY_ID", "1");
        // Opens review 901 of post 5101 directly, and reads its texts once the title has loaded.
        Hotel_Review_List review = Robolectric.buildActivity(Hotel_Review_List.class, intent).setup().get();
        TestApp.idleUntil(() -> text(review, R.id.etTitle).equals("Lovely stay"));
        assertEquals("Quiet room, kind staff.", text(review, R.id.etReview));
        RecyclerView ratings = review.findViewById(R.id.rv_rating);
        // Each rating row is found by its label, and the star counts are compared with a tolerance
        // of 0.01.
        assertEquals(5f, ((MaterialRatingBar) row(ratings, "Service").findViewById(R.id.ratingBar1)).getRating(), 0.01);
        assertEquals(3f, ((MaterialRatingBar) row(ratings, "Location").findViewById(R.id.ratingBar1)).getRating(), 0.01);

        RecyclerView photos = review.findViewById(R.id.rv_image);
        // Scrolling to the first photo and idling binds its view holder before it is clicked.
        photos.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_review).performClick();
        SliderImage_Activity slider = TestApp.next(review, SliderImage_Activity.class);
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void writeReviewWithRatingsAndAPhoto() throws Exception {
        TestApp.signIn();
        Hotel_Write_Review_New write = writeReview();
        write.findViewById(R.id.btnAddPhoto).performClick();
        // The first Add photo tap only asks for READ_EXTERNAL_STORAGE; after the grant, a second
        // tap starts the Pix picker for a result.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(write).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        write.findViewById(R.id.btnAddPhoto).performClick();
        Intent picker = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Pix.class.getName(), picker.getComponent().getClassName());
        // The picker's answer is fed back by hand, as one path: the PNG made by picture().
        shadowOf(write).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Collections.singletonList(picture().getPath()))));
        // The remove button appears once the photo is attached.
        TestApp.idleUntil(() -> write.findViewById(R.id.btnRemovePhoto).getVisibility() == View.VISIBLE);

        ((EditText) write.findViewById(R.id.etTitle)).setText("Great pool");
        ((EditText) write.findViewById(R.id.etReview)).setText("We swam every morning.");
        write.findViewById(R.id.btnSubmit).performClick();
        // Submitting is expected to finish the screen once the backend accepts the review.
        TestApp.idleUntil(write::isFinishing);

        // Index 1 is used because the backend already holds one review, and the new one follows
        // it.
        JSONObject stored = Backend.list("reviews").getJSONObject(1);
        assertEquals("5101", stored.getString("post_id"));
        assertEquals("Great pool", stored.getString("title"));
        assertEquals(3, stored.getJSONArray("ratings").length());
        // All three ratings were set to four stars by writeReview, and the first is stored as 80.
        assertEquals(80, stored.getJSONArray("ratings").getJSONObject(0).getInt("value"));
        assertEquals(1, stored.getJSONArray("image_url").length());
        // Booking 9001 is then expected to carry the new review's id; the link is made
        // asynchronously, hence the wait.
        TestApp.idleUntil(() -> Backend.find("bookings", "booking_id", "9001").optString("review_id").equals(stored.optString("id")));
    }

    @Test
    public void writeReviewNeedsTextAndEveryRatingAndWorksWestOfUtc() throws Exception {
        // Moves the default zone to New York and restores it in finally, so later tests in the
        // same JVM keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            TestApp.signIn();
            Hotel_Write_Review_New write = writeReview();
            ((EditText) write.findViewById(R.id.etTitle)).setText("Fine");
            // Only the title is filled, so submitting must be refused with a toast.
            write.findViewById(R.id.btnSubmit).performClick();
            assertEquals("This review need both title and your review to proceed", ShadowToast.getTextOfLatestToast());
            ((EditText) write.findViewById(R.id.etReview)).setText("Fine stay.");
            ((MaterialRatingBar) row(write.findViewById(R.id.rv_rating), "Service").findViewById(R.id.ratingBar1)).setRating(0);
            // With the review text in, a Service rating of zero is the only gap left, and it must
            // be refused too.
            write.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Please rate", ShadowToast.getTextOfLatestToast());
            ((MaterialRatingBar) row(write.findViewById(R.id.rv_rating), "Service").findViewById(R.id.ratingBar1)).setRating(2);
            write.findViewById(R.id.btnSubmit).performClick();
            TestApp.idleUntil(write::isFinishing);
            // Two reviews means the one already stored plus this one.
            assertEquals(2, Backend.list("reviews").length());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void newsFromTheDrawerListsPostsAndOpensOne() {
        HomePage_v2 home = TestApp.home();
        drawerItem(home, "News");
        Promo_Page news = TestApp.next(home, Promo_Page.class);
        RecyclerView posts = news.findViewById(R.id.rv_promo);
        // The list shows two posts, with Melaka reopens at position 0.
        TestApp.idleUntil(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        assertTrue(holds(posts.findViewHolderForAdapterPosition(0).itemView, "Melaka reopens"));
        row(posts, "Year-end stays").performClick();

        PromoDetail_Page post = TestApp.next(news, PromoDetail_Page.class);
        TestApp.idleUntil(() -> text(post, R.id.txtTitle).equals("Year-end stays"));
        // The content is trimmed before comparing, so whitespace around the post text does not
        // matter.
        assertEquals("Two nights for the price of one in December.", text(post, R.id.txtContent).trim());
    }

    @Test
    @Config(shadows = AccountTest.DeviceGeocoder.class)
    public void searchedPlaceIsWhereTheNearbySearchLooks() {
        // The shadow geocoder from AccountTest is given this single Jonker Walk address as its
        // places.
        Address jonker = new Address(Locale.US);
        jonker.setFeatureName("Jonker Walk");
        jonker.setLatitude(2.1951);
        jonker.setLongitude(102.2467);
        jonker.setCountryCode("MY");
        AccountTest.DeviceGeocoder.places = Collections.singletonList(jonker);
        // The cached geocoder answer for 2.1951, 102.2467 at two decimals: 2.20 prints as 2.2, and
        // 102.2467 rounds to 102.25.
        RuntimeEnvironment.getApplication().getSharedPreferences("Place_geocode", Context.MODE_PRIVATE).edit().putString("placejson_2.2_102.25",
                "{\"results\":[{\"address_components\":[{\"long_name\":\"Melaka\",\"types\":[\"locality\"]}]}]}").commit();
        Hotel_Activity_V2 list = hotelList();
        list.findViewById(R.id.btnNearby).performClick();
        Dialog nearby = ShadowDialog.getLatestDialog();
        nearby.findViewById(R.id.btnSearch).performClick();

        nearby.findViewById(R.id.autocomplete_places).performClick();
        // The place field starts the Places autocomplete activity for a result, and the test
        // builds that activity from the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, asked.intent).setup().get();
        // The form is the first child of the content view; the test uses the text field at index
        // 0, the search button at 1 and the result list at 3.
        ViewGroup form = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Jonker");
        form.getChildAt(1).performClick();
        ListView found = (ListView) form.getChildAt(3);
        found.performItemClick(null, 0, 0);
        // The autocomplete result is handed back to the list screen as if the activity had
        // finished.
        shadowOf(list).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The field now shows the chosen place's name followed by more text.
        assertTrue(((TextView) nearby.findViewById(R.id.autocomplete_places)).getText().toString().startsWith("Jonker Walk "));

        // Eat starts the travel screen at the searched place, with its latitude, the locality from
        // the cached geocode and search_by set to eat.
        nearby.findViewById(R.id.btn_eat).performClick();
        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent travel = shadowOf(list).getNextStartedActivity();
        assertEquals(Travel_Activity_V2.class.getName(), travel.getComponent().getClassName());
        assertEquals(2.1951, travel.getDoubleExtra("latitude", 0), 0.0001);
        assertEquals("Melaka", travel.getStringExtra("place_name"));
        assertEquals("eat", travel.getStringExtra("search_by"));
    }

    // ---- helpers ----

    /** The review screen as a past booking opens it, with its rating types loaded and each set to four stars. */
    static Hotel_Write_Review_New writeReview() {
        // Opened for hotel 101 and booking 9001; the review-writing test later checks that booking
        // for the new review id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Write_Review_New.class)
                .putExtra("HOTEL_ID", "101").putExtra("BOOKING_ID", "9001").putExtra("COMPANY_ID", "1");
        Hotel_Write_Review_New write = Robolectric.buildActivity(Hotel_Write_Review_New.class, intent).setup().get();
        RecyclerView ratings = write.findViewById(R.id.rv_rating);
        // The screen loads its rating types, a travel_review_keys row on the backend and its
        // post_id after starting, and all three must be in before the ratings are set.
        TestApp.idleUntil(() -> ratings.getAdapter() != null && ratings.getAdapter().getItemCount() == 3
                && Backend.list("travel_review_keys").length() == 1 && write.post_id != null);
        // Every type is set to four, so the submit checks on ratings pass unless a test lowers
        // one.
        for (String type : new String[]{"Cleanliness", "Service", "Location"}) {
            ((MaterialRatingBar) row(ratings, type).findViewById(R.id.ratingBar1)).setRating(4);
        }
        return write;
    }

    /** A photo in the phone's pictures folder. */
    static File picture() throws Exception {
        // Written with ImageIO under external storage's DCIM folder: a 200 × 150 RGB PNG, all
        // black because no pixel is set.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, "pool.png");
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(img, "png", file);
        return file;
    }


    /** The details screen as the hotel list opens it, once its pages are filled. */
    static Hotel_Activity_Details details(String hotelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Activity_Details.class)
                .putExtra("HOTEL_ID", hotelId).putExtra("BOOKING_ENGINE", "internal").putExtra("CALENDAR_OPEN", 0).putExtra("COMPANY_ID", "1");
        Hotel_Activity_Details d = Robolectric.buildActivity(Hotel_Activity_Details.class, intent).setup().get();
        // Three attached fragments mean all the tabs exist; page depends on this.
        TestApp.idleUntil(() -> d.getSupportFragmentManager().getFragments().size() == 3);
        return d;
    }

    /** The view of the details tab held by that fragment class. */
    static View page(Hotel_Activity_Details d, Class<? extends Fragment> tab) {
        // Returns the view of the first attached fragment of that class, or fails the test if
        // there is none.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** Today plus some days. */
    static Calendar daysAhead(int days) {
        // Uses the default time zone and keeps the current time of day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    /**
     * Opens the list with STATE none and CALENDAROPEN 0, and waits until all three hotels are in.
     */
    static Hotel_Activity_V2 hotelList() {
        TestApp.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Activity_V2.class)
                .putExtra("CALENDAROPEN", 0).putExtra("STATE", "none");
        Hotel_Activity_V2 list = Robolectric.buildActivity(Hotel_Activity_V2.class, intent).setup().get();
        RecyclerView hotels = list.findViewById(R.id.travel_rv);
        TestApp.idleUntil(() -> hotels.getAdapter() != null && hotels.getAdapter().getItemCount() == 3);
        return list;
    }


    /** Opens the right-hand drawer, taps the row with that label and gives the dialog it opens, if any. */
    static Dialog drawerItem(Activity screen, String label) {
        ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        RecyclerView rv = screen.findViewById(R.id.rv_drawer);
        // The drawer list may fill after the screen starts, so the test waits for its rows before
        // searching them.
        TestApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // The dialog present before the tap is kept, so a leftover dialog is not mistaken for the
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        row(rv, label).performClick();
        // Because && binds tighter than ||, the wait ends on a new, showing dialog that has the
        // state list, or on any pending started activity, as News gives.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv) != null || shadowOf(screen).peekNextStartedActivity() != null);
        // When the row started an activity instead, this returns whatever dialog came last, which
        // may be an old one or null.
        return ShadowDialog.getLatestDialog();
    }

    /** The row of a list that shows this text somewhere. */
    static View row(RecyclerView rv, String text) {
        // Tries each position in turn, scrolling and idling so the row gets bound, because rows
        // never laid out have no holder.
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && holds(h.itemView, text)) return h.itemView;
        }
        // Fails the test when no row shows the text, which includes the case where the adapter is
        // missing.
        throw new AssertionError("no row showing " + text);
    }

    /**
     * Searches the view tree depth-first; a substring in any TextView, buttons included, counts as
     * a match.
     */
    static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A missing view fails here with an assertion rather than a NullPointerException on the
        // next line.
        assertNotNull(v);
        return v.getText().toString();
    }
}
