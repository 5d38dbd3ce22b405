/*
 * Drives the booking screens end to end under Robolectric and checks the results against the
 * Backend's JSON data, which each test reads back. setUp calls TestApp.backend before every test.
 * Static helpers open a room screen with the intent extras its caller sends, lay out list rows so
 * their views exist, pick room quantities and build whichever screen comes next. The tests then
 * click through extras, guest details, points and payment, and assert the shown totals, the stored
 * booking and the toasts. Each wait goes through TestApp.idleUntil with a condition that only
 * holds once the asynchronous work has shown its result.
 */
package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import backend.Backend;

/** Booking a stay: rooms and dates, promo codes, extras, guest details and payment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Before
    public void setUp() {
        // Called before every test; later counts, such as four bookings after one new one, rely on
        // each test starting from the same backend data.
        TestApp.backend();
    }

    /** "dd-MM-yyyy" of today plus some days. */
    static String day(int fromToday) {
        // day(0) is today and day(-1) is yesterday; Calendar.add rolls over month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        // Locale.US keeps the digits and pattern fixed whatever the device locale, so the result
        // can be compared with the screens' text.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView's, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The room screen as a hotel's details screen opens it. */
    static Hotel_Booking_v2 rooms(String hotelId, String hotelName, String from, String to) {
        Intent intent = new Intent(TestApp.home(), Hotel_Booking_v2.class);
        intent.putExtra("company_id", "1");
        intent.putExtra("hotel_id", hotelId);
        intent.putExtra("hotel_name", hotelName);
        intent.putExtra("payment_method", "");
        intent.putExtra("promo_code", "");
        intent.putExtra("fromDate", from);
        intent.putExtra("toDate", to);
        // setup() takes the activity through create, start and resume and makes it visible before
        // the list is read.
        Hotel_Booking_v2 a = Robolectric.buildActivity(Hotel_Booking_v2.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_room);
        // Waits for the adapter to have rows and also for row 0 to be bound, because callers read
        // or click row 0's views straight after.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    /** A row of a list, the list laid out tall enough to hold every row. */
    static View row(RecyclerView list, int position) {
        // Measuring and then laying out in a 600×4000 box makes the RecyclerView bind its rows;
        // without a layout pass findViewHolderForAdapterPosition can return null and .itemView
        // would throw.
        list.measure(0, 0);
        list.layout(0, 0, 600, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a quantity in a room row's spinner, as a user does. */
    static void pickRooms(Hotel_Booking_v2 a, int position, int quantity) {
        RecyclerView list = a.findViewById(R.id.rv_room);
        ((Spinner) row(list, position).findViewById(R.id.spinner_room_qty)).setSelection(quantity);
        // The book button turning visible shows that the screen has taken the pick; the spinner
        // index is the quantity, so index 0 means none.
        TestApp.idleUntil(() -> a.findViewById(R.id.btnBook).getVisibility() == View.VISIBLE);
    }

    /** The first room row's shown price (read without a layout pass, as the list may be loading). */
    static String price(RecyclerView list) {
        // Returns "" while no holder exists, so an idleUntil comparing it with a price keeps
        // waiting instead of failing on null.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        return first == null ? "" : ((TextView) first.itemView.findViewById(R.id.txtOriginalPrice)).getText().toString();
    }

    static JSONObject lastBooking() throws Exception {
        // The last entry of the bookings array is taken as the booking just made; with an empty
        // array the index is -1 and getJSONObject throws JSONException.
        JSONArray bookings = Backend.data().getJSONArray("bookings");
        return bookings.getJSONObject(bookings.length() - 1);
    }

    @Test
    public void bookAStayWithExtrasAndPayOnline() throws Exception {
        // Signing in lets the details screen fill in TestApp.EMAIL and lets the booking carry
        // TestApp.AGENT, both checked below.
        TestApp.signIn();
        Hotel_Booking_v2 rooms = rooms("101", "Vinters Bukit Bintang", day(10), day(11));
        assertEquals("Vinters Bukit Bintang", text(rooms, R.id.txtHotel_Name));

        // New dates in the calendar: three days picked are two nights.
        rooms.findViewById(R.id.etCheckIn_layout).performClick();
        // The click shows the calendar as a dialog, and getLatestDialog returns it.
        Dialog calendar = ShadowDialog.getLatestDialog();
        MaterialCalendarView view = calendar.findViewById(R.id.calendarView);
        // The preset range is cleared first, so only days 20, 21 and 22 from today are selected;
        // the first becomes check-in and the last check-out.
        view.clearSelection();
        for (int d = 20; d <= 22; d++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, d);
            view.setDateSelected(CalendarDay.from(c), true);
        }
        calendar.findViewById(R.id.doneBtn).performClick();
        assertEquals(day(20), text(rooms, R.id.etCheckIn));
        assertEquals(day(22), text(rooms, R.id.etCheckOut));
        // The member's suggested code went with the new dates; removing it prices the rooms in full.
        RecyclerView list = rooms.findViewById(R.id.rv_room);
        // 360.00 × 0.85 = 306.00, the first row's two-night price with the code still applied;
        // once the code is removed it goes back to 360.00.
        TestApp.idleUntil(() -> price(list).equals("306.00 MYR"));
        assertEquals("Deluxe Queen", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
        // The button's text shows a code is applied; clicking it removes the code.
        assertEquals("Remove promo code", text(rooms, R.id.btnApplyPromo));
        rooms.findViewById(R.id.btnApplyPromo).performClick();
        TestApp.idleUntil(() -> price(list).equals("360.00 MYR"));

        // Index 2 books two rooms: 2 × 360.00 = 720.00, the total the extras screen opens with.
        pickRooms(rooms, 0, 2);
        rooms.findViewById(R.id.btnBook).performClick();
        // peekNextStartedActivity leaves the intent queued, so TestApp.next can still take it to
        // build the extras screen.
        TestApp.idleUntil(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        Hotel_Booking_Extra_v2 extras = TestApp.next(rooms, Hotel_Booking_Extra_v2.class);
        assertEquals("720.00 MYR", text(extras, R.id.txttotalprice));

        // The airport transfer, once per booking.
        RecyclerView extraList = extras.findViewById(R.id.rv_extra);
        View transfer = row(extraList, 1);
        assertEquals("Airport transfer", ((TextView) transfer.findViewById(R.id.txtName)).getText().toString());
        transfer.performClick();
        transfer.findViewById(R.id.checkbox).performClick();
        // Searches the backend's raw JSON text for extra 502 followed by an extra_day field, which
        // appears once the pick is stored.
        TestApp.idleUntil(() -> Backend.data().toString().contains("\"extra_id\":\"502\",\"extra_day\""));
        // 720.00 + 90.00 for one transfer = 810.00.
        assertEquals("810.00 MYR", text(extras, R.id.txttotalprice));

        extras.findViewById(R.id.btnBook).performClick();
        Hotel_Booking_Details_v2 details = TestApp.next(extras, Hotel_Booking_Details_v2.class);
        // The email fills in only after the screen has loaded the signed-in user, so the wait
        // comes before any click.
        TestApp.idleUntil(() -> text(details, R.id.etEmail).equals(TestApp.EMAIL));
        assertEquals("810.00 MYR", text(details, R.id.txttotalprice));
        // Online payment is chosen and the terms box ticked before booking; the booking is read
        // back only after the payment screen has been started.
        details.findViewById(R.id.btnOnline).performClick();
        details.findViewById(R.id.checkAgree).performClick();
        details.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        WebView_Payment payment = TestApp.next(details, WebView_Payment.class);
        JSONObject booking = lastBooking();
        // getLastLoadData holds the HTML the WebView was given, and that HTML must name the stored
        // booking number.
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadData().data
                .contains("Pay for booking " + booking.getString("booking_number")));
        // Online payment leaves the booking pending; the agent, the 810.0 total, extra 502 and the
        // quantity of 2 all come from the steps above.
        assertEquals("pending", booking.getString("status"));
        assertEquals(TestApp.AGENT, booking.getString("agent"));
        assertEquals(810.0, booking.getJSONObject("price").getDouble("total"), 0.001);
        assertEquals("502", booking.getJSONArray("extras").getJSONObject(0).getString("extra_id"));
        assertEquals(2, booking.getJSONArray("rooms").getJSONObject(0).getInt("quantity"));

        // The warning minimized to a bar; the page's own close ends the payment on the dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnconfirm).performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.small_popup).getVisibility());
        // The message a browser logs when a page's close is refused goes straight to the
        // WebChromeClient; the screen must then finish and open the dashboard.
        shadowOf((WebView) payment.findViewById(R.id.webView)).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Scripts may close only the windows that were opened by it.", "", 1, ConsoleMessage.MessageLevel.ERROR));
        assertTrue(payment.isFinishing());
        // getNextStartedActivity consumes the queued intent, so this check can be made only once.
        assertEquals(Dashboard_Activity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());

        // The new booking heads the booking list.
        Dashboard_BookingList history = Robolectric.buildActivity(Dashboard_BookingList.class).setup().get();
        RecyclerView bookings = history.findViewById(R.id.rv_booking);
        TestApp.idleUntil(() -> bookings.getAdapter() != null && bookings.getAdapter().getItemCount() == 4);
        assertEquals(booking.getString("booking_number"), ((TextView) row(bookings, 0).findViewById(R.id.txtBookingNo)).getText().toString());
    }

    /** The older room screen as the dashboard's "book again" opens it. */
    static Hotel_Booking_Activity bookAgain(String hotelId, String hotelName) {
        Intent intent = new Intent(TestApp.home(), Hotel_Booking_Activity.class);
        // The older screen is sent its dates and company under keys other than those rooms() uses:
        // date_from, date_to and COMPANY_ID.
        intent.putExtra("date_from", day(5));
        intent.putExtra("date_to", day(6));
        intent.putExtra("hotel_id", hotelId);
        intent.putExtra("hotel_name", hotelName);
        intent.putExtra("COMPANY_ID", "1");
        intent.putExtra("promo_code", "");
        Hotel_Booking_Activity a = Robolectric.buildActivity(Hotel_Booking_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_room);
        // Unlike rooms(), this waits only for adapter rows; row() below lays out the list so row 0
        // is bound.
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        ((Spinner) row(list, 0).findViewById(R.id.spinner_room_qty)).setSelection(1);
        TestApp.idleUntil(() -> a.findViewById(R.id.btnBook).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnBook).performClick();
        // Returns with the next intent still queued, so the caller names the screen it expects.
        TestApp.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    @Test
    public void bookAgainPaysAtTheHotel() throws Exception {
        TestApp.signIn();
        Hotel_Booking_Activity rooms = bookAgain("102", "Vinters KLCC Suites");
        // For hotel 102 the book-again flow goes straight to the older details screen; for 103 it
        // goes to the extras screen.
        Hotel_Booking_Details_Activity details = TestApp.next(rooms, Hotel_Booking_Details_Activity.class);
        TestApp.idleUntil(() -> text(details, R.id.etEmail).equals(TestApp.EMAIL));
        details.findViewById(R.id.btnPayLater).performClick();
        details.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        WebView_Payment payment = TestApp.next(details, WebView_Payment.class);

        JSONObject booking = lastBooking();
        assertEquals("pay_at_hotel", booking.getString("payment_method"));
        // Paying at the hotel stores the booking as confirmed at once, unlike the pending online
        // booking, and the page text says so.
        assertEquals("confirmed", booking.getString("status"));
        assertEquals("Aina Guest", booking.getString("fname"));
        assertTrue(shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadData().data.contains("at the hotel"));

        // Left before its warning is due: the warning is not shown on the closed screen.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        payment.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bookAgainWithExtrasGoesThroughTheExtrasScreen() throws Exception {
        TestApp.signIn();
        Hotel_Booking_Activity rooms = bookAgain("103", "Vinters Heritage Melaka");
        Hotel_Booking_Extra_v2 extras = TestApp.next(rooms, Hotel_Booking_Extra_v2.class);
        View bed = row(extras.findViewById(R.id.rv_extra), 0);
        assertEquals("Extra bed", ((TextView) bed.findViewById(R.id.txtName)).getText().toString());
        bed.performClick();
        bed.findViewById(R.id.checkbox).performClick();
        // Hotel 103's first extra, the extra bed, is stored as extra 503.
        TestApp.idleUntil(() -> Backend.data().toString().contains("\"extra_id\":\"503\""));

        extras.findViewById(R.id.btnBook).performClick();
        // The intent is checked rather than built: the newer details screen gets company_id in
        // lower case, while the older room screen was given COMPANY_ID.
        Intent next = shadowOf(extras).getNextStartedActivity();
        assertEquals(Hotel_Booking_Details_v2.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("company_id"));
    }

    /** Rooms of a hotel for one night from a week ahead, a quantity picked and booked: the next screen. */
    static Activity bookRooms(String hotelId, String hotelName, int quantity) {
        // One night, from day 7 to day 8, so the totals in the tests below are for one night.
        Hotel_Booking_v2 rooms = rooms(hotelId, hotelName, day(7), day(8));
        pickRooms(rooms, 0, quantity);
        rooms.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(rooms).peekNextStartedActivity() != null);
        Intent next = shadowOf(rooms).getNextStartedActivity();
        try {
            // The class comes from the intent, so callers cast to the screen they expect; a
            // ClassCastException there means the flow went to a different screen.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            // Wrapped in AssertionError so callers need not declare the checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void extrasShowTheirOwnCountsAndPromoPricesTheRowsAfresh() {
        TestApp.signIn();
        Hotel_Booking_Extra_v2 melaka = (Hotel_Booking_Extra_v2) bookRooms("103", "Vinters Heritage Melaka", 1);
        View bed = row(melaka.findViewById(R.id.rv_extra), 0);
        // The bed at hotel 103 is counted by days only, so its people spinner stays hidden.
        assertEquals(View.VISIBLE, bed.findViewById(R.id.spinner_day_layout).getVisibility());
        assertEquals(View.GONE, bed.findViewById(R.id.spinner_people_layout).getVisibility());

        Hotel_Booking_Extra_v2 extras = (Hotel_Booking_Extra_v2) bookRooms("101", "Vinters Bukit Bintang", 2);
        View transfer = row(extras.findViewById(R.id.rv_extra), 1);
        transfer.performClick();
        transfer.findViewById(R.id.checkbox).performClick();
        // Two rooms for one night come to 360.00, and the 90.00 transfer makes 450.00.
        assertEquals("450.00 MYR", text(extras, R.id.txttotalprice));

        // Opens the code field, enters STAY15 and applies it; the button's text changing to the
        // remove label shows the code was applied.
        extras.findViewById(R.id.btnApplyNewPromo).performClick();
        ((TextView) extras.findViewById(R.id.etPromo_Code)).setText("STAY15");
        extras.findViewById(R.id.btnApplyTextPromo).performClick();
        TestApp.idleUntil(() -> text(extras, R.id.btnApplyPromo).equals("Remove promo code"));
        // The rebuilt rows start unchecked at 0.00, and so do the extras in the total.
        assertEquals("0.00 MYR", ((TextView) row(extras.findViewById(R.id.rv_extra), 1).findViewById(R.id.txtPrice_Total)).getText().toString());
        // 360.00 × 0.85 = 306.00 for the rooms, with nothing added for the reset extras.
        assertEquals("306.00 MYR", text(extras, R.id.txttotalprice));
    }

    @Test
    public void pointsPayWithTheTacSentAndADiscountBoughtWithPoints() throws Exception {
        TestApp.signIn();
        // The agent's balance is set to 500 before the details screen loads; with it the discount
        // spinner holds three entries.
        Backend.user(TestApp.AGENT).put("token", 500);
        Hotel_Booking_Details_v2 details = (Hotel_Booking_Details_v2) bookRooms("102", "Vinters KLCC Suites", 1);
        Spinner points = details.findViewById(R.id.spinner_pointDiscount);
        TestApp.idleUntil(() -> points.getAdapter() != null && points.getAdapter().getCount() == 3);
        // Entry 1 gives 5% off: 210.00 × 0.95 = 199.50.
        points.setSelection(1);
        TestApp.idleUntil(() -> text(details, R.id.txtRewardsMessage).startsWith("5%"));
        details.findViewById(R.id.btnApplyPoints).performClick();
        TestApp.idleUntil(() -> text(details, R.id.txttotalprice).equals("199.50 MYR"));

        // Without the TAC the order is not sent; the TAC field shows once the TAC is sent.
        details.findViewById(R.id.btnToken).performClick();
        TestApp.idleUntil(() -> details.findViewById(R.id.etTAC_layout).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.checkAgree).performClick();
        details.findViewById(R.id.btnBook).performClick();
        assertEquals("Please fill in your tac number", ShadowToast.getTextOfLatestToast());
        ((TextView) details.findViewById(R.id.etTAC)).setText("000000".equals(tac()) ? "111111" : "000000");
        details.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> "The TAC number is not correct.".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) details.findViewById(R.id.etTAC)).setText(tac());
        details.findViewById(R.id.btnBook).performClick();
        // On success the screen finishes instead of starting another screen.
        TestApp.idleUntil(details::isFinishing);
        assertEquals("Booking completed", ShadowToast.getTextOfLatestToast());
        JSONObject booking = lastBooking();
        assertEquals("token", booking.getString("payment_method"));
        assertEquals("confirmed", booking.getString("status"));
        // 500 − 50 − 199.50 = 250.50: the 50 spent on the discount and the paid total both come
        // off the balance.
        assertEquals(500 - 50 - 199.5, Backend.user(TestApp.AGENT).getDouble("token"), 0.001);
    }

    static String tac() {
        try {
            // Returns the TAC in the last message the backend recorded; any JSON failure, such as
            // no message yet, becomes an AssertionError.
            JSONArray sent = Backend.data().getJSONArray("tac_messages");
            return sent.getJSONObject(sent.length() - 1).getString("tac");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void payAtTheHotelIsNotAnOnlinePayment() throws Exception {
        // No sign-in here, so the guest details are typed in by hand and the stored agent is
        // empty.
        Hotel_Booking_Details_v2 details = (Hotel_Booking_Details_v2) bookRooms("102", "Vinters KLCC Suites", 1);
        ((TextView) details.findViewById(R.id.etFirstName)).setText("Walk In");
        ((TextView) details.findViewById(R.id.etPhone)).setText("0123456789");
        ((TextView) details.findViewById(R.id.etEmail)).setText("walkin@mail.example");
        details.findViewById(R.id.btnPayLater).performClick();
        details.findViewById(R.id.checkAgree).performClick();
        details.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        JSONObject booking = lastBooking();
        assertEquals("pay_at_hotel", booking.getString("payment_method"));
        assertEquals("", booking.getString("agent"));
        assertEquals("Walk In", booking.getString("fname"));
    }

    @Test
    public void removingAPromoOnTheDetailsScreenRestoresTheFullTotal() {
        TestApp.signIn();
        Hotel_Booking_Details_v2 details = (Hotel_Booking_Details_v2) bookRooms("102", "Vinters KLCC Suites", 1);
        TestApp.idleUntil(() -> text(details, R.id.txttotalprice).equals("210.00 MYR"));
        details.findViewById(R.id.btnApplyNewPromo).performClick();
        ((TextView) details.findViewById(R.id.etPromo_Code)).setText("STAY15");
        details.findViewById(R.id.btnApplyTextPromo).performClick();
        // 210.00 × 0.85 = 178.50 with STAY15 applied.
        TestApp.idleUntil(() -> text(details, R.id.txttotalprice).equals("178.50 MYR"));

        details.findViewById(R.id.btnApplyPromo).performClick();
        // Removing the code shows a dialog; the test waits for it to close before reading the
        // restored total.
        Dialog repricing = ShadowDialog.getLatestDialog();
        TestApp.idleUntil(() -> !repricing.isShowing());
        assertEquals("210.00 MYR", text(details, R.id.txttotalprice));
    }

    @Test
    public void removingAPromoOnTheExtrasScreenRestoresTheFullTotal() throws Exception {
        TestApp.signIn();
        Hotel_Booking_Extra_v2 extras = TestApp.next(bookAgain("103", "Vinters Heritage Melaka"), Hotel_Booking_Extra_v2.class);
        // The full total is read before any code is applied, whatever its value, and must return
        // once the code is removed.
        String full = text(extras, R.id.txttotalprice);
        extras.findViewById(R.id.btnApplyNewPromo).performClick();
        ((TextView) extras.findViewById(R.id.etPromo_Code)).setText("STAY15");
        extras.findViewById(R.id.btnApplyTextPromo).performClick();
        TestApp.idleUntil(() -> !text(extras, R.id.txttotalprice).equals(full));

        extras.findViewById(R.id.btnApplyPromo).performClick();
        Dialog repricing = ShadowDialog.getLatestDialog();
        TestApp.idleUntil(() -> !repricing.isShowing());
        assertEquals(full, text(extras, R.id.txttotalprice));
    }

    @Test
    public void aRoomTakenMeanwhileIsReportedAndNotBooked() throws Exception {
        Hotel_Booking_v2 rooms = rooms("102", "Vinters KLCC Suites", day(7), day(8));
        pickRooms(rooms, 0, 1);
        // Meanwhile the hotel's last studios went elsewhere.
        Backend.find("hotels", "hotel_id", "102").getJSONArray("rooms").getJSONObject(0).put("count", 0);
        rooms.findViewById(R.id.btnBook).performClick();
        // Waits for either outcome, so a screen started by mistake fails the asserts below instead
        // of the wait timing out.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(rooms).peekNextStartedActivity() != null);
        assertNull(shadowOf(rooms).getNextStartedActivity());
        assertEquals("Not enough rooms left for these dates.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aZeroOnAnotherRoomKeepsTheChosenRoom() {
        TestApp.signIn();
        Intent intent = new Intent(TestApp.home(), Hotel_Booking_Activity.class);
        intent.putExtra("date_from", day(5));
        intent.putExtra("date_to", day(6));
        intent.putExtra("hotel_id", "101");
        intent.putExtra("hotel_name", "Vinters Bukit Bintang");
        intent.putExtra("COMPANY_ID", "1");
        intent.putExtra("promo_code", "");
        Hotel_Booking_Activity a = Robolectric.buildActivity(Hotel_Booking_Activity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_room);
        // Hotel 101 lists two rooms on the older screen, and row 1 is picked first.
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((Spinner) row(list, 1).findViewById(R.id.spinner_room_qty)).setSelection(1);
        TestApp.idleUntil(() -> a.findViewById(R.id.btnBook).getVisibility() == View.VISIBLE);

        // The other room: picked, the change refused, then set back to 0.
        ((Spinner) row(list, 0).findViewById(R.id.spinner_room_qty)).setSelection(1);
        // Picking a second room type opens a dialog, and its Cancel button refuses the change.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ((Spinner) row(list, 0).findViewById(R.id.spinner_room_qty)).setSelection(0);
        // The condition holds at once; the call only gives the spinner's queued work a chance to
        // run.
        TestApp.idleUntil(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnBook).getVisibility());
        a.findViewById(R.id.btnBook).performClick();
        TestApp.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The booked room must still be row 1's, not the one set back to 0.
        assertEquals("1012", shadowOf(a).getNextStartedActivity().getStringExtra("room_id"));
    }
}
