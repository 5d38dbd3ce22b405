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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HotelsTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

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
        TestApp.idleUntil(() -> text(details, R.id.txtPlaceName).equals("Vinters KLCC Suites"));
        assertEquals("Kuala Lumpur, Kuala Lumpur", text(details, R.id.txtPlaceCity));
    }

    @Test
    public void stateFilterMatchesTheHotelsStateNotItsCity() throws Exception {
        Backend.find("hotels", "hotel_id", "103").put("city", "Alor Gajah");
        HomePage_v2 home = TestApp.home();
        Dialog states = drawerItem(home, "Hotels");
        RecyclerView stateList = states.findViewById(R.id.hotel_state_rv);
        TestApp.idleUntil(() -> stateList.getAdapter() != null && stateList.getAdapter().getItemCount() == 2);
        row(stateList, "Melaka").performClick();

        // The only hotel in Melaka opens straight away.
        Hotel_Activity_V2 list = TestApp.next(home, Hotel_Activity_V2.class);
        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("103", shadowOf(list).getNextStartedActivity().getStringExtra("HOTEL_ID"));
    }

    @Test
    public void affiliateStayListsTheHotelsOfThePhonesCity() {
        Hotel_Activity_V2 list = hotelList();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The geocoder's answer for this point, as the app caches it (the real service can't be reached here).
        app.getSharedPreferences("Place_geocode", Context.MODE_PRIVATE).edit().putString("placejson_2.19_102.25",
                "{\"results\":[{\"address_components\":[{\"long_name\":\"Melaka\",\"types\":[\"locality\"]},"
                        + "{\"long_name\":\"Malacca\",\"types\":[\"administrative_area_level_1\"]}]}]}").commit();

        list.findViewById(R.id.btnAffiliate).performClick();
        Dialog nearby = ShadowDialog.getLatestDialog();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(2.1946);
        here.setLongitude(102.2471);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        TestApp.idleUntil(() -> !app.getSharedPreferences("PhoneData", Context.MODE_PRIVATE).getString("latitude", "0.0").equals("0.0"));
        nearby.findViewById(R.id.btn_stay).performClick();

        TestApp.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("103", shadowOf(list).getNextStartedActivity().getStringExtra("HOTEL_ID"));
    }

    @Test
    public void detailsCallBookRoomAndOpenGallery() {
        TestApp.home();
        Hotel_Activity_Details d = details("101");
        View overview = page(d, Hotel_Details_OverView_Fragment.class);

        // Call: the first tap asks for the permission, the grant dials the hotel.
        overview.findViewById(R.id.btnCall).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(d).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60321110001", dial.getData().toString());

        // Room rates: a room's Book now, then the calendar's confirm, opens booking for that hotel.
        RecyclerView rooms = page(d, Hotel_Details_RoomRates_Fragment.class).findViewById(R.id.rv_room);
        row(rooms, "Family Suite").findViewById(R.id.btnBookNow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirmDate).performClick();
        Intent booking = shadowOf(d).getNextStartedActivity();
        assertEquals(Hotel_Booking_v2.class.getName(), booking.getComponent().getClassName());
        assertEquals("101", booking.getStringExtra("hotel_id"));
        assertEquals("Vinters Bukit Bintang", booking.getStringExtra("hotel_name"));

        // Gallery: a folder opens the full-screen slider with its pictures.
        RecyclerView folders = page(d, Hotel_Details_Gallery_Fragment.class).findViewById(R.id.rv_facilities);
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
        TestApp.idleUntil(() -> shadowOf(((ImageView) overview.findViewById(R.id.love_grey)).getDrawable()).getCreatedFromResId() == R.drawable.love_red);
        assertEquals("103", Backend.list("favourites").getJSONObject(0).getString("hotel_id"));

        Favourite_Activity favourites = Robolectric.buildActivity(Favourite_Activity.class).setup().get();
        RecyclerView rv = favourites.findViewById(R.id.rv_favourite);
        TestApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        row(rv, "Vinters Heritage Melaka").performClick();
        Hotel_Activity_Details again = TestApp.next(favourites, Hotel_Activity_Details.class);
        View overview2 = page(again, Hotel_Details_OverView_Fragment.class);
        ImageView heart = overview2.findViewById(R.id.love_grey);
        TestApp.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_red);

        overview2.findViewById(R.id.btnFav).performClick();
        TestApp.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.love_grey);
        assertEquals(0, Backend.list("favourites").length());
    }

    @Test
    public void favouriteNeedsSignIn() {
        TestApp.home();
        Hotel_Activity_Details d = details("101");
        page(d, Hotel_Details_OverView_Fragment.class).findViewById(R.id.btnFav).performClick();
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Backend.list("favourites").length());
    }

    // ---- helpers ----

    /** The details screen as the hotel list opens it, once its pages are filled. */
    static Hotel_Activity_Details details(String hotelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Hotel_Activity_Details.class)
                .putExtra("HOTEL_ID", hotelId).putExtra("BOOKING_ENGINE", "internal").putExtra("CALENDAR_OPEN", 0).putExtra("COMPANY_ID", "1");
        Hotel_Activity_Details d = Robolectric.buildActivity(Hotel_Activity_Details.class, intent).setup().get();
        TestApp.idleUntil(() -> d.getSupportFragmentManager().getFragments().size() == 3);
        return d;
    }

    /** The view of the details tab held by that fragment class. */
    static View page(Hotel_Activity_Details d, Class<? extends Fragment> tab) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }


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
        TestApp.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        Dialog before = ShadowDialog.getLatestDialog();
        row(rv, label).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.hotel_state_rv) != null || shadowOf(screen).peekNextStartedActivity() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The row of a list that shows this text somewhere. */
    static View row(RecyclerView rv, String text) {
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && holds(h.itemView, text)) return h.itemView;
        }
        throw new AssertionError("no row showing " + text);
    }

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
        assertNotNull(v);
        return v.getText().toString();
    }
}
