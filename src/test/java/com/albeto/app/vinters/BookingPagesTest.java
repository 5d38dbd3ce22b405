/*
 * Robolectric tests for the hotel and company terms pages, the signed-out booking search, and the
 * third-party web page whose bar leads to the booking list. Each test starts from
 * TestApp.backend() and reuses BookingTest's helpers to open screens, build dates and read
 * RecyclerView rows. searchFromDrawer opens the search screen and thirdParty opens the web page;
 * both are reused by the tests below them.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The terms pages, finding a booking while signed out, the booking list and the third-party page. */
@RunWith(RobolectricTestRunner.class)
public class BookingPagesTest {

    @Before
    public void setUp() {
        TestApp.backend();
    }

    @Test
    public void termsOfTheHotelAndOfTheCompany() {
        // Opens the rooms page for hotel 101 with dates 5 and 6 days ahead. The test waits for the
        // terms layout to become visible before tapping it.
        Hotel_Booking_v2 rooms = BookingTest.rooms("101", "Vinters Bukit Bintang", BookingTest.day(5), BookingTest.day(6));
        TestApp.idleUntil(() -> rooms.findViewById(R.id.layout_terms).getVisibility() == View.VISIBLE);
        rooms.findViewById(R.id.btnTerms).performClick();
        Terms_Activity terms = TestApp.next(rooms, Terms_Activity.class);
        assertEquals("Terms of Services Vinters Bukit Bintang", BookingTest.text(terms, R.id.txtBigTitle));
        assertTrue(BookingTest.text(terms, R.id.txtDesc).startsWith("Check-in from 3 pm"));

        // The company's terms, as sign-in and registration open them.
        TOC_Page toc = Robolectric.buildActivity(TOC_Page.class, new Intent(rooms, TOC_Page.class)).setup().get();
        TestApp.idleUntil(() -> !BookingTest.text(toc, R.id.txtDesc).isEmpty());
        assertEquals("Privacy Policy and Terms of Service ", BookingTest.text(toc, R.id.txtBigTitle));
        assertTrue(BookingTest.text(toc, R.id.txtDesc).startsWith("A booking is confirmed once it is paid."));
    }

    /** The signed-out drawer's "Search Booking" item. */
    static Search_Booking searchFromDrawer() {
        HomePage_v2 home = TestApp.home();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.RIGHT, false);
        RecyclerView drawer = home.findViewById(R.id.rv_drawer);
        BookingTest.row(drawer, 5).performClick();
        TestApp.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return TestApp.next(home, Search_Booking.class);
    }

    @Test
    public void aGuestFindsABookingByNumberAndEmail() throws Exception {
        // A guest's booking, made without signing in.
        JSONObject guest = new JSONObject(Backend.find("bookings", "booking_id", "9001").toString());
        Backend.list("bookings").put(guest.put("booking_id", "9100").put("booking_number", "VB270110-9100").put("agent", "")
                .put("hotel_id", "103").put("email", "walkin@mail.example"));
        Search_Booking search = searchFromDrawer();
        ((EditText) search.findViewById(R.id.etBookingNo)).setText("VB270110-9100");
        ((EditText) search.findViewById(R.id.etEmail)).setText("someone@else.example");
        // A wrong email for that booking number shows an alert and starts no screen.
        search.findViewById(R.id.btnSearch).performClick();
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.etEmail)).setText("walkin@mail.example");
        // With the matching email, the search opens the details page and passes the booking, hotel
        // and company ids as extras.
        search.findViewById(R.id.btnSearch).performClick();
        TestApp.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(Dashboard_Hotel_DetailsV2.class.getName(), details.getComponent().getClassName());
        assertEquals("9100", details.getStringExtra("BOOKING_ID"));
        assertEquals("103", details.getStringExtra("HOTEL_ID"));
        assertEquals("1", details.getStringExtra("COMPANY_ID"));
        // Building the page from that intent loads the booking, and its title ends with the
        // booking number.
        Dashboard_Hotel_DetailsV2 page = Robolectric.buildActivity(Dashboard_Hotel_DetailsV2.class, details).setup().get();
        TestApp.idleUntil(() -> BookingTest.text(page, R.id.txtBooking_title).endsWith("VB270110-9100"));
    }

    static WebView_ThirdParty thirdParty() {
        // The home screen is used as the intent's context, and the page's address goes in the URL
        // extra.
        Intent intent = new Intent(TestApp.home(), WebView_ThirdParty.class).putExtra("URL", "https://vinters.example/bb");
        return Robolectric.buildActivity(WebView_ThirdParty.class, intent).setup().get();
    }

    @Test
    public void thirdPartyPageAndItsBarLeadToTheBookingList() {
        WebView_ThirdParty page = thirdParty();
        assertEquals("https://vinters.example/bb", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Booking", BookingTest.text(page, R.id.booking_label));
        // Signed out, the booking button shows a toast, starts the login screen and finishes this
        // page.
        page.findViewById(R.id.btnBooking).performClick();
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());
        assertEquals(Login_Page_Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());

        TestApp.signIn();
        WebView_ThirdParty signedIn = thirdParty();
        signedIn.findViewById(R.id.btnBooking).performClick();
        // Signed in, the same button opens the booking list. The test waits until the adapter
        // holds all three of the user's bookings, then checks row 0.
        Dashboard_BookingList list = TestApp.next(signedIn, Dashboard_BookingList.class);
        RecyclerView rows = list.findViewById(R.id.rv_booking);
        TestApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        assertEquals("VB261201-9003", ((TextView) BookingTest.row(rows, 0).findViewById(R.id.txtBookingNo)).getText().toString());

        // Booking again a stay still ahead keeps its dates.
        BookingTest.row(rows, 0).findViewById(R.id.btnBooking).performClick();
        Intent again = shadowOf(list).getNextStartedActivity();
        assertEquals(Hotel_Booking_v2.class.getName(), again.getComponent().getClassName());
        // For a stay still ahead, the booking's own start date and hotel id are passed to the
        // rooms page.
        assertEquals("20-01-2030", again.getStringExtra("fromDate"));
        assertEquals("102", again.getStringExtra("hotel_id"));
    }
}
